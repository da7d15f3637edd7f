package com.alibaba.mobileim.gingko.presenter.tribe;

import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;

/**
 * Callbacks for tribe membership and tribe info changes. onUserQuit and onUserRemoved fire both
 * for the current user and for other members, so handlers must check which member is passed.
 */
public interface IYWTribeChangeListener {

    /**
     * 有成员加入群时的回调
     *
     * @param tribe 加入的群
     */
    void onUserJoin(YWTribe tribe, YWTribeMember tribeMember);

    /**
     * 有一个新成员被邀请到群中时的回调
     *
     * @param tribe  成员被添加到的群
     * @param member 被添加到群内的成员
     */
    void onInvite(YWTribe tribe, YWTribeMember member);

    /**
     * 有成员主动退出群时通知(1.我自己退群 2.別人退群)
     *
     * @param tribe
     * @param tribeMember
     */
    void onUserQuit(YWTribe tribe, YWTribeMember tribeMember);
    /**
     * 有成员被管理员请出群的回调(1.我自己被踢了 2. 別人被踢了)
     *
     * @param tribe 成员被移出的群
     * @param tribeMember 被移出的群成员
     */
    void onUserRemoved(YWTribe tribe,YWTribeMember tribeMember);

    /**
     * 群被管理员解散的回调
     *
     * @param tribe 解散的群
     */
    void onTribeDestroyed(YWTribe tribe);

    /**
     * 群信息被修改了
     *
     * @param tribe 信息被修改的群
     */
    void onTribeInfoUpdated(YWTribe tribe);

    /**
     *
     * 群管理员变更了
     *
     * @param tribe 修改 群管理员的群
     * @param tribeMember 变更为管理员的成员
     */
    void onTribeManagerChanged(YWTribe tribe,YWTribeMember tribeMember);

    /**
     * 群成员角色修改了
     *
     * @param tribe 修改 群成员的群
     * @param tribeMember 变更为群成员的成员
     */
    void onTribeRoleChanged(YWTribe tribe, YWTribeMember tribeMember);
}
