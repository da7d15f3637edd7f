/*
 * Holds extra user profile values as public fields and flattens them for Android's Parcel.
 * writeToParcel writes eleven strings and longs in a fixed order. The protected Parcel
 * constructor, reached through CREATOR, reads them back in that same order, so both lists must
 * change together.
 */
package cn.com.elnetor.app.itasktour.funbase;

import android.os.Parcel;
import android.os.Parcelable;

public class UserDetailBean implements Parcelable {
    public String birth;
    public long id;
    public long level;
    public String microBlog;
    public String openId;
    public String qq;
    public long score;
    public String sourceType;
    public long userId;
    public String weChat;
    //补充字段
    public  String city;

    /**
     * Leaves strings null and longs 0; UserInfoBean.getMyInfo uses it for its placeholder profile.
     */
    public UserDetailBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(birth);
        parcel.writeLong(id);
        parcel.writeLong(level);
        parcel.writeString(microBlog);
        parcel.writeString(openId);
        parcel.writeString(qq);
        parcel.writeLong(score);
        parcel.writeString(sourceType);
        parcel.writeLong(userId);
        parcel.writeString(weChat);
        // city is written last; a field added after it must also be read last in the constructor.
        parcel.writeString(city);

    }

    public final static Creator<UserDetailBean> CREATOR = new Creator<UserDetailBean>() {
        @Override
        public UserDetailBean createFromParcel(Parcel parcel) {
            return new UserDetailBean(parcel);
        }

        @Override
        public UserDetailBean[] newArray(int i) {
            return new UserDetailBean[i];
        }
    };

    /**
     * A mismatch with the write order would read, for example, a long where a string was written,
     * shifting every later field.
     */
    protected UserDetailBean(Parcel parcel) {
        birth = parcel.readString();
        id = parcel.readLong();
        level = parcel.readLong();
        microBlog = parcel.readString();
        openId = parcel.readString();
        qq = parcel.readString();
        score = parcel.readLong();
        sourceType = parcel.readString();
        userId = parcel.readLong();
        weChat = parcel.readString();
        city = parcel.readString();
    }
}
