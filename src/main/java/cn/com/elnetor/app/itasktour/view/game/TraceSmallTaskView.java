/*
 * A task card that inflates its own layout and shows one TaskBean as a title plus either a score
 * or a given-up/finished badge. On a click it plays a sound effect. A given-up or finished task
 * notifies the registered end listener at once. Any other task first runs a 250 ms
 * scale-and-rotate animation and notifies at its end. setTask can hide the whole card, so a parent
 * can leave slots empty by passing null or a task with id -1.
 */
package cn.com.elnetor.app.itasktour.view.game;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.funbase.TaskBean;
import cn.com.elnetor.app.itasktour.util.AnimationHelper;
import cn.com.elnetor.app.itasktour.util.SoundManager;

import anim.FlipAnimation;

public class TraceSmallTaskView extends RelativeLayout {
    /**
     * Child views of the inflated layout, looked up once in init and written by setTask.
     */
    private TextView task_title;
    private TextView task_score;
    private TextView task_locked;

    /**
     * The task from the latest setTask call; performClick reads its status and parents read it
     * back through getTask.
     */
    private TaskBean mTaskBean;
    private boolean timeRace;
    /**
     * Called when click handling is complete, either at once or after the animation; with none
     * set, a click still animates but reports nothing.
     */
    private AnimationHelper.OnAnimationEndListener anmiationEndListener;



    public TraceSmallTaskView(final Context context) {
        super(context);
        init();
    }

    public TraceSmallTaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TraceSmallTaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TraceSmallTaskView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Inflating with this as root adds the layout's views as direct children, which the
        // findViewById calls below depend on.
        LayoutInflater.from(getContext()).inflate(R.layout.trace_item_smalltask, this);
        task_title = (TextView) findViewById(R.id.task_title);
        task_score = (TextView) findViewById(R.id.task_score);
        task_locked = (TextView) findViewById(R.id.task_locked);

    }

    public TaskBean getTask() {
        return mTaskBean;
    }

    @Override
    public boolean performClick() {
        SoundManager.getInstance(getContext()).playSoundEffect(6);

        // Given-up or finished tasks skip the flip animation
        if (mTaskBean != null && ("INGORE".equalsIgnoreCase(mTaskBean.status) || "FINISH".equalsIgnoreCase(mTaskBean.status))) {
            if (anmiationEndListener != null) {
                anmiationEndListener.onAnmiationEnd();
            }
        } else {

            AnimationSet set = new AnimationSet(true);
            // Scales from 1x to 1.5x on both axes with the pivot at the view's own top-left
            // corner, so the card grows right and down.
            ScaleAnimation sa = new ScaleAnimation(1f, 1.5f, 1f, 1.5f, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0);

            FlipAnimation animation = new FlipAnimation();
            // Rotation range handed to the animation class from the anim package.
            animation.setRotationRange(0, 90);
            // The set's duration and its shared interpolator (AnimationSet(true)) apply to both
            // child animations, so scale and rotation finish together.
            set.setDuration(250);
            set.setInterpolator(new AccelerateInterpolator());
            set.addAnimation(sa);
            set.addAnimation(animation);
            // Keeps the last enlarged, rotated frame on screen after the animation ends, until
            // clearAnimation below restores the view.
            set.setFillAfter(true);
            set.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (anmiationEndListener != null) {
                        // The reset is delayed 200 ms so the final frame stays visible while the
                        // listener reacts. Both the reset and the notification happen only when a
                        // listener is set.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                clearAnimation();
                            }
                        }, 200);
                        // Runs right away, before the delayed clearAnimation.
                        anmiationEndListener.onAnmiationEnd();

                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            startAnimation(set);
        }
        // Runs any click listener as soon as the animation has started, not when it ends.
        return super.performClick();
    }

    public void setAnmiationEndListener(AnimationHelper.OnAnimationEndListener anmiationEndListener) {
        this.anmiationEndListener = anmiationEndListener;
    }

    public void setTask(TaskBean task) {
        mTaskBean = task;
        // A task id of -1 is treated as an empty slot, like null.
        if (mTaskBean == null || mTaskBean.id == -1) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);

            // The literal text "null" counts as a missing description, so the default new-mission
            // string is shown instead.
            if (TextUtils.isEmpty(mTaskBean.description) || mTaskBean.description.equals("null")) {
                task_title.setText(getContext().getString(R.string.new_mission));
            } else {
                task_title.setText(mTaskBean.description);
            }


            // Status matching ignores case. Given-up and finished tasks each get their own badge
            // text and background, with the score hidden.
            if ("ingore".equalsIgnoreCase(mTaskBean.status)) {
                task_locked.setVisibility(VISIBLE);
                task_score.setVisibility(GONE);
                task_locked.setText(R.string.task_have_give_up);
                task_locked.setBackgroundResource(R.drawable.trace_bg_small_task_item_ignore);
            } else if ("finish".equalsIgnoreCase(mTaskBean.status)) {
                task_locked.setVisibility(VISIBLE);
                task_score.setVisibility(GONE);
                task_locked.setText(R.string.task_have_finish);
                task_locked.setBackgroundResource(R.drawable.trace_bg_small_task_item_finish);
            } else if ("unlock".equalsIgnoreCase(mTaskBean.status) || "TIPS".equalsIgnoreCase(mTaskBean.status)) {
                task_locked.setVisibility(GONE);
                // Concatenation turns topScore into text. The score view is made visible again
                // in this branch.
                task_score.setVisibility(VISIBLE);
                task_score.setText("" + mTaskBean.topScore);
            }
        }

    }

    public void setTimeRace(boolean timeRace) {
        this.timeRace = timeRace;
    }
}
