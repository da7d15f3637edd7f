/*
 * Loads goods-card images by handing the URL kept in an ImageView's tag to the shared
 * high-definition image loader, then reports the outcome back to the view. loadImage reports
 * failure at once when the tag is empty or when bind returns false. Otherwise a LoadImageCallback
 * receives the bitmap later and forwards success or failure. The callback holds the view only
 * weakly, so results that arrive after the view has been collected are dropped.
 */
package com.alibaba.mobileim.presenters;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.alibaba.mobileim.contracts.GoodsCardContracts;
import com.alibaba.mobileim.fundamental.graphic.GifFrame;
import com.alibaba.mobileim.kit.chat.view.ILoadBigImageView;
import com.alibaba.mobileim.kit.imageviewer.HighDefinitionImageLoader;
import com.alibaba.mobileim.utility.UserContext;

import java.lang.ref.WeakReference;
import java.util.List;

public class GoodsCardPresenter implements GoodsCardContracts.Presenter {

    private GoodsCardContracts.BaseView baseView;
    private UserContext userContext;
    private final HighDefinitionImageLoader imageLoader;

    public GoodsCardPresenter(GoodsCardContracts.BaseView baseView, UserContext userContext) {
        this.baseView = baseView;
        this.userContext = userContext;
        imageLoader = HighDefinitionImageLoader.getInstance();
    }

    @Override
    public void loadImage(ImageView imageView, String url) {
        // The tag, not the url argument, is what gets loaded; url only travels to the callback as
        // the check value handed back on success. A tag that is not a String makes this cast
        // throw.
        String tagUrl = (String) imageView.getTag();
        if (TextUtils.isEmpty(tagUrl)) {
            if (baseView != null) {
                baseView.onLoadImageFail(imageView);
            }
            return;
        }
        // The tag's hashCode is passed to bind as the request key. A false return is reported as a
        // failure right here. userContext must be non-null at this point.
        boolean result = imageLoader.bind(new LoadImageCallback(baseView, imageView, url), tagUrl.hashCode(), tagUrl, 0, userContext.getLongUserId());
        if (!result && baseView != null) {
            baseView.onLoadImageFail(imageView);
        }
    }

    /**
     * Adapts loader callbacks to view calls: onLoadImage and notifyError reach the view, while GIF
     * and progress notifications are ignored.
     */
    static class LoadImageCallback implements ILoadBigImageView {
        private ImageView imageView;
        WeakReference<GoodsCardContracts.BaseView> baseViewWeakReference;
        private String checkUrl;
        int index;

        public LoadImageCallback(GoodsCardContracts.BaseView view, ImageView imageView, String checkUrl) {
            this.imageView = imageView;
            this.checkUrl = checkUrl;
            // A weak reference, so a pending load does not keep the view alive; each callback
            // re-reads it and skips the call once it has been cleared.
            baseViewWeakReference = new WeakReference<GoodsCardContracts.BaseView>(view);
        }

        public void setIndex(int index) {
            this.index = index;
        }

        @Override
        public void onLoadImage(Bitmap bitmap, String url, int retCode) {
            // A null bitmap counts as failure whatever retCode holds.
            if (bitmap != null) {
                if (null != baseViewWeakReference.get()) {
                    baseViewWeakReference.get().onLoadImageSuccess(imageView, bitmap, checkUrl);
                }
            } else {
                if (null != baseViewWeakReference.get()) {
                    baseViewWeakReference.get().onLoadImageFail(imageView);
                }
            }
        }

        @Override
        public void onLoadGif(List<GifFrame> gifs, byte[] gifData, String url, int retCode) {
            // no need to do anything
        }

        @Override
        public void notfiyProgress(int progress, String url) {
            // no need to do anything
        }

        @Override
        public void notifyError(String url, int errorCode) {
            if (null != baseViewWeakReference.get()) {
                baseViewWeakReference.get().onLoadImageFail(imageView);
            }
        }
    }
}
