/*
 * Tests the settings screen's ARCore row against a stub server. The setup logs in, sets the MMKV
 * flag the row depends on, opens settings, and waits for the server-provided version text and the
 * download label. One test clicks download and expects a view intent for a package archive, served
 * through the app's file provider, with a non-empty file saved. The other test first makes the
 * server serve a broken file and then expects a failure toast, no saved file and no started
 * screen.
 */
package cn.com.elnetor.app.itasktour.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.Screens;
import cn.com.elnetor.app.itasktour.setting.SettingActivity;

import com.tencent.mmkv.MMKV;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Settings → the ARCore row (shown once an AR task asked for it): 下载 fetches the package, checks its MD5, asks to install. */
@RunWith(RobolectricTestRunner.class)
public class ArCoreDownloadTest {

    private StubServer server;
    private SettingActivity settings;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0);
        Screens.startConsented(server);
        assertTrue(Screens.logIn("13800000001", "123456"));
        // The MMKV store ID and key must be the ones the settings screen reads. Setting the flag
        // before the screen is built lets the row show on first layout.
        MMKV.mmkvWithID("supportARInfo").encode("isHasSpecialARTask", true);
        settings = Robolectric.buildActivity(SettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)).setup().get();
        TextView version = settings.findViewById(R.id.arCoreVersionTv);
        // The version text is filled in after a server reply, so the setup waits up to ten seconds
        // instead of reading it at once.
        assertTrue("latest version shown", Screens.waitFor(() -> version.getText().toString().contains("最新版本：1.0"), 10000));
        assertEquals("下载", ((TextView) settings.findViewById(R.id.arcore_down_btn)).getText().toString());
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * The location the package is saved to and deleted from: ARCore.apk under the external files
     * directory named resource.
     */
    private File downloaded() {
        return new File(settings.getExternalFilesDir("resource"), "ARCore.apk");
    }

    @Test
    public void downloadAsksToInstall() {
        settings.findViewById(R.id.arcore_down_btn).performClick();
        // A one-slot array lets the lambda hand out the intent it found, because a lambda may only
        // capture effectively final locals.
        Intent[] install = new Intent[1];
        // Each getNextStartedActivity call removes the intent it returns, so repeated polls step
        // past any non-view intents until the install prompt appears.
        assertTrue("install prompt", Screens.waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(install[0].getAction()), 10000));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("cn.com.elnetor.app.itasktour.utilcode.fileprovider", install[0].getData().getAuthority());
        assertTrue(downloaded().length() > 0);
    }

    @Test
    public void packageNotMatchingItsMd5IsRefused() {
        // Changes the file the server serves, so its content no longer matches the MD5 checked
        // after download.
        Screens.serverCall(server, "PUT", "files/arcore/ARCore.apk", null, "{\"broken\":true}"); // the served file goes bad
        settings.findViewById(R.id.arcore_down_btn).performClick();
        // This toast uses a custom view, so its text is searched in the view dump from
        // Screens.texts, not in getTextOfLatestToast.
        assertTrue("refusal shown", Screens.waitFor(() -> ShadowToast.getLatestToast() != null && Screens.texts(ShadowToast.getLatestToast()
                .getView()).contains("TextView message: ARCore安装包校验失败，请重新下载"), 10000));
        assertFalse("bad file deleted", downloaded().exists());
        // Checking for any Activity class means no screen at all may have been started.
        assertFalse("no install prompt", Screens.nextIs(android.app.Activity.class));
    }
}
