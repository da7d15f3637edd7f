/*
 * Lets the user set a personal code and an optional avatar photo, then joins a trip and moves on
 * to the group list. initView fills the code field and avatar from the stored profile and installs
 * the text filter. Tapping the photo area gets permissions and a square camera shot, fetches STS
 * credentials and uploads the file to OSS, which sets the shared image value. A valid save click
 * disables the button and requests the trip detail; that response triggers the join request in the
 * same onSuccess callback. A successful join stores the trip, opens GroupListActivity and
 * finishes; failures call checkValue to re-enable the button.
 */
package cn.com.elnetor.app.itasktour.catchone.activity;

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
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ChineseLengthFilter;
import cn.com.elnetor.app.itasktour.util.ClickUtils;
import cn.com.elnetor.app.itasktour.util.SoundManager;
import cn.com.elnetor.app.itasktour.view.PopupUtils;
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
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.UriUtils;
import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.itasktour.takephoto.manager.TakePhotoManager;

import listener.TakeResultListener;
import crop.CropOptions;
import exception.TakeException;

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

import app.net.HttpRequestHelper;
import app.net.ApiCallback;

/**
 * 设置个人代号和头像后加入行程的页面
 */
public class TrackerPersonalRecordsActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout leftArrow;
    private ImageView takePhotoIv;
    private Button save_person_records;
    private EditText personalCodeEt;
    private RelativeLayout rootView;
    private RelativeLayout takePhoto;
    /**
     * Assigned only by a save click that passes validation, and read later by the join request
     * sent from the trip-detail callback.
     */
    private String name;
    /**
     * Parsed from the trip-detail response and null until then; the join-success branch saves the
     * trip only when it is set.
     */
    private TripBean mTrip;
    /**
     * Received through the intent and passed unchanged to GroupListActivity.
     */
    private String data;
    /**
     * Stays 0 when the intent carries no extras; sent in both save-flow requests and forwarded on
     * success.
     */
    private long tripId;
    private int mCreatedType;
    /**
     * Avatar value shared between the upload callbacks and the join request.
     */
    private String image;
    private int traceStyle;
    /**
     * Handle of the latest OSS upload; each new upload replaces it, and onDestroy cancels it.
     */
    private OSSAsyncTask task;

    /**
     * Keeps the save button's enabled state and background in step with whether the code field is
     * empty; runs at start-up, after each edit and after every failed save-flow response, so a
     * button disabled by a save click comes back.
     */
    private void checkValue() {
        String personStr = personalCodeEt.getText().toString();
        if (!personStr.equals("")) {
            save_person_records.setEnabled(true);
            save_person_records.setBackgroundResource(R.drawable.person_record_save_click_btn);
        } else {
            save_person_records.setEnabled(false);
            save_person_records.setBackgroundResource(R.drawable.person_record_save_unclick_btn);
        }
    }

    /**
     * 获取阿里云授权
     */
    private void getAliSTSAuth(String photoFilePath) {
        // Fetches temporary OSS credentials; the photo path is captured by the callback so the
        // upload uses the photo just taken.
        HttpRequestHelper.getInstance().getAliyunSts(new ApiCallback() {
            @Override
            public void onSuccess(String data, String action, int responseId) {
                try {
                    JSONObject json = new JSONObject(data);
                    int code = json.optInt("code");
                    // A non-zero code or a missing data object shows the same toast and uploads
                    // nothing.
                    if (code == 0) {
                        JSONObject jsonData = json.optJSONObject("data");
                        if (jsonData != null) {
                            String accessKeyId = jsonData.optString("AccessKeyID");
                            String secretKeyId = jsonData.optString("AccessKeySecret");
                            String secureToken = jsonData.optString("SecurityToken");
                            jsonData.optString("Expiration");
                            // A null path skips the upload without any message.
                            if (photoFilePath != null) {
                                startUpload(accessKeyId, secretKeyId, secureToken, photoFilePath);
                            }
                        } else {
                            XToastUtil.showTraceTextToast(TrackerPersonalRecordsActivity.this, "请求凭证出错");
                        }
                    } else {
                        XToastUtil.showTraceTextToast(TrackerPersonalRecordsActivity.this, "请求凭证出错");
                    }
                } catch (JSONException e) {
                    // A malformed body is only logged: no toast, and image keeps its value.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String data, String action, int responseId) {
                // A failed credential request leaves image as it was, so the previous avatar value
                // still goes with the join.
                XToastUtil.showTraceTextToast(TrackerPersonalRecordsActivity.this, "上传失败，请稍后再试一下");
            }

            @Override
            public void onRequest(String action, boolean isShowProgress, boolean isNeedRequest) {

            }

            @Override
            public void onBadNetwork(String action) {
                XToastUtil.showTraceTextToast(TrackerPersonalRecordsActivity.this, getString(R.string.network_bad));
            }
        });
    }

    /**
     * Views must be bound before checkValue and requestData run, since both read personalCodeEt.
     */
    private void initView() {
        leftArrow = findViewById(R.id.leftArrow);
        takePhotoIv = findViewById(R.id.takePhotoIv);
        takePhoto = findViewById(R.id.takePhoto);
        save_person_records = findViewById(R.id.save_person_records);
        personalCodeEt = (EditText) findViewById(R.id.PersonalCodeEt);
        leftArrow.setOnClickListener(this);
        takePhoto.setOnClickListener(this);
        save_person_records.setOnClickListener(this);
        rootView = findViewById(R.id.rootView);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideSoftInput(TrackerPersonalRecordsActivity.this);
            }
        });

        // Starts image at the profile avatar, or "" when the profile has none; the join sends this
        // value unless an upload replaces it.
        image = StringUtils.isEmpty(UserInfoBean.getMyInfo().getAvatar()) ? "" : UserInfoBean.getMyInfo().getAvatar();
        Glide.with(this)
                .load(image)
                .placeholder(R.drawable.ic_default_head)
                .into(takePhotoIv);

        // Spaces are removed because a code containing one is rejected on save; this is a local
        // variable, so the field name stays null until a save click.
        String name = UserInfoBean.getMyInfo().getFirstName();
        name = name.replace(" ", "");
        // Set before requestData installs the filter and watcher, so the prefilled profile name is
        // neither length-limited nor stripped of symbols.
        personalCodeEt.setText(name);

        // Enables the button at once when the profile supplied a non-empty name.
        checkValue();
        requestData();
    }

    /**
     * Installs the length filter and the watcher that strips disallowed characters from the code
     * field.
     */
    private void requestData() {
        int nameLen = 10;
        InputFilter[] filter = new InputFilter[1];
        // Caps input at a length of 10 as ChineseLengthFilter measures it.
        filter[0] = new ChineseLengthFilter(nameLen);
        personalCodeEt.setFilters(filter);
        personalCodeEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field rather than s and runs it through stringFilter; typing
                // "Tom_1" leaves "Tom1".
                String editStr = personalCodeEt.getText().toString();
                String str = stringFilter(editStr);
                // Rewrites only when something was stripped; setText re-enters this watcher, and
                // that second pass finds nothing to remove, which ends the recursion.
                if (!editStr.equals(str)) {

                    // Replacing the text would put the cursor at the start, so the next line moves
                    // it to the end.
                    personalCodeEt.setText(str);
                    //设置新的光标所在位置
                    personalCodeEt.setSelection(str.length());
                }
                checkValue();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracker_person_record);
        ImmersionBar.with(this).statusBarDarkFont(false).navigationBarColor(R.color.main_black).init();
        // Pairs with the unregister call in onDestroy; lets a CampSelectionFinshEvent posted
        // elsewhere close this screen.
        EventBus.getDefault().register(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Missing keys give 0 or null, so an intent without them yields tripId 0, mCreatedType
            // 0 and data null.
            tripId = extras.getLong("tripId");
            data = extras.getString("data");
            mCreatedType = extras.getInt("mCreatedType");
        }
        if (extras != null) {
            tripId = extras.getLong("tripId");
            mCreatedType = extras.getInt("mCreatedType");
            data = extras.getString("data");
        }
        // Runs after the extras are read; the trip values are only used later, by the save flow.
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cancels an upload still in progress when the screen goes away.
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * Only the two save-flow requests re-run checkValue, which re-enables the button if the field
     * still has text; other errors go only to the base class.
     */
    @Override
    public void onError(String data, String action, int responseId) {
        super.onError(data, action, responseId);
        if (action.startsWith("api/mobile/trips/simpleTripDetail")) {
            checkValue();
        } else if (action.contains("api/mobile/trace-select-type-join")) {
            checkValue();
        }
    }

    @Override
    public void onRequest(String action, boolean isShowProgress, boolean isNeedRequest) {
        super.onRequest(action, isShowProgress, isNeedRequest);
    }

    /**
     * Shows a toast with the joining user's name only for a team message whose action is join and
     * that is marked to be shown; returns true only in that case.
     */
    @Override
    public boolean onServiceMessage(MessageBaseBean msg) {
        if (msg instanceof MessageTeamBean) {
            MessageTeamBean action_push_join_trace = (MessageTeamBean) msg;
            Log.d("onServiceMessage", "onServiceMessage: " +
                    "MessageTeamBean" + action_push_join_trace.getActionResult());
            if (action_push_join_trace.getAction() != null && action_push_join_trace.getAction().equals("join")
                    && msg.getNeedShow()) {
                XToastUtil.showAddTrackerToast(this, action_push_join_trace.getActiondata().username);
                return true;
            }
        }
        return false;
    }

    /**
     * Shared callback for both save-flow requests, told apart by action: the trip detail arrives
     * first and then sends the join.
     */
    @Override
    public void onSuccess(String data, String action, int responseId) {
        super.onSuccess(data, action, responseId);
        if (action.startsWith("api/mobile/trips/simpleTripDetail")) {
            // Parsed before the join is sent so the join-success branch can store it.
            mTrip = TasktourApplication.getGson().fromJson(data, TripBean.class);
            // The join request sends the name captured on the save click and the current avatar
            // value. That value is the profile avatar, "" when there is none or an upload failed,
            // or "/" plus the key once an upload has finished.
            HttpRequestHelper.getInstance().joinTraceType(tripId, 0L, 2, mCreatedType, name, image, "", this);
        } else if (action.contains("api/mobile/trace-select-type-join")) {
            LogUtils.e(data);
            try {
                JSONObject o = new JSONObject(data);
                int code = o.optInt("code");
                // Code 0 means the join was accepted; every other code, and a parse failure,
                // restores the button instead.
                if (code == 0) {
                    if (mTrip != null) {
                        // Makes the joined trip the current one and marks it in progress in the
                        // local database.
                        AppConfig.getInstance().setTrip(mTrip);
                        DBManager.getInsatance().updateTrip(mTrip, "IN_PROGRESS");
                    }
                    Intent intent = new Intent(TrackerPersonalRecordsActivity.this, GroupListActivity.class);
                    intent.putExtra("tripId", tripId);
                    // Forwards the values received at start, with a fixed trace style of 2.
                    intent.putExtra("traceStyle", 2);
                    intent.putExtra("mCreatedType", mCreatedType);
                    intent.putExtra("data", this.data);
                    startActivity(intent);
                    // Clears the avatar value once the next screen is started; the activity
                    // finishes right after.
                    image = "";
                    // Also reaches this activity's own subscriber, which calls finish as well; any
                    // other registered screen closes too.
                    EventBus.getDefault().post(new CampSelectionFinshEvent(2));
                    finish();
                } else if (code == 1) {
                    checkValue();
                    String message = o.optString("message");
                    // optString gives "" for a missing key and the text "null" for a JSON null, so
                    // both are kept from being shown.
                    if (message != null && !message.equals("null") && !message.equals("")) {
                        XToastUtil.showTraceTextToast(TrackerPersonalRecordsActivity.this, message);
                    }
                } else {
                    checkValue();
                    String message = o.optString("message");
                    if (message != null && !message.equals("null") && !message.equals("")) {
                        XToastUtil.showTraceTextToast(TrackerPersonalRecordsActivity.this, message);
                    }
                }
            } catch (JSONException e) {
                // A body that fails to parse still re-enables the button.
                e.printStackTrace();
                checkValue();
            }
        }
    }

    /**
     * Any CampSelectionFinshEvent, whatever value it carries, finishes this screen on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scanResultEvent(CampSelectionFinshEvent event) {
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.leftArrow:
                finish();
                break;
            case R.id.save_person_records:
                // The click is dropped when ClickUtils.isFastClick returns true for a 2000 ms
                // window.
                if (!ClickUtils.isFastClick(view, 2000L)) {
                    SoundManager.getInstance(this).loadSound(R.raw.button_click);
                    // Stored in the field here so the later join, sent from the trip-detail
                    // callback, uses exactly this text.
                    name = personalCodeEt.getText().toString();
                    if (name.equals("")) {
                        XToastUtil.showTraceTextToast(TrackerPersonalRecordsActivity.this, "请输入您的个人代号");
                    } else if (name.contains(" ")) {
                        XToastUtil.showTraceTextToast(TrackerPersonalRecordsActivity.this, "个人代号不能包含空格");
                    }else if (name.length() > 10) {
                        XToastUtil.showTraceTextToast(TrackerPersonalRecordsActivity.this, "您输入的名字过长，长度最高为10");
                    } else {
                        // Disabled until a response arrives; failure paths call checkValue to
                        // re-enable it and the success path finishes the activity.
                        save_person_records.setEnabled(false);
                        save_person_records.setBackgroundResource(R.drawable.person_record_save_unclick_btn);
                        HttpRequestHelper.getInstance().getSimpleTripDetail(tripId, TrackerPersonalRecordsActivity.this);
                    }
                }

                break;
            case R.id.takePhoto:
                // Repeat taps inside the 800 ms window are ignored.
                if (ClickUtils.isFastClick(view, 800L)) {
                    return;
                }
                // All four permissions are asked for together; onGranted goes on only when all
                // were granted, so a partial grant does nothing.
                XXPermissions.with(this)
                        .permission(Manifest.permission.CAMERA)
                        .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .permission(Manifest.permission.RECORD_AUDIO)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                                OnPermissionCallback.super.onDenied(permissions, doNotAskAgain);
                                PopupUtils.showPermissionRefuseDialog(TrackerPersonalRecordsActivity.this, permissions, doNotAskAgain);
                            }

                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                if (!all) {
                                    return;
                                }
                                // Opens the camera with a 1:1 crop and a 400 by 400 output image.
                                TakePhotoManager.with(TrackerPersonalRecordsActivity.this)
                                        .camera()
                                        .setCropOptions(new CropOptions.Builder()
                                                .setAspectX(1)
                                                .setAspectY(1)
                                                .setOutputX(400)
                                                .setOutputY(400)
                                                .setWithOwnCrop(true)
                                                .create())
                                        .start(new TakeResultListener() {
                                            @Override
                                            public void takeSuccess(List<Uri> uireList) {
                                                // Only the first returned Uri is used; it is turned
                                                // into a file path because the upload request reads
                                                // the photo from disk.
                                                if (uireList.get(0) != null) {
                                                    getAliSTSAuth(UriUtils
                                                            .uri2File(uireList.get(0))
                                                            .getAbsolutePath()
                                                    );
                                                }
                                            }

                                            @Override
                                            public void takeFailure(TakeException legionale) {
                                                XToastUtil.showTraceTextToast(TrackerPersonalRecordsActivity.this, "拍照出错");
                                            }

                                            // Cancelling the camera leaves the avatar and image
                                            // unchanged.
                                            @Override
                                            public void takeCancel() {

                                            }
                                        });
                            }
                        });
                break;
        }
    }

    /**
     * 正则表达式
     */
    public String stringFilter(String str) throws PatternSyntaxException {
        // 只允许字母、数字和汉字
        String regEx = "[^a-zA-Z0-9\u4E00-\u9FA5]";
        // Compiled on every call; PatternSyntaxException cannot arise from this fixed pattern.
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        // Removes every character outside ASCII letters, digits and the CJK range, then trims; "a
        // b!中" becomes "ab中".
        return m.replaceAll("").trim();
    }

    /**
     * Builds a fresh OSS client from the STS credentials for each upload and sends the file
     * asynchronously.
     */
    private void startUpload(String accessKeyId, String accessKeySecret, String secureToken, String photoFilePath) {
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, secureToken);
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时
        conf.setSocketTimeout(15 * 1000); // socket超时
        conf.setMaxConcurrentRequest(8); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数

        // OSS_ENDPOINT是一个OSS区域地址
        String OSS_ENDPOINT = app.net.HttpRequestHelper.ossEndpoint;
        OSSClient oss = new OSSClient(this, OSS_ENDPOINT, credentialProvider, conf);

        // 构造上传请求
        // OSS服务器上，BUCKET_NAME仓库名（类似于一个文件夹，表示用户空间、资源管理、用量统计和账单管理的基本单元，每个Object都必须放在一个Bucket中）
        String BUCKET_NAME = "itasktour-muti";
        // Key is the AVATAR prefix, the current year, a fixed folder, the user id and the current
        // milliseconds, so each upload gets its own key, for example
        // AVATAR/<year>/<folder>/42_<millis>.jpg for user 42.
        String filePath_1 = "AVATAR/" + Calendar.getInstance().get(Calendar.YEAR) + "/jszz/" + UserInfoBean.getMyInfo().getId() + "_" + System.currentTimeMillis();
        String filePath_2 = ".jpg";
        // objectKey就是OSS服务器上从根目录开始算起的文件路径
        String objectKey = filePath_1 + filePath_2;
        // image is only replaced once the upload finishes. The success callback sets "/" plus
        // this key, and failure clears it.
        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(BUCKET_NAME, objectKey, photoFilePath);


        // 可以设置上传时的一些属性，如进度回调等
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            // Progress is ignored; the UI changes only when the upload completes.
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            }
        });

        // 异步上传
        task = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // OSS callbacks run off the main thread, so the shared value and the ImageView are
                // changed on the UI thread.
                runOnUiThread(() -> {
                    image = "/" + objectKey;
                    // Shows the local file rather than fetching the uploaded object.
                    Glide.with(TrackerPersonalRecordsActivity.this)
                            .load(photoFilePath)
                            .into(takePhotoIv);
                });
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 请求异常
                if (serviceException != null) {
                    // 服务异常
                    LogUtils.e("statusCode：" + serviceException.getStatusCode()
                            + "\n"
                            + "rawMessage：" + serviceException.getRawMessage());
                }
                // Client errors, such as network failures, are logged by message.
                if (clientException != null) {
                    LogUtils.e(clientException.getMessage());
                }
                // With the avatar value cleared, a later join sends an empty avatar.
                runOnUiThread(() -> {
                    image = "";
                    // Puts back the default head image, matching the cleared value.
                    Glide.with(TrackerPersonalRecordsActivity.this)
                            .load(R.drawable.ic_default_head)
                            .into(takePhotoIv);

                    XToastUtil.showTraceTextToast(TrackerPersonalRecordsActivity.this, "上传失败，请重试");
                });
            }
        });
    }

}
