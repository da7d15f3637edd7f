/*
 * Shows a detail screen for one trace game, built from a JSON string passed in the launching
 * Intent. onCreate binds the views, then initView fills the mode texts and starts the title
 * flicker loop, and requestData sets up the enter button or, with no end time, shows a notice and
 * closes. Clicks on the enter button or background image lead to GrabCampSelectionActivity, which
 * for mCreatedType 0 is gated on the start time. Background music is looped from a raw resource
 * across onResume/onPause, and onDestroy stops the flicker loop, the countdown and the player.
 */
package cn.com.elnetor.app.itasktour.cathchmore.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.activity.XsjcWebActivity;
import cn.com.elnetor.app.itasktour.funbase.CampSelectionFinshEvent;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ClickUtils;
import cn.com.elnetor.app.itasktour.util.SoundManager;
import cn.com.elnetor.app.itasktour.view.PopupUtils;
import cn.com.elnetor.app.itasktour.view.xtoast.XToastUtil;

import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.ConfirmPopupView;

import java.io.IOException;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import com.lxj.xpopup.XPopup;

import org.greenrobot.eventbus.Subscribe;

import timer.CountdownTimer;
import timer.CountDownListener;

public class GrabTraceDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Three alpha levels; Math.random() * 3 lies in [0, 3), so the int cast always yields index 0,
     * 1 or 2.
     */
    float[] alpha = {0.7f, 0.8f, 0.9f};

    // Flickers the title texts by picking a random alpha every 50 ms
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            title.setAlpha(alpha[(int) (Math.random() * 3)]);
            subTitle.setAlpha(alpha[(int) (Math.random() * 3)]);

            // Re-posts message 1 to itself, so one sendEmptyMessage call keeps the flicker running
            // until onDestroy removes the pending messages.
            handler.sendEmptyMessageDelayed(1, 50);
        }
    };

    private LinearLayout cancelLl;

    private ImageView bac;
    private ImageView bacTran;
    private TextView title;
    private TextView subTitle;
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
    private TextView tv4;
    private RelativeLayout enter;
    private LinearLayout xsjc_ll;

    private int mCreatedType;
    private String data;
    private ImageView trace_detail_bac_iv;
    private long tripId;
    private CountdownTimer startGameTimer;
    private String startTime;

    /**
     * Must run after onCreate has bound the views, since it writes to subTitle and tv1 to tv4 and
     * starts the handler that touches title and subTitle.
     */
    private void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            data = intent.getStringExtra("data");
            // Any value other than 0, including this default of 1, skips the start-time gate in
            // requestData and onClick.
            mCreatedType = intent.getIntExtra("mCreatedType", 1);
        }


        try {
            JSONObject json = new JSONObject(data);
            // optString gives an empty string when the key is missing, so such data falls into the
            // rescue-mode branch.
            String playModeType = json.optString("tracePlayModelType");
            if ("zombie".equalsIgnoreCase(playModeType)) {
                subTitle.setText(getString(R.string.grab_more_infect_mode));
                tv1.setText(getString(R.string.grab_more_infect_mode_fugtive_target_title));
                tv2.setText(getString(R.string.grab_more_infect_mode_fugtive_target_sub_title));
                tv3.setText(getString(R.string.grab_more_infect_mode_tracker_target_title));
                tv4.setText(getString(R.string.grab_more_infect_mode_tracker_target_sub_title));

            } else {
                subTitle.setText(getString(R.string.grab_more_rescue_mode));
                tv1.setText(getString(R.string.grab_more_rescue_mode_fugtive_target_title));
                tv2.setText(getString(R.string.grab_more_rescue_mode_fugtive_target_sub_title));
                tv3.setText(getString(R.string.grab_more_rescue_mode_tracker_target_title));
                tv4.setText(getString(R.string.grab_more_rescue_mode_tracker_target_sub_title));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        handler.sendEmptyMessage(1);
        Glide.with(this).asGif().centerCrop().load(R.drawable.trace_bac).into(bac);

    }

    private void requestData() {
        try {
            JSONObject currentTraceDetailJSONObj = new JSONObject(data);
            // optInt gives 0 when "eTime" is missing or not a number, so such data takes the
            // no-end-time path below.
            long etime = currentTraceDetailJSONObj.optInt("eTime");
            // No valid end time
            if (etime <= 0) {
                enter.setVisibility(View.GONE);

                // The popup cannot be dismissed by touch or back press, so the screen stays up for
                // the 5000 ms delay and then the activity finishes.
                showOnlyContent(GrabTraceDetailActivity.this, getString(R.string.trace_no_etime)).delayDismissWith(5000, () -> finish());
                // Returning here leaves tripId and startTime unset and the enter button hidden.
                return;
            }
            tripId = currentTraceDetailJSONObj.optLong("id");
            startTime = currentTraceDetailJSONObj.optString("startTime");
            long startTimeStamp = TimeUtils.string2Millis(StringUtils.parseDate(startTime));
            // Only type 0 is gated: if the start time is still ahead the button gets the
            // unclickable background until the countdown finishes; every other case gets the
            // clickable background at once.
            if (mCreatedType == 0) {
                if (startTimeStamp > TimeUtils.getNowMills()) {
                    enter.setBackgroundResource(R.drawable.trace_detail_unclick_btn_shape);
                    // Runs for the gap between the start timestamp and TimeUtils.getNowMills(); only onFinish
                    // does anything, switching the button to its clickable look.
                    startGameTimer = new CountdownTimer(startTimeStamp - TimeUtils.getNowMills(), 1000);
                    startGameTimer.setOnCountDownTimerListener(new CountDownListener() {
                        @Override
                        public void onFinish() {
                            enter.setBackgroundResource(R.drawable.trace_detail_btn_shape);
                        }

                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    startGameTimer.start();
                    enter.setBackgroundResource(R.drawable.trace_detail_unclick_btn_shape);

                } else {
                    enter.setBackgroundResource(R.drawable.trace_detail_btn_shape);
                }
            } else {
                enter.setBackgroundResource(R.drawable.trace_detail_btn_shape);
            }

        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    /**
     * Builds a content-only confirm popup sized from the screen: width is 80% of the screen width,
     * and height is that width times 0.25333, so a 1080 px screen gives 864 px wide and 218 px
     * tall.
     */
    private BasePopupView showOnlyContent(Context context, String str) {
        int dialogWidth = (int) (ScreenUtils.getScreenWidth() * 0.8);
        int dialogHeight = com.lxj.xpopup.util.XPopupUtils.dp2px(context, 342.4f);
        ConfirmPopupView confirmPopupView = new XPopup.Builder(context)
                .autoOpenSoftInput(false)
                .popupWidth(dialogWidth)
                .maxWidth(dialogHeight)
                .popupHeight((int) (dialogWidth * 0.25333333333333332))
                .maxHeight((int) (dialogHeight * 0.25333333333333332))
                .isDestroyOnDismiss(true)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .customAnimator(new PopupUtils.TranslationAnimator())
                .asConfirm("", str, "取消", "我知道了",
                        null, null, true,
                        R.layout.xpopup_common_only_content_dialog);

        confirmPopupView.show();

        // These lookups into the popup's views are done after show(), and restyle its background,
        // centre the message text and hide the button row.
        RelativeLayout dialogBac = (RelativeLayout) confirmPopupView.getRootView().findViewById(R.id.dialog_bac);
        dialogBac.setBackgroundResource(R.drawable.trace_common_dialog_bac);
        TextView dialogContent = (TextView) confirmPopupView.getRootView().findViewById(R.id.tv_content);
        RelativeLayout.LayoutParams dialogContentParams = (RelativeLayout.LayoutParams) dialogContent.getLayoutParams();
        // Side margins are one tenth of the smaller of dialogWidth and dialogHeight; for example
        // with dialogWidth 864 and a larger dialogHeight, 864 * 30 / 300 = 86 px.
        int padding = Math.min(dialogWidth, dialogHeight) * 30 / 300;
        dialogContentParams.leftMargin = padding;
        dialogContentParams.rightMargin = padding;
        dialogContentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        dialogContent.setLayoutParams(dialogContentParams);
        LinearLayout bottomLl = (LinearLayout) confirmPopupView.getPopupContentView().findViewById(R.id.bottomLl);
        bottomLl.setVisibility(View.GONE);
        return confirmPopupView;
    }

    private MediaPlayer mPlayer;
    /**
     * Stops only if playing, then releases, and always nulls mPlayer so a later onResume would
     * build a fresh player.
     */
    private void stopPlayFromRawFile() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.release();
        }
        mPlayer = null;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelLl:
                finish();
                break;

            case R.id.enter:
            case R.id.trace_detail_bac_iv:
                // Clicks within 800 ms of the previous one on this view are dropped before the
                // click sound plays.
                if (ClickUtils.isFastClick(v, 800)) {
                    return;
                }
                SoundManager.getInstance(GrabTraceDetailActivity.this).loadSound(R.raw.button_click);
                // The start time is re-parsed and compared with the current clock on each click,
                // so the gate does not depend on whether the countdown has fired.
                long startTimeStamp = TimeUtils.string2Millis(StringUtils.parseDate(startTime));
                if (mCreatedType == 0) {
                    if (startTimeStamp > TimeUtils.getNowMills()) {//Not yet started
                        XToastUtil.showTraceTextToast(this, "活动尚未开始");
                    } else {
                        Intent intent = new Intent(this, GrabCampSelectionActivity.class);
                        // The same JSON string and type are passed on unchanged to the camp
                        // selection screen.
                        intent.putExtra("data", data);
                        intent.putExtra("mCreatedType", mCreatedType);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(this, GrabCampSelectionActivity.class);
                    intent.putExtra("data", data);
                    intent.putExtra("mCreatedType", mCreatedType);
                    startActivity(intent);
                }
                break;
            case R.id.xsjc_ll:
                try {
                    JSONObject currentTraceDetailJSONObj = new JSONObject(data);
                    String playMode = currentTraceDetailJSONObj.optString("tracePlayModelType");

                    // Chooses one of two guide pages by the same mode check used in initView and
                    // passes it under "url_key".
                    startActivity(new Intent(this, XsjcWebActivity.class).putExtra("url_key", "zombie".equalsIgnoreCase(playMode) ? "https://guide.example/app/www/zombieuserguide.html" : "https://guide.example/app/www/userguide.html"));
                    // Returns on success; the break below is reached only when the JSON fails to
                    // parse, in which case nothing opens.
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grab_trace_detail);
        ImmersionBar.with(this).statusBarDarkFont(false).navigationBarColor(R.color.main_black).init();
        // Registered here and unregistered in onDestroy, so scanResultEvent can close this screen
        // only while it exists.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init();

        bac = (ImageView) findViewById(R.id.bac);
        trace_detail_bac_iv = (ImageView) findViewById(R.id.trace_detail_bac_iv);
        bacTran = (ImageView) findViewById(R.id.bacTran);
        title = (TextView) findViewById(R.id.title);
        subTitle = (TextView) findViewById(R.id.subTitle);
        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
        tv3 = (TextView) findViewById(R.id.tv3);
        tv4 = (TextView) findViewById(R.id.tv4);
        enter = (RelativeLayout) findViewById(R.id.enter);
        cancelLl = (LinearLayout) findViewById(R.id.cancelLl);
        xsjc_ll = (LinearLayout) findViewById(R.id.xsjc_ll);

        // The background image shares the enter button's click path in onClick.
        enter.setOnClickListener(this);
        trace_detail_bac_iv.setOnClickListener(this);
        cancelLl.setOnClickListener(this);
        xsjc_ll.setOnClickListener(this);
        // initView must precede requestData, which relies on data and mCreatedType read from the
        // Intent there.
        initView();
        requestData();
    }

    /**
     * Delivered on the main thread; closes this screen when a CampSelectionFinshEvent is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scanResultEvent(CampSelectionFinshEvent event) {
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        // The timer only exists when type 0 had a start time still ahead; cancelling it keeps
        // onFinish from touching the button after destroy.
        if (startGameTimer != null) {
            startGameTimer.cancel();
        }
        // Passing null removes every pending message, ending the self-rescheduling flicker loop.
        handler.removeCallbacksAndMessages(null);
        stopPlayFromRawFile();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses without releasing, so onResume can continue the same player with start().
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A null player means first launch, or a previous setup that failed with IOException or
        // was released; each case builds a new player from the raw track.
        if (mPlayer == null) {
            try {
                mPlayer = new MediaPlayer();
                AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.trace_bgm);
                try {
                    mPlayer.setDataSource(
                            afd.getFileDescriptor(),
                            afd.getStartOffset(),
                            afd.getLength());
                    // The descriptor is closed once setDataSource has taken it.
                    afd.close();

                    if (!mPlayer.isPlaying()) {
                        // prepare() is synchronous and must succeed before start(); looping keeps
                        // the track repeating while the screen is shown.
                        mPlayer.prepare();
                        mPlayer.start();
                        mPlayer.setLooping(true);
                    }
                } catch (IOException ioe) {
                    // On an IOException the half-built player is released and nulled so the next
                    // onResume tries again from scratch.
                    mPlayer.release();
                    mPlayer = null;
                    afd.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Resumes the player that onPause left paused.
            mPlayer.start();
        }
    }


    /**
     * These three callbacks only delegate to BaseActivity and add no handling of their own.
     */
    @Override
    public void onError(String errorMsg, String apiName, int code) {
        super.onError(errorMsg, apiName, code);
    }

    @Override
    public void onRequest(String apiName, boolean isNeedShowProgress, boolean isNeedShowCustomDialog) {
        super.onRequest(apiName, isNeedShowProgress, isNeedShowCustomDialog);
    }

    @Override
    public void onSuccess(String response, String apiName, int code) {
        super.onSuccess(response, apiName, code);
    }

}
