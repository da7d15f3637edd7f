/*
 * Opens the coach web page from the mine fragment, hosted in a bare FragmentActivity, and acts as
 * the page's script by calling the app's JavaScript bridge through reflection. The first page call
 * asks for a scan. The test sets the code the scanner will read, waits for the scanner screen to
 * finish, and expects the code in script evaluated back into the page. The second page call hands
 * over a file link, which ends up on the clipboard with a toast. webView finds the page's WebView
 * in the screen's view tree, and pageCalls is the only way the test drives the page.
 */
package cn.com.elnetor.app.itasktour.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.Screens;
import cn.com.elnetor.app.itasktour.activity.CoachWebActivity;
import cn.com.elnetor.app.itasktour.activity.CustomCaptureActivity;
import cn.com.elnetor.app.itasktour.mainfrag.MyFragment;
import cn.com.elnetor.app.itasktour.util.CommonUtil;

import com.huawei.hms.hmsscankit.RemoteView;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** The coach web page from the mine tab, and the page's calls: a QR scan answered back to it, a copied link. */
@RunWith(RobolectricTestRunner.class)
public class WebAndScanTest {

    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Depth-first search in child order that returns the first WebView found, or null if the tree
     * holds none.
     */
    private static WebView webView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = webView(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    /** What the page's script does through the bridge: window.WebViewJavascriptBridge.callHandler(name, data). */
    private static void pageCalls(WebView view, String handler, String data) throws Exception {
        // Reads the object the screen registered under the __JsBridge name, then calls its send
        // with the handler name, the data and an empty third argument.
        Object bridge = shadowOf(view).getJavascriptInterface("__JsBridge");
        Method send = bridge.getClass().getMethod("send", String.class, String.class, String.class);
        // Lets invoke succeed even when the bridge's class is not public outside its package.
        send.setAccessible(true);
        send.invoke(bridge, handler, data, "");
        // Gives the app time to act on the call before the test checks its effects.
        Screens.waitFor(() -> false, 300);
    }

    @Test
    public void coachPageScanReachesThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Screens.startConsented(server);
        assertTrue(Screens.logIn("13800000004", "123456"));
        // The mine page of the mainfrag set (no main screen hosts it yet): its coach entry, shown to designers.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so its views can be found on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, MyFragment.newInstance(null)).commitNow();
        Screens.waitFor(() -> false, 500);
        host.findViewById(R.id.four).performClick();
        CoachWebActivity web = Screens.startNext(CoachWebActivity.class);
        assertNotNull("coach page opens", web);
        WebView page = webView(web.getWindow().getDecorView());
        // The loaded address carries the stored token followed by _coach, so it must be built
        // after logIn.
        assertEquals("https://www.travelapp.example/cd?at=" + CommonUtil.getToken() + "_coach&platform=android&appSource=1",
                shadowOf(page).getLastLoadedUrl());
        // The host loads no page: report it loaded, as the WebView does when the page has finished.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        Screens.waitFor(() -> false, 300);

        // Granted before the scan request, so the scanner can start without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        pageCalls(page, "requestScan", "");
        // Set after the request but before the scanner screen is built from its started intent, so
        // the screen reads this code.
        RemoteView.setStandInScan("TEAM-CODE-201");
        CustomCaptureActivity capture = Screens.startNext(CustomCaptureActivity.class);
        assertNotNull("scanner opens", capture);
        assertTrue("scanner reads and closes", Screens.waitFor(capture::isFinishing, 5000));
        // The app answers the page by evaluating script. The last script must name scanResult and
        // carry the scanned code.
        assertTrue("result reaches the page", Screens.waitFor(() -> {
            String js = String.valueOf(shadowOf(page).getLastEvaluatedJavascript());
            return js.contains("scanResult") && js.contains("TEAM-CODE-201");
        }, 3000));

        // The app does not download the file; it copies the link for the user, as the two checks
        // below show.
        pageCalls(page, "downLoadFileFromApp", "http://127.0.0.1/files/guide.pdf");
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://127.0.0.1/files/guide.pdf", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("链接已复制，请粘贴至浏览器中下载", ShadowToast.getTextOfLatestToast());
    }
}
