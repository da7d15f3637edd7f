/*
 * Caches a trip's media for offline use, and also downloads single files on demand. Caching the
 * trip is a chain of callbacks. The location-task response replaces the stored location tasks,
 * then each location's task list is requested in turn, and every cover, avatar and task picture
 * found is sorted into an image set or an other-file set. After the last location, images are
 * fetched through Glide. When the count of finished images reaches the image set's size, a worker
 * thread downloads the other set over HTTP and then finishes the trip. download streams one file
 * through OkHttp on its own, while queueDownload feeds the same worker and lock as the trip chain.
 */
package cn.com.elnetor.app.itasktour.util;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import android.app.Activity;
import android.util.LongSparseArray;
import androidx.annotation.Nullable;
import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.db.DBManager;
import cn.com.elnetor.app.itasktour.funbase.AsideInfo;
import cn.com.elnetor.app.itasktour.funbase.LocationTaskBean;
import cn.com.elnetor.app.itasktour.funbase.TaskBean;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import app.net.ApiCallback;
import app.net.HttpRequestHelper;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.bumptech.glide.load.engine.GlideException;

/**
 * One shared OkHttpClient serves all downloads, so its connection pool and threads are reused. The
 * instance is created on the first getInstance call.
 *
 * Singleton that walks a trip's location tasks and their tasks, sorts every referenced resource
 * into image and other URL sets, then fetches images through Glide and other files over HTTP. It
 * is also the callback for its own API requests.
 */
public class FileDownloader implements ApiCallback {
    /**
     * Assigned once by getInstance while holding the class lock; later calls get the same object.
     */
    private static FileDownloader instance;
    private final OkHttpClient client;
    private TripBean trip;
    /**
     * A Glide request for the file on disk rather than a decoded image. It is reused for every
     * image, each time with a new listener and URL.
     */
    private RequestBuilder<File> requestBuilder;
    private Activity activity;
    private TeamInfoBean teamInfo;
    /**
     * Images collected while walking the trip. Its size is the count that finishedCount must reach
     * before the other-file worker starts.
     */
    private Set<String> imageUrls = new HashSet<>();
    /**
     * Non-image paths waiting for a worker, which removes each one as it takes it. queueDownload
     * and the worker change this set only while holding downloadLock.
     */
    private Set<String> otherUrls = new HashSet<>();
    /**
     * Maps a queued path to the callback that receives the local path. An existing entry also
     * makes a second queueDownload of that path be ignored.
     */
    private final Map<String, DownloadCallback> callbacks = new HashMap<>();
    private Set<Long> taskIds = new HashSet<>();
    /**
     * Position, in the trip's location tasks, of the location whose task list was last requested.
     * The base-tasks response is applied to this entry.
     */
    private int locationIndex;
    /**
     * finishedCount counts Glide image loads in the current batch, whether they succeeded or
     * failed.
     */
    private int finishedCount, totalCount;
    /**
     * Monitor shared by the caller thread and the worker threads for otherUrls and callbacks.
     */
    private final String downloadLock = "downloading";

    ApiCallback callback = new ApiCallback() {
        private Set<Long> ids = new HashSet<>();
    };

    private FileDownloader() {
        client = new OkHttpClient.Builder().build();
        // Glide is bound to the application context, so the request builder does not depend on any
        // screen's lifecycle.
        requestBuilder = Glide.with(TasktourApplication.getInstance()).downloadOnly();
    }

    public static FileDownloader getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (FileDownloader.class) {
                if (instance == null) {
                    instance = new FileDownloader();
                }
            }
        }
        return instance;
    }

    /**
     * 下载文件
     *
     * @param url         文件的URL
     * @param file        要保存的文件
     * @param listener    进度监听器
     * @param onSuccess   下载成功回调
     * @param onFailure   下载失败回调
     * @return Call对象，可用于取消下载
     */
    public Call download(String url, File file, OnProgressListener listener,
                         OnSuccessListener onSuccess, OnFailureListener onFailure) {
        // 禁用压缩处理
        Request request = new Request.Builder()
                .url(url)
                .header("Accept-Encoding", "identity")
                .build();
        // Because Accept-Encoding is set explicitly, OkHttp does not decompress the body for us,
        // so contentLength matches the bytes written and the percentage adds up. enqueue runs the
        // request on OkHttp's own threads, so every listener below is called off the main thread.
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                String errorMsg;
                // Common socket failures map to short messages; any other failure carries the
                // exception's own text.
                if (e instanceof SocketTimeoutException) {
                    errorMsg = "Connection timed out";
                } else if (e instanceof ConnectException) {
                    errorMsg = "Connection refused";
                } else if (e instanceof SSLHandshakeException) {
                    errorMsg = "Certificate validation failed";
                } else {
                    errorMsg = "Request failed unknown："+e.getMessage();
                }
                onFailure.onFailure(call.request().url().toString(), errorMsg);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // A non-2xx status closes the response and reports failure before any file is
                // opened.
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure.onFailure(url, "Unexpected code " + response);
                    return;
                }
                InputStream is = response.body().byteStream();
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    int len;
                    long totalBytesRead = 0;
                    long contentLength = response.body().contentLength();
                    while ((len = is.read(buffer)) != -1) {
                        // Checked on every 8 KB chunk. After a cancel, the partly written file is
                        // closed and left on disk, and neither listener is called.
                        if (call.isCanceled()) {
                            is.close();
                            fos.flush();
                            fos.close();
                            return;
                        }
                        fos.write(buffer, 0, len);
                        totalBytesRead += len;
                        if (listener != null) {
                            // The percentage is worked out in long arithmetic: for example, 8192
                            // of 32768 bytes gives 819200 / 32768 = 25. An unknown length of -1
                            // keeps progress at 0.
                            int progress = contentLength > 0 ? (int) ((totalBytesRead * 100) / contentLength) : 0;
                            listener.onProgress(url, progress, (int) totalBytesRead, (int) contentLength);
                        }
                    }
                    response.body().close();
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    response.close();
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException ignored) {
                        }
                    }
                    // A read that fails because of a cancel is not reported. Any other failure
                    // deletes the partial file before reporting.
                    if (call.isCanceled()) {
                        return;
                    }
                    file.delete();
                    onFailure.onFailure(url, "Request failed unknown："+e.getMessage());
                    return;
                }
                // onSuccess may be null, but onFailure is called without a null check, so it must
                // be supplied.
                if (onSuccess != null) {
                    onSuccess.onSuccess(url, file);
                }
            }
        });
        return call;
    }

    public interface OnProgressListener {
        /**
         * 下载进度回调
         *
         * @param url        文件的URL
         * @param progress   下载进度百分比
         * @param totalBytes 已下载的字节数
         * @param totalSize  文件总大小
         */
        void onProgress(String url, int progress, int totalBytes, int totalSize);
    }

    public interface OnSuccessListener {
        /**
         * 下载成功回调
         *
         * @param url  文件的URL
         * @param file 下载的文件
         */
        void onSuccess(String url, File file);
    }

    public interface OnFailureListener {
        /**
         * 下载失败回调
         *
         * @param url          文件的URL
         * @param errorMessage 错误信息
         */
        void onFailure(String url, String errorMessage);
    }
    public interface TripListener {

    }

    public interface DownloadCallback {
        void onDownloaded(String imgUrl);
    }

    public void setListener(TripListener listener) {

    }

    public void downloadImage(final String url, final DownloadCallback callback) {
        final String imageUrl;
        if (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) {
            imageUrl = url;
        } else if (url.startsWith("/")) {
            imageUrl = HttpRequestHelper.imageBaseUrl + url;
        } else {
            imageUrl = HttpRequestHelper.imageBaseUrl + "/" + url;
        }
        requestBuilder.listener(new com.bumptech.glide.request.RequestListener<File>() {
            @Override
            public boolean onResourceReady(File resource, Object model, com.bumptech.glide.request.target.Target<File> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                // While a trip is set, or when no callback is given, the image only counts toward
                // the batch. Whichever image finishes last, success or failure, starts the
                // other-file worker with a null callback, so that worker finishes the trip.
                // Returning true marks the event as handled, so Glide does not pass it on to the
                // target.
                if (callback == null || trip != null) {
                    finishedCount++;
                    if (finishedCount == imageUrls.size()) {
                        downloadOtherSource(null);
                    }
                } else {
                    callback.onDownloaded(imageUrl);
                }
                return true;
            }

            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, com.bumptech.glide.request.target.Target<File> target, boolean isFirstResource) {
                if (callback == null || trip != null) {
                    finishedCount++;
                    if (finishedCount == imageUrls.size()) {
                        downloadOtherSource(null);
                    }
                } else {
                    // An empty path tells a single-image caller that the load failed.
                    callback.onDownloaded("");
                }
                return true;
            }
        });
        requestBuilder.load(imageUrl);
        requestBuilder.submit();
    }

    public void queueDownload(String url, DownloadCallback callback) {
        synchronized (downloadLock) {
            // A path that is already waiting or in progress is ignored, and the new callback is
            // not registered.
            if (otherUrls.contains(url) || callbacks.containsKey(url)) return;
            otherUrls.add(url);
            callbacks.put(url, callback);
        }
        // Each accepted call starts its own worker. With a non-null callback, that worker does not
        // finish the trip when the set empties.
        downloadOtherSource(callback);
    }

    /**
     * Several workers may run this loop at the same time. Because each path is taken through the
     * iterator and removed while the lock is held, each path goes to only one worker.
     */
    private void downloadOtherSource(final DownloadCallback downloadCallback) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                while (otherUrls.size() != 0) {
                    String target = null;
                    synchronized (downloadLock) {
                        Iterator iterator = otherUrls.iterator();
                        if (otherUrls.iterator().hasNext()) {
                            target = (String) iterator.next();
                            iterator.remove();
                        }
                    }
                    // An empty entry is dropped without trying a download.
                    if (StringUtils.isEmpty(target)) {
                        synchronized (downloadLock) {
                            otherUrls.remove(target);
                        }
                    } else {
                        // The remote address and the local cache path are both derived from the
                        // stored path.
                        String url = CommonUtil.getHttpPathByName(target);
                        String local = CommonUtil.tranmferLocalPath(target);
                        try {
                            File file = new File(local);
                            // A file already on disk counts as done, and its callback still
                            // receives the local path.
                            if (file.exists()) {
                                synchronized (downloadLock) {
                                    otherUrls.remove(target);
                                }

                                report(target, local);
                                continue;
                            }
                            URL aURL = new URL(url);
                            HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
                            InputStream is = conn.getInputStream();
                            OutputStream os = null;
                            try {
                                File localFileParent = new File(local).getParentFile();
                                localFileParent.mkdirs();
                                file.createNewFile();//如果创建文件失败，那么将抛出这个异常
                                os = new FileOutputStream(file);
                                byte[] bs = new byte[1024 * 4];
                                int len = is.read(bs);
                                while (len != -1) {
                                    os.write(bs, 0, len);
                                    len = is.read(bs);
                                }
                                os.close();
                            } catch (IOException e) {
                                // The partial file is removed so that a later pass does not treat
                                // it as complete through the exists check.
                                file.delete();
                                throw e;
                            } finally {
                                if (os != null) {
                                    os.close();
                                }
                                is.close();
                            }
                            // Video downloads get a thumbnail built from the local copy before the
                            // path is reported.
                            if (StringUtils.isVideo(target)) {
                                CommonUtil.getLocalVideoThumbnailPath(target);
                            }
                            // Archives are extracted next to the download, into the same path
                            // minus its last four characters. For example, ".../pack.zip" unpacks
                            // into ".../pack".
                            if (target.endsWith("zip")) {
                                ZipUtil.unzip(local, local.substring(0, local.length() - 4));
                            }
                            report(target, local);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Runs after both success and failure. After a failure, the callback entry
                        // is removed here without being called.
                        synchronized (downloadLock) {
                            otherUrls.remove(target);
                            callbacks.remove(target);
                        }
                    }
                }
                // Only the trip chain passes null, so only that worker goes on to finish the trip.
                if (downloadCallback == null) {
                    finishDownload();
                }
            }
        }.start();
    }

    /** The path goes to the callback queued with that url, whichever worker downloaded it. */
    private void report(String target, String local) {
        DownloadCallback c;
        synchronized (downloadLock) {
            c = callbacks.remove(target);
        }
        // The callback is taken out while holding the lock but called after releasing it, so
        // caller code never runs while the worker holds downloadLock.
        if (c != null) {
            c.onDownloaded(local);
        }
    }

    @Override
    public void onRequest(String url, boolean isConnectNetwork, boolean cacheData) {
        // Only shows a toast when there is no network; nothing else changes here.
        if (!isConnectNetwork) {
            ToastUtil.show(TasktourApplication.getInstance().getString(R.string.network_error));
        }
    }

    @Override
    public void onBadNetwork(String url) {
        ToastUtil.show(TasktourApplication.getInstance().getString(R.string.network_bad));
    }

    @Override
    public void onSuccess(String json, String url, int requestId) {
        // Both request kinds use this object as their callback, so the responses are told apart by
        // URL prefix.
        if (url.startsWith("api/mobile/location-tasks/listAndStatus")) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.optInt("code", -1) == 0) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data != null) {
                        JSONArray list = data.optJSONArray("list");
                        // A non-empty list replaces the stored location tasks. An empty list skips
                        // the walk through locations and starts fetching whatever images are
                        // already collected.
                        if (list != null && list.length() > 0) {
                            DBManager.getInsatance().deleteLocationTaskes(trip.getLocationTasks());
                            long tripUpdateDate = data.optLong("updateDate", 0);
                            List<LocationTaskBean> locationTaskBeans = new ArrayList<>();
                            for (int i = 0; i < list.length(); i++) {
                                LocationTaskBean tmp = TasktourApplication.getGson().fromJson(list.getJSONObject(i).toString(), LocationTaskBean.class);
                                // When the JSON has a preconditionTask but Gson left the field
                                // null, the whole object is parsed again as a TaskBean and used
                                // instead.
                                if (list.getJSONObject(i).optJSONObject("preconditionTask") != null && tmp.preconditionTask == null) {
                                    tmp.setPreconditionTask(TasktourApplication.getGson().fromJson(list.getJSONObject(i).toString(), TaskBean.class));
                                }
                                tmp.setTripUpdateDate(tripUpdateDate);
                                // Clearing hasTasks makes requestNextLocationTask reload that
                                // location's tasks from the database before asking the server.
                                tmp.hasTasks = null;
                                locationTaskBeans.add(tmp);
                            }
                            trip.setLocationTasks(locationTaskBeans);
                            DBManager.getInsatance().saveLocationTaskes(locationTaskBeans);
                        } else {
                            downloadImages();
                            return;
                        }
                    }
                    // Also reached when data is null, using the location tasks the trip already
                    // holds.
                    for (LocationTaskBean locationTaskBean : trip.getLocationTasks()) {
                        classifyUrl(imageUrls, otherUrls, locationTaskBean.getCoverImg());
                        if (!StringUtils.isEmpty(locationTaskBean.getIcon())) {
                            otherUrls.add(locationTaskBean.getIcon());
                        }
                    }
                    locationIndex = 0;
                    requestNextLocationTask();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("api/mobile/base-tasks/listAndStatus")) {
            try {
                // The response belongs to the location at locationIndex because the next request
                // is only sent after this response is handled.
                LocationTaskBean locationTaskBean = trip.getLocationTasks().get(locationIndex);
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.optInt("code", -1) == 0) {
                    LongSparseArray<TaskBean> baseTasks = new LongSparseArray<>();
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data != null) {
                        JSONArray list = data.optJSONArray("list");
                        if (list != null && list.length() > 0) {
                            long taskUpdateDate = data.optLong("updateDate", 0);
                            List<TaskBean> taskBeans = new ArrayList<>();
                            // The old rows for this location are removed before the new list is
                            // saved.
                            DBManager.getInsatance().deleteTaskBeans(locationTaskBean.hasTasks);
                            for (int j = 0; j < list.length(); j++) {
                                JSONObject taskInfo = list.optJSONObject(j);
                                TaskBean taskBean = TasktourApplication.getGson().fromJson(taskInfo.toString(), TaskBean.class);
                                taskBean.setLtupdateDate(taskUpdateDate);
                                taskBeans.add(taskBean);
                            }
                            DBManager.getInsatance().saveTaskes(taskBeans);
                            locationTaskBean.hasTasks = taskBeans;
                        }
                    }

                    // If no list came back, hasTasks keeps the tasks loaded from the database, so
                    // cached tasks still have their media collected.
                    if (locationTaskBean.hasTasks != null && locationTaskBean.hasTasks.size() > 0) {
                        for (TaskBean taskBean : locationTaskBean.hasTasks) {
                            classifyUrl(imageUrls, otherUrls, taskBean.getAsideAvatar());
                            classifyUrl(imageUrls, otherUrls, taskBean.getAsideAvatarAfter());
                            classifyUrl(imageUrls, otherUrls, taskBean.getImg());
                            "NEWAR".equals(taskBean.getType());
                            List<AsideInfo> asideInfos = taskBean.getAsideInfos();
                            // The after-infos are added to the list that getAsideInfos returned,
                            // so both groups of avatars are collected in one loop.
                            asideInfos.addAll(taskBean.getAsideAfterInfos());
                            for (AsideInfo asideInfo : asideInfos) {
                                classifyUrl(imageUrls, otherUrls, asideInfo.getAvatar());
                            }
                        }
                    }

                    // Moves on, then either requests the next location or, after the last one,
                    // starts fetching images.
                    locationIndex++;

                    if (locationIndex < trip.getLocationTasks().size()) {
                        requestNextLocationTask();
                    } else {
                        downloadImages();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(String desc, String url, int requestId) {

    }

    private void classifyUrl(Set<String> imageUrls, Set<String> otherUrls, String s) {
        // Empty paths are skipped, and the rest are sorted by StringUtils.isImage. Because they
        // are sets, the same path found twice is kept once.
        if (imageUrls == null || otherUrls == null) return;

        if (StringUtils.isEmpty(s)) return;
        if (StringUtils.isImage(s)) {
            imageUrls.add(s);
        } else {
            otherUrls.add(s);
        }
    }

    private void requestNextLocationTask() {
        List<LocationTaskBean> locationTaskBeans = trip.getLocationTasks();
        if (locationTaskBeans != null && locationIndex < locationTaskBeans.size()) {
            LocationTaskBean locationTaskBean = trip.getLocationTasks().get(locationIndex);
            if (locationTaskBean.hasTasks == null || locationTaskBean.hasTasks.size() == 0) {
                locationTaskBean.hasTasks = DBManager.getInsatance().getAllTaskesByLocationTaskId(locationTaskBean.getId());
            }
            // The update time of the first cached task, or 0 when there is none, is sent along
            // with the request.
            long lastTaskUpdateDate = locationTaskBean.hasTasks != null && locationTaskBean.hasTasks.size() > 0 ? locationTaskBean.hasTasks.get(0).getLtupdateDate() : 0;
            HttpRequestHelper.getInstance().getTeamTaskListStatus(trip, locationTaskBean.getId(), teamInfo, lastTaskUpdateDate, this);
        } else if (locationIndex == 0) {
            downloadImages();
        }
    }

    private void downloadImages() {
        // The batch counter is reset before any Glide request starts, because each completion
        // compares it with imageUrls.size().
        finishedCount = 0;
        totalCount = imageUrls.size() + otherUrls.size() + taskIds.size();
        for (String imageUrl : imageUrls) {
            downloadImage(imageUrl, null);
        }
        // With no images, no Glide callback would ever start the worker, so it is started here.
        if (imageUrls.isEmpty()) {
            downloadOtherSource(null);
        }
    }

    private void finishDownload() {
        // When task ids are waiting and an activity is set, completion goes through the UI thread;
        // otherwise the trip is completed directly.
        if (!taskIds.isEmpty() && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        } else {
            completeTrip(false);
        }
    }

    private void completeTrip(boolean finished) {
        // The counters are reset even when there is no trip.
        finishedCount = 0;
        totalCount = 0;
        if (trip == null) return;
        ToastUtil.show("活动[" + trip.getTitle() + "]下载完成。");
        // The "<id>caching" file is removed and an empty "<id>" file is created under CachedTrip,
        // so after completion only the plain id file exists.
        File tempFile = new File(CommonUtil.getCachePath() + "/CachedTrip/" + trip.getId() + "caching");
        if (tempFile.exists()) {
            tempFile.delete();
        }
        File file = new File(CommonUtil.getCachePath() + "/CachedTrip/" + trip.getId());
        if (!file.exists()) {
            try {
                file.getParentFile().mkdirs();
                file.createNewFile();//如果创建文件失败，那么将抛出这个异常
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // With trip cleared, later downloadImage calls that carry a callback report to that
        // callback instead of counting toward a batch.
        trip = null;
        teamInfo = null;
    }

    public static String getOtherResourcePath(long taskId, String otherResource) {
        // Looks for the cached copy in the task's folder, named by the text after the last "/".
        // For example, task 7 and "media/v.mp4" look for the cache root followed by "7/v.mp4".
        String fileName = otherResource.substring(otherResource.lastIndexOf("/") + 1);
        String otherResourceCachePath = CommonUtil.getOtherResourceCachePath() + taskId + "/" + fileName;
        if (com.blankj.utilcode.util.FileUtils.isFileExists(otherResourceCachePath)) {
            // Doubled slashes from joining the cache root are collapsed into one.
            return otherResourceCachePath.replace("//", "/");
        } else {
            if (otherResource.toLowerCase().startsWith("http://") || otherResource.toLowerCase().startsWith("https://")) {
                return otherResource;
            }
            // A full http(s) URL is returned unchanged. Any other path gets the image base URL put
            // in front, with no separator added.
            return HttpRequestHelper.imageBaseUrl + otherResource;
        }
    }

}
