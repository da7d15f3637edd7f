/*
 * Extends the standard Jzvd player view for audio playback: it inflates its own layout, shows an
 * AudioWaveLineView animation while playback runs and clips everything it draws to a rounded
 * rectangle. Each playback-state callback first lets the base class update its controls, then
 * starts, stops, shows or hides the wave view, so the wave follows the state changes the base
 * class drives. Corner radii come from XML attributes in the two-argument constructor or from the
 * setters, and dispatchDraw reads them on every draw pass. Fullscreen clicks are ignored, and
 * poster clicks during playback only toggle the controls.
 */
package cn.com.elnetor.app.itasktour.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.view.waveview.AudioWaveLineView;
import cn.jzvd.Jzvd;

import com.blankj.utilcode.util.LogUtils;

import attrs.CommonSettingStyleables;

public class JzvdStdMp3 extends cn.jzvd.JzvdStd {

    /**
     * Looked up in init from the custom layout; every state callback checks it for null because
     * findViewById returns null when the inflated layout lacks that id.
     */
    public AudioWaveLineView waveLineView;

    public JzvdStdMp3(Context context) {
        super(context);
    }

    /**
     * Only this constructor reads the XML corner attributes; a view built with the one-argument
     * constructor keeps all radii at 0 until a setter is called.
     */
    public JzvdStdMp3(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context,attrs);
    }
    @Override
    public int getLayoutId() {
        return R.layout.jz_layout_standard_mp3;
    }

    public AudioWaveLineView getWaveLineView() {
        return waveLineView;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // Runs after super.init has inflated the layout from getLayoutId, so the wave view can be
        // found here.
        waveLineView=findViewById(R.id.waveLineView);
    }

    @Override
    public void changeUiToNormal() {
        super.changeUiToNormal();
        // Applied on every return to the normal state, replacing whatever background the poster
        // had before.
        posterImageView.setBackgroundResource(R.drawable.jz_layout_standard_mp3_bac);
    }

    @Override
    public void changeUiToPreparing() {
        super.changeUiToPreparing();
    }

    @Override
    public void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
        // Each playing and pause variant forces the poster visible after the base class has set up
        // its controls.
        posterImageView.setVisibility(VISIBLE);
    }

    @Override
    public void changeUiToPlayingClear() {
        super.changeUiToPlayingClear();
        posterImageView.setVisibility(VISIBLE);
    }

    @Override
    public void changeUiToPauseShow() {
        super.changeUiToPauseShow();
        posterImageView.setVisibility(VISIBLE);
    }

    @Override
    public void changeUiToPauseClear() {
        super.changeUiToPauseClear();
        posterImageView.setVisibility(VISIBLE);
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
    public void onClick(View v) {
        int i = v.getId();
        // While playing or paused, a poster tap only toggles the control overlay and returns, so
        // the base click handling for the poster is skipped; in any other state it falls through
        // to super.
        if (i == R.id.poster) {
            if (state == Jzvd.STATE_PLAYING || state == Jzvd.STATE_PAUSE) {
                onClickUiToggle();
                return;
            }
        }
        if (i == R.id.fullscreen) {
            //不响应全屏
        } else {
            // Every id except the fullscreen button reaches the base handler, including poster
            // taps outside playing and paused states.
            super.onClick(v);
        }
    }

    @Override
    public void onStateNormal() {
        super.onStateNormal();

        LogUtils.e("onStateNormal");
    }

    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
        LogUtils.e("onStatePreparing");

        // The base loading spinner is hidden, and the wave is stopped, paused and hidden until
        // onStatePlaying shows it again; pause, error, auto-complete and URL change do the same.
        loadingProgressBar.setVisibility(GONE);
        if(waveLineView!=null){
            waveLineView.stopAnim();
            waveLineView.onPause();
            waveLineView.setVisibility(GONE);
        }
    }

    @Override
    public void onStatePreparingPlaying() {
        super.onStatePreparingPlaying();
        loadingProgressBar.setVisibility(GONE);
        LogUtils.e("onStatePreparingPlaying");

    }

    @Override
    public void onStatePreparingChangeUrl() {
        super.onStatePreparingChangeUrl();
        LogUtils.e("onStatePreparingChangeUrl");
        if(waveLineView!=null){
            waveLineView.stopAnim();
            waveLineView.onPause();
            waveLineView.setVisibility(GONE);
        }
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        LogUtils.e("onStatePlaying");

        if(waveLineView!=null){
            waveLineView.setVisibility(VISIBLE);
            // The isRunning check stops a second start when playback resumes while the animation
            // is already running, as after startVideo has started it.
            if(!waveLineView.isRunning()) {
                waveLineView.startAnim();
                waveLineView.onResume();
            }
        }
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
        LogUtils.e("onStatePause");

        if(waveLineView!=null){
            waveLineView.stopAnim();
            waveLineView.onPause();
            waveLineView.setVisibility(GONE);
        }
    }

    @Override
    public void onStateError() {
        super.onStateError();
        LogUtils.e("onStateError");

        if(waveLineView!=null){
            waveLineView.stopAnim();
            waveLineView.onPause();
            waveLineView.setVisibility(GONE);
        }
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        LogUtils.e("onStateAutoComplete");

        if(waveLineView!=null){
            waveLineView.stopAnim();
            waveLineView.onPause();
            waveLineView.setVisibility(GONE);
        }
    }

    @Override
    public void startVideo() {

        super.startVideo();
        LogUtils.e("startVideo");

        // The wave becomes visible and starts as soon as playback is requested, before the player
        // reports the playing state.
        if(waveLineView!=null){
            waveLineView.setVisibility(VISIBLE);
            if(!waveLineView.isRunning()) {
                waveLineView.startAnim();
            }

        };
    }

    /**
     * Pixel sizes from getDimensionPixelSize; radius takes priority over the four per-corner
     * values whenever it is above 0.
     */
    private int radius, leftTopRadius, rightTopRadius, rightBottomRadius, leftBottomRadius;

    void initAttrs(Context context, AttributeSet attrs) {
        // The attributes are read by index into the JzvdStdRound array: index 2 feeds radius, 1
        // top-left, 4 top-right, 3 bottom-right and 0 bottom-left, each defaulting to 0 when not
        // set in XML.
        TypedArray a = context.obtainStyledAttributes(attrs, CommonSettingStyleables.JzvdStdRound);
        // 获取每个属性的值，在布局文件中指定的值就会放入TypedArray中，通过获取每一个指定的index的值获取指定属性值
        radius = a.getDimensionPixelSize(2, 0);
        leftTopRadius = a.getDimensionPixelSize(1, 0);
        rightTopRadius = a.getDimensionPixelSize(4, 0);
        rightBottomRadius = a.getDimensionPixelSize(3, 0);
        leftBottomRadius = a.getDimensionPixelSize(0, 0);
        a.recycle();
    }

    /**
     * 画圆角
     *
     * @param canvas
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        Path path = new Path();
        // A positive radius rounds all four corners alike; with radius 0 the per-corner values are
        // used, and if they are all 0 too the path is a plain rectangle, so the clip covers the
        // full bounds.
        if (radius > 0) {
            RectF rectF = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
            path.addRoundRect(rectF, radius, radius, Path.Direction.CW);
        } else {
            RectF rectF = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
            // addRoundRect takes x and y radii in pairs in the order top-left, top-right,
            // bottom-right, bottom-left, so each corner value appears twice; e.g. top-left 12
            // gives {12, 12, ...}.
            float[] radiusArray = new float[]{leftTopRadius, leftTopRadius, rightTopRadius,
                    rightTopRadius, rightBottomRadius, rightBottomRadius, leftBottomRadius,
                    leftBottomRadius};
            path.addRoundRect(rectF, radiusArray, Path.Direction.CW);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        }
        // Clipping before super.dispatchDraw limits every child, including the video surface and
        // poster, to the rounded shape.
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
    }

    /**
     * Each setter calls invalidate, so the next draw pass rebuilds the clip path with the new
     * value.
     */
    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    public void setLeftTopRadius(int leftTopRadius) {
        this.leftTopRadius = leftTopRadius;
        invalidate();
    }

    public void setRightTopRadius(int rightTopRadius) {
        this.rightTopRadius = rightTopRadius;
        invalidate();
    }

    public void setRightBottomRadius(int rightBottomRadius) {
        this.rightBottomRadius = rightBottomRadius;
        invalidate();
    }

    public void setLeftBottomRadius(int leftBottomRadius) {
        this.leftBottomRadius = leftBottomRadius;
        invalidate();
    }


}
