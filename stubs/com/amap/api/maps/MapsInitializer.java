// Stand-in for the AMap SDK's MapsInitializer: takes the privacy consent and settings; there is no
// map engine to initialise.
package com.amap.api.maps;

import android.content.Context;

public class MapsInitializer {
    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
    }

    public static void setTerrainEnable(boolean enable) {
    }
}
