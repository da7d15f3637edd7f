/*
 * Shows a screen of buttons, and each button builds and shows one XPopup dialog, bottom sheet,
 * image viewer or custom toast from hard-coded text, images and media. Most dialog handlers run in
 * the same order: they compute a target width as a share of the screen and a cap in dp, configure
 * an XPopup.Builder with a custom layout resource, call show(), and only then look up views inside
 * that layout and rewrite their LayoutParams. Sizes come from the smaller of the target width and
 * the cap, scaled on a design grid that is usually 300 units wide. A per-handler factor turns that
 * width into the popup height on the same grid, and vertical sizes are fractions of the smaller
 * scaled value. The video dialog grabs a poster frame on a worker thread, and both media dialogs
 * release every Jzvd player when they are dismissed. The handlers share no state except the URL
 * fields.
 */
package cn.com.elnetor.app.itasktour.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import com.blankj.utilcode.util.SpanUtils;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.view.CircleProgressView;
import cn.com.elnetor.app.itasktour.view.TaskDetailJzvdStd;
import cn.com.elnetor.app.itasktour.view.JzvdStdMp3;
import cn.com.elnetor.app.itasktour.view.MaxHeightScrollView;
import cn.com.elnetor.app.itasktour.view.PopupUtils;
import cn.com.elnetor.app.itasktour.view.XpopupBottomInvitation;
import cn.com.elnetor.app.itasktour.view.XpopupBottomLoginOut;
import cn.com.elnetor.app.itasktour.view.XpopupBottomTakePhoto;
import cn.com.elnetor.app.itasktour.view.xtoast.XToastUtil;
import cn.jzvd.Jzvd;

import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.ConfirmPopupView;

import de.hdodenhof.circleimageview.CircleImageView;

import com.bumptech.glide.request.RequestOptions;

import com.lxj.xpopup.XPopup;

import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnImageViewerLongPressListener;
import com.lxj.xpopup.interfaces.SimpleCallback;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * All behavior lives in click listeners registered in onCreate. Each listener builds a new popup
 * on every tap instead of reusing one, and most of them pass isDestroyOnDismiss(true) so the popup
 * can be released once it closes.
 */
public class DialogActivity extends AppCompatActivity {
    /**
     * Loaded into the first dialog's header image and also handed to the image viewer that opens
     * from that header, so the thumbnail and the viewer show the same picture.
     */
    String imageUrl = "https://image.media.example/user/location_task/sample_image.png";
    /**
     * Used by the button9 handler both for the rounded, fit-centered preview and for the
     * full-screen viewer opened from that preview.
     */
    String bingImageUrl = "https://tse1-mm.cn.bing.net/th/id/R-C.d39da113509b9767cc2d838da753952b?rik=%2bc9QXK22LIixUg&riu=http%3a%2f%2fimage.qianye88.com%2fpic%2fbe04681532d68a720120726adecd8414&ehk=vTGKS3uX0ILUURf7Ql1nG1dLYEJ0CIN2AbAB4ld664M%3d&risl=&pid=ImgRaw&r=0";
    String videoUrl = "https://image.media.example/user/base_task/sample_video_1.mp4";
    /**
     * Passed through CommonUtil.getImagePath by the button11 handler. The resulting path feeds the
     * player, the frame grabber and the full-screen intent.
     */
    String secondVideoUrl = "https://image.media.example/user/base_task/sample_video_2.mp4";
    String thirdVideoUrl = "https://image.media.example/user/base_task/sample_video_3.mp4";
    /**
     * Played by the JzvdStdMp3 view in the button12 dialog, with looping switched off right after
     * setUp.
     */
    String audioUrl = "https://image.media.example/user/base_task/sample_audio.mp3";

    /**
     * Inflates activity_dialog and wires every button. The layout must contain each referenced id,
     * because the findViewById results are dereferenced without a null check. Nothing is shown
     * until a button is tapped. The listeners capture only final or effectively final locals and
     * the activity's fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
        findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm popup at 80% of the screen width, capped at 1080 px. It uses the custom
                // animator from PopupUtils, turns off dismissal on a touch outside and keeps the
                // keyboard closed. The true before the layout id is XPopup's hide-cancel flag. The
                // given layout replaces the library's default one and must contain dialog_bac and
                // iv_image, which are used below.
                ConfirmPopupView basePopupView = new XPopup.Builder(DialogActivity.this)
                        .autoOpenSoftInput(false)
                        .popupWidth((int) (ScreenUtils.getScreenWidth() * 0.8))
                        .maxWidth(1080)
                        .isDestroyOnDismiss(true)
                        .dismissOnTouchOutside(false)
                        .customAnimator(new PopupUtils.TranslationAnimator())
                        .asConfirm("我是标题", "爱闯闯作为一个户外活动工具，为了活动顺利进行，我们将收集您的：设备号、蓝牙、地理位置信息。详见。请您务必阅读，点击“同意”表示您同意上述协议内相关条款，开始接受我们的服务。爱闯闯作为一个户外活动工具，为了活动顺利进行，我们将收集您的：设备号、蓝牙、地理位置信息。详见\" +\n                                        \"" +
                                        "。请您务必阅读，点击“同意”表示您同意上述协议内相关条款，开始接受我们的服务。爱闯闯作为一个户外活动工具，为了活动顺利进行，我们将收集您的：设备号、蓝牙、地理位置信息。详见\" +\n                                        \"" +
                                        "。请您务必阅读，点击“同意”表示您同意上述协议内相关条款，开始接受我们的服务。爱闯闯作为一个户外活动工具，为了活动顺利进行，我们将收集您的：设备号、蓝牙、地理位置信息。详见\" +\n                                        \"" +
                                        "。请您务必阅读，点击“同意”表示您同意上述协议内相关条款，开始接受我们的服务。", "取消", "确认", new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                            }
                        }, new com.lxj.xpopup.interfaces.OnCancelListener() {
                            @Override
                            public void onCancel() {
                            }
                        }, true, R.layout.xpopup_common_title_icon_button_dialog);
                // The views are looked up and changed only after show(), the same order every
                // handler in this activity follows.
                basePopupView.show();
                // The cast requires dialog_bac in this layout to be a RelativeLayout. The card
                // background is swapped in code instead of being taken from the layout.
                RelativeLayout relativeLayout = (RelativeLayout) basePopupView.getRootView().findViewById(R.id.dialog_bac);
                relativeLayout.setBackgroundResource(R.drawable.xpopup_dialog_bac);
                // iv_image is made visible here, so the layout can keep it hidden. Its top margin
                // comes from 20 dp through XPopupUtils.dp2px, which is about 60 px on a 3× density
                // screen.
                ImageView imageView = basePopupView.getRootView().findViewById(R.id.iv_image);
                imageView.setVisibility(View.VISIBLE);
                // Reads the current params, edits one field and sets them back. The call to
                // setLayoutParams is what makes the view measure again with the new margin.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                lp.topMargin = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 20);
                imageView.setLayoutParams(lp);
                // Glide loads imageUrl asynchronously, so the picture can appear after the popup
                // is already on screen.
                com.bumptech.glide.Glide.with(DialogActivity.this).load(imageUrl).into(imageView);
                // Tapping the header image opens XPopup's image viewer anchored on that same
                // ImageView, so the viewer opens from the thumbnail's position and closes back to
                // it.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The viewer gets a light placeholder color, a black background and a
                        // SmartGlideImageLoader that shows place_holder_big while the image loads.
                        // isDestroyOnDismiss(true) frees the viewer when it closes.
                        new XPopup.Builder(DialogActivity.this)
                                .isDestroyOnDismiss(true)
                                .asImageViewer(imageView, imageUrl, false, Color.parseColor("#f1f1f1"), -1, 0, true, Color.BLACK,
                                        new com.lxj.xpopup.util.SmartGlideImageLoader(R.drawable.place_holder_big),//占位图
                                        new OnImageViewerLongPressListener() {
                                            @Override
                                            public void onLongPressed(BasePopupView basePopupView, int i) {
                                                // A long press only shows a toast that names the
                                                // pressed index. Nothing is saved or shared from
                                                // here.
                                                ToastUtil.show("长按了第" + i + "个图片");
                                            }
                                        }).show();
                    }
                });
            }
        });
        // Input dialog with a title, empty content, no preset text and a hint. It uses the same
        // 80% width as the other dialogs, but the cap is 342.4 dp instead of 1080 px.
        findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The int cast truncates 80% of the value from ScreenUtils.getScreenWidth(). Example: 1080 gives 864.
                int popupWidth = (int) (ScreenUtils.getScreenWidth() * 0.8);
                // 342.4 dp is 80% of a 428 dp wide screen. dp2px converts it for the current
                // density, giving about 1027 px at 3×. XPopup keeps the width within maxWidth, so
                // on a 1080 px wide, 3× screen the popup is min(864, 1027) = 864 px wide.
                int maxWidth = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 342.4f);
                // autoOpenSoftInput(true) brings up the keyboard for the input field.
                // autoDismiss(false) keeps the popup open after a button tap until code dismisses
                // it. The confirm listener receives the entered text as its argument.
                new XPopup.Builder(DialogActivity.this)
                        .popupWidth(popupWidth)
                        .maxWidth(maxWidth)
                        .autoOpenSoftInput(true)
                        .autoDismiss(false)
                        .isDestroyOnDismiss(true)
                        .asInputConfirm("请输入开启口令", "", null, "输入开启口令",
                                new com.lxj.xpopup.interfaces.OnInputConfirmListener() {
                                    @Override
                                    public void onConfirm(String editText) {
                                    }
                                }, null, R.layout.xpopup_common_edit_dialog)
                        .show();
            }
        });
        // Invitation card. Here the hide-cancel flag is false, so the cancel button stays visible.
        // After show() the handler fills in an avatar, a cover, a title, a date, a meeting place
        // and a styled team line.
        findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BasePopupView basePopupView = new XPopup.Builder(DialogActivity.this)
                        .autoOpenSoftInput(false)
                        .isDestroyOnDismiss(true)
                        .asConfirm("美国队长", null, "取消", "好的", new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                            }
                        }, new com.lxj.xpopup.interfaces.OnCancelListener() {
                            @Override
                            public void onCancel() {
                            }
                        }, false, R.layout.xpopup_activity_invitation_dialog);
                basePopupView.show();

                // findViewById is called on the popup itself, so it searches only the popup's own
                // view tree. The circular CircleImageView crops the avatar that Glide loads into
                // it.
                CircleImageView user_avatar_iv = basePopupView.findViewById(R.id.avatar);
                com.bumptech.glide.Glide.with(DialogActivity.this).load("https://gimg2.baidu.com/image_search/" +
                        "src=http%3A%2F%2Fc-ssl.duitang.com%2Fuploads%2Fblog%2F202107%2F25%2F20210725181848_53210.thumb.1000_0.jpeg&refer=http%3A%2F%2Fc-ssl.duitang.com&app=2002&size=f9999,10000&q=a80&n=0&g=0n&fmt=jpeg?sec=1648105626&t=f292aab7e940e916578ffdfaf6b54e3f")
                        .into(user_avatar_iv);
                ImageView imageView = basePopupView.findViewById(R.id.activity_cover_img);//活动封面
                // RoundedCorners takes its radius in pixels, here 10. The radius is not scaled by
                // density, so the corners look smaller on denser screens.
                RoundedCorners transformation = new RoundedCorners(10);
                com.bumptech.glide.Glide.with(DialogActivity.this).load("https://gimg2.baidu.com/image_search/" +
                        "src=http%3A%2F%2Fup.enterdesk.com%2Fedpic%2F09%2F3a%2Fbc%2F093abce7b31f4c8ffdbf345375ff4abb.jpg&refer=http%3A%2F%2Fup.enterdesk.com&app=2002&size=f9999,10000&q=a80&n=0&g=0n&fmt=jpeg?sec=1648105329&t=aec94cc582f41e4fc9a2a2d7d8f5227c")
                        .centerCrop().apply(RequestOptions.bitmapTransform(transformation)).into(imageView);
                ((TextView) basePopupView.findViewById(R.id.activity_title)).setText("静安寺寻宝");//活动标题
                ((TextView) basePopupView.findViewById(R.id.activity_date)).setText("2022-02-22");//活动时间

                ((TextView) basePopupView.findViewById(R.id.activity_start_location)).setText("静安寺");//集合地点

                TextView groupName = basePopupView.findViewById(R.id.group_name);//邀请团队名称
                // SpanUtils.with(groupName) binds the builder to the TextView, and create() at the
                // end writes the combined text into it. setClickSpan styles the segment appended
                // just before it, which is the middle segment here.
                SpanUtils spanUtils = SpanUtils.with(groupName);
                // The clickable span's onClick is empty, so the middle segment only looks like a
                // link.
                spanUtils.append("邀请你加入").append("复仇者联盟").setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {

                    }

                    // updateDrawState runs when the span is drawn. It recolors the segment with
                    // dialog_invitation_color and removes the underline that a ClickableSpan draws
                    // by default.
                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(getResources().getColor(R.color.dialog_invitation_color));
                        ds.setUnderlineText(false);
                    }
                }).append("战队").create();


            }
        });
        // Notice popup with dismissal on a touch outside turned off. Its content is long enough to
        // fill the scroll view, and the margins are then scaled to the popup's real width.
        findViewById(R.id.button4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int popupWidth = (int) (ScreenUtils.getScreenWidth() * 0.8);
                int maxWidth = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 342.4f);
                BasePopupView basePopupView = new XPopup.Builder(DialogActivity.this)
                        .popupWidth(popupWidth)
                        .maxWidth(maxWidth)
                        .autoOpenSoftInput(false)
                        .dismissOnTouchOutside(false)
                        .isDestroyOnDismiss(true)
                        .asConfirm("活动名称", "\u6d88\u606f\u8fd9\u4e2a\u8bcd\u5e94\u7528\u6bd4\u8f83\u5e7f\u6cdb\uff0c\u65b0\u9c9c\u4e8b\u5c31\u53eb\u6d88\u606f\uff0c\u8fd8\u6307\u62a5\u9053\u4e8b\u60c5\u7684\u6982\u8c8c\u606f\u8fd9\u4e2a\u8bcd\u5e94\u7528\u6bd4\u8f83\u5e7f\u6cdb\uff0c\u65b0\u9c9c\u4e8b\u5c31\u53eb\u6d88\u606f\uff0c\u8fd8\u6307\u62a5\u9053\u4e8b\u60c5\u7684\u6982\u8c8c\u800c\u4e0d\u8bb2\u8ff0\u606f\u8fd9\u4e2a\u8bcd\u5e94\u7528\u6bd4\u8f83\u5e7f\u6cdb\uff0c\u65b0\u9c9c\u4e8b\u5c31\u53eb\u6d88\u606f\uff0c\u8fd8\u6307\u62a5\u9053\u4e8b\u60c5\u7684\u6982\u8c8c\u800c\u4e0d\u8bb2\u8ff0\u606f\u8fd9\u4e2a\u8bcd\u5e94\u7528\u6bd4\u8f83\u5e7f\u6cdb\uff0c\u65b0\u9c9c\u4e8b\u5c31\u53eb\u6d88\u606f\uff0c\u8fd8\u6307\u62a5\u9053\u4e8b\u60c5\u7684\u6982\u8c8c\u800c\u4e0d\u8bb2\u8ff0\u606f\u8fd9\u4e2a\u8bcd\u5e94\u7528\u6bd4\u8f83\u5e7f\u6cdb\uff0c\u65b0\u9c9c\u4e8b\u5c31\u53eb\u6d88\u606f\uff0c\u8fd8\u6307\u62a5\u9053\u4e8b\u60c5\u7684\u6982\u8c8c\u800c\u4e0d\u8bb2\u8ff0\u606f\u8fd9\u4e2a\u8bcd\u5e94\u7528\u6bd4\u8f83\u5e7f\u6cdb\uff0c\u65b0\u9c9c\u4e8b\u5c31\u53eb\u6d88\u606f\uff0c\u8fd8\u6307\u62a5\u9053\u4e8b\u60c5\u7684\u6982\u8c8c\u800c\u4e0d\u8bb2\u8ff0\u606f\u8fd9\u4e2a\u8bcd\u5e94\u7528\u6bd4\u8f83\u5e7f\u6cdb\uff0c\u65b0\u9c9c\u4e8b\u5c31\u53eb\u6d88\u606f\uff0c\u8fd8\u6307\u62a5\u9053\u4e8b\u60c5\u7684\u6982\u8c8c\u800c\u4e0d\u8bb2\u8ff0\u606f\u8fd9\u4e2a\u8bcd\u5e94\u7528\u6bd4\u8f83\u5e7f\u6cdb\uff0c\u65b0\u9c9c\u4e8b\u5c31\u53eb\u6d88\u606f\uff0c\u8fd8\u6307\u62a5\u9053\u4e8b\u60c5\u7684\u6982\u8c8c\u800c\u4e0d\u8bb2\u8ff0\u606f\u8fd9\u4e2a\u8bcd\u5e94\u7528\u6bd4\u8f83\u5e7f\u6cdb\uff0c\u65b0\u9c9c\u4e8b\u5c31\u53eb\u6d88\u606f\uff0c\u8fd8\u6307\u62a5\u9053\u4e8b\u60c5\u7684\u6982\u8c8c\u800c\u4e0d\u8bb2\u8ff0\u606f\u8fd9\u4e2a\u8bcd\u5e94\u7528\u6bd4\u8f83\u5e7f\u6cdb\uff0c\u65b0\u9c9c\u4e8b\u5c31\u53eb\u6d88\u606f\uff0c\u8fd8\u6307\u62a5\u9053\u4e8b\u60c5\u7684\u6982\u8c8c\u800c\u4e0d\u8bb2\u8ff0\u606f\u8fd9\u4e2a\u8bcd\u5e94\u7528\u6bd4\u8f83\u5e7f\u6cdb\uff0c\u65b0\u9c9c\u4e8b\u5c31\u53eb\u6d88\u606f\uff0c\u8fd8\u6307\u62a5\u9053\u4e8b\u60c5\u7684\u6982\u8c8c\u800c\u4e0d\u8bb2\u8ff0\u606f\u8fd9\u4e2a\u8bcd\u5e94\u7528\u6bd4\u8f83\u5e7f\u6cdb\uff0c\u65b0\u9c9c\u4e8b\u5c31\u53eb\u6d88\u606f\uff0c\u8fd8\u6307\u62a5\u9053\u4e8b\u60c5\u7684\u6982\u8c8c\u800c\u4e0d\u8bb2\u8ff0\u606f\u8fd9\u4e2a\u8bcd\u5e94\u7528\u6bd4\u8f83\u5e7f\u6cdb\uff0c\u65b0\u9c9c\u4e8b\u5c31\u53eb\u6d88\u606f\uff0c\u8fd8\u6307\u62a5\u9053\u4e8b\u60c5\u7684\u6982\u8c8c\u800c\u4e0d\u8bb2\u8ff0\u800c\u4e0d\u8bb2\u8ff0\u8be6\u7ec6\u7684\u7ecf\u8fc7\u548c\u7ec6\u8282\uff0c\u4ee5\u7b80\u660e\u7684\u6587\u5b57\u8fc5\u901f\u53ca\u65f6\u5730\u62a5\u9053\u6700\u65b0\u4e8b\u5b9e\u7684\u77ed\u7bc7\u65b0\u95fb\u5ba3\u4f20\u6587\u4e66\uff0c\u4e5f\u662f\u6700\u5e38\u89c1\u3001\u6700\u7ecf\u5e38\u91c7...", "去活动"
                                , "我知道了", null, null, true, R.layout.xpopup_notice_outside_dialog);
                basePopupView.show();
                // MaxHeightScrollView wraps the content. Its parent must be a RelativeLayout,
                // because of the cast on the next line.
                MaxHeightScrollView lineWrapLayout = (MaxHeightScrollView) basePopupView.getRootView().findViewById(R.id.scrollView);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lineWrapLayout.getLayoutParams();
                // Margins scale on a grid 339 units wide. On a 1080 px, 3× screen, Math.min(864,
                // 1027) is 864, so the left margin is 864 × 24 / 339 = 61 px and the right margin
                // is 864 × 10 / 339 = 25 px. Multiplying before dividing keeps integer precision,
                // and the result is truncated.
                layoutParams.leftMargin = Math.min(popupWidth, maxWidth) * 24 / 339;
                layoutParams.rightMargin = Math.min(popupWidth, maxWidth) * 10 / 339;
                lineWrapLayout.setLayoutParams(layoutParams);

                // tv_content sits in a FrameLayout, which is why its params have a different type.
                // Its extra right margin in the same example is 864 × 2 / 339 = 5 px.
                TextView tv_content = (TextView) basePopupView.getRootView().findViewById(R.id.tv_content);
                FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) tv_content.getLayoutParams();
                layoutParams1.rightMargin = Math.min(popupWidth, maxWidth) * 2 / 339;
                tv_content.setLayoutParams(layoutParams1);

                // The notice layout must contain cancel_trip and go_to_trip, because setText is
                // called on them without a null check.
                TextView cancel_trip = (TextView) basePopupView.findViewById(R.id.cancel_trip);
                TextView go_to_trip = (TextView) basePopupView.findViewById(R.id.go_to_trip);
                // Set after show(), so these texts replace whatever the layout or the label
                // arguments to asConfirm() put on these two views.
                cancel_trip.setText("去活动");
                go_to_trip.setText("我知道了");
                // The cover image gets 15 px rounded corners after centerCrop, a larger radius
                // than the 10 px on the invitation card.
                ImageView imageView = basePopupView.findViewById(R.id.activity_cover_img);//活动封面
                RoundedCorners transformation = new RoundedCorners(15);
                com.bumptech.glide.Glide.with(DialogActivity.this).load("https://img.media.example/user/trip/sample_cover.png").centerCrop().apply(RequestOptions.bitmapTransform(transformation)).into(imageView);
                ((TextView) basePopupView.findViewById(R.id.notice_time_tv)).setText("11:30");//活动时间
                ((TextView) basePopupView.findViewById(R.id.activity_title)).setText("活动名称");//活动标题


            }
        });
        // Inside-notice popup sized on a 300 × 313 grid. Its width is 80% of the screen, capped at
        // 342.4 dp, and its height is that width times 313/300.
        findViewById(R.id.button5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int popupWidth = (int) (ScreenUtils.getScreenWidth() * 0.8);
                int maxWidth = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 342.4f);
                // 1.04333… is 313/300. disableWidth is the height that matches popupWidth, and
                // disableHeight is the height that matches maxWidth. For 864 px and 1027 px this
                // gives (int) 901.4 = 901 and (int) 1071.5 = 1071. These go to popupHeight and
                // maxHeight, and the smaller one, 901, is the base for every vertical size below.
                int disableWidth = (int) (popupWidth * 1.043333333333333);
                int disableHeight = (int) (maxWidth * 1.043333333333333);
                BasePopupView basePopupView = new XPopup.Builder(DialogActivity.this)
                        .popupWidth(popupWidth)
                        .maxWidth(maxWidth)
                        .popupHeight(disableWidth)
                        .maxHeight(disableHeight)
                        .autoOpenSoftInput(false)
                        .isDestroyOnDismiss(true)
                        .asConfirm("活动名称", "消息这个词应用比较广泛，新鲜事就叫消息，还指报道事情的概貌而不讲述详细的经过和细节，以简明的文字迅速及时地报道最新事实的短篇新闻宣传文书，也是最常见、最经常采词应用比较广泛，新事就叫消息通知最多一百零四个字符", "去活动"
                                , "我知道了", null, null, true, R.layout.xpopup_notice_inside_dialog);
                basePopupView.show();
                // getPopupContentView() limits the lookup to the popup's content. getRootView()
                // searches from the topmost ancestor of the popup view instead.
                RelativeLayout titleLl = (RelativeLayout) basePopupView.getPopupContentView().findViewById(R.id.titleLl);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleLl.getLayoutParams();
                // Horizontal sizes use the 300-unit width and vertical sizes use the 313-unit
                // height. With the example values the side margins are 864 × 30 / 300 = 86 px and
                // the top margin is 901 × 12 / 313 = 34 px.
                layoutParams.leftMargin = Math.min(popupWidth, maxWidth) * 30 / 300;
                layoutParams.rightMargin = Math.min(popupWidth, maxWidth) * 30 / 300;
                layoutParams.topMargin = Math.min(disableWidth, disableHeight) * 12 / 313;
                titleLl.setLayoutParams(layoutParams);

                // The icon iv stays square because its width and height use the same height-based
                // value, 901 × 15 / 313 = 43 px. Its right margin is 864 × 5 / 300 = 14 px.
                ImageView iv = (ImageView) basePopupView.getPopupContentView().findViewById(R.id.iv);
                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) iv.getLayoutParams();
                layoutParams2.rightMargin = Math.min(popupWidth, maxWidth) * 5 / 300;
                layoutParams2.width = Math.min(disableWidth, disableHeight) * 15 / 313;
                layoutParams2.height = Math.min(disableWidth, disableHeight) * 15 / 313;
                iv.setLayoutParams(layoutParams2);

                TextView notice_time = (TextView) basePopupView.getRootView().findViewById(R.id.notice_time_tv);

                // The content text gets a fixed height of 192 of the 313 grid units, which is 552
                // px in the example, below a top margin of 901 × 10 / 313 = 28 px.
                TextView tv_content = (TextView) basePopupView.getRootView().findViewById(R.id.tv_content);
                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) tv_content.getLayoutParams();
                layoutParams1.topMargin = Math.min(disableWidth, disableHeight) * 10 / 313;
                layoutParams1.leftMargin = Math.min(popupWidth, maxWidth) * 30 / 300;
                layoutParams1.rightMargin = Math.min(popupWidth, maxWidth) * 30 / 300;
                layoutParams1.height = Math.min(disableWidth, disableHeight) * 192 / 313;
                tv_content.setLayoutParams(layoutParams1);
                // The single button tv_continue is centered by equal 68-unit margins around a
                // 165-unit width, close to the full 300 units. In the example that is 195 + 475 +
                // 195 px.
                TextView cancel_trip = (TextView) basePopupView.getPopupContentView().findViewById(R.id.tv_continue);
                RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams) cancel_trip.getLayoutParams();
                layoutParams4.leftMargin = Math.min(popupWidth, maxWidth) * 68 / 300;
                layoutParams4.rightMargin = Math.min(popupWidth, maxWidth) * 68 / 300;
                layoutParams4.bottomMargin = Math.min(disableWidth, disableHeight) * 20 / 313;
                layoutParams4.width = Math.min(popupWidth, maxWidth) * 165 / 300;
                layoutParams4.height = Math.min(disableWidth, disableHeight) * 44 / 313;
                // ALIGN_PARENT_BOTTOM pins the button to the bottom of its RelativeLayout parent.
                // The bottom margin of 901 × 20 / 313 = 57 px lifts it off that edge.
                layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                cancel_trip.setLayoutParams(layoutParams4);
            }
        });
        // Shows the XpopupBottomLoginOut custom popup. isViewMode(true) makes XPopup attach the
        // popup as a view inside the activity instead of a separate dialog window.
        findViewById(R.id.button6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new XPopup.Builder(DialogActivity.this)
                        .isDestroyOnDismiss(true)
                        .isViewMode(true)
                        .asCustom(new XpopupBottomLoginOut(DialogActivity.this, null))
                        .show();
            }
        });
        findViewById(R.id.button7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern for XpopupBottomTakePhoto. shadowBgColor puts an opaque dark
                // backdrop, 0xFF434344, behind the sheet in place of the library's default shadow.
                new XPopup.Builder(DialogActivity.this)
                        .shadowBgColor(0xFF434344)
                        .isDestroyOnDismiss(true)
                        .isViewMode(true)
                        .asCustom(new XpopupBottomTakePhoto(DialogActivity.this, null))
                        .show();
            }
        });
        findViewById(R.id.button8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // XpopupBottomInvitation is built with the activity and three null arguments. Each
                // tap creates a new instance, and isDestroyOnDismiss(true) lets it be released
                // when it closes.
                new XPopup.Builder(DialogActivity.this)
                        .isDestroyOnDismiss(true)
                        .isViewMode(true)
                        .asCustom(new XpopupBottomInvitation(DialogActivity.this, null,null,null))
                        .show();
            }
        });

        // Prop dialog with a picture on a 300 × 304 grid, so the popup is almost square.
        // xpopup_prop_picture_dialog must hold iv_image inside a FrameLayout, and tv_title,
        // tv_content and bottomLl inside RelativeLayouts, to match the casts below.
        findViewById(R.id.button9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int popupWidth = (int) (ScreenUtils.getScreenWidth() * 0.8);
                int maxWidth = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 342.4f);
                // 1.01333333 is 304/300. The same factor appears as a float in every XPopupUtils.dp2px call in
                // the runnable below. Example: base 20 becomes 20.27 and base 30 becomes 30.4
                // before being passed on.
                int disableWidth = (int) (popupWidth * 1.01333333);
                int disableHeight = (int) (maxWidth * 1.01333333);
                // Logs the four computed sizes at error level through LogUtils before the builder
                // uses them.
                com.blankj.utilcode.util.LogUtils.e("popupWidth: " + popupWidth + "  maxWidth: " + maxWidth + "\n" +
                        "popupHeight: " + disableWidth + "  maxHeight: " + disableHeight + "\n");
                // popupHeight gets disableWidth, which is 864 × 1.01333 = 875 in the 1080 px
                // example. maxHeight gets disableHeight, 1027 × 1.01333 = 1040. So the height
                // follows whichever width applies.
                BasePopupView basePopupView = new XPopup.Builder(DialogActivity.this)
                        .popupWidth(popupWidth)
                        .maxWidth(maxWidth)
                        .popupHeight(disableWidth)
                        .maxHeight(disableHeight)
                        .autoOpenSoftInput(false)
                        .isDestroyOnDismiss(true)
                        .asConfirm("道具标题", "这里是关于该线索这里是关于该线索的文字内容这里是关", "兑换", "关闭", new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                ToastUtil.show("关闭");
                            }
                        }, new com.lxj.xpopup.interfaces.OnCancelListener() {
                            @Override
                            public void onCancel() {
                                ToastUtil.show("兑换");
                            }
                        }, true, R.layout.xpopup_prop_picture_dialog);
                basePopupView.show();

                // postDelayed with a delay of 0 queues the layout edits as a message on the popup
                // view's handler. They run after the current click handling and the show() call
                // have finished, not inline.
                basePopupView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ImageView imageView = basePopupView.getRootView().findViewById(R.id.iv_image);
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                        // The margins here are dp values converted with dp2px. The image height
                        // follows the popup width instead: 864 × 120 / 300 = 345 px in the
                        // example, which is 40% of the width at any density.
                        layoutParams.topMargin = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 20 * 1.01333333f);
                        layoutParams.leftMargin = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 30 * 1.01333333f);
                        layoutParams.rightMargin = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 30 * 1.01333333f);
                        layoutParams.height = Math.min(popupWidth, maxWidth) * 120 / 300;
                        imageView.setLayoutParams(layoutParams);
                        // RoundedCorners(25) gives the loaded bitmap 25 px corners, and fitCenter
                        // keeps the whole picture inside the slot.
                        RoundedCorners transformation = new RoundedCorners(25);
                        com.bumptech.glide.Glide.with(DialogActivity.this).load(bingImageUrl).fitCenter().apply(RequestOptions.bitmapTransform(transformation)).into(imageView);
                        // As in the first dialog, the viewer opens from the tapped preview and
                        // shows bingImageUrl. Its long-press listener does nothing.
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new XPopup.Builder(DialogActivity.this)
                                        .isDestroyOnDismiss(true)
                                        .asImageViewer(imageView, bingImageUrl, false, Color.parseColor("#f1f1f1"), -1, 0, true, Color.BLACK,
                                                new com.lxj.xpopup.util.SmartGlideImageLoader(R.drawable.place_holder_big),//占位图
                                                new OnImageViewerLongPressListener() {
                                                    @Override
                                                    public void onLongPressed(BasePopupView basePopupView, int i) {

                                                    }
                                                }).show();
                            }
                        });
                        // The title width is 240 of 300 units, 864 × 240 / 300 = 691 px in the
                        // example, and CENTER_HORIZONTAL centers it in its parent.
                        TextView tv_title = (TextView) basePopupView.getPopupContentView().findViewById(R.id.tv_title);
                        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) tv_title.getLayoutParams();
                        layoutParams2.topMargin = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 20 * 1.01333333f);
                        layoutParams2.leftMargin = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 30 * 1.01333333f);
                        layoutParams2.rightMargin = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 30 * 1.01333333f);
                        layoutParams2.width = Math.min(popupWidth, maxWidth) * 240 / 300;
                        layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        tv_title.setLayoutParams(layoutParams2);
                        // The title text is replaced here, overriding the title passed to
                        // asConfirm().
                        tv_title.setText("美女图片");

                        // The content keeps its layout-defined size and only gets margins: 5 dp
                        // above, 30 dp at the sides and 10 dp below, each multiplied by 304/300
                        // first.
                        TextView tv_content = (TextView) basePopupView.getPopupContentView().findViewById(R.id.tv_content);
                        RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) tv_content.getLayoutParams();
                        layoutParams3.topMargin = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 5 * 1.01333333f);
                        layoutParams3.leftMargin = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 30 * 1.01333333f);
                        layoutParams3.rightMargin = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 30 * 1.01333333f);
                        layoutParams3.bottomMargin = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 10 * 1.01333333f);
                        tv_content.setLayoutParams(layoutParams3);

                        // The button row bottomLl is 240 × 40 units, which is 691 × 115 px in the
                        // example. It is pinned to the parent's bottom with a margin based on 20
                        // dp.
                        LinearLayout bottomLl = (LinearLayout) basePopupView.getPopupContentView().findViewById(R.id.bottomLl);
                        RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams) bottomLl.getLayoutParams();
                        layoutParams4.leftMargin = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 30 * 1.01333333f);
                        layoutParams4.rightMargin = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 30 * 1.01333333f);
                        layoutParams4.bottomMargin = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 20 * 1.01333333f);
                        layoutParams4.width = Math.min(popupWidth, maxWidth) * 240 / 300;
                        layoutParams4.height = Math.min(popupWidth, maxWidth) * 40 / 300;
                        layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        bottomLl.setLayoutParams(layoutParams4);
                    }
                }, 0);
            }
        });
        // Video prop dialog in view mode, on the same 300 × 304 grid as button9. The popup
        // callback's onDismiss calls the superclass and then Jzvd.releaseAllVideos(), so any
        // player started inside the popup stops when it closes.
        findViewById(R.id.button11).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int popupWidth = (int) (ScreenUtils.getScreenWidth() * 0.8);
                int maxWidth = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 342.4f);
                int disableWidth = (int) (popupWidth * 1.01333333);
                int disableHeight = (int) (maxWidth * 1.01333333);
                BasePopupView basePopupView = new XPopup.Builder(DialogActivity.this)
                        .popupWidth(popupWidth)
                        .maxWidth(maxWidth)
                        .popupHeight(disableWidth)
                        .maxHeight(disableHeight)
                        .autoOpenSoftInput(false)
                        .isDestroyOnDismiss(true)
                        .isViewMode(true)
                        .setPopupCallback(new SimpleCallback() {
                            @Override
                            public void onDismiss(BasePopupView popupView) {
                                super.onDismiss(popupView);
                                Jzvd.releaseAllVideos();
                            }
                        })
                        .asConfirm("视频线索", "这里是关于该线索的文字内容这里是关于该线索的文字内容有34个字符限制", "兑换", "关闭", new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                ToastUtil.show("关闭");
                            }
                        }, new com.lxj.xpopup.interfaces.OnCancelListener() {
                            @Override
                            public void onCancel() {
                                ToastUtil.show("兑换");
                            }
                        }, false, R.layout.xpopup_prop_video_dialog);
                basePopupView.show();

                // post() runs the setup after show(). The player, the poster and the layout edits
                // all happen inside this runnable.
                basePopupView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The TaskDetailJzvdStd player gets the same 240 × 120 unit box as the
                        // picture in button9, centered horizontally.
                        TaskDetailJzvdStd jz_video = basePopupView.findViewById(R.id.jz_video);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) jz_video.getLayoutParams();
                        layoutParams.topMargin = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 20 * 1.01333333f);
                        layoutParams.leftMargin = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 30 * 1.01333333f);
                        layoutParams.rightMargin = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 30 * 1.01333333f);
                        layoutParams.width = Math.min(popupWidth, maxWidth) * 240 / 300;
                        layoutParams.height = Math.min(popupWidth, maxWidth) * 120 / 300;
                        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        jz_video.setLayoutParams(layoutParams);

                        // CommonUtil.getImagePath turns secondVideoUrl into one path that is used
                        // three times below: for the player, the frame grabber and the full-screen
                        // intent. All three therefore see the same source.
                        String imagePath = CommonUtil.getImagePath(secondVideoUrl, null, -1);
                        jz_video.setVisibility(View.VISIBLE);
                        // setUp gives the player its source, with an empty title and the int
                        // argument 0. Looping is then turned off on the jzDataSource that setUp
                        // created, so this line must stay after setUp.
                        jz_video.setUp(imagePath, "", 0);
                        jz_video.jzDataSource.looping = false;
                        // A new retriever is created on every tap. It is released in the finally
                        // block whether the frame grab succeeds or throws.
                        FFmpegMediaMetadataRetriever fFmpegMediaMetadataRetriever = new FFmpegMediaMetadataRetriever();
                        // Grab a frame at 1s in the background and show it as the poster
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                try {
                                    // setDataSource opens the media, which can block, so it runs
                                    // on the worker thread. getFrameAtTime returns a Bitmap, which
                                    // is wrapped in a BitmapDrawable for Glide.
                                    fFmpegMediaMetadataRetriever.setDataSource(imagePath);
                                    Bitmap frameAtTime = fFmpegMediaMetadataRetriever.getFrameAtTime(1000, 2);
                                    Drawable drawable = new BitmapDrawable(getResources(), frameAtTime);
                                    // Glide and view updates have to run on the main thread. The
                                    // drawable is therefore handed back through jz_video.post
                                    // before it is loaded into the player's posterImageView.
                                    jz_video.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            com.bumptech.glide.Glide.with(DialogActivity.this).load(drawable).into(jz_video.posterImageView);
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ToastUtil.show(getString(R.string.error_video_uri));
                                } finally {
                                    fFmpegMediaMetadataRetriever.release();
                                }

                            }
                        }.start();

                        // The fullscreen control is found from the player's root view. Setting its
                        // click listener replaces any earlier one, and the new listener opens
                        // FullScreenVideoActivity with the path under the extra key videoUrl. The
                        // receiving activity has to read the path by that name.
                        View fullscreen = jz_video.getRootView().findViewById(R.id.fullscreen);
                        fullscreen.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(DialogActivity.this, FullScreenVideoActivity.class);
                                intent.putExtra("videoUrl", imagePath);
                                startActivity(intent);
                            }
                        });
                        // The title, content and button row get the same dp-based margins and grid
                        // sizes as in button9, and the title text is again replaced in code.
                        TextView tv_title = (TextView) basePopupView.getPopupContentView().findViewById(R.id.tv_title);
                        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) tv_title.getLayoutParams();
                        layoutParams2.topMargin = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 20 * 1.01333333f);
                        layoutParams2.leftMargin = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 30 * 1.01333333f);
                        layoutParams2.rightMargin = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 30 * 1.01333333f);
                        layoutParams2.width = Math.min(popupWidth, maxWidth) * 240 / 300;
                        layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        tv_title.setLayoutParams(layoutParams2);
                        tv_title.setText("美女图片");

                        TextView tv_content = (TextView) basePopupView.getPopupContentView().findViewById(R.id.tv_content);
                        RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) tv_content.getLayoutParams();
                        layoutParams3.topMargin = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 5 * 1.01333333f);
                        layoutParams3.leftMargin = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 30 * 1.01333333f);
                        layoutParams3.rightMargin = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 30 * 1.01333333f);
                        layoutParams3.bottomMargin = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 10 * 1.01333333f);
                        tv_content.setLayoutParams(layoutParams3);

                        LinearLayout bottomLl = (LinearLayout) basePopupView.getPopupContentView().findViewById(R.id.bottomLl);
                        RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams) bottomLl.getLayoutParams();
                        layoutParams4.leftMargin = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 30 * 1.01333333f);
                        layoutParams4.rightMargin = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 30 * 1.01333333f);
                        layoutParams4.bottomMargin = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 20 * 1.01333333f);
                        layoutParams4.width = Math.min(popupWidth, maxWidth) * 240 / 300;
                        layoutParams4.height = Math.min(popupWidth, maxWidth) * 40 / 300;
                        layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        bottomLl.setLayoutParams(layoutParams4);

                    }
                });


            }
        });
        // Audio prop dialog on the same 300 × 304 grid, not in view mode. jz_video is a
        // one-element array so the anonymous runnable below can store the player it finds; a plain
        // local variable would have to be effectively final.
        findViewById(R.id.button12).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int popupWidth = (int) (ScreenUtils.getScreenWidth() * 0.8);
                int maxWidth = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 342.4f);
                int disableWidth = (int) (popupWidth * 1.01333333);
                int disableHeight = (int) (maxWidth * 1.01333333);
                JzvdStdMp3[] jz_video = new JzvdStdMp3[1];
                BasePopupView basePopupView = new XPopup.Builder(DialogActivity.this)
                        .autoOpenSoftInput(false)
                        .popupWidth(popupWidth)
                        .maxWidth(maxWidth)
                        .popupHeight(disableWidth)
                        .maxHeight(disableHeight)
                        .isDestroyOnDismiss(true)
                        .setPopupCallback(new SimpleCallback() {
                            // On dismiss, all Jzvd players are released first. Then, if the
                            // JzvdStdMp3 found in the popup has a wave view, that view is hidden,
                            // stopped and released in that order. popupView.dismiss() is called
                            // last.
                            @Override
                            public void onDismiss(BasePopupView popupView) {
                                Jzvd.releaseAllVideos();
                                JzvdStdMp3 jz_video = popupView.findViewById(R.id.jz_video);
                                if (jz_video.waveLineView != null) {
                                    jz_video.waveLineView.setVisibility(View.GONE);
                                    jz_video.waveLineView.stopAnim();
                                    jz_video.waveLineView.release();
                                }
                                popupView.dismiss();
                            }
                        })
                        .asConfirm("音频线索", "这里是关于该线索的文字内容这里是关于该线索的文字内容有34个字符限制", "兑换", "关闭", new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                ToastUtil.show("关闭");
                            }
                        }, new com.lxj.xpopup.interfaces.OnCancelListener() {
                            @Override
                            public void onCancel() {
                                ToastUtil.show("兑换");
                            }
                        }, false, R.layout.xpopup_prop_audio_dialog);
                basePopupView.show();

                basePopupView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The card background is set from xpopup_dialog_bac in code, and
                        // dialog_bac must be a RelativeLayout in xpopup_prop_audio_dialog.
                        RelativeLayout relativeLayout = (RelativeLayout) basePopupView.getRootView().findViewById(R.id.dialog_bac);
                        relativeLayout.setBackgroundResource(R.drawable.xpopup_dialog_bac);
                        // The player is found through the popup and kept in the array slot. It
                        // gets the same 240 × 120 unit box as the player in the video dialog.
                        jz_video[0] = basePopupView.findViewById(R.id.jz_video);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) jz_video[0].getLayoutParams();
                        layoutParams.topMargin = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 20 * 1.01333333f);
                        layoutParams.leftMargin = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 30 * 1.01333333f);
                        layoutParams.rightMargin = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 30 * 1.01333333f);
                        layoutParams.width = Math.min(popupWidth, maxWidth) * 240 / 300;
                        layoutParams.height = Math.min(popupWidth, maxWidth) * 120 / 300;
                        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        jz_video[0].setLayoutParams(layoutParams);

                        // audioUrl goes to setUp directly, without the path conversion the video
                        // dialog applies, and looping is off.
                        jz_video[0].setUp(audioUrl, "", 0);
                        jz_video[0].jzDataSource.looping = false;
                        // The rest mirrors the video dialog: a title width of 240 units, content
                        // margins from 5, 30 and 10 dp, and a bottom-aligned button row of 240 ×
                        // 40 units.
                        TextView tv_title = (TextView) basePopupView.getPopupContentView().findViewById(R.id.tv_title);
                        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) tv_title.getLayoutParams();
                        layoutParams2.topMargin = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 20 * 1.01333333f);
                        layoutParams2.leftMargin = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 30 * 1.01333333f);
                        layoutParams2.rightMargin = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 30 * 1.01333333f);
                        layoutParams2.width = Math.min(popupWidth, maxWidth) * 240 / 300;
                        layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        tv_title.setLayoutParams(layoutParams2);
                        tv_title.setText("美女图片");

                        TextView tv_content = (TextView) basePopupView.getPopupContentView().findViewById(R.id.tv_content);
                        RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) tv_content.getLayoutParams();
                        layoutParams3.topMargin = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 5 * 1.01333333f);
                        layoutParams3.leftMargin = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 30 * 1.01333333f);
                        layoutParams3.rightMargin = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 30 * 1.01333333f);
                        layoutParams3.bottomMargin = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 10 * 1.01333333f);
                        tv_content.setLayoutParams(layoutParams3);

                        LinearLayout bottomLl = (LinearLayout) basePopupView.getPopupContentView().findViewById(R.id.bottomLl);
                        RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams) bottomLl.getLayoutParams();
                        layoutParams4.leftMargin = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 30 * 1.01333333f);
                        layoutParams4.rightMargin = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 30 * 1.01333333f);
                        layoutParams4.bottomMargin = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 20 * 1.01333333f);
                        layoutParams4.width = Math.min(popupWidth, maxWidth) * 240 / 300;
                        layoutParams4.height = Math.min(popupWidth, maxWidth) * 40 / 300;
                        layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        bottomLl.setLayoutParams(layoutParams4);

                    }
                });
            }
        });
        // Special task dialog on a parchment background, on a 300 × 377 grid, and a touch outside
        // dismisses it. In the 1080 px, 3× example, popupHeight is (int)(864 × 1.25667) = 1085 and
        // maxHeight is (int)(1027 × 1.25667) = 1290.
        findViewById(R.id.button13).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int popupWidth = (int) (ScreenUtils.getScreenWidth() * 0.8);
                int maxWidth = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 342.4f);
                // 1.25667 is roughly 377/300. Every constant passed to XPopupUtils.dp2px below is a base value
                // times this factor, so change them together.
                double v1 = 1.25667;
                int disableWidth = (int) (popupWidth * v1);
                int disableHeight = (int) (maxWidth * v1);
                ConfirmPopupView basePopupView = new XPopup.Builder(DialogActivity.this)
                        .popupWidth(popupWidth)
                        .maxWidth(maxWidth)
                        .popupHeight(disableWidth)
                        .maxHeight(disableHeight)
                        .autoOpenSoftInput(false)
                        .isDestroyOnDismiss(true)
                        .dismissOnTouchOutside(true)
                        .asConfirm("我是标题", "\u6bd4\u5982\u8fd9\u91cc\u662f\u6587\u5b57\u5185\u5bb9\uff0c\u4e00\u4e9b\u5c0f\u63d0\u793a\u3002\u6bd4\u5982\u8fd9\u91cc\u662f\u6587\u5b57\u5185\u5bb9\uff0c\u4e00\u4e9b\u5c0f\u63d0\u793a\u6bd4\u5982\u8fd9\u91cc\u662f\u6587\u5b57\u5185\u5bb9\uff0c\u4e00\u4e9b\u5c0f\u63d0\u793a\u6bd4\u5982\u8fd9\u91cc\u662f\u6587\u5b57\u5185\u5bb9\uff0c\u4e00\u4e9b\u5c0f\u63d0\u793a\u6bd4\u5982\u8fd9\u91cc\u662f\u6587\u5b57\u5185\u5bb9\uff0c\u4e00\u4e9b\u5c0f\u63d0\u793a\u6bd4\u5982\u8fd9\u91cc\u662f\u6587\u5b57\u5185\u5bb9\uff0c\u4e00\u4e9b\u5c0f\u63d0\u793a\u6bd4\u5982\u8fd9\u91cc\u662f\u6587\u5b57\u5185\u5bb9\uff0c\u4e00\u4e9b\u5c0f\u63d0\u793a", "兑换", "关闭",
                                new OnConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        ToastUtil.show("关闭");
                                    }
                                }, new com.lxj.xpopup.interfaces.OnCancelListener() {
                                    @Override
                                    public void onCancel() {
                                        ToastUtil.show("兑换");
                                    }
                                }, false, R.layout.xpopup_task_special_dialog);
                basePopupView.show();
                RelativeLayout relativeLayout = (RelativeLayout) basePopupView.getRootView().findViewById(R.id.dialog_bac);
                // The background comes from a mipmap resource here, not the drawable the other
                // cards use.
                relativeLayout.setBackgroundResource(R.mipmap.parchment);
                TextView tv_title = (TextView) basePopupView.getPopupContentView().findViewById(R.id.tv_title);
                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) tv_title.getLayoutParams();
                // 75.4002 is 60 × 1.25667 and 37.7001 is 30 × 1.25667. Before scaling, the title
                // sits 60 base units below the top with 30-unit side margins.
                layoutParams2.topMargin = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 75.4002f);
                layoutParams2.leftMargin = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 37.7001f);
                layoutParams2.rightMargin = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 37.7001f);
                layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
                tv_title.setLayoutParams(layoutParams2);
                tv_title.setText("美女图片");

                ScrollView scrollView = (ScrollView) basePopupView.getPopupContentView().findViewById(R.id.scrollView);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
                // The scroll view's 12.5667, 56.55015 and 37.7001 dp come from base values of 10,
                // 45 and 30, so its left inset is wider than its right. Its height of 194.78385 dp
                // is 155 × 1.25667, and its width of 240 of 300 units follows the popup width.
                layoutParams.topMargin = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 12.566699999999999f);
                layoutParams.leftMargin = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 56.550149999999995f);
                layoutParams.rightMargin = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 37.7001f);
                layoutParams.width = Math.min(popupWidth, maxWidth) * 240 / 300;
                layoutParams.height = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 194.78385f);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                scrollView.setLayoutParams(layoutParams);


                LinearLayout bottomLl = (LinearLayout) basePopupView.getPopupContentView().findViewById(R.id.bottomLl);
                RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams) bottomLl.getLayoutParams();
                // 20.10672 and 72.88686 are 16 and 58 times 1.25667, which puts the button row 58
                // base units above the bottom edge. The row's height is 40 of 300 units.
                layoutParams4.topMargin = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 20.10672f);
                layoutParams4.rightMargin = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 37.7001f);
                layoutParams4.leftMargin = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 37.7001f);
                layoutParams4.bottomMargin = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 72.88686f);
                layoutParams4.height = Math.min(popupWidth, maxWidth) * 40 / 300;
                bottomLl.setLayoutParams(layoutParams4);
            }
        });

        // Pinch-zoom hint. maxWidth is the full screen width and maxHeight is 1.5 times the screen
        // height, for example 2400 × 3 / 2 = 3600 px, so neither cap holds the popup below the
        // screen size. The title is set, and the content and both button labels are empty.
        findViewById(R.id.button14).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BasePopupView basePopupView = new XPopup.Builder(DialogActivity.this)
                        .autoOpenSoftInput(false)
                        .maxWidth(ScreenUtils.getScreenWidth())
                        .isDestroyOnDismiss(true)
                        .maxHeight(ScreenUtils.getScreenHeight() * 3 / 2)
                        .dismissOnTouchOutside(true)
                        .asConfirm("双指缩放", "", "", "", new OnConfirmListener() {
                            @Override
                            public void onConfirm() {

                            }
                        }, new com.lxj.xpopup.interfaces.OnCancelListener() {
                            @Override
                            public void onCancel() {

                            }
                        }, true, R.layout.xpopup_small_dialog);
                basePopupView.show();
                // The hint image ar_sf and the label text come from code. iv_image and tv_text
                // must exist in xpopup_small_dialog.
                ImageView iv_image = (ImageView) basePopupView.getRootView().findViewById(R.id.iv_image);
                iv_image.setImageResource(R.drawable.ar_sf);
                TextView tv_text = (TextView) basePopupView.getRootView().findViewById(R.id.tv_text);
                tv_text.setText("我知道了");
                // tv_text is the only close action wired in this handler, and its label comes from
                // code rather than from asConfirm().
                tv_text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        basePopupView.dismiss();
                    }
                });
            }
        });


        // Small square popup at 40% of the screen width, capped at 171.2 dp, which is half the
        // 342.4 dp used elsewhere. popupHeight and maxHeight equal the width values, so the popup
        // stays square. Dismissal on a touch outside and on the back key are both off.
        findViewById(R.id.button15).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int popupWidth = (int) (ScreenUtils.getScreenWidth() * 0.4);
                int maxWidth = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 171.2f);
                BasePopupView basePopupView = new XPopup.Builder(DialogActivity.this)
                        .popupWidth(popupWidth)
                        .maxWidth(maxWidth)
                        .popupHeight(popupWidth)
                        .maxHeight(maxWidth)
                        .autoOpenSoftInput(false)
                        .isDestroyOnDismiss(true)
                        .dismissOnTouchOutside(false)
                        .dismissOnBackPressed(false)
                        .asConfirm("", "", "取消", "我知道了", null, null, true, R.layout.xpopup_small_single_icon_dialog);
                basePopupView.show();
                ImageView iv_image = (ImageView) basePopupView.getRootView().findViewById(R.id.iv_image);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_image.getLayoutParams();
                // The icon is half the side: Math.min(432, about 514) / 2 = 216 px on a 1080 px,
                // 3× screen.
                layoutParams.width = Math.min(popupWidth, maxWidth) / 2;
                layoutParams.height = Math.min(popupWidth, maxWidth) / 2;
                iv_image.setLayoutParams(layoutParams);
                iv_image.setImageResource(R.drawable.account_cancel_success_icon);
                // new Handler() binds to the calling thread's looper, here the main thread, and
                // dismisses the popup 1000 ms later. Until then the lambda holds a reference to
                // the popup.
                new Handler().postDelayed(() -> basePopupView.dismiss(), 1000);
            }
        });

        // Progress popup the same square size as button15. It shows an animated CircleProgressView
        // and a text label that closes the popup.
        findViewById(R.id.button16).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int popupWidth = (int) (ScreenUtils.getScreenWidth() * 0.4);
                int maxWidth = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 171.2f);
                BasePopupView basePopupView = new XPopup.Builder(DialogActivity.this)
                        .autoOpenSoftInput(false)
                        .popupWidth(popupWidth)
                        .maxWidth(maxWidth)
                        .popupHeight(popupWidth)
                        .maxHeight(maxWidth)
                        .isDestroyOnDismiss(true)
                        .dismissOnTouchOutside(false)
                        .dismissOnBackPressed(false)
                        .asConfirm("", "", "取消", "我知道了", null, null, true, R.layout.xpopup_small_circle_progress_view);
                basePopupView.show();
                CircleProgressView circleProgress = (CircleProgressView) basePopupView.findViewById(R.id.circleProgress);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) circleProgress.getLayoutParams();
                // The ring is 45% of the side, (int)(432 × 0.45) = 194 px. Its top margin is 15 of
                // 150 units, 432 × 15 / 150 = 43 px; the 150-unit grid is half of the 300 used for
                // the large dialogs.
                layoutParams.width = (int) (Math.min(popupWidth, maxWidth) * 0.45);
                layoutParams.height = (int) (Math.min(popupWidth, maxWidth) * 0.45);
                layoutParams.topMargin = Math.min(popupWidth, maxWidth) * 15 / 150;
                circleProgress.setLayoutParams(layoutParams);
                circleProgress.setNormalColor(DialogActivity.this.getColor(R.color.dialog_progress_normal_color));
                // The four progress colors are passed as ARGB ints, all fully opaque with alpha
                // 0xFF, and the tick display is turned off.
                circleProgress.setProgressColor(0xFF6BC6EF, 0xFF3BAAFF, 0xFF3BAAFF, 0xFF6BC6EF);
                circleProgress.setShowTick(false);
                // The change listener closes the popup when the reported rate equals 100f. It is
                // registered before showAnimation so that it receives callbacks from the start of
                // the animation.
                circleProgress.setOnChangeListener(new CircleProgressView.OnChangeListener() {
                    @Override
                    public void onProgressChanged(float rate, float num) {
                        if (rate == 100f) {
                            basePopupView.dismiss();
                        }
                    }
                });
                circleProgress.showAnimation(100, 3000);
                // tv_text is a manual close control. It is 45% by 18% of the side, 194 × 77 px in
                // the example, its label is set in code, and a tap dismisses the popup.
                TextView textView = basePopupView.getRootView().findViewById(R.id.tv_text);
                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) textView.getLayoutParams();
                layoutParams1.topMargin = Math.min(popupWidth, maxWidth) * 15 / 150;
                layoutParams1.width = (int) (Math.min(popupWidth, maxWidth) * 0.45);
                layoutParams1.height = (int) (Math.min(popupWidth, maxWidth) * 0.18);
                textView.setLayoutParams(layoutParams1);
                textView.setText("取消");
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        basePopupView.dismiss();
                    }
                });

            }
        });


        // Shows a custom task-complete toast through XToastUtil with a remote avatar URL, a
        // display name, a message and the string 200. The -1 argument is passed through unchanged.
        findViewById(R.id.button17).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XToastUtil.showNormalCompleteTaskToast(DialogActivity.this, -1,
                        "https://gimg2.baidu.com/image_search/src=http%3A%2F%2Fhbimg.b0.upaiyun.com%2Fe2ea9db5f30af7687561ad5992ddf6bf82970730ef69-6yA96K_fw658&refer=http%3A%2F%2Fhbimg.b0.upaiyun.com&app=2002&size=f9999,10000&q=a80&n=0&g=0n&fmt=jpeg?sec=1648620434&t=96f531a35019deedd3f29b3b5bd43e14"
                        , "Iron Man", "完成了 任务点1任务点1任务点1", "200");
            }
        });
        findViewById(R.id.button18).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls XToastUtil.showNormalToast fifty times in one click with the same text.
                // How the fifty toasts overlap or queue is decided inside XToastUtil.
                for (int i = 0; i < 50; i++) {
                    XToastUtil.showNormalToast(DialogActivity.this, "这里是文字内容");
                }

            }
        });

        // Content-and-buttons card on a 300 × 161 grid, since 0.53667 is 161/300. In the 1080 px,
        // 3× example this gives a popup height of (int)(864 × 0.53667) = 463 px and a cap of 551
        // px.
        findViewById(R.id.button19).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int popupWidth = (int) (ScreenUtils.getScreenWidth() * 0.8);
                int maxWidth = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 342.4f);
                double v1 = 0.5366666666666667;
                int disableWidth = (int) (popupWidth * v1);
                int disableHeight = (int) (maxWidth * v1);
                ConfirmPopupView basePopupView = new XPopup.Builder(DialogActivity.this)
                        .popupWidth(popupWidth)
                        .maxWidth(maxWidth)
                        .popupHeight(disableWidth)
                        .maxHeight(disableHeight)
                        .autoOpenSoftInput(false)
                        .isDestroyOnDismiss(true)
                        .dismissOnTouchOutside(false)
                        .asConfirm("", "\u8fd9\u662f\u5185\u5bb9\u5185\u5bb9\u5185\u5bb9\u5185\u5bb9\u5185\u5bb9\u5185\u5bb9\u5185\u5bb9\u5185\u5bb9\u5185\u5bb9\u5185\u5bb9\u5185\u5bb9\u5185\u5bb9\u5185\u5bb9\u5185\u5bb9\u5185\u5bb9\u5185\u5bb9\u5185\u5bb9\u5185\u5bb9", "取消", "我知道了"
                                , new OnConfirmListener() {
                                    @Override
                                    public void onConfirm() {

                                    }
                                }, new com.lxj.xpopup.interfaces.OnCancelListener() {
                                    @Override
                                    public void onCancel() {

                                    }
                                }, true, R.layout.xpopup_common_content_button_dialog);
                basePopupView.show();
                RelativeLayout relativeLayout = (RelativeLayout) basePopupView.getRootView().findViewById(R.id.dialog_bac);
                relativeLayout.setBackgroundResource(R.drawable.xpopup_dialog_bac);

                TextView tv_content = (TextView) basePopupView.getRootView().findViewById(R.id.tv_content);
                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) tv_content.getLayoutParams();
                // Vertical sizes divide by 161: the top margin is 463 × 20 / 161 = 57 px and the
                // content height is 463 × 66 / 161 = 189 px. The side margins stay on the 300-unit
                // grid at 86 px.
                layoutParams1.topMargin = Math.min(disableWidth, disableHeight) * 20 / 161;
                layoutParams1.leftMargin = Math.min(popupWidth, maxWidth) * 30 / 300;
                layoutParams1.rightMargin = Math.min(popupWidth, maxWidth) * 30 / 300;
                layoutParams1.height = Math.min(disableWidth, disableHeight) * 66 / 161;
                tv_content.setLayoutParams(layoutParams1);

                LinearLayout bottomLl = (LinearLayout) basePopupView.getPopupContentView().findViewById(R.id.bottomLl);
                RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams) bottomLl.getLayoutParams();
                // The button row uses the same 68 + 165 + 68 unit split as button5. Its height is
                // 463 × 44 / 161 = 126 px and its bottom margin is 57 px.
                layoutParams4.leftMargin = Math.min(popupWidth, maxWidth) * 68 / 300;
                layoutParams4.rightMargin = Math.min(popupWidth, maxWidth) * 68 / 300;
                layoutParams4.bottomMargin = Math.min(disableWidth, disableHeight) * 20 / 161;
                layoutParams4.width = Math.min(popupWidth, maxWidth) * 165 / 300;
                layoutParams4.height = Math.min(disableWidth, disableHeight) * 44 / 161;
                layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                bottomLl.setLayoutParams(layoutParams4);
            }
        });
        // Content-only card that closes itself. popupHeight is (int)(864 × 0.25333) = 218 px in
        // the example, the TranslationAnimator from PopupUtils animates it, and dismissal on a
        // touch outside is off.
        findViewById(R.id.button20).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int popupWidth = (int) (ScreenUtils.getScreenWidth() * 0.8);
                int maxWidth = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 342.4f);
                // 0.2533… is 76/300. The scaled pair is passed to popupHeight() and maxHeight() only; the layout
                // edits below use the unscaled pair.
                double v1 = 0.2533333333333333;
                int disableWidth = (int) (popupWidth * v1);
                int disableHeight = (int) (maxWidth * v1);
                BasePopupView basePopupView = new XPopup.Builder(DialogActivity.this)
                        .autoOpenSoftInput(false)
                        .popupWidth(popupWidth)
                        .maxWidth(maxWidth)
                        .popupHeight(disableWidth)
                        .maxHeight(disableHeight)
                        .isDestroyOnDismiss(true)
                        .dismissOnTouchOutside(false)
                        .customAnimator(new PopupUtils.TranslationAnimator())
                        .asConfirm("", "这是内容内容内容内容内容内容", "取消", "我知道了", null, null, true, R.layout.xpopup_common_only_content_dialog);
                basePopupView.show();
                RelativeLayout relativeLayout = (RelativeLayout) basePopupView.getRootView().findViewById(R.id.dialog_bac);
                relativeLayout.setBackgroundResource(R.drawable.xpopup_dialog_bac);
                TextView tv_content = (TextView) basePopupView.getRootView().findViewById(R.id.tv_content);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tv_content.getLayoutParams();
                layoutParams.leftMargin = Math.min(popupWidth, maxWidth) * 30 / 300;
                layoutParams.rightMargin = Math.min(popupWidth, maxWidth) * 30 / 300;
                // The content is centered in its RelativeLayout parent with 86 px side margins.
                // The button row is set to GONE so it takes no space, and a Handler on the main
                // looper closes the popup after 1500 ms.
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                tv_content.setLayoutParams(layoutParams);

                LinearLayout bottomLl = (LinearLayout) basePopupView.getPopupContentView().findViewById(R.id.bottomLl);
                bottomLl.setVisibility(View.GONE);
                new Handler().postDelayed(() -> basePopupView.dismiss(), 1500);
            }
        });
        // Icon, content and button card on a 300 × 224 grid, since 0.74667 is 224/300. In the 1080
        // px, 3× example, popupHeight is (int)(864 × 0.74667) = 645 and maxHeight is 766; the
        // smaller, 645, drives every vertical size.
        findViewById(R.id.button21).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int popupWidth = (int) (ScreenUtils.getScreenWidth() * 0.8);
                int maxWidth = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 342.4f);
                double v1 = 0.7466666666666667;
                int disableWidth = (int) (popupWidth * v1);
                int disableHeight = (int) (maxWidth * v1);
                ConfirmPopupView basePopupView = new XPopup.Builder(DialogActivity.this)
                        .autoOpenSoftInput(false)
                        .popupWidth(popupWidth)
                        .maxWidth(maxWidth)
                        .popupHeight(disableWidth)
                        .maxHeight(disableHeight)
                        .isDestroyOnDismiss(true)
                        .dismissOnTouchOutside(false)
                        .asConfirm("", "+100", "取消", "我知道了"
                                , new OnConfirmListener() {
                                    @Override
                                    public void onConfirm() {

                                    }
                                }, new com.lxj.xpopup.interfaces.OnCancelListener() {
                                    @Override
                                    public void onCancel() {

                                    }
                                }, true, R.layout.xpopup_common_icon_content_button_dialog);
                basePopupView.show();
                RelativeLayout relativeLayout = (RelativeLayout) basePopupView.getRootView().findViewById(R.id.dialog_bac);
                relativeLayout.setBackgroundResource(R.drawable.xpopup_dialog_bac);
                ImageView imageView = basePopupView.getRootView().findViewById(R.id.image_iv);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                // The icon is square at 70 of 224 units, 645 × 70 / 224 = 201 px, and sits 71 px
                // below the top. Glide loads a local drawable resource into it.
                layoutParams.topMargin = Math.min(disableWidth, disableHeight) * 25 / 224;
                layoutParams.width = Math.min(disableWidth, disableHeight) * 70 / 224;
                layoutParams.height = Math.min(disableWidth, disableHeight) * 70 / 224;
                imageView.setLayoutParams(layoutParams);
                com.bumptech.glide.Glide.with(DialogActivity.this).load(R.drawable.account_cancel_success_icon).into(imageView);

                TextView tv_content = (TextView) basePopupView.getRootView().findViewById(R.id.tv_content);
                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) tv_content.getLayoutParams();
                // The content sits 57 px under the icon and is 126 px tall (44 units). The
                // vertical units used add up to 25 + 70 + 20 + 44 + 20 + 44 = 223 of 224.
                layoutParams1.topMargin = Math.min(disableWidth, disableHeight) * 20 / 224;
                layoutParams1.leftMargin = Math.min(popupWidth, maxWidth) * 30 / 300;
                layoutParams1.rightMargin = Math.min(popupWidth, maxWidth) * 30 / 300;
                layoutParams1.height = Math.min(disableWidth, disableHeight) * 44 / 224;
                tv_content.setLayoutParams(layoutParams1);

                LinearLayout bottomLl = (LinearLayout) basePopupView.getPopupContentView().findViewById(R.id.bottomLl);
                RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams) bottomLl.getLayoutParams();
                // Button row: 68-unit side margins around a 165-unit width. In the example it is
                // 126 px tall and sits 57 px above the bottom.
                layoutParams4.leftMargin = Math.min(popupWidth, maxWidth) * 68 / 300;
                layoutParams4.rightMargin = Math.min(popupWidth, maxWidth) * 68 / 300;
                layoutParams4.bottomMargin = Math.min(disableWidth, disableHeight) * 20 / 224;
                layoutParams4.width = Math.min(popupWidth, maxWidth) * 165 / 300;
                layoutParams4.height = Math.min(disableWidth, disableHeight) * 44 / 224;
                layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                bottomLl.setLayoutParams(layoutParams4);
            }
        });
        // Task-success card. xpopup_common_task_success_dialog must contain dialog_bac, image_iv,
        // tv_content and bottomLl, with the parent types the casts below expect.
        findViewById(R.id.button22).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int popupWidth = (int) (ScreenUtils.getScreenWidth() * 0.8);
                int maxWidth = com.lxj.xpopup.util.XPopupUtils.dp2px(DialogActivity.this, 342.4f);
                // Same sizes as button21; only the layout resource passed to asConfirm() differs.
                double v1 = 0.7466666666666667;
                int disableWidth = (int) (popupWidth * v1);
                int disableHeight = (int) (maxWidth * v1);
                ConfirmPopupView basePopupView = new XPopup.Builder(DialogActivity.this)
                        .autoOpenSoftInput(false)
                        .popupWidth(popupWidth)
                        .maxWidth(maxWidth)
                        .popupHeight(disableWidth)
                        .maxHeight(disableHeight)
                        .isDestroyOnDismiss(true)
                        .dismissOnTouchOutside(false)
                        .asConfirm("", "+100", "取消", "我知道了"
                                , new OnConfirmListener() {
                                    @Override
                                    public void onConfirm() {

                                    }
                                }, new com.lxj.xpopup.interfaces.OnCancelListener() {
                                    @Override
                                    public void onCancel() {

                                    }
                                }, true, R.layout.xpopup_common_task_success_dialog);
                // Everything after show() repeats button21 line for line, so any change to the
                // grid values has to be made in both handlers.
                basePopupView.show();
                RelativeLayout relativeLayout = (RelativeLayout) basePopupView.getRootView().findViewById(R.id.dialog_bac);
                relativeLayout.setBackgroundResource(R.drawable.xpopup_dialog_bac);
                ImageView imageView = basePopupView.getRootView().findViewById(R.id.image_iv);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                layoutParams.topMargin = Math.min(disableWidth, disableHeight) * 25 / 224;
                layoutParams.width = Math.min(disableWidth, disableHeight) * 70 / 224;
                layoutParams.height = Math.min(disableWidth, disableHeight) * 70 / 224;
                imageView.setLayoutParams(layoutParams);
                com.bumptech.glide.Glide.with(DialogActivity.this).load(R.drawable.account_cancel_success_icon).into(imageView);

                TextView tv_content = (TextView) basePopupView.getRootView().findViewById(R.id.tv_content);
                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) tv_content.getLayoutParams();
                layoutParams1.topMargin = Math.min(disableWidth, disableHeight) * 20 / 224;
                layoutParams1.leftMargin = Math.min(popupWidth, maxWidth) * 30 / 300;
                layoutParams1.rightMargin = Math.min(popupWidth, maxWidth) * 30 / 300;
                layoutParams1.height = Math.min(disableWidth, disableHeight) * 44 / 224;
                tv_content.setLayoutParams(layoutParams1);

                LinearLayout bottomLl = (LinearLayout) basePopupView.getPopupContentView().findViewById(R.id.bottomLl);
                RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams) bottomLl.getLayoutParams();
                layoutParams4.leftMargin = Math.min(popupWidth, maxWidth) * 68 / 300;
                layoutParams4.rightMargin = Math.min(popupWidth, maxWidth) * 68 / 300;
                layoutParams4.bottomMargin = Math.min(disableWidth, disableHeight) * 20 / 224;
                layoutParams4.width = Math.min(popupWidth, maxWidth) * 165 / 300;
                layoutParams4.height = Math.min(disableWidth, disableHeight) * 44 / 224;
                layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                bottomLl.setLayoutParams(layoutParams4);
            }
        });
    }
}
