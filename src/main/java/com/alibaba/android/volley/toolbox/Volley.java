package com.alibaba.android.volley.toolbox;

import android.content.Context;
import android.os.Build;

import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.*;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class Volley {
	/**
	 * The shared queue, set on the first call to newRequestQueue(Context).
	 */
	private static RequestQueue mQueue;



	public static final String CURRENT_COUNT_ACTION = "com.alibaba.mobileim.currentCount";

	public static final String CONTENT_LENGTH_ACTION = "com.alibaba.mobileim.contentLength";
	
	public static final String RESULT_ACTION = "com.alibaba.mobileim.result";
	
	public static final String URL = "url";
	
	public static final String RESULT = "result";

	public static final String COUNT = "count";
	
	public static final String LENGTH = "length";
	
    public static Context context;

	/**
	 * Creates a default instance of the worker pool and calls
	 * {@link RequestQueue#start()} on it.
	 *
	 * @param context A {@link Context} kept in {@link #context}.
	 * @param stack An {@link HttpStack} to use for the network, or null for default.
	 * @return A started {@link RequestQueue} instance.
	 */
	public static RequestQueue newRequestQueue(Context context, HttpStack stack) {

		// Overwritten on every call, so the last caller's context wins.
		Volley.context = context;

		if (stack == null) {
			if (Build.VERSION.SDK_INT >= 9) {
				stack = new HurlStack(new HurlStack.UrlRewriter() {
					@Override
					public String rewriteUrl(String originalUrl) {
						if (originalUrl != null && !originalUrl.startsWith("http")) {
							originalUrl = "http:" + originalUrl;
						}
						return originalUrl;
					}
				});
			} else {
				// Below API level 9, use HttpClient.
				stack = new HttpClientStack(newHttpClientInstance());
			}
		}

		Network network = new BasicNetwork(stack);

		// Every queue created here uses the same DiskBasedCache singleton.
		RequestQueue queue = new RequestQueue(DiskBasedCache.getInstance(), network);
		queue.start();

		return queue;
	}

	// Returns a shared queue, created on first use.
	public synchronized static RequestQueue newRequestQueue(Context context) {

		// Synchronized so only one shared queue is ever created. Context arguments on later calls
		// are ignored.
		if (mQueue == null) {
			mQueue = newRequestQueue(context, null);
		}
		return mQueue;

	}

	public static HttpClient newHttpClientInstance() {
		HttpClient httpclient = new DefaultHttpClient();
		// Connection and socket timeouts are both 30 seconds, matching the image request timeout.
		httpclient.getParams().setParameter("http.connection.timeout", 30000);
		httpclient.getParams().setParameter("http.socket.timeout", 30000);
		return httpclient;

	}
}
