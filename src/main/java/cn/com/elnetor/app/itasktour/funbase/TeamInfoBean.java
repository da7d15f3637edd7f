/*
 * Holds one team's data (ids, names, leader, dates, member list, type flags) and passes it between
 * Android components as a Parcelable. amILeader and isMyTeam compare against the user returned by
 * UserInfoBean.getMyInfo(). findUserById, isMyTeam and isFull read hasMembers directly, so the
 * list must be set before they are called. writeToParcel and the Parcel constructor must use the
 * same field order, and a null date travels as -1. Equality and hashing rest on id alone, and two
 * inner classes fill themselves from JSON score records through their parser methods.
 */
package cn.com.elnetor.app.itasktour.funbase;

import android.os.Parcel;
import android.os.Parcelable;

import cn.com.elnetor.app.itasktour.view.pickers.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：队伍信息
 */
public class TeamInfoBean implements Parcelable {
    
    
    /** 队伍Id */
    public Long id;
    /** 队伍名称 */
    public String name;
    /** 队长ID */
    public long leaderId;
    /** 队长昵称 */
    public String leaderNickname;
    /** 描述 */
    public String description;
    /** 队伍头像 */
    public String logoUrl;
    /** 队伍聊天群ID */
    public long tribeId;
    /** 创建时间 */
    public Date createDate;
    /** 创建人 */
    public String createBy;
    /** 修改时间 */
    public Date updateDate;
    /** 修改人 */
    public String updateBy;
    /** 队伍人数 */
    public int teamMaxpeople;
    /**队员*/
    public List<UserInfoBean> hasMembers;
    
    /** 是否属于测试队伍 */
    public boolean test;
    /**
     * Only writeToParcel, the Parcel constructor and its getter and setter touch this value.
     */
    private String ipAddress;
    
    /**
     * isTest and isNormal read this value, so any value other than 0 or 1 makes both return false.
     */
    private int type = 0;//队伍类别，默认0普通队伍，1测试队伍
    
    /**
     * hasMembers stays null here, so findUserById, isMyTeam and isFull throw until a member list
     * is assigned.
     */
    public TeamInfoBean(Long id, String name, long leaderId,String leaderNickname, String description) {
        this.id = id;
        this.name = name;
        this.leaderId = leaderId;
        this.leaderNickname = leaderNickname;
        this.description = description;
    }
    /**
     * Compares the current user's id from UserInfoBean.getMyInfo() with leaderId as numbers.
     */
    public boolean amILeader(){
    	return UserInfoBean.getMyInfo().getId()==leaderId;
    }
    
    /**
     * Linear scan that returns the first member with a matching id, or null when none matches or
     * the list is empty.
     */
    public UserInfoBean findUserById(long userId){
    	for(UserInfoBean m:hasMembers){
    		if(m.getId()==userId)
    			return m;
    	}
    	return null;
    }
    
    /**
     * Returns true at the first member whose id equals the current user's id, and false for an
     * empty list.
     */
    public boolean isMyTeam(){
        for(UserInfoBean userInfoBean : hasMembers){
            if(userInfoBean.getId().equals(UserInfoBean.getMyInfo().id))
                return true;
        }
        return false;
    }
    
    /**
     * Reads type, not the test field that getTest returns; nothing here keeps the two in step.
     */
    public boolean isTest(){
        return type == 1;
    }
    
    public boolean isNormal(){
        return type == 0;
    }

    public String getCreateBy() {
        return createBy;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public String getDescription() {
        return description;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public long getTribeId() {
        return tribeId;
    }

    public Long getId() {
        return id;
    }
    
    /**
     * Full when the member count reaches or exceeds teamMaxpeople. For example, 4 members with
     * teamMaxpeople 4 gives true, and 3 members gives false.
     */
    public boolean isFull(){
    	return hasMembers.size() >= teamMaxpeople;
    }

    public long getLeaderId() {
        return leaderId;
    }
    
    public String getLeaderNickname() {
        return leaderNickname;
    }

    public String getName() {
        return name;
    }

    public int getTeamMaxpeople() {
        return teamMaxpeople;
    }
    
    public int getType() {
        return type;
    }

    public String getUpdateBy() {
        return updateBy;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLeaderId(long leaderId) {
        this.leaderId = leaderId;
    }
    
    public void setLeaderNickname(String leaderNickname) {
        this.leaderNickname = leaderNickname;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTeamMaxpeople(int teamMaxpeople) {
        this.teamMaxpeople = teamMaxpeople;
    }
    
    public void setType(int type) {
        this.type = type;
    }

    public void setUpdateBy(String updateBy) {
        this.updateBy = updateBy;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public TeamInfoBean(){}

    @Override
    public int describeContents() {
        // 0 tells Android the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of writes here must match the order of reads in the Parcel constructor
        // exactly, and type is written first.
        dest.writeInt(type);
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeLong(leaderId);
        dest.writeString(leaderNickname);
        dest.writeString(description);
        // A date is written as epoch milliseconds, and -1 marks a null date, which the constructor
        // turns back into null.
        dest.writeLong(createDate == null?-1:createDate.getTime());
        dest.writeString(createBy);
        dest.writeLong(updateDate == null?-1:updateDate.getTime());
        dest.writeString(updateBy);
        dest.writeInt(teamMaxpeople);
        // The members go in as a generic list; the reader supplies UserInfoBean's class loader to
        // rebuild them.
        dest.writeList(hasMembers);
        // The boolean is written as one byte, 1 for true and 0 for false.
        dest.writeByte(test?(byte)1:(byte)0);
        dest.writeString(logoUrl);
        dest.writeLong(tribeId);
        dest.writeString(ipAddress);
    }

    /**
     * Android uses this to rebuild instances and arrays from a parcel; each object comes from the
     * Parcel constructor.
     */
    public static final Creator<TeamInfoBean> CREATOR = new Creator<TeamInfoBean>() {
        @Override
        public TeamInfoBean createFromParcel(Parcel source) {
            return new TeamInfoBean(source);
        }

        @Override
        public TeamInfoBean[] newArray(int size) {
            return new TeamInfoBean[size];
        }
    };

    /**
     * Reads values in the same order writeToParcel wrote them, so a field added or moved in one
     * method must be mirrored in the other.
     */
    protected TeamInfoBean(Parcel in) {
    	type = in.readInt();//队伍类别，默认0普通队伍，1测试队伍
        this.id = in.readLong();
        this.name = in.readString();
        this.leaderId = in.readLong();
        this.leaderNickname = in.readString();
        this.description = in.readString();
        
        long tmpCreateDate = in.readLong();
        // -1 becomes null; any other value is taken as epoch milliseconds.
        this.createDate = tmpCreateDate == -1 ? null : new Date(tmpCreateDate);

        this.createBy = in.readString();

        long tmpUpdateDate= in.readLong();
        this.updateDate = tmpUpdateDate == -1 ? null : new Date(tmpUpdateDate);

        this.updateBy = in.readString();
        this.teamMaxpeople = in.readInt();
        
        // A fresh list gives readList a target, so hasMembers is non-null after unparceling.
        this.hasMembers = new ArrayList<UserInfoBean>();
        in.readList(this.hasMembers, UserInfoBean.class.getClassLoader());
        
        // Any nonzero byte reads as true.
        this.test = in.readByte() != 0;
        this.logoUrl = in.readString();
        this.tribeId = in.readLong();
        this.ipAddress = in.readString();
    }
    
    /**
     * 通过判断队伍的id，看是否两个队伍是同一队伍
     */
    @Override
    public boolean equals(Object object) {
    	// Two teams are equal when their ids are equal: ids 7 and 7 with different names are still
    	// equal.
    	if (object instanceof TeamInfoBean) {
    		TeamInfoBean team = (TeamInfoBean) object;
    		return this.id.equals(team.id);
        }
        // Any non-team object falls back to Object.equals, which compares references.
        return super.equals(object);
    }

    @Override
    public int hashCode() {
        // Hashes the id only, which matches equals; a null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }
	public void setTest(boolean test) {
		this.test = test;
	}
	public boolean getTest() {
		return this.test;
	}
	public String getIpAddress() {
		return ipAddress;
	}
	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	/**
	 * Being a non-static inner class, it can only be created through an enclosing TeamInfoBean
	 * instance.
	 */
	public class TaskScoreDetail{
        public String type;
        public String name;
        public int score;
        public String desc;
        public Date answerTime;
        /**
         * A missing key leaves type, name and desc null and score 0.
         */
        public boolean parser(JSONObject jo){
            type = jo.optString("type",null);
            name = jo.optString("name", null);
            score = jo.optInt("score",0);
            desc = jo.optString("desc", null);
            // A missing answerTime passes an empty string to DateUtils.ConverStringToDate.
            String time = jo.optString("answerTime", "");
            answerTime = DateUtils.ConverStringToDate(time);
            
            // Reports success on every call, because optString and optInt do not throw.
            return true;
        }
    }
    
    /**
     * Holds one team score record and its list of task score details.
     */
    public class TeamScoreDetail{
        public String type;
        public String name;
        public int score;
        public List<TaskScoreDetail> teamDetailScoreVos; 
        
        public TeamScoreDetail(){
            // The list starts empty here and parser only appends to it, so calling parser twice on
            // one object collects both sets of entries.
            teamDetailScoreVos = new ArrayList<TaskScoreDetail>();
        }
        
        public boolean parser(JSONObject jo){
            boolean result;
            type = jo.optString("type",null);
            name = jo.optString("name", null);
            score = jo.optInt("score",0);
            try {
                // optJSONArray gives null for a missing or non-array key; the loop guard then runs
                // zero times and the result is still true.
                JSONArray array = jo.optJSONArray("teamDetailScoreVos");
                for(int i=0;array != null && i<array.length();i++){
                    // getJSONObject throws when an element is not an object; the catch then
                    // returns false. For [obj, 5, obj] the first entry is kept, the rest are
                    // skipped, and the result is false.
                    JSONObject jobj = array.getJSONObject(i);
                    if(jobj != null){
                        TaskScoreDetail s = new TaskScoreDetail();
                        s.parser(jobj);
                        teamDetailScoreVos.add(s);
                    }
                }
                result = true;
            } catch (JSONException e) {
                e.printStackTrace();
                result = false;
            }
            
            return result;
        }
    }
}
