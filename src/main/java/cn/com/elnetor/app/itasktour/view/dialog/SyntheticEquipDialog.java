/*
 * Plays a full-screen merge reward: a ring of item icons fetched from the server pops in, spins
 * together into the centre, then reveals the resulting equipment card, which can be opened and
 * then shrunk away. A caller builds the dialog, calls setTripAndTeam, then setData. setData starts
 * two independent requests: queryCompoundId drives the icon ring, while getTeamEquip fills mItem
 * for the card. The chain runs from the staggered pop-ins to the merge animator, then
 * playLightEffect, showEquipRl and showEquipIcon. Closing goes through dismissAnimation, and
 * show/onStop keep the EventBus subscription for updateDialog alive only while the dialog is up.
 */
package cn.com.elnetor.app.itasktour.view.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.event.GameNewActivity;
import cn.com.elnetor.app.itasktour.funbase.EquipBean;
import cn.com.elnetor.app.itasktour.funbase.MessageTeamBean;
import cn.com.elnetor.app.itasktour.funbase.PropActiveBean;
import cn.com.elnetor.app.itasktour.funbase.SkinBean;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.util.AnimationHelper;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.FrameAnimator;
import cn.com.elnetor.app.itasktour.util.ImageLoader;
import cn.com.elnetor.app.itasktour.util.SkinResourceLoader;
import cn.com.elnetor.app.itasktour.util.SoundManager;
import cn.com.elnetor.app.itasktour.util.ViewSizeUtil;
import cn.com.elnetor.app.itasktour.view.CircleLayout;
import cn.com.elnetor.app.itasktour.view.CommonAudioView;
import cn.com.elnetor.app.itasktour.view.PopupUtils;
import cn.com.elnetor.app.itasktour.view.SpringScaleInterpolator;

import com.blankj.utilcode.util.ScreenUtils;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.util.XPopupUtils;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.ApiCallback;
import app.net.HttpRequestHelper;

public class SyntheticEquipDialog extends Dialog {
    /**
     * Action message handed to setData; its getids list or compoundid field picks the merge id
     * used by both requests.
     */
    private MessageTeamBean.ActionBean bean;
    private Context mContext;
    /**
     * Equipment shown on the card. Only the getTeamEquip response assigns it, so it stays null
     * until that answer arrives, and showEquipIcon, openEquip's listeners and updateDialog depend
     * on it being set.
     */
    private EquipBean mItem;
    private TripBean mTrip;
    private TeamInfoBean mTeam;
    private ImageView bg;
    /**
     * Shrink-and-fade set built by dismissAnimation; once it has started, it also blocks a second
     * close animation from being built.
     */
    private AnimationSet set;
    private TextView equip_action;
    private TextView change_equip_desc;
    private TextView touchTv;
    private TextView numTv;
    private ImageView bac_light_iv;
    private ImageView openEquipIv;
    private ImageView continueIv;
    private ImageView light_effect_iv;
    private ImageView iv_new_equip_exchange;
    private RelativeLayout rl;
    private RelativeLayout equip_rl;
    private RelativeLayout icon_container;
    private RelativeLayout rl_root;
    private ImageView package_icon;
    private RelativeLayout relativeLayout;
    private CircleLayout circleLayout;
    /**
     * Count shown in numTv by setData; a value above zero together with isValid also turns on the
     * "already obtained" note in showEquipIcon.
     */
    private int equipNum;
    private boolean isValid;
    /**
     * Set once equip_rl has faded in, so a getTeamEquip answer that arrives later can redraw the
     * card itself.
     */
    private boolean equipRlShown;

    /**
     * Leaves equipNum at 0 and isValid false, so setData hides the counter and showEquipIcon hides
     * the note.
     */
    public SyntheticEquipDialog(Context context) {
        super(context, R.style.CustomeDialog);
        mContext = context;
        this.setCancelable(true);
        initViews();
    }

    /**
     * Same setup as the single-argument constructor, but keeps the counter value and validity flag
     * for setData and showEquipIcon.
     */
    public SyntheticEquipDialog(Context context, int equipNum, boolean isValid) {
        super(context, R.style.CustomeDialog);
        this.mContext = context;
        this.equipNum = equipNum;
        this.isValid = isValid;
        this.setCancelable(true);
        initViews();
    }

    /**
     * Runs from the constructors, so views, skin and window settings are ready before setData or
     * show can touch them.
     */
    private void initViews() {

        if(bean == null){
            dismiss();
        }


        // Inflated without a parent, so the root's own layout params are not applied;
        // setContentView gives it the window's content frame.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_synthetic_equip, null);
        setContentView(rootView);
        bg = rootView.findViewById(R.id.equip_bg);
        equip_action = rootView.findViewById(R.id.equip_action);
        change_equip_desc = rootView.findViewById(R.id.change_equip_desc);

        touchTv = rootView.findViewById(R.id.touchTv);
        openEquipIv = rootView.findViewById(R.id.openEquipIv);
        continueIv = rootView.findViewById(R.id.continueIv);
        bac_light_iv = rootView.findViewById(R.id.bac_light_iv);
        rl = rootView.findViewById(R.id.rl);
        icon_container = rootView.findViewById(R.id.icon_container);
        relativeLayout = rootView.findViewById(R.id.relativeLayout);
        equip_rl = rootView.findViewById(R.id.equip_rl);
        light_effect_iv = rootView.findViewById(R.id.light_effect_iv);
        iv_new_equip_exchange = rootView.findViewById(R.id.iv_new_equip_exchange);
        rl_root = rootView.findViewById(R.id.rl_root);
        package_icon = rootView.findViewById(R.id.package_icon);
        numTv = rootView.findViewById(R.id.numTv);

        // Width starts at 90.4% of ScreenUtils.getScreenWidth() and is then limited. Inside [baseSize, maxSize] it
        // snaps to baseSize, above maxSize it becomes 60% of itself, and below baseSize it is
        // kept. With baseSize 1200 and maxSize 2000: 1500 gives 1200, 2500 gives 1500, and 1000
        // stays 1000.
        int with = (int) (ScreenUtils.getScreenWidth() * 0.904);
        // Both limits are converted from dp to pixels, so the snapping thresholds scale with
        // screen density.
        int baseSize = XPopupUtils.dp2px(getContext(), 428f);//基础
        int maxSize = XPopupUtils.dp2px(getContext(), 713f);//最大
        if(with >= baseSize && with <= maxSize){//在范围内取基础大小
            with = baseSize;
        } else if(with > maxSize){//比最大还大
            with = (int) (with * 0.6);
        }
        // rl and relativeLayout get the same square side; the icon ring built in setData is sized
        // the same way so it lines up with them.
        ViewSizeUtil.setViewSize(rl,with,with);

        ViewSizeUtil.setViewSize(relativeLayout,with,with);


        //应用皮肤资源
        SkinBean skinBean = SkinResourceLoader.loadSkinConfig();

        // The title, the note and the counter share the titleText style, while touchTv uses the
        // continueText style; all four come from the one SkinBean loaded above.
        SkinResourceLoader.applySkinText(equip_action,skinBean.getCommonUi().getPropUi().getGetPropUi().getTitleText().getTextType(),
                skinBean.getCommonUi().getPropUi().getGetPropUi().getTitleText().getTextColor());
        SkinResourceLoader.applySkinText(change_equip_desc,skinBean.getCommonUi().getPropUi().getGetPropUi().getTitleText().getTextType(),
                skinBean.getCommonUi().getPropUi().getGetPropUi().getTitleText().getTextColor());
        SkinResourceLoader.applySkinText(touchTv,skinBean.getCommonUi().getPropUi().getGetPropUi().getContinueText().getTextType(),
                skinBean.getCommonUi().getPropUi().getGetPropUi().getContinueText().getTextColor());
        SkinResourceLoader.applySkinText(numTv,skinBean.getCommonUi().getPropUi().getGetPropUi().getTitleText().getTextType(),
                skinBean.getCommonUi().getPropUi().getGetPropUi().getTitleText().getTextColor());
        // Skin images fill the glow, open button, continue button and rotating backdrop. The small
        // equipment frame on icon_container is set as a background instead, so package_icon can
        // sit on top of it.
        SkinResourceLoader.setSkinImage(bac_light_iv,skinBean.getCommonUi().getPropUi().getGetPropUi().getBacResourceImagePath());
        SkinResourceLoader.setSkinImage(openEquipIv,skinBean.getCommonUi().getPropUi().getGetPropUi().getOpenEquipImagePath());
        SkinResourceLoader.setSkinImage(continueIv,skinBean.getCommonUi().getPropUi().getGetPropUi().getContinueImagePath());
        SkinResourceLoader.setSkinImage(bg,skinBean.getCommonUi().getPropUi().getGetPropUi().getRotateResourceImagePath());

        SkinResourceLoader.setSkinBackground(icon_container,skinBean.getCommonUi().getPropUi().getGetPropUi().getEquipBacSmallPath());

        // Hidden until showEquipRl reveals it; tapping it starts the same shrink-out as the back
        // key.
        continueIv.setVisibility(View.GONE);
        continueIv.setOnClickListener(v -> {
            dismissAnimation();
        });
        Window window = getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Top gravity and MATCH_PARENT in both directions, with a transparent background, make the
        // dialog an overlay that covers the whole screen.
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
        attrs.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setBackgroundDrawableResource(R.color.transparent);//设置为透明色
        window.setAttributes(attrs);
    }
    /**
     * Reveals the equipment card after the shock wave. The fade starts 100 ms after posting and
     * lasts 300 ms; everything else waits for its end.
     */
    private  void showEquipRl() {
        equip_rl.postDelayed(() -> {
            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            // fillAfter keeps equip_rl at full opacity after the fade instead of snapping back to
            // the start value.
            animation.setFillAfter(true);
            animation.setDuration(300);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    equip_rl.setVisibility(View.VISIBLE);
                    // Flagged before showEquipIcon runs, so a getTeamEquip response from now on
                    // also calls showEquipIcon.
                    equipRlShown = true;
                    continueIv.setVisibility(View.VISIBLE);
                    // 创建按钮动画
                    Animation fadeAnimation = AnimationHelper.createFadeAnimation(0.0f, 1.0f, 500);
                    openEquipIv.startAnimation(fadeAnimation);
                    // One fade instance drives both buttons, so they appear together over the same
                    // 500 span.
                    continueIv.startAnimation(fadeAnimation);
                    //旋转
                    Animation rotateAnim2 = AnimationHelper.createRotateAnimation(10000);
                    // The backdrop spins without end, one turn per 10000 in AnimationHelper's
                    // unit, until the dialog goes away.
                    rotateAnim2.setRepeatCount(Animation.INFINITE);
                    bg.startAnimation(rotateAnim2);
                    equip_action.setVisibility(View.VISIBLE);
                    // mItem may still be null here; showEquipIcon then only sets the note, and the
                    // later getTeamEquip answer fills in the rest.
                    showEquipIcon();
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            equip_rl.startAnimation(animation);
        }, 100);
    }

    /**
     * Fills the card from mItem and wires its open actions. It can run twice, once from
     * showEquipRl and again from the getTeamEquip callback, so each step simply overwrites what an
     * earlier run set.
     */
    private void showEquipIcon() {
        // The note shows only when the counter is above zero and the dialog was built as valid,
        // for example equipNum 2 with isValid true; equipNum 0 hides it.
        if(equipNum > 0 && isValid){
            change_equip_desc.setVisibility(View.VISIBLE);
            change_equip_desc.setText("您的队伍已获得，不会重复计算");
        } else {
            change_equip_desc.setVisibility(View.GONE);
        }
        // Without trip and item there is no cover to load and nothing to open, so the click
        // listeners stay unset.
        if(mTrip!= null&& mItem!= null) {
            // 初始化背包按钮并加载图片

            if (package_icon != null) {
                // Each type loads the cover through CommonUtil.getImagePath, with a matching
                // built-in drawable as both placeholder and error image. Type 5 also switches the
                // title to the fragment text; any type outside 0..5 leaves the previous icon in
                // place.
                switch (mItem.getIntType()) {
                    case 0:
                        //积分
                        ImageLoader.loadRoundedImage(getContext(),mTrip.getMyTripModelId(), package_icon, CommonUtil.getImagePath(mItem.getCoverImg(), null, -1), R.drawable.intergration_icon_57_3, R.drawable.intergration_icon_57_3, 0);
                        break;
                    case 1:
                        //视频
                        ImageLoader.loadRoundedImage(getContext(),mTrip.getMyTripModelId(), package_icon, CommonUtil.getImagePath(mItem.getCoverImg(), null, -1), R.drawable.video_icon_64_x_38, R.drawable.video_icon_64_x_38, 0);
                        break;
                    case 2:
                        //音频
                        ImageLoader.loadRoundedImage(getContext(),mTrip.getMyTripModelId(), package_icon, CommonUtil.getImagePath(mItem.getCoverImg(), null, -1), R.drawable.audio_53_x_33, R.drawable.audio_53_x_33, 0);
                        break;
                    case 3:
                        //文本
                        ImageLoader.loadRoundedImage(getContext(),mTrip.getMyTripModelId(), package_icon, CommonUtil.getImagePath(mItem.getCoverImg(), null, -1), R.drawable.text_icon_56_x_32, R.drawable.text_icon_56_x_32, 0);
                        break;
                    case 4:
                        //图片
                        ImageLoader.loadRoundedImage(getContext(),mTrip.getMyTripModelId(), package_icon, CommonUtil.getImagePath(mItem.getCoverImg(), null, -1), R.drawable.picture_icon_45_x_50, R.drawable.picture_icon_45_x_50, 0);
                        break;
                    case 5:
                        //残片
                        equip_action.setText(getContext().getString(R.string.get_new_equip_piece));
                        ImageLoader.loadRoundedImage(getContext(),mTrip.getMyTripModelId(), package_icon, CommonUtil.getImagePath(mItem.getCoverImg(), null, -1), R.drawable.piece_icon_52_x_37, R.drawable.piece_icon_52_x_37, 0);
                        break;
                }
                // Every type except 5 gets the "compound new equip" title, so the fragment title
                // set in case 5 is not overwritten.
                if (mItem.getIntType() != 5) {
                    equip_action.setText(getContext().getString(R.string.compound_new_equip));
                }
                showExchange();
                // The open button and the icon frame both lead to openEquip, so either tap opens
                // the same popup.
                openEquipIv.setOnClickListener((v) -> {
                    openEquip();
                });
                icon_container.setOnClickListener(view -> {
                    openEquip();
                });
            }
        }
    }

    /**
     * Opens a type-specific popup for text, video, audio and image items. Each popup's tv_close
     * both dismisses the popup and starts this dialog's shrink-out. Types 0 and 5 have no case, so
     * a tap on them opens nothing.
     */
    private void openEquip() {
        switch(mItem.getIntType()) {
            case 3:
                //文本
                BasePopupView popupView4 = PopupUtils.showScrollEquipDialog(mContext,1,mTrip,mItem,true);
                popupView4.findViewById(R.id.tv_close).setOnClickListener((view)->{
                    popupView4.dismiss();
                    dismissAnimation();
                });
                break;
            case 1:
                //视频
                BasePopupView popupView = PopupUtils.showCommonVideoEquipDialog(mContext,1,mTrip,mItem,true);
                popupView.findViewById(R.id.tv_close).setOnClickListener((view)->{
                    popupView.dismiss();
                    dismissAnimation();
                });
                break;
            case 2:
                //音频
                BasePopupView popupView2 = PopupUtils.showCommonAudioEquipDialog(mContext,1,mTrip,mItem,true);
                popupView2.findViewById(R.id.tv_close).setOnClickListener((view)->{
                    // Audio is stopped before the popup goes away, but only when the view reports
                    // it can play.
                    CommonAudioView commonAudioView = popupView2.findViewById(R.id.audio_main_layout);
                    if (commonAudioView.getCanAudioPlay()){
                        commonAudioView.stopAudio();
                    }
                    popupView2.dismiss();
                    dismissAnimation();
                });
                break;
            case 4:
                //图片
                BasePopupView popupView3 = PopupUtils.showPictureEquipDialog(mContext,1,mTrip,mItem,true);
                popupView3.findViewById(R.id.tv_close).setOnClickListener((view)->{
                    popupView3.dismiss();
                    dismissAnimation();
                });
                break;
        }
    }

    /**
     * With canExchange, the badge is visible and active chooses between the can-exchange and
     * can-not-exchange skin image; without canExchange, the badge is hidden.
     */
    private void showExchange() {
        if (mItem.canExchange){
            if (mItem.active){
                SkinBean entity = SkinResourceLoader.loadSkinConfig();
                SkinResourceLoader.setSkinImage(iv_new_equip_exchange,entity.getCommonUi().getPackageUi().getExchangeType().getCanExchangeImagePath());
            }else {
                SkinBean entity = SkinResourceLoader.loadSkinConfig();
                SkinResourceLoader.setSkinImage(iv_new_equip_exchange,entity.getCommonUi().getPackageUi().getExchangeType().getCanNotExchangeImagePath());
            }
            iv_new_equip_exchange.setVisibility(View.VISIBLE);
        }else {
            iv_new_equip_exchange.setVisibility(View.GONE);
        }
    }


    /**
     * Shrinks rl toward the button whose screen position GameNewActivity.buttonScreenLocation
     * holds, fades it, then cancels the dialog. Back and every close path lead here.
     */
    private void dismissAnimation() {

        // 检查动画是否已经开始
        if (set != null && set.hasStarted()) {
            //上一个动画已经在执行了，不能执行第二个动画
            return;
        }


        // The buttons drop their fade animations and are hidden first, so they cannot be tapped
        // again while rl shrinks.
        openEquipIv.clearAnimation();
        continueIv.clearAnimation();
        openEquipIv.setVisibility(View.GONE);
        continueIv.setVisibility(View.GONE);
        // 缩小动画，从 1.0 缩小到 0.2，中心点为动画结束的位置
        int[] buttonScreenLocation = GameNewActivity.buttonScreenLocation;
        int[] rlScreenLocation = new int[2];
        rl.getLocationOnScreen(rlScreenLocation);
        // The pivot is given in rl's own pixels: the button's screen point minus rl's screen
        // origin. With the button at (900, 1700) and rl at (100, 300), rl shrinks to 20% toward
        // its local point (800, 1400).
        Animation rechangeAnimation =
                new ScaleAnimation(1, .2F, 1, .2F, buttonScreenLocation[0] - rlScreenLocation[0], buttonScreenLocation[1] - rlScreenLocation[1]);
        rechangeAnimation.setRepeatCount(0);
        rechangeAnimation.setFillAfter(true);

        // 透明度动画，从 1 渐变到 0.8
        Animation rechangeAlphaAnimation = new AlphaAnimation(1, 0.8F);
        rechangeAlphaAnimation.setDuration(800);

        // false lets each child keep its own interpolator. The duration set on the set is pushed
        // down to both children, so the alpha runs 1000 rather than 800.
        set = new AnimationSet(false);
        set.setFillAfter(false);
        set.addAnimation(rechangeAnimation);
        set.addAnimation(rechangeAlphaAnimation);
        set.setDuration(1000); // 动画时长为 1 秒

        // The listener is attached right after starting, in the same main-thread pass, before the
        // first frame, so onAnimationStart still fires.
        rl.startAnimation(set);

        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                rl.setVisibility(View.VISIBLE); // 动画开始时显示视图
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // rl is hidden at the end because setFillAfter(false) would otherwise let it
                // spring back to full size. Sound 19 is played and the dialog is cancelled.
                rl.setVisibility(View.GONE); // 动画结束后隐藏视图
                SoundManager.getInstance(mContext).playSoundEffect(19);
                if (set != null) {
                    set.cancel(); // 取消动画
                }
                cancel();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // 动画重复时的操作（通常不会触发，因为我们没有设置重复）
            }
        });
    }

    /**
     * Stores the action, works out the merge id and starts both requests. setTripAndTeam must come
     * first; with mTrip or mTeam null, or an id of 0, no request is made and only the counter is
     * updated.
     */
    public void setData(MessageTeamBean.ActionBean bean) {
        this.bean = bean;
        long compoundid = 0L;
        // The first entry of getids wins. For example, getids [42, 57] gives 42, and an empty or
        // null list falls back to the compoundid field.
        if(bean.getids != null && bean.getids.size()!=0){
            compoundid = bean.getids.get(0);
        } else {
            compoundid = bean.compoundid;
            if (compoundid == 0){
                compoundid = 0L;
            }
        }
        // The two requests run independently, and nothing orders their responses. The panel
        // reached at the end of the merge animation reads mItem, so it is filled again when
        // getTeamEquip answers after the panel is shown.
        if(compoundid != 0 && mTrip != null && mTeam != null){//初始化合成获取装备列表动画
            // Responses arrive through ApiCallback; errors and bad network are ignored, so the
            // ring simply never appears.
            HttpRequestHelper.getInstance().queryCompoundId(mTrip.getMyTripModelId(), compoundid, new ApiCallback() {
                @Override
                public void onError(String msg, String detail, int code) {

                }

                @Override
                public void onBadNetwork(String msg) {

                }

                @Override
                public void onSuccess(String response, String path, int actionId) {
                    try {
                        JSONObject res = new JSONObject(response);
                        int hCode = res.optInt("code");
                        // Only code 0 with a non-empty data array builds the ring; optJSONArray
                        // gives null when data is missing or not an array.
                        if(hCode == 0) {
                            JSONArray arrayList = res.optJSONArray("data");
                            //添加动画
                            if (arrayList!= null && arrayList.length()>0){
                                // Recomputes the same snapped side as initViews, so the ring
                                // matches relativeLayout.
                                int with = (int) (ScreenUtils.getScreenWidth() * 0.904);
                                int baseSize = XPopupUtils.dp2px(getContext(), 428f);//基础
                                int maxSize = XPopupUtils.dp2px(getContext(), 713f);//最大
                                if (with >= baseSize && with <= maxSize) {//在范围内取基础大小
                                    with = baseSize;
                                } else if (with > maxSize) {//比最大还大
                                    with = (int) (with * 0.6);
                                }

                                // The ring is set to a full 360° sweep starting at 270 with radius
                                // 260, then attached to relativeLayout. Its item count is set
                                // before the icons are added.
                                circleLayout = new CircleLayout(mContext);
                                circleLayout.setSweepAngle(360);
                                circleLayout.setStartAngle(270);
                                circleLayout.setRadius(260);
                                relativeLayout.addView(circleLayout);
                                ViewSizeUtil.setViewSize(circleLayout, with, with);
                                circleLayout.setMenuNum(arrayList.length());

                                for(int i = 0; i<arrayList.length(); i++) {
                                    // One ImageView per data entry. Its layout params exist only
                                    // after addView, which is why they are read after adding.
                                    JSONObject object = (JSONObject) arrayList.opt(i);
                                    String type = object.optString("type");
                                    String coverImg = object.optString("coverImg");
                                    ImageView imageView = new ImageView(mContext);
                                    circleLayout.addView(imageView);
                                    ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                                    // Each icon is 57 dp square, converted by dp2px below.
                                    layoutParams.width = dp2px(57);
                                    layoutParams.height = dp2px(57);
                                    imageView.setLayoutParams(layoutParams);

                                    // The integration icon is the default; TEXT, VIDEO or VEDIO,
                                    // IMAGE, AUDIO and FRAGMENT each map to their own drawable,
                                    // and any other type keeps the default.
                                    int resourceId = R.drawable.intergration_icon_57_3;
                                    if ("TEXT".equals(type)) {
                                        resourceId = R.drawable.text_icon_56_x_32;
                                    } else if ("VIDEO".equals(type) || "VEDIO".equals(type)) {
                                        resourceId = R.drawable.video_icon_64_x_38;
                                    } else if ("IMAGE".equals(type)) {
                                        resourceId = R.drawable.picture_icon_45_x_50;
                                    } else if ("AUDIO".equals(type)) {
                                        resourceId = R.drawable.audio_53_x_33;
                                    } else if ("FRAGMENT".equals(type)) {
                                        resourceId = R.drawable.piece_icon_52_x_37;
                                    }

                                    // An empty cover, or the literal text "null", uses the type
                                    // drawable directly instead of a network load.
                                    if("".equals(coverImg)||"null".equals(coverImg)){
                                        imageView.setImageResource(resourceId);
                                    } else {
                                        ImageLoader.loadRoundedImage(mContext, mTrip.getMyTripModelId(), imageView, CommonUtil.getImagePath(coverImg, null, -1), resourceId, resourceId, 0);
                                    }

                                    // Entry i starts at i*2000/n ms and lasts 2000/n ms, so the
                                    // pop-ins run back to back. With n = 4, the starts are 0, 500,
                                    // 1000 and 1500 ms, each 500 ms long, and the last ends near
                                    // 2000 ms, when the merge begins.
                                    circleLayout.postDelayed(() -> {
                                        // 定义缩放动画
                                        ScaleAnimation scaleAnimation = new ScaleAnimation(
                                                0.0f, 1.0f, 0.0f, 1.0f,
                                                Animation.RELATIVE_TO_SELF, 0.5f,
                                                Animation.RELATIVE_TO_SELF, 0.5f);
                                        // 定义渐变动画 (alpha)
                                        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);

                                        // 创建组合动画
                                        AnimationSet setAni = new AnimationSet(true);
                                        setAni.addAnimation(scaleAnimation);
                                        setAni.addAnimation(alphaAnimation);
                                        int sumTime = 2000;
                                        setAni.setDuration(sumTime/arrayList.length()); // 设置动画时长

                                        // 设置弹簧效果插值器
                                        setAni.setInterpolator(new SpringScaleInterpolator(0.4f));
                                        setAni.setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {
                                                // Sound 22 plays as each icon starts to appear, once
                                                // per entry.
                                                SoundManager.getInstance(mContext).playSoundEffect(22);
                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {

                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {
                                            }
                                        });
                                        imageView.startAnimation(setAni);
                                    }, (i*2000L/arrayList.length()));
                                }


                                //所有子项入场后执行合并动画
                                relativeLayout.postDelayed(() -> {
                                    // Runs 2000 ms after setup, when the staggered entries are
                                    // done. It plays every animator together for 800 ms with a
                                    // linear interpolator.
                                    AnimatorSet animatorSet = new AnimatorSet();
                                    List<Animator> animators = new LinkedList<>();
                                    for (int i = 0; i < circleLayout.getChildCount(); i++) {
                                        View child = circleLayout.getChildAt(i);

                                        // Each child turns -360° while relativeLayout turns +360°
                                        // over the same linear time. The two angles cancel at
                                        // every instant, so the icons stay upright while they
                                        // orbit inward.
                                        ObjectAnimator animator = ObjectAnimator.ofFloat(child, "rotation", 0f, -360f);
                                        animators.add(animator);
                                    }

                                    // Scaling relativeLayout from 1 to 0 collapses the whole ring
                                    // into its centre while it spins.
                                    ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(relativeLayout, "scaleX", 1f, 0f);
                                    ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(relativeLayout, "scaleY", 1f, 0f);
                                    ObjectAnimator rotationBackwardAnimator = ObjectAnimator.ofFloat(relativeLayout, "rotation", 0f, 360f);

                                    animators.add(scaleXAnimator);
                                    animators.add(scaleYAnimator);
                                    animators.add(rotationBackwardAnimator);

                                    animatorSet.playTogether(animators);
                                    animatorSet.setDuration(800);
                                    animatorSet.setInterpolator(new LinearInterpolator());
                                    animatorSet.addListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                            SoundManager.getInstance(mContext).playSoundEffect(26);
                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            // The emptied ring is hidden, the device vibrates for
                                            // 300 ms, and the shock wave starts, which leads on to
                                            // the equipment card.
                                            relativeLayout.setVisibility(View.INVISIBLE);
                                            Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                                            vibrator.vibrate(300);
                                            playLightEffect();
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {
                                            // 当动画被取消时，这个方法会被调用。
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {
                                            // 当动画重复时，这个方法会被调用。
                                        }
                                    });
                                    animatorSet.start();
                                }, 2000);
                            }
                        }
                    } catch (JSONException e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRequest(String msg, boolean ok, boolean isNet) {

                }
            });
        }
        if(compoundid != 0 && mTrip != null && mTeam != null) {//获取装备信息
            // 发起请求获取装备信息
             HttpRequestHelper.getInstance().getTeamEquip(mTrip, mTeam,compoundid, new ApiCallback() {
                 @Override
                 public void onError(String msg, String detail, int code) {
                 }
                 @Override
                 public void onBadNetwork(String msg) {

                 }
                 @Override
                 public void onSuccess(String response, String path, int actionId) {
                     // mItem is replaced with the parsed response, and the card is redrawn only if
                     // showEquipRl has already revealed it.
                     mItem = TasktourApplication.getGson().fromJson(response, EquipBean.class);
                     if (equipRlShown) {
                         showEquipIcon();
                     }
                 }

                 @Override
                 public void onRequest(String msg, boolean ok, boolean isNet) {

                 }
             });
        }

        // A counter of 0 hides numTv; any other value shows it as text, for example 3 shows "3".
        if (equipNum == 0){
            numTv.setVisibility(View.GONE);
        }else {
            numTv.setVisibility(View.VISIBLE);
            numTv.setText(String.valueOf(equipNum));
        }

    }

    /**
     * Rounds to the nearest pixel. For example, 57 dp at density 2.75 gives 156.75 + 0.5, which
     * truncates to 157.
     */
    private int dp2px(float dp) {
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Plays the shock_wave_anim frames on light_effect_iv with two callbacks: one starts
     * showEquipRl, the other fades the wave view to alpha 0 over 100.
     */
    private void playLightEffect() {
        //播放冲击波动画
        FrameAnimator.animateResource(R.drawable.shock_wave_anim, light_effect_iv, ()->{
                    showEquipRl();
                },
                ()->{ AnimationHelper.animateAlpha(light_effect_iv, 100, 0.0f);});
    }

    /**
     * setData reads both values, so they must be set before it is called.
     */
    public void setTripAndTeam(TripBean trip, TeamInfoBean team) {
        mTrip = trip;
        mTeam = team;
    }

    /**
     * Returns the view's bounds in window coordinates. For example, a 200×80 view at (40, 100)
     * gives Rect(40, 100, 240, 180).
     */
    public Rect getViewPosRect(View view) {
        int[] position = new int[2];
        view.getLocationInWindow(position);
        Rect rect = new Rect(position[0], position[1], position[0] + view.getWidth(), position[1] + view.getHeight());
        return rect;
    }

    /**
     * Back runs the shrink-out instead of closing at once; dismissAnimation cancels the dialog
     * when the animation ends.
     */
    @Override
    public void onBackPressed() {
        dismissAnimation();
    }

    /**
     * Dialog.cancel, called at the end of dismissAnimation, reaches this method.
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }


    //沉浸式状态栏
    private void setTranslucentStatus() {
        // Lets content lay out under a transparent status bar so the overlay reaches the top edge.
        Window window = getWindow();
        View decorView = window.getDecorView();
        int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(option);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
    /**
     * onCreate runs on the first show, after initViews has already set the content view and window
     * attributes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
    }



    /**
     * onStop runs when the dialog is dismissed or cancelled, so the subscription ends with it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Registers after super.show(), so updateDialog receives events only while the dialog is up.
     * show must not be called again before onStop, since EventBus rejects a subscriber registered
     * twice.
     */
    @Override
    public void show() {
        super.show();
        EventBus.getDefault().register(this);
    }

    /**
     * The trailing "/" keeps ids from matching on a shared prefix. With team 7, trip 12 and item
     * 34, the message "api/mobile/teamEquips/use/7/12/34" becomes ".../34/" and matches, while
     * ".../345" becomes ".../345/" and does not.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateDialog(PropActiveBean bean){
        // This is delivered on the main thread. The message is matched by prefix against the
        // equip-use path built from team id, trip id and item id; events that arrive before mTrip
        // and mItem are both set are ignored.
        if (mTrip != null && mItem != null && (bean.getMsg()+"/").startsWith("api/mobile/teamEquips/use/"+mTrip.getMyTeamId()+"/"+mTrip.getId()+"/"+mItem.id+"/")){
                // A used item becomes inactive, so the badge switches to the can-not-exchange
                // image, the same result showExchange gives for an inactive item.
                mItem.active = false;
                if (mItem.canExchange){
                    SkinBean entity = SkinResourceLoader.loadSkinConfig();
                    SkinResourceLoader.setSkinImage(iv_new_equip_exchange,entity.getCommonUi().getPackageUi().getExchangeType().getCanNotExchangeImagePath());
                    iv_new_equip_exchange.setVisibility(View.VISIBLE);
                }else {
                    iv_new_equip_exchange.setVisibility(View.GONE);
                }
        }
    }

    /**
     * Callback type that carries an item id as a String.
     */
    public interface OnEquipItemClickListener {
        void OnEquipItemClick(String id);
    }
}
