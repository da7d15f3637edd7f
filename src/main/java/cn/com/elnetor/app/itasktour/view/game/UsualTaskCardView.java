/*
 * Shows a task card for a trip or a location task, with a main action button whose meaning depends
 * on the card's state. Each full constructor inflates the card layout and loads the button's pulse
 * animation, then init finds the child views and wires their click handlers. Callers fill the card
 * through setTaskDetail and setDistance, change the button with reviewTrip and canStart, and
 * receive taps through two listener interfaces that carry integer route codes. mState is set only
 * by reviewTrip and decides which route the button reports.
 */
package cn.com.elnetor.app.itasktour.view.game;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import androidx.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.account.LoginActivity;
import cn.com.elnetor.app.itasktour.funbase.LocationTaskBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.view.CompoundIconTextView;

public class UsualTaskCardView extends BaseGameView {

    /**
     * Stays -1 until reviewTrip runs; while it is -1, a logged-in button tap only resets the label
     * and notifies no listener.
     */
    private int mState = -1; //领任务0，查看报告1
    private TextView tvTaskDes;
    private TextView tvTreasure;
    private TextView tvLocation;
    private CompoundIconTextView tvJoinCount;
    private CompoundIconTextView tvDistance;
    private Button mProgressButton;
    private TextView tvType;
    private TextView tvGoNavigation;
    private ImageView compass_img_btn;
    private Animation alarmViewAnimation;

    /**
     * Inflation must come before init, because init looks up the child views with findViewById.
     */
    public UsualTaskCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_usual_event_task_card, this, true);
        alarmViewAnimation = AnimationUtils.loadAnimation(context, R.anim.alpha_anim_go_btn);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public UsualTaskCardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        LayoutInflater.from(context).inflate(R.layout.layout_usual_event_task_card, this, true);
        alarmViewAnimation = AnimationUtils.loadAnimation(context, R.anim.alpha_anim_go_btn);
        init();
    }

    /**
     * The one- and two-argument constructors both chain to the three-argument one, so every path
     * inflates the layout and runs init.
     */
    public UsualTaskCardView(Context context) {
        this(context, null);
    }

    public UsualTaskCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    protected void init() { super.init();
        // Registering even an empty listener makes the card clickable, so taps on its blank area
        // are consumed by the card and do not reach views beneath it.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        tvTreasure = (TextView) findViewById(R.id.tv_title);
        tvJoinCount = (CompoundIconTextView) findViewById(R.id.item_list_join_number);
        tvDistance = (CompoundIconTextView) findViewById(R.id.item_list_distance);
        mProgressButton = (Button) findViewById(R.id.bt_task_progress);
        tvLocation = (TextView) findViewById(R.id.tv_location);
        tvTaskDes = (TextView) findViewById(R.id.tv_task_des);
        RelativeLayout rlDetail = (RelativeLayout) findViewById(R.id.rl_detail);
        tvType = (TextView) findViewById(R.id.tv_type);
        tvGoNavigation = (TextView) findViewById(R.id.tv_go_navigation);
        compass_img_btn = (ImageView) findViewById(R.id.compass_img_btn);
        rlDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnEventDetailOrNavigationClickListener != null) {
                    // The detail area only ever reports route 0 to this listener.
                    mOnEventDetailOrNavigationClickListener.OnTaskDetailOrNavigationClick(0);
                }
            }
        });
        mProgressButton.setText(getContext().getString(R.string.receive_task));
        //按钮点击
        mProgressButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out user is sent to the login screen whatever mState holds, so
                // listeners only see taps from logged-in users.
                if (CommonUtil.isLogin()) {
                    if (mState == 0) {
                        if (mOnBasicTaskClickListener != null) {
                            mOnBasicTaskClickListener.OnBasicTaskClick(0);
                        }
                    } else if (mState == 1) {
                        if (mOnBasicTaskClickListener != null) {
                            mOnBasicTaskClickListener.OnBasicTaskClick(1);
                        }
                    } else {
                        // Reached only while mState is still -1, meaning reviewTrip has not run
                        // yet.
                        showTheButton();
                    }
                } else {
                    getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                }
            }
        });
        compass_img_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //去指南针页面
                if (mOnBasicTaskClickListener != null) {
                    // The compass tap reports route 2 without a login check, unlike the main
                    // button.
                    mOnBasicTaskClickListener.OnBasicTaskClick(2);
                }
            }
        });
    }

    private void showTheButton() {
        mProgressButton.setText(getResources().getString(R.string.receive_task));
    }

    /**
     * Pairs label, background and mState so the button's look matches the route it will report:
     * true gives "review" with a red background and route 1, false gives "receive" with a gray
     * background and route 0.
     */
    public void reviewTrip(boolean finish) {
        if (finish) {
            mProgressButton.setText(getContext().getString(R.string.review_trip));
            mProgressButton.setBackgroundResource(R.drawable.btn_red_bg);
            mState = 1;
        } else {
            mProgressButton.setText(getContext().getString(R.string.receive_task));
            mProgressButton.setBackgroundResource(R.drawable.circle_100_gray);
            mState = 0;
        }
    }

    /**
     * The join count and type label are always read from trip, so trip is dereferenced on both the
     * first and last lines whichever branch runs.
     */
    public void setTaskDetail(TripBean trip, LocationTaskBean locationTask) {
        tvJoinCount.setText(trip.getCountJoins() + "");
        // When a location task is given, its texts fill the card and the button state is left as
        // it was; only the trip branch calls reviewTrip.
        if (locationTask != null) {
            tvTreasure.setText(locationTask.getTitle());
            tvLocation.setText(locationTask.getLocationDesc());
            tvTaskDes.setText(locationTask.getDescription());
        } else {
            if (trip != null) {
                if (trip.getFinish()) {
                    reviewTrip(true);
                } else {
                    reviewTrip(false);
                }
                tvTreasure.setText(trip.getTitle());
                tvLocation.setText(trip.getLocationDesc());
                tvTaskDes.setText(trip.getDescription());
            }
        }
        tvGoNavigation.setVisibility(GONE);
        // A trip with a single task is labelled as a treasure, any other trip as a treasure map.
        tvType.setText(trip.getSingleTask() ? getContext().getString(R.string.treasure) : getContext().getString(R.string.treasure_map));
    }

    public void setDistance(String distance) {
        tvDistance.setText(distance);
    }

    private OnEventDetailOrNavigationClickListener mOnEventDetailOrNavigationClickListener;

    public interface OnEventDetailOrNavigationClickListener {
        void OnTaskDetailOrNavigationClick(int route);
    }

    public void setOnEventDetailOrNavigationListener(OnEventDetailOrNavigationClickListener onEventDetailOrNavigationClickListener) {
        this.mOnEventDetailOrNavigationClickListener = onEventDetailOrNavigationClickListener;
    }

    private OnBasicTaskClickListener mOnBasicTaskClickListener;

    public interface OnBasicTaskClickListener {
        void OnBasicTaskClick(int route);//0:领任务，1:查看报告;2:指南针
    }

    public void setOnBasicTaskClickListener(OnBasicTaskClickListener onBasicTaskClickListener) {
        this.mOnBasicTaskClickListener = onBasicTaskClickListener;
    }

    /**
     * true stops the pulse and greys the button; false turns it red and pulses it. Neither branch
     * changes mState or the label, so a later reviewTrip call can overwrite this background.
     */
    public void canStart(boolean start) {
        if (start) {
            // Cancelling only an animation that has started avoids acting on one that never ran;
            // clearAnimation below then detaches it from the button.
            if (alarmViewAnimation.hasStarted()) {
                alarmViewAnimation.cancel();
            }
            mProgressButton.clearAnimation();
            mProgressButton.setBackgroundResource(R.drawable.circle_100_gray);
        } else {
            mProgressButton.setBackgroundResource(R.drawable.btn_red_bg);
            mProgressButton.startAnimation(alarmViewAnimation);
        }
    }

    @Override
    protected void afterDisappear() {
        // Only cancels the pulse and leaves it attached to the button, whereas canStart(true) also
        // calls clearAnimation.
        if (alarmViewAnimation.hasStarted()) {
            alarmViewAnimation.cancel();
        }
    }
}
