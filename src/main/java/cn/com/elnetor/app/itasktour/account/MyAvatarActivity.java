/*
 * Shows the user's current avatar over a blurred copy of itself and lets the user replace it with
 * a photo from the album or the camera. A new image goes through a fixed chain: the picker dialog
 * asks for permissions, the chosen or cropped file path goes to getAliSTSAuth, which fetches
 * temporary storage credentials, and startUpload then puts the file into object storage. After a
 * successful upload the new object key is sent to the profile update API with this activity as
 * listener, and the reply handled in onSuccess closes the screen. The pending upload task is kept
 * in a field so onDestroy can cancel it.
 */
package cn.com.elnetor.app.itasktour.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.view.BackTopTitleView;
import cn.com.elnetor.app.itasktour.view.PopupUtils;
import cn.com.elnetor.app.itasktour.view.StateButton;
import cn.com.elnetor.app.itasktour.view.XpopupBottomTakePhoto;
import cn.com.elnetor.app.itasktour.view.blurry.Blurry;
import cn.com.elnetor.app.itasktour.view.photoView.PhotoView;

import app.net.ApiCallback;
import app.net.HttpRequestHelper;
import app.ui.ImageLoader;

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
import com.blankj.utilcode.util.UriUtils;
import com.bumptech.glide.Glide;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.itasktour.takephoto.manager.TakePhotoManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

import com.huantansheng.easyphotos.callback.SelectCallback;

import org.json.JSONException;
import org.json.JSONObject;

import com.lxj.xpopup.XPopup;

import com.bumptech.glide.load.engine.GlideException;

/**
 * Entry is through start, which passes the current avatar URL under the extras key that initView
 * reads back.
 */
public class MyAvatarActivity extends BaseActivity {

    /**
     * Holds the most recent asynchronous upload so it can be cancelled when the activity is
     * destroyed; null until startUpload has run.
     */
    private OSSAsyncTask task;
    private PhotoView avatarView;
    /**
     * Holds the object key of the latest upload: the bare key while it runs, the key with a
     * leading slash after success, and an empty string after failure.
     */
    private String uploadKey;

    /**
     * Opens the album picker with cropping and only image types, with the puzzle and clean menus
     * turned off, then hands the picked file's path to the upload chain.
     */
    private void chooseFromAlbum() {

        // 从相册选择一张图片并上传为头像
        com.huantansheng.easyphotos.EasyPhotos.createAlbum(MyAvatarActivity.this, false, ImageLoader.getInstance())
                .isCrop(true)
                .setPuzzleMenu(false)
                .setCleanMenu(false)
                .filter(com.huantansheng.easyphotos.constant.Type.image())
                .start(new SelectCallback() {
                    @Override
                    public void onResult(final ArrayList<Photo> resultPhotos, final ArrayList<String> selectedPaths, boolean isOriginalImage) {
                        // Only the first returned photo is used, and its available path is the one
                        // that reaches getAliSTSAuth.
                        String userAvatarClipPath = resultPhotos.get(0).getAvailablePath();
                        getAliSTSAuth(userAvatarClipPath);
                    }
                });
    }

    /**
     * Builds a bottom popup that is destroyed on dismiss; each choice first asks for the
     * permissions it needs before doing any work.
     */
    private void showPickerDialog() {
        new XPopup.Builder(this).isDestroyOnDismiss(true).isViewMode(true).asCustom(new XpopupBottomTakePhoto(this, new XpopupBottomTakePhoto.OnTipClickListener() {
            @Override
            public void onOpenAlbumClick() {
                XXPermissions.with(MyAvatarActivity.this)
                        .permission(Permission.READ_EXTERNAL_STORAGE)
                        .permission(Permission.WRITE_EXTERNAL_STORAGE)
                        .request(new OnPermissionCallback() {

                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                // If only some permissions were granted, the tap does nothing,
                                // with no message and no album.
                                if (!all) {
                                    return;
                                }
                                chooseFromAlbum();
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                // The default handling runs first, then a dialog explains which
                                // permissions were refused, with the never flag passed on.
                                OnPermissionCallback.super.onDenied(permissions, never);
                                PopupUtils.showPermissionRefuseDialog(MyAvatarActivity.this, permissions, never);
                            }
                        });
            }

            @Override
            public void onTakePhotoClick() {
                // Taking a photo also needs the camera permission, on top of the storage
                // permissions the album path asks for.
                XXPermissions.with(MyAvatarActivity.this)
                        .permission(Permission.CAMERA)
                        .permission(Permission.READ_EXTERNAL_STORAGE)
                        .permission(Permission.WRITE_EXTERNAL_STORAGE)
                        .request(new OnPermissionCallback() {

                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                // As with the album, a partial grant ends silently without opening
                                // the camera.
                                if (!all) {
                                    return;
                                }
                                takePhoto();
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                OnPermissionCallback.super.onDenied(permissions, never);
                                PopupUtils.showPermissionRefuseDialog(MyAvatarActivity.this, permissions, never);
                            }
                        });
            }

            @Override
            public void onCancelClick() {

            }
        })).show();
    }

    /**
     * The URL is stored under the extras key "bundle.avatar.path", which initView must read with
     * exactly the same string.
     */
    public static void start(Context context,String avatarUrl) {
        Intent intent = new Intent(context, MyAvatarActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("bundle.avatar.path", avatarUrl);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private void takePhoto() {
        // The camera result is cropped to a 400 by 400 circle with an aspect of 1, so the uploaded
        // file is already a square avatar.
        TakePhotoManager.with(this).openCamera().setCropOptions(new crop.CropOptions.Builder().setCrop(1).setAspect(1).setWidth(400).setHeight(400).setCircle(true).build()).start(new listener.TakeResultListener() {
            @Override
            public void takeSuccess(List<Uri> result) {

                // Only a non-null first Uri is turned into an absolute file path and passed on for
                // upload.
                if (result.get(0) != null) {
                    String path = UriUtils.uri2File(result.get(0)).getAbsolutePath();
                    getAliSTSAuth(path);
                }

            }

            @Override
            public void takeFailure(exception.TakeException msg) {
                // The error toast is posted to the UI thread so it is shown there whichever thread
                // reports the failure.
                runOnUiThread(() -> showCameraError());
            }

            private void showCameraError() {
                ToastUtil.show("拍照出错");
            }

            @Override
            public void takeCancel() {

            }

        });

    }

    /**
     * Asks the server for temporary storage credentials and, when they arrive, starts the upload
     * of the given local file with them.
     */
    private void getAliSTSAuth(String plusUploadPath) {
        HttpRequestHelper.getInstance().getAliyunSts(new ApiCallback() {
            @Override
            public void onError(String message, String requestUrl, int statusCode) {
                ToastUtil.show("上传失败，请稍后再试一下");
            }

            @Override
            public void onRequest(String requestUrl, boolean isLoading, boolean cancelable) {

            }

            @Override
            public void onSuccess(String result, String requestUrl, int statusCode) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A reply counts as success only when its code field is 0 and it carries a
                    // data object; either missing part gives the credential error toast.
                    int code = jsonObject.optInt("code");
                    if (code == 0) {
                        JSONObject obj = jsonObject.optJSONObject("data");
                        if (obj != null) {
                            String ak = obj.optString("AccessKeyID");
                            String sk = obj.optString("AccessKeySecret");
                            String token = obj.optString("SecurityToken");
                            String Expiration = obj.optString("Expiration");
                            // The key, secret and token are passed on unchanged; the expiration
                            // value is read but plays no part in the upload.
                            if (plusUploadPath != null) {
                                startUpload(ak, sk, token, plusUploadPath);
                            }
                        } else {
                            ToastUtil.show("请求凭证出错");
                        }
                    } else {
                        ToastUtil.show("请求凭证出错");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onBadNetwork(String requestUrl) {
                ToastUtil.show(getString(R.string.network_bad));
            }
        });
    }

    private void initView() {

        // Reads back the URL that start stored, using the same extras key.
        Bundle b = getIntent().getExtras();
        String imagePath=b.getString("bundle.avatar.path");
        avatarView = this.findViewById(R.id.iv_photo_view);

        BackTopTitleView topBarNoBar = this.findViewById(R.id.top_bar);
        topBarNoBar.setLeftBackClickListener(new BackTopTitleView.BackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
        // Turns on the photo view's own image handling before the avatar is loaded into it.
        avatarView.enable();
        StateButton stateButton = findViewById(R.id.btn_avatar_change);
        stateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPickerDialog();
            }
        });

        // The default head picture is shown while loading and on error, and the listener also
        // paints a blurred copy into the background view.
        Glide.with(this).load(imagePath).placeholder(R.drawable.ic_default_head)
                .error(R.drawable.ic_default_head)
                .addListener(new RequestListener<Drawable>(){

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        // The loaded drawable is converted to a bitmap and blurred with an
                        // animation at radius 25 and sampling 15; returning false still lets the
                        // image be set into avatarView.
                        Blurry.with(MyAvatarActivity.this).animate().radius(25).sampling(15).from(com.blankj.utilcode.util.ConvertUtils.drawable2Bitmap(resource)).into(findViewById(R.id.bacIv));
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // On failure the background is blurred from the default head resource
                        // instead, without the custom radius, sampling or animation.
                        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_default_head);
                        Blurry.with(MyAvatarActivity.this).from(bmp).into(findViewById(R.id.bacIv));
                        return false;
                    }
                }).into(avatarView);
    }

    /**
     * Builds a fresh storage client from the temporary credentials for each upload, with 15 second
     * timeouts, up to 8 parallel requests and 2 retries.
     */
    private void startUpload(String ak, String sk, String token, String path) {
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(ak, sk, token);
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时
        conf.setSocketTimeout(15 * 1000); // socket超时
        conf.setMaxConcurrentRequest(8); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数
        OSSClient oss = new OSSClient(this, app.net.HttpRequestHelper.ossEndpoint, credentialProvider, conf);
        Calendar now = Calendar.getInstance();
        // For user 42 the key becomes AVATAR/<current year>/app/42_<millis>.jpg; the millisecond
        // time keeps each upload by the same user under a distinct key.
        String key =
                "AVATAR/" + now.get(Calendar.YEAR) + "/" + "app/" + UserInfoBean.getMyInfo().getId() + "_" + System.currentTimeMillis() + ".jpg";
        uploadKey = key;
        PutObjectRequest put = new PutObjectRequest("itasktour-muti", key, path);
        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long
                    totalSize) {

            }
        });
        // The returned task is stored so onDestroy can cancel an upload still running.
        task = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // The profile stores the key with a leading slash, so the saved avatar is
                // "/AVATAR/...".
                final String avatarKey = "/" + key;
                uploadKey = avatarKey;

                try {
                    JSONObject obj = new JSONObject();
                    obj.put("avatar", avatarKey);
                    // The update request names this activity as its listener, so its reply comes
                    // back through onSuccess or onError below.
                    HttpRequestHelper.getInstance().updateUserInfo(UserInfoBean.getMyInfo().id, obj, MyAvatarActivity.this);
                    // The cached user info takes the new avatar at once, before the server has
                    // answered the update.
                    UserInfoBean.getMyInfo().avatar = avatarKey;
                    // Shows the new image straight away from the path built from the stored key.
                    CommonUtil.showNetImage(MyAvatarActivity.this, avatarView, CommonUtil.getImagePath(avatarKey, null, -1), null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 请求异常。
                if (serviceException != null) {
                    // 服务异常。
                    com.blankj.utilcode.util.LogUtils.e("statusCode：" + serviceException.getStatusCode() + "\n" + "rawMessage：" + serviceException.getRawMessage());
                }
                if (clientException != null) {
                    // 本地异常如网络异常等。
                    com.blankj.utilcode.util.LogUtils.e(clientException.getMessage());
                }
                // After a failed upload the key is cleared so nothing from that attempt is left in
                // the field.
                uploadKey = "";
                runOnUiThread(() -> showUplodError());
            }

            private void showUplodError() {
                ToastUtil.show("上传失败，请重试");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avatar);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a running upload so its callbacks do not run after the activity is gone.
        if (task != null) {
            task.cancel();
        }
    }

    @Override
    public void onError(String errorMsg, String tag, int requestTag) {
        super.onError(errorMsg, tag, requestTag);
        // After the base handling, any request error is shown to the user as its raw message.
        ToastUtil.show(errorMsg);
    }

    @Override
    public void onSuccess(String result, String tag, int requestTag) {
        super.onSuccess(result, tag, requestTag);
        // Only replies whose tag starts with the user info path are handled here; the tag must not
        // be null.
        if (tag.startsWith("api/mobile/usersinfo")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // This API reports success with an errorCode of 0, unlike the credential reply,
                // which uses a code field.
                int errorCode = jsonObject.optInt("errorCode");
                if (errorCode == 0) {
                    String errorCodeInfo = getString(R.string.modify_ok_message);
                    ToastUtil.show(errorCodeInfo);
                    // On success a confirmation toast is shown and the screen closes; on failure
                    // the server's message is shown and the user stays here to try again.
                    finish();
                } else {
                    String msg = jsonObject.optString("message");
                    ToastUtil.show(msg);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
