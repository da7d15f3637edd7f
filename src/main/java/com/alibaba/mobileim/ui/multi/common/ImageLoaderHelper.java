/*
 * Loads thumbnails of local image files into ImageViews off the UI thread, using an LRU cache
 * supplied by the caller. loadBitmap first asks cancelPotentialWork whether the view is already
 * bound to a task for the same path. If not, it shows a default placeholder wrapped in an
 * AsyncDrawable that points back to a new BitmapWorkerTask, then runs that task. This
 * drawable-to-task link is the shared state: the task checks it before decoding and again before
 * setting its result, so a view reused for another path never receives a stale bitmap. Weak
 * references on both sides let the view and the task be collected independently.
 */
package com.alibaba.mobileim.ui.multi.common;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import androidx.collection.LruCache;
import android.widget.ImageView;

import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.utility.IMThumbnailUtils;
import com.alibaba.sdk.android.R;

import java.lang.ref.WeakReference;

public class ImageLoaderHelper {
    private static final String TAG = "ImageLoaderHelper";
    private Application context;
    private static final int DEFAULT_SIZE = 180;
    private ImageLoaderHelper(Application context) {
        this.context = context;
    }

    /**
     * Created lazily, once, with double-checked locking; volatile makes the fully built instance
     * visible to other threads.
     */
    private static volatile ImageLoaderHelper helper = null;

    public static ImageLoaderHelper getHelper(){
        if(helper == null){
            synchronized (ImageLoaderHelper.class){
                if(helper == null){
                    helper = new ImageLoaderHelper(YWChannel.getApplication());
                }
            }
        }
        return helper;
    }



    /**
     * Returns true when a new load must start. A task already bound to the view is kept only if
     * its url equals the requested one; any other task is cancelled. A task's url is set only once
     * doInBackground runs, so a queued task that has not started has a null url and is cancelled
     * and replaced even for the same path.
     */
    private boolean cancelPotentialWork(String url, ImageView imageView) {
        boolean result = true;
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
        	String imgUrl = bitmapWorkerTask.url;
        	if(imgUrl != null && imgUrl.equals(url)) {
        		result = false;
        	} else {
        		bitmapWorkerTask.cancel(true);
        	}
        }

        return result;
    }

    /**
     * Finds the task through the view's placeholder drawable. It returns null for a null view or
     * any other drawable, such as the final bitmap once it has been set, so a finished view always
     * gets a fresh load.
     */
    private BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    private class AsyncDrawable extends BitmapDrawable {
        /**
         * Weak so that the placeholder shown in the view does not keep a finished or cancelled
         * task alive.
         */
        private final WeakReference<BitmapWorkerTask> viewResizeTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap,BitmapWorkerTask viewResizeTask) {
            super(res, bitmap);
            viewResizeTaskReference = new WeakReference<BitmapWorkerTask>(viewResizeTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return viewResizeTaskReference.get();
        }
    }


    public void loadBitmap(String url, ImageView imageView,LruCache<String, Bitmap> cache,int orientation,LoadListener loadListener) {
        if (cancelPotentialWork(url, imageView)) {
            final BitmapWorkerTask task = new BitmapWorkerTask(imageView,cache,orientation,loadListener);
            // The placeholder is decoded from resources again on every call that starts a load.
            Bitmap defaultBitmap= BitmapFactory.decodeResource(context.getResources(),R.drawable.aliwx_default_photo);
            final AsyncDrawable asyncDrawable =
                    new AsyncDrawable(context.getResources(), defaultBitmap, task);
            imageView.setImageDrawable(asyncDrawable);
            // The thread pool lets several thumbnails decode in parallel instead of one after
            // another on the serial executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        }
    }

    class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
        private WeakReference<ImageView> imageViewReference;
        private LruCache<String,Bitmap> mBitmapCache;
        public String url;
        private int orientation = 0;
        private LoadListener loadListener;

        private BitmapWorkerTask(ImageView imageView,LruCache<String,Bitmap> cache,int orientation,LoadListener loadListener) {
            imageViewReference = new WeakReference<ImageView>(imageView);
            this.mBitmapCache = cache;
            this.orientation = orientation;
            this.loadListener = loadListener;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
        	final String imageUrl = params[0];
        	// Recorded here, on the worker thread; cancelPotentialWork compares against this
        	// value.
        	url = imageUrl;
            if(loadListener != null){
                // onStart runs on the background thread, not the UI thread.
                loadListener.onStart();
            }
            if (imageViewReference != null ) {
                final ImageView imageView = imageViewReference.get();
                final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
                // If the view was collected or has since been given another task,
                // getBitmapWorkerTask yields null or a different task, and decoding is skipped.
                if (this != bitmapWorkerTask) {
                    WxLog.d("test", "url:"+url + " execute cancel1---------------");
                    return bitmap;
                }
                String imgUrl = bitmapWorkerTask.url;
                if(imgUrl == null || !imgUrl.equals(url)) {
                	WxLog.d("test", "url:"+url + "execute cancel2---------------");
                	return bitmap;
                }
            }

            bitmap = decodeBitmap(imageUrl);
           return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
        	if(isCancelled()) return;
            // A null bitmap from a skipped or failed decode leaves the placeholder in place. The
            // cache is filled and the view updated only while the view still points to this task,
            // and a cache hit is put again.
            if (imageViewReference != null && bitmap != null) {
                final ImageView imageView = imageViewReference.get();
                final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
                if (this == bitmapWorkerTask && imageView != null) {
                	  mBitmapCache.put(url, bitmap);
                	  if (IMChannel.DEBUG)
                      WxLog.d(TAG + "@OriginalPic", "［相册］［缩略图］存入缓存: " + url);
                    imageView.setImageBitmap(bitmap);
                }
            }
            // Runs on the UI thread for every task that reaches here, including ones that returned
            // null. AsyncTask calls onCancelled instead of this method for a cancelled task, so
            // such tasks never report onEnd.
            if(loadListener != null){
                loadListener.onEnd();
            }
         
        }

        private Bitmap decodeBitmap(String filePath) {
            Bitmap bitmap = null;
            // Keyed by file path. On a miss, the thumbnail utility is given this task's
            // orientation and DEFAULT_SIZE.
            bitmap = mBitmapCache.get(filePath);
            if (bitmap == null) {
                bitmap = IMThumbnailUtils.getThumnailBitmap(filePath,orientation,DEFAULT_SIZE);
            }
            return bitmap;
        }
    }

    public interface LoadListener{
        public void onStart();
        public void onEnd();
    }
}
