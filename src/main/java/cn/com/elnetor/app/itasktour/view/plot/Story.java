/*
 * Parcelable model of a story script: a list of Storys steps. Each step carries media paths,
 * display and control flags, reward values and a list of Info dialogue entries. In each class the
 * Parcel constructor reads fields in exactly the order writeToParcel writes them. A new field must
 * take the same position in both, or every later field is read wrongly. PlotVideoActivity receives
 * one Storys as an intent extra, and TaskManager walks the list in order.
 */
package cn.com.elnetor.app.itasktour.view.plot;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Story implements Parcelable {

    private List<Storys> storys;

    protected Story(Parcel in) {
        // This pairs with writeTypedList: a null list is written as a -1 count and comes back as
        // null, not as an empty list.
        storys = in.createTypedArrayList(Storys.CREATOR);
    }

    /**
     * Android calls this static CREATOR to rebuild instances and arrays from a Parcel; without it
     * the class cannot be unparcelled.
     */
    public static final Creator<Story> CREATOR = new Creator<Story>() {
        @Override
        public Story createFromParcel(Parcel in) {
            return new Story(in);
        }

        @Override
        public Story[] newArray(int size) {
            return new Story[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(storys);
    }

    public List<Storys> getStorys() {
        return storys;
    }

    public void setStorys(List<Storys> storys) {
        this.storys = storys;
    }

    /**
     * A single script step, parcelled on its own when passed as the "story" extra.
     */
    public static class Storys implements Parcelable {
        private String sid;                 // 剧本id
        private String type;                // 剧本类型
        private String audio;               // 音频
        private String video;               // 视频
        private String img;                 // 图片
        private String screenText;          // 底部文字
        private String screenBtnText;       // 按钮文字
        private int equipId;                // 装备id
        private int showType;               // 视频显示类型 1 嵌入式，其他 全屏
        private boolean canSkip;            // 游戏是否可以被跳过 true 可以，false 不可以
        private int canProcessBar;          // 进度条是否可拖动 0 不可以，1 可以
        private int canReplay;              // 是否可以重放 0 不可以，1 可以
        private int overType;               // 每一幕进入下一步的方式，是任务素材直接进入下一步（0），还是正常播放完进入下一步（1）
        /**
         * The amount shown for the step; like the fields below it, it is carried through the
         * parcel unchanged.
         */
        private int score;
        private String name;
        private String content;
        private int nums;
        private int ltId;
        private int chance;
        /**
         * Dialogue entries, each holding name, avatar, voice URL and text strings.
         */
        private List<Info> info;

        /**
         * The read order here must mirror writeToParcel field for field, with the flags read as
         * ints and the boolean as a byte.
         */
        protected Storys(Parcel in) {
            sid = in.readString();
            type = in.readString();
            audio = in.readString();
            img = in.readString();
            overType = in.readInt();
            showType = in.readInt();
            screenBtnText = in.readString();
            video = in.readString();
            canReplay = in.readInt();
            canProcessBar = in.readInt();
            // The boolean arrives as a byte; any nonzero value counts as true, matching the 1 or 0
            // written.
            canSkip = in.readByte() != 0;
            screenText = in.readString();
            // A nested typed list: a null info list survives as null.
            info = in.createTypedArrayList(Info.CREATOR);
            score = in.readInt();
            equipId = in.readInt();
            name = in.readString();
            nums = in.readInt();
            chance = in.readInt();
            ltId = in.readInt();
            content = in.readString();
        }

        public static final Creator<Storys> CREATOR = new Creator<Storys>() {
            @Override
            public Storys createFromParcel(Parcel in) {
                return new Storys(in);
            }

            @Override
            public Storys[] newArray(int size) {
                return new Storys[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        public String getSid() {
            return sid;
        }

        public void setSid(String sid) {
            this.sid = sid;
        }

        public int getShowType() {
            return showType;
        }

        public void setShowType(int showType) {
            this.showType = showType;
        }

        public boolean getCanSkip() {
            return canSkip;
        }

        public void setCanSkip(boolean canSkip) {
            this.canSkip = canSkip;
        }

        public String getScreenText() {
            return screenText;
        }

        public void setScreenText(String screenText) {
            this.screenText = screenText;
        }

        public String getAudio() {
            return audio;
        }

        public void setAudio(String audio) {
            this.audio = audio;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getLtId() {
            return ltId;
        }

        public void setLtId(int ltId) {
            this.ltId = ltId;
        }

        public int getChance() {
            return chance;
        }

        public void setChance(int chance) {
            this.chance = chance;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getEquipId() {
            return equipId;
        }

        public void setEquipId(int equipId) {
            this.equipId = equipId;
        }

        public int getNums() {
            return nums;
        }

        public void setNums(int nums) {
            this.nums = nums;
        }

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public List<Info> getInfo() {
            return info;
        }

        public void setInfo(List<Info> info) {
            this.info = info;
        }

        public int getCanProcessBar() {
            return canProcessBar;
        }

        public void setCanProcessBar(int canProcessBar) {
            this.canProcessBar = canProcessBar;
        }

        public int getCanReplay() {
            return canReplay;
        }

        public void setCanReplay(int canReplay) {
            this.canReplay = canReplay;
        }

        public int getOverType() {
            return overType;
        }

        public void setOverType(int overType) {
            this.overType = overType;
        }

        public String getVideo() {
            return video;
        }

        public void setVideo(String video) {
            this.video = video;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getScreenBtnText() {
            return screenBtnText;
        }

        public void setScreenBtnText(String screenBtnText) {
            this.screenBtnText = screenBtnText;
        }

        /**
         * The write order must stay in step with the Parcel constructor.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(sid);
            dest.writeString(type);
            dest.writeString(audio);
            dest.writeString(img);
            dest.writeInt(overType);
            dest.writeInt(showType);
            dest.writeString(screenBtnText);
            dest.writeString(video);
            dest.writeInt(canReplay);
            dest.writeInt(canProcessBar);
            // A Parcel has no boolean method used here, so the flag is written as byte 1 or 0.
            dest.writeByte((byte) (canSkip ? 1 : 0));
            dest.writeString(screenText);
            dest.writeTypedList(info);
            dest.writeInt(score);
            dest.writeInt(equipId);
            dest.writeString(name);
            dest.writeInt(nums);
            dest.writeInt(chance);
            dest.writeInt(ltId);
            dest.writeString(content);
        }

        /**
         * One dialogue entry; its four strings are written and read in the same order.
         */
        public static class Info implements Parcelable {
            private String name;
            private String avatar;
            private String voiceUrl;
            private String content;

            /**
             * The read order matches writeToParcel: name, avatar, voice URL, then content.
             */
            protected Info(Parcel in) {
                name = in.readString();
                avatar = in.readString();
                voiceUrl = in.readString();
                content = in.readString();
            }

            public static final Creator<Info> CREATOR = new Creator<Info>() {
                @Override
                public Info createFromParcel(Parcel in) {
                    return new Info(in);
                }

                @Override
                public Info[] newArray(int size) {
                    return new Info[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public String getVoiceUrl() {
                return voiceUrl;
            }

            public void setVoiceUrl(String voiceUrl) {
                this.voiceUrl = voiceUrl;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(name);
                dest.writeString(avatar);
                dest.writeString(voiceUrl);
                dest.writeString(content);
            }
        }
    }
}
