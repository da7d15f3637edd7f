// Stand-in for Huawei Scan Kit's HmsScanBase: the code types.
package com.huawei.hms.ml.scan;

public class HmsScanBase {
    public static final int QRCODE_SCAN_TYPE = 1;
}
