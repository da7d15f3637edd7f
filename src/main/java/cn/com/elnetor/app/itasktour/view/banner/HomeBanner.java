/*
 * Specializes HeaderView into a banner that inflates layout_banner, builds one ViewNewsBanner per
 * requested page from mBanners and the shared image loader, and opens a tapped banner's link
 * through an ACTION_VIEW intent. It also routes the QR tap of the embedded user info view to an
 * optional OnBannerQrClickListener, wired up each time refresh runs.
 */
package cn.com.elnetor.app.itasktour.view.banner;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.funbase.AD;
import cn.com.elnetor.app.itasktour.view.UserInfoView;

import com.bumptech.glide.RequestManager;

public class HomeBanner extends HeaderView {

    private OnBannerQrClickListener mOnBannerQrClickListener;

    ViewNewsBanner view;

    public HomeBanner(Context context, RequestManager glide, String url,
                      String cacheName) {
        super(context, glide, url, cacheName);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_banner;
    }

    @Override
    protected View instantiateItem(int position) {
        view = new ViewNewsBanner(getContext());
        // Returning the empty view here also keeps the modulo below from dividing by zero.
        if (mBanners.size() == 0) {
            return view;
        }

        // Pages may ask for positions beyond the list, so the index wraps: position 7 with 3
        // banners becomes 1; a negative position stays negative after %, which the next check
        // catches.
        position = position % mBanners.size();

        if (position < 0 || position >= mBanners.size()) {
            return view;
        }
        view.initData(mImageLoader, mBanners.get(position));
        return view;
    }

    @Override
    public void onItemClick(int position) {
        // The position is used as given, without the wrapping applied in instantiateItem.
        AD banner = mBanners.get(position);
        if (banner == null) {
            return;
        }
        banner.id.longValue();
        Uri uri = Uri.parse(banner.link);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        getContext().startActivity(it);
    }

    public void refreshData(){
        requestBanner();
    }
    public void refresh() {
        // Looks up the user info view inside this banner's inflated layout, so this must run after
        // the layout exists; the QR listener is set again before the view reloads its data.
        UserInfoView view= (UserInfoView) findViewById(R.id.user_info_view);
        view.setOnQrClickListener(new UserInfoView.OnQrClickListener() {
            @Override
            public void OnQrClick() {
                if (null != mOnBannerQrClickListener)
                    mOnBannerQrClickListener.OnBannerQrClick();
            }
        });
        view.refreshData();

    }

    public void setOnBannerQrClickListener(OnBannerQrClickListener listener) {
        mOnBannerQrClickListener = listener;
    }

    public interface OnBannerQrClickListener {
        void OnBannerQrClick();
    }
}
