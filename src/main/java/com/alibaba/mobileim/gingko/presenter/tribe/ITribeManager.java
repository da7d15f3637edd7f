package com.alibaba.mobileim.gingko.presenter.tribe;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.tribe.ITribe;
import com.alibaba.mobileim.gingko.model.tribe.WxTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeCheckMode;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.lib.presenter.contact.cache.TribeCache;

import java.util.List;

/**
 * Tribe operations. The IWxCallback used here is the channel event type, not the wxlib type taken
 * by ISelfHelpMenuManager, so callbacks written for one do not fit the other.
 */
public interface ITribeManager {
    /**
     * 获取群信息
     * 
     * @param tribeId
     * @return
     */
    ITribe getSingleTribe(long tribeId);

    /**
     * 获取群集合
     * 
     * @return
     */
    List<ITribe> getTribes();

    /**
     * 创建群
     * 
     * @param callback
     * @param tribeName
     * @param notice
     * @param userIds
     */
    void createTribe(IWxCallback callback, String tribeName, String notice, List<String> userIds);

    /**
     * 创建群
     *
     * @param callback
     * @param tribeName
     * @param notice
     * @param userIds
     */
    void createNormalTribe(IWxCallback callback, String tribeName, String notice, List<String> userIds, int identityMode);

    /**
     * 加入群
     *
     * @param tribeId
     * @param mode
     * @param reason
     * @param callback
     */
    void joinTribe(long tribeId, YWTribeCheckMode mode, String reason, IWxCallback callback);

    /**
     * 审批加入群
     *
     * @param tribeId
     * @param userId
     * @param bizType
     * @param reason
     * @param callback
     */
    void examAskJoinTribe(long tribeId, String userId, int bizType, String reason, IWxCallback callback);

    /**
     * 退出群
     * 
     * @param tribeId
     */
    void quitTribe(long tribeId);

    /**
     * 同步群
     * 
     * @param callback
     */
    void syncTribes(IWxCallback callback);

    /**
     * 从服务端退出群
     * 
     * @param tribeId
     * @param callback
     */
    void quitTribeFromServer(long tribeId, IWxCallback callback);

    /**
     * 同意群邀请
     *
     * @param myAccount
     * @param callback
     */
    void agreeTribeInvite(EgoAccount myAccount, IWxCallback callback, Long tribeID, String msgId);

    /**
     * 踢人
     *
     * @param myAccount
     * @param callback
     */
    void expelTribeMember(EgoAccount myAccount, IWxCallback callback, long tribeID, String memberAcc);

    /**
     * 获取本地群成员
     *
     * @param tribeId
     * @param callback
     */
    void getLocalMembers(long tribeId, IWxCallback callback);

    /**
     * 修改群信息
     *
     * @param tribeId
     * @param type
     * @param value
     * @param callback
     */
    void modifyTribeInfo(long tribeId, String type, String value, IWxCallback callback);

    /**
     * 群成员修改自己的群昵称
     *
     * @param tribeId
     * @param currentNickName
     * @param callback
     */
    void modifyTribeUserNick(long tribeId, String content, String currentNickName, IWxCallback callback);

    /**
     * 群主或者管理员设置其他群成员权限为群管理员或者普通群成员
     *
     * @param tribeId
     * @param userId
     * @param role
     * @param callback
     */
    void setMemberLevel(long tribeId, String userId, int role, IWxCallback callback);

    /**
     * 群修改入群验证方式
     *
     * @param tribeId
     * @param joinMode
     * @param vaildStr
     * @param callback
     */
    void modifyTribeCheckMode(long tribeId, int joinMode, String vaildStr, IWxCallback callback);

    /**
     * 获取群成员列表
     *
     * @param tribeId
     * @param callback
     */
    void getMembers(long tribeId, IWxCallback callback);

    /**
     * 接收群消息但不提醒
     *
     * @param tribe
     * @param callback
     */
    void receiveNotAlertTribeMsg(ITribe tribe, IWxCallback callback);

    /**
     * 屏蔽群消息
     *
     * @param tribe
     * @param callback
     */
    void blockTribe(ITribe tribe, IWxCallback callback);

    /**
     * 取消屏蔽群消息
     *
     * @param tribe
     * @param callback
     */
    void unblockTribe(ITribe tribe, IWxCallback callback);

    /**
     * 开启群里'@所有人”功能
     * @param tribeId
     * @param callback
     */
    void enableAtAllForNormalMembers(long tribeId, IWxCallback callback);

    /**
     * 关闭群里 '@所有人'功能
     * @param tribeId
     * @param callback
     */
    void disableAtAllForNormalMembers(long tribeId, IWxCallback callback);

    /**
     * 设置‘屏蔽@所有人消息'
     * @param tribe
     * @param callback
     */
    void blockAtMessage(ITribe tribe, IWxCallback callback);

    /**
     * 设置'接受@所有人消息'
     * @param tribe
     * @param callback
     */
    void unblockAtMessage(ITribe tribe, IWxCallback callback);

    /**
     * 根据userId（工号或者openId)获取改用户在tribeId中的显示名称
     * @param userId
     * @param tribeId
     * @param callback
     * @return
     */
    String getTribeShowName(long tribeId, String userId, IWxCallback callback);

    /**
     * 从服务端通过userId(工号或者openId)获取群成员群昵称
     * @param tribeId
     * @param userIds
     * @param callback
     */
    void getTribeMemberNickFromServer(long tribeId, List<String> userIds, IWxCallback callback);

    /**
     * 获取联系人在群中的角色
     * @param contactId
     * @param tribeId
     * @return
     */
    String getTribeRole(String contactId, long tribeId);


    /**
     * 获取用户自己在群中信息
     * @param tribeId
     * @param callback
     */
    void getMySelfInfoInTribe(long tribeId, IWxCallback callback);

    /**
     * 关闭群
     *
     * @param tribeId
     * @param callback
     */
    void closeTribe(long tribeId, IWxCallback callback);

    /**
     * 获取群系统消息
     */
    void getTribeSystemMessages(IWxCallback iWxCallback, Account account);

    void updateTribeSystemMessage(YWMessage message);

    void clearTribeSystemMessages(long tribeId);

    void clearTribeSystemMessages();

    void addTribeListener(IYWTribeChangeListener listener);

    void removeTribeListener(IYWTribeChangeListener listener);

    WxTribe YWTribe2WXTribe(YWTribe value);

    /**
     * Reports the flag written by setTribeLoeaded. That spelling is part of the interface, so
     * implementations must keep it exactly.
     */
    boolean isTribeLoaded();

    void setTribeLoeaded(boolean tribeLoeaded);

    IWxContact IYWContact2IWxContact(long tribeId, IYWContact contact);

    TribeCache getTribeCache();

    ITribe getTribeInfo(long tribeId, IWxCallback iWxCallback);
}
