/*
 * Touch listener for message content that gives a double-tap gesture detector the first chance at
 * each event, and otherwise passes the event to the TextView itself. A long-click flag, set from
 * outside, makes the next ACTION_UP be swallowed. GestureDetectorSub puts the touched view into
 * the shared listener only for the length of one dispatch, so onDoubleTap(View, MotionEvent)
 * overrides know which view was hit.
 */
package com.alibaba.mobileim.kit.chat;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class MessageContentOnTouchListener implements View.OnTouchListener {

	private OnGestureAndDoubleTapListenerImpl mOnGestureAndDoubleTapListenerImpl = null;
	private GestureDetectorSub mGestureDetector = null;
	private boolean isLongClick;
	
	public MessageContentOnTouchListener() {
		
	}
	
	public MessageContentOnTouchListener(Context applicationContext, OnGestureAndDoubleTapListenerImpl onGestureAndDoubleTapListenerImpl) {
		mOnGestureAndDoubleTapListenerImpl = onGestureAndDoubleTapListenerImpl;
		mGestureDetector = new GestureDetectorSub(applicationContext, mOnGestureAndDoubleTapListenerImpl);
	}

	public void setIsLongClick(boolean flag){
		this.isLongClick = flag;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean flag = false;
    	// After setIsLongClick(true), the next ACTION_UP is consumed and the flag cleared, so
    	// neither the detector nor the TextView sees that release; an ACTION_DOWN also clears a
    	// stale flag.
    	if((event.getAction() == MotionEvent.ACTION_UP)&&isLongClick){
    		flag = true;
    		isLongClick = false;
    	} else {
    		if(event.getAction() == MotionEvent.ACTION_DOWN){
    			isLongClick = false;
    		}
    		flag = false;
	    	//处理双击事件
		    if(mGestureDetector != null && mGestureDetector.onTouchEvent(v, event)) {
		    	flag = true;
		    } else if(v instanceof TextView) {
		    	// ActivityNotFoundException and SecurityException from the TextView count as
		    	// handled, while a NullPointerException leaves the event unconsumed.
		    	try {
					flag = ((TextView) v).onTouchEvent(event);
				} catch (ActivityNotFoundException ex) {
					flag = true;
					ex.printStackTrace();
				} catch (SecurityException ex) {
					flag = true;
					ex.printStackTrace();
				} catch (NullPointerException ex) {
					ex.printStackTrace();
				}
			}
		}
		return flag;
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
		 *  双击
		 */
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// lvView is only set while GestureDetectorSub.onTouchEvent is dispatching; when called
			// through the detector it is the touched view, otherwise it is null.
			boolean ret = onDoubleTap(lvView, e);
			return ret;
		}
		
		/**
		 * 双击
		 * @param v list view
		 * @param e 点击的位置
		 * @return 是否处理了事件
		 */
		public boolean onDoubleTap(View v, MotionEvent e) {
			// Returns false by default, so the touch falls through to the TextView unless a
			// subclass handles the double tap.
			return false;
		}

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
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}

		public View getLvView() {
			return lvView;
		}

		public void setLvView(View lvView) {
			this.lvView = lvView;
		}

	}
	
	/**
	 * 代理GestureDetector
	 */
	public static class GestureDetectorSub extends GestureDetector {

		private OnGestureAndDoubleTapListenerImpl listener;

		public GestureDetectorSub(Context context, OnGestureAndDoubleTapListenerImpl listener) {
			super(context, listener);
			this.listener = listener;
		}
		
		//模拟系统事件，加上代理的lv
		public boolean onTouchEvent(View v, MotionEvent ev) {

			boolean ret = false;
			// The view is cleared in finally, so the listener never keeps a view after dispatch;
			// any exception from the base detector yields false.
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
	
}
