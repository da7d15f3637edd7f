/*
 * Builds one swipeable card per location-task marker and keeps the cards' buttons and distance
 * text in step with time and the compass. instantiateItem inflates a card, stores its views in a
 * ViewHolder tagged on the view and in holderList, and picks what to show. When mCreatedType is 0
 * and the bean has a positive trace start time, a countdown to trip end time minus saftyTime
 * minutes runs until the check-in button appears. For other types, an edit button is shown to the
 * trip's creator. updateLocation sends the beans of the live cards to CompassManager, and
 * onTargeAngleChange writes the results back into those cards. setTripBean must be called before
 * any card is built, because instantiateItem reads tripBean on both paths.
 */
package cn.com.elnetor.app.itasktour.cathchmore.adapter;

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
import cn.com.elnetor.app.itasktour.cathchmore.fragment.GrabTraceFragment;
import cn.com.elnetor.app.itasktour.funbase.LocationTaskBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.spotdetector.SpotSingleActivity;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ClickUtils;
import cn.com.elnetor.app.itasktour.util.SoundManager;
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

public class GrabTracePageViewAdapter extends PagerAdapter implements CompassManager.CompassListener {

    /**
     * Per-card state: view references, the card's bean, the last compass angle, the card's own
     * countdown timer and its own copy of the blink animation. It is attached as the card view's
     * tag so destroyItem can find it again.
     */
    class ViewHolder {

        TextView locationtask_title;
        View btn_background;
        TextView distance_text;
        TextView location_description;
        Button start_mission_btn;
        ImageView compass_img_btn;
        View view_holder;
        TextView expandtv_btn;
        LocationTaskBean bean;
        Float currentDegree;
        RelativeLayout edit_point;
        RelativeLayout tip_progress_rl;
        ProgressBar tipProgress;
        TextView progressText;
        CountDownTimer countDownTimer;
        Animation goAnimation;
    }

    /**
     * Holders of the cards that are attached right now. instantiateItem adds to it and destroyItem
     * removes from it, so compass updates and updateLocation only touch live cards.
     */
    private List<ViewHolder> holderList = new ArrayList<>();
    private Context mContext;
    private List<GrabTraceFragment.LocationTaskesMarker> dataList;
    private OnLocationSelectListener mListener;
    /**
     * Last location given to updateLocation. A card shows a distance when it is built only if this
     * is already non-null.
     */
    private LatLng myGPSLocation;
    private TripBean tripBean;
    /**
     * Minutes taken off the trip end time to get the moment check-in opens.
     */
    private int saftyTime;
    private LocationTaskBean currentLocationTaskBean;
    /**
     * A value of 0 selects the timed check-in path. Any other value selects the creator-edit path.
     */
    private int mCreatedType;
    /**
     * Written by countDown and copied into the holder right after. The field only refers to the
     * most recently started timer.
     */
    private CountDownTimer timer;
    //不停晃动的alpha动画
    private Animation alarmViewAnimation;

    /**
     * Registers this adapter as the CompassManager listener so that target-angle callbacks reach
     * onTargeAngleChange. The tripBean passed here is the field as it stands at construction.
     * updateLocation sends tripBean again before every compass update.
     */
    public GrabTracePageViewAdapter(Context context, List<GrabTraceFragment.LocationTaskesMarker> dataList, int saftyTime, int createdType) {
        this.mContext = context;
        this.dataList = dataList;
        this.saftyTime = saftyTime;
        this.mCreatedType = createdType;
        alarmViewAnimation = AnimationUtils.loadAnimation(context, R.anim.alpha_anim_go_btn);
        CompassManager.getInstance().setTripBean(tripBean);
        CompassManager.getInstance().setOnMutiTargetChangeListener(this);
    }

    /**
     * Cancels the card's countdown so it stops writing to detached views, and drops the holder so
     * later compass callbacks skip it.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder != null && holder.countDownTimer != null) {
            holder.countDownTimer.cancel();
        }
        holderList.remove(holder);
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * Returning POSITION_NONE makes ViewPager destroy and rebuild every page on
     * notifyDataSetChanged, so visibility and countdowns are recomputed from the current fields.
     */
    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewHolder holder = new ViewHolder();
        // Inflated without a parent. The view is attached by container.addView at the end of this
        // method.
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_trace_location_tasks_card, null);
        holder.locationtask_title = v.findViewById(R.id.locationtask_title);
        holder.btn_background = v.findViewById(R.id.btn_background);
        holder.distance_text = v.findViewById(R.id.distance_text);
        holder.location_description = v.findViewById(R.id.location_description);
        holder.start_mission_btn = v.findViewById(R.id.start_mission_btn);
        holder.compass_img_btn = v.findViewById(R.id.compass_img_btn);
        holder.view_holder = v.findViewById(R.id.view_holder);
        holder.edit_point = v.findViewById(R.id.edit_point);

        RecyclerView detailReecyclerview = v.findViewById(R.id.locationtask_detail);
        detailReecyclerview.setVisibility(View.GONE);
        holder.expandtv_btn = v.findViewById(R.id.expandtv_btn);

        holder.expandtv_btn.setText(mContext.getString(R.string.up_to_expend));
        holder.currentDegree = 0.0f;
        holder.goAnimation = AnimationUtils.loadAnimation(mContext, R.anim.alpha_anim_go_btn);

        holder.tip_progress_rl = v.findViewById(R.id.tip_progress_rl);
        holder.tipProgress = v.findViewById(R.id.tipProgress);
        holder.progressText = v.findViewById(R.id.progressText);

        // The card's bean comes from the marker at the same position, so dataList must still hold
        // at least position+1 entries.
        LocationTaskBean bean = dataList.get(position).mLocationTaskBean;
        holder.bean = bean;

        if(mCreatedType==0){
            holder.edit_point.setVisibility(View.GONE);
            // A positive trace start time makes the check-in time-gated. Otherwise the button is
            // usable at once.
            if(bean.getTraceStartTime()>0){
                //开放时间
                if(tripBean.getEndTime()!=null){
                    // Example: saftyTime 10 gives 600000 ms.
                    long safetyTimeM = saftyTime*60*1000;
                    // Example: start 10:00, end 12:00, saftyTime 10. The target is 11:50 and
                    // maxProgress is 110 minutes, the span from trip start to the opening moment.
                    long targetTimeMillSeconds = TimeUtils.date2Millis(tripBean.getEndTime())-safetyTimeM;
                    long maxProgress = TimeUtils.date2Millis(tripBean.getEndTime())-TimeUtils.date2Millis(tripBean.getStartTime())-safetyTimeM;
                    long currentTimeMillSeconds = TimeUtils.getNowMills();
                    long btnOpenCount = targetTimeMillSeconds-currentTimeMillSeconds;
                    // A positive remaining time means check-in is not open yet, so the progress
                    // bar and countdown replace the button.
                    if(btnOpenCount>0){
                        holder.start_mission_btn.setVisibility(View.GONE);
                        holder.tip_progress_rl.setVisibility(View.VISIBLE);
                        holder.tipProgress.setMax(100);
                        // currentProgress is the time left until opening, so the bar drains from
                        // 100 toward 0. In the example above, at 10:55 there are 55 of 110 minutes
                        // left, giving 50.
                        long currentProgress = maxProgress-(TimeUtils.getNowMills()-TimeUtils.date2Millis(tripBean.getStartTime()));
                        int progressNumber = (int) (100*currentProgress/maxProgress);
                        holder.tipProgress.setProgress(progressNumber);
                        // countDown stores its timer in the field, and the next line copies it
                        // into this holder so destroyItem can cancel it. This pair must stay
                        // together.
                        countDown(maxProgress,btnOpenCount,holder.tipProgress,holder.progressText,holder.start_mission_btn,holder.tip_progress_rl);
                        holder.countDownTimer = timer;
                    }else{
                        // The opening time has already passed, so the button is shown straight
                        // away with the check-in label.
                        holder.start_mission_btn.setText("签到");
                        holder.start_mission_btn.setVisibility(View.VISIBLE);
                        holder.tip_progress_rl.setVisibility(View.GONE);
                    }
                }
            }else{
                holder.start_mission_btn.setVisibility(View.VISIBLE);
                holder.tip_progress_rl.setVisibility(View.GONE);
            }
        }else{
            // Non-zero create types: the edit button is shown only when the current user's id, as
            // a string, equals the trip's creator.
            String userId = String.valueOf(UserInfoBean.getMyInfo().getId());
            if(userId.equals(tripBean.getTripModelCreateBy())){
                holder.edit_point.setVisibility(View.VISIBLE);
            }else{
                holder.edit_point.setVisibility(View.GONE);
            }
            if(bean.getTraceStartTime()>0){
                holder.start_mission_btn.setText("签到");
            }
            holder.start_mission_btn.setVisibility(View.VISIBLE);
            holder.tip_progress_rl.setVisibility(View.GONE);
        }

        // Asks for fine and coarse location and opens the spot editor only if both are granted.
        // Id, name and seq come from this card's bean, but all coordinates, gps and unbind come
        // from currentLocationTaskBean, which must be set before the click.
        holder.edit_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance(mContext).playSoundEffect(6);
                XXPermissions.with(mContext)
                        .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                        .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
                        .request(new OnPermissionCallback() {

                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                if (!all) {
                                    return;
                                }
                                Intent intent = new Intent(mContext, SpotSingleActivity.class);
                                intent.putExtra("share_to_eaccount",tripBean.getShare_to_eaccount());
                                intent.putExtra("tripId",tripBean.getMyTripModelId());
                                intent.putExtra("locationId",bean.getId());
                                intent.putExtra("locationName",bean.getTitle());
                                intent.putExtra("showLocationLat",currentLocationTaskBean.getLaititude());
                                intent.putExtra("showLocationLon",currentLocationTaskBean.getLongtitude());
                                // For GPS points the V coordinates are passed as the location, and
                                // the shown coordinates are always sent separately.
                                if(currentLocationTaskBean.isGps()){
                                    intent.putExtra("locationLat",currentLocationTaskBean.getVLatitude());
                                    intent.putExtra("locationLon",currentLocationTaskBean.getVLongitude());
                                }else{
                                    intent.putExtra("locationLat",currentLocationTaskBean.getLaititude());
                                    intent.putExtra("locationLon",currentLocationTaskBean.getLongtitude());
                                }
                                intent.putExtra("gps",currentLocationTaskBean.isGps());
                                intent.putExtra("unbind",currentLocationTaskBean.isUnbind());
                                intent.putExtra("seq",bean.getSeq());
                                intent.putExtra("mapStyle",tripBean.getMapStyle());
                                intent.putExtra("tripStyle",tripBean.getPlatform());
                                mContext.startActivity(intent);
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                // After the default denial handling, a dialog explains the refused
                                // permissions.
                                OnPermissionCallback.super.onDenied(permissions, never);
                                PopupUtils.showPermissionRefuseDialog(mContext,permissions,never);
                            }
                        });

            }
        });

        // Plays the sound before the 800 ms debounce, so rapid taps still sound. For timed beans
        // the opening time is checked again at click time rather than trusted from when the card
        // was built.
        holder.start_mission_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance(mContext).playSoundEffect(6);
                if (ClickUtils.isFastClick(v, 800L)) {
                    return;
                }
                if(mCreatedType==0){
                    if(bean.getTraceStartTime()>0){
                        long safetyTimeM = saftyTime*60*1000;
                        // For a timed bean with a null end time, the click does nothing.
                        if(tripBean.getEndTime()!=null){
                            long targetTimeMillSeconds = TimeUtils.date2Millis(tripBean.getEndTime())-safetyTimeM;
                            long currentTimeMillSeconds = TimeUtils.getNowMills();
                            long btnOpenCount = targetTimeMillSeconds-currentTimeMillSeconds;
                            // Still before opening: show a toast. Otherwise the listener is told
                            // which bean was picked.
                            if(btnOpenCount>0){
                                XToastUtil.showTraceTextToast((Activity) mContext,"点位还未开放，请耐心等待");
                            }else{
                                if(mListener !=null){
                                    mListener.onLocationSelected(bean);
                                }
                            }
                        }
                    }else{
                        if(mListener !=null){
                            mListener.onLocationSelected(bean);
                        }
                    }
                }else{
                    if(mListener !=null){
                        mListener.onLocationSelected(bean);
                    }
                }
            }
        });

        holder.expandtv_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // The compass shortcut exists only for GPS-based points.
        if(bean.isGps()){
            holder.compass_img_btn.setVisibility(View.VISIBLE);
        }else{
            holder.compass_img_btn.setVisibility(View.GONE);
        }
        holder.compass_img_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null){
                    SoundManager.getInstance(mContext).playSoundEffect(6);
                    mListener.onCompassClicked(bean);
                }
            }
        });

        holder.locationtask_title.setText(bean.title);

        // Distance at build time uses the V coordinates when tripBean is set and both are
        // non-zero, and the plain latitude and longitude otherwise.
        if (myGPSLocation != null) {
            float distance = 0;
            if (tripBean != null && bean.getVLatitude() != 0.0 && bean.getVLongitude() != 0.0) {
                distance = AMapUtils.calculateLineDistance(myGPSLocation, new LatLng(bean.getVLatitude(), bean.getVLongitude()));
            } else {
                distance = AMapUtils.calculateLineDistance(myGPSLocation, new LatLng(bean.laititude, bean.longtitude));
            }
            // The cast drops fractional metres. splitDistance is expected to return a value and a
            // unit, and otherwise the raw metres are shown with an m suffix.
            String[] spliteString = StringUtils.splitDistance((int) distance);
            if (spliteString != null && spliteString.length > 1) {

                holder.distance_text.setText("" + spliteString[0] + " " + spliteString[1]);
            } else {
                holder.distance_text.setText(distance + " m");
            }
        }
        holder.location_description.setText(bean.locationDesc);

        v.setTag(holder);
        container.addView(v);

        holderList.add(holder);
        return v;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Ticks once a second for optionalTimeMillSeconds. Progress is the remaining time as a
     * percentage of taskOpenTime, the full window computed by the caller.
     */
    private void countDown(long taskOpenTime,long optionalTimeMillSeconds, ProgressBar tipProgress, TextView progressText, Button start_mission_btn, RelativeLayout tip_progress_rl) {
        timer = new CountDownTimer(optionalTimeMillSeconds, 1000) {
            @Override
            public void onTick(long l) {
                int progressNumber = (int) (100*l/taskOpenTime);
                tipProgress.setProgress(progressNumber);
                // Splits the remaining ms into days, hours, minutes and seconds. Example: 90061000
                // gives 1 day, 1 hour, 1 minute and 1 second.
                long day = l/(24 * 60 * 60 * 1000);
                long hourCurWeek = l%(24 * 60 * 60 * 1000);
                long hour = hourCurWeek/(60 * 60 * 1000);
                long minCurHours = hourCurWeek%(60 * 60 * 1000);
                long min = minCurHours/(60 * 1000);
                long secondCurMin = minCurHours%(60 * 1000);
                long second = secondCurMin/1000;
                String secondStr = second>9?String.valueOf(second):"0" + second;
                // Minutes are padded to two digits, so 5 becomes "05" and 0 becomes "00".
                String minstr = min>9?String.valueOf(min):min!=0?"0" + min:"00";
                // With a day or more left, the text is total minutes then seconds. The example
                // above shows 1501:01.
                if(day>0){
                    //需要显示多少分钟
                    long progressMin = day*24*60 + hour*60 + min;
                    progressText.setText(progressMin + ":" + secondStr + "后开启");
                }else if(hour>0){
                    // With hours left, the text is hh:mm:ss, with a zero added before single-digit
                    // hours.
                    if(hour>9){
                        progressText.setText(hour + ":" + minstr + ":" + secondStr + "后开启");
                    }else {
                        progressText.setText("0" + hour + ":" + minstr + ":" + secondStr + "后开启");
                    }
                }else{
                    if(min>0){
                        if(min>9){
                            progressText.setText(min + ":" + secondStr + "后开启");
                        }else{
                            progressText.setText("0" + min + ":" + secondStr + "后开启");
                        }

                    }else{
                        // Under a minute the text is 00:ss. A tick whose remaining time rounds
                        // down to 0 seconds switches to the button before onFinish.
                        if(second>0){
                            progressText.setText("0" + min + ":" + secondStr + "后开启");
                        }else{
                            start_mission_btn.setText("签到");
                            start_mission_btn.setVisibility(View.VISIBLE);
                            tip_progress_rl.setVisibility(View.GONE);
                        }
                    }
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

    @Override
    public void onMyAngleChange(float myAngle) {
    }

    /**
     * The three lists are aligned by index. Each live card finds its bean with indexOf and reads
     * the angle and distance at that index, and null entries count as 0. Cards whose bean is not
     * in the list keep their old values.
     */
    @Override
    public void onTargeAngleChange(List<Integer> distance, List<Float> angles, final List<LocationTaskBean> beans) {
        for (ViewHolder holder : holderList) {
            if (holder.bean == null) {
                continue;
            }
            int position = beans.indexOf(holder.bean);
            if (position == -1) {
                continue;
            }
            Float angle = angles.get(position);
            if (angle == null) {
                angle = 0f;
            }
            holder.currentDegree = angle;

            Integer distanceInt = distance.get(position);
            if (distanceInt == null) {
                distanceInt = 0;
            }
            // The compass distance replaces the text computed when the card was built.
            String[] spliteString = StringUtils.splitDistance(distanceInt);
            if (spliteString != null && spliteString.length > 1) {

                holder.distance_text.setText("" + spliteString[0] + " " + spliteString[1]);
            } else {
                holder.distance_text.setText(distanceInt + " m");
            }

            // Outside the work range the button turns gray and stops blinking. Inside it the
            // button turns red and runs the alpha animation. Each card has its own Animation
            // instance, so cancelling it affects only that card's button.
            if (holder.bean.getWorkRange() < distanceInt) {
                if (holder.goAnimation.hasStarted()) {
                    holder.goAnimation.cancel();
                }
                holder.start_mission_btn.clearAnimation();
                holder.start_mission_btn.setBackgroundResource(R.drawable.circle_100_gray);
            } else {
                // startAnimation is called on every callback while in range, so the blink restarts
                // from its beginning on each update.
                holder.start_mission_btn.setBackgroundResource(R.drawable.btn_red_bg);
                holder.start_mission_btn.startAnimation(holder.goAnimation);
            }
        }
    }

    @Override
    public void onCompassInfoError() {

    }

    /**
     * The location is always stored, so cards built later show a distance. The compass is only fed
     * while the listener reports the pager as visible. Its results come back through
     * onTargeAngleChange.
     */
    public void updateLocation(LatLng latLng) {
        this.myGPSLocation = latLng;
        if (mListener == null || !mListener.getLocationPagerVisibility()) {
            return;
        }
        // Only beans of attached cards are sent, which matches what onTargeAngleChange can look up
        // in holderList.
        List<LocationTaskBean> locationTaskBeans = new ArrayList<>();
        for (ViewHolder holder : holderList) {
            if (holder.bean == null) {
                continue;
            }
            locationTaskBeans.add(holder.bean);
        }
        CompassParams params = new CompassParams();
        params.myLocation = latLng;
        params.targetBeans = locationTaskBeans;
        CompassManager.getInstance().setTripBean(tripBean);
        CompassManager.getInstance().updateParams(params);
    }

    /**
     * Used as the target of the edit screen and of onHelpClick.
     */
    public void setCurrentLocationTaskBean(LocationTaskBean currentLocationTaskBean) {
        this.currentLocationTaskBean = currentLocationTaskBean;
    }

    public void setOnLocationSelectListener(OnLocationSelectListener mListener) {
        this.mListener = mListener;
    }

    public void setTripBean(TripBean tripBean) {
        this.tripBean = tripBean;
    }

    /**
     * getCount reads the new list at once. Pages are rebuilt from it when notifyDataSetChanged is
     * called, because getItemPosition returns POSITION_NONE.
     */
    public void setDataList(List<GrabTraceFragment.LocationTaskesMarker> dataList) {
        this.dataList = dataList;
    }

    /**
     * Affects only cards built, and start-button clicks made, after this call.
     */
    public void setSaftyTime(int saftyTime) {
        this.saftyTime = saftyTime;
    }

    /**
     * Type 4 selects the current bean and type 1 opens the compass for it. Both need a listener
     * and a current bean, and any other type does nothing.
     */
    public void onHelpClick(int type) {
        if (type == 4) {
            if (mListener != null && currentLocationTaskBean != null) {
                mListener.onLocationSelected(currentLocationTaskBean);
            }
        }

        if (type == 1) {//指南针
            if (mListener != null && currentLocationTaskBean != null) {
                mListener.onCompassClicked(currentLocationTaskBean);
            }
        }
    }
}
