/*
 * Holds one team event message and turns its action payload into display text. The payload lives
 * in the inner ActionBean, which createActionBean creates or reuses, and its action string is
 * matched against the TEAM_ACTION constants. Calling parser afterwards fills message, title,
 * needShow and needResponse from that action, the team fields and the current user's id, using
 * localized strings from the application instance. Readers such as getMessage, getTitle and
 * getNeedShow only return what was last set, so parser must run before they reflect the action.
 */
package cn.com.elnetor.app.itasktour.funbase;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;

import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * 队伍相关消息
 * 包括 加入，离开，踢人，转让，邀请，解散队伍 等
 */
public class MessageTeamBean extends MessageBaseBean {

    /**
     * 有人被踢出队伍
     */
    public static final String TEAM_ACTION_REMOVE = "remove";
    /**
     * 有新人加入队伍
     */
    public static final String TEAM_ACTION_JOIN = "join";
    /**
     * 有人离开队伍
     */
    public static final String TEAM_ACTION_LEAVE = "leave";
    /**
     * 邀请加入队伍
     */
    public static final String TEAM_ACTION_INVITE = "invite";
    /**
     * 成为新队长
     */
    public static final String TEAM_ACTION_BELEADER = "beleader";
    /**
     * 队伍解散
     */
    public static final String TEAM_ACTION_DISMISS = "dismiss";
    /**
     * 队伍人数满了
     */
    public static final String TEAM_ACTION_FULL = "full";
    /**
     * 支付
     */
    public static final String TEAM_ACTION_PAYED = "payed";

    /**
     * 地理位置
     */
    public static final String TEAM_ACTION_LOCATION = "location";

    /**
     * 游戏道具
     */
    public static final String TEAM_ACTION_EQUIP = "equip";
    /**
     * 游戏道具兑换
     */
    public static final String TEAM_ACTION_EQUIP_EXCHANGE = "equipuse";
    /**
     * 游戏用户分数变更
     */
    public static final String TEAM_ACTION_SCORE_CHANGE = "scorechange";
    public static final String TEAM_ACTION_TRIPEND = "tripend";
    public static final String TEAM_ACTION_TRIPFINISH = "tripfinish";
    /**
     * 游戏被捕通知
     */
    public static final String TEAM_ACTION_CATCHGAME = "catchgame";

    /**
     * 队伍信息更新
     */
    public static final String TEAM_ACTION_INFO_UPDATE = "teamupdate";

    /**
     * Team, trip and leader values are plain data; parser reads teamname and leadername when it
     * builds the invite, dismiss and payment texts.
     */
    private long teamid;
    private long tripid;
    private String teamname;
    private long leaderid;
    private String leadername;

    //消息封装
    private ActionBean actiondata;
    //是否需要显示UI
    private boolean needShow = false;
    //是否需要用户确认响应
    private boolean needResponse = false;
    /**
     * Nullable database-style id, kept separate from teamid; getMessageID does not use it.
     */
    private Long id;
    private String title;
    private Date createtime;
    private boolean isread;
    private String message;
    private String actionResult;

    public TripBean trip;
    public UserInfoBean userInfoBean;

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public int getMessageID() {
        // The message id is the team id narrowed to int, so only the low 32 bits of teamid are
        // kept.
        return (int) teamid;
    }

    public MessageTeamBean() {
    }

    /**
     * Sets neither leaderid nor actiondata, so calling parser on an instance built here clears the
     * text until createActionBean has been called.
     */
    public MessageTeamBean(long teamid, long tripid, String teamname, String leadername, Long id, String title, Date createtime, boolean isread, String message, String actionResult, boolean needResponse) {
        this.teamid = teamid;
        this.tripid = tripid;
        this.teamname = teamname;
        this.leadername = leadername;
        this.id = id;
        this.title = title;
        this.createtime = createtime;
        this.isread = isread;
        this.message = message;
        this.actionResult = actionResult;
        this.needResponse = needResponse;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getTitle() {
        // A null title is reported as an empty string so callers need no null check; parser sets
        // the title only for some actions.
        if (title == null) {
            return "";
        }
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public Date getCreatetime() {
        return createtime;
    }

    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }

    public boolean getIsread() {
        return isread;
    }

    public void setIsread(boolean isread) {
        this.isread = isread;
    }

    public ActionBean getActiondata() {
        return actiondata;
    }

    public String getActionResult() {
        return actionResult;
    }

    public void setActionResult(String actionResult) {
        this.actionResult = actionResult;
    }

    public long getTeamid() {
        return teamid;
    }

    public void setTeamid(long teamid) {
        this.teamid = teamid;
    }

    public String getTeamname() {
        return teamname;
    }

    public void setTeamname(String teamname) {
        this.teamname = teamname;
    }

    public long getLeaderId() {
        return leaderid;
    }

    public void setLeaderId(long leaderid) {
        this.leaderid = leaderid;
    }

    public String getLeadername() {
        return leadername;
    }

    public void setLeadername(String leadername) {
        this.leadername = leadername;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean getNeedResponse() {
        return needResponse;
    }

    public void setNeedResponse(boolean needResponse) {
        this.needResponse = needResponse;
    }

    @Override
    public boolean getNeedShow() {
        return needShow;
    }

    @Override
    public int getFromType() {
        // Team messages report source type 2 whatever their content.
        return 2;
    }

    /**
     * Payload of one team action; which fields are filled depends on the action, and parser reads
     * only action, userid and username. As a non-static inner class, each instance belongs to one
     * MessageTeamBean.
     */
    public class ActionBean {
        public String action;

        public long userid;
        public String username;

        public long fromtaskid;
        /**
         * npc id
         */
        public long npcid;
        public String storyId;
        // 分数
        public int score;
        public String teamname;
        public int nums;
        public long useid;

        public long locationtaskid;
        public String locationtaskname;
        /**
         * 道具id
         *
         * <p>
         * 淘汰队伍
         * catchteamid  当前队伍
         */
        public long equipid,catchteamid,becatchedteamid;

        public String finshteamname;

        public List<Long> getids;

        public Set<Long> loseids;
        public long compoundid;

        /**
         * Two payloads for the same fromtaskid match either by equal getids lists, which must have
         * the same order, or, when getids is null and compoundid is positive, by loseids sets of
         * equal size holding the same ids plus an equal compoundid.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null) return false;
            if (!(o instanceof ActionBean)) return false;

            ActionBean other = (ActionBean) o;
            if (fromtaskid == other.fromtaskid) {
                if (getids != null) {
                    if (getids.equals(other.getids)) {
                        return true;
                    }
                } else if (loseids != null && compoundid > 0L) {
                    // For example, loseids {3,4} and {4,3} with compoundid 9 on both sides compare
                    // equal; other.loseids being null makes the result false.
                    return other.loseids != null && loseids.size() == other.loseids.size() && loseids.containsAll(other.loseids)
                            && compoundid == other.compoundid;
                }
            }

            // ActionBean extends Object, so this is an identity check that already failed above;
            // every other case ends unequal.
            return super.equals(o);
        }
    }

    @Override
    public long getTripId() {
        return tripid;
    }

    public long getTripid() {
        return tripid;
    }

    public void setTripid(long tripid) {
        this.tripid = tripid;
    }

    /**
     * Creates the payload only once and reuses it, so each later call overwrites action but keeps
     * the other fields from before.
     */
    public ActionBean createActionBean(String s) {
        if (actiondata == null) actiondata = new ActionBean();
        actiondata.action = s;
        return actiondata;
    }

    public String getAction() {
        // Without a payload this returns an empty string instead of null; with one it returns the
        // stored action, which may be null.
        if (actiondata == null) return "";
        return actiondata.action;
    }

    public long getTaskid() {
        // Returns 0 when there is no payload.
        return actiondata != null ? actiondata.fromtaskid : 0;
    }

    /**
     * Fills message, title and the display flags from the payload; call it after the payload is
     * set and before the message is shown.
     */
    public void parser() {
        // Without a payload, the text is cleared and the message stays hidden.
        if (actiondata == null) {
            message = "";
            needShow = false;
            title = "";
            return;
        }

        // action must be non-null here, since equals is called on it. Actions with no branch, such
        // as scorechange, tripend or equipuse, leave every field as it was.
        if (actiondata.action.equals(MessageTeamBean.TEAM_ACTION_REMOVE)) {
            // 自己被踢出去了
            if (actiondata.userid == UserInfoBean.getMyInfo().getId()) {
                message = TasktourApplication.getInstance()
                        .getString(R.string.team_kick_msg, TasktourApplication.getInstance().getString(R.string.you));
            } else {
                message = TasktourApplication.getInstance().getString(R.string.team_kick_msg,
                        actiondata.username);
            }
            title = TasktourApplication.getInstance().getString(R.string.team_message);
            needShow = true;
        } else if (actiondata.action.equals(MessageTeamBean.TEAM_ACTION_LEAVE)) {
            // 自己离开
            if (actiondata.userid == UserInfoBean.getMyInfo().getId()) {
                // The current user's own leave produces no text and stays hidden.
                message = "";
                needShow = false;
            } else {
                message = TasktourApplication.getInstance().getString(R.string.team_leave_msg,
                        actiondata.username);
                needShow = true;
            }
            title = TasktourApplication.getInstance().getString(R.string.team_message);
        } else if (actiondata.action.equals(MessageTeamBean.TEAM_ACTION_INVITE)) {
            message = TasktourApplication.getInstance().getString(R.string.team_name,
                    teamname) + " " +
                    TasktourApplication.getInstance().getString(R.string.team_invite_msg,
                            leadername);
            needShow = true;
            // Only the invite branch sets needResponse; no branch sets it back to false.
            needResponse = true;
            title = TasktourApplication.getInstance().getString(R.string.team_invite);
        } else if (actiondata.action.equals(MessageTeamBean.TEAM_ACTION_BELEADER)) {
            // Both branches use the same text; only the current user's own promotion is shown.
            if (actiondata.userid == UserInfoBean.getMyInfo().getId()) {
                message = TasktourApplication.getInstance().getString(R.string.team_be_leader_msg);
                needShow = true;
            } else {
                message = TasktourApplication.getInstance().getString(R.string.team_be_leader_msg);
                needShow = false;
            }
            title = TasktourApplication.getInstance().getString(R.string.team_message);
        } else if (actiondata.action.equals(MessageTeamBean.TEAM_ACTION_DISMISS)) {
            message = TasktourApplication.getInstance().getString(R.string.team_name,
                    teamname) + " " +
                    TasktourApplication.getInstance().getString(R.string.team_dismiss_msg);
            needShow = true;
            title = TasktourApplication.getInstance().getString(R.string.team_message);
        } else if (actiondata.action.equals(MessageTeamBean.TEAM_ACTION_FULL)) {
            message = TasktourApplication.getInstance().getString(R.string.team_full_msg);
            needShow = true;
            title = TasktourApplication.getInstance().getString(R.string.team_message);
        } else if (actiondata.action.equals(MessageTeamBean.TEAM_ACTION_PAYED)) {
            // The payment text and title combine a resource string with fixed literals.
            message = TasktourApplication.getInstance().getString(R.string.team_name,
                    teamname) + " 支付成功";
            needShow = true;
            title = "支付消息";
        } else if (actiondata.action.equals(MessageTeamBean.TEAM_ACTION_JOIN)) {
            if (actiondata.userid == UserInfoBean.getMyInfo().getId()) {
                message = TasktourApplication.getInstance().getString(R.string.team_join_msg,
                        TasktourApplication.getInstance().getString(R.string.you));
            } else {

                message = TasktourApplication.getInstance().getString(R.string.team_join_msg,
                        actiondata.username);
            }
            needShow = true;
            title = TasktourApplication.getInstance().getString(R.string.team_message);
        } else if (actiondata.action.equals(MessageTeamBean.TEAM_ACTION_LOCATION)) {
            // A location update keeps whatever title was set before.
            message = "";
            needShow = false;
        }else if (actiondata.action.equals(MessageTeamBean.TEAM_ACTION_CATCHGAME)) {
            message = "";
            needShow = false;
            title = TasktourApplication.getInstance().getString(R.string.team_message);
        }else if (actiondata.action.equals(MessageTeamBean.TEAM_ACTION_EQUIP)) {
            // An equip action only switches display on and keeps the earlier message and title.
            needShow = true;
        }
    }

}
