// Stand-in for the Taobao statistics SDK's TBS: clicks, pages and events recorded nowhere.
package com.taobao.statistic;

public class TBS {
    public static class Adv {
        public static void ctrlClicked(String page, CT type, String control) {
        }
    }

    public static class Page {
        public static void create(String pageName) {
        }
    }

    public static class Ext {
        public static void commitEvent(String page, int eventId, Object arg1, Object arg2, Object arg3, String... args) {
        }
    }
}
