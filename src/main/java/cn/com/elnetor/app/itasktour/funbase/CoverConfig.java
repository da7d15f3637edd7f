/*
 * Holds the settings of a cover screen for one trip model: a cover type, image, audio and video
 * strings, display and skip options, screen text and button text, video replay and progress-bar
 * settings, and a skip flag. It is passed between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor write and read fourteen values in one fixed order, and
 * a flag byte before each of id and tripModelId lets either be null.
 */
package cn.com.elnetor.app.itasktour.funbase;

import android.os.Parcel;
import android.os.Parcelable;

public class CoverConfig implements Parcelable {
    /**
     * Assigns all fourteen fields; the no-argument constructor instead leaves ints at 0, strings
     * and Longs at null, and coverSkip false.
     */
    public CoverConfig(Long id, Long tripModelId, int coverType, String coverImg,
                       String coverAudio, String coverVideo, int picShowType, int jumpOverType,
                       String screenText, String screenBtnText, int videoShowType, int videoReplay,
                       int videoProcessBar,boolean coverSkip ) {
        this.id = id;
        this.tripModelId = tripModelId;
        this.coverType = coverType;
        this.coverImg = coverImg;
        this.coverAudio = coverAudio;
        this.coverVideo = coverVideo;
        this.picShowType = picShowType;  //图片不全 显示方式 0：拉伸填充，1：等比缩放（屏幕会有留白区域)
        this.jumpOverType = jumpOverType;
        this.screenText = screenText;
        this.screenBtnText = screenBtnText;
        this.videoShowType = videoShowType; //视频不全 显示方式 0：拉伸填充，1：等比缩放（屏幕会有留白区域)
        this.videoReplay = videoReplay;     //重播次数
        this.videoProcessBar = videoProcessBar;  //是否带进度条 0.不带 1.带
        this.coverSkip = coverSkip;
    }

    /**
     * Both Long fields are boxed so they can be null; writeToParcel records that with a flag byte
     * before each one.
     */
    public Long id;
    public Long tripModelId;
    public int coverType;
    public String coverImg;
    public String coverAudio;
    public String coverVideo;
    public int picShowType;
    public int jumpOverType;
    public String screenText;
    public String screenBtnText;
    public int videoShowType;
    public int videoReplay;
    public int videoProcessBar;
    public boolean coverSkip;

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
        // Each nullable Long gets its own flag byte, so a null tripModelId writes only one byte
        // here, while a set one writes nine (the flag plus the long).
        if (this.tripModelId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.tripModelId);
        }
        dest.writeInt(this.coverType);
        dest.writeString(this.coverImg);
        dest.writeString(this.coverAudio);
        dest.writeString(this.coverVideo);
        dest.writeInt(this.picShowType);
        dest.writeInt(this.jumpOverType);
        dest.writeString(this.screenText);
        dest.writeString(this.screenBtnText);
        dest.writeInt(this.videoShowType);
        dest.writeInt(this.videoReplay);
        dest.writeInt(this.videoProcessBar);
        // Written as one byte, 1 for true and 0 for false. It is read back as true for any nonzero
        // byte.
        dest.writeByte(this.coverSkip ? (byte) 1 : (byte) 0);
    }

    public CoverConfig() {
    }

    /**
     * Reads in the same order writeToParcel writes, including both flag bytes; changing the field
     * order in one method but not the other corrupts every later field.
     */
    protected CoverConfig(Parcel in) {
        if (in.readByte() == 0) {
            this.id = null;
        } else {
            this.id = in.readLong();
        }
        if (in.readByte() == 0) {
            this.tripModelId = null;
        } else {
            this.tripModelId = in.readLong();
        }
        this.coverType = in.readInt();
        this.coverImg = in.readString();
        this.coverAudio = in.readString();
        this.coverVideo = in.readString();
        this.picShowType = in.readInt();
        this.jumpOverType = in.readInt();
        this.screenText = in.readString();
        this.screenBtnText = in.readString();
        this.videoShowType = in.readInt();
        this.videoReplay = in.readInt();
        this.videoProcessBar = in.readInt();
        this.coverSkip = in.readByte() != 0;
    }

    /**
     * Android calls this to rebuild CoverConfig instances, and arrays of them, from a Parcel.
     */
    public static final Creator<CoverConfig> CREATOR = new Creator<CoverConfig>() {
        @Override
        public CoverConfig createFromParcel(Parcel source) {
            return new CoverConfig(source);
        }

        @Override
        public CoverConfig[] newArray(int size) {
            return new CoverConfig[size];
        }
    };

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getTripModelId() {
        return tripModelId;
    }

    public void setTripModelId(Long tripModelId) {
        this.tripModelId = tripModelId;
    }

    public String getScreenText() {
        return screenText;
    }

    public String getScreenBtnText() {
        return screenBtnText;
    }

    public void setScreenText(String screenText) {
        this.screenText = screenText;
    }

    public void setScreenBtnText(String screenBtnText) {
        this.screenBtnText = screenBtnText;
    }

    public int getCoverType() {
        return coverType;
    }

    public int getPicShowType() {
        return picShowType;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public int getJumpOverType() {
        return jumpOverType;
    }

    public String getCoverAudio() {
        return coverAudio;
    }

    public String getCoverVideo() {
        return coverVideo;
    }

    public int getVideoShowType() {
        return videoShowType;
    }

    public int getVideoReplay() {
        return videoReplay;
    }

    public int getVideoProcessBar() {
        return videoProcessBar;
    }

    public void setCoverType(int coverType) {
        this.coverType = coverType;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public void setCoverAudio(String coverAudio) {
        this.coverAudio = coverAudio;
    }

    public void setCoverVideo(String coverVideo) {
        this.coverVideo = coverVideo;
    }

    public void setPicShowType(int picShowType) {
        this.picShowType = picShowType;
    }

    public void setJumpOverType(int jumpOverType) {
        this.jumpOverType = jumpOverType;
    }

    public void setVideoShowType(int videoShowType) {
        this.videoShowType = videoShowType;
    }

    public void setVideoReplay(int videoReplay) {
        this.videoReplay = videoReplay;
    }

    public void setVideoProcessBar(int videoProcessBar) {
        this.videoProcessBar = videoProcessBar;
    }

    /**
     * getCoverSkip and isCoverSkip both return the same field.
     */
    public boolean getCoverSkip() {
        return coverSkip;
    }

    public void setCoverSkip(boolean coverSkip) {
        this.coverSkip = coverSkip;
    }

    public boolean isCoverSkip() {
        return coverSkip;
    }
}
