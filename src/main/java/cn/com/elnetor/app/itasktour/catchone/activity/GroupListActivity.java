/*
 * Shows the current user's trace team for one trip and opens the action-code dialog from the enter
 * button. The extras supply the trip id, a style and the raw trip JSON. Style 1 shows a single
 * fugitive card and style 2 a three-column grid of trackers. Each refresh is a chain of three
 * requests whose replies arrive in onSuccess: trip detail, then the user's team for that trip,
 * then the trace team info that fills the views. The chain starts from initView, from every
 * onResume and from each NewTraceGroupJoinEvent, and the screen closes on any
 * CampSelectionFinshEvent.
 */
package cn.com.elnetor.app.itasktour.catchone.activity;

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
import cn.com.elnetor.app.itasktour.catchone.dialog.ActionCodeDialog;
import cn.com.elnetor.app.itasktour.cathchmore.adapter.GrabGroupListAdapter;
import cn.com.elnetor.app.itasktour.cathchmore.dialog.GrabTraceWelcomeDialog;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.TraceGroupListBean;
import cn.com.elnetor.app.itasktour.funbase.CampSelectionFinshEvent;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.NewTraceGroupJoinEvent;
import cn.com.elnetor.app.itasktour.util.ClickUtils;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.SoundManager;
import cn.com.elnetor.app.itasktour.util.SoundPlayer;
import cn.com.elnetor.app.itasktour.util.AssetSoundPlayer;

import app.net.HttpRequestHelper;

import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 捕捉一个分组列表
 */
public class GroupListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The trip whose team is shown. It is read from the extras, stays 0 when they are absent, and
     * is passed into every request of the refresh chain.
     */
    private long tripId;
    /**
     * traceStyle 1 selects the fugitive card and 2 the tracker grid; any other value leaves both
     * layouts as the layout file sets them. mCreatedType is only passed on to ActionCodeDialog.
     */
    private int traceStyle, mCreatedType;
    private CircleImageView avatar;
    private TextView nickName, oidTv,groupNumTv,groupNumTv2,enterTv;
    private RecyclerView groupListRec;
    private GrabGroupListAdapter adapter;
    private LinearLayout cancelLl,xsjc_ll;
    /**
     * data holds the raw trip JSON from the extras. tracePlayModelType is read from it in initView
     * and handed to the welcome dialog and to the grid adapter.
     */
    private String data,tracePlayModelType;
    /**
     * Non-null only while the first-visit welcome may still be showing; the 3-second timer and
     * onDestroy both dismiss it and clear the field.
     */
    private GrabTraceWelcomeDialog grabTraceWelcomeDialog;
    private RelativeLayout fugitiveRl,groupNumRl,enter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list_layout);
        ImmersionBar.with(this).statusBarDarkFont(false).navigationBarColor(R.color.main_black).init();
        // Paired with unregister in onDestroy; until then the two @Subscribe methods receive
        // events on the main thread.
        EventBus.getDefault().register(this);
        avatar = findViewById(R.id.avatar);
        nickName = findViewById(R.id.nickName);
        oidTv = findViewById(R.id.oidTv);
        groupListRec = findViewById(R.id.groupListRec);
        cancelLl = findViewById(R.id.cancelLl);
        xsjc_ll = findViewById(R.id.xsjc_ll);
        enterTv = findViewById(R.id.enterTv);
        groupNumTv = findViewById(R.id.groupNumTv);
        groupNumTv2 = findViewById(R.id.groupNumTv2);
        groupNumRl = findViewById(R.id.groupNumRl);
        fugitiveRl = findViewById(R.id.fugitiveRl);
        enter = findViewById(R.id.enter);
        cancelLl.setOnClickListener(this);
        xsjc_ll.setOnClickListener(this);
        enter.setOnClickListener(this);
        // Without extras the fields keep their defaults (0, 0, 0 and null).
        Bundle bundle = getIntent().getExtras();
        if(null != bundle){
            tripId = bundle.getLong("tripId");
            traceStyle = bundle.getInt("traceStyle");
            mCreatedType = bundle.getInt("mCreatedType");
            data = bundle.getString("data");
        }
        initView();
    }

    private void initView(){
        if(traceStyle == 1){
            fugitiveRl.setVisibility(View.VISIBLE);
            groupNumRl.setVisibility(View.GONE);
            groupListRec.setVisibility(View.GONE);
        }else if(traceStyle == 2){
            fugitiveRl.setVisibility(View.GONE);
            groupNumRl.setVisibility(View.VISIBLE);
            groupListRec.setVisibility(View.VISIBLE);
        }
        // The first-visit flag is stored per trip and user in the FIRST_RARDAR preferences: trip
        // 42 and user 7 give the key "42_7".
        SPUtils spTools = SPUtils.getInstance("FIRST_RARDAR");
        String isFirst = tripId+"_"+UserInfoBean.getMyInfo().getId();
        // On the first visit the welcome dialog is shown and the flag is set. The flag is written
        // only after show(), so a JSON failure leaves it unset and the welcome is tried again on
        // the next visit.
        if(!spTools.getBoolean(isFirst , false)){
            try {
                JSONObject jsonObject = new JSONObject(data);
                // tracePlayModelType is assigned here on the first visit, and in the branch below on
                // later visits.
                tracePlayModelType = jsonObject.optString("tracePlayModelType");
                grabTraceWelcomeDialog = new GrabTraceWelcomeDialog(this , traceStyle ,tracePlayModelType);
                grabTraceWelcomeDialog.setCancelable(true);
                grabTraceWelcomeDialog.setCanceledOnTouchOutside(true);
                grabTraceWelcomeDialog.show();
                spTools.put(isFirst , true);
                // Closes the welcome after 3000 ms unless it is already gone. The null check
                // covers a field cleared in onDestroy, and isShowing covers a dialog the user
                // dismissed by tapping.
                enter.postDelayed(() -> {
                    if (null != grabTraceWelcomeDialog && grabTraceWelcomeDialog.isShowing()) {
                        grabTraceWelcomeDialog.dismiss();
                        grabTraceWelcomeDialog = null;
                    }
                }, 3000L);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(null != data){
            try {
                tracePlayModelType = new JSONObject(data).optString("tracePlayModelType");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Starts the refresh chain. onResume starts it again, so the first display sends two
        // chains.
        HttpRequestHelper.getInstance().getSimpleTripDetail(tripId, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Dismissed here so the welcome dialog does not outlive the activity window; a pending
        // timer then finds the field null.
        if(null != grabTraceWelcomeDialog && grabTraceWelcomeDialog.isShowing()){
            grabTraceWelcomeDialog.dismiss();
            grabTraceWelcomeDialog = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scanResultEvent(CampSelectionFinshEvent e) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setNewTraceGroupJoin(NewTraceGroupJoinEvent e){
        HttpRequestHelper.getInstance().getSimpleTripDetail(tripId, this);
    }

    @Override
    public void onRequest(String url, boolean cancel, boolean show) {
        super.onRequest(url, cancel, show);
    }

    @Override
    public void onSuccess(String result, String url, int requestCode) {
        super.onSuccess(result, url, requestCode);

        // Step one of the chain: the trip detail is parsed and used to ask for the current user's
        // team.
        if (url.startsWith("api/mobile/trips/simpleTripDetail")) {
            TripBean bean = TasktourApplication.getGson().fromJson(result, TripBean.class);
            HttpRequestHelper.getInstance().getMyTeam(bean, this);
        } else if (url.startsWith("api/mobile/teams")) {
            TeamInfoBean teamInfoBean = TasktourApplication.getGson().fromJson(result, TeamInfoBean.class);
            // A null team ends the chain and leaves the views as they were.
            if (null != teamInfoBean) {
                HttpRequestHelper.getInstance().getTraceTeamInfo(tripId, teamInfoBean.getId(), this);
            }
        } else if(url.startsWith(HttpRequestHelper.traceTeamInfoUrl)){
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                if(code == 0){
                    JSONObject jsonObject_data = jsonObject.optJSONObject("data");
                    if(null != jsonObject_data){
                        if(traceStyle == 1){
                            String fugitives = jsonObject_data.optString("fugitives");
                            JSONArray jsonArray = new JSONArray(fugitives);
                            // Only the first fugitive in the array is shown.
                            JSONObject info = (JSONObject) jsonArray.get(0);
                            Glide.with(this).asBitmap().load(CommonUtil.getImagePath(info.optString("image"), null, -1))
                                    .placeholder(R.drawable.ic_default_head).error(R.drawable.ic_default_head).into(avatar);
                            nickName.setText(info.optString("name"));
                            oidTv.setText(info.optString("oid"));
                            oidTv.setBackgroundResource(R.drawable.oid_fuguitive_bac_shape);
                        }else if(traceStyle == 2){
                            String des = jsonObject_data.optString("des");
                            groupNumTv.setText(des);
                            // des is shown twice, the second time with the suffix 组: des "3" gives
                            // "3" and "3组".
                            groupNumTv2.setText(des + "组");
                            String tracker = jsonObject_data.optString("tracker");
                            List<TraceGroupListBean> list = new ArrayList<>();
                            JSONArray jsonArray = new JSONArray(tracker);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject museum = (JSONObject) jsonArray.get(i);
                                TraceGroupListBean traceGroupListBean = new TraceGroupListBean();
                                traceGroupListBean.setAvatar(museum.optString("image"));
                                traceGroupListBean.setName(museum.optString("name"));
                                traceGroupListBean.setOid(museum.optString("oid"));
                                list.add(traceGroupListBean);
                            }
                            // The grid and adapter are built on the first reply, and later replies
                            // only swap the list. The adapter therefore keeps the
                            // tracePlayModelType it was given at creation.
                            if(null == adapter){
                                groupListRec.setLayoutManager(new GridLayoutManager(this , 3));
                                adapter = new GrabGroupListAdapter(this , list , traceStyle , tracePlayModelType);
                                groupListRec.setAdapter(adapter);
                            }else{
                                adapter.setList(list);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(String errorMessage, final String url, final int requestCode) {
        super.onError(errorMessage, url, requestCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelLl:
                // A fast repeat tap, as ClickUtils judges it with an 800 ms window, is ignored.
                if (ClickUtils.isFastClick(v, 800L)) {
                    return;
                }
                finish();
                break;
            case R.id.xsjc_ll:
                // Opens the user-guide page in XsjcWebActivity through the url_key extra.
                startActivity(new Intent(this, XsjcWebActivity.class).putExtra("url_key", "https://www.appsite.example/app/www/userguide.html"));
                break;
            case R.id.enter:
                if (ClickUtils.isFastClick(v, 800L)) {
                    return;
                }
                SoundManager.getInstance(GroupListActivity.this).loadSound(R.raw.button_click);
                // A new dialog is built on each tap from the trip id, created type, style and raw
                // trip JSON.
                Dialog dialog = new ActionCodeDialog(GroupListActivity.this , tripId , mCreatedType , traceStyle ,data);
                if(!dialog.isShowing()){
                    dialog.show();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reruns the refresh chain every time the screen returns to the foreground.
        HttpRequestHelper.getInstance().getSimpleTripDetail(tripId, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops both sound players whenever the screen leaves the foreground.
        SoundPlayer.stop();
        AssetSoundPlayer.stop();
    }
}
