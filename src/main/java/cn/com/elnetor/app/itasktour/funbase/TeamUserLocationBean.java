/*
 * Holds a response code and a list of team members' positions; no setter or constructor assigns
 * the fields, so only reflection can fill them, and otherwise they keep their defaults.
 */
package cn.com.elnetor.app.itasktour.funbase;

import java.util.List;

/**
 * 队伍成员的位置（位置服务 getteamuserslocation 的返回）。
 */
public class TeamUserLocationBean {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * results is null until filled, so check getData() and getResults() for null before iterating.
     */
    public static class DataBean {

        private List<ResultsBean> results;

        public List<ResultsBean> getResults() {
            return results;
        }

        public static class ResultsBean {

            private String userid;
            /**
             * Coordinates arrive as text; Double.parseDouble on them throws on null or non-numeric
             * content.
             */
            private String latitude;
            private String longitude;
            private String headurl;
            private String props;
            private long serverrecvtime;

            public String getUserid() {
                return userid;
            }

            public String getLatitude() {
                return latitude;
            }

            public String getLongitude() {
                return longitude;
            }

            public String getHeadurl() {
                return headurl;
            }

            public String getProps() {
                return props;
            }

            public long getServerrecvtime() {
                return serverrecvtime;
            }

        }

    }

}
