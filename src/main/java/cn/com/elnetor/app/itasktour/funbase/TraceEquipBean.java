/*
 * Holds a response code and a list of equipment items, each with a numeric id, display texts and
 * an image reference, all reachable only through getters.
 */
package cn.com.elnetor.app.itasktour.funbase;

import java.util.List;

/**
 * 追踪游戏里队伍的装备列表。
 */
public class TraceEquipBean {

    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int equipId;
        private String name;
        private String type;
        private String image;
        private String description;
        private String count; // 数量，服务器以字符串下发

        public int getEquipId() {
            return equipId;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getImage() {
            return image;
        }

        public String getDescription() {
            return description;
        }

        /**
         * Callers needing a number must parse this, and Integer.parseInt throws
         * NumberFormatException on null, empty or non-digit text.
         */
        public String getCount() {
            return count;
        }

    }

}
