/*
 * Hosts the friends, follows and fans lists as ViewPager pages beneath a row of three tab labels
 * and a sliding indicator bar. onCreate runs initView, which looks up the pager, back button, tabs
 * and indicator, before initData, whose page listener reads those tabs and that indicator. Tapping
 * a tab moves the pager, and the pager in turn recolors the tabs when a page is selected and
 * slides the indicator while scrolling.
 */
package cn.com.elnetor.app.itasktour.circle;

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

public class MySocialCircleAty extends BaseActivity {

    private ViewPager mViewPager;
    private List<Fragment> mFragmentList;
    private List<TextView> titles;
    private View indicator;
    /**
     * Margin that centers the indicator within one tab slot; it is added to every indicator
     * position.
     */
    private int defaultOffset;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle);

        initView();
        initData();
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.vp_my_circle);
        BackTopTitleView backTopTitleView = (BackTopTitleView) findViewById(R.id.view_setting_my_circle_topbar);
        backTopTitleView.setLeftBackClickListener(new BackTopTitleView.BackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });

        initTitles();
        // A limit equal to the three tabs keeps all other pages alive, so the lists are not
        // rebuilt when switching tabs.
        mViewPager.setOffscreenPageLimit(titles.size());
    }

    private void initTitles() {
        if(titles == null){
            titles = new ArrayList<>();
        }

        titles.clear();
        titles.add((TextView) findViewById(R.id.title0));
        titles.add((TextView) findViewById(R.id.title1));
        titles.add((TextView) findViewById(R.id.title2));

        // circle_tabs must hold at least as many entries as there are tabs, since entry i labels
        // tab i.
        List<String> mDatas = Arrays.asList(getResources().getStringArray(R.array.circle_tabs));

        for (int i = 0; i < titles.size(); i++) {
            final TextView title = titles.get(i);

            // The first tab starts highlighted because the pager opens on page 0; onPageSelected
            // keeps the colors in step from then on.
            if (i == 0) {
                title.setTextColor(getResources().getColor(R.color.main_green));
            }else {
                title.setTextColor(getResources().getColor(R.color.white));
            }

            title.setText(mDatas.get(i));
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
        int indicatorWidth = DisplayUtil.dip2px(this, 40);//指示条的宽度
        // Example: if dip2px returns 120 and the screen is 1080 pixels wide, each of the three
        // slots is 360 wide, so defaultOffset is (360 - 120) / 2 = 120.
        int indicatorSpaceWidth = (int) (DisplayUtil.getScreenWidth() / titles.size());//每一项的宽度
        defaultOffset = (indicatorSpaceWidth - indicatorWidth) / 2;
        indicator.setTranslationX(defaultOffset);
    }

    private void indicatorMove(int position, float positionOffsetSum) {
        // position 滑动的当前项；positionOffsetSum 滑动的距离（指pix）
        float offsetSum = positionOffsetSum / titles.size();
        // The pixel offset is divided by the tab count so that a full swipe of a screen-wide page
        // moves the bar one slot. With the numbers above, position 0 and 540 pixels give 0 + 120 +
        // 180 = 300, halfway between slot 0 at 120 and slot 1 at 480.
        float transX = position * (DisplayUtil.getScreenWidth() / titles.size()) + defaultOffset + offsetSum;
        indicator.setTranslationX(transX);
    }

    private void initData() {
        mFragmentList = new ArrayList<>();
        mFragmentList.add(new CircleFriendsFrag());
        mFragmentList.add(new CircleFollowsFrag());
        mFragmentList.add(new CircleFansFrag());

        // Page i is fragment i of mFragmentList, and tab i's click selects page i, so tabs and
        // pages share one index order.
        FragmentPagerAdapter mFragmentAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mFragmentList.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mFragmentList.get(position);
            }
        };
        mViewPager.setAdapter(mFragmentAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Exactly the selected tab turns green; all others are reset to white.
                for (int i = 0; i < titles.size(); i++) {
                    TextView title = titles.get(i);
                    if (position == i) {
                        title.setTextColor(getResources().getColor(R.color.main_green));
                    } else {
                        title.setTextColor(getResources().getColor(R.color.white));
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Passes positionOffsetPixels rather than the 0 to 1 fraction, which is what
                // indicatorMove's scaling by tab count expects.
                indicatorMove(position, positionOffsetPixels);//位置是从0开始的
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
