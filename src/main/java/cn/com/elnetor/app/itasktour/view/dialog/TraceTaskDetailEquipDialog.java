/*
 * Shows an equipment item that a team has just obtained, with a rotating background and fade-in
 * buttons. The caller must call `setTripAndTeam` before `setData`. `setData` then derives an item
 * id and fetches the item, and on success `showEquipIcon` draws the icon, plays a sound and wires
 * the open buttons. Opening an item shows a popup chosen by its type. Closing that popup, the
 * continue button, back and request failures all run `dismissAnimation`, which shrinks the content
 * and then cancels the dialog. Between `show()` and `onStop()` the dialog is an EventBus
 * subscriber, updating the exchange badge when a matching use message arrives.
 */
package cn.com.elnetor.app.itasktour.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.catchone.activity.TraceActivity;
import cn.com.elnetor.app.itasktour.funbase.EquipBean;
import cn.com.elnetor.app.itasktour.funbase.MessageTeamBean;
import cn.com.elnetor.app.itasktour.funbase.PropActiveBean;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.util.AnimationHelper;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.ImageLoader;
import cn.com.elnetor.app.itasktour.util.SoundManager;
import cn.com.elnetor.app.itasktour.view.JzvdStdMp3;
import cn.com.elnetor.app.itasktour.view.PopupUtils;
import cn.jzvd.Jzvd;

import com.lxj.xpopup.core.BasePopupView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.net.ApiCallback;
import app.net.HttpRequestHelper;

public class TraceTaskDetailEquipDialog extends Dialog {
    private Context mContext;
    private RelativeLayout rl_root;
    private TextView change_equip_desc;
    private ImageView bg;
    private TextView equip_action;
    private TextView touchTv;
    private TextView numTv;
    private ImageView openEquipIv;
    private ImageView continueIv;
    /**
     * The exit animation. Once it is non-null and started, `dismissAnimation` returns immediately.
     */
    private AnimationSet set;
    private RelativeLayout rl;
    private RelativeLayout icon_container;
    private ImageView package_icon;
    private TripBean mTrip;
    private TeamInfoBean mTeam;
    /**
     * Stays null until the detail request succeeds; `showEquipIcon`, `updateDialog` and the open
     * buttons all depend on it.
     */
    private EquipBean mItem;
    /**
     * Set only by the three-argument constructor; together with `equipNum` it decides whether the
     * "already obtained" line is shown.
     */
    private boolean isValid;
    private int equipNum;
    private ImageView iv_new_equip_exchange;
    /**
     * Kept from `setData` so that `showEquipIcon` can tell a compounded item (`compoundid`
     * non-zero) from a plain one.
     */
    private MessageTeamBean.ActionBean bean;

    /**
     * Leaves `equipNum` at 0 and `isValid` false, so the count badge and the repeat notice stay
     * hidden.
     */
    public TraceTaskDetailEquipDialog(Context context) {
        super(context, R.style.CustomeDialog);
        this.mContext = context;
        setCancelable(true);
        initViews();
    }

    private void initViews() {
        if (bean == null) {
            dismiss();
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.dialog_trace_task_detail_equip, null);
        setContentView(view);

        bg = (ImageView) view.findViewById(R.id.equip_bg);
        equip_action = (TextView) view.findViewById(R.id.equip_action);
        change_equip_desc =  view.findViewById(R.id.change_equip_desc);
        touchTv = (TextView) view.findViewById(R.id.touchTv);
        openEquipIv = (ImageView) view.findViewById(R.id.openEquipIv);
        continueIv = (ImageView) view.findViewById(R.id.continueIv);
        rl = (RelativeLayout) view.findViewById(R.id.rl);
        icon_container = (RelativeLayout) view.findViewById(R.id.icon_container);
        iv_new_equip_exchange = view.findViewById(R.id.iv_new_equip_exchange);
        rl_root = view.findViewById(R.id.rl_root);
        package_icon = (ImageView) view.findViewById(R.id.package_icon);
        numTv = (TextView) view.findViewById(R.id.numTv);
        // Gives the icon container its selected-item background.
        CommonUtil.setViewBackground(mContext, icon_container, R.drawable.bg_item_package_selected);
        openEquipIv.setImageResource(R.drawable.button_ckdj);
        continueIv.setImageResource(R.drawable.button_srbb);
        continueIv.setVisibility(View.GONE);
        continueIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAnimation();
            }
        });

        // One turn every 10 s, repeating forever.
        Animation rotate = AnimationHelper.createRotateAnimation(10000);
        rotate.setRepeatCount(Animation.INFINITE);
        bg.startAnimation(rotate);
        // The 700 passed here matches the 700 ms delay below, so the buttons fade in as the
        // content finishes sliding in.
        AnimationHelper.fadeInSlideWithListener(rl, 700, 0, null, 0.2f);
        // Both buttons reuse one 500 ms fade from 0 to 1. `continueIv` is made visible only here,
        // because it starts GONE.
        openEquipIv.postDelayed(() -> {
            Animation alpgaAnims = AnimationHelper.createFadeAnimation(0, 1, 500);
            openEquipIv.startAnimation(alpgaAnims);
            continueIv.setVisibility(View.VISIBLE);
            continueIv.startAnimation(alpgaAnims);
        }, 700);
        equip_action.setVisibility(View.VISIBLE);
        // `mTrip` and `mItem` are still null here, so this call only sets the repeat notice and
        // returns early. The icon is drawn when the request in `setData` succeeds.
        showEquipIcon();

        // Full-screen, top-centred window with a transparent background, so only the layout's own
        // content is visible.
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setBackgroundDrawableResource(R.color.transparent);
        window.setAttributes(lp);
    }

    private void openEquip() {
        // Types 1 to 4 open a video, audio, scroll or picture popup; any other type, including 0
        // and 5, opens nothing. Each popup's `tv_close` handler closes that popup first and then
        // starts this dialog's exit animation.
        switch (mItem.getIntType()) {
            case 1:
                BasePopupView videoDialog = PopupUtils.showVideoEquipDialog(mContext, 2, mTrip, mItem, true);
                videoDialog.findViewById(R.id.tv_close).setOnClickListener(v -> {
                    videoDialog.dismiss();
                    dismissAnimation();
                });
                break;
            case 2:
                BasePopupView audioDialog = PopupUtils.showAudioEquipDialog(mContext, 2, mTrip, mItem, true);
                audioDialog.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only when the audio item has content (not null, not the literal "null",
                        // not empty) is playback released and the wave animation stopped and
                        // released before closing.
                        if (mItem.getContent() != null && !"null".equals(mItem.getContent())
                                && !"".equals(mItem.getContent())) {
                            Jzvd.releaseAllVideos();
                            JzvdStdMp3 videoContainer = (JzvdStdMp3) audioDialog.findViewById(R.id.jz_video);
                            if (videoContainer.waveLineView != null) {
                                videoContainer.waveLineView.setVisibility(View.GONE);
                                videoContainer.waveLineView.stopAnim();
                                videoContainer.waveLineView.release();
                            }
                        }
                        audioDialog.dismiss();
                        dismissAnimation();
                    }
                });
                break;
            case 3:
                BasePopupView view = PopupUtils.showScrollEquipDialog(mContext, 2, mTrip, mItem, true);
                view.findViewById(R.id.tv_close).setOnClickListener(v -> {
                    view.dismiss();
                    dismissAnimation();
                });
                break;
            case 4:
                BasePopupView picture = PopupUtils.showPictureEquipDialog(mContext, 2, mTrip, mItem, true);
                picture.findViewById(R.id.tv_close).setOnClickListener(v -> {
                    picture.dismiss();
                    dismissAnimation();
                });
                break;
            default:
                break;
        }
    }

    private void dismissAnimation() {
        // Makes the exit run only once, even if back, a close button and a request failure all
        // call this method.
        if (set != null && set.hasStarted()) {
            return;
        }
        openEquipIv.clearAnimation();
        continueIv.clearAnimation();
        openEquipIv.setVisibility(View.GONE);
        continueIv.setVisibility(View.GONE);

        // Shrinks to 20% around a pivot given in absolute pixels, taken from
        // `TraceActivity.position` scaled by 1.18 and 1.05. For example, position (100, 1500)
        // gives a pivot of (118, 1575).
        Animation scale = new ScaleAnimation(1f, 0.2f, 1f, 0.2f, TraceActivity.position[0]*1.18f, TraceActivity.position[1]*1.05f);
        scale.setRepeatCount(0);
        scale.setFillAfter(true);
        Animation alpha = new AlphaAnimation(1f,0.8f);
        alpha.setDuration(800);
        set = new AnimationSet(false);
        set.setFillAfter(false);
        set.addAnimation(scale);
        set.addAnimation(alpha);
        // Setting the duration on the set applies 1000 ms to both child animations, so the alpha's
        // own 800 ms does not take effect.
        set.setDuration(1000);
        rl.startAnimation(set);
        // Attached right after `startAnimation`, but before the next frame draws, so
        // `onAnimationStart` still fires.
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                rl.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // At the end the content is hidden, sound effect 19 plays, and `cancel()` closes
                // the dialog; the `onStop` that follows unregisters from EventBus.
                rl.setVisibility(View.GONE);
                SoundManager.getInstance(mContext).playSoundEffect(19);
                if (set != null) {
                    set.cancel();
                }
                cancel();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Lets the layout draw behind a transparent status bar; it is called from `onCreate`, once the
     * window exists.
     */
    private void setTranslucentStatus() {
        Window windows = getWindow();
        windows.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        windows.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        windows.setStatusBarColor(Color.TRANSPARENT);
    }


    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Back does not close the dialog at once; it runs the same shrink-then-cancel exit as the
        // close buttons.
        dismissAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
    }

    public void setData(MessageTeamBean.ActionBean bean) {
        this.bean = bean;
        // Picks the first id in `getids` if that list is non-empty, otherwise `compoundid`. For
        // example, [42, 7] gives 42; an empty list with `compoundid` 9 gives 9; with neither, 0
        // means no request is sent.
        long cid = (bean.getids == null || bean.getids.size() == 0) ? (bean.compoundid == 0 ? 0 : bean.compoundid) : bean.getids.get(0);
        //获取道具详情
        if (cid != 0 && mTrip != null && mTeam != null) {
            HttpRequestHelper.getInstance().getTeamEquip(mTrip, mTeam, cid, new ApiCallback() {
                @Override
                public void onRequest(String url, boolean isAddParams, boolean addHeader) {

                }

                @Override
                public void onSuccess(String result, String message, int uploadId) {
                    // The response is parsed as an EquipBean and the icon is redrawn. Errors (whose
                    // message the helper shows) and bad network close the dialog.
                    mItem = TasktourApplication.getGson().fromJson(result, EquipBean.class);
                    showEquipIcon();
                }

                @Override
                public void onError(String exceptionMessage, String toastMessage, int errorCode) {
                    dismissAnimation();
                }

                @Override
                public void onBadNetwork(String errorMessage) {
                    Toast.makeText(mContext, R.string.network_bad, Toast.LENGTH_SHORT).show();
                    dismissAnimation();
                }
            });
        }
        // Shows the count badge from the constructor's `equipNum`, hiding it when the count is 0.
        if (equipNum == 0) {
            numTv.setVisibility(View.GONE);
        } else {
            numTv.setVisibility(View.VISIBLE);
            numTv.setText(String.valueOf(equipNum));
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public TraceTaskDetailEquipDialog(Context context,int equipNum, boolean isValid) {
        super(context, R.style.CustomeDialog);
        this.mContext = context;
        this.equipNum = equipNum;
        this.isValid = isValid;
        setCancelable(true);
        initViews();
    }

    /**
     * 展示道具
     */
    private void showEquipIcon() {
        // The notice "您的队伍已获得，不会重复计算" shows only when the count is positive and `isValid` is true.
        // It is set before the null checks, so it also applies on the early call from `initViews`.
        if (equipNum > 0 && isValid) {
            change_equip_desc.setVisibility(View.VISIBLE);
            change_equip_desc.setText("您的队伍已获得，不会重复计算");
        } else {
            change_equip_desc.setVisibility(View.GONE);
        }
        if (mTrip == null || mItem == null || package_icon == null)
            return;
        // Loads the cover image with a placeholder and error image chosen by type 0 to 5; other
        // types leave the icon unchanged. Type 5 also switches the action text to the piece
        // message.
        switch (mItem.getIntType()) {
            case 0:
                ImageLoader.loadRoundedImage(getContext(), mTrip.getMyTripModelId(), package_icon, CommonUtil.getImagePath(mItem.getCoverImg(), null, -1), R.drawable.intergration_icon_57_3, R.drawable.intergration_icon_57_3, 0);
                break;
            case 1:
                ImageLoader.loadRoundedImage(getContext(), mTrip.getMyTripModelId(), package_icon, CommonUtil.getImagePath(mItem.getCoverImg(), null, -1), R.drawable.video_icon_64_x_38, R.drawable.video_icon_64_x_38, 0);
                break;
            case 2:
                ImageLoader.loadRoundedImage(getContext(), mTrip.getMyTripModelId(), package_icon, CommonUtil.getImagePath(mItem.getCoverImg(), null, -1), R.drawable.audio_53_x_33, R.drawable.audio_53_x_33, 0);
                break;
            case 3:
                ImageLoader.loadRoundedImage(getContext(), mTrip.getMyTripModelId(), package_icon, CommonUtil.getImagePath(mItem.getCoverImg(), null, -1), R.drawable.text_icon_56_x_32, R.drawable.text_icon_56_x_32, 0);
                break;
            case 4:
                ImageLoader.loadRoundedImage(getContext(), mTrip.getMyTripModelId(), package_icon, CommonUtil.getImagePath(mItem.getCoverImg(), null, -1), R.drawable.picture_icon_45_x_50, R.drawable.picture_icon_45_x_50, 0);
                break;
            case 5:
                equip_action.setText(getContext().getString(R.string.get_new_equip_piece));
                ImageLoader.loadRoundedImage(getContext(), mTrip.getMyTripModelId(), package_icon, CommonUtil.getImagePath(mItem.getCoverImg(), null, -1), R.drawable.piece_icon_52_x_37, R.drawable.piece_icon_52_x_37, 0);
                break;
        }
        // A compounded item overrides the action text, including type 5's, and plays sound 20
        // instead of 16.
        if (bean != null && bean.compoundid != 0) {
            equip_action.setText(getContext().getString(R.string.compound_new_equip));
            SoundManager.getInstance(mContext).playSoundEffect(20); // 合成装备音效
        } else {
            SoundManager.getInstance(mContext).playSoundEffect(16); // 获得装备音效
        }

        showExchange();

        // `openEquip` reads `mItem`, so the click listeners are attached only here, after the null
        // check has passed.
        openEquipIv.setOnClickListener(v -> openEquip());
        icon_container.setOnClickListener(v -> openEquip());
    }

    private void showExchange() {
        // `canExchange` with `active` shows the not-exchanged badge; `canExchange` without
        // `active` shows the exchanged badge; otherwise the badge is hidden.
        if (mItem.canExchange) {
            if (mItem.active) {
                //未兑换
                CommonUtil.showLocalImage(mContext,iv_new_equip_exchange,R.drawable.not_exchanged_small);
            } else {
                // 已兑换
                CommonUtil.showLocalImage(mContext,iv_new_equip_exchange,R.drawable.already_exchanged_small);
            }
            iv_new_equip_exchange.setVisibility(View.VISIBLE);
        } else {
            iv_new_equip_exchange.setVisibility(View.GONE);
        }
    }

    public void setTripAndTeam(TripBean mTrip, TeamInfoBean mTeam) {
        this.mTrip = mTrip;
        this.mTeam = mTeam;
    }

    @Override
    public void show() {
        super.show();
        // Registers after showing; `onStop` unregisters. `show()` must not be called again before
        // `onStop`, because EventBus refuses a second registration of the same subscriber.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateDialog(PropActiveBean PropActiveBean) {
        // Matches the use request path for this team, trip and item id. mTrip must be set by the
        // time an event arrives; events before the item is loaded are ignored. A match marks the
        // item as used and switches to the exchanged badge.
        if (mItem == null) {
            return;
        }
        // Adding "/" to the message and ending the prefix with "/" matches the id exactly. For
        // example, ".../use/5/8/12" becomes ".../12/" and matches item 12, while ".../123/" does
        // not.
        if ((PropActiveBean.getMsg() + "/").startsWith("api/mobile/teamEquips/use/" + mTrip.getMyTeamId() + "/" + mTrip.getId() + "/" + mItem.id + "/")) {
            mItem.active = false;
            if (mItem.canExchange) {
                CommonUtil.showLocalImage(mContext, iv_new_equip_exchange, R.drawable.already_exchanged_small);
                iv_new_equip_exchange.setVisibility(View.VISIBLE);
            } else {
                iv_new_equip_exchange.setVisibility(View.GONE);
            }
        }
    }

    public interface OnEquipItemClickListener {
        void OnEquipItemClick(String content);
    }
}
