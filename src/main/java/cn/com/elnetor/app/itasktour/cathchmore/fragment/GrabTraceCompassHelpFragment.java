/*
 * Shows a three-page swipeable help screen for the compass. Each page is a layout with a local
 * image and a description whose segments alternate between green and white text. init inflates the
 * root view, registers with EventBus, builds the pages in setPagerResources and then wires the
 * pager in initViewPager, which needs viewList to be filled first. The page indicator follows each
 * page selection, and the OK button asks the appear listener to hide this fragment by its tag. A
 * DisappearFragment event triggers the activity's back handling, and onDestroy unregisters the
 * EventBus registration made in init.
 */
package cn.com.elnetor.app.itasktour.cathchmore.fragment;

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

/**
 * 罗盘的帮助界面
 */
public class GrabTraceCompassHelpFragment extends BaseGameFragment {


    /**
     * The tag identifies this view when the OK button asks the appear listener to hide it.
     */
    public GrabTraceCompassHelpFragment(){
        GAME_VIEW_TAG = "trace_grab_compass_help";
    }
    /**
     * Holds the pages in display order. setPagerResources fills it, and both the adapter and the
     * page indicator read it, so it must be assigned before initViewPager runs.
     */
    private ArrayList<View> viewList;

    private void initViewPager() {
        ViewPager viewPager =  rootView.findViewById(R.id.compass_help_viewpager);
        TextView tv_ok = rootView.findViewById(R.id.tv_ok);
        PageControlView pagecontrol =  rootView.findViewById(R.id.compass_help_pagecontrol);
        pagecontrol.setVisibility(View.VISIBLE);
        // Draws one indicator mark per page with the first page selected, matching the pager's
        // starting position 0.
        pagecontrol.updatePageLayout(viewList.size(), 0);
        CustomPagerAdapter pagerAdapter = new CustomPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the indicator in step with swipes, using the index of the newly selected
                // page.
                pagecontrol.updatePageLayout(viewList.size(), i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

        });
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If no listener is attached, tapping OK does nothing.
                if (mFragmentAppearListener != null) {
                    mFragmentAppearListener.requestDisappear(GAME_VIEW_TAG,true);
                }

            }
        });
    }

    public static GrabTraceCompassHelpFragment newInstance() {

        return new GrabTraceCompassHelpFragment();
    }


    private void setPagerResources() {
        // The views are inflated with no parent so the adapter can add them to the pager itself.
        // The pages used are 01, 02 and 04, in that order.
        View view1 = LayoutInflater.from(getContext()).inflate(R.layout.trace_layout_compass_help_01, null, false);
        View view2 = LayoutInflater.from(getContext()).inflate(R.layout.trace_layout_compass_help_02, null, false);
        View view4 = LayoutInflater.from(getContext()).inflate(R.layout.trace_layout_compass_help_04, null, false);
        TextView des1 = view1.findViewById(R.id.tv_compass_des);
        TextView des2 = view2.findViewById(R.id.tv_compass_des);
        TextView des4 = view4.findViewById(R.id.tv_compass_des);
        ImageView iv_des1 = view1.findViewById(R.id.iv_des1);
        ImageView iv_des2 = view2.findViewById(R.id.iv_des2);
        ImageView iv_des4 = view4.findViewById(R.id.iv_des4);
        CommonUtil.showLocalImage(getContext(),iv_des1,R.drawable.compass_help_01);
        CommonUtil.showLocalImage(getContext(),iv_des2,R.drawable.compass_help_02);
        CommonUtil.showLocalImage(getContext(),iv_des4,R.drawable.compass_help_04);
        // Each string is the previous one plus the next segment, so span boundaries are the
        // lengths of successive prefixes; segments of lengths 4, 6, 3, 5 and 2 give boundaries 4,
        // 10, 13, 18 and 20.
        String dess1_1 = getContext().getString(R.string.compass_help_01);
        String desc1_2 = dess1_1 + getContext().getString(R.string.compass_help_01_01);
        String desc1_3 = desc1_2 + getContext().getString(R.string.compass_help_01_02);
        String desc1_4 = desc1_3 + getContext().getString(R.string.compass_help_01_03);
        String desc1_5 = desc1_4 + getContext().getString(R.string.compass_help_01_04);

        SpannableStringBuilder spannableStringBuilder1 = new SpannableStringBuilder(desc1_5);
        ForegroundColorSpan para1 = new ForegroundColorSpan(getResources().getColor(R.color.main_green));
        ForegroundColorSpan para2 = new ForegroundColorSpan(getResources().getColor(R.color.white));
        ForegroundColorSpan para3 = new ForegroundColorSpan(getResources().getColor(R.color.main_green));
        ForegroundColorSpan para4 = new ForegroundColorSpan(getResources().getColor(R.color.white));
        ForegroundColorSpan para5 = new ForegroundColorSpan(getResources().getColor(R.color.main_green));

        // The five spans colour the five segments green, white, green, white, green.
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps a span from growing over text inserted at its edges.
        spannableStringBuilder1.setSpan(para1, 0, dess1_1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder1.setSpan(para2,dess1_1.length(),desc1_2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder1.setSpan(para3,desc1_2.length(),desc1_3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder1.setSpan(para4,desc1_3.length(),desc1_4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder1.setSpan(para5,desc1_4.length(),desc1_5.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        des1.setText(spannableStringBuilder1);

        String desc2_1= getContext().getString(R.string.compass_help_02);
        // The second page has two segments, the first in white and the appended one in green.
        String desc2_2="";
        desc2_2 = desc2_2 + desc2_1;
        desc2_2 = desc2_2 + getContext().getString(R.string.compass_help_02_01);

        SpannableStringBuilder spannableStringBuilder2 = new SpannableStringBuilder(desc2_2);
        ForegroundColorSpan  pa1 = new ForegroundColorSpan(getResources().getColor(R.color.white));
        ForegroundColorSpan  pa2 = new ForegroundColorSpan(getResources().getColor(R.color.main_green));
        spannableStringBuilder2.setSpan(pa1,0,desc2_1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder2.setSpan(pa2,desc2_1.length(),desc2_2.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        des2.setText(spannableStringBuilder2);

        String desc3_1= getContext().getString(R.string.compass_help_04);
        String desc3_2="";
        desc3_2 = desc3_2 + desc3_1;
        desc3_2 = desc3_2 + getContext().getString(R.string.compass_help_04_01);
        // Records where the green middle segment ends before the last segment is appended, because
        // desc3_2 is overwritten on the next line and its length changes.
        int greenEnd = desc3_2.length();
        desc3_2 = desc3_2 + getContext().getString(R.string.compass_help_04_02);


        SpannableStringBuilder spannableStringBuilder4 = new SpannableStringBuilder(desc3_2);
        ForegroundColorSpan k1 = new ForegroundColorSpan(getResources().getColor(R.color.white));
        ForegroundColorSpan k2 = new ForegroundColorSpan(getResources().getColor(R.color.main_green));
        ForegroundColorSpan k3 = new ForegroundColorSpan(getResources().getColor(R.color.white));
        spannableStringBuilder4.setSpan(k1,0,desc3_1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder4.setSpan(k2,desc3_1.length(),greenEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder4.setSpan(k3,greenEnd,desc3_2.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        des4.setText(spannableStringBuilder4);
        // The list is recreated on every call, so calling this method again replaces the pages the
        // adapter reads.
        viewList = new ArrayList<>();
        viewList.add(view1);
        viewList.add(view2);

        viewList.add(view4);
    }

    @Override
    public TopBarInfo getTopBarInfo() {
        super.getTopBarInfo();
        // Hides the top bar's back icon. The screen is left through the OK button, the backMap
        // view or the back key.
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.INVISIBLE;
        return mTopBarInfo;
    }

    @Override
    public boolean handleBack() {
        // Returning true marks the back press as consumed once the fragment has been asked to
        // disappear.
        disappear();
        return true;
    }

    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_grab_trace_team_compass_help,
                container, false);

        // Registers for the DisappearFragment event handled by userEquip, and onDestroy undoes the
        // registration.
        EventBus.getDefault().register(this);

        rootView.findViewById (R.id.backMap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disappear();
            }
        });

        // The order matters because initViewPager and the adapter read viewList.size(), which is
        // only set here.
        setPagerResources();
        initViewPager();
        return rootView;
    }

    @Override
    public void setParameters(Object... params) {

    }

    /**
     * Serves the prebuilt views from viewList, so each page's key object is the view itself, and
     * isViewFromObject therefore compares by identity.
     */
    class CustomPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = viewList.get(position);
            // destroyItem removes this same instance, so the view can be added again when its page
            // comes back into range.
            container.addView(view);
            return viewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(viewList.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

    }

    /**
     * Any DisappearFragment event received while registered is delivered on the main thread and
     * routed through the activity's back handling.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userEquip(DisappearFragment fragment){
        mActivity.onBackPressed();
    }


    @Override
    public void onDestroy(){
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
