// Stand-in for the RTC SDK's crash reporter (QCrash): it keeps the configs it is given and reports
// nothing; there is no crash server here.
package com.qiniu.droid.qcrash;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class QCrash {
    private static final List<Config> CONFIGS = new ArrayList<>();

    public static void init(Context context) {
    }

    public static void addConfig(Config config) {
        CONFIGS.add(config);
    }
}
