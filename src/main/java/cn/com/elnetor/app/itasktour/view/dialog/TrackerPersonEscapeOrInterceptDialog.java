/*
 * Builds a non-cancelable result card for a tracking round and plays it in as a timed sequence.
 * The style value picks one of four looks: status icon, title text and colour, message, and button
 * text and background. Only style 1 shows the tracker's avatar and name. The fugitive's avatar,
 * name and oid are shown for every style. The work runs from the constructor: vibration, a sound,
 * a card flip, the avatar sliding in, then a per-style audio clip and staged fades. The button
 * dismisses the card and posts a JumpFinishFragmentEvent, and show() records in SharedPreferences
 * that this trip and team have seen the result.
 */
package cn.com.elnetor.app.itasktour.view.dialog;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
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
import cn.com.elnetor.app.itasktour.funbase.JumpFinishFragmentEvent;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.util.AnimationHelper;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.SoundManager;
import cn.com.elnetor.app.itasktour.util.SoundPlayer;
import cn.com.elnetor.app.itasktour.view.RoundImageView;

import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.Glide;

import org.greenrobot.eventbus.EventBus;

import de.hdodenhof.circleimageview.CircleImageView;

public class TrackerPersonEscapeOrInterceptDialog extends Dialog {
    private TextView text_info;
    private Button continueBtn;
    private Context mContext;
    private TripBean mTrip;
    private TeamInfoBean mTeam;
    private TextView title;
    private RoundImageView avatar_icon;
    private TextView user_name;
    private LinearLayout textInfoLl;
    private TextView oidTv;
    private CardView cardView;
    private RelativeLayout rl;
    private RelativeLayout avatarRl;
    private PropertyValuesHolder animator1;
    private PropertyValuesHolder animator2;
    private PropertyValuesHolder animator3;
    private String fugitiveImageUrl;
    private String trackerImageUrl;
    private String fugitiveName;
    private String fugitiveOid;
    private String trackerName;
    /**
     * Selects the branch in initViews and in the slide-in listener. Values other than 1 to 4 leave
     * icon, title, message and button at their layout defaults.
     */
    private int style;
    private CircleImageView tracker_avatar_icon;
    private ImageView status_icon;
    private int resultType;

    /**
     * All setup, vibration, sounds and animations start here through initViews, so they begin when
     * the dialog is constructed, not when show() is called.
     */
    public TrackerPersonEscapeOrInterceptDialog(TripBean trip, TeamInfoBean team, Context context, String fugitiveImageUrl,
                                                String trackerImageUrl, String fugitiveName, String fugitiveOid,
                                                String trackerName, int style, int resultType) {
        super(context, R.style.CustomeDialog);
        this.mTrip = trip;
        this.mTeam = team;
        this.mContext = context;
        this.fugitiveImageUrl = fugitiveImageUrl;
        this.trackerImageUrl = trackerImageUrl;
        this.fugitiveName = fugitiveName;
        this.fugitiveOid = fugitiveOid;
        this.trackerName = trackerName;
        this.style = style;
        this.resultType = resultType;
        initViews();
    }

    private void initViews() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.tracker_person_escape_or_intercept_dialog, null);
        setContentView(contentView);
        // Blocks the default back and outside-touch cancel, but onBackPressed below still calls
        // cancel() directly.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        cardView = (CardView) contentView.findViewById(R.id.cardview);
        title = (TextView) contentView.findViewById(R.id.title);
        avatar_icon = (RoundImageView) contentView.findViewById(R.id.avatar_icon);
        avatarRl = (RelativeLayout) contentView.findViewById(R.id.avatarRl);
        rl = (RelativeLayout) contentView.findViewById(R.id.rl);
        user_name = (TextView) contentView.findViewById(R.id.user_name);
        oidTv = (TextView) contentView.findViewById(R.id.oidTv);
        tracker_avatar_icon = (CircleImageView) contentView.findViewById(R.id.tracker_avatar_icon);
        // This uses the dialog's own findViewById rather than contentView. It only finds the view
        // because setContentView has already run above.
        textInfoLl = findViewById(R.id.textInfoLl);
        text_info = (TextView) contentView.findViewById(R.id.text_info);
        continueBtn = (Button) contentView.findViewById(R.id.continueBtn);
        status_icon = (ImageView) contentView.findViewById(R.id.status_icon);


        // Each branch sets the same five things: icon, title, colour, message and button. Style 1
        // also shows the tracker avatar and names the tracker, and styles 2 to 4 hide that avatar.
        if (style == 1) {
            status_icon.setBackgroundResource(R.mipmap.escape_icon);
            title.setText("任务成功");
            title.setTextColor(Color.parseColor("#44A7E4"));
            tracker_avatar_icon.setVisibility(View.VISIBLE);
            // The raw tracker URL goes through CommonUtil.getImagePath before Glide loads it, and
            // the default head shows while it loads.
            String imageUrl1 = CommonUtil.getImagePath(trackerImageUrl, null, -1);
            Glide.with(mContext).load(imageUrl1).placeholder(R.drawable.ic_default_head)
                    .into(tracker_avatar_icon);
            text_info.setText("抓捕者「" + trackerName + "」");
            continueBtn.setText("继续");
            continueBtn.setBackgroundResource(R.drawable.blue_btn_shape);
        } else if (style == 2) {
            status_icon.setBackgroundResource(R.mipmap.success_icon);
            title.setText("任务失败");
            title.setTextColor(Color.parseColor("#FF477A"));
            tracker_avatar_icon.setVisibility(View.GONE);
            text_info.setText("逃亡者成功逃脱");
            continueBtn.setText("结束");
            continueBtn.setBackgroundResource(R.drawable.person_record_save_click_btn);
        }else if(style == 3){
            status_icon.setBackgroundResource(R.mipmap.escape_icon);
            title.setText("任务成功");
            title.setTextColor(Color.parseColor("#44A7E4"));
            tracker_avatar_icon.setVisibility(View.GONE);
            text_info.setText("安全区关闭");
            continueBtn.setText("结束");
            continueBtn.setBackgroundResource(R.drawable.person_record_save_click_btn);;
        }
        else if (style == 4) {
            status_icon.setBackgroundResource(R.mipmap.break_rule_icon);
            title.setText("任务成功");
            title.setTextColor(Color.parseColor("#44A7E4"));
            tracker_avatar_icon.setVisibility(View.GONE);
            text_info.setText("逃亡者违规");
            continueBtn.setText("继续");
            continueBtn.setBackgroundResource(R.drawable.blue_btn_shape);

        }
        // The fugitive avatar loads for every style and falls back to the default head on both
        // loading and error.
        Glide.with(mContext).load(CommonUtil.getImagePath(fugitiveImageUrl, null, -1)).placeholder(R.drawable.ic_default_head)
                .error(R.drawable.ic_default_head)
                .into(avatar_icon);
        user_name.setText(fugitiveName);
        oidTv.setText(fugitiveOid);

        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then posts the event that another component listens for to move
                // on.
                dismiss();
                EventBus.getDefault().post(new JumpFinishFragmentEvent());
            }
        });

        Window window = getWindow();
        WindowManager.LayoutParams windowlp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setAttributes(windowlp);

        //震动
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(1000);

        SoundManager.getInstance(mContext).playDoubleSound();

        // Flips the card from -80 degrees around the Y axis while scaling it from 0 to 1. All
        // three properties share one 500 ms animator, so they stay in step.
        animator1 = PropertyValuesHolder.ofFloat("rotationY", -80f, 0f);
        animator2 = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
        animator3 = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);
        ObjectAnimator.ofPropertyValuesHolder(cardView, animator1, animator2, animator3)
                .setDuration(500)
                .start();


        // Slides avatarRl in through AnimationHelper. The rest of the sequence, audio then the
        // title and icon animation, runs only after this slide ends.
        AnimationHelper.slideInFromOffsetWithListener(avatarRl, 400, 100, new AnimationHelper.OnAnimationEndListener() {
            @Override
            public void onAnmiationEnd() {

                // Styles 1 and 3 play job_success.mp3 and style 2 plays job_failed.mp3. Style 4
                // plays no clip here.
                if (style == 1) {
                    SoundPlayer.playAudio(mContext, "job_success.mp3");
                } else if (style == 2) {
                    SoundPlayer.playAudio(mContext, "job_failed.mp3");
                } else if (style == 3) {
                    SoundPlayer.playAudio(mContext, "job_success.mp3");
                }


                // The same loaded scale animation is started on both title and status_icon below.
                // Its listener drives the next stage.
                Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.scale_trans_anim_diaog);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    // 动画的开始
                    @Override
                    public void onAnimationStart(Animation arg0) {
                        // Makes title and icon visible just as their scale animation starts, so
                        // they appear as part of it.
                        title.setVisibility(View.VISIBLE);
                        status_icon.setVisibility(View.VISIBLE);
                        // The fade runs 0 to 1 over 1000 ms after an 800 ms start offset. One
                        // Animation instance is shared by rl and continueBtn, so both fade
                        // together.
                        Animation anim = AnimationHelper.createFadeAnimation(0, 1, 1000);
                        anim.setStartOffset(800);

                        rl.startAnimation(anim);
                        continueBtn.startAnimation(anim);
                        // The 800 ms delay matches the fade's start offset, so the sound effect
                        // plays as rl and the button begin to appear.
                        continueBtn.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SoundManager.getInstance(mContext).playSoundEffect(15);
                            }
                        }, 800);

                    }

                    // 动画的重复
                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }

                    // 动画的结束
                    @Override
                    public void onAnimationEnd(Animation arg0) {
                    }
                });

                title.startAnimation(anim);
                status_icon.startAnimation(anim);

            }
        }, 2f);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Calls cancel() directly, so back still closes the card despite setCancelable(false).
        // Unlike the button, it posts no JumpFinishFragmentEvent.
        cancel();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show() and needs mTrip and mTeam to be non-null. For trip id 12 and
        // team id 3, it stores true under "TRACE_RESULT_IS_SHOW_12_3" in the
        // "TRACE_RESULT_IS_SHOW" preferences file.
        SPUtils.getInstance("TRACE_RESULT_IS_SHOW").put("TRACE_RESULT_IS_SHOW_" + mTrip.getId()
                + "_" + mTeam.getId(), true);
    }

}
