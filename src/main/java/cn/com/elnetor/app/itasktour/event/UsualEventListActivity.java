/*
 * Shows a paged, pull-to-refresh list of "COMMON" trips for a fixed city, and opens a map screen
 * for a tapped trip. initView wires the list and sends the first request. Refresh and load-more
 * both call fillData, and its answer comes back through the onSuccess, onError and onRequest
 * callbacks. mPage is state shared by all of these: refresh resets it to 0 and empties the adapter
 * before asking, a non-empty success advances it, and a failure recomputes it from the rows
 * already shown. Each row shows a straight-line distance from the current location, so location
 * updates can trigger a rebind of the list.
 */
package cn.com.elnetor.app.itasktour.event;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.application.iTaskTourManager;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelper;
import cn.com.elnetor.app.itasktour.message.MessageListActivity;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.view.BackTopTitleView;
import cn.com.elnetor.app.itasktour.view.CompoundIconTextView;
import cn.com.elnetor.app.itasktour.view.MultiStateView;
import cn.com.elnetor.app.itasktour.view.headerandfooter.RefreshHeader4RecyclerView;
import cn.com.elnetor.app.itasktour.view.rvadapter.ListBaseAdapter;
import cn.com.elnetor.app.itasktour.view.rvadapter.SuperViewHolder;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsualEventListActivity extends BaseActivity implements View.OnClickListener {

    private BackTopTitleView mViewTopbar;
    private UsualEventAdapter mUsualEventListAdapter = null;

    private LRecyclerViewAdapter mLRecyclerViewAdapter = null;
    private LRecyclerView mRecyclerView;
    /**
     * Set to false whenever a row is bound while a location is known; while it is false,
     * onLocationChange rebinds the whole list so the distances follow the new position.
     */
    private boolean isLocationgeted;
    /**
     * Zero-based index of the next page to request; fillData sends it as is, so it must always be
     * the page after the last one received.
     */
    private int mPage = 0;
    /**
     * Rows asked for per request; a reply shorter than this marks the end of the list.
     */
    private int mPageSize = 10;
    /**
     * Trip last tapped; it is handed to the map screen inside a one-element list.
     */
    private TripBean mSelectedTrip;
    public static final String COMMENT_PARCELABLE_TAG = "comment_parcelable_tag";
    public static final String RECOMMENT_STRING_TAG = "recomment_string_tag";
    private MultiStateView multiStateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usual_event_list);
        initView();
    }

    private void initView() {
        ImageView iv_right = (ImageView) findViewById(R.id.iv_right_map_img);
        ImageView iv_red_dot = (ImageView) findViewById(R.id.red_dot_iv);
        TextView tv_title = (TextView) findViewById(R.id.title_top_tv);
        findViewById(R.id.back_top_iv).setOnClickListener(this);
        findViewById(R.id.iv_right_map_img).setOnClickListener(this);
        findViewById(R.id.message_fl).setOnClickListener(this);
        mRecyclerView = (LRecyclerView) findViewById(R.id.recycler_view_usual_event);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mUsualEventListAdapter = new UsualEventAdapter(this);
        // The library adapter wraps the row adapter; clicks and full-list change notices go
        // through this wrapper, while rows are added to and cleared from mUsualEventListAdapter.
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mUsualEventListAdapter);
        mRecyclerView.setRefreshHeader(new RefreshHeader4RecyclerView(this));


        DividerDecoration divider = new DividerDecoration.Builder(this)
                .setHeight(R.dimen.default_divider_height)
                .setColorResource(R.color.divider_setting_black)
                .build();
        mRecyclerView.addItemDecoration(divider);
        //设置头部加载颜色
        mRecyclerView.setPullRefreshEnabled(true);
        mRecyclerView.setHeaderViewColor(R.color.colorAccent, R.color.main_green, R.color.main_black);
        //设置底部加载颜色
        mRecyclerView.setFooterViewColor(R.color.main_black, R.color.main_green, R.color.main_black);
        mRecyclerView.setFooterViewHint("拼命加载中", "我也是有底线的", "网络不给力啊，点击再试一次吧");
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mRecyclerView.setLoadMoreEnabled(true);

        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh starts again from page 0 and drops the old rows before asking, so
                // onSuccess can always append.
                mPage = 0;
                mUsualEventListAdapter.clear();
                fillData();

            }
        });
        mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more asks for page mPage, which onSuccess advanced after the previous
                // non-empty reply.
                fillData();
            }
        });

        mLRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                mSelectedTrip = mUsualEventListAdapter.getDataList().get(position);
                ArrayList<TripBean> tripBeanList = new ArrayList<TripBean>();
                tripBeanList.add(mSelectedTrip);
                Intent intent = new Intent(UsualEventListActivity.this, UsualEventMapActivity.class);
                // The map screen gets its trips from the shared bundle store under
                // "trip_list_all", not from the Intent extras; here that list holds only the
                // tapped trip.
                iTaskTourManager.getInstance().putBundleData("trip_list_all", tripBeanList);
                startActivity(intent);
            }
        });

        // The first load uses page 0 from the field initialiser.
        fillData();
    }

    private void fillData() {
        String city = "上海";
        // Every request names the same city and the type "COMMON"; only mPage changes between
        // calls.
        HttpRequestHelper.getInstance().getTripList(city, "COMMON", mPage, mPageSize, this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_top_iv:
                finish();
                break;
            // The map icon closes this list just like the back button.
            case R.id.iv_right_map_img:
                finish();
                break;
            case R.id.message_fl:
                MessageListActivity.startMessageListAty(this);
                break;
        }
    }

    /**
     * The response is a JSON array of trips. Each element is re-serialised and mapped to TripBean
     * with the shared Gson. On a JSONException nothing is added and the refresh indicator is
     * stopped.
     */
    @Override
    public void onSuccess(String response, String url, int actionId) {
        super.onSuccess(response, url, actionId);
        ArrayList<TripBean> newList = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(response);
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject obj = array.optJSONObject(i);
                TripBean tripBean = TasktourApplication.getGson().fromJson(obj.toString(), TripBean.class);
                newList.add(tripBean);
            }
            // Example with mPageSize 10: a reply of 7 trips sets no-more. A reply of exactly 10
            // keeps load-more on even if it was the last page, and the next request then returns 0
            // trips.
            if (length < mPageSize) {
                mRecyclerView.setNoMore(true);
            }
            // The page only advances when something arrived, so an empty reply makes the next
            // load-more ask for the same page again.
            if (length > 0) {
                mPage++;
            }
            mUsualEventListAdapter.addAll(newList);
            // Passing the reply length tells the list how many rows this load produced and ends
            // the refresh or load-more indicator.
            mRecyclerView.refreshComplete(length);
            mLRecyclerViewAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
            mRecyclerView.refreshComplete(mPageSize);
        }
    }

    @Override
    public void onError(String errorMsg, String url, int actionId) {
        super.onError(errorMsg, url, actionId);
        mRecyclerView.refreshComplete(mPageSize);
        // Resynchronises the next page with the rows already shown, rounding up: 23 rows with page
        // size 10 gives ceil(2.3) = 3.
        mPage = (int) Math.ceil(mUsualEventListAdapter.getItemCount() * 1.0 / mPageSize);
    }

    @Override
    public void onRequest(String url, boolean success) {
        super.onRequest(url, success);
        // Only a failed send is handled here, with the same indicator stop and mPage recomputation
        // as onError.
        if (!success) {
            mRecyclerView.refreshComplete(mPageSize);
            mPage = (int) Math.ceil(mUsualEventListAdapter.getItemCount() * 1.0 / mPageSize);
        }
    }

    @Override
    protected void onMessageServiceConnected() {
        super.onMessageServiceConnected();
        // Location updates start only once the message service is bound, because msgService is
        // used here.
        msgService.startLocation();
    }

    @Override
    public void onLocationChange(Location location) {
        super.onLocationChange(location);
        // Rebinding all rows recomputes each distance from the new position; the adapter check
        // skips any update that arrives before initView has built the adapter.
        if (!isLocationgeted && mUsualEventListAdapter != null) {
            mUsualEventListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, including the first one right after onCreate.
        refreshListData();
    }

    /**
     * Looks for a listed trip whose id matches the Long stored under "bundle.trip.id" in the
     * shared bundle store. It redraws the whole list only when such a trip exists and
     * "bundle.common_trip.clear" holds true; if either value is absent, nothing happens.
     */
    private void refreshListData() {
        if (mUsualEventListAdapter != null) {
            List<TripBean> dataList = mUsualEventListAdapter.getDataList();
            Boolean isClear = (Boolean) iTaskTourManager.getInstance().getBundleData("bundle.common_trip.clear");
            Long clearTripId = (Long) iTaskTourManager.getInstance().getBundleData("bundle.trip.id");
            // 0 means "not found", so a trip whose id is 0 never triggers a redraw.
            long tripId = 0;
            for (TripBean trip : dataList) {
                if (null != clearTripId) {
                    if (trip.getId().longValue() == clearTripId.longValue()) {
                        tripId = trip.getId();
                    }
                }
            }
            if (tripId != 0) {
                if (null != isClear && isClear) {
                    mLRecyclerViewAdapter.notifyDataSetChanged();
                }
            }

        }
    }

    /**
     * Binds each TripBean to a row: type label and icon, title, place, join count and distance
     * from the current location.
     */
    class UsualEventAdapter extends ListBaseAdapter<TripBean> {
        public UsualEventAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_usual_event_list;
        }

        @Override
        public void onBindItemHolder(SuperViewHolder holder, final int position) {
            ImageView iv_type = holder.getView(R.id.iv_event_type);
            TextView tv_name = holder.getView(R.id.tv_event_name);
            CompoundIconTextView tv_count_num = holder.getView(R.id.item_list_join_number);
            CompoundIconTextView tv_distance = holder.getView(R.id.item_list_distance);
            TextView tv_location = holder.getView(R.id.tv_location);
            TextView tv_type = holder.getView(R.id.tv_type);
            TripBean item = mDataList.get(position);
            item.getLocationTasks();
            // Single-task trips are labelled as treasure and all others as treasure map; a
            // finished trip of either kind shows the same finished icon.
            if (item.getSingleTask()) {
                tv_type.setText(R.string.treasure);
                if (item.getFinish()) {
                    CommonUtil.setViewBackground(UsualEventListActivity.this, iv_type, R.drawable.treasure_finished);
                } else {
                    CommonUtil.setViewBackground(UsualEventListActivity.this, iv_type, R.drawable.treasure);
                }
            } else {//藏宝图
                tv_type.setText(R.string.treasure_map);
                if (item.getFinish()) {
                    CommonUtil.setViewBackground(UsualEventListActivity.this, iv_type, R.drawable.treasure_finished);
                } else {
                    CommonUtil.setViewBackground(UsualEventListActivity.this, iv_type, R.drawable.treasure_map);
                }
            }
            tv_name.setText(item.getTitle());
            tv_location.setText(item.getLocationDesc());
            tv_count_num.setText("" + item.getCountJoins());
            // The distance text is set only when mMyLocation is known; otherwise the distance view
            // keeps whatever text it already had.
            LatLng end = new LatLng(item.getLaititude(), item.getLongtitude());
            if (mMyLocation != null) {
                isLocationgeted = false;
                LatLng start = new LatLng(mMyLocation.getLatitude(), mMyLocation.getLongitude());
                // Straight-line distance in metres between the current position and the trip's
                // coordinates.
                float distance = AMapUtils.calculateLineDistance(start, end);
                String[] distanceStr = StringUtils.formatDistanceWithoutUnit((int) distance);
                // When the formatter returns at least two parts, the first two are joined with a
                // space. Otherwise, including a null result, the raw float is shown with " m", for
                // example "1234.5 m".
                if (distanceStr != null && distanceStr.length > 1) {
                    tv_distance.setText(distanceStr[0] + " " + distanceStr[1]);
                } else {
                    tv_distance.setText(distance + " m");
                }
            }


        }
    }

}
