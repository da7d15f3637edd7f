/*
 * Builds one RoundImageView per URL, each with a colored oval background that shows as a ring
 * through its padding, and has Glide load the picture. onMeasure sizes every child to a square of
 * twice the radius and sizes the group to the width of the overlapping run. onLayout then places
 * the children along one row from the left or right edge.
 */
package cn.com.elnetor.app.itasktour.cathchmore.view.discussionavatar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.view.RoundImageView;

/**
 * 一排相互叠压的圆形头像，每个头像带一圈边框；后一个压住前一个的三分之一。
 * 从右往左排时，第一个头像在最右边。
 */
public class DiscussionAvatarView extends ViewGroup {

    private int radius;
    private int frameColor = Color.WHITE;
    private boolean rightToLeft;

    public DiscussionAvatarView(Context context) {
        this(context, null);
    }

    public DiscussionAvatarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscussionAvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The default radius is 16dp converted to pixels, for example 48px at density 3.
        radius = (int) (16 * getResources().getDisplayMetrics().density);
    }

    /**
     * @param radius 头像半径，单位像素
     */
    public void setRadius(int radius) {
        this.radius = radius;
        requestLayout();
    }

    public void setRightToLeft(boolean rightToLeft) {
        this.rightToLeft = rightToLeft;
        requestLayout();
    }

    /**
     * @param urls       头像地址
     * @param frameColor 边框颜色，如 #1E8CCE
     */
    public void initDatas(List<String> urls, String frameColor) {
        // Parsed before the old children are removed, so an invalid color string makes parseColor
        // throw and leaves the current avatars in place.
        this.frameColor = Color.parseColor(frameColor);
        removeAllViews();
        // The ring width is one twelfth of the radius, at least 1px: radius 48 gives 4px and
        // radius 8 gives 1px. It is taken from the radius at call time, so a later setRadius does
        // not resize it.
        int border = Math.max(1, radius / 12);
        for (String url : urls) {
            RoundImageView avatar = new RoundImageView(getContext());
            avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            GradientDrawable frame = new GradientDrawable();
            frame.setShape(GradientDrawable.OVAL);
            frame.setColor(this.frameColor);
            avatar.setBackground(frame);
            avatar.setPadding(border, border, border, border);
            Glide.with(getContext()).load(url).placeholder(R.drawable.ic_default_head).into(avatar);
            addView(avatar);
        }
    }

    private int step() {
        // Distance between the left edges of neighbouring avatars: two thirds of the diameter in
        // integer math, so radius 48 gives 96*2/3 = 64.
        return radius * 2 * 2 / 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = radius * 2;
        int count = getChildCount();
        int spec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(spec, spec);
        }
        // For 3 avatars at radius 48: 96 + 64*2 = 224px before padding; resolveSize then lets the
        // parent's spec cap or override it.
        int width = count == 0 ? 0 : size + step() * (count - 1);
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int size = radius * 2;
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Right-to-left offsets are counted from the right padding edge of the actual width,
            // so any extra width leaves the gap on the left.
            int left = rightToLeft
                    ? getWidth() - getPaddingRight() - size - step() * i
                    : getPaddingLeft() + step() * i;
            child.layout(left, top, left + size, top + size);
        }
    }
}
