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

/**
 * One shared OkHttpClient serves all downloads, so its connection pool and threads are reused. The
 * instance is created on the first getInstance call.
 */
public class FileDownloader {
    private static FileDownloader instance;
    private final OkHttpClient client;

    private FileDownloader() {
        client = new OkHttpClient.Builder().build();
    }

    public static FileDownloader getInstance() {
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
        Call call = client.newCall(request);
        // Callbacks run on OkHttp worker threads, not the main thread. onFailure is called without
        // a null check, so it is required; listener and onSuccess may be null.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                String errorMsg;
                if (e instanceof SocketTimeoutException) {
                    errorMsg = "Connection timed out";
                } else if (e instanceof ConnectException) {
                    errorMsg = "Connection refused";
                } else if (e instanceof SSLHandshakeException) {
                    errorMsg = "Certificate validation failed";
                } else {
                    errorMsg = "Request failed unknown："+e.getMessage();
                }
                // Reports the URL from the call's request; the non-success path below reports the
                // url argument instead.
                onFailure.onFailure(call.request().url().toString(), errorMsg);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // A non-2xx status goes to onFailure, and no file is opened.
                if (!response.isSuccessful()) {
                    onFailure.onFailure(url, "Unexpected code " + response);
                    return;
                }
                InputStream is = response.body().byteStream();
                FileOutputStream fos = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int len;
                long totalBytesRead = 0;
                long contentLength = response.body().contentLength();
                while ((len = is.read(buffer)) != -1) {
                    // Cancellation is checked once per 8192-byte chunk. A cancel leaves a partial
                    // file and calls neither onSuccess nor onFailure.
                    if (call.isCanceled()) {
                        is.close();
                        fos.flush();
                        fos.close();
                        return;
                    }
                    fos.write(buffer, 0, len);
                    totalBytesRead += len;
                    if (listener != null) {
                        // Percent is bytes read against the length the server declares: 4096 of
                        // 8192 gives 50. The identity Accept-Encoding asks for an uncompressed
                        // body, so that length matches the bytes read.
                        int progress = (int) ((totalBytesRead * 100) / contentLength);
                        listener.onProgress(url, progress, (int) totalBytesRead, (int) contentLength);
                    }
                }
                response.body().close();
                fos.flush();
                fos.close();
                // onSuccess fires only after the whole body is written and the file is closed.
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

}
