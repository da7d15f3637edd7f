/*
 * Maps 0 to 0 and settles near 1 with a decaying sine overshoot; factor is the oscillation period
 * in input units.
 */
package cn.com.elnetor.app.itasktour.view;

import android.view.animation.Interpolator;

/**
 * 弹簧效果：越过终点后来回衰减振动。factor 越小振动越快。
 */
public class SpringScaleInterpolator implements Interpolator {

    private final float factor;

    public SpringScaleInterpolator(float factor) {
        this.factor = factor;
    }

    @Override
    public float getInterpolation(float input) {
        // At input 0 the sine is -1, giving 0; at input 1 the envelope is 2^-10, about 0.001 from
        // 1.
        return (float) (Math.pow(2, -10 * input) * Math.sin((input - factor / 4) * (2 * Math.PI) / factor) + 1);
    }
}
