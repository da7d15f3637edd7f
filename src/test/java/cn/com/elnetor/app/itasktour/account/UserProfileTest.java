/*
 * Edits the profile of account 13800000001 under Robolectric against a StubServer started per
 * test. Setup logs in, opens settings, taps the account-info row and keeps the profile screen that
 * starts. Fields are typed directly, while gender, birth and city go through picker dialogs, found
 * by walking a dialog's view tree with withText and collectWheels. After save the screen must
 * close, and the account is read back from the server with the session token to prove the values
 * were sent. The avatar tests follow the avatar screen to the album intent, and through a captured
 * photo to the image stored on the server.
 */
package cn.com.elnetor.app.itasktour.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.Screens;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.setting.SettingActivity;
import cn.com.elnetor.app.itasktour.util.CommonUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Settings → account info: editing the profile. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

    private StubServer server;
    private UserActivity user;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0);
        Screens.startConsented(server);
        // All later steps need a session, so the setup fails at once if login does not succeed.
        assertTrue(Screens.logIn("13800000001", "123456"));
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)).setup().get();
        setting.findViewById(R.id.account_info_rl).performClick();
        user = Screens.startNext(UserActivity.class);
        assertNotNull("account info opens", user);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the given text; it returns
     * null when none does. A Button is a TextView, so this also finds dialog buttons by their
     * label.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens a picker row and takes the wheel's preset choice with "确定". */
    private void pick(int row) {
        user.findViewById(row).performClick();
        // The OK button is found by its label in the window of the picker just opened.
        withText(Screens.latestDialog().getWindow().getDecorView(), "确定").performClick();
    }

    private String text(int id) {
        return ((TextView) user.findViewById(id)).getText().toString();
    }

    @Test
    public void savedProfileReachesTheServer() throws Exception {
        // 小明 is the nickname this account has on the server before any edit.
        assertEquals("小明", text(R.id.tv_setting_nickname));
        ((EditText) user.findViewById(R.id.tv_setting_nickname)).setText("明哥");
        ((EditText) user.findViewById(R.id.tv_setting_info_signature)).setText("走遍上海");
        pick(R.id.rl_setting_info_gender);
        // Taking the wheel's preset without turning it gives 女 for gender.
        assertEquals("女", text(R.id.tv_setting_info_gender));
        pick(R.id.rl_setting_info_birth);
        // The birth field shows the date, two spaces and more text after them, so only its start
        // is compared.
        assertTrue(text(R.id.tv_setting_info_birth).startsWith("1990-10-14  "));
        user.findViewById(R.id.btn_setting_save).performClick();
        // The screen closes itself once the save succeeds, so isFinishing marks the end of the
        // request.
        assertTrue("screen closes", Screens.waitFor(user::isFinishing, 10000));
        assertEquals("明哥", UserInfoBean.getMyInfo().firstName);

        // The server keeps the signature under singName and birth and city under userDetail; city
        // was not edited, so it keeps the account's existing 上海.
        JSONObject me = new JSONObject(Screens.serverCall(server, "GET", "api/mobile/account", CommonUtil.getToken(), null));
        assertEquals("明哥", me.getString("firstName"));
        assertEquals("走遍上海", me.getString("singName"));
        assertEquals("女", me.getString("gender"));
        assertEquals("1990-10-14", me.getJSONObject("userDetail").getString("birth"));
        assertEquals("上海", me.getJSONObject("userDetail").getString("city"));
    }

    /** Taps the wheel one row below its middle: it turns to the next item. */
    private static void turnOneDown(cn.com.elnetor.app.itasktour.view.pickers.widget.WheelView wheel) {
        // The touch point lies a fifth of the height below the middle: for a 500 px wheel that is
        // 250 + 100 = 350, one row down; the tap lasts 50 ms and the 600 ms wait lets the wheel
        // settle.
        float y = wheel.getHeight() / 2f + wheel.getHeight() / 5f;
        long t = android.os.SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 10, y, 0));
        Screens.waitFor(() -> false, 600);
    }

    @Test
    public void cityPickedAndSaved() throws Exception {
        user.findViewById(R.id.rl_setting_info_city).performClick();
        assertTrue("picker opens", Screens.waitFor(() -> withText(Screens.latestDialog().getWindow().getDecorView(), "确定") != null, 10000));
        View picker = Screens.latestDialog().getWindow().getDecorView();
        List<cn.com.elnetor.app.itasktour.view.pickers.widget.WheelView> found = new ArrayList<>();
        collectWheels(picker, found);
        // The wheels come in layout order, so index 0 is the province and 1 the city.
        assertEquals("province and city wheels", 2, found.size());
        turnOneDown(found.get(0));
        turnOneDown(found.get(1));
        withText(picker, "确定").performClick();
        // Turning each wheel down once from its preset gives province and city, shown joined as
        // 浙江省宁波市.
        assertEquals("浙江省宁波市", text(R.id.tv_setting_info_city));
        user.findViewById(R.id.btn_setting_save).performClick();
        assertTrue("screen closes", Screens.waitFor(user::isFinishing, 10000));
        JSONObject me = new JSONObject(Screens.serverCall(server, "GET", "api/mobile/account", CommonUtil.getToken(), null));
        // The new city reaches the server's userDetail after save.
        assertEquals("浙江省宁波市", me.getJSONObject("userDetail").getString("city"));
    }

    /**
     * Collects WheelViews depth-first in layout order and does not look inside a WheelView, so
     * nested views of a wheel are not counted.
     */
    private static void collectWheels(View v, List<cn.com.elnetor.app.itasktour.view.pickers.widget.WheelView> out) {
        if (v instanceof cn.com.elnetor.app.itasktour.view.pickers.widget.WheelView) {
            out.add((cn.com.elnetor.app.itasktour.view.pickers.widget.WheelView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectWheels(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The avatar screen up to the album; the upload itself goes to a fixed cloud-storage host. */
    @Test
    public void avatarChangeOpensTheAlbum() {
        // Storage permissions are granted up front for the album path.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        user.findViewById(R.id.avatar_rl).performClick();
        MyAvatarActivity avatar = Screens.startNext(MyAvatarActivity.class);
        assertNotNull("avatar screen opens", avatar);
        // The profile screen passes the current avatar path to the avatar screen under
        // bundle.avatar.path.
        assertTrue(avatar.getIntent().hasExtra("bundle.avatar.path"));
        avatar.findViewById(R.id.btn_avatar_change).performClick();
        Screens.waitFor(() -> false, 300);
        Screens.latestDialog().findViewById(R.id.openAlbumTv).performClick();
        Screens.waitFor(() -> false, 300);
        // The album is asked for through the intent the avatar screen starts: GET_CONTENT for any
        // image type.
        Intent pick = org.robolectric.Shadows.shadowOf(avatar).getNextStartedActivity();
        assertNotNull("album opens", pick);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
    }

    /** A photo taken for the avatar is cut round and stored with see-through corners. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void avatarPhotoTakenIsStoredRound() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A camera entry is registered for ACTION_IMAGE_CAPTURE so the capture intent resolves and
        // the avatar screen starts it.
        android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Take";
        org.robolectric.Shadows.shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), camera);
        user.findViewById(R.id.avatar_rl).performClick();
        MyAvatarActivity avatar = Screens.startNext(MyAvatarActivity.class);
        avatar.findViewById(R.id.btn_avatar_change).performClick();
        Screens.waitFor(() -> false, 300);
        Screens.latestDialog().findViewById(R.id.takePhotoTv).performClick();
        Screens.waitFor(() -> false, 300);
        Intent take = org.robolectric.Shadows.shadowOf(avatar).getNextStartedActivity();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
        // A plain red 60 x 60 photo makes the colour and corner checks clear.
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(60, 60, android.graphics.Bitmap.Config.ARGB_8888);
        shot.eraseColor(android.graphics.Color.RED);
        // the camera writes its photo where it was asked to
        try (java.io.OutputStream out = app.getContentResolver().openOutputStream(take.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT))) {
            shot.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The capture result is delivered as OK; the screen then reads the photo from the file it
        // named and uploads it.
        org.robolectric.Shadows.shadowOf(avatar).receiveResult(take, android.app.Activity.RESULT_OK, new Intent());
        // The upload is done once the user's avatar path begins with /AVATAR/, which the
        // StubServer then serves.
        assertTrue("uploaded", Screens.waitFor(() -> UserInfoBean.getMyInfo().avatar.startsWith("/AVATAR/"), 10000));
        android.graphics.Bitmap stored;
        try (java.io.InputStream in = new java.net.URL("http://127.0.0.1:" + server.port() + UserInfoBean.getMyInfo().avatar).openStream()) {
            stored = android.graphics.BitmapFactory.decodeStream(in);
        }
        // The stored image is 400 px wide, so the 60 px photo was scaled; its centre (200, 200) is
        // still red, and the corner pixel (2, 2) has alpha 0 from the round cut.
        assertEquals(400, stored.getWidth());
        assertTrue("red photo", android.graphics.Color.red(stored.getPixel(200, 200)) > 240);
        assertEquals("corner", 0, android.graphics.Color.alpha(stored.getPixel(2, 2)));
    }

    @Test
    public void blankNicknameIsRefused() {
        ((EditText) user.findViewById(R.id.tv_setting_nickname)).setText("   ");
        user.findViewById(R.id.btn_setting_save).performClick();
        assertEquals("昵称格式不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(Screens.waitFor(user::isFinishing, 2000));
        // Nothing was saved: the screen stays open and the user keeps 小明.
        assertEquals("小明", UserInfoBean.getMyInfo().firstName);
    }
}
