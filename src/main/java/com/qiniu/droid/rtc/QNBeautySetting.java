/*
 * Holds three beauty filter levels and an enabled flag that starts true and no constructor
 * argument sets. The getters read public fields, which callers may also change directly.
 */
package com.qiniu.droid.rtc;

/**
 * Beauty filter levels, each from 0 to 1.
 */
public class QNBeautySetting {
    public float smoothLevel;
    public float whiten;
    public float redden;
    public boolean enabled = true;

    public QNBeautySetting(float smoothLevel, float whiten, float redden) {
        this.smoothLevel = smoothLevel;
        this.whiten = whiten;
        this.redden = redden;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public float getSmoothLevel() {
        return smoothLevel;
    }

    public float getWhiten() {
        return whiten;
    }

    public float getRedden() {
        return redden;
    }
}
