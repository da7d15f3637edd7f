/*
 * Names the two camera directions, front and back.
 */
package com.qiniu.droid.rtc;

public enum QNCameraFacing {
    FRONT,
    BACK
}
