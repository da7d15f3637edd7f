/*
 * Parcelable holder of a map NPC's latitude, longitude and image string, so it can be passed in a
 * Bundle or Intent. writeToParcel and the Parcel constructor must read and write in the same order
 * (latitude, longitude, img), or values will be read into the wrong fields.
 */
package cn.com.elnetor.app.itasktour.funbase;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 活动地图上的 NPC：位置和图标。
 */
public class NPCBean implements Parcelable {

    private double latitude;
    private double longitude;
    private String img;

    /**
     * Leaves the coordinates at 0.0 and img null; there are no setters, so among the shown code
     * only the Parcel constructor fills the fields.
     */
    public NPCBean() {
    }

    protected NPCBean(Parcel in) {
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.img = in.readString();
    }

    public static final Creator<NPCBean> CREATOR = new Creator<NPCBean>() {
        @Override
        public NPCBean createFromParcel(Parcel source) {
            return new NPCBean(source);
        }

        @Override
        public NPCBean[] newArray(int size) {
            return new NPCBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeString(this.img);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getImg() {
        return img;
    }

}
