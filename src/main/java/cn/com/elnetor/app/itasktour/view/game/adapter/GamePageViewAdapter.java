/*
 * Builds one card per location task for a ViewPager and keeps each card's distance label and
 * start-button look in step with compass results. instantiateItem inflates a card, sizes it from
 * the screen width, skins it from the loaded skin config and records its ViewHolder in holderList.
 * destroyItem drops that holder again, so holderList holds only the cards currently attached.
 * updateLocation stores the newest position and, while the listener reports the pager as visible,
 * sends the beans of those live cards to CompassManager. Results come back through
 * onTargeAngleChange, which reaches this adapter because the constructor registers it with
 * CompassManager.
 */
package cn.com.elnetor.app.itasktour.view.game.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.funbase.LocationTaskBean;
import cn.com.elnetor.app.itasktour.funbase.SkinBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.util.AnimationHelper;
import cn.com.elnetor.app.itasktour.util.SkinResourceLoader;
import cn.com.elnetor.app.itasktour.util.SoundManager;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ViewSizeUtil;
import cn.com.elnetor.app.itasktour.view.PopupUtils;
import cn.com.elnetor.app.itasktour.view.game.fragment.MapFragment;
import cn.com.elnetor.app.itasktour.view.game.listener.OnLocationSelectListener;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.blankj.utilcode.util.ScreenUtils;
import com.lxj.xpopup.util.XPopupUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import compass.CompassManager;
import compass.CompassParams;
import config.AppConfig;

/**
 * Also serves as the CompassManager listener for its own cards; only onTargeAngleChange touches
 * any view, and the other two callbacks are empty.
 */
public class GamePageViewAdapter extends PagerAdapter implements CompassManager.CompassListener {
    /**
     * Holds only live cards: an entry is added when a page is instantiated and removed, via the
     * view's tag, when the ViewPager destroys it. Location and compass updates loop over this
     * list, so pages that are not currently created receive none.
     */
    private List<ViewHolder> holderList = new ArrayList<>();
    /**
     * position indexes this list directly in instantiateItem, so it must hold at least getCount()
     * entries while pages are built.
     */
    private List<MapFragment.LocationTaskesMarker> dataList;// 数据源
    /**
     * Null until setTripBean is called, and while null instantiateItem hides the distance row of
     * GPS cards. The detail dialog reads this field at click time, so it sees later values.
     */
    private TripBean tripBean;
    /**
     * Last position passed to updateLocation; while it is null, new cards get no distance text.
     */
    private LatLng myGPSLocation;
    private Context mContext;
    private OnLocationSelectListener mListener; // 位置选择监听器
    private LocationTaskBean currentLocationTaskBean; // 当前位置任务
    private boolean isTest; // 标记是否是测试任务
    /**
     * Adapter-level instances. Each card builds its own copies in instantiateItem, so cancelling
     * one card's animation leaves the other cards running.
     */
    private AnimationSet animationSet; // 动画集合
    private Animation zoomAnimation; // 放大缩小动画

    /**
     * The list is stored as given, so later changes to it show up on the next getCount call.
     */
    public GamePageViewAdapter(Context context, List<MapFragment.LocationTaskesMarker> dataList, boolean isTest) {
        mContext = context;
        this.dataList = dataList;
        this.isTest = isTest;
        animationSet = AnimationHelper.createPulseAnimationSet();
        zoomAnimation = AnimationHelper.createScalePulseHalf(1.0f, 1.15f, 1000);
        CompassManager.getInstance().setTripBean(tripBean);
        // This registration is how onTargeAngleChange gets called for this adapter.
        CompassManager.getInstance().setOnMutiTargetChangeListener(this);
    }

    /**
     * Views and state of one card, stored as the inflated view's tag so destroyItem can find the
     * entry to remove from holderList.
     */
    class ViewHolder {
        RelativeLayout cardRootBacRl;
        LinearLayout ll;
        TextView locationtask_title;
        View viewLine,leftLine1,leftLine2;
        ImageView navi_normal_iv;
        TextView distance_text;
        LinearLayout location_distance_ll;
        LinearLayout location_description_ll;
        TextView location_description;
        ImageView more_iv;
        Button start_mission_btn;
        ImageView compass_img_btn;
        Float currentDegree;
        /**
         * onTargeAngleChange finds this bean in the compass target list with indexOf, so matching
         * goes by equals.
         */
        LocationTaskBean bean;
        View view_holder;
        LinearLayout locationCardBac;
        AnimationSet animationSet;
        Animation zoomAnimation;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the card's root view, because instantiateItem returns the view itself as
        // the page key.
        View view = (View) object;
        container.removeView(view);
        ViewHolder holder = (ViewHolder) view.getTag();
        holderList.remove(holder);
    }

    @Override
    public int getCount() {
        // A null list yields no pages instead of throwing.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Reporting every page as changed makes notifyDataSetChanged destroy and rebuild all
        // cards, so they pick up a new list, trip or location.
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ViewHolder holder = new ViewHolder();
        // The casts of getLayoutParams below depend on each view's parent type in this layout:
        // RelativeLayout for locationCardBac and LinearLayout for the others. A different parent
        // type would throw ClassCastException.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_locationtasks_card, null);
        holder.cardRootBacRl = (RelativeLayout) view.findViewById(R.id.cardRootBacRl);
        holder.locationCardBac=(LinearLayout) view.findViewById(R.id.locationCardBac);
        holder.ll = (LinearLayout) view.findViewById(R.id.ll);
        holder.locationtask_title = (TextView) view.findViewById(R.id.locationtask_title);
        holder.viewLine =  view.findViewById(R.id.viewLine);
        holder.leftLine1 =  view.findViewById(R.id.leftLine1);
        holder.leftLine2 =  view.findViewById(R.id.leftLine2);
        holder.navi_normal_iv = (ImageView) view.findViewById(R.id.navi_normal_iv);
        holder.distance_text = (TextView) view.findViewById(R.id.distance_text);
        holder.location_distance_ll = (LinearLayout) view.findViewById(R.id.location_distance_ll);
        holder.location_description_ll = (LinearLayout) view.findViewById(R.id.location_description_ll);
        holder.location_description = (TextView) view.findViewById(R.id.location_description);
        holder.more_iv = (ImageView) view.findViewById(R.id.more_iv);
        holder.start_mission_btn = (Button) view.findViewById(R.id.start_mission_btn);
        holder.compass_img_btn = (ImageView) view.findViewById(R.id.compass_img_btn);
        holder.view_holder = (View) view.findViewById(R.id.view_holder);

        // screenWidth is 90.4% of ScreenUtils.getScreenWidth(), capped at 375.96dp. Example: with 1080 and density 3,
        // the cap is 1127, so the card is 976 wide, finalWidth is 447 and finalHeight is 538. All
        // margins below scale from these two values.
        holder.currentDegree = 0f;
        // Fresh per-card animations, started and stopped only by onTargeAngleChange; a new card
        // has none running.
        holder.animationSet = AnimationHelper.createPulseAnimationSet();
        holder.zoomAnimation = AnimationHelper.createScalePulseHalf(1.0f, 1.15f, 1000);
        int screenWidth = (int) ((double) ScreenUtils.getScreenWidth() * 0.904);
        // finalWidth and finalHeight are both fractions of the same capped width, so the card
        // keeps its proportions on any screen.
        int finalWidth = (int) ((double) Math.min(screenWidth, XPopupUtils.dp2px(mContext, 375.96f)) * 0.4587988);
        int finalHeight = (int) ((double) Math.min(screenWidth, XPopupUtils.dp2px(mContext, 375.96f)) *0.552);
        ViewSizeUtil.setSize(holder.locationCardBac, Math.min(screenWidth, XPopupUtils.dp2px(mContext, 375.96f)), finalWidth);
        ViewSizeUtil.setSize(holder.cardRootBacRl, Math.min(screenWidth, XPopupUtils.dp2px(mContext, 375.96f)), finalHeight);
        // With the capped width of 976, the title receives 614 and 86 (63% of the width, then 14%
        // of that).
        ViewSizeUtil.setSize(holder.locationtask_title, (int) ((double) Math.min(screenWidth, XPopupUtils.dp2px(mContext, 375.96f)) *0.63), (int) ((double) Math.min(screenWidth, XPopupUtils.dp2px(mContext, 375.96f)) * 0.63*0.14));
        RelativeLayout.LayoutParams relativeLP = (RelativeLayout.LayoutParams) holder.locationCardBac.getLayoutParams();
        // With finalHeight 538 this margin is 90.
        relativeLP.topMargin = (int)(finalHeight * 0.1686828);
        holder.locationCardBac.setLayoutParams(relativeLP);

        LinearLayout.LayoutParams linearTitleLP = (LinearLayout.LayoutParams) holder.locationtask_title.getLayoutParams();
        // With finalWidth 447 the margins come to 45 for the title, 27 for the row, and 38 above
        // and below the button.
        linearTitleLP.topMargin = (int)(finalWidth * 0.102);
        holder.locationtask_title.setLayoutParams(linearTitleLP);

        LinearLayout.LayoutParams linearLP = (LinearLayout.LayoutParams) holder.ll.getLayoutParams();
        linearLP.topMargin = (int)(finalWidth * 0.0625);
        holder.ll.setLayoutParams(linearLP);

        LinearLayout.LayoutParams linearBtnLP = (LinearLayout.LayoutParams) holder.start_mission_btn.getLayoutParams();
        linearBtnLP.topMargin = (int)(finalWidth * 0.08696);
        linearBtnLP.bottomMargin = (int)(finalWidth * 0.08696);
        holder.start_mission_btn.setLayoutParams(linearBtnLP);

        LinearLayout.LayoutParams linearNaviLP = (LinearLayout.LayoutParams) holder.navi_normal_iv.getLayoutParams();
        // With finalWidth 447 the distance icon is 44 square and the more icon 23 wide by 44 high.
        linearNaviLP.width = (int)(finalWidth * 0.1);
        linearNaviLP.height = (int)(finalWidth * 0.1);
        holder.navi_normal_iv.setLayoutParams(linearNaviLP);

        LinearLayout.LayoutParams linearMoreLP = (LinearLayout.LayoutParams) holder.more_iv.getLayoutParams();
        linearMoreLP.width = (int)(finalWidth * 0.1*0.52);
        linearMoreLP.height = (int)(finalWidth * 0.1);
        holder.more_iv.setLayoutParams(linearMoreLP);

        // Loaded once per card. Each nested getter below must return a value, or building the card
        // fails with a NullPointerException.
        SkinBean skinBean = SkinResourceLoader.loadSkinConfig();
        SkinResourceLoader.setSkinBackground( holder.locationCardBac, skinBean.getMapUi().getLocationCardUi().getBacResourcePath());
        SkinResourceLoader.setSkinImage( holder.compass_img_btn, skinBean.getMapUi().getLocationCardUi().getCompassImagePath());
        SkinResourceLoader.setSkinImage( holder.navi_normal_iv, skinBean.getMapUi().getLocationCardUi().getDistanceText().getDistanceImagePath());
        SkinResourceLoader.setSkinImage( holder.more_iv, skinBean.getMapUi().getLocationCardUi().getDescText().getMoreIconPath());
        SkinResourceLoader.applySkinText( holder.locationtask_title, skinBean.getMapUi().getLocationCardUi().getLocationNameText().getTextType(), skinBean.getMapUi().getLocationCardUi().getLocationNameText().getTextColor());
        SkinResourceLoader.applySkinText( holder.distance_text, skinBean.getMapUi().getLocationCardUi().getDistanceText().getTextType(), skinBean.getMapUi().getLocationCardUi().getDistanceText().getTextColor());
        SkinResourceLoader.applySkinText( holder.location_description, skinBean.getMapUi().getLocationCardUi().getDescText().getTextType(), skinBean.getMapUi().getLocationCardUi().getDescText().getTextColor());
        // Every card starts with the disabled button image; only onTargeAngleChange switches it to
        // the enabled one.
        SkinResourceLoader.setSkinBackground( holder.start_mission_btn, skinBean.getMapUi().getLocationCardUi().getReceiveBtn().getReceiveBtnDisabledImagePath());

        // The click handlers capture this bean, so a card keeps it until the ViewPager rebuilds
        // the page.
        final LocationTaskBean bean =  dataList.get(position).mLocationTaskBean;
        holder.bean = bean;
        // mListener is read at click time, so a listener set after the card was built still
        // receives the selection.
        holder.start_mission_btn.setOnClickListener(view1 -> {
            SoundManager.getInstance(mContext).loadSound(R.raw.task_click);
            if (mListener != null)
                mListener.onLocationSelected(bean);
        });

        // This visibility is provisional: the branch further down sets these views again together
        // with the divider lines, and its state is what shows.
        if (bean.isGps()) {
            holder.compass_img_btn.setVisibility(View.VISIBLE);
            holder.location_distance_ll.setVisibility(View.VISIBLE);
        }else{
            holder.compass_img_btn.setVisibility(View.GONE);
            holder.location_distance_ll.setVisibility(View.GONE);
        }

        holder.compass_img_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onCompassClicked(bean);
            }
        });

        // The dialog gets the trip as it is at click time, possibly null.
        holder.location_description_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupUtils.showLocationTaskDetailDialog(mContext, tripBean,bean);
            }
        });

        holder.locationtask_title.setText(bean.title);
        // Final layout rules. A GPS task whose trip has showDistance on shows the distance row,
        // viewLine and leftLine2. A GPS task with showDistance off, or with no trip, hides the
        // distance row and shows leftLine1. A non-GPS task also hides the compass button.
        if (bean.isGps()) {
            holder.compass_img_btn.setVisibility(View.VISIBLE);
            if(tripBean!=null && tripBean.getTripConfigBean().getShowDistance()) {
                holder.viewLine.setVisibility(View.VISIBLE);
                holder.leftLine1.setVisibility(View.GONE);
                holder.leftLine2.setVisibility(View.VISIBLE);
                holder.location_distance_ll.setVisibility(View.VISIBLE);
                // Without a known location the distance text stays as the layout sets it until
                // onTargeAngleChange fills it.
                if(myGPSLocation!=null){
                    float distance = 0;
                    // Uses the getVLatitude and getVLongitude values when both are non-zero. If
                    // either is exactly 0, the bean's laititude and longtitude are used instead.
                    if(tripBean!=null && bean.getVLatitude()!=0 && bean.getVLongitude() !=0){
                        distance = AMapUtils.calculateLineDistance(myGPSLocation, new LatLng(bean.getVLatitude(), bean.getVLongitude()));
                    }else{
                        distance = AMapUtils.calculateLineDistance(myGPSLocation,
                                new LatLng(bean.laititude,bean.longtitude));
                    }
                    // The distance is a float in metres and the cast drops the fraction, so 1234.7
                    // is formatted as 1234.
                    String[] distanceUnitTexts = StringUtils.formatDistance((int) distance);
                    // A result with two or more parts is shown as "value unit"; otherwise the raw
                    // distance is shown with " m" appended.
                    if (distanceUnitTexts.length > 1) {
                        holder.distance_text.setText(String.format("%s %s", distanceUnitTexts[0], distanceUnitTexts[1]));
                    } else {
                        holder.distance_text.setText(MessageFormat.format("{0} m", distance));
                    }
                }
            }else {
                holder.viewLine.setVisibility(View.GONE);
                holder.leftLine1.setVisibility(View.VISIBLE);
                holder.leftLine2.setVisibility(View.GONE);
                holder.location_distance_ll.setVisibility(View.GONE);
            }
        } else {
            holder.viewLine.setVisibility(View.GONE);
            holder.leftLine1.setVisibility(View.VISIBLE);
            holder.leftLine2.setVisibility(View.GONE);
            holder.location_distance_ll.setVisibility(View.GONE);
            holder.compass_img_btn.setVisibility(View.GONE);
        }


        // This runs after the branch above, so it hides viewLine even when the distance branch
        // showed it.
        if (StringUtils.isEmpty(bean.getCoverImg()) && StringUtils.isEmpty(bean.getDescription())) {
            holder.viewLine.setVisibility(View.GONE);
            holder.location_description_ll.setVisibility(View.GONE);
        }
        view.setTag(holder);
        // The card is attached and then recorded, so the next compass result updates it too.
        container.addView(view);
        holderList.add(holder);
        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Pages are keyed by their own root view, matching what instantiateItem returns.
        return view == object;
    }

    public void updateLocation(LatLng latlng) {
        // Stored before the early return, so cards instantiated later still show a distance when
        // the compass request is skipped.
        myGPSLocation = latlng;
        // With no listener, or with the pager hidden, nothing is sent; cards keep their last
        // distance and button state until a later update.
        if (mListener == null || !mListener.getLocationPagerVisibility())
            return;
        // Only beans of live cards are collected, skipping holders without a bean.
        // onTargeAngleChange looks these beans up by index in the callback's lists.
        List<LocationTaskBean> needCheckList = new ArrayList<>();
        for (ViewHolder holder : holderList) {
            if (holder.bean == null)
                continue;
            needCheckList.add(holder.bean);
        }
        CompassParams compassParams = new CompassParams();
        compassParams.myLocation = latlng;
        compassParams.targetBeans = needCheckList;
        // The adapter's current trip goes with each request, so a trip set after construction also
        // reaches CompassManager.
        CompassManager.getInstance().setTripBean(tripBean);
        CompassManager.getInstance().updateTargets(compassParams);
    }

    /**
     * For each live card, finds its bean in needCheckList and reads distanceList and degreeList at
     * that same index. A card whose bean is absent is left untouched, and with duplicate beans the
     * first match wins.
     */
    @Override
    public void onTargeAngleChange(List<Integer> distanceList, List<Float> degreeList, List<LocationTaskBean> needCheckList) {
        for (ViewHolder holder : holderList) {
            if (holder.bean == null)
                continue;
            int index = needCheckList.indexOf(holder.bean);
            if (index == -1)
                continue;
            Float degree = degreeList.get(index);
            if (degree == null)
                degree = 0f;
            holder.currentDegree = degree;
            // Button rules. In range (workRange >= distance), the enabled image shows, the button
            // pulses and any compass zoom stops. Out of range with checkLocationRange on, the
            // pulse stops, the disabled image returns and the compass icon zooms. Out of range
            // with the check off, and for any non-GPS task, the card is handled as in range.
            // Example: with workRange 50, distance 30 enables; distance 80 disables only when the
            // check is on.
            if (holder.bean.isGps()) {
                Integer distance = distanceList.get(index);
                // A null distance counts as 0, which is in range whenever workRange is 0 or more.
                if (distance == null)
                    distance = 0;
                String[] distanceUnitTexts = StringUtils.formatDistance(distance);
                if (distanceUnitTexts.length > 1) {
                    holder.distance_text.setText(String.format("%s %s", distanceUnitTexts[0], distanceUnitTexts[1]));
                } else {
                    holder.distance_text.setText(MessageFormat.format("{0} m", distance));
                }
                if (holder.bean.getWorkRange() >= distance) {
                    SkinResourceLoader.setSkinBackground(holder.start_mission_btn, SkinResourceLoader.loadSkinConfig().getMapUi().getLocationCardUi().getReceiveBtn().getReceiveBtnEnableImagePath());
                    // startAnimation runs on every in-range result, so the pulse restarts with
                    // each compass update.
                    holder.start_mission_btn.startAnimation(holder.animationSet);
                    // Cancelling alone leaves the animation attached; clearAnimation detaches it
                    // from the compass icon.
                    if(holder.zoomAnimation.hasStarted()){
                        holder.zoomAnimation.cancel();
                        holder.compass_img_btn.clearAnimation();
                    }
                } else {
                    if (AppConfig.getInstance().checkLocationRange) {
                        if (holder.animationSet.hasStarted()) {
                            holder.animationSet.cancel();
                            holder.start_mission_btn.clearAnimation();
                        }
                        SkinResourceLoader.setSkinBackground(holder.start_mission_btn, SkinResourceLoader.loadSkinConfig().getMapUi().getLocationCardUi().getReceiveBtn().getReceiveBtnDisabledImagePath());
                        // Restarted on each out-of-range result, just as the pulse is when in
                        // range.
                        holder.compass_img_btn.startAnimation(holder.zoomAnimation);
                    } else {
                        SkinResourceLoader.setSkinBackground(holder.start_mission_btn, SkinResourceLoader.loadSkinConfig().getMapUi().getLocationCardUi().getReceiveBtn().getReceiveBtnEnableImagePath());
                        holder.start_mission_btn.startAnimation(holder.animationSet);
                        if(holder.zoomAnimation.hasStarted()){
                            holder.zoomAnimation.cancel();
                            holder.compass_img_btn.clearAnimation();
                        }
                    }
                }
            } else {
                SkinResourceLoader.setSkinBackground(holder.start_mission_btn, SkinResourceLoader.loadSkinConfig().getMapUi().getLocationCardUi().getReceiveBtn().getReceiveBtnEnableImagePath());
                holder.start_mission_btn.startAnimation(holder.animationSet);
                if(holder.zoomAnimation.hasStarted()) {
                    holder.zoomAnimation.cancel();
                    holder.compass_img_btn.clearAnimation();
                }
            }
        }
    }

    /**
     * Device heading changes do not affect the cards.
     */
    @Override
    public void onMyAngleChange(float degree) {
    }

    /**
     * A compass error leaves every card in its last state.
     */
    @Override
    public void onCompassInfoError() {
    }

    /**
     * Page 4 selects and page 1 opens the compass for the bean from setCurrentLocationTaskBean.
     * Any other value, no listener, or no bean does nothing.
     */
    public void onHelpClick(int pageIndex) {
        if (pageIndex == 4) {
            // 选择当前位置任务
            if (mListener != null && currentLocationTaskBean != null) {
                mListener.onLocationSelected(currentLocationTaskBean);
            }
        }
        if (pageIndex == 1) {
            // 点击罗盘
            if (mListener != null && currentLocationTaskBean != null) {
                mListener.onCompassClicked(currentLocationTaskBean);
            }
        }
    }

    public void setOnLocationSelectListener(OnLocationSelectListener listener) {
        this.mListener = listener;
    }

    // 设置当前位置任务（用于帮助按钮功能）
    public void setCurrentLocationTaskBean(LocationTaskBean bean) {
        // Only onHelpClick reads this; the cards never use it.
        this.currentLocationTaskBean = bean;
    }

    public void setTripBean(TripBean tripBean) {
        // Not applied right away: it reaches CompassManager on the next updateLocation that passes
        // its early return, and existing cards only when they are rebuilt.
        this.tripBean = tripBean;
    }

    public void setDataList(List<MapFragment.LocationTaskesMarker> latAndLngsList) {
        // Neither copies nor notifies. ViewPager needs notifyDataSetChanged afterwards, which,
        // with POSITION_NONE, rebuilds every card.
        dataList = latAndLngsList;
    }
}
