/*
 * Carries a record of cached files for one trip model id, with a total size, update date, result
 * code, message and a list of strings, and can be passed between Android components as a
 * Parcelable. The nested StringConverter turns the string list into a single comma-joined string
 * and back. writeToParcel and the Parcel constructor must handle the same fields in the same
 * order, and a flag byte placed before the id lets a null id survive the round trip.
 */
package cn.com.elnetor.app.itasktour.funbase;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.List;

public class CacheFilesBean implements Parcelable {
    private Long id;
    private long tripModelId;
    private String updateDate;
    private long filesSize;
    private int code;
    private List<String> data;
    private String message;

    /**
     * Converts between List<String> and one comma-joined String, in both directions, with null
     * mapping to null each way.
     */
    public static class StringConverter {
        /**
         * Untyped entry point that casts and forwards to the typed overload; an argument that is
         * not a List throws ClassCastException.
         */
        public Object convertToDatabaseValue(Object entityProperty) {
            return convertToDatabaseValue((List) entityProperty);
        }

        /**
         * Untyped entry point that casts to String and forwards; any other argument type throws
         * ClassCastException.
         */
        public Object convertToEntityProperty(Object databaseValue) {
            return convertToEntityProperty((String) databaseValue);
        }

        public String convertToDatabaseValue(final List<String> entityProperty) {
            if (entityProperty == null)
                return null;
            StringBuilder builder = new StringBuilder();
            // Every element gets a trailing comma, so ["a","b"] becomes "a,b," and an empty list
            // becomes "". Elements that contain commas are not escaped, so they split into several
            // elements when read back.
            for (String forCode : entityProperty) {
                builder.append(forCode).append(",");
            }
            return builder.toString();
        }

        public List<String> convertToEntityProperty(final String databaseValue) {
            if (databaseValue == null)
                return null;
            // Without this check, "".split(",") would yield one empty string instead of an empty
            // list.
            if (databaseValue.isEmpty())
                return Arrays.<String>asList();
            // split drops trailing empty strings, so "a,b," gives back ["a","b"], and "," (from a
            // list holding one empty string) gives back an empty list. The result comes from
            // Arrays.asList, so it is fixed-size and add or remove throw
            // UnsupportedOperationException.
            return Arrays.asList(databaseValue.split(","));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A byte of 0 marks a null id and a byte of 1 marks an id that follows. The Parcel
        // constructor reads this same byte first.
        if (this.id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.id);
        }
        dest.writeLong(this.tripModelId);
        dest.writeString(this.updateDate);
        dest.writeLong(this.filesSize);
        dest.writeInt(this.code);
        dest.writeStringList(this.data);
        dest.writeString(this.message);
    }

    public CacheFilesBean() {
    }

    public CacheFilesBean(Long id, long tripModelId, String updateDate, long filesSize, int code, List<String> data, String message) {
        this.id = id;
        this.tripModelId = tripModelId;
        this.updateDate = updateDate;
        this.filesSize = filesSize;
        this.code = code;
        this.data = data;
        this.message = message;
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; reordering either method
     * without the other would shift every later value.
     */
    protected CacheFilesBean(Parcel in) {
        if (in.readByte() == 0) {
            this.id = null;
        } else {
            this.id = in.readLong();
        }
        this.tripModelId = in.readLong();
        this.updateDate = in.readString();
        this.filesSize = in.readLong();
        this.code = in.readInt();
        this.data = in.createStringArrayList();
        this.message = in.readString();
    }

    /**
     * Lets Android rebuild instances, and arrays of them, from a Parcel by delegating to the
     * Parcel constructor.
     */
    public static final Creator<CacheFilesBean> CREATOR = new Creator<CacheFilesBean>() {
        @Override
        public CacheFilesBean createFromParcel(Parcel source) {
            return new CacheFilesBean(source);
        }

        @Override
        public CacheFilesBean[] newArray(int size) {
            return new CacheFilesBean[size];
        }
    };


    public Long getId() {
        return id;
    }

    public long getTripModelId() {
        return tripModelId;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public long getFilesSize() {
        return filesSize;
    }

    public int getCode() {
        return code;
    }

    public List<String> getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(List<String> data) {
        this.data = data;
    }

    public void setFilesSize(long filesSize) {
        this.filesSize = filesSize;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTripModelId(long tripModelId) {
        this.tripModelId = tripModelId;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }
}
