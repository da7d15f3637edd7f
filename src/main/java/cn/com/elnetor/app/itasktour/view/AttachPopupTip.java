/*
 * Shows a small popup from attach_popup_tip_finger next to the view it is attached to, with an
 * image that keeps sliding up and fading out in a loop. The superclass handles where the popup
 * goes and when it shows, and onCreate starts the animation once the layout exists.
 */
package cn.com.elnetor.app.itasktour.view;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.itasktour.R;

import com.lxj.xpopup.core.AttachPopupView;

public class AttachPopupTip extends AttachPopupView {
    private Context mContext;

    public AttachPopupTip(@NonNull Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.attach_popup_tip_finger;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        final ImageView iv_image = findViewById(R.id.iv_image);
        // Passing false lets each child keep its own interpolator, so the slide speeds up while
        // the fade stays linear.
        AnimationSet animationSet = new AnimationSet(false);
        // Moves the image 100 pixels up over one second and then jumps back to the start, because
        // RESTART replays the animation instead of reversing it.
        TranslateAnimation translateAnimation = new TranslateAnimation(0f, 0f, 0f,
                -100f);
        translateAnimation.setRepeatCount(Animation.INFINITE);
        translateAnimation.setDuration(1000);
        translateAnimation.setRepeatMode(Animation.RESTART);
        translateAnimation.setInterpolator(AnimationUtils.loadInterpolator(mContext, android.R.anim.accelerate_interpolator));

        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);//AlphaAnimation(float fromAlpha，float toAlpha),fromAlpha为起始的透明度，toAlpha为结束的透明度
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.RESTART);
        alphaAnimation.setDuration(1000);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);
        iv_image.startAnimation(animationSet);
    }
}
