/*
 * Shows one location task as a card with its title, description, a one-row detail list, the user's
 * straight-line distance to the task, a start button and a scalable compass image.
 * setLocationTasks stores the task bean that every other method reads, and builds the child views
 * through init the first time it is needed. On each position fix, updateLocation recomputes the
 * distance. It then compares the distance with the task's work range to show the start button
 * either greyed or pulsing red. Button taps go to the registered OnLocationSelectListener.
 */
package cn.com.elnetor.app.itasktour.view.game;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.funbase.LocationTaskBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.DensityUtil;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.view.game.listener.OnLocationSelectListener;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

public class FullLocationTasksTrackView extends BaseGameView {
    private TextView locationtask_title, distance_text, location_description, expandtv_btn;
    private Button start_mission_btn;
    private RecyclerView locationtask_detail;
    private ImageView compass_img_btn;
    private View view_holder;
    /**
     * Field initializers run after the View super constructor, so getContext() already works here;
     * this is the full compass size that updateSmallCompassView scales.
     */
    private int mCompassWidth = DensityUtil.dpToPx(getContext(), 80.0F);
    private DetailAdapter mAdapter;
    private LocationTaskBean mBean;
    private OnLocationSelectListener mListener;
    private TripBean tripBean;
    private Animation alarmViewAnimation;

    public FullLocationTasksTrackView(Context context) {
        super(context);
    }

    /**
     * Stops the pulse once the card is hidden; it relies on init having run, because
     * alarmViewAnimation is only loaded there.
     */
    @Override
    protected void afterDisappear() {
        if (alarmViewAnimation.hasStarted())
            alarmViewAnimation.cancel();
        start_mission_btn.clearAnimation();
    }

    @Override
    protected void init() {

        // The card layout is inflated into this view itself, so the findViewById calls below
        // search its own children.
        LayoutInflater.from(getContext()).inflate(R.layout.item_trace_location_tasks_card, this);

         locationtask_title = (TextView) findViewById(R.id.locationtask_title);
         distance_text = (TextView) findViewById(R.id.distance_text);
         location_description = (TextView) findViewById(R.id.location_description);
         expandtv_btn = (TextView) findViewById(R.id.expandtv_btn);
         start_mission_btn = (Button) findViewById(R.id.start_mission_btn);
         locationtask_detail = (RecyclerView) findViewById(R.id.locationtask_detail);
         compass_img_btn = (ImageView) findViewById(R.id.compass_img_btn);
         view_holder = findViewById(R.id.view_holder);

        start_mission_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onLocationSelected(mBean);
            }
        });
        expandtv_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onDetailClicked(false);
            }
        });

        alarmViewAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_anim_go_btn);
        super.init();
    }

    /**
     * Makes bean the task shown, building the views first if needed; a null bean blanks the title
     * and description and empties the detail list.
     */
    public void setLocationTasks(LocationTaskBean bean) {
        if (!mIsInited) init();
        this.mBean = bean;
        // The first call attaches the adapter, which makes the list read the item count on its
        // own; later calls only tell the existing adapter that mBean changed.
        if (mAdapter == null) {
            mAdapter = new DetailAdapter();
            locationtask_detail.setAdapter(mAdapter);
            locationtask_detail.setLayoutManager(new LinearLayoutManager(getContext()));
        } else mAdapter.notifyDataSetChanged();

        if (mBean != null) {
            locationtask_title.setText(mBean.getTitle());
            location_description.setText(mBean.getLocationDesc());
        } else {
            locationtask_title.setText("");
            location_description.setText("");
        }
    }

    /**
     * Holds one row while mBean is set and none otherwise, so the list empties whenever the task
     * is cleared.
     */
    class DetailAdapter extends RecyclerView.Adapter<DetailAdapter.DetailViewHolder> {
        @Override
        public int getItemCount() {
            if (mBean == null) return 0;
            return 1;
        }

        /**
         * Only called while getItemCount is 1, so mBean is non-null here; visibility is set on
         * both branches so a reused holder does not keep an earlier cover image.
         */
        @Override
        public void onBindViewHolder(@NonNull DetailViewHolder holder, int position) {
            holder.tv.setText(mBean.getDescription());
            if (mBean.coverImg == null)
                holder.img.setVisibility(GONE);
            else {
                holder.img.setVisibility(VISIBLE);
                CommonUtil.showNetImage(getContext(), holder.img, mBean.coverImg);
            }
        }

        @NonNull
        @Override
        public DetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DetailViewHolder(LayoutInflater.from(getContext())
                    .inflate(R.layout.item_locationtask_detail, parent, false));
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

    public void setOnLocationSelectListener(OnLocationSelectListener listener, TripBean trip) {
        this.mListener = listener;
        this.tripBean = trip;
    }

    /**
     * Returns without change when there is no task, no current point, or either stored coordinate
     * is exactly 0; the V-coordinates become the target when both are nonzero, else the plain
     * ones.
     */
    public void updateLocation(LatLng currentPoint) {
        if (mBean == null || mBean.laititude == 0 || mBean.longtitude == 0 || currentPoint == null)
            return;
        LatLng p2;
        if (mBean.getVLatitude()==0||mBean.getVLongitude()==0){
            p2 = new LatLng(mBean.getLaititude(), mBean.getLongtitude());
        }else{
            p2 = new LatLng(mBean.getVLatitude(), mBean.getVLongitude());
        }
        // Example: a distance of 1234.7 is cut to 1234 for splitDistance; two or more parts are
        // joined with a space, otherwise the raw float shows as "1234.7 m".
        float distance = AMapUtils.calculateLineDistance(currentPoint, p2);
        String[] split_result = StringUtils.splitDistance((int) distance);
        if (split_result != null && split_result.length > 1) {
            distance_text.setText(split_result[0] + " " + split_result[1]);
        } else distance_text.setText(distance + " m");
        // Only a distance strictly above the work range counts as out of range: with a range of
        // 50, a distance of 50.0 keeps the button red and pulsing.
        showAlarmAnimation(mBean.getWorkRange() < distance);
    }

    // true: out of work range, button greyed; false: in range, button pulses red
    public void showAlarmAnimation(boolean outOfRange) {
        if (outOfRange) {
            if (alarmViewAnimation.hasStarted())
                alarmViewAnimation.cancel();
            start_mission_btn.clearAnimation();
            start_mission_btn.setBackgroundResource(R.drawable.circle_100_gray);
        } else {
            start_mission_btn.setBackgroundResource(R.drawable.btn_red_bg);
            start_mission_btn.startAnimation(alarmViewAnimation);
        }

    }

    /**
     * Ignores scale outside [0, 1], forces the compass and its holder visible and sizes the
     * compass square; with mCompassWidth 240, scale 0.5 gives 120 by 120.
     */
    public void updateSmallCompassView(double scale) {
        if (scale > 1 || scale < 0) return;
        compass_img_btn.setVisibility(VISIBLE);
        view_holder.setVisibility(VISIBLE);

        ViewGroup.LayoutParams layoutParams = compass_img_btn.getLayoutParams();
        layoutParams.width = (int) (mCompassWidth * scale);
        layoutParams.height = (int) (mCompassWidth * scale);
        compass_img_btn.setLayoutParams(layoutParams);
    }

    /**
     * enable drives the compass image and show drives view_holder, independently.
     */
    public void showSmallCompassView(boolean enable, boolean show) {
        compass_img_btn.setVisibility(enable ? VISIBLE : GONE);
        view_holder.setVisibility(show ? VISIBLE : GONE);
    }

    public LocationTaskBean getLocationTasks() {
        return mBean;
    }

    /**
     * The one- and two-argument constructors leave init to the first setLocationTasks call, while
     * the three- and four-argument ones build the views at once.
     */
    public FullLocationTasksTrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullLocationTasksTrackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public FullLocationTasksTrackView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }
}
