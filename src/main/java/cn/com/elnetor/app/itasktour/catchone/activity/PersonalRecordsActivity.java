/*
 * Collects what a user needs to join a trip: a personal code, an optional avatar photo and a BLE
 * beacon bound to the user. Binding runs as a chain of steps: permission request, Bluetooth, login
 * and GPS checks, the QR capture screen, a ScanResultBean event, a server check and then a BLE
 * scan that matches the QR text against device addresses. Saving checks the code and the bound
 * beacon, loads the trip detail, sends the join request and, once the join succeeds, posts the
 * beacon record and opens the group list. The fields scanResult, trackerIbeacon, isScanOver, name
 * and image are shared between these steps, and checkValue turns the save button on or off from
 * them.
 */
package cn.com.elnetor.app.itasktour.catchone.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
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
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.UriUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.itasktour.takephoto.manager.TakePhotoManager;

import crop.CropOptions;
import listener.TakeResultListener;
import exception.TakeException;

import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import config.AppConfig;

import app.net.ApiCallback;
import app.net.HttpRequestHelper;

/**
 * 填写个人信息界面
 */
public class PersonalRecordsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * RSSI of the last matching advertisement, sent as "rssi" in the beacon record after a join;
     * it stays 0 if no match was ever seen.
     */
    private int mRssi;
    /**
     * Battery value read as two hex characters from the advertisement, so it ranges from 0 to 255;
     * it is sent as "batter" in the beacon record.
     */
    private int batter;
    /**
     * Shared BLE singleton; its locker object serialises the scan callback body.
     */
    private Ble<BleRssiDevice> ble = Ble.getInstance();

    private RelativeLayout rootView, takePhoto;
    private Button save_person_records;
    private EditText personalCodeEt;
    private LinearLayout leftArrow, ibeacon_ed_ll;
    private ImageView takePhotoIv, scanIv;;
    private TextView change_ib_tv, escapeId;
    private WaitIbeaconDialog waitIbeaconDialog;
    /**
     * image is the avatar path sent on join; scanResult is the bound beacon address, and the save
     * button needs it to be non-empty; name is read from the input at save time; data is the raw
     * trip JSON from the intent, passed on to the next screen; trackerIbeacon is the QR result
     * that scanned addresses are compared with.
     */
    private String image, scanResult, name, data, trackerIbeacon;
    /**
     * Read from the extras; Bundle.getLong returns 0 when the key is absent.
     */
    private long tripId;
    /**
     * Set when a scan starts after the server check; the 10-second timeout in onLeScan is measured
     * from it, and 0 means no scan has started.
     */
    private long startScanedTime;
    /**
     * A value of 0 turns on the trip-full check in onSuccess; the value is also passed to the join
     * request and to the next screen.
     */
    private int mCreatedType;
    /**
     * Once true, any further scan callbacks only close the wait dialog; it is reset to false
     * before each new scan.
     */
    private boolean isScanOver;
    private BluetoothAdapter adapter;
    /**
     * Request code sent with the system request to enable Bluetooth.
     */
    private final int BLUE_CODE = 10001;

    private BluetoothTipDialog bluetoothTipDialog;
    private GpsTipDialog gpsTipDialog;

    /**
     * Dialog work is posted to the UI thread. gpsTipDialog exists only after openGPS has run.
     * A report that GPS is on starts a BLE scan only when a QR code has given a target.
     */
    private LocationStateManager.GpsStateListener onGpsMonitorChangedListener = gpsOpen -> runOnUiThread(() -> {
        if (!gpsOpen) {
            if (gpsTipDialog != null && !gpsTipDialog.isShowing()) {
                gpsTipDialog.show();
            }
        } else {
            if (gpsTipDialog != null && gpsTipDialog.isShowing()) {
                gpsTipDialog.dismiss();
            }
            if (!StringUtils.isEmpty(trackerIbeacon)) {
                startScan();
            }
        }
    });

    /**
     * Checks the device before the QR step: with no adapter it shows an error dialog and stops. If
     * Bluetooth is off, it shows a tip whose button launches the system enable request; the flow
     * does not go on from here, so the scan icon must be tapped again. If Bluetooth is on, a
     * logged-out user is sent to the login screen, and a logged-in user goes either to the GPS
     * prompt or straight to QR capture.
     */
    private void checkBluetoothValid() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            new AlertDialog.Builder(this)
                    .setTitle("错误")
                    .setMessage("你的设备不具备蓝牙功能!")
                    .create()
                    .show();
            return;
        }
        if (!adapter.isEnabled()){
            // A new dialog is built on each call; the isShowing check below only guards this
            // instance.
            bluetoothTipDialog = new BluetoothTipDialog(this);
            Button okBtn = bluetoothTipDialog.findViewById(R.id.ok_btn);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(intent, BLUE_CODE);
                    bluetoothTipDialog.dismiss();
                }
            });
            if (!bluetoothTipDialog.isShowing()) {
                bluetoothTipDialog.show();
            }

            return;
        } else {
            if (CommonUtil.isLogin()) {
                // Location must be on for BLE scanning. When GPS later comes on, the listener
                // starts a scan only if trackerIbeacon is already set, so the QR screen is not
                // opened automatically.
                if (!LocationUtils.isLocationEnabled(this)){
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_records);
        ImmersionBar.with(this).statusBarDarkFont(false).navigationBarColor(R.color.main_black).init();
        // Must run before any ScanResultBean or CampSelectionFinshEvent can arrive; it is matched
        // by unregister in onDestroy.
        EventBus.getDefault().register(this);
        Bundle bundle = getIntent().getExtras();
        // Without extras, tripId stays 0, data stays null and mCreatedType stays 0.
        if (bundle != null){
            tripId = bundle.getLong("tripId");
            data = bundle.getString("data");
            mCreatedType = bundle.getInt("mCreatedType");
        }
        initView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.leftArrow:
                finish();
                break;

            case R.id.takePhoto: // 拍照
                // A quick repeat tap on the same view, as reported by ClickUtils with an 800 ms
                // window, is dropped.
                if (ClickUtils.isFastClick(v, 800)) return;
                XXPermissions.with(this)
                        .permission(Manifest.permission.CAMERA)
                        .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .permission(Manifest.permission.RECORD_AUDIO)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                                OnPermissionCallback.super.onDenied(permissions, doNotAskAgain);
                                PopupUtils.showPermissionRefuseDialog(PersonalRecordsActivity.this, permissions, doNotAskAgain);
                            }

                            @Override
                            public void onGranted(List<String> permissions, boolean allGranted) {
                                // The camera opens only if every requested permission was granted;
                                // partial grants do nothing more.
                                if (!allGranted) {
                                    return;
                                }
                                // Crop settings ask for a 1:1, 400 by 400 circular image; the
                                // result goes to the credential request and then to the upload.
                                TakePhotoManager.with(PersonalRecordsActivity.this).openCamera()
                                        .setCropOptions(new CropOptions.Builder()
                                                .setCrop(1)
                                                .setAspect(1)
                                                .setWidth(400)
                                                .setHeight(400)
                                                .setCircle(true)
                                                .build())
                                        .start(new TakeResultListener() {
                                            @Override
                                            public void takeSuccess(List<Uri> list) {
                                                // Only the first returned Uri is used; it is turned
                                                // into a file path for the upload.
                                                if (list.get(0) != null) {
                                                    getAliSTSAuth(UriUtils.uri2File(list.get(0)).getAbsolutePath());
                                                }
                                            }

                                            @Override
                                            public void takeCancel() {

                                            }

                                            @Override
                                            public void takeFailure(TakeException executeException) {
                                                XToastUtil.showTraceTextToast(PersonalRecordsActivity.this,"拍照出错");
                                            }
                                        });
                            }
                        });
                break;

            case R.id.scanIv: // 扫描ibeacon
            // Tapping the scan icon or "change" starts the same binding flow; a new binding
            // replaces scanResult only after the new beacon is found.
            case R.id.change_ib_tv: // 更换ibeacon
                if (ClickUtils.isFastClick(v, 800)) return;
                XXPermissions.with(this)
                        .permission(Manifest.permission.CAMERA)
                        .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                        .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
                        .permission(Manifest.permission.BLUETOOTH_SCAN)
                        .permission(Manifest.permission.BLUETOOTH_CONNECT)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                                OnPermissionCallback.super.onDenied(permissions, doNotAskAgain);
                                PopupUtils.showPermissionRefuseDialog(PersonalRecordsActivity.this, permissions, doNotAskAgain);
                            }

                            @Override
                            public void onGranted(List<String> permissions, boolean allGranted) {
                                if (!allGranted) {
                                    return;
                                }
                                // The location and Bluetooth permissions must be granted before
                                // the adapter and GPS checks run.
                                checkBluetoothValid();
                            }
                        });
                break;

            case R.id.save_person_records:
                // The save button uses a 2000 ms repeat-tap window, longer than the other buttons.
                if (ClickUtils.isFastClick(v, 2000)) return;
                SoundManager.getInstance(this).loadSound(R.raw.button_click);
                // The name captured here is the one sent with the join request later.
                name = personalCodeEt.getText().toString();
                // Checks are made in order: empty, contains a space, longer than 10 characters, no
                // bound beacon. For example, "abc" with scanResult "" gets the "no beacon bound"
                // toast.
                if (name.equals("")) {
                    XToastUtil.showTraceTextToast(this,"请输入您的个人代号");
                } else if (name.contains(" ")){
                    XToastUtil.showTraceTextToast(this,"个人代号不能包含空格");
                } else if (name.length() > 10){
                    XToastUtil.showTraceTextToast(this,"您输入的名字过长，长度最高为10");
                } else if (scanResult == null || scanResult.equals("null") || scanResult.equals("")){
                    XToastUtil.showTraceTextToast(this,"您还没有绑定信标");
                } else {
                    // The button is disabled to stop repeat submits; checkValue turns it back on
                    // after a request error or a code-1 join reply.
                    save_person_records.setEnabled(false);
                    save_person_records.setBackgroundResource(R.drawable.person_record_save_unclick_btn);
                    // Passing this as the callback sends the reply to this activity's onSuccess or
                    // onError, matched by URL prefix.
                    HttpRequestHelper.getInstance().getSimpleTripDetail(tripId,this);
                }

                break;
            default:
                break;
        }
    }

    /**
     * 打开GPS
     */
    private void openGPS(){
        // A new dialog is assigned to the shared field on each call, so the GPS listener always
        // acts on the latest one; its button opens the system location settings with request code
        // 887.
        gpsTipDialog = new GpsTipDialog(this);
        Button okBtn = gpsTipDialog.findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance(PersonalRecordsActivity.this).playSoundEffect(6);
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
     * 扫描ibeacon
     */
    private void scanQrCode() {
        // SOURCE carries this class's simple name; scanResultEvent ignores results whose source
        // differs, so scans started from other screens do not affect this one.
        Intent intent = new Intent(PersonalRecordsActivity.this, CustomCaptureActivity.class);
        intent.putExtra("SOURCE", this.getClass().getSimpleName());
        startActivity(intent);
        overridePendingTransition(R.anim.base_slide_bottom_in, R.anim.fake_anim);
    }

    /**
     * 蓝牙扫描回调
     */
    private BleScanCallback<BleRssiDevice> scanCallback = new BleScanCallback<BleRssiDevice>() {

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }

        @Override
        public void onLeScan(BleRssiDevice device, int rssi, byte[] scanRecord) {
            // Callbacks may overlap with other scan users, so the whole check-and-bind sequence
            // holds the BLE locker.
            synchronized (ble.getLocker()) {
                // Readings at -100 or weaker are ignored completely, including for the timeout
                // check below.
                if (rssi > -100) {

                    if (isScanOver) {
                        if (waitIbeaconDialog != null && waitIbeaconDialog.isShowing()) waitIbeaconDialog.dismiss();
                        return;
                    }

                    // With no target address the scan cannot match anything, so it is ended at
                    // once.
                    if (trackerIbeacon == null || trackerIbeacon.equals("null") ||
                            trackerIbeacon.equals("")) {
                        XToastUtil.showTraceTextToast(PersonalRecordsActivity.this, "请扫描正确的二维码");
                        isScanOver = true;
                        ble.stopScan();
                        return;
                    }

                    // Addresses are compared without regard to case, so the QR text must equal the
                    // device address; for example, "aa:bb:cc:dd:ee:ff" matches
                    // "AA:BB:CC:DD:EE:FF".
                    if (device.getBleAddress().equalsIgnoreCase(trackerIbeacon)) { // 扫描到数据

                        // The RSSI is stored before parsing, so it is updated even when the
                        // battery check later rejects the device.
                        mRssi = rssi;

                        try {

                            Beacon beacon = new Beacon(scanRecord);

                            String data = beacon + "";
                            // Takes the text between the first ':' and "postParse" in the Beacon's
                            // string form and trims it; if either marker is missing, substring
                            // throws and the catch below ends the scan.
                            String subString = data.substring(data.indexOf(":") + 1, data.indexOf("postParse")).trim();
                            if(subString.contains("160318")){
                                // indexOf returns the first "0318" in the text, and the remainder
                                // starts right after it; characters 26 and 27 of that remainder
                                // are read as hex, so "1E" gives 30. A remainder shorter than 28
                                // characters throws and goes to the catch.
                                int intId = subString.indexOf("0318");
                                String doubleCode = subString.substring(intId + "0318".length());
                                String batterCode = doubleCode.substring(26, 28);
                                batter = Integer.parseInt(batterCode, 16);
                                LogUtils.e("电量：" + batter);
                                // The low-battery rule applies only when baseUrl equals this one
                                // server address; against other servers any battery value is
                                // accepted. With the rule on, 29 is rejected and 30 passes.
                                if (HttpRequestHelper.baseUrl.equalsIgnoreCase("https://v3.service.example/")){
                                    if (batter < 30) {
                                        // On rejection, scanResult and isScanOver are left
                                        // unchanged, so the beacon stays unbound.
                                        XToastUtil.showTraceTextToast(PersonalRecordsActivity.this,"设备电量过低，请更换");
                                        ble.stopScan();
                                        if (waitIbeaconDialog != null && waitIbeaconDialog.isShowing()) waitIbeaconDialog.dismiss();
                                        return;
                                    }
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            XToastUtil.showTraceTextToast(PersonalRecordsActivity.this,"扫描错误，请重新扫描");
                            ble.stopScan();
                            if (waitIbeaconDialog != null && waitIbeaconDialog.isShowing()) waitIbeaconDialog.dismiss();
                            return;
                        }

                        // On a match: the address is recorded, the bound-state views are shown,
                        // later callbacks are blocked, and checkValue turns save on if a name is
                        // present.
                        scanResult = trackerIbeacon;
                        XToastUtil.showTraceTextToast(PersonalRecordsActivity.this,"绑定成功");
                        scanIv.setVisibility(View.GONE);
                        ibeacon_ed_ll.setVisibility(View.VISIBLE);
                        isScanOver = true;
                        checkValue();
                        ble.stopScan();
                        if (waitIbeaconDialog != null && waitIbeaconDialog.isShowing()) waitIbeaconDialog.dismiss();
                    } else {
                        // The timeout is checked only when some other device's advertisement
                        // arrives. For example, a scan started at time t is ended by a foreign
                        // report at t+10000 ms or later, and the binding is cleared.
                        if (startScanedTime != 0 && TimeUtils.getNowMills() - startScanedTime >= 10000){
                            XToastUtil.showTraceTextToast(PersonalRecordsActivity.this,"未检测到信号，请打开手环");
                            scanIv.setVisibility(View.VISIBLE);
                            ibeacon_ed_ll.setVisibility(View.GONE);
                            scanResult = "";
                            checkValue();
                            isScanOver = true;
                            ble.stopScan();
                            if (waitIbeaconDialog != null && waitIbeaconDialog.isShowing()) waitIbeaconDialog.dismiss();
                        }
                    }

                }
            }
        }
    };

    private void startScan() {
        // Each scan reuses the same callback, so isScanOver and startScanedTime must be reset
        // before calling this.
        ble.startScan(scanCallback);
    }

    /**
     * Finds views and wires clicks; shows the unbound beacon state; fills in the stored avatar and
     * name; then installs the input filter and watcher.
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
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideSoftInput(PersonalRecordsActivity.this);
            }
        });

        // A missing avatar becomes "", so a join without a new photo sends an empty image.
        image = StringUtils.isEmpty(UserInfoBean.getMyInfo().getAvatar()) ? "" : UserInfoBean.getMyInfo().getAvatar();
        Glide.with(this).load(image).placeholder(R.drawable.ic_default_head).into(takePhotoIv);
        // Spaces are removed because save rejects names containing them; this text is set before
        // the watcher is added, so stringFilter is not applied to it.
        String oldName = UserInfoBean.getMyInfo().getFirstName().replace(" ", "");
        personalCodeEt.setText(oldName);
        checkValue();
        requestData();
    }

    /**
     * Only sets up input handling for the code field; no network request is made here.
     */
    private void requestData() {
        //设置输入字符长度的限制
        InputFilter[] filters = {new ChineseLengthFilter(10)};
        personalCodeEt.setFilters(filters);

        //添加输入字符输入监听
        personalCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change is run through stringFilter; setText triggers the watcher again, but
                // the second pass finds the text unchanged and stops. For example, "ab#c" becomes
                // "abc" with the cursor at 3.
                String editable = personalCodeEt.getText().toString();
                String str = stringFilter(editable.toString());
                if (!editable.equals(str)) {
                    personalCodeEt.setText(str);
                    //设置新的光标所在位置
                    personalCodeEt.setSelection(str.length());
                }
                checkValue();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     *  判断内容不为空时，按钮可以点击
     */
    private void checkValue(){
        if (!personalCodeEt.getText().toString().equals("")){
            if (scanResult != null && !scanResult.equals("")){
                save_person_records.setEnabled(true);
                save_person_records.setBackgroundResource(R.drawable.person_record_save_click_btn);
            } else {
                save_person_records.setEnabled(false);
                save_person_records.setBackgroundResource(R.drawable.person_record_save_unclick_btn);
            }
        } else {
            save_person_records.setEnabled(false);
            save_person_records.setBackgroundResource(R.drawable.person_record_save_unclick_btn);
        }
    }

    /**
     * 过滤特殊字符
     * @param str 输入的原始字符串
     * @return  过滤后的字符串
     * @throws PatternSyntaxException
     */
    public String stringFilter(String str) throws PatternSyntaxException {
        String regEx = "[^a-zA-Z0-9\u4E00-\u9FA5]";
        Pattern p = Pattern.compile(regEx);// 过滤
        Matcher m = p.matcher(str);// 过滤
        return m.replaceAll("").trim();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Scanning stops and the callback is detached and cleared so no late advertisement reaches
        // views of this finished screen.
        ble.stopScan();
        ble.cancelCallback(scanCallback);
        scanCallback = null;
        // An upload still running is cancelled so its completion does not reach this finished
        // screen.
        if (task != null) {
            task.cancel();
        }
        // The wait dialog is closed here; its dismiss listener also calls stopScan.
        if (waitIbeaconDialog != null && waitIbeaconDialog.isShowing()) {
            waitIbeaconDialog.dismiss();
        }

    }

    private void startUpload(String accessKeyId, String accessKeySecret, String securityToken,
                             String tempPath) {
        // Uses the temporary STS credentials fetched in getAliSTSAuth. The client allows 15-second
        // connection and socket timeouts, 8 concurrent requests and 2 retries.
        OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);
        ClientConfiguration configuration = new ClientConfiguration();
        configuration.setConnectionTimeout(15 * 1000);
        configuration.setSocketTimeout(15 * 1000);
        configuration.setMaxConcurrentRequest(8);
        configuration.setMaxErrorRetry(2);

        String endpoint = app.net.HttpRequestHelper.ossEndpoint;

        OSS oss = new OSSClient(this, endpoint, credentialProvider, configuration);

        // The object key has the form "AVATAR/<year>/jszz/<userId>_<millis>.jpg". image is only
        // replaced once the upload finishes.
        final String objectKey = "AVATAR/" + Calendar.getInstance().get(Calendar.YEAR) + "/jszz/" + UserInfoBean.getMyInfo().getId() + "_" + System.currentTimeMillis() + ".jpg";

        // tempPath is the local file of the cropped photo.
        PutObjectRequest put = new PutObjectRequest("example-bucket", objectKey, tempPath);

        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            }
        });

        // The task is kept so onDestroy can cancel it; a new upload replaces the stored task.
        task = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // The result touches views and fields read by the UI, so it is applied on the UI
                // thread.
                runOnUiThread(() -> {
                    image = "/" + objectKey;
                    // The preview shows the local file, not the uploaded object.
                    Glide.with(PersonalRecordsActivity.this).load(tempPath).into(takePhotoIv);
                });
            }
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                if (serviceException != null) {
                    LogUtils.e("statusCode：" + serviceException.getStatusCode() + "\nrawMessage：" + serviceException.getRawMessage());
                }
                if (clientExcepion != null) {
                    LogUtils.e(clientExcepion.getMessage());
                }
                // Clearing image makes a later join send no avatar.
                runOnUiThread(() -> {
                    image = "";
                    Glide.with(PersonalRecordsActivity.this).load(R.drawable.ic_default_head).into(takePhotoIv);
                    XToastUtil.showTraceTextToast(PersonalRecordsActivity.this,"上传失败，请重试");
                });

            }
        });
    }

    private OSSAsyncTask task;

    /**
     * Fetches temporary upload credentials and then starts the upload. A reply with code 0 and a
     * data object is needed; other codes or missing data show an error toast, and a malformed JSON
     * reply is only printed.
     */
    private void getAliSTSAuth(String tempPath) {
        HttpRequestHelper.getInstance().getAliyunSts(new ApiCallback() {
            @Override
            public void onError(String msg, String url, int actionId) {
                XToastUtil.showTraceTextToast(PersonalRecordsActivity.this,"上传失败，请稍后再试一下");
            }

            @Override
            public void onSuccess(String response, String url, int actionId) {
                try {
                    JSONObject resp = new JSONObject(response);
                    int code = resp.optInt("code");
                    if (code == 0) {
                        JSONObject data = resp.optJSONObject("data");
                        if (data != null) {
                            String accessKeyId, accessKeySecret, securityToken, expiration;
                            // optString returns "" for absent keys, so missing credentials reach
                            // the upload as empty strings.
                            accessKeyId = data.optString("AccessKeyID");
                            accessKeySecret = data.optString("AccessKeySecret");
                            securityToken = data.optString("SecurityToken");
                            expiration = data.optString("Expiration");
                            if (tempPath != null) {
                                startUpload(accessKeyId, accessKeySecret, securityToken, tempPath);
                            }
                        } else {
                            XToastUtil.showTraceTextToast(PersonalRecordsActivity.this,"请求凭证出错");
                        }
                    } else {
                        XToastUtil.showTraceTextToast(PersonalRecordsActivity.this,"请求凭证出错");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onRequest(String url, boolean showProgress, boolean cancelable) {

            }

            @Override
            public void onBadNetwork(String url) {
                XToastUtil.showTraceTextToast(PersonalRecordsActivity.this,getString(R.string.network_bad));
            }
        });
    }

    @Override
    public void onError(String msg, String url, int actionId) {
        super.onError(msg, url, actionId);
        if (url.startsWith("api/mobile/trips/simpleTripDetail") || url.contains("api/mobile/trace-select-type-join")) {
            checkValue();
        }
    }

    @Override
    public void onRequest(String url, boolean showProgress, boolean cancelable) {
        super.onRequest(url, showProgress, cancelable);
    }

    @Override
    public void onSuccess(String response, String url, int actionId) {
        super.onSuccess(response, url, actionId);
        // The join is refused when mCreatedType is 0 and countJoins has reached maxPeople; for
        // example, max 20 with 20 joins shows the trip-full toast.
        if (url.startsWith("api/mobile/trips/simpleTripDetail")) {
            TripBean tripBean = TasktourApplication.getGson().fromJson(response, TripBean.class);
            if (tripBean != null && tripBean.getMaxPeople() <= tripBean.getCountJoins() && mCreatedType == 0) {
                XToastUtil.showTraceTextToast(this, getString(R.string.trip_has_alread_full) + "\n" + getString(R.string.can_not_join_trip));
            } else {
                // The name, image and scanResult values captured at save time are sent with the
                // join.
                HttpRequestHelper.getInstance().joinTraceType(tripId, 0L, 1, mCreatedType, name, image, scanResult, this);
            }
        } else if (url.contains("api/mobile/trace-select-type-join")) {

            LogUtils.e(response);
            try {
                JSONObject resp = new JSONObject(response);
                int code = resp.optInt("code");
                // Code 0: the beacon record is posted without waiting for its reply, the trip is
                // saved as in progress, the group list opens, and CampSelectionFinshEvent closes
                // this screen and any other subscribers.
                if (code == 0) {
                    // 成功  上传个人信息
                    JSONObject json = new JSONObject();
                    json.put("userId", UserInfoBean.getMyInfo().getId());
                    json.put("tripId", tripId);
                    json.put("macAddress", scanResult);
                    json.put("batter", batter);
                    json.put("status", 1);
                    json.put("time", TimeUtils.getNowString());
                    json.put("rssi", mRssi);
                    json.put("device", DeviceUtils.getManufacturer() + " " + DeviceUtils.getModel());
                    json.put("os", "Android");
                    json.put("osVersion", "Android " + DeviceUtils.getSDKVersionName() + " level " + DeviceUtils.getSDKVersionCode());
                    json.put("appVersion", AppUtils.getAppVersionName() + " " + AppUtils.getAppVersionCode());
                    JSONArray array = new JSONArray();
                    array.put(json);
                    HttpRequestHelper.getInstance().saveTraceIbeacons(array, this);
                    // data may be null when the extras had none; Gson returns null for a null
                    // string, and the check below skips saving in that case.
                    TripBean mTripBean = new Gson().fromJson(data, TripBean.class);
                    if (mTripBean != null) {
                        AppConfig.getInstance().saveTrip(mTripBean);
                        DBManager.getInsatance().updateTrip(mTripBean, "IN_PROGRESS");
                    }
                    Intent intent = new Intent(this, GroupListActivity.class);
                    intent.putExtra("tripId", tripId);
                    intent.putExtra("traceStyle", 1);
                    intent.putExtra("mCreatedType", mCreatedType);
                    intent.putExtra("data", data);
                    startActivity(intent);
                    // image is cleared so a later join from a fresh state does not send this
                    // avatar again.
                    image = "";
                    EventBus.getDefault().post(new CampSelectionFinshEvent(1));
                    finish();
                } else if (code == 1) {
                    String message = resp.optString("message");
                    if (message != null && !message.equals("null") && !message.equals("")) {
                        XToastUtil.showTraceTextToast(this, message);
                    }
                    checkValue();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public boolean onServiceMessage(MessageBaseBean message) {
        if (message instanceof MessageTeamBean) {
            MessageTeamBean messageTeamBean = (MessageTeamBean) message;
            Log.d("onServiceMessage", "onServiceMessage: " + "MessageTeamBean" + messageTeamBean.getActionResult());
            if (messageTeamBean.getAction() != null && messageTeamBean.getAction().equals("join")) {
                if(message.getNeedShow()) {
                    XToastUtil.showAddTrackerToast(this, messageTeamBean.getActiondata().username);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GPS listener is keyed by the local class name and removed in onStop, so GPS changes
        // are handled only while the screen is started.
        LocationStateManager.getInstance().addListener(getLocalClassName(), onGpsMonitorChangedListener).register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocationStateManager.getInstance().removeListener(getLocalClassName());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scanResultEvent(CampSelectionFinshEvent event){
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scanResultEvent(ScanResultBean scanResultBean) {
        // Only results tagged with this screen's source are used; the login check comes before any
        // other handling.
        if (scanResultBean.getSource().equals(this.getClass().getSimpleName())) {
            String result = scanResultBean.getResult();
            if (CommonUtil.isLogin()) {
                // An empty scan clears any binding and returns to the unbound state.
                if (StringUtils.isEmpty(result)) {
                    scanIv.setVisibility(View.VISIBLE);
                    ibeacon_ed_ll.setVisibility(View.GONE);
                    scanResult = "";
                    checkValue();
                    return;
                }
                // A QR code that passes isValidQrCode is checked with the server for an existing
                // binding on this trip; codes that fail it clear the binding with a toast.
                if (QrCodeUtil.isValidQrCode(result)) {
                    HttpRequestHelper.getInstance().isHadIBeacon(tripId, result, new ApiCallback() {
                        @Override
                        public void onError(String msg, String url, int actionId) {
                            XToastUtil.showTraceTextToast(PersonalRecordsActivity.this,"网络错误");
                        }

                        @Override
                        public void onSuccess(String response, String url, int actionId) {
                            try {
                                JSONObject resp = new JSONObject(response);
                                int isCode = resp.optInt("code");
                                if (isCode == 0) {
                                    // true means the device is already bound, so the binding is
                                    // cleared and no scan starts.
                                    boolean isHaveBinded = resp.optBoolean("data");
                                    if (isHaveBinded) {
                                        scanIv.setVisibility(View.VISIBLE);
                                        ibeacon_ed_ll.setVisibility(View.GONE);
                                        scanResult = "";
                                        checkValue();
                                        XToastUtil.showTraceTextToast(PersonalRecordsActivity.this,"该设备已被绑定");
                                    } else {
                                        // The timeout clock and isScanOver are reset before the
                                        // scan so that the first callback judges this scan, not
                                        // the one before it.
                                        startScanedTime = TimeUtils.getNowMills();
                                        isScanOver = false;
                                        trackerIbeacon = result;
                                        if (waitIbeaconDialog == null)
                                            waitIbeaconDialog = new WaitIbeaconDialog(PersonalRecordsActivity.this);
                                        if (!waitIbeaconDialog.isShowing())
                                            waitIbeaconDialog.show();
                                        // Closing the dialog in any way, including by the user,
                                        // stops the scan; the listener is set again on each pass.
                                        waitIbeaconDialog.setOnDismissListener((x -> { ble.stopScan();}));
                                        if (trackerIbeacon != null && !trackerIbeacon.equals("null") &&
                                                !trackerIbeacon.equals("")) {
                                            startScan();
                                        } else {
                                            scanIv.setVisibility(View.VISIBLE);
                                            ibeacon_ed_ll.setVisibility(View.GONE);
                                            scanResult = "";
                                            checkValue();
                                            XToastUtil.showTraceTextToast(PersonalRecordsActivity.this,"扫描错误，请重新扫描");
                                        }
                                    }
                                } else {
                                    // Any non-zero code is shown with its number, and the current
                                    // binding is left as it was.
                                    XToastUtil.showTraceTextToast(PersonalRecordsActivity.this,"绑定失败_" + isCode);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onRequest(String url, boolean showProgress, boolean cancelable) {

                        }

                        @Override
                        public void onBadNetwork(String url) {

                        }
                    });
                } else {
                    XToastUtil.showTraceTextToast(PersonalRecordsActivity.this,"扫描失败，请扫描正确的二维码");
                    scanIv.setVisibility(View.VISIBLE);
                    ibeacon_ed_ll.setVisibility(View.GONE);
                    scanResult = "";
                    checkValue();
                }
            } else {
                startActivity(new Intent(this, ChoseLoginActivity.class));
            }
        }
    }

}
