/*
 * Vertical header holding a BannerView at a fixed height, with the subclass layout inflated below
 * it. The BannerView's provider reads mBanners and hands page views and clicks to the abstract
 * methods, so subclasses build their pages from mBanners. requestBanner fetches banner data. Its
 * listener replaces mBanners with the parsed list, shows the banner only when the list is
 * non-empty, and rebuilds the pages. The other listener callbacks do nothing, so on failure the
 * banner stays as it was.
 */
package cn.com.elnetor.app.itasktour.view.banner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bumptech.glide.RequestManager;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.funbase.AD;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelper;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelperListenr;

/**
 * 列表头部：上面是广告横幅（BannerView），下面是子类 getLayoutId 给出的布局。
 * requestBanner 从广告接口取横幅；没有横幅时横幅区隐藏。
 */
public abstract class HeaderView extends LinearLayout {

    protected final List<AD> mBanners = new ArrayList<>();
    protected final RequestManager mImageLoader;
    protected final BannerView mBannerView;

    /**
     * @param url       横幅数据的地址；首页传空，取默认的广告接口
     * @param cacheName 横幅数据的缓存名；首页传空，不缓存
     */
    public HeaderView(Context context, RequestManager glide, String url, String cacheName) {
        super(context);
        setOrientation(VERTICAL);
        mImageLoader = glide;
        mBannerView = new BannerView(context);
        mBannerView.setBannerProvider(new BannerView.BannerProvider() {
            @Override
            public int getCount() {
                return mBanners.size();
            }

            @Override
            public View instantiateItem(int position) {
                return HeaderView.this.instantiateItem(position);
            }

            @Override
            public void onItemClick(int position) {
                HeaderView.this.onItemClick(position);
            }
        });
        // Hidden until a non-empty list arrives.
        mBannerView.setVisibility(GONE);
        // 横幅宽高比 2:1
        int height = getResources().getDisplayMetrics().widthPixels / 2;
        addView(mBannerView, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        // getLayoutId runs inside this constructor, before subclass fields are initialised, so it
        // must not depend on them.
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
    }

    protected abstract int getLayoutId();

    protected abstract View instantiateItem(int position);

    public abstract void onItemClick(int position);

    protected void requestBanner() {
        HttpRequestHelper.getInstance().getBanner(bannerListener);
    }

    private final HttpRequestHelperListenr bannerListener = new HttpRequestHelperListenr() {
        @Override
        public void onRequest(String url, boolean success) {
        }

        @Override
        public void onSuccess(String response, String url, int actionId) {
            // The parsed list may be null, which leaves mBanners empty.
            List<AD> banners = TasktourApplication.getGson().fromJson(response, new TypeToken<List<AD>>() {}.getType());
            mBanners.clear();
            if (banners != null) {
                mBanners.addAll(banners);
            }
            // Example: an empty array from the server hides the banner.
            mBannerView.setVisibility(mBanners.isEmpty() ? GONE : VISIBLE);
            mBannerView.notifyDataSetChanged();
        }

        @Override
        public void onError(String errorMsg, String url, int actionId) {
        }

        @Override
        public void onBadNetwork(String url) {
        }
    };
}
