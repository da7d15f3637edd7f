/*
 * Parcelable container for two lists, ra and wa, each made of story groups. Every Ra or Wa entry
 * holds a storyId, a list of Story.Storys and a showAlert flag, and the two nested types have the
 * same shape and the same parcel layout. Each constructor that takes a Parcel must read fields in
 * exactly the order its writeToParcel writes them, or the values would be assigned to the wrong
 * fields. Null lists survive the round trip, because writeTypedList marks them and
 * createTypedArrayList returns null for that mark.
 */
package cn.com.elnetor.app.itasktour.view.plot;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PlotBean implements Parcelable {
    private List<Ra> ra;

    private List<Wa> wa;

    /**
     * Lets Android rebuild a PlotBean from a parcel, and arrays of them. It is the entry point for
     * unparcelling.
     */
    public static final Parcelable.Creator<PlotBean> CREATOR = new Parcelable.Creator<PlotBean>() {
        @Override
        public PlotBean createFromParcel(Parcel source) {
            return new PlotBean(source);
        }

        @Override
        public PlotBean[] newArray(int size) {
            return new PlotBean[size];
        }
    };

    /**
     * The only constructor in the class. It reads ra and then wa, matching the write order in
     * writeToParcel.
     */
    protected PlotBean(Parcel in) {
        ra = in.createTypedArrayList(Ra.CREATOR);
        wa = in.createTypedArrayList(Wa.CREATOR);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The list order written here must match the constructor that reads the Parcel.
        dest.writeTypedList(this.ra);
        dest.writeTypedList(this.wa);
    }

    public List<Ra> getRa() {
        return ra;
    }

    public List<Wa> getWa() {
        return wa;
    }

    public void setRa(List<Ra> ra) {
        this.ra = ra;
    }

    public void setWa(List<Wa> wa) {
        this.wa = wa;
    }

    /**
     * One story group: its id, the stories it contains, and whether an alert should be shown.
     */
    public static class Ra implements Parcelable {
        private String storyId;

        private List<Story.Storys> storys;

        private boolean showAlert;

        public static final Parcelable.Creator<Ra> CREATOR = new Parcelable.Creator<Ra>() {
            @Override
            public Ra createFromParcel(Parcel source) {
                return new Ra(source);
            }

            @Override
            public Ra[] newArray(int size) {
                return new Ra[size];
            }
        };

        protected Ra(Parcel in) {
            this.storyId = in.readString();
            // The flag travels as one byte. Any nonzero value reads back as true.
            this.showAlert = in.readByte() != 0;
            this.storys = in.createTypedArrayList(Story.Storys.CREATOR);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.storyId);
            // Written as storyId, flag, stories. The Parcel constructor above reads them in this
            // same order.
            dest.writeByte(this.showAlert ? (byte) 1 : (byte) 0);
            dest.writeTypedList(this.storys);
        }

        public String getStoryId() {
            return this.storyId;
        }

        public List<Story.Storys> getStorys() {
            return this.storys;
        }

        public boolean isShowAlert() {
            return this.showAlert;
        }

        public void setShowAlert(boolean showAlert) {
            this.showAlert = showAlert;
        }

        public void setStoryId(String storyId) {
            this.storyId = storyId;
        }

        public void setStorys(List<Story.Storys> storys) {
            this.storys = storys;
        }
    }

    /**
     * Same fields and the same parcel layout as Ra, kept as a separate type for the wa list.
     */
    public static class Wa implements Parcelable {
        private String storyId;

        private List<Story.Storys> storys;

        private boolean showAlert;

        public static final Parcelable.Creator<Wa> CREATOR = new Parcelable.Creator<Wa>() {
            @Override
            public Wa createFromParcel(Parcel source) {
                return new Wa(source);
            }

            @Override
            public Wa[] newArray(int size) {
                return new Wa[size];
            }
        };

        protected Wa(Parcel in) {
            this.storyId = in.readString();
            // Byte flag as in Ra: writeToParcel stores 1 or 0, and any nonzero value reads back as
            // true.
            this.showAlert = in.readByte() != 0;
            this.storys = in.createTypedArrayList(Story.Storys.CREATOR);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.storyId);
            dest.writeByte(this.showAlert ? (byte) 1 : (byte) 0);
            dest.writeTypedList(this.storys);
        }

        public String getStoryId() {
            return this.storyId;
        }

        public List<Story.Storys> getStorys() {
            return this.storys;
        }

        public boolean isShowAlert() {
            return this.showAlert;
        }

        public void setShowAlert(boolean showAlert) {
            this.showAlert = showAlert;
        }

        public void setStoryId(String storyId) {
            this.storyId = storyId;
        }

        public void setStorys(List<Story.Storys> storys) {
            this.storys = storys;
        }
    }
}
