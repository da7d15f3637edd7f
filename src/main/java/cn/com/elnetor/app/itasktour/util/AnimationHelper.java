/*
 * Builds view animations for the app's screens and, for many of them, starts them. Methods whose
 * names start with create only configure and return an Animation, which the caller must start. The
 * other methods start the animation on the given view at once, and most of them also set the
 * view's visibility in the same call rather than when the animation ends. Helpers that take an
 * OnAnimationEndListener call it once when the animation or set finishes, and they accept null.
 * Nothing is kept between calls, so each call builds new animation objects.
 */
package cn.com.elnetor.app.itasktour.util;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationHelper {

    /**
     * Runs forever: each 1000 ms cycle lifts the view 200 px while fading it from opaque to clear,
     * then jumps back and starts again. The set is built with shareInterpolator false, so the
     * translation keeps its accelerating curve and the fade keeps the default one. Context is only
     * used to load that interpolator.
     */
    public static void startFloatingFade(Context context,View sizeText) {
        final AnimationSet animation = new AnimationSet(false);
        final Animation  translateAnimation = new TranslateAnimation(
                Animation.ABSOLUTE,0,
                Animation.ABSOLUTE,0,
                Animation.ABSOLUTE,0,
                Animation.ABSOLUTE,-200);
        translateAnimation.setRepeatCount(Animation.INFINITE);
        translateAnimation.setDuration(1000);
        translateAnimation.setRepeatMode(Animation.RESTART);
        translateAnimation.setInterpolator(AnimationUtils.loadInterpolator(context,android.R.anim.accelerate_interpolator));

        AlphaAnimation alphaAnimationFadeOut = new AlphaAnimation(1f,0f);
        alphaAnimationFadeOut.setRepeatCount(Animation.INFINITE);
        alphaAnimationFadeOut.setRepeatMode(Animation.RESTART);
        alphaAnimationFadeOut.setDuration(1000);
        // Both children have the same duration and repeat settings, so the rise and the fade stay
        // in step on every cycle.
        animation.addAnimation(alphaAnimationFadeOut);
        animation.addAnimation(translateAnimation);
        sizeText.startAnimation(animation);
    }

    /**
     * Scales around the view's centre. A repeat count of 1 with REVERSE plays the scale forward
     * and then back once, so the pulse lasts twice the given duration and ends at fromScale.
     */
    public static Animation createScalePulse(float fromScale, float toScale, int duration) {
        Animation anim = new ScaleAnimation(fromScale, toScale, fromScale, toScale, 
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(duration);
        anim.setRepeatCount(1);
        anim.setRepeatMode(Animation.REVERSE);
        return anim;
    }
    
    /**
     * fillAfter keeps the final alpha once the animation ends, so a fade to 0 leaves the view
     * drawn invisible. The view's visibility flag is not changed.
     */
    public static Animation createFadeAnimation(float fromAlpha, float toAlpha, int duration) {
        Animation anim = new AlphaAnimation(fromAlpha, toAlpha);
        anim.setDuration(duration);
        anim.setFillAfter(true);
        return anim;
    }

    /**
     * The start offset of -1.0 relative to self is one full view height above the resting place.
     * The view is moved from there down to its layout position after the given delay.
     */
    public static void slideInFromTop(View view, int duration, int delay) {
        Animation slideInAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        slideInAnimation.setDuration(duration);
        slideInAnimation.setStartOffset(delay);
        slideInAnimation.setInterpolator(new DecelerateInterpolator());
        view.startAnimation(slideInAnimation);
        // Visibility is set right after the animation is started, not when it ends.
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Mirror of slideInFromTop: the view moves from its place up by one full height.
     */
    public static void slideOutToTop(View view, int duration, int delay) {
        Animation slideOutAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f);
        slideOutAnimation.setDuration(duration);
        slideOutAnimation.setStartOffset(delay);
        slideOutAnimation.setInterpolator(new DecelerateInterpolator());
        view.startAnimation(slideOutAnimation);
        // GONE is applied in the same call that starts the slide, not after the slide ends.
        view.setVisibility(View.GONE);
    }

    /**
     * The given duration is split in half with integer division, so each grow or shrink half takes
     * duration / 2. For example, 301 gives 150 ms per half, about a 300 ms full cycle. The repeat
     * is INFINITE, so the pulse runs until the caller cancels it.
     */
    public static Animation createScalePulseHalf(float fromScale, float toScale, int duration) {
        Animation anim = new ScaleAnimation(
            fromScale, toScale, fromScale, toScale,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        );
        anim.setDuration(duration / 2);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        return anim;
    }


    /**
     * Callback that the listener-based helpers below call once, when their animation or set ends.
     */
    public interface OnAnimationEndListener {
        void onAnmiationEnd();
    }

    /**
     * ObjectAnimator changes the view's real alpha property, from its current value to the target
     * value. Visibility is decided at once by an exact comparison: only 0f gives GONE, and any
     * other value, 0.01 included, gives VISIBLE.
     */
    public static void animateAlpha(final View view, int duration, float alpha) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", alpha);
        animator.setDuration(duration);
        animator.start();
        if (alpha == 0f)   view.setVisibility(View.GONE);
        else view.setVisibility(View.VISIBLE);
    }

    /**
     * Starts one view height below the resting place (1.0 relative to self) and ends in place. It
     * is only returned: nothing is started and no visibility is changed.
     */
    public static Animation createSlideInFromBottomWithListener(int duration, final OnAnimationEndListener listener) {
        Animation slideAnimation = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 1.0f,
            Animation.RELATIVE_TO_SELF, 0.0f
        );
        slideAnimation.setDuration(duration);
        slideAnimation.setInterpolator(new DecelerateInterpolator());
        slideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The null check lets callers pass no listener.
                if (listener != null) {
                    listener.onAnmiationEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                
            }
        });
        return slideAnimation;
    }

    /**
     * 从底部滑入（默认动画）
     * @param view 需要执行动画的View
     */
    public static void slideInFromBottomDefault(View view) {
        // Defaults are 300 ms with no delay. Every bottom slide-in goes through
        // slideInFromBottomDelayed and slideInFromBottomWithListener, and ends in
        // slideInFromOffsetWithListener with an offset of 1f.
        slideInFromBottomDelayed(view, 300, 0);
    }

    /**
     * 从底部滑入（带延迟）
     * @param view 需要执行动画的View
     * @param duration 动画时长
     * @param delay 延迟时间
     */
    public static void slideInFromBottomDelayed(View view, int duration, int delay) {
        slideInFromBottomWithListener(view, duration, delay, null);
    }

    /**
     * 从底部滑入（带监听器）
     * @param view 需要执行动画的View
     * @param duration 动画时长
     * @param delay 延迟时间
     * @param listener 动画结束监听器
     */
    public static void slideInFromBottomWithListener(View view, int duration, int delay, OnAnimationEndListener listener) {
        // An offset of 1f is one full view height below the final position.
        slideInFromOffsetWithListener(view, duration, delay, listener, 1f);
    }

    /**
     * The startOffset parameter is a fraction of the view's own height to start from. For example,
     * 0.5 starts half a height below the final place and -1 starts one height above. The delay,
     * not this parameter, is what goes to setStartOffset.
     */
    public static void slideInFromOffsetWithListener(View view,  int duration, int delay, OnAnimationEndListener listener,float startOffset ) {
        Animation slideAnimation = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, startOffset,
            Animation.RELATIVE_TO_SELF, 0.0f
        );
        slideAnimation.setDuration(duration);
        // setStartOffset here is a time delay in milliseconds.
        slideAnimation.setStartOffset(delay);
        slideAnimation.setInterpolator(new DecelerateInterpolator());
        slideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (listener != null) {
                    listener.onAnmiationEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                
            }
        });
        
        view.startAnimation(slideAnimation);
        // The view is made visible as soon as the animation is scheduled, even when a delay is
        // set.
        view.setVisibility(View.VISIBLE);
    }

    public static void slideInFromBottomWithDuration(View view, int duration, OnAnimationEndListener listener) {
        // Same slide as slideInFromBottomWithListener, with no delay.
        slideInFromBottomWithListener(view, duration, 0, listener);
    }

    /**
     * Moves from the view's place down by one full height, with an accelerate-decelerate curve.
     * There is no fillAfter, so the view is drawn back in place after the end unless the caller
     * hides it.
     */
    public static Animation createSlideDownAnimation(int duration) {
        Animation slideDownAnimation = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 1.0f
        );
        slideDownAnimation.setDuration(duration);
        slideDownAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        return slideDownAnimation;
    }

    /**
     * 向底部滑出（默认动画）
     * @param view 需要执行动画的View
     */
    public static void slideOutToBottomDefault(View view) {
        // Default bottom slide-out: 300 ms, no delay.
        slideOutToBottom(view, 300, 0);
    }

    /**
     * 向底部滑出
     * @param view 需要执行动画的View
     * @param duration 动画时长
     * @param delay 延迟时间
     */
    public static void slideOutToBottom(View view, int duration, int delay) {
        // Slides from the resting place down by one view height, after the given delay.
        Animation slideOutAnimation = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 1.0f
        );
        slideOutAnimation.setDuration(duration);
        slideOutAnimation.setStartOffset(delay);
        slideOutAnimation.setInterpolator(new DecelerateInterpolator());
        
        view.startAnimation(slideOutAnimation);
        // The view becomes GONE in the same call that starts the slide.
        view.setVisibility(View.GONE);
    }

    /**
     * Same motion as createSlideDownAnimation, but with a decelerating curve and an explicit zero
     * start delay.
     */
    public static Animation createSlideDownNoOffset(int duration) {
        Animation slideDownAnimation = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 1.0f
        );
        slideDownAnimation.setDuration(duration);
        slideDownAnimation.setStartOffset(0);
        slideDownAnimation.setInterpolator(new DecelerateInterpolator());
        return slideDownAnimation;
    }

    /**
     * 向底部滑出（指定动画时长）
     * @param view 需要执行动画的View
     * @param duration 动画时长
     */
    public static void slideOutToBottomWithDuration(View view, int duration) {
        // Bottom slide-out with a chosen duration and no delay.
        slideOutToBottom(view, duration, 0);
    }

    /**
     * Combines a slide from startOffset view heights below with a fade-in. The listener is set on
     * the set, so it fires when the set as a whole ends.
     */
    public static void fadeInSlideWithListener(View view,  int duration, int delay, OnAnimationEndListener listener,float startOffset ) {
        Animation slideAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, startOffset,
                Animation.RELATIVE_TO_SELF, 0.0f
        );
        slideAnimation.setDuration(duration);
        slideAnimation.setStartOffset(delay);
        slideAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

        Animation alphaAnim = new AlphaAnimation(0f, 1f);
        // The fade always takes 700 ms and has no delay, whatever duration and delay are passed
        // in. With a delay, the view fades in before the slide starts moving.
        alphaAnim.setDuration(700);

        // Built with shareInterpolator true, so the set's own interpolator is the one applied to
        // both children.
        final AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(alphaAnim);
        animationSet.addAnimation(slideAnimation);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (listener != null) {
                    listener.onAnmiationEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        view.startAnimation(animationSet);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * The button bobs forever between half its height below and its layout position, 500 ms each
     * way. The overlay is optional: when it is given, it repeatedly grows from nothing to 1.4
     * times its size around its centre while fading out.
     */
    public static void showWithPulseHighlight(View nextChargingButton, View chargingHighlightOverlay) {
        Animation moveUpAnim = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0,
            Animation.RELATIVE_TO_SELF, 0,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0
        );
        moveUpAnim.setDuration(500);
        moveUpAnim.setInterpolator(new DecelerateInterpolator());
        moveUpAnim.setRepeatCount(Animation.INFINITE);
        moveUpAnim.setRepeatMode(Animation.REVERSE);
        nextChargingButton.startAnimation(moveUpAnim);
        nextChargingButton.setVisibility(View.VISIBLE);
        
        if (chargingHighlightOverlay != null) {
            AnimationSet highlightSet = new AnimationSet(true);
            Animation scaleAnim = new ScaleAnimation(
                0.0f, 1.4f, 0.0f, 1.4f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
            );
            Animation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
            scaleAnim.setRepeatCount(Animation.INFINITE);
            scaleAnim.setRepeatMode(Animation.RESTART);
            alphaAnim.setRepeatCount(Animation.INFINITE);
            alphaAnim.setRepeatMode(Animation.RESTART);
            // Duration set on the set is passed down to both children. The start offset applies to
            // the set itself, so the highlight begins 500 ms after the button starts moving.
            highlightSet.setDuration(500);
            highlightSet.setStartOffset(500);
            highlightSet.addAnimation(scaleAnim);
            highlightSet.addAnimation(alphaAnim);
            chargingHighlightOverlay.startAnimation(highlightSet);
            chargingHighlightOverlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fades from clear to opaque with a decelerating curve, and fillAfter keeps it opaque once
     * finished.
     */
    public static AlphaAnimation createFadeIn(long duration) {
        AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(duration);
        fadeIn.setFillAfter(true);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        return fadeIn;
    }

    /**
     * One full turn around the centre at constant speed, played once. Because 360 degrees looks
     * the same as 0, fillAfter leaves the view looking unrotated.
     */
    public static RotateAnimation createRotateAnimation(long duration) {
        RotateAnimation rotateAnimation = new RotateAnimation(
                0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(duration);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        return rotateAnimation;
    }

    /**
     * Grows from zero size at the centre to full size, and stays at full size after the end.
     */
    public static ScaleAnimation createScaleIn(long duration) {
        ScaleAnimation scaleIn = new ScaleAnimation(
                0, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        scaleIn.setDuration(duration);
        scaleIn.setFillAfter(true);
        scaleIn.setInterpolator(new DecelerateInterpolator());
        return scaleIn;
    }

    /**
     * Goes from the view's place to one view width to the right, over 200 ms.
     */
    public static Animation createSlideInFromRight() {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f
        );
        animation.setDuration(200);
        animation.setInterpolator(new DecelerateInterpolator());
        return animation;
    }


    /**
     * Each cycle grows the view to 1.1 times around its centre and fades it to 0.8 alpha. Duration
     * and repeat mode set on the set are passed down to the children, so REVERSE takes the place
     * of the RESTART set on each child. Both children repeat forever.
     */
    public static AnimationSet createPulseAnimationSet() {
        AnimationSet animationSet = new AnimationSet(true);
        Animation scaleAnimation = new ScaleAnimation(
            1.0f, 1.1f, 1.0f, 1.1f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        );
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.setRepeatMode(Animation.RESTART);
        Animation alphaAnimation = new AlphaAnimation(1.0f, 0.8f);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.RESTART);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(500);
        animationSet.setRepeatMode(Animation.REVERSE);
        return animationSet;
    }

    /**
     * 以右侧中点为中心缩放并显示
     * @param view 需要执行动画的View
     * @param startScale 起始缩放比例
     * @param endScale 结束缩放比例
     * @param duration 动画时长（毫秒）
     */
    public static void scaleInAndShow(View view, float startScale, float endScale, int duration) {
        Animation scaleAnimation = new ScaleAnimation(
                startScale, endScale,
                startScale, endScale,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(duration);
        scaleAnimation.setInterpolator(new DecelerateInterpolator());
        
        view.startAnimation(scaleAnimation);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Starts at twice the size, around the centre, and shrinks to normal size.
     */
    public static Animation createScaleDownAnimation(int duration) {
        Animation animation = new ScaleAnimation(
                2f, 1f, 2f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        animation.setDuration(duration);
        animation.setInterpolator(new DecelerateInterpolator());
        return animation;
    }

    /**
     * 创建缩放消失动画
     * @param pivotX 缩放中心点X坐标（相对于View的百分比，0.0-1.0）
     * @param pivotY 缩放中心点Y坐标（相对于View的百分比，0.0-1.0）
     * @param duration 动画时长
     * @return 缩放动画
     */
    public static Animation createScaleOutAnimation(float pivotX, float pivotY, int duration) {
        Animation animation = new ScaleAnimation(
                1f, 0f, 1f, 0f,
                Animation.RELATIVE_TO_SELF, pivotX,
                Animation.RELATIVE_TO_SELF, pivotY
        );
        animation.setDuration(duration);
        animation.setInterpolator(new DecelerateInterpolator());
        return animation;
    }

    /**
     * 执行缩放消失动画
     * @param view 需要执行动画的View
     * @param pivotX 缩放中心点X坐标（相对于View的百分比，0.0-1.0）
     * @param pivotY 缩放中心点Y坐标（相对于View的百分比，0.0-1.0）
     * @param duration 动画时长
     */
    public static void scaleOutAndHide(View view, float pivotX, float pivotY, int duration) {
        Animation scaleOut = new ScaleAnimation(
                1f, 0f, 1f, 0f,
                Animation.RELATIVE_TO_SELF, pivotX,
                Animation.RELATIVE_TO_SELF, pivotY
        );
        scaleOut.setDuration(duration);
        scaleOut.setInterpolator(new DecelerateInterpolator());
        view.startAnimation(scaleOut);
        // GONE is applied immediately, together with starting the shrink.
        view.setVisibility(View.GONE);
    }

    /**
     * 创建参数指定位置的缩放进入动画
     * @param pivotX 缩放中心点X坐标（相对于View的百分比，0.0-1.0）
     * @param pivotY 缩放中心点Y坐标（相对于View的百分比，0.0-1.0）
     * @param duration 动画时长
     * @param listener 动画结束监听器
     * @return 缩放进入动画
     */
    public static Animation createScaleInWithListener(float pivotX, float pivotY, int duration, final OnAnimationEndListener listener) {
        Animation animation = new ScaleAnimation(
                0f, 1f, 0f, 1f,
                Animation.RELATIVE_TO_SELF, pivotX,
                Animation.RELATIVE_TO_SELF, pivotY
        );
        animation.setDuration(duration);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (listener != null) {
                    listener.onAnmiationEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return animation;
    }

    /**
     * 执行参数指定位置的缩放进入动画
     * @param view 需要执行动画的View
     * @param pivotX 缩放中心点X坐标（相对于View的百分比，0.0-1.0）
     * @param pivotY 缩放中心点Y坐标（相对于View的百分比，0.0-1.0）
     * @param duration 动画时长
     * @param listener 动画结束监听器
     */
    public static void scaleInAndShowWithListener(View view, float pivotX, float pivotY, int duration, final OnAnimationEndListener listener) {
        Animation scaleIn = new ScaleAnimation(
                0f, 1f, 0f, 1f,
                Animation.RELATIVE_TO_SELF, pivotX,
                Animation.RELATIVE_TO_SELF, pivotY
        );
        scaleIn.setDuration(duration);
        scaleIn.setInterpolator(new DecelerateInterpolator());
        scaleIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (listener != null) {
                    listener.onAnmiationEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(scaleIn);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * 创建缩放放大动画
     * @param duration 动画时长
     * @return 缩放放大动画
     */
    public static Animation createScaleUpAnimation(int duration) {
        Animation animation = new ScaleAnimation(
                1f, 2f, 1f, 2f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        animation.setDuration(duration);
        animation.setInterpolator(new DecelerateInterpolator());
        return animation;
    }
}
