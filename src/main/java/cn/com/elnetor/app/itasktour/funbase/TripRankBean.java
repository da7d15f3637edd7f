/*
 * Holds a trip's ranking result: the trip's details, the user's rank, score, time and task
 * counters, a team, and ranking lists whose entries are the nested TeamRankBean. Both classes are
 * Parcelable so they can travel between Android components. A Parcel stores values by position
 * with no field names. Each writeToParcel and its matching Parcel constructor must therefore list
 * the same values in the same order.
 */
package cn.com.elnetor.app.itasktour.funbase;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class TripRankBean implements Parcelable {

    private int preCondition;
    private int rank;
    private int score;
    private String coverImg;
    private long tripId;
    private String tripName;
    private String tripAttribute;
    private String userAvatar;
    private float spendTime;

    /**
     * Task progress counters; they are parceled as plain ints and are 0 until set.
     */
    private int finish;
    private int total;
    private int finishBaseTask;
    private int totalBaseTask;
    private int ignore;

    /**
     * Exposed as totalMeter by its accessors and written first to the parcel.
     */
    private int mTotalMeter;

    private TeamInfoBean team;
    private List<LocationTaskBean> finishLocationTasks;
    private List<TeamRankBean> finishRank;
    private List<TeamRankBean> notFinishRank;
    /**
     * The three ranking lists are set independently; nothing here derives one from another.
     */
    private List<TeamRankBean> allRank;

    /**
     * Returns the stored list itself, so a caller's changes to it show up in this bean.
     */
    public List<TeamRankBean> getAllRank() {
        return allRank;
    }

    public void setAllRank(List<TeamRankBean> allRank) {
        this.allRank = allRank;
    }

    public long getTripId() {
        return tripId;
    }

    public void setTripId(long tripId) {
        this.tripId = tripId;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public String getTripName() {
        return tripName;
    }

    public void setTripName(String tripName) {
        this.tripName = tripName;
    }

    public String getTripAttribute() {
        return tripAttribute;
    }

    public void setTripAttribute(String tripAttribute) {
        this.tripAttribute = tripAttribute;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public float getSpendTime() {
        return spendTime;
    }

    public void setSpendTime(float spendTime) {
        this.spendTime = spendTime;
    }

    public List<TeamRankBean> getNotFinishRank() {
        return notFinishRank;
    }

    public void setNotFinishRank(List<TeamRankBean> notFinishRank) {
        this.notFinishRank = notFinishRank;
    }

    public int getPreCondition() {
        return preCondition;
    }

    public void setPreCondition(int preCondition) {
        this.preCondition = preCondition;
    }

    public int getFinish() {
        return finish;
    }

    public void setFinish(int finish) {
        this.finish = finish;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getFinishBaseTask() {
        return finishBaseTask;
    }

    public void setFinishBaseTask(int finishBaseTask) {
        this.finishBaseTask = finishBaseTask;
    }

    public int getTotalBaseTask() {
        return totalBaseTask;
    }

    public void setTotalBaseTask(int totalBaseTask) {
        this.totalBaseTask = totalBaseTask;
    }

    public int getIgnore() {
        return ignore;
    }

    public void setIgnore(int ignore) {
        this.ignore = ignore;
    }

    public int getTotalMeter() {
        return mTotalMeter;
    }

    public void setTotalMeter(int totalMeter) {
        this.mTotalMeter = totalMeter;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public TeamInfoBean getTeam() {
        return team;
    }

    public void setTeam(TeamInfoBean team) {
        this.team = team;
    }

    public List<LocationTaskBean> getFinishLocationTasks() {
        return finishLocationTasks;
    }

    public void setFinishLocationTasks(List<LocationTaskBean> finishLocationTasks) {
        this.finishLocationTasks = finishLocationTasks;
    }

    public List<TeamRankBean> getFinishRank() {
        return finishRank;
    }

    public void setFinishRank(List<TeamRankBean> finishRank) {
        this.finishRank = finishRank;
    }

    /**
     * 0 means the flattened data holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nine ints, then strings, the trip id, the spend time, a second preCondition, the team
     * and the three rank lists, in exactly the order the Parcel constructor reads them. Changing
     * one side alone shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mTotalMeter);
        dest.writeInt(this.preCondition);
        dest.writeInt(this.total);
        dest.writeInt(this.finish);
        dest.writeInt(this.totalBaseTask);
        dest.writeInt(this.finishBaseTask);
        dest.writeInt(this.ignore);
        dest.writeInt(this.score);
        dest.writeInt(this.rank);
        dest.writeString(this.coverImg);
        dest.writeLong(this.tripId);
        dest.writeString(this.tripName);
        dest.writeString(this.tripAttribute);
        dest.writeString(this.userAvatar);
        dest.writeFloat(this.spendTime);
        // The constructor also reads back this second preCondition slot, so it must be kept or
        // dropped on both sides together.
        dest.writeInt(this.preCondition);
        // writeParcelable records the class name before the data, so a null team is written as a
        // null marker and read back as null.
        dest.writeParcelable(this.team, flags);
        // writeList stores a length and then each element with a type tag. TeamRankBean entries go
        // through their own writeToParcel, and a null list is stored as length -1.
        dest.writeList(this.finishRank);
        dest.writeList(this.notFinishRank);
        dest.writeList(this.allRank);
    }

    /**
     * Used by CREATOR to rebuild a bean, reading values in writeToParcel order.
     */
    protected TripRankBean(Parcel in) {
        this.mTotalMeter = in.readInt();
        this.preCondition = in.readInt();
        this.total = in.readInt();
        this.finish = in.readInt();
        this.totalBaseTask = in.readInt();
        this.finishBaseTask = in.readInt();
        this.ignore = in.readInt();
        this.score = in.readInt();
        this.rank = in.readInt();
        this.coverImg = in.readString();
        this.tripId = in.readLong();
        this.tripName = in.readString();
        this.tripAttribute = in.readString();
        this.userAvatar = in.readString();
        this.spendTime = in.readFloat();
        // Overwrites preCondition with the repeated slot, which holds the same field value written
        // earlier.
        this.preCondition = in.readInt();
        // The TeamInfoBean class loader lets readParcelable find the class named in the data.
        this.team = in.readParcelable(TeamInfoBean.class.getClassLoader());
        // Each list is created, assigned and then filled in place. For a list written as null
        // (length -1) no element is read, so the field ends up an empty ArrayList rather than
        // null.
        in.readList(this.finishRank = new ArrayList<TeamRankBean>(), TeamRankBean.class.getClassLoader());
        in.readList(this.notFinishRank = new ArrayList<TeamRankBean>(), TeamRankBean.class.getClassLoader());
        in.readList(this.allRank = new ArrayList<TeamRankBean>(), TeamRankBean.class.getClassLoader());
    }

    /**
     * Android's Parcelable contract looks up this public static CREATOR field to unparcel
     * instances and to build typed arrays.
     */
    public static final Creator<TripRankBean> CREATOR = new Creator<TripRankBean>() {
        @Override
        public TripRankBean createFromParcel(Parcel source) {
            return new TripRankBean(source);
        }

        @Override
        public TripRankBean[] newArray(int size) {
            return new TripRankBean[size];
        }
    };

    /**
     * This is a static nested class, so instances hold no reference to an enclosing
     * TripRankBean.
     */
    public static class TeamRankBean implements Parcelable {

        /**
         * One team's row in a ranking list; these six fields are all it parcels.
         */
        private int rankScore;
        private String logoUrl;
        private long teamId;
        private String teamName;
        private String description;
        private float spendTime;

        public int getRankScore() {
            return rankScore;
        }

        public void setRankScore(int rankScore) {
            this.rankScore = rankScore;
        }

        public String getLogoUrl() {
            return logoUrl;
        }

        public void setLogoUrl(String logoUrl) {
            this.logoUrl = logoUrl;
        }

        public long getTeamId() {
            return teamId;
        }

        public void setTeamId(long teamId) {
            this.teamId = teamId;
        }

        public String getTeamName() {
            return teamName;
        }

        public void setTeamName(String teamName) {
            this.teamName = teamName;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public float getSpendTime() {
            return spendTime;
        }

        public void setSpendTime(float spendTime) {
            this.spendTime = spendTime;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The order is int, String, long, String, String, float, mirrored by the Parcel
         * constructor below.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.rankScore);
            dest.writeString(this.logoUrl);
            dest.writeLong(this.teamId);
            dest.writeString(this.teamName);
            dest.writeString(this.description);
            dest.writeFloat(this.spendTime);
        }

        /**
         * This is the only constructor and it is package-private, so code outside this package
         * gets instances through CREATOR.
         */
        TeamRankBean(Parcel in) {
            this.rankScore = in.readInt();
            this.logoUrl = in.readString();
            this.teamId = in.readLong();
            this.teamName = in.readString();
            this.description = in.readString();
            this.spendTime = in.readFloat();
        }

        /**
         * Reached from readList in TripRankBean's Parcel constructor, found through the
         * TeamRankBean class loader passed there.
         */
        public static final Creator<TeamRankBean> CREATOR = new Creator<TeamRankBean>() {
            @Override
            public TeamRankBean createFromParcel(Parcel source) {
                return new TeamRankBean(source);
            }

            @Override
            public TeamRankBean[] newArray(int size) {
                return new TeamRankBean[size];
            }
        };
    }
}
