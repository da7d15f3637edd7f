package com.alibaba.mobileim.tribe;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeCheckMode;
import com.alibaba.mobileim.gingko.presenter.tribe.IYWTribeChangeListener;

import java.util.List;

/**
 * Group operations. Methods that take an IWxCallback report their outcome through it. Callback
 * position differs from method to method, so match each signature exactly. getTribe returns null
 * for a group not joined. The third parameter of getTribeMemberNickFromServer is a String named
 * cacheFirst here but param in IYWTribeService; callers pass it through as a String. The int
 * checkmode and YWTribeCheckMode overloads of modifyTribeCheckMode set the same setting in two
 * forms.
 */
public interface YWTribeManager {
    /**
     * 获取所有群组列表
     */
    List<YWTribe> getAllTribes();

    /**
     * 根据id获取群详细信息
     *
     * @param tribeId
     * @return 若未加此群会返回null
     */
    YWTribe getTribe(long tribeId);

    /**
     * 通过网络获取群详细信息
     *
     * @param tribeId
     */
    void getTribeFromServer(IWxCallback iWxCallback, long tribeId);

    /**
     * 获取所有群组列表
     *
     */
    void getAllTribesFromServer(IWxCallback iWxCallback);

    /**
     * 创建群
     *
     * @param tribeName
     * @param notice    群公告
     * @param accounts  群成员userId列表
     * @param callback
     */
    @Deprecated
    void createTribe(IWxCallback callback, String tribeName, String notice,
                     List<String> accounts);

    /**
     * 创建群
     *
     * @param tribeCreationParam
     * @param callback
     */
    void createTribe(IWxCallback callback,
                     YWTribeCreationParam tribeCreationParam);

    /**
     * 加入群
     *
     * @param tribeId
     * @param callback
     */
    void joinTribe(IWxCallback callback, long tribeId);

    /**
     * 加入群
     *
     * @param tribeId
     * @param mode
     * @param question
     * @param callback
     */
    void joinTribe(IWxCallback callback, long tribeId, YWTribeCheckMode mode,
                   String question);

    /**
     * 退群
     *
     * @param tribeId
     * @param callback
     */
    void exitFromTribe(IWxCallback callback, long tribeId);

    /**
     * 解散群组(管理员操作)
     *
     * @param tribeId
     * @param callback
     */
    void disbandTribe(IWxCallback callback, long tribeId);

    /**
     * 获取群成员昵称
     *
     * @param iWxCallback
     * @param tribeId
     * @param userids     用户id列表
     * @param cacheFirst  获取时是否先使用缓存，如果false，则每次都从服务器获取
     */
    void getTribeMemberNickFromServer(long tribeId, List<String> userids, String cacheFirst, IWxCallback iWxCallback);

    /**
     * 从服务器拉取群成员基本信息，拉取结果可从{@link YWTribe#getTribeMembers()}中获得
     *
     * @param tribeId
     */
    void getMembersFromServer(IWxCallback iWxCallback, long tribeId);

    /**
     * 从本地获取群成员基本信息
     *
     * @param tribeId
     * @param iWxCallback 返回结果为 {@link List}&lt;{@link YWTribeMember}&gt;，
     *                    结果信息为 {@link YWTribeMember}
     */
    void getMembers(IWxCallback iWxCallback, long tribeId);

    /**
     * 清空群系统消息
     *
     * @param tribeId
     */
    void clearTribeSystemMessages(long tribeId);

    /**
     * 获取群系统消息
     *
     * @param callback
     */
    void getTribeSystemMessages(IWxCallback callback);

    /**
     * 为群添加监听器，仅供内部使用
     *
     * @param listener
     */
    void addTribeListener(IYWTribeChangeListener listener);

    /**
     * 删除群监听器，仅供内部使用
     *
     * @param listener
     */
    void removeTribeListener(IYWTribeChangeListener listener);

    /**
     * 邀请成员加入群
     *
     * @param callback
     * @param tribeId
     * @param userIds
     */
    void inviteMembers(IWxCallback callback, long tribeId, List<String> userIds);

    /**
     * 修改群头像
     *
     * @param tribeId
     * @param image
     * @param callback
     */
    public void modifyTribeHeadImage(long tribeId, String image, IWxCallback callback);

    /**
     * 修改群内昵称
     *
     * @param tribeId
     * @param userId
     * @param userid
     * @param nickName
     * @param cb
     */
    void modifyTribeUserNick(long tribeId, String userId, String userid, String nickName, IWxCallback cb);

    /**
     * 群主踢人
     *
     * @param tribeId
     * @param userid
     * @param callback
     */
    void expelMember(IWxCallback callback, long tribeId, String userid);

    /**
     * 在黑名单集中的普通群拒收群消息
     *
     * @param tribe
     */
    void blockTribe(YWTribe tribe, IWxCallback callback);

    /**
     * 在黑名单集中的普通群接收群消息,
     *
     * @param tribe
     */
    void unblockTribe(YWTribe tribe, IWxCallback callback);

    /**
     * 在黑名单集中的普通群接收群消息,不提示
     *
     * @param tribe
     */
    void receiveNotAlertTribeMsg(YWTribe tribe, IWxCallback callback);

    /**
     * 普通群拒收群消息
     *
     * @param tribe
     */
    void blockAtMessage(YWTribe tribe, IWxCallback callback);

    /**
     * 普通群接收群消息,
     *
     * @param tribe
     */
    void unblockAtMessage(YWTribe tribe, IWxCallback callback);

    /**
     * 禁言群----- 普通群
     */
    public void disableAtAllForNormalMembers(final long tribeId, final IWxCallback callback);

    /**
     * 解禁言群---- 普通群
     */
    public void enableAtAllForNormalMembers(final long tribeId, final IWxCallback callback);

    /**
     * 群主转群
     *
     * @param tribeId
     * @param users
     * @param callback
     */
    void setMemberRole(IWxCallback callback, long tribeId, String users, int role);

    /**
     * 修改群信息(管理员/群主)
     *
     * @param tribeId
     * @param tribeName
     * @param notice
     */
    void modifyTribeInfo(IWxCallback iWxCallback, long tribeId, String tribeName, String notice);

    /**
     * 修改群采集模式
     *
     * @param tribeId
     * @param checkmode 0表示不验证直接加群，1表示验证加群，2表示需要回答问题
     * @param poster
     * @param iWxCallback
     */
    void modifyTribeCheckMode(IWxCallback iWxCallback, long tribeId, int checkmode, String poster);

    /**
     * 修改群采集模式
     *
     * @param tribeId
     * @param mode
     * @param poster
     * @param iWxCallback
     */
    public void modifyTribeCheckMode(IWxCallback iWxCallback, long tribeId, YWTribeCheckMode mode,
                                     String poster);

    /**
     * 返回群成员自身信息
     *
     * @param tribeId
     * @param callback
     */
    void getMySelfInfoInTribe(long tribeId, IWxCallback callback);

    /**
     * 更新群的系统消息
     *
     * @param message 群系统消息；比如邀请入群的消息，请求入群的消息等
     */
    public void updateTribeSystemMessage(YWMessage message);


    /**
     * 批量获取群组消息接收设置
     */
    void getTribesMsgRecSettingsFromServer(List<Long> tribeId, int type, IWxCallback callback);

    /**
     * 群管理员同意入群请求
     *
     * @param callback、tribeId、account
     */
    void accept(IWxCallback callback, long tribeId, String account);

    /**
     * 群管理员取消群管理员角色,专门抽出来
     *
     * @param callback、tribeId、account
     */
    void cancelTribeManager(IWxCallback iWxCallback, long tribeId, String account);

    /**
     * 设置群管理员角色,专门抽出来
     *
     * @param callback、tribeId、account
     */
    void setTribeManager(IWxCallback iWxCallback, long tribeId, String userId);

}
