/*
 * Checks paging of the home trip list for a seeded user with more trips than the first page holds.
 * One test scrolls to the last row and reports an idle scroll to load the next page. It then
 * repeats this to show that the end of the list loads nothing more. The other test drives a
 * password change so the list reloads from page 0, then cuts the network across a pause and
 * resume. It checks the list is replaced rather than extended. Both compare item counts against
 * the count first shown.
 */
package cn.com.elnetor.app.itasktour.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.Screens;
import cn.com.elnetor.app.itasktour.activity.MainActivity;
import cn.com.elnetor.app.itasktour.setting.AccountManageActivity;
import cn.com.elnetor.app.itasktour.setting.ChangePwdAty;
import cn.com.elnetor.app.itasktour.setting.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.StubServer;

/** Home tab of a user in seven trips: five at first, scrolling to the end loads the last two, then the list ends. */
@RunWith(RobolectricTestRunner.class)
public class HomePagingTest {

    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void loadMoreAppendsTheNextPage() {
        MainActivity main = MainLogin.loginToMain(server, "13800015001");
        RecyclerView list = main.findViewById(R.id.list_view_home);
        // Size of the first page; later checks are relative to it, so the page size is not
        // hard-coded.
        int first = list.getAdapter().getItemCount();
        assertTrue(Screens.texts(main).contains("AppCompatTextView item_list_title: 古镇寻踪"));
        // Brings the last loaded row into view, the position a load-more check looks for.
        list.scrollToPosition(first - 1);
        Screens.waitFor(() -> false, 300);
        // Reports the list as at rest; the test relies on this to trigger loading the next page.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // The user has exactly two trips beyond the first page, so with a first page of 5 the
        // count must reach 7.
        assertTrue("two more rows", Screens.waitFor(() -> list.getAdapter().getItemCount() == first + 2, 5000));
        // first + 1 is the new last row, index 6 when first is 5.
        list.scrollToPosition(first + 1);
        Screens.waitFor(() -> false, 300);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // Waits long enough for a third page to land if one were requested.
        Screens.waitFor(() -> false, 1500);
        assertEquals("no repeats", first + 2, list.getAdapter().getItemCount());
        assertTrue(Screens.texts(main).contains("AppCompatTextView item_list_title: 博物馆之旅"));
    }

    @Test
    public void failedAccountFetchLeavesTheReloadedPage() {
        Screens.startConsented(server);
        assertTrue(Screens.logIn("13800015001", "123456"));
        // Built without the login helper so the controller stays available for driving pause and
        // resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        Screens.waitFor(() -> false, 1500);
        RecyclerView list = controller.get().findViewById(R.id.list_view_home);
        int first = list.getAdapter().getItemCount();
        // a password change gives a new token: back on the home tab the list reloads from page 0
        controller.pause();
        // The settings screen is built directly and its account-management row tapped, which leads
        // through the next two screens to the password form.
        Robolectric.buildActivity(SettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class))
                .setup().get().findViewById(R.id.account_manage).performClick();
        Screens.startNext(AccountManageActivity.class).findViewById(R.id.view_account_manage_change_pwd).performClick();
        ChangePwdAty change = Screens.startNext(ChangePwdAty.class);
        ((TextView) change.findViewById(R.id.et_old_pwd)).setText("123456");
        ((TextView) change.findViewById(R.id.et_new_pwd)).setText("abc999");
        // Submitting changes the password on the server; the app is then expected to start
        // MainActivity again.
        change.findViewById(R.id.next_step_btn).performClick();
        // Allows up to 15 s, since the change and the new token come back from the server first.
        assertTrue("back to the main screen", Screens.waitFor(() -> Screens.nextIs(MainActivity.class), 15000));
        // Resuming the paused main screen is what sends the home tab back to page 0.
        controller.resume();
        // the connection drops before page 0 is in, and the next return fails to fetch the account
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the very same network can be restored below.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Pauses and resumes while offline, so this return finds no network.
        controller.pause().resume();
        // The network comes back before the wait, so any request still in flight can finish.
        shadowOf(cm).setActiveNetworkInfo(network);
        Screens.waitFor(() -> false, 2000);
        // Had a reload appended instead of replaced, the count would exceed the first page.
        assertEquals("page 0 replaces the list, nothing repeated", first, list.getAdapter().getItemCount());
    }
}
