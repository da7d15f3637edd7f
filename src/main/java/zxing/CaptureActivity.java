/*
 * Shows a camera view that scans QR codes only; the first non-empty result vibrates the phone,
 * goes once to the listener set through setOnQRResultListener, and closes the screen. The listener
 * is static, so it must be set before the activity opens, and it is cleared on delivery, so each
 * scan needs a new one.
 */
package zxing;

import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import cn.com.elnetor.app.itasktour.R;

import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.ml.scan.HmsScan;

/**
 * 扫码页：扫到二维码后交给 setOnQRResultListener 设置的监听并关闭。
 */
public class CaptureActivity extends AppCompatActivity {

    public interface OnQRResultListener {
        void onQRResult(String result);
    }

    /**
     * Static so the opener can set it without an intent; it stays referenced until a scan delivers
     * to it.
     */
    private static OnQRResultListener listener;
    private RemoteView remoteView;

    public static void setOnQRResultListener(OnQRResultListener l) {
        listener = l;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_capture_activity);
        findViewById(R.id.back_img).setOnClickListener(v -> finish());
        findViewById(R.id.photo_btn).setVisibility(android.view.View.GONE);
        // The lambda reads remoteView only on click, after it is built below.
        findViewById(R.id.ivTorch).setOnClickListener(v -> remoteView.switchLight());
        remoteView = new RemoteView.Builder().setContext(this).setFormat(HmsScan.QRCODE_SCAN_TYPE).build();
        remoteView.setOnResultCallback(this::onScanned);
        remoteView.onCreate(savedInstanceState);
        FrameLayout rim = findViewById(R.id.rim);
        rim.addView(remoteView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    private void onScanned(HmsScan[] result) {
        // Missing or empty results are ignored and scanning goes on.
        if (result == null || result.length == 0 || result[0] == null || TextUtils.isEmpty(result[0].getOriginalValue())) {
            return;
        }
        ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(80);
        // Taking and clearing the listener first means a second callback before finish delivers
        // nothing.
        OnQRResultListener l = listener;
        listener = null;
        if (l != null) {
            l.onQRResult(result[0].getOriginalValue());
        }
        finish();
    }

    /**
     * Each lifecycle call is forwarded so RemoteView follows the activity's lifecycle.
     */
    @Override
    protected void onStart() {
        super.onStart();
        remoteView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        remoteView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        remoteView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        remoteView.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        remoteView.onDestroy();
    }
}
