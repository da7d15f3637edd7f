/*
 * Extends the JzvdStd video player for a task detail screen. It uses its own layout and restyles
 * the play button, fullscreen button, time labels and seek bar from the skin config whenever the
 * UI returns to normal. It sets the play icon again after a pause or completion. The seek bar
 * colors are applied once per instance behind a flag, while the thumb image is reloaded from the
 * active skin folder on every normal-state change. Video dimensions pick the fullscreen
 * orientation, and corner radii from XML attributes are applied in dispatchDraw by clipping the
 * canvas before the children draw.
 */
package cn.com.elnetor.app.itasktour.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.DrawableCompat;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.funbase.SkinBean;
import cn.com.elnetor.app.itasktour.util.SkinResourceLoader;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.tencent.mmkv.MMKV;

import java.math.BigDecimal;

import attrs.CommonSettingStyleables;

public class TaskDetailJzvdStd extends JzvdStd {
    private SeekBar bottom_seek_progress;

    /**
     * Becomes true after the first successful recolor in setSeekBar, so later changeUiToNormal
     * calls keep the tinted drawable. It stays false while the progress drawable is not a
     * LayerDrawable, so every call tries again.
     */
    private boolean isSetSeekBarColor;
    private TextView current,total;
    // 整体及四个角的弧度
    private int radius,leftTopRadius, rightTopRadius, rightBottomRadius, leftBottomRadius ;
    /**
     * A positive value overrides all four corner radii in dispatchDraw. A value of zero or less
     * falls back to the per-corner fields.
     */
    public void setRadius(int radius) {
        this.radius=radius;
        invalidate(); // 标记需要重绘
    }
    /**
     * This constructor skips initAttrs, so every radius stays 0 and dispatchDraw clips to a plain
     * rectangle until setRadius is called.
     */
    public TaskDetailJzvdStd(Context context) {
        super(context);
    }

    public TaskDetailJzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }


    @Override
    public int getLayoutId() {
        return R.layout.task_detail_video_layout; //自定义layout
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // These views come from task_detail_video_layout. current and total are only styled later,
        // in changeUiToNormal.
        bottom_seek_progress = (SeekBar) findViewById(R.id.bottom_seek_progress);
        current=findViewById(R.id.current);
        total=findViewById(R.id.total);
    }

    @Override
    public void setScreenFullscreen() {
        super.setScreenFullscreen();
    }

    @Override
    public void startVideo() {
        super.startVideo();
        Log.i("JZVD", "startVideo");
    }

    @Override
    public void onClickUiToggle() {
        super.onClickUiToggle();
        Log.i("JZVD", "click blank  " + state + " ");
        // Besides the base class toggling the controls, every blank-area tap also runs the
        // library's static goOnPlayOnPause.
        Jzvd.goOnPlayOnPause();
    }

    @Override
    public void changeUiToNormal() {
        super.changeUiToNormal();
        // The skin config is fetched on each call, so the icons, text styles and thumb follow
        // whatever loadSkinConfig returns at that moment.
        SkinBean skinBean = SkinResourceLoader.loadSkinConfig();
        // 设置播放按钮的Skin图片
        SkinResourceLoader.setSkinImage(startButton, skinBean.getTaskUi().getMediaUi().getPlayIconPath());

        // 更改放大按钮的图片
        SkinResourceLoader.setSkinImage(fullscreenButton, skinBean.getTaskUi().getMediaUi().getScreenIconPath());

        // 更改当前和总进度的文字样式
        SkinResourceLoader.applySkinText(current,skinBean.getTaskUi().getMediaUi().getProgress().getTimeText().getTextType(),skinBean.getTaskUi().getMediaUi().getProgress().getTimeText().getTextColor());
        SkinResourceLoader.applySkinText(total,skinBean.getTaskUi().getMediaUi().getProgress().getTimeText().getTextType(),skinBean.getTaskUi().getMediaUi().getProgress().getTimeText().getTextColor());
        // 更改进度条样式
        int activeId = MMKV.mmkvWithID("skin").decodeInt("skinId");
// 使用BitmapFactory.decodeFile()方法解码图像
        Bitmap bitmap = BitmapFactory.decodeFile(getContext().getExternalFilesDir("skin").getPath() + "/" + activeId + "/UI_config"+skinBean.getTaskUi().getMediaUi().getProgress().getButton_controllerPath());
        if (bitmap != null) {
// 调整位图大小
        int newWidth = 120; // 目标宽度
        int newHeight = 120; // 目标高度
        // Always scaled to 120x120 pixels with filtering, whatever the source size or screen
        // density.
        Bitmap qcBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(qcBitmap);
        // If the bitmap carries no density, the drawable is given the display's density.
        if (bitmapDrawable.getBitmap().getDensity() == Bitmap.DENSITY_NONE) {
            bitmapDrawable.setTargetDensity(getContext().getResources().getDisplayMetrics());
        }
        bottom_seek_progress.setThumb(bitmapDrawable);
        }
        // Runs even when no thumb bitmap was found. The color change inside it happens only once
        // per instance.
        setSeekBar(bottom_seek_progress,skinBean);
    }

    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
    }

    @Override
    public void changeUiToPreparing() {
        super.changeUiToPreparing();
    }

    @Override
    public void showWifiDialog() {
    }

    @Override
    public void gotoFullscreen() {
        super.gotoFullscreen();
        Log.i("JZVD", "goto Fullscreen");
    }

    @Override
    public void gotoNormalScreen() {
        super.gotoNormalScreen();
        Log.i("JZVD", "quit Fullscreen");
        SkinBean skinBean = SkinResourceLoader.loadSkinConfig();
        // Set after super, so the skin icon replaces whatever the base class shows while leaving
        // fullscreen.
        SkinResourceLoader.setSkinImage(fullscreenButton, skinBean.getTaskUi().getMediaUi().getScreenIconPath());
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
        SkinBean skinBean = SkinResourceLoader.loadSkinConfig();
        // 设置播放按钮的Skin图片
        SkinResourceLoader.setSkinImage(startButton, skinBean.getTaskUi().getMediaUi().getPlayIconPath());
    }

    @Override
    public void onStateError() {
        super.onStateError();
    }

    @Override
    public void onStateNormal() {
        super.onStateNormal();
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        Log.i("JZVD", "Auto complete");
    }

    @Override
    public void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
    }

    @Override
    public void changeUiToPauseShow() {
        super.changeUiToPauseShow();
    }

    @Override
    public void changeUiToError() {
        super.changeUiToError();
    }

    @Override
    public void changeUiToComplete() {
        super.changeUiToComplete();
    }

    @Override
    public void changeUiToPlayingClear() {
        super.changeUiToPlayingClear();
    }

    @Override
    public void changeUiToPauseClear() {
        super.changeUiToPauseClear();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.fullscreen) {
            Log.i("JZVD", "onClick: fullscreen button");
        } else if (i == R.id.start) {
            Log.i("JZVD", "onClick: start button");
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        super.onVideoSizeChanged(width, height);
        // Zero sizes are skipped, which avoids dividing by a zero height.
        if (width > 0 && height > 0) {
            BigDecimal temp1 = new BigDecimal(Double.toString(width));
            BigDecimal temp2 = new BigDecimal(Double.toString(height));
            // The aspect ratio is rounded half-up to two decimals. For example, 1920x1080 gives
            // 1.78 and leads to landscape. 1280x960 gives 1.33 and 1080x1920 gives 0.56, both
            // portrait. 1504x1000 rounds to 1.50 and stays portrait.
            double scanSize = temp1.divide(temp2, 2, BigDecimal.ROUND_HALF_UP).doubleValue();
            // Taken together, the branches pick landscape for any ratio above 1.5 and portrait for
            // anything at or below 1.5.
            if (scanSize > 2) {
                FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else if (scanSize <= 1.0) {
                FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else if (scanSize > 1 && scanSize <= 1.5) {
                FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else if (scanSize > 1.5 && scanSize <= 2) {
                FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Display type 0 is applied again after every size change, following the base class's own
        // handling.
        setVideoImageDisplayType(0);
    }

    @Override
    public void autoFullscreen(float x) {
        super.autoFullscreen(x);
        Log.i("JZVD", "auto Fullscreen");
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The base class result is discarded and false is always returned, so this listener never
        // reports the touch as consumed.
        super.onTouch(v, event);

        int id = v.getId();
        if (id == R.id.surface_container) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // mChangePosition and mChangeVolume are set by the base class's drag handling.
                    // Here they are only read for logging when the finger lifts.
                    if (mChangePosition) {
                        Log.i("JZVD", "Touch screen seek position");
                    }
                    if (mChangeVolume) {
                        Log.i("JZVD", "Touch screen change volume");
                    }
                    break;
            }
        }

        return false;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        super.onStopTrackingTouch(seekBar);
        Log.i("JZVD", "Seek position ");
    }

    @Override
    public void onCompletion() {
        super.onCompletion();
        SkinBean skinBean = SkinResourceLoader.loadSkinConfig();
        // Set after super so the skin play icon replaces the base class's completion-state icon.
        SkinResourceLoader.setSkinImage(startButton, skinBean.getTaskUi().getMediaUi().getPlayIconPath());
    }


    @Override
    public void onError(int what, int extra) {
        super.onError(what, extra);
    }

    @Override
    public void onInfo(int what, int extra) {
        super.onInfo(what, extra);
    }

    private void setSeekBar(SeekBar seekBar, SkinBean skinBean) {
        if (isSetSeekBarColor){
            return;
        }
        // Only a LayerDrawable is recolored. Any other progress drawable is left untouched and the
        // flag stays false.
        Drawable drawable = seekBar.getProgressDrawable();
        if (drawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) drawable;
            int numberOfLayers = layerDrawable.getNumberOfLayers(); // 获取LayerDrawable中的图层数量
            Drawable[] drawables = new Drawable[numberOfLayers];
            for (int i = 0; i < numberOfLayers; i++) {
                Drawable layer = layerDrawable.getDrawable(i);
                int id = layerDrawable.getId(i); // 获取图层的ID
                if (id == android.R.id.progress) {
                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // parse, so the skin colors must be in a form it accepts, such as "#RRGGBB".
                    int frontResourceColor = Color.parseColor(skinBean.getTaskUi().getMediaUi().getProgress().getFrontResourceColor());
                    drawables[i] = tintDrawable(layer, frontResourceColor);
                } else if (id == android.R.id.secondaryProgress) {
                    int bacResourceColor = Color.parseColor(skinBean.getTaskUi().getMediaUi().getProgress().getBacResourceColor());
                    drawables[i] = tintDrawable(layer, bacResourceColor);
                } else {
                    // Layers without the progress or secondaryProgress id, such as a background,
                    // are reused as they are.
                    drawables[i] = layer;
                }

            }

            // 创建新的LayerDrawable并设置给SeekBar
            LayerDrawable newLayerDrawable = new LayerDrawable(drawables);
            for (int i = 0; i < numberOfLayers; i++) {
                int id = layerDrawable.getId(i); // 获取图层的ID
                newLayerDrawable.setId(i, id); // 设置新的LayerDrawable中图层的ID
                newLayerDrawable.setLayerGravity(i, layerDrawable.getLayerGravity(i)); // 设置新的LayerDrawable中图层的重力
                newLayerDrawable.setLayerWidth(i, layerDrawable.getLayerWidth(i)); // 设置新的LayerDrawable中图层的宽度
                // Layer height is capped at 2 pixels, so a height of 48 becomes 2, while a smaller
                // value is kept.
                newLayerDrawable.setLayerHeight(i, (int) Math.min(layerDrawable.getLayerHeight(i), 2)); // 设置新的LayerDrawable中图层的高度
                newLayerDrawable.setLayerInsetLeft(i, layerDrawable.getLayerInsetLeft(i)); // 设置新的LayerDrawable中图层的左内边距
                newLayerDrawable.setLayerInsetRight(i, layerDrawable.getLayerInsetRight(i)); // 设置新的LayerDrawable中图层的右内边距
                newLayerDrawable.setLayerInsetTop(i, layerDrawable.getLayerInsetTop(i)); // 设置新的LayerDrawable中图层的顶部内边距
                newLayerDrawable.setLayerInsetBottom(i, layerDrawable.getLayerInsetBottom(i)); // 设置新的LayerDrawable中图层的底部内边距
                newLayerDrawable.setLayerInsetStart(i, layerDrawable.getLayerInsetStart(i)); // 设置新的LayerDrawable中图层的起始内边距
                newLayerDrawable.setLayerInsetEnd(i, layerDrawable.getLayerInsetEnd(i)); // 设置新的LayerDrawable中图层的结束内边距
            }

            // 设置新的LayerDrawable到SeekBar
            seekBar.setProgressDrawable(newLayerDrawable);
            isSetSeekBarColor = true;
        }

    }
    /**
     * The drawable is wrapped and then mutated before tinting, so the tint is not shared with
     * other drawables built from the same resource. The mutated drawable is returned and must be
     * used in place of the input.
     */
    public Drawable tintDrawable(@NonNull Drawable drawable, @ColorInt int color) {
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        Drawable mutableDrawable = wrappedDrawable.mutate();
        DrawableCompat.setTint(mutableDrawable, color);
        return mutableDrawable;
    }
    // Round
    void initAttrs(Context context, AttributeSet attrs) {
        // Values are read by position in the JzvdStdRound styleable array, and 0 is the default
        // for any attribute that is not set. Reordering that array would shift which value lands
        // in which field.
        TypedArray a = context.obtainStyledAttributes(attrs, CommonSettingStyleables.JzvdStdRound);
        radius = a.getDimensionPixelSize(2, 0);
        leftTopRadius = a.getDimensionPixelSize(1, 0);
        rightTopRadius = a.getDimensionPixelSize(4, 0);
        rightBottomRadius = a.getDimensionPixelSize(3, 0);
        leftBottomRadius = a.getDimensionPixelSize(0, 0);
        a.recycle();
    }
    @Override
    protected void dispatchDraw(Canvas canvas) {
        Path path = new Path();
        // A positive radius rounds all four corners equally and ignores the per-corner values.
        if (radius > 0) {
            RectF rectF = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
            path.addRoundRect(rectF, radius, radius, Path.Direction.CW);
        } else {
            RectF rectF = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
            // Each corner gets an x and y radius pair, in the order top-left, top-right,
            // bottom-right, bottom-left.
            float[] roundRect = new float[]{
                    leftTopRadius, leftTopRadius,
                    rightTopRadius, rightTopRadius,
                    rightBottomRadius, rightBottomRadius,
                    leftBottomRadius, leftBottomRadius
            };
            path.addRoundRect(rectF, roundRect, Path.Direction.CW);
            // The anti-aliasing filter is installed only in the per-corner branch. A uniform
            // radius is clipped without it.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG)); // 设置抗锯齿, 这行代码可以处理安卓边缘锯齿现象
        }
        // The canvas is clipped before super.dispatchDraw, so every child view, including the
        // video surface container, is drawn inside the rounded shape.
        canvas.clipPath(path);  // 裁剪canvas
        super.dispatchDraw(canvas);
    }
}
