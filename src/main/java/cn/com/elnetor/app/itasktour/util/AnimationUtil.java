/*
 * Static helpers that build view animations, measured against the view's own size except in
 * shrinkOut, which uses the parent's. Helpers that show a view go through appear(), which clears
 * any running animation and makes the view visible before starting. Helpers that hide a view go
 * through disappear(), which sets GONE only when the animation ends. leftOutRelativeSelf and
 * leftInRelativeSelf use fillAfter so the view stays drawn at the end position. The get* methods
 * return configured animations without starting them.
 */
package cn.com.elnetor.app.itasktour.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * 界面元素的出现、消失动画。出现的动画开始前把视图设为可见，消失的动画结束后把视图设为 GONE。
 */
public class AnimationUtil {

    /**
     * Milliseconds, used by the helpers that take no duration argument.
     */
    private static final int DEFAULT_DURATION = 300;

    /**
     * Called once when the parameterised downIn slide finishes.
     */
    public interface OnCustomAnmiationEnd {
        void onAnmiationEnd();
    }

    /**
     * Adapts a Runnable to the three-method listener; only the end event does anything.
     */
    private static Animation.AnimationListener endListener(final Runnable end) {
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                end.run();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
    }

    private static void appear(View view, Animation animation) {
        // Stops any running animation first; visibility is set before starting so the view is
        // drawn during the animation.
        view.clearAnimation();
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }

    private static void disappear(final View view, Animation animation) {
        view.clearAnimation();
        // Replaces any listener already on the animation, and GONE is set only after the animation
        // ends.
        animation.setAnimationListener(endListener(() -> view.setVisibility(View.GONE)));
        view.startAnimation(animation);
    }

    /**
     * 从下方滑入。
     */
    public static void downIn(View view) {
        // Y goes from 1 to 0 of the view's height: a 200 px view starts 200 px below its place and
        // ends in position.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(DEFAULT_DURATION);
        appear(view, animation);
    }

    /**
     * 从下方 fromYRatio 倍自身高度处滑入，delay 毫秒后开始，结束时通知 end（可为 null）。
     */
    public static void downIn(View view, int duration, int delay, final OnCustomAnmiationEnd end, float fromYRatio) {
        // With fromYRatio 0.5, a 200 px view starts 100 px below its place.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromYRatio, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(duration);
        animation.setStartOffset(delay);
        // Motion slows toward the end.
        animation.setInterpolator(new DecelerateInterpolator());
        // A null end leaves no listener on the animation.
        if (end != null) {
            animation.setAnimationListener(endListener(end::onAnmiationEnd));
        }
        appear(view, animation);
    }

    /**
     * 向下滑出。
     */
    public static void downOut(View view) {
        // Moves down by the view's full height, then the view becomes GONE.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1f);
        animation.setDuration(DEFAULT_DURATION);
        disappear(view, animation);
    }

    /**
     * 向右滑出。
     */
    public static void rightOut(View view) {
        // Moves right by the view's full width, then the view becomes GONE.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(DEFAULT_DURATION);
        disappear(view, animation);
    }

    /**
     * 向左移出 ratio 倍自身宽度并停在那里（视图仍可见，用于收起侧边按钮）。
     */
    public static void leftOutRelativeSelf(View view, float ratio) {
        // Ratio 0.8 on a 100 px view shifts it 80 px left; this starts the animation directly, so
        // visibility is untouched, and fillAfter moves only the drawing, not the layout position
        // or touch area.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -ratio,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(DEFAULT_DURATION);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    /**
     * leftOutRelativeSelf 的反向：从左侧 ratio 倍自身宽度处移回原位。
     */
    public static void leftInRelativeSelf(View view, float ratio) {
        // Starts at -ratio widths and returns to 0; it goes through appear, so the view is made
        // visible first.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -ratio, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(DEFAULT_DURATION);
        animation.setFillAfter(true);
        appear(view, animation);
    }

    /**
     * 从底边中点放大展开。
     */
    public static void shrinkIn(View view, int duration) {
        // Pivot at the horizontal centre and bottom edge, scaling from nothing to full size.
        ScaleAnimation animation = new ScaleAnimation(0f, 1f, 0f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1f);
        animation.setDuration(duration);
        appear(view, animation);
    }

    /**
     * 向底边中点缩小收起。
     */
    public static void stretchOut(View view, int duration) {
        // Reverse of shrinkIn, after which the view becomes GONE.
        ScaleAnimation animation = new ScaleAnimation(1f, 0f, 1f, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1f);
        animation.setDuration(duration);
        disappear(view, animation);
    }

    /**
     * 缩小收起到屏幕上的一点，位置为屏幕宽高的比例。
     */
    public static void shrinkOut(View view, float pivotXRatio, float pivotYRatio, int duration) {
        // Pivot values are fractions of the parent's width and height, unlike the other helpers,
        // which use the view's own size.
        ScaleAnimation animation = new ScaleAnimation(1f, 0f, 1f, 0f,
                Animation.RELATIVE_TO_PARENT, pivotXRatio, Animation.RELATIVE_TO_PARENT, pivotYRatio);
        animation.setDuration(duration);
        disappear(view, animation);
    }

    /**
     * 背景透明度渐变到 toAlpha（0 到 1）。
     */
    public static void bgAlpha(View view, int duration, float toAlpha) {
        // Uses ViewPropertyAnimator, which changes the view's real alpha; it stays at toAlpha
        // afterwards and its visibility is not changed.
        view.animate().alpha(toAlpha).setDuration(duration).start();
    }

    /**
     * Grows from the centre; the caller must start it.
     */
    public static ScaleAnimation getZoomInAnimation(int duration) {
        ScaleAnimation animation = new ScaleAnimation(0f, 1f, 0f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(duration);
        return animation;
    }

    /**
     * One full turn around the centre, with no repeat set.
     */
    public static RotateAnimation getRotateAnimation(int duration) {
        RotateAnimation animation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(duration);
        return animation;
    }

    /**
     * Fades from transparent to opaque.
     */
    public static AlphaAnimation getAlphaAnimation(int duration) {
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(duration);
        return animation;
    }
}
