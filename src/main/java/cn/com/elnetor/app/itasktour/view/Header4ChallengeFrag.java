/*
 * Builds a horizontal list of trips as a header view, fills it from a paged trip-list request, and
 * sends taps either to the login screen or, for logged-in users, to UsualEventMapActivity. init
 * inflates the layout, wires the show-all link and item clicks, attaches a CommonAdapter backed by
 * mDatas, and then calls requestData. Both HTTP calls report back to this view through onSuccess,
 * which tells the list response from a single-trip detail response by URL prefix. Trips for the
 * map screen are passed through iTaskTourManager's bundle data under the key trip_list_all, not
 * inside the Intent.
 */
package cn.com.elnetor.app.itasktour.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.account.LoginActivity;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.application.iTaskTourManager;
import cn.com.elnetor.app.itasktour.event.UsualEventMapActivity;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelper;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelperListenr;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.view.ratingbar.ProperRatingBar;

import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 挑战Fragment中RecyclerView的头布局
 */
public class Header4ChallengeFrag extends LinearLayout implements HttpRequestHelperListenr {

    private Context mContext;
    private CommonAdapter mAdapter;
    private ArrayList<TripBean> mDatas;
    /**
     * City name sent with every list request; nothing in this class changes it.
     */
    private String city = "上海";
    /**
     * Page index and size passed to getTripList: with these values requestData asks for page 0
     * with up to 5 trips. mPage is not advanced here, so each call asks for the same page again.
     */
    private int mPage = 0;
    private int mPageSize = 5;

    public Header4ChallengeFrag(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        mContext = context;
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Header4ChallengeFrag(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        init();
    }

    public Header4ChallengeFrag(Context context) {
        // Chains through the two-argument constructor to the three-argument one, so init runs
        // exactly once.
        this(context, null);
    }

    public Header4ChallengeFrag(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void init() {
        LayoutInflater.from(mContext).inflate(R.layout.layout_heaer_challenge, this, true);
        findViewById(R.id.tv_usual_showall).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users go to LoginActivity instead. For logged-in users the whole
                // current list is stored in iTaskTourManager before the activity starts, so the
                // map screen can read it back.
                if (CommonUtil.isLogin()) {
                    Intent intent = new Intent(mContext, UsualEventMapActivity.class);
                    iTaskTourManager.getInstance().putBundleData("trip_list_all", mDatas);
                    mContext.startActivity(intent);
                } else {
                    mContext.startActivity(new Intent(mContext, LoginActivity.class));
                }
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_usual);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        // Horizontal orientation makes the trip cards scroll sideways inside the header.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        mDatas = new ArrayList<>();
        // The adapter holds this same mDatas list, so onSuccess changes its contents and calls
        // notifyDataSetChanged instead of replacing the list.
        mAdapter = new CommonAdapter<TripBean>(mContext, R.layout.item_rv_usual, mDatas) {
            @Override
            protected void convert(ViewHolder holder, TripBean trip, int position) {

                CompoundIconTextView tv_usual_trip_num = holder.getView(R.id.tv_usual_trip_num);
                tv_usual_trip_num.setText(trip.getCountJoins() + "");
                holder.setText(R.id.tv_usual_trip_title, trip.getTitle());
                ProperRatingBar ratingbar = holder.getView(R.id.star_usual_trip);
                ImageView eventImg = holder.getView(R.id.iv_usual_big_img);
                // The rating bar takes an int, so fractional star values are rounded up: a warStar
                // of 3.2 shows 4 stars.
                ratingbar.setRating((int) Math.ceil(trip.getWarStar()));
                CommonUtil.showRoundNetImage(mContext, eventImg, R.drawable.place_holder_big, trip.getCoverImg(), 6);
            }
        };
        mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Ignores taps while the list is empty, for example after requestData has cleared
                // it and before the reply arrives. A tap does not open the trip directly: it
                // fetches the trip detail, and the second branch of onSuccess opens the map when
                // that reply comes back.
                if (mDatas != null && mDatas.size() != 0) {
                    if (CommonUtil.isLogin()) {
                        TripBean trip = mDatas.get(position);
                        HttpRequestHelper.getInstance().getTripDetail(trip.getId() + "", Header4ChallengeFrag.this);
                    } else {
                        mContext.startActivity(new Intent(mContext, LoginActivity.class));
                    }
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        recyclerView.setAdapter(mAdapter);

        // Runs last, so mDatas and mAdapter already exist when the response is handled.
        requestData();
    }

    public void requestData() {
        // Clearing here drops stale trips while the request is in flight; onSuccess clears again
        // before adding the new page.
        mDatas.clear(); //清除实体Bean
        HttpRequestHelper.getInstance().getTripList(city, "COMMON", mPage, mPageSize, Header4ChallengeFrag.this);
    }

    @Override
    public void onRequest(String url, boolean success) {
    }

    @Override
    public void onSuccess(String response, String url, int actionId) {
        // This prefix must be tested first: the list URL also starts with "api/mobile/trips/", so
        // with the checks reversed a list reply would be parsed as a single trip.
        if (url.startsWith("api/mobile/trips/simple-area/new")) {
            // Parsing into a separate list means a JSONException partway through leaves mDatas as
            // it was.
            ArrayList<TripBean> newList = new ArrayList<TripBean>();
            try {
                JSONArray array = new JSONArray(response);
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject object = array.optJSONObject(i);
                    // Each array element is turned back into a string and parsed by Gson into a
                    // TripBean.
                    TripBean tripBean = TasktourApplication.getGson().fromJson(object.toString(), TripBean.class);
                    newList.add(tripBean);
                }
                mDatas.clear();
                mDatas.addAll(newList);
                mAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.show(mContext, "数据错误");
            }
        } else if(url.startsWith("api/mobile/trips/")) {
            // Any other trips URL is taken as the detail reply from an item click. The single
            // TripBean is wrapped in a one-element list, so the map screen gets the same type
            // under the same key as with show-all.
            TripBean trip = TasktourApplication.getGson().fromJson(response, TripBean.class);
            ArrayList<TripBean> tripBeanList = new ArrayList<TripBean>();
            tripBeanList.add(trip);
            Intent intent = new Intent(mContext, UsualEventMapActivity.class);
            iTaskTourManager.getInstance().putBundleData("trip_list_all", tripBeanList);
            mContext.startActivity(intent);
        }
    }

    @Override
    public void onError(String errorMsg, String url, int actionId) {
        // This prefix covers both the list and the detail request, so either failure shows the
        // same toast.
        if (url.startsWith("api/mobile/trips/")) {
            ToastUtil.show(mContext, "数据错误");
        }
    }

    @Override
    public void onBadNetwork(String url) {
        // Shown for any URL, list or detail.
        Toast.makeText(getContext(), getContext().getResources().getString(R.string.network_bad), Toast.LENGTH_SHORT).show();
    }
}
