/*
 * Shows one prop's audio item in an XPopup confirm dialog: a JzvdStdMp3 player for the item's
 * content, the item's name and description, a close or collect-to-bag button and, for exchangeable
 * items, an exchange button. onCreate sizes every child from the screen width. It uses skinned
 * resources when tripStyle is 1 and fixed white text with built-in drawables otherwise, and it
 * sets up the player only when content is present. EventBus registration lasts from onCreate to
 * onDestroy, and in that window updateExchangeStatus switches the exchange button to its exchanged
 * look when a matching UpdateEquipExchangeEvent arrives. The player is released either by the
 * close button or in onDestroy.
 */
package cn.com.elnetor.app.itasktour.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.catchone.activity.TraceActivity;
import cn.com.elnetor.app.itasktour.cathchmore.activity.GrabTraceActivity;
import cn.com.elnetor.app.itasktour.event.GameNewActivity;
import cn.com.elnetor.app.itasktour.funbase.EquipBean;
import cn.com.elnetor.app.itasktour.funbase.SkinBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UpdateEquipExchangeEvent;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.SkinResourceLoader;
import cn.com.elnetor.app.itasktour.view.JzvdStdMp3;
import cn.com.elnetor.app.itasktour.view.PopupUtils;
import cn.jzvd.Jzvd;

import com.blankj.utilcode.util.ScreenUtils;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.util.XPopupUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.net.HttpRequestHelper;

//道具的音频消息内容
public class EquipAudioPopup extends ConfirmPopupView {

    /**
     * Kept as a field because updateExchangeStatus restyles it after onCreate has looked it up, so
     * that handler relies on onCreate having run first.
     */
    private TextView tv_exchange;
    private Context context;
    private int tripStyle;
    private TripBean tripBean;
    private EquipBean item;
    /**
     * Holds the standalone player made in the constructor until onCreate replaces it with the one
     * from the layout; onDestroy releases through whichever one the field holds at that time.
     */
    private JzvdStdMp3 jz_video;
    /**
     * When true, the close button is labelled or skinned as collect-to-bag and receives no dismiss
     * handler from this class.
     */
    private boolean showCollectToBag;

    /**
     * item must be non-null because its name and description are read here at once.
     * updateExchangeStatus later writes its active flag, so the caller's EquipBean sees that
     * change.
     */
    public EquipAudioPopup(@NonNull Context context, int layoutId, int tripStyle, TripBean tripBean, EquipBean item, boolean showCollectToBag) {
        super(context, layoutId);
        this.context = context;
        this.tripStyle = tripStyle;
        this.tripBean = tripBean;
        this.item = item;
        this.showCollectToBag = showCollectToBag;
        jz_video = new JzvdStdMp3(context);
        setTitleContent(item.getName(), item.getDescription(),"");
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.xpopup_prop_audio_dialog;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        //注册eventBus
        EventBus.getDefault().register(this);

        //根据屏幕自适应宽高
        int dialogw = (int) (ScreenUtils.getScreenWidth() * 0.8);
        // Worked example at 3x density on a 1080 px wide screen: dialogw = 864, and dialogmw =
        // 342.4 dp rounds to about 1027 px. The smaller value, 864, drives every width below,
        // which caps the layout on wide screens.
        int dialogmw = XPopupUtils.dp2px(context, 342.4f);
        // Heights keep a fixed ratio to the widths: 1.01333333 × 864 truncates to 875 and
        // 1.01333333 × 1027 truncates to 1040. The button row later takes 14% of the smaller one,
        // so 875 × 0.14 gives 122 px.
        int dialogh = (int) ((1.01333333 * dialogw));
        int dialogmh = (int) ((1.01333333 * dialogmw));

        // Style 1 loads the full skin config and styles the background, title and description from
        // its prop-dialog section; every other style gets white text on the built-in dialog
        // drawable.
        if (tripStyle == 1){
            SkinBean skinBean = SkinResourceLoader.loadSkinConfig();
            SkinResourceLoader.setSkinBackground(findViewById(R.id.dialog_bac), skinBean.getCommonUi().getPropUi().getPropDialogUi().getBacNormalResourceImagePath());

            SkinResourceLoader.applySkinText(findViewById(R.id.tv_title), skinBean.getCommonUi().getPropUi().getPropDialogUi().getTitleText().getTextType(), skinBean.getCommonUi().getPropUi().getPropDialogUi().getTitleText().getTextColor());

            SkinResourceLoader.applySkinText(findViewById(R.id.tv_content), skinBean.getCommonUi().getPropUi().getPropDialogUi().getDescText().getTextType(), skinBean.getCommonUi().getPropUi().getPropDialogUi().getDescText().getTextColor());
        }else{
            TextView tv_title = (TextView)findViewById(R.id.tv_title);
            tv_title.setTextColor(Color.WHITE);
            TextView tv_content = (TextView)findViewById(R.id.tv_content);
            tv_content.setTextColor(Color.WHITE);
            View dialog_bac = findViewById(R.id.dialog_bac);
            dialog_bac.setBackgroundResource(R.drawable.trace_common_dialog_bac);
        }

        //视频
        jz_video = (JzvdStdMp3) findViewById(R.id.jz_video);
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) jz_video.getLayoutParams();
        layoutParams1.topMargin = XPopupUtils.dp2px(context, 20.2666666f);
        layoutParams1.leftMargin = XPopupUtils.dp2px(context, 30.3999999f);
        layoutParams1.rightMargin = XPopupUtils.dp2px(context, 30.3999999f);
        // Multiplying before dividing keeps integer precision: with a minimum of 864, width = 864
        // × 240 / 300 = 691 and height = 864 × 120 / 300 = 345. The title and the button row reuse
        // the same 691 px width.
        layoutParams1.width = (Math.min(dialogw, dialogmw) * 240) / 300;
        layoutParams1.height = (Math.min(dialogw, dialogmw) * 120) / 300;
        layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        jz_video.setLayoutParams(layoutParams1);
        // Content counts as absent when it is null, empty or the literal text "null". In that case
        // the player is left INVISIBLE, so it still reserves its space, and setUp is never called.
        if (item.getContent() != null && !"null".equals(item.getContent()) && !"".equals(item.getContent())) {
            jz_video.setVisibility(View.VISIBLE);

            // Absolute http or https URLs, checked case-insensitively, are used as given. Anything
            // else is treated as a relative path and prefixed with HttpRequestHelper.imageBaseUrl,
            // so "a/b.mp3" becomes imageBaseUrl + "a/b.mp3".
            String imageUrl = (item.getContent().toLowerCase().startsWith("http://") ||item.getContent().toLowerCase().startsWith("https://"))?item.getContent():HttpRequestHelper.imageBaseUrl+item.getContent();
            String url = CommonUtil.getImagePath(imageUrl, null, -1);
            // Styles 1, 2 and 3 obtain a URL through their own activity's proxy. That instance must
            // exist while the popup is shown. Any other style plays the plain URL.
            if (tripStyle == 1) {
                url = GameNewActivity.getInstance().getProxy().getProxyUrl(CommonUtil.getImagePath(imageUrl, null, -1));
            } else if (tripStyle == 2) {
                url = TraceActivity.getInstance().getProxy().getProxyUrl(CommonUtil.getImagePath(imageUrl, null, -1));
            }else if (tripStyle == 3) {
                url = GrabTraceActivity.getInstance().getProxy().getProxyUrl(CommonUtil.getImagePath(imageUrl, null, -1));
            }
            // The player gets an empty title and 0 as its third argument; looping is switched off
            // only after setUp, because setUp is what creates jzDataSource.
            jz_video.setUp(url, "", 0);
            jz_video.jzDataSource.looping = false;
        }else{
            jz_video.setVisibility(View.INVISIBLE);
        }

        //设置title
        TextView tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setText(item.getName());
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) tv_title.getLayoutParams();
        layoutParams2.topMargin = XPopupUtils.dp2px(context, 20.2666666f);
        layoutParams2.leftMargin = XPopupUtils.dp2px(context, 30.3999999f);
        layoutParams2.rightMargin = XPopupUtils.dp2px(context, 30.3999999f);
        layoutParams2.width = (Math.min(dialogw, dialogmw) * 240) / 300;
        layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tv_title.setLayoutParams(layoutParams2);

        //设置内容
        TextView tv_content = (TextView)findViewById(R.id.tv_content);
        tv_content.setText(item.getDescription());
        RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) tv_content.getLayoutParams();
        layoutParams3.topMargin = XPopupUtils.dp2px(context, 5.06666665f);
        layoutParams3.leftMargin = XPopupUtils.dp2px(context, 30.3999999f);
        layoutParams3.rightMargin = XPopupUtils.dp2px(context, 30.3999999f);
        layoutParams3.bottomMargin = XPopupUtils.dp2px(context, 10.1333333f);
        tv_content.setLayoutParams(layoutParams3);

        //按钮部分
        LinearLayout bottomLl = (LinearLayout) findViewById(R.id.bottomLl);
        RelativeLayout.LayoutParams layoutParams5 = (RelativeLayout.LayoutParams) bottomLl.getLayoutParams();
        layoutParams5.leftMargin = XPopupUtils.dp2px(context, 30.3999999f);
        layoutParams5.rightMargin = XPopupUtils.dp2px(context, 30.3999999f);
        layoutParams5.bottomMargin = XPopupUtils.dp2px(context, 20.2666666f);
        layoutParams5.width = (Math.min(dialogw, dialogmw) * 240) / 300;
        layoutParams5.height = (int) (Math.min(dialogh, dialogmh) * 0.14);
        layoutParams5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomLl.setLayoutParams(layoutParams5);

        TextView tv_close = (TextView) findViewById(R.id.tv_close);
        // With no exchange button, the close button stands alone. It gets side margins of 37/300
        // of the width, which is 864 × 37 / 300 = 106 px each in the example. Style 1 also picks
        // the one-button or large close skin here, instead of the two-button or small skins used
        // beside the exchange button.
        if (!item.canExchange) {
            LinearLayout.LayoutParams layoutParams6 = (LinearLayout.LayoutParams) tv_close.getLayoutParams();
            layoutParams6.leftMargin = (Math.min(dialogw, dialogmw) * 37) / 300;
            layoutParams6.rightMargin = (Math.min(dialogw, dialogmw) * 37) / 300;
            tv_close.setLayoutParams(layoutParams6);

            if (tripStyle == 1){
                tv_close.setText("");
                if (showCollectToBag) {
                    SkinResourceLoader.setSkinBackground(tv_close, SkinResourceLoader.loadSkinConfig().getCommonUi().getPropUi().getPropDialogUi().getSrbbOneBthPath());
                } else {
                    SkinResourceLoader.setSkinBackground(tv_close, SkinResourceLoader.loadSkinConfig().getCommonUi().getPropUi().getPropDialogUi().getCloseLargePath());
                }
            }else{
                if (showCollectToBag) {
                    tv_close.setText(context.getString(R.string.collect_to_bag));
                } else {
                    tv_close.setText(context.getString(R.string.close));
                }
            }
        }else if (tripStyle == 1){
            // Skinned buttons clear their text, so only the skin image set as the background is
            // visible.
            tv_close.setText("");
            if (showCollectToBag) {
                SkinResourceLoader.setSkinBackground(tv_close, SkinResourceLoader.loadSkinConfig().getCommonUi().getPropUi().getPropDialogUi().getSrbbBtnPath());
            } else {
                SkinResourceLoader.setSkinBackground(tv_close, SkinResourceLoader.loadSkinConfig().getCommonUi().getPropUi().getPropDialogUi().getCloseSmallPath());
            }
        } else {
            if (showCollectToBag) {
                tv_close.setText(context.getString(R.string.collect_to_bag));
            } else {
                tv_close.setText(context.getString(R.string.close));
            }
        }

        tv_exchange = (TextView) findViewById(R.id.tv_exchange);
        // The click handler is attached in both the active and the exchanged state; active only
        // chooses the look of the button.
        if (item.canExchange) {
            tv_exchange.setVisibility(View.VISIBLE);

            //兑换按钮
            tv_exchange.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupUtils.showQrCodeEquipDialog(context, tripStyle, tripBean, item);
                }
            });

            if (item.active) {
                if (tripStyle == 1){
                    tv_exchange.setText("");
                    SkinResourceLoader.setSkinBackground(tv_exchange, SkinResourceLoader.loadSkinConfig().getCommonUi().getPropUi().getPropDialogUi().getExchangePath());
                }else{
                    //可兑换
                    tv_exchange.setBackgroundResource(R.drawable.tv_confirm_shape);
                    tv_exchange.setText(R.string.exchange_reward);
                }
            }else{
                if (tripStyle == 1){
                    tv_exchange.setText("");
                    SkinResourceLoader.setSkinBackground(tv_exchange, SkinResourceLoader.loadSkinConfig().getCommonUi().getPropUi().getPropDialogUi().getExchangedPath());
                }else{
                    //已兑换
                    tv_exchange.setBackgroundResource(R.drawable.tv_cancel_shape);
                    tv_exchange.setText(R.string.exchange_reward_unenable);
                }
            }

        } else {
            tv_exchange.setVisibility(View.GONE);
        }

        // Only the plain close mode gets a handler here; in collect-to-bag mode this class sets no
        // listener on the button.
        if (!showCollectToBag) {
            //关闭
            tv_close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //关闭本界面的时候，也要停掉Jzvd
                    if (item.getContent() != null && !"null".equals(item.getContent()) && !"".equals(item.getContent())) {
                        // Playback is released before dismiss, while the popup is still attached.
                        // The same content check as onCreate means nothing is released when no
                        // player was set up.
                        Jzvd.releaseAllVideos();
                        // This local lookup shadows the field; after onCreate both point at the
                        // layout's player. The wave view is checked for null because the player
                        // may not have one.
                        JzvdStdMp3 jz_video = (JzvdStdMp3) findViewById(R.id.jz_video);
                        if (jz_video.waveLineView != null) {
                            jz_video.waveLineView.setVisibility(View.GONE);
                            jz_video.waveLineView.stopAnim();
                            jz_video.waveLineView.release();
                        }
                    }
                    dismiss();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //关闭本界面的时候，也要停掉Jzvd
        if (item.getContent() != null && !"null".equals(item.getContent()) && !"".equals(item.getContent())) {
            // This repeats the close button's release step, so a popup dismissed any other way
            // still stops playback. The field may be null or may still be the constructor's
            // instance, which is why both it and its wave view are checked.
            Jzvd.releaseAllVideos();
            if (jz_video != null && jz_video.waveLineView != null) {
                jz_video.waveLineView.setVisibility(View.GONE);
                jz_video.waveLineView.stopAnim();
                jz_video.waveLineView.release();
            }
        }

        //解绑eventBus
        EventBus.getDefault().unregister(this);
    }

    /**
     * 在使用eventBus的类中使用该函数订阅广播消息
     * 必须是public修饰
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateExchangeStatus(UpdateEquipExchangeEvent updateEquipExchangeEvent) {
        // Runs on the main thread, so touching views is allowed. The event's result must equal the
        // use path built from the team id, trip id and item id; for example, team 7, trip 12 and
        // item 30 give "api/mobile/teamEquips/use/7/12/30". Any other result, a null tripBean or a
        // null item id leaves the popup unchanged.
        if (tripBean != null && item.getId() != null && ("api/mobile/teamEquips/use/" + tripBean.getMyTeamId() + "/" + tripBean.getId() + "/" + item.id).equals(updateEquipExchangeEvent.getResult())) {
            if (item.canExchange) {
                tv_exchange.setVisibility(View.VISIBLE);
                // This writes to the caller's EquipBean, so later readers of the same bean also
                // see it as exchanged.
                item.active = false;
                if (tripStyle == 1){
                    tv_exchange.setText("");
                    SkinResourceLoader.setSkinBackground(tv_exchange, SkinResourceLoader.loadSkinConfig().getCommonUi().getPropUi().getPropDialogUi().getExchangedPath());
                }else{
                    //已兑换
                    tv_exchange.setBackgroundResource(R.drawable.tv_cancel_shape);
                    tv_exchange.setText(R.string.exchange_reward_unenable);
                }
            } else {
                tv_exchange.setVisibility(View.GONE);
            }
        }
    }
}
