/*
 * Shows one location task as a card. setLocationTasks fills the title, location text and a one-row
 * detail list from a LocationTaskBean, and updateLocation works out the straight-line distance
 * from a given point to the task's coordinates. That distance fills the distance label and,
 * compared with the task's work range, decides whether the start button turns red and pulses with
 * the loaded animation or has its animation stopped. The start and shrink buttons pass clicks to
 * one registered listener, and the caller can show, hide or scale the small compass image.
 * setLocationTasks should run before updateLocation, because location updates do nothing while no
 * task is set.
 */
package cn.com.elnetor.app.itasktour.view.game;

import android.content.Context;
import android.os.Build;
import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.funbase.LocationTaskBean;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.DisplayUtil;
import cn.com.elnetor.app.itasktour.util.StringUtils;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

public class FullLocationTasksView extends BaseGameView {

    private LocationTaskBean mBean;
    private RecyclerView locationtask_detail;
    private TextView locationtask_title;
    private TextView location_description;
    private TextView distance_text;
    private Animation alarmViewAnimation;
    private TextView expandtv_btn;
    private Button start_mission_btn;
    private DetailAdapter mAdapter;
    private ImageView compass_img_btn;
    /**
     * Field initializers run after the superclass constructor returns, so getContext() is already
     * usable here; the value is 80 dp in pixels, the full size that updateSmallCompassView scales
     * down from.
     */
    private final int mCompassWidth = DisplayUtil.dip2px(getContext(), 80);
    private View view_holder;
    private OnFullLocationTasksViewButtonListener mListener;

    public FullLocationTasksView(@NonNull Context context) {
        super(context);
        init();
    }

    public FullLocationTasksView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FullLocationTasksView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public FullLocationTasksView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }


    public void setOnFullLocationTasksViewButtonListener(OnFullLocationTasksViewButtonListener listener) {
        this.mListener = listener;
    }

    /**
     * Every constructor calls this. It inflates the card layout into this view, keeps the child
     * views, wires the two buttons and loads the pulse animation that showAlarmAnimation later
     * starts.
     */
    protected void init() { super.init();
        LayoutInflater.from(getContext()).inflate(R.layout.item_locationtasks_card, this);
        locationtask_title = findViewById(R.id.locationtask_title);
        distance_text = findViewById(R.id.distance_text);
        location_description = findViewById(R.id.location_description);
        expandtv_btn = findViewById(R.id.expandtv_btn);
        start_mission_btn = findViewById(R.id.start_mission_btn);
        locationtask_detail = findViewById(R.id.locationtask_detail);
        compass_img_btn = findViewById(R.id.compass_img_btn);
        view_holder = findViewById(R.id.view_holder);

        start_mission_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current bean is passed as it is, so the listener gets null if no task has
                // been set yet.
                if(mListener!=null)
                    mListener.onStartMissionClick(mBean);
            }
        });

        expandtv_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    //真实的收缩
                    mListener.onShrinkClick();
                }
            }
        });

        alarmViewAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_anim_go_btn);
    }

    /**
     * Replaces the task shown by the card. The adapter and layout manager are attached only on the
     * first call, and later calls just refresh the list. The list's item count follows mBean, so a
     * null bean empties the list and clears both texts.
     */
    public void setLocationTasks(LocationTaskBean data) {
        mBean = data;
        if (mAdapter == null) {
            mAdapter = new DetailAdapter();
            locationtask_detail.setAdapter(mAdapter);
            locationtask_detail.setLayoutManager(new LinearLayoutManager(getContext()));
        } else {
            mAdapter.notifyDataSetChanged();
        }
        if (mBean != null) {
            locationtask_title.setText(mBean.getTitle());
            location_description.setText(mBean.getLocationDesc());
        } else {
            locationtask_title.setText("");
            location_description.setText("");
        }
    }



    public LocationTaskBean getLocationTasks() {
        return mBean;
    }

    public void updateLocation(LatLng locationPoint) {
        // Without a task nothing is updated, and a latitude or longitude of exactly zero counts as
        // unset coordinates, so the distance label keeps its old text.
        if (mBean == null || mBean.laititude == 0 || mBean.longtitude == 0)
            return;
        // With no current position the pulse is stopped, since showAlarmAnimation(true) cancels
        // and clears it.
        if (locationPoint == null) {
            showAlarmAnimation(true);
            return;
        }
        //获得当前定位点到标记点的距离
        float distance = AMapUtils.calculateLineDistance(locationPoint,
                new LatLng(mBean.laititude, mBean.longtitude));
        //格式化
        String[] distanceStr = StringUtils.formatDistanceWithoutUnit(
                (int) distance);
        // The int cast truncates, so 1234.7 m is formatted as 1234. When the formatter returns at
        // least a value and a unit they are joined with a space; otherwise the raw float is shown
        // with an m suffix.
        if (distanceStr != null && distanceStr.length > 1) {
            distance_text.setText(distanceStr[0] + " "
                    + distanceStr[1]);
        } else {
            distance_text.setText(distance + " m");
        }

        // locationPoint cannot be null here, so the argument is just whether the distance exceeds
        // the work range. With a range of 50, a distance of 120 gives true and stops the pulse,
        // while 30 gives false and starts the red pulse.
        showAlarmAnimation(null == locationPoint
                || mBean.getWorkRange() < distance);
    }

    public void showSmallCompassView(boolean isInOrOut, boolean isshowSurperimposView) {
        // The two flags work independently: the first toggles the compass image and the second the
        // overlay holder view.
        compass_img_btn.setVisibility(isInOrOut?VISIBLE:GONE);
        view_holder.setVisibility(isshowSurperimposView?VISIBLE:GONE);

    }

    public void updateSmallCompassView(double rate) {
        // Rates outside 0 to 1 are ignored, so the current size and visibility stay as they are.
        if (rate>1.0||rate<0.0)
            return;
        compass_img_btn.setVisibility(VISIBLE);
        view_holder.setVisibility(VISIBLE);

        ViewGroup.LayoutParams layoutParams = compass_img_btn.getLayoutParams();
        // The compass is sized as a square of the full width; if that width is 240 px, a rate of
        // 0.5 gives 120 by 120 px and a rate of 0 collapses it.
        layoutParams.width = (int) (mCompassWidth * rate);
        layoutParams.height = (int) (mCompassWidth * rate);
        compass_img_btn.setLayoutParams(layoutParams);
    }

    public void showAlarmAnimation(boolean show) {
        // The flag reads inverted: false sets the red background and starts the pulse, and true
        // cancels and clears the animation.
        if (!show) {
            start_mission_btn
                    .setBackgroundResource(R.drawable.btn_red_bg);
            start_mission_btn.startAnimation(alarmViewAnimation);
        } else {
            if (alarmViewAnimation.hasStarted()) {
                alarmViewAnimation.cancel();
            }
            start_mission_btn.clearAnimation();
        }
    }

    @Override
    protected void afterDisappear() {
            // When the card goes away the pulse is stopped the same way as in
            // showAlarmAnimation(true), so the button is not left animating.
            if (alarmViewAnimation.hasStarted()) {
                alarmViewAnimation.cancel();
            }
            start_mission_btn.clearAnimation();
    }

    /**
     * Shows at most one row, built only from mBean: its description and, when coverImg is not
     * null, its cover image loaded through CommonUtil.
     */
    class DetailAdapter extends RecyclerView.Adapter<DetailAdapter.DetailViewHolder> {
        @NonNull
        @Override
        public DetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            DetailViewHolder holder = new DetailViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_locationtask_detail, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull DetailViewHolder holder, int position) {
            // mBean is read here only after getItemCount returned 1, which happens only while a
            // task is set.
            holder.tv.setText(mBean.getDescription());
            if (mBean.coverImg == null)
                holder.img.setVisibility(GONE);
            else {
                holder.img.setVisibility(VISIBLE);
                CommonUtil.showNetImage(getContext(),holder.img,mBean.coverImg);
            }
        }

        @Override
        public int getItemCount() {
            return mBean == null ? 0 : 1;
        }

        class DetailViewHolder extends RecyclerView.ViewHolder {

            TextView tv;
            ImageView img;

            public DetailViewHolder(View itemView) {
                super(itemView);
                tv = itemView.findViewById(R.id.tv_description);
                img = itemView.findViewById(R.id.image_view);
            }
        }
    }

    /**
     * Receives the card's button clicks. Only one listener is held, and setting another replaces
     * it.
     */
    public interface OnFullLocationTasksViewButtonListener {
        public void onStartMissionClick(LocationTaskBean locationTaskBean);

        public void onShrinkClick();
    }
}
