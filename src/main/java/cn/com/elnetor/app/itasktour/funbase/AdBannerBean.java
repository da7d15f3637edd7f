/*
 * Plain holder for a list of Data entries plus a boolean flag, with no logic beyond getters and
 * setters; each nested Data entry carries four values.
 */
package cn.com.elnetor.app.itasktour.funbase;

import java.util.List;

public class AdBannerBean {
    /**
     * Null until setData is called; the setter keeps the given list reference as it is.
     */
    private List<Data> data;
    /**
     * False when never set.
     */
    private boolean wxShowShareBanner;

    public List<Data> getData() {
        return data;
    }

    public boolean isWxShowShareBanner() {
        return wxShowShareBanner;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public void setWxShowShareBanner(boolean wxShowShareBanner) {
        this.wxShowShareBanner = wxShowShareBanner;
    }

    public static class Data {
        private String wxAppUserName;
        private String wxImgUrl;
        private String wxPath;
        /**
         * Zero unless setWxType is called.
         */
        private int wxType;

        public String getWxAppUserName() {
            return wxAppUserName;
        }

        public String getWxImgUrl() {
            return wxImgUrl;
        }

        public String getWxPath() {
            return wxPath;
        }

        public int getWxType() {
            return wxType;
        }

        public void setWxAppUserName(String wxAppUserName) {
            this.wxAppUserName = wxAppUserName;
        }

        public void setWxImgUrl(String wxImgUrl) {
            this.wxImgUrl = wxImgUrl;
        }

        public void setWxPath(String wxPath) {
            this.wxPath = wxPath;
        }

        public void setWxType(int wxType) {
            this.wxType = wxType;
        }
    }
}
