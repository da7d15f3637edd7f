/*
 * Robolectric tests that drive trip game flows end to end against a local StubServer. They log in,
 * open a trip's detail, start the game screen, tap map markers into a point's task grid and a
 * task's detail, and answer through text, wheels, drags, camera, recorder, scanner and AR screens.
 * Each check reads fragment tags, dialogs, toasts and view texts, then asks the server over
 * serverCall for the answer records it now holds. The shared state is the static server, replaced
 * before each test, and GameNewActivity's static fields, cleared before each test. The helpers
 * chain openGame, then openPoint, then openTask, and each later step needs the screen the earlier
 * one left. Other tests build a single view, animation, recorder screen or plot dialog on its own,
 * without the game.
 */
package cn.com.elnetor.app.itasktour.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.Screens;
import cn.com.elnetor.app.itasktour.event.EventDetailAty;
import cn.com.elnetor.app.itasktour.event.GameNewActivity;
import cn.com.elnetor.app.itasktour.view.game.SmallTaskView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Trip 19001's game: the point's task grid, a task's detail and its answers. */
@RunWith(RobolectricTestRunner.class)
public class GameTasksTest {

    /**
     * Static so that static helpers such as openGame, recorderScreen and plot can reach the same
     * server that the tests query. A new one replaces it before every test.
     */
    private static StubServer server;

    /** Each test its own server, seeded afresh. */
    @Before
    public void startServer() throws Exception {
        // Started with port 0. The test that builds a file URL reads the port back through port(),
        // so nothing depends on a fixed number.
        server = StubServer.start(0);
    }

    /**
     * Stops the test's server after each test. The story-step test stops it on purpose midway, and
     * this still runs afterwards.
     */
    @org.junit.After
    public void stopServer() {
        server.stop();
    }

    /** Each game is a new launch: the game screen's statics (top fragment, trip, rank, team) of an earlier one are gone, as in a new process. */
    @Before
    public void newProcess() throws Exception {
        // Walks only the fields declared on GameNewActivity itself, not its superclasses, so
        // inherited statics keep their values.
        for (java.lang.reflect.Field f : GameNewActivity.class.getDeclaredFields()) {
            int m = f.getModifiers();
            // Finals are skipped because reflection refuses to set a static final field even after
            // setAccessible. Primitives are skipped because set(null, null) on one throws
            // IllegalArgumentException. Only static reference fields are reset to null.
            if (java.lang.reflect.Modifier.isStatic(m) && !java.lang.reflect.Modifier.isFinal(m) && !f.getType().isPrimitive()) {
                f.setAccessible(true);
                f.set(null, null);
            }
        }
    }

    /** Login as the leader of team 19001, the trip's detail, 开始活动: the game screen. */
    static GameNewActivity openGame(String phone, String trip, double lat, double lng) {
        // The start button's expected label for a trip not yet played. The finished-trip review
        // test passes its own label through the other overload.
        return openGame(phone, trip, lat, lng, "开始活动");
    }

    /**
     * The go argument is the text the detail's go button must show before it is tapped. Waiting on
     * it proves the trip was loaded and is in the expected state.
     */
    static GameNewActivity openGame(String phone, String trip, double lat, double lng, String go) {
        // Puts Robolectric's Choreographer into paused mode before any screen of the flow is
        // built.
        ShadowChoreographer.setPaused(true);
        // The position the game sees is fixed to lat/lng before any screen starts, so range checks
        // on points compare against it.
        AMapLocationClient.setStandInLocation(lat, lng);
        // Runs before logIn, which is asserted to succeed; everything after it needs the logged-in
        // session.
        Screens.startConsented(server);
        assertTrue("login", Screens.logIn(phone, "123456"));
        // A MainActivity is built and set up only to serve as the context that starts the trip's
        // detail.
        EventDetailAty.start2(org.robolectric.Robolectric.buildActivity(cn.com.elnetor.app.itasktour.activity.MainActivity.class).setup().get(), trip);
        // Picks up the EventDetailAty that start2 launched, as the next started activity.
        EventDetailAty detail = Screens.startNext(EventDetailAty.class);
        // Up to five seconds for the detail's go button to carry the expected label; a different
        // label fails the test here, not later.
        assertTrue("trip loaded", Screens.waitFor(() -> go.equals(
                ((TextView) detail.findViewById(R.id.tv_team_go)).getText().toString()), 5000));
        // Granted before the go button is tapped, so the game screen finds location, storage,
        // camera and microphone already allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.CAMERA", "android.permission.RECORD_AUDIO");
        // Registers the data directory with 1 << 20 = 1,048,576 total blocks and 1 << 19 = 524,288
        // free and available blocks, so a free-space check sees half of it free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        detail.findViewById(R.id.tv_team_go).performClick();
        // A one-element array because a lambda may only capture effectively final locals. The
        // waitFor condition stores the started screen into it.
        GameNewActivity[] game = new GameNewActivity[1];
        // The game screen gets ten seconds to be started, longer than the other waits in the flow.
        assertTrue("game opens", Screens.waitFor(() -> (game[0] = Screens.startNext(GameNewActivity.class)) != null, 10000));
        return game[0];
    }

    /** Taps the point's marker and the card's start button: the point's task grid. */
    static void openPoint(GameNewActivity game, LatLng at) {
        // The AMap of the first MapView found under the game's decor view. Its markers list is
        // read directly below.
        com.amap.api.maps.AMap map = LocationTaskGameTest.find(game.getWindow().getDecorView(), MapView.class).getMap();
        Marker[] point = new Marker[1];
        assertTrue("task markers", Screens.waitFor(() -> {
            // Only markers carrying an object count as task points. Positions are compared with
            // LatLng.equals, so the point's coordinates must match exactly; if several match, the
            // last one wins.
            for (Marker m : map.markers) if (m.getObject() != null && m.getPosition().equals(at)) point[0] = m;
            return point[0] != null;
        }, 8000));
        // Tapping the marker shows its card. The short pause lets the card appear before its start
        // button is looked up.
        map.clickMarker(point[0]);
        Screens.waitFor(() -> false, 300);
        // shown returns the start button only once it is visible on screen, then it is tapped.
        LocationTaskGameTest.shown(game.getWindow().getDecorView(), R.id.start_mission_btn).performClick();
        // The grid is on screen once the game's current fragment tag is "task_list".
        assertTrue("task list", Screens.waitFor(() -> "task_list".equals(game.getCurrentFragmentTag()), 5000));
    }

    /** The shown card of the task, or null. */
    static SmallTaskView card(View root, long taskId) {
        // Depth-first search: a view matches only if it is a shown SmallTaskView whose task is
        // non-null and has this id. The first match in child order is returned.
        if (root instanceof SmallTaskView && root.isShown() && ((SmallTaskView) root).getTask() != null
                && ((SmallTaskView) root).getTask().getId() == taskId) return (SmallTaskView) root;
        // Only ViewGroups are descended into; any other view that did not match ends its branch.
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                SmallTaskView v = card(g.getChildAt(i), taskId);
                if (v != null) return v;
            }
        }
        // Nothing matched in this subtree. The caller's waitFor keeps polling until the card
        // appears or time runs out.
        return null;
    }

    /** Opens the point's grid and taps the task's card: its detail. */
    static void openTask(GameNewActivity game, LatLng at, long taskId) {
        openPoint(game, at);
        // The card is looked up twice, once to wait for it and once to click it, because the grid
        // may still be filling when openPoint returns.
        assertTrue("card " + taskId, Screens.waitFor(() -> card(game.getWindow().getDecorView(), taskId) != null, 5000));
        card(game.getWindow().getDecorView(), taskId).performClick();
        assertTrue("task detail", Screens.waitFor(() -> "task_detail".equals(game.getCurrentFragmentTag()), 5000));
        // The condition never holds, so this waits the full 1500 ms and ignores the false result,
        // giving the detail time to finish loading its content.
        Screens.waitFor(() -> false, 1500);
    }

    /**
     * The same coordinates the warehouse tests pass to openGame, so the player stands exactly on
     * this point and its range check passes.
     */
    static final LatLng WAREHOUSE = new LatLng(31.2440, 121.4700);

    /**
     * The cards must still be shown three seconds after they first appear, and the screen must
     * stay on the grid.
     */
    @Test
    public void pointTaskCardsStayShown() {
        GameNewActivity game = openGame("13800019001", "19001", 31.2440, 121.4700);
        openPoint(game, WAREHOUSE);
        assertTrue("cards", Screens.waitFor(() -> card(game.getWindow().getDecorView(), 19201) != null, 5000));
        Screens.waitFor(() -> false, 3000);
        assertNotNull(card(game.getWindow().getDecorView(), 19201));
        assertNotNull(card(game.getWindow().getDecorView(), 19203));
        assertEquals("task_list", game.getCurrentFragmentTag());
    }

    /**
     * The point is found and tapped the same way openPoint does it, but without openPoint's
     * assertion that the grid opens.
     */
    @Test
    public void pointOutOfItsRangeIsRefused() {
        // At the warehouse, 1.2 km from the post office (range 100 m, gps): its start is refused.
        GameNewActivity game = openGame("13800019001", "19001", 31.2440, 121.4700);
        com.amap.api.maps.AMap map = LocationTaskGameTest.find(game.getWindow().getDecorView(), MapView.class).getMap();
        Marker[] far = new Marker[1];
        assertTrue("markers", Screens.waitFor(() -> {
            for (Marker m : map.markers) if (m.getObject() != null && m.getPosition().equals(POST_OFFICE)) far[0] = m;
            return far[0] != null;
        }, 8000));
        map.clickMarker(far[0]);
        Screens.waitFor(() -> false, 300);
        LocationTaskGameTest.shown(game.getWindow().getDecorView(), R.id.start_mission_btn).performClick();
        Screens.waitFor(() -> false, 500);
        // The refusal shows as a dialog whose texts include "还未到达目的地"; the game's fragment tag
        // stays null, that is, on the map.
        assertTrue(Screens.texts(Screens.latestDialog().getWindow().getDecorView()).toString().contains("还未到达目的地"));
        assertEquals(null, game.getCurrentFragmentTag());
        // The team's synced progress must hold no record for the refused point's id.
        String progress = Screens.serverCall(server, "POST", "api/mobile/team-task-progresses/sync", null, "{\"teamId\":19001}");
        assertTrue(progress, !progress.contains("\"locationTaskId\":19102"));
    }

    /**
     * Two taps on submit in a row: the second must be throttled with the click_too_frequently
     * toast, and the server must hold exactly one answer.
     */
    @Test
    public void qaAnswerOneTapSubmitsAndShowsTheVerdict() {
        GameNewActivity game = openGame("13800019001", "19001", 31.2440, 121.4700);
        openTask(game, WAREHOUSE, 19201);
        assertEquals("task_detail", game.getCurrentFragmentTag());
        View root = game.getWindow().getDecorView();
        ((EditText) LocationTaskGameTest.shown(root, R.id.et_qa_answer)).setText("1937");
        View submit = LocationTaskGameTest.shown(root, R.id.btn_qa_answer_submit);
        submit.performClick();
        submit.performClick();
        assertEquals(game.getString(R.string.click_too_frequently), ShadowToast.getTextOfLatestToast());
        Screens.waitFor(() -> false, 1500);
        // The server holds one right answer (+10); the detail stays and shows the verdict's score.
        String answers = Screens.serverCall(server, "GET", "api/mobile/base-tasks/userAnswer/19001/19001/19201", null, null);
        // Counts answer records by occurrences of "taskId": splitting on it yields one more piece
        // than occurrences. For example, one record gives two pieces, so one; two records would
        // give three.
        assertEquals(answers, 1, answers.split("\"taskId\"").length - 1);
        assertTrue(answers, answers.contains("\"taskResult\":\"finish\"") && answers.contains("\"score\":10"));
        assertEquals("task_detail", game.getCurrentFragmentTag());
        assertTrue(Screens.latestDialog().isShowing());
        // The verdict dialog must hold exactly one text view, tv_content, showing the task's 10
        // points.
        assertEquals("[AppCompatTextView tv_content: 10]", Screens.texts(Screens.latestDialog().getWindow().getDecorView()).toString());
        // 继续 closes the detail back to the point's grid; the answered card now opens its answer history.
        Screens.latestDialog().findViewById(R.id.continueTv).performClick();
        assertTrue("detail closed", Screens.waitFor(() -> "task_list".equals(game.getCurrentFragmentTag()), 5000));
        assertTrue("grid again", Screens.waitFor(() -> card(game.getWindow().getDecorView(), 19201) != null, 5000));
        card(game.getWindow().getDecorView(), 19201).performClick();
        // The answered card now opens "task_history", whose texts must include the title 答题记录, the
        // answering user's name and the score 10.
        assertTrue("history", Screens.waitFor(() -> "task_history".equals(game.getCurrentFragmentTag())
                && Screens.texts(game).containsAll(java.util.Arrays.asList("AppCompatTextView titleTv: 答题记录",
                "AppCompatTextView user_name: 阿河", "AppCompatTextView user_score: 10")), 5000));
    }

    /**
     * The media-task tests open the game at these exact coordinates, so this point's range check
     * passes.
     */
    static final LatLng POST_OFFICE = new LatLng(31.2450, 121.4830);

    @Test
    public void mediaTaskAnswerButtonsStartTheirScreens() throws Exception {
        // Each row pairs a task id with the simple class name of the screen its answer button must
        // start.
        Object[][] tasks = {{19204L, "TakePhotoNewActivity"}, {19205L, "VideoRecorderActivity"},
                {19206L, "CustomCaptureActivity"}, {19207L, "UnityPlayerActivity"}};
        for (Object[] t : tasks) {
            // Called by hand because every round opens a fresh game inside the same test, so
            // statics left by the previous round must be cleared.
            newProcess();
            GameNewActivity game = openGame("13800019001", "19001", POST_OFFICE.latitude, POST_OFFICE.longitude);
            openTask(game, POST_OFFICE, (Long) t[0]);
            View answer = LocationTaskGameTest.shown(game.getWindow().getDecorView(), R.id.answer_btn);
            assertNotNull("answer button of " + t[1], answer);
            answer.performClick();
            Intent[] next = new Intent[1];
            // getNextStartedActivity takes intents off the application's queue, so intents for
            // other screens are consumed and skipped while polling. The "." prefix keeps the class
            // name match to whole names.
            assertTrue("started " + t[1], Screens.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                    && next[0].getComponent().getClassName().endsWith("." + t[1]), 3000));
            // Finishes this round's game before the next round logs in and opens a new one.
            game.finish();
        }
    }

    @Test
    public void arTaskSceneWonIsAnswered() {
        GameNewActivity game = openGame("13800019001", "19001", POST_OFFICE.latitude, POST_OFFICE.longitude);
        openTask(game, POST_OFFICE, 19207);
        LocationTaskGameTest.shown(game.getWindow().getDecorView(), R.id.answer_btn).performClick();
        Intent[] sent = new Intent[1];
        // peekNextStartedActivity on the game's shadow leaves the intent in place; it is reused
        // below to start the AR screen and to route its result back.
        assertTrue(Screens.waitFor(() -> (sent[0] = shadowOf(game).peekNextStartedActivity()) != null, 3000));
        // The AR screen as started; its scene reports the game won and leaves.
        cn.com.elnetor.app.itasktour.activity.UnityPlayerActivity ar = org.robolectric.Robolectric.buildActivity(
                cn.com.elnetor.app.itasktour.activity.UnityPlayerActivity.class, sent[0]).setup().get();
        ar.U3d_SendMsg("UNITY_GOODGAME_BACK");
        assertTrue(ar.isFinishing());
        // The AR screen's result code and intent are handed back to the game against the original
        // intent, as if the AR screen had returned normally.
        shadowOf(game).receiveResult(sent[0], shadowOf(ar).getResultCode(), shadowOf(ar).getResultIntent());
        Screens.waitFor(() -> false, 1500);
        String answers = Screens.serverCall(server, "GET", "api/mobile/base-tasks/userAnswer/19001/19001/19207", null, null);
        // The server must hold the AR task finished with a score of 5.
        assertTrue(answers, answers.contains("\"taskResult\":\"finish\"") && answers.contains("\"score\":5"));
        // The detail shows the verdict with the task's score.
        assertEquals("task_detail", game.getCurrentFragmentTag());
        assertEquals("[AppCompatTextView tv_content: 5]", Screens.texts(Screens.latestDialog().getWindow().getDecorView()).toString());
    }

    @Test
    public void selectionOptionsShowAndADraggedOptionIsAnswered() throws Exception {
        GameNewActivity game = openGame("13800019001", "19001", 31.2440, 121.4700);
        openTask(game, WAREHOUSE, 19202);
        android.widget.ListView list = (android.widget.ListView) LocationTaskGameTest.shown(game.getWindow().getDecorView(), R.id.selection_question_list);
        assertNotNull(list);
        // The options must be laid out, with a non-zero list height and four children, before any
        // child can be tapped or dragged.
        assertTrue("options laid out", list.getHeight() > 0 && list.getChildCount() == 4);
        // The second option (黄浦江), tapped and then dragged to the right end, answers it.
        cn.com.elnetor.app.itasktour.view.game.DragView option = (cn.com.elnetor.app.itasktour.view.game.DragView) list.getChildAt(1);
        option.getChildAt(0).performClick();
        View handle = option.getChildAt(1);
        // Vertical centre of the handle. The whole drag stays on this row so the gesture reads as
        // horizontal.
        float y = handle.getTop() + handle.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        // The drag starts 5 px inside the handle's left edge.
        option.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, handle.getLeft() + 5, y, 0));
        // Moves in 20 px steps past the option's right edge by 50 px. For example, with the handle
        // at 0 and a width of 1000, x runs 5, 25, … 1045, which is 53 moves.
        for (int x = handle.getLeft() + 5; x <= option.getWidth() + 50; x += 20) {
            option.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // Held at the right end, the revealed strip is drawn fully opaque.
        option.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(option.getWidth(), option.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        // mBackgroundPaint is read through reflection; an alpha of 255 means fully opaque.
        java.lang.reflect.Field paint = option.getClass().getDeclaredField("mBackgroundPaint");
        paint.setAccessible(true);
        assertEquals(255, ((android.graphics.Paint) paint.get(option)).getAlpha());
        // Releasing beyond the right edge completes the drag, which submits the option as the
        // answer.
        option.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_UP, option.getWidth() + 50, y, 0));
        Screens.waitFor(() -> false, 1500);
        String answers = Screens.serverCall(server, "GET", "api/mobile/base-tasks/userAnswer/19001/19001/19202", null, null);
        // The stored answer is the second option's text, 黄浦江, marked finished.
        assertTrue(answers, answers.contains("\"answer\":\"黄浦江\"") && answers.contains("\"taskResult\":\"finish\""));
    }

    @Test
    public void signInOutOfRadiusShowsTheFailure() {
        GameNewActivity game = openGame("13800019001", "19001", POST_OFFICE.latitude, POST_OFFICE.longitude);
        openTask(game, POST_OFFICE, 19208);
        // Cleared so that a null latest toast below proves the tap itself showed no toast.
        ShadowToast.reset();
        // The sign-in point is 110 m away, its radius 50 m: the fail dialog, no answer on the server.
        LocationTaskGameTest.shown(game.getWindow().getDecorView(), R.id.answer_btn).performClick();
        // Runs the main looper's pending work so the sign-in result is processed before the
        // checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(Screens.latestDialog().isShowing());
        assertNotNull(Screens.latestDialog().findViewById(R.id.iv_image));
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // An empty JSON array: the failed sign-in sent no answer to the server.
        assertEquals("[]", Screens.serverCall(server, "GET", "api/mobile/base-tasks/userAnswer/19001/19001/19208", null, null));
    }

    @Test
    public void clueListsAndItsUnlockOpensTheClueTask() {
        GameNewActivity game = openGame("13800019001", "19001", 31.2440, 121.4700);
        View root = game.getWindow().getDecorView();
        // The clue badge appears only after the game has loaded its clues, hence the eight-second
        // wait.
        assertTrue("clue badge", Screens.waitFor(() -> LocationTaskGameTest.shown(root, R.id.clue_layer) != null, 8000));
        LocationTaskGameTest.shown(root, R.id.clue_layer).performClick();
        // Both the "clue" tag and a visible unlock button are needed before tapping, because the
        // fragment can be current before its list is filled.
        assertTrue("clue list", Screens.waitFor(() -> "clue".equals(game.getCurrentFragmentTag())
                && LocationTaskGameTest.shown(root, R.id.unlock_clue_btn) != null, 5000));
        assertTrue(Screens.texts(game).contains("AppCompatTextView cule_description: 乍浦路桥跨过哪条河？"));
        LocationTaskGameTest.shown(root, R.id.unlock_clue_btn).performClick();
        assertTrue("clue task", Screens.waitFor(() -> "task_detail".equals(game.getCurrentFragmentTag()), 5000));
        Screens.waitFor(() -> false, 1000);
        // The unlocked clue opens a task detail whose question is the clue's own text.
        assertTrue(Screens.texts(game).contains("AppCompatTextView task_detail_question: 乍浦路桥跨过哪条河？"));
    }

    /** The new clue's move into a button of another shape (200 x 100 px into 40 x 80 px) ends on the button's rect. */
    @Test
    public void clueMoveEndsOnTheButtonsRect() {
        // Rect takes left, top, right, bottom: the clue is 200 × 100 px at (100, 200), and the
        // button is 40 × 80 px at (20, 40).
        android.graphics.Rect clue = new android.graphics.Rect(100, 200, 300, 300);
        android.graphics.Rect button = new android.graphics.Rect(20, 40, 60, 120);
        android.view.animation.Animation move = cn.com.elnetor.app.itasktour.util.RectTransitionHelper.createRectTransition(true, clue, button);
        // Initialised with the clue's size and a 1080 × 1920 parent.
        move.initialize(clue.width(), clue.height(), 1080, 1920);
        move.setDuration(700);
        move.setStartTime(0);
        android.view.animation.Transformation end = new android.view.animation.Transformation();
        // Sampled at 700 ms, the end of its 700 ms duration, so the transformation is the final
        // one.
        move.getTransformation(700, end);
        // Top-left and bottom-right of the clue in its own coordinates. They must map onto the
        // button's corners, which takes a scale of 40/200 = 0.2 across and 80/100 = 0.8 down plus
        // the offset.
        float[] corners = {0, 0, clue.width(), clue.height()};
        end.getMatrix().mapPoints(corners);
        // In the clue's own coordinates the button is at (20 - 100, 40 - 200) to (60 - 100, 120 - 200).
        org.junit.Assert.assertArrayEquals(new float[]{-80, -160, -40, -80}, corners, 0.01f);
    }

    /** An audio prop's popup closed releases the clip's player. */
    @Test
    public void audioPropPopupReleasesItsPlayerWhenClosed() {
        GameNewActivity game = openGame("13800019001", "19001", 31.2440, 121.4700);
        java.util.List<android.media.MediaPlayer> players = new java.util.ArrayList<>();
        // Every MediaPlayer created from here on is collected, so the popup's player can be found
        // without reaching into the popup.
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        cn.com.elnetor.app.itasktour.funbase.EquipBean bell = new cn.com.elnetor.app.itasktour.funbase.EquipBean();
        bell.type = "AUDIO";
        bell.name = "钟声";
        bell.content = "files/equip/bell.mp3";
        // The popup is opened directly for an audio prop, on the trip the game screen holds.
        com.lxj.xpopup.core.BasePopupView popup = cn.com.elnetor.app.itasktour.view.PopupUtils.showCommonAudioEquipDialog(game, 1, GameNewActivity.getTrip(), bell, false);
        Screens.waitFor(() -> false, 500);
        // Exactly one player may be created for the clip.
        assertEquals(1, players.size());
        popup.dismiss();
        Screens.waitFor(() -> false, 1000);
        // END is the MediaPlayer state after release(), so dismissing the popup must have released
        // its player.
        assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    @Test
    public void packageListsEquipmentAndPlaysAVideoFullScreen() throws Exception {
        GameNewActivity game = openGame("13800019001", "19001", 31.2440, 121.4700);
        // One second for the game to load before the package button is tapped.
        Screens.waitFor(() -> false, 1000);
        game.findViewById(R.id.package_btn).performClick();
        assertTrue("equipment listed", Screens.waitFor(() -> Screens.texts(game).contains("AppCompatTextView tv_team_package_equip: 河景录像"), 5000));
        android.widget.GridView grid = (android.widget.GridView) game.findViewById(R.id.package_grid);
        // Clicks the first item of the package grid at position 0 with id 0, which opens the
        // equipment's dialog.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Screens.waitFor(() -> false, 500);
        Screens.latestDialog().findViewById(R.id.fullscreen).performClick();
        // Taken off the application's queue, so it must be the player screen started by the
        // fullscreen tap.
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cn.com.elnetor.app.itasktour.activity.FullScreenVideoActivity.class.getName(), play.getComponent().getClassName());
        // The videoUrl extra is URL-encoded; it is decoded before its ending is checked against
        // the server's file path and port.
        String url = java.net.URLDecoder.decode(play.getStringExtra("videoUrl"), "utf-8");
        assertTrue(url, url.endsWith("http://localhost:" + server.port() + "/files/equip/19301.mp4"));
        // "ftyp" is the type of an MP4 file's leading box, so the served bytes look like an MP4
        // file.
        assertTrue("video served", Screens.serverCall(server, "GET", "files/equip/19301.mp4", null, null).contains("ftyp"));
    }

    @Test
    public void finishedTripReviewShowsTheResults() {
        // Trip 19002 is finished, so its detail's button reads 回顾活动 and the game opens on the
        // results.
        GameNewActivity game = openGame("13800019001", "19002", 31.2440, 121.4700, "回顾活动");
        assertTrue("results", Screens.waitFor(() -> Screens.texts(game).contains("AppCompatTextView rank: 1"), 8000));
        assertTrue(Screens.texts(game).containsAll(java.util.Arrays.asList("AppCompatTextView tv_team_name: 夜跑队", "AppCompatTextView score: 10")));
        // The rank opens the trip's rank list; the team's row there opens the team's detail.
        LocationTaskGameTest.shown(game.getWindow().getDecorView(), R.id.rank_layer).performClick();
        View[] rows = new View[1];
        // The rank list's second child row is taken and opened; it must lead to the team's detail
        // with its task scores.
        assertTrue("rank list", Screens.waitFor(() -> "trip_finish".equals(game.getCurrentFragmentTag()) && (rows[0] = LocationTaskGameTest.find(
                game.getSupportFragmentManager().findFragmentByTag("trip_finish").getView(), androidx.recyclerview.widget.RecyclerView.class).getChildAt(1)) != null, 5000));
        View row = rows[0];
        row.performClick();
        assertTrue("team detail", Screens.waitFor(() -> "team_rank_detail".equals(game.getCurrentFragmentTag())
                && Screens.texts(game).toString().contains("乍浦路桥"), 5000));
        assertTrue(Screens.texts(game).contains("AppCompatTextView tv_base_task_score: 10/10"));
    }

    /** Records for the given wall-clock millis on the recorder's record control (the recorder times clips by the clock). */
    static void record(android.app.Activity recorder, long millis) {
        recorder.findViewById(R.id.circleProgressBarRl).performClick();
        // The end time is on the wall clock, and waitFor's timeout adds two seconds of margin to
        // the clip length.
        long end = System.currentTimeMillis() + millis;
        Screens.waitFor(() -> System.currentTimeMillis() > end, millis + 2000);
        // The second tap on the same control stops the recording; the short pause lets the
        // recorder react before the next check.
        recorder.findViewById(R.id.circleProgressBarRl).performClick();
        Screens.waitFor(() -> false, 300);
    }

    @Test
    public void videoTaskClipUnderFiveSecondsIsRefusedALongerOneSwipedUpIsAnswered() throws Exception {
        GameNewActivity game = openGame("13800019001", "19001", POST_OFFICE.latitude, POST_OFFICE.longitude);
        openTask(game, POST_OFFICE, 19205);
        LocationTaskGameTest.shown(game.getWindow().getDecorView(), R.id.answer_btn).performClick();
        Intent[] sent = new Intent[1];
        assertTrue(Screens.waitFor(() -> (sent[0] = shadowOf(game).peekNextStartedActivity()) != null, 3000));
        // The host has a back camera with a camcorder profile.
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        org.robolectric.shadows.ShadowCamcorderProfile.addProfile(0, android.media.CamcorderProfile.QUALITY_LOW,
                org.robolectric.shadows.ShadowCamcorderProfile.createProfile(30, android.media.CamcorderProfile.QUALITY_LOW, 2, 2, 1000000, 30, 640, 480, 3, 64000, 44100, 1));
        cn.com.elnetor.app.itasktour.activity.VideoRecorderActivity recorder = org.robolectric.Robolectric.buildActivity(
                cn.com.elnetor.app.itasktour.activity.VideoRecorderActivity.class, sent[0]).setup().get();
        Screens.waitFor(() -> false, 500);
        // A clip of about 2 s is under the 5 s minimum, so it is refused with the toast; the 6 s
        // clip that follows passes.
        record(recorder, 2000);
        assertEquals("视频时长不能少于5秒", ShadowToast.getTextOfLatestToast());
        record(recorder, 6000);
        // The host's recorder writes no bytes: the clip gets some and a first frame, as a camera would write them.
        java.lang.reflect.Field out = recorder.getClass().getDeclaredField("outputFile");
        out.setAccessible(true);
        java.io.File clip = (java.io.File) out.get(recorder);
        // 2048 zero bytes and an 8 × 8 frame at time 1 give the clip a size and a first frame for
        // the preview.
        java.nio.file.Files.write(clip.toPath(), new byte[2048]);
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(clip.getAbsolutePath(), 1,
                android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888));
        View preview = recorder.findViewById(R.id.videoRecordPreviewJzvd);
        // An accepted clip shows the preview layer, which is what the upward swipe acts on.
        assertTrue(recorder.findViewById(R.id.previewRl).isShown());
        long t = android.os.SystemClock.uptimeMillis();
        // A swipe from y = 400 to y = 50, 350 px upward within 100 ms, sends the clip.
        preview.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 400, 0));
        preview.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 100, 50, 0));
        // The recorder finishes itself once the upload is done.
        assertTrue("uploaded", Screens.waitFor(recorder::isFinishing, 8000));
        Intent result = shadowOf(recorder).getResultIntent();
        String path = result.getStringExtra("output_path");
        // The returned path must start with /TRIP/19001/19001/ and end with .mp4; the server's
        // answer must then contain exactly this path.
        assertTrue(path, path.startsWith("/TRIP/19001/19001/") && path.endsWith(".mp4"));
        // The recorder's result intent is passed back to the game as RESULT_OK, as the system
        // would deliver it.
        shadowOf(game).receiveResult(sent[0], android.app.Activity.RESULT_OK, result);
        Screens.waitFor(() -> false, 1500);
        String answers = Screens.serverCall(server, "GET", "api/mobile/base-tasks/userAnswer/19001/19001/19205", null, null);
        assertTrue(answers, answers.contains(path));
    }

    @Test
    public void recorderReleasesItsCameraOnPauseAndOpensOneOnResume() throws Exception {
        // Built with camera and microphone granted, so a camera is already open once setup
        // returns.
        org.robolectric.android.controller.ActivityController<cn.com.elnetor.app.itasktour.activity.VideoRecorderActivity> recorder = recorderScreen(true);
        java.lang.reflect.Field camera = recorder.get().getClass().getDeclaredField("camera");
        camera.setAccessible(true);
        android.hardware.Camera first = (android.hardware.Camera) camera.get(recorder.get());
        assertNotNull(first);
        // Back from the album or the background: the camera was given up and a new one is open.
        recorder.pause().resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shadowOf(first).isReleased());
        android.hardware.Camera second = (android.hardware.Camera) camera.get(recorder.get());
        assertTrue(second != null && second != first && !shadowOf(second).isReleased());
        // Left while recording: the recording stops before its camera goes.
        recorder.get().findViewById(R.id.circleProgressBarRl).performClick();
        assertNotNull(field(recorder.get(), "mediaRecorder"));
        recorder.pause();
        assertEquals(null, field(recorder.get(), "mediaRecorder"));
        // Runs the rest of the lifecycle so the screen is torn down within the test.
        recorder.stop().destroy();
    }

    @Test
    public void taskCardOpenedTenSecondsAgoCountsDownTheRestOfItsLifetime() {
        cn.com.elnetor.app.itasktour.funbase.TaskBean task = new cn.com.elnetor.app.itasktour.funbase.TaskBean();
        // A lifetime of 120 opened 10 s ago leaves 120 − 10 = 110 s. The label may read 109s if a
        // second boundary passes between here and the read.
        task.lifeTime = 120;
        task.opentime = System.currentTimeMillis() - 10000;
        cn.com.elnetor.app.itasktour.view.game.BaseTaskCardView card = new cn.com.elnetor.app.itasktour.view.game.BaseTaskCardView(RuntimeEnvironment.getApplication());
        card.setBaseTask(task);
        // Runs posted work so the countdown label is set before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView limit = card.findViewById(R.id.base_task_timelimit);
        assertEquals(View.VISIBLE, limit.getVisibility());
        String left = limit.getText().toString();
        assertTrue(left, left.equals("110s") || left.equals("109s"));
    }

    /** Taps the wheel the given rows below its centre; the wheel settles there. */
    static void tapWheel(View wheel, int rows) {
        // The tap is that many rows below centre, at 20 × 2.2 × scaledDensity px per row. For
        // example, with a scaled density of 1.0, two rows is 88 px below the middle.
        float y = wheel.getHeight() / 2f + rows * 20 * 2.2f * wheel.getResources().getDisplayMetrics().scaledDensity;
        long t = android.os.SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 10, y, 0));
        // 600 ms for the wheel to settle on the tapped row before the next wheel is touched.
        Screens.waitFor(() -> false, 600);
    }

    @Test
    public void numberPasswordWheelsAnswerTheTask() {
        GameNewActivity game = openGame("13800019001", "19001", 31.2440, 121.4700);
        openTask(game, WAREHOUSE, 19203);
        android.view.ViewGroup wheels = (android.view.ViewGroup) LocationTaskGameTest.shown(game.getWindow().getDecorView(), R.id.numbers_wheel_view);
        java.util.List<View> w = new java.util.ArrayList<>();
        for (int i = 0; i < wheels.getChildCount(); i++) {
            // Only WheelView children are kept; the container may hold other views between them.
            if (wheels.getChildAt(i) instanceof cn.com.elnetor.app.itasktour.view.pickers.widget.WheelView) w.add(wheels.getChildAt(i));
        }
        assertEquals(2, w.size());
        // Two rows down on the first wheel and one on the second; the server must then hold the
        // answer 21, finished.
        tapWheel(w.get(0), 2);
        tapWheel(w.get(1), 1);
        Screens.waitFor(() -> false, 1000);
        String answers = Screens.serverCall(server, "GET", "api/mobile/base-tasks/userAnswer/19001/19001/19203", null, null);
        assertTrue(answers, answers.contains("\"answer\":\"21\"") && answers.contains("\"taskResult\":\"finish\""));
    }

    /**
     * The clue-point test opens the game at these exact coordinates, and its point task is looked
     * up at this position.
     */
    static final LatLng BRIDGE_NORTH = new LatLng(31.2470, 121.4860);

    @Test
    public void clueAnsweredLeavesTheClueListAndItsPointsTaskFinishesThePoint() {
        GameNewActivity game = openGame("13800019001", "19001", BRIDGE_NORTH.latitude, BRIDGE_NORTH.longitude);
        View root = game.getWindow().getDecorView();
        assertTrue("clue badge", Screens.waitFor(() -> LocationTaskGameTest.shown(root, R.id.clue_layer) != null, 8000));
        LocationTaskGameTest.shown(root, R.id.clue_layer).performClick();
        assertTrue("clue list", Screens.waitFor(() -> LocationTaskGameTest.shown(root, R.id.unlock_clue_btn) != null, 5000));
        LocationTaskGameTest.shown(root, R.id.unlock_clue_btn).performClick();
        assertTrue("clue task", Screens.waitFor(() -> "task_detail".equals(game.getCurrentFragmentTag()), 5000));
        Screens.waitFor(() -> false, 1000);
        ((EditText) LocationTaskGameTest.shown(root, R.id.et_qa_answer)).setText("苏州河");
        LocationTaskGameTest.shown(root, R.id.btn_qa_answer_submit).performClick();
        // The clue is answered: the map's clue badge goes once the point list is fetched again.
        assertTrue("clue gone", Screens.waitFor(() -> LocationTaskGameTest.shown(root, R.id.clue_layer) == null, 8000));
        // The unlocked point's one task answered: the server holds the point finished with its score.
        openTask(game, BRIDGE_NORTH, 19211);
        ((EditText) LocationTaskGameTest.shown(root, R.id.et_qa_answer)).setText("1927");
        LocationTaskGameTest.shown(root, R.id.btn_qa_answer_submit).performClick();
        Screens.waitFor(() -> false, 1500);
        String answers = Screens.serverCall(server, "GET", "api/mobile/base-tasks/userAnswer/19001/19001/19211", null, null);
        assertTrue(answers, answers.contains("\"taskResult\":\"finish\"") && answers.contains("\"score\":10"));
        String points = Screens.serverCall(server, "GET", "api/mobile/trip/location-tasks/19001/19001", null, null);
        // (?s) lets the dots cross newlines. The pattern holds if "status":"finish" appears
        // anywhere after the point's id in the reply.
        assertTrue(points, points.contains("\"id\":19104,\"title\":\"乍浦路桥北\"") && points.matches("(?s).*\"id\":19104.*?\"status\":\"finish\".*"));
        // The point's reward screen: its finish text and score; 下一步 returns to the map.
        assertTrue("reward", Screens.waitFor(() -> "locationtask_finish".equals(game.getCurrentFragmentTag()), 8000));
        assertTrue(Screens.texts(game).containsAll(java.util.Arrays.asList("AppCompatTextView tv_task_result: 乍浦路桥北完成",
                "AppCompatTextView tv_plus_or_minus: +", "AppCompatTextView tv_score: 10")));
        // 下一步 returns to the map, whose fragment tag is null.
        LocationTaskGameTest.shown(root, R.id.btn_next).performClick();
        // Back on the map: the finished point leaves its list, and the score and progress count it.
        assertTrue("map", Screens.waitFor(() -> game.getCurrentFragmentTag() == null
                && Screens.texts(game).contains("AppCompatTextView user_score_text: 15"), 8000));
        assertTrue(Screens.texts(game).contains("AppCompatTextView tv_progress: 任务进度 33%"));
        assertTrue(!Screens.texts(game).toString().contains("乍浦路桥北"));
    }

    @Test
    public void qrTaskScannedCodeIsAnswered() {
        GameNewActivity game = openGame("13800019001", "19001", POST_OFFICE.latitude, POST_OFFICE.longitude);
        openTask(game, POST_OFFICE, 19206);
        LocationTaskGameTest.shown(game.getWindow().getDecorView(), R.id.answer_btn).performClick();
        // The scanner is set to read SZH-19206 before it starts, so it reports that code as soon
        // as it opens.
        com.huawei.hms.hmsscankit.RemoteView.setStandInScan("SZH-19206");
        cn.com.elnetor.app.itasktour.activity.CustomCaptureActivity[] scanner = new cn.com.elnetor.app.itasktour.activity.CustomCaptureActivity[1];
        assertTrue("scanner", Screens.waitFor(() -> (scanner[0] = Screens.startNext(cn.com.elnetor.app.itasktour.activity.CustomCaptureActivity.class)) != null, 3000));
        // The scanner finishes on its own after the read; its result then becomes the task's
        // answer.
        assertTrue("scanned", Screens.waitFor(scanner[0]::isFinishing, 3000));
        Screens.waitFor(() -> false, 1500);
        String answers = Screens.serverCall(server, "GET", "api/mobile/base-tasks/userAnswer/19001/19001/19206", null, null);
        assertTrue(answers, answers.contains("\"answer\":\"SZH-19206\"") && answers.contains("\"taskResult\":\"finish\""));
    }

    @Test
    public void pictureTaskPhotoTakenUploadedIsAnswered() {
        GameNewActivity game = openGame("13800019001", "19001", POST_OFFICE.latitude, POST_OFFICE.longitude);
        openTask(game, POST_OFFICE, 19204);
        LocationTaskGameTest.shown(game.getWindow().getDecorView(), R.id.answer_btn).performClick();
        cn.com.elnetor.app.itasktour.activity.TakePhotoNewActivity[] camera = new cn.com.elnetor.app.itasktour.activity.TakePhotoNewActivity[1];
        assertTrue("camera", Screens.waitFor(() -> (camera[0] = Screens.startNext(cn.com.elnetor.app.itasktour.activity.TakePhotoNewActivity.class)) != null, 3000));
        Screens.waitFor(() -> false, 800);
        // The photo is taken after an 800 ms pause for the camera screen to be ready.
        camera[0].findViewById(R.id.take_photo_button).performClick();
        // The preview layer becomes visible once the photo is taken; the swipe below acts on it.
        assertTrue("taken", Screens.waitFor(() -> camera[0].findViewById(R.id.previewRl).getVisibility() == View.VISIBLE, 5000));
        long t = android.os.SystemClock.uptimeMillis();
        // A 500 px upward swipe, from y = 800 to y = 300, is sent to the activity's own
        // onTouchEvent and sends the photo.
        camera[0].onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 800, 0));
        camera[0].onTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 100, 300, 0));
        assertTrue("uploaded", Screens.waitFor(camera[0]::isFinishing, 10000));
        Screens.waitFor(() -> false, 1500);
        String answers = Screens.serverCall(server, "GET", "api/mobile/base-tasks/userAnswer/19001/19001/19204", null, null);
        // The stored answer starts with the same /TRIP/19001/19001/ prefix as the recorder's
        // clips.
        assertTrue(answers, answers.contains("\"answer\":\"/TRIP/19001/19001/") && answers.contains("\"taskResult\":\"finish\""));
    }

    /** The device's recorder stopped before it captured anything: its stop fails. */
    @org.robolectric.annotation.Implements(android.media.MediaRecorder.class)
    public static class RecorderStoppedTooSoon extends org.robolectric.shadows.ShadowMediaRecorder {
        @Override
        @org.robolectric.annotation.Implementation
        protected void stop() {
            throw new RuntimeException("stop failed.");
        }
    }

    /** The recorder screen on a back camera with a camcorder profile; camera and microphone granted or not. */
    static org.robolectric.android.controller.ActivityController<cn.com.elnetor.app.itasktour.activity.VideoRecorderActivity> recorderScreen(boolean granted) {
        // Sets up the app against the test's server. The back camera and its camcorder profile are
        // registered before setup, because the screen may open a camera during setup.
        Screens.startConsented(server);
        if (granted) {
            // Without this grant no camera is opened during setup; the flash test relies on that.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO");
        }
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        org.robolectric.shadows.ShadowCamcorderProfile.addProfile(0, android.media.CamcorderProfile.QUALITY_LOW,
                org.robolectric.shadows.ShadowCamcorderProfile.createProfile(30, android.media.CamcorderProfile.QUALITY_LOW, 2, 2, 1000000, 30, 640, 480, 3, 64000, 44100, 1));
        org.robolectric.android.controller.ActivityController<cn.com.elnetor.app.itasktour.activity.VideoRecorderActivity> recorder =
                org.robolectric.Robolectric.buildActivity(cn.com.elnetor.app.itasktour.activity.VideoRecorderActivity.class, new Intent()).setup();
        // Runs work posted during setup, so the camera field is set by the time the controller is
        // returned.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return recorder;
    }

    /** The value of a screen's own field. */
    static Object field(Object of, String name) throws Exception {
        // getDeclaredField looks only at the object's runtime class, so a field declared in a
        // superclass throws NoSuchFieldException.
        java.lang.reflect.Field f = of.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(of);
    }

    @Test
    @org.robolectric.annotation.Config(shadows = RecorderStoppedTooSoon.class)
    public void recordingStoppedRightAfterItsStartReleasesTheRecorderAndDeletesTheClip() throws Exception {
        // The shadow makes every stop fail; this test checks that each failure is cleaned up.
        cn.com.elnetor.app.itasktour.activity.VideoRecorderActivity recorder = recorderScreen(true).get();
        recorder.findViewById(R.id.circleProgressBarRl).performClick();
        android.media.MediaRecorder started = (android.media.MediaRecorder) field(recorder, "mediaRecorder");
        java.io.File clip = (java.io.File) field(recorder, "outputFile");
        // Sixteen bytes make the clip exist on disk, so its absence afterwards proves it was
        // deleted.
        java.nio.file.Files.write(clip.toPath(), new byte[16]);
        // Stopped at once: the recorder's stop fails; the recorder is released all the same, the clip deleted.
        recorder.findViewById(R.id.circleProgressBarRl).performClick();
        // Although stop threw, the recorder must end released, the field must be null and the clip
        // deleted.
        assertEquals(org.robolectric.shadows.ShadowMediaRecorder.STATE_RELEASED,
                ((org.robolectric.shadows.ShadowMediaRecorder) org.robolectric.shadow.api.Shadow.extract(started)).getState());
        assertEquals(null, field(recorder, "mediaRecorder"));
        assertTrue(!clip.exists());
        // Started again, and the front camera chosen at once: the same.
        android.hardware.Camera.CameraInfo front = new android.hardware.Camera.CameraInfo();
        front.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
        // A front camera at index 1 gives the switch control a second camera to move to.
        org.robolectric.shadows.ShadowCamera.addCameraInfo(1, front);
        recorder.findViewById(R.id.circleProgressBarRl).performClick();
        android.media.MediaRecorder again = (android.media.MediaRecorder) field(recorder, "mediaRecorder");
        java.io.File clip2 = (java.io.File) field(recorder, "outputFile");
        java.nio.file.Files.write(clip2.toPath(), new byte[16]);
        // Switching cameras during a recording stops it too, with the same failing stop and the
        // same cleanup.
        recorder.findViewById(R.id.aliyun_switch_camera).performClick();
        assertEquals(org.robolectric.shadows.ShadowMediaRecorder.STATE_RELEASED,
                ((org.robolectric.shadows.ShadowMediaRecorder) org.robolectric.shadow.api.Shadow.extract(again)).getState());
        assertEquals(null, field(recorder, "mediaRecorder"));
        assertTrue(!clip2.exists());
    }

    @Test
    public void flashTapWithNoCameraOpenOrOnABackCameraWithoutFlashChangesNothing() throws Exception {
        // Built without camera or microphone grants, so no camera is open and the flash tap has
        // nothing to act on.
        org.robolectric.android.controller.ActivityController<cn.com.elnetor.app.itasktour.activity.VideoRecorderActivity> recorder = recorderScreen(false);
        // The camera is not granted yet: no camera is open.
        recorder.get().findViewById(R.id.aliyun_switch_light).performClick();
        // Granted, back on the screen: the back camera, which has no flash, is open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO");
        // Resuming after the grant opens the back camera; the looper is idled so the open
        // completes.
        recorder.pause().resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.hardware.Camera camera = (android.hardware.Camera) field(recorder.get(), "camera");
        assertNotNull(camera);
        android.hardware.Camera.Parameters noFlash = camera.getParameters();
        // The host's camera reports its flash off; a camera without flash reports no flash mode.
        noFlash.remove("flash-mode");
        camera.setParameters(noFlash);
        recorder.get().findViewById(R.id.aliyun_switch_light).performClick();
        // After the tap the flash mode must still be absent.
        assertEquals(null, camera.getParameters().getFlashMode());
    }

    /** The steps of a story, given as the storyInfo's arrival group holds them. */
    static java.util.List<cn.com.elnetor.app.itasktour.view.plot.Story.Storys> storys(String steps) {
        // Wraps the steps in a one-group arrival list with storyId r1 and returns that group's
        // steps. For example, steps [{"type":"FLT"}] becomes
        // {"ra":[{"storyId":"r1","storys":[{"type":"FLT"}]}]}.
        return new com.google.gson.Gson().fromJson("{\"ra\":[{\"storyId\":\"r1\",\"storys\":" + steps + "}]}",
                cn.com.elnetor.app.itasktour.view.plot.PlotBean.class).getRa().get(0).getStorys();
    }

    /** A plot of trip 19001's warehouse point and its first task, for team 19001, opened after a right answer. */
    static cn.com.elnetor.app.itasktour.view.plot.PlotDialogFragment plot(androidx.fragment.app.FragmentActivity host, int tripStyle, String steps) {
        // Only the ids the plot reads are set: trip 19001, team 19001, point 19101 and task 19201.
        cn.com.elnetor.app.itasktour.funbase.TripBean trip = new cn.com.elnetor.app.itasktour.funbase.TripBean(19001);
        cn.com.elnetor.app.itasktour.funbase.TeamInfoBean team = new cn.com.elnetor.app.itasktour.funbase.TeamInfoBean();
        team.setId(19001L);
        cn.com.elnetor.app.itasktour.funbase.LocationTaskBean point = new cn.com.elnetor.app.itasktour.funbase.LocationTaskBean();
        point.id = 19101L;
        cn.com.elnetor.app.itasktour.funbase.TaskBean task = new cn.com.elnetor.app.itasktour.funbase.TaskBean();
        task.id = 19201L;
        // tripStyle is the only argument the tests vary; those that speak of a trace plot pass 2.
        cn.com.elnetor.app.itasktour.view.plot.PlotDialogFragment plot = cn.com.elnetor.app.itasktour.view.plot.PlotDialogFragment.newInstance(
                storys(steps), trip, team, point, task, "r19201", 1, tripStyle, true, null, host.getSupportFragmentManager());
        // Shown under the fragment's TAG, the same tag the recreation test then looks up; the 300
        // ms pause lets it attach.
        plot.show(host.getSupportFragmentManager(), cn.com.elnetor.app.itasktour.view.plot.PlotDialogFragment.TAG);
        Screens.waitFor(() -> false, 300);
        return plot;
    }

    /** A screen of the app to show plots over. */
    static org.robolectric.android.controller.ActivityController<cn.com.elnetor.app.itasktour.activity.DialogActivity> host() {
        // The host is built from an explicit intent for DialogActivity and is fully set up before
        // a plot is shown on it.
        return org.robolectric.Robolectric.buildActivity(cn.com.elnetor.app.itasktour.activity.DialogActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), cn.com.elnetor.app.itasktour.activity.DialogActivity.class)).setup();
    }

    @Test
    public void storyStepWhoseRequestFailsClosesThePlotWithAMessage() {
        Screens.startConsented(server);
        androidx.fragment.app.FragmentActivity host = host().get();
        android.net.ConnectivityManager network = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so that it can be restored for the second half of the
        // test.
        android.net.NetworkInfo connected = network.getActiveNetworkInfo();
        // Without network the point's finish step is not sent: the plot closes and says so.
        shadowOf(network).setActiveNetworkInfo(null);
        cn.com.elnetor.app.itasktour.view.plot.PlotDialogFragment offline = plot(host, 1, "[{\"type\":\"FLT\",\"sid\":\"f1\"}]");
        // The plot must remove itself within two seconds and show the network_error toast.
        assertTrue("closed", Screens.waitFor(() -> !offline.isAdded(), 2000));
        assertEquals(host.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        // With network but the server gone, the request fails: the plot closes.
        shadowOf(network).setActiveNetworkInfo(connected);
        // The network is back, but the server is gone, so the request fails; the plot gets up to
        // eight seconds to close.
        server.stop();
        cn.com.elnetor.app.itasktour.view.plot.PlotDialogFragment failed = plot(host, 1, "[{\"type\":\"FLT\",\"sid\":\"f1\"}]");
        assertTrue("closed", Screens.waitFor(() -> !failed.isAdded(), 8000));
    }

    @Test
    public void plotShowingWhenItsScreenIsRecreatedCloses() {
        org.robolectric.android.controller.ActivityController<cn.com.elnetor.app.itasktour.activity.DialogActivity> host = host();
        plot(host.get(), 2, "[{\"type\":\"VIDEO\",\"video\":\"r19201.mp4\"}]");
        // Turned while the plot shows: the screen and its fragments are rebuilt.
        host.recreate();
        Screens.waitFor(() -> false, 300);
        // After recreation no fragment may be found under the plot's tag.
        assertEquals(null, host.get().getSupportFragmentManager().findFragmentByTag(cn.com.elnetor.app.itasktour.view.plot.PlotDialogFragment.TAG));
    }

    @Test
    public void alertStepOnATracePlotShowsItsText() {
        androidx.fragment.app.FragmentActivity host = host().get();
        plot(host, 2, "[{\"type\":\"ALERT\",\"content\":\"仓库门开了\"}]");
        // The alert step's text must show in the newest dialog within two seconds.
        assertTrue("alert", Screens.waitFor(() -> Screens.latestDialog() != null
                && Screens.texts(Screens.latestDialog().getWindow().getDecorView()).toString().contains("仓库门开了"), 2000));
    }

    @Test
    public void storyTaskNextOnATracePlotOpensAsATracePlot() throws Exception {
        androidx.fragment.app.FragmentActivity host = host().get();
        cn.com.elnetor.app.itasktour.view.plot.PlotDialogFragment first = plot(host, 2, "[{\"type\":\"VIDEO\",\"video\":\"r19201.mp4\"}]");
        // The server names a STORY task as the point's next one: its story opens in a new plot.
        String next = "{\"code\":0,\"data\":{\"id\":19209,\"type\":\"STORY\",\"storyInfo\":"
                + "\"{\\\"ra\\\":[{\\\"storyId\\\":\\\"r19209\\\",\\\"storys\\\":[{\\\"type\\\":\\\"VIDEO\\\",\\\"video\\\":\\\"r19209.mp4\\\"}]}]}\"}}";
        ((app.net.ApiCallback) field(first, "listener")).onSuccess(next, "api/mobile/base-tasks/next/19001/19101/19001", 0);
        assertTrue("story task's video", Screens.waitFor(() -> {
            // The started PlotVideoActivity must carry the STORY task's own video step as its
            // "story" extra.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return started != null && started.getComponent().getClassName().endsWith("PlotVideoActivity")
                    && "r19209.mp4".equals(((cn.com.elnetor.app.itasktour.view.plot.Story.Storys) started.getParcelableExtra("story")).getVideo());
        }, 3000));
        // Its video plays in the trace look.
        assertTrue(com.tencent.mmkv.MMKV.mmkvWithID("themeShow").decodeBool("themeIsTrace", false));
    }

    @Test
    public void teamListWithoutThePlayersTeamGetsTheTeamByItsId() throws Exception {
        GameNewActivity game = openGame("13800019001", "19001", 31.2440, 121.4700);
        com.amap.api.maps.AMap map = LocationTaskGameTest.find(game.getWindow().getDecorView(), MapView.class).getMap();
        // Waits until task markers exist, so the game's first loading is over before its team
        // state is changed.
        assertTrue("points shown", Screens.waitFor(() -> map.markers.stream().anyMatch(m -> m.getObject() != null), 8000));
        Screens.waitFor(() -> false, 500);
        // The player's team (here 19002) is not among the trip's teams that the list answers.
        java.lang.reflect.Field team = GameNewActivity.class.getDeclaredField("myTeam");
        team.setAccessible(true);
        team.set(null, null);
        GameNewActivity.getTrip().setMyTeamId(19002);
        // The server's team list is fed to the game's onSuccess under its URL, as if the game's
        // own request had returned it.
        game.onSuccess(Screens.serverCall(server, "GET", "api/mobile/trip/getTeamsByTripId/19001", null, null),
                "api/mobile/trip/getTeamsByTripId/19001", 0);
        // The team missing from the list must be fetched by its id, and the game's team becomes
        // 19002.
        assertTrue("team", Screens.waitFor(() -> GameNewActivity.getMyTeam() != null, 5000));
        assertEquals(19002L, GameNewActivity.getMyTeam().getId().longValue());
        // A team that is gone: the server's error reply leaves the game as it was.
        team.set(null, null);
        // An id the server does not know: its error reply must leave myTeam null.
        GameNewActivity.getTrip().setMyTeamId(19999);
        game.onSuccess(Screens.serverCall(server, "GET", "api/mobile/trip/getTeamsByTripId/19001", null, null),
                "api/mobile/trip/getTeamsByTripId/19001", 0);
        Screens.waitFor(() -> false, 1500);
        assertEquals(null, GameNewActivity.getMyTeam());
    }
}
