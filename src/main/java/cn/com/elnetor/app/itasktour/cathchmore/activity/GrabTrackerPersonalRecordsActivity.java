/*
 * Lets the user set a personal code name and optionally a new avatar photo, then joins a trace
 * team for the trip passed in the extras. The name field is pre-filled from the user's first name,
 * filtered as it is typed, and the save button is enabled only while it is non-empty. The photo
 * path goes from camera capture with a square crop, to a temporary-credential request, to an
 * asynchronous upload whose object key becomes the image value. Saving chains two requests through
 * the inherited onSuccess/onError callbacks: trip detail first, then the team join carrying name
 * and image. A successful join stores the trip, opens the group list and posts
 * CampSelectionFinshEvent, which closes this screen.
 */
package cn.com.elnetor.app.itasktour.cathchmore.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.db.DBManager;
import cn.com.elnetor.app.itasktour.funbase.CampSelectionFinshEvent;
import cn.com.elnetor.app.itasktour.funbase.MessageBaseBean;
import cn.com.elnetor.app.itasktour.funbase.MessageTeamBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.util.ChineseLengthFilter;
import cn.com.elnetor.app.itasktour.util.ClickUtils;
import cn.com.elnetor.app.itasktour.util.SoundManager;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.view.PopupUtils;
import cn.com.elnetor.app.itasktour.view.xtoast.XToastUtil;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.UriUtils;
import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.itasktour.takephoto.manager.TakePhotoManager;

import crop.CropOptions;

import exception.TakeException;

import listener.TakeResultListener;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import config.AppConfig;

import app.net.ApiCallback;
import app.net.HttpRequestHelper;

/**
 * The fields name, image, mTrip and tripId are shared between the click handler, the upload
 * callbacks and the response callbacks, so their values at save time decide what the join request
 * sends.
 */
public class GrabTrackerPersonalRecordsActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout leftArrow;
    private ImageView takePhotoIv;
    /**
     * image starts as the current avatar or "", becomes "/" plus the object key after an upload
     * succeeds, and becomes "" after an upload fails; data is only forwarded to the next screen.
     */
    private String image, name, data;
    private RelativeLayout takePhoto;
    private RelativeLayout rootView;
    private Button save_person_records;
    private EditText personalCodeEt;
    /**
     * Used for both the trip-detail and the join request, and forwarded to the next screen.
     */
    private long tripId;
    private int traceStyle;
    private int mCreatedType;
    /**
     * Filled by the trip-detail response; written to AppConfig and the database only after the
     * join succeeds.
     */
    private TripBean mTrip;
    /**
     * Holds only the most recent upload, so onDestroy can cancel it.
     */
    private OSSAsyncTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grab_tracker_person_record);
        ImmersionBar.with(this).statusBarDarkFont(false).navigationBarColor(R.color.main_black).init();
        // Registration lets scanResultEvent receive CampSelectionFinshEvent; it is paired with
        // unregister in onDestroy.
        EventBus.getDefault().register(this);

        // Missing keys leave the Bundle defaults: 0 for tripId and mCreatedType, null for data.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            tripId = bundle.getLong("tripId");
            data = bundle.getString("data");
            mCreatedType = bundle.getInt("mCreatedType");
        }

        if (bundle != null) {
            tripId = bundle.getLong("tripId");
            mCreatedType = bundle.getInt("mCreatedType");
            data = bundle.getString("data");

        }
        initView();
    }

    private void initView() {
        leftArrow = findViewById(R.id.leftArrow);
        takePhotoIv = findViewById(R.id.takePhotoIv);
        takePhoto = findViewById(R.id.takePhoto);
        save_person_records = findViewById(R.id.save_person_records);
        personalCodeEt = findViewById(R.id.PersonalCodeEt);
        leftArrow.setOnClickListener(this);
        takePhoto.setOnClickListener(this);
        save_person_records.setOnClickListener(this);
        rootView = findViewById(R.id.rootView);
        // Tapping the background dismisses the soft keyboard.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideSoftInput(GrabTrackerPersonalRecordsActivity.this);
            }
        });

        image = StringUtils.isEmpty(UserInfoBean.getMyInfo().getAvatar()) ? "" : UserInfoBean.getMyInfo().getAvatar();
        Glide.with(this).load(image).placeholder(R.drawable.ic_default_head).into(takePhotoIv);
        // All spaces are removed here, and setText runs before requestData installs the filter and
        // watcher, so this pre-fill is not passed through stringFilter.
        String nickname = UserInfoBean.getMyInfo().getFirstName().replace(" ", "");
        personalCodeEt.setText(nickname);
        // Enables the save button right away when the pre-filled name is non-empty.
        checkValue();
        requestData();

    }

    /**
     * Enabled state and background drawable always change together; this also re-enables saving
     * after every failed step of the save chain.
     */
    private void checkValue(){
        if (!personalCodeEt.getText().toString().equals("")) {
            save_person_records.setEnabled(true);
            save_person_records.setBackgroundResource(R.drawable.person_record_save_click_btn);
        } else {
            save_person_records.setEnabled(false);
            save_person_records.setBackgroundResource(R.drawable.person_record_save_unclick_btn);
        }
    }

    /**
     * Makes no network call: it only installs the length filter and the character-stripping
     * watcher on the name field.
     */
    private void requestData() {

        InputFilter[] filters = {new ChineseLengthFilter(10)};
        personalCodeEt.setFilters(filters);


        personalCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Reads the whole current text rather than the changed range, so pasted text is
                // filtered as one string.
                String editable = personalCodeEt.getText().toString();
                String str = stringFilter(editable);
                // setText inside onTextChanged re-enters this watcher; the second pass finds the
                // text already filtered, so the recursion stops after one level.
                if (!editable.equals(str)) {
                    personalCodeEt.setText(str);
                    //设置新的光标所在位置
                    personalCodeEt.setSelection(str.length());
                }
                // Re-evaluated on every change, so clearing the field disables saving.
                checkValue();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * 过滤输入内容，只保留字母、数字和汉字
     */
    public String stringFilter(String str) throws PatternSyntaxException {
        // Keeps ASCII letters, digits and CJK ideographs U+4E00 to U+9FA5; for example "ab c!1"
        // becomes "abc1".
        String regEx = "[^a-zA-Z0-9\u4E00-\u9FA5]"; //要过滤掉的字符
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_person_records:
                // The click is ignored when ClickUtils.isFastClick returns true for this view with
                // 2000.
                if (ClickUtils.isFastClick(v, 2000)) return;
                SoundManager.getInstance(this).loadSound(R.raw.button_click);
                // Captured here and read later when the join request is built in onSuccess.
                name = personalCodeEt.getText().toString();
                if (name.equals("")) {
                    XToastUtil.showTraceTextToast(this, "请输入您的个人代号");
                } else if (name.contains(" ")) {
                    XToastUtil.showTraceTextToast(this, "个人代号不能包含空格");
                } else if (name.length() > 10) {
                    XToastUtil.showTraceTextToast(this, "您输入的名字过长，长度最高为10");
                } else {
                    // Disabled for the whole two-request chain; the error paths call checkValue to
                    // turn it back on.
                    save_person_records.setEnabled(false);
                    save_person_records.setBackgroundResource(R.drawable.person_record_save_unclick_btn);
                    // The response comes back through this activity's onSuccess or onError,
                    // matched by URL.
                    HttpRequestHelper.getInstance().getSimpleTripDetail(tripId, GrabTrackerPersonalRecordsActivity.this);
                }
                break;
            case R.id.leftArrow:
                finish();
                break;
            case R.id.takePhoto:
                if (ClickUtils.isFastClick(v, 800)) return;
                // The camera starts only when all four permissions are granted; a partial grant
                // returns silently.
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
                                // Crops to a 1:1 aspect and a 400 by 400 output before the result
                                // is delivered.
                                TakePhotoManager.of(GrabTrackerPersonalRecordsActivity.this).fromCamera()
                                        .setCropOptions(new CropOptions.Builder().setAspectX(1).setAspectY(1).setOutputX(400).setOutputY(400).setWithOwnCrop(true).create())
                                        .start(new TakeResultListener() {
                                            @Override
                                            public void takeSuccess(List<Uri> imageUris) {
                                                // Only the first returned Uri is used, and it is
                                                // converted to a file path for the upload.
                                                Uri uri = imageUris.get(0);
                                                if (uri != null) {
                                                    File file = UriUtils.uri2File(imageUris.get(0));
                                                    String path = file.getAbsolutePath();
                                                    getAliSTSAuth(path);
                                                }
                                            }

                                            @Override
                                            public void takeFailure(TakeException ex) {
                                                XToastUtil.showTraceTextToast(GrabTrackerPersonalRecordsActivity.this, "拍照出错");
                                            }

                                            @Override
                                            public void takeCancel() {
                                            }
                                        });
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                OnPermissionCallback.super.onDenied(permissions, never);
                                // Shows the refusal dialog with the denied list and the
                                // never-ask-again flag.
                                PopupUtils.showPermissionRefuseDialog(GrabTrackerPersonalRecordsActivity.this, permissions, never);
                            }

                        });

                break;
        }
    }

    /**
     * Fetches temporary credentials and starts the upload only when the response has code 0 and a
     * data object; any other result shows a toast.
     */
    private void getAliSTSAuth(String photoFilePath) {
        HttpRequestHelper.getInstance().getAliyunSts(new ApiCallback() {
            @Override
            public void onBadNetwork(String errMsg) {
                XToastUtil.showTraceTextToast(GrabTrackerPersonalRecordsActivity.this, GrabTrackerPersonalRecordsActivity.this.getString(R.string.network_bad));
            }

            @Override
            public void onRequest(String url, boolean refresh, boolean showLoading) {

            }

            @Override
            public void onSuccess(String result, String url, int showLoading) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    if (code == 0) {

                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data != null) {

                            // The three credential strings feed OSSStsTokenCredentialProvider in
                            // startUpload.
                            String accessKeyId = data.optString("AccessKeyID");
                            String accessKeySecret = data.optString("AccessKeySecret");
                            String securityToken = data.optString("SecurityToken");
                            String expiration = data.optString("Expiration");

                            if (photoFilePath != null) {
                                startUpload(accessKeyId, accessKeySecret, securityToken, photoFilePath);
                            }

                            //阿里存储上传
                        } else {
                            XToastUtil.showTraceTextToast(GrabTrackerPersonalRecordsActivity.this, "请求凭证出错");
                        }
                    } else {
                        XToastUtil.showTraceTextToast(GrabTrackerPersonalRecordsActivity.this, "请求凭证出错");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message, String url, int showLoading) {
                XToastUtil.showTraceTextToast(GrabTrackerPersonalRecordsActivity.this, "上传失败，请稍后再试一下");
            }
        });
    }

    /**
     * Builds a new client per upload from the temporary credentials and uploads the local file
     * asynchronously under a per-user, per-year key.
     */
    private void startUpload(String accessKeyId, String accessKeySecret, String securityToken, String photoFilePath) {
        String endpoint = app.net.HttpRequestHelper.ossEndpoint;
        String bucket = "your-bucket-name";
        OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);
        ClientConfiguration conf = new ClientConfiguration();
        // 15 * 1000 gives 15000 ms for both the connect and the socket timeouts.
        conf.setConnectionTimeout(15 * 1000); // 连接超时
        conf.setSocketTimeout(15 * 1000); // socket超时
        conf.setMaxConcurrentRequest(8); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数
        OSSClient oss = new OSSClient(GrabTrackerPersonalRecordsActivity.this, endpoint, credentialProvider, conf);
        //服务存在AVATAR目录下 按年份存储
        Calendar cal = Calendar.getInstance();
        // The current year becomes a path segment of the object key.
        int year = cal.get(Calendar.YEAR);
        // The key is AVATAR/<year>/jszz/<userId>_<millis>.jpg, for example user 42 gives
        // "AVATAR/<year>/jszz/42_<millis>.jpg". image is only replaced once the upload finishes.
        final String objectKey = "AVATAR/" + year + "/jszz/" + UserInfoBean.getMyInfo().getId() + "_" + System.currentTimeMillis() + ".jpg";
        PutObjectRequest put = new PutObjectRequest(bucket, objectKey, photoFilePath);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest putObjectRequest, long currentSize, long totalSize) {


            }
        });

        // Replaces any earlier task reference, so only this upload can be cancelled later.
        task = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {
                // runOnUiThread moves the field change and the view update onto the main thread.
                runOnUiThread(() -> {
                    // The path sent to the server begins with "/". It is built from this upload's
                    // own key.
                    image = "/" + objectKey;
                    // Shows the local file that was uploaded, not the remote copy.
                    Glide.with(GrabTrackerPersonalRecordsActivity.this).load(photoFilePath).into(takePhotoIv);
                });
            }

            @Override
            public void onFailure(PutObjectRequest putObjectRequest, ClientException clientException, ServiceException serviceException) {
                // Request exception
                if (serviceException != null) {
                    LogUtils.e("statusCode：" + serviceException.getStatusCode() + "\n" + "rawMessage：" + serviceException.getRawMessage());
                }
                if (clientException != null) {
                    LogUtils.e(clientException.getMessage());
                }
                runOnUiThread(() -> {
                    // Clears image, so a later join sends "" instead of the previous avatar.
                    image = "";
                    Glide.with(GrabTrackerPersonalRecordsActivity.this).load(R.drawable.ic_default_head).into(takePhotoIv);
                    XToastUtil.showTraceTextToast(GrabTrackerPersonalRecordsActivity.this, "上传失败，请重试");
                });
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);//解除注册
        // Cancels the in-flight upload when the screen goes away; task stays null if no photo was
        // taken.
        if (task != null) {
            task.cancel();
        }
    }

    @Override
    public void onError(String message, String url, int showLoading) {
        super.onError(message, url, showLoading);
        // The trip-detail URL is matched by prefix and the join URL by substring.
        if (url.startsWith("api/mobile/trips/simpleTripDetail")) {//行动信息获取

            //行动信息获取失败 回退 重试
            checkValue();

        } else if (url.contains("api/mobile/manyFugitives/trace-select-type-join")) {

            //加入失败
            checkValue();

        }
    }

    @Override
    public void onRequest(String url, boolean refresh, boolean showLoading) {
        super.onRequest(url, refresh, showLoading);
    }


    @Override
    public boolean onServiceMessage(MessageBaseBean bean) {
        // Only team messages with action "join" whose getNeedShow is true show the joining
        // username and return true; every other message returns false.
        if (bean instanceof MessageTeamBean) {
            MessageTeamBean messageTeamBean = (MessageTeamBean) bean;
            Log.d("onServiceMessage", "onServiceMessage: MessageTeamBean" + messageTeamBean.getActionResult());//"action":"join"
            if (null != messageTeamBean.getAction() && messageTeamBean.getAction().equals("join")) {
                if (bean.getNeedShow()) {
                    XToastUtil.showAddTrackerToast(GrabTrackerPersonalRecordsActivity.this, messageTeamBean.getActiondata().username);
                    return true;
                }

            }
        }
        return false;
    }

    @Override
    public void onSuccess(String message, String url, int showLoading) {
        super.onSuccess(message, url, showLoading);
        if (url.startsWith("api/mobile/trips/simpleTripDetail")) {//行动信息获取
            // Parsed and held until the join succeeds.
            mTrip = TasktourApplication.getGson().fromJson(message, TripBean.class);
            // Sends name and image as they are at this moment; if an upload is still running,
            // image still holds its earlier value.
            HttpRequestHelper.getInstance().joinTraceTeamByType(tripId, 0L, 2, mCreatedType, name, image, "", GrabTrackerPersonalRecordsActivity.this);
        } else if (url.contains("api/mobile/manyFugitives/trace-select-type-join")) {
            LogUtils.e(message);
            try {
                JSONObject jsonObject = new JSONObject(message);
                int code = jsonObject.optInt("code");
                // Code 0 is the only success path; it persists the trip only when the detail
                // response parsed to an object.
                if (code == 0) {
                    if (mTrip != null) {
                        AppConfig.getInstance().setTrip(mTrip);//更新tripbean
                        DBManager.getInsatance().updateTrip(mTrip, "IN_PROGRESS");//持久化保存行动信息
                    }
                    Intent mTrackInsertIntent = new Intent(this, GrabGroupListActivity.class);
                    mTrackInsertIntent.putExtra("tripId", tripId);
                    // traceStyle is passed as the literal 2, not from the traceStyle field.
                    mTrackInsertIntent.putExtra("traceStyle", 2);
                    mTrackInsertIntent.putExtra("mCreatedType", mCreatedType);
                    mTrackInsertIntent.putExtra("data", data);
                    startActivity(mTrackInsertIntent);
                    // Cleared before finishing so the uploaded path is not reused by this
                    // instance.
                    image = "";
                    // This activity is subscribed too, so scanResultEvent also calls finish in
                    // addition to the finish below.
                    EventBus.getDefault().post(new CampSelectionFinshEvent(2));
                    finish();

                } else if (code == 1) {
                    String message1 = jsonObject.optString("message");
                    // optString returns "" for a missing key; the literal "null" is skipped as
                    // well.
                    if (!message1.equals("null") && !message1.equals("")) {
                        XToastUtil.showTraceTextToast(GrabTrackerPersonalRecordsActivity.this, message1);
                    }
                    checkValue();
                } else {
                    String message1 = jsonObject.optString("message");
                    if (!message1.equals("null") && !message1.equals("")) {
                        XToastUtil.showTraceTextToast(GrabTrackerPersonalRecordsActivity.this, message1);
                    }
                    checkValue();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed join response also re-enables saving.
                checkValue();
            }


        }
    }

    /**
     * Any CampSelectionFinshEvent closes this screen on the main thread, whatever value it
     * carries.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scanResultEvent(CampSelectionFinshEvent event) {
        finish();
    }

}
