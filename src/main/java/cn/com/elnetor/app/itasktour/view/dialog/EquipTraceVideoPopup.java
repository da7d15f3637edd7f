/*
 * Shows a confirm-style popup for one equipment item, with its name, its description, an optional
 * video player with a poster frame, a close or collect button and, if the item can be exchanged,
 * an exchange button. onCreate styles the views from the skin config when tripStyle is 1, and with
 * white text and a stock background otherwise. It sizes the video, title and bottom bar from the
 * smaller of 80% of the screen width and 342.4dp, and it extracts the poster frame on a worker
 * thread. The popup is registered with EventBus from onCreate until onDestroy. While registered, a
 * matching UpdateEquipExchangeEvent switches the exchange button to its used look and sets active
 * to false on the shared item.
 */
package cn.com.elnetor.app.itasktour.view.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.FullScreenVideoActivity;
import cn.com.elnetor.app.itasktour.catchone.activity.TraceActivity;
import cn.com.elnetor.app.itasktour.cathchmore.activity.GrabTraceActivity;
import cn.com.elnetor.app.itasktour.funbase.EquipBean;
import cn.com.elnetor.app.itasktour.funbase.SkinBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UpdateEquipExchangeEvent;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.util.SkinResourceLoader;
import cn.com.elnetor.app.itasktour.view.PopupUtils;
import cn.com.elnetor.app.itasktour.view.TraceTaskDetailJzvdStd;
import cn.jzvd.Jzvd;

import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.util.XPopupUtils;

import app.net.HttpRequestHelper;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class EquipTraceVideoPopup extends ConfirmPopupView {
    /**
     * Shared with the caller, so the active flag that updateExchangeStatus changes is visible
     * outside the popup.
     */
    private EquipBean item;
    /**
     * A value of 1 selects skin-driven styling. Values 2 and 3 send the video through the matching
     * activity's proxy. Any other value uses plain styling and the remote URL.
     */
    private int tripStyle;
    private Context context;
    /**
     * Assigned in onCreate and read by updateExchangeStatus to restyle the button after an
     * exchange.
     */
    private TextView tv_exchange;
    private TripBean tripBean;
    /**
     * Selects the collect label or skin for tv_close. When true, this class attaches no dismiss
     * listener to tv_close.
     */
    private boolean showCollectToBag;
    /**
     * item must be non-null, because its name and description are read at once for
     * setTitleContent. viewType is passed straight to ConfirmPopupView.
     */
    public EquipTraceVideoPopup(@NonNull Context context, int viewType, int tripStyle, TripBean tripBean, EquipBean item, boolean showCollectToBag) {
        super(context,viewType);
        this.context = context;
        this.tripStyle = tripStyle;
        this.tripBean = tripBean;
        this.item = item;
        this.showCollectToBag = showCollectToBag;
        setTitleContent(item.getName(), item.getDescription(),"");
    }

    @Override
    protected int getImplLayoutId() {

        return R.layout.trace_xpopup_prop_video_dialog ;
    }
    @Override
    protected void onCreate() {
        super.onCreate();
        // Paired with the unregister call in onDestroy. Without it, updateExchangeStatus never
        // receives events.
        EventBus.getDefault().register(this);
        // Worked example for a 1080px screen at density 3: screenWidth is 864 and width is about
        // 1027, so min(screenWidth, width) is 864. The material values are 875 (864 × 1.01333333,
        // truncated) and about 1040.
        int screenWidth = (int) (ScreenUtils.getScreenWidth()*0.8);
        int width = XPopupUtils.dp2px(context, 342.4f);
        int materialScreenWidth = (int) (screenWidth*1.01333333);
        int materialWidth = (int) (width*1.01333333);
        // The skin branch reads the prop dialog section of the skin config for the background
        // image and for the title and description font and colour.
        if(tripStyle == 1){
            SkinBean bean = SkinResourceLoader.loadSkinConfig();
            SkinResourceLoader.setSkinBackground(findViewById(R.id.dialog_bac),bean.getCommonUi().getPropUi().getPropDialogUi().getBacNormalResourceImagePath());
            SkinResourceLoader.applySkinText((TextView)findViewById(R.id.tv_title),bean.getCommonUi().getPropUi().getPropDialogUi().getTitleText().getTextType(),bean.getCommonUi().getPropUi().getPropDialogUi().getTitleText().getTextColor());
            SkinResourceLoader.applySkinText((TextView)findViewById(R.id.tv_content),bean.getCommonUi().getPropUi().getPropDialogUi().getDescText().getTextType(),bean.getCommonUi().getPropUi().getPropDialogUi().getDescText().getTextColor());
        }else {
            ((TextView)findViewById(R.id.tv_title)).setTextColor(Color.WHITE);
            ((TextView)findViewById(R.id.tv_content)).setTextColor(Color.WHITE);
            findViewById(R.id.dialog_bac).setBackgroundResource(R.drawable.trace_common_dialog_bac);
        }
        TraceTaskDetailJzvdStd jz_video = findViewById(R.id.jz_video);
        RelativeLayout.LayoutParams videoLp = (RelativeLayout.LayoutParams) jz_video.getLayoutParams();
        videoLp.topMargin = XPopupUtils.dp2px(context, 20.2666666f);
        videoLp.leftMargin = XPopupUtils.dp2px(context, 30.3999999f);
        videoLp.rightMargin = XPopupUtils.dp2px(context, 30.3999999f);
        // Multiplying before dividing keeps the integer result exact enough. With a base of 864,
        // the width is 864 × 240 / 300 = 691 and the height is 864 × 120 / 300 = 345.
        videoLp.width = Math.min(screenWidth,width)*240/300;
        videoLp.height = Math.min(screenWidth,width)*120/300;
        videoLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        jz_video.setLayoutParams(videoLp);
        // Content counts as absent when it is null, the literal text "null", or empty.
        if(item.getContent()!=null&&!"null".equals(item.getContent())&&!"".equals(item.getContent())){
            jz_video.setVisibility(View.VISIBLE);
            String videoUrl = (item.getContent().toLowerCase().startsWith("http://") || item.getContent().toLowerCase().startsWith("https://"))
                    ? item.getContent()
                    : HttpRequestHelper.imageBaseUrl + item.getContent();
            Jzvd.setVideoImageDisplayType(3);
            String localVideo = videoUrl;
            // Only styles 2 and 3 resolve a local path, through their activity's proxy. For any
            // other tripStyle localVideo stays the remote video URL.
            if(tripStyle == 2){
                // The path from CommonUtil.getImagePath is handed to the proxy of the running
                // activity, and the proxied URL replaces the remote one.
                localVideo = TraceActivity.getInstance().getProxy().getProxyUrl(CommonUtil.getImagePath(videoUrl,null,-1));
            }else if(tripStyle == 3){
                localVideo = GrabTraceActivity.getInstance().getProxy().getProxyUrl(CommonUtil.getImagePath(videoUrl,null,-1));
            }
            jz_video.setVisibility(View.VISIBLE);
            jz_video.setUp(localVideo, "", 0);
            // Turns looping off, so playback stops at the end of the clip.
            jz_video.jzDataSource.looping = false;
            final  String finalLocalVideo = localVideo;
            // The retriever is created here but used and released only inside the worker thread
            // below.
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            Thread thread = new Thread(){
                public void run(){
                    super.run();
                    try {
                        //根据视频本地路径创建图片，
                        mmr.setDataSource(finalLocalVideo);
                        // If the rotation key is absent, parseInt receives null and throws a
                        // NumberFormatException. The catch below handles it.
                        int  rotationStr = Integer.parseInt( mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));//视频的角度
                        // Takes the sync frame nearest to 1000 microseconds, which is 1 ms into
                        // the clip.
                        Bitmap b =  mmr.getFrameAtTime(1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        if(rotationStr!=0){
                            // Rotates the frame by the metadata angle, for example 90, so that the
                            // poster matches the video's orientation.
                            b = CommonUtil.adjustPhotoRotation(b,rotationStr);
                        }
                        final Drawable drawable = new BitmapDrawable(context.getResources(), b);
                        // Loading into posterImageView goes through post(), so Glide runs on the
                        // view's thread and not on this worker.
                        jz_video.post(new Runnable() {
                            @Override
                            public void run() {
                                Glide.with(context).load(drawable).into(jz_video.posterImageView);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure in setting the source, reading the metadata or grabbing the
                        // frame shows this error toast, and the poster stays unchanged.
                        ToastUtil.showToast(context.getString(R.string.error_video_uri));
                    }finally {
                        // Runs after success or failure, so the retriever is always released. An
                        // IOException from release is ignored.
                        try { mmr.release(); } catch (java.io.IOException ignored) { }
                    }
                }
            };
            thread.start();
            // Replaces the player's own fullscreen handling. It opens FullScreenVideoActivity and
            // passes the same proxied or remote URL as the "videoUrl" extra.
            jz_video.findViewById(R.id.fullscreen).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 创建Intent对象
                    Intent intent = new Intent(context, FullScreenVideoActivity.class);
                    // 传递参数（例如：视频URL）
                    intent.putExtra("videoUrl", finalLocalVideo);
                    // 启动另一个Activity
                    context.startActivity(intent);
                }
            });
        }else{
            // INVISIBLE rather than GONE keeps the player's space, so the title and content keep
            // their positions.
            jz_video.setVisibility(View.INVISIBLE);

        }
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(item.getName());
        // Reuses videoLp for the title's params. The width and margins match the video, and the
        // height is left as laid out.
        videoLp = (RelativeLayout.LayoutParams) tv_title.getLayoutParams();
        videoLp.topMargin = XPopupUtils.dp2px(context, 20.2666666f);
        videoLp.leftMargin = XPopupUtils.dp2px(context, 30.3999999f);
        videoLp.rightMargin = XPopupUtils.dp2px(context, 30.3999999f);
        videoLp.width = Math.min(screenWidth,width)*240/300;
        videoLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tv_title.setLayoutParams(videoLp);
        tv_title.setText(item.getName());

        TextView tv_content = findViewById(R.id.tv_content);
        tv_content.setText(item.getDescription());

        RelativeLayout.LayoutParams contentLp = (RelativeLayout.LayoutParams) tv_content.getLayoutParams();
        contentLp.topMargin = XPopupUtils.dp2px(context, 5.06666665f);
        contentLp.leftMargin = XPopupUtils.dp2px(context, 30.3999999f);
        contentLp.rightMargin = XPopupUtils.dp2px(context, 30.3999999f);
        contentLp.bottomMargin = XPopupUtils.dp2px(context, 10.1333333f);
        tv_content.setLayoutParams(contentLp);
        LinearLayout ll_bottom = findViewById(R.id.bottomLl);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ll_bottom.getLayoutParams();
        layoutParams.leftMargin = XPopupUtils.dp2px(context, 30.3999999f);
        layoutParams.rightMargin = XPopupUtils.dp2px(context, 30.3999999f);
        // Bottom-bar values use the material width. With 875, the bottom margin is 875 × 0.065789
        // = 57 and the height is 875 × 0.14 = 122.
        layoutParams.bottomMargin = (int) (Math.min(materialScreenWidth,materialWidth)*0.065789);
        layoutParams.width = Math.min(screenWidth,width)*240/300;
        layoutParams.height = (int) (Math.min(materialScreenWidth,materialWidth)*0.14);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ll_bottom.setLayoutParams(layoutParams);
        TextView tv_close = findViewById(R.id.tv_close);
        // Without an exchange button, close is the only button. It gets side margins of 37/300 of
        // the base width (106px for 864) and the one-button or large skin. Exchangeable items use
        // the two-button or small skin.
        if(!item.canExchange){
            LinearLayout.LayoutParams closeParams = (LinearLayout.LayoutParams) tv_close.getLayoutParams();
            closeParams.leftMargin = Math.min(screenWidth,width)*37/300;
            closeParams.rightMargin = Math.min(screenWidth,width)*37/300;
            tv_close.setLayoutParams(closeParams);
            if(tripStyle == 1){
                // The skin image carries the label, so the text is cleared.
                tv_close.setText("");
                if(showCollectToBag){
                    SkinResourceLoader.setSkinBackground(tv_close,SkinResourceLoader.loadSkinConfig().getCommonUi().getPropUi().getPropDialogUi().getSrbbOneBthPath());
                }else{
                    SkinResourceLoader.setSkinBackground(tv_close,SkinResourceLoader.loadSkinConfig().getCommonUi().getPropUi().getPropDialogUi().getCloseLargePath());
                }
            }else{
                if(showCollectToBag){
                    tv_close.setText(context.getString(R.string.collect_to_bag));
                }else {
                    tv_close.setText(context.getString(R.string.close));
                }
            }
        }else{
            if(tripStyle == 1){
                tv_close.setText("");
                if(showCollectToBag){
                    SkinResourceLoader.setSkinBackground(tv_close,SkinResourceLoader.loadSkinConfig().getCommonUi().getPropUi().getPropDialogUi().getSrbbBtnPath());
                }else{
                    SkinResourceLoader.setSkinBackground(tv_close,SkinResourceLoader.loadSkinConfig().getCommonUi().getPropUi().getPropDialogUi().getCloseSmallPath());
                }
            }else{
                if(showCollectToBag){
                    tv_close.setText(context.getString(R.string.collect_to_bag));
                }else {
                    tv_close.setText(context.getString(R.string.close));
                }
            }
        }
        TextView tv_exchange = findViewById(R.id.tv_exchange);
        this.tv_exchange = tv_exchange;
        // The exchange button is shown only for exchangeable items, and a tap opens the QR code
        // dialog for this item.
        if(item.canExchange){
            tv_exchange.setVisibility(View.VISIBLE);
            tv_exchange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupUtils.showQrCodeEquipDialog(context,tripStyle, tripBean, item);
                }
            });
            // An active item shows the enabled look. Otherwise the button shows the same used look
            // that updateExchangeStatus applies.
            if(item.active){
                if(tripStyle == 1){
                    tv_exchange.setText("");
                    SkinResourceLoader.setSkinBackground(tv_exchange,SkinResourceLoader.loadSkinConfig().getCommonUi().getPropUi().getPropDialogUi().getExchangePath());
                }else {
                    tv_exchange.setBackgroundResource(R.drawable.tv_confirm_shape);
                    tv_exchange.setText(R.string.exchange_reward);
                }
            }else {
                if(tripStyle == 1){
                    tv_exchange.setText("");
                    SkinResourceLoader.setSkinBackground(tv_exchange,SkinResourceLoader.loadSkinConfig().getCommonUi().getPropUi().getPropDialogUi().getExchangedPath());
                }else {
                    tv_exchange.setBackgroundResource(R.drawable.tv_cancel_shape);
                    tv_exchange.setText(R.string.exchange_reward_unenable);
                }

            }
        }else {
            tv_exchange.setVisibility(View.GONE);
        }
        // A dismiss listener is attached only when the button reads close.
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
        // Paired with the register call in onCreate, so a destroyed popup stops receiving events.
        EventBus.getDefault().unregister(this);
    }
    /**
     * MAIN delivery means the view changes below run on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateExchangeStatus(UpdateEquipExchangeEvent event) {
        // Rebuilds the use-endpoint path from the team id, trip id and item id. Only an event
        // whose result equals that path exactly changes the button.
        if(tripBean!=null&&item.getId()!=null){
            String equipUseUrl = "api/mobile/teamEquips/use/"+tripBean.getMyTeamId()+"/"+tripBean.getId()+"/"+item.id;
            if(equipUseUrl.equals(event.getResult())){
                if(item.canExchange){
                    tv_exchange.setVisibility(View.VISIBLE);
                    // Marks the shared item as used, so a later popup for the same item opens with
                    // the used look.
                    item.active = false;
                    if(tripStyle == 1){
                        tv_exchange.setText("");
                        SkinResourceLoader.setSkinBackground(tv_exchange,SkinResourceLoader.loadSkinConfig().getCommonUi().getPropUi().getPropDialogUi().getExchangedPath());
                    }else {
                        tv_exchange.setBackgroundResource(R.drawable.tv_cancel_shape);
                        tv_exchange.setText(R.string.exchange_reward_unenable);
                    }
                }else {
                    // Hides the button when the item cannot be exchanged.
                    tv_exchange.setVisibility(View.GONE);
                }
            }
        }
    }

}
