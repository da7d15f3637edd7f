// Stand-in for the AMap location SDK's AMapLocation: a position with the SDK's error code and
// address fields (the stand-in resolves no address: those fields stay empty).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private static final int LOCATION_SUCCESS = 0;
    private static final int LOCATION_TYPE_GPS = 1;

    private int errorCode = LOCATION_SUCCESS;
    private String errorInfo = "success";
    private int locationType = LOCATION_TYPE_GPS;

    public AMapLocation(String provider) {
        super(provider);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getLocationDetail() {
        return "";
    }

    public int getLocationType() {
        return locationType;
    }

    public int getSatellites() {
        return 0;
    }

    public String getAddress() {
        return "";
    }

    public String getCountry() {
        return "";
    }

    public String getProvince() {
        return "";
    }

    public String getCity() {
        return "";
    }

    public String getCityCode() {
        return "";
    }

    public String getDistrict() {
        return "";
    }

    public String getAdCode() {
        return "";
    }

    public String getPoiName() {
        return "";
    }
}
