/*
 * Downloads a single URL per call with OkHttp, streaming the body into dirPath/fileName. It
 * reports percent progress, then either success with the written file or failure. Callbacks run on
 * an OkHttp worker thread. The latest call is kept in currentCall so a caller can cancel it; a new
 * download replaces that reference.
 */
package cn.com.elnetor.app.itasktour.util;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 下载皮肤包、地图图标、安装包等文件到指定目录。回调在下载线程上执行，
 * 进度为 0 到 100 的百分比。
 */
public class SkinDownloader {

    public interface DownloadCallback {
        void onDownloadSuccess(File file);

        void onDownloading(int progress);

        void onDownloadFailed(Exception e);
    }

    private static SkinDownloader instance;
    private final OkHttpClient client;
    /**
     * Set in download before enqueueing, so getCurrentCall right after download returns that
     * request.
     */
    private Call currentCall;

    private SkinDownloader() {
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    public static synchronized SkinDownloader getInstance() {
        if (instance == null) {
            instance = new SkinDownloader();
        }
        return instance;
    }

    /**
     * 最近一次下载的请求，可用来取消。
     */
    public Call getCurrentCall() {
        return currentCall;
    }

    public Call getCall() {
        return currentCall;
    }

    public void download(String url, String dirPath, String fileName, final DownloadCallback callback) {
        Request request = new Request.Builder().url(url).build();
        final File dir = new File(dirPath);
        final File target = new File(dir, fileName);
        Call call = client.newCall(request);
        currentCall = call;
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // Connection errors and cancellation before a response both arrive here as an
                // IOException.
                callback.onDownloadFailed(e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                if (!response.isSuccessful() || response.body() == null) {
                    response.close();
                    callback.onDownloadFailed(new IOException("HTTP " + response.code()));
                    return;
                }
                // The directory is created only after a successful response, so a failed request
                // leaves no empty folder.
                if (!dir.exists() && !dir.mkdirs()) {
                    response.close();
                    callback.onDownloadFailed(new IOException("cannot create " + dir));
                    return;
                }
                ResponseBody body = response.body();
                // contentLength is -1 when the server sends no length; in that case progress is
                // never reported.
                long total = body.contentLength();
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastProgress = -1;
                try (InputStream is = body.byteStream(); OutputStream os = new FileOutputStream(target)) {
                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                        done += len;
                        if (total > 0) {
                            // The division is done in long before the cast, so large files do not
                            // overflow: 52,428,800 of 209,715,200 bytes gives 25.
                            int progress = (int) (done * 100 / total);
                            // Only changed values are reported, so there are at most 101 progress
                            // calls per file.
                            if (progress != lastProgress) {
                                lastProgress = progress;
                                callback.onDownloading(progress);
                            }
                        }
                    }
                    os.flush();
                } catch (IOException e) {
                    // A read or write error, including cancellation mid-stream, deletes the
                    // partial file before reporting.
                    target.delete();
                    callback.onDownloadFailed(e);
                    return;
                } finally {
                    // The response is closed on both the error path and the success path, before
                    // onDownloadSuccess runs.
                    response.close();
                }
                callback.onDownloadSuccess(target);
            }
        });
    }
}
