/*
 * Holds one team member's map position with avatar and leader flag, keyed by trip, team and user
 * ids. parseUserIdFromGaode can fill the ids from a single underscore-joined string. equals and
 * hashCode look only at trip and team, so every member of the same team in the same trip counts as
 * one entry in a set or map.
 */
package cn.com.elnetor.app.itasktour.funbase;

import cn.com.elnetor.app.itasktour.util.StringUtils;

public class TeamGPSData {
    private long userId;
    private double lat;
    private double lon;
    private String avatar;
    private boolean leader;

    private long tripId;
    private long teamId;
    private String teamname;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean getLeader() {
        return leader;
    }

    public boolean isLeader() {
        return leader;
    }

    public void setLeader(boolean leader) {
        this.leader = leader;
    }

    public long getTripId() {
        return tripId;
    }

    public void setTripId(long tripId) {
        this.tripId = tripId;
    }

    public long getTeamId() {
        return teamId;
    }

    public void setTeamId(long teamId) {
        this.teamId = teamId;
    }

    public String getTeamname() {
        return teamname;
    }

    public void setTeamname(String teamname) {
        this.teamname = teamname;
    }

    /**
     * s format: tripid_teamid_userid, or only userid
     * @param s
     */
    public void parseUserIdFromGaode(String s) {
        // Null or empty input leaves all ids unchanged.
        if (StringUtils.isEmpty(s)) {
            return;
        }

        if (s.contains("_")) {
            // "12_34_56" gives trip 12, team 34 and user 56; parts after the third are ignored,
            // fewer than three parts throw ArrayIndexOutOfBoundsException, and non-numeric parts
            // throw NumberFormatException.
            String[] ss = s.split("_");
            this.tripId = Long.valueOf(ss[0]);
            this.teamId = Long.valueOf(ss[1]);
            this.userId = Long.valueOf(ss[2]);
        } else {
            // Without an underscore only userId is set; trip and team keep their earlier values.
            this.userId = Long.valueOf(s);
        }
    }

    /**
     * tripId 与 teamId 相同即相等
     * @param obj
     * @return
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof TeamGPSData)) {
            return false;
        }

        TeamGPSData other = (TeamGPSData) obj;
        if (other.getTeamId() == this.teamId && other.getTripId() == tripId) {
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Folds each long as Long.hashCode does and combines the two with 31, e.g. trip 1 and team
        // 2 give 31*1+2 = 33, which keeps it consistent with equals.
        int result = (int) (tripId ^ (tripId >>> 32));
        result = 31 * result + (int) (teamId ^ (teamId >>> 32));
        return result;
    }
}
