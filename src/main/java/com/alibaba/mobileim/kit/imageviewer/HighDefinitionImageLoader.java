/*
 * Loads full-size chat images for a viewer off the main thread. It tries the local cache, then the
 * URL as a local path, then the network, and decodes GIFs into frames and other images into a
 * rotated Bitmap sized near the screen. A single shared instance keeps a queue of ImageRequest
 * objects with the newest at the front and runs at most three ImageTask instances at once. Each
 * task calls ImageRequest.execute in the background, relays download progress, and on completion
 * hands the result to the view and starts the next queued request. The queue and the running-task
 * counter are shared between bind and the tasks' main-thread callbacks.
 */
package com.alibaba.mobileim.kit.imageviewer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.URLUtil;

import com.alibaba.mobileim.aop.AdviceObjectInitUtil;
import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomQianniuMultiImageUIAdvice;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.graphic.GifDecoder;
import com.alibaba.mobileim.fundamental.graphic.GifFrame;
import com.alibaba.mobileim.kit.chat.view.ILoadBigImageView;
import com.alibaba.mobileim.utility.IMFileTools;
import com.alibaba.mobileim.utility.IMImageUtils;
import com.alibaba.mobileim.utility.IMThumbnailUtils;
import com.alibaba.mobileim.utility.OriginalImageRelatedProcesser;
import com.alibaba.wxlib.config.StorageConstant;
import com.alibaba.wxlib.util.WXFileTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * @title 高清图片加载器
 */
public class HighDefinitionImageLoader {
	private final static String TAG = "HighDefinitionImageLoader";
	private static HighDefinitionImageLoader mHighDefinitionImageLoader;

	/**
	 * Type codes given to bind and handed back in the view callbacks; the two Qianniu codes also
	 * send the download through the advice object, and each code picks a log label.
	 */
	public final static int BIG_IMAGE = 0;
	public final static int ORIGINAL_IMAGE = 1;
	public final static int THUMBNAIL_IMAGE = 2;
	public final static int QIANNIU_TAOPAN_THUMBNAIL_IMAGE = 3;
	public final static int QIANNIU_TAOPAN_BIG_IMAGE = 4;
	public final static int NO_IMAGE = -1;

	/**
	 * Incremented in onPreExecute and decremented in onPostExecute or onCancelled; flushRequests
	 * reads it to cap concurrency.
	 */
	private int mActiveTaskCount = 0;

	/**
	 * Upper bound on tasks started by flushRequests at the same time.
	 */
	private final int mMaxTaskCount = 3;

	/**
	 * Requests not yet started, head first; index 0 is the next one flushRequests starts.
	 */
	private final ArrayList<ImageRequest> mRequests;

	/**
	 * Started tasks, kept so recycle can cancel them; a task removes itself when it finishes with
	 * a non-null result.
	 */
	private List<AsyncTask<ImageRequest, ImageRequest, ImageRequest>> mImageTaskList = new ArrayList<AsyncTask<ImageRequest, ImageRequest, ImageRequest>>();

	/**
	 * Resolved once in the constructor; execute checks whether it is a
	 * CustomQianniuMultiImageUIAdvice before delegating Qianniu downloads to it.
	 */
	private BaseAdvice baseAdvice;

	/**
	 * Creates the instance lazily on first call; every caller after that shares the same queue,
	 * counter and screen size.
	 */
	public static final HighDefinitionImageLoader getInstance() {
		if (mHighDefinitionImageLoader == null) {
			mHighDefinitionImageLoader = new HighDefinitionImageLoader();
		}
		return mHighDefinitionImageLoader;
	}

	private HighDefinitionImageLoader() {
		super();
		baseAdvice = AdviceObjectInitUtil.initAdvice(
				PointCutEnum.CHATTING_FRAGMENT_POINTCUT, null);
		mRequests = new ArrayList<ImageRequest>();
		DisplayMetrics dm = new DisplayMetrics();
		dm = IMChannel.getApplication().getResources().getDisplayMetrics();
		// The screen size, read once here, is the target passed to findBestSampleSize for every
		// non-GIF decode.
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	private int screenWidth;
	private int screenHeight;

	/**
	 * 清空任务列表
	 */
	public void recycle() {
		// Cancels every tracked task and forgets them. Pending requests in mRequests stay queued,
		// and each cancellation later reaches onCancelled, which calls flushRequests, so queued
		// requests can still start after this call.
		if (!mImageTaskList.isEmpty()) {
			Iterator<AsyncTask<ImageRequest, ImageRequest, ImageRequest>> it = mImageTaskList
					.iterator();
			while (it.hasNext()) {
				AsyncTask<ImageRequest, ImageRequest, ImageRequest> task = it
						.next();
				if (!task.isCancelled()) {
					task.cancel(true);
				}
			}
		}
		mImageTaskList.clear();
	}

	/**
	 * Returns false without queuing when the view is null, id is 0 or url is empty. Otherwise the
	 * request goes to the front of the queue and may start at once.
	 */
	public boolean bind(ILoadBigImageView view, long id, String url, int type,
			String longUserId) {
		if (view == null || id == 0 || TextUtils.isEmpty(url)) {
			return false;
		}
		ImageRequest request = new ImageRequest(view, id, url, type, longUserId);
		insertRequestAtFrontOfQueue(request);
		return true;
	}

	/**
	 * Keeps at most one pending request per id: it scans from the back, removes the first one with
	 * the same id, then puts the new request at index 0. If the same image is bound twice, only
	 * the newer view and type remain, and it is served before older binds.
	 */
	private void insertRequestAtFrontOfQueue(ImageRequest request) {
		int rIndex = mRequests.isEmpty() ? -1 : mRequests.size() - 1;
		for (; rIndex >= 0; rIndex--) {
			ImageRequest r = mRequests.get(rIndex);
			if (r.id == request.id) {
				mRequests.remove(r);
				break;
			}
		}
		// Inserting at index 0 makes the queue last-in-first-out, so the image bound most recently
		// loads first.
		mRequests.add(0, request);
		flushRequests();
	}

	private void flushRequests() {
		// execute() runs onPreExecute synchronously on this thread, so mActiveTaskCount rises
		// inside the loop and stops it after the third start.
		while (mActiveTaskCount < mMaxTaskCount && !mRequests.isEmpty()) {
			try {
				mImageTaskList.add(new ImageTask().executeOnThreadPool(mRequests.remove(0)));
			} catch (Exception e) {
				// If the thread-pool start throws, for example when a reflection failure is
				// wrapped in a RuntimeException, the task is started with plain execute() instead.
				mImageTaskList.add(new ImageTask().execute(mRequests.remove(0)));
			}
		}
	}

	/**
	 * Runs one ImageRequest in the background, forwards its progress to the view, and on
	 * completion delivers the result and frees a slot.
	 */
	private class ImageTask extends
			AsyncTask<ImageRequest, ImageRequest, ImageRequest> {

		public final AsyncTask<ImageRequest, ImageRequest, ImageRequest> executeOnThreadPool(
				ImageRequest... params) {
			// Below API 11 plain execute is used. From API 11 on, executeOnExecutor with
			// THREAD_POOL_EXECUTOR is called through reflection so tasks run in parallel rather
			// than on AsyncTask's default serial executor.
			if (Build.VERSION.SDK_INT < 4) {
				return execute(params);
			} else if (Build.VERSION.SDK_INT < 11) {
				return execute(params);
			} else {
				try {
					// Any reflection failure is rethrown as a RuntimeException, which
					// flushRequests catches.
					Method executeOnExecutor = AsyncTask.class
							.getMethod(
									"executeOnExecutor",
									new Class[] { Executor.class,
											Object[].class });
					Field threadPoolExecutor = AsyncTask.class
							.getField("THREAD_POOL_EXECUTOR");
					Object threadPoolExecutorObject = threadPoolExecutor
							.get(null);
					executeOnExecutor
							.invoke(this, threadPoolExecutorObject, params);
				} catch (NoSuchMethodException e) {
					throw new RuntimeException(
							"Unexpected NoSuchMethodException", e);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(
							"Unexpected IllegalAccessException", e);
				} catch (InvocationTargetException e) {
					throw new RuntimeException(
							"Unexpected InvocationTargetException", e);
				} catch (NoSuchFieldException e) {
					throw new RuntimeException(
							"Unexpected NoSuchFieldException", e);
				}
			}
			return this;
		}

		/**
		 * Expects exactly one request and returns null otherwise. The return value of execute is
		 * ignored: the request is returned regardless, and its bitmap, gifFrames and data fields
		 * carry the outcome to publishResult.
		 */
		@Override
		protected ImageRequest doInBackground(final ImageRequest... params) {
			if (params == null || params.length != 1) {
				return null;
			}
			ImageRequest request = params[0];
			request.execute(new IWxCallback() {

				@Override
				public void onSuccess(Object... result) {
				}

				@Override
				public void onProgress(int process) {
					// Progress is stored on the request itself and the request is published, so
					// onProgressUpdate can read both the value and the URL on the main thread.
					params[0].progress = process;
					publishProgress(params[0]);
				}

				@Override
				public void onError(int code, String info) {

				}
			});
			return request;
		}

		/**
		 * Runs on the thread that called execute, before the background work starts.
		 */
		@Override
		protected void onPreExecute() {
			mActiveTaskCount++;
		}

		/**
		 * A null result comes only from a malformed parameter array. In that case the task is not
		 * removed and the counter is not decremented.
		 */
		@Override
		protected void onPostExecute(final ImageRequest feed) {
			if (feed != null) {
				feed.publishResult();
				mImageTaskList.remove(this);
				mActiveTaskCount--;
				flushRequests();
			}
		}

		/**
		 * Forwards progress to the view on the main thread.
		 */
		@Override
		protected void onProgressUpdate(final ImageRequest... values) {
			if (values == null || values.length != 1) {
				return;
			}
			ImageRequest request = values[0];
			request.notfiyProgress(request.progress, request.url);
		}

		/**
		 * Frees the slot of a cancelled task and lets the next queued request start.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			mActiveTaskCount--;
			flushRequests();
		}

	}

	/**
	 * One load job. It holds the target view, the decode result and the cache key, and reports to
	 * the view through publishResult.
	 */
	private class ImageRequest {
		long id = 0;
		/**
		 * Held weakly so a queued or running request does not keep a closed viewer alive; results
		 * and progress are dropped once the view is collected.
		 */
		WeakReference<ILoadBigImageView> view;
		int progress = 0;
		Bitmap bitmap = null;
		String cacheName;
		String md5Name;
		String url = null;
		/**
		 * Raw GIF bytes, set only together with gifFrames; both being non-null selects the GIF
		 * path in publishResult.
		 */
		byte[] data;
		int type = BIG_IMAGE;
		List<GifFrame> gifFrames;
		private final String longUserId;

		public ImageRequest(ILoadBigImageView v, long id, String url,
				int type, String longUserId) {
			super();
			this.id = id;
			view = new WeakReference<ILoadBigImageView>(v);
			this.url = url;
			this.type = type;
			this.longUserId = longUserId;
		}

		/**
		 * Tries four sources in order: the cache file under the URL's file name, else under its
		 * MD5 name; the URL as a local file path; then a network download saved under the MD5
		 * name. The first two are skipped when isNeedOriginalButNoLocalOne returns true. An
		 * OutOfMemoryError clears all result fields so publishResult reports an error.
		 */
		boolean execute(IWxCallback listener) {
			String name = WXUtil.getFileName(url);
			md5Name = WXUtil.getMD5FileName(url);
			WxLog.d("HighDefinitionImageLoader@originalPic", "md5Name = "
					+ md5Name);
			// 日志输出
			logURL(type, url);
			// 检测当前URL是否需要原图但本地没有原图，如果是则需要从网络拉取
			boolean URIMeansNeedOriginalButNoLocalOne = OriginalImageRelatedProcesser
					.isNeedOriginalButNoLocalOne(md5Name, url);
			// 判断SD卡是否可用，如果可用，则先尝试从本地加载，否则从网络加载
			if (WXFileTools.isSdCardAvailable()) {
				File file = new File(StorageConstant.getFilePath(), name);
				if (!file.exists()) {
					// The file name derived from the URL falls back to the MD5 name when no such
					// file exists, so one existence check covers both cache naming schemes.
					name = md5Name;
				}
				file = new File(StorageConstant.getFilePath(), name);
				// 尝试从本地缓存加载图片
				if (file.exists() && file.isFile()
						&& !URIMeansNeedOriginalButNoLocalOne) {
					try {
						if (IMChannel.DEBUG) {
							WxLog.d("HighDefinitionImageLoader@OriginalPic",
									"命中缓存,缓存名称： " + name);
						}
						// The URL is passed as the cache name, so the view receives the URL as its
						// cache key.
						return decode(url, name, listener);
					} catch (OutOfMemoryError e) {
						System.gc();
						gifFrames = null;
						bitmap = null;
						data = null;
						return false;
					}
				}
				// 尝试把URL当作本地文件路径加载图片
				File file2 = new File(url);
				if (file2.exists() && file2.isFile()
						&& !URIMeansNeedOriginalButNoLocalOne) {
					try {
						if (IMChannel.DEBUG) {
							WxLog.d("HighDefinitionImageLoader@OriginalPic",
									"命中本地文件,文件路径： " + url);
						}
						// This overload does not set cacheName, so loads from a local path reach
						// the view with whatever cacheName already holds, null for a new request.
						return decode(url, listener);
					} catch (OutOfMemoryError e) {
						System.gc();
						gifFrames = null;
						bitmap = null;
						data = null;
						return false;
					}
				}
			}
			// 应用ID为1时不校验URL，否则URL无效则不从网络下载
			if (!(IMChannel.sAppId == 1 || URLUtil
					.isValidUrl(url))) {
				// Reached only when no local source matched. It returns before any download unless
				// sAppId is 1 or the URL is valid.
				return false;
			}
			// 如果SD卡可用，则尝试从网络下载
			if (WXFileTools.isSdCardAvailable()) {
				boolean ret = false;
				// The download target is always the MD5 name, which is the name the cache lookup
				// above falls back to on a later load.
				String destfile = new StringBuilder(StorageConstant
						.getFilePath()).append(File.separator)
						.append(md5Name).toString();

				try {
					if (IMChannel.DEBUG) {
						WxLog.d("HighDefinitionImageLoader@OriginalPic",
								"［未命中］本地缓存,网络获取，访问URL： " + url);
					}
					// Qianniu image types go through the advice's download only when the advice
					// has that type; every other case uses the HTTP channel. In both cases the
					// task's listener receives progress.
					if ((type == QIANNIU_TAOPAN_BIG_IMAGE || type == QIANNIU_TAOPAN_THUMBNAIL_IMAGE)
							&& (baseAdvice instanceof CustomQianniuMultiImageUIAdvice)) {
						CustomQianniuMultiImageUIAdvice customQianniuImageUIAdvice = (CustomQianniuMultiImageUIAdvice) baseAdvice;
						ret = customQianniuImageUIAdvice
								.downloadAndSaveDeviceImageMsgImage(url,
										destfile, type, listener, longUserId);
					} else {
						ret = HttpChannel.getInstance()
								.downloadBigFileForISV(null, url, destfile,
										"ISV", listener);
					}

				} catch (OutOfMemoryError e) {
					System.gc();
					gifFrames = null;
					bitmap = null;
					data = null;
				}
				// The downloaded file is decoded with a no-op callback, so no progress is reported
				// during decoding.
				if (ret) {
					try {
						WxLog.d("HighDefinitionImageLoader@OriginalPic",
								"网络下载成功，从本地图片解析Bitmap,URL:  " + url);
						return decode(url, md5Name, new IWxCallback() {

							@Override
							public void onSuccess(Object... result) {

							}

							@Override
							public void onProgress(int process) {

							}

							@Override
							public void onError(int code, String info) {

							}
						});
					} catch (OutOfMemoryError e) {
						System.gc();
						gifFrames = null;
						bitmap = null;
						data = null;
					}
				}
			}

			// Also reached when the download or decode failed. The caller ignores this value, and
			// an empty result becomes notifyError in publishResult.
			return true;
		}

		private void logURL(int type, String url) {
			if (type == BIG_IMAGE) {
				if (IMChannel.DEBUG) {
					WxLog.d("HighDefinitionImageLoader@OriginalPic",
							"正在尝试载入［大图］，URL： " + url);
				}
			} else if (type == THUMBNAIL_IMAGE) {
				if (IMChannel.DEBUG) {
					WxLog.d("HighDefinitionImageLoader@OriginalPic",
							"正在尝试载入［缩略图］，URL： " + url);
				}
			} else if (type == ORIGINAL_IMAGE) {
				if (IMChannel.DEBUG) {
					WxLog.d("HighDefinitionImageLoader@OriginalPic",
							"正在尝试载入［原图］，URL： " + url);
				}
			} else if (type == QIANNIU_TAOPAN_THUMBNAIL_IMAGE) {
				if (IMChannel.DEBUG) {
					WxLog.d("HighDefinitionImageLoader@OriginalPic",
							"正在尝试载入［千牛淘盘］［缩略图］，URL： " + url);
				}
			} else if (type == QIANNIU_TAOPAN_BIG_IMAGE) {
				if (IMChannel.DEBUG) {
					WxLog.d("HighDefinitionImageLoader@OriginalPic",
							"正在尝试载入［千牛淘盘］［大图］，URL： " + url);
				}
			}
		}

		/**
		 * Does nothing if the view has already been collected.
		 */
		public void notfiyProgress(int process, String url) {
			ILoadBigImageView view2 = view.get();
			if (view2 != null) {
				view2.notfiyProgress(process, url);
			}
		}

		/**
		 * Reads the whole file into memory in 256-byte chunks. It returns null on a missing file,
		 * an I/O error or an OutOfMemoryError, and closes the stream in every case.
		 */
		private byte[] readFileByProgress(String fileName,
				IWxCallback listener) {
			byte[] data = null;
			long fileSize = 0;
			FileInputStream fis = null;
			File file = new File(fileName);
			fileSize = file.length();
			int bytes_read = 0;
			int bytes_buffer_size = 256;
			ByteArrayOutputStream bbos = new ByteArrayOutputStream();
			try {
				fis = new FileInputStream(file);
				byte buffer[] = new byte[bytes_buffer_size];

				while ((bytes_read = fis.read(buffer)) != -1) {
					if (bytes_read != 0) {
						bbos.write(buffer, 0, bytes_read);
					}
				}

				data = bbos.toByteArray();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} finally {
				try {
					if (fis != null) {
						fis.close();
					}
					if (bbos != null) {
						bbos.close();
					}

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return data;
		}

		/**
		 * Decodes the file with that name in the storage directory, then applies the EXIF
		 * orientation read from the same path. When rotation returns a new Bitmap, the old one is
		 * recycled so only the rotated copy is kept.
		 */
		protected boolean decode(String cacheName, String fileName,
				IWxCallback listener) {
			this.cacheName = cacheName;
			String filePath = new StringBuilder(StorageConstant.getFilePath())
					.append(File.separator).append(fileName).toString();
			boolean result = decodeImage(filePath);
			if (result) {
				// A GIF decode leaves bitmap as it was, so rotation here acts on the bitmap field
				// whatever path produced it.
				int r = IMImageUtils.getOrientation(filePath, null, null);
				Bitmap c = IMThumbnailUtils.rotateBitmap(bitmap, r);
				if (c != null && bitmap != c) {
					WxLog.d("HighDefinitionImageLoader@originalPic",
							"旋转图片并创造了新的图片");
					try {
						bitmap.recycle();
					} catch (Exception e) {
						if (IMChannel.DEBUG) {
							WxLog.d("HighDefinitionImageLoader@OriginalPic",
									"bitmap.recycle(); Exception: "
											+ e.toString());
						}
					} catch (Error e) {
						if (IMChannel.DEBUG) {
							WxLog.d("HighDefinitionImageLoader@OriginalPic",
									"bitmap.recycle(); Error: " + e.toString());
						}
					}
					bitmap = c;
				}
			}
			return result;
		}

		/**
		 * Same rotate-and-recycle steps as the overload above, but it takes a full path, keeps
		 * cacheName unchanged, and also catches an OutOfMemoryError raised while rotating.
		 */
		protected boolean decode(String filePath, IWxCallback listener) {
			boolean result = decodeImage(filePath);
			try {
				if (result) {
					int r = IMImageUtils.getOrientation(filePath, null, null);
					Bitmap c = IMThumbnailUtils.rotateBitmap(bitmap, r);
					if (c != null && bitmap != c) {
						WxLog.d("HighDefinitionImageLoader@originalPic",
								"旋转图片并创造了新的图片");
						try {
							bitmap.recycle();
						} catch (Exception e) {
							if (IMChannel.DEBUG) {
								WxLog.d(
										"HighDefinitionImageLoader@OriginalPic",
										"bitmap.recycle(); Exception: "
												+ e.toString());
							}
						} catch (Error e) {
							if (IMChannel.DEBUG) {
								WxLog.d(
										"HighDefinitionImageLoader@OriginalPic",
										"bitmap.recycle(); Error: "
												+ e.toString());
							}
						}
						bitmap = c;
					}
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			return result;
		}

		/**
		 * Probes the bounds first. Files whose MIME type contains "gif" become frames plus raw
		 * bytes; other files, or GIFs that yield no frames or run out of memory, are decoded as
		 * one Bitmap scaled down toward the screen size. It returns false on an empty file or a
		 * failed decode.
		 */
		private boolean decodeImage(String filePath) {
			File file = new File(filePath);
			if (file.exists() && file.isFile()) {
				if (IMChannel.DEBUG) {
					WxLog.d("HighDefinitionImageLoader@OriginalPic",
							"实际本地文件大小: " + WXFileTools.bytes2KOrM(file.length()) + "("
									+ file.length() + ")");
				}
				if (null != url && IMChannel.DEBUG) {
					WxLog.d("HighDefinitionImageLoader@OriginalPic", "对应URL: "
							+ url);
				}
				// URL本身是本地文件路径时，如果缓存文件比源文件小，则改用源文件解码
				if (null != url
						&& url.startsWith(StorageConstant.getRootPath())) {
					File file2 = new File(url);
					// For example, a 40 KB cache file and a 2 MB file at the URL path means the
					// URL file is decoded. The empty-file check below still measures the cache
					// file.
					if (file.length() < file2.length()) {
						filePath = url;
					}
				}
				if (file.length() < 1) {
					return false;
				}
			} else {
				if (IMChannel.DEBUG) {
					WxLog.d("HighDefinitionImageLoader@OriginalPic",
							"本地文件不存在，file: " + filePath);
				}
			}
			boolean result = true;
			BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
			// Bounds-only pass: it fills the size and MIME type without allocating pixels, and
			// those values choose both the GIF path and the sample size.
			decodeOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, decodeOptions);
			int outWidth = decodeOptions.outWidth;
			int outHeight = decodeOptions.outHeight;
			if (decodeOptions != null) {
				if (IMChannel.DEBUG) {
					WxLog.d("HighDefinitionImageLoader@OriginalPic",
							decodeOptions.outMimeType);
				}
				if (IMChannel.DEBUG) {
					WxLog.d("HighDefinitionImageLoader@OriginalPic",
							"decodeOptions.outWidth: " + decodeOptions.outWidth);
				}
				if (IMChannel.DEBUG) {
					WxLog.d("HighDefinitionImageLoader@OriginalPic",
							"decodeOptions.outHeight: "
									+ decodeOptions.outHeight);
				}
				if (IMChannel.DEBUG) {
					WxLog.d(
							"HighDefinitionImageLoader@OriginalPic",
							"outWidth * outHeight*4 =  "
									+ (decodeOptions.outWidth
											* decodeOptions.outHeight
											* 4));
				}
			}
			if (decodeOptions != null
					&& !TextUtils.isEmpty(decodeOptions.outMimeType)
					&& (decodeOptions.outMimeType.contains("gif") || decodeOptions.outMimeType
							.contains("GIF"))) {
				byte[] data = null;
				try {
					data = readFileByProgress(filePath, null);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					return false;
				}
				if (data == null) {
					return false;
				}
				ByteArrayInputStream bis = new ByteArrayInputStream(data);
				GifDecoder decoder = new GifDecoder();
				try {
					decoder.read(bis);
					gifFrames = decoder.getFrames();
					// Keeping the raw bytes lets publishResult send frames and bytes together;
					// bitmap is not set on this path.
					if (gifFrames != null && gifFrames.size() > 0) {

						this.data = data;
						// When every frame reports a delay of 0, each frame gets 50 so the
						// animation does not run with no pause between frames.
						boolean allzero = true;
						for (GifFrame frame : gifFrames) {
							if (frame.getDelay() != 0) {
								allzero = false;
								break;
							}
						}
						// 所有帧延时都为0时，统一设置默认延时
						if (allzero) {
							for (GifFrame frame : gifFrames) {
								frame.setDelay(50);
							}
						}
						return true;
					}
				} catch (OutOfMemoryError e) {
					// Frames decoded before the error are recycled and dropped, and control falls
					// through to a single-bitmap decode.
					gifFrames = decoder.getFrames();
					if (gifFrames != null) {
						for (GifFrame frame : gifFrames) {
							if (frame != null && frame.getImage() != null) {
								frame.getImage().recycle();
							}
						}
						gifFrames.clear();
					}
					gifFrames = null;
				}
			}
			decodeOptions.inJustDecodeBounds = false;
			decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// The same Options object is reused, with inJustDecodeBounds switched off so the
			// second pass allocates pixels at the chosen sample size.
			decodeOptions.inSampleSize = findBestSampleSize(outWidth,
					outHeight, screenWidth, screenHeight);
			bitmap = IMFileTools.decodeBitmap(filePath, decodeOptions);
			if (bitmap != null) {
				if (IMChannel.DEBUG) {
					if (Build.VERSION.SDK_INT >= 12 && bitmap != null) {
						WxLog.d("HighDefinitionImageLoader@OriginalPic",
								"fileio decode成功, bitmap.getByteCount(): "
										+ bitmap.getByteCount());
					}
				}
			} else {
				result = false;
			}
			return result;
		}

		/**
		 * Byte-array variant used by the deprecated decode overload. It picks the GIF path only
		 * for the exact type string "GIF".
		 */
		@Deprecated
		private boolean decodeImage(byte[] data, String mimetype) {
			if ("GIF".equals(mimetype)) {
				ByteArrayInputStream bis = new ByteArrayInputStream(data);
				GifDecoder decoder = new GifDecoder();
				try {
					decoder.read(bis);
					gifFrames = decoder.getFrames();
					if (gifFrames != null && gifFrames.size() > 0) {

						this.data = data;
						boolean allzero = true;
						for (GifFrame frame : gifFrames) {
							if (frame.getDelay() != 0) {
								allzero = false;
								break;
							}
						}
						if (allzero) {
							for (GifFrame frame : gifFrames) {
								frame.setDelay(50);
							}
						}
						return true;
					}
				} catch (OutOfMemoryError e) {
					gifFrames = decoder.getFrames();
					if (gifFrames != null) {
						for (GifFrame frame : gifFrames) {
							if (frame != null && frame.getImage() != null) {
								frame.getImage().recycle();
							}
						}
						gifFrames.clear();
					}
					gifFrames = null;
				}
			}
			BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
			decodeOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
			int outWidth = decodeOptions.outWidth;
			int outHeight = decodeOptions.outHeight;
			decodeOptions.inJustDecodeBounds = false;
			decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
			decodeOptions.inSampleSize = findBestSampleSize(outWidth,
					outHeight, screenWidth, screenHeight);
			try {
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
						decodeOptions);
			} catch (OutOfMemoryError e) {
				// 增加内存溢出重试优化
				try {
					// Each OutOfMemoryError doubles the sample size and retries, for example 2,
					// then 4, 8 and 16. An error on the third retry is not caught and propagates.
					decodeOptions.inSampleSize *= 2;
					bitmap = BitmapFactory.decodeByteArray(data, 0,
							data.length, decodeOptions);
				} catch (OutOfMemoryError e2) {
					try {
						decodeOptions.inSampleSize *= 2;
						bitmap = BitmapFactory.decodeByteArray(data, 0,
								data.length, decodeOptions);
					} catch (OutOfMemoryError e3) {
						decodeOptions.inSampleSize *= 2;
						bitmap = BitmapFactory.decodeByteArray(data, 0,
								data.length, decodeOptions);
					}
				}
			}
			return bitmap != null;
		}

		// 计算不小于屏幕尺寸的最大2的幂次采样率
		private int findBestSampleSize(int actualWidth, int actualHeight,
				int desiredWidth, int desiredHeight) {
			int inSampleSize = 1;
			// Example: a 4000x6000 image on a 1080x1920 screen halves to 2000x3000. The loop
			// doubles once to 2, since 3000>1920 and 2000>1080, then stops because 1500 is not
			// above 1920, giving a 2000x3000 decode. An image already within the screen keeps 1.
			if (actualHeight > desiredHeight || actualWidth > desiredWidth) {
				int halfHeight = actualHeight / 2;
				int halfWidth = actualWidth / 2;
				while (halfHeight / inSampleSize > desiredHeight
						&& halfWidth / inSampleSize > desiredWidth) {
					inSampleSize *= 2;
				}
			}
			return inSampleSize;
		}

		/**
		 * Decodes bytes already in memory and, on success, writes them to the MD5-named cache
		 * file. md5Name must already be set by execute.
		 */
		@Deprecated
		protected boolean decode(String taobaoUrl, byte[] data) {
			cacheName = taobaoUrl;
			String mimetype = IMThumbnailUtils.getType(data);
			boolean result = decodeImage(data, mimetype);
			if (result) {
				// The bytes are written before reading orientation because getOrientation takes a
				// file path, not a byte array.
				IMFileTools.writeFile(StorageConstant.getFilePath(), md5Name,
						data);
				int r = IMImageUtils.getOrientation(
						new StringBuilder(StorageConstant.getFilePath())
								.append(File.separator).append(md5Name)
								.toString(), null, null);
				Bitmap c = IMThumbnailUtils.rotateBitmap(bitmap, r);
				if (c != null && bitmap != c) {
					try {
						bitmap.recycle();
					} catch (Exception e) {
						if (IMChannel.DEBUG) {
							WxLog.d(
									"HighDefinitionImageLoader@OriginalPic",
									"bitmap.recycle(); Exception: "
											+ e.toString());
						}
					} catch (Error e) {
						if (IMChannel.DEBUG) {
							WxLog.d(
									"HighDefinitionImageLoader@OriginalPic",
									"bitmap.recycle(); Error: "
											+ e.toString());
						}
					}
					bitmap = c;
				}
			}
			return result;
		}

		/**
		 * GIF frames with bytes take priority over a bitmap; with neither present, the view gets
		 * notifyError. bitmap and data are cleared after delivery so the request no longer holds
		 * them; gifFrames is not cleared.
		 */
		void publishResult() {
			if (view != null) {
				ILoadBigImageView v = view.get();
				if (v != null) {
					if ((gifFrames != null && data != null) || bitmap != null) {
						if (gifFrames != null && data != null) {
							v.onLoadGif(gifFrames, data, cacheName, type);
						} else {
							v.onLoadImage(bitmap, cacheName, type);
						}
						bitmap = null;
						data = null;
					} else {
						v.notifyError(url, type);
						bitmap = null;
						data = null;
					}
				}
			}
		}
	}
}
