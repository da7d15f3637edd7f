// Stand-in for Alibaba's AppMonitor: performance and alarm points that are recorded nowhere.
package com.alibaba.mtl.appmonitor;

import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.MeasureSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;

public class AppMonitor {
    public static void register(String module, String monitorPoint, MeasureSet measures) {
    }

    public static void register(String module, String monitorPoint, MeasureSet measures, DimensionSet dimensions) {
    }

    public static class Stat {
        public static void commit(String module, String monitorPoint, DimensionValueSet dimensionValues, MeasureValueSet measureValues) {
        }

        public static void commit(String module, String monitorPoint, String[] dimensionNames, String[] dimensionValues,
                                  String[] measureNames, String[] measureValues) {
        }

        /**
         * Begin and end keep no start time here, so no duration is measured between them, unlike
         * AppMonitor, which times the measure from begin to end.
         */
        public static void begin(String module, String monitorPoint, String measureName) {
        }

        public static void end(String module, String monitorPoint, String measureName) {
        }
    }

    public static class Alarm {
        public static void commitSuccess(String module, String monitorPoint) {
        }

        public static void commitSuccess(String module, String monitorPoint, String arg) {
        }

        public static void commitFail(String module, String monitorPoint, String errorCode, String errorMsg) {
        }

        public static void commitFail(String module, String monitorPoint, String arg, String errorCode, String errorMsg) {
        }
    }

    public static class Counter {
        public static void commit(String module, String monitorPoint, double value) {
        }

        public static void commit(String module, String monitorPoint, String arg, double value) {
        }
    }
}
