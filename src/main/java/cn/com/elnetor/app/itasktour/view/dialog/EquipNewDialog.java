/*
 * Shows a full-screen, animated dialog announcing an item the team has just got or compounded. The
 * constructor inflates and skins the layout and starts the background rotation and the opening
 * animations. Callers then call setTripAndTeam before setData, because setData only requests the
 * item details when a trip, a team and a nonzero id are all present. The parsed response fills
 * mItem and reruns showEquipIcon, which loads the icon, plays a sound, shows the exchange badge
 * and wires taps to a viewer popup for the item's type. The continue button, the back key, the
 * viewer close buttons and failed requests all end in dismissAnimation, and while shown the dialog
 * listens on EventBus for PropActiveBean to mark the item as used.
 */
package cn.com.elnetor.app.itasktour.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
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
import cn.com.elnetor.app.itasktour.event.GameNewActivity;
import cn.com.elnetor.app.itasktour.funbase.EquipBean;
import cn.com.elnetor.app.itasktour.funbase.MessageTeamBean;
import cn.com.elnetor.app.itasktour.funbase.PropActiveBean;
import cn.com.elnetor.app.itasktour.funbase.SkinBean;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.util.AnimationHelper;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.ImageLoader;
import cn.com.elnetor.app.itasktour.util.SkinResourceLoader;
import cn.com.elnetor.app.itasktour.util.SoundManager;
import cn.com.elnetor.app.itasktour.util.ViewSizeUtil;
import cn.com.elnetor.app.itasktour.view.CommonAudioView;
import cn.com.elnetor.app.itasktour.view.PopupUtils;

import com.blankj.utilcode.util.ScreenUtils;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.util.XPopupUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.net.ApiCallback;
import app.net.HttpRequestHelper;

public class EquipNewDialog extends Dialog {

    private ImageView bg;

    private TextView equip_action;

    private TextView change_equip_desc;

    private TextView touchTv;
    /**
     * Shows equipNum and is hidden when that number is zero; setData sets it.
     */
    private TextView numTv;

    private ImageView openEquipIv;

    /**
     * Hidden at first and faded in 700 ms after construction; tapping it starts the closing
     * animation.
     */
    private ImageView continueIv;

    private ImageView bac_light_iv;

    private ImageView package_icon;

    private RelativeLayout icon_container;

    private ImageView iv_new_equip_exchange;

    private RelativeLayout rl;

    private RelativeLayout rl_root;

    /**
     * Null until setData's getTeamEquip response is parsed; showEquipIcon, showExchange, openEquip
     * and updateDialog all read it.
     */
    private EquipBean mItem;

    private TripBean mTrip;

    private TeamInfoBean mTeam;

    private Context mContext;

    /**
     * The closing animation. Once it has started, later dismissAnimation calls return at once, so
     * repeated taps or back presses do not restart the shrink.
     */
    private AnimationSet set;

    /**
     * The action passed to setData. A nonzero compoundid switches the title and the sound to the
     * compound variant.
     */
    private MessageTeamBean.ActionBean bean;

    /**
     * With isValid, decides whether the repeat notice appears. The one-argument constructor leaves
     * it 0 and isValid false, so neither the notice nor the count is shown.
     */
    private int equipNum;

    private boolean isValid;

    /**
     * Both constructors build the whole view right away, so equipNum and isValid must be assigned
     * before initViews reads them in showEquipIcon.
     */
    public EquipNewDialog(Context context, int equipNum, boolean isValid) {
        super(context, R.style.CustomeDialog);
        this.mContext = context;
        this.equipNum = equipNum;
        this.isValid = isValid;
        setCancelable(true);
        initViews();
    }

    public EquipNewDialog(Context context) {
        super(context, R.style.CustomeDialog);
        this.mContext = context;
        setCancelable(true);
        initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs on the first show, after initViews. It lets the content draw under a
        // transparent status bar, so the full-screen panel reaches the top edge.
        setTranslucentStatus();
    }

    /**
     * Must come before setData. Without a trip and a team, setData sends no request and
     * showEquipIcon skips the icon, sound, badge and click handlers.
     */
    public void setTripAndTeam(TripBean trip, TeamInfoBean team) {
        this.mTrip = trip;
        this.mTeam = team;
    }

    private void setTranslucentStatus() {
        Window window = getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    private void initViews() {
        if (null == bean) {
            dismiss();
        }
        // 获取布局
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(R.layout.dialog_new_equip, null);
        setContentView(v);
        // 获取布局文件中的组件

        bg = (ImageView) v.findViewById(R.id.equip_bg);
        equip_action = (TextView) v.findViewById(R.id.equip_action);
        change_equip_desc = (TextView) v.findViewById(R.id.change_equip_desc);
        touchTv = (TextView) v.findViewById(R.id.touchTv);
        openEquipIv = (ImageView) v.findViewById(R.id.openEquipIv);
        continueIv = (ImageView) v.findViewById(R.id.continueIv);
        bac_light_iv = (ImageView) v.findViewById(R.id.bac_light_iv);
        rl = (RelativeLayout) v.findViewById(R.id.rl);
        icon_container = (RelativeLayout) v.findViewById(R.id.icon_container);
        iv_new_equip_exchange = (ImageView) v.findViewById(R.id.iv_new_equip_exchange);
        rl_root = (RelativeLayout) v.findViewById(R.id.rl_root);
        package_icon = (ImageView) v.findViewById(R.id.package_icon);
        numTv = (TextView) v.findViewById(R.id.numTv);
        // Keeps rl square and bounded. The base width is 90.4% of ScreenUtils.getScreenWidth(). If it falls between w
        // and w2 it snaps to w; above w2 it shrinks to 60%; below w it is kept. Example with
        // w=428, w2=713: 500 becomes 428, 1000 becomes 600, 400 stays 400.
        int rlWidth = (int) (ScreenUtils.getScreenWidth() * 0.904);
        int w = XPopupUtils.dp2px(getContext(), 428);
        int w2 = XPopupUtils.dp2px(getContext(), 713);
        if (rlWidth >= w && rlWidth <= w2) {
            rlWidth = w;
        } else if (rlWidth > w2) {
            rlWidth = (int) (rlWidth * 0.6);
        }
        ViewSizeUtil.setSize(rl, rlWidth, rlWidth);
        //根据皮肤修改字体样式
        SkinBean bean = SkinResourceLoader.loadSkinConfig();
        SkinResourceLoader.applySkinText(equip_action, bean.getCommonUi().getPropUi().getGetPropUi().getTitleText().getTextType(), bean.getCommonUi().getPropUi().getGetPropUi().getTitleText().getTextColor());
        SkinResourceLoader.applySkinText(change_equip_desc, bean.getCommonUi().getPropUi().getGetPropUi().getTitleText().getTextType(), bean.getCommonUi().getPropUi().getGetPropUi().getTitleText().getTextColor());
        SkinResourceLoader.applySkinText(touchTv, bean.getCommonUi().getPropUi().getGetPropUi().getContinueText().getTextType(), bean.getCommonUi().getPropUi().getGetPropUi().getContinueText().getTextColor());
        SkinResourceLoader.applySkinText(numTv, bean.getCommonUi().getPropUi().getGetPropUi().getTitleText().getTextType(), bean.getCommonUi().getPropUi().getGetPropUi().getTitleText().getTextColor());
        //根据皮肤修改图片
        SkinResourceLoader.setSkinImage(bac_light_iv, bean.getCommonUi().getPropUi().getGetPropUi().getBacResourceImagePath());
        SkinResourceLoader.setSkinImage(openEquipIv, bean.getCommonUi().getPropUi().getGetPropUi().getOpenEquipImagePath());
        SkinResourceLoader.setSkinImage(continueIv, bean.getCommonUi().getPropUi().getGetPropUi().getContinueImagePath());
        SkinResourceLoader.setSkinImage(bg, bean.getCommonUi().getPropUi().getGetPropUi().getRotateResourceImagePath());
        SkinResourceLoader.setSkinBackground(icon_container, bean.getCommonUi().getPropUi().getGetPropUi().getEquipBacSmallPath());

        // Stays gone until the delayed task below shows it, so it cannot be tapped while the panel
        // is still sliding in.
        continueIv.setVisibility(View.GONE);
        continueIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAnimation();
            }
        });

        // 背景旋转动画
        Animation ra = AnimationHelper.createRotateAnimation(10 * 1000);
        // The background keeps turning as long as the view is animated.
        ra.setRepeatCount(Animation.INFINITE);
        bg.startAnimation(ra);

        // 打开动画
        AnimationHelper.fadeInSlideWithListener(rl, 700, 0, null, 0.2f);
        // Runs after 700 ms, the same length as rl's slide-in, so the open and continue images
        // fade in only once the panel is in place. One fade Animation object drives both views.
        openEquipIv.postDelayed(() -> {
            Animation a = AnimationHelper.createFadeAnimation(0, 1, 500);
            openEquipIv.startAnimation(a);
            continueIv.setVisibility(View.VISIBLE);
            continueIv.startAnimation(a);

        }, 700);

        equip_action.setVisibility(View.VISIBLE);
        // At construction mTrip and mItem are still null, so this call only sets the repeat
        // notice. The icon is filled in later from setData's response.
        showEquipIcon();


        // The window is full width and full height with a transparent background and top gravity,
        // so the scaled and shrinking panel can move anywhere on screen.
        Window window = this.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setBackgroundDrawableResource(R.color.transparent);
        window.setAttributes(wl);

    }


    private void dismissAnimation() {
        if (set != null && set.hasStarted()) {
            return;
        }
        // Clearing the animations stops any fade still pending before both images are hidden.
        openEquipIv.clearAnimation();
        continueIv.clearAnimation();
        openEquipIv.setVisibility(View.GONE);
        continueIv.setVisibility(View.GONE);
        Animation a;
        // Float pivots are pixels from rl's own corner, so rl's screen position is taken off
        // GameNewActivity.buttonScreenLocation. The panel shrinks to 20% toward that point.
        int[] rlScreenLocation = new int[2];
        rl.getLocationOnScreen(rlScreenLocation);
        a = new ScaleAnimation(1.0f, 0.2f, 1.0f, 0.2f, GameNewActivity.buttonScreenLocation[0] - rlScreenLocation[0], GameNewActivity.buttonScreenLocation[1] - rlScreenLocation[1]);
        a.setRepeatCount(0);
        a.setFillAfter(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.8f);
        alphaAnimation.setDuration(800);
        // Built with false, so each child keeps its own interpolator. The set's 1000 ms duration
        // is pushed down to both children and overrides the alpha's 800 ms.
        set = new AnimationSet(false);
        set.setFillAfter(false);
        set.addAnimation(a);
        set.addAnimation(alphaAnimation);
        set.setDuration(1000);
        rl.startAnimation(set);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                rl.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The set does not fill after, so rl would snap back to full size when the
                // animation ends. Hiding it first keeps the shrunk panel from flashing before the
                // dialog closes.
                rl.setVisibility(View.GONE);
                SoundManager.getInstance(mContext).playSoundEffect(19);
                if (set != null) {
                    set.cancel();
                }
                // cancel() closes the dialog, and the resulting onStop unregisters it from
                // EventBus.
                cancel();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Opens the viewer popup for mItem's type. mItem is non-null here because the click handlers
     * that call this are attached only in showEquipIcon, after its null check. Types 0 and 5 do
     * nothing.
     */
    private void openEquip() {
        //type--1-视频，2-语音,3-文本，4-图片，5-碎片 0-积分
        switch (mItem.getIntType()) {
            case 0:
                break;
            case 1:
                // Each viewer's tv_close handler closes that viewer and then starts this dialog's
                // closing animation, so both go away together.
                BasePopupView video = PopupUtils.showCommonVideoEquipDialog(mContext, 1, mTrip, mItem, true);
                video.findViewById(R.id.tv_close).setOnClickListener((v) -> {
                    video.dismiss();
                    dismissAnimation();
                });
                break;
            case 2:
                BasePopupView audio = PopupUtils.showCommonAudioEquipDialog(mContext, 1, mTrip, mItem, true);
                audio.findViewById(R.id.tv_close).setOnClickListener((v) -> {
                    // Playback is stopped before the popup is dismissed, so audio does not keep
                    // running after the viewer is gone.
                    CommonAudioView mVideoPlayer = audio.findViewById(R.id.audio_main_layout);
                    if (mVideoPlayer.getCanAudioPlay()) {
                        mVideoPlayer.stopAudio();
                    }
                    audio.dismiss();
                    dismissAnimation();
                });
                break;
            case 3:
                BasePopupView txt = PopupUtils.showScrollEquipDialog(mContext, 1, mTrip, mItem, true);
                txt.findViewById(R.id.tv_close).setOnClickListener((v) -> {
                    txt.dismiss();
                    dismissAnimation();
                });
                break;
            case 4:
                BasePopupView photo = PopupUtils.showPictureEquipDialog(mContext, 1, mTrip, mItem, true);
                photo.findViewById(R.id.tv_close).setOnClickListener((v) -> {
                    photo.dismiss();
                    dismissAnimation();
                });
                break;
            case 5:
                break;
        }
    }


    private void showEquipIcon() {
        // The repeat notice is shown only when the count is positive and isValid is true;
        // otherwise the view is removed from the layout.
        if (equipNum > 0 && isValid) {
            change_equip_desc.setVisibility(View.VISIBLE);
            change_equip_desc.setText("您的队伍已获得，不会重复计算");
        } else {
            change_equip_desc.setVisibility(View.GONE);
        }

        // Without a trip, none of the block below runs: no icon, no sound, no exchange badge and
        // no click handlers.
        if (null != mTrip) {
            if (null == mItem || null == package_icon)
                return;
            // The cases differ only in the drawable passed twice as the last image arguments. Type
            // 5 also changes the title to the piece text.
            switch (mItem.getIntType()) {
                case 3:
                    ImageLoader.loadRoundedImage(getContext(), mTrip.getMyTripModelId(), package_icon, CommonUtil.getImagePath(mItem.getCoverImg(), null, -1), R.drawable.text_icon_56_x_32, R.drawable.text_icon_56_x_32, 0);
                    break;
                case 2:
                    ImageLoader.loadRoundedImage(getContext(), mTrip.getMyTripModelId(), package_icon, CommonUtil.getImagePath(mItem.getCoverImg(), null, -1), R.drawable.audio_53_x_33, R.drawable.audio_53_x_33, 0);
                    break;
                case 4:
                    ImageLoader.loadRoundedImage(getContext(), mTrip.getMyTripModelId(), package_icon, CommonUtil.getImagePath(mItem.getCoverImg(), null, -1), R.drawable.picture_icon_45_x_50, R.drawable.picture_icon_45_x_50, 0);

                    break;
                case 1:
                    ImageLoader.loadRoundedImage(getContext(), mTrip.getMyTripModelId(), package_icon, CommonUtil.getImagePath(mItem.getCoverImg(), null, -1), R.drawable.video_icon_64_x_38, R.drawable.video_icon_64_x_38, 0);

                    break;
                case 0:
                    ImageLoader.loadRoundedImage(getContext(), mTrip.getMyTripModelId(), package_icon, CommonUtil.getImagePath(mItem.getCoverImg(), null, -1), R.drawable.intergration_icon_57_3, R.drawable.intergration_icon_57_3, 0);

                    break;
                case 5:
                    equip_action.setText(getContext().getString(R.string.get_new_equip_piece));
                    ImageLoader.loadRoundedImage(getContext(), mTrip.getMyTripModelId(), package_icon, CommonUtil.getImagePath(mItem.getCoverImg(), null, -1), R.drawable.piece_icon_52_x_37, R.drawable.piece_icon_52_x_37, 0);

                    break;

            }
            // Runs after the switch, so a compound title replaces even the piece title set for
            // type 5. Sound effect 20 marks a compound and 16 a normal gain.
            if (null != bean && bean.compoundid != 0) {
                equip_action.setText(getContext().getString(R.string.compound_new_equip));
                SoundManager.getInstance(mContext).playSoundEffect(20);
            } else {
                SoundManager.getInstance(mContext).playSoundEffect(16);
            }
            showExchange();
            // Tap handlers are attached only here, once mItem is known, so taps made before the
            // response arrives do nothing.
            openEquipIv.setOnClickListener(view -> openEquip());
            icon_container.setOnClickListener(v -> {
                openEquip();
            });
        }
    }

    private void showExchange() {
        // The badge appears only for exchangeable items. Its image shows whether the item is still
        // active, and updateDialog later flips it to the can-not image.
        if (mItem.canExchange) {
            if (mItem.active) {
                SkinResourceLoader.setSkinImage(iv_new_equip_exchange, SkinResourceLoader.loadSkinConfig().getCommonUi().getPackageUi().getExchangeType().getCanExchangeImagePath());
            } else {
                SkinResourceLoader.setSkinImage(iv_new_equip_exchange, SkinResourceLoader.loadSkinConfig().getCommonUi().getPackageUi().getExchangeType().getCanNotExchangeImagePath());

            }
            iv_new_equip_exchange.setVisibility(View.VISIBLE);
        } else {
            iv_new_equip_exchange.setVisibility(View.GONE);
        }
    }


    public interface OnEquipItemClickListener {
        public void OnEquipItemClick(String string);
    }

    private OnEquipItemClickListener mOnEquipItemClickListener;

    /**
     * 旧的任务详情视图设置的监听；道具由本弹窗自己打开，这里只保存。
     */
    public void setOnEquipItemClickListener(OnEquipItemClickListener listener) {
        mOnEquipItemClickListener = listener;
    }

    /**
     * Gives bounds in window coordinates, not screen coordinates. Left and top come from
     * getLocationInWindow, and right and bottom add the current size; a 100x50 view at (20, 40)
     * gives Rect(20, 40, 120, 90).
     */
    public Rect getViewPosRect(View v) {
        Rect rect = null;
        int[] ori = new int[2];
        v.getLocationInWindow(ori);
        rect = new Rect(ori[0], ori[1], ori[0] + v.getWidth(), ori[1]
                + v.getHeight());
        return rect;
    }

    @Override
    public void onBackPressed() {
        // The back key runs the shrink animation instead of closing the dialog at once.
        dismissAnimation();
    }

    @Override
    public void show() {
        super.show();
        // Registration is paired with the unregister in onStop, so PropActiveBean events reach the
        // dialog only while it is showing.
        EventBus.getDefault().register(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 绑定数据
     */
    public void setData(MessageTeamBean.ActionBean bean) {
        this.bean = bean;
        // The first element of getids wins. compoundid is used only when getids is null or empty:
        // getids [7, 9] with compoundid 3 gives 7, an empty list with compoundid 3 gives 3, and
        // neither gives 0, so no request is sent.
        long id = 0;
        if (null != bean.getids && bean.getids.size() != 0) {
            id = bean.getids.get(0);
        } else if (0 != bean.compoundid) {
            id = bean.compoundid;
        }
        if (id != 0 && mTrip != null && mTeam != null) {
            HttpRequestHelper.getInstance().getTeamEquip(mTrip, mTeam, id, new ApiCallback() {
                @Override
                public void onSuccess(String response, String path, int requestCode) {
                    // The response replaces mItem and redraws the icon. Errors (whose message the
                    // helper shows) and bad network close the dialog.
                    mItem = TasktourApplication.getGson().fromJson(response, EquipBean.class);
                    // Runs again now that mTrip and mItem are set, which loads the icon and
                    // attaches the tap handlers.
                    showEquipIcon();
                }

                @Override
                public void onRequest(String path, boolean showProgressbar, boolean cancelable) {

                }

                @Override
                public void onBadNetwork(String path) {
                    Toast.makeText(mContext, R.string.network_bad, Toast.LENGTH_SHORT).show();
                    dismissAnimation();
                }

                @Override
                public void onError(String response, String path, int requestCode) {
                    dismissAnimation();
                }
            });
        }
        // Set at once, independent of the request, from the equipNum given to the constructor.
        if (equipNum == 0) {
            numTv.setVisibility(View.GONE);
        } else {
            numTv.setVisibility(View.VISIBLE);
            numTv.setText(String.valueOf(equipNum));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateDialog(PropActiveBean onRefreshEvent) {
        if (null == mTrip || null == mItem) {
            return;
        }
        // The message must match this path exactly or continue with a non-digit. With team 5, trip
        // 8 and item 12, both ".../use/5/8/12" and ".../use/5/8/12?x" match, but ".../use/5/8/123"
        // does not, because the next character is a digit.
        String compareStr = "api/mobile/teamEquips/use/" + mTrip.getMyTeamId() + "/" + mTrip.getId() + "/" + mItem.id;
        String msg = onRefreshEvent.getMsg();
        if (msg.startsWith(compareStr) && (msg.length() == compareStr.length() || !Character.isDigit(msg.charAt(compareStr.length())))) {
            // Marks the item as used. An exchangeable item then shows the can-not-exchange image
            // even if it showed the can-exchange one before.
            mItem.active = false;
            if (mItem.canExchange) {
                SkinResourceLoader.setSkinImage(iv_new_equip_exchange, SkinResourceLoader.loadSkinConfig().getCommonUi().getPackageUi().getExchangeType().getCanNotExchangeImagePath());
                iv_new_equip_exchange.setVisibility(View.VISIBLE);
            } else {
                iv_new_equip_exchange.setVisibility(View.GONE);
            }
        }
    }
}
