package cn.com.elnetor.app.itasktour.funbase;

import java.util.List;

/**
 * 班级单个队伍的抓捕详情
 */
public class TraceFinishBeanNew {

    /**
     * code, message, success and data form a response wrapper. Until set, success is false and
     * code is 0, so an unset object reads as a failure.
     */
    private int code;
    /**
     * Object, so it may hold a value of any type, or null.
     */
    private Object message;
    private boolean success;
    /**
     * One DataBean per entry, each with its own teamId. The list is null until set, so check it
     * before iterating.
     */
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public Object getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(Object message) {
        this.message = message;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One team's details: description, id, name, plus its fugitives and trackers. Both lists are
     * null until set.
     */
    public static class DataBean {

        private String des;
        /**
         * int here but long in GrabTraceFinishBean, so copying into that class needs no cast.
         */
        private int teamId;
        private String teamName;
        private List<FugitivesBean> fugitives;
        private List<TrackerBean> trackers;

        public String getDes() {
            return des;
        }

        public int getTeamId() {
            return teamId;
        }

        public String getTeamName() {
            return teamName;
        }

        public List<FugitivesBean> getFugitives() {
            return fugitives;
        }

        public List<TrackerBean> getTrackers() {
            return trackers;
        }

        public void setDes(String des) {
            this.des = des;
        }

        public void setTeamId(int teamId) {
            this.teamId = teamId;
        }

        public void setTeamName(String teamName) {
            this.teamName = teamName;
        }

        public void setFugitives(List<FugitivesBean> fugitives) {
            this.fugitives = fugitives;
        }

        public void setTrackers(List<TrackerBean> trackers) {
            this.trackers = trackers;
        }

        /**
         * Same fields as GrabTraceFinishBean.TrackerBean, but not Serializable. It cannot be
         * written with Java serialization directly.
         */
        public static class TrackerBean {
            private String image;
            private String name;
            private String oid;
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

            public int getUserId() {
                return userId;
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

            public void setUserId(int userId) {
                this.userId = userId;
            }
        }

        /**
         * Matches GrabTraceFinishBean.ChildBean except that it has no maxTeamTrackers. When
         * copying into ChildBean, that field stays 0 unless filled from elsewhere.
         */
        public static class FugitivesBean {

            private String catchImage;
            private String catchName;
            private int catchUserId;
            private int countTrackers;
            private String image;
            private String name;
            private String oid;
            /**
             * Raw int that reads 0 if never set.
             */
            private int status;
            private int userId;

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
}
