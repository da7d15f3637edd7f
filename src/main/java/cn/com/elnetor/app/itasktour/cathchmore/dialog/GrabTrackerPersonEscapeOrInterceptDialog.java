/*
 * Shows a result card that cannot be dismissed by tapping outside it, after a catch attempt in the
 * trace game. The style code picks the title, icon, caption and button text, and the trip's play
 * mode switches the wording between catching and infecting. The constructor does all setup through
 * initViews: it binds the views, fills in text and images, sizes the window, vibrates and chains
 * the entry animations with result sounds. The button dismisses the card and then picks the next
 * step by posting EventBus events, reading and changing static state in GrabTraceActivity and
 * GrabTraceFragment. show() also records in shared preferences that the result for this trip and
 * team was shown.
 */
package cn.com.elnetor.app.itasktour.cathchmore.dialog;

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
import cn.com.elnetor.app.itasktour.cathchmore.activity.GrabTraceActivity;
import cn.com.elnetor.app.itasktour.cathchmore.fragment.GrabTraceFragment;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.CatchFugitiveEvent;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabShowFugitiveListCardEvent;
import cn.com.elnetor.app.itasktour.funbase.JumpFinishFragmentEvent;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.util.AnimationHelper;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.SoundManager;
import cn.com.elnetor.app.itasktour.util.SoundPlayer;
import cn.com.elnetor.app.itasktour.view.RoundImageView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.lxj.xpopup.util.XPopupUtils;

import de.hdodenhof.circleimageview.CircleImageView;

public class GrabTrackerPersonEscapeOrInterceptDialog extends Dialog {

    private TextView title, user_name, oidTv;
    private CardView cardView;
    private RelativeLayout rl;
    private LinearLayout textInfoLl;
    private ImageView status_icon;
    private TextView text_info;
    private Button continueBtn;
    private Context mContext;
    private RoundImageView avatar_icon;
    private RelativeLayout avatarRl;
    private CircleImageView tracker_avatar_icon;
    private String fugitiveImageUrl, trackerImageUrl,fugitiveName,fugitiveOid, trackerName;
    /**
     * style is the result code listed in initViews. An allFugitiveNum of zero means no fugitive is
     * left, which turns the button into a finish action.
     */
    private int style,resultType,allFugitiveNum;
    /**
     * catchedId is compared with GrabTraceFragment.lockTrackerId on click, and zero never counts
     * as a match.
     */
    private int catchedId;

    private PropertyValuesHolder rotationHolder;

    private PropertyValuesHolder scaleXHolder;

    private PropertyValuesHolder scaleYHolder;
    private String winnerObj;

    /**
     * mTrip must be non-null because its play mode is read while the views are built. Both mTrip
     * and mTeam supply the ids for the shown flag in show().
     */
    private TripBean mTrip;

    private TeamInfoBean mTeam;

    /**
     * The whole dialog is built here rather than in onCreate, so every argument must be ready at
     * construction. trackerImageUrl and trackerName are shown only for style 1.
     */
    public GrabTrackerPersonEscapeOrInterceptDialog(TripBean trip, TeamInfoBean team, Context context, String fugitiveImageUrl, String trackerImageUrl,
                                                    String fugitiveName,String fugitiveOid, String trackerName, int style, int resultType, int allFugitiveNum,
                                                    int catchedId, String winnerObj) {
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
        this.allFugitiveNum = allFugitiveNum;
        this.catchedId = catchedId;
        this.winnerObj = winnerObj;
        initViews();
    }

    private void initViews() {
        // 绑定布局
        View view = LayoutInflater.from(getContext()).inflate(R.layout.grab_tracker_person_escape_or_intercept_dialog, null);
        // The content view is set before any lookup, so the later findViewById on the dialog
        // itself also resolves against this layout.
        setContentView(view);
        // 设置Dialog不可取消
        setCancelable(false);
        // 设置点击Dialog以外是否消失
        setCanceledOnTouchOutside(false);
        cardView = (CardView) view.findViewById(R.id.cardview);
        title = (TextView) view.findViewById(R.id.title);

        avatar_icon = (RoundImageView) view.findViewById(R.id.avatar_icon);
        avatarRl = (RelativeLayout) view.findViewById(R.id.avatarRl);
        rl = (RelativeLayout) view.findViewById(R.id.rl);


        user_name = (TextView) view.findViewById(R.id.user_name);
        oidTv = (TextView) view.findViewById(R.id.oidTv);
        tracker_avatar_icon = (CircleImageView) view.findViewById(R.id.tracker_avatar_icon);
        textInfoLl = (LinearLayout) findViewById(R.id.textInfoLl);
        text_info = (TextView) view.findViewById(R.id.text_info);
        continueBtn = (Button) view.findViewById(R.id.continueBtn);
        status_icon = (ImageView) view.findViewById(R.id.status_icon);

        // Style 1 is the only case that shows the catcher's avatar and name. A style outside 1 to
        // 4 leaves the layout's own title, icon, caption and button.
        if (style == 1) {//1-抓捕成功，2-抓捕失败 ，3-安全区关闭，4-逃亡者违规
            // A play mode of "zombie", compared case-insensitively, swaps the catch wording and
            // icon for infection ones. Any other value, null included, keeps the catch wording.
            if("zombie".equalsIgnoreCase(mTrip.getTracePlayModelType())){
                status_icon.setBackgroundResource(R.mipmap.infect_escape_icon);
                title.setText("已被感染");
                text_info.setText("感染者「" +trackerName+"」");
            }else {
                status_icon.setBackgroundResource(R.mipmap.escape_icon);
                title.setText("抓捕成功");
                text_info.setText("抓捕者「" +trackerName+"」");
            }
            title.setTextColor(Color.parseColor("#44A7E4"));

            tracker_avatar_icon.setVisibility(View.VISIBLE);

            String avaFullUri = CommonUtil.getImagePath(this.trackerImageUrl, null, -1);
            Glide.with(mContext).load(avaFullUri)
                    .placeholder(R.drawable.ic_default_head)
                    .into(tracker_avatar_icon);

            // Example: allFugitiveNum 0 gives a 结束 button that ends the game on click, while 3
            // gives 继续, which goes back to the trace.
            if (allFugitiveNum == 0) {//如果剩余逃亡者都抓完了
                continueBtn.setText("结束");
                continueBtn.setBackgroundResource(R.drawable.person_record_save_click_btn);
            } else {
                continueBtn.setText("继续");
                continueBtn.setBackgroundResource(R.drawable.blue_btn_shape);
            }
        }  else if (style == 2) {//1-抓捕成功，2-抓捕失败 ，3-安全区关闭，4-逃亡者违规
            if("zombie".equalsIgnoreCase(mTrip.getTracePlayModelType())){
                title.setText("感染失败");
            }else{
                title.setText("抓捕失败");
            }

            status_icon.setBackgroundResource(R.mipmap.success_icon);
            title.setTextColor(Color.parseColor("#FF477A"));

            tracker_avatar_icon.setVisibility(View.GONE);

            text_info.setText("逃亡者成功逃脱");

            if (allFugitiveNum == 0) {//如果剩余逃亡者都抓完了
                continueBtn.setText("结束");
                continueBtn.setBackgroundResource(R.drawable.person_record_save_click_btn);
            } else {
                continueBtn.setText("继续");
                continueBtn.setBackgroundResource(R.drawable.blue_btn_shape);
            }
        } else if(style == 3) {//1-抓捕成功，2-抓捕失败 ，3-安全区关闭，4-逃亡者违规
            if("zombie".equalsIgnoreCase(mTrip.getTracePlayModelType())){
                status_icon.setBackgroundResource(R.mipmap.infect_escape_icon);
                title.setText("已被感染");
            }else {
                status_icon.setBackgroundResource(R.mipmap.escape_icon);
                title.setText("抓捕成功");
            }

            title.setTextColor(Color.parseColor("#44A7E4"));
            tracker_avatar_icon.setVisibility(View.GONE);
            text_info.setText("安全区关闭");
            continueBtn.setText("结束");
            continueBtn.setBackgroundResource(R.drawable.person_record_save_click_btn);
        } else if(style == 4) {//1-抓捕成功，2-抓捕失败 ，3-安全区关闭，4-逃亡者违规
            if("zombie".equalsIgnoreCase(mTrip.getTracePlayModelType())){
                title.setText("已被感染");
            }else {
                title.setText("抓捕成功");
            }
            // Style 4 uses the rule-break icon in both play modes, and only its title wording
            // changes.
            status_icon.setBackgroundResource(R.mipmap.break_rule_icon);
            title.setTextColor(Color.parseColor("#44A7E4"));

            tracker_avatar_icon.setVisibility(View.GONE);

            text_info.setText("逃亡者违规");

            if (allFugitiveNum == 0) {//如果剩余逃亡者都抓完了
                continueBtn.setText("结束");
                continueBtn.setBackgroundResource(R.drawable.person_record_save_click_btn);
            } else {
                continueBtn.setText("继续");
                continueBtn.setBackgroundResource(R.drawable.blue_btn_shape);
            }
        }


        // The fugitive's avatar is loaded for every style, and the default head is shown both
        // while it loads and if it fails.
        String avaFullUri = CommonUtil.getImagePath(this.fugitiveImageUrl, null, -1);
        Glide.with(mContext).load(avaFullUri)
                .placeholder(R.drawable.ic_default_head)
                .error(R.drawable.ic_default_head)
                .into(avatar_icon);


        user_name.setText(fugitiveName);
        oidTv.setText(fugitiveOid);

        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because the dialog is dismissed first, it is already gone before any subscriber
                // reacts to the events posted below.
                dismiss();

                if (style == 3) {
                    // Only the dialog that finds dialogNum at 1 or below posts the jump to the
                    // summary. For example, starting from 3, two clicks bring it down to 1 and the
                    // third click posts the event.
                    if (GrabTraceActivity.dialogNum <= 1) {
                        //直接跳转到总结界面
                        org.greenrobot.eventbus.EventBus.getDefault().post(new JumpFinishFragmentEvent());
                    } else {
                        GrabTraceActivity.dialogNum--;
                    }
                } else {
                    // With no fugitive left, the game ends here and the lock checks below are
                    // skipped.
                    if (allFugitiveNum == 0) {//如果剩余逃亡者都抓完了
                        org.greenrobot.eventbus.EventBus.getDefault().post(new JumpFinishFragmentEvent());
                        return;
                    }

                    // While isCatchLockerFugitive is set, the card event is posted only for a
                    // matching catchedId, and CatchFugitiveEvent is never posted.
                    if (GrabTraceActivity.isCatchLockerFugitive) {
                        // Example: catchedId 7 with lockTrackerId 7 posts
                        // GrabShowFugitiveListCardEvent(7). A catchedId of 0 never matches, even
                        // when lockTrackerId is 0.
                        if (catchedId != 0 && catchedId == GrabTraceFragment.lockTrackerId) {
                            org.greenrobot.eventbus.EventBus.getDefault().post(new GrabShowFugitiveListCardEvent(catchedId));
                        }

                        if("zombie".equalsIgnoreCase(mTrip.getTracePlayModelType())){
                            // In this branch, zombie mode clears the lock to -1 whether or not the
                            // ids matched.
                            GrabTraceFragment.lockTrackerId = -1;
                        }

                        return;
                    } else {
                        // Outside locker mode exactly one event is posted: the card event for a
                        // matching id, otherwise CatchFugitiveEvent. In zombie mode the lock is
                        // cleared only after a match.
                        if (catchedId != 0 && catchedId == GrabTraceFragment.lockTrackerId) {
                            org.greenrobot.eventbus.EventBus.getDefault().post(new GrabShowFugitiveListCardEvent(catchedId));
                            if("zombie".equalsIgnoreCase(mTrip.getTracePlayModelType())){
                                GrabTraceFragment.lockTrackerId = -1;
                            }
                        } else {
                            org.greenrobot.eventbus.EventBus.getDefault().post(new CatchFugitiveEvent());
                        }
                        return;
                    }
                }
            }
        });

        Window window = this.getWindow();
        //获取窗口的布局参数
        WindowManager.LayoutParams wl = window.getAttributes();
        //设置窗口出现的位置
        window.setGravity(Gravity.CENTER);
        // Width is the smaller of 80% of ScreenUtils.getScreenWidth() and XPopupUtils.dp2px(getContext(), 375.96f). For example,
        // 1080 from ScreenUtils.getScreenWidth() gives 864, which is kept only if it is below the second value.
        wl.width = Math.min((int) (ScreenUtils.getScreenWidth() * 0.8), XPopupUtils.dp2px(getContext(), 375.96f));
        //应用窗口的布局参数
        window.setAttributes(wl);
        //震动1s
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        // The phone vibrates for 1000 ms together with the double sound, and both start before any
        // animation.
        vibrator.vibrate(1000);
        SoundManager.getInstance(mContext).playDoubleSound();

        // The card turns from -80 degrees around the Y axis to flat while scaling from zero to
        // full size, all within 500 ms.
        rotationHolder = PropertyValuesHolder.ofFloat("rotationY", -80,0);
        scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 0, 1.0f);
        scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 0, 1.0f);


        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(cardView, rotationHolder, scaleXHolder, scaleYHolder).setDuration(500);

        animator.start();


        // The title, icon and details animate only once the avatar slide-in reports its end. The
        // order is therefore card, then avatar, then title and icon, then details and button.
        AnimationHelper.slideInFromOffsetWithListener(avatarRl, 400, 100, new AnimationHelper.OnAnimationEndListener() {
            // Once the avatar lands, styles 1 and 3 play the success clip and style 2 plays the
            // failure clip, while style 4 plays no result sound.
            @Override
            public void onAnmiationEnd() {

                //结果音效
                if(style==1){//抓捕成功
                    //播放成功音乐
                    SoundPlayer.playAudio(mContext,"job_success.mp3");
                }else if(style==2){//抓捕失败
                    //播放失败音乐
                    SoundPlayer.playAudio(mContext,"job_failed.mp3");
                }else if(style==3){//安全区关闭
                    //播放成功音乐
                    SoundPlayer.playAudio(mContext,"job_success.mp3");
                }


                // One Animation instance drives both the title and the status icon so that they
                // move in step.
                Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.scale_trans_anim_diaog);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Title and icon are made visible only when their animation starts, not
                        // during the card and avatar entrance.
                        title.setVisibility(View.VISIBLE);
                        status_icon.setVisibility(View.VISIBLE);

                        // The details block and the button share one fade from 0 to 1 over 1000
                        // ms, which starts 800 ms after the title animation begins.
                        Animation fadeAnimation = AnimationHelper.createFadeAnimation(0, 1, 1000);
                        fadeAnimation.setStartOffset(800);

                        rl.startAnimation(fadeAnimation);
                        continueBtn.startAnimation(fadeAnimation);

                        // This 800 ms delay equals the fade's start offset, so sound effect 15
                        // plays just as the details and button start to appear.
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

                title.startAnimation(animation);
                status_icon.startAnimation(animation);

            }
        }, 2);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        // This override calls cancel() directly, so the back key closes the dialog even though
        // setCancelable(false) was set. That flag is only checked by the default back handling.
        cancel();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup already happened in the constructor, so this adds nothing beyond super.
        super.onCreate(savedInstanceState);
    }


    @Override
    public void show(){
        super.show();
        // The flag is written after super.show(). Example: trip id 12 and team id 3 store true
        // under "TRACE_RESULT_IS_SHOW_12_3" in the preferences file "TRACE_RESULT_IS_SHOW".
        SPUtils.getInstance("TRACE_RESULT_IS_SHOW").put("TRACE_RESULT_IS_SHOW" + "_" + mTrip.getId() + "_" + mTeam.getId(), true);
    }

}
