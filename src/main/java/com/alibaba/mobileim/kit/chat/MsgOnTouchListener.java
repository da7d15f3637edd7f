/*
 * Observes touches on a message view for gesture detection without consuming them. Each event goes
 * to a GestureDetectorSub, whose result is ignored, and onTouch always returns false, so the
 * view's own touch handling still runs. The nested classes mirror those in
 * MessageContentOnTouchListener, with the touched view shared through the listener's lvView during
 * a single dispatch.
 */
package com.alibaba.mobileim.kit.chat;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;

public class MsgOnTouchListener implements View.OnTouchListener {
	private static final String TAG = "MsgOnTouchListener";
	private OnGestureAndDoubleTapListenerImpl mOnGestureAndDoubleTapListenerImpl = null;
	private GestureDetectorSub mGestureDetector = null;

	public MsgOnTouchListener(Context applicationContext,
			OnGestureAndDoubleTapListenerImpl onGestureAndDoubleTapListenerImpl) {
		super();
		this.mOnGestureAndDoubleTapListenerImpl = onGestureAndDoubleTapListenerImpl;
		mGestureDetector = new GestureDetectorSub(applicationContext, mOnGestureAndDoubleTapListenerImpl);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any exception from detection is swallowed and is only logged when IMChannel.DEBUG is
		// set, so a failing detector never breaks the view's own touch handling.
		try {
			// 处理双击事件
			if (mGestureDetector != null) {
				 mGestureDetector.onTouchEvent(v, event);
			}
		} catch (Exception e) {
			if (e != null && IMChannel.DEBUG) {
				WxLog.d(TAG + "@Enlarge", e.toString());
			}
		}
		return false;
	}
	
	/**
	 * 
	 * 代理GestureDetector
	 * 
	 */
	public static class GestureDetectorSub extends GestureDetector {

		private OnGestureAndDoubleTapListenerImpl listener;

		public GestureDetectorSub(Context context, OnGestureAndDoubleTapListenerImpl listener) {
			super(context, listener);
			this.listener = listener;
		}

		// 模拟系统事件，加上代理的lv
		public boolean onTouchEvent(View v, MotionEvent ev) {

			boolean ret = false;
			// setLvView before dispatch and setLvView(null) in finally tie the view to one event;
			// the catch returns the still-false result if the base detector throws.
			try {
				if (listener != null) {
					listener.setLvView(v);
				}
				ret = super.onTouchEvent(ev);
			} catch (Exception e) {
				return ret;
			} finally {
				if (listener != null) {
					listener.setLvView(null);
				}
			}
			return ret;
		}

	}
	
	public static class OnGestureAndDoubleTapListenerImpl implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {

		private View lvView;

		/*
		 * 单击
		 */
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return false;
		}

		/*
		 * 双击
		 */
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Hands the double tap to the two-argument overload, with the view stored by
			// GestureDetectorSub, or null if the detector was driven directly.
			boolean ret = onDoubleTap(lvView, e);
			return ret;
		}

		/**
		 * 双击
		 * 
		 * @param v
		 *            list view
		 * @param e
		 *            点击的位置
		 * @return 是否处理了事件
		 */
		public boolean onDoubleTap(View v, MotionEvent e) {
			// Subclasses override this; the default false changes nothing, since onTouch discards
			// the detector's result anyway.
			return false;
		}

		/*
		 * 双击事件
		 */
		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return false;
		}

		/*
		 * 模拟onTouchEvent
		 */
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}

		public View getLvView() {
			return lvView;
		}

		public void setLvView(View lvView) {
			this.lvView = lvView;
		}

	}
}
