/*
 * Shows a camp-choice screen where the user picks the fugitive side or the tracker side of a trip,
 * then opens the matching record screen. onCreate reads the "data" JSON extra and "mCreatedType",
 * takes the trip id and play-model type from the JSON, and only then calls initView, which uses
 * the model type to choose the tracker icon and the guide page. Either choice plays a click sound,
 * runs a short scale animation and schedules the next step on the shared Timer 500 ms later. The
 * tracker choice first asks the server whether a fugitive has joined. The screen closes when a
 * CampSelectionFinshEvent is posted, and onDestroy unregisters from EventBus and cancels the
 * timer.
 */
package cn.com.elnetor.app.itasktour.cathchmore.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.activity.XsjcWebActivity;
import cn.com.elnetor.app.itasktour.funbase.CampSelectionFinshEvent;
import cn.com.elnetor.app.itasktour.util.ClickUtils;
import cn.com.elnetor.app.itasktour.util.SoundManager;
import cn.com.elnetor.app.itasktour.view.xtoast.XToastUtil;

import com.blankj.utilcode.util.LogUtils;
import com.gyf.immersionbar.ImmersionBar;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.HttpRequestHelper;
import app.net.ApiCallback;

/**
 * 逃亡选择营地阵营
 */

public class GrabCampSelectionActivity extends BaseActivity implements View.OnClickListener {

    private ImageView fugitives_choose_iv;
    private ImageView tracker_choose_iv;
    /**
     * Raw JSON string from the launching intent, passed on unchanged to whichever record screen
     * opens next.
     */
    private String data;
    /**
     * Trip id from the "id" field of data; optLong yields 0 when the field is missing.
     */
    private long tripId;
    /**
     * Play-model type from data; "zombie" in any letter case switches the tracker icon and the
     * guide page, and any other value, including null when no extras arrived, takes the default
     * branch.
     */
    private String tracePlayModelType;
    /**
     * Creation type from the intent; any non-zero value blocks the tracker side, and getInt yields
     * 0 when the extra is absent.
     */
    private int mCreatedType;

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        fugitives_choose_iv = (ImageView) findViewById(R.id.fugitives_choose_iv);
        tracker_choose_iv = (ImageView) findViewById(R.id.tracker_choose_iv);
        // Calling equalsIgnoreCase on the literal means a null type just compares false, giving
        // the default tracker icon.
        if ("zombie".equalsIgnoreCase(tracePlayModelType)) {
            tracker_choose_iv.setImageResource(R.drawable.infect_choose_icon);
        } else {
            tracker_choose_iv.setImageResource(R.drawable.tracker_choose_icon);
        }
        fugitives_choose_iv.setOnClickListener(this);
        tracker_choose_iv.setOnClickListener(this);
        // Closes the screen without choosing a side.
        findViewById(R.id.cancelLl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Opens the web guide, passing its address under "url_key"; zombie mode gets its own guide
        // page.
        findViewById(R.id.xsjc_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GrabCampSelectionActivity.this, XsjcWebActivity.class).putExtra("url_key",
                        "zombie".equalsIgnoreCase(tracePlayModelType)
                                ? "https://www.guide.example/app/www/zombieuserguide.html"
                                : "https://www.guide.example/app/www/userguide.html"));
            }
        });
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start this screen, and the slide
     * transition is applied only when the context is an Activity. No extras are added here, so the
     * data-based fields keep their defaults.
     */
    public static void startEventAty(Context mContext) {
        mContext.startActivity(new Intent(mContext, GrabCampSelectionActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        if (mContext instanceof Activity) {
            ((Activity) mContext).overridePendingTransition(R.anim.base_slide_right_in, R.anim.slide_remain);
        }
    }

    @Override
    public void onClick(View view) {
        // Grows the tapped image from 85% to full size around a pivot at 85% of its width and
        // height; setFillAfter keeps the final full size once the 500 ms run ends.
        Animation scaleAnimation = new ScaleAnimation(0.85f, 1f, 0.85f, 1f,
                Animation.RELATIVE_TO_SELF, 0.85f,
                Animation.RELATIVE_TO_SELF, 0.85f);
        scaleAnimation.setDuration(500);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setRepeatCount(0);

        switch (view.getId()) {
            case R.id.fugitives_choose_iv:
                //逃亡者
                if (ClickUtils.isFastDoubleClick(view, 800)) {
                    return;
                }
                SoundManager.getInstance(GrabCampSelectionActivity.this).loadSound(R.raw.button_click);
                fugitives_choose_iv.startAnimation(scaleAnimation);
                // Cancelling the pending timer makes only the latest choice fire; a cancelled
                // Timer cannot take new tasks, hence the fresh instance.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                // The 500 ms delay matches the animation length, so the next screen opens after
                // the animation has played.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        //进入营队，填写数据
                        Intent intentSend = new Intent(GrabCampSelectionActivity.this, GrabPersonalRecordsActivity.class);
                        intentSend.putExtra("data", data);
                        intentSend.putExtra("tripId", tripId);
                        intentSend.putExtra("mCreatedType", mCreatedType);
                        startActivity(intentSend);
                    }
                }, 500);

                break;
            case R.id.tracker_choose_iv:
                //追踪者
                if (ClickUtils.isFastDoubleClick(view, 800)) {
                    return;
                }
                SoundManager.getInstance(GrabCampSelectionActivity.this).loadSound(R.raw.button_click);
                // A non-zero creation type shows a toast and skips the animation, timer and server
                // check.
                if(mCreatedType!=0){
                    XToastUtil.showTraceTextToast(this,"测试码不可选择该角色");
                }else{
                    tracker_choose_iv.startAnimation(scaleAnimation);
                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // The server reply decides the step: code 0 with data true opens the
                            // tracker record screen, code 0 with data false asks the user to wait
                            // for a fugitive.
                            HttpRequestHelper.getInstance().isFugitiveHadFugitive(tripId, new ApiCallback() {
                                @Override
                                public void onRequest(String url, boolean success, boolean isCache) {

                                }

                                @Override
                                public void onSuccess(String response, String url, int code) {
                                    LogUtils.e(response);
                                    try {
                                        JSONObject object = new JSONObject(response);
                                        // Any code other than 0 shows the generic request-error
                                        // toast.
                                        if (object.optInt("code") == 0) {
                                            //成功
                                            boolean isData = object.optBoolean("data");
                                            if (!isData) {
                                                XToastUtil.showTraceTextToast(GrabCampSelectionActivity.this, "请等待逃亡者加入");
                                            } else {
                                                Intent intent = new Intent(GrabCampSelectionActivity.this, GrabTrackerPersonalRecordsActivity.class);
                                                intent.putExtra("data", data);
                                                intent.putExtra("tripId", tripId);
                                                // traceStyle is fixed at 2 for entries made from
                                                // this screen.
                                                intent.putExtra("traceStyle", 2);
                                                intent.putExtra("mCreatedType", mCreatedType);
                                                GrabCampSelectionActivity.this.startActivity(intent);
                                            }
                                        } else {
                                            XToastUtil.showTraceTextToast(GrabCampSelectionActivity.this, "请求错误");
                                        }
                                    } catch (JSONException e) {
                                        // A reply that is not valid JSON is only logged, so the
                                        // user sees no toast and stays on this screen.
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onBadNetwork(String url) {
                                    // Network failures and server errors show the same generic
                                    // toast as a non-zero code.
                                    XToastUtil.showTraceTextToast(GrabCampSelectionActivity.this, "请求错误");
                                }

                                @Override
                                public void onError(String errMsg, String url, int code) {
                                    XToastUtil.showTraceTextToast(GrabCampSelectionActivity.this, "请求错误");
                                }
                            });


                        }
                    }, 500);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grab_camp_selection);
        ImmersionBar.with(this).statusBarDarkFont(false).navigationBarColor(R.color.main_black).init();
        // Registration here is paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            data = bundle.getString("data");
            mCreatedType = bundle.getInt("mCreatedType");
            // If data is not valid JSON the exception is caught, leaving tripId at 0 and
            // tracePlayModelType unset.
            try {
                JSONObject jsonObject = new JSONObject(data);
                tripId = jsonObject.optLong("id");
                tracePlayModelType = jsonObject.optString("tracePlayModelType");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Must run after parsing, because initView reads tracePlayModelType.
        initView();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cancelling the timer keeps a pending launch or server check from firing after the screen
        // is gone.
        if (timer != null) {
            timer.cancel();
        }

    }

    /**
     * Any posted CampSelectionFinshEvent closes this screen, delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scanResultEvent(CampSelectionFinshEvent campSelectionFinshEvent) {
        finish();
    }

    /**
     * Shared by both choices, so a new tap replaces whichever task is still pending.
     */
    private Timer timer;

    /**
     * These overrides only delegate to BaseActivity and add no handling of their own.
     */
    @Override
    public void onSuccess(String data, String url, int code) {
        super.onSuccess(data, url, code);
    }

    @Override
    public void onError(String errMsg, String url, int code) {
        super.onError(errMsg, url, code);
    }

    @Override
    public void onRequest(String url, boolean success, boolean isCache) {
        super.onRequest(url, success, isCache);
    }
}
