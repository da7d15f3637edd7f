package com.qiniu.droid.rtc;

/**
 * A view that shows a video track.
 */
public interface QNRenderView {
}
