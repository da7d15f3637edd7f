/*
 * Shows a server-fetched, paged list of trips that can be filtered by search text, and lets the
 * user create a new trip. Every fetch goes through getTripModels with the shared page counter and
 * the current search_input text. refreshListener replaces the rows, loadMoreListener appends them
 * and rolls the page back on error, and addTripListener inserts one row at the top.
 * spotTripBeanList and the adapter are updated together. Creating a trip goes from a style chooser
 * to a name popup, a location-permission request, saveTripModelByTitle, a page-0 refetch and then
 * SpotDetectorActivity, with isSavingSpotTripModel stopping overlapping saves.
 */
package cn.com.elnetor.app.itasktour.spotdetector;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.view.PopupUtils;
import cn.com.elnetor.app.itasktour.view.SearchHistoryView;
import cn.com.elnetor.app.itasktour.view.XpopupBottomNewLineDialog;

import app.net.ApiCallback;
import app.net.HttpRequestHelper;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.lxj.xpopup.core.BasePopupView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lxj.xpopup.XPopup;

public class SpotTripListActivity extends BaseActivity implements SearchHistoryView.OnTextSelectedListener {

    private ImageView search;
    private EditText search_input;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView my_trip_rec;
    private SpotTripRecyclerViewAdapter mAdapter;
    /**
     * Zero-based page index. Refresh, search and initData reset it to 0. Load-more increments it
     * before the request and loadMoreListener.onError decrements it again.
     */
    private int page = 0;
    /**
     * Holds the same rows as the adapter. Every listener that changes the adapter also changes
     * this list in the same way.
     */
    private List<SpotTripBean> spotTripBeanList;
    /**
     * True between enterSearch and outSearch. While it is true, the back button leaves search mode
     * instead of closing the screen.
     */
    private boolean inSearching = false;
    private SearchHistoryView search_history_view;
    /**
     * The name-input popup from showAddTripName. A successful save dismisses it, because the popup
     * is built with autoDismiss(false).
     */
    private BasePopupView popupView;
    /**
     * Set just before addNewLine is called. Every exit of addNewLine resets it (validation
     * failure, bad network, error, success and parse failure), so another confirm is ignored only
     * while a save is in flight.
     */
    private boolean isSavingSpotTripModel;

    /**
     * Takes only the first element of the page-0 response and inserts it at index 0 of both the
     * list and the adapter. For example, rows A,B,C plus a response starting with N become
     * N,A,B,C.
     */
    private ApiCallback addTripListener = new ApiCallback() {
        @Override
        public void onBadNetwork(String o) {

        }

        @Override
        public void onError(String o, String o1, int i) {

        }

        @Override
        public void onRequest(String o, boolean b, boolean b1) {

        }

        @Override
        public void onSuccess(String response, String o1, int i) {
            try {
                LogUtils.e(response);
                JSONArray array = new JSONArray(response);
                Gson gson = new Gson();
                // An empty array makes get(0) throw JSONException, which is caught below, so
                // nothing is inserted.
                SpotTripBean bean = gson.fromJson(String.valueOf(array.get(0)), SpotTripBean.class);
                spotTripBeanList.add(0, bean);
                mAdapter.addData(0, bean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private ApiCallback refreshListener = new ApiCallback() {
        @Override
        public void onBadNetwork(String o) {

        }

        @Override
        public void onError(String o, String o1, int i) {

        }

        @Override
        public void onRequest(String o, boolean b, boolean b1) {

        }

        @Override
        public void onSuccess(String response, String o1, int i) {
            try {
                LogUtils.e(response);
                // The list is cleared only after parsing. A malformed response leaves both the list
                // and the adapter with their previous rows.
                JSONArray array = new JSONArray(response);
                spotTripBeanList.clear();
                Gson gson = new Gson();
                for (int i1 = 0; i1 < array.length(); i1++) {
                    SpotTripBean bean = gson.fromJson(String.valueOf(array.get(i1)), SpotTripBean.class);
                    spotTripBeanList.add(bean);
                }
                // setList shows the rebuilt rows and finishRefresh() stops the refresh indicator.
                // A parse failure instead calls finishRefresh(false) and leaves the rows
                // unchanged.
                mAdapter.setList(spotTripBeanList);
                refreshLayout.finishRefresh();
            } catch (JSONException e) {
                e.printStackTrace();
                refreshLayout.finishRefresh(false);
            }
        }
    };
    private ApiCallback loadMoreListener = new ApiCallback() {
        @Override
        public void onBadNetwork(String o) {

        }

        @Override
        public void onError(String o, String o1, int i) {
            // Undoes the increment made in onLoadMore, so the next pull asks for the same page
            // again. For example, a failed request for page 2 sets page back to 1, and the next
            // load-more asks for page 2 again.
            page--;
            refreshLayout.finishLoadMore(false);
        }

        @Override
        public void onRequest(String o, boolean b, boolean b1) {

        }

        @Override
        public void onSuccess(String response, String o1, int i) {
            try {
                LogUtils.e(response);
                JSONArray array = new JSONArray(response);
                // An empty page only shows a toast. page is not decremented here, so the next
                // load-more asks for the page after it.
                if (array.length() == 0) {
                    ToastUtil.show("没有更多数据了");
                } else {
                    Gson gson = new Gson();
                    List<SpotTripBean> tripBeans = new LinkedList<>();
                    for (int i1 = 0; i1 < array.length(); i1++) {
                        SpotTripBean bean = gson.fromJson(String.valueOf(array.get(i1)), SpotTripBean.class);
                        tripBeans.add(bean);
                    }
                    // The same parsed items go to the adapter and the backing list, in the same
                    // order.
                    mAdapter.addData(tripBeans);
                    spotTripBeanList.addAll(tripBeans);
                }
                refreshLayout.finishLoadMore();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onSuccess(String response, String what, int status_code) {
        super.onSuccess(response, what, status_code);
    }

    /**
     * Wires up the views and listeners, then calls initData last. initData reads search_input, so
     * it must run after that field is assigned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spot_trip_list_layout);
        //初始化状态栏
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarDarkFont(false)
                .navigationBarColor(R.color.main_black)
                .init();

        search_history_view = findViewById(R.id.search_history_view);
        search_history_view.setVisibility(View.GONE);
        search_history_view.setOnTextSelectedListener(this);

        ImageView back = findViewById(R.id.back);
        search = findViewById(R.id.search);
        search_input = findViewById(R.id.search_input);
        // Gaining focus on the search field switches the screen into search mode.
        search_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v instanceof EditText && hasFocus) {
                    enterSearch();
                }
            }
        });
        // Clears the query and shows the history. setText("") also fires afterTextChanged, which
        // switches the icon back to the plain search image.
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search_input.setText("");
                search_history_view.setVisibility(View.VISIBLE);
            }
        });
        search_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action starts a search. Returning true consumes every editor
                // action, including the ones that are ignored.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String text = v.getText().toString();
                    startSearch(text);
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

            // Runs for typed edits and for programmatic setText calls alike. Non-empty text shows
            // the cancel icon, empty text shows the search icon, and the history view is made
            // visible either way.
            @Override
            public void afterTextChanged(Editable s) {
                if (!StringUtils.isEmpty(s.toString())) {
                    search.setImageResource(R.drawable.ic_search_cancel);
                } else {
                    search.setImageResource(R.drawable.ic_search);
                }
                search_history_view.setVisibility(View.VISIBLE);
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.add_spot_trip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addSpotTrip();
            }
        });

        refreshLayout = findViewById(R.id.refreshLayout);
        my_trip_rec = findViewById(R.id.my_trip_rec);
        my_trip_rec.setHasFixedSize(true);
        my_trip_rec.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new SpotTripRecyclerViewAdapter(this);
        mAdapter.setAnimationEnable(true);
        my_trip_rec.setAdapter(mAdapter);

        refreshLayout.setOnRefreshListener(new com.scwang.smart.refresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
                // A pull-to-refresh always restarts from page 0 with the current search text.
                page = 0;
                HttpRequestHelper.getInstance().getTripModels(page, 10, search_input.getText().toString(), refreshListener);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
                // The page is advanced before the request. loadMoreListener.onError takes it back
                // if the request fails.
                page ++;
                HttpRequestHelper.getInstance().getTripModels(page, 10, search_input.getText().toString(), loadMoreListener);
            }
        });

        initData();
    }

    @Override
    public void onBackPressed() {
        // While in search mode, back only leaves search mode and reloads the list. A second back
        // press closes the screen.
        if (inSearching) {
            outSearch();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Clearing the text here also triggers afterTextChanged. Focus and the soft keyboard are
     * requested 300 ms later, through the field's message queue.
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
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(search_input, 0);
                }
            }
        }, 300);
    }

    /**
     * The text argument is used only for the history entry. The request reads search_input itself,
     * so callers must put the text into the field first, as onTextSelected does. The IME path
     * already reads from that field.
     */
    private void startSearch(String text) {
        search_history_view.setVisibility(View.GONE);
        search_history_view.addOneSearchHistory(text);
        page = 0;
        HttpRequestHelper.getInstance().getTripModels(page, 10, search_input.getText().toString(), refreshListener);
    }

    /**
     * Restores the normal header and hides the keyboard after 300 ms, then reloads through
     * initData. The search text is not cleared, so the reload still uses whatever text is left in
     * the field.
     */
    private void outSearch() {
        inSearching = false;
        search_history_view.setVisibility(View.GONE);
        search.setImageResource(R.drawable.ic_search);
        search.setVisibility(View.VISIBLE);
        search_input.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(search_input.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }, 300);
        initData();
    }

    /**
     * Replaces the backing list with a new empty one and requests page 0. refreshListener then
     * fills the list and hands it to the adapter.
     */
    private void initData() {
        spotTripBeanList = new ArrayList<>();
        page = 0;
        HttpRequestHelper.getInstance().getTripModels(page, 10, search_input.getText().toString(), refreshListener);
    }

    /**
     * Called when a history entry is picked. The field update and the search are posted to the UI
     * queue, and are skipped entirely if search_input has not been assigned.
     */
    @Override
    public void onTextSelected(String text) {
        if (search_input != null) {
            search_input.post(() -> {
                search_input.setText(text);
                startSearch(text);
            });
        }
    }

    /**
     * Opens a bottom dialog with four choices. Three of them open the name popup with a different
     * platform constant, and onBasicsClick does nothing.
     */
    private void addSpotTrip() {
        new XPopup.Builder(this)
                .isDestroyOnDismiss(true)
                .isViewMode(true)
                .asCustom(new XpopupBottomNewLineDialog(this, new XpopupBottomNewLineDialog.OnTipClickListener() {
                    @Override
                    public void onTraceClick() {
                        showAddTripName(TripBean.PLATFORM_TRACE);
                    }

                    @Override
                    public void onTreasureClick() {
                        showAddTripName(TripBean.PLATFORM_TRES);
                    }

                    @Override
                    public void onBasicsClick() {

                    }

                    @Override
                    public void onProfessionalClick() {
                        showAddTripName(TripBean.PLATFORM_PROF);
                    }
                })).show();
    }

    private void showAddTripName(int tripStyle) {
        // The width is 80% of the value returned by ScreenUtils.getScreenWidth(), truncated to an int.
        int width = (int) (ScreenUtils.getScreenWidth() * 0.8);
        int height = com.lxj.xpopup.util.XPopupUtils.dp2px(this, 342.4f);
        // The confirm callback requests fine and coarse location before saving. Because
        // autoDismiss is false, the popup stays open on confirm, so a name rejected by addNewLine
        // can be corrected in place.
        popupView = new XPopup.Builder(this)
                .popupWidth(width)
                .maxWidth(height)
                .autoOpenSoftInput(true)
                .autoDismiss(false)
                .isDestroyOnDismiss(true)
                .asInputConfirm(
                        "线路名称",
                        "",
                        null,
                        "输入新建线路名称",
                        text -> XXPermissions.with(SpotTripListActivity.this).permission(Permission.ACCESS_FINE_LOCATION)
                                .permission(Permission.ACCESS_COARSE_LOCATION)
                                .request(new OnPermissionCallback() {
                                    @Override
                                    public void onGranted(List<String> permissions, boolean all) {
                                        // A partial grant does nothing. The save runs only when
                                        // every requested permission is granted.
                                        if (!all) {
                                            return;
                                        }
                                        // Drops a repeat confirm while an earlier save has not
                                        // finished.
                                        if (!isSavingSpotTripModel) {
                                            isSavingSpotTripModel = true;
                                            addNewLine(text, tripStyle);
                                        }
                                    }

                                    @Override
                                    public void onDenied(List<String> permissions, boolean never) {
                                        OnPermissionCallback.super.onDenied(permissions, never);
                                        // Denial shows the refusal dialog, with the never flag
                                        // passed through from the permission callback.
                                        PopupUtils.showPermissionRefuseDialog(SpotTripListActivity.this, permissions, never);
                                    }
                                }),
                        null,
                        R.layout.xpopup_common_edit_dialog
                )
                .show();
    }

    /**
     * Rejects an empty name and any name longer than 30 chars (UTF-16 units), so 30 is accepted
     * and 31 is rejected. Each rejection clears the saving flag so the user can confirm again.
     */
    private void addNewLine(String tripName, int tripStyle) {
        if (tripName == null || tripName.length() == 0) {
            ToastUtil.show("请输入线路名称");
            isSavingSpotTripModel = false;
            return;
        }

        if (tripName.length() > 30) {
            ToastUtil.show("线路名称最多输入30个字符");
            isSavingSpotTripModel = false;
            return;
        }

        // Every callback except onRequest clears the saving flag.
        HttpRequestHelper.getInstance().saveTripModelByTitle(tripName, tripStyle, new ApiCallback() {
            @Override
            public void onBadNetwork(String o) {
                isSavingSpotTripModel = false;
            }

            @Override
            public void onError(String o, String o1, int i) {
                isSavingSpotTripModel = false;
            }

            @Override
            public void onRequest(String o, boolean b, boolean b1) {

            }

            @Override
            public void onSuccess(String response, String s1, int i) {
                try {
                    if (popupView != null) {
                        if (popupView.isShow()) {
                            popupView.dismiss();
                        }
                    }

                    // Re-requests page 0 with the same filter, so addTripListener
                    // can put the new trip at the top without reloading the whole list.
                    HttpRequestHelper.getInstance().getTripModels(0, 10, search_input.getText().toString(), addTripListener);

                    // optInt gives 0 when "id" is missing, and the detector screen is still opened
                    // with that value.
                    JSONObject object = new JSONObject(response);
                    int tripId = object.optInt("id");
                    Intent intent = new Intent(SpotTripListActivity.this, SpotDetectorActivity.class);
                    intent.putExtra("tripId", tripId);
                    intent.putExtra("lineStyle", "new-built");
                    intent.putExtra("tripStyle", tripStyle);
                    intent.putExtra("share_to_eaccount", "");
                    intent.putExtra("tripName", tripName);
                    // tripStyle 4 maps to mapStyle 3, and every other style maps to 1.
                    intent.putExtra("mapStyle", tripStyle == 4 ? 3 : 1);
                    intent.putExtra("mapImage", "");
                    intent.putExtra("showPoi", false);
                    intent.putExtra("textOverLayer", false);
                    startActivity(intent);

                    isSavingSpotTripModel = false;
                } catch (JSONException e) {
                    // A response that is not a JSON object starts no screen. The popup has already
                    // been dismissed and the page-0 refetch has already been requested by this
                    // point.
                    e.printStackTrace();
                    isSavingSpotTripModel = false;
                }
            }
        });
    }
}
