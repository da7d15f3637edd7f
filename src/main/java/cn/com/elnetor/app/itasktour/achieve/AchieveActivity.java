/*
 * Shows three achievement tabs in a ViewPager, each backed by its own fragment, with a row of
 * three title TextViews and a sliding indicator bar beneath them. Tapping a title moves the pager
 * to that page. Page-change callbacks move the indicator as the user drags and recolour the titles
 * when a page is selected. The title list, the indicator view and defaultOffset are set up once in
 * initView and then read by every later callback.
 */
package cn.com.elnetor.app.itasktour.achieve;

import android.os.Bundle;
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

/**
 * 我的成就
 * 
 */

public class AchieveActivity extends BaseActivity {
	private ViewPager mViewPager;
	private List<Fragment> mFragmentList;
	private View indicator;
	private List<TextView> titles;
	/**
	 * Left padding in pixels that centres the indicator inside one tab's slot; indicatorMove adds
	 * it to every position.
	 */
	private int defaultOffset;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_achieve);
		// initView has to run first because initData sets the adapter on the ViewPager found
		// there, and its page listener reads titles.
		initView();
		initData();
	}

	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.vp_my_achieve);
		BackTopTitleView topView = (BackTopTitleView) findViewById(R.id.view_my_achieve_topbar);
		topView.setLeftBackClickListener(new BackTopTitleView.BackClickListener() {
			@Override
			public void onBackClick() {
				AchieveActivity.this.finish();
			}
		});

		initTitles();

		
		// ViewPager keeps this many pages on each side of the current one, so a limit of 3 keeps
		// all three fragments alive and they do not reload when the user switches tabs.
		mViewPager.setOffscreenPageLimit(titles.size());
	}

	private void initTitles() {
		if (this.titles == null) {
			titles = new ArrayList<TextView>();
		}
		titles.clear();

		titles.add((TextView) findViewById(R.id.title0));
		titles.add((TextView) findViewById(R.id.title1));
		titles.add((TextView) findViewById(R.id.title2));

		// The achieve_tabs string array must have at least three entries, or mDatas.get(i) below
		// throws.
		List<String> mDatas = Arrays.asList(getResources().getStringArray(R.array.achieve_tabs));

		for (int i = 0; i < titles.size(); i++) {
			final TextView title = titles.get(i);

			// Tab 0 starts green to match the pager's initial page, which is 0.
			if (i == 0) {
				title.setTextColor(getResources().getColor(R.color.main_green));
			} else {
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
	
	private void initIndicator(){

		indicator = findViewById(R.id.indicator);
		int indicatorWidth = DisplayUtil.dip2px(this, 40f);
		int indicatorSpaceWidth = (int) (DisplayUtil.getScreenWidth() / titles.size());
		
		// Example: a 1080 px screen with 3 tabs gives 360 px slots; if 40dp converts to 120 px,
		// the offset is (360 - 120) / 2 = 120.
		defaultOffset = (indicatorSpaceWidth - indicatorWidth) / 2;
		indicator.setTranslationX(defaultOffset);
	}
	
	private void indicatorMove(int position, float offset){

		// Dividing the page scroll pixels by the tab count scales a full-page swipe down to one
		// slot width. Example: page 0 dragged 540 of 1080 px gives f = 180, so w = 0 + 120 + 180 =
		// 300, halfway between slot 0 (120) and slot 1 (480).
		float f = offset / titles.size();
		
		float w = position * (DisplayUtil.getScreenWidth() / titles.size()) + defaultOffset + f;
		indicator.setTranslationX(w);
	}

	private void initData() {
		mFragmentList = new ArrayList<>();

		// The order of the fragments must match the title order, because title i jumps to page i.
		mFragmentList.add(new AchieveMedalFrag());
		mFragmentList.add(new AchieveFriendFrag());
		mFragmentList.add(new AchieveWorldFrag());

		// 绑定适配器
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

		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				indicatorMove(position, positionOffsetPixels);
			}

			@Override
			public void onPageSelected(int position) {
				// Every title is repainted, so only the selected page's title stays green.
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
}
