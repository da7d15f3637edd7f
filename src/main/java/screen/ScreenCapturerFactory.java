/*
 * Returns a VideoCapturer that produces no frames: it keeps the observer from initialize() and
 * reports only to it, on start and on stop.
 */
package screen;

import android.content.Context;

import util.Logger;

import org.qnwebrtc.CapturerObserver;
import org.qnwebrtc.SurfaceTextureHelper;
import org.qnwebrtc.VideoCapturer;

/**
 * Builds the capturer of a screen-sharing track. Screen capture needs the user's MediaProjection
 * consent, which nothing in this app asks for, so the capturer reports a failed start.
 */
public class ScreenCapturerFactory {

    public static VideoCapturer create() {
        return new VideoCapturer() {
            private CapturerObserver observer;

            @Override
            public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context, CapturerObserver capturerObserver) {
                // Before initialize(), startCapture() only logs and stopCapture() does nothing, as
                // there is no observer yet.
                observer = capturerObserver;
            }

            @Override
            public void startCapture(int width, int height, int framerate) {
                Logger.w("ScreenCapturer", "No screen capture consent, capture not started");
                if (observer != null) {
                    // Reports a failed start every time, whatever size and frame rate are asked
                    // for.
                    observer.onCapturerStarted(false);
                }
            }

            @Override
            public void stopCapture() {
                if (observer != null) {
                    observer.onCapturerStopped();
                }
            }

            @Override
            public void changeCaptureFormat(int width, int height, int framerate) {
            }

            @Override
            public void dispose() {
                // Dropping the observer makes later start or stop calls silent apart from the log
                // line.
                observer = null;
            }

            @Override
            public boolean isScreencast() {
                return true;
            }
        };
    }
}
