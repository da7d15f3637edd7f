/*
 * Shows a four-page compass help pager inside a BaseGameView. init inflates the container layout,
 * then setPagerResources builds the four page views and their coloured texts into viewList. Only
 * after that does initViewPager wire the ViewPager, the page indicator and the OK button, since it
 * reads viewList. Each page text is several string resources joined in order, and each piece is
 * coloured by its own span, bounded by the cumulative string lengths. The adapter reuses the same
 * four view objects rather than creating pages on demand.
 */
package cn.com.elnetor.app.itasktour.view.game;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.view.PageControlView;

import java.util.ArrayList;

public class CompassHelpView extends BaseGameView {

    /**
     * The four prebuilt page views, in display order. setPagerResources fills the list, and both
     * initViewPager and the adapter read it, so it must be set before either of them runs.
     */
    private ArrayList<View> viewList;

    public CompassHelpView(Context context) {
        super(context);
        init();
    }

    public CompassHelpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CompassHelpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Calls super.init first, then sets the tag, inflates into this view, and builds the pages
     * before wiring the pager. Swapping the last two calls would pass a null viewList to the page
     * control.
     */
    protected void init() { super.init();
        GAME_VIEW_TAG = 6;
        LayoutInflater.from(getContext()).inflate(R.layout.layout_team_compass_help,this);
        setPagerResources();
        initViewPager();
    }

    private void initViewPager() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.compass_help_viewpager);
        TextView tv_ok = (TextView) findViewById(R.id.tv_ok);
        final PageControlView pagecontrol = (PageControlView) findViewById(R.id.compass_help_pagecontrol);
        pagecontrol.setVisibility(VISIBLE);
        // Starts the indicator on page 0 to match the ViewPager's first page; onPageSelected keeps
        // it in step after that.
        pagecontrol.updatePageLayout(viewList.size(), 0);

        viewPager.setAdapter(new CustomPagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pagecontrol.updatePageLayout(viewList.size(),position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tv_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // disappear is inherited from BaseGameView.
                disappear();
            }
        });
    }

    private void setPagerResources() {
        // Pages are inflated without a parent because the adapter adds each one to the ViewPager
        // later, and a view that already has a parent cannot be added again.
        View view1 = LayoutInflater.from(getContext()).inflate(R.layout.layout_compass_help_01,null,false);
        View view2 = LayoutInflater.from(getContext()).inflate(R.layout.layout_compass_help_02,null,false);
        View view3 = LayoutInflater.from(getContext()).inflate(R.layout.layout_compass_help_03,null,false);
        View view4 = LayoutInflater.from(getContext()).inflate(R.layout.layout_compass_help_04,null,false);
        /*
         * 说明一
         */
        TextView tv_compass_des1 = (TextView) view1.findViewById(R.id.tv_compass_des);

        // Each string extends the previous one, so its length marks where the next coloured piece
        // starts. With pieces of 5 and 3 characters, s1.length() is 5 and s2.length() is 8, so the
        // second span covers indices 5 to 8.
        String s1 = getContext().getString(R.string.compass_help_01);
        String s2 = s1 +getContext().getString(R.string.compass_help_01_01);
        String s3 = s2 + getContext().getString(R.string.compass_help_01_02);
        String s4 = s3 + getContext().getString(R.string.compass_help_01_03);
        String s5 = s4 + getContext().getString(R.string.compass_help_01_04);

        SpannableStringBuilder builder1 = new SpannableStringBuilder(s5);
        //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
        ForegroundColorSpan redSpan1 = new ForegroundColorSpan(getResources().getColor(R.color.main_green));
        // Each range needs its own span object, because setting the same object on a Spannable
        // again moves it instead of adding a second range. The first page alternates green and
        // white across five pieces.
        ForegroundColorSpan redSpan2 = new ForegroundColorSpan(getResources().getColor(R.color.white));
        ForegroundColorSpan redSpan3 = new ForegroundColorSpan(getResources().getColor(R.color.main_green));
        ForegroundColorSpan redSpan4 = new ForegroundColorSpan(getResources().getColor(R.color.white));
        ForegroundColorSpan redSpan5 = new ForegroundColorSpan(getResources().getColor(R.color.main_green));
        // SPAN_EXCLUSIVE_EXCLUSIVE stops a span from growing over text inserted at its edges. The
        // text is not edited afterwards, so the ranges stay as set.
        builder1.setSpan(redSpan1, 0 , s1.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder1.setSpan(redSpan2, s1.length() , s2.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder1.setSpan(redSpan3, s2.length() , s3.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder1.setSpan(redSpan4, s3.length() , s4.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder1.setSpan(redSpan5, s4.length() , s5.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_compass_des1.setText(builder1);

        /*
         * 说明二
         */
        TextView tv_compass_des2 = (TextView) view2.findViewById(R.id.tv_compass_des);

        // The second page has two pieces, white then green.
        String s01 = getContext().getString(R.string.compass_help_02);
        String s02 = s01 +getContext().getString(R.string.compass_help_02_01);

        SpannableStringBuilder builder2 = new SpannableStringBuilder(s02);
        //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
        ForegroundColorSpan s2Span1 = new ForegroundColorSpan(getResources().getColor(R.color.white));
        ForegroundColorSpan s2Span2 = new ForegroundColorSpan(getResources().getColor(R.color.main_green));
        builder2.setSpan(s2Span1, 0 , s01.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder2.setSpan(s2Span2, s01.length() , s02.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_compass_des2.setText(builder2);


        /*
         * 说明三
         */
        TextView tv_compass_des3 = (TextView) view3.findViewById(R.id.tv_compass_des);

        String s6 = getContext().getString(R.string.compass_help_03);
        // A literal "10" sits between two resource strings and is the only green piece on the
        // third page.
        String s7 = s6 + "10";
        String s8 = s7 + getContext().getString(R.string.compass_help_03_01);

        SpannableStringBuilder builder3 = new SpannableStringBuilder(s8);
        //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
        ForegroundColorSpan s3Span1 = new ForegroundColorSpan(getResources().getColor(R.color.white));
        ForegroundColorSpan s3Span2 = new ForegroundColorSpan(getResources().getColor(R.color.main_green));
        ForegroundColorSpan s3Span3 = new ForegroundColorSpan(getResources().getColor(R.color.white));
        builder3.setSpan(s3Span1, 0 , s6.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder3.setSpan(s3Span2, s6.length() , s7.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder3.setSpan(s3Span3, s7.length() , s8.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_compass_des3.setText(builder3);


        /*
         * 说明四
         */
        TextView tv_compass_des4 = (TextView) view4.findViewById(R.id.tv_compass_des);

        // The fourth page colours three resource strings white, green, white.
        String s9 = getContext().getString(R.string.compass_help_04);
        String s10 = s9 +getContext().getString(R.string.compass_help_04_01);
        String s11 = s10 + getContext().getString(R.string.compass_help_04_02);

        SpannableStringBuilder builder4 = new SpannableStringBuilder(s11);
        //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
        ForegroundColorSpan s4Span1 = new ForegroundColorSpan(getResources().getColor(R.color.white));
        ForegroundColorSpan s4Span2 = new ForegroundColorSpan(getResources().getColor(R.color.main_green));
        ForegroundColorSpan s4Span3 = new ForegroundColorSpan(getResources().getColor(R.color.white));
        builder4.setSpan(s4Span1, 0 , s9.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder4.setSpan(s4Span2, s9.length() , s10.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder4.setSpan(s4Span3, s10.length() , s11.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_compass_des4.setText(builder4);

        // The order of these adds is the page order in both the pager and the indicator.
        viewList = new ArrayList<>();
        viewList.add(view1);
        viewList.add(view2);
        viewList.add(view3);
        viewList.add(view4);

    }

    /**
     * Adapter over the fixed viewList. The key object for each position is the view itself, so
     * isViewFromObject compares identity.
     */
    class CustomPagerAdapter extends PagerAdapter {
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view from the pager but keeps it in viewList, so instantiateItem can add
            // the same object back when that page is needed again.
            container.removeView(viewList.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            // The inherited answer is POSITION_UNCHANGED, which fits because viewList is not
            // changed after setPagerResources.
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the stored view and returns it as the key that isViewFromObject and destroyItem
            // later receive.
            container.addView(viewList.get(position));
            return viewList.get(position);
        }
    }
}
