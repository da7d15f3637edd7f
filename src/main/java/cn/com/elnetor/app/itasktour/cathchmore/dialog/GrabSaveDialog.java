/*
 * Shows a full-screen rescue dialog for one fugitive: holding the button starts a five-second
 * countdown that sends a rescue request at zero and then closes the dialog. A touch listener on
 * the background image calls actionDown and actionUp. The end of the press scale animation starts
 * the ring animator and the timeHandler countdown, and a release resets everything to the idle
 * state. While rescue is allowed, voiceHandler vibrates and plays a sound once a second.
 * updateView lets the caller switch between the enabled and disabled states at any time, aborting
 * a countdown in progress, and dismiss stops both handler loops.
 */
package cn.com.elnetor.app.itasktour.cathchmore.dialog;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.cathchmore.view.CirclePercentView;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.SoundManager;
import cn.com.elnetor.app.itasktour.view.xtoast.XToastUtil;

import com.airbnb.lottie.LottieAnimationView;
import com.blankj.utilcode.util.SpanUtils;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.HttpRequestHelper;
import app.net.ApiCallback;

/**
 * 进行营救
 */

public class GrabSaveDialog extends Dialog {
    private Activity mActivity;
    private TripBean mTrip;
    private TeamInfoBean mTeam;
    private long fugitiveId;
    private String oid;
    private CircleImageView avatar;
    private LinearLayout nickNameLl;
    private TextView save_intro_name, save_intro, time, oidTv;
    private ImageView saveBacIv, saveFrontShape, cancel;
    private RelativeLayout saveFrontRl;
    private CirclePercentView cicrlePercent;
    private LottieAnimationView arrow_white_left, arrow_white_right;

    private String name;
    private String image;
    private boolean isCanSave;
    /**
     * Seconds left in the countdown, shown by timeHandler and decremented once per tick; every
     * abort path puts it back to 5 so the next press starts from the full count.
     */
    private int progress = 5;
    private Vibrator vibrator;
    /**
     * True from the end of the press animation until release or abort; updateView reads it so it
     * doesn't overwrite the "救援中..." text while a countdown runs.
     */
    private boolean isSaving;


    /**
     * Kept so that actionUp and updateView can cancel the ring animation that setData started.
     */
    private ObjectAnimator animator;
    /**
     * Text shown in save_intro when rescue is not allowed; assigned by the nine-argument
     * constructor before initViews reads it.
     */
    private String msg;

    /**
     * Views are inflated and filled in here, so the dialog is fully set up, and the voice loop may
     * already be running, before show() is called.
     */
    public GrabSaveDialog(Activity activity, TripBean trip, TeamInfoBean team, long fugitiveId, String name, String oid, String image, boolean isCanSave) {
        super(activity, R.style.CustomeDialog);
        this.mActivity = activity;
        this.mTrip = trip;
        this.mTeam = team;
        this.fugitiveId = fugitiveId;
        this.image = image;//头像
        this.name = name;  //昵称
        this.oid = oid;    //编号
        this.isCanSave = isCanSave;
        initViews();
    }

    private void initViews() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_grab_save, null);
        Window window = getWindow();
        // Without clearing the decor padding, the MATCH_PARENT size below would still leave a
        // margin around the content.
        window.getDecorView().setPadding(0, 0, 0, 0); //消除边距
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        setContentView(contentView, layoutParams);
        avatar = contentView.findViewById(R.id.avatar);
        nickNameLl = contentView.findViewById(R.id.nickNameLl);
        oidTv = contentView.findViewById(R.id.oidTv);
        save_intro = contentView.findViewById(R.id.save_intro);
        save_intro_name = contentView.findViewById(R.id.save_intro_name);
        time = contentView.findViewById(R.id.time);
        saveBacIv = contentView.findViewById(R.id.saveBacIv);
        saveFrontShape = contentView.findViewById(R.id.saveFrontShape);
        cancel = contentView.findViewById(R.id.cancel);
        saveFrontRl = contentView.findViewById(R.id.saveFrontRl);
        cicrlePercent = contentView.findViewById(R.id.cicrlePercent);
        arrow_white_left = contentView.findViewById(R.id.arrow_white_left);
        arrow_white_right = contentView.findViewById(R.id.arrow_white_right);

        //设置编号背景
        oidTv.setBackgroundResource(R.drawable.oid_fuguitive_bac_shape);

        // The enabled state shows the arrows, uses the active drawables, attaches the press
        // listener and starts the feedback loop; the disabled state greys the button out and
        // attaches no listener.
        if (isCanSave) {
            arrow_white_left.setVisibility(View.VISIBLE);
            arrow_white_right.setVisibility(View.VISIBLE);
            saveBacIv.setImageResource(R.drawable.save_bac_shape);
            saveFrontShape.setImageResource(R.drawable.save_front_shape);
            saveBacIv.setEnabled(true);
            saveBacIv.setOnTouchListener(buttonListener);
            voiceHandler.sendEmptyMessage(1);
        } else {
            arrow_white_left.setVisibility(View.INVISIBLE);
            arrow_white_right.setVisibility(View.INVISIBLE);
            saveBacIv.setImageResource(R.drawable.save_bac_shape_unuse);
            saveFrontShape.setImageResource(R.drawable.save_front_shape_unuse);
            saveBacIv.setEnabled(false);
        }

        // Blocks the default back and outside-touch dismissal; the close icon and the overridden
        // onBackPressed still close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        cancel.setOnClickListener(v -> this.dismiss());
        if (isCanSave) {
            nickNameLl.setVisibility(View.VISIBLE);
            save_intro_name.setText("「" + name + "」");
            oidTv.setText(oid);
            save_intro.setText("可被救援");
        } else {
            nickNameLl.setVisibility(View.GONE);
            save_intro.setText(msg);
        }

        Glide.with(mActivity)
                .load(CommonUtil.getImagePath(image, null, -1))
                .placeholder(R.drawable.ic_default_head)
                .into(avatar);
    }


    @SuppressLint("ClickableViewAccessibility")
    private View.OnTouchListener buttonListener = (v, event) -> {
        int actionID = event.getAction();
        if (actionID == MotionEvent.ACTION_DOWN) {
            actionDown();
        }
        if (actionID == MotionEvent.ACTION_UP || actionID == MotionEvent.ACTION_CANCEL) {
            actionUp();
        }
        return true;
    };

    /**
     * Scales the ring up to 1.2 and the button down to 0.8 over 150 ms, and fillAfter keeps the
     * pressed sizes. Only the ring animation carries the listener, so the countdown starts when
     * that animation ends.
     */
    private void actionDown() {
        //按下圆变大动画
        ScaleAnimation sa = new ScaleAnimation(1, 1.2f, 1, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        sa.setDuration(150);
        sa.setFillAfter(true);
        saveBacIv.startAnimation(sa);
        //按下动画 按钮变小动画
        ScaleAnimation sa1 = new ScaleAnimation(1, 0.8f, 1, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        sa1.setDuration(150);
        sa1.setFillAfter(true);
        saveFrontRl.startAnimation(sa1);
        sa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setData();

                isSaving = true;
                nickNameLl.setVisibility(View.GONE);
                save_intro.setText("救援中...");
                time.setVisibility(View.VISIBLE);
                timeHandler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Returns to the idle state: it stops the ring, drops the pending countdown tick, restores the
     * name, number and "可被救援" text, and reverses the press scaling.
     */
    private void actionUp() {
        if (animator != null) {
            animator.cancel();
        }
        timeHandler.removeMessages(1);
        isSaving = false;
        nickNameLl.setVisibility(View.VISIBLE);
        save_intro_name.setText("「" + name + "」");
        oidTv.setText(oid);
        save_intro.setText("可被救援");
        time.setVisibility(View.INVISIBLE);
        progress = 5;
        cicrlePercent.setPercentage(0f);
        //抬起圆变小
        ScaleAnimation sa = new ScaleAnimation(1.2f, 1, 1.2f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        sa.setDuration(150);
        sa.setFillAfter(true);
        saveBacIv.startAnimation(sa);
        //抬起按钮变大
        ScaleAnimation sa1 = new ScaleAnimation(0.8f, 1, 0.8f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        sa1.setDuration(150);
        sa1.setFillAfter(true);
        saveFrontRl.startAnimation(sa1);
    }

    /**
     * Each message renders "还需 N 秒" with N highlighted, then either finishes or schedules the next
     * tick one second later.
     */
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                SpanUtils.with(time)
                        .append("还需 ")
                        .append(String.valueOf(progress))
                        .setForegroundColor(Color.parseColor("#F55286"))
                        .append(" 秒")
                        .create();
                // Starting from 5, the ticks show 5, 4, 3, 2, 1, 0 one second apart, so the
                // request goes out about five seconds after the countdown begins. dismiss then
                // clears anything still queued.
                if (progress == 0) {
                    saveFugitive();
                    dismiss();
                } else {
                    progress -= 1;
                    timeHandler.sendEmptyMessageDelayed(1, 1000);
                }
            }
        }
    };

    /**
     * Sends the fugitive, trip and team ids. Toasts go to mActivity because the dialog is
     * dismissed right after this call, before any callback arrives.
     */
    private void saveFugitive() {
        HttpRequestHelper.getInstance().rescueFugitive(fugitiveId, mTrip.getId(), mTeam.getId(), new ApiCallback() {
            @Override
            public void onSuccess(String response, String url, int errorCode) {
                try {
                    JSONObject obj = new JSONObject(response);
                    int code = obj.optInt("code");
                    // Only codes 0 and -1 produce a toast; any other code is silently ignored, and
                    // a body that is not JSON only prints a stack trace.
                    if (code == 0) {
                        XToastUtil.showTraceTextToast(mActivity, "救援成功");
                    } else if (code == -1) {
                        String message = obj.optString("message");
                        XToastUtil.showTraceTextToast(mActivity, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String url, String errorCode, int status) {
                XToastUtil.showTraceTextToast(mActivity, "救援失败");
            }

            @Override
            public void onBadNetwork(String url) {
                XToastUtil.showTraceTextToast(mActivity, "网络请求错误");
            }

            @Override
            public void onRequest(String url, boolean isSucess, boolean finish) {

            }
        });
    }

    @Override
    public void dismiss() {
        // Removing both message types after closing stops the self-rescheduling loops; otherwise
        // vibration and sound would keep repeating once a second with no dialog on screen.
        super.dismiss();
        timeHandler.removeMessages(1);
        voiceHandler.removeMessages(1);
    }

    /**
     * ObjectAnimator drives the view's "percentage" property through setPercentage from 0 to 1000
     * over 25 seconds; the abort paths cancel it and reset the value to 0.
     */
    private void setData() {
        animator = ObjectAnimator.ofFloat(cicrlePercent, "percentage", 0F, 1000F);
        animator.setDuration(25000L);
        animator.start();
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // 隐藏虚拟按键并全屏
        this.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_IMMERSIVE |
                        View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    public int getFugitiveId() {
        // Narrows the stored long id to an int for callers.
        return (int) fugitiveId;
    }

    /**
     * Lets the caller change whether rescue is allowed while the dialog is open, passing the text
     * to show when it is not allowed.
     */
    public void updateView(boolean isCanSave, String msg) {
        if (isCanSave) {
            // During a countdown the in-progress text stays, and only the button appearance and
            // listener are refreshed.
            if (!isSaving) {
                nickNameLl.setVisibility(View.VISIBLE);
                save_intro_name.setText("「" + name + "」");
                oidTv.setText(oid);
                save_intro.setText("可被救援");
            }

            arrow_white_left.setVisibility(View.VISIBLE);
            arrow_white_right.setVisibility(View.VISIBLE);
            saveBacIv.setImageResource(R.drawable.save_bac_shape);
            saveFrontShape.setImageResource(R.drawable.save_front_shape);
            saveBacIv.setEnabled(true);
            saveBacIv.setOnTouchListener(buttonListener);
            // The check keeps a second loop from starting, which would otherwise double the rate
            // of vibration and sound.
            if (!voiceHandler.hasMessages(1)) {
                voiceHandler.sendEmptyMessage(1);
            }

        } else {
            // An active countdown is aborted the same way as a release, except that the disabled
            // text below replaces the name and number.
            if (isSaving) {
                if (animator != null) {
                    animator.cancel();
                }
                isSaving = false;
                time.setVisibility(View.INVISIBLE);
                progress = 5;
                cicrlePercent.setPercentage(0f);
                //抬起圆变小
                ScaleAnimation sa = new ScaleAnimation(1.2f, 1, 1.2f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                sa.setDuration(150);
                sa.setFillAfter(true);
                saveBacIv.startAnimation(sa);
                //抬起按钮变大
                ScaleAnimation sa1 = new ScaleAnimation(0.8f, 1, 0.8f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                sa1.setDuration(150);
                sa1.setFillAfter(true);
                saveFrontRl.startAnimation(sa1);
            }

            nickNameLl.setVisibility(View.GONE);
            save_intro.setText(msg);
            timeHandler.removeMessages(1);
            voiceHandler.removeMessages(1);
            arrow_white_left.setVisibility(View.INVISIBLE);
            arrow_white_right.setVisibility(View.INVISIBLE);
            saveBacIv.setImageResource(R.drawable.save_bac_shape_unuse);
            saveFrontShape.setImageResource(R.drawable.save_front_shape_unuse);
            // A disabled view does not pass touches to its OnTouchListener, so no new press can
            // start until the view is enabled again.
            saveBacIv.setEnabled(false);
        }
    }

    /**
     * Same as the other constructor, but it also takes the message for the disabled state; msg is
     * assigned before initViews because initViews shows it in the disabled branch.
     */
    public GrabSaveDialog(Activity activity, TripBean trip, TeamInfoBean team, long fugitiveId, String name, String oid, String image, boolean isCanSave, String msg) {
        super(activity, R.style.CustomeDialog);
        this.mActivity = activity;
        this.mTrip = trip;
        this.mTeam = team;
        this.fugitiveId = fugitiveId;
        this.image = image;
        this.name = name;
        this.oid = oid;
        this.isCanSave = isCanSave;
        this.msg = msg;
        initViews();
    }

    /**
     * Each message vibrates for 40 ms, plays a sound and posts itself again after 1000 ms, so the
     * loop runs until dismiss or updateView removes its message.
     */
    private Handler voiceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(40);
            SoundManager.getInstance(mActivity).playSound(8);
            voiceHandler.sendEmptyMessageDelayed(1, 1000);
        }
    };

}
