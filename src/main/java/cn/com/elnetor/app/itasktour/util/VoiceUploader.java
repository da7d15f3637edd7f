/*
 * Uploads message attachments by file path and, when the server answers, writes the returned
 * remote path back into the pending message. Each upload's request id maps to its
 * NormalMessageBean in pendingMessages, and onSuccess finds the bean by that id. A type-4 message
 * needs two uploads: its message file's URL replaces the message text, then the local file named
 * in its extra info gets its URL stored there under "http". The class also sets up an 8 kHz mono
 * 16-bit recorder and reads durations from WAV headers.
 */
package cn.com.elnetor.app.itasktour.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import cn.com.elnetor.app.itasktour.funbase.NormalMessageBean;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.net.HttpRequestHelper;
import app.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceUploader implements app.net.ApiCallback {

    private int sampleRate = 8000;
    private int channelCount = AudioFormat.CHANNEL_IN_MONO;
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private int bufferSize;
    private byte[] buffer;
    private AudioRecord recorder;
    private ThreadPoolExecutor executor;
    private Map<Integer, NormalMessageBean> pendingMessages;
    private String uploadDir;

    public interface UploadHost {
    }

    /**
     * 读取 WAV 文件头：第 28 字节起为字节率，第 40 字节起为数据长度
     */
    public static int getWavDuration(String filePath) {
        try (InputStream is = new FileInputStream(filePath)) {
            byte[] buffer = new byte[44];
            // A file shorter than 44 bytes fails this check and yields 0.
            if (is.read(buffer) == 44) {
                int rate = CommonUtil.bytesToInt(buffer, 28);
                int fileSize = CommonUtil.bytesToInt(buffer, 40);
                // Data length over byte rate, rounded half up. At 8 kHz mono 16-bit the rate is
                // 16000 bytes per second, so 40000 data bytes gives 2.5, which returns 3 seconds.
                return new BigDecimal(fileSize).divide(new BigDecimal(rate), 0, RoundingMode.HALF_UP).intValue();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public VoiceUploader(UploadHost host) {
        executor = new ThreadPoolExecutor(2, 2, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        pendingMessages = new HashMap<>();
        // Minimum buffer size for the same 8000 Hz mono 16-bit PCM settings that the recorder
        // below is created with.
        bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelCount, audioFormat);
        buffer = new byte[1024];
        recorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, sampleRate, channelCount, audioFormat, bufferSize);
    }


    private int uploadFile(String fileName) {
        RequestParams params = new RequestParams();
        try {
            FileInputStream fileInputStream = new FileInputStream(fileName);
            String suffix = fileName;
            int dotIndex = fileName.lastIndexOf(".");
            if (dotIndex != -1) {
                // The suffix keeps the dot, e.g. "rec/a.amr" gives ".amr"; with no dot the whole
                // path is kept.
                suffix = fileName.substring(dotIndex);
            }
            // The name sent with the stream is uploadDir followed by that suffix.
            fileName = uploadDir + suffix;
            params.addStream("file", fileInputStream, fileName);
            // The returned request id is the key callers store in pendingMessages; the catch below
            // returns 0 when the file can't be opened or posted.
            return HttpRequestHelper.getInstance().postFile(params, "MAPIMAGE", this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void onRequest(String path, boolean sent, boolean showProgress) {

    }

    @Override
    public void onSuccess(String s, String url, int id) {
        // Only file-upload responses are handled; all others are ignored.
        if (url.startsWith("api/mobile/postfile")) {

            try {
                JSONObject jsonObject = new JSONObject(s);
                String httpPath = jsonObject.optString("file");
                if (!StringUtils.isEmpty(httpPath)) {
                    NormalMessageBean item = pendingMessages.get(id);
                    if (item != null) {
                        if (item.getMessageType() == 4) {
                            JSONObject voiceJson = new JSONObject(item.getExtraInfo());
                            String path = voiceJson.optString("local", "");
                            String remoteUrl = voiceJson.optString("http", "");
                            // A message text that is still a local path means this is the first
                            // upload. The second upload is registered under its own id so the same
                            // bean is found when it answers.
                            if (CommonUtil.isLocalFilePath(item.getMessage())) {
                                item.setMsg(httpPath);
                                if (!StringUtils.isEmpty(path)) {
                                    int uploadId = uploadFile(path);
                                    if (uploadId != 0) {
                                        pendingMessages.put(uploadId, item);
                                    }
                                }
                            } else {
                                // On the second response the message already holds a remote path,
                                // so the URL fills "http" only while that field is still empty.
                                if (StringUtils.isEmpty(remoteUrl) && !StringUtils.isEmpty(path)) {
                                    voiceJson.put("http", httpPath);
                                    item.setExtraInfo(voiceJson.toString());
                                }
                            }
                        } else {
                            item.setMsg(httpPath);
                        }
                    }
                    // The entry is removed only when the response carried a file path; an empty
                    // one leaves it in place.
                    pendingMessages.remove(id);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(String s, String error, int id) {

    }

    @Override
    public void onBadNetwork(String s) {

    }

}
