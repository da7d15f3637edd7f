/*
 * Shows the member grid of the player's group for a trace trip, and lets the player open a
 * code-entry dialog or a guide page. On creation it reads the trip id, style, created type and raw
 * trip JSON from the intent, shows a welcome dialog once per trip and user, and starts a
 * three-step request chain: trip detail, then the player's team, then that team's trace info. Each
 * response arrives in onSuccess, which issues the next request by URL prefix and finally fills the
 * grid. The chain reruns on every onResume and on each NewGrabTraceGroupJoinEvent, and any
 * CampSelectionFinshEvent closes the screen.
 */
package cn.com.elnetor.app.itasktour.cathchmore.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.activity.XsjcWebActivity;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.cathchmore.adapter.GrabGroupListAdapter;
import cn.com.elnetor.app.itasktour.cathchmore.dialog.GrabActionCodeDialog;
import cn.com.elnetor.app.itasktour.cathchmore.dialog.GrabTraceWelcomeDialog;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.NewGrabTraceGroupJoinEvent;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.TraceGroupListBean;
import cn.com.elnetor.app.itasktour.funbase.CampSelectionFinshEvent;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.util.AssetSoundPlayer;
import cn.com.elnetor.app.itasktour.util.ClickUtils;
import cn.com.elnetor.app.itasktour.util.SoundManager;
import cn.com.elnetor.app.itasktour.util.SoundPlayer;

import com.blankj.utilcode.util.SPUtils;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.net.HttpRequestHelper;

public class GrabGroupListActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout cancelLl;
    private TextView enterTv;
    private TextView groupNumTv;
    private RecyclerView groupListRec;
    private GrabGroupListAdapter adapter;
    private long tripId;
    /**
     * Copied from the intent extras in onCreate. traceStyle 1 makes onSuccess read the "fugitives"
     * array and 2 the "tracker" array; any other value leaves the grid untouched.
     */
    private int traceStyle;
    private int mCreatedType;
    private LinearLayout xsjc_ll;
    private TextView groupNumTv2;
    private GrabTraceWelcomeDialog grabTraceWelcomeDialog;
    /**
     * Raw trip JSON from the "data" extra. It is parsed again in initView and in the guide-button
     * branch to read tracePlayModelType.
     */
    private String data;
    private RelativeLayout enter;
    /**
     * Set only where data is parsed, in initView's welcome path and in the guide-button branch,
     * and passed to the adapter when the grid is first filled.
     */
    private String tracePlayModelType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list_layout);
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .navigationBarColor(R.color.main_black)
                .init();
        // Registered here and unregistered in onDestroy, so the two @Subscribe handlers below fire
        // only while this activity is alive.
        EventBus.getDefault().register(this);
        groupListRec = findViewById(R.id.groupListRec);
        cancelLl = findViewById(R.id.cancelLl);
        xsjc_ll = findViewById(R.id.xsjc_ll);
        enterTv = findViewById(R.id.enterTv);
        groupNumTv = findViewById(R.id.groupNumTv);
        groupNumTv2 = findViewById(R.id.groupNumTv2);
        enter = findViewById(R.id.enter);
        cancelLl.setOnClickListener(this);
        xsjc_ll.setOnClickListener(this);
        enter.setOnClickListener(this);
        // Without extras, tripId, traceStyle and mCreatedType stay 0 and data stays null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            tripId = bundle.getLong("tripId");
            traceStyle = bundle.getInt("traceStyle");
            mCreatedType = bundle.getInt("mCreatedType");
            data = bundle.getString("data");
        }
        initView();
    }

    private void initView() {
        // The welcome dialog is shown only once per trip and user
        if (!SPUtils.getInstance("FIRST_RARDAR")
                .getBoolean(tripId + "_" + UserInfoBean.getMyInfo().getId(), false)) {
            // The JSON parse runs before the flag is written. Malformed data therefore throws
            // first, and the dialog is tried again on the next visit.
            try {
                JSONObject jsonObject = new JSONObject(data);
                tracePlayModelType = jsonObject.optString("tracePlayModelType");
                grabTraceWelcomeDialog = new GrabTraceWelcomeDialog(GrabGroupListActivity.this, traceStyle, tracePlayModelType);
                grabTraceWelcomeDialog.setCancelable(true);
                grabTraceWelcomeDialog.setCanceledOnTouchOutside(true);
                grabTraceWelcomeDialog.show();
                // The flag is stored right after show(), so leaving the screen while the dialog is
                // up still counts as seen. For trip 42 and user 7 the key is "42_7".
                SPUtils.getInstance("FIRST_RARDAR")
                        .put(tripId + "_" + UserInfoBean.getMyInfo().getId(), true);
                // Auto-dismisses after 3000 ms. The checks skip the case where the user already
                // closed the dialog, or where onDestroy has dismissed it and cleared the field.
                enter.postDelayed(() -> {
                    if (grabTraceWelcomeDialog != null && grabTraceWelcomeDialog.isShowing()) {
                        grabTraceWelcomeDialog.dismiss();
                        grabTraceWelcomeDialog = null;
                    }
                }, 3000);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Starts the request chain; every response is routed in onSuccess.
        HttpRequestHelper.getInstance().getSimpleTripDetail(tripId, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelLl:
                // Taps within 800 ms of the previous one on this view are ignored.
                if (ClickUtils.isFastClick(v, 800)) {
                    return;
                } else {
                    finish();
                }
                break;
            case R.id.xsjc_ll:
                try {
                    // A tracePlayModelType of "zombie" in any letter case picks the first guide
                    // page; anything else, including an empty value, picks the second. A parse
                    // failure is only logged, and no page opens.
                    JSONObject jsonObject = new JSONObject(data);
                    tracePlayModelType = jsonObject.optString("tracePlayModelType");
                    startActivity(
                            new Intent(this, XsjcWebActivity.class)
                                    .putExtra("url_key", "zombie".equalsIgnoreCase(tracePlayModelType) ?
                                            "https://www.guide-host.example/app/www/zombieuserguide.html" :
                                            "https://www.guide-host.example/app/www/userguide.html")
                    );
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.enter:
                if (ClickUtils.isFastClick(v, 800)) {
                    return;
                } else {
                    // Plays the click sound. It then builds a new code dialog on each accepted
                    // tap, carrying the trip id, created type, style and raw trip JSON.
                    SoundManager.getInstance(GrabGroupListActivity.this).loadSound(R.raw.button_click);
                    Dialog dialog = new GrabActionCodeDialog(GrabGroupListActivity.this, tripId, mCreatedType, traceStyle, data);
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Clearing the field here also turns the pending 3000 ms callback into a no-op, because
        // that callback checks for null.
        if (null != grabTraceWelcomeDialog && grabTraceWelcomeDialog.isShowing()) {
            grabTraceWelcomeDialog.dismiss();
            grabTraceWelcomeDialog = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scanResultEvent(CampSelectionFinshEvent event) {
        // Any CampSelectionFinshEvent closes this screen, whatever its value;
        // GrabReceiveTaskActivity posts them with 1 and 2.
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setNewGrabTraceGroupJoin(NewGrabTraceGroupJoinEvent event) {
        // Refetches from the first step of the chain, so the grid is rebuilt from fresh trace
        // info.
        HttpRequestHelper.getInstance().getSimpleTripDetail(tripId, this);
    }

    @Override
    public void onError(String response, String url, int method) {
        super.onError(response, url, method);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops both sound players whenever the screen leaves the foreground.
        SoundPlayer.stop();
        AssetSoundPlayer.stop();
    }

    @Override
    public void onRequest(String url, boolean showDialog, boolean cancelable) {
        super.onRequest(url, showDialog, cancelable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches on every return to the foreground. On first start, initView has already issued
        // the same request.
        HttpRequestHelper.getInstance().getSimpleTripDetail(tripId, this);
    }

    @Override
    public void onSuccess(String response, String url, int method) {
        super.onSuccess(response, url, method);
        // Responses are told apart by URL prefix, and each step feeds the next. The trip detail
        // gives the TripBean for getMyTeam, and the team id goes to getTraceTeamInfo.
        if (url.startsWith("api/mobile/trips/simpleTripDetail")) {
            TripBean tripBean = TasktourApplication.getGson().fromJson(response, TripBean.class);
            HttpRequestHelper.getInstance().getMyTeam(tripBean, this);
        } else if (url.startsWith("api/mobile/teams")) {
            TeamInfoBean mTeamInfo = TasktourApplication.getGson().fromJson(response, TeamInfoBean.class);
            // A null team ends the chain without touching the grid.
            if (mTeamInfo != null) {
                HttpRequestHelper.getInstance().getTraceTeamInfo(tripId, mTeamInfo.getId(), this);
            }
        } else if (url.startsWith(HttpRequestHelper.traceTeamInfoUrl)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // count holds the response "code". Only 0 is handled; any other code, or a missing
                // data object, leaves the views as they were.
                int count = jsonObject.optInt("code");
                if (count == 0) {
                    JSONObject dataobj = jsonObject.optJSONObject("data");
                    if (dataobj == null) return;
                    String des = dataobj.optString("des");
                    // The same des text is shown twice, the second time with 组 appended, so "3"
                    // becomes "3组".
                    groupNumTv.setText(des);
                    groupNumTv2.setText(des + "组");
                    if (traceStyle == 1) {
                        // optString returns "" for a missing key, and new JSONArray("") throws
                        // JSONException, so a response without this array leaves the grid
                        // unchanged. Each element must be a JSON object for the cast to succeed.
                        String fugitives = dataobj.optString("fugitives");
                        List<TraceGroupListBean> beans = new ArrayList<>();
                        JSONArray jsonArray = new JSONArray(fugitives);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject2 = (JSONObject) jsonArray.get(i);
                            TraceGroupListBean bean = new TraceGroupListBean();
                            bean.setAvatar(jsonObject2.optString("image"));
                            bean.setName(jsonObject2.optString("name"));
                            bean.setOid(jsonObject2.optString("oid"));
                            beans.add(bean);
                        }
                        // The first successful response sets a 3-column GridLayoutManager and
                        // creates the adapter; later responses only swap the list. For example, 7
                        // entries lay out as rows of 3, 3 and 1.
                        if (adapter != null) {
                            adapter.setList(beans);
                        } else {
                            groupListRec.setLayoutManager(new GridLayoutManager(this, 3));
                            adapter = new GrabGroupListAdapter(this, beans, traceStyle, tracePlayModelType);
                            groupListRec.setAdapter(adapter);
                        }
                    } else if (traceStyle == 2) {
                        // Same steps as the style 1 branch, but reading the "tracker" array.
                        String traces = dataobj.optString("tracker");
                        List<TraceGroupListBean> beans = new ArrayList<>();
                        JSONArray jsonArray = new JSONArray(traces);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject2 = (JSONObject) jsonArray.get(i);
                            TraceGroupListBean bean = new TraceGroupListBean();
                            bean.setAvatar(jsonObject2.optString("image"));
                            bean.setName(jsonObject2.optString("name"));
                            bean.setOid(jsonObject2.optString("oid"));
                            beans.add(bean);
                        }
                        if (adapter != null) {
                            adapter.setList(beans);
                        } else {
                            groupListRec.setLayoutManager(new GridLayoutManager(this, 3));
                            adapter = new GrabGroupListAdapter(this, beans, traceStyle, tracePlayModelType);
                            groupListRec.setAdapter(adapter);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
