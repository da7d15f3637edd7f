/*
 * Shows one task as a card. setBaseTask stores the task, and updateView fills in the title, score,
 * time-limit countdown, distance and question text. updateLocation later replaces the distance
 * with one measured from a given position, and hides it while no task with non-zero coordinates is
 * set. The countdown is a CountTimer held in mCountTimer: updateView cancels and replaces it,
 * onDetachedFromWindow cancels it but keeps the reference, and onAttachedToWindow uses that
 * reference to rebuild the card and restart the countdown from the clock. The start button
 * forwards clicks to the registered OnReturnBackListener.
 */
package cn.com.elnetor.app.itasktour.view.game;

import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import androidx.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.funbase.TaskBean;
import cn.com.elnetor.app.itasktour.util.StringUtils;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.util.Date;

public class BaseTaskCardView extends LinearLayout {

    private TextView base_task_title;
    private TextView base_task_score;
    private TextView base_task_timelimit;
    private TextView base_task_distance;

    private View middle_line;
    private TextView bask_task_description;

    private Button start_mission_btn;

    /**
     * Task shown by the card. It is null until setBaseTask runs, and updateView dereferences it
     * without a check.
     */
    private TaskBean mTaskBean;

    private OnReturnBackListener mListener;

    /**
     * Countdown currently in use, or null when none was started. It is kept after the cancel in
     * onDetachedFromWindow so onAttachedToWindow can tell that a countdown needs restarting.
     */
    private CountTimer mCountTimer;

    public BaseTaskCardView(Context context) {
        super(context);
        init();
    }

    public BaseTaskCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseTaskCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BaseTaskCardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Inflates the card layout with this view as the parent, so the children become this
     * LinearLayout's own, then binds them. Every constructor calls it, so the fields are set
     * before any setter runs.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_basetask_card,this);

        base_task_title = (TextView) findViewById(R.id.base_task_title);
        base_task_score = (TextView) findViewById(R.id.base_task_score);
        base_task_timelimit = (TextView) findViewById(R.id.base_task_timelimit);
        base_task_distance = (TextView) findViewById(R.id.base_task_distance);

        middle_line = findViewById(R.id.middle_line);

        bask_task_description = (TextView) findViewById(R.id.bask_task_description);

        start_mission_btn = (Button) findViewById(R.id.start_mission_btn);
        // Clicks made before a listener is registered are ignored.
        start_mission_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null){
                    mListener.onReturnBackClick();
                }
            }
        });

        // Setting a listener makes the card clickable, so taps on it are consumed here instead of
        // reaching views behind it; the body stays empty.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //do nothing
            }
        });
    }

    public void setBaseTask(TaskBean taskBean){
        this.mTaskBean = taskBean;
        updateView();
    }

    public TaskBean getTask(){
        return mTaskBean;
    }

    /**
     * Fills every field from mTaskBean. An empty description leaves the previous title in place,
     * and a question equal to the text "null" is shown as an empty string.
     */
    private void updateView() {
        if (!TextUtils.isEmpty(mTaskBean.description))
            base_task_title.setText(mTaskBean.description);

        //积分
        base_task_score.setText(mTaskBean.score+"");

        //限时
        if (mCountTimer != null){
            mCountTimer.cancel();
            mCountTimer = null;
        }
        // The countdown runs only if lifeTime is positive, opentime is set and time is left.
        // opentime is compared with Date.getTime, so it is in milliseconds while lifeTime is in
        // seconds. Opened 200 s ago with lifeTime 120 gives -80, so the label is hidden. The label
        // first shows lifeTime until a tick overwrites it.
        if (mTaskBean.lifeTime>0&& mTaskBean.opentime!=0L
                && (mTaskBean.opentime - new Date().getTime())/1000 + mTaskBean.lifeTime > 0){
            //显示任务结束倒计时
            base_task_timelimit.setText(mTaskBean.lifeTime+"");
            base_task_timelimit.setVisibility(VISIBLE);
            // The duration is the remaining seconds, lifeTime minus the seconds since opentime,
            // times 1000. For example, opened 10 s ago with lifeTime 120 gives 110 s, so the timer
            // runs 110000 ms and ticks each second. Each call replaces the previous timer.
            mCountTimer = new CountTimer(((mTaskBean.opentime - new Date().getTime())/1000 + mTaskBean.lifeTime)*1000L,1000);
            mCountTimer.start();
        }else{
            base_task_timelimit.setVisibility(GONE);
        }

        //距离
        if (mTaskBean.laititude != 0 && mTaskBean.longtitude != 0){
            // The distance and divider show only when both coordinates are non-zero. The text is
            // signDistance until updateLocation overwrites it.
            base_task_distance.setVisibility(VISIBLE);
            middle_line.setVisibility(VISIBLE);
            base_task_distance.setText(mTaskBean.signDistance+"");
        }else{
            base_task_distance.setVisibility(GONE);
            middle_line.setVisibility(GONE);
        }

        //问题
        bask_task_description.setText("null".equals(mTaskBean.question) ? "" : mTaskBean.question);
    }

    /**
     * 更新任务与当前位置的距离
     * @param myGPSLocation
     */
    public void updateLocation(LatLng myGPSLocation) {

        // A missing task or a zero coordinate hides the distance and divider. Otherwise the label
        // is only rewritten, not made visible, so its visibility still comes from updateView.
        if(mTaskBean == null || mTaskBean.laititude == 0 || mTaskBean.longtitude == 0) {
            base_task_distance.setVisibility(GONE);
            middle_line.setVisibility(GONE);
            return;
        }else {
            //距离
            float distance = AMapUtils.calculateLineDistance(myGPSLocation,new LatLng(mTaskBean.laititude,mTaskBean.longtitude));
            // The straight-line distance in metres is truncated to whole metres before formatting,
            // so 1234.7 is passed as 1234. When the formatter returns at least two parts they are
            // joined with a space; otherwise the untruncated float is shown with an "m" suffix.
            String[] distanceStr = StringUtils.formatDistanceWithoutUnit((int)distance);
            if (distanceStr != null && distanceStr.length > 1){
                base_task_distance.setText(distanceStr[0]+" "+distanceStr[1]);
            }else{
                base_task_distance.setText(distance+" m");
            }
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebuilds only when a countdown existed before the detach, which recomputes the remaining
        // time from the clock. A countdown that ran out while detached ends up hidden.
        if (mCountTimer != null && mTaskBean != null){
            updateView();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops ticks while the card is off screen. The reference is kept so onAttachedToWindow
        // can restart the countdown.
        if (mCountTimer != null){
            mCountTimer.cancel();
        }
        super.onDetachedFromWindow();
    }

    public void setOnReturnBackListener(OnReturnBackListener listener){
        this.mListener = listener;
    }

    /**
     * Countdown that writes the remaining whole seconds into the time-limit label and hides the
     * label when it finishes.
     */
    class CountTimer extends CountDownTimer {

        public CountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (base_task_timelimit != null){

                // Integer division truncates, so 109999 ms left shows as "109s".
                base_task_timelimit.setText(millisUntilFinished/1000 + "s");
            }
        }

        @Override
        public void onFinish() {
            Log.e("TaskView","倒计时结束");
            if (base_task_timelimit != null){
                base_task_timelimit.setVisibility(GONE);
            }
        }
    }

    public interface OnReturnBackListener{
        void onReturnBackClick();
    }
}
