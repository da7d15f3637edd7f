/*
 * Holds a user's profile, roles, team and trip links, and keeps one shared current-user instance
 * in a static field. getMyInfo creates a placeholder with id 0 and an empty UserDetailBean when
 * none is set, and setMyInfo replaces it. Equality and hash codes follow the id, and canIEnterTrip
 * lets through admins or a bean whose id matches the trip's user id. getDefaultTeam lazily builds
 * a TeamInfoBean from teamId and id and caches it until setId(long) sets the id to 0.
 * writeToParcel and the Parcel constructor handle the Parcelable form in matching order.
 */
package cn.com.elnetor.app.itasktour.funbase;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserInfoBean implements Parcelable {
    /**
     * May be null until getMyInfo first runs, or after setMyInfo(null).
     */
    private static UserInfoBean myInfo;
    /**
     * Boxed, so it can be null: getId maps null to 0L, equals treats it as matching nothing, and
     * hashCode falls back to identity.
     */
    public Long id;
    public String login;
    public List<String> authorities;

    public String avatar;
    public String deviceId;
    public String email;
    public String relation;//我与大队长之间的关系
    public String leader;

    public int countBadges;//个数
    public int countTrips;//个数

    public boolean activated;
    public String attribute;
    public String company;
    public String firstName;
    public String gender;
    public String langKey;
    public String lastName;
    public String nickName;
    public String phone;

    public String realName;
    public String singName;

    public String idCard;

    /**
     * Built lazily by getDefaultTeam and cleared by setId(long) when the id becomes 0.
     */
    private TeamInfoBean myTeam;
    public String teamName;
    public long teamId;
    private long tripId;

    public int worldRank;

    public UserDetailBean userDetail;

    public List<TeamInfoBean> myTeams;
    /**
     * The initializer runs for every constructor, including the Parcel one, so this map starts
     * empty rather than null.
     */
    public HashMap<String, TripBean> myTrips = new HashMap<>();

    public double lat;//坐标
    public double lon;//坐标

    public int errorCode;

    public UserInfoBean() {
    }

    /**
     * 0L is a primitive long, so setId(0L) resolves to setId(long) rather than setId(Long); on
     * this fresh object there is no cached team to clear.
     */
    public static UserInfoBean getMyInfo() {
        if (myInfo == null) {
            myInfo = new UserInfoBean();
            myInfo.setId(0L);
            myInfo.userDetail = new UserDetailBean();
        }
        return myInfo;
    }

    /**
     * Null authorities means not an admin; either role string is enough.
     */
    private boolean isAdminUser() {
        return authorities != null
                && (authorities.contains("ROLE_SUPER")
                || authorities.contains("ROLE_ADMIN"));
    }

    /**
     * Passing null makes the next getMyInfo build a fresh placeholder.
     */
    public static void setMyInfo(UserInfoBean myInfo) {
        UserInfoBean.myInfo = myInfo;
    }

    /**
     * Admins pass at once. Otherwise the Long id is unboxed and compared numerically, so id 42
     * with tripUserId 42 gives true and with 7 gives false.
     */
    public boolean canIEnterTrip(long tripUserId){
        if (isAdminUser()) {
            return true;
        }
        return this.id == tripUserId;
    }

    /**
     * Beans match only when this id is non-null and equal to the other's id, so a bean with a null
     * id equals no UserInfoBean. Objects of other types fall back to Object identity.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof UserInfoBean){
            UserInfoBean info = (UserInfoBean)obj;
            return id != null && id.equals(info.id);
        }
        return super.equals(obj);
    }

    /**
     * Equal beans share a non-null id and so get the same hash; with a null id the identity hash
     * is used.
     */
    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : super.hashCode();
    }

    public boolean getActivated() {
        return activated;
    }

    public String getAttribute() {
        return attribute;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCompany() {
        return company;
    }

    public int getCountBadges() {
        return countBadges;
    }

    public int getCountTrips() {
        return countTrips;
    }

    /**
     * The first call builds the team from the current teamId and id. Later calls return the same
     * object even after setTeamId, until setId(long) with 0 clears the cache.
     */
    public TeamInfoBean getDefaultTeam() {
        if (myTeam == null) {
            myTeam = new TeamInfoBean();
            myTeam.setId(teamId);
            myTeam.leaderId = this.id;
        }
        return myTeam;
    }

    /**
     * Keeps the last defLength digits of the id: id 123456 with defLength 4 gives "3456", id 12
     * gives "12", and a null id gives "0".
     */
    public String getDefaultTeamNameById(int defLength) {
        if (id == null) {
            return "0";
        }
        String idStr = String.valueOf(id);
        if (idStr.length() > defLength) {
            return idStr.substring(idStr.length() - defLength, idStr.length());
        }
        return idStr;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getGender() {
        return gender;
    }

    public Long getId() {
        if (id == null) {
            return 0L;
        }
        return id;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getLangKey() {
        return langKey;
    }

    public String getLastName() {
        return lastName;
    }

    public double getLat() {
        return lat;
    }

    public String getLeader() {
        return leader;
    }

    public String getLogin() {
        return login;
    }

    public double getLon() {
        return lon;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPhone() {
        return phone;
    }

    public String getRealName() {
        return realName;
    }

    public String getRelation() {
        return relation;
    }

    public String getSingName() {
        return singName;
    }

    public long getTeamId() {
        return teamId;
    }

    public String getTeamName() {
        return teamName;
    }

    public long getTripId() {
        return tripId;
    }

    public int getWorldRank() {
        return worldRank;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setCountBadges(int countBadges) {
        this.countBadges = countBadges;
    }

    public void setCountTrips(int countTrips) {
        this.countTrips = countTrips;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setLangKey(String langKey) {
        this.langKey = langKey;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLeader(String leader) {
        this.leader = leader;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public void setSingName(String singName) {
        this.singName = singName;
    }

    /**
     * An int argument selects this overload and is widened into the long field; a long argument
     * selects setTeamId(long) instead.
     */
    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public void setTripId(long tripId) {
        this.tripId = tripId;
    }

    public void setWorldRank(int worldRank) {
        this.worldRank = worldRank;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the boolean as one byte, then strings, counts, ids, userDetail, authorities, myTeams,
     * errorCode and relation, in the order the Parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeByte(activated ? (byte) 1 : (byte) 0);
        parcel.writeString(attribute);
        parcel.writeString(avatar);
        parcel.writeString(company);
        parcel.writeInt(countBadges);
        parcel.writeInt(countTrips);
        parcel.writeString(email);
        parcel.writeString(firstName);
        parcel.writeString(gender);
        parcel.writeLong(id);
        parcel.writeString(idCard);
        parcel.writeString(realName);
        parcel.writeString(langKey);
        parcel.writeString(lastName);
        parcel.writeString(leader);
        parcel.writeString(login);
        parcel.writeString(nickName);
        parcel.writeString(phone);
        parcel.writeString(singName);
        parcel.writeLong(teamId);
        parcel.writeString(teamName);
        // The class name is written with the data, and the reader finds the class through the
        // UserDetailBean class loader.
        parcel.writeParcelable(userDetail, i);
        // Paired with createStringArrayList, which turns a null list written here back into null.
        parcel.writeStringList(authorities);
        // The constructor always creates a fresh ArrayList and fills it, so a null myTeams comes
        // back empty.
        parcel.writeList(myTeams);
        parcel.writeInt(errorCode);
        parcel.writeString(relation);
    }

    public final static Creator<UserInfoBean> CREATOR = new Creator<UserInfoBean>() {
        @Override
        public UserInfoBean createFromParcel(Parcel parcel) {
            return new UserInfoBean(parcel);
        }

        @Override
        public UserInfoBean[] newArray(int i) {
            return new UserInfoBean[i];
        }
    };

    /**
     * Used by CREATOR; the myTrips initializer runs before these reads.
     */
    protected UserInfoBean(Parcel parcel) {
        // Any nonzero byte reads as true, matching the 1 or 0 written.
        activated = parcel.readByte() != 0;
        attribute = parcel.readString();
        avatar = parcel.readString();
        company = parcel.readString();
        countBadges = parcel.readInt();
        countTrips = parcel.readInt();
        email = parcel.readString();
        firstName = parcel.readString();
        gender = parcel.readString();
        id = parcel.readLong();
        idCard = parcel.readString();
        realName = parcel.readString();
        langKey = parcel.readString();
        lastName = parcel.readString();
        leader = parcel.readString();
        login = parcel.readString();
        nickName = parcel.readString();
        phone = parcel.readString();
        singName = parcel.readString();
        teamId = parcel.readLong();
        teamName = parcel.readString();
        userDetail = parcel.readParcelable(UserDetailBean.class.getClassLoader());
        authorities = parcel.createStringArrayList();
        myTeams = new ArrayList<>();
        parcel.readList(myTeams, TeamInfoBean.class.getClassLoader());
        errorCode = parcel.readInt();
        relation = parcel.readString();
    }

    /**
     * Besides storing the id, a value of 0 drops the cached default team so the next
     * getDefaultTeam rebuilds it; setId(Long) leaves the cache alone.
     */
    public void setId(long id) {
        this.id = id;
        if (myTeam != null && id == 0){
            myTeam = null;
        }
    }

    /**
     * Does not touch the cached default team, which keeps the teamId it was built with.
     */
    public void setTeamId(long teamId) {
        this.teamId = teamId;
    }


    /**
     * Sets only the listed profile fields; teamId, authorities, userDetail and the rest keep their
     * defaults.
     */
    public UserInfoBean(String attribute, String avatar, String company, String email, String firstName, String gender, Long id, String lastName, String leader, String nickName, String phone, String singName, String realName, String relation) {
        this.attribute = attribute;
        this.avatar = avatar;
        this.company = company;
        this.email = email;
        this.firstName = firstName;
        this.gender = gender;
        this.id = id;
        this.lastName = lastName;
        this.leader = leader;
        this.nickName = nickName;
        this.phone = phone;
        this.singName = singName;
        this.realName = realName;
        this.relation = relation;
    }
}
