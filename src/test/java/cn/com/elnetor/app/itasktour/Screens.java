package cn.com.elnetor.app.itasktour;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.com.elnetor.app.itasktour.service.MessageSyncService;

import server.StubServer;

/** Test helpers: point the app at the stand-in server, drive the looper, read what a screen shows. */
public final class Screens {

    private Screens() {
    }

    /** Writes the server settings the app reads (what ChoseLoginActivity's server dialog stores). */
    public static void useServer(StubServer server) {
        String base = "http://127.0.0.1:" + server.port() + "/";
        RuntimeEnvironment.getApplication().getSharedPreferences("tasktour_setting", 0).edit()
                .putString("CUSTOMSERVERTYPE", "3").putString("CUSTOMSERVER", base).commit();
        // the host plays the app's sounds as Android would (Robolectric's player needs each file's info)
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Points the location and image hosts (public fields, no setting) at the stand-in; after the SDKs start. */
    public static void useHosts(StubServer server) {
        String base = "http://127.0.0.1:" + server.port() + "/";
        String hosts = "http://localhost:" + server.port();
        app.net.HttpRequestHelper.imageBaseUrl = hosts;
        app.net.HttpRequestHelper.ossEndpoint = "http://127.0.0.1:" + server.port();
        app.net.HttpRequestHelper.locationSetUrl = hosts + "/gaodeapi/setuserlocation";
        app.net.HttpRequestHelper.locationSetFallbackUrl = hosts + "/gaodeapi/setuserlocation";
        app.net.HttpRequestHelper.teamLocationsUrl = hosts + "/gaodeapi/getteamuserslocation";
        app.net.HttpRequestHelper.teamLocationsFallbackUrl = hosts + "/gaodeapi/getteamuserslocation";
        app.net.HttpRequestHelper.teamUserTrackUrl = hosts + "/gaodeapi/getteamoneusertrack";
        app.net.HttpRequestHelper.teamUserDistanceUrl = hosts + "/gaodeapi/getteamoneuserdistance";
        cn.com.elnetor.app.itasktour.http.HttpRequestHelper.SERVER_URL = base;
        app.net.HttpRequestHelper.baseUrl = base; // the helper is built once a process; a later test's server
        cn.com.elnetor.app.itasktour.http.HttpRequestHelper.IMAGE_SERVER_URL = hosts;
    }

    /** A start after consent was given earlier: server settings, the sync service host, the SDKs as consent starts them. */
    public static void startConsented(StubServer server) {
        cn.com.elnetor.app.itasktour.funbase.UserInfoBean.setMyInfo(null); // a new process: nobody signed in yet
        useServer(server);
        hostSyncService();
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", 0).edit()
                .putBoolean("IS_SHOW_PRIMARY_DIALOG", true).commit();
        cn.com.elnetor.app.itasktour.application.TasktourApplication.getInstance().initSdks();
        useHosts(server);
    }

    /** Logs in on LoginActivity as a user does; true once the app sends the main screen's intent. */
    public static boolean logIn(String phone, String password) {
        Application app = RuntimeEnvironment.getApplication();
        Activity login = Robolectric.buildActivity(cn.com.elnetor.app.itasktour.account.LoginActivity.class,
                new Intent(app, cn.com.elnetor.app.itasktour.account.LoginActivity.class)).setup().get();
        ((TextView) login.findViewById(R.id.nickname_et)).setText(phone);
        ((TextView) login.findViewById(R.id.password_et)).setText(password);
        ((android.widget.CheckBox) login.findViewById(R.id.checkBox)).setChecked(true);
        login.findViewById(R.id.view_login_confirm).performClick();
        return waitFor(() -> nextIs(cn.com.elnetor.app.itasktour.activity.MainActivity.class), 15000);
    }

    /** Drops the started intents up to one of the given class; true if one was found. */
    public static boolean nextIs(Class<? extends Activity> type) {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                return true;
            }
        }
        return false;
    }

    /** One request straight to the stand-in server (to read its state): the reply's body. */
    public static String serverCall(StubServer server, String method, String path, String token, String json) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                    "http://127.0.0.1:" + server.port() + "/" + path).openConnection();
            c.setRequestMethod(method);
            if (token != null) {
                c.setRequestProperty("Access-token", token);
            }
            if (json != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                c.getOutputStream().write(json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
            try (java.io.InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the host hand MessageSyncService's binder to the screens that bind it, as Android does. */
    public static void hostSyncService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MessageSyncService.class);
        MessageSyncService service = Robolectric.buildService(MessageSyncService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, MessageSyncService.class), service.onBind(intent));
    }

    /** Runs the main looper (and lets network threads answer) until the condition holds. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** Starts the activity of the next intent the app sent, if it is of the given class. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startNext(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                ActivityController<T> c = Robolectric.buildActivity(type, next).setup();
                return c.get();
            }
        }
        return null;
    }

    /** The visible texts of a view tree, one line a view: class, id name, text. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static void print(String step, List<String> lines) {
        System.out.println("=== " + step + " ===");
        for (String line : lines) {
            System.out.println("  " + line);
        }
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            CharSequence hint = ((TextView) v).getHint();
            String shown = t != null && t.length() > 0 ? t.toString() : hint != null && hint.length() > 0 ? "(" + hint + ")" : null;
            if (shown != null) {
                out.add(v.getClass().getSimpleName() + " " + idName(v) + ": " + shown.replace('\n', ' '));
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID) {
            return "-";
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Resources.NotFoundException e) {
            return "#" + v.getId();
        }
    }
}
