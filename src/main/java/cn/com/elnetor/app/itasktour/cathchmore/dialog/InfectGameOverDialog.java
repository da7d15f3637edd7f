/*
 * Shows the end-of-game card for infection mode, which cannot be dismissed by tapping outside it,
 * and picks its image, title and caption from the winning side. The constructor builds everything
 * in initViews. It sets up views and content, centres the window, vibrates for 1000 ms with a
 * double sound, then runs the card flip, the avatar slide-in, the title and icon, and finally the
 * details and button. The only button dismisses the card and posts JumpFinishFragmentEvent, and
 * show() records in shared preferences that the result for this trip and team was shown.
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
import cn.com.elnetor.app.itasktour.funbase.JumpFinishFragmentEvent;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.util.AnimationHelper;
import cn.com.elnetor.app.itasktour.util.SoundManager;
import cn.com.elnetor.app.itasktour.view.RoundImageView;

import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

public class InfectGameOverDialog extends Dialog {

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

    private PropertyValuesHolder rotationHolder;

    private PropertyValuesHolder scaleXHolder;

    private PropertyValuesHolder scaleYHolder;
    private String winnerObj;

    private int traceType;

    private TripBean mTrip;

    private TeamInfoBean mTeam;

    /**
     * winnerObj selects the displayed content. mTrip and mTeam are read only in show(), where both
     * must be non-null.
     */
    public InfectGameOverDialog(TripBean trip, TeamInfoBean team, Context context,int traceType, String winnerObj) {
        super(context, R.style.CustomeDialog);
        this.mTrip = trip;
        this.mTeam = team;
        this.mContext = context;
        this.traceType = traceType;
        this.winnerObj = winnerObj;
        initViews();
    }

    private void initViews() {
        // 绑定布局
        View view = LayoutInflater.from(getContext()).inflate(R.layout.infect_game_over_dialog, null);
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

        //判断赢的是逃亡者还是抓捕者
        if ("fugitive".equalsIgnoreCase(winnerObj)){
            // The winner is matched case-insensitively against "fugitive" and "tracker". Any other
            // value, null included, leaves the image, title and caption as the layout defines
            // them. Both images are local mipmaps loaded through Glide.
            Glide.with(mContext)
                    .load(R.mipmap.infect_game_over_fugitive)
                    .into(avatar_icon);

            title.setText("逃亡者胜利");
            title.setTextColor(Color.parseColor("#44A7E4"));

            text_info.setText("逃亡者成功逃脱");
        }else if ("tracker".equalsIgnoreCase(winnerObj)){
            Glide.with(mContext)
                    .load(R.mipmap.infect_game_over_tracker)
                    .into(avatar_icon);

            title.setText("变异者胜利");
            title.setTextColor(Color.parseColor("#FF477A"));

            text_info.setText("所有逃亡者已被感染");
        }



        // The catcher avatar is hidden whichever side wins.
        tracker_avatar_icon.setVisibility(View.GONE);




        // This card always ends the game, so the button has no continue variant.
        continueBtn.setText("结束");


        // Dismissing before posting means the card is already closed when the jump to the summary
        // is handled.
        continueBtn.setOnClickListener(view1 -> {
            dismiss();
            //直接跳转到总结界面
            org.greenrobot.eventbus.EventBus.getDefault().post(new JumpFinishFragmentEvent());
        });

        // Only the gravity is changed here, so the width stays as the layout and the CustomeDialog
        // theme set it.
        Window window = this.getWindow();
        //获取窗口的布局参数
        WindowManager.LayoutParams wl = window.getAttributes();
        //设置窗口出现的位置
        window.setGravity(Gravity.CENTER);
        //应用窗口的布局参数
        window.setAttributes(wl);
        //震动1s
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        // The 1000 ms vibration and the double sound fire as soon as the dialog is constructed,
        // before show() is called.
        vibrator.vibrate(1000);
        SoundManager.getInstance(mContext).playDoubleSound();

        rotationHolder = PropertyValuesHolder.ofFloat("rotationY", -80,0);
        scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 0, 1.0f);
        scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 0, 1.0f);


        // The card turns from -80 degrees around the Y axis to flat while growing from zero to
        // full size over 500 ms.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(cardView, rotationHolder, scaleXHolder, scaleYHolder).setDuration(500);

        animator.start();


        // Unlike the catch result card, no result clip plays when the avatar lands. The callback
        // goes straight to the title and icon animation.
        AnimationHelper.slideInFromOffsetWithListener(avatarRl, 400, 100, new AnimationHelper.OnAnimationEndListener() {
            @Override
            public void onAnmiationEnd() {
                // The title and the status icon share this Animation instance so that they move
                // together.
                Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.scale_trans_anim_diaog);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        title.setVisibility(View.VISIBLE);
                        status_icon.setVisibility(View.VISIBLE);

                        // The details block and the button share one fade from 0 to 1 over 1000
                        // ms, held back 800 ms after the title starts.
                        Animation fadeAnimation = AnimationHelper.createFadeAnimation(0, 1, 1000);
                        fadeAnimation.setStartOffset(800);

                        rl.startAnimation(fadeAnimation);
                        continueBtn.startAnimation(fadeAnimation);

                        // The delay equals the fade's start offset, so sound effect 15 lines up
                        // with the details appearing.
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
        // This override calls cancel() directly, so the back key closes the card despite
        // setCancelable(false), which only the default back handling checks.
        cancel();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void show(){
        super.show();
        // Example: trip id 5 and team id 9 store true under "TRACE_RESULT_IS_SHOW_5_9", the same
        // key format the catch result dialog writes.
        SPUtils.getInstance("TRACE_RESULT_IS_SHOW").put("TRACE_RESULT_IS_SHOW" + "_" + mTrip.getId() + "_" + mTeam.getId(), true);
    }

}
