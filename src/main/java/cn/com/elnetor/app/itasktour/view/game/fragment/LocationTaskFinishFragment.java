/*
 * Shows the full-screen result after a location task: a title, an optional signed score and a
 * two-stage image animation. The host passes the title and score through setParameters. The views
 * from init are then filled in onResume, which also starts the animation. The next button and the
 * back key both take the same path, which asks the listener for the "map" view and a map refresh.
 */
package cn.com.elnetor.app.itasktour.view.game.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.util.AnimationHelper;
import cn.com.elnetor.app.itasktour.util.CommonUtil;

public class LocationTaskFinishFragment extends BaseGameFragment {
    /**
     * Background image behind the treasure; it is made visible only when its delayed animation
     * begins.
     */
    private ImageView ivRatate;

    private ImageView ivTreasure;
    private LinearLayout rlScore;
    private String title;
    private TextView tvResult;
    private TextView tvScore;

    private TextView tv_plus_or_minus;
    // -1000 marks that no score was passed in
    private int score = -1000;

    public LocationTaskFinishFragment() {
        super();
        GAME_VIEW_TAG = "locationtask_finish";
    }

    public static LocationTaskFinishFragment newInstance() {
        return new LocationTaskFinishFragment();
    }

    /**
     * The treasure fades and scales in over 600 ms. After 300 ms the background scales in over 900
     * ms while it rotates for 1500 ms. setFillAfter keeps both images in their end state.
     */
    private void startAnimation() {
        ScaleAnimation scaleIn = AnimationHelper.createScaleIn(600);
        AlphaAnimation fadeIn = AnimationHelper.createFadeIn(600);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setFillAfter(true);
        animationSet.addAnimation(fadeIn);
        animationSet.addAnimation(scaleIn);
        ivTreasure.startAnimation(animationSet);
        ivTreasure.setVisibility(View.VISIBLE);
        ivRatate.postDelayed(new Runnable() {
            @Override
            public void run() {
                ScaleAnimation scalein = AnimationHelper.createScaleIn(900);
                RotateAnimation rotate = AnimationHelper.createRotateAnimation(1500);
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.setFillAfter(true);
                animationSet.addAnimation(scalein);

                animationSet.addAnimation(rotate);
                ivRatate.startAnimation(animationSet);
                ivRatate.setVisibility(View.VISIBLE);
            }
        }, 300);

    }

    @Override
    public TopBarInfo getTopBarInfo() {
        // Lets the base class prepare mTopBarInfo, then hides its back icon.
        super.getTopBarInfo();
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.INVISIBLE;
        return mTopBarInfo;
    }

    @Override
    public boolean handleBack() {
        // Always returns true, so the back press counts as handled here and the base class never
        // sees it.
        mFragmentAppearListener.requestAppear("map", false, true);
        mFragmentAppearListener.requestMapRefresh();
        return true;
    }

    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_task_full_screen, container, false);
        RelativeLayout rlRoot = rootView.findViewById(R.id.rl_root);
        ivTreasure = rootView.findViewById(R.id.iv_task_treasure);
        View btnNext = rootView.findViewById(R.id.btn_next);
        ivRatate = rootView.findViewById(R.id.iv_task_rotate_bg);
        rlScore = rootView.findViewById(R.id.rl_score);
        tv_plus_or_minus = rootView.findViewById(R.id.tv_plus_or_minus);
        tvResult = rootView.findViewById(R.id.tv_task_result);
        tvScore = rootView.findViewById(R.id.tv_score);
        tvResult.setSingleLine();

        CommonUtil.showLocalImage(getContext(), ivTreasure, R.drawable.complete);
        CommonUtil.showLocalImage(getContext(), ivRatate, R.drawable.triangle);
        CommonUtil.setViewBackground(getContext(), rlRoot, R.mipmap.game_page_background);

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the back path, so the button and the back key behave the same.
                handleBack();
            }
        });

        return rootView;
    }

    @Override
    public boolean isBottomButtonVisiable() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A null or empty title falls back to the task_complete string.
        if (!TextUtils.isEmpty(title)) {
            tvResult.setText(title);
        } else {
            tvResult.setText(R.string.task_complete);
        }
        // Time-race trips never show a score, even when one was passed.
        if(getTrip()!=null && getTrip().isTimeRace()){
            rlScore.setVisibility(View.GONE);
        }else{
            // Only the sign and the absolute value are shown. For example, -5 shows "-" and "5",
            // and 0 shows "+" and "0".
            if (score != -1000) {
                if (score >= 0) {
                    tv_plus_or_minus.setText("+");
                } else {
                    tv_plus_or_minus.setText("-");
                }
                tvScore.setText("" + Math.abs(score));

            } else {
                rlScore.setVisibility(View.GONE);
            }
        }

        // Runs on every resume, so the animation replays each time the fragment comes back.
        startAnimation();
    }

    @Override
    public void setParameters(Object... parameters) {
        if (parameters.length > 0) {
            title = (String) parameters[0];
        }
        if (parameters.length > 1) {
            score = (Integer) parameters[1];
        }

    }

}
