/*
 * Lists the user's joined trips from the local database in a rebound list, with an in-place search
 * box, search history and one dropdown that switches between sort and filter options; when the
 * database holds none, it refills the list from the server. Selecting a trip fetches its simple
 * detail, and a trip with AR tasks must first pass checkArSupport, which reads cached results in
 * MMKV and may hand off to ArSupportHelper or a Unity test screen whose result returns through
 * onActivityResult. Trips whose attribute is TRACE request permissions, then chain requests
 * through networkCallback: trip detail, then team, then a summary, each response routed by its URL
 * prefix and ending in a trace, group-list, detail or game-over screen. currentTrip and
 * currentTeam carry state between those callbacks, so the team and summary branches depend on the
 * trip detail response having set currentTrip first. Other trips open EventDetailAty.
 */
package cn.com.elnetor.app.itasktour.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.net.ApiCallback;
import app.net.HttpRequestHelper;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.catchone.activity.GameOverActivity;
import cn.com.elnetor.app.itasktour.catchone.activity.GroupListActivity;
import cn.com.elnetor.app.itasktour.catchone.activity.TraceActivity;
import cn.com.elnetor.app.itasktour.catchone.activity.TraceDetailActivity;
import cn.com.elnetor.app.itasktour.cathchmore.activity.GrabGameOverActivity;
import cn.com.elnetor.app.itasktour.cathchmore.activity.GrabGroupListActivity;
import cn.com.elnetor.app.itasktour.cathchmore.activity.GrabTraceActivity;
import cn.com.elnetor.app.itasktour.cathchmore.activity.GrabTraceDetailActivity;
import cn.com.elnetor.app.itasktour.db.DBManager;
import cn.com.elnetor.app.itasktour.event.EventDetailAty;
import cn.com.elnetor.app.itasktour.funbase.CheckARIsSupportEvent;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TraceTeamTripSummary;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.mainfrag.adapter.TripRecyclerViewAdapter;
import cn.com.elnetor.app.itasktour.util.ArSupportHelper;
import cn.com.elnetor.app.itasktour.util.ArSupportParser;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.view.PopupUtils;
import cn.com.elnetor.app.itasktour.view.SearchHistoryView;
import cn.com.elnetor.app.itasktour.view.dialog.TraceLoadingDialog;
import cn.com.elnetor.app.itasktour.view.reboyndView.ReboundRecylerView;
import cn.com.elnetor.app.itasktour.view.reboyndView.listener.OnDataRequestListener;
import cn.com.elnetor.app.itasktour.view.xtoast.XToastUtil;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.RomUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import config.AppConfig;

import listener.RefreshListener;

import com.lxj.xpopup.XPopup;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Serves as the rebound list's data-request listener and the search history's selection listener,
 * and is passed as the callback to getUserTripList; its onSuccess override parses the JSON array
 * that request returns.
 */
public class TripListActivity extends BaseActivity implements OnDataRequestListener, RefreshListener, SearchHistoryView.OnTextSelectedListener {
    private ReboundRecylerView tripListView;
    private TripRecyclerViewAdapter tripAdapter;
    private RecyclerView sortRecycler;
    private TextView sortButton;
    private TextView filterButton;
    /**
     * One adapter serves both option lists; isSortMode decides which string array it reads for
     * item count, text and click handling.
     */
    private SortFilterAdapter sortAdapter;
    /**
     * True while the dropdown shows sort options, false while it shows filter options; a button
     * that changes it calls notifyDataSetChanged afterwards so the rows are rebuilt from the other
     * array.
     */
    private boolean isSortMode;
    /**
     * Holds the option text currently chosen, set in onCreate to the first entry of its string
     * array; rows are marked selected by plain string equality with these values.
     */
    private String selectedSort;
    private String selectedFilter;

    private ImageView searchIcon;
    private EditText searchInput;
    private SearchHistoryView searchHistoryView;
    /**
     * Set by enterSearch and cleared by outSearch; onBackPressed reads it so Back leaves search
     * instead of closing the screen.
     */
    private boolean isSearching;

    /**
     * Created lazily once TRACE permissions are granted, and made non-cancellable there;
     * dismissLoadingDialog closes it at each end point of the networkCallback chain.
     */
    private TraceLoadingDialog loadingDialog;
    /**
     * Built once in onCreate; shown from onRequest of the trip selection request and dismissed
     * when that request ends.
     */
    private LoadingPopupView loadingPopup;
    /**
     * Written by the trip detail response and read by the later team and summary responses, which
     * use it without a null check.
     */
    private TripBean currentTrip;
    /**
     * Written by the team response; the summary callbacks read its isTest to derive mCreatedType.
     */
    private TeamInfoBean currentTeam;

    /**
     * Returns true when entry must stop because a popup or an availability check has taken over,
     * and false when the trip has no mega, plane or spatial task or the cached result says the
     * device supports it. Checks run in order: device blacklist, API level, cache fingerprint,
     * then the stored per-kind result. Example: a spatial-only trip with a matching fingerprint
     * and isSupportOtherAR stored as true reaches the else branch and returns false, so
     * onTripSelect continues.
     */
    private boolean checkArSupport(TripBean bean, int from) {
        if (bean.getIsHasMegaTask() || bean.getIsHasPlaneTask() || bean.getIsHasSpatialTask()) {
            // Each of the three keys defaults to false, so an absent key counts as not
            // blacklisted; only when all three are true does the unsupported popup appear here.
            boolean nsfAR = MMKV.mmkvWithID("ARBlackList").decodeBool("ARCoreBlack", false);
            boolean supportMattingAR = MMKV.mmkvWithID("ARBlackList").decodeBool("AREngineBlack", false);
            boolean supportARMotionTracker = MMKV.mmkvWithID("ARBlackList").decodeBool("ARMotionTrackerBlack", false);
            if (nsfAR && supportMattingAR && supportARMotionTracker) {
                ArSupportHelper.showArSupportPopup(this, false, from, bean);
                return true;
            }

            // Build.VERSION_CODES.O is API level 26; spatial-only trips are not held to this
            // minimum.
            if ((bean.getIsHasMegaTask() || bean.getIsHasPlaneTask()) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                ArSupportHelper.showArSupportPopup(this, false, from, bean);
                return true;
            }

            // When an "isSupportAR" key is present the whole store is wiped, removing any
            // fingerprint too, so the lookup below finds no fingerprint and falls through to
            // checkArCoreAvailability.
            if (MMKV.mmkvWithID("supportARInfo").contains("isSupportAR")) {
                MMKV.mmkvWithID("supportARInfo").clearAll();
            }

            //只要点击进入则表明现在有特殊AR的限制。
            MMKV.mmkvWithID("supportARInfo").encode("isHasSpecialARTask", true);


            // The stored fingerprint lives in the same store under the key "supportARInfo"; it is
            // compared with a freshly built one below.
            String supportInfo = MMKV.mmkvWithID("supportARInfo").decodeString("supportARInfo");
            if (!StringUtils.isEmpty(supportInfo)) {
                // Fingerprint is the SDK version name, the ROM name, this app's version code and
                // the version code of the com.google.ar.core package, joined with underscores; any
                // change, such as an app update, makes the case-insensitive comparison fail and
                // the cache is discarded.
                String supportStr = DeviceUtils.getSDKVersionName() + "_" + RomUtils.getRomInfo().getName() + "_" +
                        AppUtils.getAppVersionCode() + "_" +
                        AppUtils.getAppVersionCode("com.google.ar.core");
                if (supportStr.equalsIgnoreCase(supportInfo)) {
                    //AR信息已经获取到了
                    boolean mMegaMachine = MMKV.mmkvWithID("supportARInfo").contains("isSupportMegaAR");
                    boolean mOtherMachine = MMKV.mmkvWithID("supportARInfo").contains("isSupportOtherAR");
                    // Mega tasks use the isSupportMegaAR result; trips with only plane or spatial
                    // tasks use isSupportOtherAR.
                    if (bean.getIsHasMegaTask()) {
                        if (!mMegaMachine) {
                            ArSupportHelper.checkArCoreAvailability(this, from, bean);
                            return true;
                        }
                        //机型支持MEGA
                        boolean isSupport = MMKV.mmkvWithID("supportARInfo").decodeBool("isSupportMegaAR");
                        if (!isSupport) {
                            ArSupportHelper.showArSupportPopup(this, false, from, bean);
                        }

                        // Negating the stored result makes an unsupported device return true after
                        // its popup, and a supported one return false so entry proceeds.
                        return !isSupport;
                    } else {
                        if (!mOtherMachine) {
                            ArSupportHelper.checkArCoreAvailability(this, from, bean);
                            return true;
                        }
                        boolean isSupport = MMKV.mmkvWithID("supportARInfo").decodeBool("isSupportOtherAR");
                        if (!isSupport) {
                            ArSupportHelper.showArSupportPopup(this, false, from, bean);
                        }
                        return !isSupport;
                    }
                } else {
                    //旧信息直接删除，走新的流程
                    MMKV.mmkvWithID("supportARInfo").clearAll();
                    ArSupportHelper.checkArCoreAvailability(this, from, bean);
                    return true;
                }
            } else {
                // No fingerprint stored yet, including right after the wipe above, so the
                // availability check must run before entry.
                ArSupportHelper.checkArCoreAvailability(this, from, bean);
                return true;
            }
        }

        // Trips without any of the three AR task kinds skip every check.
        return false;
    }

    /**
     * The null check covers paths where no TRACE trip was opened and the dialog was never created;
     * isShowing avoids dismissing twice when several branches call this in sequence.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The "app" argument goes with the trip id; the response is handled by networkCallback in its
     * simpleTripDetail branch.
     */
    private void fetchTripDetail(TripBean trip) {
        HttpRequestHelper.getInstance().getSimpleTripDetailFrom(String.valueOf(trip.getId()), "app", networkCallback);
    }

    /**
     * Shared by the trip detail, team and finished-chase summary requests; onSuccess dispatches on
     * the request URL prefix, while bad network and errors only close the loading dialog.
     */
    private ApiCallback networkCallback = new ApiCallback() {
        @Override
        public void onBadNetwork(String url) {
            dismissLoadingDialog();
        }

        @Override
        public void onError(String responseString, String url, int code) {
            dismissLoadingDialog();
        }

        @Override
        public void onRequest(String url, boolean once, boolean update) {

        }

        @Override
        public void onSuccess(String responseString, String requestUrl, int code) {
            // First step of the chain: the simplified trip detail fetched after permissions were
            // granted.
            if (requestUrl.startsWith("api/mobile/trips/simpleTripDetail")) {
                // A null parse result ends the chain here with the dialog closed.
                currentTrip = TasktourApplication.getGson().fromJson(responseString, TripBean.class);
                if (currentTrip == null) {
                    dismissLoadingDialog();
                    return;
                }
                // A positive team id sends the same callback on to getMyTeam, whose response lands
                // in the teams branch below; otherwise the user has no team and sees the detail
                // screen.
                if (currentTrip.getMyTeamId() > 0) {
                    HttpRequestHelper.getInstance().getMyTeam(currentTrip, networkCallback);
                } else {
                    // traceType 0 opens the single-target trace detail screen and 1 the grab
                    // variant; the raw response is forwarded as "data".
                    int traceType = currentTrip.getTraceType();
                    //isBeforeTripTest 为true 表示体验的是测试活动
                    Intent it = new Intent();

                    if (traceType == 0) {
                        it.setClass(TripListActivity.this, TraceDetailActivity.class);
                    } else if (traceType == 1) {
                        it.setClass(TripListActivity.this, GrabTraceDetailActivity.class);
                    }

                    // mCreatedType is 1 for a test trip and 0 otherwise; in the teams branch it
                    // comes from the team's isTest instead.
                    it.putExtra("mCreatedType", currentTrip.isBeforeTripTest() ? 1 : 0);
                    it.putExtra("data", responseString);
                    startActivity(it);
                    dismissLoadingDialog();
                }
            } else if (requestUrl.startsWith("api/mobile/teams")) {
                // Second step: the user's team for currentTrip, which was set by the detail
                // response.
                currentTeam = TasktourApplication.getGson().fromJson(responseString, TeamInfoBean.class);
                if (currentTeam == null) {
                    dismissLoadingDialog();
                    return;
                }
                // Derived from the team: a test team gives 1, any other 0; the value also drives
                // AppConfig's isFormal below.
                int mCreatedType = currentTeam.isTest() ? 1 : 0;
                //0 或者 -1 都是表示为没有
                if (currentTrip.getMyTeamId() <= 0) {
                    int traceType = currentTrip.getTraceType();
                    Intent it = new Intent();
                    if (traceType == 0) {
                        it.setClass(TripListActivity.this, TraceDetailActivity.class);
                    } else if (traceType == 1) {
                        it.setClass(TripListActivity.this, GrabTraceDetailActivity.class);
                    }
                    it.putExtra("mCreatedType", mCreatedType);
                    it.putExtra("data", responseString);
                    startActivity(it);
                    dismissLoadingDialog();
                    return;
                }

                //1.更新本地数据库的活动名称
                try {
                    // A database failure is only printed, so a failed name update does not stop
                    // entering the trip.
                    DBManager.getInsatance().updateTripName(currentTrip, currentTrip.getTitle());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //2.存储当前活动
                if (mCreatedType == 0) {
                    // Non-test teams mark the session as formal.
                    AppConfig.getInstance().isFormal = true;
                } else {
                    AppConfig.getInstance().isFormal = false;
                }
                // Stored globally so the trace screens can read the current trip from AppConfig as
                // well as from the extras.
                AppConfig.getInstance().currentTrip = currentTrip;


                //3.进入采集页面
                if (currentTrip.getTraceType() == 0) {
                    if (currentTrip.getFinish()) {
                        // Uses networkCallback, so the response arrives in the
                        // trace-team-trip-summary branch, which opens the game-over screen.
                        HttpRequestHelper.getInstance().getTraceTeamTripSummary(currentTrip, currentTeam, 0, networkCallback);
                        return;
                    }
                    //需要判断比分结束的接口
                    if (!SPUtils.getInstance("TRACE_COMMAND").getBoolean(currentTrip.getId() + "_" + UserInfoBean.getMyInfo().getId(), false)) {
                        //需要比分
                        HttpRequestHelper.getInstance().getTraceTeamTripSummary(currentTrip, currentTeam, 0, new ApiCallback() {
                            @Override
                            public void onBadNetwork(String url) {
                                dismissLoadingDialog();
                            }

                            @Override
                            public void onError(String responseString, String url, int code) {
                                dismissLoadingDialog();
                            }

                            @Override
                            public void onRequest(String url, boolean once, boolean update) {

                            }

                            @Override
                            public void onSuccess(String responseString, String requestUrl, int code) {
                                // Reached when TRACE_COMMAND holds no true flag under
                                // "<tripId>_<userId>", for example "12_7" for trip 12 and user 7;
                                // the summary's myType is forwarded to the group list as
                                // traceStyle.
                                TraceTeamTripSummary traceTeamTripSummary = new Gson().fromJson(responseString, TraceTeamTripSummary.class);
                                // Only code 0 opens a screen; any other code just closes the
                                // dialog below.
                                if (traceTeamTripSummary.getCode() == 0) {
                                    TraceTeamTripSummary.DataBean data = traceTeamTripSummary.getData();
                                    int traceType = data.getMyType();
                                    Intent it = new Intent();
                                    if (currentTrip.getTraceType() == 1) {
                                        it.setClass(TripListActivity.this, GrabGroupListActivity.class);
                                    } else if (currentTrip.getTraceType() == 0) {
                                        it.setClass(TripListActivity.this, GroupListActivity.class);
                                    }
                                    it.putExtra("tripId", currentTrip.getId());
                                    it.putExtra("traceStyle", traceType);
                                    it.putExtra("mCreatedType", mCreatedType);
                                    // The trip is sent as JSON built by a fresh Gson instance
                                    // rather than as a parcelable extra.
                                    it.putExtra("data", new Gson().toJson(currentTrip));
                                    startActivity(it);
                                }
                                dismissLoadingDialog();
                            }
                        });
                        return;
                    }
                    // Flag already set: the trace screen opens directly, receiving trip and team
                    // both through AppConfig and as intent extras.
                    AppConfig.getInstance().putData("bundle.trip", currentTrip); // 当前活动
                    AppConfig.getInstance().putData("bundle.my.team", currentTeam); // 当前队伍

                    Intent it = new Intent();
                    if (currentTrip.getTraceType() == 0) {
                        it.setClass(TripListActivity.this, TraceActivity.class);
                    } else if (currentTrip.getTraceType() == 1) {
                        it.setClass(TripListActivity.this, GrabTraceActivity.class);
                    }
                    it.putExtra("mCreatedType", mCreatedType);
                    it.putExtra("bundle.trip", currentTrip); // 当前活动
                    it.putExtra("bundle.my.team", currentTeam);
                    // The trip's mapStyle is passed along so the trace screen can pick its map.
                    it.putExtra("mapStyle", currentTrip.getMapStyle());
                    startActivity(it);
                    dismissLoadingDialog();

                } else if (currentTrip.getTraceType() == 1) {
                    //是否结束，如果现在活动已经结束就进入结束，如果活动尚未结束就进入抓捕页面即可
                    HttpRequestHelper.getInstance().getFugitiveTeamTripSummary(currentTrip, currentTeam, 0, new ApiCallback() {
                        // Grab trips (traceType 1) always fetch the fugitive summary first,
                        // finished or not, and choose the screen from it.
                        @Override
                        public void onBadNetwork(String url) {
                            dismissLoadingDialog();
                        }

                        @Override
                        public void onError(String responseString, String url, int code) {
                            dismissLoadingDialog();
                        }

                        @Override
                        public void onRequest(String url, boolean once, boolean update) {

                        }

                        @Override
                        public void onSuccess(String responseString, String requestUrl, int code) {
                            // Logs the raw summary response at error level.
                            com.blankj.utilcode.util.LogUtils.e(responseString);
                            TraceTeamTripSummary traceTeamTripSummary = new Gson().fromJson(responseString, TraceTeamTripSummary.class);
                            if (traceTeamTripSummary.getCode() == 0) {
                                TraceTeamTripSummary.DataBean data = traceTeamTripSummary.getData();
                                // myType from the summary selects the case: 1 and 2 are handled
                                // below, any other value only closes the dialog.
                                int traceType = data.getMyType();
                                List<TraceTeamTripSummary.DataBean.FugitivesBean> fugitives = data.getFugitives();
                                //如果活动已经结束，就进入活动结束页面
                                if (currentTrip.getFinish()) {
                                    // A finished grab trip goes straight to the game-over screen
                                    // whatever myType says.
                                    AppConfig.getInstance().putData("bundle.trip", currentTrip); // 当前活动
                                    AppConfig.getInstance().putData("bundle.my.team", currentTeam); // 当前队伍
                                    int mCreatedType = currentTeam.isTest() ? 1 : 0;
                                    Intent it = new Intent();
                                    it.setClass(TripListActivity.this, GrabGameOverActivity.class);
                                    it.putExtra("traceType", traceType);
                                    it.putExtra("mCreatedType", mCreatedType);
                                    startActivity(it);
                                    dismissLoadingDialog();
                                } else {
                                    // myType 1: the current user is looked up in the fugitives
                                    // list by user id; status 0 or 1 leads to the group list or
                                    // trace screen, any other status to game over, and if the user
                                    // is not listed no screen opens.
                                    if (traceType == 1) {
                                        if (fugitives != null && fugitives.size() > 0) {
                                            for (TraceTeamTripSummary.DataBean.FugitivesBean fugitive : fugitives) {
                                                // The user id is unboxed with intValue before
                                                // comparing with the fugitive's int id.
                                                if (fugitive.getUserId() == UserInfoBean.getMyInfo().getId().intValue()) {
                                                    if (fugitive.getStatus() == 0 || fugitive.getStatus() == 1) {
                                                        //直接进入抓捕页面
                                                        if (!SPUtils.getInstance("TRACE_COMMAND").getBoolean(currentTrip.getId() + "_" + UserInfoBean.getMyInfo().getId(), false)) {
                                                            //需要比分
                                                            Intent it = new Intent();
                                                            // Same TRACE_COMMAND check as the chase path:
                                                            // without the flag the group list opens first.
                                                            it.setClass(TripListActivity.this, GrabGroupListActivity.class);
                                                            it.putExtra("tripId", currentTrip.getId());
                                                            it.putExtra("traceStyle", traceType);
                                                            it.putExtra("mCreatedType", mCreatedType);
                                                            it.putExtra("data", new Gson().toJson(currentTrip));
                                                            startActivity(it);
                                                            dismissLoadingDialog();
                                                            // Returning here skips the trailing dismiss calls,
                                                            // which is why the dialog is closed just before.
                                                            return;
                                                        }
                                                        AppConfig.getInstance().putData("bundle.trip", currentTrip); // 当前活动
                                                        AppConfig.getInstance().putData("bundle.my.team", currentTeam); // 当前队伍

                                                        Intent it = new Intent();
                                                        it.setClass(TripListActivity.this, GrabTraceActivity.class);

                                                        it.putExtra("mCreatedType", mCreatedType);
                                                        it.putExtra("bundle.trip", currentTrip); // 当前活动
                                                        it.putExtra("bundle.my.team", currentTeam);
                                                        it.putExtra("mapStyle", currentTrip.getMapStyle());
                                                        startActivity(it);
                                                        dismissLoadingDialog();
                                                    } else {
                                                        //被捉了
                                                        AppConfig.getInstance().putData("bundle.trip", currentTrip); // 当前活动
                                                        AppConfig.getInstance().putData("bundle.my.team", currentTeam); // 当前队伍
                                                        int mCreatedType = currentTeam.isTest() ? 1 : 0;
                                                        Intent it = new Intent();
                                                        it.setClass(TripListActivity.this, GrabGameOverActivity.class);
                                                        it.putExtra("traceType", traceType);
                                                        it.putExtra("mCreatedType", mCreatedType);
                                                        startActivity(it);
                                                    }
                                                    // Stops at the first fugitive entry matching the
                                                    // user, so a duplicate entry is never considered.
                                                    break;
                                                }
                                            }
                                        }
                                        // Closes the dialog after the loop, covering the not-found
                                        // case and the game-over case, which do not close it
                                        // themselves.
                                        dismissLoadingDialog();
                                    } else if (traceType == 2) {
                                        //当前队员还没有显示队伍
                                        if (!SPUtils.getInstance("TRACE_COMMAND").getBoolean(currentTrip.getId() + "_" + UserInfoBean.getMyInfo().getId(), false)) {
                                            //需要比分
                                            Intent it = new Intent();
                                            // myType 2 without the TRACE_COMMAND flag opens the
                                            // group list whatever the fugitives list holds.
                                            it.setClass(TripListActivity.this, GrabGroupListActivity.class);
                                            it.putExtra("tripId", currentTrip.getId());
                                            it.putExtra("traceStyle", traceType);
                                            it.putExtra("mCreatedType", mCreatedType);
                                            it.putExtra("data", new Gson().toJson(currentTrip));
                                            startActivity(it);
                                            dismissLoadingDialog();
                                            return;
                                        }
                                        // With the flag set, the trace screen opens only when at
                                        // least one fugitive exists; an empty or null list shows a
                                        // toast instead.
                                        if (fugitives != null && fugitives.size() > 0) {
                                            AppConfig.getInstance().putData("bundle.trip", currentTrip); // 当前活动
                                            AppConfig.getInstance().putData("bundle.my.team", currentTeam); // 当前队伍

                                            Intent it = new Intent();
                                            it.setClass(TripListActivity.this, GrabTraceActivity.class);
                                            it.putExtra("mCreatedType", mCreatedType);
                                            it.putExtra("bundle.trip", currentTrip); // 当前活动
                                            it.putExtra("bundle.my.team", currentTeam);
                                            it.putExtra("mapStyle", currentTrip.getMapStyle());

                                            startActivity(it);
                                        } else {
                                            XToastUtil.showTraceTextToast(TripListActivity.this, "活动中无逃亡者");
                                        }
                                        dismissLoadingDialog();
                                    }
                                }
                            }
                            // Final close covers a non-zero response code; when a branch already
                            // closed it, dismissLoadingDialog sees it is not showing and does
                            // nothing.
                            dismissLoadingDialog();
                        }
                    });
                }
            } else if (requestUrl.startsWith("api/mobile/trace-team-trip-summary") || requestUrl.startsWith("api/mobile/manyFugitives/trace-team-trip-summary")) {
                // Third step for finished chase trips; both summary URL prefixes are handled
                // alike, and trip and team are stored in AppConfig before the code is checked.
                AppConfig.getInstance().putData("bundle.trip", currentTrip); // 当前活动
                AppConfig.getInstance().putData("bundle.my.team", currentTeam); // 当前队伍

                TraceTeamTripSummary traceTeamTripSummary = new Gson().fromJson(responseString, TraceTeamTripSummary.class);
                if (traceTeamTripSummary.getCode() == 0) {
                    TraceTeamTripSummary.DataBean data = traceTeamTripSummary.getData();
                    int traceType = data.getMyType();
                    int mCreatedType = currentTeam.isTest() ? 1 : 0;
                    // Starts aimed at GameOverActivity; the trip's traceType then picks the chase
                    // or grab game-over screen.
                    Intent it = new Intent(TripListActivity.this, GameOverActivity.class);
                    if (currentTrip.getTraceType() == 0) {
                        it.setClass(TripListActivity.this, GameOverActivity.class);
                    } else if (currentTrip.getTraceType() == 1) {
                        it.setClass(TripListActivity.this, GrabGameOverActivity.class);
                    }
                    // The summary's myType is sent as "traceType", which differs from the trip's
                    // own traceType used above.
                    it.putExtra("traceType", traceType);
                    it.putExtra("mCreatedType", mCreatedType);
                    startActivity(it);
                }
                dismissLoadingDialog();
            }
        }
    };
    /**
     * Orders trips by getId, so trips sharing an id count as one and the first inserted is kept;
     * example: ids 9, 4, 9 yield a set holding 4 then 9.
     */
    private static TreeSet<TripBean> createSortedTripSet() {
        return new TreeSet<>(Comparator.comparing(TripBean::getId));
    }

    /**
     * Runs when the search input gains focus; if a filter other than the all_status string is
     * active, it switches back to position 0 and updates the button text before showing history
     * and input.
     */
    private void enterSearch() {
        isSearching = true;

        if (!selectedFilter.equals(getString(R.string.all_status))) {
            selectedFilter = getString(R.string.all_status);
            tripAdapter.filterTrips(0);
            filterButton.setText(R.string.all_status);
        }

        searchHistoryView.setVisibility(View.VISIBLE);
        searchInput.setVisibility(View.VISIBLE);
        searchInput.setText("");

        //弹出输入框
        searchInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(searchInput, 0);
                }
            }
        }, 300);
        // Rebound is turned off during search and turned back on by initData when search ends.
        tripListView.setDisableRebound(true);
    }

    /**
     * Built once from onCreate; trip selection shows and hides this same instance.
     */
    private void initLoadingPopup() {
        // The cast truncates. A value of 1080 from ScreenUtils.getScreenWidth() gives 259 (from 259.2). The same width
        // and height appear twice in the builder.
        final int loadingWidth = (int) (ScreenUtils.getScreenWidth() * 0.24);
        final int loadingHeight = com.lxj.xpopup.util.XPopupUtils.dp2px(this, 102.72f);
        // Back dismisses the popup but touches outside it do not; asLoading with a null title
        // inflates the custom loading layout.
        loadingPopup = new XPopup.Builder(this)
                .popupWidth(loadingWidth)
                .maxWidth(loadingHeight)
                .popupHeight(loadingWidth)
                .maxHeight(loadingHeight)
                .shadowBgColor(Color.parseColor("#40000000"))
                .hasShadowBg(false)
                .dismissOnBackPressed(true)
                .dismissOnTouchOutside(false)
                .isLightStatusBar(true)
                .isViewMode(false)
                .asLoading(null, R.layout.xpopup_loading_dialog);
    }

    /**
     * Runs on every onResume and after leaving search, reloading the list from the local database;
     * an empty or null result triggers a server reload through onResetDataRequest.
     */
    private void initData() {
        tripListView.setDisableRebound(false);
        List<TripBean> joinedTrips = DBManager.getInsatance().getAllTripByType("MY_JOINED");
        if (joinedTrips != null && joinedTrips.size() > 0) {
            // 按 id 去重
            List<TripBean> noDupTrips = joinedTrips.stream().collect(
                    Collectors.collectingAndThen(Collectors.toCollection(TripListActivity::createSortedTripSet), ArrayList::new)
            );
            tripAdapter.resetData(noDupTrips);
        } else {
            onResetDataRequest();
        }
    }

    /**
     * Reverses enterSearch and reloads the full list through initData, which also re-enables
     * rebound.
     */
    private void outSearch() {
        isSearching = false;
        searchInput.clearFocus();
        // setText fires afterTextChanged, which makes the history visible, so hiding the history
        // must come after this call.
        searchInput.setText("");
        searchHistoryView.setVisibility(View.GONE);
        // Resets the icon after the clear as well, since the icon is only swapped while the text
        // changes.
        searchIcon.setImageResource(R.drawable.ic_search);
        searchIcon.setVisibility(View.VISIBLE);

        //收起输入框
        searchInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }, 300);
        initData();
    }

    /**
     * Queries the local database only, with the keyword as typed, and hands the result to the
     * adapter; the keyword is added to history even when nothing matches.
     */
    private void startSearch(String searchKeyword) {
        // Puts the cursor at the end of the text, which matters when the text was set from a
        // history entry.
        searchInput.setSelection(searchInput.getText().length());

        List<TripBean> searchResult =
                DBManager.getInsatance().queryTripsByTypeAndKeyWord("MY_JOINED", searchKeyword);
        tripAdapter.resetData(searchResult);
        // Hidden after the data change because setting the text earlier made the history visible
        // again.
        searchHistoryView.setVisibility(View.GONE);
        searchHistoryView.addOneSearchHistory(searchKeyword);
    }

    /**
     * Flag 3 reruns the whole selection for the trip, including the OTA, base-trip and
     * checkArSupport checks; flag 4 opens the Unity test screen for request code 10000; any other
     * flag is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkARIsSupportEvent(CheckARIsSupportEvent event) {
        int from = event.getFlag();
        if (from == 3) {
            TripBean tripBean = event.getTripBean();
            if (tripBean != null) {
                onTripSelect(tripBean);
            }
        } else if (from == 4) {
            TripBean tripBean = event.getTripBean();
            //打开Unity页面
            if (tripBean == null) {
                ToastUtil.show("活动数据为空");
                return;
            }
            // Passes the trip's AR task flags, asset info, user id and server URL, plus the trip
            // itself as "checkTrip" so the result can name the same trip.
            Intent mtx3dIt = new Intent(this, UnityPlayerTestActivity.class);
            mtx3dIt.putExtra("assetInfo", tripBean.getArMegaScanInfo());
            mtx3dIt.putExtra("isHasMegaTask", tripBean.getIsHasMegaTask());
            mtx3dIt.putExtra("isHasPlaneTask", tripBean.getIsHasPlaneTask());
            mtx3dIt.putExtra("isHasSpatialTask", tripBean.getIsHasSpatialTask());
            mtx3dIt.putExtra("from", event.getFrom());
            mtx3dIt.putExtra("USER_ID", UserInfoBean.getMyInfo().getId());
            mtx3dIt.putExtra("SERVER_URL", HttpRequestHelper.baseUrl);
            mtx3dIt.putExtra("checkTrip", tripBean);
            startActivityForResult(mtx3dIt, 10000);
        }
    }
    /**
     * Handles only request 10000; a cancelled result or missing data leaves the cache untouched.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10000) {
            if (resultCode != RESULT_OK) {
                return;
            }

            if (data == null) {
                return;
            }

            String msg = data.getStringExtra("msg");
            int from = data.getIntExtra("from", -1);
            TripBean checkTrip = data.getParcelableExtra("checkTrip");

            // The "msg" extra is parsed into three support values, each stored in the
            // supportARInfo store before the popup shows.
            ArSupportParser.ArSupportResult result = ArSupportParser.parse(msg);
            MMKV.mmkvWithID("supportARInfo").encode("supportAR", result.supportAR);
            MMKV.mmkvWithID("supportARInfo").encode("supportAREngine", result.supportAREngine);
            MMKV.mmkvWithID("supportARInfo").encode("supportARCore", result.supportARCore);
            // The popup reports support whenever supportAR is anything other than the literal
            // "None"; "from" defaults to -1 when the extra is absent.
            ArSupportHelper.showArSupportPopup(this, !"None".equals(result.supportAR), from, checkTrip);
            com.blankj.utilcode.util.LogUtils.e(result.toString());
        }
    }


    /**
     * Back while searching only leaves search; a second Back closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (isSearching) {
            outSearch();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sets up views and listeners; the loading popup and the selected sort and filter values exist
     * before any click can reach code that reads them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_list);

        // This call is paired with EventBus.getDefault().unregister(this) in onDestroy.
        EventBus.getDefault().register(this);
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .navigationBarColor(R.color.main_black)
                .init();

        initLoadingPopup();

        tripListView = findViewById(R.id.trip_list);
        tripAdapter = new TripRecyclerViewAdapter(this);
        tripListView.setAdapter(tripAdapter);
        // The rebound list calls back into onResetDataRequest and onDataFinished through this
        // listener.
        tripListView.setOnDataRequestListener(this);

        sortRecycler = findViewById(R.id.sort_recycle);
        sortRecycler.setLayoutManager(new LinearLayoutManager(this));
        sortAdapter = new SortFilterAdapter();
        sortRecycler.setAdapter(sortAdapter);

        sortButton = findViewById(R.id.sort);
        filterButton = findViewById(R.id.filter);

        selectedSort = getResources().getStringArray(R.array.tripsortitem)[0];
        selectedFilter = getResources().getStringArray(R.array.tripfilteitem)[0];

        // Three cases: dropdown hidden shows sort options; dropdown showing sort hides it;
        // dropdown showing filter switches to sort in place without closing.
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sortRecycler.getVisibility() == View.GONE) {
                    isSortMode = true;
                    sortRecycler.setVisibility(View.VISIBLE);
                    sortAdapter.notifyDataSetChanged();
                } else if (isSortMode) {
                    sortRecycler.setVisibility(View.GONE);
                } else {
                    isSortMode = true;
                    sortAdapter.notifyDataSetChanged();
                }
            }
        });

        // Mirror of the sort button: hidden shows filter options, showing sort switches to filter
        // in place, showing filter hides it.
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sortRecycler.getVisibility() == View.GONE) {
                    isSortMode = false;
                    sortRecycler.setVisibility(View.VISIBLE);
                    sortAdapter.notifyDataSetChanged();
                } else if (isSortMode) {
                    isSortMode = false;
                    sortAdapter.notifyDataSetChanged();
                } else {
                    sortRecycler.setVisibility(View.GONE);
                }
            }
        });

        searchHistoryView = findViewById(R.id.search_history_view);
        searchHistoryView.setVisibility(View.GONE);
        searchHistoryView.setOnTextSelectedListener(this);
        ImageView backButton = findViewById(R.id.back);
        searchIcon = findViewById(R.id.search);
        searchInput = findViewById(R.id.search_input);
        RelativeLayout titleRootView = (RelativeLayout) findViewById(R.id.toolbarroot);

        // Only gaining focus matters; losing focus does nothing here, and outSearch clears focus
        // itself.
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (view instanceof EditText) {
                    if (hasFocus) {
                        enterSearch();
                    }
                }
            }
        });


        // The icon acts as a clear button while text is present; tapping it empties the input and
        // shows history but does not leave search mode.
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
                searchHistoryView.setVisibility(View.VISIBLE);
            }
        });

        // Only the keyboard's search action runs a search; true is returned for every action, so
        // other actions are consumed without effect.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchKeyword = textView.getText().toString();

                    startSearch(searchKeyword);
                    return true;
                }
                return true;
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String searchKeyword = editable.toString();
                if (!StringUtils.isEmpty(searchKeyword)) {
                    searchIcon.setImageResource(R.drawable.ic_search_cancel);
                } else {
                    searchIcon.setImageResource(R.drawable.ic_search);
                }
                searchHistoryView.setVisibility(View.VISIBLE);
            }
        });
        // Routed through onBackPressed so the back arrow also leaves search before closing the
        // screen.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Forwards the adapter's more-data flag to the rebound list so it can stop asking for pages.
     */
    @Override
    public void onDataFinished(boolean hasMore) {
        tripListView.setHasMoreData(hasMore);
    }

    /**
     * Pairs with the EventBus registration in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRequestMoreDataRequest(int page, int pagesize) {

    }

    /**
     * Removes the local MY_JOINED trips before asking the server, so the response saved in
     * onSuccess replaces them.
     */
    @Override
    public void onResetDataRequest() {
        DBManager.getInsatance().deleteAllLocalTrip("MY_JOINED");
        HttpRequestHelper.getInstance().getUserTripList(false, this);
    }

    /**
     * Reloads from the database on every return to the screen, so trips saved elsewhere appear
     * here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    /**
     * Parses the trip list response; each trip gets index page * pagesize + i (page 2, pagesize
     * 10, fourth item gives 23) and the MY_JOINED local type.
     */
    @Override
    public void onSuccess(String responseString, String requestUrl, int code) {
        super.onSuccess(responseString, requestUrl, code);

        List<TripBean> tempList = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(responseString);
            int count = array.length();
            int page = tripAdapter.getPage();
            int pagesize = tripAdapter.getPagesize();
            for (int i = 0; i < count; i++) {
                JSONObject json = array.optJSONObject(i);
                TripBean trip = TasktourApplication.getGson().fromJson(json.toString(), TripBean.class);
                trip.setIndex(page * pagesize + i);
                trip.setLocalType("MY_JOINED");
                // Skips trips the adapter already holds, as judged by TripBean's equals, and any
                // whose attribute is exactly "OTA".
                if (!tripAdapter.getDataList().contains(trip) && !"OTA".equals(trip.getAttribute())) {
                    tempList.add(trip);
                }
            }
            // Only the collected trips go to the adapter and the database; a JSON error is printed
            // and leaves both unchanged.
            tripAdapter.resetData(tempList);
            DBManager.getInsatance().saveTrips(tempList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posted to the input's queue; setting the text shows the history through afterTextChanged,
     * and startSearch then hides it again.
     */
    @Override
    public void onTextSelected(String searchInputValue) {
        if (searchInput != null) {
            searchInput.post(() -> {
                searchInput.setText(searchInputValue);
                startSearch(searchInputValue);
            });
        }
    }

    /**
     * Entry point for opening a trip: OTA trips are refused at once, others are fetched by id with
     * loadingPopup shown while the request runs.
     */
    @Override
    public void onTripSelect(TripBean trip) {
        if ("OTA".equalsIgnoreCase(trip.getAttribute())) {
            ToastUtil.show("该活动类型已不受支持");
            return;
        }
        HttpRequestHelper.getInstance().getSimpleTripDetailById(String.valueOf(trip.getId()), new ApiCallback() {
            @Override
            public void onBadNetwork(String url) {
                // The dismissal is posted with runOnUiThread so the popup is touched on the main
                // thread.
                runOnUiThread(() -> {
                    loadingPopup.dismiss();
                });
            }

            @Override
            public void onError(String responseString, String url, int code) {
                runOnUiThread(() -> {
                    loadingPopup.dismiss();
                });
                // The toast is shown directly, outside the posted block.
                ToastUtil.show("请求数据失败");
            }

            @Override
            public void onRequest(String url, boolean once, boolean update) {
                if (!loadingPopup.isShow()) {
                    loadingPopup.show();
                }
            }

            @Override
            public void onSuccess(String responseString, String requestUrl, int code) {
                runOnUiThread(() -> {
                    loadingPopup.dismiss();
                });

                //进入活动
                TripBean tempTrip = TasktourApplication.getGson().fromJson(responseString, TripBean.class);
                //如果是基础活动需要判断
                if (TripBean.PLATFORM_BASIC.equals(tempTrip.getPlatform())) {
                    if (!tempTrip.isCanIntoBase()) {
                        ToastUtil.show(getString(R.string.base_trip_not_be));
                        return;
                    }
                }
                // The argument 2 tags where the check came from; true means a popup or
                // availability check has taken over, and a later CheckARIsSupportEvent with flag 3
                // can call onTripSelect again.
                if (checkArSupport(tempTrip, 2)) {
                    return;
                }

                // Saved before branching, so both the TRACE and event paths see it in AppConfig.
                AppConfig.getInstance().saveTrip(tempTrip);

                if ("TRACE".equalsIgnoreCase(tempTrip.getAttribute())) {
                    // TRACE trips need audio, location, storage and Bluetooth permissions before
                    // the detail chain in networkCallback starts.
                    XXPermissions.with(TripListActivity.this)
                            .permission(Manifest.permission.RECORD_AUDIO)  //录音
                            .permission(Manifest.permission.ACCESS_FINE_LOCATION)  //定位
                            .permission(Manifest.permission.ACCESS_COARSE_LOCATION)  //粗略位置
                            .permission(Manifest.permission.READ_EXTERNAL_STORAGE)  //读取存储空间
                            .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)  //写入存储空间
                            .permission(Manifest.permission.BLUETOOTH_SCAN)
                            .permission(Manifest.permission.BLUETOOTH_CONNECT)
                            .request(new OnPermissionCallback() {

                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    // The chain starts only when every requested permission is
                                    // granted; partial grants return without showing anything.
                                    if (!all) {
                                        return;
                                    }
                                    if (loadingDialog == null) {
                                        loadingDialog = new TraceLoadingDialog(TripListActivity.this);
                                    }
                                    if (!loadingDialog.isShowing()) {
                                        loadingDialog.show();
                                    }
                                    // Made non-cancellable so Back and outside touches cannot
                                    // close it while the chain runs; only dismissLoadingDialog
                                    // closes it.
                                    loadingDialog.setCancelable(false);
                                    loadingDialog.setCanceledOnTouchOutside(false);
                                    fetchTripDetail(tempTrip);
                                }

                                @Override
                                public void onDenied(List<String> permissions, boolean never) {
                                    OnPermissionCallback.super.onDenied(permissions, never);
                                    // The denied permissions and the never flag go to the refusal
                                    // dialog after the library's default handling.
                                    PopupUtils.showPermissionRefuseDialog(TripListActivity.this, permissions, never);
                                }
                            });
                } else {
                    // Non-trace trips clear the global current trip and open the event detail
                    // screen by id.
                    AppConfig.getInstance().currentTrip = null;
                    EventDetailAty.start2(TripListActivity.this, String.valueOf(tempTrip.getId()));
                }
            }
        });
    }

    /**
     * Shows either sort or filter options from string arrays, rereading the array for each count
     * and bind; picking a row updates the selection, the trip adapter and the button text, then
     * closes the dropdown.
     */
    private class SortFilterAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.trip_sort_item, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        @SuppressLint("RecyclerView")
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Safe to cast only because onCreateViewHolder always builds this activity's
            // ViewHolder.
            ViewHolder sortItemViewHolder = (ViewHolder) holder;
            // Read once per bind and captured by the click listener, so a click acts on the option
            // bound to this row.
            String option = getOptionText(position);

            sortItemViewHolder.itemRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isSortMode) {
                        // Choosing the option already selected changes nothing but still closes
                        // the dropdown.
                        if (!option.equals(selectedSort)) {
                            selectedSort = option;
                            // The trip adapter receives the row position, not the text, so the
                            // order of R.array.tripsortitem defines each sort.
                            tripAdapter.sortTrips(position);
                            sortButton.setText(selectedSort);
                            SortFilterAdapter.this.notifyDataSetChanged();
                        }
                        sortRecycler.setVisibility(View.GONE);
                    } else {
                        if (!option.equals(selectedFilter)) {
                            selectedFilter = option;

                            // Filter position 0 keeps rebound enabled; every other filter disables
                            // it.
                            if (position == 0) {
                                tripListView.setDisableRebound(false);
                            } else {
                                tripListView.setDisableRebound(true);
                            }
                            // As with sorting, the filter is chosen by position in
                            // R.array.tripfilteitem.
                            tripAdapter.filterTrips(position);
                            filterButton.setText(selectedFilter);
                            SortFilterAdapter.this.notifyDataSetChanged();
                        }
                        sortRecycler.setVisibility(View.GONE);
                    }
                }
            });
            sortItemViewHolder.titleView.setText(option);

            // The selected row shows its check icon and white text; all others hide the icon and
            // use the normal item color.
            if ((isSortMode && option.equals(selectedSort)) || (!isSortMode && option.equals(selectedFilter))) {
                sortItemViewHolder.selectStateIcon.setVisibility(View.VISIBLE);
                sortItemViewHolder.titleView.setTextColor(getResources().getColor(R.color.white));
            } else {
                sortItemViewHolder.selectStateIcon.setVisibility(View.GONE);
                sortItemViewHolder.titleView.setTextColor(getResources().getColor(R.color.filter_item_text_color));
            }
            // The last row hides its divider so no line appears under the list.
            if (position == getItemCount() - 1) {
                sortItemViewHolder.divider.setVisibility(View.GONE);
            } else {
                sortItemViewHolder.divider.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {

            if (isSortMode) {
                return getResources().getStringArray(R.array.tripsortitem).length;
            }
            // Both branches read the array fresh, so the count follows isSortMode as soon as
            // notifyDataSetChanged runs.
            return getResources().getStringArray(R.array.tripfilteitem).length;
        }

        public String getOptionText(int position) {

            if (isSortMode) {
                return getResources().getStringArray(R.array.tripsortitem)[position];
            }
            return getResources().getStringArray(R.array.tripfilteitem)[position];
        }
    }

    /**
     * Holds the four views of one trip_sort_item row, looked up once when the row is inflated.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final ImageView selectStateIcon;
        final View itemRoot;
        final View divider;

        public ViewHolder(View view) {
            super(view);
            itemRoot = view;
            selectStateIcon = view.findViewById(R.id.select_state);
            titleView = view.findViewById(R.id.title);
            divider = view.findViewById(R.id.line);
        }

        @NonNull
        @Override
        public String toString() {
            return super.toString();
        }
    }
}
