package com.qiniu.droid.rtc;

/**
 * Options of a room client; the defaults are used.
 */
public class SELROLIAClientConfig {
}
