/*
 * Shows a swipeable compass help guide whose pages depend on the current trip's direction and
 * distance settings. init inflates the fragment layout, then setPagerResources fills viewList with
 * up to three page views, each carrying an image and a colored description. initViewPager then
 * hands that list to CustomPagerAdapter and keeps the page indicator in step with the selected
 * page. viewList is the only state these members share, so it must be built before the pager or
 * indicator reads its size. The OK button and the back key both close the fragment.
 */
package cn.com.elnetor.app.itasktour.view.game.fragment;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.view.PageControlView;

import java.util.ArrayList;

public class CompassHelpFragment extends BaseGameFragment {

    /**
     * Ordered page views shown by the pager. It is rebuilt on every setPagerResources call and
     * read by position in CustomPagerAdapter and by size in the indicator updates, so its order is
     * the page order.
     */
    private ArrayList<View> viewList;

    /**
     * The tag set here identifies this fragment when the OK button asks the listener to close it.
     */
    public CompassHelpFragment() {
        this.GAME_VIEW_TAG = "compass_help";
    }

    /**
     * Must run after setPagerResources, because the indicator's page count and the adapter both
     * come from viewList. If the list is empty, the indicator is laid out for zero pages and the
     * pager shows nothing.
     */
    private void initViewPager(){
        ViewPager viewPager = rootView.findViewById(R.id.compass_help_viewpager);
        TextView ok = rootView.findViewById(R.id.tv_ok);
        final PageControlView pageControlView = rootView.findViewById(R.id.compass_help_pagecontrol);
        pageControlView.setVisibility(View.VISIBLE);
        // Starts the indicator on page 0 because a freshly set adapter shows its first page. Later
        // changes arrive through onPageSelected.
        pageControlView.updatePageLayout(viewList.size(), 0);
        CustomPagerAdapter customPagerAdapter = new CustomPagerAdapter();
        viewPager.setAdapter(customPagerAdapter);

        // Only page selection matters here. The scroll callbacks are left empty, so the indicator
        // moves once a swipe settles on a page, not during the drag.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pageControlView.updatePageLayout(viewList.size(), position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Closing goes through mFragmentAppearListener with this fragment's tag. When no listener
        // is attached, the tap does nothing.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFragmentAppearListener != null) {
                    mFragmentAppearListener.requestDisappear(GAME_VIEW_TAG, true);
                }
            }
        });
    }

    public static CompassHelpFragment newInstance() {
        return new CompassHelpFragment();
    }

    @Override
    public TopBarInfo getTopBarInfo() {
        // The base call runs first, and then the shared mTopBarInfo field is changed and returned.
        // The back icon is hidden on this screen, leaving the OK button and the hardware back key
        // as the ways out.
        super.getTopBarInfo();
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.INVISIBLE;
        return mTopBarInfo;
    }

    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view itself. The two calls below must keep this order, since initViewPager reads
        // viewList.
        rootView = inflater.inflate(R.layout.fragment_team_compass_help, container, false);
        setPagerResources();
        initViewPager();
        return rootView;
    }

    /**
     * Builds the help pages from the trip config. Both flags true gives pages 1, 2 and 4.
     * Direction only gives pages 1, 2 and 4, with a different first image and text. Distance only
     * gives pages 1 and 4. When both flags are false, or getTrip() is null, no page is added and
     * the pager is empty.
     */
    private void setPagerResources(){
        viewList = new ArrayList<>();
        // Inflated with a null parent, so the root layout params in these page layouts are
        // dropped. The pager applies its own params when instantiateItem adds the view.
        View view1 = LayoutInflater.from(getContext()).inflate(R.layout.layout_compass_help_01, null, false);
        View view2 = LayoutInflater.from(getContext()).inflate(R.layout.layout_compass_help_02, null, false);
        View view4 = LayoutInflater.from(getContext()).inflate(R.layout.layout_compass_help_04, null, false);

        TextView textView1 = (TextView) view1.findViewById(R.id.tv_compass_des);
        TextView textView2 = (TextView) view2.findViewById(R.id.tv_compass_des);
        TextView textView4 = (TextView) view4.findViewById(R.id.tv_compass_des);

        ImageView imageView1 = view1.findViewById(R.id.iv_des1);
        ImageView imageView2 = view2.findViewById(R.id.iv_des2);
        ImageView imageView4 = (ImageView) view4.findViewById(R.id.iv_des4);

        // Default images are set before the config check. The branches below may overwrite them,
        // and views that end up outside viewList are never shown.
        CommonUtil.showLocalImage(getContext(), imageView1, R.drawable.compass_help_01);
        CommonUtil.showLocalImage(getContext(), imageView2, R.drawable.compass_help_02);
        CommonUtil.showLocalImage(getContext(), imageView4, R.drawable.compass_help_04);

        if(getTrip() != null) {
            boolean showDirection = getTrip().getTripConfigBean().getShowDirection();
            boolean showDistance = getTrip().getTripConfigBean().getShowDistance();

            // Each branch below builds its text the same way. Each segment is appended to the
            // previous string, and the cumulative lengths mark the span boundaries. Example: if
            // str1 has 3 characters and the next segment 5, the spans cover 0–3 and 3–8. The
            // ranges are end-exclusive and never overlap.
            if (showDirection){
                if(showDistance){
                    //1、包括方向 距离

                    CommonUtil.showLocalImage(getContext(), imageView1, R.drawable.compass_help_01);
                    CommonUtil.showLocalImage(getContext(), imageView2, R.drawable.compass_help_02);
                    CommonUtil.showLocalImage(getContext(), imageView4, R.drawable.compass_help_04);
                    String str1 = getContext().getString(R.string.compass_help_01);
                    String str1_1 = str1 + getContext().getString(R.string.compass_help_01_01);
                    String str1_2 = str1_1 + getContext().getString(R.string.compass_help_01_02);
                    String str1_3 = str1_2 + getContext().getString(R.string.compass_help_01_03);
                    String str1_4 = str1_3 + getContext().getString(R.string.compass_help_01_04);

                    // Five segments alternate green, white, green, white, green from the first
                    // one.
                    SpannableStringBuilder stringBuilder = new SpannableStringBuilder(str1_4);
                    ForegroundColorSpan foregroundColorSpan0 = new ForegroundColorSpan(getResources().getColor(R.color.main_green));
                    ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(getResources().getColor(R.color.white));
                    ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(getResources().getColor(R.color.main_green));
                    ForegroundColorSpan foregroundColorSpan3 = new ForegroundColorSpan(getResources().getColor(R.color.white));
                    ForegroundColorSpan foregroundColorSpan4 = new ForegroundColorSpan(getResources().getColor(R.color.main_green));

                    stringBuilder.setSpan(foregroundColorSpan0, 0, str1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    stringBuilder.setSpan(foregroundColorSpan1, str1.length(), str1_1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    stringBuilder.setSpan(foregroundColorSpan2, str1_1.length(), str1_2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    stringBuilder.setSpan(foregroundColorSpan3, str1_2.length(), str1_3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    stringBuilder.setSpan(foregroundColorSpan4, str1_3.length(), str1_4.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView1.setText(stringBuilder);

                    viewList.add(view1);

                    // Page 2 has two segments, white then green.
                    String str2 = getContext().getString(R.string.compass_help_02);
                    String str2_1 = str2 + getContext().getString(R.string.compass_help_02_01);

                    SpannableStringBuilder stringBuilder2 = new SpannableStringBuilder(str2_1);
                    ForegroundColorSpan foregroundColorSpan0_2 = new ForegroundColorSpan(getResources().getColor(R.color.white));
                    ForegroundColorSpan foregroundColorSpan1_2 = new ForegroundColorSpan(getResources().getColor(R.color.main_green));

                    stringBuilder2.setSpan(foregroundColorSpan0_2, 0, str2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    stringBuilder2.setSpan(foregroundColorSpan1_2, str2.length(), str2_1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView2.setText(stringBuilder2);
                    viewList.add(view2);

                    // Page 4 has three segments, white, green, white. This same block is repeated
                    // in all three branches, so a change to page 4 has to be made in each one.
                    String str4 = getContext().getString(R.string.compass_help_04);
                    String str4_1 = str4 + getContext().getString(R.string.compass_help_04_01);
                    String str4_2 = str4_1 + getContext().getString(R.string.compass_help_04_02);

                    SpannableStringBuilder stringBuilder4 = new SpannableStringBuilder(str4_2);
                    ForegroundColorSpan foregroundColorSpan0_4 = new ForegroundColorSpan(getResources().getColor(R.color.white));
                    ForegroundColorSpan foregroundColorSpan1_4 = new ForegroundColorSpan(getResources().getColor(R.color.main_green));
                    ForegroundColorSpan foregroundColorSpan2_4 = new ForegroundColorSpan(getResources().getColor(R.color.white));

                    stringBuilder4.setSpan(foregroundColorSpan0_4, 0, str4.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    stringBuilder4.setSpan(foregroundColorSpan1_4, str4.length(), str4_1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    stringBuilder4.setSpan(foregroundColorSpan2_4, str4_1.length(), str4_2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView4.setText(stringBuilder4);
                    viewList.add(view4);

                }else{
                    //2、包括方向 不包括距离
                    CommonUtil.showLocalImage(getContext(), imageView1, R.drawable.compass_help_no_distance);
                    CommonUtil.showLocalImage(getContext(), imageView2, R.drawable.compass_help_02);
                    CommonUtil.showLocalImage(getContext(), imageView4, R.drawable.compass_help_04);

                    String str1 = getContext().getString(R.string.compass_help_01);
                    String str1_1 = str1 + getContext().getString(R.string.compass_help_01_01);

                    // The appended literal is 3 characters long, so the green span after str1_1
                    // covers exactly those 3 characters. The white span covers the rest.
                    String str1_2 = str1_1.concat("方向，");

                    String str1_3 = str1_2.concat("距离远近未可知");

                    SpannableStringBuilder stringBuilder = new SpannableStringBuilder(str1_3);
                    ForegroundColorSpan foregroundColorSpan0 = new ForegroundColorSpan(getResources().getColor(R.color.main_green));
                    ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(getResources().getColor(R.color.white));
                    ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(getResources().getColor(R.color.main_green));
                    ForegroundColorSpan foregroundColorSpan3 = new ForegroundColorSpan(getResources().getColor(R.color.white));

                    // Four segments alternate green, white, green, white. This is one segment
                    // fewer than in the both-flags branch.
                    stringBuilder.setSpan(foregroundColorSpan0, 0, str1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    stringBuilder.setSpan(foregroundColorSpan1, str1.length(), str1_1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    stringBuilder.setSpan(foregroundColorSpan2, str1_1.length(), str1_2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    stringBuilder.setSpan(foregroundColorSpan3, str1_2.length(), str1_3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView1.setText(stringBuilder);
                    viewList.add(view1);

                    String str2 = getContext().getString(R.string.compass_help_02);
                    String str2_1 = str2 + getContext().getString(R.string.compass_help_02_01);

                    SpannableStringBuilder stringBuilder2 = new SpannableStringBuilder(str2_1);
                    ForegroundColorSpan foregroundColorSpan0_2 = new ForegroundColorSpan(getResources().getColor(R.color.white));
                    ForegroundColorSpan foregroundColorSpan1_2 = new ForegroundColorSpan(getResources().getColor(R.color.main_green));

                    stringBuilder2.setSpan(foregroundColorSpan0_2, 0, str2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    stringBuilder2.setSpan(foregroundColorSpan1_2, str2.length(), str2_1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView2.setText(stringBuilder2);
                    viewList.add(view2);

                    String str4 = getContext().getString(R.string.compass_help_04);
                    String str4_1 = str4 + getContext().getString(R.string.compass_help_04_01);
                    String str4_2 = str4_1 + getContext().getString(R.string.compass_help_04_02);

                    SpannableStringBuilder stringBuilder4 = new SpannableStringBuilder(str4_2);
                    ForegroundColorSpan foregroundColorSpan0_4 = new ForegroundColorSpan(getResources().getColor(R.color.white));
                    ForegroundColorSpan foregroundColorSpan1_4 = new ForegroundColorSpan(getResources().getColor(R.color.main_green));
                    ForegroundColorSpan foregroundColorSpan2_4 = new ForegroundColorSpan(getResources().getColor(R.color.white));

                    stringBuilder4.setSpan(foregroundColorSpan0_4, 0, str4.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    stringBuilder4.setSpan(foregroundColorSpan1_4, str4.length(), str4_1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    stringBuilder4.setSpan(foregroundColorSpan2_4, str4_1.length(), str4_2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView4.setText(stringBuilder4);
                    viewList.add(view4);
                }
            } else{
                // There is no else here, so a trip with both flags false gets no pages at all.
                if(showDistance){
                    //3、不包括方向 包括距离

                    CommonUtil.showLocalImage(getContext(), imageView1, R.drawable.compass_help_no_arrow);
                    // imageView2 is updated, but view2 is never added in this branch, so this
                    // image is not shown. The pager has only two pages.
                    CommonUtil.showLocalImage(getContext(), imageView2, R.drawable.compass_help_02);
                    // All six segments here are hard-coded literals rather than resources, so this
                    // text does not follow resource localization. The first literal, including its
                    // trailing space, is 3 characters and so gets span 0–3. The 10-character
                    // second literal gets span 3–13.
                    String str1 = "数字 ";
                    String str1_1 = str1 + "代表你和目标点之间的";
                    String str1_2 = str1_1 + " 直线距离，";
                    String str1_3 =str1_2 + "方向未知，行走时";
                    String str1_4 =str1_3 + " 观察数字变化，";
                    String str1_5 = str1_4 + "找出前进的方向";
                    SpannableStringBuilder ssb = new SpannableStringBuilder(str1_5);
                    ForegroundColorSpan foregroundColorSpan0 = new ForegroundColorSpan(getResources().getColor(R.color.main_green));
                    ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(getResources().getColor(R.color.white));
                    ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(getResources().getColor(R.color.main_green));
                    ForegroundColorSpan foregroundColorSpan3 = new ForegroundColorSpan(getResources().getColor(R.color.white));
                    ForegroundColorSpan foregroundColorSpan4 = new ForegroundColorSpan(getResources().getColor(R.color.main_green));
                    ForegroundColorSpan foregroundColorSpan5 = new ForegroundColorSpan(getResources().getColor(R.color.white));

                    // Six spans alternate green, white, green, white, green, white, using each
                    // cumulative string's length as the boundary.
                    ssb.setSpan(foregroundColorSpan0, 0, str1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.setSpan(foregroundColorSpan1, str1.length(), str1_1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.setSpan(foregroundColorSpan2, str1_1.length(), str1_2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.setSpan(foregroundColorSpan3, str1_2.length(), str1_3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.setSpan(foregroundColorSpan4, str1_3.length(), str1_4.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.setSpan(foregroundColorSpan5, str1_4.length(), str1_5.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    textView1.setText(ssb);
                    viewList.add(view1);

                    String str4 = getContext().getString(R.string.compass_help_04);
                    String str4_1 = str4 + getContext().getString(R.string.compass_help_04_01);
                    String str4_2 = str4_1 + getContext().getString(R.string.compass_help_04_02);

                    SpannableStringBuilder stringBuilder4 = new SpannableStringBuilder(str4_2);
                    ForegroundColorSpan foregroundColorSpan0_4 = new ForegroundColorSpan(getResources().getColor(R.color.white));
                    ForegroundColorSpan foregroundColorSpan1_4 = new ForegroundColorSpan(getResources().getColor(R.color.main_green));
                    ForegroundColorSpan foregroundColorSpan2_4 = new ForegroundColorSpan(getResources().getColor(R.color.white));

                    stringBuilder4.setSpan(foregroundColorSpan0_4, 0, str4.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    stringBuilder4.setSpan(foregroundColorSpan1_4, str4.length(), str4_1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    stringBuilder4.setSpan(foregroundColorSpan2_4, str4_1.length(), str4_2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView4.setText(stringBuilder4);
                    viewList.add(view4);
                }
            }

        }
    }

    @Override
    public void setParameters(Object... objects) {

    }
    @Override
    public boolean handleBack(){
        disappear();
        return true;
    }

    /**
     * Serves the prebuilt views in viewList directly. It inflates nothing per position, so each
     * view is added to the container at most once at a time and removed when the pager drops it.
     */
    class CustomPagerAdapter extends PagerAdapter {

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key object.
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Looks the view up by position rather than using the key object. This matches only
            // while viewList keeps the same order it had when the item was instantiated.
            container.removeView(viewList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view returned as the key is the same instance that was added, which is what
            // isViewFromObject relies on.
            container.addView(viewList.get(position));
            return viewList.get(position);
        }

        @Override
        public int getCount() {
            return viewList.size();
        }
    }
}
