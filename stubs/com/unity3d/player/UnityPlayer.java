// Stand-in for the Unity player: an empty view with a plain scene behind it. Once the player is resumed
// the scene tells its activity "UNITY_INIT" (U3d_SendMsg, as the app's scene scripts call the current
// activity); it answers a device check (scanMode "CheckDevice") with U3d_CheckDevice, the device's AR as
// the ARCore stand-in reports it, and a point-cloud collection (scanInfo with a mapName) with U3d_MapData,
// a map of that name whose preview is a small JPEG. Other messages go nowhere; input events are not consumed.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.ar.core.ArCoreApk;

import org.json.JSONObject;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private boolean loaded;

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Activity activity = currentActivity;
        if (activity == null || !"Commander".equals(gameObject)) {
            return;
        }
        try {
            JSONObject request = new JSONObject(message);
            JSONObject scanInfo = request.optJSONObject("scanInfo");
            if ("CheckDevice".equals(request.optString("scanMode"))) {
                boolean arCore = ArCoreApk.getInstance().checkAvailability(activity) == ArCoreApk.Availability.SUPPORTED_INSTALLED;
                JSONObject result = new JSONObject().put("megaSupport", arCore).put("supportAR", arCore ? "ARCore" : "None")
                        .put("supportARCore", arCore).put("supportAREngine", false);
                callActivity(activity, "U3d_CheckDevice", result.toString());
            } else if (scanInfo != null && scanInfo.has("mapName")) {
                Bitmap preview = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
                java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
                preview.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
                JSONObject map = new JSONObject().put("Name", scanInfo.getString("mapName"))
                        .put("ID", Long.toHexString(System.nanoTime())).put("Image", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP));
                callActivity(activity, "U3d_MapData", map.toString());
            }
        } catch (org.json.JSONException e) {
            // not a scene request
        }
    }

    /** Calls the activity's method of that name with one text, as a scene script does; absent methods are skipped. */
    private static void callActivity(Activity activity, String name, String text) {
        MAIN.post(() -> {
            try {
                activity.getClass().getMethod(name, String.class).invoke(activity, text);
            } catch (NoSuchMethodException e) {
                // the activity does not listen for it
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
    }

    public void resume() {
        if (!loaded && getContext() instanceof Activity) {
            loaded = true;
            currentActivity = (Activity) getContext();
            callActivity(currentActivity, "U3d_SendMsg", "UNITY_INIT");
        }
    }

    public void pause() {
    }

    public void destroy() {
    }

    public void lowMemory() {
    }

    public void newIntent(Intent intent) {
    }

    public void configurationChanged(Configuration configuration) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public boolean injectEvent(KeyEvent event) {
        return false;
    }

    public boolean injectEvent(MotionEvent event) {
        return false;
    }
}
