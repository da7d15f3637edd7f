/*
 * Holds display and navigation switches as public fields (showMe, showRegion, showPoi, stopLarge,
 * largestZoom, textOverLayer, showDirection, showDistance, permitNav, scoreIcon) and moves them
 * across Android Parcels. Fields can be read directly or through getters, and the getters only
 * return the field. writeToParcel and the Parcel constructor must keep the same field order. Each
 * boolean is written as one byte, and the nullable id and largestZoom each get a flag byte before
 * their value.
 */
package cn.com.elnetor.app.itasktour.funbase;

import android.os.Parcel;
import android.os.Parcelable;

public class Config implements Parcelable {
    /**
     * Sets every field, so the true defaults declared below apply only when the no-argument
     * constructor is used.
     */
    public Config(Long id, boolean showMe,String showRegion, boolean showPoi, boolean stopLarge,
                  Integer largestZoom, boolean textOverLayer, boolean showDirection, boolean showDistance,
                  boolean permitNav, String scoreIcon) {
        this.id = id;
        this.showMe = showMe;
        this.showRegion = showRegion;
        this.showPoi = showPoi;
        this.stopLarge = stopLarge;
        this.largestZoom = largestZoom;
        this.textOverLayer = textOverLayer;
        this.showDirection = showDirection;
        this.showDistance = showDistance;
        this.permitNav = permitNav;
        this.scoreIcon = scoreIcon;
    }

    public Long id;
    public boolean showMe;
    public String showRegion;
    public boolean showPoi;
    public boolean stopLarge;
    /**
     * Boxed so that "no value" can be kept as null, unlike the primitive booleans; callers
     * unboxing it must check for null first.
     */
    public Integer largestZoom;
    public boolean textOverLayer;
    /**
     * These three flags start true, while the other booleans start false, when an instance is
     * built with the no-argument constructor.
     */
    public boolean showDirection = true;
    public boolean showDistance = true;
    public boolean permitNav = true;
    //计分板图标
    public String scoreIcon;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (this.id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.id);
        }
        // Booleans are written as a single byte, 1 for true and 0 for false. On read, any nonzero
        // byte counts as true.
        dest.writeByte(this.showMe ? (byte) 1 : (byte) 0);
        dest.writeString(this.showRegion);
        dest.writeByte(this.showPoi ? (byte) 1 : (byte) 0);
        dest.writeByte(this.stopLarge ? (byte) 1 : (byte) 0);
        // Same flag-byte scheme as the id: 0 means null, and 1 means an int follows.
        if (this.largestZoom == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.largestZoom);
        }
        dest.writeByte(this.textOverLayer ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showDirection ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showDistance ? (byte) 1 : (byte) 0);
        dest.writeByte(this.permitNav ? (byte) 1 : (byte) 0);
        dest.writeString(this.scoreIcon);
    }

    public Config() {
    }

    /**
     * Must mirror writeToParcel field for field; a mismatch in order or count would assign bytes
     * to the wrong fields.
     */
    protected Config(Parcel in) {
        if (in.readByte() == 0) {
            this.id = null;
        } else {
            this.id = in.readLong();
        }
        this.showMe = in.readByte() != 0;
        this.showRegion = in.readString();
        this.showPoi = in.readByte() != 0;
        this.stopLarge = in.readByte() != 0;
        if (in.readByte() == 0) {
            this.largestZoom = null;
        } else {
            this.largestZoom = in.readInt();
        }
        this.textOverLayer = in.readByte() != 0;
        this.showDirection = in.readByte() != 0;
        this.showDistance = in.readByte() != 0;
        this.permitNav = in.readByte() != 0;
        this.scoreIcon = in.readString();
    }

    /**
     * Android uses this to rebuild Config instances, and arrays of them, from a Parcel.
     */
    public static final Creator<Config> CREATOR = new Creator<Config>() {
        @Override
        public Config createFromParcel(Parcel source) {
            return new Config(source);
        }

        @Override
        public Config[] newArray(int size) {
            return new Config[size];
        }
    };

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean getShowMe() {
        return this.showMe;
    }
    public String getShowRegion() {
        return this.showRegion;
    }
    public boolean getStopLarge() {
        return this.stopLarge;
    }
    public boolean getTextOverLayer() {
        return this.textOverLayer;
    }
    public boolean getPermitNav() {
        return this.permitNav;
    }
    public boolean getShowDirection() {
        return this.showDirection;
    }
    public boolean getShowDistance() {
        return this.showDistance;
    }

    public String getScoreIcon() {
        return this.scoreIcon;
    }

    public void setShowMe(boolean showMe) {
        this.showMe = showMe;
    }

    public void setShowRegion(String showRegion) {
        this.showRegion = showRegion;
    }

    public void setStopLarge(boolean stopLarge) {
        this.stopLarge = stopLarge;
    }

    public void setTextOverLayer(boolean textOverLayer) {
        this.textOverLayer = textOverLayer;
    }

    public void setPermitNav(boolean permitNav) {
        this.permitNav = permitNav;
    }

    public void setShowDirection(boolean showDirection) {
        this.showDirection = showDirection;
    }

    public void setShowDistance(boolean showDistance) {
        this.showDistance = showDistance;
    }

    public void setScoreIcon(String scoreIcon) {
        this.scoreIcon = scoreIcon;
    }

    public boolean getShowPoi() {
        return this.showPoi;
    }

    public void setShowPoi(boolean showPoi) {
        this.showPoi = showPoi;
    }

    public Integer getLargestZoom() {
        return this.largestZoom;
    }

    public void setLargestZoom(Integer largestZoom) {
        this.largestZoom = largestZoom;
    }
}
