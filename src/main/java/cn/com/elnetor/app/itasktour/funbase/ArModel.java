/*
 * Parcelable value object for an AR model entry, so it can pass between Android components in a
 * Parcel. writeToParcel writes the nullable id as a presence byte followed by the value, then the
 * other ten fields in a fixed order. The Parcel constructor reads them back in that same order,
 * which differs from the field declaration order. CREATOR is the entry point Android uses to
 * rebuild instances.
 */
package cn.com.elnetor.app.itasktour.funbase;

import android.os.Parcel;
import android.os.Parcelable;

public class ArModel implements Parcelable {
    /**
     * Public and also reachable through getId and setId; null is allowed and survives a parcel
     * round trip.
     */
    public Long id;

    private String arModelCode;
    private int arScanModelId;
    private int taskId;
    private String scanMode;
    private String reward;
    private String times;
    private String androidArFiles;
    private String iosArFiles;
    private String password;
    private String assetsInfo;

    protected ArModel(Parcel in) {
        // The marker byte decides whether a long follows: 0 means null and nothing more is read,
        // and any other value means the id is read next.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        // Reads must follow writeToParcel exactly; swapping two reads of the same type, such as
        // reward and password, would silently exchange their values.
        arScanModelId = in.readInt();
        taskId = in.readInt();
        scanMode = in.readString();
        arModelCode = in.readString();
        reward = in.readString();
        password = in.readString();
        times = in.readString();
        androidArFiles = in.readString();
        iosArFiles = in.readString();
        assetsInfo = in.readString();
    }

    public static final Creator<ArModel> CREATOR = new Creator<ArModel>() {
        @Override
        public ArModel createFromParcel(Parcel in) {
            return new ArModel(in);
        }

        @Override
        public ArModel[] newArray(int size) {
            // Parcel uses this to create typed arrays; the slots start as null.
            return new ArModel[size];
        }
    };

    /**
     * The no-argument constructor leaves id and the strings null and the ints 0.
     */
    public ArModel() {
    }

    /**
     * Parameters put arScanModelId before taskId and scanMode before arModelCode, which is not the
     * field declaration order, so callers must follow this signature.
     */
    public ArModel(Long id, int arScanModelId, int taskId, String scanMode, String arModelCode,
                   String reward, String password, String times, String androidArFiles,
                   String iosArFiles, String assetsInfo) {
        this.id = id;
        this.arScanModelId = arScanModelId;
        this.taskId = taskId;
        this.scanMode = scanMode;
        this.arModelCode = arModelCode;
        this.reward = reward;
        this.password = password;
        this.times = times;
        this.androidArFiles = androidArFiles;
        this.iosArFiles = iosArFiles;
        this.assetsInfo = assetsInfo;
    }

    public String getAndroidArFiles() {
        return androidArFiles;
    }

    public String getArModelCode() {
        return arModelCode;
    }

    public int getArScanModelId() {
        return arScanModelId;
    }

    public String getAssetsInfo() {
        return assetsInfo;
    }

    public Long getId() {
        return id;
    }

    public String getIosArFiles() {
        return iosArFiles;
    }

    public String getPassword() {
        return password;
    }

    public String getReward() {
        return reward;
    }

    public String getScanMode() {
        return scanMode;
    }

    public int getTaskId() {
        return taskId;
    }

    public String getTimes() {
        return times;
    }

    public void setAndroidArFiles(String androidArFiles) {
        this.androidArFiles = androidArFiles;
    }

    public void setArModelCode(String arModelCode) {
        this.arModelCode = arModelCode;
    }

    public void setArScanModelId(int arScanModelId) {
        this.arScanModelId = arScanModelId;
    }

    public void setAssetsInfo(String assetsInfo) {
        this.assetsInfo = assetsInfo;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIosArFiles(String iosArFiles) {
        this.iosArFiles = iosArFiles;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }

    public void setScanMode(String scanMode) {
        this.scanMode = scanMode;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // For id 5 this writes byte 1 and then long 5; for null it writes only byte 0, and the
        // reader then skips readLong.
        if (id == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeLong(id);
        }
        // Any new field must be written here and read in the Parcel constructor at the same
        // position.
        dest.writeInt(arScanModelId);
        dest.writeInt(taskId);
        dest.writeString(scanMode);
        dest.writeString(arModelCode);
        dest.writeString(reward);
        dest.writeString(password);
        dest.writeString(times);
        dest.writeString(androidArFiles);
        dest.writeString(iosArFiles);
        dest.writeString(assetsInfo);
    }
}
