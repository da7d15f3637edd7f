/*
 * Shows an equipment item in a confirm-style popup with its name, description, an optional video
 * preview and close/exchange buttons. onCreate registers with EventBus, picks between skin-config
 * styling (trip style 1) and fixed white text and drawables, and sizes each block from the smaller
 * of 80% screen width and 342.4 dp. When the item has content, the video source is resolved to a
 * URL and a background thread grabs a poster frame. updateExchangeStatus later flips the exchange
 * button to its used state when a matching equip-use result arrives. onDestroy then unregisters
 * from EventBus.
 */
package cn.com.elnetor.app.itasktour.view.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.FullScreenVideoActivity;
import cn.com.elnetor.app.itasktour.event.GameNewActivity;
import cn.com.elnetor.app.itasktour.funbase.EquipBean;
import cn.com.elnetor.app.itasktour.funbase.SkinBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UpdateEquipExchangeEvent;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.util.SkinResourceLoader;
import cn.com.elnetor.app.itasktour.view.PopupUtils;
import cn.com.elnetor.app.itasktour.view.TaskDetailJzvdStd;
import cn.jzvd.Jzvd;

import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.util.XPopupUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.net.HttpRequestHelper;

/**
 * Popup for one EquipBean, shown at the level passed to the constructor.
 */
public class EquipCommonVideoPopup extends ConfirmPopupView {
    private Context context;
    private int tripStyle;
    private EquipBean item;
    private boolean showCollectToBag;
    private TripBean tripBean;

    /**
     * Kept as a field so updateExchangeStatus can restyle the exchange button after onCreate has
     * run.
     */
    private TextView tv_exchange;


    /**
     * The item must be non-null, since its name and description are read here. The same bean is
     * also mutated later by updateExchangeStatus, so the caller sees that change too.
     */
    public EquipCommonVideoPopup(@NonNull Context context, int level, int tripStyle, TripBean tripBean, EquipBean item, boolean showCollectToBag){
        super(context,level);
        this.context=context;
        this.tripStyle=tripStyle;
        this.tripBean=tripBean;
        this.item=item;
        this.showCollectToBag=showCollectToBag;
        // The third argument is left empty; onCreate sets the title and content text on the views
        // again anyway.
        setTitleContent(item.getName(), item.getDescription(), "");
    }



    @Override
    protected int getImplLayoutId() {
        return R.layout.xpopup_prop_video_dialog;
    }


    @Override
    protected void onCreate() {
        super.onCreate();
        // Registering here pairs with the unregister in onDestroy. Registration lets
        // updateExchangeStatus receive results only while the popup exists.
        EventBus.getDefault().register(this);
        int defaultScreenWidth = (int) (ScreenUtils.getScreenWidth() * 0.8);         //默认宽度（屏幕80%）
        int defaultScreenHeight = XPopupUtils.dp2px(context, 342.4f);

        //弹窗底图及文字样式
        int corners;
        int stroke;
        int borderColor;
        // Roughly 1.3% larger than the default size, used only for the button row. For example,
        // 864 px becomes 875 px.
        int innerWidth = (int) (defaultScreenWidth * 1.01333333);
        int innerHeight = (int) (defaultScreenHeight * 1.01333333);
        SkinBean skinBean;
        // Only trip style 1 takes its background and title/description text style from the loaded
        // skin config. Every other style uses white text and a fixed background drawable.
        if (tripStyle == 1) {
            skinBean = SkinResourceLoader.loadSkinConfig();
            SkinResourceLoader.setSkinBackground(findViewById(R.id.dialog_bac), skinBean.getCommonUi().getPropUi().getPropDialogUi().getBacNormalResourceImagePath());
            SkinResourceLoader.applySkinText(findViewById(R.id.tv_title), skinBean.getCommonUi().getPropUi().getPropDialogUi().getTitleText().getTextType(), skinBean.getCommonUi().getPropUi().getPropDialogUi().getTitleText().getTextColor());
            SkinResourceLoader.applySkinText(findViewById(R.id.tv_content), skinBean.getCommonUi().getPropUi().getPropDialogUi().getDescText().getTextType(), skinBean.getCommonUi().getPropUi().getPropDialogUi().getDescText().getTextColor());
        } else {
            ((TextView) findViewById(R.id.tv_title)).setTextColor(Color.WHITE);
            ((TextView) findViewById(R.id.tv_content)).setTextColor(Color.WHITE);
            findViewById(R.id.dialog_bac).setBackgroundResource(R.drawable.trace_common_dialog_bac);
        }

        //视频

        RelativeLayout videoRl = findViewById(R.id.videoRl);

        TaskDetailJzvdStd jzVideo = findViewById(R.id.jz_video);

        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) videoRl.getLayoutParams();
        layoutParams2.topMargin = XPopupUtils.dp2px(context, 20.26666667f);
        layoutParams2.leftMargin = XPopupUtils.dp2px(context, 30.4f);
        layoutParams2.rightMargin = XPopupUtils.dp2px(context, 30.4f);
        //图片默认宽高比4:2
        layoutParams2.width = Math.min(defaultScreenWidth, defaultScreenHeight) * 240 / 300;
        layoutParams2.height = Math.min(defaultScreenWidth, defaultScreenHeight) * 120 / 300;
        layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        videoRl.setLayoutParams(layoutParams2);
        // Content counts as absent when it is null, empty or the literal text "null". In that case
        // the video area stays INVISIBLE, which keeps its space in the layout.
        if (item.getContent() != null && !"null".equals(item.getContent()) && !"".equals(item.getContent())) {
            videoRl.setVisibility(View.VISIBLE);
            // Whatever the trip style, the media border always comes from the skin config.
            skinBean = SkinResourceLoader.loadSkinConfig();
            // Corner radius and stroke are dp values scaled by the display density. For example, 8
            // dp at density 3 becomes 24 px.
            corners = (int) (skinBean.getTaskUi().getMediaUi().getCorners() * context.getResources().getDisplayMetrics().density);
            stroke = (int) (skinBean.getTaskUi().getMediaUi().getStroke().getLineWidth() * context.getResources().getDisplayMetrics().density);
            borderColor = Color.parseColor(skinBean.getTaskUi().getMediaUi().getStroke().getLineColor());
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(corners);
            gradientDrawable.setGradientRadius(corners);
            gradientDrawable.setStroke(stroke, borderColor);
            videoRl.setBackground(gradientDrawable);
            // Padding equal to the stroke width keeps the player inside the drawn border.
            videoRl.setPadding(stroke, stroke, stroke, stroke);
            jzVideo.setRadius(corners);
            String contentPath;
            if (item.getContent().toLowerCase().startsWith("http://") || item.getContent().toLowerCase().startsWith("https://")) {
                contentPath = item.getContent();
            } else {
                contentPath = HttpRequestHelper.imageBaseUrl + item.getContent();
            }
            Jzvd.setVideoImageDisplayType(3);    //设置封面显示方式
            // The same proxied URL feeds the player, the poster-frame extraction and the
            // fullscreen intent, so all three read one source.
            final String localVideo = GameNewActivity.getInstance().getProxy().getProxyUrl(CommonUtil.getImagePath(contentPath, null, -1));
            jzVideo.setVisibility(View.VISIBLE);
            jzVideo.setUp(localVideo, "",
                    0);
            // Disables looping: playback stops at the end of the clip.
            jzVideo.jzDataSource.looping=false;



            // Reading metadata and frames may block on the network or disk, so the work runs on a
            // new thread rather than the UI thread.
            final MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    //获取第一帧
                    try {
                        mediaMetadataRetriever.setDataSource(localVideo);
                        //判断视频旋转角度
                        int degrees = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                        // The time is in microseconds, so 1000 means 1 ms. The nearest sync frame
                        // around that time is used as the first frame.
                        Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        if (degrees != 0) {
                            // Non-zero rotations such as 90 or 270 are applied to the bitmap so
                            // the poster matches how the video plays.
                            bitmap = CommonUtil.adjustPhotoRotation(bitmap, degrees);
                        }
                        Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                        // Glide must load into the view on the main thread, so the drawable is
                        // handed over through post.
                        jzVideo.post(new Runnable() {
                            @Override
                            public void run() {
                                Glide.with(context).load(drawable).into(jzVideo.posterImageView);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.show(context.getString(R.string.error_video_uri));
                    } finally {
                        // The retriever is released on both success and failure. Its checked
                        // IOException is swallowed so cleanup never escapes the thread.
                        try { mediaMetadataRetriever.release(); } catch (java.io.IOException ignored) { }
                    }
                }
            }.start();

            // Replaces the listener on the player's own fullscreen view. Fullscreen opens
            // FullScreenVideoActivity with the proxied URL as the "videoUrl" extra.
            jzVideo.findViewById(R.id.fullscreen).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent toIntent = new Intent(context, FullScreenVideoActivity.class);
                    toIntent.putExtra("videoUrl", localVideo);
                    context.startActivity(toIntent);
                }
            });



        } else {
            videoRl.setVisibility(View.INVISIBLE);
        }


        //设置弹窗标题
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) tv_title.getLayoutParams();   //标题属性
        layoutParams1.topMargin = XPopupUtils.dp2px(context, 20.26666667f);
        layoutParams1.leftMargin = XPopupUtils.dp2px(context, 30.4f);
        layoutParams1.rightMargin = XPopupUtils.dp2px(context, 30.4f);
        // Same 240/300 share of the smaller dimension as the video box, so the title, video and
        // button row line up in width.
        layoutParams1.width = Math.min(defaultScreenWidth, defaultScreenHeight) * 240 / 300;
        layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tv_title.setLayoutParams(layoutParams1);
        tv_title.setText(item.getName());

        //设置弹窗内容
        TextView tv_content = (TextView) findViewById(R.id.tv_content);
        tv_content.setText(item.getDescription());
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tv_content.getLayoutParams();   //中间文字属性
        layoutParams.topMargin = XPopupUtils.dp2px(context, 5.066666675f);
        layoutParams.leftMargin = XPopupUtils.dp2px(context, 30.4f);
        layoutParams.rightMargin = XPopupUtils.dp2px(context, 30.4f);
        layoutParams.bottomMargin = XPopupUtils.dp2px(context, 10.13333335f);
        tv_content.setLayoutParams(layoutParams);

        //放置按钮的布局属性设置
        LinearLayout bottomLl = (LinearLayout) findViewById(R.id.bottomLl);
        RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) bottomLl.getLayoutParams();
        layoutParams3.leftMargin = XPopupUtils.dp2px(context, 30.4f);
        layoutParams3.rightMargin = XPopupUtils.dp2px(context, 30.4f);
        // Derived from the inner size. With an inner minimum of 875 px, the bottom margin is
        // (int)(875*0.065789) = 57 px and the row height is (int)(875*0.14) = 122 px.
        layoutParams3.bottomMargin = (int) (Math.min(innerWidth, innerHeight) * 0.065789);
        layoutParams3.width = Math.min(defaultScreenWidth, defaultScreenHeight) * 240 / 300;
        layoutParams3.height = (int) (Math.min(innerWidth, innerHeight) * 0.14);
        layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomLl.setLayoutParams(layoutParams3);

        //关闭窗口
        TextView tv_close = (TextView) findViewById(R.id.tv_close);
        // When the item cannot be exchanged, the close button is alone in the row. It gets side
        // margins of 37/300 of the smaller dimension, for example 864*37/300 = 106 px each side.
        if (!item.canExchange) {
            LinearLayout.LayoutParams layoutParams4 = (LinearLayout.LayoutParams) tv_close.getLayoutParams();
            layoutParams4.leftMargin = Math.min(defaultScreenWidth, defaultScreenHeight) * 37 / 300;
            layoutParams4.rightMargin = Math.min(defaultScreenWidth, defaultScreenHeight) * 37 / 300;
            tv_close.setLayoutParams(layoutParams4);


            // With the skin, the button shows only an image and its text is cleared.
            // showCollectToBag picks the collect-to-bag image, otherwise the large close image is
            // used.
            if (tripStyle == 1) {
                //设置关闭按钮
                tv_close.setText("");
                if (showCollectToBag) {
                    SkinResourceLoader.setSkinBackground(tv_close, SkinResourceLoader.loadSkinConfig().getCommonUi().getPropUi().getPropDialogUi().getSrbbOneBthPath());
                } else {
                    SkinResourceLoader.setSkinBackground(tv_close, SkinResourceLoader.loadSkinConfig().getCommonUi().getPropUi().getPropDialogUi().getCloseLargePath());
                }
            } else {
                if (showCollectToBag) {
                    tv_close.setText(context.getString(R.string.collect_to_bag));
                } else {
                    tv_close.setText(context.getString(R.string.close));
                }
            }
        } else {
            //设置图标按钮
            if (tripStyle == 1) {
                //设置关闭按钮
                tv_close.setText("");
                // This is the two-button case. The skin supplies the smaller close image, or the
                // collect-to-bag variant when showCollectToBag is set.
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
        }

        //兑换按钮
        tv_exchange = (TextView) findViewById(R.id.tv_exchange);
        // The exchange button is shown only for exchangeable items. Its click opens the QR-code
        // dialog whether the item is still active or already used.
        if (item.canExchange) {
            tv_exchange.setVisibility(View.VISIBLE);
            tv_exchange.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupUtils.showQrCodeEquipDialog(context,tripStyle,tripBean,item);
                }
            });
            // An active item gets the enabled look. An inactive one gets the used look and the
            // "unenable" text, or the exchanged skin image under trip style 1.
            if (item.active) {
                if (tripStyle == 1) {
                    //设置兑换按钮路径
                    tv_exchange.setText("");
                    SkinResourceLoader.setSkinBackground(tv_exchange, SkinResourceLoader.loadSkinConfig().getCommonUi().getPropUi().getPropDialogUi().getExchangePath());
                } else {
                    //恢复背景
                    tv_exchange.setBackgroundResource(R.drawable.tv_confirm_shape);
                    tv_exchange.setText(R.string.exchange_reward);
                }
            } else {
                if (tripStyle == 1) {
                    //设置已兑换按钮路径
                    tv_exchange.setText("");
                    SkinResourceLoader.setSkinBackground(tv_exchange, SkinResourceLoader.loadSkinConfig().getCommonUi().getPropUi().getPropDialogUi().getExchangedPath());
                } else {
                    //恢复背景
                    tv_exchange.setBackgroundResource(R.drawable.tv_cancel_shape);
                    tv_exchange.setText(R.string.exchange_reward_unenable);
                }
            }
        } else {
            tv_exchange.setVisibility(View.GONE);
        }

        // A dismiss listener is attached only when showCollectToBag is false. In the
        // collect-to-bag case this method sets no click handler on the button.
        if (!showCollectToBag){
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
        // Unregistering stops further event delivery to this popup once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread, so the exchange button can be changed directly inside the handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateExchangeStatus(UpdateEquipExchangeEvent updateEquipExchangeEvent){
        if(tripBean != null && item.getId() != null){
            // Rebuilds the use-equip request path from the team id, trip id and item id. Only an
            // event whose result equals this exact path affects this popup.
            String useEquipUrl = "api/mobile/teamEquips/use/" + tripBean.getMyTeamId() + "/" + tripBean.getId() +
                    "/" + item.id;
            if(useEquipUrl.equals(updateEquipExchangeEvent.getResult())){
                if (item.canExchange) {
                    tv_exchange.setVisibility(View.VISIBLE);
                    // Marks the shared item as used, so a popup built later from the same bean
                    // starts in the exchanged state.
                    item.active = false;
                    if (tripStyle == 1) {
                        //设置已兑换按钮路径
                        tv_exchange.setText("");
                        SkinResourceLoader.setSkinBackground(tv_exchange, SkinResourceLoader.loadSkinConfig().getCommonUi().getPropUi().getPropDialogUi().getExchangedPath());
                    } else {
                        //恢复背景
                        tv_exchange.setBackgroundResource(R.drawable.tv_cancel_shape);
                        tv_exchange.setText(R.string.exchange_reward_unenable);
                    }
                }else{
                    // A matching result for an item that cannot be exchanged just hides the
                    // button.
                    tv_exchange.setVisibility(View.GONE);
                }
            }

        }
    }

}
