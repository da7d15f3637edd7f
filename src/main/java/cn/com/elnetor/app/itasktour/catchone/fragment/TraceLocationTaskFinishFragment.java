/*
 * Shows a task-complete screen with a title, an optional signed score and an entrance animation of
 * a treasure image over a rotating background. setParameters stores the title and score, and
 * onResume writes them into the views and starts the animation, so parameters must be set before
 * the fragment resumes for them to show. Both the Next button and the back key go through
 * handleBack, which asks for the trace map screen and then a map refresh.
 */
package cn.com.elnetor.app.itasktour.catchone.fragment;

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
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.AnimationHelper;
import cn.com.elnetor.app.itasktour.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.itasktour.view.game.fragment.TopBarInfo;

public class TraceLocationTaskFinishFragment extends BaseGameFragment {

    private String title;
    /**
     * -1000 marks "no score given": onResume hides the score row while score still holds it, so a
     * passed score of exactly -1000 is hidden too.
     */
    private int score =-1000;
    private ImageView ivRatate;
    private ImageView ivTreasure;
    private TextView tvResult;
    private TextView tvScore;
    private TextView tv_plus_or_minus;
    private LinearLayout rlScore;

    public TraceLocationTaskFinishFragment() {
        this.GAME_VIEW_TAG = "trace_locationtask_finish";

    }

    public static TraceLocationTaskFinishFragment newInstance() {
        TraceLocationTaskFinishFragment fragment = new TraceLocationTaskFinishFragment();
        return fragment;
    }

    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_trace_task_full_screen, container, false);
        RelativeLayout rl_root = (RelativeLayout) rootView.findViewById(R.id.rl_root);

        ivTreasure = (ImageView) rootView.findViewById(R.id.iv_task_treasure);
        View btnNext = (View) rootView.findViewById(R.id.btn_next);
        ivRatate = (ImageView) rootView.findViewById(R.id
                .iv_task_rotate_bg);
        rlScore = (LinearLayout) rootView.findViewById(R.id.rl_score);
        tv_plus_or_minus = (TextView) rootView.findViewById(R.id.tv_plus_or_minus);
        tvResult = (TextView) rootView.findViewById(R.id.tv_task_result);
        tvScore = (TextView) rootView.findViewById(R.id.tv_score);
        // Keeps the result title to a single line.
        tvResult.setSingleLine();
        CommonUtil.showLocalImage(getContext(), ivTreasure, R.drawable.complete);
        CommonUtil.showLocalImage(getContext(), ivRatate, R.drawable.triangle);

        CommonUtil.setViewBackground(getContext(), rl_root, R.mipmap.game_page_background);

        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Next does exactly what the back key does.
                handleBack();
            }
        });
        return rootView;
    }



    /**
     * The treasure fades and scales in over 600 ms. 300 ms later the rotating background starts a
     * 900 ms scale-in and a 1500 ms rotation, so the two overlap. setFillAfter keeps both views at
     * their end state instead of snapping back.
     */
    private void startAnimation() {
        ScaleAnimation scale_fast = AnimationHelper.createScaleIn(600L);
        AlphaAnimation fadein = AnimationHelper.createFadeIn(600L);
        AnimationSet treasureAnimationSet = new AnimationSet(true);
        treasureAnimationSet.setFillAfter(true);
        treasureAnimationSet.addAnimation(fadein);
        treasureAnimationSet.addAnimation(scale_fast);
        ivTreasure.startAnimation(treasureAnimationSet);
        ivTreasure.setVisibility(View.VISIBLE);
        // The delayed start is posted on ivRatate, so it runs through that view's message queue.
        ivRatate.postDelayed(new Runnable() {
            @Override
            public void run() {
                ScaleAnimation scale_slow = AnimationHelper.createScaleIn(900L);
                RotateAnimation ra = AnimationHelper.createRotateAnimation(1500L);
                AnimationSet rotateAnimationSet = new AnimationSet(true);
                rotateAnimationSet.setFillAfter(true);
                rotateAnimationSet.addAnimation(scale_slow);
                rotateAnimationSet.addAnimation(ra);
                ivRatate.startAnimation(rotateAnimationSet);
                ivRatate.setVisibility(View.VISIBLE);
            }
        }, 300L);
    }

    @Override
    public void setParameters(Object... objects) {

        // Arguments are positional: index 0 is the title (String) and index 1 the score (Integer).
        // Missing arguments leave the earlier values in place.
        if(objects.length > 0){
            title = (String)objects[0];
        }
        if(objects.length > 1){
            score = (Integer)objects[1];
        }
    }

    @Override
    public boolean handleBack() {
        // Asks for the map screen first and then a map refresh. Returning true marks the back key
        // as handled.
        mFragmentAppearListener.requestAppear("trace_map",false, true);
        mFragmentAppearListener.requestMapRefresh();
        return true;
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

        // Time-race trips never show the score row, whatever score was set.
        if(getTrip() != null && getTrip().isTimeRace()){
            rlScore.setVisibility(View.GONE);
        }else{
            if(score != -1000) {
                // Sign and magnitude go to separate views. A score of -15 shows "-" and "15", and
                // 0 counts as positive, showing "+" and "0".
                if (score >= 0) {
                    tv_plus_or_minus.setText("+");
                } else {
                    tv_plus_or_minus.setText("-");
                }
                tvScore.setText("" + Math.abs(score));
            }else{
                rlScore.setVisibility(View.GONE);
            }
        }
        // Runs on every resume, so the entrance animation replays each time the screen comes back.
        startAnimation();
    }

    @Override
    public TopBarInfo getTopBarInfo() {
        super.getTopBarInfo();
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.INVISIBLE;
        return mTopBarInfo;
    }

    @Override
    public boolean isBottomButtonVisiable() {
        // Hides the bottom button on this screen.
        return false;
    }
}
