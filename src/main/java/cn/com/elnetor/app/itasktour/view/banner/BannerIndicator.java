/*
 * Contract for an indicator that binds to a BannerView, follows its page changes, tracks a current
 * item and refreshes on data changes.
 */
package cn.com.elnetor.app.itasktour.view.banner;

public interface BannerIndicator extends BannerView.OnBannerChangeListener {

    void bindBannerView(BannerView bannerView);

    void setCurrentItem(int position);

    void setOnViewChangeListener(BannerView.OnBannerChangeListener listener);

    void notifyDataSetChange();
}
