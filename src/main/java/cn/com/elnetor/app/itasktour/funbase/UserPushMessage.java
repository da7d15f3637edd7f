/*
 * Holds an error code and a list of pushed messages, each with a title, body text and a timestamp.
 */
package cn.com.elnetor.app.itasktour.funbase;

import java.util.List;

/**
 * 推送给用户的活动消息列表。
 */
public class UserPushMessage {

    private int error_code;
    private List<DataBean> data;

    public int getError_code() {
        return error_code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String title;
        private String message;
        private Long dateTime;

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        /**
         * dateTime is a boxed Long and may be null; unboxing it into a long throws
         * NullPointerException.
         */
        public Long getDateTime() {
            return dateTime;
        }

    }

}
