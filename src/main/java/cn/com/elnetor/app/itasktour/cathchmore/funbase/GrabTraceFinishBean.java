/*
 * Carries a finished-round summary for one team: a title, a description, a long team id, and two
 * lists of participants. ChildBean rows record each caught party together with who caught it and
 * the tracker counts, while TrackerBean rows list the trackers. The outer class and both nested
 * classes implement Serializable with serialVersionUID 1L, so a whole instance can go through Java
 * serialization as long as the List implementations set into it are themselves serializable. No
 * step checks or derives anything; every value is stored and returned as given.
 */
package cn.com.elnetor.app.itasktour.cathchmore.funbase;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable so that an instance, lists included, can be written through Java object streams;
 * serialization fails at runtime if a set List implementation is not Serializable.
 */
public class GrabTraceFinishBean implements Serializable {
    /**
     * Fixed at 1L; changing it makes previously serialized instances unreadable, because
     * deserialization compares this number.
     */
    private static final long serialVersionUID = 1L;
    private List<ChildBean> childBeanList;
    private String des;
    /**
     * Team id is a long here, while the team ids in the other classes of this package are ints.
     */
    private long teamId;
    private String title;

    /**
     * Returns the stored list itself, so changes a caller makes to it are seen by every other
     * holder of this bean.
     */
    public List<TrackerBean> getTrackerBeanList() {
        return trackerBeanList;
    }

    public void setTrackerBeanList(List<TrackerBean> trackerBeanList) {
        this.trackerBeanList = trackerBeanList;
    }

    /**
     * Declared after its accessors; field order has no effect on behaviour.
     */
    private List<TrackerBean> trackerBeanList;


    public List<ChildBean> getChildBeanList() {
        return childBeanList;
    }

    public String getDes() {
        return des;
    }

    public long getTeamId() {
        return teamId;
    }

    public String getTitle() {
        return title;
    }

    public void setChildBeanList(List<ChildBean> childBeanList) {
        this.childBeanList = childBeanList;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setTeamId(long teamId) {
        this.teamId = teamId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Serializable like its outer class; a non-serializable tracker element in the list would make
     * writing the whole bean fail.
     */
    public static class TrackerBean implements Serializable {
        private static final long serialVersionUID = 1L;
        private String image;
        private String name;
        private String oid;

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        private int userId;

        public String getImage() {
            return image;
        }

        public String getName() {
            return name;
        }

        public String getOid() {
            return oid;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setOid(String oid) {
            this.oid = oid;
        }
    }

    /**
     * Per-row record of a caught party: its own identity, the identity of whoever caught it, a
     * tracker count and a team maximum, plus a numeric status whose values this class does not
     * define.
     */
    public static class ChildBean implements Serializable {
        private static final long serialVersionUID = 1L;
        private String catchImage;
        private String catchName;
        private int catchUserId;
        private int countTrackers;
        private String image;
        private int maxTeamTrackers;
        private String name;
        private String oid;
        private int status;
        private int userId;

        /**
         * Static accessor that exposes the constant serialVersionUID; it reads no instance state.
         */
        public static long getSerialVersionUID() {
            return serialVersionUID;
        }

        public String getCatchImage() {
            return catchImage;
        }

        public String getCatchName() {
            return catchName;
        }

        public int getCatchUserId() {
            return catchUserId;
        }

        public int getCountTrackers() {
            return countTrackers;
        }

        public String getImage() {
            return image;
        }

        /**
         * Only ChildBean holds this team maximum; nothing here compares it with countTrackers, so
         * a count above the maximum is stored as is.
         */
        public int getMaxTeamTrackers() {
            return maxTeamTrackers;
        }

        public String getName() {
            return name;
        }

        public String getOid() {
            return oid;
        }

        public int getStatus() {
            return status;
        }

        public int getUserId() {
            return userId;
        }

        public void setCatchImage(String catchImage) {
            this.catchImage = catchImage;
        }

        public void setCatchName(String catchName) {
            this.catchName = catchName;
        }

        public void setCatchUserId(int catchUserId) {
            this.catchUserId = catchUserId;
        }

        public void setCountTrackers(int countTrackers) {
            this.countTrackers = countTrackers;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setMaxTeamTrackers(int maxTeamTrackers) {
            this.maxTeamTrackers = maxTeamTrackers;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setOid(String oid) {
            this.oid = oid;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }
    }
}
