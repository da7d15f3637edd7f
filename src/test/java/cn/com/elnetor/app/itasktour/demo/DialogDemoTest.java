/*
 * Exercises the popup demo screen and two player views under Robolectric, each test building its
 * own DialogActivity from an intent. The first test signs in and starts trip 101 so a trip skin is
 * in place. It then opens the picture and video prop popups from the demo's buttons and checks
 * their title and layout. The other two tests call PopupUtils.showAudioEquipDialog and the
 * JzvdStdTikTok player directly with a URL on localhost, and only the first test starts a
 * StubServer.
 */
package cn.com.elnetor.app.itasktour.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.Screens;
import cn.com.elnetor.app.itasktour.activity.DialogActivity;
import cn.com.elnetor.app.itasktour.activity.MainActivity;
import cn.com.elnetor.app.itasktour.event.EventDetailAty;
import cn.com.elnetor.app.itasktour.event.GameNewActivity;
import cn.com.elnetor.app.itasktour.funbase.EquipBean;
import cn.com.elnetor.app.itasktour.view.JzvdStdMp3;
import cn.com.elnetor.app.itasktour.view.JzvdStdTikTok;
import cn.com.elnetor.app.itasktour.view.PopupUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import server.StubServer;

/** The popup demo (started by its intent, as nothing in the app starts it): the picture and the video prop popups of a game. */
@RunWith(RobolectricTestRunner.class)
public class DialogDemoTest {

    @Test
    public void pictureAndVideoPopupsShowTheirProp() throws Exception {
        StubServer server = StubServer.start(0);
        // The popups take the skin of the trip last started, so one must be started before the
        // demo is built.
        withTripSkin(server);
        DialogActivity demo = Robolectric.buildActivity(DialogActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class)).setup().get();
        // button9 opens the picture popup; 500 ms lets the dialog show before latestDialog reads
        // it.
        demo.findViewById(R.id.button9).performClick();
        Screens.waitFor(() -> false, 500);
        View picture = Screens.latestDialog().getWindow().getDecorView();
        // texts lists the dialog's views as "class id: text" lines, which print shows and contains
        // checks.
        Screens.print("picture", Screens.texts(picture));
        assertTrue(Screens.texts(picture).contains("AppCompatTextView tv_title: 美女图片"));
        ViewGroup.MarginLayoutParams image = (ViewGroup.MarginLayoutParams) picture.findViewById(R.id.iv_image).getLayoutParams();
        // Equal left and right margins keep the image centred, and a positive top margin and
        // height show it was laid out.
        assertEquals(image.leftMargin, image.rightMargin);
        assertTrue(image.topMargin > 0 && image.height > 0);
        Screens.latestDialog().dismiss();

        // button11 opens the video popup, with the same title and a visible player of positive
        // height.
        demo.findViewById(R.id.button11).performClick();
        Screens.waitFor(() -> false, 500);
        View video = Screens.latestDialog().getWindow().getDecorView();
        Screens.print("video", Screens.texts(video));
        assertTrue(Screens.texts(video).contains("AppCompatTextView tv_title: 美女图片"));
        assertEquals(View.VISIBLE, video.findViewById(R.id.jz_video).getVisibility());
        assertTrue(video.findViewById(R.id.jz_video).getLayoutParams().height > 0);
        server.stop();
    }

    /** The audio prop popup of a style other than 2 or 3 (here 0) sets its player up with the clip's URL. */
    @Test
    public void audioPropPopupOfAnotherStyleGetsTheClipsUrl() {
        DialogActivity host = Robolectric.buildActivity(DialogActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class)).setup().get();
        EquipBean audio = new EquipBean();
        audio.type = "AUDIO";
        audio.name = "钟声";
        audio.content = "http://localhost/files/equip/bell.mp3";
        // Style 0 with no listener and false for the last flag; the returned popup's player must
        // carry the prop's content as its current URL.
        View popup = PopupUtils.showAudioEquipDialog(host, 0, null, audio, false);
        assertEquals(audio.content, ((JzvdStdMp3) popup.findViewById(R.id.jz_video)).jzDataSource.getCurrentUrl());
    }

    /** The theme video player with no cover settings stored lays out its controls. */
    @Test
    public void themeVideoPlayerWithoutCoverSettingsSetsUp() {
        DialogActivity host = Robolectric.buildActivity(DialogActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class)).setup().get();
        JzvdStdTikTok player = new JzvdStdTikTok(host);
        // Set up with an empty second argument and no cover settings stored, the skip button is
        // left hidden (GONE).
        player.setUp("http://localhost/files/theme.mp4", "");
        assertEquals(View.GONE, player.findViewById(R.id.skipIv).getVisibility());
    }

    /** The demo shows the game's prop popups in the skin of the trip last started: a player starts trip 101 (skin 1). */
    private static void withTripSkin(StubServer server) {
        Screens.startConsented(server);
        assertTrue("login", Screens.logIn("13800000001", "123456"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // Opens trip 101's detail screen; the start button shows 开始活动 once the trip has loaded.
        EventDetailAty.start2(main, "101");
        EventDetailAty detail = Screens.startNext(EventDetailAty.class);
        assertTrue("trip loaded", Screens.waitFor(() -> "开始活动".equals(((TextView) detail.findViewById(R.id.tv_team_go)).getText().toString()), 5000));
        // Location and storage permissions are granted so starting the trip is not held up by
        // permission prompts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        // The data directory is given 1 << 20 = 1048576 blocks, 524288 of them free and available,
        // so it reports space for unpacking the skin.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        detail.findViewById(R.id.tv_team_go).performClick();
        // Starting the trip unpacks the skin and opens the game screen, awaited up to 10 s.
        assertTrue("skin unpacked", Screens.waitFor(() -> Screens.nextIs(GameNewActivity.class), 10000));
    }
}
