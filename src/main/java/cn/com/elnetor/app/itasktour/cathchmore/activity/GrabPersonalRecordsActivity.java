/*
 * Lets a signed-in user join a trace team by entering a personal code, optionally taking a photo,
 * and binding a wristband beacon. The photo is cropped, then uploaded to Alibaba Cloud OSS using
 * temporary STS credentials fetched from the server. Binding follows a fixed order: permissions,
 * Bluetooth on, login, location on, QR capture, a server check that the code is not already bound,
 * then a BLE scan. That scan looks for a device whose address equals the scanned text and reads
 * its battery level from the advertisement. Saving fetches the trip detail, joins the team,
 * reports the beacon, stores the trip and opens the group list. The shared fields scanResult,
 * image, name, batter and mRssi carry state between these asynchronous steps, and checkValue keeps
 * the save button in step with them.
 */
package cn.com.elnetor.app.itasktour.cathchmore.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;
import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.activity.ChoseLoginActivity;
import cn.com.elnetor.app.itasktour.activity.CustomCaptureActivity;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.cathchmore.ble.BleRssiDevice;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.Beacon;
import cn.com.elnetor.app.itasktour.db.DBManager;
import cn.com.elnetor.app.itasktour.funbase.CampSelectionFinshEvent;
import cn.com.elnetor.app.itasktour.funbase.MessageBaseBean;
import cn.com.elnetor.app.itasktour.funbase.MessageTeamBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.ChineseLengthFilter;
import cn.com.elnetor.app.itasktour.util.ClickUtils;
import cn.com.elnetor.app.itasktour.util.LocationStateManager;
import cn.com.elnetor.app.itasktour.util.LocationUtils;
import cn.com.elnetor.app.itasktour.util.QrCodeUtil;
import cn.com.elnetor.app.itasktour.util.SoundManager;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.view.PopupUtils;
import cn.com.elnetor.app.itasktour.view.dialog.BluetoothTipDialog;
import cn.com.elnetor.app.itasktour.view.dialog.GpsTipDialog;
import cn.com.elnetor.app.itasktour.view.dialog.WaitIbeaconDialog;
import cn.com.elnetor.app.itasktour.view.scan.ScanResultBean;
import cn.com.elnetor.app.itasktour.view.xtoast.XToastUtil;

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
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.UriUtils;
import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.itasktour.takephoto.manager.TakePhotoManager;

import crop.CropOptions;

import exception.TakeException;

import listener.TakeResultListener;

import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import config.AppConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.net.ApiCallback;
import app.net.HttpRequestHelper;

/**
 * 添加追捕人员界面
 */
public class GrabPersonalRecordsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the "tripId" extra; it stays 0 when the intent has no extras. It is used for the
     * trip detail, join, bound-check and beacon-report requests.
     */
    private long tripId;
    private LinearLayout leftArrow;
    private TextView escapeId;
    private LinearLayout ibeacon_ed_ll;
    private ImageView takePhotoIv;
    private RelativeLayout takePhoto, rootView;
    private ImageView scanIv;
    /**
     * image is the avatar path sent when joining. It starts as the current avatar or "", becomes
     * "/" plus the object key after a successful upload, and becomes "" after a failed one. name
     * is read from the code field only when the user taps save.
     */
    private String image, name;
    private TextView change_ib_tv;
    private EditText personalCodeEt;
    /**
     * Address of the bound beacon. It is set only when the BLE scan finds the scanned device, and
     * is cleared to "" on empty, invalid, already-bound or timed-out scans. Save refuses null, ""
     * and the literal text "null".
     */
    private String scanResult;
    /**
     * Filled from the trip detail response, then used after a successful join to set the current
     * trip and update the database.
     */
    private TripBean mTrip;
    private int mCreatedType;
    /**
     * Passed through unchanged to the group list screen.
     */
    private String data;
    private Button save_person_records;
    /**
     * Kept so onDestroy can cancel an upload that is still running.
     */
    private OSSAsyncTask task;// 用于阿里云上传的实例对象
    private BluetoothTipDialog bluetoothTipDialog;
    private BluetoothAdapter adapter;  //蓝牙
    /**
     * Created once and reused; whenever it is dismissed, its dismiss listener stops the BLE scan.
     */
    private WaitIbeaconDialog waitIbeaconDialog;//等待信标对话框
    /**
     * Shared scanner instance. Scanning is started through startScan and stopped on a match, a
     * timeout, low battery, a parse error, dialog dismissal or destroy.
     */
    private Ble<BleRssiDevice> ble = Ble.getInstance();
    /**
     * QR text that passed format validation and the server bound check. It is compared
     * case-insensitively with each advertiser's address.
     */
    private String trackerIbeacon;
    /**
     * Request code for the system prompt that enables Bluetooth; onActivityResult here only passes
     * results to super.
     */
    private final int BLUE_CODE = 10001;
    /**
     * Set to false when a scan is armed, and to true after a match or the 10-second timeout. After
     * that, further callbacks only dismiss the wait dialog.
     */
    private boolean isScanOver;//扫描结束
    /**
     * Time in milliseconds when the current scan was armed. While it is 0, the timeout check in
     * the scan callback is skipped.
     */
    private long startScanedTime;
    /**
     * Created only by openGPS. Until then the location listener has no dialog to show or hide.
     */
    private GpsTipDialog gpsTipDialog;

    /**
     * Battery value parsed from the matching advertisement and reported as "batter". It stays 0 if
     * the status marker is not found.
     */
    private int batter;
    /**
     * Signal strength of the matching advertisement, reported as "rssi".
     */
    private int mRssi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grab_person_records);
        ImmersionBar.with(this).statusBarDarkFont(false).navigationBarColor(R.color.main_black).init();
        // Registered here and unregistered in onDestroy, so scan results and finish events are
        // only delivered while this screen exists.
        EventBus.getDefault().register(this);
        Bundle bundle = getIntent().getExtras();
        // Without extras, tripId and mCreatedType stay 0 and data stays null.
        if (bundle != null) {
            tripId = bundle.getLong("tripId");
            data = bundle.getString("data");
            mCreatedType = bundle.getInt("mCreatedType");
        }
        initView();
    }

    /**
     * Binds the views and shows the scan icon while hiding the bound-beacon row, because nothing
     * is bound yet. It also loads the avatar and prefills the code field from the user's first
     * name.
     */
    private void initView() {
        leftArrow = findViewById(R.id.leftArrow);
        escapeId = findViewById(R.id.escapeId);
        ibeacon_ed_ll = findViewById(R.id.ibeacon_ed_ll);
        takePhotoIv = findViewById(R.id.takePhotoIv);
        takePhoto = findViewById(R.id.takePhoto);
        scanIv = findViewById(R.id.scanIv);
        change_ib_tv = findViewById(R.id.change_ib_tv);
        save_person_records = findViewById(R.id.save_person_records);
        personalCodeEt = findViewById(R.id.PersonalCodeEt);
        leftArrow.setOnClickListener(this);
        takePhoto.setOnClickListener(this);
        scanIv.setOnClickListener(this);
        change_ib_tv.setOnClickListener(this);
        save_person_records.setOnClickListener(this);
        scanIv.setVisibility(View.VISIBLE);
        ibeacon_ed_ll.setVisibility(View.GONE);
        rootView = findViewById(R.id.rootView);
        // Tapping anywhere on the background closes the soft keyboard.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtils.hideSoftInput(GrabPersonalRecordsActivity.this);
            }
        });
        // An empty avatar becomes "" so Glide shows the placeholder. This is also the value join
        // sends if no photo is uploaded.
        image = StringUtils.isEmpty(UserInfoBean.getMyInfo().getAvatar()) ? ""
                : UserInfoBean.getMyInfo().getAvatar();
        Glide.with(this)
                .load(image)
                .placeholder(R.drawable.ic_default_head).into(takePhotoIv);
        // Spaces are removed because save rejects codes that contain a space. The text watcher is
        // not installed yet, so stringFilter does not run on this prefilled text.
        String firstName = UserInfoBean.getMyInfo().getFirstName().replace(" ", "");
        personalCodeEt.setText(firstName);
        // With scanResult still null, this leaves save disabled.
        checkValue();
        // Installs the length filter and character watcher after the prefill, so only later edits
        // are filtered.
        requestData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.leftArrow:
                finish();
                break;
            case R.id.scanIv:
            // The scan icon and the change link both start the same binding flow. A second tap
            // within 800 ms is ignored.
            case R.id.change_ib_tv:
                // 快速点击判断
                if (ClickUtils.isFastClick(view, 800)) {
                    return;
                }
                //判断权限
                XXPermissions.with(this)
                        .permission(Manifest.permission.CAMERA)
                        .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                        .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
                        .permission(Manifest.permission.BLUETOOTH_SCAN)
                        .permission(Manifest.permission.BLUETOOTH_CONNECT)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean allGranted) {
                                // If only some permissions are granted, the flow stops without a
                                // message; only the denied path shows a dialog.
                                if (!allGranted) {
                                    return;
                                }
                                // Continues with the Bluetooth, login and location checks before
                                // opening QR capture.
                                checkBluetoothValid();
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                                OnPermissionCallback.super.onDenied(permissions, doNotAskAgain);
                                // Shows the app's refusal dialog with the denied permissions and
                                // the do-not-ask-again flag.
                                PopupUtils.showPermissionRefuseDialog(GrabPersonalRecordsActivity.this, permissions, doNotAskAgain);
                            }
                        });
                break;
            // Taking a photo needs the camera, storage and audio permissions. The photo is cropped
            // to a 1:1 square of 400 by 400 pixels before it comes back.
            case R.id.takePhoto:
                // 快速点击判断
                if (ClickUtils.isFastClick(view, 800)) {
                    return;
                }
                //判断权限
                XXPermissions.with(this)
                        .permission(Manifest.permission.CAMERA)
                        .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .permission(Manifest.permission.RECORD_AUDIO)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean allGranted) {
                                if (!allGranted) {
                                    return;
                                }
                                /* 拍摄照片 */
                                TakePhotoManager.with(GrabPersonalRecordsActivity.this)
                                        .fromCamera()
                                        .setCropOptions(new CropOptions.Builder()
                                                .setAspectX(1)
                                                .setAspectY(1)
                                                .setOutputX(400)
                                                .setOutputY(400)
                                                .setWithOwnCrop(true)
                                                .create())
                                        .start(new TakeResultListener() {
                                            @Override
                                            public void takeSuccess(List<Uri> uriList) {
                                                // Only the first returned uri is used. Its file path
                                                // is uploaded once STS credentials arrive.
                                                if (uriList.get(0) != null) {
                                                    //uri转换为文件路径
                                                    getAliSTSAuth(UriUtils.uri2File(uriList.get(0)).getAbsolutePath());
                                                }
                                            }

                                            /**
                                             * 拍照失败
                                             */
                                            @Override
                                            public void takeFailure(TakeException exception) {
                                                // A capture error only shows a toast; image and the
                                                // preview are left unchanged.
                                                XToastUtil.showTraceTextToast(GrabPersonalRecordsActivity.this, "拍照出错");
                                            }

                                            /**
                                             * 取消拍照
                                             */
                                            @Override
                                            public void takeCancel() {
                                            }
                                        });

                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                                OnPermissionCallback.super.onDenied(permissions, doNotAskAgain);
                                PopupUtils.showPermissionRefuseDialog(GrabPersonalRecordsActivity.this, permissions, doNotAskAgain);
                            }
                        });
                break;
            case R.id.save_person_records:
                // Uses a longer 2000 ms window than the other buttons because save starts network
                // requests.
                if (ClickUtils.isFastClick(view, 2000)) {
                    return;
                }
                SoundManager.getInstance(this).loadSound(R.raw.button_click);
                name = personalCodeEt.getText().toString();
                // Checks run in this order: empty, contains a space, longer than 10 chars, no
                // bound beacon. For example, "ab cd" stops at the space check.
                if (name.equals("")) {
                    XToastUtil.showTraceTextToast(GrabPersonalRecordsActivity.this, "请输入您的个人代号");
                    return;
                }
                if (name.contains(" ")) {
                    XToastUtil.showTraceTextToast(GrabPersonalRecordsActivity.this, "个人代号不能包含空格");
                    return;
                }
                if (name.length() > 10) {
                    XToastUtil.showTraceTextToast(GrabPersonalRecordsActivity.this, "您输入的名字过长，长度最高为10");
                    return;
                }
                // The literal text "null" counts as not bound, as does null or "".
                if (scanResult == null || scanResult.equals("null") || scanResult.equals("")) {
                    XToastUtil.showTraceTextToast(this, "您还没有绑定信标");
                    return;
                }
                // Disabled while the two save requests run; checkValue re-enables it on a join
                // failure or a request error.
                save_person_records.setEnabled(false);
                save_person_records.setBackgroundResource(R.drawable.person_record_save_unclick_btn);
                // First save step. The trip detail response, handled in onSuccess, triggers the
                // join request.
                HttpRequestHelper.getInstance().getSimpleTripDetail(tripId, this);
                break;
        }
    }

    @Override
    public void onRequest(String requestPath, boolean thereIsUi, boolean onlyEntry) {
        super.onRequest(requestPath, thereIsUi, onlyEntry);

    }

    @Override
    public void onSuccess(String responseString, String requestPath, int index) {
        super.onSuccess(responseString, requestPath, index);
        if (requestPath.startsWith("api/mobile/trips/simpleTripDetail")) {
            // Parsed with the application's Gson and kept until the join succeeds.
            mTrip = TasktourApplication.getGson().fromJson(responseString, TripBean.class);
            // Sends the name, image and beacon address captured at save time. image is the
            // uploaded key with a leading "/" if the upload finished; otherwise it is the avatar
            // path or "".
            HttpRequestHelper.getInstance().joinTraceTeamByType(tripId, 0L, 1, mCreatedType, name, image, scanResult, GrabPersonalRecordsActivity.this);
        } else if (requestPath.contains("api/mobile/manyFugitives/trace-select-type-join")) {
            // Logs the raw join response before parsing it.
            LogUtils.e(responseString);
            try {
                JSONObject jsobj = new JSONObject(responseString);
                int code = jsobj.optInt("code");
                // Code 0 means the join succeeded; 1 and any other code are handled identically
                // below.
                if (code == 0) {
                    // Builds a one-element array describing the bound beacon: user, trip, address,
                    // battery, status 1, current time, signal strength, and device, OS and app
                    // versions.
                    JSONObject obj = new JSONObject();
                    obj.put("userId", UserInfoBean.getMyInfo().getId());
                    obj.put("tripId", tripId);
                    obj.put("macAddress", scanResult);
                    obj.put("batter", batter);
                    obj.put("status", 1);
                    obj.put("time", TimeUtils.getNowString());
                    obj.put("rssi", mRssi);

                    // deviceName actually holds the manufacturer and deviceBrand the model. A
                    // manufacturer "M" and model "X" give deviceModel "M X".
                    String deviceName = DeviceUtils.getManufacturer();
                    String deviceBrand = DeviceUtils.getModel();
                    String deviceModel = deviceName + " " + deviceBrand;
                    String osName = "Android";
                    String osApi = String.valueOf(DeviceUtils.getSDKVersionCode());
                    // For SDK version name "13" at API 33 this yields "Android 13 level 33".
                    String osVersion = osName + " " + DeviceUtils.getSDKVersionName() + " level " + osApi;
                    String appName = AppUtils.getAppVersionName();
                    // A version name "1.2.0" with version code 45 gives "1.2.0 45".
                    String appVersion = appName + " " + AppUtils.getAppVersionCode();
                    obj.put("device", deviceModel);
                    obj.put("os", osName);
                    obj.put("osVersion", osVersion);
                    obj.put("appVersion", appVersion);

                    JSONArray arr = new JSONArray();
                    arr.put(obj);
                    // The report is sent without waiting for its result; navigation below goes
                    // ahead immediately.
                    HttpRequestHelper.getInstance().saveTraceIbeacons(arr, this);

                    // The trip is stored as current and marked "IN_PROGRESS" only if the detail
                    // response parsed to a non-null bean.
                    if (mTrip != null) {
                        AppConfig.getInstance().setCurrentTrip(mTrip);
                        DBManager.getInsatance().updateTrip(mTrip, "IN_PROGRESS");
                    }
                    // The group list receives the trip id, traceStyle 1, the created type and the
                    // passed-through data.
                    Intent intent = new Intent(this, GrabGroupListActivity.class);
                    intent.putExtra("tripId", tripId);
                    intent.putExtra("traceStyle", 1);
                    intent.putExtra("mCreatedType", mCreatedType);
                    intent.putExtra("data", data);
                    startActivity(intent);
                    image = "";
                    // Other screens subscribed to this event react to it; this screen's own
                    // handler for it also calls finish.
                    EventBus.getDefault().post(new CampSelectionFinshEvent(1));
                    finish();
                } else if (code == 1) {
                    String message = jsobj.optString("message");
                    if (message != null && !message.equals("null") && !message.equals("")) {
                        XToastUtil.showTraceTextToast(GrabPersonalRecordsActivity.this, message);
                    }
                    checkValue();
                } else {
                    String message = jsobj.optString("message");
                    if (message != null && !message.equals("null") && !message.equals("")) {
                        XToastUtil.showTraceTextToast(GrabPersonalRecordsActivity.this, message);
                    }
                    checkValue();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(String text, String api, int code) {
        super.onError(text, api, code);
        if (api.startsWith("api/mobile/trips/simpleTripDetail") || api.contains("api/mobile/manyFugitives/trace-select-type-join")) {
            checkValue();
        }
    }

    @Override
    public boolean onServiceMessage(MessageBaseBean bean) {
        if (bean instanceof MessageTeamBean) {
            MessageTeamBean teamBean = (MessageTeamBean) bean;
            Log.d("onServiceMessage", "onServiceMessage: MessageTeamBean" + teamBean.getActionResult());
            //有人加入队伍时提示
            if (teamBean.getAction() != null && teamBean.getAction().equals("join") && bean.getNeedShow()) {
                XToastUtil.showAddTrackerToast(this, teamBean.getActiondata().username);
                return true;
            }
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scanResultEvent(ScanResultBean msg) {
        if (msg.getSource().equals(getClass().getSimpleName())) {
            String result = msg.getResult();
            // If the user is not logged in, the scanned result is discarded and the login screen
            // opens.
            if (!CommonUtil.isLogin()) {
                startActivity(new Intent(this, ChoseLoginActivity.class));
                return;
            }
            // An empty result resets the screen to the unbound state.
            if (StringUtils.isEmpty(result)) {
                scanIv.setVisibility(View.VISIBLE);
                ibeacon_ed_ll.setVisibility(View.GONE);
                scanResult = "";
                checkValue();
            } else if (!QrCodeUtil.isValidQrCode(result)) {  //步骤1 判断二维码格式
                XToastUtil.showTraceTextToast(GrabPersonalRecordsActivity.this, "扫描失败，请扫描正确的二维码");
                scanIv.setVisibility(View.VISIBLE);
                ibeacon_ed_ll.setVisibility(View.GONE);
                scanResult = "";
                checkValue();
            } else {
                //接口是判断逃犯是否已绑定信标，未绑定去开始扫顶手环，已绑定直接提示已绑定
                HttpRequestHelper.getInstance().isFugitiveHadIBeacon(tripId, result, new ApiCallback() {
                    @Override
                    public void onError(String text, String api, int code) {
                        XToastUtil.showTraceTextToast(GrabPersonalRecordsActivity.this, "网络错误");
                    }

                    @Override
                    public void onBadNetwork(String api) {
                    }

                    @Override
                    public void onRequest(String requestPath, boolean thereIsUi, boolean onlyEntry) {
                    }

                    @Override
                    public void onSuccess(String responseString, String requestPath, int index) {
                        try {
                            JSONObject obj = new JSONObject(responseString);
                            int code = obj.optInt("code");
                            if (code == 0) {
                                boolean data = obj.optBoolean("data");
                                // Already bound: reset to unbound and tell the user the device is
                                // taken.
                                if (data) {  //已绑定
                                    scanIv.setVisibility(View.VISIBLE);
                                    ibeacon_ed_ll.setVisibility(View.GONE);
                                    scanResult = "";
                                    checkValue();
                                    XToastUtil.showTraceTextToast(GrabPersonalRecordsActivity.this, "该设备已被绑定");
                                    return;
                                } else {   //未绑定
                                    // Arms the 10-second timeout and clears isScanOver so the scan
                                    // callback processes matches again.
                                    startScanedTime = TimeUtils.getNowMills();
                                    isScanOver = false;
                                    trackerIbeacon = result;
                                    // The dialog is reused across scans and shown only if it is
                                    // not already visible.
                                    if (waitIbeaconDialog == null) {
                                        waitIbeaconDialog = new WaitIbeaconDialog(GrabPersonalRecordsActivity.this);
                                    }
                                    if (!waitIbeaconDialog.isShowing()) {
                                        waitIbeaconDialog.show();
                                    }
                                    // The listener is set again on every scan. Any dismissal,
                                    // whether by the user or by code, stops scanning.
                                    waitIbeaconDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            ble.stopScan();
                                        }
                                    });
                                    /**
                                     * 无法获取要绑定的手环的mac地址
                                     */
                                    if (trackerIbeacon == null || trackerIbeacon.equals("null") || trackerIbeacon.equals("")) {
                                        scanIv.setVisibility(View.VISIBLE);
                                        ibeacon_ed_ll.setVisibility(View.GONE);
                                        scanResult = "";
                                        checkValue();
                                        XToastUtil.showTraceTextToast(GrabPersonalRecordsActivity.this, "扫描错误，请重新扫描");
                                        return;
                                    }
                                    //开始扫描信号
                                    startScan();
                                }
                            } else {
                                // Shows the error code, for example code 5 gives "绑定失败_5"; the
                                // current binding state is left as it was.
                                XToastUtil.showTraceTextToast(GrabPersonalRecordsActivity.this, "绑定失败_" + code);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scanResultEvent(CampSelectionFinshEvent msg) {
        finish();
    }

    /**
     * Checks Bluetooth hardware, then whether Bluetooth is enabled, then login, then whether
     * location is on; only when all pass does it open QR capture.
     */
    private void checkBluetoothValid() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        // A null default adapter means the device has no Bluetooth, so an error dialog is shown
        // and the flow stops.
        if (adapter == null) {
            new AlertDialog.Builder(this).setTitle("错误").setMessage("你的设备不具备蓝牙功能!").create().show();
            return;
        }
        // When Bluetooth is off, the tip dialog's OK button launches the system enable prompt and
        // closes the dialog.
        if (!adapter.isEnabled()) {
            bluetoothTipDialog = new BluetoothTipDialog(GrabPersonalRecordsActivity.this);
            Button ok_btn = bluetoothTipDialog.findViewById(R.id.ok_btn);
            ok_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enabler, BLUE_CODE);
                    bluetoothTipDialog.dismiss();
                }
            });
            if (!bluetoothTipDialog.isShowing()) {
                bluetoothTipDialog.show();
            }
        } else {
            if (CommonUtil.isLogin()) {
                if (!LocationUtils.isLocationEnabled(this)) {
                    // With location off, the GPS tip dialog is shown instead of QR capture.
                    openGPS();
                } else {
                    scanQrCode();
                }
            } else {
                startActivity(new Intent(this, ChoseLoginActivity.class));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        //监听定位开关状态
        LocationStateManager.getInstance().addListener(getLocalClassName(), onGpsMonitorChangedListener).register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocationStateManager.getInstance().removeListener(getLocalClassName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        ble.stopScan();
        ble.cancelCallback(scanCallback);
        scanCallback = null;
        if (task != null) {
            task.cancel();
        }
        if (waitIbeaconDialog != null && waitIbeaconDialog.isShowing()) {
            waitIbeaconDialog.dismiss();
        }
    }

    /**
     * Save is enabled only when the code field is non-empty and scanResult is non-null and
     * non-empty. For example, code "abc" with scanResult "" stays disabled.
     */
    private void checkValue() {
        if (!personalCodeEt.getText().toString().equals("") && scanResult != null && !scanResult.equals("")) {
            save_person_records.setEnabled(true);
            save_person_records.setBackgroundResource(R.drawable.person_record_save_click_btn);
        } else {
            save_person_records.setEnabled(false);
            save_person_records.setBackgroundResource(R.drawable.person_record_save_unclick_btn);
        }
    }

    //对EditText的输入长度进行限制
    private void requestData() {
        // 限制输入的字符的个数为10个
        InputFilter[] filter = new InputFilter[1];
        // Limits input through the app's ChineseLengthFilter with a limit of 10.
        filter[0] = new ChineseLengthFilter(10);
        personalCodeEt.setFilters(filter);
        personalCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // On each change, disallowed characters are stripped out. If that alters the text,
                // setText fires this callback again with clean text, which then matches and does
                // not recurse further. For example, typing "a b!" becomes "ab" with the cursor at
                // the end.
                String editable = personalCodeEt.getText().toString();
                String str = stringFilter(editable);
                if (!editable.equals(str)) {
                    personalCodeEt.setText(str);
                    //设置新的光标所在位置
                    personalCodeEt.setSelection(str.length());
                }
                // Runs on every change so the save button tracks whether the field is empty.
                checkValue();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    //只能输入中文、数字和大小写字母
    public String stringFilter(String str) throws PatternSyntaxException {
        // The pattern matches any character outside ASCII letters, digits and Han characters in
        // U+4E00 to U+9FA5, and replaceAll removes them. For example, "张三 abc_1" becomes "张三abc1".
        // Spaces are already gone, so trim has nothing left to remove.
        String regEx = "[^a-zA-Z0-9\u4E00-\u9FA5]";   //只允许字母、数字和汉字
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    /**
     * Requests temporary OSS credentials. On code 0 with a data object, it reads AccessKeyID,
     * AccessKeySecret and SecurityToken and starts the upload; any other response only shows a
     * toast.
     */
    private void getAliSTSAuth(final String filePath) {
        HttpRequestHelper.getInstance().getAliyunSts(new ApiCallback() {
            @Override
            public void onError(String text, String api, int code) {
                XToastUtil.showTraceTextToast(GrabPersonalRecordsActivity.this, "上传失败，请稍后再试一下");
            }

            @Override
            public void onBadNetwork(String api) {
                XToastUtil.showTraceTextToast(GrabPersonalRecordsActivity.this, getString(R.string.network_bad));
            }

            @Override
            public void onRequest(String requestPath, boolean thereIsUi, boolean onlyEntry) {

            }

            @Override
            public void onSuccess(String responseString, String requestPath, int index) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    int code = jsonObject.optInt("code");
                    if (code == 0) {
                        JSONObject dataObj = jsonObject.optJSONObject("data");
                        if (dataObj != null) {
                            String accessKeyId = dataObj.optString("AccessKeyID");
                            String accessKeySecret = dataObj.optString("AccessKeySecret");
                            String token = dataObj.optString("SecurityToken");
                            String expiration = dataObj.optString("Expiration");
                            // The upload starts only for a non-null path; otherwise nothing
                            // happens after the credentials arrive.
                            if (filePath != null) {
                                startUpload(accessKeyId, accessKeySecret, token, filePath);
                            }
                        } else {
                            XToastUtil.showTraceTextToast(GrabPersonalRecordsActivity.this, "请求凭证出错");
                        }
                    } else {
                        XToastUtil.showTraceTextToast(GrabPersonalRecordsActivity.this, "请求凭证出错");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 上传图片
     */
    private void startUpload(String accessKeyId, String accessKeySecret, String token, String filePath) {
        // Builds a new OSS client for each upload, using the STS credentials, 15-second connection
        // and socket timeouts, up to 8 concurrent requests and 2 retries.
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, token);
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxConcurrentRequest(8);
        conf.setMaxErrorRetry(2);

        //设置服务器地址
        String endpoint = app.net.HttpRequestHelper.ossEndpoint;
        // The endpoint comes from HttpRequestHelper.ossEndpoint.
        OSSClient oss = new OSSClient(this, endpoint, credentialProvider, conf);


        Calendar ca = Calendar.getInstance();
        // The current calendar year becomes part of the object key.
        int year = ca.get(Calendar.YEAR);       //获取年份

        // The key has the form "AVATAR/<year>/jszz/<userId>_<millis>.jpg". image is only
        // replaced once the upload finishes.
        final String objectKey = "AVATAR/" + year + "/jszz/" + UserInfoBean.getMyInfo().getId() + "_" + System.currentTimeMillis() + ".jpg";

        // 构造上传请求，将本地文件upload到服务器的object-key上。
        PutObjectRequest put = new PutObjectRequest("example-bucket", objectKey, filePath);
        // 异步上传时可以设置进度回调。
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {

            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            }
        });

        // The call is asynchronous. Both callbacks switch to the UI thread before touching image
        // or the ImageView.
        task = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(final PutObjectRequest request, PutObjectResult result) {
                runOnUiThread(() -> {
                    // image changes only here, to "/" plus the key, so it starts with "/AVATAR/".
                    // The preview then shows the local file.
                    image = "/" + objectKey;
                    Glide.with(GrabPersonalRecordsActivity.this)
                            .load(filePath)
                            .into(takePhotoIv);
                });

            }

            // Logs the service status and raw message, the client error message, or both when both
            // are present.
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepiton, ServiceException serviceException) {
                // 请求异常
                if (serviceException != null) {
                    // 服务异常
                    LogUtils.e("statusCode：" + serviceException.getStatusCode() +
                            "\nrawMessage：" + serviceException.getRawMessage());
                }
                if (clientExcepiton != null) {
                    // 客户端异常，如网络异常等
                    LogUtils.e(clientExcepiton.getMessage());
                }
                runOnUiThread(() -> {
                    // A failed upload resets image to "", not to the earlier avatar, so a later
                    // join sends "".
                    image = "";
                    Glide.with(GrabPersonalRecordsActivity.this)
                            .load(R.drawable.ic_default_head)
                            .into(takePhotoIv);
                    XToastUtil.showTraceTextToast(GrabPersonalRecordsActivity.this, "上传失败，请重试");
                });

            }
        });
    }


    /**
     * Opens the capture screen with SOURCE set to this class's simple name, which scanResultEvent
     * uses to filter results, and slides it in from the bottom.
     */
    private void scanQrCode() {
        Intent intent = new Intent(this, CustomCaptureActivity.class);
        intent.putExtra("SOURCE", getClass().getSimpleName());
        startActivity(intent);
        overridePendingTransition(R.anim.base_slide_bottom_in, R.anim.fake_anim);
    }

    /**
     * Creates a new GPS tip dialog on each call. Its OK button plays a sound effect, opens the
     * system location settings and closes the dialog.
     */
    private void openGPS() {
        gpsTipDialog = new GpsTipDialog(this);
        Button ok_btn = gpsTipDialog.findViewById(R.id.ok_btn);
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance(GrabPersonalRecordsActivity.this).playSoundEffect(6);
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 887);
                gpsTipDialog.dismiss();
            }
        });
        if (!gpsTipDialog.isShowing()) {
            gpsTipDialog.show();
        }
    }

    /**
     * Runs on every location on/off change between onStart and onStop. Turning location on starts
     * a BLE scan only when a QR code has given a target.
     */
    private LocationStateManager.GpsStateListener onGpsMonitorChangedListener = isLocation
            -> runOnUiThread(() -> {
        // Location turned off: the dialog is shown again, but only if openGPS has already created
        // it.
        if (!isLocation) { //未打开GPS
            if (gpsTipDialog != null && !gpsTipDialog.isShowing()) {
                gpsTipDialog.show();
            }
        } else {
            // Location turned on: a visible tip dialog is closed.
            if (gpsTipDialog != null && gpsTipDialog.isShowing()) {
                gpsTipDialog.dismiss();
            }
            //扫描信号
            if (!StringUtils.isEmpty(trackerIbeacon)) {
                startScan();
            }
        }
    });

    /**
     * 开始扫描信号
     */
    private void startScan() {
        // Every scan shares the single scanCallback below.
        ble.startScan(scanCallback);
    }

    /**
     * 蓝牙扫描回调
     */
    private BleScanCallback<BleRssiDevice> scanCallback = new BleScanCallback<BleRssiDevice>() {

        @Override
        public void onLeScan(final BleRssiDevice device, int rssi, byte[] scanRecord) {
            synchronized (ble.getLocker()) {
                // Only advertisements stronger than -100 dBm are processed. A reading of -101 is
                // ignored entirely, including for the timeout check.
                if (-100 < rssi) {
                    // Once the scan is over, a late advertisement only dismisses the wait dialog.
                    if (isScanOver) { //已经扫描结束了
                        if (waitIbeaconDialog != null && waitIbeaconDialog.isShowing()) {
                            waitIbeaconDialog.dismiss();
                        }
                        return;
                    }
                    //step1 ---- 确认设备一致性 //扫描到要绑定的手环
                    if (trackerIbeacon == null || trackerIbeacon.equals("null") || trackerIbeacon.equals("")) {
                        XToastUtil.showTraceTextToast(GrabPersonalRecordsActivity.this, "请扫描正确的二维码");
                    }
                    // Addresses are compared case-insensitively, so "aa:bb" matches "AA:BB".
                    if (device.getBleAddress().equalsIgnoreCase(trackerIbeacon)) {
                        mRssi = rssi;
                        //step2 ---- 判断手环电量
                        try {//解析广播数据中的电量
                            // Takes the Beacon's text form between the first ":" and "postParse"
                            // and trims it. If the text contains the status marker, it keeps
                            // everything after the first "0318" and parses the two hex characters
                            // at offsets 26 and 27, so "5A" gives 90.
                            final Beacon beacon = new Beacon(scanRecord);
                            String s = "" + beacon;
                            s = s.substring(s.indexOf(":") + 1, s.indexOf("postParse"));
                            s = s.trim();
                            if (s.contains("160318")) {//判断上报状态标识
                                s = s.substring(s.indexOf("0318") + 4);
                                //解析电量
                                batter = Integer.parseInt(s.substring(26, 28), 16);
                                LogUtils.e("电量：" + batter);
                                //对于电量小于30%，直接在扫描页面提示“设备电量过低，请更换”并停止扫描
                                if (HttpRequestHelper.baseUrl.equalsIgnoreCase("https://v3.service.example/")) {
                                    if (batter < 30) {
                                        XToastUtil.showTraceTextToast(GrabPersonalRecordsActivity.this, "设备电量过低，请更换");
                                        ble.stopScan();
                                        if (waitIbeaconDialog != null && waitIbeaconDialog.isShowing()) {
                                            waitIbeaconDialog.dismiss();
                                        }
                                        return;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            XToastUtil.showTraceTextToast(GrabPersonalRecordsActivity.this, "扫描错误，请重新扫描");
                            ble.stopScan();
                            if (waitIbeaconDialog != null && waitIbeaconDialog.isShowing()) {
                                waitIbeaconDialog.dismiss();
                            }
                            return;
                        }
                        // On a match, scanResult takes the target address, the bound row replaces
                        // the scan icon, the scan ends and save may become enabled.
                        scanResult = trackerIbeacon;
                        XToastUtil.showTraceTextToast(GrabPersonalRecordsActivity.this, "绑定成功");
                        scanIv.setVisibility(View.GONE);
                        ibeacon_ed_ll.setVisibility(View.VISIBLE);
                        isScanOver = true;
                        checkValue();
                        ble.stopScan();
                        if (waitIbeaconDialog != null && waitIbeaconDialog.isShowing()) {
                            waitIbeaconDialog.dismiss();
                        }
                    } else {
                        // A non-matching advertisement checks the timeout. If the scan was armed
                        // at time t, a reading at t+10000 ms resets to unbound, while one at
                        // t+9999 ms does not.
                        if (startScanedTime != 0) {
                            if (TimeUtils.getNowMills() - startScanedTime
                                    >= 10000L) {  //超过10秒没扫描到
                                XToastUtil.showTraceTextToast(GrabPersonalRecordsActivity.this, "未检测到信号，请打开手环");
                                scanIv.setVisibility(View.VISIBLE);
                                ibeacon_ed_ll.setVisibility(View.GONE);
                                scanResult = "";
                                checkValue();
                                isScanOver = true;
                                ble.stopScan();
                                if (waitIbeaconDialog != null && waitIbeaconDialog.isShowing()) {
                                    waitIbeaconDialog.dismiss();
                                }
                            }
                        }
                    }
                }
            }
        }
        @Override
        public void onScanFailed(int errorCode) {
            // Only delegates to super; the wait dialog and scan state are not changed here.
            super.onScanFailed(errorCode);

        }
    };


}
