/*
 * Scans barcodes either live, through a Scan Kit RemoteView camera view, or from an image picked
 * from the gallery. Both paths meet in handleScanResult, which posts the first decoded value on
 * EventBus as a ScanResultBean tagged with the caller's "SOURCE" extra and then closes the screen.
 * The RemoteView sits inside the rim FrameLayout, and each activity lifecycle callback is
 * forwarded to it one to one. Callers from the three task-detail screens get no gallery button.
 */
package cn.com.elnetor.app.itasktour.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.view.scan.ScanResultBean;

import com.gyf.immersionbar.ImmersionBar;
import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class CustomCaptureActivity extends AppCompatActivity implements View.OnClickListener {
    private RemoteView remoteView;
    private FrameLayout rimLayout;
    private ImageView backImage;
    private ImageView photoButton;
    private ImageView torchButton;
    /**
     * Caller tag read from the intent and copied into every posted result, so subscribers can tell
     * which screen asked; it is null when no extra was given.
     */
    private String source;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_capture_activity);
        ImmersionBar.with(this).fitsSystemWindows(true).init();
        rimLayout = findViewById(R.id.rim);
        backImage = findViewById(R.id.back_img);
        photoButton = findViewById(R.id.photo_btn);
        torchButton = findViewById(R.id.ivTorch);
        // 设置返回键
        backImage.setOnClickListener(this);
        photoButton.setOnClickListener(this);
        //设置闪光灯
        torchButton.setOnClickListener(this);

        source = getIntent().getStringExtra("SOURCE");
        // Calling equals on the literals keeps a null source from throwing; a null or other source
        // leaves the gallery button visible.
        if ("TaskDetailFragment".equals(source) || "TraceTaskDetailFragment".equals(source) || "GrabTraceTaskDetailFragment".equals(source)) {
            // 相册入口
            photoButton.setVisibility(View.GONE);
            // With the gallery button gone, the torch button is centred instead; the cast assumes
            // its parent is a RelativeLayout.
            RelativeLayout.LayoutParams torchParam = (RelativeLayout.LayoutParams) torchButton.getLayoutParams();
            torchParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
            torchButton.setLayoutParams(torchParam);
        } else {
            photoButton.setVisibility(View.VISIBLE);
        }

        // 设置扫描区域
        remoteView = new RemoteView.Builder().setContext(this).setFormat(8191).build();
        // 当扫描成功回调
        remoteView.setOnResultCallback(new OnResultCallback() {

            @Override
            public void onResult(HmsScan[] result) {
                handleScanResult(result);
            }
        });

        // The saved state is handed to the RemoteView here, ahead of the onStart and onResume
        // forwards below.
        remoteView.onCreate(savedInstanceState);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        rimLayout.addView(remoteView, params);
    }

    /**
     * 处理扫描结果
     */
    private void handleScanResult(HmsScan[] result) {
        // 震动   80毫秒
        ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(80);
        // The vibration above runs on every call, even when nothing was decoded. Only the first
        // result is used and any others are ignored. A null, empty or blank result shows a toast
        // and keeps the scanner open.
        if (result != null && result.length > 0 && result[0] != null && !TextUtils.isEmpty(result[0].getOriginalValue())) {
            String scanResult = result[0].getOriginalValue();
            if (scanResult != null) {
                // 数据回传
                ScanResultBean scanResultBean = new ScanResultBean();
                scanResultBean.setSource(source);
                scanResultBean.setResult(scanResult);
                EventBus.getDefault().post(scanResultBean);
                finish();
            }
            return;
        }
        ToastUtil.showToast("没有检测到二维码");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 相册，返回扫描结果
        if (resultCode == RESULT_OK && requestCode == 2) {
            try {
                ContentResolver resolver = getContentResolver();
                Uri uri = intent.getData();
                // If the picked image fails to load, the IOException is logged and the user
                // sees a toast.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(resolver, uri);
                // 以PhotoMode模式解码图片
                HmsScanAnalyzerOptions options = new HmsScanAnalyzerOptions.Creator().setPhotoMode(true).create();
                // The decoded array goes through the same handler as live scans, so a picture with
                // no code shows the same toast.
                HmsScan[] hmsScans = ScanUtil.decodeWithBitmap(CustomCaptureActivity.this, bitmap, options);
                handleScanResult(hmsScans);
            } catch (IOException e) {
                e.printStackTrace();
                ToastUtil.showToast("图片读取失败");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.ivTorch:
                // Toggles the camera torch on the RemoteView.
                remoteView.switchLight();
                break;
            case R.id.photo_btn:
                openImagePicker();
                break;
            default:
                break;
        }
    }

    private void openImagePicker() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        photoPickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Request code 2 is what onActivityResult checks for.
        startActivityForResult(photoPickerIntent, 2);
    }

    @Override
    protected void onStart() {
        super.onStart();
        remoteView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        remoteView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        remoteView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        remoteView.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Forwarded last so the RemoteView is torn down with the activity.
        remoteView.onDestroy();
    }

    @Override
    public void finish() {
        // Every close path here (the back image, a successful scan, the system back key) ends in
        // this method, so all of them get the bottom slide-out exit.
        super.finish();
        //Activity动画：第一个参数是代表该Activity进入的动画资源文件，第二个参数是该Activity退出的动画资源文件
        overridePendingTransition(0, R.anim.base_slide_bottom_out);
    }
}
