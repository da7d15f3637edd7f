// Stand-in for the AMap SDK's marker Animation: nothing moves on screen; when started it reports
// its start, and after its duration (on the main looper) applies its end state and reports its end.
package com.amap.api.maps.model.animation;

import android.os.Handler;
import android.os.Looper;
import android.view.animation.Interpolator;

import com.amap.api.maps.model.Marker;

public abstract class Animation {
    public interface AnimationListener {
        void onAnimationStart();

        void onAnimationEnd();
    }

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    long duration = 250;
    private AnimationListener listener;

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setInterpolator(Interpolator interpolator) {
    }

    public void setAnimationListener(AnimationListener listener) {
        this.listener = listener;
    }

    /** What the animation leaves the marker with when it ends. */
    abstract void applyEnd(Marker marker);

    /** Called by Marker.startAnimation(). */
    public void start(final Marker marker) {
        if (listener != null) {
            listener.onAnimationStart();
        }
        HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                applyEnd(marker);
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        }, Math.max(16L, duration));
    }
}
