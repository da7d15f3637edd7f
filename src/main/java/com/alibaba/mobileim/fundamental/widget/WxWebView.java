/*
 * A WebView that catches and prints any exception thrown by the base focus-change and touch
 * handling instead of letting it propagate.
 */
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class WxWebView extends WebView{
    public WxWebView(Context context)
    {
       super(context);
    }
    public WxWebView(Context context,AttributeSet attrs)
    {
       super(context,attrs);
    }
    public WxWebView(Context context,AttributeSet attrs,int defStyle)
    {
       super(context,attrs,defStyle);
    }
	@Override
	public void onWindowFocusChanged(boolean bHasWindowFocus) {
		try{
			super.onWindowFocusChanged(bHasWindowFocus);
		}catch(Exception e){
			e.printStackTrace();
		}
    }
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// If the base handler throws, the event is still reported as consumed, because the initial
		// true is returned.
		boolean retVal = true;
		try{
			retVal = super.onTouchEvent(event);
		}catch(Exception e){
			e.printStackTrace();
		}
        return retVal;
    }
}
