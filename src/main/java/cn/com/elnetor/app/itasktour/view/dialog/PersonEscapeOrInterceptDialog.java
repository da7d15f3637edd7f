/*
 * Shows the end-of-round result for one fugitive: caught, escaped, safe area closed, or out for a
 * rule breach, chosen by style, with resultType giving the breach reason. All of the work runs
 * from the constructor: the views are filled in, the device vibrates, a sound plays and a staged
 * entry animation starts, so these effects begin at construction, before show is called. The
 * stages run as card flip, avatar slide-in, result sound, title and icon scale-in, then a delayed
 * fade of the rest. The end button closes the dialog and posts a JumpFinishFragmentEvent on the
 * default EventBus, and show records in shared preferences that the result for this trip and team
 * was displayed.
 */
package cn.com.elnetor.app.itasktour.view.dialog;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.bumptech.glide.RequestBuilder;

import de.hdodenhof.circleimageview.CircleImageView;
import org.greenrobot.eventbus.EventBus;

public class PersonEscapeOrInterceptDialog extends Dialog {
    private Context mContext;
    private String fugitiveName;
    private String fugitiveOid;
    private TripBean mTrip;
    private TeamInfoBean mTeam;
    private String fugitiveImageUrl;
    private String trackerImageUrl;
    private String trackerName;
    private RoundImageView avatar_icon;
    private TextView user_name;
    private TextView oidTv;
    private TextView text_info;
    private Button continueBtn;
    private TextView title;
    private int style;
    private CircleImageView tracker_avatar_icon;
    private LinearLayout textInfoLl;
    private RelativeLayout rl;
    private RelativeLayout avatarRl;
    private ImageView status_icon;
    private CardView cardView;
    private PropertyValuesHolder animator1;
    private PropertyValuesHolder animator2;
    private PropertyValuesHolder animator3;
    /**
     * Only read when style is 4; any value outside 3 to 7 falls back to a generic breach message.
     */
    private int resultType; //3 蓝牙未开启，4 GPS未开启，5 手环距离过远，6 手环长时间断线，7 超过活动范围

    public PersonEscapeOrInterceptDialog(TripBean mTrip, TeamInfoBean mTeam, Context context,
                                         String fugitiveImageUrl, String trackerImageUrl,
                                         String fugitiveName, String fugitiveOid, String trackerName,
                                         int style, int resultType) {
        super(context, R.style.CustomeDialog);
        this.mTrip = mTrip;
        this.mTeam = mTeam;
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
        //1 被抓捕 2 成功逃脱 3 安全区已关闭 4 违规出局
        View view = LayoutInflater.from(getContext()).inflate(R.layout.person_escape_or_intercept_dialog, null);
        setContentView(view);
        setCancelable(false);
        this.setCanceledOnTouchOutside(false);

        cardView = view.findViewById(R.id.cardview);
        title = view.findViewById(R.id.title);
        avatar_icon = view.findViewById(R.id.avatar_icon);
        avatarRl = view.findViewById(R.id.avatarRl);
        rl = view.findViewById(R.id.rl);
        user_name = view.findViewById(R.id.user_name);
        oidTv = view.findViewById(R.id.oidTv);
        tracker_avatar_icon = view.findViewById(R.id.tracker_avatar_icon);
        // Looked up on the dialog itself, which works because setContentView has already attached
        // the view.
        textInfoLl = (LinearLayout) findViewById(R.id.textInfoLl);
        text_info = view.findViewById(R.id.text_info);
        continueBtn = view.findViewById(R.id.continueBtn);
        status_icon = view.findViewById(R.id.status_icon);

        // A style outside 1 to 4 matches no branch, which leaves title, status icon and info text
        // as the layout defines them, and no result sound plays later.
        if (style == 1) {
            status_icon.setBackgroundResource(R.mipmap.escape_icon);
            title.setText("任务失败");
            title.setTextColor(Color.parseColor("#FF477A"));
            // Only the caught case shows the tracker's avatar and name; every other style hides
            // that image.
            tracker_avatar_icon.setVisibility(View.VISIBLE);
            String trackerImageUrl1 = CommonUtil.getImagePath(trackerImageUrl, null, -1);
            RequestBuilder<Drawable> trackerImageRequest = Glide.with(mContext).load(trackerImageUrl1).placeholder(R.drawable.ic_default_head);
            trackerImageRequest.into( tracker_avatar_icon);
            text_info.setText("抓捕者「" + trackerName + "」");
        } else if (style == 2) {
            status_icon.setBackgroundResource(R.mipmap.success_icon);
            title.setText("任务成功");
            title.setTextColor(Color.parseColor("#44A7E4"));
            tracker_avatar_icon.setVisibility(View.GONE);
            text_info.setText("成功逃脱");
        } else if (style == 3) {
            status_icon.setBackgroundResource(R.mipmap.escape_icon);
            title.setText("任务失败");
            title.setTextColor(Color.parseColor("#FF477A"));
            tracker_avatar_icon.setVisibility(View.GONE);
            text_info.setText("安全区已关闭");
        }else if(style == 4){//违规操作导致出局
            status_icon.setBackgroundResource(R.mipmap.break_rule_icon);
            title.setText("任务失败");
            title.setTextColor(Color.parseColor("#FF477A"));
            tracker_avatar_icon.setVisibility(View.GONE);
            if (resultType == 3){//蓝牙未打开
                text_info.setText("违规：蓝牙未开启");
            }else if(resultType == 4){//GPS未打开
                text_info.setText("违规：GPS未开启");
            }else if(resultType == 5){//手环距离过远
                text_info.setText("违规：手环距离过远");
            }else if(resultType == 6){//手环长时间断线
                text_info.setText("违规：断线超时");
            }else if(resultType == 7){//超过活动范围
                text_info.setText("违规：离开活动范围");
            }else{
                text_info.setText("违规操作");
            }
        }

        // The fugitive avatar is loaded for every style and falls back to the default head image
        // both while loading and on failure, while the tracker image has only the placeholder.
        String fugitiveImageUrl1 = CommonUtil.getImagePath(fugitiveImageUrl, null, -1);
        RequestBuilder<Drawable> fugitiveImageRequest = Glide.with(mContext).load(fugitiveImageUrl1).placeholder(R.drawable.ic_default_head);
        fugitiveImageRequest.error(R.drawable.ic_default_head).into( avatar_icon);

        user_name.setText(fugitiveName);
        oidTv.setText(fugitiveOid);
        continueBtn.setText("结束");

        // Only this button posts the jump event; closing with the back key goes through cancel and
        // posts nothing.
        continueBtn.setOnClickListener(
                v -> {
                    dismiss();
                    EventBus.getDefault().post(new JumpFinishFragmentEvent());
                }
        );

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        // lp is written back unchanged, so the window keeps the theme's size and is only centred.
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);


        //震动
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibration and the double sound happen at construction, so creating the dialog without
        // showing it still buzzes and plays the sound.
        vibrator.vibrate(1000L);
        //提示音
        SoundManager.getInstance(mContext).playDoubleSound();

        animator1 = PropertyValuesHolder.ofFloat("rotationY", -80f, 0f);//沿Y轴展开
        animator2 = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
        animator3 = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);
        // The card starts at zero scale turned 80 degrees and unfolds over 500 ms to full size
        // facing forward.
        ObjectAnimator.ofPropertyValuesHolder(cardView, animator1,animator2,animator3).setDuration(500).start();

        // 头像进场动画，结束后播放提示音并依次显示其余内容
        AnimationHelper.slideInFromOffsetWithListener(avatarRl, 400, 100, new AnimationHelper.OnAnimationEndListener() {
            @Override
            public void onAnmiationEnd() {
                // Styles 1 and 3 both play the failure clip and style 2 plays the success clip;
                // style 4 gets no result clip here.
                if (style == 1) {//失败 任务失败提示
                    SoundPlayer.playSound(mContext, "job_failed.mp3");
                }else if(style == 2){//成功 任务成功提示
                    SoundPlayer.playSound(mContext, "job_success.mp3");
                }else if(style == 3){
                    SoundPlayer.playSound(mContext, "job_failed.mp3");
                }
                Animation scaleAnimation = AnimationUtils.loadAnimation(mContext, R.anim.scale_trans_anim_diaog);
                scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        //头像出现动画结束后，逐个显示内容
                        title.setVisibility(View.VISIBLE);
                        status_icon.setVisibility(View.VISIBLE);

                        Animation fadeAnimation = AnimationHelper.createFadeAnimation(0f, 1f, 1000);
                        //设置延迟开始
                        fadeAnimation.setStartOffset(800);

                        // The same fade instance drives both the info block and the button, so
                        // they fade in together: nothing for 800 ms, then from 0 to 1 over 1000
                        // ms.
                        rl.startAnimation(fadeAnimation);
                        continueBtn.startAnimation(fadeAnimation);

                        // The 800 ms delay matches the fade's start offset, so the effect sounds
                        // as the info and button begin to appear.
                        continueBtn.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SoundManager.getInstance(mContext).playSoundEffect(15);
                            }
                        }, 800);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                // Title and status icon share one scale animation, so they grow in step, and its
                // start callback triggers the rest of the sequence.
                title.startAnimation(scaleAnimation);
                status_icon.startAnimation(scaleAnimation);
            }
        }, 2f);

    }


    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Calling cancel directly closes the dialog on back even though it was made
        // non-cancelable, and skips the finish event that the button posts.
        cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void show() {
        // The flag is written after the window shows, in the TRACE_RESULT_IS_SHOW store under a
        // key built from the trip and team ids, so both beans must be non-null here.
        super.show();
        SPUtils.getInstance("TRACE_RESULT_IS_SHOW").put
                ("TRACE_RESULT_IS_SHOW_" + mTrip.getId() + "_" + mTeam.getId(), true);
    }

}
