package com.qiniu.droid.rtc;

/**
 * Result of SELROLIA.uploadLog.
 */
public interface QNUploadLogResultCallback {
}
