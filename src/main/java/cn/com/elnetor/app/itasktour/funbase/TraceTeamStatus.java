/*
 * Wraps a response code and one team status record holding the team's character and, separately,
 * the name and image of the one who caught it.
 */
package cn.com.elnetor.app.itasktour.funbase;

/**
 * 追踪游戏里队伍的状态：本队人物和抓到他的人。
 */
public class TraceTeamStatus {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private int status;
        private String name;
        private String image;
        private String oid;
        /**
         * catchName and catchImage stay null whenever no value was filled, so display code must
         * handle null.
         */
        private String catchName;
        private String catchImage;

        public int getStatus() {
            return status;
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

        public String getCatchName() {
            return catchName;
        }

        public String getCatchImage() {
            return catchImage;
        }

    }

}
