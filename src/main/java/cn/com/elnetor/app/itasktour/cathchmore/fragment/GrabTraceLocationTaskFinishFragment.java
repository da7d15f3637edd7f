/*
 * Shows a full-screen task-complete screen with a title and an optional signed score, then
 * animates a treasure image and a rotating background. The caller passes the title and score
 * through setParameters before the view resumes. onResume applies them, hides the score row for
 * time-race trips or when no score was given, and starts the animations. The next button and the
 * back key both bring back the map view and request a map refresh.
 */
package cn.com.elnetor.app.itasktour.cathchmore.fragment;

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
import cn.com.elnetor.app.itasktour.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.itasktour.view.game.fragment.TopBarInfo;

public class GrabTraceLocationTaskFinishFragment extends BaseGameFragment {

    private ImageView ivTreasure;

    private ImageView ivRatate;

    private LinearLayout rlScore;

    private TextView tvResult;

    private TextView tvScore;

    private TextView tv_plus_or_minus;


    private String title;



    //是否有分数
    private int score=-1000;

    public static GrabTraceLocationTaskFinishFragment newInstance() {
        return new GrabTraceLocationTaskFinishFragment();
    }


    public GrabTraceLocationTaskFinishFragment(){
        GAME_VIEW_TAG = "trace_grab_locationtask_finish";
    }

    private void startAnimation() {
        // The treasure fades in and scales in together over 600 ms, and setFillAfter keeps the end
        // state once the set finishes.
        ScaleAnimation scaleAnimationIn = AnimationHelper.createScaleIn(600L);
        AlphaAnimation alphaAnimation = AnimationHelper.createFadeIn(600L);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setFillAfter(true);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimationIn);
        ivTreasure.startAnimation(animationSet);
        ivTreasure.setVisibility(View.VISIBLE);

        // The rotating background starts 300 ms after the treasure, scaling in over 900 ms while
        // it rotates for 1500 ms.
        ivRatate.postDelayed(new Runnable() {
            @Override
            public void run() {
                ScaleAnimation scaleAnimationIn = AnimationHelper.createScaleIn(900L);
                RotateAnimation rotateAnimation = AnimationHelper.createRotateAnimation(1500L);
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.setFillAfter(true);
                animationSet.addAnimation(scaleAnimationIn);
                animationSet.addAnimation(rotateAnimation);
                ivRatate.startAnimation(animationSet);
                ivRatate.setVisibility(View.VISIBLE);
            }
        }, 300L);
    }

    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_grab_trace_task_full_screen, container, false);
        RelativeLayout rlRoot = rootView.findViewById(R.id.rl_root);
        ivTreasure = rootView.findViewById(R.id.iv_task_treasure);
        View btnNext = rootView.findViewById(R.id.btn_next);
        ivRatate = rootView.findViewById(R.id.iv_task_rotate_bg);
        rlScore = rootView.findViewById(R.id.rl_score);
        tv_plus_or_minus = rootView.findViewById(R.id.tv_plus_or_minus);
        tvResult = rootView.findViewById(R.id.tv_task_result);
        tvScore = rootView.findViewById(R.id.tv_score);
        // Keeps the result title to a single line.
        tvResult.setSingleLine();

        CommonUtil.showLocalImage(getContext(),ivTreasure,R.drawable.complete);
        CommonUtil.showLocalImage(getContext(),ivRatate,R.drawable.triangle);
        CommonUtil.setViewBackground(getContext(),rlRoot,R.mipmap.game_page_background);

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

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
        // Uses the passed title, falling back to the generic completion string when the title is
        // null or empty.
        if (!TextUtils.isEmpty(title)) {
            tvResult.setText(title);
        } else {
            tvResult.setText(R.string.task_complete);
        }
        if (getTrip() != null && getTrip().isTimeRace()){
            //限时团模式没分数
            rlScore.setVisibility(View.GONE);
        }else{
            // The sign and the magnitude go to separate views: a score of -15 shows "-" and "15",
            // and a score of 0 shows "+" and "0".
            if(score!=-1000){
                //计分模式有分数
                if(score>=0){
                    tv_plus_or_minus.setText("+");
                }else{
                    tv_plus_or_minus.setText("-");
                }
                tvScore.setText(Math.abs(score)+"");
            }else{
                //没有传入分数则不显示
                rlScore.setVisibility(View.GONE);
            }
        }

        // The animations run again on every resume.
        startAnimation();
    }

    @Override
    public void setParameters(Object... params) {
        // params[0] must be a String and params[1] an Integer; any other type fails the cast here.
        if (params.length>0){
            title = (String)params[0];
        }
        if(params.length>1){
            score=(Integer)params[1];
        }
    }


    @Override
    public boolean handleBack() {
        // Brings back the view tagged grab_trace_map and refreshes the map. Both the next button
        // and the back key use this path.
        mFragmentAppearListener.requestAppear("grab_trace_map",false,true);

        mFragmentAppearListener.requestMapRefresh();

        return true;
    }

    @Override
    public TopBarInfo getTopBarInfo () {
        super.getTopBarInfo();
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.INVISIBLE;
        return mTopBarInfo;
    }

}
