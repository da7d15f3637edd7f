// Stand-in for Huawei Scan Kit's RemoteView: a scanner whose camera shows nothing. It reads the
// code given by the system property "hms.standin.scan" or setStandInScan() (a test may call it)
// when it resumes, and reports it once to its callback on the main looper; otherwise it reads
// nothing.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.huawei.hms.ml.scan.HmsScan;

public class RemoteView extends FrameLayout {
    public static final String SCAN_PROPERTY = "hms.standin.scan";
    private static volatile String standInScan;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnResultCallback callback;
    private boolean light;

    RemoteView(Context context) {
        super(context);
    }

    /** Gives the code the next resumed scanner reads. */
    public static void setStandInScan(String value) {
        standInScan = value;
    }

    public void setOnResultCallback(OnResultCallback callback) {
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
        String value = standInScan != null ? standInScan : System.getProperty(SCAN_PROPERTY);
        if (value == null) {
            return;
        }
        standInScan = null;
        final HmsScan[] result = {new HmsScan(value)};
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }

    public boolean switchLight() {
        light = !light;
        return light;
    }

    public static class Builder {
        private Activity context;

        public Builder setContext(Activity context) {
            this.context = context;
            return this;
        }

        public Builder setFormat(int format, int... formats) {
            return this;
        }

        public RemoteView build() {
            return new RemoteView(context);
        }
    }
}
