package cn.com.elnetor.app.itasktour.trace;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.view.View;

import cn.com.elnetor.app.itasktour.Screens;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.util.CommonUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import app.net.ApiCallback;
import app.net.HttpRequestHelper;
import server.StubServer;

/** The trace games' start: consent given, the app pointed at the stand-in, a seeded user logged in through the app's own requests. */
final class TraceSetup {

    private TraceSetup() {
    }

    static void logIn(StubServer server, String phone) {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("MyPrefsFile", 0).edit().putBoolean("IS_SHOW_PRIMARY_DIALOG", true).commit();
        // The player allows what the game asks for (microphone, location, files, Bluetooth, camera).
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.BLUETOOTH_SCAN",
                "android.permission.BLUETOOTH_CONNECT", "android.permission.CAMERA");
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true); // and has Bluetooth on
        Screens.useServer(server);
        TasktourApplication.getInstance().initSdks();
        Screens.hostSyncService();
        Screens.useHosts(server);
        // A user still logged in from an earlier test re-sends his client info at the start; let it answer first.
        Screens.waitFor(() -> false, 1500);
        boolean[] in = new boolean[1];
        HttpRequestHelper.getInstance().login(phone, "123456", "", new ApiCallback() {
            @Override
            public void onSuccess(String response, String path, int actionId) {
                in[0] |= path.equals("api/mobile/user-client-infos");
            }
        });
        if (!Screens.waitFor(() -> in[0] && CommonUtil.isLogin(), 15000)) {
            throw new AssertionError("login " + phone);
        }
    }

    /** A push notice of a trip reaching the phone (as the push SDK delivers it to the app's receiver). */
    static void pushNotice(long tripId, String title) {
        RuntimeEnvironment.getApplication().sendBroadcast(new android.content.Intent("com.alibaba.sdk.android.push.RECEIVE")
                .putExtra("title", title).putExtra("summary", title).putExtra("extraMap", "{\"tripid\":\"" + tripId + "\"}"));
    }

    /** The reply body of a GET the app makes through its own helper (e.g. the trip detail). */
    static String tripJson(long tripId) {
        String[] out = new String[1];
        HttpRequestHelper.getInstance().getSimpleTripDetail(tripId, new ApiCallback() {
            @Override
            public void onSuccess(String response, String path, int actionId) {
                out[0] = response;
            }
        });
        Screens.waitFor(() -> out[0] != null, 10000);
        return out[0];
    }

    /** A grab player already in his team (seed) opens its waiting room, gives the action code and reaches the game screen. */
    static cn.com.elnetor.app.itasktour.cathchmore.activity.GrabTraceActivity grabGame(long tripId, int traceStyle) {
        return grabGame(tripId, traceStyle, cn.com.elnetor.app.itasktour.cathchmore.activity.GrabTraceActivity.class);
    }

    /** The same way in, up to the screen the app opens after the task (the results, for a finished trip). */
    static <T extends Activity> T grabGame(long tripId, int traceStyle, Class<T> screen) {
        android.content.Intent start = new android.content.Intent(RuntimeEnvironment.getApplication(),
                cn.com.elnetor.app.itasktour.cathchmore.activity.GrabGroupListActivity.class).putExtra("tripId", tripId)
                .putExtra("traceStyle", traceStyle).putExtra("mCreatedType", 0).putExtra("data", tripJson(tripId));
        Activity group = org.robolectric.Robolectric.buildActivity(cn.com.elnetor.app.itasktour.cathchmore.activity.GrabGroupListActivity.class, start).setup().get();
        Screens.waitFor(() -> false, 1000);
        group.findViewById(cn.com.elnetor.app.itasktour.R.id.enter).performClick();
        android.app.Dialog code = Screens.latestDialog();
        ((android.widget.EditText) code.findViewById(cn.com.elnetor.app.itasktour.R.id.actionCodeEt)).setText("极速追踪");
        code.findViewById(cn.com.elnetor.app.itasktour.R.id.confirm).performClick();
        Activity[] next = new Activity[1];
        Screens.waitFor(() -> (next[0] = Screens.startNext(cn.com.elnetor.app.itasktour.cathchmore.activity.GrabReceiveTaskActivity.class)) != null, 10000);
        next[0].findViewById(cn.com.elnetor.app.itasktour.R.id.acceptTask).performClick();
        Screens.waitFor(() -> (next[0] = Screens.startNext(screen)) != null, 10000);
        return screen.cast(next[0]);
    }

    /** The texts of the windows the screen added itself (XToast tips). */
    static List<String> windowTexts(Activity activity) {
        List<String> out = new ArrayList<>();
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getWindowManager());
        for (View v : wm.getViews()) {
            if (v != activity.getWindow().getDecorView()) {
                out.addAll(Screens.texts(v));
            }
        }
        return out;
    }

    /** A BLE advertisement of a fugitive's beacon, as the phone's scanner reports it. */
    static void beaconSeen(String address, int rssi) {
        BluetoothManager m = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class);
        byte[] adv = new byte[]{10, 0x09, 'i', 't', 'a', 's', 'k', 't', 'o', 'u', 'r'};
        ScanResult r = new ScanResult(m.getAdapter().getRemoteDevice(address), ScanRecord.parseFromBytes(adv), rssi, 0L);
        ShadowBluetoothLeScanner scanner = Shadow.extract(m.getAdapter().getBluetoothLeScanner());
        scanner.addScanResult(r); // seen by later scans, and now by the running ones
        for (ScanCallback c : scanner.getScanCallbacks()) {
            c.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, r);
        }
    }

    /** A request of another player's phone (logged in by the stand-in's token login); returns the reply body. */
    static String otherPlayer(StubServer server, String phone, String path, String body) {
        try {
            String token = new org.json.JSONObject(post(server, null, "api/mobile/hx_login", "{\"login\":\"" + phone + "\"}"))
                    .getString("access_token");
            return post(server, token, path, body);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String post(StubServer server, String token, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) {
            c.setRequestProperty("Access-token", token);
        }
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
