// Stand-in for the AMap search SDK's PoiItem: a named place, passed between screens in an Intent.
package com.amap.api.services.core;

import android.os.Parcel;
import android.os.Parcelable;

public class PoiItem implements Parcelable {
    private final LatLonPoint point;
    private final String title;

    /**
     * The id and snippet are dropped and never parcelled, unlike AMap's PoiItem, which returns
     * them from getPoiId and getSnippet.
     */
    public PoiItem(String id, LatLonPoint point, String title, String snippet) {
        this.point = point;
        this.title = title;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(point, flags);
        dest.writeString(title);
    }

    public static final Creator<PoiItem> CREATOR = new Creator<PoiItem>() {
        @Override
        public PoiItem createFromParcel(Parcel in) {
            LatLonPoint point = in.readParcelable(LatLonPoint.class.getClassLoader());
            return new PoiItem("", point, in.readString(), "");
        }

        @Override
        public PoiItem[] newArray(int size) {
            return new PoiItem[size];
        }
    };
}
