/*
 * Shows an equipment item's name and description in a scroll-styled XPopup confirm popup. Its
 * margins and sizes come either from the clamped screen width or from fixed dp values, so the text
 * stays inside the background art. onCreate chooses skin-config images and text styles, or
 * built-in drawables, based on tripStyle. It then lays out a close/collect button and, for
 * exchangeable items, an exchange button whose look follows item.active; tapping exchange opens
 * the QR code equip dialog through PopupUtils. Between onCreate and onDestroy the popup is
 * subscribed to EventBus, and a matching UpdateEquipExchangeEvent switches the item to its used
 * state in place.
 */
package cn.com.elnetor.app.itasktour.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.funbase.EquipBean;
import cn.com.elnetor.app.itasktour.funbase.SkinBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UpdateEquipExchangeEvent;
import cn.com.elnetor.app.itasktour.util.SkinResourceLoader;
import cn.com.elnetor.app.itasktour.view.PopupUtils;

import com.blankj.utilcode.util.ScreenUtils;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.util.XPopupUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Equipment detail popup on a scroll background. Sizes use the smaller of 80% of ScreenUtils.getScreenWidth() and a
 * 342.4dp background width, so the layout never grows past the background art. tripStyle 1 takes
 * images and text styles from the loaded skin config; any other value uses built-in drawables and
 * white text.
 */
public class EquipScrollPopup extends ConfirmPopupView {

    private Context context;
    private EquipBean item;
    private int tripStyle;
    private TripBean tripBean;
    private boolean showCollectToBag;
    /**
     * Kept as a field because both onCreate and the EventBus handler change this button's look.
     */
    private TextView tv_exchange;
    /**
     * item must be non-null, since its name and content are read right away. The same name and
     * content are written into the views again in onCreate.
     */
    public EquipScrollPopup(@NonNull Context context, int bindLayoutId, int tripStyle, TripBean tripBean,
                            EquipBean item,boolean showCollectToBag) {
        super(context, bindLayoutId);
        this.context = context;
        this.tripStyle = tripStyle;
        this.tripBean = tripBean;
        this.item = item;
        this.showCollectToBag = showCollectToBag;
        setTitleContent(item.getName(), item.getContent(), "");
    }

    @Override
    protected int getImplLayoutId() {
        // Always returns this layout, whatever bindLayoutId the constructor received.
        return R.layout.xpopup_task_special_dialog;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // Registered here and unregistered in onDestroy, so updateExchangeStatus only receives
        // events while the popup is alive.
        EventBus.getDefault().register(this);

        // Example: if ScreenUtils.getScreenWidth() returns 1000, width is 800 and height is 1005 (800 × 1.2567,
        // truncated). BG_HEIGHT uses the same ratio, so both pairs keep the background's aspect.
        final int width = (int) (ScreenUtils.getScreenWidth() * 0.8);
        final int BG_WIDTH = XPopupUtils.dp2px(context, 342.4f);
        final int height = (int) (width * 1.2566666666666666667);
        final int BG_HEIGHT = (int) (BG_WIDTH * 1.2566666666666666667);

        // Any tripStyle other than 1 falls to the built-in branch: white title and content text on
        // the parchment drawable.
        if (tripStyle == 1) {

            // The skin config is loaded again for each button image further down instead of
            // reusing this instance.
            SkinBean skinBean = SkinResourceLoader.loadSkinConfig();

            SkinResourceLoader.setSkinBackground(findViewById(R.id.dialog_bac),  skinBean.getCommonUi().getPropUi()
                    .getPropDialogUi().getBacScrollResourceImagePath());

            SkinResourceLoader.applySkinText((TextView) findViewById(R.id.tv_title), skinBean.getCommonUi().getPropUi()
                    .getPropDialogUi().getTitleText().getTextType(), skinBean.getCommonUi().getPropUi()
                    .getPropDialogUi().getTitleText().getTextColor());

            SkinResourceLoader.applySkinText((TextView) findViewById(R.id.tv_content), skinBean.getCommonUi().getPropUi()
                    .getPropDialogUi().getDescText().getTextType(), skinBean.getCommonUi().getPropUi()
                    .getPropDialogUi().getDescText().getTextColor());
        }else {
            ((TextView)findViewById(R.id.tv_title)).setTextColor(Color.WHITE);
            ((TextView)findViewById(R.id.tv_content)).setTextColor(Color.WHITE);
            (findViewById(R.id.dialog_bac)).setBackgroundResource(R.drawable.parchment);
        }


        //标题
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(item.getName());
        RelativeLayout.LayoutParams title_params = (RelativeLayout.LayoutParams) tv_title.getLayoutParams();
        // The title drops by 19.36% of the clamped width; for example, with a clamped width of 800
        // px the margin is 800 × 0.1936 = 154.88, truncated to 154.
        title_params.topMargin = (int) (Math.min(width, BG_WIDTH) * 0.1936);
        title_params.leftMargin = XPopupUtils.dp2px(context, 37.7f);
        title_params.rightMargin = XPopupUtils.dp2px(context, 37.7f);
        title_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tv_title.setLayoutParams(title_params);
        //scrollView
        ScrollView scrollView = findViewById(R.id.scrollView);
        RelativeLayout.LayoutParams sc_params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        sc_params.topMargin = XPopupUtils.dp2px(context, 12.566666666666666667f);
        sc_params.leftMargin = XPopupUtils.dp2px(context, 56.55f);
        sc_params.rightMargin = XPopupUtils.dp2px(context, 18.85f);
        // Multiplying before dividing keeps integer precision; 800 × 240 / 300 = 640 px, which is
        // 80% of the clamped width.
        sc_params.width = Math.min(width, BG_WIDTH) * 240 / 300;
        sc_params.height = XPopupUtils.dp2px(context, 194.78333333333333334f);
        sc_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        scrollView.setLayoutParams(sc_params);

        TextView tv_content = findViewById(R.id.tv_content);
        tv_content.setText(item.getContent());
        FrameLayout.LayoutParams con_params = (FrameLayout.LayoutParams) tv_content.getLayoutParams();
        con_params.rightMargin = XPopupUtils.dp2px(context, 10.053333333333333333f);
        tv_content.setLayoutParams(con_params);

        LinearLayout bottomLl = findViewById(R.id.bottomLl);
        RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) bottomLl.getLayoutParams();
        bottomParams.topMargin = XPopupUtils.dp2px(context, 20.106666666666666667f);
        // The bottom bar takes 10% side margins and a 15.9% bottom margin of the clamped width,
        // plus 14% of the clamped height. With 800 × 1005 that gives 80, 127 and 140 px.
        bottomParams.rightMargin =  (int)(Math.min(width, BG_WIDTH) * 0.1);
        bottomParams.leftMargin = (int)(Math.min(width, BG_WIDTH) * 0.1);
        bottomParams.bottomMargin = (int)(Math.min(width, BG_WIDTH) * 0.159);
        bottomParams.height =  (int)(Math.min(height, BG_HEIGHT) * 0.14);
        bottomLl.setLayoutParams(bottomParams);

        TextView tv_close = findViewById(R.id.tv_close);
         tv_exchange = findViewById(R.id.tv_exchange);
        // With two buttons, each gets an inner gap of 5/300 of the clamped width (800 × 5 / 300 =
        // 13 px), so the pair sits close together.
        if(item.canExchange){
            LinearLayout.LayoutParams tv_params = (LinearLayout.LayoutParams) tv_close.getLayoutParams();
            tv_params.rightMargin =  Math.min(width, BG_WIDTH)*5 / 300;
            tv_close.setLayoutParams(tv_params);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv_exchange.getLayoutParams();
            params.leftMargin =  Math.min(width, BG_WIDTH)*5 / 300;
            tv_exchange.setLayoutParams(params);

            if (tripStyle == 1) {
                // In skin mode the text is cleared and the button is drawn by the skin image
                // alone. The image depends on showCollectToBag and on whether the small or the
                // large button size is in use.
                tv_close.setText("");
                if(showCollectToBag){
                    SkinResourceLoader.setSkinBackground(tv_close, SkinResourceLoader.loadSkinConfig()
                            .getCommonUi().getPropUi().getPropDialogUi().getSrbbBtnPath());
                }else {
                    SkinResourceLoader.setSkinBackground(tv_close, SkinResourceLoader.loadSkinConfig()
                            .getCommonUi().getPropUi().getPropDialogUi().getCloseSmallPath());
                }

            } else {
                if(showCollectToBag){
                    tv_close.setText(context.getString(R.string.collect_to_bag));
                }else{
                    tv_close.setText(context.getString(R.string.close));
                }
            }
        }else{
            // With only the close button, the margins are 37/300 of the clamped width on each side
            // (800 × 37 / 300 = 98 px), which widens the single button across the bar.
            LinearLayout.LayoutParams tv_params = (LinearLayout.LayoutParams) tv_close.getLayoutParams();
            tv_params.leftMargin = Math.min(width, BG_WIDTH)*37 / 300;
            tv_params.rightMargin = Math.min(width, BG_WIDTH)*37 / 300;
            tv_close.setLayoutParams(tv_params);

            if (tripStyle == 1) {
                tv_close.setText("");
                if(showCollectToBag){
                    SkinResourceLoader.setSkinBackground(tv_close, SkinResourceLoader.loadSkinConfig()
                            .getCommonUi().getPropUi().getPropDialogUi().getSrbbOneBthPath());
                }else {
                    SkinResourceLoader.setSkinBackground(tv_close, SkinResourceLoader.loadSkinConfig()
                            .getCommonUi().getPropUi().getPropDialogUi().getCloseLargePath());
                }

            } else {
                if(showCollectToBag){
                    tv_close.setText(context.getString(R.string.collect_to_bag));
                }else{
                    tv_close.setText(context.getString(R.string.close));
                }

            }
        }
        // The exchange button is shown only for exchangeable items, and its click listener is
        // attached whether or not the item is still active.
        if (item.canExchange) {
            tv_exchange.setVisibility(VISIBLE);
            tv_exchange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupUtils.showQrCodeEquipDialog(context, tripStyle, tripBean, item);
                }
            });
            // active selects the usable look (confirm shape, exchange_reward text, or the exchange
            // skin image). Otherwise the used look applies: cancel shape, exchange_reward_unenable
            // text, or the exchanged skin image.
            if (item.active) {
                if (tripStyle == 1) {
                    tv_exchange.setText("");
                    SkinResourceLoader.setSkinBackground(tv_exchange, SkinResourceLoader.loadSkinConfig().getCommonUi()
                            .getPropUi().getPropDialogUi().getExchangePath());
                } else {
                    tv_exchange.setBackgroundResource(R.drawable.tv_confirm_shape);
                    tv_exchange.setText(R.string.exchange_reward);
                }

            } else {
                if (tripStyle == 1) {
                    tv_exchange.setText("");
                    SkinResourceLoader.setSkinBackground(tv_exchange, SkinResourceLoader.loadSkinConfig().getCommonUi()
                            .getPropUi().getPropDialogUi().getExchangedPath());
                } else {
                    tv_exchange.setBackgroundResource(R.drawable.tv_cancel_shape);
                    tv_exchange.setText(R.string.exchange_reward_unenable);
                }


            }
        } else {
            tv_exchange.setVisibility(GONE);
        }

        // Dismiss is wired only when showCollectToBag is false. In collect-to-bag mode this popup
        // attaches no click handler to tv_close.
        if(!showCollectToBag){
            tv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The event is matched against a path built from the team id, trip id and item id. For
     * example, team 5, trip 12 and item 7 give "api/mobile/teamEquips/use/5/12/7", so only the
     * popup for that exact item reacts. A null tripBean or a null item id skips the check
     * entirely.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateExchangeStatus(UpdateEquipExchangeEvent event) {
        if (tripBean != null && item.getId() != null &&
                ("api/mobile/teamEquips/use/" + tripBean.getMyTeamId()+"/" + tripBean.getId() + "/" + item.id).equals(event.getResult())) {
            if (item.canExchange) {
                tv_exchange.setVisibility(VISIBLE);
                // This mutates the shared EquipBean, so any other holder of the same object also
                // sees it as used.
                item.active = false;
                if (tripStyle == 1) {
                    tv_exchange.setText("");
                    SkinResourceLoader.setSkinBackground(tv_exchange, SkinResourceLoader.loadSkinConfig().getCommonUi()
                            .getPropUi().getPropDialogUi().getExchangedPath());
                } else {
                    tv_exchange.setBackgroundResource(R.drawable.tv_cancel_shape);
                    tv_exchange.setText(R.string.exchange_reward_unenable);
                }

            } else {
                tv_exchange.setVisibility(GONE);
            }
        }
    }
}
