/*
 * Lists the user's sparse spatial maps in a paged, searchable RecyclerView and runs the flow for
 * capturing and uploading a new map. Three ApiCallback fields handle the list requests:
 * refreshListener replaces the rows and the used/maximum counter, loadMoreListener appends pages,
 * and spatialmapListener reloads page 0 after a map is saved. Adding a map goes from a name
 * dialog, through location permission and a tips popup, into an AR capability chain (checkARCore,
 * checkAREngine, checkMotionTracker, sceneValidate) whose outcome is cached in MMKV, then into a
 * Unity capture activity. The capture result is uploaded to OSS with temporary STS credentials and
 * registered through saveMap. The static basePopupView is the one dialog that the AR install and
 * download methods share and reshape while a download runs.
 */
package cn.com.elnetor.app.itasktour.spotdetector;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.net.ApiCallback;
import app.net.HttpRequestHelper;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.activity.UnityPlayerPointActivity;
import cn.com.elnetor.app.itasktour.activity.UnityPlayerPointTestActivity;
import cn.com.elnetor.app.itasktour.funbase.CheckTrackResult;
import cn.com.elnetor.app.itasktour.funbase.EditPointEvent;
import cn.com.elnetor.app.itasktour.funbase.TripPointEvent;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.update.XUpdate;
import cn.com.elnetor.app.itasktour.update.entity.UpdateEntity;
import cn.com.elnetor.app.itasktour.update.listener.IUpdateParseCallback;
import cn.com.elnetor.app.itasktour.update.proxy.IUpdateParser;
import cn.com.elnetor.app.itasktour.update.utils.Md5Utils;
import cn.com.elnetor.app.itasktour.util.ArSupportHelper;
import cn.com.elnetor.app.itasktour.util.ArSupportParser;
import cn.com.elnetor.app.itasktour.util.SkinDownloader;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.view.PopupUtils;
import cn.com.elnetor.app.itasktour.view.SearchHistoryView;
import cn.com.elnetor.app.itasktour.view.ZzHorizontalProgressBar;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.RomUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.ar.core.ArCoreApk;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.huawei.hiar.AREnginesApk;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.mmkv.MMKV;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;

import okhttp3.Call;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import com.lxj.xpopup.XPopup;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Also receives taps on search-history entries through onTextSelected, which turn into a search.
 */
public class TripPointListActivity extends BaseActivity implements SearchHistoryView.OnTextSelectedListener {

    /**
     * Shown while the user is entering a search and hidden once a search runs or search mode is
     * left.
     */
    private SearchHistoryView search_history_view;
    /**
     * Zero-based page index sent to getSpatialMaps. Every refresh resets it to 0, load-more
     * increments it before the request, and a failed load-more decrements it again so the next
     * pull asks for the same page.
     */
    private int page = 0;
    /**
     * Page size sent with every list request.
     */
    private int size = 10;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView my_trip_rec;
    private TripPointRecyclerViewAdapter mAdapter;
    /**
     * Latest OSS upload, kept so onDestroy can cancel it.
     */
    private OSSAsyncTask task;
    private ImageView search;
    /**
     * Set when the search box gains focus and cleared by outSearch; while true, back leaves search
     * mode instead of finishing the screen.
     */
    private boolean inSearching;
    private EditText search_input;
    /**
     * Template JSON from the last successful refresh. It is copied onto every row, and
     * startPointCollectionPreview adds the map name to it; while it is empty, the tips popup
     * refuses to start a capture.
     */
    private String spatialJson;
    /**
     * Name-input dialog; addNewLine dismisses it only after the name passes validation.
     */
    private BasePopupView popupView;
    private ZzHorizontalProgressBar pb;
    private TextView pointNumTv;
    /**
     * Map quota from the server. It stays 0 until a refresh succeeds, and the add button reads 0
     * as "list not loaded yet".
     */
    private int maxNum;
    /**
     * Name typed in the dialog, held across the asynchronous AR checks until
     * startPointCollectionPreview puts it into scanInfo.
     */
    private String sparseMapName;
    /**
     * Number of maps already stored, compared with maxNum before a new one may be added.
     */
    private int totalNum;
    /**
     * Static handle on the AR dialog currently shown, or null. The progress updates and
     * setDialogStatusShow do nothing while it is null, and onDestroy clears it so it does not keep
     * this activity alive.
     */
    public static BasePopupView basePopupView;
    /**
     * IO pool that runs the APK download; postUrl assigns it and cancelDownload drops the
     * reference.
     */
    public static ExecutorService executorService;
    /**
     * URL of the last download started by postUrl. The cancel button falls back to it when the
     * dialog was opened without a URL, as checkARCore does.
     */
    private String currentDownloadUrl;

    /**
     * Handles every request for page 0 (initial load, pull-to-refresh, search, reload after save
     * or edit). It replaces the list and updates the quota counter and progress bar.
     */
    private ApiCallback refreshListener = new ApiCallback() {
        @Override
        public void onRequest(String url, boolean isFromCache, boolean isUpload) {

        }

        @Override
        public void onSuccess(String data, String url, int type) {
            Gson gson = new Gson();
            // The list endpoint signals success with code 200 inside the body; any other code
            // shows the server's error message.
            TripPointBean mapBean = gson.fromJson(data, TripPointBean.class);
            if (mapBean.getCode() == 200) {
                TripPointBean.Result result = mapBean.getResult();
                spatialJson = result.getSpatialJson();
                maxNum = result.getMax();
                totalNum = result.getTotal();
                // Counter shows used over quota. For example, 3 maps with a limit of 10 reads
                // "3/10", and the bar is set to max 10, progress 3.
                pointNumTv.setText(totalNum + "/" + maxNum);
                pb.setMax(maxNum);
                pb.setProgress(totalNum);
                List<TripPointBean.Result.MapArray> mapArray = result.getMapArray();
                if (mapArray.size() > 0) {
                    for (TripPointBean.Result.MapArray array : mapArray) {
                        // Every row gets the same template taken from this response, because the
                        // rows themselves do not carry it.
                        array.setSpatialJson(spatialJson);
                    }
                    // Sorts by updateDate in descending order (o2 is compared with o1), so the
                    // most recently updated map comes first.
                    mapArray.sort((o1, o2) -> o2.getUpdateDate().compareTo(o1.getUpdateDate()));//排序
                    mAdapter.setList(mapArray);
                } else {
                    // The empty list is still set so that rows from an earlier result are cleared
                    // before the empty view is shown.
                    mAdapter.setList(mapArray);
                    mAdapter.setEmptyView(R.layout.point_empty_layout);
                }
            } else {
                ToastUtil.show(mapBean.getErrorMsg());
            }
            // Runs on both success and server-error codes so the refresh spinner always stops once
            // a reply arrives.
            refreshLayout.finishRefresh();
        }

        @Override
        public void onBadNetwork(String url) {

        }

        @Override
        public void onError(String errorMsg, String url, int type) {
            // Passing false marks the refresh as failed so the header shows the failure state.
            refreshLayout.finishRefresh(false);
            ToastUtil.show(errorMsg);
        }
    };
    /**
     * Handles load-more pages. It only appends rows and leaves the counter alone; rows reuse the
     * template stored by the last refresh.
     */
    private ApiCallback loadMoreListener = new ApiCallback() {
        @Override
        public void onRequest(String url, boolean isFromCache, boolean isUpload) {

        }

        @Override
        public void onSuccess(String data, String url, int type) {
            LogUtils.e(data);
            Gson gson = new Gson();
            TripPointBean mapBean = gson.fromJson(data, TripPointBean.class);
            if (mapBean.getCode() == 200) {
                // Quota fields from this response are ignored; only the map rows are used.
                List<TripPointBean.Result.MapArray> mapArray = mapBean.getResult().getMapArray();
                if (mapArray.size() > 0) {
                    for (TripPointBean.Result.MapArray array : mapArray) {
                        array.setSpatialJson(spatialJson);
                    }
                    mAdapter.addData(mapArray);
                } else {
                    // An empty page is not rolled back. If page 2 comes back empty, page stays 2
                    // and the next pull asks for page 3.
                    ToastUtil.show("没有更多数据了");
                }
            } else {
                ToastUtil.show(mapBean.getErrorMsg());
            }
            refreshLayout.finishLoadMore();
        }

        @Override
        public void onBadNetwork(String url) {
            // Undo the increment made in onLoadMore so the next pull retries the same page.
            page--;
            refreshLayout.finishLoadMore(false);
        }

        @Override
        public void onError(String errorMsg, String url, int type) {
            page--;
            refreshLayout.finishLoadMore(false);
        }
    };
    /**
     * Callback passed to saveMap. It acts only on replies whose URL starts with the map path and
     * ignores any other URL.
     */
    private ApiCallback spatialmapListener = new ApiCallback() {
        @Override
        public void onRequest(String url, boolean isFromCache, boolean isUpload) {

        }

        @Override
        public void onSuccess(String data, String url, int type) {
            if (url.startsWith("api/mobile/spatialmap/map")) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        // 新增成功后刷新列表，回到第一页
                        page = 0;
                        // Reloads without a keyword regardless of what the search box holds, so
                        // the new map is visible.
                        HttpRequestHelper.getInstance().getSpatialMaps(page, size, "", refreshListener);
                    } else {
                        ToastUtil.show(jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged, so the user gets no message and the list
                    // is not reloaded.
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onBadNetwork(String url) {

        }

        @Override
        public void onError(String errorMsg, String url, int type) {
            if (url.startsWith("api/mobile/spatialmap/map")) {
                ToastUtil.show(errorMsg);
            }
        }
    };


    /**
     * Wires views and listeners first and calls initData last, because the list callbacks use
     * pointNumTv, pb, mAdapter and refreshLayout and would fail if a reply came back before they
     * were set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_point_list_layout);
        // Subscribes to EditPointEvent and TripPointEvent; onDestroy undoes this.
        EventBus.getDefault().register(this);
        ImmersionBar.with(this).statusBarDarkFont(false).navigationBarColor(R.color.main_black).init();
        search_history_view = (SearchHistoryView) findViewById(R.id.search_history_view);
        // History stays hidden until the search box gains focus or its text changes.
        search_history_view.setVisibility(View.GONE);
        search_history_view.setOnTextSelectedListener(this);
        pb = findViewById(R.id.pb);
        pointNumTv = findViewById(R.id.pointNumTv);
        pb.setBgColor(Color.parseColor("#21D8D8D8"));
        pb.setProgressColor(Color.parseColor("#FFFFFF"));
        ImageView back = (ImageView) findViewById(R.id.back);
        search = (ImageView) findViewById(R.id.search);
        search_input = (EditText) findViewById(R.id.search_input);
        // Gaining focus is what enters search mode; losing focus does nothing.
        search_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v instanceof EditText) {
                    if (hasFocus) {
                        enterSearch();
                    }
                }
            }
        });
        // Clearing the text triggers afterTextChanged, which switches the icon back to the plain
        // search icon.
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search_input.setText("");
                search_history_view.setVisibility(View.VISIBLE);
            }
        });
        // Only the keyboard's search action starts a search, but every editor action is consumed
        // by returning true.
        search_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String input = v.getText().toString();
                    startSearch(input);
                }
                return true;
            }
        });
        search_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The icon shows the cancel image whenever the box holds text, and the plain
                // search image when it is empty.
                if (!StringUtils.isEmpty(s.toString())) {
                    search.setImageResource(R.drawable.ic_search_cancel);
                } else {
                    search.setImageResource(R.drawable.ic_search);
                }
                // Any edit, including clearing, brings the history list back.
                search_history_view.setVisibility(View.VISIBLE);
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        View add_spot_trip = findViewById(R.id.add_spot_trip);
        add_spot_trip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three engines being blacklisted means no AR path is left, so the
                // not-supported dialog is shown at once. If any one is still allowed, the normal
                // flow continues.
                boolean block1 = MMKV.mmkvWithID("ARBlackList").decodeBool("ARCoreBlack", false);
                boolean block2 = MMKV.mmkvWithID("ARBlackList").decodeBool("AREngineBlack", false);
                boolean block3 = MMKV.mmkvWithID("ARBlackList").decodeBool("ARMotionTrackerBlack", false);
                if (block1 && block2 && block3) {
                    arIsCanUseDialog(TripPointListActivity.this, false);
                } else {
                    // maxNum is 0 until a refresh succeeds, so the quota cannot be judged yet.
                    if (maxNum == 0) {
                        ToastUtil.show("请先等待列表数据返回");
                    } else {
                        // With 9 of 10 used the dialog opens; with 10 of 10 the user is told the
                        // limit is reached.
                        if (totalNum < maxNum) {
                            showAddTripName();
                        } else {
                            ToastUtil.show("数量已达上限，请联系管理员");
                        }
                    }
                }
            }
        });

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        my_trip_rec = (RecyclerView) findViewById(R.id.my_trip_rec);
        my_trip_rec.setHasFixedSize(true);
        my_trip_rec.setLayoutManager(new LinearLayoutManager(this));

        mAdapter = new TripPointRecyclerViewAdapter(this);
        mAdapter.setAnimationEnable(true);
        my_trip_rec.setAdapter(mAdapter);

        // Pull-to-refresh keeps the current search text as the filter.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                page = 0;
                HttpRequestHelper.getInstance().getSpatialMaps(page, size, search_input.getText().toString(), refreshListener);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Incremented before the request; loadMoreListener rolls it back on a network or
                // server failure.
                page++;
                HttpRequestHelper.getInstance().getSpatialMaps(page, size, search_input.getText().toString(), loadMoreListener);
            }
        });

        initData();
    }

    /**
     * Loads page 0 with whatever text the search box currently holds; called from onCreate and
     * outSearch.
     */
    private void initData() {
        page = 0;
        HttpRequestHelper.getInstance().getSpatialMaps(page, size, search_input.getText().toString(), refreshListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (task != null) {
            // Cancels an upload still running so its callbacks do not act on a destroyed screen.
            task.cancel();
        }
        // The static dialog would otherwise keep a reference to this activity after it is gone.
        basePopupView = null;
    }

    /**
     * Delegates to BaseActivity; the list requests use their own callbacks rather than this
     * method.
     */
    @Override
    public void onSuccess(String data, String url, int type) {
        super.onSuccess(data, url, type);
    }

    /**
     * Enters search mode. Requesting focus and showing the keyboard are delayed 300 ms so the
     * input is visible and laid out first.
     */
    private void enterSearch() {
        inSearching = true;
        search_history_view.setVisibility(View.VISIBLE);
        search_input.setVisibility(View.VISIBLE);
        search_input.setText("");
        search_input.postDelayed(new Runnable() {
            @Override
            public void run() {
                search_input.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(search_input, 0);
                }
            }
        }, 300);
    }
    /**
     * 开始手机输入文字为关键字的搜索，并保存这些搜索的历史记录
     */
    private void startSearch(String keyword) {
        // The keyword goes into history, but the request reads search_input. onTextSelected sets
        // the box to the keyword first, and the keyboard action passes the box's own text, so both
        // callers keep them equal.
        search_history_view.setVisibility(View.GONE);
        search_history_view.addOneSearchHistory(keyword);
        page = 0;
        // Restarts at page 0 so the result replaces the list through refreshListener.
        HttpRequestHelper.getInstance().getSpatialMaps(page, size, search_input.getText().toString(), refreshListener);
    }

    /**
     * Back first leaves search mode; only outside search does it close the screen.
     */
    @Override
    public void onBackPressed() {
        if (inSearching) {
            outSearch();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Leaves search mode. The keyboard is hidden after 300 ms, and the list reloads through
     * initData with the box's current text.
     */
    private void outSearch() {
        inSearching = false;
        search_history_view.setVisibility(View.GONE);
        search.setImageResource(R.drawable.ic_search);
        search.setVisibility(View.VISIBLE);
        search_input.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(search_input.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }, 300);

        initData();
    }

    /**
     * Posted to the input's queue so setting the text and searching happen on the UI thread after
     * the current event.
     */
    @Override
    public void onTextSelected(final String keyword) {
        // 根据这个文本去搜索内容
        if (search_input != null) {
            search_input.post(new Runnable() {
                @Override
                public void run() {
                    search_input.setText(keyword);
                    startSearch(keyword);
                }
            });
        }
    }

    /**
     * Opens the name dialog at 80% of the screen width. autoDismiss is off, so the dialog stays
     * open until addNewLine accepts the name. Confirming first asks for fine and coarse location.
     */
    private void showAddTripName() {
        int popupWidth = (int) (ScreenUtils.getScreenWidth() * 0.8);
        int popupHeight = XPopupUtils.dp2px(TripPointListActivity.this, 342.4f);
        popupView = new XPopup.Builder(TripPointListActivity.this)
                .popupWidth(popupWidth)
                .maxWidth(popupHeight)
                .autoOpenSoftInput(true)
                .autoDismiss(false)
                .isDestroyOnDismiss(true)
                .asInputConfirm("编辑点云信息", "", null, "输入地图名称", s -> XXPermissions.with(TripPointListActivity.this)
                        .permission(Permission.ACCESS_FINE_LOCATION)
                        .permission(Permission.ACCESS_COARSE_LOCATION)
                        .request(new OnPermissionCallback() {

                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                // A partial grant stops silently; only full grant goes on to
                                // validate the name.
                                if (!all) {
                                    return;
                                }
                                addNewLine(s);
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                // The denial goes to PopupUtils along with the never flag for the
                                // refusal explanation.
                                OnPermissionCallback.super.onDenied(permissions, never);
                                PopupUtils.showPermissionRefuseDialog(TripPointListActivity.this,permissions,never);
                            }
                        }), null, R.layout.xpopup_point_edit_dialog);
        popupView.show();
    }

    /**
     * Accepts names of 1 to 30 characters; for example, 31 characters only shows a toast and
     * leaves the dialog open for correction. A valid name closes the dialog and keyboard and, 200
     * ms later, shows the capture-tips popup whose agree button chooses the AR path.
     */
    private void addNewLine(String mapName) {
        if (mapName == null || mapName.length() == 0) {
            ToastUtil.show("请输入地图名称");
            return;
        }
        if (mapName.length() > 30) {
            ToastUtil.show("地图名称最多输入30个字符");
            return;
        }
        // The dialog may already be gone if the user dismissed it while the permission request was
        // showing.
        if (popupView != null && popupView.isShow()) {
            popupView.dismiss();
        }
        KeyboardUtils.hideSoftInput(TripPointListActivity.this);
        // The delay lets the name dialog and keyboard finish closing before the next popup opens.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BasePopupView collectionPointPopupView = PopupUtils.showCollectionPoint(TripPointListActivity.this, "");
                TextView refuseTv = collectionPointPopupView.getPopupContentView().findViewById(R.id.tv_refuse);
                TextView agreeTv = collectionPointPopupView.getPopupContentView().findViewById(R.id.tv_agree);
                TextView primaryContentTv = collectionPointPopupView.getPopupContentView().findViewById(R.id.tv_primary_content);
                primaryContentTv.setText("1、操作技巧：\n"
                        + "尽量相对于被扫描区域、场景做平移运动，多角度，多距离扫描，与目标之间距离不超过10m，最大范围不超过1000平米。\n"
                        + "特征点将会以小蓝点的方式显示在屏幕上，特征点抓取的越多则越利于识别。\n\n"
                        + "——识别区域的选取：\n"
                        + "具备丰富、稳定且静止的视觉特征区域进行建图。（如带有图案的墙壁、雕塑等，最佳场景在室内）\n"
                        + "*不要在大片的无视觉特征区域进行建图（如白墙）\n"
                        + "*不要在大片的反光材质区域进行建图（如玻璃、镜面、水面）\n"
                        + "*不要在重复性的纹理区域建图（如地砖）\n"
                        + "*不要在不稳定的区域建图（如树叶、草坪、水面）\n\n"
                        + "——距离与视角：\n"
                        + "需要充分考虑用户会在什么地点、视角下扫描，最好覆盖到所有的可能视角，包括观察的角度和距离。\n"
                        + "*如果扫描角度和最接近的建图角度差别超过45°，定位成功率会大幅下降。\n"
                        + "*如果扫描距离和建图差距过大，如在1m处建图，在5m外扫描，定位成功率会大幅下降。\n\n"
                        + "——光照和天气：\n"
                        + "建图光照和扫描光照相近情况下，定位成功率最高。\n"
                        + "*避免在白天建图后，在漆黑的夜晚尝试定位（明暗变化可能会导致特征点变化）。\n"
                        + "*避免晴天建图后在雨天扫描（雨水淋湿表面可能导致视觉特征变化）\n\n"
                        + "2、充分测试：\n"
                        + "建图完成后，可站在用户角度测试定位的成功率以及精度，若发现效果不理想，请检查是否满足上述注意点，或重新建立更完整合适的地图。");
                refuseTv.setOnClickListener(v -> collectionPointPopupView.dismiss());
                agreeTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        collectionPointPopupView.dismiss();
                        // spatialJson is only filled by a successful refresh, so without it there
                        // is no template to send to the capture screen.
                        if (!StringUtils.isEmpty(spatialJson)) {
                            sparseMapName = mapName;
                            // contains separates "never checked" (run the full chain) from a
                            // cached true or false result.
                            if (MMKV.mmkvWithID("supportARInfo").contains("isSupportOtherAR")) {
                                boolean isSupportOtherAR = MMKV.mmkvWithID("supportARInfo").decodeBool("isSupportOtherAR");
                                if (isSupportOtherAR) {
                                    startPointCollectionPreview();
                                } else {
                                    arIsCanUseDialog(TripPointListActivity.this, false);
                                }
                            } else {
                                checkARCore(TripPointListActivity.this);
                            }
                        } else {
                            ToastUtil.show("数据错误，请重新刷新列表");
                        }
                    }
                });
            }
        }, 200);
    }


    /**
     * Fetches temporary OSS credentials and, when they arrive, starts the upload of the captured
     * image. This endpoint signals success with code 0, unlike the list endpoint's 200.
     */
    private void getAliSTSAuth(String mapName, String id, String imagePath) {
        HttpRequestHelper.getInstance().getAliyunSts(new ApiCallback() {
            @Override
            public void onRequest(String url, boolean isFromCache, boolean isUpload) {

            }

            @Override
            public void onSuccess(String data, String url, int type) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.optInt("code");
                    // A code other than 0, or a missing data object, stops here with a
                    // credential-error toast.
                    if (code == 0) {
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        if (dataObject != null) {
                            String AccessKeyID = dataObject.optString("AccessKeyID");
                            String AccessKeySecret = dataObject.optString("AccessKeySecret");
                            String SecurityToken = dataObject.optString("SecurityToken");
                            String Expiration = dataObject.optString("Expiration");
                            // mapName, id and imagePath pass through unchanged so startUpload can
                            // register the map once the image is stored.
                            startUpload(AccessKeyID, AccessKeySecret, SecurityToken, mapName, id, imagePath);
                        } else {
                            ToastUtil.show("请求凭证出错");
                        }
                    } else {
                        ToastUtil.show("请求凭证出错");
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged and no toast is shown.
                    e.printStackTrace();
                }
            }

            @Override
            public void onBadNetwork(String url) {
                ToastUtil.show(getString(R.string.network_bad));
            }

            @Override
            public void onError(String errorMsg, String url, int type) {
                ToastUtil.show("上传失败，请稍后再试一下");
            }
        });
    }

    /**
     * Builds an OSS client from the STS credentials and uploads the local image asynchronously. On
     * success it registers the map with saveMap, whose reply reloads the list.
     */
    private void startUpload(String accessKeyId, String accessKeySecret, String securityToken, String mapName, String id, String imagePath) {
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);
        ClientConfiguration conf = new ClientConfiguration();
        // 15 s connect and socket timeouts, up to 8 parallel requests and 2 retries on error.
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxConcurrentRequest(8);
        conf.setMaxErrorRetry(2);
        OSSClient oss = new OSSClient(TripPointListActivity.this, app.net.HttpRequestHelper.ossEndpoint, credentialProvider, conf);
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Key pattern AR/spatialmap/<current year>/<user id>_<epoch millis>.jpg; for example, user
        // 42 gives AR/spatialmap/<year>/42_<millis>.jpg, and the millisecond suffix keeps repeated
        // uploads from sharing a key.
        String objectKey = "AR/spatialmap/" + year + "/" + UserInfoBean.getMyInfo().getId() + "_" + System.currentTimeMillis() + ".jpg";
        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest("itasktour-muti", objectKey, imagePath);

        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            }
        });
        // Stored in task so onDestroy can cancel an upload in progress.
        task = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                String objectName = "/" + objectKey;
                LogUtils.e(objectName);
                // Saves the bare key without a leading slash; objectName is only logged.
                HttpRequestHelper.getInstance().saveMap(mapName, id, objectKey, true, spatialmapListener);
            }

            // Logs whichever of the service and client errors is present, then tells the user to
            // retry.
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (serviceException != null) {
                    // 服务异常
                    String err = "statusCode：" + serviceException.getStatusCode() + "\nrawMessage：" + serviceException.getRawMessage() + "";
                    LogUtils.e(err);

                }
                if (clientExcepion != null) {
                    // 本地异常，如网络异常等
                    String err = clientExcepion.getMessage();
                    LogUtils.e(err);
                }
                // The toast is posted to the UI thread because the OSS completion callback can
                // arrive on a worker thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show("上传失败，请重试");
                    }
                });
            }
        });

    }


    /**
     * Another screen changed a map, so reload page 0 without a keyword.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void editPointEvent(EditPointEvent event) {
        page = 0;
        HttpRequestHelper.getInstance().getSpatialMaps(page, size, "", refreshListener);
    }

    /**
     * Opens an existing map for capture. It uses the same cached support gate as the add flow:
     * true goes to location permission and the Unity screen, false shows the not-supported dialog,
     * and absent runs checkARCore.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void tripPointEvent(TripPointEvent event) {
        if (MMKV.mmkvWithID("supportARInfo").contains("isSupportOtherAR")) {
            boolean isSupportOtherAR = MMKV.mmkvWithID("supportARInfo").decodeBool("isSupportOtherAR");
            if (isSupportOtherAR) {
                // Uses the template carried by the event, not the field, and adds no map name.
                String spatialJson = event.getSpatialJson();
                // 打开疏型地图页面
                XXPermissions.with(TripPointListActivity.this)
                        .permission(Permission.ACCESS_FINE_LOCATION)
                        .permission(Permission.ACCESS_COARSE_LOCATION)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onDenied(List<String> permissions, boolean all) {
                                OnPermissionCallback.super.onDenied(permissions, all);
                                PopupUtils.showPermissionRefuseDialog(TripPointListActivity.this, permissions, all);
                            }

                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                // The capture screen is only opened when both location permissions
                                // are granted.
                                if (!all) {
                                    return;
                                }
                                Intent intent = new Intent(TripPointListActivity.this, UnityPlayerPointActivity.class);
                                intent.putExtra("spatialJson", spatialJson);
                                intent.putExtra("USER_ID", UserInfoBean.getMyInfo().getId());
                                intent.putExtra("SERVER_URL", HttpRequestHelper.baseUrl);
                                startActivityForResult(intent, POINT_CLOUD_CODE);
                            }
                        });
            } else {
                arIsCanUseDialog(this, false);
            }
        } else {
            checkARCore(TripPointListActivity.this);
        }
    }

    /**
     * 判断是否为荣耀设备
     */
    private boolean isHonorDevice() {
        // Compares Build.MANUFACTURER with a fixed name, ignoring case; checkARCore uses it to
        // send such devices to checkAREngine.
        String manufacturer = Build.MANUFACTURER;
        return manufacturer.equalsIgnoreCase("HONOR");
    }

    // 检查华为设备上的AR Engine是否可用
    public void checkAREngine(Activity activity) {
        // Second link of the capability chain. If AR Engine is blacklisted, or the ROM check
        // fails, or the AR Engine service is not ready, it falls through to checkMotionTracker;
        // otherwise it goes to sceneValidate. No install dialog is offered from here.
        boolean block = MMKV.mmkvWithID("ARBlackList").decodeBool("AREngineBlack", false);
        if (block) {
            checkMotionTracker(activity);
            return;
        }
        boolean isHuaweiRom = RomUtils.isHuawei();
        if (isHuaweiRom) {
            // 检查设备是否已安装AR Engine服务
            boolean isInstalled = AREnginesApk.isAREngineApkReady(activity);
            if (isInstalled) {
                sceneValidate(activity);
            } else {
                checkMotionTracker(activity);
            }
        } else {
            checkMotionTracker(activity);
        }
    }

    // 检查ARCore的可用性
    public void checkARCore(Activity activity) {
        // First link of the capability chain. A blacklisted ARCore skips straight to
        // checkAREngine. Otherwise a small loading popup (24% of screen width, square) covers the
        // synchronous availability check, and its result is cached under ARCoreAvailability before
        // the result is acted on.
        boolean block = MMKV.mmkvWithID("ARBlackList").decodeBool("ARCoreBlack", false);
        if (block) {
            checkAREngine(activity);
            return;
        }
        int popupWidth = (int) (ScreenUtils.getScreenWidth() * 0.24);
        int popupHeight = XPopupUtils.dp2px(activity, 102.72f);
        LoadingPopupView loadingDialogPopupView = new XPopup.Builder(activity)
                .popupWidth(popupWidth)
                .maxWidth(popupHeight)
                .popupHeight(popupWidth)
                .maxHeight(popupHeight)
                .shadowBgColor(0x40000000)
                .hasShadowBg(false)
                .dismissOnBackPressed(true)
                .dismissOnTouchOutside(false)
                .isLightStatusBar(true)
                .isViewMode(false)
                .asLoading(null, R.layout.xpopup_loading_dialog);
        // runOnUiThread runs this at once when already on the UI thread, so the loader is shown
        // before the check.
        activity.runOnUiThread(() -> {
            if (loadingDialogPopupView != null && !loadingDialogPopupView.isShow()) {
                loadingDialogPopupView.show();
            }
        });
        // checkAvailability can return a transient UNKNOWN_CHECKING or UNKNOWN_TIMED_OUT value;
        // these land in the default branch and move on to AR Engine.
        ArCoreApk.Availability availabilitys = ArCoreApk.getInstance().checkAvailability(activity);
        MMKV.mmkvWithID("supportARInfo").encode("ARCoreAvailability", availabilitys.toString());
        LogUtils.e(availabilitys);
        activity.runOnUiThread(() -> {
            loadingDialogPopupView.dismiss();
        });
        // Only SUPPORTED_INSTALLED goes straight to the scene test; every other value not listed
        // falls to AR Engine.
        switch (availabilitys) {
            // On devices matched by RomUtils.isHuawei or isHonorDevice, AR Engine is tried instead
            // of updating ARCore. Other devices call downLoadAr without downloading, which
            // compares versions and either blacklists ARCore or shows the install dialog.
            case SUPPORTED_APK_TOO_OLD:
                boolean isHuaweiRom2 = RomUtils.isHuawei();
                if (isHuaweiRom2) {
                    checkAREngine(activity);
                    return;
                }
                if (isHonorDevice()) {// 荣耀手机
                    checkAREngine(activity);
                    return;
                }
                //需要更新ARCore
                downLoadAr(activity, 0, false);
                break;
            // Same device routing as above; other devices get the ARCore install dialog with no
            // URL, so a cancel uses currentDownloadUrl.
            case SUPPORTED_NOT_INSTALLED:
                boolean isHuaweiRom1 = RomUtils.isHuawei();
                if (isHuaweiRom1) {
                    checkAREngine(activity);
                    return;
                }
                if (isHonorDevice()) {// 荣耀手机
                    checkAREngine(activity);
                    return;
                }
                // 提示安装ARCore
                installUpdateArDialog(activity, 0, null);
                break;
            case SUPPORTED_INSTALLED:
                sceneValidate(activity);
                break;
            default:
                checkAREngine(activity);
        }
    }

    public void checkMotionTracker(Activity activity) {
        // Last link of the capability chain. A blacklisted tracker, or any level other than
        // "Limited" or "Good" (including null, since equals is called on the literal), ends in the
        // not-supported dialog.
        boolean block = MMKV.mmkvWithID("ARBlackList").decodeBool("ARMotionTrackerBlack", false);
        if (block) {
            arIsCanUseDialog(activity, false);
            return;
        }
        String motionTrackerLevel = ArSupportHelper.getMotionTrackerLevel();
        boolean motionTrackerUsable = "Limited".equals(motionTrackerLevel) || "Good".equals(motionTrackerLevel);
        if (motionTrackerUsable) {
            sceneValidate(activity);
        } else {
            arIsCanUseDialog(activity, false);
        }
    }


    /**
     * 获取当前设备上安装的 ARCore 版本号
     *
     * @return 版本号
     */
    public static int getARCoreVersionCode(Context context) {
        try {
            // Returns -1 when ARCore is not installed, so in downLoadAr any server versionCode of
            // 0 or more is newer and the install dialog is shown.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.google.ar.core", 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /**
     * 获取当前设备上安装的 ARCore 版本名
     *
     * @return 版本名（若未安装则返回 "ARCore not installed"）
     */
    public static String getARCoreVersionName(Context context) {
        // Same lookup as getARCoreVersionCode, but returns the version name, with a fixed text
        // when the package is missing.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.google.ar.core", 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "ARCore not installed";
        }
    }



    /**
     * Asks for camera and location together. With all of them granted it waits 1 s and launches
     * the AR test activity under SUPPORT_AR_CODE; onActivityResult reads its verdict.
     */
    private void sceneValidate(Activity activity) {
        XXPermissions.with(activity)
                .permission(Permission.CAMERA)
                .permission(Permission.ACCESS_FINE_LOCATION)
                .permission(Permission.ACCESS_COARSE_LOCATION)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onDenied(List<String> permissions, boolean all) {
                        OnPermissionCallback.super.onDenied(permissions, all);
                        PopupUtils.showPermissionRefuseDialog(activity, permissions, all);
                    }

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (!all) {
                            return;
                        }
                        new Handler().postDelayed(() -> {
                            Intent intent = new Intent(TripPointListActivity.this, UnityPlayerPointTestActivity.class);
                            intent.putExtra("USER_ID", UserInfoBean.getMyInfo().getId());
                            intent.putExtra("SERVER_URL", HttpRequestHelper.baseUrl);
                            startActivityForResult(intent, SUPPORT_AR_CODE);

                        }, 1000);
                    }
                });
    }

    /**
     * Caches isSupp as isSupportOtherAR before showing, so a later add skips the chain: false
     * shows this dialog again at once, true goes straight to capture. Shows a single centred
     * button.
     */
    public void arIsCanUseDialog(Context context, boolean isSupp) {
        MMKV.mmkvWithID("supportARInfo").encode("isSupportOtherAR", isSupp);
        int popupWidth = (int) (ScreenUtils.getScreenWidth() * 0.8);
        int popupHeight = XPopupUtils.dp2px(context, 342.4f);
        basePopupView = PopupUtils.showIconContentSinglePopup(context, isSupp ? R.drawable.ar_supported_icon : R.drawable.ar_not_supported_icon,
                isSupp ? "您的设备可以正常运行稀疏空间地图" : "您的设备系统不支持稀疏空间地图，无法正常呈现空间效果，建议更换设备",
                isSupp ? "继续" : "我知道了", "");
        TextView tv_left = basePopupView.findViewById(R.id.tv_left);
        TextView tv_right = basePopupView.findViewById(R.id.tv_right);
        tv_right.setVisibility(View.GONE);
        LinearLayout bottomLl = basePopupView.getRootView().findViewById(R.id.bottomLl);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomLl.getLayoutParams();
        // Button row is min(width, height) × 155 / 292. On a 1080 px screen at density 3, width is
        // 864 and height is about 1027, so the row is 864 × 155 / 292 = 458 px.
        int i = Math.min(popupWidth, popupHeight) * 155 / 292;
        layoutParams.width = i;
        bottomLl.setLayoutParams(layoutParams);
        // Dismissing also clears the static reference so later dialog updates see no open dialog.
        tv_left.setOnClickListener(v -> {
            basePopupView.dismiss();
            basePopupView = null;
        });
    }

    /**
     * Records support as true, then after 500 ms asks for camera and storage. With all granted, it
     * adds sparseMapName into the scanInfo object of spatialJson and launches the capture screen
     * under POINT_CLOUD_CODE. If scanInfo is missing, getJSONObject throws, the error is only
     * logged and nothing opens.
     */
    private void startPointCollectionPreview() {
        MMKV.mmkvWithID("supportARInfo").encode("isSupportOtherAR", true);
        new Handler().postDelayed(() -> XXPermissions.with(TripPointListActivity.this)
                .permission(Permission.CAMERA)
                .permission(Permission.READ_EXTERNAL_STORAGE)
                .permission(Permission.WRITE_EXTERNAL_STORAGE)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onDenied(List<String> permissions, boolean all) {
                        OnPermissionCallback.super.onDenied(permissions, all);
                        PopupUtils.showPermissionRefuseDialog(TripPointListActivity.this, permissions, all);
                    }

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (!all) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(spatialJson);
                            JSONObject jsonArray = jsonObject.getJSONObject("scanInfo");
                            jsonArray.put("mapName", sparseMapName);
                            Intent intent = new Intent(TripPointListActivity.this, UnityPlayerPointActivity.class);
                            intent.putExtra("spatialJson", jsonObject.toString());
                            intent.putExtra("USER_ID", UserInfoBean.getMyInfo().getId());
                            intent.putExtra("SERVER_URL", HttpRequestHelper.baseUrl);
                            startActivityForResult(intent, POINT_CLOUD_CODE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }), 500);
    }

    /**
     * Handles the capture screen and the AR test screen. A result other than RESULT_OK is ignored
     * in both cases.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == POINT_CLOUD_CODE) {
            if (RESULT_OK != resultCode) {
                return;
            }
            // isSupportSpatialMap true means a map was captured: its Name, ID and local Image path
            // from the result JSON go to getAliSTSAuth. False reruns the capability chain from
            // checkARCore.
            if (data.getBooleanExtra("isSupportSpatialMap", false)) {
                String result = data.getStringExtra("result");
                LogUtils.e(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String mapName = jsonObject.optString("Name");
                    String mapId = jsonObject.optString("ID");
                    String imagePath = jsonObject.optString("Image");
                    getAliSTSAuth(mapName, mapId, imagePath);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                checkARCore(TripPointListActivity.this);
            }
        } else if (requestCode == SUPPORT_AR_CODE) {
            if (RESULT_OK != resultCode) {
                return;
            }
            if (data == null) {
                return;
            }
            String msg = data.getStringExtra("msg");
            ArSupportParser.ArSupportResult arSupportResult = ArSupportParser.parse(msg);
            String supportAR = arSupportResult.supportAR;
            MMKV.mmkvWithID("supportARInfo").encode("supportAR", supportAR);
            MMKV.mmkvWithID("supportARInfo").encode("supportAREngine", arSupportResult.supportAREngine);
            MMKV.mmkvWithID("supportARInfo").encode("supportARCore", arSupportResult.supportARCore);
            // "None" shows the not-supported dialog, which caches false; any other value starts
            // capture, which caches true.
            if ("None".equals(supportAR)) {
                arIsCanUseDialog(TripPointListActivity.this, false);
            } else {
                startPointCollectionPreview();
            }
            LogUtils.e(arSupportResult.toString());
        }
    }

    /**
     * Reads cameraQualityLevel from the JSON; every value except "NotSupported" counts as
     * supported, including a missing field, which gives null.
     */
    public static boolean isSupportAR(String message) {
        LogUtils.e(message);
        Gson gson = new Gson();
        CheckTrackResult checkTrackResult = gson.fromJson(message, CheckTrackResult.class);
        String cameraQualityLevel = checkTrackResult.getCameraQualityLevel();
        return !"NotSupported".equals(cameraQualityLevel);
    }


    /**
     * Shows the install prompt: style 0 is ARCore and style 1 is AR Engine; any other style leaves
     * the icon id at 0 and the text null. The left button either rechecks or cancels a download,
     * the right one installs, and skip moves on to AR Engine.
     */
    public void installUpdateArDialog(Activity activity, int style, String url) {
        String buttonContent = "重新检测";
        String contentText = null;
        int resId = 0;
        if (style == 0) {
            resId = R.drawable.ar_core;
            buttonContent = "重新检测";
            contentText = getDialogContent(0, 0);
        } else if (style == 1) {
            resId = R.drawable.ar_engine;
            buttonContent = "重新检测";
            contentText = getDialogContent(0, 1);
        }
        basePopupView = PopupUtils.showIconContentSinglePopup(activity, resId, contentText,
                buttonContent, "下载安装");
        TextView tv_left = basePopupView.findViewById(R.id.tv_left);
        TextView tv_right = basePopupView.findViewById(R.id.tv_right);
        TextView skipTv = basePopupView.findViewById(R.id.skipTv);
        // setDialogStatusShow with 0 lays out the initial prompt state: retry label, skip visible,
        // progress hidden.
        setDialogStatusShow(activity, 0, style);
        skipTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳过安装，继续检查AR Engine
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The 250 ms delay lets the dismissal run before the next check may open
                        // its own dialog.
                        checkAREngine(activity);
                    }
                }, 250);
                basePopupView.dismiss();
            }
        });
        tv_left.setOnClickListener(v -> {
            // The same button serves two roles, and setDialogStatusShow switches its label, so the
            // current text decides whether this is a recheck or a download cancel.
            if (tv_left.getText().equals("重新检测")) {
                basePopupView.dismiss(); // 关闭弹窗
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkARCore(activity);
                    }
                }, 250);
            } else if (tv_left.getText().equals("取消")) {
                // A dialog opened with a null URL falls back to the URL of the download that
                // postUrl started.
                cancelDownload(activity, url != null ? url : currentDownloadUrl);
                setDialogStatusShow(activity, 0, style);
            }
        });
        tv_right.setOnClickListener(v -> {
            // Style 0 downloads the APK through downLoadAr; style 1 opens the app-market detail
            // page, and if that page cannot be started it falls back to checkMotionTracker.
            if (style == 0) {
                // 下载apk
                downLoadAr(activity, 0, true);
            } else if (style == 1) {
                try {
                    Intent intent = new Intent("com.huawei.appmarket.intent.action.AppDetail");
                    intent.putExtra("APP_PACKAGENAME", "com.huawei.arengine.service");
                    intent.setPackage("com.huawei.appmarket");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                } catch (SecurityException e) {
                    checkMotionTracker(activity);
                    LogUtils.e("the target app has no permission of media");
                } catch (ActivityNotFoundException e) {
                    checkMotionTracker(activity);
                    LogUtils.e("the target activity is not found: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Request code for the AR capability test activity started by sceneValidate.
     */
    private static final int SUPPORT_AR_CODE = 10000;
    private static final int POINT_CLOUD_CODE = 10001; // a request code fits the lower 16 bits FragmentActivity allows

    /**
     * Uses XUpdate only to fetch version JSON from the AR_CORE or AR_ENGINE endpoint. All the work
     * happens inside the synchronous parser, which returns null on every path. With downApk false
     * it decides between blacklisting and prompting; with downApk true it installs a cached APK or
     * downloads a new one.
     */
    public void downLoadAr(Activity activity, int style, boolean downApk) {
        String forcedUrl = "";
        if (style == 1) {
            forcedUrl = HttpRequestHelper.baseUrl + "api/mobile/client-versions/AR_ENGINE";
        } else {
            forcedUrl = HttpRequestHelper.baseUrl + "api/mobile/client-versions/AR_CORE";
        }
        XUpdate.newBuild(activity)
                .updateUrl(forcedUrl)
                .updateParser(new IUpdateParser() {
                    @Override
                    public boolean isAsyncParser() {
                        return false;
                    }

                    @Override
                    public void parseJson(String json, IUpdateParseCallback callback) {

                    }

                    @Override
                    public UpdateEntity parseJson(String json) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            long versionCode = jsonObject.optLong("versionCode");
                            String apkUrl = jsonObject.optString("apkUrl");
                            if (!downApk) {
                                // An installed version at least as new as the server's means
                                // updating cannot help. For example, installed 230 against server
                                // 230 blacklists ARCore locally, reports manufacturer and model
                                // through getBlacklist, and moves on to checkMotionTracker.
                                // Installed 229 gives the install dialog with the APK URL.
                                if (getARCoreVersionCode(activity) >= versionCode) {
                                    MMKV.mmkvWithID("ARBlackList").encode("ARCoreBlack", true);
                                    HttpRequestHelper.getInstance().getBlacklist(DeviceUtils.getManufacturer() + " " + DeviceUtils.getModel(), "arcore", null);
                                    checkMotionTracker(activity);
                                } else {
                                    installUpdateArDialog(activity, 0, apkUrl);
                                }
                            } else {
                                // The APK is cached under the app's external "resource" folder,
                                // named after the last path part of apkUrl.
                                String path = activity.getExternalFilesDir("resource").getPath();
                                String apkName = FileUtils.getFileName(apkUrl);
                                String filePath = path + "/" + apkName;
                                if (FileUtils.isFileExists(filePath)) {
                                    String apkMd5 = jsonObject.optString("apkMd5");
                                    String fileMD5 = Md5Utils.getFileMD5(FileUtils.getFileByPath(filePath));
                                    // A cached file is installed only if its MD5 matches apkMd5
                                    // (ignoring case); a mismatch deletes it and downloads again.
                                    if (fileMD5.equalsIgnoreCase(apkMd5)) {
                                        AppUtils.installApp(FileUtils.getFileByPath(filePath));
                                    } else {
                                        FileUtils.delete(filePath);
                                        activity.runOnUiThread(() -> setDialogStatusShow(activity, 1, style));
                                        postUrl(activity, apkUrl, style, apkMd5);
                                    }
                                } else {
                                    activity.runOnUiThread(() -> setDialogStatusShow(activity,1,style));
                                    postUrl(activity, apkUrl, style, jsonObject.optString("apkMd5"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // No UpdateEntity is built; both results were already handled above.
                        return null;
                    }
                })
                .update();
    }

    /**
     * Public overload that passes no MD5, so the downloaded file is installed without a checksum
     * comparison.
     */
    public void postUrl(Activity activity, String apkUrl, int style) {
        postUrl(activity, apkUrl, style, null);
    }

    /**
     * Records the URL for cancelDownload, makes sure the resource folder exists and downloads on
     * the IO pool. Progress drives the dialog's bar. Success checks the MD5 when one was given and
     * installs, and every outcome returns the dialog to its initial layout on the UI thread.
     */
    private void postUrl(Activity activity, String apkUrl, int style, String apkMd5) {
        currentDownloadUrl = apkUrl;
        File forcedDir = activity.getExternalFilesDir("resource");
        String forcedPath = forcedDir.getPath();
        boolean result = FileUtils.createOrExistsDir(forcedPath);
        if (result) {
            String apkName = FileUtils.getFileName(apkUrl);
            executorService = ThreadUtils.getIoPool();
            executorService.execute(() -> SkinDownloader.getInstance().download(apkUrl, forcedPath, apkName, new SkinDownloader.DownloadCallback() {
                @Override
                public void onDownloading(int progress) {
                    LogUtils.e(String.valueOf(progress));
                    activity.runOnUiThread(() -> {
                        // The dialog may have been dismissed mid-download; progress is then
                        // dropped.
                        if (basePopupView == null) return;
                        ProgressBar progressBar1 = basePopupView.findViewById(R.id.progressBar);
                        progressBar1.setProgress(progress);
                    });
                }

                @Override
                public void onDownloadSuccess(File file) {
                    // A mismatched file is deleted and not installed; the dialog goes back to its
                    // prompt so the user can retry.
                    if (apkMd5 != null && !apkMd5.equalsIgnoreCase(Md5Utils.getFileMD5(file))) {
                        LogUtils.e("apk md5 mismatch");
                        FileUtils.delete(file.getPath());
                        activity.runOnUiThread(() -> setDialogStatusShow(activity, 0, style));
                        return;
                    }
                    AppUtils.installApp(file);
                    activity.runOnUiThread(() -> setDialogStatusShow(activity, 0, style));
                }

                @Override
                public void onDownloadFailed(Exception e) {
                    LogUtils.e(e.getMessage());
                    // Deletes any partial file and cancels the call, so a retry starts from
                    // scratch.
                    cancelDownload(activity,apkUrl);
                    activity.runOnUiThread(() -> setDialogStatusShow(activity, 0, style));
                }
            }));
        } else {
            // Without the folder no download starts, and the dialog is reset to its prompt.
            ToastUtils.showShort("创建文件夹失败");
            activity.runOnUiThread(() -> {
                setDialogStatusShow(activity, 0, style);
            });
        }
    }

    /**
     * Deletes the APK named after apkUrl in the resource folder if present, cancels
     * SkinDownloader's current call when there is one, and clears the executor reference.
     */
    public void cancelDownload(Activity activity, String apkUrl) {
        String path = activity.getExternalFilesDir("resource").getPath();
        String apkName = FileUtils.getFileName(apkUrl);
        String filePath = path + "/" + apkName;
        boolean fileExist = FileUtils.isFileExists(filePath);
        if (fileExist) {
            FileUtils.delete(filePath);
        }
        Call call = SkinDownloader.getInstance().getCall();
        if (call != null) {
            call.cancel();
        }
        if (executorService != null) {
            executorService = null;
        }
    }

    /**
     * Reshapes the shared dialog. style 0 is the prompt state (retry, skip, install visible) and
     * style 1 the downloading state (cancel, progress bar); status 0 is ARCore and 1 is AR Engine.
     * For style 1 only status 0 changes the layout; any other value only resets progress.
     */
    public void setDialogStatusShow(Activity activity, int style, int status) {
        if (basePopupView == null) return;
        int popupWidth = (int) (ScreenUtils.getScreenWidth() * 0.8);
        int popupHeight = XPopupUtils.dp2px(activity, 342.4f);
        int scaledWidth = (int) (popupWidth * 0.7);
        int scaledHeight = (int) (popupHeight * 0.7);
        TextView tvContent = basePopupView.findViewById(R.id.tv_content);
        TextView tvLeft = basePopupView.findViewById(R.id.tv_left);
        TextView tvRight = basePopupView.findViewById(R.id.tv_right);
        TextView skipTv = basePopupView.findViewById(R.id.skipTv);
        ProgressBar progressBar = basePopupView.findViewById(R.id.progressBar);
        View viewView = basePopupView.findViewById(R.id.view);
        LinearLayout bottomLl = basePopupView.getRootView().findViewById(R.id.bottomLl);
        RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) bottomLl.getLayoutParams();
        RelativeLayout.LayoutParams viewParams = (RelativeLayout.LayoutParams) viewView.getLayoutParams();
        // Reset each call so a new download starts its bar from 0.
        progressBar.setProgress(0);
        if (style == 0) {    // 第一次显示
            // Prompt row is min × 240 / 292, and the top margin uses the 70% scaled size × 16 /
            // 205. On the 1080 px density-3 example: 864 × 240 / 292 = 710 px, and 604 × 16 / 205
            // = 47 px.
            bottomParams.width = Math.min(popupWidth, popupHeight) * 240 / 292;
            bottomLl.setLayoutParams(bottomParams);
            viewParams.topMargin = Math.min(scaledWidth, scaledHeight) * 16 / 205;
            viewView.setLayoutParams(viewParams);
            tvContent.setText(getDialogContent(style, status));
            tvLeft.setText("重新检测");
            skipTv.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            tvLeft.setVisibility(View.VISIBLE);
            tvRight.setVisibility(View.VISIBLE);
        } else if (style == 1) {    // 下载
            if (status == 0) {   // ar core
                // The download layout narrows the row to min × 155 / 292 (458 px in the example)
                // and raises the margin to 604 × 48 / 205 = 141 px to make room for the progress
                // bar.
                bottomParams.width = Math.min(popupWidth, popupHeight) * 155 / 292;
                bottomLl.setLayoutParams(bottomParams);
                viewParams.topMargin = Math.min(scaledWidth, scaledHeight) * 48 / 205;
                viewView.setLayoutParams(viewParams);
                tvContent.setText(getDialogContent(style, status));
                tvLeft.setText("取消");
                skipTv.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                tvLeft.setVisibility(View.VISIBLE);
                tvRight.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Text for the dialog body: style 0 gives the install prompt and style 1 the downloading line,
     * with status choosing ARCore (0) or AR Engine (1). Any other pair returns null.
     */
    private String getDialogContent(int style, int status) {
        String content = null;
        if (style == 0) {
            if (status == 0) {   // ar core
                content = "您的设备可安装或更新ARCore以改善体验，并在安装后点击“重新检测”以确保兼容性。若已明确不兼容请跳过安装。";
            } else if (status == 1) {    // ar engine（华为服务）
                content = "您的设备可安装或更新ArEngine以改善体验，并在安装后点击“重新检测”以确保兼容性。若已明确不兼容请跳过安装。";
            }
        } else if (style == 1) {
            if (status == 0) {   // ar core
                content = "正在下载ARCore";
            } else if (status == 1) {    // ar engine（华为服务）
                content = "正在下载AREngine";
            }
        }
        return content;
    }


}
