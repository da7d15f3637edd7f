/*
 * Full-screen dialog that presents a traced piece of equipment. It slides the card in, spins the
 * background and loads the package icon after a short delay. The first tap on the root or the icon
 * hides the "click screen" hint and opens a TaskDialog on top. A back press or a TaskDialogDismiss
 * event fades the texts, shrinks the card toward a position stored in TraceActivity, and then,
 * when the animation ends, plays a sound, posts RadarMantleEvent and dismisses. EventBus
 * registration runs from show() to onStop().
 */
package cn.com.elnetor.app.itasktour.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.catchone.activity.TraceActivity;
import cn.com.elnetor.app.itasktour.funbase.RadarMantleEvent;
import cn.com.elnetor.app.itasktour.funbase.TaskDialogDismiss;
import cn.com.elnetor.app.itasktour.funbase.TraceEquipBean;
import cn.com.elnetor.app.itasktour.util.AnimationHelper;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.DensityUtil;
import cn.com.elnetor.app.itasktour.util.ImageLoader;
import cn.com.elnetor.app.itasktour.util.SoundManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EquipTraceDialog extends Dialog {
    private ImageView bg;
    private RelativeLayout rl;
    private Context mContext;
    private TextView equip_action;
    private TextView jobTv;
    private RelativeLayout icon_container;
    private TraceEquipBean.DataBean dataBean;
    private AnimationSet set;
    /**
     * Window coordinates of info_rl and of the target package view. createAnimation reads them to
     * work out its travel distance.
     */
    private int[] firstPoint = new int[2];
    private int[] endPoint = new int[2];
    private OnEquipItemClickListener mOnEquipItemClickListener;
    private RelativeLayout info_rl;
    private ImageView iv_new_equip_exchange;
    private TextView click_screen_tv;
    private TaskDialog taskDialog;
    /**
     * A value of 1 selects the fugitives package and TraceActivity.position; any other value uses
     * the tracker package and TraceActivity.trackerPosition.
     */
    private int traceType;
    private RelativeLayout tracker_package;
    private RelativeLayout fugitives_package;
    private RelativeLayout rl_root;
    private ImageView package_icon;
    private ImageView tracker_package_iv;
    private ImageView radarIv;
    private long myTripModelId;

    public EquipTraceDialog(Context context, TraceEquipBean.DataBean dataBean, int traceType, long myTripModelId) {
        super(context, R.style.CustomeDialog);
        this.mContext = context;
        this.dataBean = dataBean;
        this.traceType = traceType;
        this.myTripModelId = myTripModelId;
        setCancelable(true);
        initViews();
    }

    public void setOnEquipItemClickListener(OnEquipItemClickListener onEquipItemClickListener) {
        this.mOnEquipItemClickListener = onEquipItemClickListener;
    }

    private Animation createAnimation() {
        float toXScale = 0.3f;
        float toYScale = 0.3f;

       // Horizontal travel is the gap between the two points plus 20 dp, with 20 px more for
       // traceType 1. For example, 600 − 100 + 60 (20 dp at 3× density) gives 560, or 580 for
       // traceType 1.
       float toX = traceType==1? endPoint[0] - firstPoint[0]+DensityUtil.dp2px(mContext,20)+20:
                endPoint[0] - firstPoint[0]+DensityUtil.dp2px(mContext,20);

        // Vertical travel is the gap between the two points minus 80 dp, so the card ends up above
        // the target's top edge.
        float toY = endPoint[1] - firstPoint[1] - DensityUtil.dp2px(mContext, 80);
        AnimationSet animationSet = new AnimationSet(false);

        // Shrinks to 30% around the view's own centre while the translate moves it.
        ScaleAnimation translateAnimation = new ScaleAnimation(1.0f, toXScale, 1.0f, toYScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        // 位移动画
        TranslateAnimation translate_ani = new TranslateAnimation(0, toX, 0, toY);

        // 透明度
        AlphaAnimation alpha = new AlphaAnimation(1, 0.8f);

        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(translate_ani);
        animationSet.addAnimation(alpha);

        // A duration set on the AnimationSet is pushed down to all three children, so scale, move
        // and fade all finish together after one second.
        animationSet.setDuration(1000);
        animationSet.setFillAfter(false);
        animationSet.setRepeatCount(0);
        return animationSet;
    }

    private Animation dismissAnimation() {
        // hasStarted stays true after the set has ended, so once the exit animation has begun,
        // every later call returns null. The caller then does nothing, which ignores repeated back
        // presses or events.
        if (set != null && set.hasStarted()) {
            return null;
        }
        float toXScale = 0.5f;
        float toYScale = 0.5f;
        Animation translateAnimation = null;
        if (traceType == 1) {
            // Pivot values are absolute pixels taken from the static position arrays in
            // TraceActivity, scaled per axis; the card therefore shrinks toward that point instead
            // of its centre.
            translateAnimation = new ScaleAnimation(1.0f, toXScale, 1.0f, toYScale, TraceActivity.position[0] * 1.21f, TraceActivity.position[1] * 1.23f);
        } else {
            translateAnimation = new ScaleAnimation(1.0f, toXScale, 1.0f, toYScale, TraceActivity.trackerPosition[0] * 1.20f, TraceActivity.trackerPosition[1] * 1.23f);
        }

        translateAnimation.setRepeatCount(0);
        translateAnimation.setFillAfter(true);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.8f);
        alphaAnimation.setDuration(800);

        set = new AnimationSet(false);
        set.setFillAfter(false);
        set.addAnimation(translateAnimation);
        set.addAnimation(alphaAnimation);
        set.setDuration(1000);
        // The same set is started on rl here and then started on info_rl by the caller.
        rl.startAnimation(set);


        return set;
    }

    private int[] getLocationXY(View view) {
        int[] location = new int[2];
        // The results are window coordinates and depend on the view having been laid out at the
        // moment of the call.
        view.getLocationInWindow(location);
        return location;
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_trace_equip, null);
        setContentView(view);

        rl = view.findViewById(R.id.rl);
        bg = view.findViewById(R.id.equip_bg);
        equip_action = view.findViewById(R.id.equip_action);
        jobTv = view.findViewById(R.id.jobTv);
        icon_container = view.findViewById(R.id.icon_container);
        iv_new_equip_exchange = view.findViewById(R.id.iv_new_equip_exchange);
        click_screen_tv = view.findViewById(R.id.click_screen_tv);
        info_rl = view.findViewById(R.id.info_rl);
        tracker_package = view.findViewById(R.id.tracker_package);
        fugitives_package = view.findViewById(R.id.fugitives_package);
        rl_root = view.findViewById(R.id.rl_root);
        package_icon = view.findViewById(R.id.package_icon);
        tracker_package_iv = view.findViewById(R.id.tracker_package_iv);
        radarIv = view.findViewById(R.id.radarIv);

        // The icon container always gets the selected-package background, whatever traceType is.
        CommonUtil.setViewBackground(mContext, icon_container, R.mipmap.trace_bg_item_package_selected);

        // Both branches measure info_rl as the start point and differ only in the target package
        // view.
        if (traceType == 1) {
            firstPoint = this.getLocationXY(info_rl);
            endPoint = this.getLocationXY(fugitives_package);
        } else {
            firstPoint = this.getLocationXY(info_rl);
            endPoint = this.getLocationXY(tracker_package);
        }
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

        // The background rotates once every 10 seconds and repeats without end, until the dialog
        // goes away.
        Animation rotateAnimation = AnimationHelper.createRotateAnimation(10000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        bg.startAnimation(rotateAnimation);

        // The card slides in over 800 ms. The icon load is delayed 500 ms so it arrives while the
        // slide-in is still running.
        AnimationHelper.slideInFromOffsetWithListener(rl, 800, 0, null, 0.2f);
        rl.postDelayed(new Runnable() {
            @Override
            public void run() {
                // dataBean must be non-null here, since its image path is read when the delayed
                // runnable fires.
                ImageLoader.loadRoundedImage(mContext, myTripModelId, package_icon,
                        CommonUtil.getImagePath(dataBean.getImage(), null, -1),
                        R.drawable.text_icon_56_x_32, R.drawable.text_icon_56_x_32, 0);

            }
        }, 500);

        // This listener replaces the empty one set earlier on icon_container, so tapping the icon
        // also opens the task dialog.
        icon_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTaskDialog();
            }
        });
    }

    private void showTaskDialog() {
        // click_screen_tv acts as a one-shot guard: it is hidden on the first tap, so later taps
        // on the root or the icon do not open a second TaskDialog.
        if (click_screen_tv.getVisibility() == View.VISIBLE) {
            click_screen_tv.setVisibility(View.GONE);
            // Removes this dialog's own background dim while the task dialog is shown above it.
            this.getWindow().setDimAmount(0);
            taskDialog = new TaskDialog(getContext(), dataBean, traceType, new TaskDialog.OnEquipClickListener() {
                @Override
                public void onItemClick() {
                    if (mOnEquipItemClickListener != null) {
                    }
                }

                @Override
                public void onUse() {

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

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        // The back press does not call super. It runs the same animated exit as the event, and the
        // actual dismiss happens when the animation ends.
        taskDialogDismiss(new TaskDialogDismiss());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // Sizes the window to the full display width and height so the overlay covers the screen.
        attributes.height = display.getHeight();
        attributes.width = display.getWidth();
        getWindow().setAttributes(attributes);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void show() {
        super.show();
        // Registration happens after super.show() and is undone in onStop, so dismiss events are
        // only received while the dialog is on screen.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void taskDialogDismiss(TaskDialogDismiss event) {
        // Hint and label texts fade out over 200 ms, in parallel with the shrink animation.
        jobTv.startAnimation(AnimationHelper.createFadeAnimation(1, 0, 200));
        equip_action.startAnimation(AnimationHelper.createFadeAnimation(1, 0, 200));
        click_screen_tv.startAnimation(AnimationHelper.createFadeAnimation(1, 0, 200));
        info_rl.getLocationInWindow(firstPoint);
        radarIv.getLocationInWindow(endPoint);
        Animation dismissAnimation = dismissAnimation();
        // null means an exit animation is already running or has already run, so this call adds
        // nothing.
        if (dismissAnimation == null) {
            return;
        }
        dismissAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                info_rl.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animation.cancel();
                info_rl.setVisibility(View.GONE);
                // Sound effect 19, the RadarMantleEvent post and the dismiss all wait until the
                // shrink animation has finished.
                SoundManager.getInstance(mContext).playSoundEffect(19);
                EventBus.getDefault().post(new RadarMantleEvent());
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        info_rl.startAnimation(dismissAnimation);
    }

    public interface OnEquipItemClickListener {
        /**
         * Defines a single callback that receives a result string. showTaskDialog checks whether a
         * listener is set.
         */
        void OnEquipItemClick(String result);
    }

}
