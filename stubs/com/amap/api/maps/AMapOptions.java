// Stand-in for the AMap SDK's AMapOptions: the constants the app passes to UiSettings.
package com.amap.api.maps;

public class AMapOptions {
    public static final int LOGO_POSITION_BOTTOM_LEFT = 0;
}
