/*
 * Hosts two swipeable tabs, the all-trips list at page 0 and the collected-trips list at page 1,
 * under a header with two tappable titles and a sliding indicator bar. onCreate runs initView,
 * which sets up the back button and the titles, before initData, which builds the pager. That
 * order matters because the pager setup reads titles.size(). Scrolling a page moves the indicator,
 * selecting a page recolors the titles, and tapping a title switches the page.
 */
package cn.com.elnetor.app.itasktour.event;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.util.DisplayUtil;
import cn.com.elnetor.app.itasktour.view.BackTopTitleView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyEventActivity extends BaseActivity {
    private static final String EVENTACTIVITY_INTENT_BUNDLE = "EVENTACTIVITY_INTENT_BUNDLE";

    private List<Fragment> mFragmentList;
    private ViewPager mViewPager;
    private int defaultOffset;
    private List<TextView> titles;
    private View indicator;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);
        initView();
        initData();
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.vp_my_event);
        BackTopTitleView topView = (BackTopTitleView) findViewById(R.id.view_setting_my_activity_topbar);
        topView.setLeftBackClickListener(new BackTopTitleView.BackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
        initTitles();
    }

    private void initData() {
        mFragmentList = new ArrayList<>();
        // The fragment order must match title0/title1 and the order of the event_tabs strings.
        mFragmentList.add(new EventJoinFrag());
        mFragmentList.add(new EventFavorFrag());

        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mFragmentList.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mFragmentList.get(position);
            }
        };
        mViewPager.setAdapter(adapter);
        // A limit equal to the tab count keeps both fragments attached, so neither is torn down
        // while the other is shown.
        mViewPager.setOffscreenPageLimit(titles.size());
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                indicatorMove(position, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // The selected title turns green and the rest white, matching the starting colors
                // from initTitles.
                for (int i = 0; i < titles.size(); i++) {
                    TextView title = titles.get(i);
                    if(position == i){
                        title.setTextColor(getResources().getColor(R.color.main_green));
                    }else{
                        title.setTextColor(getResources().getColor(R.color.white));
                    }

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initTitles() {
        if (titles == null) {
            titles = new ArrayList<>();
        }
        // Cleared so that a repeated call does not add the two title views twice.
        titles.clear();

        titles.add((TextView) findViewById(R.id.title0));
        titles.add((TextView) findViewById(R.id.title1));

        // event_tabs must hold at least as many entries as there are titles, or mDatas.get throws.
        List<String> mDatas = Arrays.asList(getResources().getStringArray(R.array.event_tabs));
        for (int i = 0; i < titles.size(); i++) {
            TextView title = titles.get(i);
            if(i == 0) {
                title.setTextColor(getResources().getColor(R.color.main_green));
            } else {
                title.setTextColor(getResources().getColor(R.color.white));
            }
            title.setText(mDatas.get(i));
            // Copied to a final local so each click listener keeps its own tab index.
            final int position = i;
            title.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position, true);
                }
            });
        }

        initIndicator();
    }

    private void initIndicator() {
        indicator = findViewById(R.id.indicator);
        int indicatorWidth = DisplayUtil.dip2px(this, 40);
        int indicatorSpaceWidth = (int) (DisplayUtil.getScreenWidth() / titles.size());
        // Centers the bar in its tab. For example, on a 1080 px screen with two tabs, if dip2px
        // gives 120 px, the tab is 540 px wide and the offset is (540 - 120) / 2 = 210.
        defaultOffset = (indicatorSpaceWidth - indicatorWidth) / 2;
        indicator.setTranslationX(defaultOffset);
    }

    private void indicatorMove(int position, float offset) {
        // Dividing the pager's pixel offset by the tab count maps a full page swipe onto one tab's
        // width, as long as the pager spans the screen.
        float offsetRatio = offset / (float) titles.size();
        // For example, at position 0 with 540 px swiped on that screen: 0 + 210 + 270 = 480. Fully
        // on page 1 it is 540 + 210 = 750.
        float translationX = DisplayUtil.getScreenWidth() / titles.size() * position + defaultOffset + offsetRatio;
        indicator.setTranslationX(translationX);
    }

    public static void startEventAty(Context context) {
        Intent intent = new Intent(context, MyEventActivity.class);
        // NEW_TASK lets a non-Activity context start this screen. The slide animation is applied
        // only when an Activity is the caller.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.base_slide_right_in,
                    R.anim.slide_remain);
        }
    }
}
