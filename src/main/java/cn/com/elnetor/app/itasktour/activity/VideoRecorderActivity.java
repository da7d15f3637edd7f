/*
 * Records a short portrait video with the legacy Camera API and MediaRecorder, previews it, and
 * hands a path back to the calling activity as the "output_path" result extra. onResume opens the
 * camera onto the TextureView, and taps on the progress container alternate between startRecording
 * and stopRecording. While recording, a main-looper Handler redraws the progress ring each second
 * and stops the recording at 30 s. stopRecording discards clips shorter than 5 s and otherwise
 * shows a looping preview; an EventBus VideoRecordEvent then either resets the screen or calls
 * finishWithVideo, which an album pick can also reach. finishWithVideo either returns the local
 * path at once or extracts a cover frame, fetches STS credentials and uploads the video, returning
 * "/" plus the object key. camera, mediaRecorder, recording, outputFile, the handler tasks,
 * loadingPopup and uploadKey are shared instance state that these steps read and reset in turn.
 */
package cn.com.elnetor.app.itasktour.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.funbase.VideoRecordEvent;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.AsyncTaskUtils;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.view.CirclePercentBar;
import cn.com.elnetor.app.itasktour.view.CircleProgressView;
import cn.com.elnetor.app.itasktour.view.PopupUtils;
import cn.com.elnetor.app.itasktour.view.VideoRecordPreviewJzvd;
import cn.jzvd.Jzvd;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.lxj.xpopup.core.BasePopupView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.net.ApiCallback;
import app.net.HttpRequestHelper;
import app.ui.ImageLoader;

public class VideoRecorderActivity extends BaseActivity {

    /**
     * Static, so the values are shared by every instance of this activity; onCreate overwrites
     * them from the launching intent. startRecording and finishWithVideo read tripLineId to pick
     * the storage folder, and finishWithVideo reads tripStyle and tripSyncUpload to choose the
     * popup and the return path.
     */
    private static String taskTitle;
    private static int tripStyle;

    private static long tripLineId;
    private static int tripSyncUpload;
    /**
     * tripId and teamId are also read from the intent in onCreate and only used to build the
     * upload object key.
     */
    private long tripId;
    private long teamId;
    private TextureView textureView;
    private TextView titleView;
    private ImageView backButton;
    private ImageView switchCameraButton;
    private ImageView lightButton;
    private ImageView recordButton;
    private CirclePercentBar progressBar;
    private ImageView albumButton;
    private RelativeLayout previewLayout;
    private LinearLayout pullUpLayout;
    private LinearLayout pullDownLayout;
    private VideoRecordPreviewJzvd previewPlayer;
    private Camera camera;
    private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK; // 默认为后置摄像头
    private RelativeLayout progressContainer;
    private MediaRecorder mediaRecorder;
    /**
     * Set to true only after mediaRecorder.start() succeeds, and back to false in the finally
     * blocks of the two stop paths. The record-button handler, the switch-camera handler and
     * onPause all branch on it.
     */
    private boolean recording = false;
    private long recordStartTime;  // 记录录制开始时间
    private File outputFile; // 用于保存录制的视频文件
    /**
     * A new Handler is created on each startRecording. progressTask reposts itself every second,
     * and stopTask fires once at the time limit. Both are removed together when recording stops,
     * so a stale timeout cannot stop a later recording.
     */
    private Handler handler;
    private Runnable progressTask;
    private Runnable stopTask;
    /**
     * Holds the pending upload so that the loading popup's text view and onDestroy can cancel it.
     */
    private OSSAsyncTask uploadTask;


    /**
     * Only drives the record button icon and the progress ring. RESET and FINISH take the same
     * branch in updateRecordState.
     */
    public enum RecordState {
        RECORDING, FINISH, RESET
    }

    /**
     * Inserts a MediaStore video row carrying the title, description and "video/mp4" MIME type. It
     * then copies the file's bytes into the new row through the content resolver in 1 KB chunks
     * and asks the media scanner to scan the source path. If the insert returns no Uri, nothing is
     * copied. Any exception during the copy is printed and swallowed.
     */
    private void saveVideoToMediaStore(Context context, String videoFilePath, String fileName, String description) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, fileName);
        values.put(MediaStore.Video.Media.DESCRIPTION, description);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");

        // 插入到 MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

        if (uri != null) {
            try {
                // 将视频文件流复制到 MediaStore
                File videoFile = new File(videoFilePath);
                InputStream inputStream = new FileInputStream(videoFile);
                OutputStream outputStream = context.getContentResolver().openOutputStream(uri);
                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at end of stream, so the loop ends after the last partial buffer
                // has been written.
                while ((length = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                }
                inputStream.close();
                outputStream.close();
                // 注册成功，通知系统刷新
                MediaScannerConnection.scanFile(context, new String[]{videoFilePath}, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 检查是否已经获得必要的权限
    private boolean checkPermissions() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Acts only when a camera is open and reports a flash mode other than off. It then switches
     * the flash off and resets the light icon to match. It is called before stopping a recording,
     * switching cameras and pausing, so the torch never stays on after the camera is released.
     */
    private void turnOffFlash() {
        // 关闭闪光灯（如果在使用）
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters != null) {
                String currentFlashMode = parameters.getFlashMode();
                if (currentFlashMode != null && !currentFlashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
                    // 闪光灯当前是开启状态，需要关闭
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    lightButton.setImageResource(R.drawable.video_record_light_off);
                    camera.setParameters(parameters);
                }
            }
        }
    }

    /**
     * Needs outputFile from the last recording. It reveals the preview layout, starts the pull-up
     * and pull-down animation, and plays the file in a loop.
     */
    private void showPreview() {
        if (outputFile != null) {
            // 显示结果
            previewLayout.setVisibility(View.VISIBLE);
            //开始选择动画
            showPreviewAnimation();

            previewPlayer.setUp(outputFile.getAbsolutePath(), "", 0);
            previewPlayer.jzDataSource.looping=true;
            // The front camera preview is mirrored on screen, so the playback is flipped
            // horizontally to look the same as what the user saw while recording.
            if (cameraFacing == CameraInfo.CAMERA_FACING_FRONT) {
                previewPlayer.setScaleX(-1);
            }
            previewPlayer.startVideo();
        }
    }

    /**
     * First network step of the upload chain. It requests temporary STS credentials and, when the
     * response has code 0 and a data object, passes SecurityToken, AccessKeyID and AccessKeySecret
     * to uploadToOss together with both file paths. A request error dismisses the loading popup
     * and shows a toast, and so does a missing data object.
     */
    private void uploadVideo(String videoFile, String coverFile) {
        HttpRequestHelper.getInstance().getAliyunSts(new ApiCallback() {
            @Override
            public void onRequest(String url, boolean isFromCache, boolean isFromQueue) {

            }

            @Override
            public void onBadNetwork(String msg) {
                ToastUtil.show(getString(R.string.network_bad));
            }

            @Override
            public void onError(String msg, String exception, int code) {
                if (loadingPopup != null)
                    loadingPopup.dismiss();
                ToastUtil.show("上传失败，请稍后再试一下");
            }

            @Override
            public void onSuccess(String result, String path, int code) {
                JSONObject jo;
                try {
                    jo = new JSONObject(result);
                    int errCode = jo.optInt("code");
                    if (errCode == 0) {
                        JSONObject data = jo.optJSONObject("data");

                        if (data != null) {
                            String securityToken = data.optString("SecurityToken");//安全令牌
                            String accessKeyId = data.optString("AccessKeyID");
                            String accessKeySecret = data.optString("AccessKeySecret");
                            data.optString("Expiration");

                            uploadToOss(accessKeyId, accessKeySecret, securityToken, videoFile, coverFile);
                        } else {
                            ToastUtil.show("请求凭证出错");
                            if (loadingPopup != null)
                                loadingPopup.dismiss();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Maps the display rotation to the recorder's orientation hint for the back camera, in line
     * with the fixed setDisplayOrientation(90) in openCamera. Portrait (ROTATION_0) gives 90,
     * ROTATION_90 gives 0, ROTATION_180 gives 270 and ROTATION_270 gives 180. Any other value
     * falls through to 0.
     */
    private int rotationToDegrees(int rotation) {
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 90;
                break;
            case Surface.ROTATION_90:
                degrees = 0;
                break;
            case Surface.ROTATION_180:
                degrees = 270;
                break;
            case Surface.ROTATION_270:
                degrees = 180;
                break;
        }
        return degrees;
    }

    /**
     * Run by stopTask on the main looper after 30 s. A recording that reaches the limit is well
     * over the 5 s minimum, so stopRecording always shows the preview for it.
     */
    private void stopRecordingOnTimeout() {
        // 在录制达到最大时长时，自动停止录制
        stopRecording();
    }

    /**
     * RECORDING shows the recording icon and the progress ring. RESET and FINISH restore the
     * normal icon, animate the ring back to 0 and hide it.
     */
    private void updateRecordState(RecordState state) {
        switch (state) {
            case RECORDING:
                //更新录制按钮状态
                recordButton.setImageResource(R.mipmap.recording_touch);
                //显示进度条
                progressBar.setVisibility(View.VISIBLE);
                break;
            case RESET:
            case FINISH:
                //录制完成
                recordButton.setImageResource(R.mipmap.recording_normal);
                //进度条重置
                progressBar.setPercentData(0, new DecelerateInterpolator());
                progressBar.setVisibility(View.GONE);
                break;

        }
    }

    /**
     * Over 600 ms, the upper layout fades in while sliding up by 1.5 times its own height, and the
     * lower layout fades in while sliding down by the same amount. setFillAfter keeps both at
     * their end positions after the animation finishes.
     */
    private void showPreviewAnimation() {
        AnimationSet animationSet = new AnimationSet(true);
        //设置透明动画
        AlphaAnimation animationA = new AlphaAnimation(0f, 1.0f);
        //设置动画时长
        animationA.setDuration(600);
        //设置差值器
        animationA.setInterpolator(new AccelerateInterpolator());

        TranslateAnimation translateYAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1.5f);
        translateYAnimation.setDuration(600);
        translateYAnimation.setStartOffset(0);
        translateYAnimation.setInterpolator(new AccelerateInterpolator());

        animationSet.setFillAfter(true);
        animationSet.addAnimation(translateYAnimation);
        animationSet.addAnimation(animationA);

        pullUpLayout.startAnimation(animationSet);
        pullUpLayout.setVisibility(View.VISIBLE);


        TranslateAnimation translateDownAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1.5f);
        translateDownAnimation.setDuration(600);
        translateDownAnimation.setStartOffset(0);
        translateDownAnimation.setInterpolator(new AccelerateInterpolator());


        AnimationSet animationSetA = new AnimationSet(true);
        animationSetA.addAnimation(translateDownAnimation);
        // The same AlphaAnimation instance is added to both sets, so both layouts fade with the
        // same 600 ms timing.
        animationSetA.addAnimation(animationA);
        animationSetA.setDuration(600);
        animationSetA.setFillAfter(true);

        pullDownLayout.startAnimation(animationSetA);
        pullDownLayout.setVisibility(View.VISIBLE);

    }


    /**
     * Opens the camera chosen by cameraFacing, picks a preview size, sets the focus mode and
     * portrait orientation, resizes the TextureView to match, and starts the preview now or once
     * the surface is ready. Callers must release any previous camera first: switchCamera and
     * onPause do so before it runs again.
     */
    private void openCamera() {
        camera = Camera.open(cameraFacing);
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
        // 选择适当的预览尺寸
        Camera.Size bestSize = null;
        int bestWidth = ScreenUtils.getScreenWidth();//期望的宽度
        int bestHeight = ScreenUtils.getScreenHeight();//期望的高度
        // An exact match with the screen size wins at once. Otherwise the first size seeds the
        // choice, and a later size replaces it only if its width/height ratio is at least the
        // screen's height/width and closer to it. Example: on a 1080x2340 screen the target is
        // 2.167; seeded with 1280x720 (1.778), a 2340x1080 size (2.167) replaces it, while
        // 1920x1080 (1.778) never can.
        for (Camera.Size size : supportedPreviewSizes) {
            if (size.width == bestWidth && size.height == bestHeight) {
                bestSize = size;
                break;
            }
            if (bestSize == null) {
                bestSize = size;
                continue;
            }
            float targetRatio = (float) bestHeight / (float) bestWidth;
            float ratio = (float) bestSize.width / (float) bestSize.height;
            float currentRatio = (float) size.width / (float) size.height;
            if (currentRatio >= targetRatio) {
                if (Math.abs(currentRatio - targetRatio) < Math.abs(ratio - targetRatio)) {
                    bestSize = size;
                }
            }
        }

        if (bestSize != null) {
            parameters.setPreviewSize(bestSize.width, bestSize.height);
        }

        // 设置自动对焦
        List<String> supportedFocusModes = parameters.getSupportedFocusModes();
        // Continuous-picture focus is preferred, then one-shot auto focus; if neither is
        // supported, the camera's default focus mode is kept.
        if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }

        // 设置方向
        camera.setDisplayOrientation(90);//竖屏
        camera.setParameters(parameters);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textureView.getLayoutParams();
        params.width = bestWidth;
        // Camera sizes are landscape while the view is portrait, so the height is the screen width
        // times the size's width/height ratio. For example, a 1080-wide screen with a 1920x1080
        // preview gives a 1080x1920 view.
        params.height = bestWidth * bestSize.width / bestSize.height;
        textureView.setLayoutParams(params);


        // 启动相机预览
        if (textureView.isAvailable()) {
            try {
                camera.setPreviewTexture(textureView.getSurfaceTexture());
                camera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // 如果 TextureView 还未准备好，可以设置 SurfaceTextureListener
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
                    try {
                        camera.setPreviewTexture(textureView.getSurfaceTexture());
                        camera.startPreview();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {

                }

                @Override
                public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
                    // Returning false means the SurfaceTexture is not released by the framework
                    // here, per the TextureView listener contract.
                    return false;
                }

                @Override
                public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {

                }
            });
        }
    }

    /**
     * Configures MediaRecorder in the order the platform requires. It unlocks and attaches the
     * camera, then sets the audio and video sources before the profile, because setProfile sets
     * the output format and encoders. Next come the output file, orientation hint and maximum
     * duration, then prepare and start. On success it marks recording and schedules the progress
     * and timeout tasks; on failure the exception is only printed.
     */
    private void startRecording() {
        if (camera == null) return;
        mediaRecorder = new MediaRecorder();
        // 设置相机
        camera.unlock();
        mediaRecorder.setCamera(camera);
        // 设置音频源和视频源
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        String fileName = UserInfoBean.getMyInfo().getId() + "_" + System.currentTimeMillis() + ".mp4";
        String rootPath = getExternalFilesDir("resource").getPath();
        String folderName = rootPath + File.separator + VideoRecorderActivity.tripLineId;
        String filePath = folderName + File.separator + fileName;
        // 创建一个新的文件（在外部存储上保存视频）
        outputFile = new File(filePath);
        // Retries mkdirs until the trip-line folder exists, because setOutputFile needs a writable
        // parent directory.
        while (!outputFile.getParentFile().exists()) {
            outputFile.getParentFile().mkdirs();
        }
        mediaRecorder.setOutputFile(outputFile.getAbsolutePath());

        // 设置视频质量（例如：分辨率等）
        CamcorderProfile camcorderProfile = null;
        // Uses the best quality the device reports: 1080p, then 720p, and QUALITY_LOW as the
        // fallback.
        if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_1080P)) {
            camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_1080P);
        } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
            camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
        } else {
            camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
        }
        mediaRecorder.setProfile(camcorderProfile);

        //旋转处理
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        int orientation = rotationToDegrees(rotation);
        // The front camera needs the opposite hint to the back one. In portrait, 90 becomes (90 +
        // 180) % 360 = 270.
        if (cameraFacing == CameraInfo.CAMERA_FACING_FRONT) {
            // 处理前置摄像头的逻辑
            orientation = (orientation + 180) % 360;
        }
        mediaRecorder.setOrientationHint(orientation);

        //设置限制时间
        int timeoutInMs = 30 * 1000;   // 设置最大录制时长（毫秒） ，这里我们设置为 30s
        mediaRecorder.setMaxDuration(timeoutInMs);

        try {
            // 准备 MediaRecorder
            mediaRecorder.prepare();
            // 开始录制
            mediaRecorder.start();

            recording = true;
            // 开始视频拍摄倒计时。
            recordStartTime = System.currentTimeMillis();
            // 初始化Handler和Runnable任务来更新进度条和停止拍摄
            handler = new Handler(Looper.getMainLooper());

            stopTask = () -> VideoRecorderActivity.this.stopRecordingOnTimeout();

            // Runs once immediately through post, then reschedules itself every 1000 ms until
            // stopRecording removes it.
            progressTask = new Runnable() {
                @Override
                public void run() {
                    // 每秒钟更新一次录制进度
                    updateRecordProgress();
                    // 再次调度此任务，每隔一秒钟调用一次
                    handler.postDelayed(this, 1000);
                }
            };

            // 启动定时任务
            handler.post(progressTask);
            handler.postDelayed(stopTask, timeoutInMs);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * loadingPopup is shown by finishWithVideo, updated by the upload progress callback and
     * dismissed by whichever step ends the chain. uploadKey is set by uploadToOss, returned on
     * success and cleared on failure.
     */
    private BasePopupView loadingPopup = null;
    private String uploadKey;

    /**
     * Builds an OSS client from the STS credentials with 15 s connect and socket timeouts, up to 8
     * concurrent requests and 2 retries. It then uploads the local video file asynchronously under
     * uploadKey and keeps the returned task in uploadTask. The cover path is accepted but the
     * request is built from the video path only.
     */
    private void uploadToOss(String accessKeyId, String accessKeySecret, String securityToken, String videoFile, String coverFile) {
        String endpoint = app.net.HttpRequestHelper.ossEndpoint;
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);

        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15000);
        conf.setSocketTimeout(15000); // socket超时，15秒
        conf.setMaxConcurrentRequest(8); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数
        OSSClient oss = new OSSClient(this, endpoint, credentialProvider, conf);

        // The object key is TRIP/<tripId>/<teamId>/<FileUtils.getFileName of the video path>. The same key, with a
        // leading "/", is returned to the caller on success.
        uploadKey = "TRIP/" + tripId + "/" + teamId + "/" + FileUtils.getFileName(videoFile);

        // The bucket name is the string literal shown; the request uploads the file at the local
        // videoFile path.
        PutObjectRequest put = new PutObjectRequest("example-bucket", uploadKey, videoFile);

        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

                // The SDK reports progress off the UI thread, so the ring update is posted to it.
                // The percent only moves forward: 512000 of 2048000 bytes gives 25, and a smaller
                // later value is ignored.
                runOnUiThread(() -> {
                    if (loadingPopup != null) {
                        CircleProgressView progressBar = loadingPopup.findViewById(R.id.circleProgress);//圆形进度
                        int progress = (int) (currentSize * 100 / totalSize);
                        if (progress >= progressBar.getProgress())
                            progressBar.setProgress((int) (currentSize * 100 / totalSize));
                        LogUtils.e(String.valueOf(progress));
                    }
                });


            }
        });
        uploadTask = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // On success the popup is closed and the result carries "/" plus the object key,
                // for example "/TRIP/5/9/42_<millis>.mp4", before the activity finishes.
                runOnUiThread(() -> {
                    if (loadingPopup != null) {
                        loadingPopup.dismiss();
                    }
                    //返回数据
                    Intent intent = new Intent();
                    intent.putExtra("output_path", "/" + uploadKey);
                    setResult(RESULT_OK, intent);
                    finish();
                });

            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (serviceException != null) {
                    // 服务异常
                    LogUtils.e("statusCode：" + serviceException.getStatusCode()
                            + "\nrawMessage：" + serviceException.getRawMessage());
                }

                if (clientExcepion != null) {
                    LogUtils.e(clientExcepion.getMessage());
                }

                // Popup dismissal is posted to the UI thread because this callback runs on an SDK
                // thread; uploadKey is then cleared so no stale key remains.
                runOnUiThread(() -> {
                    if (loadingPopup != null && loadingPopup.isShow()) {
                        loadingPopup.dismiss();
                    }
                });
                uploadKey = "";
                ToastUtil.show("上传失败，重新上传。");
            }
        });
    }

    /**
     * Turns the flash off first, then stops and releases the recorder. A clip shorter than 5 s is
     * deleted and the screen reset; a longer one goes to the preview. For example, a stop 4200 ms
     * after the start discards the clip, while one at 12000 ms shows it. Whatever happens, the
     * progress and timeout callbacks are removed afterwards.
     */
    private void stopRecording() {
        // 停止录制
        if (mediaRecorder != null) {
            try {
                //避免关闭前，影响录制程序
                turnOffFlash();

                mediaRecorder.stop();
                mediaRecorder.release();
                mediaRecorder = null;

                long currentTimeMillis = System.currentTimeMillis();
                if (currentTimeMillis - recordStartTime < 5000) {
                    //时长不满足5s，重置
                    ToastUtil.show(getString(R.string.video_timing_limit_msg));
                    updateRecordState(RecordState.RESET);
                    outputFile.delete();
                } else {
                    LogUtils.e("视频保存：" + outputFile.getAbsolutePath());
                    showPreview();
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                // stop throws when nothing was captured yet (a stop right after the start): the
                // recorder is released all the same and its clip deleted.
                if (mediaRecorder != null) {
                    mediaRecorder.release();
                    mediaRecorder = null;
                    outputFile.delete();
                }
            } finally {
                // Cleared in finally so that a failed stop still lets the next tap start a new
                // recording.
                recording = false;
            }
        }

        if (VideoRecorderActivity.this.handler != null && progressTask != null) {
            VideoRecorderActivity.this.handler.removeCallbacks(progressTask);
            VideoRecorderActivity.this.handler.removeCallbacks(stopTask);
        }
    }

    /**
     * Switches the flash off and releases the current camera before flipping cameraFacing between
     * back and front. openCamera then opens the other camera and replaces the field. Camera.open
     * fails if the previous instance is still held, which is why the release must come first.
     */
    private void switchCamera() {
        // 切换前后摄像头
        // 1、在录制时，切换，闪光灯关闭
        turnOffFlash();

        // 2.执行切换逻辑
        // 之前要释放相机资源。
        if (camera != null) {
            camera.release();
        }

        cameraFacing = (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) ?
                Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;

        // 打开新的相机实例
        openCamera();
    }

    /**
     * Toggles between torch and off on the back camera. The front camera is refused before its
     * parameters are touched; a camera without flash (null flash mode), or none open, is left
     * untouched.
     */
    private void toggleFlash() {
        if (cameraFacing == CameraInfo.CAMERA_FACING_FRONT) {
            ToastUtil.show("前置录像不支持打开闪光灯");
            return;
        }
        if (camera == null) return;
        // 切换闪光灯
        Camera.Parameters params = camera.getParameters();
        if (params.getFlashMode() == null) return;
        if (params.getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF)) {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            lightButton.setImageResource(R.drawable.video_record_light_on);
        } else {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            lightButton.setImageResource(R.drawable.video_record_light_off); // 更新按钮图标
        }
        camera.setParameters(params);
    }

    /**
     * Draws the ring from the wall-clock time since recordStartTime. Whole elapsed seconds modulo
     * 60 are scaled against 30 s, so 12.4 s gives 12 * 100 / 30 = 40 percent and 30 s gives 100.
     */
    private void updateRecordProgress() {
        // updateRecordProgress的作用是实时更新通知进度
        long currentTime = System.currentTimeMillis();
        long duration = currentTime - recordStartTime;
        // 计算已经过去的秒数（除以1000转换为秒）
        long seconds = duration / 1000 % 60;

        long minutes = duration / (1000 * 60) % 60;

        progressBar.setPercentData((int) (seconds * 100 / ((30))), new DecelerateInterpolator());
        // 更新视频录制的进度，例如通过更新UI元素

    }

    /**
     * Received on the main thread while the activity is registered, from onCreate to onDestroy. An
     * upload event hands the recorded file to finishWithVideo. Any other event resets the button
     * and ring, releases the preview player and hides the preview so the user can record again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void VideoRecordEvent(VideoRecordEvent event) {
        if (event.isUpload()) {
            finishWithVideo(outputFile.getAbsolutePath());
        } else {
            //重置
            updateRecordState(RecordState.RESET);
            if (previewPlayer != null) Jzvd.releaseAllVideos();
            previewLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Every finish, including the ones after a successful result, uses the slide-to-bottom exit
     * animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.base_slide_bottom_out);

    }

    /**
     * Takes either the recorded file or an album pick. It first copies outputFile, not path, into
     * MediaStore; any exception there, including one from a null outputFile, is caught so the rest
     * still runs. With tripSyncUpload 0 it returns path at once. Otherwise it shows a loading
     * popup, extracts a cover in the background and starts the upload chain through uploadVideo.
     */
    public void finishWithVideo(String path) {
        try {
            saveVideoToMediaStore(this, outputFile.getAbsolutePath(), outputFile.getName() ,null);
        }catch (Exception e){
            e.printStackTrace();
        }

        if (VideoRecorderActivity.tripSyncUpload == 0) {
            if (loadingPopup != null)
                loadingPopup.dismiss();
            //返回数据
            Intent intent = new Intent();
            intent.putExtra("output_path",path);
            setResult(RESULT_OK, intent);
            VideoRecorderActivity.this.finish();
            return;
        }

        // tripStyle 1, which is also the intent default, selects the skinned loading popup; any
        // other value selects the plain one.
        if (VideoRecorderActivity.tripStyle == 1) {
            loadingPopup = PopupUtils.showSkinLoadingProgress(VideoRecorderActivity.this);
        } else {
            loadingPopup = PopupUtils.showLoadingProgress(VideoRecorderActivity.this);
        }
        TextView tv_text = loadingPopup.getRootView().findViewById(R.id.tv_text);
        // Tapping the popup text dismisses it and cancels the upload if one has started. Before
        // the upload begins, uploadTask is null, so only the popup is closed.
        tv_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingPopup.dismiss();
                if (uploadTask != null) {
                    uploadTask.cancel();
                }
            }
        });

        AsyncTaskUtils.execute(new AsyncTaskUtils.AsyncCallback<String>() {
            @Override
            public void onError(Throwable e) {
                // 处理异常
                if (loadingPopup != null)
                    loadingPopup.dismiss();
                ToastUtil.show("取得视频封面失败");
            }

            @Nullable
            @Override
            public String doInBackground() {
                MediaMetadataRetriever media = new MediaMetadataRetriever();
                if (StringUtils.isEmpty(path))
                    return null;

                media.setDataSource(path);
                Bitmap bitmap = media.getFrameAtTime();
                String fileName = UserInfoBean.getMyInfo().getId() + "_" + System.currentTimeMillis() + ".jpeg";
                String rootPath = getExternalFilesDir("resource").getPath();
                String folderName = rootPath + File.separator + VideoRecorderActivity.tripLineId;
                String filePath = folderName + File.separator + fileName;
                if (bitmap != null) {
                    // 保存视频首帧作为封面
                    try {
                        FileUtils.createOrExistsDir(folderName);
                        new File(filePath);

                        FileOutputStream fos = new FileOutputStream(filePath);
                        // 压缩图片并写入输出流
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return filePath;
            }

            @Override
            public void onSuccess(@Nullable String result) {
                // 处理后台任务完成后的主线程操作
                if (result != null && new File(result).exists()) {
                    if (!StringUtils.isEmpty(result)) {
                        uploadVideo(path, result);
                    }
                } else {
                    if (loadingPopup != null)
                        loadingPopup.dismiss();
                    ToastUtil.show("取得视频封面失败。");
                }
            }
        });
    }

    /**
     * Gives the back key the same slide-to-bottom exit animation as finish.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.base_slide_bottom_out);
    }

    /**
     * Binds the views, registers for VideoRecordEvent and reads the launch extras. The defaults
     * are: tripStyle 1, tripSyncUpload 1, so uploading is the default, and 0 for tripLineId,
     * tripId and teamId. The camera is not opened here, because onResume does that after the
     * permission check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_recorder);
        EventBus.getDefault().register(this);

        textureView = findViewById(R.id.textureView);

        titleView = findViewById(R.id.task_title);

        backButton = findViewById(R.id.backIv);

        switchCameraButton = findViewById(R.id.aliyun_switch_camera);

        lightButton = findViewById(R.id.aliyun_switch_light);

        progressContainer = findViewById(R.id.circleProgressBarRl);

        recordButton = findViewById(R.id.recordIv);

        progressBar = findViewById(R.id.circleProgressBar);

        albumButton = findViewById(R.id.album);

        previewLayout = findViewById(R.id.previewRl);

        pullUpLayout = findViewById(R.id.ll_pull_up);

        pullDownLayout = findViewById(R.id.ll_pull_down);

        previewPlayer = findViewById(R.id.videoRecordPreviewJzvd);

        Intent intent = getIntent();
        taskTitle = intent.getStringExtra("taskTitle");
        tripStyle = intent.getIntExtra("tripStyle", 1);
        tripLineId = intent.getLongExtra("tripLineId", 0);
        tripSyncUpload = intent.getIntExtra("tripSyncUpload", 1);
        tripId = intent.getLongExtra("tripId", 0);
        teamId = intent.getLongExtra("teamId", 0);

        titleView.setText(taskTitle);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoRecorderActivity.this.finish();
            }
        });

        // Switching cameras during a recording discards it: the recorder is stopped and released,
        // the file deleted and the callbacks removed. Unlike stopRecording, it never shows a
        // preview, because the clip would span two cameras.
        switchCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //录制中切换摄像头：停止录制并删除已录制的视频
                if (recording) {
                    updateRecordState(RecordState.RESET);

                    if (mediaRecorder != null) {
                        try {
                            mediaRecorder.stop();
                            mediaRecorder.release();
                            mediaRecorder = null;

                            //删除文件
                            FileUtils.delete(outputFile);

                        } catch (RuntimeException e) {
                            e.printStackTrace();
                            // A stop that throws (nothing captured yet) still releases the
                            // recorder and deletes the clip.
                            mediaRecorder.release();
                            mediaRecorder = null;
                            FileUtils.delete(outputFile);
                        } finally {
                            recording = false;
                        }
                    }

                    if (VideoRecorderActivity.this.handler != null && progressTask != null) {
                        VideoRecorderActivity.this.handler.removeCallbacks(progressTask);
                        VideoRecorderActivity.this.handler.removeCallbacks(stopTask);
                    }
                }
                switchCamera();
            }
        });

        lightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFlash();
            }
        });

        // The state is updated before the call, so the button shows recording as soon as it is
        // tapped. A second tap shows finished before stopRecording decides whether the clip is
        // kept.
        progressContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!recording) {
                    //开始录制
                    updateRecordState(RecordState.RECORDING);
                    startRecording();
                } else {
                    //录制完成
                    updateRecordState(RecordState.FINISH);
                    stopRecording();
                }
            }
        });

        albumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the album limited to videos, with the puzzle and clean menus hidden. The
                // first selected item's available path goes through finishWithVideo like a
                // recorded clip; an empty selection only shows a toast.
                com.huantansheng.easyphotos.EasyPhotos.createAlbum(VideoRecorderActivity.this, true, ImageLoader.getInstance())
                        .setPuzzleMenu(false)
                        .setCleanMenu(false)
                        .filter(com.huantansheng.easyphotos.constant.Type.video())
                        .start(new com.huantansheng.easyphotos.callback.SelectCallback() {
                            @Override
                            public void onResult(ArrayList<Photo> resultPhotos, ArrayList<String> resultPaths, boolean selectedOriginal) {
                                if (resultPhotos.size() > 0) {
                                    Photo photo = resultPhotos.get(0);
                                    finishWithVideo(photo.getAvailablePath());
                                } else {
                                    ToastUtil.show("选择视频失败，请重新选择");
                                }
                            }
                        });
            }
        });
    }

    /**
     * Unregisters from EventBus and releases the preview player, any recorder and the camera. It
     * also cancels an upload still in flight so its callbacks do not reach a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        Jzvd.releaseAllVideos();
        if (mediaRecorder != null) {
            mediaRecorder.release();
        }
        if (camera != null) {
            camera.release();
        }
        if (uploadTask != null) {
            uploadTask.cancel();
        }
    }

    /**
     * Turns the flash off and stops a running recording through stopRecording, which may discard
     * or preview the clip. It then releases the camera and nulls the field, because onResume
     * reopens it. A visible preview's playback is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();

        turnOffFlash();

        // A recording in progress is stopped first, as the stop button does, since its camera
        // goes. onResume opens the camera again, so it is released here.
        if (recording) {
            stopRecording();
        }
        if (camera != null) {
            camera.release();
            camera = null;
        }

        if (previewLayout.getVisibility() == View.VISIBLE && previewPlayer != null && outputFile != null) {
            Jzvd.goOnPlayOnPause();
        }

    }

    /**
     * Opens the camera through textureView.post so it runs after layout, once the view's size and
     * surface state are known. Without both permissions it requests them with code 1001 instead. A
     * preview that was visible when the activity paused resumes playing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 检查权限并启动相机
        if (checkPermissions()) {
            textureView.post(() -> openCamera());
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 1001);
        }

        if (previewLayout.getVisibility() == View.VISIBLE && previewPlayer != null && outputFile != null) {
            Jzvd.goOnPlayOnResume();
        }
    }
}
