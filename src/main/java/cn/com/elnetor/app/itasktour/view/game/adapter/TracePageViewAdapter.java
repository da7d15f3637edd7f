/*
 * Builds and drives the swipeable cards of a trace game, one per location task, each showing the
 * title, description, distance and a start button. Each card reads its task bean, the shared trip
 * bean and the safety time to decide whether the button shows, carries the check-in label, or is
 * replaced by a countdown bar until the point opens. Live cards are kept in holderList so that
 * location fixes sent through updateLocation to CompassManager can be written back into each card
 * by onTargeAngleChange. Clicks go out through OnLocationSelectListener, or launch
 * SpotSingleActivity for the trip creator's edit button.
 */
package cn.com.elnetor.app.itasktour.view.game.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.catchone.fragment.TraceFragment;
import cn.com.elnetor.app.itasktour.funbase.LocationTaskBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.spotdetector.SpotSingleActivity;
import cn.com.elnetor.app.itasktour.util.ClickUtils;
import cn.com.elnetor.app.itasktour.util.SoundManager;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.view.PopupUtils;
import cn.com.elnetor.app.itasktour.view.game.listener.OnLocationSelectListener;
import cn.com.elnetor.app.itasktour.view.xtoast.XToastUtil;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.blankj.utilcode.util.TimeUtils;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.List;

import compass.CompassManager;
import compass.CompassParams;

/**
 * Registered in its own constructor as the CompassManager target listener, so compass results for
 * every live card arrive here.
 */
public class TracePageViewAdapter extends PagerAdapter implements CompassManager.CompassListener {
    private List<TraceFragment.LocationTaskesMarker> dataList;
    private OnLocationSelectListener mListener;
    private Context mContext;
    /**
     * Holders of the pages currently attached to the pager; added in instantiateItem and removed
     * in destroyItem, so compass updates only touch views that exist.
     */
    private List<ViewHolder> holderList = new ArrayList<>();
    private TripBean tripBean;
    /**
     * Minutes before the trip end time at which a traced point opens; multiplied by 60 * 1000
     * wherever it is used.
     */
    private int saftyTime;
    /**
     * 0 selects the timed-opening flow with no edit button; any other value always shows the start
     * button and shows the edit button only to the trip creator.
     */
    private int mCreatedType;
    /**
     * Set from outside; supplies the coordinates and flags passed to SpotSingleActivity and the
     * target of onHelpClick.
     */
    private LocationTaskBean currentLocationTaskBean;
    /**
     * One animation instance shared by every start button that is within work range.
     */
    private Animation alarmViewAnimation;
    /**
     * Holds the timer most recently started by countDown, so instantiateItem can copy it into the
     * page's holder right after the call.
     */
    private CountDownTimer timer;
    /**
     * Last fix given to updateLocation; read when new pages are built so they show a distance at
     * once.
     */
    private LatLng myGPSLocation;

    /**
     * The context is cast to Activity for toasts, so it must be an Activity; setTripBean has to be
     * called before pages are built, because instantiateItem reads tripBean without a null check
     * in most branches.
     */
    public TracePageViewAdapter(Context context, List<TraceFragment.LocationTaskesMarker> locationTasks, int saftyTime, int createdType) {
        mContext = context;
        dataList = locationTasks;
        this.saftyTime = saftyTime;
        mCreatedType = createdType;
        alarmViewAnimation = AnimationUtils.loadAnimation(mContext, R.anim.alpha_anim_go_btn);
        CompassManager.getInstance().setTripBean(tripBean);
        CompassManager.getInstance().setOnMutiTargetChangeListener(this);
    }

    /**
     * Cancels the page's countdown before dropping its holder, so a detached card stops ticking
     * and receives no more compass updates.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        if (viewHolder != null && viewHolder.timer != null) {
            viewHolder.timer.cancel();
            viewHolder.timer = null;
        }
        holderList.remove(viewHolder);
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * Returning POSITION_NONE makes the pager destroy and rebuild every page on
     * notifyDataSetChanged, so new data or a new trip bean takes effect on all cards.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Inflates one card, fills a fresh ViewHolder, picks the button or countdown state from
     * mCreatedType, the bean's trace start time and the trip times, wires the click handlers, and
     * tags the view with its holder for destroyItem.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewHolder viewHolder = new ViewHolder();
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_trace_location_tasks_card, null);
        viewHolder.locationtask_title = view.findViewById(R.id.locationtask_title);
        viewHolder.btn_background = view.findViewById(R.id.btn_background);
        viewHolder.distance_text = view.findViewById(R.id.distance_text);
        viewHolder.location_description = view.findViewById(R.id.location_description);
        viewHolder.start_mission_btn = view.findViewById(R.id.start_mission_btn);
        viewHolder.compass_img_btn = view.findViewById(R.id.compass_img_btn);
        viewHolder.view_holder = view.findViewById(R.id.view_holder);
        viewHolder.edit_point = view.findViewById(R.id.edit_point);
        RecyclerView locationtask_detail = view.findViewById(R.id.locationtask_detail);
        // The detail list is always hidden on these cards.
        locationtask_detail.setVisibility(View.GONE);
        viewHolder.expandtv_btn = view.findViewById(R.id.expandtv_btn);
        viewHolder.expandtv_btn.setText(mContext.getString(R.string.up_to_expend));
        viewHolder.currentDegree = 0f;
        viewHolder.tip_progress_rl = view.findViewById(R.id.tip_progress_rl);
        viewHolder.tipProgress = view.findViewById(R.id.tipProgress);
        viewHolder.progressText = view.findViewById(R.id.progressText);
        final LocationTaskBean bean = dataList.get(position).mLocationTaskBean;
        viewHolder.bean = bean;


        if (mCreatedType == 0) {
            viewHolder.edit_point.setVisibility(View.GONE);
            // A positive trace start time marks a point that opens safety-time minutes before the
            // trip end; if the trip has no end time, the button and bar keep their layout
            // defaults.
            if (bean.getTraceStartTime() > 0) {
                if (tripBean.getEndTime() != null) {
                    long createTime = saftyTime * 60 * 1000;
                    long temp = TimeUtils.date2Millis(tripBean.getEndTime()) - createTime;
                    long countTime = temp - TimeUtils.getNowMills();

                    if (countTime > 0) {
                        viewHolder.start_mission_btn.setVisibility(View.GONE);
                        viewHolder.tip_progress_rl.setVisibility(View.VISIBLE);
                        viewHolder.tipProgress.setMax(100);
                        // Example: trip 10:00 to 12:00 and saftyTime 30 give an opening at 11:30
                        // and totalTime 90 min; at 10:45 current is 45 min, so the bar starts at
                        // 50 and countTime is also 45 min.
                        long totalTime = TimeUtils.date2Millis(tripBean.getEndTime()) - TimeUtils.date2Millis(tripBean.getStartTime()) - createTime;
                        long current = totalTime - (TimeUtils.getNowMills() - TimeUtils.date2Millis(tripBean.getStartTime()));
                        long x = current * 100 / totalTime;
                        viewHolder.tipProgress.setProgress((int) x);
                        // The order matters: countDown stores the new timer in the shared field,
                        // and the next line copies it into this page's holder so destroyItem can
                        // cancel it later.
                        countDown(totalTime, countTime, viewHolder.tipProgress, viewHolder.progressText, viewHolder.start_mission_btn, viewHolder.tip_progress_rl);
                        viewHolder.timer = timer;
                    } else {
                        viewHolder.start_mission_btn.setText("签到");
                        viewHolder.start_mission_btn.setVisibility(View.VISIBLE);
                        viewHolder.tip_progress_rl.setVisibility(View.GONE);
                    }
                }
            } else {
                viewHolder.start_mission_btn.setVisibility(View.VISIBLE);
                viewHolder.tip_progress_rl.setVisibility(View.GONE);
            }
        } else {
            // Compares the current user's id, as a string, with the trip creator field to decide
            // whether the edit button shows.
            if (String.valueOf(UserInfoBean.getMyInfo().getId()).equals(tripBean.getTripModelCreateBy())) {
                viewHolder.edit_point.setVisibility(View.VISIBLE);
            } else {
                viewHolder.edit_point.setVisibility(View.GONE);
            }
            if (bean.getTraceStartTime() > 0) {
                viewHolder.start_mission_btn.setText("签到");
            }
            viewHolder.start_mission_btn.setVisibility(View.VISIBLE);
            viewHolder.tip_progress_rl.setVisibility(View.GONE);

        }


        // Asks for fine and coarse location first; onGranted returns early unless all requested
        // permissions were granted, and denial shows the refusal dialog.
        viewHolder.edit_point.setOnClickListener(v -> {
            SoundManager.getInstance(mContext).playSoundEffect(6);
            XXPermissions.with(mContext).permission(Manifest.permission.ACCESS_FINE_LOCATION).permission(Manifest.permission.ACCESS_COARSE_LOCATION).request(new OnPermissionCallback() {

                @Override
                public void onGranted(List<String> permissions, boolean all) {
                    if (!all) {
                        return;
                    }
                    Intent intent = new Intent(mContext, SpotSingleActivity.class);
                    intent.putExtra("share_to_eaccount", tripBean.getShare_to_eaccount());
                    intent.putExtra("tripId", tripBean.getMyTripModelId());
                    intent.putExtra("locationId", bean.getId());
                    intent.putExtra("locationName", bean.getTitle());
                    // Id, name and seq come from this card's bean, but the coordinates come from
                    // currentLocationTaskBean, so that must have been set before the click.
                    intent.putExtra("showLocationLat", currentLocationTaskBean.getLaititude());
                    intent.putExtra("showLocationLon", currentLocationTaskBean.getLongtitude());
                    // GPS tasks pass their V coordinates as the target and the plain coordinates
                    // only for display; other tasks pass the plain coordinates for both.
                    if (currentLocationTaskBean.isGps()) {
                        intent.putExtra("locationLat", currentLocationTaskBean.getVLatitude());
                        intent.putExtra("locationLon", currentLocationTaskBean.getVLongitude());
                    } else {
                        intent.putExtra("locationLat", currentLocationTaskBean.getLaititude());
                        intent.putExtra("locationLon", currentLocationTaskBean.getLongtitude());
                    }
                    intent.putExtra("gps", currentLocationTaskBean.isGps());
                    intent.putExtra("unbind", currentLocationTaskBean.isUnbind());
                    intent.putExtra("seq", bean.getSeq());
                    intent.putExtra("mapStyle", tripBean.getMapStyle());
                    intent.putExtra("tripStyle", tripBean.getPlatform());
                    mContext.startActivity(intent);

                }

                @Override
                public void onDenied(List<String> permissions, boolean never) {
                    OnPermissionCallback.super.onDenied(permissions, never);
                    PopupUtils.showPermissionRefuseDialog(mContext, permissions, never);
                }
            });
        });


        // Plays the click sound before the fast-click check, so a filtered repeat tap still
        // sounds.
        viewHolder.start_mission_btn.setOnClickListener(v -> {
            SoundManager.getInstance(mContext).playSoundEffect(6);
            if (ClickUtils.isFastClick(v, 800)) {
                return;
            }
            if (mCreatedType == 0) {
                if (bean.getTraceStartTime() > 0) {
                    long creatingTime = saftyTime * 60 * 1000;
                    if (tripBean.getEndTime() != null) {
                        long nowTime = TimeUtils.getNowMills();
                        long tempTime = TimeUtils.date2Millis(tripBean.getEndTime());
                        // The same opening rule as in the card setup: before end time minus safety
                        // time only a wait toast shows; with no end time the click does nothing.
                        if (tempTime - creatingTime - nowTime > 0) {
                            XToastUtil.showTraceTextToast((Activity) mContext, "点位还未开放，请耐心等待");
                        } else if (mListener != null) {
                            mListener.onLocationSelected(bean);
                        }
                    }
                } else if (mListener != null) {
                    mListener.onLocationSelected(bean);
                }
            } else {
                if (mListener != null) {
                    mListener.onLocationSelected(bean);
                }
            }


        });

        viewHolder.expandtv_btn.setOnClickListener(v -> {
        });

        // Only GPS tasks get a compass button.
        if (bean.isGps()) {
            viewHolder.compass_img_btn.setVisibility(View.VISIBLE);
        } else {
            viewHolder.compass_img_btn.setVisibility(View.GONE);
        }
        viewHolder.compass_img_btn.setOnClickListener(v -> {
            if (mListener != null) {
                SoundManager.getInstance(mContext).playSoundEffect(6);
                mListener.onCompassClicked(bean);
            }
        });

        viewHolder.locationtask_title.setText(bean.title);

        // Without a fix yet, the distance text stays as inflated until updateLocation leads to
        // onTargeAngleChange.
        if (myGPSLocation != null) {
            float distance;
            // Uses the V coordinates only when the trip is set and both are non-zero; otherwise it
            // falls back to the plain latitude and longitude.
            if (tripBean != null && (bean.getVLatitude() != 0&&bean.getVLongitude()!=0))
            {
                distance = AMapUtils.calculateLineDistance(myGPSLocation, new LatLng(bean.getVLatitude(), bean.getVLongitude()));
            }else {
                distance = AMapUtils.calculateLineDistance(myGPSLocation, new LatLng(bean.laititude, bean.longtitude));
            }
            // When formatDistance gives fewer than two parts, the raw meters are shown with an m
            // suffix.
            String[] distanceArray = StringUtils.formatDistance((int) distance);
            if (distanceArray!=null&&distanceArray.length>1) {
                viewHolder.distance_text.setText(distanceArray[0] + " " + distanceArray[1]);
            }else {
                viewHolder.distance_text.setText(distance+" m");
            }
        }
        viewHolder.location_description.setText(bean.locationDesc);
        view.setTag(viewHolder);
        container.addView(view);
        holderList.add(viewHolder);
        return view;
    }

    /**
     * Ticks once per second over countTime. The bar shows remaining time as a percent of
     * totalTime, and the label is swapped back to the check-in button when the count ends.
     */
    private void countDown(long totalTime, long countTime, ProgressBar tipProgress, TextView progressText, Button start_mission_btn, RelativeLayout tip_progress_rl) {
        timer = new CountDownTimer(countTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long x = millisUntilFinished * 100 / totalTime;
                tipProgress.setProgress((int) x);
                String time;
                String seconds;
                String minute;
                // Splits the remaining milliseconds into days, hours, minutes and seconds, each
                // the remainder after the larger unit.
                long day = millisUntilFinished / (1000 * 60 * 60 * 24);
                long hour = (millisUntilFinished - day * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
                long min = ((millisUntilFinished - day * (1000 * 60 * 60 * 24)) - hour * (1000 * 60 * 60)) / (1000 * 60);
                long se = (((millisUntilFinished - day * (1000 * 60 * 60 * 24)) - hour * (1000 * 60 * 60)) - min * (1000 * 60)) / 1000;
                seconds = se > 9 ? String.valueOf(se) : "0" + se;
                minute = min > 9 ? String.valueOf(min) : (min != 0) ? "0" + min : "00";
                // With a day or more left, hours are folded into a minute count: 1 day 2 h 5 min 7
                // s gives 26 h, 1565 min, shown as 1565:07.
                if (day > 0) {
                    long gethour = day * 24 + hour;
                    time = gethour * 60 + min + ":" + seconds + "后开启";
                    progressText.setText(time);
                } else if (hour > 0) {
                    if (hour > 9) {
                        time = hour + ":" + minute + ":" + seconds + "后开启";
                    } else {
                        time = "0" + hour + ":" + minute + ":" + seconds + "后开启";
                    }
                    progressText.setText(time);
                } else if (min > 0) {
                    if (min > 9) {
                        time = min + ":" + seconds + "后开启";
                    } else {
                        time = "0" + min + ":" + seconds + "后开启";
                    }
                    progressText.setText(time);
                } else if (se > 0) {
                    time = "0" + min + ":" + seconds + "后开启";
                    progressText.setText(time);
                } else {
                    start_mission_btn.setText("签到");
                    start_mission_btn.setVisibility(View.VISIBLE);
                    tip_progress_rl.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFinish() {
                start_mission_btn.setText("签到");
                start_mission_btn.setVisibility(View.VISIBLE);
                tip_progress_rl.setVisibility(View.GONE);
            }
        }.start();
    }

    /**
     * Pages are the inflated views themselves, as instantiateItem returns the view.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    @Override
    public void onMyAngleChange(float angle) {
    }

    /**
     * The three lists are read as parallel: the index of a holder's bean in locationTaskBeans,
     * found with indexOf and so with equals, picks its degree and distance, and a null entry is
     * read as 0.
     */
    @Override
    public void onTargeAngleChange(List<Integer> distance, List<Float> degreeList, List<LocationTaskBean> locationTaskBeans) {
        for (ViewHolder holder : holderList) {

            LocationTaskBean bean = holder.bean;
            if (bean == null) continue;
            int index = locationTaskBeans.indexOf(bean);
            if (index == -1) continue;
            Float degree = degreeList.get(index);
            if (degree == null) degree = 0f;
            holder.currentDegree = degree;
            Integer currentdDistance = distance.get(index);
            if (currentdDistance == null) currentdDistance = 0;
            String[] distanceArray = StringUtils.formatDistance(currentdDistance);
            if (distanceArray!=null&&distanceArray.length>1) {
                holder.distance_text.setText(distanceArray[0] + " " + distanceArray[1]);
            }else {
                holder.distance_text.setText(currentdDistance+" m");
            }

            // Beyond the bean's work range the button turns gray and stops pulsing; within it, it
            // turns red and runs the shared animation.
            if (bean.getWorkRange() < currentdDistance) {
                holder.start_mission_btn.clearAnimation();
                holder.start_mission_btn.setBackgroundResource(R.drawable.circle_100_gray);
            } else {
                holder.start_mission_btn.setBackgroundResource(R.drawable.btn_red_bg);
                holder.start_mission_btn.startAnimation(alarmViewAnimation);
            }

        }
    }

    @Override
    public void onCompassInfoError() {
    }

    /**
     * The fix is always kept, but the compass is only fed while a listener exists and reports the
     * location pager as visible; the targets are the beans of the live pages only.
     */
    public void updateLocation(LatLng location) {
        this.myGPSLocation = location;
        if (mListener == null || !mListener.getLocationPagerVisibility()) return;
        List<LocationTaskBean> locationTasks = new ArrayList<>();
        for (ViewHolder holder : holderList) {
            if (holder.bean == null) continue;
            locationTasks.add(holder.bean);
        }
        CompassParams params = new CompassParams();
        params.myLocation = location;
        params.targetBeans = locationTasks;
        CompassManager.getInstance().setTripBean(tripBean);
        CompassManager.getInstance().updateParams(params);
    }

    public void setOnLocationSelectListener(OnLocationSelectListener listener) {
        mListener = listener;
    }

    /**
     * Does not notify the pager; a following notifyDataSetChanged rebuilds every page through
     * POSITION_NONE.
     */
    public void setDataList(List<TraceFragment.LocationTaskesMarker> dataList) {
        this.dataList = dataList;
    }

    public void setCurrentLocationTaskBean(LocationTaskBean bean) {
        this.currentLocationTaskBean = bean;
    }

    public void setTripBean(TripBean tripBean) {
        this.tripBean = tripBean;
    }

    public void setSaftyTime(int saftyTime) {
        this.saftyTime = saftyTime;
    }

    /**
     * Page 4 selects the current task and page 1 opens its compass; any other page, or an unset
     * listener or current task, does nothing.
     */
    public void onHelpClick(int page) {
        if (page == 4) {
            if (mListener != null && currentLocationTaskBean != null) {
                mListener.onLocationSelected(currentLocationTaskBean);
            }
        }

        if (page == 1) {
            if (mListener != null && currentLocationTaskBean != null) {
                mListener.onCompassClicked(currentLocationTaskBean);
            }
        }

    }

    /**
     * One per built page, stored as the view's tag; bean is the key used to match compass results,
     * and timer is the page's own countdown.
     */
    class ViewHolder {
        TextView locationtask_title;
        View btn_background;
        TextView distance_text;
        TextView location_description;
        Button start_mission_btn;
        TextView expandtv_btn;
        ImageView compass_img_btn;
        View view_holder;
        RelativeLayout edit_point;
        RelativeLayout tip_progress_rl;
        ProgressBar tipProgress;
        TextView progressText;
        CountDownTimer timer;

        LocationTaskBean bean;
        Float currentDegree;

    }
}
