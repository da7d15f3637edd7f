/*
 * Builds one page of a banner: a FrameLayout holding a full-size, centre-cropped image with a
 * single-line title strip pinned to its bottom edge. The constructor creates both children once,
 * and initData fills them from an ad item through the given Glide RequestManager, so the same page
 * can be refilled by calling initData again.
 */
package cn.com.elnetor.app.itasktour.view.banner;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;

import cn.com.elnetor.app.itasktour.funbase.AD;

/**
 * 横幅的一页：广告图铺满，标题压在底部。
 */
public class ViewNewsBanner extends FrameLayout {

    private final ImageView imageView;
    private final TextView titleView;

    public ViewNewsBanner(Context context) {
        super(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setBackgroundColor(0x66000000);
        // Padding of 8 dp converted to pixels; e.g. at density 3 it is 24 px on the sides and 12
        // px at top and bottom.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        titleView.setPadding(pad, pad / 2, pad, pad / 2);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        addView(titleView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void initData(RequestManager imageLoader, AD ad) {
        imageLoader.load(ad.image).into(imageView);
        titleView.setText(ad.title);
        // Hide the strip when there is no title, so an empty translucent bar is not drawn over the
        // image.
        titleView.setVisibility(TextUtils.isEmpty(ad.title) ? GONE : VISIBLE);
    }
}
