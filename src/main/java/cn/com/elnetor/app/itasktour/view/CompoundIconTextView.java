/*
 * Sets a tintable left compound icon on a text view, sized to the line height; the tint is kept in
 * iconColor, so an icon set later gets it too.
 */
package cn.com.elnetor.app.itasktour.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * 左侧带图标的文字（人数、点赞数、距离），图标可着色。
 */
public class CompoundIconTextView extends AppCompatTextView {

    private Integer iconColor;

    public CompoundIconTextView(Context context) {
        super(context);
    }

    public CompoundIconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompoundIconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 左侧图标（矢量图或位图资源），大小与文字行高一致。
     */
    public void setVectorDrawableLeft(int resId) {
        Drawable drawable = AppCompatResources.getDrawable(getContext(), resId);
        if (drawable != null) {
            // mutate keeps the tint from spreading to other users of the same drawable resource,
            // and wrap lets DrawableCompat tint it on older platforms.
            drawable = DrawableCompat.wrap(drawable.mutate());
            int size = getLineHeight();
            drawable.setBounds(0, 0, size, size);
            if (iconColor != null) {
                DrawableCompat.setTint(drawable, iconColor);
            }
        }
        Drawable[] current = getCompoundDrawables();
        // setCompoundDrawables uses the bounds set above and keeps the top, right and bottom
        // drawables; a resource that fails to load clears only the left icon.
        setCompoundDrawables(drawable, current[1], current[2], current[3]);
    }

    public void setIconColor(int color) {
        iconColor = color;
        Drawable left = getCompoundDrawables()[0];
        if (left != null) {
            DrawableCompat.setTint(left, color);
        }
    }
}
