/*
 * Shows a non-cancelable result card for one fugitive at the end of a chase: caught or infected
 * (style 1), escaped (style 2), safe zone closed (style 3), or rule violation (style 4, with a
 * reason picked by resultType). The constructor does all the work through initViews. It fills
 * texts and avatars from its arguments and the trip's play mode, sizes the window, vibrates, plays
 * sounds and runs a staged entry animation. The button label and the EventBus event posted on
 * click follow the same style, mode and remaining-fugitive count, so the two branch trees must be
 * changed together. In zombie mode an infected player also gets a delayed join event that
 * dismiss() cancels, and show() stores a per-trip, per-team flag in SPUtils.
 */
package cn.com.elnetor.app.itasktour.cathchmore.dialog;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.InfectJoinTrackerEvent;
import cn.com.elnetor.app.itasktour.funbase.JumpFinishFragmentEvent;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.AnimationHelper;
import cn.com.elnetor.app.itasktour.util.SoundPlayer;
import cn.com.elnetor.app.itasktour.util.SoundManager;
import cn.com.elnetor.app.itasktour.view.RoundImageView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.lxj.xpopup.util.XPopupUtils;

import de.hdodenhof.circleimageview.CircleImageView;

public class GrabPersonEscapeOrInterceptDialog extends Dialog {
    private TripBean mTrip;
    private TeamInfoBean mTeam;

    private Context mContext;

    /**
     * Compared with UserInfoBean.getMyInfo().getId() to tell whether the card describes the
     * current user or another fugitive. Styles 1 and 2 depend on this.
     */
    private int fugitiveId;
    private String fugitiveImageUrl;
    private String trackerImageUrl;
    private String fugitiveName;
    private String fugitiveOid;
    private String trackerName;
    /**
     * Selects the card variant, 1 to 4. Any other value skips every style branch, so the title,
     * status icon and tracker avatar stay as the layout defines them.
     */
    private int style;
    private CardView cardView;
    private TextView title;
    private RoundImageView avatar_icon;
    private TextView user_name;
    private TextView oidTv;
    private RelativeLayout rl;
    private CircleImageView tracker_avatar_icon;
    private LinearLayout textInfoLl;
    private TextView text_info;
    private Button continueBtn;
    private RelativeLayout avatarRl;
    /**
     * Read only for style 4. Values 3 to 7 pick a specific violation reason, and anything else
     * shows the generic one.
     */
    private int resultType;

    /**
     * Zero means no fugitives remain. The button then reads as an end button, and a click always
     * posts JumpFinishFragmentEvent, whatever the style or mode.
     */
    private int allFugitiveNum;

    private PropertyValuesHolder animator1;
    private PropertyValuesHolder animator2;

    private ImageView status_icon;
    private String winnerObj;
    private PropertyValuesHolder animator3;
    /**
     * Stays null unless zombie mode, style 1 or 4, and allFugitiveNum > 0 all hold. dismiss()
     * checks for null before removing the callback.
     */
    private Handler joinHandler;
    private Runnable joinRunnable;

    public GrabPersonEscapeOrInterceptDialog(
            TripBean trip,
            TeamInfoBean team,
            Context context,
            int fugitiveId,
            String fugitiveImageUrl,
            String trackerImageUrl,
            String fugitiveName,
            String fugitiveOid,
            String trackerName,
            int style,
            int resultType,
            int allFugitiveNum,
            String winnerObj
    ) {
        // All setup runs here rather than in onCreate. mTrip must therefore be non-null at
        // construction, and the vibration and sounds fire even if show() is never called.
        super(context, R.style.CustomeDialog);
        this.mTrip = trip;
        this.mTeam = team;
        this.mContext = context;
        this.fugitiveId = fugitiveId;
        this.fugitiveImageUrl = fugitiveImageUrl;
        this.trackerImageUrl = trackerImageUrl;
        this.fugitiveName = fugitiveName;
        this.fugitiveOid = fugitiveOid;
        this.trackerName = trackerName;
        this.style = style;
        this.resultType = resultType;
        this.allFugitiveNum = allFugitiveNum;
        this.winnerObj = winnerObj;
        initViews();
    }

    /**
     * Builds the whole dialog in one pass: bind views, fill content by style, choose the button
     * label and click action, size the window, give feedback, animate, then arm the zombie
     * auto-join.
     */
    private void initViews() {
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.grab_person_escape_or_intercept_dialog, null);
        setContentView(inflate);
        setCancelable(false);//不可取消
        setCanceledOnTouchOutside(false);//不可取消
        cardView = inflate.findViewById(R.id.cardview);
        title = inflate.findViewById(R.id.title);
        avatar_icon = inflate.findViewById(R.id.avatar_icon);
        avatarRl = inflate.findViewById(R.id.avatarRl);
        rl = inflate.findViewById(R.id.rl);
        user_name = inflate.findViewById(R.id.user_name);
        oidTv = inflate.findViewById(R.id.oidTv);
        tracker_avatar_icon = inflate.findViewById(R.id.tracker_avatar_icon);
        textInfoLl = findViewById(R.id.textInfoLl);
        text_info = inflate.findViewById(R.id.text_info);
        continueBtn = inflate.findViewById(R.id.continueBtn);
        status_icon = inflate.findViewById(R.id.status_icon);

        // Each style branch sets the status icon, title, title colour and info text. Only style 1
        // shows the tracker avatar; styles 2 to 4 hide it.
        if (style == 1) {
            if ("zombie".equalsIgnoreCase(mTrip.getTracePlayModelType())) {
                status_icon.setBackgroundResource(R.mipmap.infect_escape_icon);
                title.setText("你已被感染");
                text_info.setText("感染者「" + trackerName + "」");
            } else {
                status_icon.setBackgroundResource(R.mipmap.escape_icon);
                // For the current user the title is personal, for example "you were caught". For
                // any other fugitive it reads as a failed escape.
                if (fugitiveId == UserInfoBean.getMyInfo().getId()) {
                    title.setText("你已被捕");
                } else {
                    title.setText("逃亡失败");
                }
                text_info.setText("抓捕者「" + trackerName + "」");
            }
            title.setTextColor(Color.parseColor("#FF477A"));
            tracker_avatar_icon.setVisibility(View.VISIBLE);
            // The tracker image goes through the same CommonUtil.getImagePath call as the fugitive
            // image below, with a default-head placeholder while it loads.
            String imgurl = CommonUtil.getImagePath(trackerImageUrl, null, -1);
            Glide.with(mContext).load(imgurl).placeholder(R.drawable.ic_default_head).into(tracker_avatar_icon);
        } else if (style == 2) {
            status_icon.setBackgroundResource(R.mipmap.success_icon);
            title.setText("成功逃脱");
            title.setTextColor(Color.parseColor("#44A7E4"));

            tracker_avatar_icon.setVisibility(View.GONE);
            // An escape has no tracker, so the whole rl block is hidden. Its later fade-in
            // animation then runs on a view that is gone.
            rl.setVisibility(View.GONE);
            text_info.setText("成功逃脱");
        } else if (style == 3) {
            if ("zombie".equalsIgnoreCase(mTrip.getTracePlayModelType())) {
                status_icon.setBackgroundResource(R.mipmap.infect_escape_icon);
                title.setText("你已被感染");
            } else {
                status_icon.setBackgroundResource(R.mipmap.escape_icon);
                title.setText("逃亡失败");
            }
            title.setTextColor(Color.parseColor("#FF477A"));

            tracker_avatar_icon.setVisibility(View.GONE);
            text_info.setText("安全区已关闭");
        } else if (style == 4) {//违规
            if ("zombie".equalsIgnoreCase(mTrip.getTracePlayModelType())) {
                title.setText("你已被感染");
            } else {
                title.setText("你已违规");
            }

            status_icon.setBackgroundResource(R.mipmap.break_rule_icon);

            title.setTextColor(Color.parseColor("#FF477A"));

            tracker_avatar_icon.setVisibility(View.GONE);

            // Example: resultType 5 shows the band-too-far reason. resultType 0 or 8 falls through
            // to the generic violation text.
            if (resultType == 3) {
                text_info.setText("原因：蓝牙未开启");
            } else if (resultType == 4) {
                text_info.setText("原因：GPS未开启");
            } else if (resultType == 5) {
                text_info.setText("原因：手环距离过远");
            } else if (resultType == 6) {
                text_info.setText("原因：断线超时");
            } else if (resultType == 7) {
                text_info.setText("原因：离开活动范围");
            } else {
                text_info.setText("原因：违规操作");
            }
        }


        String imgurl = CommonUtil.getImagePath(fugitiveImageUrl, null, -1);
        // Both the placeholder and the error image are the default head, so a missing or failing
        // fugitive URL still shows an avatar.
        Glide.with(mContext).load(imgurl).placeholder(R.drawable.ic_default_head).error(R.drawable.ic_default_head).into(avatar_icon);
        user_name.setText(fugitiveName);
        oidTv.setText(fugitiveOid);


        // The label must match what the click handler at 233 actually does. If you edit either
        // branch tree, check the other one.
        if (allFugitiveNum == 0) {
            continueBtn.setText("结束");
        } else {
            if ("zombie".equalsIgnoreCase(mTrip.getTracePlayModelType())) {
                if (style == 1 || style == 4) {//继续
                    continueBtn.setText("继续");
                    continueBtn.setBackgroundResource(R.drawable.blue_btn_shape);
                } else if (style == 2) {
                    // In zombie mode, style 2 ends the session only for the escaper themselves.
                    // Other viewers continue and their click just dismisses.
                    if (fugitiveId == UserInfoBean.getMyInfo().getId()) {
                        continueBtn.setText("结束");
                    } else {
                        continueBtn.setText("继续");
                    }
                    continueBtn.setBackgroundResource(R.drawable.blue_btn_shape);
                } else {
                    continueBtn.setText("结束");
                }
            } else {
                // Outside zombie mode, a caught fugitive waits for rescue. The matching click
                // branch posts nothing and only closes the dialog.
                if (style == 1) {
                    continueBtn.setText("等待救援");
                } else {
                    continueBtn.setText("结束");
                }
            }
        }

        continueBtn.setOnClickListener(v -> {
            // Dismissing first removes the pending auto-join runnable, so the event posted below
            // is not followed by a second one three seconds later.
            dismiss();
            if ("zombie".equalsIgnoreCase(mTrip.getTracePlayModelType())) {
                if (allFugitiveNum == 0) {
                    org.greenrobot.eventbus.EventBus.getDefault().post(new JumpFinishFragmentEvent());
                } else {
                    if (style == 1 || style == 4) {
                        org.greenrobot.eventbus.EventBus.getDefault().post(
                                new InfectJoinTrackerEvent(
                                        fugitiveName,
                                        CommonUtil.getImagePath(fugitiveImageUrl, null, -1)
                                )
                        );
                    } else if (style == 3) {
                        org.greenrobot.eventbus.EventBus.getDefault().post(new JumpFinishFragmentEvent());
                    } else if (style == 2) {
                        // When another player escaped, nothing is posted and the game goes on.
                        if (fugitiveId == UserInfoBean.getMyInfo().getId()) {
                            org.greenrobot.eventbus.EventBus.getDefault().post(new JumpFinishFragmentEvent());
                        }
                    }
                }
            } else {
                if (allFugitiveNum == 0) {
                    org.greenrobot.eventbus.EventBus.getDefault().post(new JumpFinishFragmentEvent());
                } else {
                    // Style 1 (waiting for rescue) only dismisses. Styles 2, 3 and 4 finish.
                    if (style != 1) {
                        org.greenrobot.eventbus.EventBus.getDefault().post(new JumpFinishFragmentEvent());
                    }
                }
            }
        });

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        // The width is the smaller of 80% of ScreenUtils.getScreenWidth(), truncated to int, and XPopupUtils.dp2px(context,
        // 375.96f). For example, if ScreenUtils.getScreenWidth() is 1000, the first term is 800.
        lp.width = Math.min((int) (ScreenUtils.getScreenWidth() * 0.8), XPopupUtils.dp2px(getContext(), 375.96f));
        dialogWindow.setAttributes(lp);

        // Feedback starts at construction: a 1000 ms vibration plus the double sound from
        // SoundManager.
        Vibrator vibr = (Vibrator) mContext.getSystemService(Service.VIBRATOR_SERVICE);
        vibr.vibrate(1000);
        SoundManager.getInstance(mContext).playDoubleSound();

        // The card swings in from -80 degrees around Y while scaling from nothing to full size.
        // All three holders run together on cardView over 500 ms.
        animator1 = PropertyValuesHolder.ofFloat("rotationY", -80f, 0f);
        animator2 = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
        animator3 = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);

        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(cardView, animator1, animator2, animator3);
        objectAnimator.setDuration(500).start();

        // The avatar block slides in first. The title, status icon and button appear only after it
        // ends, through the nested listeners below.
        AnimationHelper.slideInFromOffsetWithListener(avatarRl, 400, 100, new AnimationHelper.OnAnimationEndListener() {
            @Override
            public void onAnmiationEnd() {

                // Style 4 plays no sound file here. Only the later sound effect 15 marks it.
                if (style == 1) {
                    SoundPlayer.play(GrabPersonEscapeOrInterceptDialog.this.mContext, "job_failed.mp3");
                } else if (style == 2) {
                    SoundPlayer.play(GrabPersonEscapeOrInterceptDialog.this.mContext, "job_success.mp3");
                } else if (style == 3) {
                    SoundPlayer.play(GrabPersonEscapeOrInterceptDialog.this.mContext, "job_failed.mp3");
                }


                // One Animation instance drives both the title and the status icon, so they scale
                // in together. Its start callback also makes both visible, because they are
                // revealed only from there.
                Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.scale_trans_anim_diaog);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        title.setVisibility(View.VISIBLE);
                        status_icon.setVisibility(View.VISIBLE);
                        // One fade is shared by rl and the button. With an 800 ms offset and a
                        // 1000 ms duration, both are fully opaque 1800 ms after the title
                        // animation starts.
                        Animation rlAnimator = AnimationHelper.createFadeAnimation(0, 1, 1000);
                        rlAnimator.setStartOffset(800);
                        rl.startAnimation(rlAnimator);
                        continueBtn.startAnimation(rlAnimator);
                        // The 800 ms delay matches the fade's start offset, so sound effect 15
                        // plays as rl and the button begin to appear.
                        continueBtn.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SoundManager.getInstance(mContext).playSoundEffect(15);
                            }
                        },800);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                title.startAnimation(animation);
                status_icon.startAnimation(animation);
            }
        }, 2);

        // In zombie mode an infected player joins the trackers automatically after 3 seconds
        if ("zombie".equalsIgnoreCase(mTrip.getTracePlayModelType())) {
            // With allFugitiveNum 0 the game is over, so no join is scheduled and the button
            // finishes instead.
            if (allFugitiveNum > 0) {
                if (style == 1 || style == 4) {
                    // new Handler() binds to the constructing thread's Looper, so the dialog must
                    // be built on a thread that has one. dismiss() removes this callback, so a
                    // click on the button, which dismisses first, posts the event only once.
                    joinHandler = new Handler();
                    joinRunnable = () -> {
                        org.greenrobot.eventbus.EventBus.getDefault().post(
                                new InfectJoinTrackerEvent(
                                        fugitiveName,
                                        CommonUtil.getImagePath(fugitiveImageUrl, null, -1)
                                )
                        );
                    };
                    // If the player does nothing, the join event fires 3000 ms after construction,
                    // whether or not the dialog is still on screen.
                    joinHandler.postDelayed(joinRunnable, 3000);
                }
            }
        }
    }


    @Override
    public void dismiss() {
        // The pending auto-join is removed only when this override runs. Any path that closes the
        // dialog without it leaves the callback scheduled.
        super.dismiss();
        if (joinHandler != null) {
            joinHandler.removeCallbacks(joinRunnable);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is routed to cancel() even though setCancelable(false) is set earlier.
        cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void show() {
        super.show();
        // Marks this result as shown for the trip and team pair. For example, trip 12 and team 5
        // store true under TRACE_RESULT_IS_SHOW_12_5 in the TRACE_RESULT_IS_SHOW preferences file.
        SPUtils.getInstance("TRACE_RESULT_IS_SHOW").put("TRACE_RESULT_IS_SHOW_" + mTrip.getId() + "_" + mTeam.getId(), true);
    }
}
