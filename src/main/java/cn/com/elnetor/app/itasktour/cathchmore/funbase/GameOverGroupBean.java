/*
 * Gson-mapped response envelope with a code, a success flag, a message and a DataDTO. The DataDTO
 * holds a description and lists of fugitives and trackers, and each tracker's catches reuse the
 * fugitive type. Every class here implements Serializable, so a parsed result can go through Java
 * serialization as a whole, nested objects included. All fields are boxed or reference types, so
 * absent keys stay null.
 */
package cn.com.elnetor.app.itasktour.cathchmore.funbase;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GameOverGroupBean  implements Serializable {
    @SerializedName("code")
    private Integer code;
    @SerializedName("data")
    private DataDTO data;
    @SerializedName("message")
    private Object message;
    @SerializedName("success")
    private Boolean success;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public DataDTO getData() {
        return data;
    }

    public void setData(DataDTO data) {
        this.data = data;
    }

    public Object getMessage() {
        return message;
    }

    public void setMessage(Object message) {
        this.message = message;
    }

    /**
     * isSuccess returns a Boolean that is null when the key is absent; using it directly as an if
     * condition then throws NullPointerException.
     */
    public Boolean isSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public static class DataDTO implements Serializable {
        private String des;

        public String getDes() {
            return des;
        }

        public void setDes(String des) {
            this.des = des;
        }

        @SerializedName("fugitives")
        private List<FugitivesDTO> fugitives;
        @SerializedName("trackers")
        private List<TrackersDTO> trackers;

        public List<FugitivesDTO> getFugitives() {
            return fugitives;
        }

        public void setFugitives(List<FugitivesDTO> fugitives) {
            this.fugitives = fugitives;
        }

        public List<TrackersDTO> getTrackers() {
            return trackers;
        }

        public void setTrackers(List<TrackersDTO> trackers) {
            this.trackers = trackers;
        }

        /**
         * One finished entry: image, name, oid, time spent, status code and user id.
         */
        public static class FugitivesDTO implements Serializable {
            @SerializedName("image")
            private String image;
            @SerializedName("name")
            private String name;
            @SerializedName("oid")
            private String oid;
            /**
             * spendTime is kept as text; this class never parses it as a number or duration.
             */
            @SerializedName("spendTime")
            private String spendTime;
            /**
             * status is a boxed Integer, so comparing it with == against another Integer compares
             * references rather than values outside the small cached range.
             */
            @SerializedName("status")
            private Integer status;
            @SerializedName("userId")
            private Integer userId;

            public String getImage() {
                return image;
            }

            public void setImage(String image) {
                this.image = image;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getOid() {
                return oid;
            }

            public void setOid(String oid) {
                this.oid = oid;
            }

            public String getSpendTime() {
                return spendTime;
            }

            public void setSpendTime(String spendTime) {
                this.spendTime = spendTime;
            }

            public Integer getStatus() {
                return status;
            }

            public void setStatus(Integer status) {
                this.status = status;
            }

            public Integer getUserId() {
                return userId;
            }

            public void setUserId(Integer userId) {
                this.userId = userId;
            }
        }

        public static class TrackersDTO implements Serializable {
            @SerializedName("catches")
            private List<FugitivesDTO> catches;
            @SerializedName("image")
            private String image;
            @SerializedName("name")
            private String name;
            @SerializedName("oid")
            private String oid;
            @SerializedName("userId")
            private Integer userId;

            public List<FugitivesDTO> getCatches() {
                return catches;
            }

            public void setCatches(List<FugitivesDTO> catches) {
                this.catches = catches;
            }

            public String getImage() {
                return image;
            }

            public void setImage(String image) {
                this.image = image;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getOid() {
                return oid;
            }

            public void setOid(String oid) {
                this.oid = oid;
            }

            public Integer getUserId() {
                return userId;
            }

            public void setUserId(Integer userId) {
                this.userId = userId;
            }
        }
    }
}
