/*
 * Shows a full-screen dialog for a captured piece of equipment: a rotating background, a card that
 * slides in, and the equipment image loaded half a second later. Tapping the root or the icon
 * hides the click-screen hint and opens a follow-up task dialog, chosen by the play mode. The
 * dialog registers with EventBus when shown and unregisters in onStop. A TaskDialogDismiss event,
 * or the back key, fades out the texts and plays a shrinking exit animation. When that animation
 * ends it plays a sound, posts a RadarMantleEvent and dismisses the dialog. A traceType of 1
 * switches the target views and the pivot source used by these animations.
 */
package cn.com.elnetor.app.itasktour.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.cathchmore.activity.GrabTraceActivity;
import cn.com.elnetor.app.itasktour.funbase.RadarMantleEvent;
import cn.com.elnetor.app.itasktour.funbase.TaskDialogDismiss;
import cn.com.elnetor.app.itasktour.funbase.TraceEquipBean;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.DensityUtil;
import cn.com.elnetor.app.itasktour.util.AnimationHelper;
import cn.com.elnetor.app.itasktour.util.ImageLoader;
import cn.com.elnetor.app.itasktour.util.SoundManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 抓捕装备弹框
 */
public class GrabEquipTraceDialog extends Dialog {

    private RelativeLayout rl, info_rl;
    private RelativeLayout rl_root;
    private ImageView package_icon, radarIv;
    private ImageView tracker_package_iv;
    private RelativeLayout tracker_package, fugitives_package;
    private ImageView bg;
    private TextView equip_action;
    private TextView jobTv;
    private RelativeLayout icon_container;
    private TextView click_screen_tv;
    private ImageView iv_new_equip_exchange;

    private Context mContext;
    /**
     * Supplies the image path loaded into package_icon and is passed on to whichever task dialog
     * opens.
     */
    private TraceEquipBean.DataBean dataBean;
    /**
     * The value 1 selects fugitives_package and GrabTraceActivity.position; any other value
     * selects tracker_package and trackerPosition.
     */
    private int traceType;
    /**
     * Holds the exit AnimationSet once it is built, so dismissAnimation can refuse to build
     * another after this one has started.
     */
    private AnimationSet set;

    /**
     * Compared case-insensitively with "zombie"; null or any other value leads to TaskDialog.
     */
    private String tracePlayModelType; //游戏模式类型
    private long myTripModelId;

    /**
     * Window coordinates filled by getLocationInWindow; initViews and taskDialogDismiss both write
     * into them.
     */
    private int[] firstPoint = new int[2];
    private int[] endPoint = new int[2];

    public GrabEquipTraceDialog(Context context, TraceEquipBean.DataBean dataBean, int type,
                                String tracePlayModelType, long myTripModelId) {
        super(context, R.style.CustomeDialog);
        mContext = context;
        this.dataBean = dataBean;
        traceType = type;
        this.tracePlayModelType = tracePlayModelType;
        this.myTripModelId = myTripModelId;
        // Cancelable, yet onBackPressed below skips super, so the back key runs the exit animation
        // instead of cancelling at once.
        setCancelable(true);
        // Views are built here in the constructor, so every view field is set before show or
        // onCreate run.
        initViews();
    }

    private Animation createAnimation() {

        float toX;
        float toY;
        if (traceType == 1) {
            toX = endPoint[0] - firstPoint[0] + DensityUtil.dpToPx(mContext, 20) + 20;
            toY = endPoint[1] - firstPoint[1] - DensityUtil.dpToPx(mContext, 80);
        } else {
            toX = endPoint[0] - firstPoint[0] + DensityUtil.dpToPx(mContext, 20);
            toY = endPoint[1] - firstPoint[1] - DensityUtil.dpToPx(mContext, 80);
        }
        AnimationSet set = new AnimationSet(false);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, toX, 0, toY);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.8f);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0.3f,
                1, 0.3f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        set.addAnimation(scaleAnimation);
        set.addAnimation(translateAnimation);
        set.addAnimation(alphaAnimation);
        set.setDuration(1000);
        set.setFillAfter(false);
        set.setRepeatCount(0);
        return set;

    }

    /**
     * Builds the exit animation, starts it on rl right away and returns it so the caller can
     * attach a listener. Returns null once the stored set has started, which is how repeated back
     * presses or events are ignored.
     */
    private Animation dismissAnimation() {
        if (set != null && set.hasStarted()) {
            return null;
        }
        Animation misson_scale;
        if (traceType == 1) { //匪徒
            // The pivot is a pixel point relative to rl's top-left, not a fraction: with position
            // (100, 200) the card shrinks to half size toward (121, 246).
            misson_scale = new ScaleAnimation(1, 0.5f,
                    1, 0.5f,
                    GrabTraceActivity.position[0] * 1.21f, GrabTraceActivity.position[1] * 1.23f);
        } else {
            misson_scale = new ScaleAnimation(1, 0.5f,
                    1, 0.5f,
                    GrabTraceActivity.trackerPosition[0] * 1.2f, GrabTraceActivity.trackerPosition[1] * 1.23f);
        }
        misson_scale.setRepeatCount(0);
        misson_scale.setFillAfter(true);


        // The set's setDuration(1000) below is applied to its children, so this fade also runs for
        // 1000 ms.
        Animation alphaAnimation = new AlphaAnimation(1, 0.8f);
        alphaAnimation.setDuration(800);
        set = new AnimationSet(false);
        set.setFillAfter(false);
        set.addAnimation(misson_scale);
        set.addAnimation(alphaAnimation);
        set.setDuration(1000);
        rl.startAnimation(set);
        return set;

    }

    /**
     * Returns a new two-element array holding the view's x and y in window coordinates.
     */
    private int[] getLocationXY(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location;
    }

    /**
     * 初始化ui
     */
    private void initViews() {

        // Inflated with a null parent, so layout_ attributes on the layout's root element are not
        // applied.
        View mainView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_trace_equip, null);
        setContentView(mainView);

        rl = (RelativeLayout) mainView.findViewById(R.id.rl);
        bg = (ImageView) mainView.findViewById(R.id.equip_bg);
        equip_action = (TextView) mainView.findViewById(R.id.equip_action);
        jobTv = (TextView) mainView.findViewById(R.id.jobTv);
        icon_container = (RelativeLayout) mainView.findViewById(R.id.icon_container);
        iv_new_equip_exchange = (ImageView) mainView.findViewById(R.id.iv_new_equip_exchange);
        click_screen_tv = (TextView) mainView.findViewById(R.id.click_screen_tv);
        info_rl = (RelativeLayout) mainView.findViewById(R.id.info_rl);
        tracker_package = (RelativeLayout) mainView.findViewById(R.id.tracker_package);
        fugitives_package = (RelativeLayout) mainView.findViewById(R.id.fugitives_package);
        rl_root = (RelativeLayout) mainView.findViewById(R.id.rl_root);

        package_icon = (ImageView) mainView.findViewById(R.id.package_icon);
        tracker_package_iv = (ImageView) mainView.findViewById(R.id.tracker_package_iv);
        radarIv = (ImageView) mainView.findViewById(R.id.radarIv);

        CommonUtil.setViewBackground(mContext, icon_container, R.mipmap.trace_bg_item_package_selected);
        if (traceType == 1) { //匪徒
            firstPoint = getLocationXY(info_rl);
            endPoint = getLocationXY(fugitives_package);
        } else {
            firstPoint = getLocationXY(info_rl);
            endPoint = getLocationXY(tracker_package);
        }

        // A tap anywhere on the root opens the task dialog; showTaskDialog itself limits this to
        // the first tap.
        rl_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTaskDialog();
            }
        });

        icon_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Repeat count INFINITE keeps the background's rotation looping for as long as the dialog
        // is up.
        Animation animation = AnimationHelper.createRotateAnimation(10000);
        animation.setRepeatCount(Animation.INFINITE);
        bg.startAnimation(animation);

        //显示抓捕卡片动画
        AnimationHelper.slideInFromOffsetWithListener(rl, 800, 0, null, 0.2f);
        // The image loads 500 ms after the slide-in starts, while the 800 ms slide is still
        // running. Its path comes from dataBean.getImage(), and the same drawable is passed for
        // both fallback arguments.
        rl.postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageLoader.loadRoundedImage(
                        mContext, myTripModelId, package_icon,
                        CommonUtil.getImagePath(dataBean.getImage(), null, -1),
                        R.drawable.text_icon_56_x_32, R.drawable.text_icon_56_x_32, 0);
            }
        }, 500);
        // Replaces the empty listener set above, so tapping the icon opens the task dialog just as
        // tapping the root does.
        icon_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTaskDialog();
            }
        });

    }

    /**
     * Acts only while click_screen_tv is visible, and hides it first. The follow-up dialog
     * therefore opens once, even if both the root and the icon are tapped.
     */
    private void showTaskDialog() {
        if (click_screen_tv.getVisibility() == View.VISIBLE) {
            click_screen_tv.setVisibility(View.GONE);
            // A dim amount of 0 stops this window from darkening the screen behind it while the
            // task dialog is up.
            getWindow().setDimAmount(0f);
            // Calling equalsIgnoreCase on the literal keeps a null mode from throwing.
            if ("zombie".equalsIgnoreCase(tracePlayModelType)) { //战争病毒
                Dialog taskDialog = new InfectTaskDialog(getContext(), dataBean, traceType, new InfectTaskDialog.OnEquipClickListener() {
                    @Override
                    public void onUse() {
                    }

                    @Override
                    public void onItemClick() {
                        if (mOnEquipItemClickListener != null) {

                        }
                    }
                });
                taskDialog.show();
                taskDialog.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
            } else { //匪徒抓捕
                Dialog taskDialog = new TaskDialog(getContext(), dataBean, traceType, new TaskDialog.OnEquipClickListener() {
                    @Override
                    public void onUse() {
                    }

                    @Override
                    public void onItemClick() {
                        if (mOnEquipItemClickListener != null) {

                        }
                    }
                });
                taskDialog.show();
                taskDialog.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }


    /**
     * Back never cancels the dialog directly. It runs the same exit path as a posted
     * TaskDialogDismiss, calling the handler without going through EventBus.
     */
    @Override
    public void onBackPressed() {
        TaskDialogDismiss taskDialogDismiss = new TaskDialogDismiss();
        taskDialogDismiss(taskDialogDismiss);
    }

    /**
     * Runs on the first show, after initViews, and sets the window's width and height to the
     * display's, which makes the dialog full screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Display d = getWindow().getWindowManager().getDefaultDisplay();  //为获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        p.height = d.getHeight();
        p.width = d.getWidth();
        getWindow().setAttributes(p);     //设置生效
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Stored by setOnEquipItemClickListener and checked for null in the task dialogs' item
     * callbacks.
     */
    private OnEquipItemClickListener mOnEquipItemClickListener;

    public void setOnEquipItemClickListener(OnEquipItemClickListener equipItemClickListener) {
        this.mOnEquipItemClickListener = equipItemClickListener;
    }

    /**
     * Registers after super.show(), and onStop unregisters when the dialog is dismissed. EventBus
     * rejects a second registration of the same subscriber, so show must not be called again
     * before then.
     */
    @Override
    public void show() {
        super.show();
        EventBus.getDefault().register(this);
    }

    /**
     * Delivered on the main thread because it starts animations and changes visibility. The three
     * 200 ms fades run alongside the 1000 ms exit animation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void taskDialogDismiss(TaskDialogDismiss taskDialogDismiss) {
        jobTv.startAnimation(AnimationHelper.createFadeAnimation(1f, 0, 200));
        equip_action.startAnimation(AnimationHelper.createFadeAnimation(1f, 0, 200));
        click_screen_tv.startAnimation(AnimationHelper.createFadeAnimation(1f, 0, 200));
        info_rl.getLocationInWindow(firstPoint);
        radarIv.getLocationInWindow(endPoint);
        Animation animation = dismissAnimation();
        // Null means an exit animation has already started, so a repeated back press or event
        // returns here before adding a second listener.
        if (animation == null) {
            return;
        }
        // The end callback is the only place that dismisses, so the dialog closes only when the
        // exit animation finishes.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                info_rl.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animation.cancel();
                info_rl.setVisibility(View.GONE);
                // The sound plays and RadarMantleEvent is posted before dismiss triggers onStop
                // and unregisters this subscriber.
                SoundManager.getInstance(mContext).playSoundEffect(19);
                EventBus.getDefault().post(new RadarMantleEvent());
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // dismissAnimation has already started this set on rl; here it also runs on info_rl,
        // carrying the listener attached above.
        info_rl.startAnimation(animation);
    }


    /**
     * 抓捕装备点击监听
     */
    public interface OnEquipItemClickListener {
        void OnEquipItemClick(String packageId);
    }
}
