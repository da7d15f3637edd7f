/*
 * Holds one chat message: its text or media reference, sender, team and trip ids, send time in
 * epoch milliseconds, and the format and mtype codes. Locally created messages take the sender
 * from UserInfoBean.getMyInfo() and are stamped with the current time, while the full constructor
 * restores every field as given. The send time doubles as identity, since equals and hashCode use
 * it when present, and getTitle chooses between sender name and team name by mtype.
 */
package cn.com.elnetor.app.itasktour.funbase;

import androidx.annotation.Nullable;

import java.util.Date;

public class NormalMessageBean extends MessageBaseBean {
    public static final int MESSAGE_TEXT = 1;//纯文本
    public static final int MESSAGE_IMG = 2;//包含图片URL
    public static final int MESSAGE_AUDIO = 3;
    public static final int MESSAGE_VIDEO = 4;
    public static final int MESSAGE_LOCATION = 5;

    private long userId;
    private String un; //user's firstName
    private long teamId;
    private String tn; //team's name
    private String td; //team's description
    private String msg;
    private long tripId;
    private Long sd; //sendTime date
    private int fromType;
    private int format; //the content's format, should be one of MESSAGE_TEXT,MESSAGE_IMG...
    private int mtype;

    private String extraInfo;
    private boolean rd;

    /**
     * Defaults to source type 2 and plain text; sd stays null until a setter or getSendDate fills
     * it.
     */
    public NormalMessageBean() {
        fromType = 2;
        format = MESSAGE_TEXT;
    }

    public NormalMessageBean(String chatMsg, int fromType, long userid, long teamid, long tripid, int content_type, int mtype,
                             String un, String tn, String td, String extrainfo, boolean rd, Long sd) {
        this.msg = chatMsg;
        this.fromType = fromType;
        this.userId = userid;
        this.teamId = teamid;
        this.tripId = tripid;
        this.format = content_type;
        this.mtype = mtype;
        this.un = un;
        this.tn = tn;
        this.td = td;
        this.extraInfo = extrainfo;
        this.rd = rd;
        this.sd = sd;
    }

    /**
     * Stamps sd with the current time in milliseconds and copies the id and first name from the
     * current user's info.
     */
    public NormalMessageBean(int fromType, String msg) {
        this.msg = msg;
        this.fromType = fromType;
        this.format = MESSAGE_TEXT;
        this.sd = new Date().getTime();
        this.userId = UserInfoBean.getMyInfo().id;
        this.un = UserInfoBean.getMyInfo().firstName;
    }
    public NormalMessageBean(int fromType, String msg, int format) {
        this.msg = msg;
        this.fromType = fromType;
        this.format = format;
        this.sd = new Date().getTime();
        this.userId = UserInfoBean.getMyInfo().id;
        this.un = UserInfoBean.getMyInfo().firstName;
    }

    public Long getSendTime() {
        return sd;
    }

    public void setSendTime(Long sd) {
        this.sd = sd;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userid) {
        this.userId = userid;
    }

    public long getTeamId() {
        return teamId;
    }

    public void setTeamId(long teamId) {
        this.teamId = teamId;
    }

    @Override
    public long getTripId() {
        return tripId;
    }

    public void setTripId(long tripId) {
        this.tripId = tripId;
    }

    public boolean isRd() {
        return rd;
    }

    public boolean getRd() {
        return rd;
    }

    public void setRd(boolean rd) {
        this.rd = rd;
    }

    public Long getSd() {
        return sd;
    }

    public void setSd(Long sd) {
        this.sd = sd;
    }

    public String getUn() {
        return un;
    }

    public void setUn(String un) {
        this.un = un;
    }

    public String getTn() {
        return tn;
    }

    public void setTn(String tn) {
        this.tn = tn;
    }

    public String getTd() {
        return td;
    }

    public void setTd(String td) {
        this.td = td;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public int getMtype() {
        return mtype;
    }

    public void setMtype(int mtype) {
        this.mtype = mtype;
    }

    public int getFormat() {
        // A format of 0, whether the field default or a stored 0, is rewritten to MESSAGE_TEXT and
        // saved, so later reads see 1.
        if (format==0) {
            format=MESSAGE_TEXT;
        }
        return format;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public int getMessageType() {
        // Returns the raw field, so it can still be 0 if getFormat has not normalized it yet.
        return format;
    }

    @Override
    public boolean getNeedShow() {
        return true;
    }

    @Override
    public int getFromType() {
        return fromType;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    @Override
    public String getMessage() {
        return msg;
    }

    @Override
    public int getMessageID() {
        return 0;
    }

    public Date getSendDate() {
        // A missing send time is filled with the current time and kept, so repeated calls return
        // the same instant and equals starts using it.
        if (sd==null) {
            sd = new Date().getTime();
        }
        return new Date(sd);
    }

    public void setSendDate(Date sendDate) {
        // sendDate must be non-null, since getTime is called on it.
        this.sd = sendDate.getTime();
    }

    @Override
    public Date getCreatetime() {
        return null;
    }

    @Override
    public String getTitle() {
        // An mtype of 1 gives the sender name as title and 2 gives the team name; any other value
        // gives null.
        if (mtype == 1) {
            return un;
        } else if (mtype == 2) {
            return tn;
        }
        return null;
    }

    public void setTeam(TeamInfoBean team) {
        // A null team leaves teamId, tn and td unchanged.
        if (team==null) return;

        this.teamId = team.getId();
        this.tn = team.getName();
        this.td = team.getDescription();
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;

        // Two messages with the same send millisecond are equal whatever their text; without a
        // send time, the check falls back to identity.
        if (obj instanceof NormalMessageBean && sd != null) {
            return sd.equals(((NormalMessageBean)obj).sd);
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Matches equals: hashes the send time when set, otherwise the identity hash.
        return sd!=null ? sd.hashCode() : super.hashCode();
    }
}
