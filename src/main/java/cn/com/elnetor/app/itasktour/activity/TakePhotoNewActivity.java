/*
 * Runs a CameraX viewfinder where the user captures a photo or picks one from the album, reviews
 * it, and swipes to accept or discard it. Callers configure a run through static setters and
 * launch, and the activity reads those static values later, so they persist across instances until
 * overwritten. On acceptance the photo path is reported directly, or the file is copied to a cache
 * path, or temporary credentials are fetched and the file is uploaded to OSS. Results reach the
 * caller through the static PictureUploadListener as a success flag plus a path or null.
 */
package cn.com.elnetor.app.itasktour.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.FocusMeteringResult;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.MeteringPoint;
import androidx.camera.core.Preview;
import androidx.camera.core.SurfaceOrientedMeteringPointFactory;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.camera.FocusView;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.view.CircleProgressView;
import cn.com.elnetor.app.itasktour.view.PopupUtils;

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
import com.blankj.utilcode.util.ImageUtils;
import com.google.common.util.concurrent.ListenableFuture;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.lxj.xpopup.core.BasePopupView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import com.huantansheng.easyphotos.callback.SelectCallback;
import config.PhotoPickerConfig;
import graphics.BitmapUtil;
import app.net.ApiCallback;
import app.net.HttpRequestHelper;
import com.huantansheng.easyphotos.EasyPhotos;
import app.ui.ImageLoader;

/**
 * Two flags gate the flow: photoTaken blocks a second capture until a failure or a discard clears
 * it, and uploading blocks a second accepting up-swipe while a confirm is running.
 */
public class TakePhotoNewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Only the value 1 changes behavior: confirmPhoto then shows the skin variant of the loading
     * popup, and any other value uses the default popup.
     */
    private static int skinMode; // 是否为换肤页面
    /**
     * Checked in the album callback and in the up-swipe: 0 reports the photo path at once and
     * finishes, 1 goes through confirmPhoto, and any other value does nothing on accept.
     */
    private static int resultMode; // 结果返回分为两种模式：常规模式(返回本地图片路径)、上传模式(返回阿里云上传后的路径)
    /**
     * Static, so it outlives the activity and stays set for later launches, since nothing here
     * clears it; every report checks it for null before calling.
     */
    private static PictureUploadListener uploadListener;

    private static String pageTitle;
    /**
     * When either is empty, confirmPhoto takes the local cache route instead of uploading; both
     * ids also form the middle segments of the OSS object key.
     */
    private static String tripId, stepId;
    /**
     * Names the subfolder under the app's external resource directory where captured photos are
     * written.
     */
    private static long folderId;

    private TextView titleView; // 标题
    private ImageView downButton; // 隐藏按钮
    private LinearLayout pullUpLayout; // 向上滑动提示布局
    private LinearLayout pullDownLayout; // 向下滑动提示布局
    private ImageView albumButton; // 相册按钮
    private ImageButton flashButton;
    private ImageButton switchCameraButton;
    private ImageView takePhotoButton; // 拍摄按钮
    private RelativeLayout photoLayout; // 拍摄布局
    private RelativeLayout previewLayout; // 预览照片布局
    private PreviewView previewView;
    private ImageView photoImage;
    private FocusView focusView;

    /**
     * Chooses the lens in bindCamera, blocks flash changes in toggleFlash and is passed to the
     * photo decode; only the switch button flips it.
     */
    private boolean useFrontCamera;
    /**
     * Set once the provider future resolves; bindCamera unbinds through it before each rebind, and
     * onDestroy unbinds and clears it.
     */
    private ProcessCameraProvider cameraProvider;
    /**
     * Replaced on every successful bind; focusAt does nothing while it is null, so taps before the
     * camera is bound are ignored.
     */
    private CameraControl cameraControl;
    /**
     * Rebuilt by every bindCamera call without a flash mode, so a flash mode set on an older
     * instance does not carry over to the new one.
     */
    private ImageCapture imageCapture;
    /**
     * Set by the album callback and the up-swipe before confirmPhoto runs, cleared on upload
     * success or failure and by a down-swipe; an up-swipe is ignored while it is true.
     */
    private boolean uploading; // 标识是否在上传中
    /**
     * Object key of the current upload, built in startUpload and read again on success to form the
     * returned path; reset to empty on failure.
     */
    private String uploadKey;
    /**
     * Handle that cancelUpload and onDestroy use to abort an upload in progress.
     */
    private OSSAsyncTask uploadTask;
    private BasePopupView loadingPopup;

    /**
     * Y positions of the last press and release, compared in onTouchEvent to detect vertical
     * swipes.
     */
    private float touchDownY;
    private float touchUpY;

    private String photoName; // 文件名称
    private String photoPath; // 保存至sd卡路径
    /**
     * Decoded photo shown in the review layout; a non-null value enables the accept swipe, and it
     * is recycled on discard and in onDestroy.
     */
    private Bitmap photoBitmap = null;
    /**
     * Set before the asynchronous capture starts, so repeated shutter taps cannot start a second
     * capture; cleared on capture error and on discard.
     */
    private boolean photoTaken; // 标识是否已拍照

    /**
     * Stores trip and step ids statically; if they are empty at confirmation, confirmPhoto takes
     * the local route. Values stay until the next call, so a later launch without this call reuses
     * the previous trip and step. The title is read once in initView.
     */
    public static void setTripInfo(String tripId, String stepId, String pageTitle) {
        TakePhotoNewActivity.tripId = tripId;
        TakePhotoNewActivity.stepId = stepId;
        TakePhotoNewActivity.pageTitle = pageTitle;
    }

    /**
     * Writes the run parameters into static fields before starting the activity, because the
     * activity reads them from there rather than from the intent. The slide-in transition is
     * applied only when the context is an Activity, since overridePendingTransition exists only
     * there.
     */
    public static void launch(Context context, int skinMode, long folderId, int resultMode) {
        TakePhotoNewActivity.skinMode = skinMode;
        TakePhotoNewActivity.folderId = folderId;
        TakePhotoNewActivity.resultMode = resultMode;

        context.startActivity(new Intent(context, TakePhotoNewActivity.class));
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.base_slide_bottom_in, R.anim.fake_anim);
        }
    }

    /**
     * Looks up every view, hides the review layout so the screen opens on the viewfinder, and
     * turns a null title into an empty string.
     */
    private void initView() {
        titleView = findViewById(R.id.task_title);
        albumButton = findViewById(R.id.album);
        downButton = findViewById(R.id.iv_take_photo_down);
        previewView = findViewById(R.id.previewView);
        focusView = findViewById(R.id.focus_view);

        photoLayout = findViewById(R.id.ll_photo_layout);
        takePhotoButton = findViewById(R.id.take_photo_button);
        switchCameraButton = findViewById(R.id.switch_camera);
        flashButton = findViewById(R.id.flash_button);

        previewLayout = findViewById(R.id.previewRl);
        photoImage = findViewById(R.id.iv_photo);
        pullUpLayout = findViewById(R.id.ll_pull_up);
        pullDownLayout = findViewById(R.id.ll_pull_down);

        previewLayout.setVisibility(View.GONE);
        titleView.setText(pageTitle == null ? "" : pageTitle);

        // The focus indicator gets a 60 dp size, white color, the value 2, and 1 dp and 5 dp
        // dimensions, all dp values converted to pixels first.
        focusView.setup(BitmapUtil.dp2px(this, 60.0F), ContextCompat.getColor(this, R.color.white),
                2, BitmapUtil.dp2px(this, 1.0F), BitmapUtil.dp2px(this, 5.0F));
    }

    private void bindClickListeners() {
        downButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        takePhotoButton.setOnClickListener(this);
        albumButton.setOnClickListener(this);
    }

    /**
     * Dispatches by view id; the shutter is ignored while a photo is already taken or being taken.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_take_photo_down) {
            finish();
        } else if (id == R.id.take_photo_button) {
            if (!photoTaken) takePhoto();
        } else if (id == R.id.flash_button) {
            toggleFlash();
        } else if (id == R.id.switch_camera) {
            // Flipping the flag alone changes nothing; bindCamera below rebinds the provider with
            // the other lens.
            useFrontCamera = !useFrontCamera;
            // 前置摄像头强制关闭闪光灯
            if (useFrontCamera && imageCapture != null && imageCapture.getFlashMode() != ImageCapture.FLASH_MODE_OFF) {
                // The mode is reset on the current capture instance just before rebind replaces
                // it, and the button gets the selected and activated pair that toggleFlash also
                // sets for off.
                imageCapture.setFlashMode(ImageCapture.FLASH_MODE_OFF);
                flashButton.setSelected(true);
                flashButton.setActivated(true);
            }
            bindCamera();
        } else if (id == R.id.album) {
            // Opens the album picker without puzzle or clean menus; the count comes from the
            // shared picker config, but only the first selected photo is used.
            EasyPhotos.createAlbum(this, false, ImageLoader.getInstance())
                    .setPuzzleMenu(false)
                    .setCleanMenu(false)
                    .setCount(PhotoPickerConfig.getDefault().count)
                    .start(new SelectCallback() {
                        @Override
                        public void onResult(ArrayList<Photo> resultList, ArrayList<String> oriList, boolean isOriginal) {
                            // An empty selection only shows a toast and leaves the activity open.
                            if (resultList.size() > 0) {
                                Photo photo = resultList.get(0);
                                photoPath = photo.getAvailablePath();
                                photoName = FileUtils.getFileName(photoPath);
                                // The bitmap is decoded here because confirmPhoto returns early
                                // when no bitmap exists.
                                photoBitmap = BitmapFactory.decodeFile(photoPath);
                                // 以下为上传
                                if (resultMode == 0) {
                                    // Mode 0 hands the picked file path back unchanged and closes
                                    // without review.
                                    if (uploadListener != null) uploadListener.OnPictureUpLoad(true, photoPath);
                                    finish();
                                } else if (resultMode == 1) {
                                    // Marks the confirm as in progress so an up-swipe cannot start
                                    // a second one.
                                    uploading = true;
                                    confirmPhoto();
                                }
                            } else {
                                ToastUtil.show("\u9009\u62e9\u56fe\u7247\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9");
                            }
                        }
                    });
        }
    }

    /**
     * Builds a Preview and an ImageCapture that share one rotation and target aspect ratio,
     * unbinds whatever was bound, and binds both to this activity's lifecycle with the chosen
     * lens. Runs once the provider resolves and again on each camera switch.
     */
    private void bindCamera() {
        // COMPATIBLE makes PreviewView render through a TextureView.
        previewView.setImplementationMode(PreviewView.ImplementationMode.COMPATIBLE);

        int rotation;
        // Rotation comes from the preview's display when it is attached, otherwise from the
        // activity's display on API 30 and up, otherwise from the window manager's default
        // display.
        Display display = previewView.getDisplay();
        if (display != null) {
            rotation = display.getRotation();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && getDisplay() != null) {
            rotation = getDisplay().getRotation();
        } else {
            rotation = getWindowManager().getDefaultDisplay().getRotation();
        }

        int width = previewView.getWidth();
        int height = previewView.getHeight();
        // Before layout the view reports a zero size, so the full screen metrics are used in its
        // place.
        if (width == 0 || height == 0) {
            width = Resources.getSystem().getDisplayMetrics().widthPixels;
            height = Resources.getSystem().getDisplayMetrics().heightPixels;
        }
        // aspectRatio ignores width and height, so both use cases get 0 here.
        int ratio = aspectRatio(width, height);

        Preview preview = new Preview.Builder()
                .setTargetAspectRatio(ratio)
                .setTargetRotation(rotation)
                .build();
        // Minimize-latency mode favors capture speed over image quality.
        imageCapture = new ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                .setTargetAspectRatio(ratio)
                .setTargetRotation(rotation)
                .build();

        // Unbinding first lets the same provider take the new use cases, which happens on every
        // camera switch.
        if (cameraProvider != null) {
            cameraProvider.unbindAll();
        }

        int lensFacing = useFrontCamera ? CameraSelector.LENS_FACING_FRONT : CameraSelector.LENS_FACING_BACK;
        CameraSelector selector = new CameraSelector.Builder()
                .requireLensFacing(lensFacing)
                .build();

        // Any bind failure, such as a missing lens, is only logged; the previous use cases are
        // already unbound at that point, so nothing new is shown.
        try {
            Camera camera = cameraProvider.bindToLifecycle(this, selector, preview, imageCapture);
            // The surface provider is attached after binding so the preview starts streaming into
            // the PreviewView.
            preview.setSurfaceProvider(previewView.getSurfaceProvider());
            // Kept for tap-to-focus in focusAt.
            cameraControl = camera.getCameraControl();
        } catch (Exception exc) {
            LogUtils.e("CameraX", "Error binding camera use cases: " + exc.getMessage());
        }
    }

    /**
     * Returns 0 whatever the size; in CameraX 0 is AspectRatio.RATIO_4_3, so both use cases always
     * target 4:3.
     */
    private int aspectRatio(int width, int height) {
        return 0;
    }

    // 闪光灯模式循环切换：关闭 -> 自动 -> 开启 -> 关闭
    private void toggleFlash() {
        // The front lens is rejected with a toast before any mode change.
        if (useFrontCamera) {
            ToastUtil.show("\u524d\u7f6e\u62cd\u7167\u4e0d\u652f\u6301\u6253\u5f00\u95ea\u5149\u706f");
            return;
        }
        // No capture use case exists until bindCamera has run.
        if (imageCapture == null) return;
        if (!hasFlashUnit()) {
            ToastUtil.show("\u8be5\u8bbe\u5907\u4e0d\u652f\u6301\u95ea\u5149\u706f");
            return;
        }
        // Each tap moves one step and sets a distinct selected and activated pair on the button:
        // auto is not selected and activated, on is selected and not activated, off is both.
        int mode = imageCapture.getFlashMode();
        if (mode == ImageCapture.FLASH_MODE_OFF) {
            imageCapture.setFlashMode(ImageCapture.FLASH_MODE_AUTO);
            flashButton.setSelected(false);
            flashButton.setActivated(true);
        } else if (mode == ImageCapture.FLASH_MODE_AUTO) {
            imageCapture.setFlashMode(ImageCapture.FLASH_MODE_ON);
            flashButton.setSelected(true);
            flashButton.setActivated(false);
        } else if (mode == ImageCapture.FLASH_MODE_ON) {
            imageCapture.setFlashMode(ImageCapture.FLASH_MODE_OFF);
            flashButton.setSelected(true);
            flashButton.setActivated(true);
        }
    }

    // 该设备是否支持闪光灯
    private boolean hasFlashUnit() {
        // Returns true as soon as any camera id reports FLASH_INFO_AVAILABLE, not only the bound
        // lens. If none does, or the id list cannot be read, it falls back to the package
        // manager's camera flash feature flag.
        CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        String[] cameraIds;
        try {
            cameraIds = manager.getCameraIdList();
            for (String id : cameraIds) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
                Boolean flash_info = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (flash_info != null && flash_info) {
                    return true;
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * Writes the capture straight to a file and, once it is saved, decodes it for the review
     * screen. Returns early until bindCamera has created the capture use case.
     */
    private void takePhoto() {
        if (imageCapture == null) return;

        // Set before the asynchronous capture so further shutter taps are ignored until this one
        // fails or the photo is discarded.
        photoTaken = true;
        String currentTime = String.valueOf(System.currentTimeMillis());
        // The name is the user id, an underscore and the current millis, e.g. id 42 at millis
        // 123456 gives 42_123456.jpg.
        String fileName = UserInfoBean.getMyInfo().getId() + "_" + currentTime + ".jpg";
        String parentPath = getExternalFilesDir("resource").getPath();
        // Photos are grouped per folderId under the app-specific external directory named
        // resource.
        String folderPath = parentPath + "/" + folderId;

        photoName = fileName;
        photoPath = folderPath + "/" + photoName;
        // The folder must exist before CameraX writes to the file.
        FileUtils.createOrExistsDir(folderPath);
        ImageCapture.OutputFileOptions outputFileOptions =
                new ImageCapture.OutputFileOptions.Builder(new File(photoPath)).build();
        // Callbacks run on the main executor, so they may touch views directly.
        imageCapture.takePicture(outputFileOptions, ContextCompat.getMainExecutor(this),
                new ImageCapture.OnImageSavedCallback() {
                    @Override
                    public void onError(@NonNull ImageCaptureException exc) {
                        // Clearing the flag allows another try; the error is only logged, so the
                        // user sees no message.
                        photoTaken = false;
                        LogUtils.e("Photo capture failed: " + exc.getMessage());
                    }

                    @Override
                    public void onImageSaved(@NonNull ImageCapture.OutputFileResults output) {
                        // Swaps the viewfinder for the review layout and then starts the swipe
                        // hints.
                        photoLayout.setVisibility(View.GONE);

                        // Decodes from the saved file, passing the front-camera flag on to
                        // BitmapUtil.decodeBitmap.
                        photoBitmap = BitmapUtil.decodeBitmap(TakePhotoNewActivity.this, photoPath, useFrontCamera);
                        photoImage.setImageBitmap(photoBitmap);

                        previewLayout.setVisibility(View.VISIBLE);
                        showSlideAnimation();
                    }
                });
    }

    /**
     * Fades in both swipe hints over 600 ms while sliding the up hint upward and the down hint
     * downward by 1.5 times its own height; fillAfter keeps both at their end position. One alpha
     * animation instance is added to both sets.
     */
    private void showSlideAnimation() {
        AnimationSet animationUpSet = new AnimationSet(true);
        AlphaAnimation alphaAnimationUp = new AlphaAnimation(0, 1);
        alphaAnimationUp.setDuration(600);
        alphaAnimationUp.setInterpolator(new AccelerateInterpolator());

        TranslateAnimation translateAnimationUp = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1.5f);
        translateAnimationUp.setDuration(600);
        translateAnimationUp.setStartOffset(0);
        translateAnimationUp.setInterpolator(new AccelerateInterpolator());

        animationUpSet.setFillAfter(true);
        animationUpSet.addAnimation(translateAnimationUp);
        animationUpSet.addAnimation(alphaAnimationUp);
        pullUpLayout.startAnimation(animationUpSet);
        pullUpLayout.setVisibility(View.VISIBLE);

        TranslateAnimation translateAnimationDown = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1.5f);
        translateAnimationDown.setDuration(600);
        translateAnimationDown.setStartOffset(0);
        translateAnimationDown.setInterpolator(new AccelerateInterpolator());

        AnimationSet animationDownSet = new AnimationSet(true);
        animationDownSet.addAnimation(translateAnimationDown);
        animationDownSet.addAnimation(alphaAnimationUp);
        // Setting the duration on the set pushes it to its children, which already use 600 ms.
        animationDownSet.setDuration(600);
        animationDownSet.setFillAfter(true);
        pullDownLayout.startAnimation(animationDownSet);
        pullDownLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Every finish slides the screen out downward, the reverse of the slide-in that launch
     * applies.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.base_slide_bottom_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back closes the screen with the same downward slide as finish.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.base_slide_bottom_out);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_photo_new);

        initView();
        bindClickListeners();

        // 启动相机
        scheduleCameraStart();
    }

    /**
     * Posting to previewView queues startCamera on the UI thread after the view is attached and
     * laid out, so bindCamera can usually read its display and size.
     */
    private void scheduleCameraStart() {
        previewView.post(new Runnable() {
            @Override
            public void run() {
                startCamera();
            }
        });
    }

    /**
     * Requests the process-wide camera provider asynchronously and binds once it resolves; the
     * listener runs on the main thread, which bindToLifecycle requires. Failures are only logged.
     */
    private void startCamera() {
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        cameraProviderFuture.addListener(new Runnable() {
            @Override
            public void run() {
                try {
                    cameraProvider = cameraProviderFuture.get();
                    bindCamera();
                } catch (Exception e) {
                    LogUtils.e(e.toString());
                }
            }
        }, ContextCompat.getMainExecutor(this));
    }

    /**
     * Request code 1 opens the system gallery when the first permission was granted; other codes
     * are left to the superclass call above.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickFromGallery();
            } else {
                Toast.makeText(this, "You denied the permission", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Releases what the screen holds: dismisses the loading popup, recycles the photo bitmap,
     * cancels any running upload and unbinds the camera.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingPopup != null && loadingPopup.isShow()) loadingPopup.dismiss();

        if (photoBitmap != null && !photoBitmap.isRecycled()) {
            photoBitmap.recycle();
            photoBitmap = null;
        }

        if (uploadTask != null) uploadTask.cancel();

        if (cameraProvider != null) {
            cameraProvider.unbindAll();
            cameraProvider = null;
        }

        if (cameraControl != null) {
            cameraControl = null;
        }
    }

    /**
     * Opens the system content picker for any image type with request code 2.
     */
    private void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, 2);
    }

    /**
     * Receives touches that no child view consumed. A press starts tap-to-focus and records its Y;
     * a release compares Y positions to detect an up-swipe, which accepts the photo, or a
     * down-swipe, which discards it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownY = event.getY();
            int x = (int) event.getX();
            int y = (int) event.getY();
            focusAt(x, y);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            touchUpY = event.getY();
            // 如果手指离开屏幕时，触摸点的Y坐标与down时的Y坐标相减大于255，视为有效上划手势
            if (touchDownY - touchUpY > 255 && !uploading && photoBitmap != null) {
                ImageUtils.bitmap2Bytes(photoBitmap, Bitmap.CompressFormat.JPEG, 100);
                // 以下为上传
                if (resultMode == 0) {
                    // Mode 0 returns the local path directly without copying or uploading.
                    if (uploadListener != null) uploadListener.OnPictureUpLoad(true, photoPath);
                    if (loadingPopup != null && loadingPopup.isShow()) loadingPopup.dismiss();
                    finish();
                } else if (resultMode == 1) {
                    // uploading is set first so a second up-swipe during the confirm is ignored.
                    uploading = true;
                    confirmPhoto();
                }
            }

            // 下划手势：删除照片并返回拍摄界面
            if (touchUpY - touchDownY > 255) {
                // E.g. a press at Y 600 and a release at Y 900 give 300 and discard; unlike the
                // up-swipe, this runs even with no photo or an upload in progress.
                uploading = false;

                if (!StringUtils.isEmpty(photoPath)) {
                    // The file is deleted and the path cleared so a later confirm cannot reuse it.
                    CommonUtil.deleteFile(photoPath);
                    photoPath = null;
                }
                if (photoBitmap != null && !photoBitmap.isRecycled()) {
                    photoBitmap.recycle();
                    photoBitmap = null;
                }

                previewLayout.setVisibility(View.GONE);
                photoLayout.setVisibility(View.VISIBLE);
                // Re-enables the shutter for a new capture.
                photoTaken = false;
            }
        }
        // Both gesture branches fall through to the superclass result.
        return super.onTouchEvent(event);
    }

    private void focusAt(int x, int y) {
        if (cameraControl == null) return;
        // 将touch坐标转换为MeteringPoint
        MeteringPoint point = new SurfaceOrientedMeteringPointFactory(previewView.getWidth(), previewView.getHeight()).createPoint(x, y);
        FocusMeteringAction action = new FocusMeteringAction.Builder(
                point, FocusMeteringAction.FLAG_AF)
                .setAutoCancelDuration(3, TimeUnit.SECONDS)
                .build();
        ListenableFuture<FocusMeteringResult> future = cameraControl.startFocusAndMetering(action);
        // The result is checked on the main thread because onFocusResult touches focusView.
        future.addListener(() -> onFocusResult(future), ContextCompat.getMainExecutor(this));
    }

    /**
     * Shows the failure indicator when focus did not lock or the future ended with an exception; a
     * successful focus changes nothing here.
     */
    private void onFocusResult(ListenableFuture<FocusMeteringResult> future) {
        try {
            FocusMeteringResult result = future.get();
            if (!result.isFocusSuccessful()) {
                focusView.showFocusFailed();
            }
        } catch (Exception e) {
            e.printStackTrace();
            focusView.showFocusFailed();
        }
    }

    /**
     * Finishes an accepted photo by one of two routes, chosen by whether the trip and step ids are
     * set. Without them it copies the file to a cache path and reports that; with them it shows a
     * loading popup and starts the credential request that leads to the upload.
     */
    private void confirmPhoto() {
        // Without a decoded photo this returns without notifying the listener; only an empty path
        // reports a failure.
        if (photoBitmap == null) return;
        if (StringUtils.isEmpty(photoPath)) {
            if (uploadListener != null) uploadListener.OnPictureUpLoad(false, null);
            return;
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
        // A user id of 0 stops here without notifying the listener.
        if (UserInfoBean.getMyInfo().getId() == 0) {
            return;
        }

        if (StringUtils.isEmpty(tripId) || StringUtils.isEmpty(stepId)) {
            // 常规模式：缓存到本地，返回本地路径
            String cachePath = CommonUtil.copyFileToCatchPath(photoPath); // 直接copy文件，不压缩
            // When the copy yields an empty path, the original photo path is reported instead.
            if (uploadListener != null) {
                if (StringUtils.isEmpty(cachePath)) {
                    uploadListener.OnPictureUpLoad(true, photoPath);
                } else {
                    uploadListener.OnPictureUpLoad(true, cachePath);
                }
            }
            finish();
        } else {
            // 上传模式：上传至阿里云，返回阿里云路径
            if (skinMode == 1) {
                // skinMode 1 picks the skin variant of the popup.
                loadingPopup = PopupUtils.showSkinLoadingProgress(this);
            } else {
                loadingPopup = PopupUtils.showLoadingProgress(this);
            }
            // The popup's tv_text view doubles as the cancel control for the upload.
            TextView cancel = loadingPopup.findViewById(R.id.tv_text);
            cancel.setOnClickListener(v -> cancelUpload(v));
            // Passes the local path on; the upload itself starts only after credentials arrive.
            getAliSTSAuth(photoPath);
        }
    }

    /**
     * Stored statically and read by every report; set it before launching, since nothing here
     * clears it.
     */
    public static void setOnPictureUpLoadListener(PictureUploadListener uploadListener) {
        TakePhotoNewActivity.uploadListener = uploadListener;
    }

    // 获取阿里云上传凭证
    private void getAliSTSAuth(String filePath) {
        // Asks the backend for temporary STS credentials; only a response with code 0 and a data
        // object leads to startUpload. Each failure branch dismisses the popup, clears uploading
        // and reports false with a null path.
        HttpRequestHelper.getInstance().getAliyunSts(new ApiCallback() {
            @Override
            public void onBadNetwork(String url) {
                ToastUtil.show(getString(R.string.network_bad));
                if (loadingPopup != null && loadingPopup.isShow()) {
                    loadingPopup.dismiss();
                }
                uploading = false;
                if (uploadListener != null) uploadListener.OnPictureUpLoad(false, null);
            }

            @Override
            public void onRequest(String url, boolean cache, boolean loading) {

            }

            @Override
            public void onSuccess(String result, String url, int statusCode) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optInt yields 0 when code is missing, which this branch reads as success.
                    int code = jsonObject.optInt("code");
                    if (code == 0) {
                        final JSONObject datas = jsonObject.optJSONObject("data");
                        if (datas != null) {
                            String accessKeyId = datas.optString("AccessKeyID");
                            String accessKeySecret = datas.optString("AccessKeySecret");
                            String securityToken = datas.optString("SecurityToken");
                            String expiration = datas.optString("Expiration");

                            if (filePath != null) {
                                startUpload(accessKeyId, accessKeySecret, securityToken, filePath);
                            }
                        } else {
                            ToastUtil.show("\u8bf7\u6c42\u51ed\u8bc1\u51fa\u9519");
                            if (loadingPopup != null && loadingPopup.isShow()) {
                                loadingPopup.dismiss();
                            }
                            uploading = false;
                            if (uploadListener != null) uploadListener.OnPictureUpLoad(false, null);
                        }
                    } else {
                        if (loadingPopup != null && loadingPopup.isShow()) loadingPopup.dismiss();
                        uploading = false;
                        if (uploadListener != null) uploadListener.OnPictureUpLoad(false, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (loadingPopup != null && loadingPopup.isShow()) loadingPopup.dismiss();
                    uploading = false;
                    if (uploadListener != null) uploadListener.OnPictureUpLoad(false, null);
                }
            }

            @Override
            public void onError(String result, String url, int statusCode) {
                if (loadingPopup != null && loadingPopup.isShow()) {
                    loadingPopup.dismiss();
                }
                ToastUtil.show("\u4e0a\u4f20\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\u4e00\u4e0b");
                uploading = false;
                if (uploadListener != null) uploadListener.OnPictureUpLoad(false, null);
            }
        });
    }

    // 上传至阿里云
    private void startUpload(String accessKeyId, String accessKeySecret, String securityToken, String filePath) {
        // Builds an OSS client from the STS credentials with 15 second timeouts, 8 concurrent
        // requests and 2 retries, then uploads the local file asynchronously and keeps the
        // returned task for cancelling.
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);

        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(8); // 最大并发请求数8个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数2次

        String endPoint = app.net.HttpRequestHelper.ossEndpoint;
        OSSClient oss = new OSSClient(this, endPoint, credentialProvider, conf);

        // 构造上传请求
        String bucketName = "example-bucket";
        // The key is TRIP, tripId, stepId and photoName joined by slashes, e.g. trip t1, step s2
        // and file 42_123456.jpg give TRIP/t1/s2/42_123456.jpg.
        uploadKey = "TRIP/" + tripId + "/" + stepId + "/" + photoName;
        PutObjectRequest put = new PutObjectRequest(bucketName, uploadKey, filePath);

        OSSProgressCallback<PutObjectRequest> progressCallback = new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // Progress arrives off the UI thread, so view updates are posted to it.
                runOnUiThread(() -> {
                    if (loadingPopup != null) {
                        CircleProgressView circleProgress = loadingPopup.findViewById(R.id.circleProgress);
                        // Long arithmetic runs before the cast, e.g. 512000 of 2048000 bytes gives
                        // 25; lower values are ignored, so the bar only moves forward.
                        int progress = (int) (100 * currentSize / totalSize);
                        if (progress >= circleProgress.getProgress()) {
                            circleProgress.setProgress(progress);
                        }
                        LogUtils.e(String.valueOf(progress));
                    }
                });
            }
        };
        put.setProgressCallback(progressCallback);

        OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback = new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // 请求成功
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uploading = false;
                        // 返回阿里云key
                        if (uploadListener != null) {
                            // Reports the key with a leading slash, e.g.
                            // /TRIP/t1/s2/42_123456.jpg, then closes the screen.
                            String fullKey = "/" + uploadKey;
                            uploadListener.OnPictureUpLoad(true, fullKey);
                        }

                        if (loadingPopup != null && loadingPopup.isShow()) {
                            loadingPopup.dismiss();
                        }
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (serviceException != null) {
                    // 服务异常
                    LogUtils.e("statusCode\uff1a" + serviceException.getStatusCode() + "\n" +
                            "rawMessage\uff1a" + serviceException.getRawMessage());
                }

                if (clientExcepion != null) {
                    LogUtils.e(clientExcepion.getMessage());
                }
                // Only the popup dismissal is posted to the UI thread; the resets, toast and
                // listener call below run on the callback's own thread.
                runOnUiThread(() -> {
                    if (loadingPopup != null && loadingPopup.isShow()) {
                        loadingPopup.dismiss();
                    }
                });

                // 重置上传标识符号
                uploadKey = "";
                uploading = false;
                // 取消上传
                if (clientExcepion != null && clientExcepion.isCanceledException()) {
                    // A canceled-task exception only shows a toast and the listener is not called;
                    // any other failure reports false with a null path.
                    ToastUtil.show("\u53d6\u6d88\u4e0a\u4f20");
                } else {
                    if (uploadListener != null) {
                        uploadListener.OnPictureUpLoad(false, null);
                    }
                }
            }
        };

        // Returns at once; results arrive through the two callbacks above.
        uploadTask = oss.asyncPutObject(put, completedCallback);
    }

    /**
     * 取消上传
     */
    private void cancelUpload(View view) {
        // Dismisses the popup and cancels the task when one exists; if credentials have not
        // arrived yet, there may be no task, and the credential request itself is not stopped.
        if (loadingPopup != null && loadingPopup.isShow()) {
            loadingPopup.dismiss();
        }

        if (uploadTask != null) {
            uploadTask.cancel();
        }
    }

    /**
     * Single callback for reported outcomes: false with a null path on failure, and on success the
     * local path, the cache path or the OSS key with a leading slash.
     */
    public interface PictureUploadListener {
        /**
         * 图片处理结束回调
         *
         * @param state    boolean 是否成功
         * @param savePath String 成功时为图片路径或阿里云上路径，失败时为null
         */
        void OnPictureUpLoad(boolean state, String savePath);
    }

}
