package com.alibaba.mobileim.tribe;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeCheckMode;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeType;
import com.alibaba.mobileim.gingko.presenter.tribe.IYWTribeChangeListener;

import java.util.List;

/**
 * 提供创建、加入、退出群组，以及获取群组、群成员基本信息的功能
 *
 */
public interface IYWTribeService extends YWTribeManager {

    /**
     * 获取所有群组列表
     */
    @Override
    public List<YWTribe> getAllTribes();

    /**
     * 根据id获取群详细信息
     *
     * @param tribeId
     * @return 若未加此群会返回null
     */
    @Override
    YWTribe getTribe(long tribeId);

    /**
     * 通过网络获取群详细信息
     *
     * @param tribeId
     */
    @Override
    void getTribeFromServer(IWxCallback iWxCallback, long tribeId);

    /**
     * 获取所有群组列表
     *
     */
    @Override
    void getAllTribesFromServer(IWxCallback iWxCallback);

    /**
     * 创建群
     *
     * @param tribeCreationParam
     * @param callback
     */
    @Override
    void createTribe(IWxCallback callback, YWTribeCreationParam tribeCreationParam);

    /**
     * 创建群
     *
     * @param tribeName
     * @param notice    群公告
     * @param accounts  群成员userId列表
     * @param callback
     */
    @Override
    @Deprecated
    void createTribe(IWxCallback callback, String tribeName, String notice,
                     List<String> accounts);

    /**
     * 加入群
     *
     * @param tribeId
     * @param callback
     */
    @Override
    void joinTribe(IWxCallback callback, long tribeId);

    /**
     * 加入群
     *
     * @param tribeId
     * @param mode
     * @param question
     * @param callback
     */
    @Override
    void joinTribe(IWxCallback callback, long tribeId, YWTribeCheckMode mode,
                   String question);

    /**
     * 退群
     *
     * @param tribeId
     * @param callback
     */
    @Override
    void exitFromTribe(IWxCallback callback, long tribeId);

    /**
     * 解散群组(管理员操作)
     *
     * @param tribeId
     * @param callback
     */
    @Override
    void disbandTribe(IWxCallback callback, long tribeId);

    /**
     * 群管理员审核录取加入群请求
     *
     * @param tribeId
     * @param contact 被邀请加入群的用户信息
     */
    void accept(long tribeId, IYWContact contact, IWxCallback callback);

    /**
     * 获取群成员昵称
     *
     * @param iWxCallback
     * @param tribeId
     * @param userids     用户id列表
     */
    @Override
    void getTribeMemberNickFromServer(long tribeId, List<String> userids, String param, IWxCallback iWxCallback);

    /**
     * 获取群成员昵称
     *
     * @param iWxCallback
     * @param tribeId
     * @param users       用户
     */
    void getTribeMemberNickFromServer(long tribeId, List<IYWContact> users, IWxCallback iWxCallback);

    /**
     * 从服务器拉取群成员基本信息，拉取结果可从{@link YWTribe#getTribeMembers()}中获得
     *
     * @param tribeId
     */
    @Override
    void getMembersFromServer(IWxCallback iWxCallback, long tribeId);

    /**
     * 从本地获取群成员基本信息
     *
     * @param tribeId
     * @param iWxCallback 返回结果为 {@link List}&lt;{@link YWTribeMember}&gt;，
     *                    结果信息为 {@link YWTribeMember}
     */
    @Override
    void getMembers(IWxCallback iWxCallback, long tribeId);

    /**
     * 清空群系统消息
     */
    public void clearTribeSystemMessages();

    /**
     * 清空群系统消息
     *
     * @param tribeId
     */
    @Override
    public void clearTribeSystemMessages(long tribeId);

    /**
     * 获取群系统消息
     *
     * @param callback
     */
    @Override
    public void getTribeSystemMessages(IWxCallback callback);

    /**
     * 为群添加监听器，仅供内部使用
     *
     * @param listener
     */
    @Override
    void addTribeListener(IYWTribeChangeListener listener);

    /**
     * 删除群监听器，仅供内部使用
     *
     * @param listener
     */
    @Override
    void removeTribeListener(IYWTribeChangeListener listener);

    /**
     * This form takes user id strings with the callback first and is inherited from
     * YWTribeManager. The overloads below take IYWContact lists with the callback last, and
     * optionally a YWTribeType for the group kind being acted on. Both list forms erase to List,
     * so they are told apart only by argument position. Keep that order when adding overloads, or
     * two signatures will clash. The same split holds for expelMember, modifyTribeUserNick,
     * setTribeManager and cancelTribeManager: the inherited forms take plain ids, and the forms
     * added here take an IYWContact.
     */
    @Override
    void inviteMembers(IWxCallback callback, long tribeId, List<String> userIds);

    /**
     * 邀请成员加入群
     *
     * @param tribeId
     * @param users
     * @param cb
     */
    void inviteMembers(long tribeId, List<IYWContact> users, IWxCallback cb);

    /**
     * 邀请成员加入群
     *
     * @param tribeId
     * @param users
     * @param cb
     * @param tribeType 操作对象的群类型
     */
    public void inviteMembers(final long tribeId, final List<IYWContact> users, final IWxCallback cb, final YWTribeType tribeType);

    /**
     * 邀请成员加入群
     *
     * @param callback
     * @param tribeId
     * @param userIds
     * @param tribeType 操作对象的群类型
     */
    public void inviteMembers(final IWxCallback callback, final long tribeId, List<String> userIds, final YWTribeType tribeType);

    /**
     * 修改群成员的群内昵称
     *
     * @param tribeId
     * @param user    指定成员
     * @param nick    新的群内昵称
     * @param cb
     */
    void modifyTribeUserNick(long tribeId, IYWContact user, String nick, IWxCallback cb);

    /**
     * 修改群成员的群内昵称
     *
     * @param tribeId
     * @param userId
     * @param appKey
     * @param nickName 群内昵称
     * @param cb
     */
    @Override
    void modifyTribeUserNick(final long tribeId, String userId, String appKey, String nickName, IWxCallback cb);

    /**
     * 群主踢人
     *
     * @param tribeId
     * @param userid
     * @param callback
     */
    @Override
    void expelMember(IWxCallback callback, long tribeId, String userid);

    /**
     * 群主踢人
     *
     * @param tribeId
     * @param user
     * @param cb
     */
    void expelMember(long tribeId, IYWContact user, IWxCallback cb);

    /**
     * 在黑名单集中的普通群拒收群消息
     *
     * @param tribe
     */
    @Override
    void blockTribe(YWTribe tribe, IWxCallback callback);

    /**
     * 在黑名单集中的普通群接收群消息,
     *
     * @param tribe
     */
    @Override
    void unblockTribe(YWTribe tribe, IWxCallback callback);

    /**
     * 在黑名单集中的普通群接收群消息,不提示
     *
     * @param tribe
     */
    @Override
    void receiveNotAlertTribeMsg(YWTribe tribe, IWxCallback callback);

    /**
     * 普通群拒收群消息
     *
     * @param tribe
     */
    @Override
    void blockAtMessage(YWTribe tribe, IWxCallback callback);

    /**
     * 普通群接收群消息,
     *
     * @param tribe
     */
    @Override
    void unblockAtMessage(YWTribe tribe, IWxCallback callback);

    /**
     * 群主转群
     *
     * @param tribeId
     * @param users
     * @param callback
     */
    @Override
    void setMemberRole(IWxCallback callback, long tribeId, String users, int role);

    /**
     * 修改群信息(管理员/群主)
     *
     * @param tribeId
     * @param tribeName
     * @param notice
     */
    @Override
    void modifyTribeInfo(IWxCallback iWxCallback, long tribeId, String tribeName, String notice);

    /**
     * 修改群采集模式
     *
     * @param tribeId
     * @param checkmode 0表示不验证直接加群，1表示验证加群，2表示需要回答问题
     * @param poster
     * @param iWxCallback
     */
    @Override
    void modifyTribeCheckMode(IWxCallback iWxCallback, long tribeId, int checkmode, String poster);

    /**
     * 修改群采集模式
     *
     * @param tribeId
     * @param mode
     * @param poster
     * @param iWxCallback
     */
    @Override
    void modifyTribeCheckMode(IWxCallback iWxCallback, long tribeId, YWTribeCheckMode mode,
                              String poster);

    /**
     * 返回群成员自身信息
     *
     * @param tribeId
     * @param callback
     */
    @Override
    void getMySelfInfoInTribe(long tribeId, IWxCallback callback);

    /**
     * 更新群的系统消息
     *
     * @param message 群系统消息；比如邀请入群的消息，请求入群的消息等
     */
    @Override
    public void updateTribeSystemMessage(YWMessage message);

    /**
     * 批量获取群组消息接收设置
     */
    @Override
    void getTribesMsgRecSettingsFromServer(List<Long> tribeId, int type, IWxCallback callback);

    /**
     * 群管理员同意入群请求
     *
     * @param callback、tribeId、account
     */
    @Override
    void accept(IWxCallback callback, long tribeId, String account);

    /**
     * 群管理员取消群管理员角色,专门抽出来
     *
     * @param callback、tribeId、account
     */
    @Override
    void cancelTribeManager(IWxCallback iWxCallback, long tribeId, String account);

    /**
     * 设置群管理员角色,专门抽出来
     *
     * @param callback、tribeId、account
     */
    @Override
    void setTribeManager(IWxCallback iWxCallback, long tribeId, String account);

    /**
     * 设置群管理员角色
     *
     * @param tribeId
     * @param cb
     * @param users
     */
    void setTribeManager(long tribeId, IYWContact users, IWxCallback cb);

    /**
     * 群管理员取消群管理员角色，退回到群成员角色
     *
     * @param tribeId
     * @param cb
     * @param users
     */
    void cancelTribeManager(long tribeId, IYWContact users, IWxCallback cb);

}
