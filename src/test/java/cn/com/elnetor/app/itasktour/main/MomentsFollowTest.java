/*
 * Exercises likes and follows against the stub server. The first test likes a moment in the user's
 * own album on the mine tab. It then opens a friend's profile from the social circle, likes her
 * moment and unfollows her, checking the screen and then the server's own lists each time. The
 * second test only asks the server for the relation to one user and checks that asking leaves the
 * follow in place. All server reads go through call, with the current login token.
 */
package cn.com.elnetor.app.itasktour.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.Screens;
import cn.com.elnetor.app.itasktour.account.OtherUserInfoActivity;
import cn.com.elnetor.app.itasktour.activity.MainActivity;
import cn.com.elnetor.app.itasktour.circle.MySocialCircleAty;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelper;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelperListenr;
import cn.com.elnetor.app.itasktour.util.CommonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.StubServer;

/** Mine tab: my album, a like that sticks; a friend's profile from the social circle: her album, a like, unfollow. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // a tall phone: the album rows below the profile headers are laid out
public class MomentsFollowTest {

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
     * POSTs to the stub server with the login token and no body, and returns the response text.
     */
    private String call(String path) {
        return Screens.serverCall(server, "POST", path, CommonUtil.getToken(), null);
    }

    /**
     * True only when a whole text line of the activity equals the given one.
     */
    private static boolean shows(Activity a, String line) {
        return Screens.texts(a).contains(line);
    }

    @Test
    public void likesStickAndUnfollowChangesTheLists() {
        MainActivity main = MainLogin.loginToMain(server, "13800000001");
        ((ViewGroup) main.findViewById(R.id.fragment_nav)).getChildAt(2).performClick();
        assertTrue("my album", Screens.waitFor(() -> shows(main, "AppCompatTextView tv_item_event_like_num: 0"), 5000));
        // findViewById returns the first like icon, so the first moment in the album is the one
        // liked.
        main.findViewById(R.id.iv_item_moment_like).performClick();
        assertTrue(Screens.waitFor(() -> shows(main, "AppCompatTextView tv_item_event_like_num: 1"), 5000));
        // Reads the album back from the server to show the like was stored and not only drawn.
        assertTrue("kept", call("api/mobile/moments/my-moments?page=0&size=10").contains("\"starCount\":1,\"stared\":true"));

        main.findViewById(R.id.friends_list).findViewById(R.id.righttext_tv).performClick();
        MySocialCircleAty circle = Screens.startNext(MySocialCircleAty.class);
        assertNotNull(circle);
        Screens.waitFor(() -> false, 1500);
        circle.findViewById(R.id.iv_item_circle_avatar).performClick(); // 小红, the first friend
        OtherUserInfoActivity[] hong = new OtherUserInfoActivity[1];
        assertTrue(Screens.waitFor(() -> (hong[0] = Screens.startNext(OtherUserInfoActivity.class)) != null, 5000));
        // Her moment starts with one like from another user, so the count below goes from 1 to 2.
        assertTrue("her album (老王 liked it)", Screens.waitFor(() -> shows(hong[0], "AppCompatTextView tv_item_event_like_num: 1"), 5000));
        hong[0].findViewById(R.id.iv_item_moment_like).performClick();
        assertTrue(Screens.waitFor(() -> shows(hong[0], "AppCompatTextView tv_item_event_like_num: 2"), 5000));
        // Reads her moments back; the count and the stared flag must match the screen.
        assertTrue(call("api/mobile/moments/user-moments/2?page=0&size=10").contains("\"starCount\":2,\"stared\":true"));

        android.view.View relation = hong[0].findViewById(R.id.iv_relation);
        // The button's state is read from the drawable resource its background was created from.
        assertTrue("friends", org.robolectric.Shadows.shadowOf(relation.getBackground()).getCreatedFromResId() == R.drawable.button_friend_normal);
        relation.performClick(); // friends: the tap unfollows
        // After the unfollow, the same view switches to the follow drawable.
        assertTrue("follow button", Screens.waitFor(() -> org.robolectric.Shadows.shadowOf(relation.getBackground())
                .getCreatedFromResId() == R.drawable.button_follow_normal, 5000));
        // Polls, since the unfollow request may still be in flight.
        assertTrue("no longer followed", Screens.waitFor(() -> !call("api/mobile/user-relations/follows?type=FOLLOW").contains("小红"), 5000));
        // Dropping the follow on our side also ends the friendship.
        assertFalse(call("api/mobile/user-relations/follows?type=FRIENDS").contains("小红"));
        // Only our side of the relation changes; she still follows us.
        assertTrue("still a fan", call("api/mobile/user-relations/follows?type=FOLLOWER").contains("小红"));
    }

    @Test
    public void relationQueryKeepsTheFollow() {
        Screens.startConsented(server);
        assertTrue(Screens.logIn("13800000001", "123456"));
        // Set by either callback, so the wait ends on success or error alike.
        boolean[] answered = new boolean[1];
        // Asks for the relation with user 2 directly, without any screen.
        HttpRequestHelper.getInstance().getRelation(2, new HttpRequestHelperListenr() {
            public void onRequest(String url, boolean success) {
            }

            public void onSuccess(String response, String url, int actionId) {
                answered[0] = true;
            }

            public void onError(String errorMsg, String url, int actionId) {
                answered[0] = true;
            }

            public void onBadNetwork(String url) {
            }
        });
        assertTrue("answered", Screens.waitFor(() -> answered[0], 5000));
        // Looking up a relation must not change the follow on the server.
        assertTrue("小红 still followed", call("api/mobile/user-relations/follows?type=FOLLOW").contains("小红"));
    }
}
