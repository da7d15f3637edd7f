package cn.com.elnetor.app.itasktour.view.pickers.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import androidx.annotation.DrawableRes;

/**
 * Helpers for API-level specific calls
 */
public class CompatUtils {

    /**
     * Loads a drawable resource (requires API 21)
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Drawable getDrawable(Context context, @DrawableRes int drawable) {
        // @TargetApi only silences lint; callers must check the SDK level is at least 21
        // themselves.
        return context.getDrawable(drawable);
    }

    /**
     * Sets the background of a view (requires API 16)
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void setBackground(View view, Drawable background) {
        // Same here: calls below API 16 are not guarded.
        view.setBackground(background);
    }
}
