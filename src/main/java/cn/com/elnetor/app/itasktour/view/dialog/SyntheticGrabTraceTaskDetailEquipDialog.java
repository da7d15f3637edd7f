/*
 * Plays a full-screen synthesis sequence for a combined item and then shows the item it yields.
 * setData, called after setTripAndTeam, picks a compound id and starts two requests at once. The
 * first returns the ingredients, which pop onto a ring one after another and are then spun and
 * shrunk away, followed by a vibration and a frame-animated light burst that reveals the item
 * panel. The second returns the item itself, stored in mItem; whichever of the panel reveal and
 * that response comes second fills in the icon, exchange badge and open handlers, using the
 * equipRlShown flag. Opening the item shows a popup for its type; that popup's close button, the
 * continue button and the back key all run a shrinking exit animation that ends by cancelling the
 * dialog. While shown, the dialog listens on EventBus for use messages that mark the item as
 * exchanged.
 */
package cn.com.elnetor.app.itasktour.view.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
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
import cn.com.elnetor.app.itasktour.cathchmore.activity.GrabTraceActivity;
import cn.com.elnetor.app.itasktour.funbase.EquipBean;
import cn.com.elnetor.app.itasktour.funbase.MessageTeamBean;
import cn.com.elnetor.app.itasktour.funbase.PropActiveBean;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.util.AnimationHelper;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.FrameAnimator;
import cn.com.elnetor.app.itasktour.util.ImageLoader;
import cn.com.elnetor.app.itasktour.util.SoundManager;
import cn.com.elnetor.app.itasktour.view.CircleLayout;
import cn.com.elnetor.app.itasktour.view.JzvdStdMp3;
import cn.com.elnetor.app.itasktour.view.PopupUtils;
import cn.com.elnetor.app.itasktour.view.SpringScaleInterpolator;
import cn.jzvd.Jzvd;

import com.lxj.xpopup.core.BasePopupView;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.HttpRequestHelper;
import app.net.ApiCallback;

/**
 * Description: 道具光波界面
 */

public class SyntheticGrabTraceTaskDetailEquipDialog extends Dialog {

    /**
     * Both stay null until setTripAndTeam is called; setData sends no request without them, and
     * updateDialog and showEquipIcon also check mTrip.
     */
    private TeamInfoBean mTeam;
    private TripBean mTrip;
    private Context mContext;
    private RelativeLayout rl_root;
    private RelativeLayout equip_rl;
    private RelativeLayout relativeLayout;
    private RelativeLayout rl;
    private ImageView bg;
    private ImageView openEquipIv;
    private ImageView continueIv;
    private TextView equip_action;
    private TextView change_equip_desc;
    private TextView touchTv;
    private TextView numTv;
    /**
     * The exit animation; once it exists and has started, dismissAnimation ignores further
     * requests.
     */
    private AnimationSet set;
    private RelativeLayout icon_container;
    private ImageView package_icon;
    private ImageView iv_new_equip_exchange;
    /**
     * Last action passed to setData; its ids choose the compound to query.
     */
    private MessageTeamBean.ActionBean bean;
    /**
     * Item parsed from the getTeamEquip response; null until then, so showEquipIcon skips the
     * icon, badge and click handlers until it arrives. updateDialog clears its active flag.
     */
    private EquipBean mItem;
    /**
     * Shown in numTv when nonzero; together with isValid, a positive count also shows the notice
     * that the team already holds the item. Stays 0 with the one-argument constructor.
     */
    private int equipNum;
    private ImageView light_effect_iv;
    private boolean isValid;
    /**
     * Set when the panel's fade-in ends, so that a late getTeamEquip response fills the panel
     * straight away instead of waiting.
     */
    private boolean equipRlShown;
    /**
     * Ring of ingredient icons, created inside relativeLayout for each successful compound
     * response.
     */
    private CircleLayout circleLayout;

    public interface OnEquipItemClickListener {
        void OnEquipItemClick(String content);
    }

    @Override
    public void show() {
        // Registration pairs with the unregister in onStop, which runs when the dialog is
        // dismissed or cancelled, so updateDialog gets events only while the dialog is up.
        super.show();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so it may change views directly; it does nothing until both
     * mItem and mTrip are known.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateDialog(PropActiveBean bean){
        if (mItem == null || mTrip == null) {
            return;
        }
        // Example: team 3, trip 7 and item 42 give the prefix api/mobile/teamEquips/use/3/7/42/. A
        // msg ending in /42 or /42/x matches once the slash is appended, but one ending in /421
        // does not, because the slash makes the id end at a segment boundary.
        String msg = bean.getMsg();
        // Only a use request for this item, on this trip and for this team, marks it used. The
        // message is matched by prefix, so anything after the item id's own segment still counts.
        if((msg+"/").startsWith("api/mobile/teamEquips/use/"+mTrip.getMyTeamId()+"/"+mTrip.getId()+"/"+mItem.id+"/")){
            mItem.active = false;

            // After a use, an exchangeable item always shows the already-exchanged badge, the same
            // choice showExchange makes when active is false.
            if(mItem.canExchange) {
                CommonUtil.showLocalImage(mContext, iv_new_equip_exchange, R.drawable.already_exchanged_small);
                iv_new_equip_exchange.setVisibility(View.VISIBLE);
            } else{
                iv_new_equip_exchange.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void dismiss() {
        // Closes at once with no exit animation; onStop still runs afterwards and unregisters from
        // EventBus.
        super.dismiss();
    }

    /**
     * Leaves equipNum at 0 and isValid false, so numTv and change_equip_desc stay hidden. Views
     * are built here rather than in onCreate, so setData can use them before show.
     */
    public SyntheticGrabTraceTaskDetailEquipDialog(Context context) {
        super(context, R.style.CustomeDialog);
        this.mContext = context;

        setCancelable(true);
        initViews();

    }

    /**
     * isTaskValid only matters together with a positive equipNum, in showEquipIcon.
     */
    public SyntheticGrabTraceTaskDetailEquipDialog(Context context, int equipNum, boolean isTaskValid) {
        super(context, R.style.CustomeDialog);
        this.mContext = context;
        this.equipNum = equipNum;
        this.isValid = isTaskValid;

        setCancelable(true);
        initViews();
    }

    /**
     * Must be called before setData, which reads both fields to decide whether to send any
     * request.
     */
    public void setTripAndTeam(TripBean mTrip, TeamInfoBean mTeam) {
        this.mTrip = mTrip;
        this.mTeam = mTeam;
    }

    @Override
    public void onBackPressed() {
        // The back key does not close the dialog at once; it starts the exit animation, which
        // cancels the dialog when it ends.
        dismissAnimation();
    }

    /**
     * Shrinks the panel container rl away and then cancels the dialog. Called from the back key,
     * the continue button and each content popup's close button.
     */
    private void dismissAnimation() {
        // Once the exit set has begun running, later calls return here, so a second back press or
        // tap cannot restart it.
        if(set != null && set.hasStarted()){
            return;
        }
        // Both buttons lose their fade animations and are hidden, so they drop out before rl
        // starts shrinking.
        openEquipIv.clearAnimation();
        continueIv.clearAnimation();
        openEquipIv.setVisibility(View.GONE);
        continueIv.setVisibility(View.GONE);

        // Shrinks to 20% on both axes around an absolute pivot taken from
        // GrabTraceActivity.position, scaled by 1.18 on x and 1.05 on y.
        Animation scaleAnim = new ScaleAnimation(
                1.0f, 0.20f,  // 开始和结束, X轴的缩放比例
                1.0f, 0.20f,  // 开始和结束, Y轴的缩放比例
                Animation.ABSOLUTE,
                GrabTraceActivity.position[0]*1.18f,
                Animation.ABSOLUTE,
                GrabTraceActivity.position[1]*1.05f);
        scaleAnim.setRepeatCount(0);
        scaleAnim.setFillAfter(true);

        Animation bottomTopAnim = new AlphaAnimation(
                1.0f,0.8f // 开始和结束的透明度
        );
        bottomTopAnim.setDuration(800);

        // Passing false lets each child keep its own interpolator.
        set = new AnimationSet(false);
        //动画结束后不停留在结束状态
        set.setFillAfter(false);

        set.addAnimation(scaleAnim);
        set.addAnimation(bottomTopAnim);
        // A set's duration is applied to every child, so the alpha runs for 1000 ms, not the 800
        // ms set above.
        set.setDuration(1000);
        // Attaching the listener after startAnimation still works, because the callbacks fire from
        // the first drawn frame, not from this call.
        rl.startAnimation(set);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                rl.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The set does not fill after, so hiding rl first keeps it from being drawn again
                // at full size.
                rl.setVisibility(View.GONE);
                SoundManager.getInstance(mContext).playSoundEffect(19);
                if(set!=null){
                    set.cancel();
                }
                // cancel rather than dismiss, so any cancel listener the caller set also fires;
                // onStop then unregisters from EventBus.
                SyntheticGrabTraceTaskDetailEquipDialog.this.cancel();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags are applied here, after initViews in the constructor has already set the
        // window size and background.
        setTranslucentStatus();
    }

    /**
     * Lets the content draw behind a transparent status bar; SYSTEM_UI_FLAG_LAYOUT_STABLE keeps
     * the insets steady when the system bars change.
     */
    private void setTranslucentStatus() {
        Window window = getWindow();
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        );
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Inflates the layout and caches every view the animations use. Runs from both constructors,
     * before setData.
     */
    private void initViews() {

        if (bean == null) {
            dismiss();
        }

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_synthetic_trace_task_detail_equip, null);
        setContentView(contentView);

        bg = contentView.findViewById(R.id.equip_bg);
        equip_action = contentView.findViewById(R.id.equip_action);
        change_equip_desc = contentView.findViewById(R.id.change_equip_desc);
        touchTv = contentView.findViewById(R.id.touchTv);
        openEquipIv = contentView.findViewById(R.id.openEquipIv);
        continueIv = contentView.findViewById(R.id.continueIv);
        rl = contentView.findViewById(R.id.rl);
        relativeLayout = contentView.findViewById(R.id.relativeLayout);
        light_effect_iv = contentView.findViewById(R.id.light_effect_iv);
        equip_rl = contentView.findViewById(R.id.equip_rl);
        icon_container = contentView.findViewById(R.id.icon_container);
        iv_new_equip_exchange = contentView.findViewById(R.id.iv_new_equip_exchange);
        rl_root = contentView.findViewById(R.id.rl_root);
        package_icon = contentView.findViewById(R.id.package_icon);
        numTv = contentView.findViewById(R.id.numTv);

        CommonUtil.setViewBackground(mContext, icon_container, R.drawable.bg_item_package_selected);

        openEquipIv.setImageResource(R.drawable.button_ckdj);
        continueIv.setImageResource(R.drawable.button_srbb);

        // Continue stays hidden until the panel fades in; tapping it leads into the exit
        // animation.
        continueIv.setVisibility(View.GONE);
        continueIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAnimation();
            }
        });

        // The window fills the screen, anchored top-center, with a transparent background, so only
        // the layout's own drawing shows.
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setBackgroundDrawableResource(R.color.transparent);
        window.setAttributes(params);
    }


    /**
     * Picks a compound id. If trip and team are set and the id is nonzero, it starts the
     * ingredient and item requests. The count badge is updated whatever happens to the requests.
     */
    public void setData(MessageTeamBean.ActionBean bean) {
        this.bean = bean;

        //1 请求接口，获取合成特效
        //2 请求接口，获取道具

        long compoundId = 0;
        // The first entry of getids wins and compoundid is the fallback. Example: getids [15, 9]
        // gives 15; a null or empty list with compoundid 8 gives 8.
        if (bean.getids != null && bean.getids.size() != 0) {
            compoundId = bean.getids.get(0);
        } else {
            compoundId = bean.compoundid;
            if (compoundId == 0) {
                compoundId = 0;
            }
        }

        // With id 0, or before setTripAndTeam, no request is sent, so the ring never plays and the
        // panel is never revealed, because showEquipRl is reached only at the end of the ring
        // animation.
        if (compoundId != 0 && mTrip != null && mTeam != null) {
            HttpRequestHelper.getInstance().queryCompoundId(mTrip.getMyTripModelId(), compoundId, new ApiCallback() {
                @Override
                public void onSuccess(String json, String requestUrl, int statusCode) {
                    try {
                        JSONObject resultJSONObject = new JSONObject(json);
                        int code = resultJSONObject.optInt("code");
                        // Only code 0 with a non-empty data array builds the ring; any other reply
                        // leaves it unbuilt.
                        if (code == 0) {
                            JSONArray data = resultJSONObject.optJSONArray("data");
                            if (data != null && data.length() > 0) {
                                // A new ring is added for each successful reply. It is centered in
                                // relativeLayout, set to a full 360-degree sweep starting at 270
                                // with radius 260, and setMenuNum gets the ingredient count.
                                circleLayout = new CircleLayout(mContext);
                                circleLayout.setSweepAngle(360);
                                circleLayout.setStartAngle(270);
                                circleLayout.setRadius(260);
                                relativeLayout.addView(circleLayout);
                                // getLayoutParams is non-null here only because addView has
                                // already given the ring RelativeLayout params.
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) circleLayout.getLayoutParams();
                                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                                circleLayout.setLayoutParams(params);
                                circleLayout.setMenuNum(data.length());
                                for (int i = 0; i < data.length(); i++) {
                                    // opt(i) is cast straight to JSONObject, so every data entry
                                    // must be an object.
                                    JSONObject element = (JSONObject) data.opt(i);
                                    String type = element.optString("type");
                                    String coverImg = element.optString("coverImg");
                                    ImageView imageView = new ImageView(mContext);
                                    circleLayout.addView(imageView);
                                    // addView has given the icon default params; they are resized
                                    // to a 57 dp square.
                                    ViewGroup.LayoutParams params1 = imageView.getLayoutParams();
                                    params1.width = dp2px(57);
                                    params1.height = dp2px(57);
                                    imageView.setLayoutParams(params1);
                                    // The generic icon covers any type not listed; the type only
                                    // chooses this local fallback. VIDEO and VEDIO both map to the
                                    // video icon.
                                    int imgId = R.drawable.intergration_icon_57_3;
                                    if ("TEXT".equals(type)) {
                                        imgId = R.drawable.text_icon_56_x_32;
                                    } else if ("VIDEO".equals(type) || "VEDIO".equals(type)) {
                                        imgId = R.drawable.video_icon_64_x_38;
                                    } else if ("IMAGE".equals(type)) {
                                        imgId = R.drawable.picture_icon_45_x_50;
                                    } else if ("AUDIO".equals(type)) {
                                        imgId = R.drawable.audio_53_x_33;
                                    } else if ("FRAGMENT".equals(type)) {
                                        imgId = R.drawable.piece_icon_52_x_37;
                                    }

                                    // optString gives an empty string for a missing key and the
                                    // text null for a JSON null, so both mean there is no cover
                                    // and the local icon is shown. Otherwise the local icon is
                                    // passed as the fallback for the remote cover.
                                    if ("".equals(coverImg) || "null".equals(coverImg)) {
                                        imageView.setImageResource(imgId);
                                    } else {
                                        ImageLoader.loadRoundedImage(mContext, mTrip.getMyTripModelId(), imageView, CommonUtil.getImagePath(coverImg, null, -1), imgId, imgId, 0);
                                    }

                                    // Staggered pops: icon i starts at 2000*i/n ms and lasts
                                    // 2000/n ms, so the last pop ends close to 2000 ms. Example n
                                    // = 3: starts at 0, 666 and 1333 ms, each lasting 666 ms, the
                                    // last ending at 1999 ms; integer division drops the
                                    // fractions.
                                    circleLayout.postDelayed(()->{
                                        Animation scaleAnimation = new ScaleAnimation(0f, 1f,
                                                0f, 1f,
                                                Animation.RELATIVE_TO_SELF, 0.5f,
                                                Animation.RELATIVE_TO_SELF, 0.5f);
                                        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
                                        // With true, SpringScaleInterpolator drives both the scale
                                        // from the icon's center and the fade-in.
                                        AnimationSet animationSet = new AnimationSet(true);
                                        animationSet.addAnimation(scaleAnimation);
                                        animationSet.addAnimation(alphaAnimation);
                                        animationSet.setDuration(2000 / data.length());
                                        animationSet.setInterpolator(new SpringScaleInterpolator(0.4f));
                                        imageView.startAnimation(animationSet);
                                        animationSet.setAnimationListener(//这个2000其实是最长的
                                                new Animation.AnimationListener() {
                                                    @Override
                                                    public void onAnimationStart(Animation animation) {
                                                        SoundManager.getInstance(mContext).playSoundEffect(22);
                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animation animation) {

                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animation animation) {

                                                    }
                                                });
                                    },2000*i/data.length());//这个2000是交替，多个每个图片的交替
                                }

                                //旋转缩小动画
                                relativeLayout.postDelayed(()->{
                                    // Starts at 2000 ms, when the last pop is due to end; it is
                                    // timed on its own and does not wait for the per-icon
                                    // callbacks.
                                    AnimatorSet animatorset = new AnimatorSet();
                                    List<Animator> list = new LinkedList<>();

                                    // Each icon turns -360 while relativeLayout turns +360 over
                                    // the same 800 ms, both linear, so the two cancel on every
                                    // frame and the icons keep their orientation while the ring
                                    // orbits and shrinks to nothing.
                                    for (int i = 0; i < circleLayout.getChildCount(); i++) {
                                        list.add(ObjectAnimator.ofFloat(circleLayout.getChildAt(i), "rotation", new float[]{0.0F, -360.0F}));
                                    }

                                    ObjectAnimator animScaleX = ObjectAnimator.ofFloat(relativeLayout,"scaleX",new float[]{1.0f,0f});
                                    ObjectAnimator animScaleY = ObjectAnimator.ofFloat(relativeLayout,"scaleY", new float[]{1.0f,0f});
                                    ObjectAnimator animAlpha = ObjectAnimator.ofFloat(relativeLayout,"rotation", new float[]{0.0F, 360.0F});

                                    list.add(animScaleX);
                                    list.add(animScaleY);
                                    list.add(animAlpha);
                                    animatorset.playTogether(list);
                                    animatorset.setDuration(800);
                                    animatorset.setInterpolator(new LinearInterpolator());
                                    animatorset.addListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animator) {
                                            SoundManager.getInstance(mContext).playSoundEffect(26);
                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animator) {
                                            relativeLayout.setVisibility(View.INVISIBLE);

                                            //震动手机
                                            Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                                            vibrator.vibrate(300);
                                            playLightEffect();
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animator) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animator) {

                                        }
                                    });
                                    animatorset.start();

                                },2000);
                            }
                        }


                    } catch (JSONException e) {
                        // A malformed reply is only logged; as with any other failure, the ring
                        // and the panel never appear.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRequest(String mRequestUrl, boolean isGet, boolean isTimeout) {

                }

                @Override
                public void onError(String errorMsg, String requestUrl, int statusCode) {

                }

                @Override
                public void onBadNetwork(String errorMsg) {

                }
            });


            // This runs in parallel with queryCompoundId, and neither waits for the other. If this
            // response arrives after the panel is shown, the icon, exchange badge and open
            // handlers are filled in then.
            HttpRequestHelper.getInstance().getTeamEquip(mTrip, mTeam, compoundId, new ApiCallback() {
                @Override
                public void onSuccess(String json, String requestUrl, int statusCode) {
                    // The whole response body is parsed as the EquipBean. If the panel is not
                    // shown yet, its fade-in calls showEquipIcon later and picks up this item
                    // then.
                    mItem = TasktourApplication.getGson().fromJson(json, EquipBean.class);
                    if (equipRlShown) {
                        showEquipIcon();
                    }
                }

                @Override
                public void onRequest(String mRequestUrl, boolean isGet, boolean isTimeout) {

                }

                @Override
                public void onError(String errorMsg, String requestUrl, int statusCode) {

                }

                @Override
                public void onBadNetwork(String errorMsg) {
                }
            });
        }


        // Runs even when no request was sent, so the badge reflects the constructor's value.
        // Example: equipNum 2 shows 2, and 0 hides the badge.
        if (equipNum == 0) {
            numTv.setVisibility(View.GONE);
        } else {
            numTv.setVisibility(View.VISIBLE);
            numTv.setText(String.valueOf(equipNum));
        }
    }

    /**
     * Plays the shock-wave frames on light_effect_iv and gives FrameAnimator two callbacks: one
     * starts showEquipRl, the other runs AnimationHelper.animateAlpha on the light view. This is
     * the only path to the item panel.
     */
    private void playLightEffect(){
        FrameAnimator.animateResource(R.drawable.shock_wave_anim,light_effect_iv,() -> showEquipRl()
        ,()->AnimationHelper.animateAlpha(light_effect_iv, 100, 0f));
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. Example: 57 dp at density 2.75
     * is 156.75, plus 0.5 is 157.25, giving 157 px.
     */
    private int dp2px(float dp) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Opens the popup for the item type: 1 video, 2 audio, 3 text, 4 image; other types open
     * nothing. It is reached only through handlers that showEquipIcon attaches after its null
     * check, so mItem is set. Each tv_close listener replaces any listener already there and also
     * runs the exit animation, so closing the content closes the whole dialog.
     */
    private void openEquip() {
        int type = mItem.getIntType();
        switch (type){
            case 1://视频
                BasePopupView basePopupView = PopupUtils.showVideoEquipDialog(mContext,3,mTrip,mItem,true);
                basePopupView.findViewById(R.id.tv_close).setOnClickListener(v->{
                    basePopupView.dismiss();
                    dismissAnimation();
                });
                break;
            case 2://音频
                BasePopupView audioPopupView = PopupUtils.showAudioEquipDialog(mContext,3,mTrip,mItem,true);
                audioPopupView.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Players are torn down only when the item has audio content; null, the
                        // text null or an empty string skips this. releaseAllVideos stops
                        // playback, then the wave line is hidden, stopped and released.
                        if (mItem.getContent() != null && !"null".equals(mItem.getContent()) && !"".equals(mItem.getContent())) {
                            Jzvd.releaseAllVideos();
                            JzvdStdMp3 mp3 = audioPopupView.findViewById(R.id.jz_video);
                            if (mp3.waveLineView != null) {
                                mp3.waveLineView.setVisibility(View.GONE);
                                mp3.waveLineView.stopAnim();
                                mp3.waveLineView.release();
                            }


                        }
                        audioPopupView.dismiss();
                        dismissAnimation();
                    }
                });
                break;
            case 3://文字
                BasePopupView textPopupView = PopupUtils.showScrollEquipDialog(mContext,3,mTrip,mItem,true);
                textPopupView.findViewById(R.id.tv_close).setOnClickListener(v->{
                    textPopupView.dismiss();
                    dismissAnimation();
                });
                break;
            case 4://图片
                BasePopupView picturePopupView = PopupUtils.showPictureEquipDialog(mContext,3,mTrip,mItem,true);
                picturePopupView.findViewById(R.id.tv_close).setOnClickListener(v->{
                    picturePopupView.dismiss();
                    dismissAnimation();
                });
                break;
            default:
                break;
        }
    }


    /**
     * After a 100 ms delay, fades equip_rl in over 300 ms; the panel becomes fully active only
     * when that fade ends.
     */
    private void showEquipRl() {
        equip_rl.postDelayed(() -> {
            Animation animation = new AlphaAnimation(0.0F, 1.0F);
            // Fill-after holds full opacity until the end callback makes the panel visible.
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
                    // From this point, a late item response redraws the panel directly.
                    equipRlShown = true;

                    // One fade instance drives both buttons, so they appear together over 500 ms;
                    // only continueIv is made visible here.
                    Animation fadeInAnim = AnimationHelper.createFadeAnimation(0, 1, 500);
                    openEquipIv.startAnimation(fadeInAnim);
                    continueIv.setVisibility(View.VISIBLE);
                    continueIv.startAnimation(fadeInAnim);

                    // The background spins with an infinite repeat count for as long as the panel
                    // is shown.
                    Animation rotateAnim = AnimationHelper.createRotateAnimation(10000);
                    rotateAnim.setRepeatCount(Animation.INFINITE);
                    bg.startAnimation(rotateAnim);

                    equip_action.setVisibility(View.VISIBLE);
                    // If mItem has already arrived, this fills the icon now; otherwise it only
                    // sets the notice, and the item response makes the call again.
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
     * May run twice, from the panel fade and from the item response; each run overwrites the same
     * text, image and listeners instead of adding more.
     */
    private void showEquipIcon() {
        // The notice shows only for a positive count on a valid task; for example, equipNum 1 with
        // isValid false hides it.
        if (equipNum > 0 && isValid) {
            change_equip_desc.setVisibility(View.VISIBLE);
            change_equip_desc.setText("您的队伍已获得，不会重复计算");
        } else {
            change_equip_desc.setVisibility(View.GONE);
        }
        if (mTrip != null && mItem != null && package_icon != null) {
            // Set before the switch, so type 5 can replace it.
            equip_action.setText(getContext().getString(R.string.compound_new_equip));
            // Every branch loads the same cover path and differs only in the local fallback icon
            // it passes; type 5 also changes the action text. Any other type leaves the previous
            // image in place.
            switch (mItem.getIntType()) {
                case 0:
                    ImageLoader.loadRoundedImage(getContext(), mTrip.getMyTripModelId(), package_icon, CommonUtil.getImagePath(mItem.getCoverImg(), null, -1),
                            R.drawable.intergration_icon_57_3, R.drawable.intergration_icon_57_3, 0);
                    break;
                case 1:
                    ImageLoader.loadRoundedImage(getContext(), mTrip.getMyTripModelId(), package_icon, CommonUtil.getImagePath(mItem.getCoverImg(), null, -1),
                            R.drawable.video_icon_64_x_38, R.drawable.video_icon_64_x_38, 0);
                    break;
                case 2:
                    ImageLoader.loadRoundedImage(getContext(), mTrip.getMyTripModelId(), package_icon, CommonUtil.getImagePath(mItem.getCoverImg(), null, -1),
                            R.drawable.audio_53_x_33, R.drawable.audio_53_x_33, 0);
                    break;
                case 3:
                    ImageLoader.loadRoundedImage(getContext(), mTrip.getMyTripModelId(), package_icon, CommonUtil.getImagePath(mItem.getCoverImg(), null, -1),
                            R.drawable.text_icon_56_x_32, R.drawable.text_icon_56_x_32, 0);
                    break;
                case 4:
                    ImageLoader.loadRoundedImage(getContext(), mTrip.getMyTripModelId(), package_icon, CommonUtil.getImagePath(mItem.getCoverImg(), null, -1),
                            R.drawable.picture_icon_45_x_50, R.drawable.picture_icon_45_x_50, 0);
                    break;
                case 5:
                    equip_action.setText(getContext().getString(R.string.get_new_equip_piece));
                    ImageLoader.loadRoundedImage(getContext(), mTrip.getMyTripModelId(), package_icon, CommonUtil.getImagePath(mItem.getCoverImg(), null, -1),
                            R.drawable.piece_icon_52_x_37, R.drawable.piece_icon_52_x_37, 0);
                    break;
                default:
                    break;
            }

            // The badge and click handlers are set only here, after mItem is known, which keeps
            // openEquip and showExchange from ever seeing a null item.
            showExchange();

            openEquipIv.setOnClickListener(v->openEquip());
            icon_container.setOnClickListener(v->openEquip());

        }
    }

    /**
     * 设置"兑"标识的显示
     */
    private void showExchange() {
        // Needs mItem set; only showEquipIcon calls it, after its null check. Example: canExchange
        // true and active false show the already-exchanged badge, the same state updateDialog sets
        // after a use message.
        if (mItem.canExchange) {
            if (mItem.active) {//未兑换
                CommonUtil.showLocalImage(mContext, iv_new_equip_exchange, R.drawable.not_exchanged_small);
            } else {
                CommonUtil.showLocalImage(mContext, iv_new_equip_exchange, R.drawable.already_exchanged_small);
            }
            iv_new_equip_exchange.setVisibility(View.VISIBLE);
        } else {
            iv_new_equip_exchange.setVisibility(View.GONE);
        }
    }


}
