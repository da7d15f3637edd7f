package com.qiniu.droid.rtc;

/**
 * Log levels, in the same order as the engine's Logging.Severity: they are mapped by ordinal.
 */
public enum QNLogLevel {
    VERBOSE,
    INFO,
    WARNING,
    ERROR,
    NONE
}
