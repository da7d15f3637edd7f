/*
 * Downloads a set of URLs in parallel with one shared OkHttp client, saving each file in the
 * directory under the last path segment of its URL. Calls are kept in a synchronized list so
 * cancel() can stop the ones still pending; each callback removes its call first. An AtomicInteger
 * counts finished files across OkHttp worker threads and drives progress and the single
 * onComplete.
 */
package cn.com.elnetor.app.itasktour.util;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 把一组资源文件（活动的模型、音视频等）下载到一个目录，文件名取地址最后一段。
 * 进度是已下完的文件数占总数的百分比；每个文件下完回调 onSuccess，全部下完回调 onComplete，
 * 有文件失败时回调 onFailure（message 为网络错误说明）。回调在下载线程上执行。
 */
public class ResourceDownloader {

    public interface DownloadListener {
        void onProgress(int progress);

        void onSuccess(File file);

        void onFailure(String url, String message);

        void onComplete();
    }

    /**
     * Lazily created in the synchronized getInstance. Because there is only one instance, cancel()
     * stops downloads started by every caller.
     */
    private static ResourceDownloader instance;
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();
    /**
     * Calls still in flight; every access synchronizes on the list itself.
     */
    private final List<Call> calls = new ArrayList<>();

    public static synchronized ResourceDownloader getInstance() {
        if (instance == null) {
            instance = new ResourceDownloader();
        }
        return instance;
    }

    public void download(Set<String> urls, final File dir, final DownloadListener listener) {
        if (urls == null || urls.isEmpty()) {
            // A null or empty set reports 100 percent and completes at once, without touching dir.
            listener.onProgress(100);
            listener.onComplete();
            return;
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // total is the set size, so every distinct URL counts once towards progress.
        final int total = urls.size();
        final AtomicInteger done = new AtomicInteger();
        for (final String url : urls) {
            Call call = client.newCall(new Request.Builder().url(url).build());
            synchronized (calls) {
                calls.add(call);
            }
            call.enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    forget(call);
                    // A failure caused by cancel() is not reported to the listener.
                    if (!call.isCanceled()) {
                        listener.onFailure(url, String.valueOf(e.getMessage()));
                    }
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) {
                    forget(call);
                    // The file name is everything after the last '/', so two URLs with the same
                    // last segment write the same file.
                    File target = new File(dir, url.substring(url.lastIndexOf('/') + 1));
                    ResponseBody body = response.body();
                    if (!response.isSuccessful() || body == null) {
                        response.close();
                        // A non-2xx response or a missing body reports the HTTP code. That file
                        // never counts as finished, so onComplete is not called for this batch.
                        listener.onFailure(url, "Request failed unknown (" + response.code() + ")");
                        return;
                    }
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    } catch (IOException e) {
                        // The partly written file is deleted, so no truncated resource stays in
                        // the directory.
                        target.delete();
                        if (!call.isCanceled()) {
                            listener.onFailure(url, String.valueOf(e.getMessage()));
                        }
                        return;
                    } finally {
                        response.close();
                    }
                    listener.onSuccess(target);
                    int finished = done.incrementAndGet();
                    // Progress is the integer percent of finished files: 2 of 3 gives 200 / 3 =
                    // 66.
                    listener.onProgress(finished * 100 / total);
                    // Only the callback whose increment reaches total sees finished == total, so
                    // onComplete fires once even when files finish at the same time.
                    if (finished == total) {
                        listener.onComplete();
                    }
                }
            });
        }
    }

    private void forget(Call call) {
        synchronized (calls) {
            calls.remove(call);
        }
    }

    /**
     * 取消所有未完成的下载。
     */
    public void cancel() {
        // Cancelled calls later reach their callbacks with isCanceled true and stay silent.
        // Clearing the list here turns their forget calls into no-ops.
        synchronized (calls) {
            for (Call call : calls) {
                call.cancel();
            }
            calls.clear();
        }
    }
}
