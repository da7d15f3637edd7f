/*
 * Builds and shows the app's XPopup dialogs: confirm-style dialogs whose child views are resized
 * after show(), screen-sized equipment popups, circular progress dialogs, a full-screen image
 * viewer with a per-trip file cache, and a QR-code equipment dialog. Most public methods follow
 * one pattern. They take a width of 80% (or 40%) of the screen and a dp cap, derive a height from
 * a fixed ratio, build and show the popup, then set child margins as fractions of min(size, cap).
 * Skinned variants read a SkinBean through SkinResourceLoader when the style value is 1, and
 * otherwise use built-in drawables and white text. The only shared state is the static reference
 * to the latest QR-code dialog, which updateDialogs reads to dim a code once it has been
 * exchanged.
 */
package cn.com.elnetor.app.itasktour.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.ScanResultWebPopup;
import cn.com.elnetor.app.itasktour.funbase.EquipBean;
import cn.com.elnetor.app.itasktour.funbase.LocationTaskBean;
import cn.com.elnetor.app.itasktour.funbase.SkinBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UpdateEquipExchangeEvent;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import com.blankj.utilcode.util.SpanUtils;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.util.ImageLoader;
import cn.com.elnetor.app.itasktour.util.SkinResourceLoader;
import cn.com.elnetor.app.itasktour.view.dialog.EquipAudioPopup;
import cn.com.elnetor.app.itasktour.view.dialog.EquipCommonAudioPopup;
import cn.com.elnetor.app.itasktour.view.dialog.EquipCommonVideoPopup;
import cn.com.elnetor.app.itasktour.view.dialog.EquipImagePopup;
import cn.com.elnetor.app.itasktour.view.dialog.EquipScrollPopup;
import cn.com.elnetor.app.itasktour.view.dialog.EquipTraceVideoPopup;
import cn.jzvd.Jzvd;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.hmsscankit.WriterException;
import com.huawei.hms.ml.scan.HmsBuildBitmapOption;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.util.SmartGlideImageLoader;
import com.lxj.xpopup.util.XPopupUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.request.target.SimpleTarget;

import com.bumptech.glide.request.transition.Transition;

/**
 * Static helpers only. Each public show method returns the BasePopupView it has already shown, so
 * callers can dismiss it or look up more views in it. showSingleImage and updateDialogs return
 * nothing.
 */
public class PopupUtils {

    /**
     * Holds only the most recent QR-code dialog, so that updateDialogs can reach it later. A
     * second showQrCodeEquipDialog call replaces the earlier reference. The field is cleared when
     * that dialog is dismissed.
     */
    private static BasePopupView qrCodeEquipDialog;

    /**
     * Opens XPopup's full-screen image viewer for one image, using mImage as the source view.
     * showSingleImage passes either the String URL or a cached File as data, and
     * SmartGlideImageLoader loads both with a large placeholder drawable.
     */
    private static void loadSingleImage(final Context context, ImageView mImage, Object data) {
        // 单张
        new com.lxj.xpopup.XPopup.Builder(context)
                .asImageViewer(mImage,      // 传入ImageView
                        data,              // 资源id或资源路径为String类型
                        false,
                        Color.parseColor("#50f1f1f1"), -1, 0, true, Color.BLACK,
                        new SmartGlideImageLoader(R.drawable.place_holder_big),
                        new com.lxj.xpopup.interfaces.OnImageViewerLongPressListener() {
                            // Empty override, so a long press inside this viewer does nothing.
                            @Override
                            public void onLongPressed(BasePopupView popupView, int x) {
                            }
                        }).show();
    }

    /**
     * 长按调用识别二维码，然后下载保存至相册
     */
    private static void longPressScanQRCode(final Context context, Object data, long mTripModelId) {
        // CommonUtil decodes the image asynchronously. Every step below runs inside its callback,
        // so the bottom sheet appears only after decoding has finished, whether or not a code was
        // found.
        CommonUtil.decodeQRCodeOnLongPress(context, data, new CommonUtil.QRDecodeCallback() {

            @Override
            public void onDecodeResult(int status, HmsScan obj) {

                String[] tips = null;
                // A status of 1000 lists the scan entry before the save entry. Any other status
                // lists only the save entry, so obj is needed only when the first array is shown.
                if (status == 1000) {
                    tips = new String[]{"识别二维码", "保存至相册"};
                } else {
                    tips = new String[]{"保存至相册"};
                }

                // The sheet is destroyed on dismiss, so each long press builds a fresh sheet and a
                // fresh listener that captures the current data and obj.
                BasePopupView xPopup = new com.lxj.xpopup.XPopup.Builder(context)
                        .isDestroyOnDismiss(true)
                        .isViewMode(false)
                        .asCustom(new XpopupBottomLongPressScanQRCodeDialog(context, tips, new XpopupBottomLongPressScanQRCodeDialog.OnTipClickListener() {
                            @Override
                            public void onSavePhotoClick() {
                                // Both storage permissions go into a single request. The callback
                                // below gets the combined outcome, not one result per permission.
                                XXPermissions xxPermissions = XXPermissions.with(context);
                                xxPermissions.permission(Permission.READ_EXTERNAL_STORAGE);
                                xxPermissions.permission(Permission.WRITE_EXTERNAL_STORAGE);
                                xxPermissions
                                        .request(new OnPermissionCallback() {

                                            @Override
                                            public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                                                OnPermissionCallback.super.onDenied(permissions, doNotAskAgain);
                                                // doNotAskAgain is forwarded as isShowLocateShade. A
                                                // permanent refusal gets the two-button dialog that
                                                // links to system settings, and an ordinary refusal
                                                // gets a single acknowledgement button.
                                                showPermissionRefuseDialog(context, permissions, doNotAskAgain);
                                            }


                                            @Override
                                            public void onGranted(List<String> permissions, boolean all) {
                                                // With a partial grant the method returns here, with
                                                // no toast and no save.
                                                if (!all) {
                                                    return;
                                                }
                                                //保存图片
                                                String loadUrl = (String) data;
                                                // The file name is the text after the last slash: a
                                                // URL ending in "/pics/a.jpg" gives "a.jpg". The
                                                // directory scheme matches showSingleImage: the
                                                // external "resource" folder, then the trip id, then
                                                // the name.
                                                String imgName = loadUrl.substring(loadUrl.lastIndexOf("/") + 1);
                                                String resourcePath = context.getExternalFilesDir("resource").getPath() + "/" + mTripModelId;
                                                String path = resourcePath + "/" + imgName;
                                                File file = new File(path);
                                                // A copy already cached for this trip is decoded and
                                                // written to the album without network access.
                                                // Otherwise Glide downloads the URL to a file first.
                                                if (FileUtils.isFileExists(file)) {
                                                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                                                    ImageUtils.save2Album(bitmap, Bitmap.CompressFormat.JPEG);
                                                    ToastUtil.show("图片保存成功");
                                                } else {
                                                    // skipMemoryCache(true) keeps Glide's memory cache
                                                    // out of this request. download() still returns the
                                                    // result as a File on disk.
                                                    RequestOptions glideOptions = new RequestOptions()
                                                            .skipMemoryCache(true);
                                                    Glide.with(context)
                                                            .download(loadUrl)
                                                            .apply(glideOptions)
                                                            .into(new SimpleTarget<File>() {
                                                                @Override
                                                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                                                    super.onLoadFailed(errorDrawable);
                                                                    // A failed download shows only a toast. Nothing is
                                                                    // written to the album and the sheet has already
                                                                    // been dismissed or left as is.
                                                                    ToastUtil.show("图片保存失败");
                                                                }

                                                                @Override
                                                                public void onResourceReady(@NonNull File file, @Nullable Transition<? super File> transition) {
                                                                    // The downloaded file is decoded into a full Bitmap
                                                                    // and saved to the album as JPEG, whatever format
                                                                    // the source had.
                                                                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                                                                    ImageUtils.save2Album(bitmap, Bitmap.CompressFormat.JPEG);
                                                                    ToastUtil.show("图片保存成功");
                                                                }
                                                            });
                                                }
                                            }
                                        });
                            }

                            @Override
                            public void onScanQRCodeClick() {
                                // The third argument is true only when the HMS scan type is
                                // URL_FORM. The raw decoded text is passed unchanged as
                                // originalValue.
                                int type = obj.getScanTypeForm();
                                ScanResultWebPopup center = new ScanResultWebPopup(context, obj.originalValue, type == HmsScan.URL_FORM);
                                BasePopupView base = new com.lxj.xpopup.XPopup.Builder(context)
                                        .isViewMode(false)
                                        .asCustom(center);
                                base.show();
                            }
                        }));
                xPopup.show();

            }
        });


    }

    /**
     * 将图片复制到SD卡中
     *
     * @param oldFile 当前文件
     */
    private static void saveImageToSDCard(File oldFile, String resourcePath, String imgName) {
        // Copies oldFile byte for byte into resourcePath/imgName. Precondition: resourcePath must
        // already exist, because FileOutputStream does not create folders. Any exception,
        // including a missing folder, is printed and swallowed, so the caller cannot tell whether
        // the copy happened. An existing file with the same name is overwritten.
        File newFile = new File(resourcePath, imgName);

        try (InputStream is = new FileInputStream(oldFile);
             OutputStream os = new FileOutputStream(newFile)) {

            // A 1 KB buffer is used. The loop stops when read() returns -1 at end of file, and
            // each write copies only the len bytes actually read.
            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) > 0) {
                os.write(buf, 0, len);
            }
            os.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 道具音频播放
     */
    public static BasePopupView showAudioEquipDialog(Context context, int tripStyle, TripBean mTripModelId, EquipBean equipBean, boolean startPlay) {
        // Width is 80% of the screen. The cap is 342.4 dp, and both height values use the ratio
        // 1.01333333 (304:300). For example, a 1080-px-wide screen gives width 864 and height
        // (int)(864 × 1.01333333) = 875. The max values keep the popup from growing past the cap
        // on wide screens.
        int width = (int) (ScreenUtils.getScreenWidth() * 0.80d);
        int maxWidth = XPopupUtils.dp2px(context, 342.4f);
        int height = (int) (width * 1.01333333);
        int maxHeight = (int) (maxWidth * 1.01333333);
        // The popup content is an EquipAudioPopup on its own layout. isDestroyOnDismiss(true)
        // means every call builds a new instance, and startPlay is passed straight through to it.
        return new com.lxj.xpopup.XPopup.Builder(context)
                .autoOpenSoftInput(Boolean.FALSE)
                .popupWidth(width)
                .maxWidth(maxWidth)
                .popupHeight(height)
                .maxHeight(maxHeight)
                .isDestroyOnDismiss(true)
                .customAnimator(new TranslationAnimator())
                .asCustom(new EquipAudioPopup(context, R.layout.xpopup_prop_audio_dialog, tripStyle, mTripModelId, equipBean, startPlay))
                .show();
    }


    /**
     * Confirm dialog built from a 292 × 315 design. The title argument goes into asConfirm's
     * content slot and the title slot gets an empty string. Outside touches and the back key are
     * both disabled, and null listeners mean a button press reports nothing back to the caller.
     */
    public static BasePopupView showCollectionPoint(Context context, String title) {
        int width = (int) (ScreenUtils.getScreenWidth() * 0.8d);
        int maxWidth = XPopupUtils.dp2px(context, (float) 342.4);
        // Ratio 1.88 makes this the tallest confirm dialog. A width of 864 gives height (int)(864
        // × 1.88) = 1624, before the maxHeight cap.
        int height = (int) (width * 1.88);
        int maxHeight = (int) (maxWidth * 1.88);
        ConfirmPopupView view = new com.lxj.xpopup.XPopup.Builder(context)
                .autoOpenSoftInput(Boolean.FALSE)
                .popupWidth(width)
                .maxWidth(maxWidth)
                .popupHeight(height)
                .maxHeight(maxHeight)
                .isDestroyOnDismiss(true)
                .dismissOnTouchOutside(Boolean.FALSE)
                .dismissOnBackPressed(Boolean.FALSE)
                .customAnimator(new TranslationAnimator())
                .asConfirm("", title, "", "", null, null, true, R.layout.xpopup_colletion_point_dialog);
        // Child views are resized after show(). Each block reads a view's current params, changes
        // them and writes them back. The casts require that the view's parent in this layout is a
        // RelativeLayout, otherwise they throw ClassCastException.
        view.show();
        // The background drawable is replaced in code, so whatever background the layout file sets
        // is overridden.
        RelativeLayout contentLayout = view.getRootView().findViewById(R.id.dialog_bac);
        contentLayout.setBackgroundResource(R.drawable.xpopup_dialog_bac);

        TextView tv_title = view.getRootView().findViewById(R.id.tv_title);
        RelativeLayout.LayoutParams descriptionLayoutParams = (RelativeLayout.LayoutParams) tv_title.getLayoutParams();
        // Margins use the real size after capping, min(height, maxHeight) and min(width,
        // maxWidth), scaled from the design. With width 864 the side margin is 864 × 33 / 292 = 97
        // px. Multiplying before dividing keeps integer precision.
        descriptionLayoutParams.topMargin = Math.min(height, maxHeight) * 20 / 315;
        descriptionLayoutParams.leftMargin = Math.min(width, maxWidth) * 33 / 292;
        descriptionLayoutParams.rightMargin = Math.min(width, maxWidth) * 33 / 292;
        tv_title.setLayoutParams(descriptionLayoutParams);

        ScrollView scrollView = view.getRootView().findViewById(R.id.scrollView);
        RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        contentLayoutParams.topMargin = Math.min(height, maxHeight) * 11 / 315;
        // The scroll view's side margins are unequal, 33 and 23 parts over 315, unlike the title's
        // symmetric margins over 292.
        contentLayoutParams.leftMargin = Math.min(width, maxWidth) * 33 / 315;
        contentLayoutParams.rightMargin = Math.min(width, maxWidth) * 23 / 315;
        scrollView.setLayoutParams(contentLayoutParams);

        // getRootView searches from the top of the window's view hierarchy, and
        // getPopupContentView from the popup's own content. Both reach the inflated layout's
        // children.
        LinearLayout bottomLl = view.getPopupContentView().findViewById(R.id.bottomLl);
        RelativeLayout.LayoutParams bottomLayoutParams = (RelativeLayout.LayoutParams) bottomLl.getLayoutParams();
        bottomLayoutParams.topMargin = Math.min(height, maxHeight) * 10 / 315;
        bottomLayoutParams.leftMargin = Math.min(width, maxWidth) * 33 / 292;
        bottomLayoutParams.rightMargin = Math.min(width, maxWidth) * 33 / 292;
        bottomLayoutParams.bottomMargin = Math.min(height, maxHeight) * 10 / 315;
        // The button row is 240/292 of the real width and 25/315 of the real height. With width
        // 864 and height 1624 that is 710 × 128 px.
        bottomLayoutParams.width = Math.min(width, maxWidth) * 240 / 292;
        bottomLayoutParams.height = Math.min(height, maxHeight) * 25 / 315;
        bottomLl.setLayoutParams(bottomLayoutParams);


        TextView cancelTv = view.getPopupContentView().findViewById(R.id.tv_refuse);
        TextView sureTv = view.getPopupContentView().findViewById(R.id.tv_agree);
        // The labels are set here because asConfirm received empty button texts for this dialog.
        cancelTv.setText("取消");
        sureTv.setText("开始采集");

        return view;
    }


    /**
     * 道具音频播放
     */
    public static BasePopupView showCommonAudioEquipDialog(Context context, int tripStyle, TripBean mTripModelId, EquipBean equipBean, boolean startPlay) {
        // Same size and animator as showAudioEquipDialog. Only the popup class and its layout
        // differ, and tripStyle, the trip and the equipment are passed to that popup unchanged.
        int width = (int) (ScreenUtils.getScreenWidth() * 0.80d);
        int maxWidth = XPopupUtils.dp2px(context, 342.4f);
        int height = (int) (width * 1.01333333);
        int maxHeight = (int) (maxWidth * 1.01333333);
        return new com.lxj.xpopup.XPopup.Builder(context)
                .autoOpenSoftInput(Boolean.FALSE)
                .popupWidth(width)
                .maxWidth(maxWidth)
                .popupHeight(height)
                .maxHeight(maxHeight)
                .isDestroyOnDismiss(true)
                .customAnimator(new TranslationAnimator())
                .asCustom(new EquipCommonAudioPopup(context, R.layout.xpopup_common_prop_audio_dialog, tripStyle, mTripModelId, equipBean, startPlay))
                .show();
    }

    /**
     * 道具视频播放
     */
    public static BasePopupView showCommonVideoEquipDialog(Context context, int tripStyle, TripBean mTripModelId, EquipBean equipBean, boolean
            startPlay) {
        // Same 80%-width, 304:300 sizing as the other equipment popups. The dismiss callback is
        // what stops playback here.
        int width = (int) (ScreenUtils.getScreenWidth() * 0.80d);
        int maxWidth = XPopupUtils.dp2px(context, 342.4f);
        int height = (int) (width * 1.01333333);
        int maxHeight = (int) (maxWidth * 1.01333333);
        return new com.lxj.xpopup.XPopup.Builder(context)
                .popupWidth(width)
                .maxWidth(maxWidth)
                .popupHeight(height)
                .maxHeight(maxHeight)
                .autoOpenSoftInput(Boolean.FALSE)
                .isDestroyOnDismiss(true)
                .isViewMode(false)
                .customAnimator(new TranslationAnimator())
                .setPopupCallback(new com.lxj.xpopup.interfaces.SimpleCallback() {
                    @Override
                    public void onDismiss(BasePopupView popupView) {
                        // The base callback runs first. After that, releaseAllVideos stops every
                        // Jzvd player, whichever way the popup was closed: back key, outside touch
                        // or a dismiss call.
                        super.onDismiss(popupView);
                        //返回或者点击隐藏的时候，关闭录像
                        Jzvd.releaseAllVideos();
                    }
                })
                .asCustom(new EquipCommonVideoPopup(context, R.layout.xpopup_prop_video_dialog, tripStyle, mTripModelId, equipBean, startPlay))
                .show();
    }

    /**
     * 内容+按钮
     */
    public static BasePopupView showContentBtn(Context context, int tripStyle, String title, String content, boolean cancel, String cancelText, String confirmText,int
            btnWidth,int btnMargin) {
        // Ratio 0.53666… is 161:300, matching the /161 and /300 fractions below. A width of 864
        // gives height (int)(864 × 0.5366666) = 463.
        int width = (int) (ScreenUtils.getScreenWidth() * 0.8d);
        int maxWidth = XPopupUtils.dp2px(context, 342.4f);
        int height = (int) (width * 0.5366666666666667);
        int maxHeight = (int) (maxWidth * 0.5366666666666667);
        ConfirmPopupView view = new com.lxj.xpopup.XPopup.Builder(context)
                .autoOpenSoftInput(Boolean.FALSE)
                .popupWidth(width)
                .maxWidth(maxWidth)
                .popupHeight(height)
                .maxHeight(maxHeight)
                .isDestroyOnDismiss(true)
                .dismissOnTouchOutside(Boolean.FALSE)
                .customAnimator(new TranslationAnimator())
                .asConfirm(title, content, cancelText, confirmText, new com.lxj.xpopup.interfaces.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                    }
                }, new com.lxj.xpopup.interfaces.OnCancelListener() {
                    @Override
                    public void onCancel() {
                    }
                }, cancel, R.layout.xpopup_show_content_dialog);
        view.show();
        RelativeLayout contentLayout = view.getRootView().findViewById(R.id.dialog_bac);
        // Style 1 uses the default dialog background. Any other value turns the title and content
        // text white and switches to the trace background.
        if (tripStyle == 1) {
            contentLayout.setBackgroundResource(R.drawable.xpopup_dialog_bac);

        } else {
            ((TextView) view.getRootView().findViewById(R.id.tv_title)).setTextColor(Color.WHITE);
            ((TextView) view.getRootView().findViewById(R.id.tv_content)).setTextColor(Color.WHITE);
            contentLayout.setBackgroundResource(R.drawable.trace_common_dialog_bac);
        }

        ScrollView scrollView = view.getRootView().findViewById(R.id.scrollView);
        RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        // The scroll area gets a fixed height of 66/161, and longer text scrolls inside it. A
        // height of 463 gives 463 × 66 / 161 = 189 px.
        contentLayoutParams.topMargin = Math.min(height, maxHeight) * 20 / 161;
        contentLayoutParams.leftMargin = Math.min(width, maxWidth) * 30 / 300;
        contentLayoutParams.rightMargin = Math.min(width, maxWidth) * 30 / 300;
        contentLayoutParams.height = Math.min(height, maxHeight) * 66 / 161;
        scrollView.setLayoutParams(contentLayoutParams);

        LinearLayout bottomLl = view.getPopupContentView().findViewById(R.id.bottomLl);
        RelativeLayout.LayoutParams bottomLp = (RelativeLayout.LayoutParams) bottomLl.getLayoutParams();

        // btnWidth and btnMargin are in the same 300-wide design units as the popup. For example,
        // btnWidth 240 with btnMargin 30 spans 30 + 240 + 30 = 300, the full width.
        bottomLp.leftMargin = Math.min(width, maxWidth) * btnMargin / 300;
        bottomLp.rightMargin = Math.min(width, maxWidth) * btnMargin / 300;
        bottomLp.bottomMargin = Math.min(height, maxHeight) * 20 / 161;
        bottomLp.width = Math.min(width, maxWidth) * btnWidth / 300;
        bottomLp.height = Math.min(height, maxHeight) * 42 / 161;
        // ALIGN_PARENT_BOTTOM pins the button row to the dialog's bottom edge, and bottomMargin
        // lifts it from there.
        bottomLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomLl.setLayoutParams(bottomLp);
        return view;
    }

    /**
     * 内容复制栏
     */
    public static BasePopupView showContentCopyBtn(Context context, String title, String content, int btnWidth, int btnMargin) {
        // The builder sets maxHeight but no popupHeight, so the dialog's height follows its
        // content up to the cap. The height derived from the ratio 0.54666… (164:300) is used only
        // for the fractions below.
        int width = (int) (ScreenUtils.getScreenWidth() * 0.8d);
        int maxWidth = XPopupUtils.dp2px(context, 342.4f);
        int height = (int) (width * 0.5466666666666667);
        int maxHeight = (int) (maxWidth * 0.5466666666666667);
        ConfirmPopupView view = new com.lxj.xpopup.XPopup.Builder(context)
                .autoOpenSoftInput(Boolean.FALSE)
                .popupWidth(width)
                .maxWidth(maxWidth)
                .maxHeight(maxHeight)
                .isDestroyOnDismiss(true)
                .dismissOnTouchOutside(Boolean.FALSE)
                .customAnimator(new TranslationAnimator())
                .asConfirm(title, content, "", "", null, null, true, R.layout
                        .xpopup_common_copy_content_button_dialog);
        view.show();
        RelativeLayout contentLayout = view.getRootView().findViewById(R.id.dialog_bac);
        contentLayout.setBackgroundResource(R.drawable.xpopup_dialog_bac);

        TextView tv_content = view.getRootView().findViewById(R.id.tv_content);
        RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) tv_content.getLayoutParams();
        contentLayoutParams.leftMargin = Math.min(width, maxWidth) * 30 / 300;
        contentLayoutParams.rightMargin = Math.min(width, maxWidth) * 30 / 300;
        // A null or empty title counts as no title. With no title, the content gets a 20/161 top
        // margin and a fixed height of 66/161. With a title, it keeps its layout height and sits
        // 10/161 below the title.
        if (title == null || "".equals(title)) {
            contentLayoutParams.topMargin = Math.min(height, maxHeight) * 20 / 161;
            contentLayoutParams.height = Math.min(height, maxHeight) * 66 / 161;
        } else {
            contentLayoutParams.topMargin = Math.min(height, maxHeight) * 10 / 161;
        }
        tv_content.setLayoutParams(contentLayoutParams);

        LinearLayout bottomLl = view.getPopupContentView().findViewById(R.id.bottomLl);
        RelativeLayout.LayoutParams bottomLp = (RelativeLayout.LayoutParams) bottomLl.getLayoutParams();
        // The button row gets a top margin too, but no ALIGN_PARENT_BOTTOM rule. Its position
        // therefore comes from the layout's own rules plus these margins.
        bottomLp.topMargin = Math.min(height, maxHeight) * 20 / 161;
        bottomLp.leftMargin = Math.min(width, maxWidth) * btnMargin / 300;
        bottomLp.rightMargin = Math.min(width, maxWidth) * btnMargin / 300;
        bottomLp.bottomMargin = Math.min(height, maxHeight) * 20 / 161;
        bottomLp.width = Math.min(width, maxWidth) * btnWidth / 300;
        bottomLp.height = Math.min(height, maxHeight) * 42 / 161;
        bottomLl.setLayoutParams(bottomLp);


        return view;
    }


    /**
     * 图标+内容
     */
    public static BasePopupView showIconContentPopup(Context context, int imageId, String content) {
        // Ratio 0.7, and no popupHeight, so the height follows content up to maxHeight. A width of
        // 864 gives a working height of 604 for the fractions below.
        int width = (int) (ScreenUtils.getScreenWidth() * 0.8d);
        int maxWidth = XPopupUtils.dp2px(context, 342.4f);
        int height = (int) (width * 0.7);
        int maxHeight = (int) (maxWidth * 0.7);
        ConfirmPopupView view = new com.lxj.xpopup.XPopup.Builder(context)
                .autoOpenSoftInput(Boolean.FALSE)
                .popupWidth(width)
                .maxWidth(maxWidth)
                .maxHeight(maxHeight)
                .isDestroyOnDismiss(true)
                .dismissOnTouchOutside(Boolean.FALSE)
                .customAnimator(new TranslationAnimator())
                .asConfirm("", content, "", "", null, null, true, R.layout.xpopup_icon_content_dialog);
        view.show();
        ImageView imageIv = view.getRootView().findViewById(R.id.image_iv);
        // In this layout the icon's parent is a LinearLayout, so the cast uses LinearLayout
        // params. The cast must match the parent type in the layout file.
        LinearLayout.LayoutParams imageLayoutParams = (LinearLayout.LayoutParams) imageIv.getLayoutParams();
        imageLayoutParams.topMargin = Math.min(height, maxHeight) * 10 / 205;
        // Width and height both come from the height, which keeps the icon square. A height of 604
        // gives 604 × 70 / 205 = 206 px on each side.
        imageLayoutParams.width = Math.min(height, maxHeight) * 70 / 205;
        imageLayoutParams.height = Math.min(height, maxHeight) * 70 / 205;
        imageIv.setLayoutParams(imageLayoutParams);

        // Glide loads imageId as a resource into the icon after the size has been set, so the
        // image is scaled to the new bounds.
        Glide.with(context)
                .load(imageId)
                .into(imageIv);

        TextView contentTv = view.getRootView().findViewById(R.id.tv_content);
        LinearLayout.LayoutParams contentLayoutParams = (LinearLayout.LayoutParams) contentTv.getLayoutParams();
        contentLayoutParams.topMargin = Math.min(height, maxHeight) * 10 / 205;
        contentLayoutParams.leftMargin = Math.min(width, maxWidth) * 30 / 292;
        contentLayoutParams.rightMargin = Math.min(width, maxWidth) * 30 / 292;
        contentTv.setLayoutParams(contentLayoutParams);

        LinearLayout bottomLl = view.getRootView().findViewById(R.id.bottomLl);
        LinearLayout.LayoutParams bottomLp = (LinearLayout.LayoutParams) bottomLl.getLayoutParams();
        bottomLp.leftMargin = Math.min(width, maxWidth) * 68 / 292;
        bottomLp.rightMargin = Math.min(width, maxWidth) * 68 / 292;
        bottomLp.topMargin = Math.min(height, maxHeight) * 16 / 205;
        bottomLp.bottomMargin = Math.min(height, maxHeight) * 16 / 205;
        // The single button row is 165/292 of the width. A width of 864 gives 488 px, and the
        // 68/292 margins place it at 201 px from each side.
        bottomLp.width = Math.min(width, maxWidth) * 165 / 292;
        bottomLp.height = Math.min(height, maxHeight) * 44 / 205;
        bottomLl.setLayoutParams(bottomLp);
        return view;
    }

    /**
     * 图标+内容，单行按钮
     */
    public static BasePopupView showIconContentSinglePopup(Context context, int imageId, String content, String left,
                                                           String right) {
        // Neither popupHeight nor maxHeight is set here, so the height is just the content's. The
        // derived height only scales the fractions below.
        int width = (int) (ScreenUtils.getScreenWidth() * 0.8d);
        int maxWidth = XPopupUtils.dp2px(context, 342.4f);
        int height = (int) (width * 0.7);
        int maxHeight = (int) (maxWidth * 0.7);
        ConfirmPopupView view = new com.lxj.xpopup.XPopup.Builder(context)
                .autoOpenSoftInput(Boolean.FALSE)
                .popupWidth(width)
                .maxWidth(maxWidth)
                .isDestroyOnDismiss(true)
                .dismissOnTouchOutside(Boolean.FALSE)
                .customAnimator(new TranslationAnimator())
                .asConfirm("", content, "", "", null, null, true, R.layout.xpopup_icon_content_single_btn_dialog);
        view.show();
        ImageView imageIv = view.getRootView().findViewById(R.id.image_iv);
        // This layout uses a RelativeLayout parent, unlike showIconContentPopup's LinearLayout. A
        // 20/205 top margin and 70/205 sides keep the icon square.
        RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) imageIv.getLayoutParams();
        imageLayoutParams.topMargin = Math.min(height, maxHeight) * 20 / 205;
        imageLayoutParams.width = Math.min(height, maxHeight) * 70 / 205;
        imageLayoutParams.height = Math.min(height, maxHeight) * 70 / 205;
        imageIv.setLayoutParams(imageLayoutParams);

        Glide.with(context)
                .load(imageId)
                .into(imageIv);


        TextView contentTv = view.getRootView().findViewById(R.id.tv_content);
        RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) contentTv.getLayoutParams();
        contentLayoutParams.topMargin = Math.min(height, maxHeight) * 20 / 205;
        contentLayoutParams.leftMargin = Math.min(width, maxWidth) * 30 / 292;
        contentLayoutParams.rightMargin = Math.min(width, maxWidth) * 30 / 292;
        contentTv.setLayoutParams(contentLayoutParams);

        LinearLayout bottomLl = view.getRootView().findViewById(R.id.bottomLl);
        RelativeLayout.LayoutParams bottomLp = (RelativeLayout.LayoutParams) bottomLl.getLayoutParams();
        bottomLp.leftMargin = Math.min(width, maxWidth) * 30 / 292;
        bottomLp.rightMargin = Math.min(width, maxWidth) * 30 / 292;
        bottomLp.topMargin = Math.min(height, maxHeight) * 16 / 205;
        bottomLp.bottomMargin = Math.min(height, maxHeight) * 10 / 205;
        // The row spans 240/292 of the width, with 30/292 margins, so the two text buttons share
        // almost the full width. A width of 864 gives 710 px.
        bottomLp.width = Math.min(width, maxWidth) * 240 / 292;
        bottomLp.height = Math.min(height, maxHeight) * 44 / 205;
        bottomLl.setLayoutParams(bottomLp);

        // The two labels go straight onto tv_left and tv_right, because asConfirm was given empty
        // button texts.
        TextView leftTv = view.getRootView().findViewById(R.id.tv_left);
        leftTv.setText(left);
        TextView rightTv = view.getRootView().findViewById(R.id.tv_right);
        rightTv.setText(right);

        return view;
    }

    /**
     * 内部通知
     */
    public static BasePopupView showInsideNoticeDialog(Context context,
                                                       String title, String content, String btnText) {

        // Ratio 1.04333… is 313:300, matching the /313 fractions below. A width of 864 gives
        // height 901, and show() is chained onto the builder, so view is already shown.
        int width = (int) (ScreenUtils.getScreenWidth() * 0.8d);
        int maxWidth = XPopupUtils.dp2px(context, 342.4f);
        int height = (int) (width * 1.043333333333333);
        int maxHeight = (int) (maxWidth * 1.043333333333333);
        BasePopupView view = new com.lxj.xpopup.XPopup.Builder(context)
                .popupWidth(width)
                .maxWidth(maxWidth)
                .popupHeight(height)
                .maxHeight(maxHeight)
                .autoOpenSoftInput(Boolean.FALSE)
                .isDestroyOnDismiss(true)
                .customAnimator(new TranslationAnimator())
                .asConfirm(title, content, "", btnText, null, null, true, R.layout.xpopup_notice_inside_dialog)
                .show();

        RelativeLayout titleLayout = view.getPopupContentView().findViewById(R.id.titleLl);
        RelativeLayout.LayoutParams titleLp = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
        titleLp.leftMargin = Math.min(width, maxWidth) * 30 / 300;
        titleLp.rightMargin = Math.min(width, maxWidth) * 30 / 300;
        // The title row gets only horizontal margins and a 12/313 top margin. Its height stays
        // whatever the layout defines.
        titleLp.topMargin = Math.min(height, maxHeight) * 12 / 313;
        titleLayout.setLayoutParams(titleLp);


        ImageView iconIv = view.getPopupContentView().findViewById(R.id.iv);
        RelativeLayout.LayoutParams iconLp = (RelativeLayout.LayoutParams) iconIv.getLayoutParams();
        iconLp.rightMargin = Math.min(width, maxWidth) * 5 / 300;
        // The notice icon is a square sized from the height. A height of 901 gives 901 × 15 / 313
        // = 43 px.
        iconLp.width = Math.min(height, maxHeight) * 15 / 313;
        iconLp.height = Math.min(height, maxHeight) * 15 / 313;
        iconIv.setLayoutParams(iconLp);

        TextView time = view.getRootView().findViewById(R.id.notice_time_tv);

        TextView contentTv = view.getRootView().findViewById(R.id.tv_content);
        RelativeLayout.LayoutParams contentLp = (RelativeLayout.LayoutParams) contentTv.getLayoutParams();
        contentLp.topMargin = Math.min(height, maxHeight) * 10 / 313;
        contentLp.leftMargin = Math.min(width, maxWidth) * 30 / 300;
        contentLp.rightMargin = Math.min(width, maxWidth) * 30 / 300;
        // The content gets a fixed height of 192/313, which is 552 px at height 901, leaving the
        // rest for the title and the button.
        contentLp.height = Math.min(height, maxHeight) * 192 / 313;
        contentTv.setLayoutParams(contentLp);

        TextView btnTv = view.getPopupContentView().findViewById(R.id.tv_continue);
        RelativeLayout.LayoutParams btnLp = (RelativeLayout.LayoutParams) btnTv.getLayoutParams();
        btnLp.leftMargin = Math.min(width, maxWidth) * 68 / 300;
        btnLp.rightMargin = Math.min(width, maxWidth) * 68 / 300;
        btnLp.bottomMargin = Math.min(height, maxHeight) * 20 / 313;
        btnLp.width = Math.min(width, maxWidth) * 165 / 300;
        btnLp.height = Math.min(height, maxHeight) * 42 / 313;
        // ALIGN_PARENT_BOTTOM with a 20/313 bottom margin keeps tv_continue at the bottom. btnText
        // also went into asConfirm's confirm slot, and is set here directly on this view.
        btnLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        btnTv.setLayoutParams(btnLp);
        btnTv.setText(btnText);

        return view;
    }


    /**
     * 加载进度弹框
     */
    public static BasePopupView showLoadingProgress(Context context) {
        // Square popup: 40% of the screen width, capped at 171.2 dp, used as both width and
        // height. No custom animator is set, so the builder's default animation is used. Back and
        // outside touch are disabled, so only the text button or progress reaching 100 closes it.
        int width = (int) (ScreenUtils.getScreenWidth() * 0.4d);
        int maxWidth = XPopupUtils.dp2px(context, (float) 171.2);
        BasePopupView view = new com.lxj.xpopup.XPopup.Builder(context)
                .autoOpenSoftInput(Boolean.FALSE)
                .popupWidth(width)
                .maxWidth(maxWidth)
                .popupHeight(width)
                .maxHeight(maxWidth)
                .isDestroyOnDismiss(true)
                .dismissOnTouchOutside(Boolean.FALSE)
                .dismissOnBackPressed(Boolean.FALSE)
                .asConfirm("", "", "取消", "我知道了", null, null, true, R.layout.xpopup_small_circle_progress_view);
        view.show();
        CircleProgressView circleProgressView = view.findViewById(R.id.circleProgress);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) circleProgressView.getLayoutParams();
        // The circle is 45% of the side. A side of 432 gives a 194 px circle with a 432 × 15 / 150
        // = 43 px top margin.
        layoutParams.width = (int) (Math.min(width, maxWidth) * 0.45);
        layoutParams.height = (int) (Math.min(width, maxWidth) * 0.45);
        layoutParams.topMargin = Math.min(width, maxWidth) * 15 / 150;
        circleProgressView.setLayoutParams(layoutParams);
        circleProgressView.setNormalColor(context.getColor(R.color.dialog_progress_normal_color));
        // The progress stroke gets four fixed gradient colors, and the unfilled track gets a color
        // resource.
        circleProgressView.setProgressColor(0xFF6BC6EF, 0xFF3BAAFF, 0xFF3BAAFF, 0xFF6BC6EF);
        circleProgressView.setShowTick(false);
        circleProgressView.setOnChangeListener(new CircleProgressView.OnChangeListener() {
            @Override
            public void onProgressChanged(float currentProgress, float maxProgress) {
                // Auto-dismiss happens only when the reported progress equals 100 exactly. The
                // test is ==, so the caller must set exactly 100, and a different maxProgress does
                // not move this threshold.
                if (currentProgress == 100) {
                    view.dismiss();
                }
            }
        });

        TextView textView = view.getRootView().findViewById(R.id.tv_text);
        RelativeLayout.LayoutParams textLayoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        textLayoutParams.topMargin = Math.min(width, maxWidth) * 15 / 150;
        textLayoutParams.width = (int) (Math.min(width, maxWidth) * 0.45);
        textLayoutParams.height = (int) (Math.min(width, maxWidth) * 0.18);
        textView.setLayoutParams(textLayoutParams);

        // tv_text serves as the cancel button. Its label is set here, and a click only dismisses
        // the popup. No callback tells the caller, so any work the caller is tracking keeps
        // running.
        textView.setText("取消");
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.dismiss();
            }
        });
        return view;
    }


    /**
     * 点位任务底板
     */
    public static BasePopupView showLocationTaskDetailDialog(Context context, TripBean tripBean, LocationTaskBean location) {
        // Ratio 1.53333… is 460:300. A width of 864 gives height 1324. The title text is fixed,
        // and the location's description becomes the content.
        int width = (int) (ScreenUtils.getScreenWidth() * 0.8d);
        int maxWidth = XPopupUtils.dp2px(context, (float) 342.4);
        int height = (int) (width * 1.53333333);
        int maxHeight = (int) (maxWidth * 1.53333333);
        BasePopupView popupView = new com.lxj.xpopup.XPopup.Builder(context)
                .popupWidth(width)
                .maxWidth(maxWidth)
                .popupHeight(height)
                .maxHeight(maxHeight)
                .autoOpenSoftInput(Boolean.FALSE)
                .isDestroyOnDismiss(true)
                .customAnimator(new TranslationAnimator())
                .asConfirm("任务简介", location.getDescription(), "", "", null, null, true,
                        R.layout.xpopup_location_task_detail_dialog);

        popupView.show();

        // Skinning and layout are posted to the popup's message queue, so they run on the UI
        // thread after show() returns. The runnable reads height and maxHeight from the enclosing
        // method.
        popupView.post(new Runnable() {
            @Override
            public void run() {
                SkinBean skinBean = SkinResourceLoader.loadSkinConfig();
                // All text styles and the background come from the location-description section of
                // the skin config. Style is not checked here: this dialog is always skinned.
                SkinResourceLoader.setSkinBackground(popupView.getRootView().findViewById(R.id.dialog_bac), skinBean.getMapUi().getLocationDesUi().getBacResourceImagePath());
                SkinResourceLoader.applySkinText(((TextView) popupView.getRootView().findViewById(R.id.tv_title)), skinBean.getMapUi().getLocationDesUi().getTitleText().getTextType(), skinBean.getMapUi().getLocationDesUi().getTitleText().getTextColor());
                SkinResourceLoader.applySkinText(((TextView) popupView.getRootView().findViewById(R.id.tv_content)), skinBean.getMapUi().getLocationDesUi().getDescText().getTextType(), skinBean.getMapUi().getLocationDesUi().getDescText().getTextColor());


                ImageView ivImage = popupView.getRootView().findViewById(R.id.iv_image);
                TextView tvNoContent = popupView.getPopupContentView().findViewById(R.id.tv_no_content);
                // A cover counts as missing when it is null, empty or the literal string "null".
                // The image is then hidden, and the no-content text appears only if the
                // description is missing by the same three tests.
                if (location.getCoverImg() == null || "null".equals(location.getCoverImg()) || "".equals(location.getCoverImg())) {
                    ivImage.setVisibility(View.GONE);

                    if (location.getDescription() == null || "null".equals(location.getDescription()) || "".equals(location.getDescription())) {
                        SkinResourceLoader.applySkinText(tvNoContent, skinBean.getMapUi().getLocationDesUi().getDescText().getTextType(), skinBean.getMapUi().getLocationDesUi().getDescText().getTextColor());
                        tvNoContent.setText("暂无内容");
                        tvNoContent.setVisibility(View.VISIBLE);
                    } else {
                        tvNoContent.setVisibility(View.GONE);
                    }
                } else {
                    ivImage.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) ivImage.getLayoutParams();
                    imageLayoutParams.topMargin = (int) (Math.min(height, maxHeight) * 0.0217);
                    imageLayoutParams.leftMargin = (int) (Math.min(width, maxWidth) * 0.047);
                    imageLayoutParams.rightMargin = (int) (Math.min(width, maxWidth) * 0.047);
                    // The image height is about 136/460 of the dialog height, so a height of 1324
                    // gives 391 px. Side margins are 4.7% of the width.
                    imageLayoutParams.height = (int) (Math.min(height, maxHeight) * 0.2956521739130435);
                    ivImage.setLayoutParams(imageLayoutParams);

                    // Loads the cover for this trip model id, passing the same skin placeholder
                    // path twice and a value of 4.
                    ImageLoader.loadImageWithDrawables(context, tripBean.getMyTripModelId(), ivImage, CommonUtil.getImagePath(location.getCoverImg(), null, -1),
                            SkinResourceLoader.loadSkinConfig().getMapUi().getLocationDesUi().getPictureUi().getPlaceImagePath(),
                            SkinResourceLoader.loadSkinConfig().getMapUi().getLocationDesUi().getPictureUi().getPlaceImagePath(), 4);
                }

                // The listener is attached even when the image is GONE. A GONE view gets no
                // touches, so it only acts when a cover exists. The viewer opens the same resolved
                // path the thumbnail used.
                ivImage.setOnClickListener(v -> new com.lxj.xpopup.XPopup.Builder(context)
                        .isDestroyOnDismiss(true)
                        .asImageViewer(ivImage, CommonUtil.getImagePath(location.getCoverImg(), null, -1), false,
                                Color.parseColor("#50f1f1f1"), -1, 4, true, Color.BLACK,
                                new SmartGlideImageLoader(R.drawable.place_holder_big),
                                new com.lxj.xpopup.interfaces.OnImageViewerLongPressListener() {
                                    @Override
                                    public void onLongPressed(BasePopupView popupView, int x) {
                                    }
                                }).show());

                TextView title = popupView.getPopupContentView().findViewById(R.id.tv_title);
                RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
                titleLayoutParams.topMargin = (int) (Math.min(height, maxHeight) * 0.043478);
                // The title's side margins come from dp (14 scaled by the height ratio), not from
                // the popup width. They stay the same when the width is capped.
                titleLayoutParams.leftMargin = XPopupUtils.dp2px(context, (float) (14 * 1.53333333));
                titleLayoutParams.rightMargin = XPopupUtils.dp2px(context, (float) (14 * 1.53333333));
                titleLayoutParams.width = Math.min(width, maxWidth) * 240 / 300;
                titleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                title.setLayoutParams(titleLayoutParams);

                TextView content = popupView.getPopupContentView().findViewById(R.id.tv_content);
                RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) content.getLayoutParams();
                contentLayoutParams.topMargin = (int) (Math.min(height, maxHeight) * 0.0217);
                contentLayoutParams.leftMargin = (int) (Math.min(width, maxWidth) * 0.047);
                contentLayoutParams.rightMargin = (int) (Math.min(width, maxWidth) * 0.047);
                contentLayoutParams.bottomMargin = (int) (Math.min(height, maxHeight) * 0.043478);
                contentLayoutParams.height = (int) (Math.min(height, maxHeight) * 0.383);
                content.setLayoutParams(contentLayoutParams);

                // The no-content text copies the content's margins and 38.3% height, so it takes
                // the same slot when the description is replaced.
                RelativeLayout.LayoutParams tvNoContentLayoutParams = (RelativeLayout.LayoutParams) tvNoContent.getLayoutParams();
                tvNoContentLayoutParams.topMargin = (int) (Math.min(height, maxHeight) * 0.0217);
                tvNoContentLayoutParams.leftMargin = (int) (Math.min(width, maxWidth) * 0.047);
                tvNoContentLayoutParams.rightMargin = (int) (Math.min(width, maxWidth) * 0.047);
                tvNoContentLayoutParams.bottomMargin = (int) (Math.min(height, maxHeight) * 0.043478);
                tvNoContentLayoutParams.height = (int) (Math.min(height, maxHeight) * 0.383);
                tvNoContent.setLayoutParams(tvNoContentLayoutParams);

                TextView close = popupView.getPopupContentView().findViewById(R.id.tv_close);
                // The close button's parent is a LinearLayout. Its side margins of 22.7% each
                // leave it about 55% of the width.
                LinearLayout.LayoutParams closeLayoutParams = (LinearLayout.LayoutParams) close.getLayoutParams();
                closeLayoutParams.leftMargin = (int) (Math.min(width, maxWidth) * 0.227);
                closeLayoutParams.rightMargin = (int) (Math.min(width, maxWidth) * 0.227);
                closeLayoutParams.height = (int) (Math.min(height, maxHeight) * 0.0869565);
                close.setLayoutParams(closeLayoutParams);
                // The close button's background comes from the skin, and a click dismisses the
                // popup directly.
                SkinResourceLoader.setSkinBackground(close, SkinResourceLoader.loadSkinConfig().getMapUi().getLocationDesUi().getCloseBtnBacPath());
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupView.dismiss();
                    }
                });
            }
        });


        return popupView;
    }

    /**
     * Ratio 0.25333… gives a short banner, 218 px high for a width of 864. Content is centered,
     * and the button row is hidden. With outside touch disabled, the back key or a dismiss call by
     * the caller are the only ways to close it.
     */
    public static BasePopupView showOnlyContent(Context context, String content) {
        int width = (int) (ScreenUtils.getScreenWidth() * 0.8d);
        int maxWidth = XPopupUtils.dp2px(context, 342.4f);
        int height = (int) (width * 0.2533333333333333);
        int maxHeight = (int) (maxWidth * 0.2533333333333333);
        ConfirmPopupView view = new com.lxj.xpopup.XPopup.Builder(context)
                .autoOpenSoftInput(Boolean.FALSE)
                .popupWidth(width)
                .maxWidth(maxWidth)
                .popupHeight(height)
                .maxHeight(maxHeight)
                .isDestroyOnDismiss(true)
                .dismissOnTouchOutside(Boolean.FALSE)
                .customAnimator(new TranslationAnimator())
                .asConfirm("", content, "取消", "我知道了", null, null, true, R.layout.xpopup_common_only_content_dialog);
        view.show();
        RelativeLayout contentLayout = view.getRootView().findViewById(R.id.dialog_bac);
        contentLayout.setBackgroundResource(R.drawable.xpopup_dialog_bac);
        TextView contentTv = view.getRootView().findViewById(R.id.tv_content);
        RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) contentTv.getLayoutParams();
        contentLayoutParams.leftMargin = Math.min(width, maxWidth) * 30 / 300;
        contentLayoutParams.rightMargin = Math.min(width, maxWidth) * 30 / 300;
        contentLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentTv.setLayoutParams(contentLayoutParams);

        LinearLayout bottomLl = view.getPopupContentView().findViewById(R.id.bottomLl);
        bottomLl.setVisibility(View.GONE);


        return view;
    }


    /**
     * 权限拒绝提示
     */
    public static BasePopupView showPermissionRefuseDialog(Context context, List<String> permissions, boolean isShowLocateShade) {

        // Maps each permission to a readable label and adds each label once, thanks to the
        // contains check, followed by an ideographic comma. Unrecognized permissions add nothing.
        // For example, fine and coarse location plus camera give "位置、摄像头、".
        StringBuilder authStr = new StringBuilder();
        for (String permission : permissions) {
            if (Permission.ACCESS_FINE_LOCATION.equals(permission) || Permission.ACCESS_COARSE_LOCATION.equals(permission)) {
                if (!authStr.toString().contains("位置")) {
                    authStr.append("位置、");
                }
            }
            if (Permission.READ_EXTERNAL_STORAGE.equals(permission) || Permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                if (!authStr.toString().contains("文件储存")) {
                    authStr.append("文件储存、");
                }
            }
            if (Permission.CAMERA.equals(permission)) {
                if (!authStr.toString().contains("摄像头")) {
                    authStr.append("摄像头、");
                }
            }
            if (Permission.RECORD_AUDIO.equals(permission)) {
                if (!authStr.toString().contains("麦克风")) {
                    authStr.append("麦克风、");
                }
            }
            if (Permission.CALL_PHONE.equals(permission)) {
                if (!authStr.toString().contains("电话")) {
                    authStr.append("电话、");
                }
            }
        }

        // Cuts the trailing comma before adding the suffix. Precondition: at least one permission
        // must match a label above, or substring(0, -1) throws StringIndexOutOfBoundsException.
        String title = authStr.substring(0, authStr.toString().length() - 1) + "授权失败";

        String content = "";
        // The two messages differ only by one extra word, used when isShowLocateShade is true, the
        // case that offers a settings shortcut.
        if (isShowLocateShade) {
            content = "为了能够正常使用，请手动开启" + authStr.substring(0, authStr.toString().length() - 1) + "授权";
        } else {
            content = "为了能够正常使用，请开启" + authStr.substring(0, authStr.toString().length() - 1) + "授权";
        }
        // Button-row size in 300-wide design units: 240 wide with 30 margins for the two-button
        // row, or 165 wide with 68 margins for the single button.
        int width = 0;
        int left = 0;
        if (isShowLocateShade) {
            width = 240;
            left = 30;
        } else {
            width = 165;
            left = 68;
        }

        // screenWidth holds the popup width, 80% of the screen. Ratio 0.6 turns a width of 864
        // into a height of 518, and the buttons are 518 × 42 / 200 = 108 px high.
        int screenWidth = (int) (ScreenUtils.getScreenWidth() * 0.8d);
        int maxWidth = XPopupUtils.dp2px(context, 342.4f);
        int height = (int) (screenWidth * 0.6d);
        int maxHeight = (int) (maxWidth * 0.6d);
        BasePopupView view = new com.lxj.xpopup.XPopup.Builder(context)
                .autoOpenSoftInput(Boolean.FALSE)
                .popupWidth(screenWidth)
                .maxWidth(maxWidth)
                .popupHeight(height)
                .maxHeight(maxHeight)
                .isDestroyOnDismiss(true)
                .dismissOnTouchOutside(Boolean.FALSE)
                .customAnimator(new TranslationAnimator())
                .asConfirm(title, content, "", "", null, null, true, R.layout.xpopup_permission_refuse_dialog);
        view.show();
        RelativeLayout contentLayout = view.getRootView().findViewById(R.id.dialog_bac);
        contentLayout.setBackgroundResource(R.drawable.xpopup_dialog_bac);
        TextView contentTv = view.getRootView().findViewById(R.id.tv_content);
        RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) contentTv.getLayoutParams();
        contentLayoutParams.topMargin = Math.min(height, maxHeight) * 10 / 200;
        contentLayoutParams.leftMargin = Math.min(screenWidth, maxWidth) * 30 / 300;
        contentLayoutParams.rightMargin = Math.min(screenWidth, maxWidth) * 30 / 300;
        contentTv.setLayoutParams(contentLayoutParams);

        LinearLayout bottomLl = view.getPopupContentView().findViewById(R.id.bottomLl);
        RelativeLayout.LayoutParams bottomLp = (RelativeLayout.LayoutParams) bottomLl.getLayoutParams();
        bottomLp.leftMargin = Math.min(screenWidth, maxWidth) * left / 300;
        bottomLp.rightMargin = Math.min(screenWidth, maxWidth) * left / 300;
        bottomLp.width = Math.min(screenWidth, maxWidth) * width / 300;
        bottomLp.height = Math.min(height, maxHeight) * 42 / 200;
        bottomLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomLl.setLayoutParams(bottomLp);
        TextView leftTv = view.findViewById(R.id.tv_left);
        TextView rightTv = view.findViewById(R.id.tv_right);


        // Two-button case. The left button only dismisses. The right one opens the system
        // permission settings through XXPermissions, for the given list or with the no-list
        // overload when permissions is null, then dismisses.
        if (isShowLocateShade) {
            leftTv.setVisibility(View.VISIBLE);
            rightTv.setVisibility(View.VISIBLE);
            leftTv.setText("暂不设置");
            rightTv.setText("去设置");
            leftTv.setOnClickListener(v -> view.dismiss());
            rightTv.setOnClickListener(v -> {
                if (permissions != null) {
                    XXPermissions.startPermissionActivity(context, permissions);
                } else {
                    XXPermissions.startPermissionActivity(context);
                }
                view.dismiss();
            });
        } else {
            // Single-button case. The left button is hidden and the right one acknowledges and
            // dismisses.
            leftTv.setVisibility(View.GONE);
            rightTv.setVisibility(View.VISIBLE);
            rightTv.setText("我知道了");
            rightTv.setOnClickListener(v -> {
                view.dismiss();
            });
        }

        return view;
    }

    /**
     * 道具图片查看
     */
    public static BasePopupView showPictureEquipDialog(Context context, int tripStyle, TripBean mTripModelId, EquipBean equipBean, boolean startPlay) {
        // Same size and animator as the audio and video equipment popups. EquipImagePopup gets its
        // own layout and the startPlay flag.
        int width = (int) (ScreenUtils.getScreenWidth() * 0.80d);
        int maxWidth = XPopupUtils.dp2px(context, 342.4f);
        int height = (int) (width * 1.01333333);
        int maxHeight = (int) (maxWidth * 1.01333333);
        return new com.lxj.xpopup.XPopup.Builder(context)
                .popupWidth(width)
                .maxWidth(maxWidth)
                .popupHeight(height)
                .maxHeight(maxHeight)
                .autoOpenSoftInput(Boolean.FALSE)
                .isDestroyOnDismiss(true)
                .customAnimator(new TranslationAnimator())
                .asCustom(new EquipImagePopup(context, R.layout.xpopup_prop_picture_dialog, tripStyle, mTripModelId, equipBean, startPlay))
                .show();
    }

    /**
     * Ratio 1.0787671… is 315:292, matching the 292 × 315 fractions below. Neither popupHeight nor
     * maxHeight is set, so the shown height follows content. Back and outside touch are disabled.
     */
    public static BasePopupView showPrimaryBtn(Context context, String title) {
        int width = (int) (ScreenUtils.getScreenWidth() * 0.8d);
        int maxWidth = XPopupUtils.dp2px(context, 342.4f);
        int height = (int) (width * 1.078767123287671);
        int maxHeight = (int) (maxWidth * 1.078767123287671);
        ConfirmPopupView view = new com.lxj.xpopup.XPopup.Builder(context)
                .autoOpenSoftInput(Boolean.FALSE)
                .popupWidth(width)
                .maxWidth(maxWidth)
                .isDestroyOnDismiss(true)
                .dismissOnTouchOutside(Boolean.FALSE)
                .dismissOnBackPressed(Boolean.FALSE)
                .customAnimator(new TranslationAnimator())
                .asConfirm(title, "", "", "", null, null, true, R.layout.xpopup_primary_dialog);
        view.show();
        RelativeLayout contentLayout = view.getRootView().findViewById(R.id.dialog_bac);
        contentLayout.setBackgroundResource(R.drawable.xpopup_dialog_bac);
        TextView tvTitle = view.getRootView().findViewById(R.id.tv_title);
        RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) tvTitle.getLayoutParams();
        // The title margins match showCollectionPoint's 20/315 and 33/292, so both dialogs align
        // their headers the same way.
        titleLayoutParams.topMargin = Math.min(height, maxHeight) * 20 / 315;
        titleLayoutParams.leftMargin = Math.min(width, maxWidth) * 33 / 292;
        titleLayoutParams.rightMargin = Math.min(width, maxWidth) * 33 / 292;
        tvTitle.setLayoutParams(titleLayoutParams);

        TextView tv_primary_content = view.getRootView().findViewById(R.id.tv_primary_content);
        RelativeLayout.LayoutParams contentSecondLayoutParams = (RelativeLayout.LayoutParams) tv_primary_content.getLayoutParams();
        contentSecondLayoutParams.topMargin = Math.min(height, maxHeight) * 11 / 315;
        contentSecondLayoutParams.leftMargin = Math.min(width, maxWidth) * 33 / 315;
        contentSecondLayoutParams.rightMargin = Math.min(width, maxWidth) * 33 / 315;
        tv_primary_content.setLayoutParams(contentSecondLayoutParams);

        LinearLayout bottomLl = view.getPopupContentView().findViewById(R.id.bottomLl);
        RelativeLayout.LayoutParams bottomLp = (RelativeLayout.LayoutParams) bottomLl.getLayoutParams();
        bottomLp.topMargin = Math.min(height, maxHeight) * 20 / 315;
        bottomLp.leftMargin = Math.min(width, maxWidth) * 33 / 292;
        bottomLp.rightMargin = Math.min(width, maxWidth) * 33 / 292;
        bottomLp.bottomMargin = Math.min(height, maxHeight) * 20 / 315;
        bottomLp.width = Math.min(width, maxWidth) * 240 / 292;
        bottomLp.height = Math.min(height, maxHeight) * 42 / 315;

        bottomLl.setLayoutParams(bottomLp);


        TextView cancelTv = view.getPopupContentView().findViewById(R.id.tv_refuse);
        TextView sureTv = view.getPopupContentView().findViewById(R.id.tv_agree);
        // Both labels are written after layout. asConfirm received empty texts and null listeners,
        // so taps get only the popup's own handling.
        cancelTv.setText("拒绝");
        sureTv.setText("同意");

        return view;
    }


    /**
     * 二维码弹框
     */
    public static BasePopupView showQrCodeEquipDialog(Context context, int tripStyle, TripBean mTripModelId, EquipBean equipBean) {
        // The QR payload is a relative path built from the team id, the trip's id, the equipment
        // id and the current user id. For example 7, 12, 3, 9 give
        // "api/mobile/teamEquips/use/7/12/3/9". UserInfoBean.getMyInfo() must return a user.
        String url = "api/mobile/teamEquips/use/" + mTripModelId.getMyTeamId() + "/" + mTripModelId.getId() + "/" + equipBean.id + "/" +
                UserInfoBean.getMyInfo().getId();
        int width = (int) (ScreenUtils.getScreenWidth() * 0.80d);
        int maxWidth = XPopupUtils.dp2px(context, 342.4f);
        int height = (int) (width * 1.01333333);
        int maxHeight = (int) (maxWidth * 1.01333333);
        // The shown popup is stored in the static field, replacing any earlier reference, before
        // the styling below is queued.
        qrCodeEquipDialog = new com.lxj.xpopup.XPopup.Builder(context)
                .popupWidth(width)
                .maxWidth(maxWidth)
                .popupHeight(height)
                .maxHeight(maxHeight)
                .autoOpenSoftInput(Boolean.FALSE)
                .isDestroyOnDismiss(true)
                .customAnimator(new TranslationAnimator())
                .setPopupCallback(new com.lxj.xpopup.interfaces.SimpleCallback() {
                    @Override
                    public void onDismiss(BasePopupView popupView) {
                        super.onDismiss(popupView);
                        // The identity check stops an older dialog's late dismissal from clearing
                        // a reference that already points to a newer dialog.
                        if (qrCodeEquipDialog == popupView) {
                            qrCodeEquipDialog = null;
                        }
                    }
                })
                .asConfirm(equipBean.getName(), equipBean.getDescription(), "兑换", "关闭", new com.lxj.xpopup.interfaces.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // dismiss() also fires the callback above, which clears the field. Setting
                        // null here as well covers a popup that is no longer showing.
                        if (null != qrCodeEquipDialog && qrCodeEquipDialog.isShow()) {
                            qrCodeEquipDialog.dismiss();
                        }
                        qrCodeEquipDialog = null;
                    }
                }, new com.lxj.xpopup.interfaces.OnCancelListener() {
                    @Override
                    public void onCancel() {
                    }
                }, true, R.layout.xpopup_qr_code_dialog)
                .show();
        // A 0 ms delay queues the styling after show() returns. The runnable reads the static
        // field, not a local, so it styles whichever dialog the field holds when it runs.
        qrCodeEquipDialog.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Style 1 uses the skin's prop-dialog background and text styles. Other styles use
                // white text on the trace background, as the other dialogs do.
                if (tripStyle == 1) {
                    SkinBean skinBean = SkinResourceLoader.loadSkinConfig();
                    SkinResourceLoader.setSkinBackground(qrCodeEquipDialog.getRootView().findViewById(R.id.dialog_bac), skinBean.getCommonUi().getPropUi().getPropDialogUi().getBacNormalResourceImagePath());
                    SkinResourceLoader.applySkinText(qrCodeEquipDialog.getRootView().findViewById(R.id.tv_title), skinBean.getCommonUi().getPropUi().getPropDialogUi().getTitleText().getTextType(), skinBean.getCommonUi().getPropUi().getPropDialogUi().getTitleText().getTextColor());
                    SkinResourceLoader.applySkinText(qrCodeEquipDialog.getRootView().findViewById(R.id.tv_content), skinBean.getCommonUi().getPropUi().getPropDialogUi().getDescText().getTextType(), skinBean.getCommonUi().getPropUi().getPropDialogUi().getDescText().getTextColor());

                } else {
                    ((TextView) qrCodeEquipDialog.getRootView().findViewById(R.id.tv_title)).setTextColor(Color.WHITE);
                    ((TextView) qrCodeEquipDialog.getRootView().findViewById(R.id.tv_content)).setTextColor(Color.WHITE);
                    qrCodeEquipDialog.getRootView().findViewById(R.id.dialog_bac).setBackgroundResource(R.drawable.trace_common_dialog_bac);
                }
                View mImageRl = qrCodeEquipDialog.getRootView().findViewById(R.id.iv_image_rl);
                ImageView mImage = qrCodeEquipDialog.getRootView().findViewById(R.id.iv_image);
                RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) mImageRl.getLayoutParams();
                imageLayoutParams.topMargin = XPopupUtils.dp2px(context, (float) (20 * 1.01333333));
                // The QR container is a square 120/300 of the width, 345 px for a width of 864.
                // Its top margin comes from dp scaled by 1.01333333.
                imageLayoutParams.height = Math.min(width, maxWidth) * 120 / 300;
                imageLayoutParams.width = Math.min(width, maxWidth) * 120 / 300;
                mImageRl.setLayoutParams(imageLayoutParams);

                ImageView iv_image_right_status = qrCodeEquipDialog.findViewById(R.id.iv_image_right_status);
                RelativeLayout.LayoutParams ivStatusLayoutParams = (RelativeLayout.LayoutParams) iv_image_right_status.getLayoutParams();
                // Negative right and top margins of about 10 dp let the status badge stick out
                // past the container's edges.
                ivStatusLayoutParams.rightMargin = -XPopupUtils.dp2px(context, (float) (10 * 1.01333333));
                ivStatusLayoutParams.topMargin = -XPopupUtils.dp2px(context, (float) (10 * 1.01333333));
                iv_image_right_status.setLayoutParams(ivStatusLayoutParams);

                RoundedCorners roundedCorners = new RoundedCorners(25);
                try {
                    // Inactive equipment draws the code in a different color from active
                    // equipment, so an already-exchanged code looks different as soon as the
                    // dialog opens.
                    int codeColor = equipBean.active ? Color.parseColor("#000000") : Color.parseColor("#20000000");
                    HmsBuildBitmapOption options = new HmsBuildBitmapOption.Creator()
                            .setBitmapMargin(2)
                            .setBitmapColor(codeColor)
                            .setBitmapBackgroundColor(context.getResources().getColor(R.color.white))
                            .create();

                    // Encodes the URL as a 700 × 700 px QR bitmap with margin 2. Glide fits it to
                    // the image view with 25 px rounded corners. A WriterException is printed, and
                    // the image stays empty.
                    Bitmap bitmap = ScanUtil.buildBitmap(url, HmsScan.QRCODE_SCAN_TYPE, 700, 700, options);
                    Glide.with(context).load(bitmap).fitCenter()
                            .apply(RequestOptions.bitmapTransform(roundedCorners)).into(mImage);
                } catch (WriterException e) {
                    e.printStackTrace();
                }

                View tv_title = qrCodeEquipDialog.getPopupContentView().findViewById(R.id.tv_title);
                RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) tv_title.getLayoutParams();
                titleLayoutParams.topMargin = XPopupUtils.dp2px(context, (float) (20 * 1.01333333));
                titleLayoutParams.leftMargin = XPopupUtils.dp2px(context, (float) (30 * 1.01333333));
                titleLayoutParams.rightMargin = XPopupUtils.dp2px(context, (float) (30 * 1.01333333));
                titleLayoutParams.width = Math.min(width, maxWidth) * 240 / 300;
                titleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                tv_title.setLayoutParams(titleLayoutParams);


                View tv_content = qrCodeEquipDialog.getPopupContentView().findViewById(R.id.tv_content);
                RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) tv_content.getLayoutParams();
                contentLayoutParams.topMargin = XPopupUtils.dp2px(context, (float) (5 * 1.01333333));
                contentLayoutParams.leftMargin = XPopupUtils.dp2px(context, (float) (30 * 1.01333333));
                contentLayoutParams.rightMargin = XPopupUtils.dp2px(context, (float) (30 * 1.01333333));
                contentLayoutParams.bottomMargin = XPopupUtils.dp2px(context, (float) (10 * 1.01333333));
                tv_content.setLayoutParams(contentLayoutParams);

                // Dimensions here mix dp-based margins with width-based size. The row is 165/300
                // wide and 42/300 of the width high, 475 × 120 px at width 864.
                LinearLayout bottomLl = qrCodeEquipDialog.getPopupContentView().findViewById(R.id.bottomLl);
                RelativeLayout.LayoutParams bottomLp = (RelativeLayout.LayoutParams) bottomLl.getLayoutParams();
                bottomLp.leftMargin = XPopupUtils.dp2px(context, (float) (30 * 1.01333333));
                bottomLp.rightMargin = XPopupUtils.dp2px(context, (float) (30 * 1.01333333));
                bottomLp.bottomMargin = XPopupUtils.dp2px(context, (float) (20 * 1.01333333));
                bottomLp.width = Math.min(width, maxWidth) * 165 / 300;
                bottomLp.height = Math.min(width, maxWidth) * 42 / 300;
                bottomLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                bottomLl.setLayoutParams(bottomLp);

                // tv_confirm is the visible close button. Its side margins are cleared so it uses
                // the row's full width.
                TextView cancelTv = qrCodeEquipDialog.getPopupContentView().findViewById(R.id.tv_confirm);
                LinearLayout.LayoutParams cancelLayoutParams = (LinearLayout.LayoutParams) cancelTv.getLayoutParams();
                cancelLayoutParams.leftMargin = 0;
                cancelLayoutParams.rightMargin = 0;
                cancelTv.setLayoutParams(cancelLayoutParams);

                // An inactive item shows the "cannot exchange" badge, from the skin for style 1 or
                // the built-in drawable otherwise. Active items leave the badge as the layout sets
                // it.
                if (!equipBean.active) {
                    iv_image_right_status.setVisibility(View.VISIBLE);
                    if (tripStyle == 1) {
                        SkinBean skinBean = SkinResourceLoader.loadSkinConfig();
                        SkinResourceLoader.setSkinImage(iv_image_right_status, skinBean.getCommonUi().getPackageUi().getExchangeType().getCanNotExchangeImagePath());
                    } else {
                        CommonUtil.showLocalImage(context, iv_image_right_status, R.drawable.already_exchanged_small);
                    }
                }

                // In style 1 the close button shows a skin image as its background with empty
                // text. Other styles show a text label.
                if (tripStyle == 1) {
                    SkinBean bean = SkinResourceLoader.loadSkinConfig();
                    SkinResourceLoader.setSkinBackground(cancelTv, bean.getCommonUi().getPropUi().getPropDialogUi().getCloseLargePath());
                    cancelTv.setText("");
                } else {
                    cancelTv.setText("关闭");
                }

            }
        }, 0);
        return qrCodeEquipDialog;
    }

    /**
     * 道具文档查看
     */
    public static BasePopupView showScrollEquipDialog(Context context, int tripStyle, TripBean mTripModelId, EquipBean equipBean, boolean startView) {
        // 1.25666… × 300 = 377, making this the tallest equipment popup. It also passes
        // dismissOnTouchOutside(Boolean.TRUE), where the other equipment popups pass nothing or FALSE.
        int width = (int) (ScreenUtils.getScreenWidth() * 0.80d);
        int maxWidth = XPopupUtils.dp2px(context, 342.4f);
        int height = (int) (width * 1.256666666666667);
        int maxHeight = (int) (maxWidth * 1.256666666666667);
        // Unlike the other equipment popups this one allows outside touch to dismiss. startView
        // goes to EquipScrollPopup unchanged.
        return new com.lxj.xpopup.XPopup.Builder(context)
                .popupWidth(width)
                .maxWidth(maxWidth)
                .popupHeight(height)
                .maxHeight(maxHeight)
                .autoOpenSoftInput(Boolean.FALSE)
                .isDestroyOnDismiss(true)
                .dismissOnTouchOutside(Boolean.TRUE)
                .customAnimator(new TranslationAnimator())
                .asCustom(new EquipScrollPopup(context, R.layout.xpopup_task_special_dialog, tripStyle, mTripModelId, equipBean, startView))
                .show();
    }

    /**
     * 单张图片查看，有行程时优先使用本地缓存
     */
    @SuppressLint("CheckResult")
    public static void showSingleImage(Context context, ImageView mImage, String imageUrl, long mTripModelId) {
        // A trip id of 0 means no per-trip cache: the raw imageUrl goes to the viewer directly,
        // without CommonUtil.getImagePath. Otherwise the path is resource/<trip id>/<name after
        // last slash>. For example, trip 42 and a URL ending "/pics/x.png" give resource/42/x.png.
        if (mTripModelId == 0) {
            loadSingleImage(context, mImage, imageUrl);
        } else {
            String loadUrl = CommonUtil.getImagePath(imageUrl, null, -1);
            String imgName = loadUrl.substring(loadUrl.lastIndexOf("/") + 1);
            String resourcePath = context.getExternalFilesDir("resource").getPath() + "/" + mTripModelId;
            String path = resourcePath + "/" + imgName;

            File file = new File(path);
            // A cached file opens at once. Otherwise the image is downloaded, shown, and then
            // copied into the cache for the next call.
            if (FileUtils.isFileExists(file)) {
                loadSingleImage(context, mImage, file);
            } else {
                // 下载图片后显示，并复制到本地资源目录
                Glide.with(context).download(loadUrl).into(new SimpleTarget<File>() {
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // On failure nothing is shown and no message appears. The viewer simply
                        // does not open.
                        super.onLoadFailed(errorDrawable);
                    }

                    @Override
                    public void onResourceReady(@NonNull File file, @Nullable Transition<? super File> transition) {
                        loadSingleImage(context, mImage, file);

                        // The copy runs after the viewer opens, on the same callback thread. If
                        // the trip folder does not exist yet, saveImageToSDCard fails quietly and
                        // the next call downloads again.
                        saveImageToSDCard(file, resourcePath, imgName);
                    }
                });
            }
        }

    }

    /**
     * 更换皮肤进度条
     */
    public static BasePopupView showSkinLoadingProgress(Context context) {
        // Same square frame as showLoadingProgress, 40% of the screen capped at 171.2 dp, but
        // every color and image comes from the skin's progress-dialog section.
        int width = (int) (ScreenUtils.getScreenWidth() * 0.4d);
        int maxWidth = XPopupUtils.dp2px(context, (float) 171.2);
        BasePopupView view = new com.lxj.xpopup.XPopup.Builder(context)
                .autoOpenSoftInput(Boolean.FALSE)
                .popupWidth(width)
                .maxWidth(maxWidth)
                .popupHeight(width)
                .maxHeight(maxWidth)
                .isDestroyOnDismiss(true)
                .dismissOnTouchOutside(Boolean.FALSE)
                .dismissOnBackPressed(Boolean.FALSE)
                .asConfirm("", "", "取消", "我知道了", null, null, true, R.layout.xpopup_small_circle_progress_view);
        view.show();
        SkinBean skinBean = SkinResourceLoader.loadSkinConfig();
        SkinResourceLoader.setSkinBackground(view.findViewById(R.id.rootViewBacRl), skinBean.getCommonUi().getDialogUi().getProgressDialogUi().getBacPath());
        TextView textView = view.findViewById(R.id.tv_text);
        // tv_text shows a skin cancel icon as its background instead of a label, so its text is
        // blanked.
        textView.setText("");
        SkinResourceLoader.setSkinBackground(textView, skinBean.getCommonUi().getDialogUi().getProgressDialogUi().getCancelIconPath());
        String normalColor = skinBean.getCommonUi().getDialogUi().getProgressDialogUi().getProgressBacColor();
        String startColor = skinBean.getCommonUi().getDialogUi().getProgressDialogUi().getProgressFrontColor().getStartColor();
        String endColor = skinBean.getCommonUi().getDialogUi().getProgressDialogUi().getProgressFrontColor().getEndColor();


        CircleProgressView circleProgressView = view.findViewById(R.id.circleProgress);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) circleProgressView.getLayoutParams();
        layoutParams.width = (int) (Math.min(width, maxWidth) * 0.45);
        layoutParams.height = (int) (Math.min(width, maxWidth) * 0.45);
        layoutParams.topMargin = Math.min(width, maxWidth) * 15 / 150;
        circleProgressView.setLayoutParams(layoutParams);

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse. The
        // skin's text, track, start and end colors must all be valid color strings.
        circleProgressView.setLabelTextColor(Color.parseColor(skinBean.getCommonUi().getDialogUi().getProgressDialogUi().getPercentText().getTextColor()));
        circleProgressView.setLabelTextFont(skinBean.getCommonUi().getDialogUi().getProgressDialogUi().getPercentText().getTextType());

        circleProgressView.setNormalColor(Color.parseColor(normalColor));
        // The gradient reuses the start and end skin colors in the order start, end, end, start.
        circleProgressView.setProgressColor(Color.parseColor(startColor), Color.parseColor(endColor), Color.parseColor(endColor), Color.parseColor(startColor));

        circleProgressView.setShowTick(false);
        circleProgressView.setOnChangeListener(new CircleProgressView.OnChangeListener() {
            @Override
            public void onProgressChanged(float currentProgress, float maxProgress) {
                // As in showLoadingProgress, the popup closes when the progress is exactly 100,
                // and the circle's own maxProgress does not change this.
                if (currentProgress == 100) {
                    view.dismiss();
                }
            }
        });

        RelativeLayout.LayoutParams textLayoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        textLayoutParams.topMargin = Math.min(width, maxWidth) * 15 / 150;
        textLayoutParams.width = (int) (Math.min(width, maxWidth) * 0.45);
        textLayoutParams.height = (int) (Math.min(width, maxWidth) * 0.18);
        textView.setLayoutParams(textLayoutParams);

        textView.setText("");
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.dismiss();
            }
        });
        return view;
    }

    /**
     * 任务失败弹框
     */
    public static BasePopupView showTaskFailDialog(Context context, String bacPath, String iconPath) {
        // Square popup sized like the progress dialogs. It is filled by caller-supplied skin paths
        // for the background and the icon, and cannot be dismissed by touch or back.
        int sideLength = (int) (ScreenUtils.getScreenWidth() * 0.4d);
        int maxSideLength = XPopupUtils.dp2px(context, (float) 171.2);
        BasePopupView view = new com.lxj.xpopup.XPopup.Builder(context)
                .popupWidth(sideLength)
                .maxWidth(maxSideLength)
                .popupHeight(sideLength)
                .maxHeight(maxSideLength)
                .autoOpenSoftInput(Boolean.FALSE)
                .isDestroyOnDismiss(true)
                .dismissOnTouchOutside(Boolean.FALSE)
                .dismissOnBackPressed(Boolean.FALSE)
                .customAnimator(new TranslationAnimator())
                .asConfirm("", "", "取消", "我知道了", null, null, true, R.layout.xpopup_small_single_icon_dialog);
        view.show();
        SkinResourceLoader.setSkinBackground(view.findViewById(R.id.dialog_bac), bacPath);
        ImageView iv_image = view.getRootView().findViewById(R.id.iv_image);
        RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) iv_image.getLayoutParams();
        // The icon takes half the real side, so a side of 432 gives a 216 px icon.
        imageLayoutParams.width = Math.min(sideLength, maxSideLength) / 2;
        imageLayoutParams.height = Math.min(sideLength, maxSideLength) / 2;
        iv_image.setLayoutParams(imageLayoutParams);
        SkinResourceLoader.setSkinImage(iv_image, iconPath);
        // Closes itself after 1000 ms. The no-argument Handler binds to the calling thread's
        // Looper, so this method must run on a thread that has one, usually the main thread.
        new Handler().postDelayed(() -> view.dismiss(), 1000);
        return view;
    }

    /**
     * 任务成功弹框
     */
    public static BasePopupView showTaskSuccessDialog(Context context, boolean continueCollect,
                                                      long score, String btnText,int iconSize,int iconMargin) {
        // Ratio 0.74666… is 224:300, matching the /224 fractions. A width of 864 gives height 645.
        // The score becomes the content text, and btnText the confirm label.
        int width = (int) (ScreenUtils.getScreenWidth() * 0.8d);
        int maxWidth = XPopupUtils.dp2px(context, (float) 342.4);
        int height = (int) (width * 0.7466666666666667);
        int maxHeight = (int) (maxWidth * 0.7466666666666667);
        ConfirmPopupView view = new com.lxj.xpopup.XPopup.Builder(context)
                .popupWidth(width)
                .maxWidth(maxWidth)
                .popupHeight(height)
                .maxHeight(maxHeight)
                .autoOpenSoftInput(Boolean.FALSE)
                .isDestroyOnDismiss(true)
                .dismissOnTouchOutside(Boolean.FALSE)
                .dismissOnBackPressed(Boolean.FALSE)
                .customAnimator(new TranslationAnimator())
                .asConfirm("", String.valueOf(score), "取消", btnText, null, null, true,
                        R.layout.xpopup_common_task_success_dialog);
        view.show();
        RelativeLayout contentLayout = view.getRootView().findViewById(R.id.dialog_bac);
        contentLayout.setBackgroundResource(R.drawable.xpopup_dialog_bac);
        ImageView imageIv = view.getRootView().findViewById(R.id.image_iv);
        RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) imageIv.getLayoutParams();
        imageLayoutParams.topMargin = Math.min(height, maxHeight) * iconMargin / 224;
        // iconSize and iconMargin are in 224-high design units and scale with the height. For
        // example, iconSize 100 at height 645 gives 645 × 100 / 224 = 287 px square.
        imageLayoutParams.width = Math.min(height, maxHeight) * iconSize / 224;
        imageLayoutParams.height = Math.min(height, maxHeight) * iconSize / 224;
        imageIv.setLayoutParams(imageLayoutParams);


        RelativeLayout contentRl = view.getRootView().findViewById(R.id.contentRl);
        RelativeLayout.LayoutParams rlLayoutParams = (RelativeLayout.LayoutParams) contentRl.getLayoutParams();
        rlLayoutParams.leftMargin = Math.min(width, maxWidth) * 30 / 300;
        rlLayoutParams.rightMargin = Math.min(width, maxWidth) * 30 / 300;
        rlLayoutParams.height = Math.min(height, maxHeight) * 42 / 224;
        contentRl.setLayoutParams(rlLayoutParams);

        // continueCollect true hides contentRl, and false shows it. No other part of the dialog
        // depends on this flag.
        if (continueCollect) {
            contentRl.setVisibility(View.GONE);
        } else {
            contentRl.setVisibility(View.VISIBLE);
        }

        TextView contSure = view.getPopupContentView().findViewById(R.id.continueTv);
        RelativeLayout.LayoutParams contSureLp = (RelativeLayout.LayoutParams) contSure.getLayoutParams();
        contSureLp.leftMargin = Math.min(width, maxWidth) * 68 / 300;
        contSureLp.rightMargin = Math.min(width, maxWidth) * 68 / 300;
        contSureLp.bottomMargin = Math.min(height, maxHeight) * 20 / 224;
        contSureLp.width = Math.min(width, maxWidth) * 165 / 300;
        contSureLp.height = Math.min(height, maxHeight) * 42 / 224;
        contSureLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        contSure.setLayoutParams(contSureLp);
        // continueTv is the bottom button, 165/300 wide. It gets btnText directly, as well as
        // through asConfirm's confirm slot.
        contSure.setText(btnText);

        return view;
    }

    /**
     * 标题+内容栏
     */
    public static BasePopupView showTitleContentBtn(Context context, String title, String content, int btnWidth, int btnMargin) {
        // Same 161:300 frame and button sizing as showContentBtn, but always on the default
        // background, with the title shown and an unfixed content height.
        int width = (int) (ScreenUtils.getScreenWidth() * 0.8d);
        int maxWidth = XPopupUtils.dp2px(context, 342.4f);
        int height = (int) (width * 0.5366666666666667);
        int maxHeight = (int) (maxWidth * 0.5366666666666667);
        ConfirmPopupView view = new com.lxj.xpopup.XPopup.Builder(context)
                .autoOpenSoftInput(Boolean.FALSE)
                .popupWidth(width)
                .maxWidth(maxWidth)
                .popupHeight(height)
                .maxHeight(maxHeight)
                .isDestroyOnDismiss(true)
                .dismissOnTouchOutside(Boolean.FALSE)
                .customAnimator(new TranslationAnimator())
                .asConfirm(title, content, "", "", null, null, true,
                        R.layout.xpopup_common_copy_title_content_button_dialog);
        view.show();
        RelativeLayout contentLayout = view.getRootView().findViewById(R.id.dialog_bac);
        contentLayout.setBackgroundResource(R.drawable.xpopup_dialog_bac);

        TextView tv_content = view.getRootView().findViewById(R.id.tv_content);
        RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) tv_content.getLayoutParams();
        // Unlike showContentBtn, only margins are set here, so the content keeps the height its
        // layout gives it.
        contentLayoutParams.topMargin = Math.min(height, maxHeight) * 10 / 161;
        contentLayoutParams.leftMargin = Math.min(width, maxWidth) * 30 / 300;
        contentLayoutParams.rightMargin = Math.min(width, maxWidth) * 30 / 300;
        tv_content.setLayoutParams(contentLayoutParams);

        LinearLayout bottomLl = view.getPopupContentView().findViewById(R.id.bottomLl);
        RelativeLayout.LayoutParams bottomLp = (RelativeLayout.LayoutParams) bottomLl.getLayoutParams();
        bottomLp.leftMargin = Math.min(width, maxWidth) * btnMargin / 300;
        bottomLp.rightMargin = Math.min(width, maxWidth) * btnMargin / 300;
        bottomLp.bottomMargin = Math.min(height, maxHeight) * 20 / 161;
        bottomLp.width = Math.min(width, maxWidth) * btnWidth / 300;
        bottomLp.height = Math.min(height, maxHeight) * 42 / 161;
        bottomLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomLl.setLayoutParams(bottomLp);


        return view;
    }


    /**
     * 道具视频播放
     */
    public static BasePopupView showVideoEquipDialog(Context context, int tripStyle, TripBean mTripModelId, EquipBean equipBean, boolean
            startPlay) {
        // Same sizing and dismiss handling as showCommonVideoEquipDialog. It differs only in using
        // EquipTraceVideoPopup on the trace layout.
        int width = (int) (ScreenUtils.getScreenWidth() * 0.80d);
        int maxWidth = XPopupUtils.dp2px(context, 342.4f);
        int height = (int) (width * 1.01333333);
        int maxHeight = (int) (maxWidth * 1.01333333);
        return new com.lxj.xpopup.XPopup.Builder(context)
                .popupWidth(width)
                .maxWidth(maxWidth)
                .popupHeight(height)
                .maxHeight(maxHeight)
                .autoOpenSoftInput(Boolean.FALSE)
                .isDestroyOnDismiss(true)
                .isViewMode(false)
                .customAnimator(new TranslationAnimator())
                .setPopupCallback(new com.lxj.xpopup.interfaces.SimpleCallback() {
                    @Override
                    public void onDismiss(BasePopupView popupView) {
                        super.onDismiss(popupView);
                        //返回或者点击隐藏的时候，关闭录像
                        Jzvd.releaseAllVideos();
                    }
                })
                .asCustom(new EquipTraceVideoPopup(context, R.layout.trace_xpopup_prop_video_dialog, tripStyle, mTripModelId, equipBean, startPlay))
                .show();
    }


    /**
     * 提示二次确认框
     */
    public static BasePopupView tipConfirmDialog(Context context, int tripStyle, TripBean mTripModelId, int score, String title, String content) {
        // Confirm dialog, 161:300, with hide-cancel false and every text empty. The visible
        // message is built with SpanUtils below, and the buttons are tv_tip_cancel and
        // tv_tip_confirm.
        int width = (int) (ScreenUtils.getScreenWidth() * 0.8d);
        int maxWidth = XPopupUtils.dp2px(context, 342.4f);
        int height = (int) (width * 0.5366666666666667);
        int maxHeight = (int) (maxWidth * 0.5366666666666667);
        ConfirmPopupView view = new com.lxj.xpopup.XPopup.Builder(context)
                .autoOpenSoftInput(Boolean.FALSE)
                .popupWidth(width)
                .maxWidth(maxWidth)
                .popupHeight(height)
                .maxHeight(maxHeight)
                .isDestroyOnDismiss(true)
                .dismissOnTouchOutside(Boolean.FALSE)
                .customAnimator(new TranslationAnimator())
                .asConfirm("", "", "", "", null, null, false, R.layout.confirm_tip_dialog);
        view.show();

        // Style 1 takes its background from the task confirm-tip skin and its text style from the
        // prop dialog. Other styles use white text on the trace background.
        if (tripStyle == 1) {
            SkinBean skinBean = SkinResourceLoader.loadSkinConfig();
            SkinResourceLoader.setSkinBackground(view.getRootView().findViewById(R.id.dialog_bac), skinBean.getTaskUi().getConfirmTipDialog().getBacResourceImagePath());
            SkinResourceLoader.applySkinText(((TextView) view.getRootView().findViewById(R.id.confirm_content)), skinBean.getCommonUi().getPropUi().getPropDialogUi().getDescText().getTextType(), skinBean.getCommonUi().getPropUi().getPropDialogUi().getDescText().getTextColor());

        } else {
            ((TextView) view.getRootView().findViewById(R.id.tv_title)).setTextColor(Color.WHITE);
            ((TextView) view.getRootView().findViewById(R.id.confirm_content)).setTextColor(Color.WHITE);
            view.getRootView().findViewById(R.id.dialog_bac).setBackgroundResource(R.drawable.trace_common_dialog_bac);
        }

        // The view named titleTv is confirm_content. It gets a fixed 66/161 height, which is 189
        // px at height 463, for the two-line message.
        TextView titleTv = view.getRootView().findViewById(R.id.confirm_content);
        RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) titleTv.getLayoutParams();
        contentLayoutParams.topMargin = Math.min(height, maxHeight) * 20 / 161;
        contentLayoutParams.leftMargin = Math.min(width, maxWidth) * 30 / 300;
        contentLayoutParams.rightMargin = Math.min(width, maxWidth) * 30 / 300;
        contentLayoutParams.height = Math.min(height, maxHeight) * 66 / 161;
        titleTv.setLayoutParams(contentLayoutParams);

        if (tripStyle == 1) {
            // The score icon comes from the skin as a Bitmap, while the default branch uses the
            // built-in drawable. Both place it inline right after the number.
            Bitmap scoreBit = SkinResourceLoader.loadSkinBitmap(SkinResourceLoader.loadSkinConfig().getTaskUi().getConfirmTipDialog().getScoreIcon());
            // Builds the message: a prefix, the score, the icon, a suffix, a line break and a
            // question. For score 5 it reads "…扣除5 [icon] 哦，" then "确定要查看吗？". create() replaces
            // the view's text.
            SpanUtils.with(titleTv)
                    .append("查看提示需要扣除")
                    .append(score + " ").appendImage(scoreBit)
                    .append(" 哦，")
                    .appendLine()
                    .append("确定要查看吗？")
                    .create();
        } else {
            SpanUtils.with(titleTv)
                    .append("查看提示需要扣除 ")
                    .append(score + " ").appendImage(R.drawable.score)
                    .append(" 哦，")
                    .appendLine()
                    .append("确定要查看吗？")
                    .create();
        }


        LinearLayout bottomLl = view.getPopupContentView().findViewById(R.id.bottomLl);
        RelativeLayout.LayoutParams bottomLp = (RelativeLayout.LayoutParams) bottomLl.getLayoutParams();
        bottomLp.leftMargin = Math.min(width, maxWidth) * 30 / 300;
        bottomLp.rightMargin = Math.min(width, maxWidth) * 30 / 300;
        bottomLp.bottomMargin = Math.min(height, maxHeight) * 20 / 161;
        bottomLp.width = Math.min(width, maxWidth) * 240 / 300;
        // The button row is 240/300 wide and 44/161 high, 710 × 126 px at width 864, and pinned to
        // the bottom.
        bottomLp.height = Math.min(height, maxHeight) * 44 / 161;
        bottomLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomLl.setLayoutParams(bottomLp);
        TextView cancelTv = view.getPopupContentView().findViewById(R.id.tv_tip_cancel);
        TextView confirmTv = view.getPopupContentView().findViewById(R.id.tv_tip_confirm);

        // In style 1 both buttons are skin images with empty text. Otherwise they read as cancel
        // and view.
        if (tripStyle == 1) {
            cancelTv.setText("");
            confirmTv.setText("");
            SkinResourceLoader.setSkinBackground(cancelTv, SkinResourceLoader.loadSkinConfig().getTaskUi().getConfirmTipDialog().getCancelTipIconPath());
            SkinResourceLoader.setSkinBackground(confirmTv, SkinResourceLoader.loadSkinConfig().getTaskUi().getConfirmTipDialog().getConfirmTipIconPath());
        } else {
            cancelTv.setText("取消");
            confirmTv.setText("查看");
        }

        return view;
    }


    /**
     * 提示内容框
     */
    public static BasePopupView tipContentDialog(Context context, int tripStyle, TripBean mTripModelId, String imagePath, String tipContent) {
        // Same 304:300 frame as the equipment popups. tipContent is the content, both button slots
        // carry the same label, and all styling is posted to run after show().
        int width = (int) (ScreenUtils.getScreenWidth() * 0.80d);
        int maxWidth = XPopupUtils.dp2px(context, 342.4f);
        int height = (int) (width * 1.01333333);
        int maxHeight = (int) (maxWidth * 1.01333333);
        BasePopupView view = new com.lxj.xpopup.XPopup.Builder(context)
                .popupWidth(width)
                .maxWidth(maxWidth)
                .popupHeight(height)
                .maxHeight(maxHeight)
                .autoOpenSoftInput(Boolean.FALSE)
                .isDestroyOnDismiss(true)
                .customAnimator(new TranslationAnimator())
                .asConfirm("", tipContent, "我知道了", "我知道了", null, null, true,
                        R.layout.tip_content_dialog)
                .show();

        view.post(() -> {
            if (tripStyle == 1) {
                SkinBean skinBean = SkinResourceLoader.loadSkinConfig();
                SkinResourceLoader.setSkinBackground(view.getRootView().findViewById(R.id.dialog_bac), skinBean.getTaskUi().getTipContentDialog().getBacResourceImagePath());
                SkinResourceLoader.applySkinText(((TextView) view.getRootView().findViewById(R.id.tv_title)), skinBean.getCommonUi().getPropUi().getPropDialogUi().getTitleText().getTextType(), skinBean.getCommonUi().getPropUi().getPropDialogUi().getTitleText().getTextColor());
                SkinResourceLoader.applySkinText(((TextView) view.getRootView().findViewById(R.id.tv_content)), skinBean.getCommonUi().getPropUi().getPropDialogUi().getDescText().getTextType(), skinBean.getCommonUi().getPropUi().getPropDialogUi().getDescText().getTextColor());
            } else {
                ((TextView) view.getRootView().findViewById(R.id.tv_title)).setTextColor(Color.WHITE);
                ((TextView) view.getRootView().findViewById(R.id.tv_content)).setTextColor(Color.WHITE);
                view.getRootView().findViewById(R.id.dialog_bac).setBackgroundResource(R.drawable.trace_common_dialog_bac);
            }

            ImageView ivImage = view.getRootView().findViewById(R.id.iv_image);
            TextView tvContent = view.getPopupContentView().findViewById(R.id.tv_content);

            // There are four cases. With no image and no text, only the "暂无提示" text shows. With an
            // image, it shows and can be tapped to zoom. With text, it shows. When both are
            // present, both show.
            if (StringUtils.isEmpty(imagePath) && StringUtils.isEmpty(tipContent)) {
                ivImage.setVisibility(View.GONE);
                tvContent.setVisibility(View.VISIBLE);
                tvContent.setText("暂无提示");
            } else {
                if (StringUtils.isEmpty(imagePath)) {
                    ivImage.setVisibility(View.GONE);
                } else {
                    ivImage.setVisibility(View.VISIBLE);

                    LinearLayout.LayoutParams imageLayoutParams = (LinearLayout.LayoutParams) ivImage.getLayoutParams();
                    // The image gets margins of 6.58% of the height above and below and 10% of the
                    // width at each side. At height 875 that is 57 px vertically.
                    imageLayoutParams.topMargin = (int) (Math.min(height, maxHeight) * 0.065789);
                    imageLayoutParams.leftMargin = (int) (Math.min(width, maxWidth) * 0.1);
                    imageLayoutParams.rightMargin = (int) (Math.min(width, maxWidth) * 0.1);
                    imageLayoutParams.bottomMargin = (int) (Math.min(height, maxHeight) * 0.065789);
                    ivImage.setLayoutParams(imageLayoutParams);
                    // Style 1 passes the skin placeholder path twice, and other styles pass empty
                    // strings. Both use a value of 25 and the trip model id from mTripModelId.
                    if (tripStyle == 1) {
                        ImageLoader.loadImageWithDrawables(context, mTripModelId.getMyTripModelId(), ivImage, CommonUtil.getImagePath(imagePath, null, -1),
                                SkinResourceLoader.loadSkinConfig().getCommonUi().getPropUi().getPropDialogUi().getPlacePictureImagePath(),
                                SkinResourceLoader.loadSkinConfig().getCommonUi().getPropUi().getPropDialogUi().getPlacePictureImagePath(),
                                25);
                    } else {
                        ImageLoader.loadImageWithDrawables(context, mTripModelId.getMyTripModelId(), ivImage, CommonUtil.getImagePath(imagePath, null, -1),
                                "",
                                "",
                                25);
                    }

                    // Tapping the image opens the full-screen viewer on the same resolved path.
                    // The long-press listener is empty.
                    ivImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new com.lxj.xpopup.XPopup.Builder(context)
                                    .isDestroyOnDismiss(true)
                                    .asImageViewer(ivImage,      // 传入ImageView
                                            CommonUtil.getImagePath(imagePath, null, -1),              // 资源id或资源路径为String类型
                                            false,
                                            Color.parseColor("#f1f1f1"), -1, 0, true, Color.BLACK,
                                            new SmartGlideImageLoader(R.drawable.place_holder_big),
                                            new com.lxj.xpopup.interfaces.OnImageViewerLongPressListener() {
                                                @Override
                                                public void onLongPressed(BasePopupView popupView, int x) {
                                                }
                                            }).show();
                        }
                    });
                }

                if (StringUtils.isEmpty(tipContent)) {
                    tvContent.setVisibility(View.GONE);
                } else {
                    LinearLayout.LayoutParams contentLayoutParams = (LinearLayout.LayoutParams) tvContent.getLayoutParams();
                    // The text gets an extra top margin only when no image sits above it, so it
                    // does not touch the dialog's top edge.
                    if (StringUtils.isEmpty(imagePath)) {
                        contentLayoutParams.topMargin = XPopupUtils.dp2px(context, (float) (1.01333333 * 10));
                    }
                    contentLayoutParams.leftMargin = XPopupUtils.dp2px(context, (float) (1.01333333 * 30));
                    contentLayoutParams.rightMargin = XPopupUtils.dp2px(context, (float) (1.01333333 * 30));
                    contentLayoutParams.bottomMargin = XPopupUtils.dp2px(context, (float) (10 * 1.01333333));
                    tvContent.setLayoutParams(contentLayoutParams);
                }
            }


            LinearLayout bottomLl = view.getPopupContentView().findViewById(R.id.bottomLl);
            RelativeLayout.LayoutParams bottomLp = (RelativeLayout.LayoutParams) bottomLl.getLayoutParams();
            bottomLp.leftMargin = XPopupUtils.dp2px(context, (float) (1.01333333 * 30));
            bottomLp.rightMargin = XPopupUtils.dp2px(context, (float) (1.01333333 * 30));
            bottomLp.bottomMargin = XPopupUtils.dp2px(context, (float) (20 * 1.01333333));
            bottomLp.width = Math.min(width, maxWidth) * 240 / 300;
            // The button row height is 14% of the real height, so 875 gives 122 px. Its width is
            // 240/300 of the width.
            bottomLp.height = (int) (Math.min(height, maxHeight) * 0.14);
            bottomLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottomLl.setLayoutParams(bottomLp);
            TextView cancelTv = view.getPopupContentView().findViewById(R.id.tv_close);
            LinearLayout.LayoutParams cancelLayoutParams = (LinearLayout.LayoutParams) cancelTv.getLayoutParams();
            cancelLayoutParams.leftMargin = Math.min(width, maxWidth) * 37 / 300;
            cancelLayoutParams.rightMargin = Math.min(width, maxWidth) * 37 / 300;
            cancelTv.setLayoutParams(cancelLayoutParams);
            // Style 1 shows a skin close icon with no text. Otherwise the button reads as an
            // acknowledgement, and a click dismisses in both cases.
            if (tripStyle == 1) {
                cancelTv.setText("");
                SkinResourceLoader.setSkinBackground(cancelTv, SkinResourceLoader.loadSkinConfig().getTaskUi().getTipContentDialog().getCloseIconPath());
            } else {
                cancelTv.setText("我知道了");
            }
            cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    view.dismiss();
                }
            });

        });


        return view;
    }

    /**
     * 更新二维码弹框的兑换状态
     *
     * @param style      行程样式
     * @param mUsedEvent 已兑换的二维码内容前缀
     */
    public static void updateDialogs(int style, String mUsedEvent) {
        // The event is posted on every call, before the dialog check and whether or not a QR
        // dialog is showing. The rest runs only while the stored QR dialog is visible.
        org.greenrobot.eventbus.EventBus.getDefault().post(new UpdateEquipExchangeEvent(style, mUsedEvent));
        if (null != qrCodeEquipDialog && qrCodeEquipDialog.isShow()) {
            ImageView imageView = qrCodeEquipDialog.getRootView().findViewById(R.id.iv_image);
            ImageView iv_image_right_status = qrCodeEquipDialog.findViewById(R.id.iv_image_right_status);
            // The dialog keeps no copy of its URL, so the displayed image is decoded to recover
            // it. The cast requires the image's current drawable to be a BitmapDrawable.
            BitmapDrawable bd = (BitmapDrawable) imageView.getDrawable();
            Bitmap bitmap = bd.getBitmap();
            HmsScanAnalyzerOptions options = new HmsScanAnalyzerOptions.Creator().setPhotoMode(true).create();
            // 用于二维码解析。
            HmsScan[] hmsScans = ScanUtil.decodeWithBitmap(qrCodeEquipDialog.getContext(), bitmap, options);
            // A null result, an empty array, a null first entry or an empty value leaves the
            // dialog unchanged. Only the first decoded code is considered.
            if (null != hmsScans && hmsScans.length > 0 && null != hmsScans[0] && !TextUtils.isEmpty(hmsScans[0].getOriginalValue())) {
                String resultValue = hmsScans[0].getOriginalValue();
                LogUtils.e(resultValue);
                // This is a prefix match. For example, mUsedEvent
                // "api/mobile/teamEquips/use/7/12/3" matches the payload
                // "api/mobile/teamEquips/use/7/12/3/9" whatever the user id. On a match the code
                // is dimmed to 20% opacity and the badge appears.
                if (resultValue.startsWith(mUsedEvent)) {
                    imageView.setAlpha(0.2f);
                    iv_image_right_status.setVisibility(View.VISIBLE);
                    // Badge source follows the style value: the skin's "cannot exchange" image for
                    // 1, the built-in drawable otherwise, as when the dialog is first built.
                    if (style == 1) {
                        SkinBean skinBean = SkinResourceLoader.loadSkinConfig();
                        SkinResourceLoader.setSkinImage(iv_image_right_status, skinBean.getCommonUi().getPackageUi().getExchangeType().getCanNotExchangeImagePath());
                    } else {
                        CommonUtil.showLocalImage(qrCodeEquipDialog.getContext(), iv_image_right_status, R.drawable.already_exchanged_small);
                    }
                }
            }
        }
    }


    /**
     * 平移动画
     */
    public static class TranslationAnimator extends PopupAnimator {
        /**
         * Starts fully transparent at translation 0. The show animation then raises the popup 80
         * px while it fades in.
         */
        @Override
        public void initAnimator() {
            targetView.setTranslationY(0);
            targetView.setAlpha(0f);
        }

        @Override
        public void animateShow() {
            // Over 200 ms with FastOutSlowIn, the popup moves to −80 px and full opacity, so it
            // ends 80 px above its laid-out position.
            targetView.animate()
                    .translationY(-80)
                    .alpha(1f)
                    .setInterpolator(new FastOutSlowInInterpolator())
                    .setDuration(200)
                    .start();
        }

        @Override
        public void animateDismiss() {
            // Dismissal animates to +80 px while fading out. Starting from −80, the popup moves
            // 160 px downward over 200 ms.
            targetView.animate()
                    .translationY(80)
                    .alpha(0f)
                    .setInterpolator(new FastOutSlowInInterpolator())
                    .setDuration(200)
                    .start();
        }
    }

}
