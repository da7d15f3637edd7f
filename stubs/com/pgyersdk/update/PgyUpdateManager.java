// Stand-in for the Pgyer SDK's PgyUpdateManager: there is no update service here, so no update is
// ever found.
package com.pgyersdk.update;

import android.app.Activity;

public class PgyUpdateManager {
    public static void register(Activity activity, String fileProviderAuthority) {
    }

    public static void unregister() {
    }
}
