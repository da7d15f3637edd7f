/*
 * Shows one dot image per child of a bound ViewScroller, with the dot at the current screen index
 * drawn with the selected drawable and every other dot with the unselected one. Binding reads the
 * child count, draws the dots, and registers a scroller callback. That callback redraws the dots
 * on each screen change and then passes the index on to the listener set through
 * setScrollToScreenCallback.
 */
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.sdk.android.R;

/**
 * 分页控制控件：绑定ViewScroller后根据viewgroup中的screen数显示多个圆点，
 *
 */
public class PageControlView extends LinearLayout {
	private Context context;
	private int count;
	private scrollSreenCallback scrollToScreenCallback;

	public void bindScrollViewGroup(ViewScroller scrollViewGroup) {
		// The count is read only here, so children added to the scroller after binding get no dot
		// until bind is called again.
		count = scrollViewGroup.getChildCount();
		generatePageControl(scrollViewGroup.getCurrentScreenIndex());
		scrollViewGroup.setScrollToScreenCallback(new ViewScroller.ScrollToScreenCallback() {
					public void callback(int whichScreen) {
						generatePageControl(whichScreen);
						if (scrollToScreenCallback != null) {
							scrollToScreenCallback.callback(whichScreen);
						}
					}
				});
	}

	public PageControlView(Context context) {
		super(context);
		init(context);
	}

	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
	}

	private void generatePageControl(int currentIndex) {
		// Each call rebuilds all dots from scratch. With a count of 0 the view ends up empty, and
		// an index outside 0..count-1 leaves every dot unselected.
		this.removeAllViews();
		for (int i = 0; i < count; i++) {
			ImageView imageView = new ImageView(context);
			if (currentIndex == i) {
				imageView
						.setImageResource(R.drawable.aliwx_selected);
			} else {
				imageView
						.setImageResource(R.drawable.aliwx_unselected);
			}
			// 除最后一个圆点外，右侧留出间距
			if (i < count - 1) {
				int right = context.getResources().getDimensionPixelSize(
						R.dimen.aliwx_common_unit_margin);
				imageView.setPadding(0, 0, right, 0);
			}
			this.addView(imageView);
		}
	}

	public void setScrollToScreenCallback(scrollSreenCallback callback) {
		this.scrollToScreenCallback = callback;
	}

	public interface scrollSreenCallback {
		public void callback(int whichScreen);
	}
}
