package com.alibaba.android.volley.toolbox;

import android.graphics.Bitmap;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.utility.IMThumbnailUtils;
import com.alibaba.wxlib.util.WXFileTools;

/**
 * A canned request for getting an image at a given URL and calling
 * back with a decoded Bitmap.
 */
public class ImageRequest extends Request<Bitmap> {
	/** Socket timeout in milliseconds for image requests */
	private static final int IMAGE_TIMEOUT_MS = 30000;

	/** Default number of retries for image requests */
	private static final int IMAGE_MAX_RETRIES = 3;

	/** Default backoff multiplier for image requests */
	private static final float IMAGE_BACKOFF_MULT = 2f;

	private static final String TAG = "ImageRequest";
	/**
	 * Passed to IMThumbnailUtils when decoding; the six-argument constructor always sets it to
	 * false.
	 */
	private boolean mNeedCrop;

	private final Response.Listener<Bitmap> mListener;
	private final Bitmap.Config mDecodeConfig;

	/** Decoding lock so that we don't decode more than one image at a time (to avoid OOM's) */
	protected static final Object sDecodeLock = new Object();

	/**
	 * Creates a new image request. The image is decoded as a thumbnail by
	 * IMThumbnailUtils; maxWidth and maxHeight are not used for decoding.
	 * 
	 * param url
	 *            URL of the image
	 * param listener
	 *            Listener to receive the decoded bitmap
	 * param maxWidth
	 *            Maximum width
	 * param maxHeight
	 *            Maximum height
	 * param decodeConfig
	 *            Format to decode the bitmap to
	 * param errorListener
	 *            Error listener
	 */
	public ImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth,
			int maxHeight, Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
		this(url, listener, maxWidth, maxHeight, decodeConfig, false, errorListener);
	}
	
	public ImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth,
			int maxHeight, Bitmap.Config decodeConfig, boolean needCrop, Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		// Each image attempt gets a 30 second timeout and up to 3 retries. The backoff multiplier
		// of 2 makes the timeout longer on each retry.
		setRetryPolicy(new DefaultRetryPolicy(IMAGE_TIMEOUT_MS, IMAGE_MAX_RETRIES,
				IMAGE_BACKOFF_MULT));
		mListener = listener;
		mDecodeConfig = decodeConfig;
		mNeedCrop = needCrop;
	}

	@Override
	public Priority getPriority() {
		// LOW lets other requests waiting in the queue be dispatched ahead of image fetches.
		return Priority.LOW;
	}

	/**
	 * Returns the largest power of two that does not exceed the smaller of the width and height
	 * ratios. Example: 1000x800 into 200x300 gives ratios 5 and 2.67, so the result is 2.
	 */
	protected static int findBestSampleSize(int actualWidth, int actualHeight,
			int desiredWidth, int desiredHeight) {
		double wr = (double) actualWidth / desiredWidth;
		double hr = (double) actualHeight / desiredHeight;
		double ratio = Math.min(wr, hr);
		float n = 1.0f;
		while ((n * 2) <= ratio) {
			n *= 2;
		}

		return (int) n;
	}

	/**
	 * Scales one side of a rectangle to fit aspect ratio.
	 * 
	 * param maxPrimary
	 *            Maximum size of the primary dimension (i.e. width for
	 *            max width), or zero to maintain aspect ratio with secondary
	 *            dimension
	 * param maxSecondary
	 *            Maximum size of the secondary dimension, or zero to
	 *            maintain aspect ratio with primary dimension
	 * param actualPrimary
	 *            Actual size of the primary dimension
	 * param actualSecondary
	 *            Actual size of the secondary dimension
	 */
	private static int getResizedDimension(int maxPrimary, int maxSecondary, int actualPrimary,
			int actualSecondary) {
		// If no dominant value at all, just return the actual.
		if ((maxPrimary == 0) && (maxSecondary == 0)) {
			return actualPrimary;
		}

		// If primary is unspecified, scale primary to match secondary's scaling ratio.
		if (maxPrimary == 0) {
			// Example: maxSecondary 100, actualSecondary 400 and actualPrimary 800 give a ratio of
			// 0.25, so the result is 200.
			double ratio = (double) maxSecondary / (double) actualSecondary;
			return (int) (actualPrimary * ratio);
		}

		if (maxSecondary == 0) {
			return maxPrimary;
		}

		// Caps primary so that the scaled secondary also fits. Example: actual 800x400 with max
		// 300x100 gives a ratio of 0.5. Since 300 * 0.5 = 150 exceeds 100, primary becomes 100 /
		// 0.5 = 200.
		double ratio = (double) actualSecondary / (double) actualPrimary;
		int resized = maxPrimary;
		if (resized * ratio > maxSecondary) {
			resized = (int) (maxSecondary / ratio);
		}
		return resized;
	}

	@Override
	protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
		// Serialize all decode on a global lock to reduce concurrent heap usage.
		synchronized (sDecodeLock) {
			try {
				return doParse(response);
			} catch (OutOfMemoryError e) {
				// Turning the OOM into a ParseError sends it to the error listener instead of
				// letting it escape the dispatcher.
				VolleyLog.e("Caught OOM for %d byte image, url=%s", response.data.length,
						getUrl());
				return Response.error(new ParseError(e));
			}
		}
	}

	/**
	 * The real guts of parseNetworkResponse. Broken out for readability.
	 */
	private Response<Bitmap> doParse(NetworkResponse response) {
		byte[] data = response.data;
		if(IMChannel.DEBUG){
			WxLog.d(TAG+"@OriginalPic", "［缩略图］实际本地文件大小:"+WXFileTools.bytes2KOrM(data.length)+"("+data.length+"bytes)");
		}
		
		// Decoding ignores the max size and mDecodeConfig. A null result means the bytes could not
		// be decoded and becomes a ParseError.
		Bitmap decodedBitmap = IMThumbnailUtils.getThumnailBitmap(data,mNeedCrop);
		Response<Bitmap> result = null;
		if (decodedBitmap == null) {
			result = Response.error(new ParseError());
		} else {
			Cache.Entry entry;
			entry = HttpHeaderParser.parseCacheHeaders(response);
			if (entry != null) {
				// 缩略图是永久缓存的。
				entry.ttl = Long.MAX_VALUE;
				// Both TTLs are set to the maximum, so the entry never expires and never triggers a
				// refresh.
				entry.softTtl = Long.MAX_VALUE;
			}
			result = Response.success(decodedBitmap, entry);
		}
		return result;
	}

	@Override
	protected void deliverResponse(Bitmap response) {
		mListener.onResponse(response);
	}

}
