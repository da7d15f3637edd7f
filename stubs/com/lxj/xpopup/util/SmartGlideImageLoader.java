// Stand-in for XPopup (com.lxj.xpopup): image viewer loader on Glide, with an error picture.
package com.lxj.xpopup.util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lxj.xpopup.interfaces.XPopupImageLoader;

public class SmartGlideImageLoader implements XPopupImageLoader {
    private final int errImg;

    public SmartGlideImageLoader(int errImg) {
        this.errImg = errImg;
    }

    @Override
    public void loadImage(int position, Object uri, ImageView imageView) {
        Glide.with(imageView).load(uri).error(errImg).into(imageView);
    }
}
