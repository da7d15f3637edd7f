// Stand-in for Huawei Scan Kit's HmsScan: a code that was read, with its text.
package com.huawei.hms.ml.scan;

public class HmsScan extends HmsScanBase {
    public static final int PURE_TEXT_FORM = 7;
    public static final int URL_FORM = 8;

    public String originalValue;
    private final int scanTypeForm;

    public HmsScan(String originalValue) {
        this.originalValue = originalValue;
        this.scanTypeForm = originalValue.startsWith("http://") || originalValue.startsWith("https://") ? URL_FORM : PURE_TEXT_FORM;
    }

    public String getOriginalValue() {
        return originalValue;
    }

    public int getScanTypeForm() {
        return scanTypeForm;
    }
}
