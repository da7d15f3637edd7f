// Stand-in for Huawei Scan Kit's HmsScanAnalyzerOptions: how a picture is read.
package com.huawei.hms.ml.scan;

public class HmsScanAnalyzerOptions {
    HmsScanAnalyzerOptions() {
    }

    public static class Creator {
        public Creator setPhotoMode(boolean photoMode) {
            return this;
        }

        public HmsScanAnalyzerOptions create() {
            return new HmsScanAnalyzerOptions();
        }
    }
}
