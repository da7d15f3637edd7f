// Stand-in for the older Weibo SDK's WbShareHandler: there is no Weibo here; a share result
// handed back to the activity reports the share as failed.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

public class WbShareHandler {
    public WbShareHandler(Activity activity) {
    }

    public boolean registerApp() {
        return true;
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent != null && callback != null) {
            callback.onWbShareFail();
        }
    }
}
