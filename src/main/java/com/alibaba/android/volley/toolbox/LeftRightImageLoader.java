/*
 * Resolves chat thumbnails for the left or right side of a conversation, with self selecting the
 * side. get checks the cache under the plain URL and then under a side-specific key; on a miss it
 * joins an in-flight request for the same URL or queues a new ImageRequest. A success is first
 * processed by IMImageUtils on the WxThreadHandler thread, then handed back to the main looper.
 * There the entry is removed from mInFlightRequests, which get also reads and fills, and batched
 * out to the waiting containers.
 */
package com.alibaba.android.volley.toolbox;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.android.volley.Request;
import com.alibaba.android.volley.RequestQueue;
import com.alibaba.android.volley.Response;
import com.alibaba.android.volley.VolleyError;
import com.alibaba.mobileim.aop.AdviceObjectInitUtil;
import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.WxThreadHandler;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.utility.IMImageUtils;

public class LeftRightImageLoader extends ImageLoader{
	//聊天界面UI的切面处理对象
	private BaseAdvice baseAdviceUI = AdviceObjectInitUtil.initAdvice(
			PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT, null);

	public LeftRightImageLoader(RequestQueue queue, ImageCache imageCache) {
		super(queue, imageCache);
	}

	private static final String TAG="LeftRightImageLoader";
	
	/**
	 * 这个和原生的几乎一样，只不过是多个boolean变量取缓存数据
	 */
	public    ImageContainer get(String requestUrl, ImageListener imageListener, int maxWidth, int maxHeight, final boolean self, final boolean needCrop) {
		// mInFlightRequests is read and written here and in the runnable posted to the main
		// looper, so both sides stay on one thread.
		throwIfNotOnMainThread();

		if(IMChannel.DEBUG){
			WxLog.d("LeftRightImageLoader@OriginalPic", "current "+(self?"right":"left"));
		}
		
		if(IMChannel.DEBUG){
			WxLog.d("LeftRightImageLoader@OriginalPic", "［缩略图］正在载入URL： "+requestUrl);
		}
		
		// The key ignores self, so callers for both sides share one in-flight request, and the
		// bitmap is processed with the self of whichever call created it.
		final String cacheKey = requestUrl;
		
		ImageCache cache = mCache;
		
		
		
		// A hit returns at once; only a miss reaches the batching and network steps below.
		Bitmap cachedBitmap = getBitmapDependOnLeftOrRight(requestUrl, self, cache);
		
		ImageContainer imageContainer;
		if (cachedBitmap != null) {
			if(IMChannel.DEBUG){
				WxLog.d("LeftRightImageLoader@OriginalPic", "［缩略图］缓存中命中");
			}
			// Return the cached bitmap.
			imageContainer = new ImageContainer(cachedBitmap, requestUrl, null, null);
			// Delivered synchronously; the container has no cache key or listener, so it is never
			// tracked as in flight.
			imageListener.onResponse(imageContainer, true);
			return imageContainer;
		} else {
			// The bitmap did not exist in the cache, fetch it!
			imageContainer = new ImageContainer(null, requestUrl, cacheKey, imageListener);
			
			// Notify the watcher that the Request is in progress with an intermediate
			// response and the ImageContainer.
			imageListener.onResponse(imageContainer, true);

			// Check to see if an identical request is in flight.
			BatchedImageRequest request = mInFlightRequests.get(cacheKey);
			// A duplicate URL adds its container to the existing batch instead of queueing a
			// second download.
			if (request != null) {
				// att容器到已经存在的BatchedImageRequest（也就是这是相似的任务队列）
				request.addContainer(imageContainer);
				return imageContainer;
			}

			// 真正的网络请求
			// The request is not already in flight. Send the new request to the network
			// and track it.
			Request<?> newRequest =
					new ImageRequest(requestUrl,
							new Response.Listener<Bitmap>() {
						@Override
						public void onResponse(Bitmap response) {
							onGetImageSuccess(cacheKey, response,self);
						}
					}, maxWidth, maxHeight,
					Bitmap.Config.RGB_565,needCrop, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									onGetImageError(cacheKey, error);
								}
							}
							);

			// The request is queued before it is recorded; both happen on the main thread, so the
			// callback cannot see the map without it.
			mRequestQueue.add(newRequest);
			mInFlightRequests.put(cacheKey,
					new BatchedImageRequest(newRequest, imageContainer));
			return imageContainer;
		}
		}

	/**
	 * Tries the plain key first, then adds a side suffix: for URL "u", self false tries "u" then
	 * "ul", and self true tries "u" then "ur".
	 */
	private Bitmap getBitmapDependOnLeftOrRight(String cacheKey, boolean self, ImageCache cache) {
		Bitmap cachedBitmap = cache.getBitmap(cacheKey);
		if(cachedBitmap == null){
			if(!self){
				cachedBitmap = cache.getBitmap(cacheKey + "l");
				if(cachedBitmap!=null)
					if(IMChannel.DEBUG)
						WxLog.d(TAG+"@OriginalPic", "hit [left] thumbnail pic! url= "+cacheKey);
			}else{
				cachedBitmap = cache.getBitmap(cacheKey + "r");
				if(cachedBitmap!=null)	
					if(IMChannel.DEBUG)
					WxLog.d(TAG+"@OriginalPic", "hit [right] thumbnail pic! url= "+cacheKey);
			}
		}else{
			if(IMChannel.DEBUG)
			WxLog.d(TAG+"@OriginalPic", "hit [leftRightTheSame] thumbnail pic! url= "+cacheKey);
		}
		return cachedBitmap;
	}

	@Override
	public void setBatchedResponseDelay(int newBatchedResponseDelayMs) {
		// Only stores the delay used by batchResponse.
		mBatchResponseDelayMs = newBatchedResponseDelayMs;
	}

	/**
	 * 因为ImageCache对左边、右边图片的缓存处理不一样，所以需要按左右处理并缓存图片。
	 * @param cacheKey 键值
	 * @param response 键值对应的Bitmap
	 * @param self 对于是否是converview的view。converview就是右边。
	 */
	protected  void onGetImageSuccess(final String cacheKey, final Bitmap response, final boolean self) {
		WxThreadHandler.getInstance().getHandler().post(new Runnable(){

			@Override
			public void run() {

				ImageCache mCache = LeftRightImageLoader.mCache;
				final boolean NeedRound=LeftRightImageLoader.this.mNeedRound;
				final int RoundPixels=LeftRightImageLoader.this.mRoundPixels;

				// Rounding settings are read when the response arrives, not when get was called.
				final Bitmap	bitmap = IMImageUtils.getAndCacheChattingBitmap(cacheKey,response,NeedRound,RoundPixels,
						baseAdviceUI,mCache,self);

				new Handler(Looper.getMainLooper()).post(new Runnable(){
					@Override
					public void run() {
						// Removing the entry ends the batching window; if no entry remains for the
						// key, nothing is delivered.
						BatchedImageRequest request = mInFlightRequests.remove(cacheKey);

						if (request != null) {
							// Update the response bitmap.
							request.mResponseBitmap = bitmap;

							// Send the batched response
							batchResponse(cacheKey, request);
						}
					}
				});
			}
		});

	}
}
