/*
 * Profile tab that shows the user's avatar, first name, joined-trip count and spot-trip count,
 * with rows that open settings, the joined-trip list, the spot trip list or an embedded coach web
 * page. Every row first checks CommonUtil.isLogin() and sends logged-out users to
 * ChoseLoginActivity instead. onCreateView binds the views and click handlers. onResume reloads
 * the count from the local database, reloads the avatar and name from UserInfoBean, and asks
 * HttpRequestHelper for the spot-trip number. The joined-trip count counts distinct trip ids and
 * is kept in tripCount, and countCallback, supplied through newInstance, is told when no joined
 * trips are found.
 */
package cn.com.elnetor.app.itasktour.mainfrag;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.ChoseLoginActivity;
import cn.com.elnetor.app.itasktour.activity.CoachWebActivity;
import cn.com.elnetor.app.itasktour.activity.TripListActivity;
import cn.com.elnetor.app.itasktour.db.DBManager;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.setting.SettingActivity;
import cn.com.elnetor.app.itasktour.spotdetector.SpotTripListActivity;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ToastUtil;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.ApiCallback;
import app.net.HttpRequestHelper;

/**
 * A simple {@link Fragment} subclass.
 */

public class MyFragment extends BaseFragment {
    /**
     * Null until onCreateView runs, which is why setTripCount checks it before writing.
     */
    private TextView firstSubTitleView;
    /**
     * Cached count, so a value set before the view exists is still shown when onCreateView reads
     * it.
     */
    private int tripCount = 0;
    /**
     * Set only by newInstance and stays null for a fragment built any other way, so every use is
     * null-checked.
     */
    private TripCountCallback countCallback;
    private CircleImageView avatarView;
    private TextView nameView;
    private TextView spotTripNumView;

    //设置
    private void onSettingClick(View view) {
        if (CommonUtil.isLogin()) {
            startActivity(new Intent(getContext(), SettingActivity.class));
        } else {
            startActivity(new Intent(getContext(), ChoseLoginActivity.class));
        }
    }

    //头像
    private void onAvatarClick(View view) {
        if (CommonUtil.isLogin()) {
            startActivity(new Intent(getContext(), SettingActivity.class));
        } else {
            startActivity(new Intent(getContext(), ChoseLoginActivity.class));
        }
    }

    //我参加的行程
    private void onFirstItemClick(View view) {
        if (CommonUtil.isLogin()) {
            Intent intent = new Intent(getContext(), TripListActivity.class);
            intent.putExtra("SHOW_ALL", true);
            startActivity(intent);
        } else {
            startActivity(new Intent(getContext(), ChoseLoginActivity.class));
        }
    }

    private static void onSecondItemClick(View view) {

    }

    /**
     * Ordering by getId makes the TreeSet treat trips with the same id as one, keeping the first
     * one added. It serves as a de-duplicating collector for onResume.
     */
    private static TreeSet<TripBean> newTripIdSet() {
        return new TreeSet<>(Comparator.comparing(TripBean::getId));
    }

    /**
     * Same id ordering as newTripIdSet, used as the collector for updateTripCount.
     */
    private static TreeSet<TripBean> newTripIdSetForCount() {
        return new TreeSet<>(Comparator.comparing(TripBean::getId));
    }


    /**
     * The callback is kept only in the field and is not put into the arguments Bundle.
     */
    public static MyFragment newInstance(TripCountCallback tripCountCallback) {
        MyFragment fragment = new MyFragment();
        fragment.countCallback = tripCountCallback;
        return fragment;
    }

    private void setTripCount(int tripCount) {
        this.tripCount = tripCount;
        if (firstSubTitleView != null) {
            firstSubTitleView.setText(String.valueOf(tripCount));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_my, container, false);
        RelativeLayout bgView = rootView.findViewById(R.id.bg_img);
        CommonUtil.setViewBackground(getContext(), bgView, R.drawable.my_bg);

        //头像
        avatarView = rootView.findViewById(R.id.head);
        // Avatar path comes from the cached UserInfoBean, and both a pending and a failed load
        // fall back to the default head drawable.
        UserInfoBean userInfoBean = UserInfoBean.getMyInfo();

        Glide.with(requireActivity()).load(CommonUtil.getImagePath(userInfoBean.getAvatar(), null, -1))
                .placeholder(R.drawable.ic_default_head)
                .error(R.drawable.ic_default_head)
                .into(avatarView);
        // Grey border when the avatar string is empty, white when an avatar is set.
        avatarView.setBorderColor(StringUtils.isEmpty(userInfoBean.avatar) ? requireActivity().getColor(R.color.grey_E4E4E4) : requireActivity().getColor(R.color.white));

        //昵称
        nameView = rootView.findViewById(R.id.name);

        //设置
        ImageView setting = rootView.findViewById(R.id.setting);
        // The settings icon and the avatar use identical logic, opening settings when logged in
        // and login otherwise.
        setting.setOnClickListener(this::onSettingClick);
        avatarView.setOnClickListener(this::onAvatarClick);

        //我参加的行程
        LinearLayout firstItemLayout = rootView.findViewById(R.id.first);
        firstItemLayout.setOnClickListener(this::onFirstItemClick);

        LinearLayout threeView = rootView.findViewById(R.id.three);
        LinearLayout fourView = rootView.findViewById(R.id.four);
        // Rows three and four show only when authorities is non-empty and
        // CommonUtil.canEnterCoachWeb accepts it. A null or empty list hides both. This check runs
        // only here, not in onResume.
        List<String> authorities = UserInfoBean.getMyInfo().authorities;
        if (authorities == null || authorities.size() == 0) {
            threeView.setVisibility(View.GONE);
            fourView.setVisibility(View.GONE);
        } else {
            if (CommonUtil.canEnterCoachWeb(authorities)) {
                threeView.setVisibility(View.VISIBLE);
                fourView.setVisibility(View.VISIBLE);
            } else {
                threeView.setVisibility(View.GONE);
                fourView.setVisibility(View.GONE);
            }
        }

        threeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //景点列表

                if (CommonUtil.isLogin()) {
                    startActivity(new Intent(getContext(), SpotTripListActivity.class));
                } else {
                    startActivity(new Intent(getContext(), ChoseLoginActivity.class));
                }
            }
        });
        fourView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (CommonUtil.isLogin()) {
                    // An empty token shows a toast and returns without opening the web page.
                    String readyToken = CommonUtil.getToken();
                    if (StringUtils.isEmpty(readyToken)) {
                        ToastUtil.show("token信息错误，请重新登录");
                        return;
                    }

                    // The condition reduces to baseUrl equalling the second hard-coded host. That
                    // host gets the first web address, and any other base URL, the first host
                    // included, gets the second.
                    String domainUrl = (!HttpRequestHelper.baseUrl.equals("https://deve.service.example/") && HttpRequestHelper.baseUrl.equals("https://v3.service.example/")) ? "https://www.travelapp.example/coach" : "https://www.travelapp.example/cd";
                    // Example: token "abc" gives the chosen address followed by
                    // "?at=abc_coach&platform=android&appSource=1".
                    String finallyToken1 = domainUrl + "?at=" + readyToken + "_coach" + "&platform=android&appSource=1";
                    // CoachWebActivity receives the built address under the extra key "url_key".
                    startActivity(new Intent(getContext(), CoachWebActivity.class).putExtra("url_key", finallyToken1));
                } else {
                    startActivity(new Intent(getContext(), ChoseLoginActivity.class));
                }
            }
        });

        LinearLayout secondItemLayout = rootView.findViewById(R.id.second);
        // The second row is hidden, and its click handler has an empty body.
        secondItemLayout.setVisibility(View.GONE);
        secondItemLayout.setOnClickListener(MyFragment::onSecondItemClick);


        firstSubTitleView = rootView.findViewById(R.id.first_sub_title);
        // Shows the cached tripCount, so a count set before the view was created appears right
        // away.
        firstSubTitleView.setText(String.valueOf(tripCount));

        spotTripNumView = rootView.findViewById(R.id.spot_trip_num);

        return rootView;
    }



    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Raw List of the locally stored trips of type "MY_JOINED".
        List tripBeans = DBManager.getInsatance().getAllTripByType("MY_JOINED");

        if (tripBeans != null && tripBeans.size() > 0) {
            // Each trip goes into the id-ordered TreeSet and then into an ArrayList, so the size
            // is the number of distinct ids. Example: ids 3, 3 and 8 give a count of 2.
            MyFragment.this.setTripCount((int) ((java.util.List<TripBean>) tripBeans.stream().collect(Collectors.collectingAndThen(Collectors.toCollection(MyFragment::newTripIdSet), ArrayList::new))).size());
        } else {
            // A null or empty result sets 0 and notifies countCallback.
            MyFragment.this.setTripCount(0);
            if (countCallback != null) {
                countCallback.onNoTrips();
            }
        }

        // Runs on every resume and repeats onCreateView's avatar and border logic. It also sets
        // the first name, which onCreateView does not.
        UserInfoBean userInfoBean = UserInfoBean.getMyInfo();
        Glide.with(requireActivity()).load(CommonUtil.getImagePath(userInfoBean.getAvatar(), null, -1))
                .placeholder(R.drawable.ic_default_head)
                .error(R.drawable.ic_default_head)
                .into(avatarView);
        avatarView.setBorderColor(StringUtils.isEmpty(userInfoBean.avatar) ? requireActivity().getColor(R.color.grey_E4E4E4) : requireActivity().getColor(R.color.white));
        nameView.setText(UserInfoBean.getMyInfo().getFirstName());

        // Only onSuccess has a body, so a failed or bad-network request leaves spotTripNumView
        // with its previous text.
        HttpRequestHelper.getInstance().getTripModelNum(new ApiCallback() {

            @Override
            public void onBadNetwork(String s) {

            }

            @Override
            public void onError(String s, String s1, int i) {

            }

            @Override
            public void onRequest(String s, boolean b, boolean b1) {

            }

            @Override
            public void onSuccess(String s, String s1, int i) {
                LogUtils.e(s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // optInt gives 0 when "data" is missing or not a number, so the view then
                    // shows "0".
                    int num = jsonObject.optInt("data");
                    spotTripNumView.setText(String.valueOf(num));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Recounts distinct trip ids the same way onResume does. A null result gives 0, and an empty
     * one gives 0 through size. Unlike onResume, it never notifies countCallback.
     */
    public void updateTripCount() {
        Collection trips = DBManager.getInsatance().getAllTripByType("MY_JOINED");

        if (trips != null) {
            Collection filteredTrips = (List) trips.stream()
                    .collect(Collectors.collectingAndThen(Collectors.toCollection(() -> {
                        return MyFragment.newTripIdSetForCount();
                    }), ArrayList::new));

            setTripCount(filteredTrips.size());
        } else {
            setTripCount(0);
        }
    }

    public interface TripCountCallback {
        void onNoTrips();
    }
}
