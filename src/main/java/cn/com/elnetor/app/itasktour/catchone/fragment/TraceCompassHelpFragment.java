/*
 * Shows a three-page swipeable help guide whose page captions are built from several string
 * resources, with each piece coloured separately. init inflates the screen and registers for
 * EventBus events. It then builds the page views in setPagerResources and only after that wires
 * the ViewPager and page indicator, which both read the list those pages are stored in. The same
 * View objects in viewList are handed to the adapter, which adds and removes them as pages come
 * and go. The screen is left through the backMap button, the back key or the OK button, while a
 * DisappearFragment event is forwarded to the activity's back handling.
 */
package cn.com.elnetor.app.itasktour.catchone.fragment;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.DisappearFragment;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.view.PageControlView;
import cn.com.elnetor.app.itasktour.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.itasktour.view.game.fragment.TopBarInfo;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TraceCompassHelpFragment extends BaseGameFragment{

	/**
	 * Page views in swipe order, filled by setPagerResources. The pager, the indicator count and
	 * the adapter all read it, so it must exist before initViewPager runs.
	 */
	private ArrayList<View> viewList;


	/**
	 * The OK button passes this tag to requestDisappear to name this screen.
	 */
	public TraceCompassHelpFragment() {
		this.GAME_VIEW_TAG = "trace_compass_help";
	}



	@Override
	protected View init(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_trace_team_compass_help,
				container, false);
		// Registering here lets userEquip receive DisappearFragment events while the fragment
		// exists; onDestroy undoes it.
		EventBus.getDefault().register(this);
		rootView.findViewById(R.id.backMap).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						disappear();
					}
				});

		// Order matters: setPagerResources creates viewList, and initViewPager calls
		// viewList.size() straight away, so swapping these two calls would throw a
		// NullPointerException.
		setPagerResources();
		initViewPager();
		return rootView;
	}

	private void initViewPager() {
		ViewPager pager = (ViewPager) rootView.findViewById(R.id.compass_help_viewpager);
		TextView okView = (TextView) rootView.findViewById(R.id.tv_ok);
		final PageControlView pagecontrol = (PageControlView)rootView.findViewById(R.id.compass_help_pagecontrol);
		pagecontrol.setVisibility(View.VISIBLE);
		// The indicator is given a page count of viewList.size(), which is three, and position 0,
		// matching the pager's starting page.
		pagecontrol.updatePageLayout(viewList.size(), 0);
		CustomPagerAdapter adapter = new CustomPagerAdapter();
		pager.setAdapter(adapter);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Keeps the indicator in step with the settled page after a swipe; the scroll
				// callbacks below do nothing.
				pagecontrol.updatePageLayout(viewList.size(), arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		okView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// OK only closes the screen when a listener is attached; otherwise the tap has no
				// effect.
				if(mFragmentAppearListener != null){
					mFragmentAppearListener.requestDisappear(GAME_VIEW_TAG, true);
				}
			}
		});
	}

	@Override
	public void setParameters(Object... objects) {

	}

	@Override
	public boolean handleBack() {
		disappear();
		// Returning true reports the back key as consumed once disappear() has been called.
		return true;
	}

	public static TraceCompassHelpFragment newInstance() {
		TraceCompassHelpFragment fragment = new TraceCompassHelpFragment();
		return fragment;
	}

	/**
	 * Pages are the prebuilt views in viewList, not fresh inflations, so each position always maps
	 * to the same View object. That object is also the page key, which is why isViewFromObject
	 * compares by identity.
	 */
	class CustomPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view must be detached here before instantiateItem can add it again later, since
			// a View can have only one parent.
			container.removeView(viewList.get(position));

		}

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return null;
		}

		@Override
		public int getItemPosition(Object object) {
			// The base PagerAdapter reports every page as unchanged, so a data-set change would
			// not make the pager re-create pages.
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewList.get(position));
			return viewList.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}


	/**
	 * Inflates the three pages with a null parent, because the ViewPager attaches them later. It
	 * then loads each illustration and builds each coloured caption.
	 */
	private void setPagerResources(){
		View pager_compass_page01 = LayoutInflater.from(getContext()).inflate(R.layout.trace_layout_compass_help_01, null, false);
		View pager_compass_page02 = LayoutInflater.from(getContext()).inflate(R.layout.trace_layout_compass_help_02, null, false);
		View pager_compass_page04 = LayoutInflater.from(getContext()).inflate(R.layout.trace_layout_compass_help_04, null, false);
		TextView compass_view01 = (TextView)pager_compass_page01.findViewById(R.id.tv_compass_des);
		TextView compass_view02 = (TextView)pager_compass_page02.findViewById(R.id.tv_compass_des);
		TextView compass_view04 = (TextView)pager_compass_page04.findViewById(R.id.tv_compass_des);
		ImageView image_des_01 = (ImageView)pager_compass_page01.findViewById(R.id.iv_des1);
		ImageView image_des_02 = (ImageView)pager_compass_page02.findViewById(R.id.iv_des2);
		ImageView image_des_04 = (ImageView)pager_compass_page04.findViewById(R.id.iv_des4);
		CommonUtil.showLocalImage(getContext(),image_des_01, R.drawable.compass_help_01);
		CommonUtil.showLocalImage(getContext(),image_des_02, R.drawable.compass_help_02);
		CommonUtil.showLocalImage(getContext(),image_des_04, R.drawable.compass_help_04);
		// The caption is the five pieces joined in order. The indices below are running sums of
		// the same piece lengths, so each span covers exactly one piece: pieces of lengths 4, 6,
		// 3, 5 and 2 give boundaries 0, 4, 10, 13, 18 and 20.
		String string = getContext().getString(R.string.compass_help_01);
		string = string + getContext().getString(R.string.compass_help_01_01);
		string = string + getContext().getString(R.string.compass_help_01_02);
		string = string + getContext().getString(R.string.compass_help_01_03);
		string = string + getContext().getString(R.string.compass_help_01_04);
		SpannableStringBuilder style01 = new SpannableStringBuilder(string);
		// Colours go green, white, green, white, green across the five pieces, whatever the
		// variable names say. Each run needs its own span object, because setting one span
		// instance again on the same text moves it instead of adding a second one.
		ForegroundColorSpan fcsDred = new ForegroundColorSpan(getResources().getColor(R.color.main_green));
		ForegroundColorSpan fcsWhite = new ForegroundColorSpan(getResources().getColor(R.color.white));
		ForegroundColorSpan fcsGreen01 = new ForegroundColorSpan(getResources().getColor(R.color.main_green));
		ForegroundColorSpan fcsGreen02 = new ForegroundColorSpan(getResources().getColor(R.color.white));
		ForegroundColorSpan fcsGreen03 = new ForegroundColorSpan(getResources().getColor(R.color.main_green));
		int index1 = 0;
		int index2 = index1 + getContext().getString(R.string.compass_help_01).length();
		int index3 = index2 + getContext().getString(R.string.compass_help_01_01).length();
		int index4 = index3 + getContext().getString(R.string.compass_help_01_02).length();
		int index5 = index4 + getContext().getString(R.string.compass_help_01_03).length();
		int index6 = index5 + getContext().getString(R.string.compass_help_01_04).length();
		// EXCLUSIVE_EXCLUSIVE keeps a span from growing over text later inserted at its edges.
		style01.setSpan(fcsDred,index1,index2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style01.setSpan(fcsWhite,index2,index3,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style01.setSpan(fcsGreen01,index3,index4,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style01.setSpan(fcsGreen02,index4,index5,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style01.setSpan(fcsGreen03,index5,index6,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		compass_view01.setText(style01);

		// Second page: two pieces, white then green, with boundaries computed the same way.
		string = getContext().getString(R.string.compass_help_02);
		string = string + getContext().getString(R.string.compass_help_02_01);
		SpannableStringBuilder style02 = new SpannableStringBuilder(string);
		ForegroundColorSpan fcsDGreen = new ForegroundColorSpan(getResources().getColor(R.color.white));
		ForegroundColorSpan fcsWhite02 = new ForegroundColorSpan(getResources().getColor(R.color.main_green));
		index1 = 0;
		index2 = index1 + getContext().getString(R.string.compass_help_02).length();
		index3 = index2 + getContext().getString(R.string.compass_help_02_01).length();
		style02.setSpan(fcsDGreen, index1, index2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style02.setSpan(fcsWhite02, index2, index3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		compass_view02.setText(style02);

		// Third page, using the _04 resources: white, green, white over three pieces.
		string = getContext().getString(R.string.compass_help_04);
		string = string + getContext().getString(R.string.compass_help_04_01);
		string = string + getContext().getString(R.string.compass_help_04_02);
		SpannableStringBuilder style_four = new SpannableStringBuilder(string);
		ForegroundColorSpan fcsDGreencolor02 = new ForegroundColorSpan(getResources().getColor(R.color.white));
		ForegroundColorSpan fcsGrgreencolor03 = new ForegroundColorSpan(getResources().getColor(R.color.main_green));
		ForegroundColorSpan fcsDGreencolorfour = new ForegroundColorSpan(getResources().getColor(R.color.white));
		index1 = 0;
		index2 = index1 + getContext().getString(R.string.compass_help_04).length();
		index3 = index2 + getContext().getString(R.string.compass_help_04_01).length();
		index4 = index3 + getContext().getString(R.string.compass_help_04_02).length();
		style_four.setSpan(fcsDGreencolor02, index1, index2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style_four.setSpan(fcsGrgreencolor03, index2, index3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style_four.setSpan(fcsDGreencolorfour, index3, index4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		compass_view04.setText(style_four);

		// List order is page order, so the _04 page is shown third at position 2.
		viewList = new ArrayList<View>();
		viewList.add(pager_compass_page01);
		viewList.add(pager_compass_page02);
		viewList.add(pager_compass_page04);

	}



	/**
	 * Runs on the main thread for any posted DisappearFragment and passes it on to the activity's
	 * onBackPressed.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void userEquip(DisappearFragment disappearFragment) {
		mActivity.onBackPressed();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the register call in init, so events stop reaching this fragment once it is
		// destroyed.
		EventBus.getDefault().unregister(this);
	}


	@Override
	public TopBarInfo getTopBarInfo() {
		// super fills mTopBarInfo first. This screen then hides the top bar's back icon and relies
		// on its own backMap button and handleBack.
		super.getTopBarInfo();
		mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.INVISIBLE;
		return mTopBarInfo;
	}
}
