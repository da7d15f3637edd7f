// Stand-in for the native AR engine's GarreTix class: there is no native engine here; it starts,
// resumes and pauses nothing.
package cn.garretix.engine;

import android.app.Activity;

public class GarreTix {
    public static boolean initialize(Activity activity, String key) {
        return false;
    }

    public static void onResume() {
    }

    public static void onPause() {
    }
}
