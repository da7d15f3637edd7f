/*
 * Covers the settings screens that do not touch the account, each against a stub server with a
 * logged-in user from setup. Cache clearing writes a file into the cache directory and follows the
 * size shown on the row through the clear dialog. The about tests check the version line, which
 * carries the server's port, and the filing-number click that copies the number and opens the web
 * screen. They also check the update offer, declined once and then accepted up to the install
 * intent. The identification test walks the refusals, a successful send checked on the server, and
 * the locked screen shown afterwards.
 */
package cn.com.elnetor.app.itasktour.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.Screens;
import cn.com.elnetor.app.itasktour.activity.CoachWebActivity;
import cn.com.elnetor.app.itasktour.setting.AboutActivity;
import cn.com.elnetor.app.itasktour.setting.IdentificationActivity;
import cn.com.elnetor.app.itasktour.setting.SettingActivity;
import cn.com.elnetor.app.itasktour.util.CommonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Settings screens not about the account: cache clearing, the about screen, identification. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private StubServer server;
    private Application app;

    @Before
    public void logIn() throws Exception {
        server = StubServer.start(0);
        app = RuntimeEnvironment.getApplication();
        Screens.startConsented(server);
        assertTrue(Screens.logIn("13800000001", "123456"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Settings as the mine tab's gear opens it. */
    private SettingActivity openSettings() {
        return Robolectric.buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class)).setup().get();
    }

    @Test
    public void cacheClearedFromSettings() throws IOException {
        // Sits in a subfolder, so clearing must reach nested files, not just the top level of the
        // cache directory.
        File cached = new File(app.getCacheDir(), "tiles/cached.bin");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 2 * 1024 * 1024 = 2,097,152 bytes of zeros, which the row must show as 2.00MB.
            out.write(new byte[2 * 1024 * 1024]);
        }
        SettingActivity settings = openSettings();
        // Dumps the screen's texts to the test output for reading when an assertion fails; it
        // checks nothing.
        Screens.print("settings", Screens.texts(settings));
        assertTrue(Screens.texts(settings.findViewById(R.id.cache_manage)).toString().contains("2.00MB"));

        settings.findViewById(R.id.cache_manage).performClick();
        // outTv is the confirming choice in the dialog the row opens; the file is gone right after
        // the click, with no wait.
        Screens.latestDialog().findViewById(R.id.outTv).performClick();
        assertFalse(cached.exists());
        // After clearing, the same row reads 0MB.
        assertTrue(Screens.texts(settings.findViewById(R.id.cache_manage)).toString().contains("0MB"));
    }

    @Test
    public void aboutShowsVersionAndOpensFilingPage() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.about).performClick();
        AboutActivity about = Screens.startNext(AboutActivity.class);
        assertNotNull(about);
        Screens.print("about", Screens.texts(about));
        String version = ((TextView) about.findViewById(R.id.tv_about_version)).getText().toString();
        // The version line ends with the app's base address, which points at the stub server's
        // port; this shows the app talks to this server.
        assertEquals("Version:3.1.1/http://127.0.0.1:" + server.port() + "/", version);

        TextView filing = about.findViewById(R.id.filing_number_tv);
        assertEquals("沪ICP备00000000号-1", filing.getText().toString());
        // One click does three things: it copies the number to the clipboard, shows a toast, and
        // starts the web screen with the filing page address in the url_key extra.
        filing.performClick();
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(filing.getText().toString(), clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("文本已复制到剪贴板", ShadowToast.getTextOfLatestToast());
        CoachWebActivity web = Screens.startNext(CoachWebActivity.class);
        assertNotNull(web);
        assertEquals("https://beian.miit.gov.cn/#/Integrated/recordQuery", web.getIntent().getStringExtra("url_key"));
    }

    @Test
    public void aboutOffersTheNewerBuild() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.about).performClick();
        AboutActivity about = Screens.startNext(AboutActivity.class);
        about.findViewById(R.id.tv_check_version).performClick();
        // The offer comes after a server reply, so the test waits for a dialog to appear.
        assertTrue("offered", Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        AlertDialog later = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本", shadowOf(later).getTitle().toString());
        assertEquals("新版本：3.1.2\n\n修复已知问题", shadowOf(later).getMessage().toString());
        assertEquals("以后再说", later.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        later.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // A short pause lets the dismissal settle before isShowing is read.
        Screens.waitFor(() -> false, 200);
        assertFalse("closed", later.isShowing());

        about.findViewById(R.id.tv_check_version).performClick();
        // Compares by identity: the latest dialog is still the declined one until a new offer is
        // shown.
        assertTrue("offered again", Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != later, 10000));
        AlertDialog now = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("立即更新", now.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        now.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent[] install = new Intent[1];
        assertTrue("install prompt", Screens.waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(install[0].getAction()), 10000));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("cn.com.elnetor.app.itasktour.utilcode.fileprovider", install[0].getData().getAuthority());
        // The update package is saved under update in the external cache directory, named with the
        // offered version.
        assertTrue(new File(about.getExternalCacheDir(), "update/itasktour-3.1.2.apk").length() > 0);
    }

    @Test
    public void identificationSentAndRefusals() {
        IdentificationActivity id = Robolectric.buildActivity(IdentificationActivity.class,
                new Intent(app, IdentificationActivity.class)).setup().get();
        EditText name = id.findViewById(R.id.et_real_name);
        EditText card = id.findViewById(R.id.et_identification_code);
        // Both fields empty: the name check comes first.
        id.findViewById(R.id.btn_identification_confirm).performClick();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        name.setText("张三");
        // This 18-character number is refused. The one below, which differs only in its last
        // character, is accepted.
        card.setText("110105194912310021");
        id.findViewById(R.id.btn_identification_confirm).performClick();
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());

        card.setText("11010519491231002X");
        id.findViewById(R.id.btn_identification_confirm).performClick();
        // A successful send closes the screen, so waiting for isFinishing is the same as waiting
        // for the server's answer.
        assertTrue("sent", Screens.waitFor(id::isFinishing, 8000));
        String account = Screens.serverCall(server, "GET", "api/mobile/account", CommonUtil.getToken(), null);
        // The account JSON itself is the failure message, so a mismatch shows what the server
        // holds.
        assertTrue(account, account.contains("11010519491231002X") && account.contains("张三"));

        // Identified: the screen shows the masked name and takes no new submission.
        IdentificationActivity again = Robolectric.buildActivity(IdentificationActivity.class,
                new Intent(app, IdentificationActivity.class)).setup().get();
        assertEquals("张*", ((EditText) again.findViewById(R.id.et_real_name)).getText().toString());
        assertFalse(again.findViewById(R.id.et_identification_code).isEnabled());
        assertEquals(app.getString(R.string.have_identification),
                ((TextView) again.findViewById(R.id.btn_identification_confirm)).getText().toString());
    }
}
