/*
 * Builds one task card of a game board: it inflates its layout, sizes the card background and its
 * inner margins from the screen width, and fills the card from a TaskBean using the current skin's
 * images and text styles. setTimeRace must come before setTask, because setTask reads the flag to
 * decide whether the score row is shown. A tap runs a flip-and-grow animation, or none for skipped
 * and finished tasks, and then reports through the registered AnimationHelper listener; this is
 * how a holder learns which card was picked.
 */
package cn.com.elnetor.app.itasktour.view.game;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.funbase.SkinBean;
import cn.com.elnetor.app.itasktour.funbase.TaskBean;
import cn.com.elnetor.app.itasktour.util.AnimationHelper;
import cn.com.elnetor.app.itasktour.util.SkinResourceLoader;
import cn.com.elnetor.app.itasktour.util.SoundManager;
import cn.com.elnetor.app.itasktour.util.ViewSizeUtil;

import com.blankj.utilcode.util.ScreenUtils;
import com.lxj.xpopup.util.XPopupUtils;

public class SmallTaskView extends RelativeLayout {

    private RelativeLayout item_bac;
    private TextView task_title,task_score,task_locked;
    private RelativeLayout scoreRl;
    private ImageView scoreIv;
    /**
     * The bean from the last setTask call, possibly null; performClick and getTask read it.
     */
    private TaskBean mTaskBean;
    /**
     * When true, setTask hides the score row for unlocked and TIPS cards.
     */
    private boolean timeRace;

    /**
     * Called when the flip ends, or at once for skipped and finished cards; ThreeTasksView uses it
     * to report the selection.
     */
    private AnimationHelper.OnAnimationEndListener anmiationEndListener;

    public SmallTaskView(Context context) {
        super(context);
        init();
    }

    public SmallTaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SmallTaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SmallTaskView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }



    /**
     * All width-dependent sizes are scaled from one base width, so the card keeps its proportions
     * on any screen.
     */
    private void init() {

        LayoutInflater.from(getContext()).inflate(R.layout.item_smalltask, this);

        item_bac = findViewById(R.id.item_bac);
        scoreRl = findViewById(R.id.scoreRl);
        task_title = findViewById(R.id.task_title);
        task_score = findViewById(R.id.task_score);
        scoreIv = findViewById(R.id.scoreIv);
        task_locked = findViewById(R.id.task_locked);

        // 根据屏幕宽度计算基准宽度
        int width = (int) (ScreenUtils.getScreenWidth() * 0.904);
        int nmin = XPopupUtils.dp2px(getContext(), 428F);
        int nmax = XPopupUtils.dp2px(getContext(), 713F);
        // Widths under the lower bound are kept as they are. Example: a 1080 px screen at density
        // 3 gives 976 px, which is below 428 dp (1284 px), so it stays 976; the card is then 321
        // px wide (0.3293 × 976) and 431 px tall (1.3448 × 321).
        if(width >= nmin && width <= nmax) {
            // 正常手机宽度范围
            width = nmin;
        } else if(width > nmax) {
            // 宽屏设备按 0.6 倍缩放
            width = (int)(width * 0.6);
        }


        // 根据背景图片比例确定RelativeLayout的大小，高宽比：1.3448
        int backgroundWidth =  (int)(0.3293 * width);
        int backgroundHeight = (int) (1.3448 * backgroundWidth);

        ViewSizeUtil.setViewSize(item_bac, backgroundWidth, backgroundHeight);

        // 根据背景宽度重新计算 task_title、task_locked、scoreRl的margin
        // task title 比例 0.1987179 * backgroundWidth
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) task_title.getLayoutParams();
        // For the 321 px card in the example above, this top margin is 63 px.
        params.topMargin = (int) (0.1987179 * backgroundWidth) ;
        task_title.setLayoutParams(params);

        // task locked 比例 0.17241 * backgroundWidth
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) task_locked.getLayoutParams();
        // This is 55 px for a 321 px card; the score row reuses the value, so the score and the
        // status icon sit at the same distance from the bottom.
        int newMargin = (int) (0.17241 * backgroundWidth);
        params2.bottomMargin =  newMargin;
        task_locked.setLayoutParams(params2);

        // score rl 与 task locked 使用相同的底部边距
        RelativeLayout.LayoutParams sScoreLp =
                (RelativeLayout.LayoutParams) scoreRl.getLayoutParams();
        sScoreLp.bottomMargin = newMargin;
        scoreRl.setLayoutParams(sScoreLp);
    }

    /**
     * Returns the bean from the last setTask call, which may be null, or may carry id -1 while the
     * card is hidden.
     */
    public TaskBean getTask(){
        return mTaskBean;
    }


    @Override
    public boolean performClick() {
        //add item_task button click sound
        SoundManager.getInstance(getContext()).loadSound(R.raw.task_click);
        // Statuses are matched ignoring case, as in setTask. Skipped or finished cards report at
        // once and do not flip.
        if(mTaskBean != null && ("INGORE".equalsIgnoreCase(mTaskBean.status) || "FINISH".equalsIgnoreCase(mTaskBean.status))){

            if(anmiationEndListener != null){
                this.anmiationEndListener.onAnmiationEnd();
            }
            // The listener runs before the base click handling, so for these cards the selection
            // is reported synchronously.
            return super.performClick();
        }
        //用ObjectAnimator实现
        ObjectAnimator rotationY = ObjectAnimator.ofFloat(this, "rotationY", 0F, 90F);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(this, "scaleX", 1f, 1.5f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(this, "scaleY", 1f, 1.5f);
        // The card turns to 90 degrees about its vertical axis while growing to 1.5 times its
        // size, all over 250 ms with acceleration, so it ends edge-on and at its largest.
        AnimatorSet set = new AnimatorSet();
        set.playTogether(rotationY,scaleX,scaleY);
        set.setDuration(250L);
        set.setInterpolator(new AccelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                AnimatorListenerAdapter o = this;
                // The reset is queued for 250 ms later while the listener runs right away, so the
                // listener sees the card still edge-on; without the reset the card would stay
                // turned and enlarged.
                postDelayed(() -> resetTransform(),250L);

                if(anmiationEndListener != null){
                    anmiationEndListener.onAnmiationEnd();
                }
            }

            private void resetTransform() {
                setRotationY(0f);
                setScaleX(1f);
                setScaleY(1f);
            }
        });
        set.start();

        // Returns as soon as the animation starts; the listener fires only when the animation
        // ends, about 250 ms later. Each tap starts a fresh set.
        return super.performClick();
    }


    public void setAnmiationEndListener(AnimationHelper.OnAnimationEndListener anmiationEndListener) {
        this.anmiationEndListener = anmiationEndListener;
    }


    /**
     * 设置显示的Task
     */
    public void  setTask(TaskBean task){
        // The bean is stored even when it is null or has id -1, and then the card is hidden.
        this.mTaskBean = task;
        if(task != null && task.id != -1L){
            setVisibility(VISIBLE);

            // The skin configuration is loaded again on every call.
            SkinBean skinConfig = SkinResourceLoader.loadSkinConfig();

            /**皮肤影响的控件共同点：
             * 1.背景图片
             * 2.文字颜色
             */
            //设置背景图片
            SkinResourceLoader.setSkinBackground(item_bac, skinConfig.getNineGridUi().getTaskCard().getTaskBacImagePath());
            //设置积分图标
            SkinResourceLoader.setSkinImage(scoreIv ,skinConfig.getNineGridUi().getTaskCard().getScoreIconPath());
            //应用文字样式
            SkinResourceLoader.applySkinText(task_title,
                    skinConfig.getNineGridUi().getTaskCard().getTaskName().getTextType(),
                    skinConfig.getNineGridUi().getTaskCard().getTaskName().getTextColor());

            SkinResourceLoader.applySkinText(task_score,
                   skinConfig.getNineGridUi().getTaskCard().getScoreText().getTextType(),
                   skinConfig.getNineGridUi().getTaskCard().getScoreText().getTextColor());

            // The literal text "null" is treated like an empty description.
            if(TextUtils.isEmpty(mTaskBean.description) || mTaskBean.description.equals("null")) {
                task_title.setText(getContext().getString(R.string.new_mission));
            } else {
                task_title.setText(mTaskBean.description);
            }

            String status = mTaskBean.status;
            
            // Statuses other than the ones handled here change neither the status icon nor the
            // score row, so both keep what an earlier call set.
            if ("ingore".equalsIgnoreCase(status)) {

                //设置跳过图标
                task_locked.setVisibility(VISIBLE);
                scoreRl.setVisibility(GONE);
                SkinResourceLoader.setSkinBackground(task_locked,
                        skinConfig.getNineGridUi().getTaskCard().getTaskType().getSkippedIconPath());
            } else if ("finish".equalsIgnoreCase(status)) {

                //设置完成图标
                task_locked.setVisibility(VISIBLE);
                scoreRl.setVisibility(GONE);
                SkinResourceLoader.setSkinBackground(task_locked,
                        skinConfig.getNineGridUi().getTaskCard().getTaskType().getCompletedIconPath());
            } else if("unlock".equalsIgnoreCase(status) || "TIPS".equalsIgnoreCase(status))  {
                //隐藏状态图标
                task_locked.setVisibility(GONE);
                //设置分值
                if(timeRace){
                    scoreRl.setVisibility(GONE);
                } else {

                    // topScore is turned into text through string concatenation.
                    task_score.setText("" + mTaskBean.topScore);
                    scoreRl.setVisibility(VISIBLE);
                }
            }
        }else{
            setVisibility(GONE);
        }
    }

    /**
     * Only setTask reads this, so the change takes effect at the next setTask call.
     */
    public void setTimeRace(boolean timeRace) {
        this.timeRace = timeRace;
    }
}
