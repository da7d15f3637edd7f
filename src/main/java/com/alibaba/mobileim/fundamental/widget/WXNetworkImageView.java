/*
 * Loads an image from a URL through a Volley ImageLoader and shows it. On failure it falls back to
 * a default or error drawable, or to a solid black or transparent background when the ids equal
 * the COLOR_ constants. Requests start from the setImageUrl overloads that take a loader and again
 * on every layout pass, but only while enable is true and once the view has a size or both layout
 * dimensions are WRAP_CONTENT. One ImageContainer tracks the current request and is cancelled when
 * the URL changes or the view is detached. ImageListenerImpl applies a result only if its URL
 * still equals mUrl, then notifies the optional load listener.
 */
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.android.volley.VolleyError;
import com.alibaba.android.volley.toolbox.ImageLoader;
import com.alibaba.android.volley.toolbox.LeftRightImageLoader;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;

public class WXNetworkImageView extends ImageView {

	/**
	 * Sentinel values for the default and error ids; they are checked before an id is used as a
	 * drawable resource.
	 */
	public static final int COLOR_BLACK = -1;
	public static final int COLOR_TRANSPARENT = -2;
	private String mUrl;
	private int mDefaultImageId;
	private int mErrorImageId;
	private ImageLoader mImageLoader;
	private ImageLoader.ImageContainer mImageContainer;
	private static final String TAG = "WXNetworkImageView";
	/**
	 * Passed to the loader as both the maximum width and the maximum height of each request.
	 */
	private int DefaultWidth = 160;
	private WXNetworkImageViewLoadListener mWXNetworkImageViewLoadListener;
	public WXNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public WXNetworkImageView(Context context){
		this(context, null);
	}

	public WXNetworkImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void setImageUrl(String url, ImageLoader imageLoader) {
		WxLog.d("WXNetworkImageView@OrignalPic","[缩略图]setImageUrl:" + url);
		mUrl = url;
		mImageLoader = imageLoader;
		loadImageIfNecessary(false);
	}

    public void setImageUrl(String url, boolean needCrop, ImageLoader imageLoader) {
        WxLog.d("WXNetworkImageView@OrignalPic", "[缩略图]setImageUrl:" + url);
        mNeedCrop = needCrop;
        mUrl = url;
        mImageLoader = imageLoader;
        loadImageIfNecessary(false);
    }

	/**
	 * Only stores the URL. Nothing is requested until the next layout pass, and that pass needs a
	 * loader already set by another overload.
	 */
	public void setImageUrl(String url){
		mUrl = url;
	}
	public void setDefaultImageResId(int defaultImage) {
		mDefaultImageId = defaultImage;
	}

	public void setErrorImageResId(int errorImage) {
		mErrorImageId = errorImage;
	}
    
    private boolean needResolvePic = false;
    private boolean needCropCenter = false;
    private boolean mNeedCrop = false;
    
    // 0  :self
    // 1  :other
    //-1  :no effect，使用全局的配置
    private int selfOtherOrNoEffect = -1;
	/**
	 * isInLayoutPass is handed to the listener so that an immediate cache hit during onLayout is
	 * posted instead of being applied inside layout.
	 */
	private void loadImageIfNecessary(final boolean isInLayoutPass) {
		if (enable) {
			int width = getWidth();
			int height = getHeight();

			// Layout params are read without a null check, so the view must already carry params
			// when this runs.
			boolean isFullyWrapContent = getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT
					&& getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT;
			
			// if the view's bounds aren't known yet, hold off on loading the
			// image.
			
			if (width == 0 && height == 0 && !isFullyWrapContent) {
				return;
			}
			// A null or empty URL cancels any pending request and shows the error image, or the
			// default one when no error id is set.
			if (TextUtils.isEmpty(mUrl)) {
				if (mImageContainer != null) {
					mImageContainer.cancelRequest();
					mImageContainer = null;
				}
				setErrorBackGround();
				return;
			}
			// 判断：如果请求的url不为空和请求的不同才发起请求
			if (mImageContainer != null
					&& mImageContainer.getRequestUrl() != null) {
				// Same URL as the active request: nothing is requested again, whether that request
				// is still pending or already delivered.
				if (mImageContainer.getRequestUrl().equals(mUrl)) {
					// if the request is from the same URL, return.
					if (needCropCenter) {
						setScaleType(ScaleType.CENTER_CROP);
					}
					return;
				} else {
					// if there is a pending request for a different URL, make
					// sure
					// to cancel it.
					mImageContainer.cancelRequest();
					// Clears the old bitmap so the previous image is not shown while the new URL
					// loads.
					setImageBitmap(null);
				}
			}
			if (mImageLoader != null) {
				ImageLoader.ImageContainer newContainer;
				// The left/right loader is used only when a self/other mode is set and the loader
				// is of that type. A value of 1 (other) is passed as true and 0 (self) as false.
				if (selfOtherOrNoEffect != -1
						&& mImageLoader instanceof LeftRightImageLoader) {
					newContainer = ((LeftRightImageLoader) mImageLoader).get(
							mUrl, new ImageListenerImpl(isInLayoutPass),
							DefaultWidth, DefaultWidth,
							selfOtherOrNoEffect == 1 ? true : false, mNeedCrop);
				} else {
					newContainer = mImageLoader.get(mUrl,
							new ImageListenerImpl(isInLayoutPass), DefaultWidth,
							DefaultWidth, mNeedCrop);
				}
				// update the ImageContainer to be the new bitmap container.
				mImageContainer = newContainer;
			}
		}
	}
	
    private void setErrorBackGround() {
        if (mErrorImageId != 0) {
        	// An error id of 0 means unset and falls back to the default id.
        	if (mErrorImageId == COLOR_BLACK) {
				setBackgroundColor(0xFF000000);
			} else {
	            setImageResource(mErrorImageId);
			}
        } else {
			if (mDefaultImageId == COLOR_BLACK) {
				setBackgroundColor(0xFF000000);
			} else {
				setImageResource(mDefaultImageId);
			}
        }
    }
    
    private void setDefaultBackGround() {
		if (mDefaultImageId == COLOR_BLACK) {
			setBackgroundColor(0xFF000000);
		} else if (mDefaultImageId == COLOR_TRANSPARENT) {
			setBackgroundColor(0x00000000);
		} else {
			setImageResource(mDefaultImageId);
		}
    }


	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		loadImageIfNecessary(true);
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mImageContainer != null) {
			mImageContainer.cancelRequest();
			// Dropping the container means a later layout pass starts a fresh request instead of
			// stopping at the same-URL return.
			setImageBitmap(null);
			// Clear out the image container in case it was a wrap content
			// request
			// (since the
			// view could become recycled)
			mImageContainer = null;
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}

	public class ImageListenerImpl implements ImageLoader.ImageListener {
		private static final String TAG = "ImageListenerImpl";
		private boolean isInLayoutPass;

		public ImageListenerImpl(boolean isInLayoutPass) {
			this.isInLayoutPass = isInLayoutPass;
		}

		public void onResponse(final ImageLoader.ImageContainer response,
				boolean isImmediate) {
			// An immediate response delivered inside a layout pass is not
			// applied right away; it is posted and handled afterwards.
			if (isImmediate && isInLayoutPass) {
				// Re-entering with isImmediate false sends the posted call down the normal path.
				post(new Runnable() {
					public void run() {
						onResponse(response, false);
					}
				});
				return;
			}

			// 判断是否返回成功，但是图片地址为空的异常情况
			if ((response.getBitmap() != null)
					&& !TextUtils.isEmpty(response.getRequestUrl())
					&& (response.getRequestUrl().equals(mUrl))) {
			    
	            WxLog.d("ImageListenerImpl@OrignalPic","［缩略图］ onResponse suc:" + mUrl);
            			
	            if(needResolvePic){
                    Bitmap b = response.getBitmap();
                    int picw = b.getWidth();
                    int pich = b.getHeight();
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    int neww = dm.widthPixels;
                    // Stretches the view to full screen width and keeps the aspect ratio. For
                    // example, a 540x960 bitmap on a 1080-pixel-wide screen gives 1080 / 540 * 960
                    // = 1920 pixels high.
                    int newh = (int) (1.0 * dm.widthPixels / picw * pich);
                    ViewGroup.LayoutParams lp = getLayoutParams();
                    lp.height = newh;
                    lp.width = neww;
                    setLayoutParams(lp);
                    setImageBitmap(b);
                }else{
                    if (needCropCenter) {
                        setScaleType(ScaleType.CENTER_CROP);
                    }
                    setImageBitmap(response.getBitmap());
                }
	          
				if (mWXNetworkImageViewLoadListener != null) {
					mWXNetworkImageViewLoadListener.loadImageSuc(mUrl);
				}
			} else if (!TextUtils.isEmpty(response.getRequestUrl())
					&& !response.getRequestUrl().equals(mUrl)) {
                // A response whose URL differs from mUrl belongs to an earlier request and is
                // ignored.
                WxLog.d("ImageListenerImpl@OrignalPic","［缩略图］ onResponse not equal:" + mUrl);
			} else if (mDefaultImageId != 0) {
                WxLog.d("ImageListenerImpl@OrignalPic","［缩略图］ onResponseDefault:" + mUrl + "   "
                        + response.getRequestUrl() + "  " + response.getBitmap());
				// Reached when the response has no bitmap or no URL. If no default id is set,
				// nothing is shown and no listener is called.
				setDefaultBackGround();
				if (mWXNetworkImageViewLoadListener != null) {
					mWXNetworkImageViewLoadListener.loadImageFail(mUrl);
				}
			}
		}

		public void onErrorResponse(VolleyError error) {
            WxLog.d("ImageListenerImpl@OrignalPic", "［缩略图］ onResponse fail:" + mUrl);
			if (IMChannel.DEBUG) {
			    WxLog.d("ImageListenerImpl@OriginalPic", "［缩略图］载入缩略图失败");
			}
			if (needCropCenter) {
				// Switches back from CENTER_CROP so the error drawable is fitted rather than
				// cropped.
				setScaleType(ScaleType.FIT_CENTER);
			}
			setErrorBackGround();
			if (mWXNetworkImageViewLoadListener != null) {
				mWXNetworkImageViewLoadListener.loadImageFail(mUrl);
			}
		}
	}

	/**
	 * Defaults to false, and while false loadImageIfNecessary does nothing. Set it before
	 * setImageUrl or before layout.
	 */
	protected boolean enable;

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}
	
	public void reset() {
		if(mImageContainer != null) {
		    // Delegates to the current container; does nothing if no request has been made.
		    mImageContainer.reSet();
		}
	}
	
    public boolean isNeedResolvePic() {
        return needResolvePic;
    }

    public void setNeedResolvePic(boolean needResolvePic) {
        this.needResolvePic = needResolvePic;
    }
    
    public int getDefaultWidth() {
        return DefaultWidth;
    }

    public void setDefaultWidth(int defaultWidth) {
        DefaultWidth = defaultWidth;
    }
    
    public void setWXNetworkImageViewLoadListener(
            WXNetworkImageViewLoadListener wXNetworkImageViewLoadListener) {
    	mWXNetworkImageViewLoadListener =  wXNetworkImageViewLoadListener;
    }
    
    public  interface  WXNetworkImageViewLoadListener{
    	void  loadImageSuc(String url);
    	void  loadImageFail(String url);
    }
    
    public void setNeedCropCenter(boolean needCropCenter) {
        this.needCropCenter = needCropCenter;
    }
    
    public  int  getSelfOtherOrNoEffect(){
        return selfOtherOrNoEffect;
        }
    
    public  void setSelfOtherOrNoEffect(int selfOtherOrNoEffect){
        this.selfOtherOrNoEffect = selfOtherOrNoEffect;
    }
    
}
