/*
 * Shows one equipment item in a confirm-style popup with its name, its description, an optional
 * picture, a close or collect button and, for exchangeable items, an exchange button. Sizes come
 * from 80% of the screen width and a fixed 342.4 dp height. When tripStyle is 1, colours and
 * images come from the skin config; otherwise the popup uses white text and built-in drawables.
 * The popup listens on EventBus from onCreate until onDestroy, and a matching
 * UpdateEquipExchangeEvent switches the exchange button to its used look. Tapping the picture
 * opens a full-screen image viewer, and tapping exchange opens a QR-code dialog through
 * PopupUtils.
 */
package cn.com.elnetor.app.itasktour.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.funbase.EquipBean;
import cn.com.elnetor.app.itasktour.funbase.SkinBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UpdateEquipExchangeEvent;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.ImageLoader;
import cn.com.elnetor.app.itasktour.util.SkinResourceLoader;
import cn.com.elnetor.app.itasktour.view.PopupUtils;

import com.blankj.utilcode.util.ScreenUtils;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.lxj.xpopup.util.SmartGlideImageLoader;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.lxj.xpopup.interfaces.OnImageViewerLongPressListener;

/**
 * Inherits from ConfirmPopupView, but getImplLayoutId swaps in this popup's own layout, so every
 * view id looked up in onCreate must exist in that layout.
 */
public class EquipImagePopup extends ConfirmPopupView {
    /**
     * Shown equipment; updateExchangeStatus sets its active flag to false when a matching exchange
     * event arrives.
     */
    private EquipBean item;
    private TripBean tripBean;
    private Context context;
    /**
     * A value of 1 selects skin-config styling; any other value uses fixed colours and drawables.
     */
    private int tripStyle;
    /**
     * Picks the collect-to-bag label or skin image for the close button; when true, onCreate
     * attaches no dismiss listener to that button.
     */
    private boolean showCollectToBag;

    public EquipImagePopup(@NonNull Context context, int fullScreenPopupView, int tripStyle, TripBean tripBean, EquipBean item, boolean showCollectToBag) {
        super(context, fullScreenPopupView);
        this.context = context;
        this.tripStyle = tripStyle;
        this.tripBean = tripBean;
        this.item = item;
        this.showCollectToBag = showCollectToBag;
        // The third argument is empty; onCreate sets the title and content text again after
        // inflation.
        setTitleContent(item.getName(), item.getDescription(), "");
    }


    @Override
    protected int getImplLayoutId() {
        return R.layout.xpopup_prop_picture_dialog;
    }


    /**
     * Kept as a field because updateExchangeStatus changes it later; it stays null until onCreate
     * runs.
     */
    private TextView tv_exchange;
    @Override
    protected void onCreate() {
        super.onCreate();
        // Registered here and unregistered in onDestroy, so exchange events are handled only while
        // the popup view exists.
        EventBus.getDefault().register(this);
        // On a 1080 px wide screen, dialogWidth is 864, and bacW below becomes 875 once the
        // product 875.52 is truncated.
        int dialogWidth = (int) (ScreenUtils.getScreenWidth() * 0.8);
        int dialogHeight = XPopupUtils.dp2px(context , 342.4f);
        int bacW = (int) (dialogWidth * 1.01333333);
        int bacH = (int) (dialogHeight * 1.01333333);

        // tripStyle 1 reads the skin config here; later branches reload it with their own
        // loadSkinConfig calls.
        if (tripStyle == 1) {
            SkinBean mSkinBean = SkinResourceLoader.loadSkinConfig();

            SkinResourceLoader.setSkinBackground(findViewById(R.id.dialog_bac), mSkinBean.getCommonUi().getPropUi().getPropDialogUi().getBacNormalResourceImagePath());

            SkinResourceLoader.applySkinText((TextView) findViewById(R.id.tv_title), mSkinBean.getCommonUi().getPropUi().getPropDialogUi().getTitleText().getTextType(), mSkinBean.getCommonUi().getPropUi().getPropDialogUi().getTitleText().getTextColor());

            SkinResourceLoader.applySkinText((TextView) findViewById(R.id.tv_content), mSkinBean.getCommonUi().getPropUi().getPropDialogUi().getDescText().getTextType(), mSkinBean.getCommonUi().getPropUi().getPropDialogUi().getDescText().getTextColor());

        } else {
            ((TextView) findViewById(R.id.tv_title)).setTextColor(Color.WHITE);
            ((TextView) findViewById(R.id.tv_content)).setTextColor(Color.WHITE);

            findViewById(R.id.dialog_bac).setBackgroundResource(R.drawable.trace_common_dialog_bac);

        }

        //photo
        RelativeLayout rl_image = (RelativeLayout) findViewById(R.id.rl_image);
        ImageView iv_image = (ImageView) findViewById(R.id.iv_image);
        ImageView iv_fd = (ImageView) findViewById(R.id.iv_fd);
        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) rl_image.getLayoutParams();
        // The margins and height use the smaller side. With min(bacW, bacH) = 875, the top margin
        // is 57 and the height 345; with min(dialogWidth, dialogHeight) = 864, each side margin is
        // 86.
        imageParams.topMargin = (int) (Math.min(bacW, bacH) * 0.065789);
        imageParams.leftMargin = (int) (Math.min(dialogWidth, dialogHeight) * 0.1);
        imageParams.rightMargin = (int) (Math.min(dialogWidth, dialogHeight) * 0.1);
        imageParams.height = (int) (Math.min(bacW, bacH) * 0.3947368421052632);
        rl_image.setLayoutParams(imageParams);

        FrameLayout.LayoutParams imageIvParams = (FrameLayout.LayoutParams) iv_image.getLayoutParams();
        // Gives the image view the same height as its container.
        imageIvParams.height = (int) (Math.min(bacW, bacH) * 0.3947368421052632);
        iv_image.setLayoutParams(imageIvParams);

        // Content counts as missing when it is null, the literal text "null", or empty.
        if (item.getContent() != null && !"null".equals(item.getContent()) && !"".equals(item.getContent())) {

            // This icon is taken from the skin config whatever the tripStyle is.
            SkinResourceLoader.setSkinImage(iv_fd, SkinResourceLoader.loadSkinConfig().getCommonUi().getPropUi().getPropDialogUi().getPicFdPath());

            rl_image.setVisibility(View.VISIBLE);

            if (tripStyle == 1){
                // Skin mode passes the skin's place-picture path for both drawable arguments,
                // while the other branch passes empty strings.
                ImageLoader.loadImageWithDrawables(this.context, tripBean.getMyTripModelId(), iv_image, CommonUtil.getImagePath(item.getContent(), null, -1),
                        SkinResourceLoader.loadSkinConfig().getCommonUi().getPropUi().getPropDialogUi().getPlacePictureImagePath(), SkinResourceLoader.loadSkinConfig().getCommonUi().getPropUi().getPropDialogUi().getPlacePictureImagePath(), 25);
            }else {
                ImageLoader.loadImageWithDrawables(this.context, tripBean.getMyTripModelId(), iv_image, CommonUtil.getImagePath(item.getContent(), null, -1),
                        "", "", 25);
            }


            rl_image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The viewer is destroyed when dismissed, and its long-press handler does
                    // nothing.
                    new com.lxj.xpopup.XPopup.Builder(context)
                            .isDestroyOnDismiss(true)
                            .asImageViewer(
                                    iv_image, CommonUtil.getImagePath(item.getContent(), null, -1), false,
                                    Color.parseColor("#f1f1f1"), -1, 0, true, Color.BLACK,
                                    new SmartGlideImageLoader(R.drawable.place_holder_big), new OnImageViewerLongPressListener() {
                                        @Override
                                        public void onLongPressed(BasePopupView popupView, int position) {
                                        }
                                    })
                            .show();
                }
            });
        } else {
            // INVISIBLE rather than GONE, so the empty picture area still takes up its space in
            // the layout.
            rl_image.setVisibility(View.INVISIBLE);
        }



        //title
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(item.getName());
        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) tv_title.getLayoutParams();
        titleParams.topMargin = XPopupUtils.dp2px(context, (float) 20.2666666);
        titleParams.leftMargin = XPopupUtils.dp2px(context , (float) 30.3999999);
        titleParams.rightMargin = XPopupUtils.dp2px(context , (float) 30.3999999);
        // Multiplying before dividing truncates only once: 864 * 240 / 300 = 691.
        titleParams.width = Math.min(dialogWidth, dialogHeight) * 240 / 300;
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tv_title.setLayoutParams(titleParams);

        //content
        TextView tv_content = (TextView) findViewById(R.id.tv_content);
        tv_content.setText(item.getDescription());
        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) tv_content.getLayoutParams();
        contentParams.topMargin = XPopupUtils.dp2px(context , (float) 5.06666665);
        contentParams.leftMargin = XPopupUtils.dp2px(context , (float) 30.3999999);
        contentParams.rightMargin = XPopupUtils.dp2px(context , (float) 30.3999999);
        contentParams.bottomMargin = XPopupUtils.dp2px(context , (float) 10.1333333);
        tv_content.setLayoutParams(contentParams);

        LinearLayout bottomLl = (LinearLayout) findViewById(R.id.bottomLl);
        RelativeLayout.LayoutParams bottomLlParams = (RelativeLayout.LayoutParams) bottomLl.getLayoutParams();
        bottomLlParams.leftMargin = XPopupUtils.dp2px(context , (float) 30.3999999);
        bottomLlParams.rightMargin = XPopupUtils.dp2px(context , (float) 30.3999999);
        bottomLlParams.bottomMargin = XPopupUtils.dp2px(context , (float) 20.2666666);
        bottomLlParams.width = Math.min(dialogWidth, dialogHeight) * 240 / 300;
        // The button row is 14% of the smaller background side, for example 875 * 0.14 = 122.
        bottomLlParams.height = (int) (Math.min(bacW, bacH) * 0.14);
        bottomLlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomLl.setLayoutParams(bottomLlParams);

        TextView tv_close = (TextView) findViewById(R.id.tv_close);
        // Without exchange, the close button is the only button; its side margins grow to 37/300
        // of the smaller side, 106 px when that side is 864.
        if (!item.canExchange) {
            //没有兑换，只有一个，close按钮加宽点
            LinearLayout.LayoutParams closeLlParams = (LinearLayout.LayoutParams) tv_close.getLayoutParams();
            closeLlParams.leftMargin = Math.min(dialogWidth, dialogHeight) * 37 / 300;
            closeLlParams.rightMargin = Math.min(dialogWidth, dialogHeight) * 37 / 300;
            tv_close.setLayoutParams(closeLlParams);

            // In skin mode the text is cleared and the button is drawn from a skin image; this
            // single-button branch uses different skin paths from the exchange branch below.
            if (tripStyle == 1) {
                tv_close.setText("");
                if (showCollectToBag) {
                    SkinBean mSkinBean = SkinResourceLoader.loadSkinConfig();
                    SkinResourceLoader.setSkinBackground(tv_close, mSkinBean.getCommonUi().getPropUi().getPropDialogUi().getSrbbOneBthPath());
                } else {
                    SkinBean mSkinBean = SkinResourceLoader.loadSkinConfig();
                    SkinResourceLoader.setSkinBackground(tv_close, mSkinBean.getCommonUi().getPropUi().getPropDialogUi().getCloseLargePath());
                }
            } else {
                if (showCollectToBag) {
                    tv_close.setText(context.getString(R.string.collect_to_bag));
                } else {
                    tv_close.setText(context.getString(R.string.close));
                }
            }
        } else {
            if (tripStyle == 1) {
                tv_close.setText("");
                if (showCollectToBag) {
                    SkinBean mSkinBean = SkinResourceLoader.loadSkinConfig();
                    SkinResourceLoader.setSkinBackground(tv_close, mSkinBean.getCommonUi().getPropUi().getPropDialogUi().getSrbbBtnPath());
                } else {
                    SkinBean mSkinBean = SkinResourceLoader.loadSkinConfig();
                    SkinResourceLoader.setSkinBackground(tv_close, mSkinBean.getCommonUi().getPropUi().getPropDialogUi().getCloseSmallPath());
                }
            } else {
                if (showCollectToBag) {
                    tv_close.setText(context.getString(R.string.collect_to_bag));
                } else {
                    tv_close.setText(context.getString(R.string.close));
                }
            }
        }
        tv_exchange = (TextView) findViewById(R.id.tv_exchange);
        // The exchange button appears only for exchangeable items, and its click opens the QR
        // dialog whether or not the item is still active.
        if (item.canExchange) {      //有二维码，兑换按钮
            tv_exchange.setVisibility(View.VISIBLE);
            tv_exchange.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupUtils.showQrCodeEquipDialog(context, tripStyle, tripBean, item);
                }
            });

            // When active, the exchange button shows the reward look; when inactive, the unenabled
            // look. The click listener set above stays attached in both cases.
            if (item.active) {
                if (tripStyle == 1) {
                    tv_exchange.setText("");
                    SkinBean mSkinBean = SkinResourceLoader.loadSkinConfig();
                    SkinResourceLoader.setSkinBackground(tv_exchange, mSkinBean.getCommonUi().getPropUi().getPropDialogUi().getExchangePath());
                } else {
                    tv_exchange.setBackgroundResource(R.drawable.tv_confirm_shape);
                    tv_exchange.setText(R.string.exchange_reward);
                }

            } else {
                if (tripStyle == 1) {
                    tv_exchange.setText("");
                    SkinBean mSkinBean = SkinResourceLoader.loadSkinConfig();
                    SkinResourceLoader.setSkinBackground(tv_exchange, mSkinBean.getCommonUi().getPropUi().getPropDialogUi().getExchangedPath());
                } else {
                    tv_exchange.setBackgroundResource(R.drawable.tv_cancel_shape);
                    tv_exchange.setText(R.string.exchange_reward_unenable);
                }
            }
        } else {   //没有二维码，只有一个close按钮
            tv_exchange.setVisibility(View.GONE);
        }

        // With showCollectToBag set, the close button gets no listener here, so tapping it does
        // not dismiss the popup from this class.
        if(!showCollectToBag) {
            tv_close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 更换兑换装备成功
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateExchangeStatus(UpdateEquipExchangeEvent event) {
        // The event matches only when its result equals a path built from the team id, trip id and
        // item id. For team 7, trip 12 and item 3, that path is
        // "api/mobile/teamEquips/use/7/12/3". The char '/' joins as text because the left operand
        // is already a String.
        if (tripBean != null && item.getId() != null
                && ("api/mobile/teamEquips/use/" + tripBean.getMyTeamId() + '/' + tripBean.getId() + '/' + item.id).equals(event.getResult())) {
            if (item.canExchange) {
                tv_exchange.setVisibility(View.VISIBLE);
                // Changes the shared item object, so other code holding the same EquipBean sees it
                // as inactive.
                item.active = false;
                // Applies the same used look that onCreate chooses for an inactive item.
                if (tripStyle == 1) {
                    tv_exchange.setText("");
                    SkinBean mSkinBean = SkinResourceLoader.loadSkinConfig();
                    SkinResourceLoader.setSkinBackground(tv_exchange, mSkinBean.getCommonUi().getPropUi().getPropDialogUi().getExchangedPath());
                } else {
                    tv_exchange.setBackgroundResource(R.drawable.tv_cancel_shape);
                    tv_exchange.setText(R.string.exchange_reward_unenable);
                }

            } else {   //没有二维码，只有一个close按钮
                // When the item cannot be exchanged, the exchange button stays hidden even after a
                // matching event.
                tv_exchange.setVisibility(View.GONE);
            }
        }
    }
}
