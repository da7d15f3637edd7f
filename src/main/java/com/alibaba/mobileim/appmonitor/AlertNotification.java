/*
 * Turns monitoring log lines into in-app alert messages grouped by category. doNotify maps a
 * NOTIFY_TYPE to a fixed alert id and display name, appends the new detail lines to those already
 * kept for that id in detailArray, and passes everything to generateNotify. generateNotify packs
 * the values into an AlertMsg for TooltipUtil. The detail store is static and lasts until clear is
 * called, so the details for one category keep growing across calls.
 */
package com.alibaba.mobileim.appmonitor;

import android.app.Application;
import android.util.SparseArray;

import com.alibaba.mobileim.appmonitor.tiptool.AlertMsg;
import com.alibaba.mobileim.appmonitor.tiptool.TooltipUtil;

public class AlertNotification {
    /**
     * One above the fallback id that doNotify starts from. Each of the five NOTIFY_TYPE constants
     * has its own switch case, so that fallback of 9998 is replaced for every constant.
     */
    private static int STATIC_NOTIFY_ID = 9999;
    /**
     * Maps an alert id to the full String[] of detail lines sent with the last alert of that id.
     */
    private static SparseArray detailArray = new SparseArray();

    private static String getApplicationName(Application application) {
        String applicationName = "";
        int lableRes = application.getApplicationInfo().labelRes;
        // A labelRes of 0 means the manifest gives no label resource, so the package name is
        // returned instead.
        if (lableRes == 0) { //just give a hint
            applicationName = application.getPackageName();
        } else {
            applicationName = application.getResources().getString(lableRes);
        }

        return applicationName;
    }

    public static void clear() {
        detailArray.clear();
    }

    /**
     * 添加notifyid类型日志
     *
     * @param application
     * @param content
     * @param detail
     */
    public static void doNotify(Application application, long time, int level,
                                NOTIFY_TYPE type, String content, String[] detail) {
        int notifyid = STATIC_NOTIFY_ID - 1;
        String name = "";
        String avatar = "";
        switch (type) {
            case LOG_WEBLCOME: {
                notifyid = NOTIFY_TYPE.LOG_WEBLCOME.getNotifyid();
                name = "检测助手";
            }
            break;
            case LOGIN: {
                notifyid = NOTIFY_TYPE.LOGIN.getNotifyid();
                name = "登录检查";
            }
            break;
            case MSGSEND: {
                notifyid = NOTIFY_TYPE.MSGSEND.getNotifyid();
                name = "发消息";
            }
            break;
            case MSGRECV: {
                notifyid = NOTIFY_TYPE.MSGRECV.getNotifyid();
                name = "收消息";
            }
            break;
            case ROAMING: {
                notifyid = NOTIFY_TYPE.ROAMING.getNotifyid();
                name = "漫游检查";
            }
            break;
        }


        // Old details come first and new ones follow. For example, with {"a"} stored and {"b","c"}
        // passed, the alert shows {"a","b","c"} and stores it. While nothing non-null is stored
        // for the id, the passed array is used as it is.
        String[] olddetail = (String[]) detailArray.get(notifyid);
        String[] newdetail = detail;
        if (null != olddetail) {
            newdetail = new String[detail.length + olddetail.length];
            System.arraycopy(olddetail, 0, newdetail, 0, olddetail.length);
            System.arraycopy(detail, 0, newdetail, olddetail.length, detail.length);
        }
        generateNotify(application, time, level, avatar, notifyid, name, content, newdetail);
        // Stored only after the alert is built, so the alert and the store hold the same merged
        // array.
        detailArray.put(notifyid, newdetail);
    }

    /**
     * @param avatar   类型的ICON font id
     * @param notifyid 同样id的日志会合并到一个气泡上
     * @param name     类型描述
     * @param content  日志内容
     * @param level    日志级别
     */
    public static void generateNotify(Application application, long time, int level, String avatar,
                                      int notifyid,
                                      String name,
                                      String content,
                                      String[] detail) {
        AlertMsg msg = new AlertMsg();
        msg.time = time;
        msg.setAlertId(notifyid);
        msg.setName(name);
        msg.setAvatar(avatar);
        msg.setMsgContent(content);
        msg.setDetailArray(detail);
        msg.setLevel(level);

        TooltipUtil.receMessage(application, msg);


    }

    public enum NOTIFY_TYPE {
        LOG_WEBLCOME(0),
        LOGIN(1),
        MSGSEND(2),
        MSGRECV(3),
        ROAMING(4);
        private final int notifyid;

        NOTIFY_TYPE(int notifyid) {
            this.notifyid = notifyid;
        }

        public int getNotifyid() {
            return notifyid;
        }

        /**
         * Looks a constant up by its alert id, not by its name. Returns null when no constant has
         * that id, for example 7.
         */
        public static NOTIFY_TYPE valueOf(int value) {
            NOTIFY_TYPE pid = null;
            for (NOTIFY_TYPE type : NOTIFY_TYPE.values()) {
                if (type.getNotifyid() == value) {
                    pid = type;
                    break;
                }
            }
            return pid;
        }
    }
}
