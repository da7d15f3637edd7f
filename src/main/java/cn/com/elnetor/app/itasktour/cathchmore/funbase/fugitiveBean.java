/*
 * Models a response holding an integer code and a list of fugitive entries; each entry carries a
 * user id, name, avatar, oid, status, a hide flag and its own list of tracker entries, each with
 * only a user id. Only getters exist and nothing in the class assigns a field, so every value
 * arrives from outside the class.
 */
package cn.com.elnetor.app.itasktour.cathchmore.funbase;

import java.util.List;

/**
 * 抓鬼游戏的逃亡者列表，每人附带锁定他的追踪者。
 */
public class fugitiveBean {

    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int userid;
        private String username;
        private String avatar;
        private String oid;
        private int status;
        private boolean isHide;
        private List<TrackerListBean> trackerList;

        public int getUserid() {
            return userid;
        }

        public String getUsername() {
            return username;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getOid() {
            return oid;
        }

        public int getStatus() {
            return status;
        }

        public boolean isIsHide() {
            return isHide;
        }

        public List<TrackerListBean> getTrackerList() {
            return trackerList;
        }

        public static class TrackerListBean {

            /**
             * A long here, while DataBean.userid is an int.
             */
            private long userid;

            public long getUserid() {
                return userid;
            }

        }

    }

}
