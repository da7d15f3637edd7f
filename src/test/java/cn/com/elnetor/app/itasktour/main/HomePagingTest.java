package cn.com.elnetor.app.itasktour.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.Screens;
import cn.com.elnetor.app.itasktour.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        int first = list.getAdapter().getItemCount();
        assertTrue(Screens.texts(main).contains("AppCompatTextView item_list_title: 古镇寻踪"));
        list.scrollToPosition(first - 1);
        Screens.waitFor(() -> false, 300);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertTrue("two more rows", Screens.waitFor(() -> list.getAdapter().getItemCount() == first + 2, 5000));
        list.scrollToPosition(first + 1);
        Screens.waitFor(() -> false, 300);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        Screens.waitFor(() -> false, 1500);
        assertEquals("no repeats", first + 2, list.getAdapter().getItemCount());
        assertTrue(Screens.texts(main).contains("AppCompatTextView item_list_title: 博物馆之旅"));
    }
}
