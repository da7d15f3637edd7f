/*
 * Tests the login choice screen's hidden server switch and its WeChat button under Robolectric,
 * with a StubServer started on a free port per test. A 5-second press on the screen's picture
 * opens a dialog whose radio buttons pick the live, test or a custom server. The pick is saved in
 * settings as CUSTOMSERVERTYPE and, for a custom one, CUSTOMSERVER, and is shown on the screen's
 * server label. openServerDialog yields the dialog and chooseIn makes a pick in it. restart
 * imitates a new offline process so the saved choice must come back from settings alone.
 */
package cn.com.elnetor.app.itasktour.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.Screens;
import cn.com.elnetor.app.itasktour.activity.ChoseLoginActivity;
import cn.com.elnetor.app.itasktour.util.SpManager;

import app.net.HttpRequestHelper;

import java.lang.reflect.Constructor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** The login choice: the hidden server switch (a 5 s press on the picture) and the WeChat button. */
@RunWith(RobolectricTestRunner.class)
public class LoginChoiceTest {

    private StubServer server;
    private ChoseLoginActivity choice;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0);
        Screens.startConsented(server);
        choice = Robolectric.buildActivity(ChoseLoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChoseLoginActivity.class)).setup().get();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Presses the picture for 5 s: the server dialog. */
    private Dialog openServerDialog() throws InterruptedException {
        View picture = choice.findViewById(R.id.iv_go_now);
        long down = SystemClock.uptimeMillis();
        picture.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Thread.sleep(5000);
        picture.dispatchTouchEvent(MotionEvent.obtain(down, down + 5000, MotionEvent.ACTION_UP, 5, 5, 0));
        Screens.waitFor(() -> false, 300);
        return Screens.latestDialog();
    }

    /** Picks a server in the dialog the 5 s press opens. */
    private void chooseServer(int radio, String address) throws InterruptedException {
        chooseIn(openServerDialog(), radio, address);
    }

    /**
     * A null address picks a fixed server; otherwise the address field must be visible once the
     * radio is tapped, and the address is typed before confirming.
     */
    private void chooseIn(Dialog dialog, int radio, String address) {
        dialog.findViewById(radio).performClick();
        if (address != null) {
            assertTrue("address field shown", dialog.findViewById(R.id.input).isShown());
            ((EditText) dialog.findViewById(R.id.input)).setText(address);
        }
        dialog.findViewById(R.id.confirm_btn).performClick();
    }

    @Test
    public void fixedAndCustomServersAreChosen() throws Exception {
        // radiobutton2 is the test server: it is saved as type 2 and the label names it.
        chooseServer(R.id.radiobutton2, null);
        assertEquals("已切换到测试服务器", ShadowToast.getTextOfLatestToast());
        assertEquals("2", SpManager.getInstance().getSetting("CUSTOMSERVERTYPE"));
        assertEquals("当前服务器：测试服", ((TextView) choice.findViewById(R.id.serverTv)).getText().toString());

        chooseServer(R.id.radiobutton3, "127.0.0.1:" + server.port());
        assertEquals("已切换到自定义服务器", ShadowToast.getTextOfLatestToast());
        assertEquals("3", SpManager.getInstance().getSetting("CUSTOMSERVERTYPE"));
        assertEquals("http://127.0.0.1:" + server.port() + "/", SpManager.getInstance().getSetting("CUSTOMSERVER"));
        assertTrue("signs in on the chosen server", Screens.logIn("13800000001", "123456"));
    }

    /** A new process offline (nothing reaches the fixed hosts): the request helper is built again from the saved choice, the login choice opens. */
    private void restart() throws Exception {
        // With no active network nothing reaches the fixed hosts, so only the saved choice can set
        // the address.
        shadowOf((ConnectivityManager) choice.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // baseUrl is cleared and the private no-argument constructor is called through reflection,
        // so the helper works its address out again from the saved settings as a fresh process
        // would.
        HttpRequestHelper.baseUrl = null;
        Constructor<HttpRequestHelper> start = HttpRequestHelper.class.getDeclaredConstructor();
        start.setAccessible(true);
        start.newInstance();
        // The screen is built again so its label is drawn from the reloaded choice.
        choice = Robolectric.buildActivity(ChoseLoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChoseLoginActivity.class)).setup().get();
    }

    @Test
    public void fixedServerChoiceSurvivesRestart() throws Exception {
        chooseServer(R.id.radiobutton2, null);
        restart();
        assertEquals("当前服务器：测试服", ((TextView) choice.findViewById(R.id.serverTv)).getText().toString());
        Dialog dialog = openServerDialog();
        assertTrue("测试服 preselected", ((RadioButton) dialog.findViewById(R.id.radiobutton2)).isChecked());

        // Picking radiobutton1, the live server, then restarting hides the label (GONE) and has
        // radiobutton1 checked when the dialog reopens.
        chooseIn(dialog, R.id.radiobutton1, null);
        restart();
        assertEquals(View.GONE, choice.findViewById(R.id.serverTv).getVisibility());
        assertTrue("正式服 preselected", ((RadioButton) openServerDialog().findViewById(R.id.radiobutton1)).isChecked());
    }

    @Test
    public void weChatTapReachesTheSdk() {
        ((CheckBox) choice.findViewById(R.id.checkBox)).setChecked(true);
        choice.findViewById(R.id.view_weixin_login_confirm).performClick();
        // No WeChat app is present in the Robolectric environment, so the screen shows its install
        // prompt.
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
    }
}
