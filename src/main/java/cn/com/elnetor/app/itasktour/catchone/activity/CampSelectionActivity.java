/*
 * Lets the user pick one of two roles for a trip, then opens that role's records screen with the
 * trip data passed along. onCreate reads the trip JSON string and a created-type flag from the
 * launching intent, takes tripId from that JSON, and wires the two role images. A click on a role
 * plays a sound and a 500 ms scale animation, then a Timer fires after the same 500 ms to start
 * the next screen. The tracker role also needs a zero created type and a server reply that a
 * fugitive has joined. A CampSelectionFinshEvent on the EventBus closes the screen.
 */
package cn.com.elnetor.app.itasktour.catchone.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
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

import app.net.ApiCallback;
import app.net.HttpRequestHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 阵营选择
 */
public class CampSelectionActivity extends BaseActivity implements View.OnClickListener {

    private ImageView fugitives_choose_iv, tracker_choose_iv;
    /**
     * Raw trip JSON from the "data" extra, forwarded unchanged to whichever role screen opens
     * next.
     */
    private String data;
    /**
     * Taken from the "id" field of data; stays 0 when extras are absent or the JSON fails to
     * parse.
     */
    private long tripId;
    /**
     * Defaults to 0 when the extra is missing, and only 0 lets the tracker role proceed.
     */
    private int mCreatedType;
    /**
     * Each role click assigns a new Timer here, so only the latest one is referenced.
     */
    private Timer timer;

    /**
     * Binds both role images to this activity's onClick. The cancel row just finishes the screen,
     * and the guide row opens XsjcWebActivity with a fixed page address under "url_key".
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        fugitives_choose_iv = this.<ImageView>findViewById(R.id.fugitives_choose_iv);
        tracker_choose_iv = this.<ImageView>findViewById(R.id.tracker_choose_iv);
        fugitives_choose_iv.setOnClickListener(this);
        tracker_choose_iv.setOnClickListener(this);
        this.<View>findViewById(R.id.cancelLl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.xsjc_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CampSelectionActivity.this
                        , XsjcWebActivity.class)
                        .putExtra("url_key", "https://www.guide-host.example/app/www/userguide.html"));
            }
        });
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context such as an application context start this
     * screen. The slide transition applies only when the caller is an Activity, since
     * overridePendingTransition exists only there.
     */
    public static void startEventAty(Context context) {
        Intent intent = new Intent(context, CampSelectionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.base_slide_right_in, R.anim.slide_remain);
        }
    }

    /**
     * The animation is built before the id switch, so it is created on every click, even one
     * dropped by the fast-click guard.
     */
    @Override
    public void onClick(View v) {
        //创建动画
        Animation scaleAnimation = new ScaleAnimation(
                0.85f, 1.0f,  //开始与结束的X缩放比例
                0.85f, 1.0f,  //开始与结束的Y缩放比例
                Animation.RELATIVE_TO_SELF, 0.85f,  //相对自身的X轴中心点
                Animation.RELATIVE_TO_SELF, 0.85f  //相对自身的Y轴中心点
        );
        // The 500 ms here matches the Timer delay below, so the next screen starts as the zoom-in
        // finishes. With pivot 0.85 the image grows from 85% to full size toward its lower-right
        // area.
        scaleAnimation.setDuration(500);        //设置动画持续时间
        scaleAnimation.setFillAfter(true);      //是否要保持动画终止时的状态(true 的时候就是保持终止时的状态)
        scaleAnimation.setRepeatCount(0);       //设置重复的次数，-1代表无限重复
        switch (v.getId()) {
            case R.id.fugitives_choose_iv:
                // Returns before sound, animation or timer when ClickUtils.isFastClick(v, 800)
                // returns true.
                if (ClickUtils.isFastClick(v, 800)) return;
                SoundManager.getInstance(this).loadSound(R.raw.button_click);
                fugitives_choose_iv.startAnimation(scaleAnimation);
                // TimerTask.run executes on the Timer's own thread after 500 ms, not on the UI
                // thread.
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The role screen gets the same three values this screen received or
                        // derived.
                        Intent intent = new Intent(CampSelectionActivity.this, PersonalRecordsActivity.class);
                        intent.putExtra("data", data);
                        intent.putExtra("tripId", tripId);
                        intent.putExtra("mCreatedType", mCreatedType);
                        startActivity(intent);
                    }
                }, 500);
                break;
            case R.id.tracker_choose_iv:
                if (ClickUtils.isFastClick(v, 800)) return;
                SoundManager.getInstance(this).loadSound(R.raw.button_click);
                // A nonzero created type stops here with a toast, before any animation or request
                // starts.
                if (mCreatedType != 0) {
                    XToastUtil.showTraceTextToast(CampSelectionActivity.this, "测试码不可选择该角色");
                    return;
                }
                tracker_choose_iv.startAnimation(scaleAnimation);
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Asks the server whether trip tripId already has a fugitive; navigation
                        // waits on that reply.
                        HttpRequestHelper.getInstance().isHadFugitive(tripId, new ApiCallback() {
                            @Override
                            public void onSuccess(String body, String tag, int code) {
                                LogUtils.e(body);
                                try {
                                    JSONObject jsonObject = new JSONObject(body);
                                    // Needs both a "code" of 0 and a "data" of true to navigate. A
                                    // code of 0 with data false or absent asks the user to wait,
                                    // and any other code shows a request-error toast.
                                    int codeV = jsonObject.optInt("code");
                                    if (codeV == 0) {
                                        if (jsonObject.optBoolean("data")) {
                                            Intent intent = new Intent(CampSelectionActivity.this, TrackerPersonalRecordsActivity.class);
                                            intent.putExtra("data", data);
                                            intent.putExtra("tripId", tripId);
                                            // The tracker screen always gets traceStyle 2 from
                                            // this path.
                                            intent.putExtra("traceStyle", 2);
                                            intent.putExtra("mCreatedType", mCreatedType);
                                            startActivity(intent);
                                        } else {
                                            XToastUtil.showTraceTextToast(CampSelectionActivity.this, "请等待逃亡者加入");
                                        }
                                    } else {
                                        XToastUtil.showTraceTextToast(CampSelectionActivity.this, "请求错误");
                                    }
                                } catch (JSONException e) {
                                    // A malformed body is only printed, so the user sees no toast
                                    // and stays on this screen.
                                    e.printStackTrace();
                                }
                            }

                            // Error, request and bad-network callbacks are empty, so a failed
                            // check gives no feedback.
                            @Override
                            public void onError(String body, String tag, int code) {

                            }

                            @Override
                            public void onRequest(String url, boolean showLoading, boolean cancelable) {

                            }

                            @Override
                            public void onBadNetwork(String url) {

                            }
                        });
                    }
                }, 500);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camp_selection);
        ImmersionBar.with(this).statusBarDarkFont(false).navigationBarColor(R.color.main_black).init();
        EventBus.getDefault().register(this);
        // Without extras, data stays null and tripId and mCreatedType keep their 0 defaults.
        BaseBundle extras = getIntent().getExtras();
        if (extras != null) {
            data = extras.getString("data");
            mCreatedType = extras.getInt("mCreatedType");
            try {
                // A JSONException leaves tripId at 0, which later flows into the fugitive check
                // and the next screen.
                tripId = new JSONObject(data).optLong("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so the bus drops its reference once the
        // activity is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * These three overrides pass straight to BaseActivity's handlers.
     */
    @Override
    public void onSuccess(String body, String tag, int code) {
        super.onSuccess(body, tag, code);
    }

    @Override
    public void onError(String body, String tag, int code) {
        super.onError(body, tag, code);
        super.onError(body, tag, code);
    }

    @Override
    public void onRequest(String url, boolean showLoading, boolean cancelable) {
        super.onRequest(url, showLoading, cancelable);
    }

    /**
     * Runs on the main thread whenever a CampSelectionFinshEvent is posted while this activity is
     * registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scanResultEvent(CampSelectionFinshEvent event) {
        finish();
    }

}
