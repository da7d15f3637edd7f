// Stand-in for Huawei Scan Kit's OnResultCallback: told the codes the scanner read.
package com.huawei.hms.hmsscankit;

import com.huawei.hms.ml.scan.HmsScan;

public interface OnResultCallback {
    void onResult(HmsScan[] result);
}
