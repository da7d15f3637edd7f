/*
 * Holds a nested search response as plain mutable objects: a top level with an error code, message
 * and detail plus a data block, which carries a count and a list of results, each with a name, two
 * long timestamps, two loosely typed extras, an int id and a location. None of the classes has any
 * logic. Each getter returns its field as stored and each setter replaces it. The nested classes
 * are static, so each level can be built and filled on its own without an outer instance.
 */
package cn.com.elnetor.app.itasktour.funbase;

import java.util.List;

public class AroundSearchBean {
    /**
     * The class never interprets this code, so callers decide which values mean success; an unset
     * code reads as 0.
     */
    private int errcode;
    private String errmsg;
    /**
     * Typed as Object so any shape of detail can be held, including null; callers must check and
     * cast before use.
     */
    private Object errdetail;
    /**
     * Stays null until setData is called, so callers must check getData for null before reading
     * count or results.
     */
    private DataBean data;

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public Object getErrdetail() {
        return errdetail;
    }

    public DataBean getData() {
        return data;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setErrdetail(Object errdetail) {
        this.errdetail = errdetail;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * The count and the results list are set separately and neither setter touches the other, so
     * count may differ from results.size().
     */
    public static class DataBean {
        private int count;
        /**
         * setResults stores the given list itself and getResults hands that same list back, so a
         * change made through either reference is seen through the other.
         */
        private List<ResultsBean> results;

        public int getCount() {
            return count;
        }

        public List<ResultsBean> getResults() {
            return results;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setResults(List<ResultsBean> results) {
            this.results = results;
        }

        /**
         * One search result; its fields default to null, 0 or 0L until their setters are called.
         */
        public static class ResultsBean {
            private String name;
            /**
             * Both timestamps are kept as raw long values; no unit conversion or check happens
             * here.
             */
            private long locatetime;
            private long createtime;
            /**
             * desc and props are plain Objects, so callers must cast them to whatever type they
             * actually hold.
             */
            private Object desc;
            private Object props;
            private LocationBean location;
            private int tid;

            public String getName() {
                return name;
            }

            public long getLocatetime() {
                return locatetime;
            }

            public long getCreatetime() {
                return createtime;
            }

            public Object getDesc() {
                return desc;
            }

            public Object getProps() {
                return props;
            }

            public LocationBean getLocation() {
                return location;
            }

            public int getTid() {
                return tid;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setLocatetime(long locatetime) {
                this.locatetime = locatetime;
            }

            public void setCreatetime(long createtime) {
                this.createtime = createtime;
            }

            public void setDesc(Object desc) {
                this.desc = desc;
            }

            public void setProps(Object props) {
                this.props = props;
            }

            public void setLocation(LocationBean location) {
                this.location = location;
            }

            public void setTid(int tid) {
                this.tid = tid;
            }

            /**
             * The double fields default to 0.0, so an unset latitude and longitude read the same
             * as a real point at 0,0.
             */
            public static class LocationBean {
                private double latitude;
                private double longitude;
                private double accuracy;
                private double direction;
                private double height;
                private double speed;
                private Object trackProps;
                /**
                 * Held as an int, unlike the double fields above, so only whole-number distances
                 * can be stored.
                 */
                private int distance;

                public double getLatitude() {
                    return latitude;
                }

                public double getLongitude() {
                    return longitude;
                }

                public double getAccuracy() {
                    return accuracy;
                }

                public double getDirection() {
                    return direction;
                }

                public double getHeight() {
                    return height;
                }

                public double getSpeed() {
                    return speed;
                }

                public Object getTrackProps() {
                    return trackProps;
                }

                public void setLatitude(double latitude) {
                    this.latitude = latitude;
                }

                public void setLongitude(double longitude) {
                    this.longitude = longitude;
                }

                public void setAccuracy(double accuracy) {
                    this.accuracy = accuracy;
                }

                public void setDirection(double direction) {
                    this.direction = direction;
                }

                public void setHeight(double height) {
                    this.height = height;
                }

                public void setSpeed(double speed) {
                    this.speed = speed;
                }

                public void setTrackProps(Object trackProps) {
                    this.trackProps = trackProps;
                }

                public int getDistance() {
                    return distance;
                }

                public void setDistance(int distance) {
                    this.distance = distance;
                }
            }
        }
    }
}
