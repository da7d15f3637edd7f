/*
 * Extends the standard Jzvd player view into a themed video screen whose behaviour is driven by a
 * CoverConfig and a trace flag read from MMKV in init. Surface taps pause or resume according to
 * that config, while the skip, replay and continue controls either restart the video or post a
 * ThemeVideoCompleteEvent on the default EventBus. When a video finishes, onCompletion either
 * posts that event at once or fades in a text or a continue button, depending on the jump-over
 * type. In free (non-trace) mode, changeUiToNormal and gotoNormalScreen apply skin images, text
 * styles and seek bar colours loaded through SkinResourceLoader.
 */
package cn.com.elnetor.app.itasktour.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.DrawableCompat;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.funbase.CoverConfig;
import cn.com.elnetor.app.itasktour.funbase.SkinBean;
import cn.com.elnetor.app.itasktour.funbase.ThemeVideoCompleteEvent;
import cn.com.elnetor.app.itasktour.util.AnimationHelper;
import cn.com.elnetor.app.itasktour.util.SkinResourceLoader;
import cn.jzvd.Jzvd;
import cn.jzvd.JZUtils;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.LogUtils;
import com.tencent.mmkv.MMKV;

import org.greenrobot.eventbus.EventBus;

public class JzvdStdTikTok extends cn.jzvd.JzvdStd {

    private FrameLayout surface_container;

    private View bottomBacView;//底部的背景view

    private SeekBar bottom_seek_progress;

    private TextView current;

    private TextView total;

    private RelativeLayout videoRl;//视频的控件

    private ImageView replayIv;

    private ImageView skipIv;

    private TextView screenTextTv;

    private RelativeLayout continueRl;

    private TextView continueBtn;

    //封面设置
    private CoverConfig coverConfig;

    //是否是跟踪视频，true是正太视频，false是自由的视频
    private boolean isTrace;

    /**
     * Counts onCompletion calls since the last onStatePlaying reset it to 0; only the call that
     * brings it to 1 does any work.
     */
    private int completionNumber;

    //是否需要显示暂停,跳转下一个视频以后不要显示
    private boolean isShowPauseFlag = true;

    //是否设置过SeekBar颜色
    private boolean isSetSeekBarColor;

    public JzvdStdTikTok(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JzvdStdTikTok(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dkplayer_layout_theme_show;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        surface_container = findViewById(R.id.surface_container);
        bottomBacView = findViewById(R.id.bottomBacView);
        bottom_seek_progress = findViewById(R.id.bottom_seek_progress);
        current = findViewById(R.id.current);
        total = findViewById(R.id.total);
        videoRl = findViewById(R.id.videoRl);
        replayIv = findViewById(R.id.replayIv);
        skipIv = findViewById(R.id.skipIv);
        screenTextTv = findViewById(R.id.screenTextTv);
        continueRl = findViewById(R.id.continueRl);
        continueBtn = findViewById(R.id.continueBtn);


        // The view itself handles these clicks, and onClick tells them apart by view id after the
        // base handler has run.
        surface_container.setOnClickListener(this);
        replayIv.setOnClickListener(this);
        skipIv.setOnClickListener(this);
        continueRl.setOnClickListener(this);

        //初始化的时候也需要刷新设置界面
        coverConfig = MMKV.mmkvWithID("themeShow").decodeParcelable("themeShow", CoverConfig.class);
        // isTrace defaults to true when nothing is stored. When no cover config is stored, the
        // layout margin is left untouched and an empty config (every setting 0) stands in for it.
        isTrace = MMKV.mmkvWithID("themeShow").decodeBool("themeIsTrace", true);

        if (coverConfig != null) {
            int videoShowType = coverConfig.getVideoShowType();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoRl.getLayoutParams();
            // Video show type 1 gets the larger top margin, ConvertUtils.dp2px(40); every other type gets
            // ConvertUtils.dp2px(20).
            if (videoShowType == 1) {
                params.topMargin = ConvertUtils.dp2px(40);
            } else {
                params.topMargin = ConvertUtils.dp2px(20);
            }
            videoRl.setLayoutParams(params);
        } else {
            // Every later read of coverConfig has no null check, so this empty instance keeps
            // those calls from failing when nothing is stored.
            coverConfig = new CoverConfig();
        }
    }

    @Override
    public void setAllControlsVisiblity(int topCon, int bottomCon, int startCon, int loadingCon, int posterCon, int clarityCon, int retryLayoutCon) {
        // After the base class sets its controls, a config with getVideoProcessBar() 0 hides the
        // time labels and seek bar again on every visibility change.
        super.setAllControlsVisiblity(topCon, bottomCon, startCon, loadingCon, posterCon, clarityCon, retryLayoutCon);
        //根据配置文件来设置进度条是否隐藏
        if (coverConfig.getVideoProcessBar() == 0) {//隐藏
            current.setVisibility(GONE);
            bottom_seek_progress.setVisibility(GONE);
            total.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first for every click, so base controls keep their default
        // behaviour and the surface, replay, skip and continue views get the extra handling below.
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.surface_container) {
            // All three jump-over types share one pause/resume rule: a playing video pauses only
            // when getVideoProcessBar() is 1, and a paused one always resumes. Types 1 and 2 first
            // check whether their end-of-video prompt is showing: with the text visible, a tap
            // posts the completion event; with the button visible, a surface tap does nothing.
            if (coverConfig.getJumpOverType() == 0) {//直接结束
                if (state == Jzvd.STATE_PLAYING) {//播放状态
                    if (coverConfig.getVideoProcessBar() == 1) {//暂停播放
                        Jzvd.goOnPlayOnPause();
                    }
                } else if (state == Jzvd.STATE_PAUSE) {//恢复播放
                    Jzvd.goOnPlayOnResume();
                }
            } else if (coverConfig.getJumpOverType() == 1) {//显示文本
                if (screenTextTv.getVisibility() == VISIBLE) {//此时文本正在显示，去继续
                    isShowPauseFlag = false;
                    EventBus.getDefault().post(new ThemeVideoCompleteEvent());
                } else {//文本没有显示，正常流程
                    if (state == Jzvd.STATE_PLAYING) {//播放状态
                        if (coverConfig.getVideoProcessBar() == 1) {//暂停播放
                            Jzvd.goOnPlayOnPause();
                        }
                    } else if (state == Jzvd.STATE_PAUSE) {//恢复播放
                        Jzvd.goOnPlayOnResume();
                    }
                }

            } else if (coverConfig.getJumpOverType() == 2) {//显示按钮
                if (continueRl.getVisibility() == VISIBLE) {//此时按钮正在显示
                    //不影响正常流程
                } else {//按钮没有显示，正常流程
                    if (state == Jzvd.STATE_PLAYING) {//播放状态
                        if (coverConfig.getVideoProcessBar() == 1) {//暂停播放
                            Jzvd.goOnPlayOnPause();
                        }
                    } else if (state == Jzvd.STATE_PAUSE) {//恢复播放
                        Jzvd.goOnPlayOnResume();
                    }
                }
            }

        } else if (i == R.id.continueRl) {
            // The visibility check ignores taps on the continue area while it is hidden, so it
            // only advances after onCompletion has shown it.
            if (continueRl.getVisibility() == VISIBLE) {
                isShowPauseFlag = false;
                EventBus.getDefault().post(new ThemeVideoCompleteEvent());
            }
        } else if (i == R.id.replayIv) {//重播
            // Goes through the overridden startVideo, so the saved position is cleared first and
            // replay begins from the start.
            startVideo();
        } else if (i == R.id.skipIv) {
            // Clearing isShowPauseFlag before posting keeps changeUiToPauseShow and onStatePause
            // from running the base pause handling once this view has moved on; nothing shown here
            // sets it back to true.
            isShowPauseFlag = false;
            EventBus.getDefault().post(new ThemeVideoCompleteEvent());
        }
    }

    /**
     * 只记录日志，不切换控件显示
     */
    @Override
    public void onClickUiToggle() {
        Log.i(TAG, "click blank  " + state + " ");

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //屏蔽滑动
        return false;
    }

    @Override
    public void startVideo() {
        // Resets state to 0 and stores a progress of 0 for the current URL before the base class
        // starts, so every start, including replay and error retry, begins at the beginning rather
        // than at a previously saved position.
        state = 0;
        JZUtils.saveProgress(getContext(), jzDataSource.getCurrentUrl(), 0);
        super.startVideo();

        Log.i(TAG, "startVideo");

    }

    @Override
    public void changeUiToNormal() {
        super.changeUiToNormal();
        // The back button stays hidden in the normal state whatever the base class set.
        backButton.setVisibility(GONE);
        if (!isTrace) {//如果是自由的界面，则刷新皮肤
            // Skin config is loaded again on each call, so this view picks up the current skin; in
            // trace mode none of this styling is applied.
            SkinBean skinBean = SkinResourceLoader.loadSkinConfig();
            SkinResourceLoader.setSkinImage(startButton, skinBean.getTaskUi().getMediaUi().getPlayIconPath());
            SkinResourceLoader.setSkinImage(fullscreenButton, skinBean.getTaskUi().getMediaUi().getScreenIconPath());
            SkinResourceLoader.applySkinText(current, skinBean.getTaskUi().getMediaUi().getProgress().getTimeText().getTextType(),
                    skinBean.getTaskUi().getMediaUi().getProgress().getTimeText().getTextColor());
            SkinResourceLoader.applySkinText(total, skinBean.getTaskUi().getMediaUi().getProgress().getTimeText().getTextType(),
                    skinBean.getTaskUi().getMediaUi().getProgress().getTimeText().getTextColor());
            SkinResourceLoader.applySkinText(continueBtn, skinBean.getCutoffPlotUi().getTextType(),
                    skinBean.getCutoffPlotUi().getTextColor());//继续按钮的自定义
            SkinResourceLoader.applySkinText(screenTextTv, skinBean.getCutoffPlotUi().getTextType(),
                    skinBean.getCutoffPlotUi().getTextColor());//文本的自定义
            SkinResourceLoader.setSkinBackground(continueRl, skinBean.getCutoffPlotUi().getVideoBtnPath());

            int skinId = MMKV.mmkvWithID("skin").decodeInt("skinId");
            // The thumb image path is the external "skin" files dir, then the stored skinId, then
            // "/UI_config" and the skin's button path; e.g. skinId 3 and path "/a.png" give
            // .../skin/3/UI_config/a.png. A missing or undecodable file makes decodeFile return
            // null and leaves the thumb unchanged.
            Bitmap resizedBitmap = BitmapFactory.decodeFile(getContext().getExternalFilesDir("skin").getPath() + "/" + skinId + "/UI_config" + skinBean.getTaskUi().getMediaUi().getProgress().getButton_controllerPath());
            if (resizedBitmap != null) {
                // The thumb is always scaled to 120 by 120 pixels, whatever the source size, with
                // filtering for smoother scaling.
                Bitmap bitmap = Bitmap.createScaledBitmap(resizedBitmap, 120, 120, true);
                BitmapDrawable drawable = new BitmapDrawable(bitmap);
                // A bitmap without density information is given the display metrics so the
                // drawable is sized for this screen.
                if (drawable.getBitmap().getDensity() == Bitmap.DENSITY_NONE) {
                    drawable.setTargetDensity(getContext().getResources().getDisplayMetrics());
                }

                bottom_seek_progress.setThumb(drawable);
            }

            // Colours are applied at most once per view because setSeekBar sets isSetSeekBarColor
            // after the first success.
            setSeekBar(bottom_seek_progress, skinBean);

        }

        //播放器核心按钮的显示逻辑
        if (coverConfig.coverSkip) {
            skipIv.setVisibility(VISIBLE);
        } else {
            skipIv.setVisibility(GONE);
        }
        // Skip and replay icons are recomputed on every return to the normal UI in both trace and
        // free mode, since each branch sets a visibility.
        if (coverConfig.getVideoReplay() == 1) {
            replayIv.setVisibility(VISIBLE);
        } else {
            replayIv.setVisibility(GONE);
        }

    }

    @Override
    public void changeUiToPreparing() {
        super.changeUiToPreparing();
    }

    @Override
    public void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
    }

    @Override
    public void changeUiToPlayingClear() {
        super.changeUiToPlayingClear();
    }

    @Override
    public void changeUiToPauseShow() {
        //跳转后不显示暂停界面
        if (isShowPauseFlag) {
            // Once isShowPauseFlag is false, the base pause UI never appears again on this view.
            super.changeUiToPauseShow();
        }
    }

    @Override
    public void changeUiToPauseClear() {
        super.changeUiToPauseClear();
    }

    @Override
    public void changeUiToComplete() {
        super.changeUiToComplete();

    }

    @Override
    public void changeUiToError() {
        super.changeUiToError();
    }

    @Override
    public void onInfo(int what, int extra) {
        super.onInfo(what, extra);
    }

    @Override
    public void onError(int what, int extra) {
        super.onError(what, extra);
        // An error with what equal to 200 is handled like a finished video: pause UI is blocked
        // and the completion event is posted. Any other code calls startVideo, which restarts
        // playback from the start.
        if (what == 200) {
            isShowPauseFlag = false;
            EventBus.getDefault().post(new ThemeVideoCompleteEvent());
        } else {
            startVideo();
        }

    }

    @Override
    public void onCompletion() {

        // super.onCompletion is not called, so the base completion handling does not run here. Two
        // calls in a row give counts 1 and 2, and only the first acts; onStatePlaying resets the
        // count for the next run.
        completionNumber = completionNumber + 1;

        if (completionNumber <= 1) {//避免重复两边onCompletion
            LogUtils.e("JZVD", state + "");
            startButton.setVisibility(GONE);
            // Type 0 advances at once; types 1 and 2 fade in their prompt over 1000 ms, and a
            // later surface or continue tap posts the event from onClick.
            int jumpOverType = coverConfig.getJumpOverType();
            if (jumpOverType == 0) {//直接跳过
                isShowPauseFlag = false;
                EventBus.getDefault().post(new ThemeVideoCompleteEvent());
            } else if (jumpOverType == 1) {//显示文本
                //文本显示
                screenTextTv.setText(coverConfig.getScreenText());
                // The animation starts before the view is made visible; onStatePlaying clears it
                // and hides the prompt again.
                Animation animation = AnimationHelper.createFadeAnimation(0f, 1f, 1000);
                screenTextTv.startAnimation(animation);
                screenTextTv.setVisibility(VISIBLE);
                bottomBacView.setVisibility(VISIBLE);

            } else if (jumpOverType == 2) {//显示按钮
                //按钮的文字显示
                continueBtn.setText(coverConfig.getScreenBtnText());
                Animation animation = AnimationHelper.createFadeAnimation(0f, 1f, 1000);
                continueRl.startAnimation(animation);
                continueRl.setVisibility(VISIBLE);

            }
        }

    }

    @Override
    public void onStateError() {
        super.onStateError();
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        LogUtils.e("JZVD", "Auto complete");

    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        super.onVideoSizeChanged(width, height);
    }

    @Override
    public void showWifiDialog() {

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // setVideoImageDisplayType is a static Jzvd call, so the setting is applied at the player
        // level on every size change of this view, not just for this instance.
        Jzvd.setVideoImageDisplayType(0);

    }

    @Override
    public void onStateNormal() {
        super.onStateNormal();
    }

    @Override
    public void onStatePause() {
        //tips: 仅仅重写方法而非禁用，并控制在何时不执行暂停逻辑
        if (isShowPauseFlag) {
            // Skipped once isShowPauseFlag is false, so a pause after a skip or completion leaves
            // the base pause handling out.
            super.onStatePause();
        }
        // Runs even when super.onStatePause is skipped, so with getVideoProcessBar() 0 the time
        // labels and seek bar stay hidden in either case.
        if (coverConfig.getVideoProcessBar() == 0) {//隐藏
            current.setVisibility(GONE);
            bottom_seek_progress.setVisibility(GONE);
            total.setVisibility(GONE);
        }

    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        // A new playing run removes any completion prompt, stopping its fade animation, and hides
        // the bottom background added with the text.
        bottomBacView.setVisibility(GONE);
        screenTextTv.clearAnimation();
        screenTextTv.setVisibility(GONE);
        continueRl.clearAnimation();
        continueRl.setVisibility(GONE);
        // Resetting here lets the next completion after a replay or restart be handled again.
        completionNumber = 0;


    }

    @Override
    public void onStatePreparing() {
        super.onStatePreparing();

    }

    @Override
    public void gotoFullscreen() {
        super.gotoFullscreen();
        Log.i(TAG, "goto Fullscreen");
    }

    @Override
    public void gotoNormalScreen() {
        super.gotoNormalScreen();
        Log.i(TAG, "quit Fullscreen");
        if (!isTrace) {
            // The fullscreen icon is re-skinned after leaving fullscreen in free mode, so it shows
            // the skin image again rather than the base default.
            SkinBean skinBean = SkinResourceLoader.loadSkinConfig();
            SkinResourceLoader.setSkinImage(fullscreenButton, skinBean.getTaskUi().getMediaUi().getScreenIconPath());
        }

    }

    @Override
    public void autoFullscreen(float x) {
        super.autoFullscreen(x);
        Log.i(TAG, "auto Fullscreen");
    }

    @Override
    public void setScreenFullscreen() {
        super.setScreenFullscreen();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        super.onStopTrackingTouch(seekBar);
        Log.i(TAG, "Seek position ");
    }

    private void setSeekBar(SeekBar seekBar, SkinBean skinBean){

        // Once colours are applied they are never reapplied on this view, even if the skin changes
        // later.
        if (isSetSeekBarColor){
            return;
        }
        // Get the progress drawable
        Drawable progressDrawable = seekBar.getProgressDrawable();

        // Check if the drawable is a layer list drawable
        if (progressDrawable instanceof LayerDrawable) {
            // Only a layer-list progress drawable is recoloured; any other type is left as is and
            // the flag stays false, so the next call tries again.
            LayerDrawable layerDrawable = (LayerDrawable) progressDrawable;

            // Get the number of layers in the layer list drawable
            int layerCount = layerDrawable.getNumberOfLayers();

            // Create an array to hold the updated layer drawables
            Drawable[] updatedDrawables = new Drawable[layerCount];

            // Iterate over the layers in the layer list drawable
            for (int i = 0; i < layerCount; i++) {
                Drawable originalDrawable = layerDrawable.getDrawable(i);

                // Determine the ID of the layer and update the color based on the requirements
                int layerId = layerDrawable.getId(i);
                // Played progress gets the skin's front colour and buffered progress its
                // background colour; Color.parseColor throws IllegalArgumentException for a string
                // it cannot parse.
                if (layerId == android.R.id.progress) {
                    // Update the color of the progress that has been played (front-most)
                    Drawable updatedDrawable = tintDrawable(originalDrawable, Color.parseColor(skinBean.getTaskUi().getMediaUi().getProgress().getFrontResourceColor()));
                    updatedDrawables[i] = updatedDrawable;
                } else if (layerId == android.R.id.secondaryProgress) {
                    // Update the color of the buffered progress (middle layer, if applicable)
                    Drawable updatedDrawable = tintDrawable(originalDrawable, Color.parseColor(skinBean.getTaskUi().getMediaUi().getProgress().getBacResourceColor()));
                    updatedDrawables[i] = updatedDrawable;
                } else {
                    // Keep the original drawable for any other layer
                    updatedDrawables[i] = originalDrawable;
                }
            }

            // Create a new layer list drawable with the updated layer drawables
            LayerDrawable updatedLayerDrawable = new LayerDrawable(updatedDrawables);

            // Copy each layer's id, gravity, size and insets
            for (int i = 0; i < layerCount; i++) {
                updatedLayerDrawable.setId(i, layerDrawable.getId(i));
                updatedLayerDrawable.setLayerGravity(i, layerDrawable.getLayerGravity(i));
                updatedLayerDrawable.setLayerWidth(i, layerDrawable.getLayerWidth(i));
                // Heights are capped at 2 pixels: a layer height of 10 becomes 2, while any value
                // of 2 or less, including a negative one, passes unchanged.
                updatedLayerDrawable.setLayerHeight(i, Math.min(layerDrawable.getLayerHeight(i), 2)); // Limit height
                updatedLayerDrawable.setLayerInsetLeft(i, layerDrawable.getLayerInsetLeft(i));
                updatedLayerDrawable.setLayerInsetRight(i, layerDrawable.getLayerInsetRight(i));
                updatedLayerDrawable.setLayerInsetTop(i, layerDrawable.getLayerInsetTop(i));
                updatedLayerDrawable.setLayerInsetBottom(i, layerDrawable.getLayerInsetBottom(i));
                updatedLayerDrawable.setLayerInsetStart(i, layerDrawable.getLayerInsetStart(i));
                updatedLayerDrawable.setLayerInsetEnd(i, layerDrawable.getLayerInsetEnd(i));
            }
            // Set the updated layer list drawable to the SeekBar
            seekBar.setProgressDrawable(updatedLayerDrawable);
            // Set only after the new drawable is installed, so a failed parse above leaves the
            // flag false.
            isSetSeekBarColor = true;
        }

    }

    public Drawable tintDrawable(@NonNull Drawable drawable, @ColorInt int color) {
        // mutate gives the wrapped drawable its own state, so the tint does not spread to other
        // drawables sharing the same resource.
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTint(wrappedDrawable, color);
        return wrappedDrawable;
    }


}
