/*
 * Screen-capture track source. createCapturer builds a capturer from ScreenCapturerFactory only
 * when screen capture is reported supported, and caches it; otherwise it returns null, so the base
 * startCapture logs a failure. dispose runs the base teardown first, then disposes and clears the
 * capturer.
 */
package com.qiniu.droid.rtc.media;

import com.qiniu.droid.rtc.QNScreenVideoTrack;
import com.qiniu.droid.rtc.model.QNImage;

import screen.ScreenCapturerFactory;

import org.qnwebrtc.CalledByNative;
import org.qnwebrtc.VideoCapturer;

public class VideoTrackScreen extends RTCVideoTrackSource {
    public VideoCapturer screenCapturer;

    @CalledByNative
    public VideoTrackScreen() {
    }

    @Override
    public VideoCapturer createCapturer() {
        if (screenCapturer != null) {
            return screenCapturer;
        }
        if (QNScreenVideoTrack.isScreenCaptureSupported()) {
            screenCapturer = ScreenCapturerFactory.create();
        }
        return screenCapturer;
    }

    @Override
    public void dispose() {
        super.dispose();
        if (screenCapturer != null) {
            screenCapturer.dispose();
            // Cleared so that a later start builds a fresh capturer.
            screenCapturer = null;
        }
    }

    @Override
    public void replaceVideoWithImage(QNImage image) {
        /**
         * no need do anything
         */
    }
}
