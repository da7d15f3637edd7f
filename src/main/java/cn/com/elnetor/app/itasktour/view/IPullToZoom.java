package cn.com.elnetor.app.itasktour.view;

import android.content.res.TypedArray;
import android.view.View;

/**
 * 下拉缩放containerview
 *
 * @param <T>
 */
public interface IPullToZoom<T extends View> {
	/**
	 * Returns your contentView.
	 * 
	 * @return contentView
	 */
	public T getPullRootView();

	/**
	 * Returns your ZoomView.
	 * 
	 * @return zoomView
	 */
	public View getZoomView();

	/**
	 * Returns your HeaderView.
	 * 
	 * @return headerView
	 */
	public View getHeaderView();

	/**
	 * Get the isParallax bool;
	 * 
	 * @return boolean, true if parallax is enabled
	 */
	public boolean isParallax();

	/**
	 * Get the isPullToZoomEnabled bool;
	 * 
	 * @return boolean, if return value is true, will enabled pull to zoom scroll
	 */
	public boolean isPullToZoomEnabled();

	/**
	 * Get the isZooming bool;
	 * 
	 * @return boolean, true if zooming
	 */
	public boolean isZooming();

	/**
	 * Get the isHideHeader bool;
	 * 
	 * @return boolean, true if the header is hidden
	 */
	public boolean isHideHeader();

	/**
	 * 读取style属性值
	 * 
	 * @param localTypedArray
	 */
	public void handleStyledAttributes(TypedArray localTypedArray);
}
