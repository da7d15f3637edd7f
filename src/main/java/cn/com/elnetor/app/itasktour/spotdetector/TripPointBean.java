/*
 * Holds the map-list response in three nested levels: a top-level status code and error message, a
 * Result with the map limit, count and spatial JSON, and a list of MapArray entries, one per map.
 * No setters exist except MapArray.setSpatialJson, so values come from whatever fills the fields
 * directly, and only that one field can be replaced afterwards.
 */
package cn.com.elnetor.app.itasktour.spotdetector;

import java.util.Date;
import java.util.List;

/**
 * 用户采集的点云地图列表（接口 spatialmap/maps）：已用数量、上限和各张地图。
 */
public class TripPointBean {

    private int code;
    private String errorMsg;
    /**
     * Null until populated, since nothing in this class assigns it; check it before reading nested
     * values.
     */
    private Result result;

    public int getCode() {
        return code;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {

        private String spatialJson;
        private int max;
        private int total;
        /**
         * No empty default list is created, so this is null when nothing filled it.
         */
        private List<MapArray> mapArray;

        public String getSpatialJson() {
            return spatialJson;
        }

        public int getMax() {
            return max;
        }

        public int getTotal() {
            return total;
        }

        public List<MapArray> getMapArray() {
            return mapArray;
        }

        public static class MapArray {

            private long id;
            private String name;
            private String mapId;
            private String preImage;
            private Date updateDate;
            private String spatialJson;

            public long getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getMapId() {
                return mapId;
            }

            public String getPreImage() {
                return preImage;
            }

            public Date getUpdateDate() {
                return updateDate;
            }

            public String getSpatialJson() {
                return spatialJson;
            }

            /**
             * The only setter in the whole bean, letting a caller replace one map's spatial JSON
             * after the object is built.
             */
            public void setSpatialJson(String spatialJson) {
                this.spatialJson = spatialJson;
            }

        }

    }

}
