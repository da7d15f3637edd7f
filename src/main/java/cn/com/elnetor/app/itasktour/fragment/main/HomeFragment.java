/*
 * Home tab fragment: a banner header over a paged list of the user's trips, with a QR scanner
 * opened from the banner. Every server call goes through the HttpRequestHelper singleton with this
 * fragment as listener, and onSuccess, onError and onRequest tell responses apart by URL prefix. A
 * scanned code either joins a team, creates a team from a coach's trip code, or opens a web link.
 * Team creation and QR joins wait for the trip detail response, which checks certification first;
 * mCreatedByCoachCode, qrString, mTripId and bean carry state between the scan and those
 * callbacks.
 */
package cn.com.elnetor.app.itasktour.fragment.main;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.account.LoginActivity;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.activity.MainActivity;
import cn.com.elnetor.app.itasktour.adapter.HomeTripAdapter;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.application.iTaskTourManager;
import cn.com.elnetor.app.itasktour.event.EventDetailAty;
import cn.com.elnetor.app.itasktour.fragment.BaseFragment;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelper;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelperListenr;
import cn.com.elnetor.app.itasktour.setting.IdentificationActivity;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.view.MultiStateView;
import cn.com.elnetor.app.itasktour.view.banner.HomeBanner;
import cn.com.elnetor.app.itasktour.view.dialog.FullScreenIdentificationDialog;
import cn.com.elnetor.app.itasktour.view.headerandfooter.RefreshHeader4RecyclerView;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zxing.CaptureActivity;

public class HomeFragment extends BaseFragment implements OnNavSelectedListener, HttpRequestHelperListenr {

    private LRecyclerView mRecyclerView;
    private HomeTripAdapter mTripAdapter = null;
    /**
     * Zero-based index of the next trip page to request. Each parsed page advances it, a refresh
     * resets it to 0, and a failed page rolls it back.
     */
    private int mPage = 0;
    /**
     * Page size. It is also used to spot the last page (a shorter reply) and to rebuild mPage
     * after a failure.
     */
    private int mSize = 5;

    private LRecyclerViewAdapter mLRecyclerViewAdapter = null;
    private MultiStateView multiStateView;
    private HomeBanner banner;
    /**
     * Trip detail from the latest "api/mobile/trips/" response; the team-create success dialog
     * reads its id.
     */
    private TripBean bean;
    /**
     * Trip id parsed from a coach trip code and passed to createTeam.
     */
    private long mTripId;
    // 扫描教练码时自动创建队伍
    private boolean mCreatedByCoachCode = false;
    /**
     * Team-join QR text kept until the trip detail arrives; it is then sent to joinTeamByQr and
     * cleared.
     */
    private String qrString;
    private String mOldToken;  // 用来在token变化（重新登录）后刷新列表
    /**
     * Trip count captured in onResume and compared when the account response arrives.
     */
    private int countTrips;


    @Override
    public void onNavReSelected() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    @TargetApi(17)
    protected void initWidget(View root) {
        super.initWidget(root);

        banner = new HomeBanner(mContext, getImgLoader(), "", "");

        banner.setOnBannerQrClickListener(new HomeBanner.OnBannerQrClickListener() {
            @Override
            public void OnBannerQrClick() {
                Intent intent = new Intent(mContext, CaptureActivity.class);
                // The result listener is registered on CaptureActivity before the scanner starts,
                // so the scanned text comes back here and is routed by what it contains.
                CaptureActivity.setOnQRResultListener(new CaptureActivity.OnQRResultListener() {
                    @Override
                    public void onQRResult(String result) {

                        // Team-join codes reset the coach flag, so a later trip-detail response
                        // takes the join-by-QR path instead of creating a team.
                        if (result.contains("api/mobile/teams/app-qr-join")) {
                            toJoinTeam(result);
                            mCreatedByCoachCode = false;
                        } else if (result.toLowerCase().contains("mobile/official-trip-c.html?tripid")) {
                            // Set before the detail request so that the trip branch of onSuccess
                            // creates a team for mTripId.
                            mCreatedByCoachCode = true;
                            // The trip id is the text after the first '=', cut at '#' if present;
                            // "...tripid=42#x" gives "42". A missing, empty or non-numeric id is
                            // rejected as an invalid code.
                            String[] parts = result.split("=");
                            String s = parts.length > 1 ? parts[1] : "";
                            String tripid = null;
                            if (s.contains("#")) {
                                tripid = s.substring(0, s.indexOf('#'));
                            } else {
                                tripid = s;
                            }
                            try {
                                mTripId = Long.valueOf(tripid);
                            } catch (NumberFormatException e) {
                                mCreatedByCoachCode = false;
                                ToastUtil.show(mContext, R.string.invalid_string);
                                return;
                            }
                            // The reply is handled in the "api/mobile/trips/" branch of onSuccess.
                            HttpRequestHelper.getInstance().getTripDetail("" + mTripId, HomeFragment.this);

                        } else {

                            String pattern = "(https?|ftp|file)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]";
                            boolean isMatch = Pattern.matches(pattern, result);
                            if (isMatch) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                Uri content_url = Uri.parse(result);
                                intent.setData(content_url);
                                try {
                                    startActivity(intent);
                                } catch (RuntimeException e) {
                                    // No app for the scheme (ActivityNotFoundException), or a
                                    // file URL leaving the app (FileUriExposedException, API 24+).
                                    ToastUtil.show(mContext, R.string.invalid_string);
                                }
                            } else {
                                ToastUtil.show(mContext, R.string.invalid_string);
                            }
                        }
                    }
                });
                // Starts the scanner; the listener above receives its result.
                mContext.startActivity(intent);
            }
        });


        mRecyclerView = (LRecyclerView) root.findViewById(R.id.list_view_home);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(manager);

        mTripAdapter = new HomeTripAdapter(mContext);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mTripAdapter);
        // The banner is a header inside the wrapped adapter, so it scrolls with the trip list.
        mLRecyclerViewAdapter.addHeaderView(banner);

        RefreshHeader4RecyclerView header4RecyclerView = new RefreshHeader4RecyclerView(mContext);

        mRecyclerView.setRefreshHeader(header4RecyclerView);

        mRecyclerView.setAdapter(mLRecyclerViewAdapter);

        mRecyclerView.setHeaderViewColor(R.color.colorAccent, R.color.black_50, android.R.color.white);

        mRecyclerView.setFooterViewColor(R.color.main_black, R.color.main_green, R.color.main_black);

        mRecyclerView.setFooterViewHint("拼命加载中", "我也是有底线的", "网络不给力啊，点击再试一次吧");

        // Load-more asks for mPage, which the last successful page has already advanced.
        mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                requestData();
            }
        });

        mRecyclerView.setHasFixedSize(false);

        mRecyclerView.setLoadMoreEnabled(true);

        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With the page reset to 0, onSuccess clears the adapter before adding the reply,
                // so a refresh replaces the list.
                mPage = 0;
                requestData();
                banner.refreshData();
            }
        });

        // First load: page 0 of the list plus the banner data.
        requestData();
        banner.refreshData();

    }


    // 加入活动需要的逻辑
    private void toJoinTeam(String result) {

        // Only this custom scheme and links under HttpRequestHelper.SERVER_URL are handled; any
        // other team-join text does nothing.
        if (result.startsWith("itasktour://gototrip?tripid")) {
            String tripid = result.split("=")[1];
            if (!TextUtils.isEmpty(tripid)) {

                iTaskTourManager.getInstance().selectTrip = null;
                iTaskTourManager.getInstance().putBundleData("bundle.trip.id", tripid);
                EventDetailAty.startEventDetailAty(mContext);
                if (CommonUtil.isLogin()) {
                    HttpRequestHelper.getInstance().getTripDetail(tripid, this);
                } else {
                    startActivity(new Intent(mContext, LoginActivity.class));
                }
            }
        } else if (result.startsWith(HttpRequestHelper.SERVER_URL)) {
            // The trip id is the third '='-separated piece: "...?a=1&tripId=9" splits into
            // "...?a", "1&tripId" and "9", giving "9". Text with fewer than two '=' is rejected.
            String[] parts = result.split("=");
            if (parts.length < 3) {
                ToastUtil.show(mContext, R.string.invalid_string);
                return;
            }
            // Kept so joinTeamByQr can be sent after the detail check. When the user is not logged
            // in, it stays set while the login screen opens.
            qrString = result;
            String tripid = parts[2];
            if (CommonUtil.isLogin()) {
                HttpRequestHelper.getInstance().getTripDetail(tripid, this);
            } else {
                startActivity(new Intent(mContext, LoginActivity.class));
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();


        banner.refresh();
        // Snapshot taken before getAccount, so the account response can tell whether the trip
        // count changed while away.
        countTrips = UserInfoBean.getMyInfo().getCountTrips();   // 当前的活动数量
        mLRecyclerViewAdapter.notifyDataSetChanged();

        // mOldToken is null until the first onPause, so the first resume never reloads here. Once
        // it is set, a different token means another login, and the list reloads from page 0 using
        // the "ALL" filter.
        if (mOldToken != null && !mOldToken.equals(CommonUtil.getToken())) {  // token变化后重新加载
            mPage = 0;
            HttpRequestHelper.getInstance().getUserTrip("ALL", mPage, mSize, this);

        }
        HttpRequestHelper.getInstance().getAccount(this);

    }


    @Override
    public void onPause() {
        super.onPause();
        // Saved so onResume can tell whether the login changed while the fragment was hidden.
        mOldToken = CommonUtil.getToken();
    }

    private void requestData() {
        // The list always uses the "NEW" filter at the current page and page size.
        HttpRequestHelper.getInstance().getUserTrip("NEW", mPage, mSize, this);
    }


    @Override
    public void onRequest(String url, boolean success) {

        if (!success) {
            // A failed request still ends the refresh or load-more indicator, so the list does not
            // stay in a loading state.
            ToastUtil.show(mContext, getString(R.string.network_error));
            // 这里相当于onFinish了
            mRecyclerView.refreshComplete(mSize);
            // A failed trip page rolls the page counter back to match the items already held: the
            // number of pages those items fill, so with 10 items and mSize 5 mPage becomes 2.
            if (url.startsWith("api/mobile/trips/user-trip")) {
                mPage = (int) Math.ceil(mTripAdapter.getItemCount() * 1.0 / mSize);
            }
        }

    }

    @Override
    public void onSuccess(String response, String url, int actionId) {

        // 获取活动列表
        if (url.startsWith("api/mobile/trips/user-trip")) {
            // The "user-trip" test must come before the "api/mobile/trips/" branch, because that
            // shorter prefix also matches trip-list URLs.
            ArrayList<TripBean> newList = new ArrayList<TripBean>();
            try {
                JSONArray jsonArray = new JSONArray(response);

                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    TripBean tripBean = TasktourApplication.getGson().fromJson(jsonObject.toString(), TripBean.class);

                    newList.add(tripBean);
                }

                // A page shorter than mSize is the last one, so load-more stops. A full last page
                // is only detected by the next, empty reply.
                if (length < mSize) {
                    mRecyclerView.setNoMore(true);
                }

                // Page 0 means a first load or a refresh, so the old items are dropped before this
                // page is added.
                if (mPage == 0) {
                    mTripAdapter.clear();
                }

                // Advanced only after a successful parse; on a JSON error mPage stays put and the
                // same page is asked for again.
                mPage++;

                addItems(newList);

                mRecyclerView.refreshComplete(length);
                mLRecyclerViewAdapter.notifyDataSetChanged();

            } catch (JSONException e) {
                e.printStackTrace();
                mRecyclerView.refreshComplete(mSize);
            }

        } else if (url.startsWith("api/mobile/teams/app-qr-join")) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                // optInt gives 0 when errorCode is absent, so a reply without it counts as a
                // successful join.
                int err = jsonObject.optInt("errorCode");
                if (err == 0) {
                    String tripId = jsonObject.optString("tripId");

                    Intent intent = new Intent(mContext, EventDetailAty.class);
                    iTaskTourManager.getInstance().selectTrip = null;
                    iTaskTourManager.getInstance().putBundleData("bundle.trip.id", tripId);
                    startActivity(intent);


                } else if (err == -2) {  // 不在可用名单
                    ((MainActivity) getActivity()).showAutoDismissDialog(jsonObject.optString("message", getString(R.string.team_join_fail_white_list)));

                } else {
                    ((MainActivity) getActivity()).showAutoDismissDialog(jsonObject.optString("message", getString(R.string.team_join_fail)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (url.startsWith("api/mobile/trips/")) {     // 获取单个活动,判断是否是可报名活动

            // Also published as selectTrip on the manager so the trip detail screen can use it.
            bean = TasktourApplication.getGson().fromJson(response, TripBean.class);
            iTaskTourManager.getInstance().selectTrip = bean;

            // 不需要认证或已认证
            if ((bean.isEnableCertification() && CommonUtil.isCertificated()) || !bean.isEnableCertification()) {

                // 有资格自动创建队伍
                if (mCreatedByCoachCode) {
                    // 自动创建队伍名字
                    String teamName = mContext.getString(R.string.team_auto_create_team_msg, UserInfoBean.getMyInfo().getFirstName() + UserInfoBean.getMyInfo().getId());
                    // The team name fills a string resource with the first name followed directly
                    // by the user id. The team is created for the trip id parsed from the coach
                    // code.
                    HttpRequestHelper.getInstance().createTeam(teamName, mTripId, null, null, this);

                } else if (!TextUtils.isEmpty(qrString)) {

                    // The pending join code is sent once and cleared, so a later trip-detail
                    // response does not join again.
                    HttpRequestHelper.getInstance().joinTeamByQr(qrString, this);
                    qrString = null;
                }


            } else {
                // A trip that needs certification from an uncertified user stops here. Nothing is
                // created or joined, and qrString stays set.
                showIdentifyDialog();

            }

        } else if (url.startsWith("api/mobile/teams/create")) {

            try {
                JSONObject jsonObject = new JSONObject(response);
                // -1 表示创建失败，-2 表示不在可用名单
                int errorCode = jsonObject.optInt("errorCode");

                if (errorCode == -1) {
                    ((MainActivity) mContext).showAutoDismissDialog(jsonObject.optString("message", getString(R.string.team_create_fail)));
                } else if (errorCode == -2) {
                    ((MainActivity) mContext).showAutoDismissDialog(jsonObject.optString("message", getString(R.string.team_create_fail_white_list)));
                } else {
                    ( (BaseActivity) mContext).createTeamSuccessDialog(bean.getId());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (url.startsWith("api/mobile/user-client-infos")) {
            UserInfoBean.getMyInfo();
            UserInfoBean info = UserInfoBean.getMyInfo();
            // A changed trip count, for example after joining elsewhere, reloads the list from
            // page 0.
            if (countTrips != info.getCountTrips()) {
                mPage = 0;
                requestData();
            }
        }
    }

    private void addItems(ArrayList<TripBean> list) {
        // Appends without clearing; clearing is done by the page-0 check in onSuccess.
        mTripAdapter.addAll(list);
    }


    @Override
    public void onError(String errorMsg, String url, int actionId) {
        // Ends the refresh indicator the same way as a failed request in onRequest.
        mRecyclerView.refreshComplete(mSize);
        // Same page rollback as a failed trip page in onRequest, so the next load-more asks again
        // for the page that failed.
        if (url.startsWith("api/mobile/trips/user-trip")) {
            mPage = (int) Math.ceil(mTripAdapter.getItemCount() * 1.0 / mSize);
        }
        // 创建队伍失败，反馈用户信息
        if (url.startsWith("api/mobile/teams/create")) {
            ((MainActivity) mContext).showAutoDismissDialog(getString(R.string.team_create_fail));
        }
    }

    @Override
    public void onBadNetwork(String url) {
        // Only shows a toast; mPage and the list indicators are left as they are.
        Toast.makeText(getContext(), getString(R.string.network_bad), Toast.LENGTH_SHORT).show();
    }


    /**
     * Does nothing before initWidget has built the adapter or when the manager has no list.
     * Otherwise it appends the manager's whole trip list to the current items.
     */
    public void notifyListData() {
        if (mLRecyclerViewAdapter != null) {
            List<TripBean> tripList = iTaskTourManager.getInstance().getAllTripList();

            if (tripList != null) {
                mTripAdapter.addAll(tripList);
                mLRecyclerViewAdapter.notifyDataSetChanged();
            }

        }
    }

    // 需要认证时弹出认证对话框
    private void showIdentifyDialog() {
        // The dialog's next button opens IdentificationActivity; the pending join or create is not
        // retried from here.
        FullScreenIdentificationDialog.Builder builder = new FullScreenIdentificationDialog.Builder(mContext);
        builder.setNextClickListener(new FullScreenIdentificationDialog.OnNextClickListener() {
            @Override
            public void OnNextClick() {
                Intent intent = new Intent(mContext, IdentificationActivity.class);
                startActivity(new Intent(intent));
            }

        }).create().show();
    }

}
