/*
 * Nests a result in three levels: the response code, a list with one entry per team, and within
 * each team the list of its fugitives with their status and tracker count. Nothing in the code
 * sets the fields, so both lists stay null unless filled reflectively.
 */
package cn.com.elnetor.app.itasktour.funbase;

import java.util.List;

/**
 * 追踪游戏结束时各队的结果：每队的逃亡者及其状态、追踪他的人数。
 */
public class TraceFinishBeanNew {

    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int teamId;
        private String teamName;
        private List<FugitivesBean> fugitives;

        public int getTeamId() {
            return teamId;
        }

        public String getTeamName() {
            return teamName;
        }

        public List<FugitivesBean> getFugitives() {
            return fugitives;
        }

        public static class FugitivesBean {

            private int userId;
            private String name;
            private String image;
            private String oid;
            private int status;
            /**
             * countTrackers defaults to 0 when absent, which reads the same as no trackers.
             */
            private int countTrackers;

            public int getUserId() {
                return userId;
            }

            public String getName() {
                return name;
            }

            public String getImage() {
                return image;
            }

            public String getOid() {
                return oid;
            }

            public int getStatus() {
                return status;
            }

            public int getCountTrackers() {
                return countTrackers;
            }

        }

    }

}
