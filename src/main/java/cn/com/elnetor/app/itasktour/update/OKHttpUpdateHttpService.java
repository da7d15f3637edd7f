/*
 * Implements the update network interface on one shared OkHttp client. Version checks go out as a
 * GET with query parameters or a POST with a form body, and both pass through enqueue, which turns
 * OkHttp's result into onSuccess with the body text or onError. Downloads stream the body to a
 * file in 8 KB chunks while reporting progress. They are tracked by URL in a concurrent map so
 * that cancelDownload can find and cancel the call in flight. Except for the bad-URL case,
 * callbacks run on OkHttp's worker threads, not the main thread.
 */
package cn.com.elnetor.app.itasktour.update;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.itasktour.update.proxy.IUpdateHttpService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 用 OkHttp 实现版本检查与安装包下载。
 */
public class OKHttpUpdateHttpService implements IUpdateHttpService {

    /**
     * Connect timeout is 20 s and read timeout 60 s; the read timeout applies to each socket read,
     * so a slow but steady download is not cut off by it.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();
    /**
     * Keyed by download URL and concurrent because put happens on the caller's thread and remove
     * on OkHttp threads; two downloads of the same URL share one key, so the second replaces the
     * first entry.
     */
    private final Map<String, Call> downloads = new ConcurrentHashMap<>();

    @Override
    public void asyncGet(String url, Map<String, Object> params, Callback callback) {
        // HttpUrl.parse returns null for a malformed or non-http(s) URL; this error is reported
        // synchronously on the caller's thread, unlike network errors.
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            callback.onError(new IOException("bad url " + url));
            return;
        }
        HttpUrl.Builder builder = parsed.newBuilder();
        // Each value is turned to text with String.valueOf, so {"v": 12} appends ?v=12 and a null
        // value becomes the text "null".
        for (Map.Entry<String, Object> e : params.entrySet()) {
            builder.addQueryParameter(e.getKey(), String.valueOf(e.getValue()));
        }
        enqueue(new Request.Builder().url(builder.build()).build(), callback);
    }

    @Override
    public void asyncPost(String url, Map<String, Object> params, Callback callback) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            body.add(e.getKey(), String.valueOf(e.getValue()));
        }
        enqueue(new Request.Builder().url(url).post(body.build()).build(), callback);
    }

    private void enqueue(Request request, final Callback callback) {
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                callback.onError(e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                // try-with-resources closes the body on every path, including the early error
                // return, which releases the connection.
                try (ResponseBody body = response.body()) {
                    // A non-2xx status is reported as an IOException carrying only the code, e.g.
                    // "HTTP 404"; the body is not read.
                    if (!response.isSuccessful() || body == null) {
                        callback.onError(new IOException("HTTP " + response.code()));
                        return;
                    }
                    // string() reads the whole body into memory; an IOException while reading goes
                    // to the catch below.
                    callback.onSuccess(body.string());
                } catch (IOException e) {
                    callback.onError(e);
                }
            }
        });
    }

    @Override
    public void download(final String url, String path, String fileName, final DownloadCallback callback) {
        final File dir = new File(path);
        final File target = new File(dir, fileName);
        Call call = client.newCall(new Request.Builder().url(url).build());
        // Registered before enqueue so cancelDownload can find the call at once.
        downloads.put(url, call);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // The entry is removed before notifying, here and in onResponse, so a later
                // cancelDownload for this URL does nothing; a cancelled call also ends up here and
                // reports onError.
                downloads.remove(url);
                callback.onError(e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                downloads.remove(url);
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    // The body is not read on this path, so the response is closed by hand.
                    response.close();
                    callback.onError(new IOException("HTTP " + response.code()));
                    return;
                }
                // Creates missing parent folders; the result is not checked, so a failure shows up
                // as an IOException from FileOutputStream below.
                dir.mkdirs();
                // contentLength is -1 when the server sends no length, and then no progress is
                // reported at all.
                long total = body.contentLength();
                long done = 0;
                byte[] buffer = new byte[8192];
                try (InputStream is = body.byteStream(); OutputStream os = new FileOutputStream(target)) {
                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                        done += len;
                        if (total > 0) {
                            // Progress is a fraction: 4096 of 8192 bytes gives 0.5, passed along
                            // with total 8192.
                            callback.onProgress(done / (float) total, total);
                        }
                    }
                } catch (IOException e) {
                    // The partial file is removed so a truncated package is not left behind.
                    target.delete();
                    callback.onError(e);
                    return;
                } finally {
                    // Also runs after the catch's return, so the response is closed on every path.
                    response.close();
                }
                // Reached only after both streams are closed, so the file is complete on disk.
                callback.onSuccess(target);
            }
        });
    }

    @Override
    public void cancelDownload(String url) {
        // Removing rather than reading means a finished or unknown URL is ignored.
        Call call = downloads.remove(url);
        if (call != null) {
            call.cancel();
        }
    }
}
