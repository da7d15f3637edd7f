/*
 * Shows the detail screen for one trip passed in as a JSON string, and lets the user go on to camp
 * selection when mCreatedType is non-zero or the trip's start time has passed. onCreate binds the
 * views, then initView reads the intent extras and starts the title flicker and GIF background,
 * and requestData parses the JSON to style the enter button or, with no end time, shows a
 * self-closing notice. onClick re-checks the same start time before launching
 * CampSelectionActivity. Looping background music is created in onResume, paused in onPause and
 * released in onDestroy, which also ends the flicker loop, the countdown and the EventBus
 * registration.
 */
package cn.com.elnetor.app.itasktour.catchone.activity;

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
import com.lxj.xpopup.util.XPopupUtils;

import java.io.IOException;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import com.lxj.xpopup.XPopup;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timer.CountdownTimer;
import timer.CountDownListener;

/**
 * startTime holds the raw text from the JSON and is parsed again on each click, so the button's
 * look and the click check follow the same rule.
 */
public class TraceDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView bac;
    private ImageView trace_detail_bac_iv;
    private ImageView bacTran;
    private TextView title;
    private RelativeLayout enter;
    private LinearLayout cancelLl, xsjc_ll;

    private MediaPlayer mPlayer;

    /**
     * Alpha levels for the title flicker; the handler picks one index from 0 to 2 on each message.
     */
    float[] alpha = {0.7f, 0.8f, 0.9f};
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Math.random() is in [0, 1), so times 3 and truncated gives 0, 1 or 2; e.g. 0.95
            // gives 2.85, index 2, alpha 0.9.
            int isRandom = (int) (Math.random() * 3);
            title.setAlpha(alpha[isRandom]);
            // Reposts itself, so the flicker runs every 50 ms from the first message sent in
            // initView until onDestroy clears the queue.
            handler.sendEmptyMessageDelayed(1,50);
        }
    };
    private String data;
    private int mCreatedType;
    private long tripId;
    private String startTime;
    private CountdownTimer startGameTimer;

    private void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            data = intent.getStringExtra("data");
            // Without the extra the type defaults to 1, which takes the non-zero path: enter is
            // styled active at once and clicks skip the start-time check.
            mCreatedType = intent.getIntExtra("mCreatedType",1);
        }
        handler.sendEmptyMessage(1);

        // Loads the drawable as an animated GIF, center-cropped to fill the bac view.
        Glide.with(this)
                .asGif()
                .centerCrop()
                .load(R.drawable.trace_bac)
                .into(bac);
    }

    private void requestData() {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int etime = jsonObject.optInt("eTime");
            // optInt returns 0 for a missing key, so a trip without eTime lands here too. The
            // notice closes itself and then this screen after 5000 ms.
            if (etime <= 0) {
                enter.setVisibility(View.GONE);
                 showOnlyContent(this, getString(R.string.trace_no_etime))
                                        .delayDismissWith(5000L, this::finish);
                return;
            }
            // tripId and startTime are read only after the eTime check passes; on the early return
            // startTime stays null.
            tripId = jsonObject.optLong("id");
            startTime = jsonObject.optString("startTime");

            String startTimeStr = StringUtils.formatTime(startTime);
            // This local long hides the String field for the rest of the block; the field keeps
            // the raw text that onClick parses again.
            long startTime = TimeUtils.string2Millis(startTimeStr);
            // Three cases: a non-zero type is active at once; type 0 with a future start gets the
            // inactive style and a countdown; type 0 with a start now or past is active.
            if (mCreatedType!=0) {
                enter.setBackgroundResource(R.drawable.trace_detail_btn_shape);
            }else if (startTime > TimeUtils.getNowMills()) {
                // E.g. a start at 10:00:00 with now at 09:59:30 gives 30000 ms, counted in 1000 ms
                // steps.
                long countDownTime = startTime - TimeUtils.getNowMills();
                enter.setBackgroundResource(R.drawable.trace_detail_unclick_btn_shape);
                startGameTimer = new CountdownTimer(countDownTime, 1000);
                startGameTimer.setOnCountDownTimerListener(new CountDownListener() {

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onFinish() {
                        // Only the background changes when the countdown ends; the view stays
                        // clickable throughout, so onClick checks the time itself.
                        enter.setBackgroundResource(R.drawable.trace_detail_btn_shape);
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {

                    }
                });
                startGameTimer.startCountdown();

                enter.setBackgroundResource(R.drawable.trace_detail_unclick_btn_shape);
            }else{
                enter.setBackgroundResource(R.drawable.trace_detail_btn_shape);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds and shows a button-less notice that touch outside and back cannot close, so the
     * caller must dismiss it, as requestData does with delayDismissWith.
     */
    private BasePopupView showOnlyContent(Context context, String warnContent) {
        // 80% of the ScreenUtils.getScreenWidth() value. For 1080 this gives 864, and the offsets below become 864 *
        // 0.2533 = 218.
        int screenWidth = (int) (ScreenUtils.getScreenWidth() * 0.8);
        // viewHeight, 342.4 dp in pixels, is used as the width cap, and 0.2533 of it as the height
        // cap.
        int viewHeight = XPopupUtils.dp2px(context, 342.4f);

        ConfirmPopupView dialog = new XPopup.Builder(context)
                .autoOpenSoftInput(false)
                .popupWidth(screenWidth)
                .maxWidth(viewHeight)

                .popupHeight((int) (screenWidth * 0.2533333333333333))
                .maxHeight((int) (viewHeight * 0.2533333333333333))

                .isDestroyOnDismiss(true)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .customAnimator(new PopupUtils.TranslationAnimator())
                .asConfirm("",
                        warnContent,
                        "取消",
                        "我知道了",
                        null, null, true, R.layout.xpopup_common_only_content_dialog);
        dialog.show();

        RelativeLayout mDialogContainer = dialog.getRootView().findViewById(R.id.dialog_bac);
        mDialogContainer.setBackgroundResource(R.drawable.trace_common_dialog_bac);

        TextView mContentTv = dialog.getRootView().findViewById(R.id.tv_content);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mContentTv.getLayoutParams();
        // Both side margins are a tenth of the smaller of screenWidth and viewHeight; e.g. 864 and
        // 1027 give 86 px. The nested min on the right margin yields the same value.
        layoutParams.leftMargin = Math.min(screenWidth, viewHeight) * 30 / 300;
        layoutParams.rightMargin = Math.min(screenWidth, Math.min(screenWidth, viewHeight)) * 30 / 300;
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mContentTv.setLayoutParams(layoutParams);

        // Hiding the button row leaves only the message text in the popup.
        LinearLayout bottomLl = (LinearLayout) dialog.getPopupContentView().findViewById(R.id.bottomLl);

        bottomLl.setVisibility(View.GONE);
        return dialog;
    }

    /**
     * Stops only while playing, then releases; setting the field to null makes a later onResume
     * create a new player instead of using a released one.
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

            // The background image and the enter button share this branch.
            case R.id.trace_detail_bac_iv:
            case R.id.enter:{
                // Returns with no sound or navigation when ClickUtils.isFastClick(v, 800) reports
                // true.
                if (ClickUtils.isFastClick(v, 800)) {
                    return;
                }
                SoundManager.getInstance(this).loadSound(R.raw.button_click);
                // Re-parses the stored start text with the same steps as requestData, so the
                // decision follows the clock at tap time, not the button's style.
                String startTimeStr = StringUtils.formatTime(startTime);
                long startTime = TimeUtils.string2Millis(startTimeStr);
                if (mCreatedType != 0 ) {
                    Intent intent = new Intent(this, CampSelectionActivity.class);
                    intent.putExtra("data", data);
                    intent.putExtra("mCreatedType", mCreatedType);
                    startActivity(intent);
                    return;
                }else if (startTime > TimeUtils.getNowMills()) {
                    // A type-0 trip before its start gets a toast and the user stays on this
                    // screen.
                    XToastUtil.showTraceTextToast(this, "活动尚未开始");
                } else {
                    Intent intent = new Intent(this, CampSelectionActivity.class);
                    intent.putExtra("data", data);
                    intent.putExtra("mCreatedType", mCreatedType);
                    startActivity(intent);
                }
                break;
            }
            case R.id.cancelLl:
                finish();
                break;
            case R.id.xsjc_ll:
                Intent xsjcWeb = new Intent(TraceDetailActivity.this, XsjcWebActivity.class);
                // Opens the guide page in XsjcWebActivity, passed under the url_key extra.
                xsjcWeb.putExtra("url_key", "https://www.app.example/app/www/userguide.html");
                startActivity(xsjcWeb);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trace_detail);
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .navigationBarColor(R.color.main_black)
                .init();
        // Registered here and unregistered in onDestroy, so scanResultEvent can close this screen
        // while it exists.
        EventBus.getDefault().register(this);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init();
        bac = findViewById(R.id.bac);
        trace_detail_bac_iv = findViewById(R.id.trace_detail_bac_iv);

        bacTran = findViewById(R.id.bacTran);
        title = findViewById(R.id.title);
        enter = findViewById(R.id.enter);
        cancelLl = findViewById(R.id.cancelLl);
        xsjc_ll = findViewById(R.id.xsjc_ll);

        enter.setOnClickListener(this);
        trace_detail_bac_iv.setOnClickListener(this);
        cancelLl.setOnClickListener(this);
        xsjc_ll.setOnClickListener(this);


        // initView must run before requestData: it fills data and mCreatedType, which requestData
        // reads.
        initView();
        requestData();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Clearing all messages ends the self-reposting flicker loop, which would otherwise keep
        // running after destroy.
        handler.removeCallbacksAndMessages(null);
        if (startGameTimer != null) {
            // Stops the start countdown begun in requestData, when one was created.
            startGameTimer.stopCountdown();
        }
        stopPlayFromRawFile();
    }


    /**
     * This override and the onRequest and onSuccess overrides only forward to BaseActivity.
     */
    @Override
    public void onError(String errMessage, String url, int errCode) {
        super.onError(errMessage, url, errCode);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    @Override
    public void onRequest(String url, boolean isHttp, boolean isCode) {
        super.onRequest(url, isHttp, isCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A null player means the first resume or an earlier IOException during setup; otherwise
        // the player paused in onPause resumes in the else branch.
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
                        // prepare() is synchronous, so start() can follow directly; looping keeps
                        // the track repeating until pause or release.
                        mPlayer.prepare();
                        mPlayer.start();
                        mPlayer.setLooping(true);
                    }
                } catch (IOException e) {
                    mPlayer = null; //确保在出错时mPlayer为null
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Resumes the track paused in onPause.
            mPlayer.start();
        }

    }

    @Override
    public void onSuccess(String response, String url, int code) {
        super.onSuccess(response, url, code);
    }

    /**
     * Delivered on the main thread, so finish() runs there; any CampSelectionFinshEvent posted
     * while registered closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scanResultEvent(CampSelectionFinshEvent event) {
        finish();
    }
}
