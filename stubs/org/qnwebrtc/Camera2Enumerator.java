// Stand-in for the RTC engine's Camera2Enumerator: there is no camera2 here.
package org.qnwebrtc;

import android.content.Context;

public class Camera2Enumerator {
    public static boolean isSupported(Context context) {
        return false;
    }
}
