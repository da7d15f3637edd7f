/*
 * Shows the messages of one trip in a paged view whose page size follows the screen width, with an
 * optional skin applied to the background, back icon and title. onCreate takes the trip and team
 * from the launching intent or from AppConfig, then builds the views and hands the trip to a
 * single TripMessageFrag page. Each successful network reply updates the trip or team and rebuilds
 * the pager through initData. Activity results go to the fragment on the current page, tracked by
 * currentPage.
 */
package cn.com.elnetor.app.itasktour.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.funbase.MessageBaseBean;
import cn.com.elnetor.app.itasktour.funbase.NormalMessageBean;
import cn.com.elnetor.app.itasktour.funbase.SkinBean;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.util.ActivityHelper;
import cn.com.elnetor.app.itasktour.util.SkinResourceLoader;
import cn.com.elnetor.app.itasktour.util.ViewSizeUtil;
import cn.com.elnetor.app.itasktour.util.WindowHelper;
import cn.com.elnetor.app.itasktour.view.BackTopTitleView;

import com.blankj.utilcode.util.ScreenUtils;
import com.lxj.xpopup.util.XPopupUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import config.AppConfig;

/**
 * 新的消息
 */

public class MessageActivity extends BaseActivity {
    private BackTopTitleView titleView;
    private TripBean trip;
    private TeamInfoBean team;
    private ViewPager viewPager;
    private List<Fragment> fragments;
    /**
     * Index of the selected pager page, updated by the page change listener and used to pick the
     * fragment that receives activity results.
     */
    private int currentPage = 0;
    /**
     * Incremented on every initData call and baked into the adapter's item ids, so each rebuild
     * gets ids that no earlier adapter used.
     */
    private int pagerGeneration = 0;
    private RelativeLayout rootLayout;

    /**
     * Without a trip nothing is built, so fragments stays null and the pager has no adapter.
     */
    private void initData() {
        if (trip == null) return;


        titleView.setTitleText(trip.getTitle());
        fragments = new ArrayList<>();
        TripMessageFrag f = new TripMessageFrag();
        f.setTrip(trip);
        fragments.add(f);

        // Copied into a final local so that this adapter keeps its own generation even after later
        // calls increment the field.
        final int generation = ++pagerGeneration;
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            // FragmentPagerAdapter finds an existing fragment by a tag built from this id. The
            // generation in the high 32 bits makes a rebuilt adapter create its new fragments
            // instead of reusing the old ones. For example, generation 2 at position 0 gives 2 <<
            // 32 = 8589934592.
            @Override
            public long getItemId(int position) {
                return ((long) generation << 32) | position;
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        };
        viewPager.setAdapter(adapter);

        //监听页卡切换
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }
            @Override
            public void onPageSelected(int position)
            {
                currentPage = position;
            }
            @Override
            public void onPageScrollStateChanged(int state) {


            }});

    }

    /**
     * 输入 @ 时能否打开选人页：行程已加载且页面未关闭
     */
    public boolean canStartATActivity() {
        return trip != null && !isFinishing();
    }

    private void initView() {
        rootLayout = findViewById(R.id.rootViewRl);
        /* 标题栏 */
        titleView = findViewById(R.id.view_message_title);
        titleView.setTitleTextSize(20);
        titleView.setLeftBackClickListener(new BackTopTitleView.BackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
        viewPager = findViewById(R.id.vp_my_circle);
        // Width starts at 90.4% of ScreenUtils.getScreenWidth(). Between the 428 and 713 bounds it snaps to the lower
        // bound, above 713 it drops to 60%, and below 428 it is kept. With bounds of 800 and 1300,
        // 1000 becomes 800 and 1500 becomes 900.
        int tempWidth = (int) (ScreenUtils.getScreenWidth() * 0.904);
        int copyWidth3 = XPopupUtils.dp2px(this, 428);
        int copyWidth4 = XPopupUtils.dp2px(this, 713);
        if (tempWidth >= copyWidth3 && tempWidth <= copyWidth4) {
            tempWidth = copyWidth3;
        } else if (tempWidth > copyWidth4){
            tempWidth = (int) (tempWidth * 0.6);
        }
        int tempHeight = ScreenUtils.getScreenHeight();
        // The height is the full screen height; only the width is clamped.
        ViewSizeUtil.setSize(viewPager,tempWidth,tempHeight);
        // Left margin of 30 with no other margins, applied through the RelativeLayout params type
        // named in the first argument.
        ViewSizeUtil.setMargins("RelativeLayout",viewPager,30,0,0,0);
        SkinBean skin = SkinResourceLoader.loadSkinConfig();
        if (skin != null) { // null without a loaded skin pack (outside a game)
        SkinResourceLoader.setSkinBackground(rootLayout,skin.getCommonUi().getMessageUi().getBacPath());
        SkinResourceLoader.setSkinImage(titleView.getLeftIcon(),skin.getCommonUi().getMessageUi().getExitIconPath());
        SkinResourceLoader.applySkinText(titleView.getTitle(),skin.getCommonUi().getMessageUi().getTitleText().getTextType(),skin.getCommonUi().getMessageUi().getTitleText().getTextColor());
        }
        // Keeps one page on each side of the current page alive.
        viewPager.setOffscreenPageLimit(1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        Log.e("TEST", "onActivityResult MESSAGE");
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 99 && data != null) {
                String atMessageResult = data.getStringExtra("bundle.at.message.result");
                if (currentPage >= fragments.size()){
                    return;
                }
                Fragment tripCircleFragment = fragments.get(currentPage);

            }
        }
        // Guards against a stale index after a rebuild. If there are fewer pages than currentPage,
        // the result is not forwarded and super is not called either.
        if (currentPage >= fragments.size()){
            return;
        }
        Fragment tripCircleFragment = fragments.get(currentPage);
        // The current page's fragment sees the result first, then the base activity does.
        if (tripCircleFragment != null)tripCircleFragment.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initView looks up its views, and initView must run before
        // initData, which uses titleView and viewPager.
        setContentView(R.layout.activity_message);
        // Intent extras win. With no extras, trip and team are read from AppConfig under the same
        // keys. A wrongly typed entry is logged and leaves that field null.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            try {
                trip = (TripBean) AppConfig.getInstance().get("bundle.trip");
                team = (TeamInfoBean) AppConfig.getInstance().get("bundle.my.team");
            } catch (ClassCastException e){
                e.printStackTrace();
            }
        } else {
            trip = bundle.getParcelable("bundle.trip");
            team = bundle.getParcelable("bundle.my.team");
        }
        initView();
        initData();
        ActivityHelper.init(this);
        WindowHelper.setup(this, 0, null);

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public boolean onServiceMessage(MessageBaseBean base) {
        if (base instanceof NormalMessageBean) {

            return true;
        }

        return super.onServiceMessage(base);
    }

    @Override
    public void onSuccess(String response, String action, int requestId) {
        // The base class handles the reply first. The branch taken depends on the action's path
        // prefix.
        super.onSuccess(response, action, requestId);
        // Every team in the array is collected into the trip's team list. The team whose id equals
        // the trip's own team id also becomes team. With several matches, the last one wins.
        if (action.startsWith("api/mobile/getTeamsByCurrentTrip")) {
            List<TeamInfoBean> list = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.optJSONObject(i);
                    TeamInfoBean b = TasktourApplication.getGson()
                            .fromJson(obj.toString(), TeamInfoBean.class);
                    list.add(b);
                    if (b.getId().equals(trip.getMyTeamId())) {
                        team = b;
                    }
                }
                trip.setHasTeams(list);


            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (action.startsWith("api/mobile/trips/simpleTripDetail")) {
            // Replaces the whole trip with the parsed one, so the pager rebuilt below shows the
            // new title.
            trip = TasktourApplication.getGson().fromJson(response, TripBean.class);
        } else if (action.startsWith("api/mobile/teams")) {
            team = TasktourApplication.getGson()
                    .fromJson(response.toString(), TeamInfoBean.class);
        }
        // Runs after every reply, including ones that match none of the branches, and rebuilds the
        // pager with a new generation.
        initData();
    }
}
