/*
 * A ViewPager whose adapter is built around a BannerProvider: the provider supplies the page count
 * and views, and a click on a page goes back to it with that page's position. A Runnable advances
 * one page every INTERVAL ms, wrapping from the last page to the first. It is started when the
 * view is attached to a window and removed when it is detached. Page selections are forwarded to
 * an optional OnBannerChangeListener.
 */
package cn.com.elnetor.app.itasktour.view.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * 横幅轮播：左右翻页，每隔 INTERVAL 毫秒自动翻到下一页，到最后一页后回到第一页。
 * 页面由 BannerProvider 给出。
 */
public class BannerView extends ViewPager {

    /**
     * Delay in milliseconds between automatic page turns.
     */
    private static final long INTERVAL = 4000;

    /**
     * 页面切换的监听
     */
    public interface OnBannerChangeListener {
        void onPageSelected(int position);
    }

    /**
     * 自定义翻页时当前页与前后页的变化
     */
    public interface BannerTransformer {
        void curPageTransform(View cur, View preView, View nextView,
                              boolean scrollBack, int parentWidth, int totalScrollX,
                              int mTotalScrollX, boolean isToLeft);

        void onScroll(View cur, View preView, View nextView, int width, int dx);
    }

    /**
     * 页面来源
     */
    public interface BannerProvider {
        int getCount();

        View instantiateItem(int position);

        void onItemClick(int position);
    }

    private BannerProvider provider;
    private OnBannerChangeListener changeListener;

    private final Runnable autoPlay = new Runnable() {
        @Override
        public void run() {
            // Example with 3 pages: from position 2 the next page is (2+1)%3 = 0.
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
            }
            // Reposts even with 0 or 1 pages, so auto-play resumes once more pages arrive.
            postDelayed(this, INTERVAL);
        }
    };

    public BannerView(@NonNull Context context) {
        this(context, null);
    }

    public BannerView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registered once in the constructor; the listener field is read on each selection, so it
        // can be set or replaced later.
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (changeListener != null) {
                    changeListener.onPageSelected(position);
                }
            }
        });
    }

    public void setOnBannerChangeListener(OnBannerChangeListener listener) {
        this.changeListener = listener;
    }

    public void setBannerProvider(BannerProvider bannerProvider) {
        this.provider = bannerProvider;
        // A new adapter is created on each call; the provider field must be set first, because
        // every adapter method reads it.
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return provider.getCount();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page is keyed by its own view object.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, final int position) {
                View view = provider.instantiateItem(position);
                // The position is captured when the page is created, so a click reports that
                // page's index.
                view.setOnClickListener(v -> provider.onItemClick(position));
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                // Reporting every page as gone makes notifyDataSetChanged rebuild all pages
                // instead of keeping the old views.
                return POSITION_NONE;
            }
        });
    }

    /**
     * 数据变化后重建页面
     */
    public void notifyDataSetChanged() {
        PagerAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing before posting keeps repeated attaches from stacking more than one auto-play
        // loop.
        removeCallbacks(autoPlay);
        postDelayed(autoPlay, INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(autoPlay);
        super.onDetachedFromWindow();
    }
}
