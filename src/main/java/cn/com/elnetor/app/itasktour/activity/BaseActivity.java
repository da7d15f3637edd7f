/*
 * Binds each screen to the message sync service while it is resumed, then turns what that service
 * and the network layer report into popups, toasts and screen changes. Team invitations, team
 * changes and relation messages from the service become dialogs. Network callbacks drive one
 * shared wait dialog, the "network unstable" toasts and the relogin flow. A skin-package path
 * downloads or reuses a zip, unzips it next to itself and starts either GameNewActivity or the
 * theme screen. Behaviour differs per subclass through instanceof checks, and fields such as
 * msgService, mWaitDialog, loadingPopupView and the location flags are shared between lifecycle
 * methods and asynchronous callbacks.
 */
package cn.com.elnetor.app.itasktour.activity;

import android.Manifest;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.account.ForgetPwdActivity;
import cn.com.elnetor.app.itasktour.account.LoginActivity;
import cn.com.elnetor.app.itasktour.account.SignupActivity;
import cn.com.elnetor.app.itasktour.account.UserAgreementActivity;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.catchone.activity.GameOverActivity;
import cn.com.elnetor.app.itasktour.catchone.activity.ReceiveTaskActivity;
import cn.com.elnetor.app.itasktour.catchone.activity.TraceActivity;
import cn.com.elnetor.app.itasktour.cathchmore.activity.GrabGameOverActivity;
import cn.com.elnetor.app.itasktour.cathchmore.activity.GrabReceiveTaskActivity;
import cn.com.elnetor.app.itasktour.cathchmore.activity.GrabTraceActivity;
import cn.com.elnetor.app.itasktour.db.DBHelper;
import cn.com.elnetor.app.itasktour.db.DBManager;
import cn.com.elnetor.app.itasktour.event.EventDetailAty;
import cn.com.elnetor.app.itasktour.event.GameNewActivity;
import cn.com.elnetor.app.itasktour.funbase.CoverConfig;
import cn.com.elnetor.app.itasktour.funbase.MessageBaseBean;
import cn.com.elnetor.app.itasktour.funbase.MessageRelationData;
import cn.com.elnetor.app.itasktour.funbase.MessageTeamBean;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelperListenr;
import cn.com.elnetor.app.itasktour.receiver.NotificationCallback;
import cn.com.elnetor.app.itasktour.receiver.NotificationReceiver;
import cn.com.elnetor.app.itasktour.service.MessageSyncService;
import cn.com.elnetor.app.itasktour.service.UpdateLocationTaskesStatusService;
import cn.com.elnetor.app.itasktour.team.TeamMemberSelectActivity;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.NavigationBarUtil;
import cn.com.elnetor.app.itasktour.util.PermissionUtils;
import cn.com.elnetor.app.itasktour.util.SkinDownloader;
import cn.com.elnetor.app.itasktour.util.SpManager;
import com.blankj.utilcode.util.SpanUtils;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ThemeLauncher;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.util.zip.IZipCallback;
import cn.com.elnetor.app.itasktour.util.zip.ZipManager;
import cn.com.elnetor.app.itasktour.view.CircleProgressView;
import cn.com.elnetor.app.itasktour.view.MarqueeTextView;
import cn.com.elnetor.app.itasktour.view.PopupUtils;
import cn.com.elnetor.app.itasktour.view.SwipeLayout;
import cn.com.elnetor.app.itasktour.view.XpopupNoticeOutSideDialog;
import cn.com.elnetor.app.itasktour.view.XpopupTeamMsgDialog;
import cn.com.elnetor.app.itasktour.view.dialog.AutoDialog;
import cn.com.elnetor.app.itasktour.view.dialog.DialogHelper;
import cn.com.elnetor.app.itasktour.view.dialog.FullScreenIdentificationDialog;
import cn.com.elnetor.app.itasktour.setting.IdentificationActivity;
import cn.com.elnetor.app.itasktour.view.pickers.util.DateUtils;
import cn.com.elnetor.app.itasktour.view.xtoast.XToast;
import cn.com.elnetor.app.itasktour.view.xtoast.XToastUtil;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AdaptScreenUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.google.gson.JsonSyntaxException;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.tencent.mmkv.MMKV;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import transform.GlideTransforms;

import okhttp3.Call;

import org.greenrobot.greendao.AbstractDao;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import config.AppConfig;

import com.lxj.xpopup.XPopup;

import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import app.net.ApiCallback;
import app.net.HttpRequestHelper;
import app.net.MessageListener;

import message.MessageHandler;
import cn.com.elnetor.app.itasktour.service.ServiceMessageListener;

/**
 * Implements the network callback interfaces and the service listener itself, so `this` can be
 * handed to HttpRequestHelper, MessageSyncService and setReloginListener. Subclasses customise
 * behaviour by overriding the empty hooks onUpdateData, onJobSchedule, coachSkipTask and
 * hasNewMessage, and by overriding onMessageServiceConnected.
 */
public class BaseActivity extends AppCompatActivity implements ApiCallback, HttpRequestHelperListenr, ServiceMessageListener, MessageListener {

    /**
     * Stays null until needJobSchedule runs. While null, startJobSchedule does nothing and onStart
     * and onStop do not touch the location-status service.
     */
    private ComponentName mServiceComponent;

    protected SwipeLayout layout;
    protected ViewGroup layer = null;

    /**
     * Holds the progress popup created by downLoad. The cancel button, the download callbacks and
     * unzip all read it, so each dismiss first checks for null and isShow.
     */
    BasePopupView loadingPopupView;
    CircleProgressView circleProgress;
    private TextView tv_cancel;
    private MarqueeTextView descTv;
    /**
     * Replaced by every showWaitDialog call. hideWaitDialog dismisses only the dialog stored last,
     * so an earlier dialog that was overwritten stays on screen.
     */
    protected LoadingPopupView mWaitDialog = null;
    /**
     * Created when the activity is constructed, so it runs on the main thread's looper.
     * onServiceMessage(Message) reposts code 10019 here so that logout and its popup run on the UI
     * thread.
     */
    protected Handler mBaseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only code 10019 is acted on. The message's obj becomes the popup text in logout, so
            // it must be non-null.
            if (msg.what == 10019) {
                logout(msg);
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Becomes true only when the user taps cancel in the permission dialog. From then on
     * showPermissionDialog returns at once for the rest of this activity instance.
     */
    private boolean hasShowTip = false;

    /**
     * Fetched lazily the first time onResume runs on a game or trace screen, then reused.
     */
    private LocationManager lm;

    /**
     * Set only by needJobSchedule. onStart wraps it in a Messenger so the location-status service
     * can report back into onJobSchedule.
     */
    protected MessageHandler mHandler;

    private List<MessageTeamBean> mMessageList;

    protected boolean mCreatedByCoachtestCode;

    // The interface to the sync service, available when bound.
    protected MessageSyncService msgService;

    /**
     * onResume resets this to false. A subclass that sets it to true before pausing keeps
     * msgService bound and registered across onPause.
     */
    protected boolean keepServiceWhenPause;

    // Connection to the message sync service
    protected ServiceConnection conn = new ServiceConnection() {

        // Wrap our backend binding, and forwards availability
        // callbacks.
        @Override
        public void onServiceConnected(ComponentName classname,
                IBinder service) {
            // The cast only works when the service hands back its in-process LocalBinder.
            // Registering as a listener is what routes onServiceMessage and onLocationChange to
            // this activity.
            MessageSyncService.LocalBinder binder = (MessageSyncService.LocalBinder) service;
            msgService = binder.getService();
            msgService.addListener(BaseActivity.this);
            // Runs before bindActivity, so an override already sees a non-null msgService.
            onMessageServiceConnected();

            // Notifications that the service passes back for this activity are shown as an
            // outside-notice dialog through showNotificationDialog.
            msgService.bindActivity(new NotificationCallback() {
                @Override
                public void onNotificationInfo(NotificationReceiver.NotificationInfo info) {
                    showNotificationDialog(info);
                }
            }, BaseActivity.this);
        }

        // Likewise, detect that the backend service is gone and forward
        // the availability information
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only drops the reference. The listener registration is removed in onPause, and
            // onResume binds again because msgService is now null.
            msgService = null;
        }
    };

    private MessageTeamBean messageTeamBean;

    protected void showNotificationDialog(NotificationReceiver.NotificationInfo info) {
        // Notifications can arrive after the activity has started finishing. Showing a popup then
        // would attach it to a dying window, so the method returns instead.
        if (isDestroyed() || isFinishing() || info == null) {
            return;
        }
        new XpopupNoticeOutSideDialog(BaseActivity.this).uploadData(null, info);
    }

    protected void onMessageServiceConnected() {
        // Asks for a socket connection only when the service reports none. Several activities
        // binding one after another therefore do not each request a new connection.
        if (msgService != null && !msgService.isConnected()) {
            msgService.connectSocket();
        }
    }

    /**
     * Holds the delayed "network unstable" toasts posted by onBadNetwork. onDestroy clears it so
     * none of them fire on a destroyed activity.
     */
    private final Handler outLineHandler = new Handler();

    /**
     * Returns true when this activity consumed the message. The trace, receive-task and game-over
     * screens of both game modes skip the whole block and return false for every message.
     * Elsewhere, an "invite" that needs showing opens the offer dialog. Any other team action that
     * needs showing opens the team tip dialog. A relation message shows its username and text in a
     * one-button tip.
     */
    @Override
    public boolean onServiceMessage(MessageBaseBean message) {
        if (!(this instanceof TraceActivity
                || this instanceof GrabTraceActivity
                || this instanceof ReceiveTaskActivity
                || this instanceof GrabReceiveTaskActivity
                || this instanceof GameOverActivity
                || this instanceof GrabGameOverActivity)) {
            if (message instanceof MessageTeamBean) {
                // Stored in a field because showOfferDialog and the join flow in
                // mTripDetailListener later read the same bean.
                messageTeamBean = (MessageTeamBean) message;
                // 如果有未处理的组队信息，则显示出来
                if (messageTeamBean.getAction() != null && messageTeamBean.getAction().equals("invite") && messageTeamBean.getNeedShow()) {
                    showOfferDialog(messageTeamBean);
                    return true;
                }

                if (messageTeamBean.getAction() != null && messageTeamBean.getAction().equals("equip")) {
                    messageTeamBean.getNeedShow();
                }

                // 其它需要显示的组队消息
                if (messageTeamBean.getAction() != null && messageTeamBean.getNeedShow()) {
                    if (messageTeamBean.getAction().equals("leave")) {
                        // Captured in a final local because the messageTeamBean field may be
                        // overwritten by a newer message before the 500 ms delay ends.
                        final MessageTeamBean leaveBean = messageTeamBean;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showMessageTeamTipDialog(leaveBean);
                            }
                        }, 500);
                    } else {
                        showMessageTeamTipDialog(messageTeamBean);
                    }
                    return true;
                }
            }

            // 对方关系
            if (message instanceof MessageRelationData) {
                MessageRelationData messageRelationData = (MessageRelationData) message;
                showTipDialog(messageRelationData.getUsername(), messageRelationData.getMessage());
                return true;
            }
        }

        return false;
    }

    /**
     * Copies what and obj into a fresh Message instead of resending the one the caller owns. The
     * copy is handled by mBaseHandler on the main thread.
     */
    @Override
    public void onServiceMessage(Message msg) {
        if (msg.what == 10019) {
            Message newMsg = new Message();
            newMsg.obj = msg.obj;
            newMsg.what = 10019;
            mBaseHandler.sendMessage(newMsg);
        }
    }

    /**
     * Shows at most one "go to settings" prompt per activity once the user has dismissed it. The
     * right button leads to goToAppSetting. textId supplies the body text.
     */
    protected void showPermissionDialog(int textId) {
        if (hasShowTip)
            return;
        BasePopupView builder = PopupUtils.showContentCopyBtn(this, getString(R.string.permission_not_permission), getString(textId), 240, 30);
        TextView tv_left = builder.findViewById(R.id.tv_left);
        TextView tv_right = builder.findViewById(R.id.tv_right);
        tv_left.setText(getString(R.string.cancel));
        tv_right.setText(getString(R.string.permission_go_to_setting));

        tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
                hasShowTip = true;
            }
        });
        tv_right.setOnClickListener(v -> {
            builder.dismiss();
            goToAppSetting();
        });
    }

    /**
     * A one-button variant: the left button is hidden and the right button only dismisses.
     */
    public void showTipDialog(String title, String content) {
        BasePopupView builder = PopupUtils.showTitleContentBtn(this, title, content, 165, 68);
        TextView tv_left = builder.findViewById(R.id.tv_left);
        TextView tv_right = builder.findViewById(R.id.tv_right);
        tv_left.setVisibility(View.GONE);
        tv_right.setText(getString(R.string.i_got_it));
        tv_right.setOnClickListener(v -> builder.dismiss());
    }

    /**
     * With visibleFlag 1 the outcome depends on the trip. If myTeamId is above 0, a dialog offers
     * the event detail. If teamMaxpeople is 1, the event detail opens directly. Otherwise the
     * leader sees a captain popup and other members go straight to the detail. For example,
     * visibleFlag 1, myTeamId 0, teamMaxpeople 4 and the current user as leader shows the captain
     * popup, and the detail opens only on tap. Any other visibleFlag skips these screens and goes
     * to the skin package.
     */
    public void createTeamSuccessDialog(@NonNull TripBean trip, @NonNull TeamInfoBean infoBean) {
        if (trip.getVisibleFlag() == 1) {
            if (trip.getMyTeamId() > 0) {
                //已经加入队伍
                BasePopupView builder = PopupUtils.showContentCopyBtn(this, "", getString(R.string.team_create_fail_already_join), 240, 30);
                TextView tv_left = builder.findViewById(R.id.tv_left);
                TextView tv_right = builder.findViewById(R.id.tv_right);
                tv_left.setText(getString(R.string.i_got_it));
                tv_right.setText(getString(R.string.go_look_detail));
                tv_left.setOnClickListener(v -> builder.dismiss());

                tv_right.setOnClickListener(v -> {
                    builder.dismiss();

                    // Clearing currentTrip makes the detail screen start from the trip id passed
                    // to start2 rather than a cached trip.
                    AppConfig.getInstance().currentTrip = null;

                    EventDetailAty.start2(this, String.valueOf(trip.getId()));
                });
            } else if (trip.getTeamMaxpeople() == 1) {
                AppConfig.getInstance().currentTrip = null;

                EventDetailAty.start2(this, String.valueOf(trip.getId()));
            } else {
                if (infoBean.amILeader()) {
                    BasePopupView builder = PopupUtils.showIconContentPopup(this, R.drawable.team_you_are_the_captain, getString(R.string.team_be_leader_msg));
                    TextView tv_left = builder.findViewById(R.id.tv_left);
                    TextView tv_right = builder.findViewById(R.id.tv_right);
                    tv_left.setVisibility(View.GONE);
                    tv_right.setText(getString(R.string.i_got_it));
                    tv_right.setOnClickListener(v -> {
                        builder.dismiss();
                        AppConfig.getInstance().currentTrip = null;
                        EventDetailAty.start2(this, String.valueOf(trip.getId()));
                    });
                } else {
                    AppConfig.getInstance().currentTrip = null;
                    EventDetailAty.start2(this, String.valueOf(trip.getId()));
                }
                // Runs as soon as the popup is shown, not when it is tapped. AppConfig therefore
                // holds the trip with its new team id even if the user never taps.
                trip.setMyTeamId(infoBean.id);
                AppConfig.getInstance().setTrip(trip);
            }
        } else {//不显示组队成功，直接下载皮肤资源包跳转到相应的主题显示界面
            // Rejects a missing URL, the literal text "null" and the empty string. For any of
            // these the user only gets a toast and nothing is downloaded.
            if (trip.getSkinResourceUrl() != null && !"null".equals(trip.getSkinResourceUrl()) && !"".equals(trip.getSkinResourceUrl())) {//如果皮肤包有效
                downLoadSkinResource(trip, infoBean);
            } else {
                XToastUtil.showNormalToast(this, "没有皮肤包信息");
            }
        }


    }

    /**
     * Records the skin id, then uses the folder externalFiles/skin/<skinId> and the file
     * <skinId>.zip. For skinId 42 that is .../skin/42/42.zip. An existing zip is reused only when
     * the stored "skinTime_42" equals the trip's skinUpdateTime; in every other case it is
     * downloaded again.
     */
    private void downLoadSkinResource(TripBean trip, TeamInfoBean infoBean) {
        MMKV.mmkvWithID("skin").encode("skinId", trip.getSkinId());
        String path = getExternalFilesDir("skin").getPath() + "/" + trip.getSkinId();
        String fileName = trip.getSkinId() + ".zip";
        String filePath = path + "/" + fileName;
        if (FileUtils.createOrExistsDir(path)) {
            if (FileUtils.isFileExists(filePath)) {
                String skinTime = MMKV.mmkvWithID("skin").decodeString("skinTime_" + trip.getSkinId());
                // The stored time is written only in onDownloadSuccess. A zip with no recorded
                // time, or with an older one, fails this comparison and is downloaded again.
                if (trip.getSkinUpdateTime().equals(skinTime)) {
                    LogUtils.e("本地和云上资源包相同");
                    unzip(trip, infoBean, path, fileName);
                } else {
                    LogUtils.e("下载资源包");
                    downLoad(trip, infoBean, trip.getSkinResourceUrl(), path, fileName);
                }
            } else {
                LogUtils.e("下载资源包");
                downLoad(trip, infoBean, trip.getSkinResourceUrl(), path, fileName);
            }

        } else {
            LogUtils.e("文件夹创建失败");
        }

    }

    /**
     * Builds the progress popup, then runs SkinDownloader on the IO pool. Progress and failure are
     * posted to the UI thread, while success goes straight to unzip. Cancel aborts
     * SkinDownloader's current call, if any, and closes the popup.
     */
    private void downLoad(TripBean trip, TeamInfoBean tripBean, String skinResourceUrl, String path, String fileName) {
        loadingPopupView = DialogHelper.getInstance().getLoadingWithTextDialog(this);
        descTv = loadingPopupView.findViewById(R.id.tv_content);
        circleProgress = loadingPopupView.findViewById(R.id.circleProgress);
        tv_cancel = loadingPopupView.findViewById(R.id.tv_cancel_1);
        descTv.setText("正在检查资源包...");
        circleProgress.setNormalColor(getColor(R.color.dialog_progress_normal_color));
        circleProgress.setProgressColor(0xff6bc6ef, 0xff3baaff, 0xff3baaff, 0xff6bc6ef);
        circleProgress.setShowTick(false);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Call currentCall = SkinDownloader.getInstance().getCurrentCall();
                if (currentCall != null) {
                    currentCall.cancel();
                }
                if (BaseActivity.this.loadingPopupView != null) {
                    BaseActivity.this.loadingPopupView.dismiss();
                }
            }
        });
        // When downLoad is already running on the UI thread, runOnUiThread executes this
        // immediately, so the text changes before the IO task is queued.
        runOnUiThread(() -> descTv.setText("正在下载资源包..."));

        ThreadUtils.getIoPool().execute(new Runnable() {
            @Override
            public void run() {
                // The resource URL is resolved through CommonUtil.getImagePath with null and -1,
                // the same call the image loaders here use.
                SkinDownloader.getInstance().download(CommonUtil.getImagePath(skinResourceUrl, null, -1), path, fileName, new SkinDownloader.DownloadCallback() {
                    @Override
                    public void onDownloadSuccess(File file) {
                        Log.e("SkinUtils", "onDownloadSuccess:.................皮肤包下载成功.................");
                        // The timestamp is stored before unzipping, so the next visit with the
                        // same skinUpdateTime reuses this zip even if unzipping fails.
                        MMKV.mmkvWithID("skin").encode("skinTime_" + trip.getSkinId(), trip.getSkinUpdateTime());
                        unzip(trip, tripBean, path, fileName);
                    }

                    @Override
                    public void onDownloading(int progress) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("SkinUtils", "onDownloading:.................皮肤包下载中：" + progress + "%.................");
                                circleProgress.setProgress(progress);
                            }
                        });
                    }

                    @Override
                    public void onDownloadFailed(Exception e) {
                        Log.e("SkinUtils", "onDownloadFailed:.................皮肤包下载成功................." + e.getMessage());
                        // Deletes the whole skin/<id> folder, so the next attempt finds no zip and
                        // downloads from scratch.
                        FileUtils.delete(path);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingPopupView != null && loadingPopupView.isShow()) {
                                    loadingPopupView.dismiss();
                                }
                                ToastUtil.show("网络不佳，请重试");
                            }
                        });
                    }
                });
            }
        });

    }

    /**
     * Extracts the zip into its own folder. On success it closes the popup, stores the team id on
     * the trip and picks the next screen. Failure shows ZipManager's message as a toast. The text
     * update is posted only while the progress popup is showing, so the reuse path, which never
     * built a popup, skips it.
     */
    final void unzip(TripBean tripBean, TeamInfoBean tripBeanResult, String path, String fileName) {

        if (loadingPopupView != null && loadingPopupView.isShow()) {
            runOnUiThread(() -> descTv.setText("正在加载资源包..."));
        }
        ZipManager.debug(true);
        ZipManager.unzip(path + "/" + fileName, path, new IZipCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int progress) {
                LogUtils.e(String.valueOf(progress));
            }

            @Override
            public void onFinish(boolean success, String msg) {
                if (success) {
                    runOnUiThread(() -> {
                        if (loadingPopupView != null && loadingPopupView.isShow()) {
                            loadingPopupView.dismiss();
                        }
                    });
                    // Set before choosing a screen, so both GameNewActivity and ThemeLauncher
                    // receive the trip with its team id.
                    tripBean.setMyTeamId(tripBeanResult.getId());
                    CoverConfig coverConfig = tripBean.getCoverConfig();
                    // With no cover config the game screen is entered directly. The trip and team
                    // are passed through AppConfig under "bundle.trip" and "bundle.my.team" rather
                    // than as intent extras.
                    if (coverConfig == null) {
                        AppConfig.getInstance().currentTrip = tripBean;
                        AppConfig.getInstance().fromNotification = false;
                        AppConfig.getInstance().put("bundle.trip", tripBean);
                        AppConfig.getInstance().put("bundle.my.team", tripBeanResult);
                        Intent intent = new Intent(BaseActivity.this, GameNewActivity.class);
                        BaseActivity.this.startActivity(intent);
                        return;
                    }
                    int coverType = coverConfig.getCoverType();
                    String coverImg = coverConfig.getCoverImg();
                    String coverAudio = coverConfig.getCoverAudio();
                    String coverVideo = coverConfig.getCoverVideo();
                    boolean coverSkip = coverConfig.getCoverSkip();

                    // coverType 1 means a video cover and 0 an image cover. An empty or "null"
                    // asset of the matching kind falls back to GameNewActivity. Any other
                    // coverType, or a usable asset, goes to ThemeLauncher. For example, coverType
                    // 0 with coverImg "a.jpg" opens the theme screen.
                    if (coverType == 1) {//视频封面，视频无效时直接进入
                        if ("null".equals(coverVideo) || "".equals(coverVideo)) {
                            AppConfig.getInstance().currentTrip = tripBean;
                            AppConfig.getInstance().fromNotification = false;
                            AppConfig.getInstance().put("bundle.trip", tripBean);
                            AppConfig.getInstance().put("bundle.my.team", tripBeanResult);
                            Intent intent = new Intent(BaseActivity.this, GameNewActivity.class);
                            BaseActivity.this.startActivity(intent);
                            return;
                        }
                    } else if (coverType == 0) {//图片封面，图片无效时直接进入
                        if ("null".equals(coverImg) || "".equals(coverImg)) {
                            AppConfig.getInstance().currentTrip = tripBean;
                            AppConfig.getInstance().fromNotification = false;
                            AppConfig.getInstance().put("bundle.trip", tripBean);
                            AppConfig.getInstance().put("bundle.my.team", tripBeanResult);
                            Intent intent = new Intent(BaseActivity.this, GameNewActivity.class);
                            BaseActivity.this.startActivity(intent);
                            return;
                        }
                    }
                    // Passes every cover field, plus "BaseActivity" as the caller label, so the
                    // theme screen can play the cover before the game.
                    ThemeLauncher.openThemeShow(BaseActivity.this, tripBean, tripBeanResult, "BaseActivity", coverType, coverVideo, coverImg, coverAudio, coverSkip);
                } else {
                    runOnUiThread(() -> {
                        ToastUtil.show(msg);
                        if (loadingPopupView != null && loadingPopupView.isShow()) {
                            loadingPopupView.dismiss();
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows a confirm popup built from xpopup_activity_invitation_dialog that the user cannot
     * close by tapping outside or pressing back. The title is the leader name, or empty when it is
     * the text "null". Confirming while logged out clears the session and opens the login chooser.
     * When logged in, an "invite" fetches the trip and hands it to mTripDetailListener, which
     * joins messageTeamBean's team.
     */
    final void showInvitationDialog(MessageTeamBean tripHintBean) {
        View inflateView = new XPopup.Builder(this)
                .dismissOnTouchOutside(false)
                .isDestroyOnDismiss(true)
                .dismissOnBackPressed(false)
                .hasShadowBg(false)
                .customAnimator(new PopupUtils.TranslationAnimator())
                .asConfirm("null".equals(tripHintBean.getLeadername()) ? "" : tripHintBean.getLeadername(), null, "取消", "好的",
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                if (!CommonUtil.isLogin()) {
                                    logoutAndClearToken();
                                    ChoseLoginActivity.start(BaseActivity.this);
                                } else {
                                    if (tripHintBean.getAction().equals("invite")) {
                                        HttpRequestHelper.getInstance().getSimpleTripDetail(tripHintBean.getTripid(), mTripDetailListener);
                                    }
                                }
                            }
                        }, new OnCancelListener() {
                            @Override
                            public void onCancel() {
                                if (tripHintBean.getAction().equals("invite")) {
                                    // Marks the invitation as read and rejected both on the
                                    // in-memory bean and in the database. The stored row is
                                    // updated when one exists for this id, and otherwise the bean
                                    // itself is inserted.
                                    AbstractDao messageTeamBeanDao = DBHelper.getInstance().getSession().getMessageTeamBeanDao();
                                    MessageTeamBean messageTeamBean1 = (MessageTeamBean) messageTeamBeanDao.load(tripHintBean.getId());
                                    tripHintBean.setIsread(true);
                                    tripHintBean.setActionResult(getString(R.string.already_reject));
                                    if (messageTeamBean1 != null) {
                                        messageTeamBean1.setIsread(true);
                                        messageTeamBean1.setActionResult(getString(R.string.already_reject));
                                        messageTeamBeanDao.update(messageTeamBean1);
                                    } else {
                                        messageTeamBeanDao.insert(tripHintBean);
                                    }
                                }
                                ToastUtil.show(getString(R.string.already_reject));

                            }
                        }, false, R.layout.xpopup_activity_invitation_dialog)
                .show();

        TextView titleView = inflateView.findViewById(R.id.group_name);
        CircleImageView leaderIcon = inflateView.findViewById(R.id.avatar);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        // Teamset 3 shows the event invitation without an avatar and with a 23 dp top margin.
        // Other teamsets show the leader avatar with an 8 dp margin and a team-name line. A
        // message without a trip takes the same path as teamset 3.
        if (tripHintBean.trip != null) {
            if (tripHintBean.trip.getTeamset() == 3) {
                leaderIcon.setVisibility(View.GONE);
                titleView.setText("邀请你加入活动");
                layoutParams.topMargin = ConvertUtils.dp2px(23.0F);
            } else {
                layoutParams.topMargin = ConvertUtils.dp2px(8.0F);
                leaderIcon.setVisibility(View.VISIBLE);
                Glide.with(this).load(CommonUtil.getImagePath(tripHintBean.userInfoBean.getAvatar(), null, -1))
                        .placeholder(R.drawable.ic_default_head)
                        .error(R.drawable.ic_default_head).into(leaderIcon);
                // The clickable span has an empty onClick. It exists only to colour the team name
                // with dialog_invitation_color and remove the underline.
                SpanUtils.with(titleView)
                        .append("邀请你加入")
                        .append(tripHintBean.getTeamname())
                        .setClickSpan(new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View widget) {

                            }

                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                ds.setColor(getResources().getColor(R.color.dialog_invitation_color));
                                ds.setUnderlineText(false);
                            }
                        })
                        .append("战队")
                        .create();
            }
        } else {
            leaderIcon.setVisibility(View.GONE);
            titleView.setText("邀请你加入活动");
            layoutParams.topMargin = ConvertUtils.dp2px(23.0F);
        }
        titleView.setLayoutParams(layoutParams);
        ImageView coverImgView = inflateView.findViewById(R.id.activity_cover_img);
        // Glide's RoundedCorners takes a radius in pixels, so the corner size does not scale with
        // density.
        RoundedCorners roundedCorners = new RoundedCorners(10);
        Glide.with(this)
                .load(CommonUtil.getImagePath(tripHintBean.trip.getCoverImg(), null, -1))
                .centerCrop()
                .apply(GlideTransforms.roundedOptions(roundedCorners))
                .placeholder(R.drawable.place_holder_big)
                .error(R.drawable.place_holder_big)
                .into(coverImgView);
        TextView activityTitle = inflateView.findViewById(R.id.activity_title);
        TextView activityDate = inflateView.findViewById(R.id.activity_date);
        TextView activityStartLocation = inflateView.findViewById(R.id.activity_start_location);

        activityTitle.setText(tripHintBean.trip.getTitle());
        activityDate.setText(DateUtils.ConverDateToStringWithoutHHMM(tripHintBean.trip.getStartTime()));
        activityStartLocation.setText(tripHintBean.trip.getStartLocation());
    }


    /**
     * Stores the bean first, because mTripDetailListener joins the team of whatever
     * messageTeamBean holds when the user confirms. When the trip or the inviter's user info is
     * missing, it chains requests: trip detail, then the trip's teams, then the first team's
     * leaderId, then that account. The dialog opens only after the last step. An error, a bad
     * network or a parse failure at any step ends the chain without showing anything.
     */
    protected void showOfferDialog(MessageTeamBean tripHintBean) {
        this.messageTeamBean = tripHintBean;

        //显示邀请信息
        if (tripHintBean.trip == null || tripHintBean.userInfoBean == null) {
            HttpRequestHelper.getInstance().getSimpleTripDetailById(String.valueOf(tripHintBean.getTripid()), new ApiCallback() {
                @Override
                public void onRequest(String path, boolean success, boolean silent) {

                }

                @Override
                public void onSuccess(String response, String path, int actionId) {

                    try {
                        tripHintBean.trip = TasktourApplication.getGson().fromJson(response,
                                TripBean.class);
                        HttpRequestHelper.getInstance().getTeamsByCurrentTrip(tripHintBean.trip, new ApiCallback() {
                            @Override
                            public void onRequest(String path, boolean success, boolean silent) {

                            }

                            @Override
                            public void onSuccess(String response1, String path1, int actionId1) {
                                try {
                                    JSONArray teamInfoBeen = new JSONArray(response1);
                                    // Only the first team is used. An empty array throws
                                    // JSONException, which is caught, so no invitation appears.
                                    JSONObject objTeamInfoBean = (JSONObject) teamInfoBeen.get(0);
                                    if (objTeamInfoBean != null) {
                                        long leaderId = objTeamInfoBean.optLong("leaderId");
                                        HttpRequestHelper.getInstance().getOtherAccount(leaderId, new ApiCallback() {
                                            @Override
                                            public void onRequest(String path, boolean success, boolean silent) {

                                            }

                                            @Override
                                            public void onSuccess(String response2, String path2, int actionId2) {
                                                try {
                                                    tripHintBean.userInfoBean = TasktourApplication.getGson().fromJson(response2,
                                                            UserInfoBean.class);
                                                    showInvitationDialog(tripHintBean);
                                                } catch (JsonSyntaxException e1) {
                                                    e1.printStackTrace();
                                                }

                                            }

                                            @Override
                                            public void onError(String errorInfo, String path, int actionId) {

                                            }

                                            @Override
                                            public void onBadNetwork(String path) {

                                            }
                                        });

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(String errorInfo, String path, int actionId) {

                            }

                            @Override
                            public void onBadNetwork(String path) {

                            }
                        });

                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String errorInfo, String path, int actionId) {

                }

                @Override
                public void onBadNetwork(String path) {

                }
            });
        } else {
            showInvitationDialog(tripHintBean);
        }
    }

    /**
     * Handles the trip detail fetched after an invitation is accepted. If the user is already in a
     * team for this trip, it shows the look-up dialog with an empty team name. Otherwise it calls
     * joinByQr with messageTeamBean's team id. A response that parses to null shows the common
     * error toast.
     */
    private ApiCallback mTripDetailListener = new ApiCallback() {
        @Override
        public void onRequest(String path, boolean success, boolean silent) {

        }

        @Override
        public void onSuccess(String response, String path, int actionId) {
            TripBean tripBean = TasktourApplication
                    .getGson().fromJson(response,
                            TripBean.class);
            if (tripBean != null) {
                if (tripBean.getMyTeamId() > 0) {//此活动已经组过队，则跳到活动详情
                    createLookUpTeamDialog(tripBean, false, "");
                } else {//否则执行加入战队
                    HttpRequestHelper.getInstance().joinByQr(messageTeamBean.getTeamid(), tripBean.getId(), new ApiCallback() {
                        @Override
                        public void onRequest(String path, boolean success, boolean silent) {
                            // Forwarding to the base handlers keeps the shared wait dialog and
                            // network toasts working for this nested request.
                            BaseActivity.this.onRequest(path, success, silent);
                        }

                        @Override
                        public void onSuccess(String response, String path, int actionId) {
                            // Calling the base onSuccess first hides the wait dialog before the
                            // result is inspected.
                            BaseActivity.this.onSuccess(response, path, actionId);
                            try {
                                JSONObject obj = new JSONObject(response);
                                int errorCode = obj.optInt("errorCode", 0);
                                // A response without errorCode counts as 0, which is success.
                                // Success opens the team detail and records the invitation as
                                // accepted, inserting the bean when it has no database id yet.
                                if (errorCode == 0) {
                                    AbstractDao messageTeamBeanDao = DBHelper.getInstance().getSession().getMessageTeamBeanDao();

                                    toTeamDetail(response);

                                    messageTeamBean.setIsread(true);
                                    messageTeamBean.setActionResult(getString(R.string.already_accept));
                                    if (messageTeamBean.getId() == null)
                                        messageTeamBeanDao.insert(messageTeamBean);
                                    else
                                        messageTeamBeanDao.update(messageTeamBean);
                                } else {
                                    // Codes -2 to -5 each show a 1.5 s auto-dismiss message or the
                                    // look-up dialog, preferring the server's message text. Any
                                    // other non-zero code shows nothing here.
                                    if (errorCode == -2) {
                                        String message = obj.optString("message", getString(R.string.team_create_fail_white_list));
                                        showAutoDismissDialog(message);
                                    } else if (errorCode == -1) {//已经加入了某个战队
                                        // For -1 the team name comes from the response. If it is
                                        // empty, the name is taken from the trip's hasTeams entry
                                        // whose id equals myTeamId. For example, if myTeamId is 5
                                        // and teams holds ids 3 and 5, the name of team 5 is used.
                                        String jointeamName = obj.optString("teamName");
                                        List<TeamInfoBean> teams = tripBean.getHasTeams();
                                        if (teams != null) {
                                            if (StringUtils.isEmpty(jointeamName)) {
                                                for (int i = 0; i < teams.size(); i++) {
                                                    if (teams.get(i).getId().equals(tripBean.getMyTeamId())) {
                                                        jointeamName = teams.get(i).getName();
                                                    }
                                                }
                                            }
                                        }
                                        createLookUpTeamDialog(tripBean, false, jointeamName);
                                    } else if (errorCode == -3) {//不存在的战队
                                        String message = obj.optString("message", getString(R.string.team_not_exist));
                                        showAutoDismissDialog(message);
                                    } else if (errorCode == -4) {
                                        String message = obj.optString("message", getString(R.string.team_join_fail));
                                        showAutoDismissDialog(message);
                                    } else if (errorCode == -5) {
                                        String message = obj.optString("message", getString(R.string.team_join_fail));
                                        showAutoDismissDialog(message);
                                    }

                                    // Runs for every non-zero code, including unlisted ones. The
                                    // invitation is stored as read with accept_failed followed by
                                    // the server message, or followed by nothing when the message
                                    // is missing.
                                    String errorData = obj.optString("message", "");
                                    String rejectReason = BaseActivity.this.getString(R.string.accept_failed) + errorData;

                                    AbstractDao messageTeamBeanDao = DBHelper.getInstance().getSession().getMessageTeamBeanDao();

                                    messageTeamBean.setIsread(true);
                                    messageTeamBean.setActionResult(rejectReason);
                                    if (messageTeamBean.getId() == null) {
                                        messageTeamBeanDao.insert(messageTeamBean);
                                    } else {
                                        messageTeamBeanDao.update(messageTeamBean);
                                    }

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(String errorInfo, String path, int actionId) {
                            BaseActivity.this.onError(errorInfo, path, actionId);
                            ToastUtil.show("出错了，请稍后再试。");
                        }

                        @Override
                        public void onBadNetwork(String path) {
                            BaseActivity.this.onBadNetwork(path);
                            ToastUtil.show(getString(R.string.network_bad));
                        }
                    });
                }
            } else {
                ToastUtil.show(getString(R.string.error_common_msg));
            }
        }

        @Override
        public void onError(String errorInfo, String path, int actionId) {
        }

        @Override
        public void onBadNetwork(String path) {
            ToastUtil.show(getString(R.string.network_bad));

        }
    };

    /**
     * Parses the join response again. With errorCode 0 it opens EventDetailAty with the trip id as
     * the "bundle.trip.id" extra and asks it to show team info. With -1 it shows the server
     * message. Malformed JSON is caught and only logged.
     */
    private void toTeamDetail(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            String message = obj.optString("message");
            int errorCode = obj.optInt("errorCode");
            if (errorCode == 0) {
                obj.optString("teamId");
                String tripid = obj.optString("tripId");

                Intent intent = new Intent(BaseActivity.this, EventDetailAty.class);
                AppConfig.getInstance().currentTrip = null;
                AppConfig.getInstance().put("bundle.show.team.info", true);
                intent.putExtra("bundle.trip.id", tripid);
                BaseActivity.this.startActivity(intent);
            } else if (errorCode == -1) {
                ToastUtil.show(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * isFail selects the "already joined" text; otherwise team_join_success is formatted with
     * jointeamName. Unlike the other detail paths, the right button stores tripBean as currentTrip
     * instead of clearing it.
     */
    public void createLookUpTeamDialog(TripBean tripBean, boolean isFail, String jointeamName) {
        BasePopupView builder = PopupUtils.showContentCopyBtn(BaseActivity.this, "",
                isFail ? getString(R.string.team_create_fail_already_join) :
                        getString(R.string.team_join_success, jointeamName), 250, 30);
        TextView tv_left = builder.findViewById(R.id.tv_left);
        TextView tv_right = builder.findViewById(R.id.tv_right);
        tv_left.setText(getString(R.string.i_got_it));
        tv_right.setText(getString(R.string.go_look_detail));

        tv_right.setOnClickListener(v -> {
            builder.dismiss();

            AppConfig.getInstance().currentTrip = tripBean;
            AppConfig.getInstance().put("bundle.show.team.info", true);
            EventDetailAty.start2(BaseActivity.this, String.valueOf(tripBean.getId()));
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Routes the first back-key press through onBackPressed so the slide-out animation is
        // applied. Auto-repeated presses go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The splash and user-agreement screens skip all of this until IS_SHOW_PRIMARY_DIALOG is true,
     * so no service is started or bound before that flag is set. The other screens go full screen,
     * check GPS on game and trace screens, start and bind the sync service, and register for
     * relogin. super.onResume is called on every path because Activity requires it.
     */
    @Override
    protected void onResume() {

        SharedPreferences isFirst = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        Boolean isShowPrimaryDialog = isFirst.getBoolean("IS_SHOW_PRIMARY_DIALOG", false);

        if (this instanceof SplashActivity && !isShowPrimaryDialog) {
            super.onResume();

            return;
        }

        if (this instanceof UserAgreementActivity && !isShowPrimaryDialog) {
            super.onResume();

            return;
        }

        NavigationBarUtil.resetFullScreen(this);

        if (this instanceof GameNewActivity || this instanceof TraceActivity || this instanceof GrabTraceActivity) {
            if (lm == null) {
                lm = (LocationManager) getSystemService(LOCATION_SERVICE);
            }
            // GPS is checked on the game and both trace screens, but only GameNewActivity shows
            // the dialog when it is off.
            if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                boolean isShow = this instanceof GameNewActivity;
                if (isShow) {
                    createGPSServiceDialog();
                }
            }
        }

        // 启动同步服务
        TasktourApplication.getInstance().startSyncServiceIfNeeded();

        // 绑定消息同步服务
        if (msgService == null) {
            // Binds only when no service reference is held. onPause clears the reference, so each
            // resume binds again.
            Intent intent = new Intent(this, MessageSyncService.class);
            bindService(intent, conn, Context.BIND_AUTO_CREATE);
        }

        // Reset on every resume, so a subclass must set it again for each pause that should keep
        // the binding.
        keepServiceWhenPause = false;

        // Paired with setReloginListener(null) in onPause, so requestRelogin reaches only the
        // activity that is currently resumed.
        HttpRequestHelper.getInstance().setReloginListener(this);

        try {
            super.onResume();
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
        }
        // Passing null removes every pending runnable and message on this handler, including the
        // delayed network toasts.
        outLineHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Called by subclasses. A denied permission shows the "not enough" toast, while a granted one
     * asks the user to log in again.
     */
    protected void onPermissonResult(boolean hasPermission) {
        if (!hasPermission) {
            ToastUtil.show(getString(R.string.permission_is_not_enough));
        } else {

            ToastUtil.show(getString(R.string.pls_login_again));
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation is set after super.finish, as overridePendingTransition must follow
        // finish to apply.
        overridePendingTransition(0, R.anim.base_slide_right_out);
    }

    @Override
    public void startActivity(Intent intent) {
        try {
            // When no activity can handle the intent, the user gets a "cannot open" toast instead
            // of a crash, and the enter animation is not applied.
            super.startActivity(intent);
            overridePendingTransition(R.anim.base_slide_right_in, R.anim.slide_remain);
        } catch (ActivityNotFoundException e) {
            ToastUtil.show("无法打开");
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.base_slide_right_in, R.anim.slide_remain);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.base_slide_right_out);
    }

    protected void coachSkipTask(NotificationReceiver.NotificationInfo info) {
    }

    /**
     * Incremented for every scheduled job. JobScheduler replaces a pending job that has the same
     * id, so each call gets its own id and earlier jobs are not replaced.
     */
    private int mJobId = 0;

    /**
     * Does nothing until needJobSchedule has set the component. For a delay of 3000 ms the job may
     * run after 3000 ms, needs any network, and is forced to run by 5000 ms through the override
     * deadline.
     */
    protected void startJobSchedule(long delay) {

        if (mServiceComponent == null) {
            return;
        }

        JobInfo.Builder builder = new JobInfo.Builder(mJobId++, mServiceComponent);

        builder.setMinimumLatency(delay);

        // 延迟执行任务的时间, 当到了最后期限时, 不管有没有设置的条件，都会开始执行.
        builder.setOverrideDeadline(delay + 2000);

        // 设置网络状态
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

        JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);

        jobScheduler.schedule(builder.build());

    }

    /**
     * Must be called before onStart for onStart to pass the Messenger to
     * UpdateLocationTaskesStatusService. Messages from that service reach onJobSchedule.
     */
    protected void needJobSchedule() {
        mServiceComponent = new ComponentName(this, UpdateLocationTaskesStatusService.class);

        mHandler = new MessageHandler(new MessageHandler.Callback() {

            @Override
            public void handleMessage(Message msg) {
                onJobSchedule(msg);
            }

        });
    }

    protected void onJobSchedule(Message msg) {

    }

    /**
     * Returns null for a finishing or destroyed activity. Each call creates and stores a new
     * dialog; trace screens get the trace-styled one. titleId is not shown by either dialog call
     * here.
     */
    public LoadingPopupView showWaitDialog(@StringRes int titleId) {
        if (isFinishing() || isDestroyed()) {
            return null;
        }
        //活动追踪页面使用单独的加载框
        if (this instanceof TraceActivity || this instanceof GrabTraceActivity) {
            mWaitDialog = DialogHelper.getInstance().getTraceLoadingDialog(this);
        } else {
            mWaitDialog = DialogHelper.getInstance().getLoadingDialog(this);
        }
        return mWaitDialog;
    }

    public void hideWaitDialog() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // Posted to the UI thread because network callbacks can arrive on other threads.
        runOnUiThread(() -> {
            if (mWaitDialog != null) {
                mWaitDialog.dismiss();
            }
        });
    }

    @Override
    public void onRequest(String path, boolean success, boolean silent) {
        // Does nothing once the activity is finishing. A failed request shows network_error unless
        // it is a location upload or team-location path, which fail without a toast. A successful,
        // non-silent request shows the wait dialog, except for the account, client-info and
        // client-version paths.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (success == false) {
                    if (path.startsWith(HttpRequestHelper.teamLocationsUrl) || path.startsWith(HttpRequestHelper.locationSetUrl)
                            || path.startsWith(HttpRequestHelper.teamLocationsFallbackUrl) || path.startsWith(HttpRequestHelper.locationSetFallbackUrl)) {
                        return;
                    }
                    ToastUtil.show(getString(R.string.network_error));
                    return;
                }
                if (!silent && !path.startsWith("api/mobile/account") && !path.startsWith("api/mobile/user-client-infos") && !path.startsWith("api/mobile/client-versions"))
                    showWaitDialog(R.string.pls_wait);
            }
        });

    }

    @Override
    public void onSuccess(String response, String path, int actionId) {
        // Every response hides the wait dialog first. An account response with errorCode -1 clears
        // the session and replaces this screen with the login chooser, unless a login, signup,
        // password-reset or chooser screen is already on top.
        System.out.println("actionId:" + actionId + ", OnSucess!\n" + response);
        hideWaitDialog();
        if (path.startsWith("api/mobile/account")) {
            LogUtils.e(response);
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("errorCode")) {
                    int errorCode = jsonObject.optInt("errorCode");
                    if (errorCode == -1) {
                        if (!(ActivityUtils.getTopActivity() instanceof ChoseLoginActivity)
                                && !(ActivityUtils.getTopActivity() instanceof LoginActivity)
                                && !(ActivityUtils.getTopActivity() instanceof ForgetPwdActivity)
                                && !(ActivityUtils.getTopActivity() instanceof SignupActivity)) {
                            logoutAndClearToken();
                            Intent intent = new Intent(this, ChoseLoginActivity.class);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.base_slide_right_in, R.anim.slide_remain);
                        } else {
                            LogUtils.e(ActivityUtils.getTopActivity().toString() + "\n" + ChoseLoginActivity.class.getName());
                        }
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A successful location upload or team-location fetch sets its flag back to true. Once
        // both are true, isFirstShow becomes true again, so the next failure waits 5 s before
        // warning.
        if (path.startsWith(HttpRequestHelper.locationSetUrl) || path.startsWith(HttpRequestHelper.locationSetFallbackUrl)) {
            isUploadLocation = true;
        }
        if (path.startsWith(HttpRequestHelper.teamLocationsUrl) || path.startsWith(HttpRequestHelper.teamLocationsFallbackUrl)) {
            isGetLocation = true;
        }
        if (isUploadLocation && isGetLocation) {
            isFirstShow = true;
        }
    }

    /**
     * All three start true, so the first location failure in an activity uses the delayed toast.
     */
    private boolean isUploadLocation = true;
    private boolean isGetLocation = true;
    private boolean isFirstShow = true;

    @Override
    public void onError(String errorInfo, String path, int actionId) {
        System.out.println("actionId:" + actionId + ", onError!\n" + path + "\n" + errorInfo);
        // Only an error text beginning with "Unexpected response code" shows server_error; every
        // error still hides the wait dialog.
        if (errorInfo != null && errorInfo.startsWith("Unexpected response code")) {
            ToastUtil.show(this.getString(R.string.server_error));
        }

        hideWaitDialog();
    }

    @Override
    public void onBadNetwork(final String path) {
        // A failed location upload or team-location fetch clears its flag. The first failure after
        // both were healthy posts the "network unstable" toast with a 5 s delay; later failures
        // show it at once. For example, if the upload fails and then the fetch fails within 5 s,
        // isFirstShow is still true, so both post delayed toasts.
        hideWaitDialog();
        if (this.isFinishing() || this.isDestroyed()) {
            return;
        }
        if (path.startsWith(HttpRequestHelper.locationSetUrl) || path.startsWith(HttpRequestHelper.locationSetFallbackUrl)) {
            isUploadLocation = false;
            if (isFirstShow) {
                // 延迟5000ms弹出
                outLineHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showTraceLocationTextToast("网络连接不稳定", 5000);
                        isFirstShow = false;
                    }
                }, 5000);
            } else {
                showTraceLocationTextToast("网络连接不稳定", 5000);
            }
        }
        if (path.startsWith(HttpRequestHelper.teamLocationsUrl) || path.startsWith(HttpRequestHelper.teamLocationsFallbackUrl)) {
            isGetLocation = false;
            if (isFirstShow) {
                // 延迟5000ms弹出
                outLineHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showTraceLocationTextToast("网络连接不稳定", 5000);
                        isFirstShow = false;
                    }
                }, 5000);
            } else {
                showTraceLocationTextToast("网络连接不稳定", 5000);
            }
        }
        // Location and account paths are excluded here, so they never show the generic network_bad
        // toast.
        if (path.startsWith(HttpRequestHelper.teamLocationsUrl) || path.startsWith(HttpRequestHelper.locationSetUrl)
                || path.startsWith(HttpRequestHelper.teamLocationsFallbackUrl) || path.startsWith(HttpRequestHelper.locationSetFallbackUrl) || path.startsWith("api/mobile/account")) {
            return;
        }
        ToastUtil.show(getString(R.string.network_bad));
    }

    protected boolean checkLocaPermission(String permission) {
        // Only reports whether the permission is granted. The rationale query result is not used.
        int checkSelfPermission = ContextCompat.checkSelfPermission(BaseActivity.this, permission);
        if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Both lists are cleared and refilled by each checkPermission() call through
     * checkPermission(String).
     */
    private List<String> permissionRequest = new ArrayList<>();

    private List<String> permissionRequestDiend = new ArrayList<>();

    /**
     * Checks location and storage permissions. If any denied one lands in permissionRequest, the
     * system dialog is requested with code 152 and the method returns false. Otherwise, if any
     * landed in permissionRequestDiend, the settings dialog is shown and it returns false. It
     * returns true only when all four are granted.
     */
    public boolean checkPermission() {
        String[] PERMISSIONS_LOCATION = {
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        permissionRequest.clear();
        permissionRequestDiend.clear();
        checkPermission(PERMISSIONS_LOCATION[0]);
        checkPermission(PERMISSIONS_LOCATION[1]);
        checkPermission(PERMISSIONS_LOCATION[2]);
        checkPermission(PERMISSIONS_LOCATION[3]);

        if (permissionRequest.size() > 0) {
            String[] requestPermission = new String[permissionRequest.size()];
            for (int i = 0; i < permissionRequest.size(); i++) {
                requestPermission[i] = permissionRequest.get(i);
            }
            ActivityCompat.requestPermissions(this, requestPermission, 152);
            return false;
        } else if (permissionRequestDiend.size() > 0) {
            showPermissionDialog(R.string.permission_is_not_enough);
            return false;
        } else {
            return true;
        }
    }

    protected void checkPermission(String permission) {
        int checkSelfPermission = ContextCompat.checkSelfPermission(BaseActivity.this, permission);
        if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
            // A denied permission for which the system reports that a rationale should be shown
            // goes to permissionRequestDiend. Every other denied one, including a permission never
            // asked for, goes to permissionRequest.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                permissionRequestDiend.add(permission);
            } else {
                permissionRequest.add(permission);
            }
        }
    }

    public void hideKeyBoard(IBinder token) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if (im == null) {
            return;
        }

        // Hides the keyboard only when the input method manager reports it is active for this
        // window.
        if (im.isActive()) {
            im.hideSoftInputFromWindow(token, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only REQUEST_CODE 100 is handed to PermissionUtils. Results for 152 from
        // checkPermission() stop at the super call.
        if (REQUEST_CODE == requestCode) {
            PermissionUtils.onRequestPermissionsResult(this, REQUEST_CODE, permissions, grantResults, mPermissionGrant);
        }
    }

    /**
     * Opens this app's system details page, where permissions can be granted. The result comes
     * back to onActivityResult with code 152, which only calls super.
     */
    private void goToAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivityForResult(intent, 152);
    }

    protected void clearClipData() {
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Any exception from the clipboard, including a null manager, is caught and only printed.
        try {
            cm.setText(null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a custom toast at the bottom, raised by 400 pixels, for millis milliseconds, with the
     * given text in the layout's message view.
     */
    public void showTraceLocationTextToast(String content, int millis) {
        new XToast<>(BaseActivity.this)
                .setDuration(millis)
                .setView(R.layout.xtoast_trace_location_text_view)
                .setAnimStyle(R.style.traceTipAnimation)
                .setGravity(Gravity.BOTTOM)
                .setYOffset(400)
                .setText(android.R.id.message, content)
                .show();
    }

    private void setStatusBar() {
    }

    public void createGPSServiceDialog(
    ) {
        String content = getString(R.string.permission_location_service_not_open_1);
        // Only informs the user that location service is off. Its single button dismisses without
        // opening system settings.
        BasePopupView builder = PopupUtils.showContentCopyBtn(this, "", content, 165, 68);
        TextView tv_left = builder.findViewById(R.id.tv_left);
        TextView tv_right = builder.findViewById(R.id.tv_right);
        tv_left.setVisibility(View.GONE);
        tv_right.setText(getString(R.string.i_got_it));
        tv_right.setOnClickListener(v -> {
            builder.dismiss();
        });
    }

    @Override
    public Resources getResources() {
        // Every resource lookup goes through AdaptScreenUtils.adaptWidth. Layout sizes are
        // therefore scaled so a 375-unit design width fills the screen width.
        return AdaptScreenUtils.adaptWidth(super.getResources(), 375);
    }

    public void showAutoDismissDialog(String message) {
        // A content-only popup that dismisses itself after 1500 ms.
        PopupUtils.showOnlyContent(this, message).delayDismiss(1500);
    }

    /**
     * 显示time毫秒后自动消失的提示，消失后通知listener
     */
    public void showAutoDismissDialog(String message, long time, AutoDialog.OnDialogdimissListener listener) {
        showAutoDismissDialog(0, message, null, time, listener);
    }

    /**
     * Wraps the caller's listener so the dialog closes before the listener is told. The listener
     * is optional. The other overload passes 0 as image and null as second line.
     */
    public void showAutoDismissDialog(int imgRes, String message0, String message1, long time, final AutoDialog.OnDialogdimissListener listener) {
        AutoDialog dialog = new AutoDialog.Builder(this)
                .setCenterImg(imgRes)
                .setMessage_0(message0)
                .setMessage_1(message1)
                .setCountTime(time)
                .setDialogDismiss(new AutoDialog.OnDialogdimissListener() {
                    @Override
                    public void OnDialogDismiss(boolean isCancle, AutoDialog dialog) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (listener != null) {
                            listener.OnDialogDismiss(isCancle, dialog);
                        }
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Nothing is shown on the team member picker or for "equip" and "equipuse". A TRACE trip's
     * "beleader" is dropped. A "dismiss" by someone other than me, or my own "remove", deletes the
     * trip from AppConfig. Someone else becoming leader, joining or being removed only refreshes
     * data. All remaining actions open the team tip dialog, whose right button refreshes.
     */
    protected void showMessageTeamTipDialog(MessageTeamBean teamMessage) {
        if (this instanceof TeamMemberSelectActivity) {
            return;
        }
        if (!teamMessage.getAction().equals("equip") && !teamMessage.getAction().equals("equipuse")) {
            // Built before the early returns, so it is created even for actions that end without
            // showing it.
            XpopupTeamMsgDialog dialog = new XpopupTeamMsgDialog(this, teamMessage);
            TripBean trip = teamMessage.trip;
            if (trip != null && trip.getAttribute().equals("TRACE") && teamMessage.getAction().equals("beleader")) {
                return;
            }
            // The leader id is compared with the current user's id as long values.
            if (teamMessage.getAction().equals("dismiss") && teamMessage.getLeaderId() != UserInfoBean.getMyInfo().getId().longValue()) {
                AppConfig.getInstance().removeTrip(teamMessage.getTripid());
            }
            if (teamMessage.getAction().equals("remove")
                    && teamMessage.getActiondata().userid == UserInfoBean.getMyInfo().getId().longValue()) {
                AppConfig.getInstance().removeTrip(teamMessage.getTripid());
            }
            if (teamMessage.getAction().equals("beleader") && teamMessage.getLeaderId() != UserInfoBean.getMyInfo().getId().longValue()) {
                updateTeamInfo(teamMessage);
                return;
            }
            // 他人加入或被移出时只刷新，不弹框
            if ((teamMessage.getAction().equals("join") || teamMessage.getAction().equals("remove"))
                    && teamMessage.getActiondata().userid != UserInfoBean.getMyInfo().getId().longValue()) {
                updateTeamInfo(teamMessage);
                return;
            }
            dialog.setOnTipClickListener(new XpopupTeamMsgDialog.OnTipClickListener() {
                @Override
                public void onLeftClick() {
                }

                @Override
                public void onRightClick() {
                    updateTeamInfo(teamMessage);
                }
            });
            // The caps scale ScreenUtils.getScreenWidth() by 0.8, and the popup is 0.742 of each cap. If
            // ScreenUtils.getScreenWidth() returns 1000, width is 800 and popupWidth is 593; the int casts
            // truncate.
            int width = (int) (ScreenUtils.getScreenWidth() * 0.8);
            // The popup height cap is 342.4 dp, converted to pixels for this device.
            int height = XPopupUtils.dp2px(this, 342.4F);
            new XPopup.Builder(this)
                    .maxWidth(width)
                    .maxHeight(height)
                    .popupWidth((int) (width * 0.7420547945205479))
                    .popupHeight((int) (height * 0.7420547945205479))
                    .dismissOnTouchOutside(false)
                    .customAnimator(new PopupUtils.TranslationAnimator())
                    .asCustom(dialog)
                    .show();
        }
    }

    /**
     * Clears SharedPreferences, stored password and login type, the socket, the user id and token,
     * and every database table. The socket is closed before the token is cleared. It does not
     * touch the push channel.
     */
    public void logoutAllData() {
        SPUtils.getInstance().clear();
        SpManager.getInstance().saveUserString("pwd", "");
        SpManager.getInstance().saveUserString("login_type", "");
        if (msgService != null) {
            msgService.disconnectSocket();
        }
        UserInfoBean.getMyInfo().setId(0L);
        CommonUtil.clearToken();
        DBManager.getInsatance().clearAllData();
        AppConfig.getInstance().loginState = 1;
    }

    /**
     * Same as logoutAllData, except that only trips are removed from the database. It also turns
     * off the push channel and, once that succeeds, unbinds this device id's tag of type 1.
     */
    public void logoutAndClearToken() {
        SPUtils.getInstance().clear();
        SpManager.getInstance().saveUserString("pwd", "");
        SpManager.getInstance().saveUserString("login_type", "");
        if (msgService != null) {
            msgService.disconnectSocket();
        }
        UserInfoBean.getMyInfo().setId(0L);
        CommonUtil.clearToken();
        DBManager.getInsatance().clearAllTrips();
        AppConfig.getInstance().loginState = 1;

        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.turnOffPushChannel(new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                pushService.unbindTag(1, new String[]{pushService.getDeviceId()}, null, new CommonCallback() {
                    @Override
                    public void onSuccess(String s) {
                        LogUtils.e(s);
                    }

                    @Override
                    public void onFailed(String s, String s1) {
                        LogUtils.e(s + "\n" + s1);
                    }
                });
            }

            @Override
            public void onFailed(String s, String s1) {

            }
        });

    }

    /**
     * Fires the server logout; local data is cleared only when the server reports success. The
     * "log in again" popup is shown regardless unless the activity is finishing. msg.obj becomes
     * its content text.
     */
    private void logout(Message msg) {
        HttpRequestHelper.getInstance().logout(new ApiCallback() {
            @Override
            public void onRequest(String path, boolean success, boolean silent) {
            }

            @Override
            public void onSuccess(String response, String path, int actionId) {
                logoutAndClearToken();
            }

            @Override
            public void onError(String errorInfo, String path, int actionId) {
            }

            @Override
            public void onBadNetwork(String path) {
            }
        });

        if (isFinishing() || isDestroyed()) {
            return;
        }
        new XPopup.Builder(BaseActivity.this)
                .dismissOnTouchOutside(false)
                .isDestroyOnDismiss(true)
                .dismissOnBackPressed(false)
                .hasShadowBg(false)
                .customAnimator(new PopupUtils.TranslationAnimator())
                .asConfirm(getString(R.string.pay_attaction), msg.obj.toString(), "", getString(R.string.login_retry), new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        ChoseLoginActivity.start(BaseActivity.this);
                    }
                }, null, true, R.layout.xpopup_common_title_content_button_dialog)
                .show();

    }

    /**
     * A "full" message tells EventDetailAty the trip id as text. On other screens it opens the
     * trip detail unless the current user is the leader. Then a {teamid} JSON object, with "over"
     * or "payed" added when needed, is passed to onUpdateData for actions each screen cares about.
     * Finally, on detail, game and trace screens, a dissolved team or my own removal leads back to
     * MainActivity.
     */
    private void updateTeamInfo(MessageTeamBean messageTeamBean) {
        if (messageTeamBean.getAction() == null) {
            return;
        }
        if (messageTeamBean.getAction().equals("full")) {
            if (this instanceof EventDetailAty) {
                String info = messageTeamBean.getTripid() + "";
                onUpdateData(info);
            } else {//组队已满
                if (!UserInfoBean.getMyInfo().getId().equals(messageTeamBean.getLeaderId())) {
                    AppConfig.getInstance().put("bundle.trip", messageTeamBean);
                    EventDetailAty.start2(this, String.valueOf(messageTeamBean.getTripId()));
                }

            }
        }
        try {
            JSONObject json = new JSONObject();
            json.put("teamid", messageTeamBean.getTeamid());
            if (this instanceof EventDetailAty) {
                if (messageTeamBean.getAction().equals("remove")) {
                    // The user's own removal is reported with "over", the same flag as a dissolved
                    // team.
                    if (messageTeamBean.getActiondata().userid == UserInfoBean.getMyInfo().getId()) {//如果是自己，则认为是解散
                        json.put("over", true);
                        onUpdateData(json);

                    } else {
                        onUpdateData(json);
                    }
                } else if (messageTeamBean.getAction().equals("leave") || messageTeamBean.getAction().equals("beleader") || messageTeamBean.getAction().equals("join")) {
                    onUpdateData(json);
                } else if (messageTeamBean.getAction().equals("dismiss")) {
                    json.put("over", true);
                    onUpdateData(json);
                } else if (messageTeamBean.getAction().equals("payed")) {
                    json.put("payed", true);
                    onUpdateData(json);
                } else if (messageTeamBean.getAction().equals("teamupdate")) {
                    // "teamupdate" passes the bare action string to onUpdateData instead of the
                    // JSON object.
                    onUpdateData(messageTeamBean.getAction());
                }
            }

            if (this instanceof MainActivity
                    || this instanceof GameNewActivity
                    || this instanceof TraceActivity
                    || this instanceof GrabTraceActivity) {
                if (messageTeamBean.getAction().equals("dismiss")) {
                    json.put("over", true);
                    onUpdateData(json);
                }
                if (messageTeamBean.getAction().equals("beleader") || messageTeamBean.getAction().equals("join") ||
                        messageTeamBean.getAction().equals("leave")) {
                    onUpdateData(json);
                }
            }


            if ((this instanceof EventDetailAty
                    || this instanceof GameNewActivity
                    || this instanceof TraceActivity || this instanceof GrabTraceActivity)
                    && (messageTeamBean.getAction().equals("dismiss") || (messageTeamBean.getAction().equals("remove")
                    && messageTeamBean.getActiondata().userid == UserInfoBean.getMyInfo().getId()))) {
                // Removes the trip locally and its start-code entry. For trip 7 and user 12 the
                // key is "tripStartCode_7_12". CLEAR_TOP with SINGLE_TOP reuses an existing
                // MainActivity and closes the screens above it.
                DBManager.getInsatance().removeOneMyTrip(messageTeamBean.getTripid());
                String stringKey = messageTeamBean.getTripid() + "_" + UserInfoBean.getMyInfo().getId();
                MMKV.mmkvWithID("tripStartCode").remove("tripStartCode_" + stringKey);
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * onUpdateData receives a trip id string, a JSONObject or an action string depending on the
     * caller in updateTeamInfo. Subclasses must check the type.
     */
    protected void onUpdateData(Object msg) {
    }

    /**
     * 登录流程进行中（如宏信用户打开活动），onResume 不再检查账号
     */
    protected boolean mIsLogin = false;

    protected long mBaseTripId = 0;

    /**
     * 收到新消息，子类显示提示
     */
    public void hasNewMessage() {
    }

    /**
     * 最近一次定位结果，由 startLocation 开始的定位更新
     */
    protected Location mMyLocation;

    /**
     * 让消息服务开始定位，结果回到 onLocationChange
     */
    protected void startLocation() {
        // Does nothing while the service is not bound, for example before onResume binds it or
        // after onPause unbinds it.
        if (msgService != null) msgService.startLocation();
    }

    /**
     * 全屏查看一张图片
     */
    protected void showImageInScreen(String imgPath) {
        List<String> urls = new ArrayList<>();
        urls.add(imgPath);
        // Wraps the single path in a list and opens it at index 0.
        CommonUtil.showImageInScreen(this, urls, null, 0);
    }

    /**
     * 位置变化，记下位置，子类按需处理
     */
    @Override
    public void onLocationChange(Location location) {
        // Only records the latest fix; subclasses override to react to it.
        mMyLocation = location;
    }

    /**
     * 旧接口的请求回调，按不静默处理
     */
    @Override
    public void onRequest(String url, boolean success) {
        // Old-style callbacks are treated as non-silent, so they show the wait dialog unless the
        // path is excluded.
        onRequest(url, success, false);
    }

    /**
     * 创建队伍成功，进入活动详情并显示队伍信息
     */
    public void createTeamSuccessDialog(long tripId) {
        // Marks that the detail screen should show team info and clears the cached trip so it
        // loads by id.
        AppConfig.getInstance().currentTrip = null;
        AppConfig.getInstance().put("bundle.show.team.info", true);
        EventDetailAty.start2(this, String.valueOf(tripId));
    }

    // 需要认证时弹出认证对话框
    protected void showIdentifyDialog() {
        FullScreenIdentificationDialog.Builder builder = new FullScreenIdentificationDialog.Builder(this);
        builder.setNextClickListener(new FullScreenIdentificationDialog.OnNextClickListener() {
            @Override
            public void OnNextClick() {
                // The only action of the full-screen dialog's next button is to open
                // IdentificationActivity.
                startActivity(new Intent(BaseActivity.this, IdentificationActivity.class));
            }

        }).create().show();
    }

    /**
     * 已登录时先退出当前账号，再以宏信用户登录进入活动
     */
    protected void logoutAndClear(String tripid, String userPhone) {
        // The server logout result is not waited for; local data is cleared right away. mIsLogin
        // is raised before the phone login starts and is lowered again in every outcome of
        // goToEventDetail.
        HttpRequestHelper.getInstance().logout(new ApiCallback() {
        });
        logoutAndClearToken();
        mIsLogin = true;
        goToEventDetail(tripid, userPhone);
    }

    /**
     * 宏信用户用手机号登录，成功后进入活动详情
     */
    protected void goToEventDetail(final String tripid, String userPhone) {
        // Uses the HttpRequestHelper from the http package and forwards each callback to the base
        // handlers, so the wait dialog and toasts behave as usual. With errorCode 0 it stores
        // access_token and opens the event detail; any other code shows the server message or the
        // common error.
        cn.com.elnetor.app.itasktour.http.HttpRequestHelper.getInstance().hongxinLogin(userPhone, new HttpRequestHelperListenr() {
            @Override
            public void onRequest(String url, boolean success) {
                BaseActivity.this.onRequest(url, success);
            }

            @Override
            public void onSuccess(String response, String url, int actionId) {
                BaseActivity.this.onSuccess(response, url, actionId);
                mIsLogin = false;
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.optInt("errorCode") == 0) {
                        CommonUtil.setAccessToken(object.optString("access_token"));
                        AppConfig.getInstance().currentTrip = null;
                        EventDetailAty.start2(BaseActivity.this, tripid);
                    } else {
                        ToastUtil.show(object.optString("message", getString(R.string.error_common_msg)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMsg, String url, int actionId) {
                BaseActivity.this.onError(errorMsg, url, actionId);
                mIsLogin = false;
            }

            @Override
            public void onBadNetwork(String url) {
                BaseActivity.this.onBadNetwork(url);
                mIsLogin = false;
            }
        });
    }

    @Override
    public void requestRelogin() {
        // Reached through setReloginListener while this activity is resumed. It clears the session
        // and opens the login chooser.
        logoutAndClearToken();
        ChoseLoginActivity.start(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // When a logged-in user id was saved, the account is fetched again with this activity as
        // callback. Any exception while restoring is printed rather than thrown.
        try {
            super.onRestoreInstanceState(savedInstanceState);
            if (savedInstanceState.getLong("user_info_id") != 0) {
                HttpRequestHelper.getInstance().getAccount(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The id is saved only when non-zero. A missing key reads back as 0, so a logged-out state
        // triggers no account fetch on restore.
        if (UserInfoBean.getMyInfo().getId() != 0) {
            outState.putLong("user_info_id", UserInfoBean.getMyInfo().getId());
        }
    }

    @Override
    protected void onRestart() {
        SharedPreferences isFirst = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        Boolean isShowPrimaryDialog = isFirst.getBoolean("IS_SHOW_PRIMARY_DIALOG", false);

        // The same pre-agreement gate as onResume. Past it, each restart refetches the account,
        // and onSuccess may redirect to login.
        if (this instanceof SplashActivity && !isShowPrimaryDialog) {
            super.onRestart();

            return;
        }

        if (this instanceof UserAgreementActivity && !isShowPrimaryDialog) {
            super.onRestart();

            return;
        }

        super.onRestart();
        HttpRequestHelper.getInstance().getAccount(this);
    }

    @Override
    protected void onPause() {
        SharedPreferences isFirst = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        Boolean isShowPrimaryDialog = isFirst.getBoolean("IS_SHOW_PRIMARY_DIALOG", false);

        // The same gate as onResume, so gated screens never unbind a service they did not bind.
        if (this instanceof SplashActivity && !isShowPrimaryDialog) {
            super.onPause();

            return;
        }

        if (this instanceof UserAgreementActivity && !isShowPrimaryDialog) {
            super.onPause();

            return;
        }

        super.onPause();

        // The listener is removed before the reference is dropped, so the service stops delivering
        // to this paused activity. Unbinding also runs when no service was connected.
        if (!this.keepServiceWhenPause) {
            // Stop listening when disconnect the sync service and going
            // away
            if (msgService != null) {
                msgService.removeListener(this);
                msgService = null;
            }
            this.unbindService(conn);
        }
        HttpRequestHelper.getInstance().setReloginListener(null);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Only screens that called needJobSchedule start UpdateLocationTaskesStatusService. The
        // Messenger under this extra key lets the service reply into mHandler. onStop stops the
        // service, so it runs only while the screen is visible.
        if (mServiceComponent != null) {
            Intent intent = new Intent(this, UpdateLocationTaskesStatusService.class);

            Messenger messenger = new Messenger(mHandler);

            intent.putExtra("cn.com.elnetor.app.itasktour.MESSENGER_INTENT_KEY", messenger);

            startService(intent);
        }
    }

    @Override
    protected void onStop() {
        if (mServiceComponent != null) {
            Intent intent = new Intent(this, UpdateLocationTaskesStatusService.class);

            stopService(intent);
        }
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation, including recreation after a configuration change.
        requestPermission();
    }

    /**
     * 申请定位、录音及蓝牙权限
     */
    public void requestPermission() {
        // The game screen asks for fine and coarse location. Both trace screens also ask for audio
        // recording and Bluetooth scan and connect. On denial the default handling runs first,
        // then a refusal dialog that knows whether the denial is permanent. Other screens request
        // nothing here.
        if (this instanceof GameNewActivity) {
            XXPermissions.with(this)
                    .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                    .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {

                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            OnPermissionCallback.super.onDenied(permissions, never);
                            PopupUtils.showPermissionRefuseDialog(BaseActivity.this, permissions, never);
                        }
                    });
        } else if (this instanceof TraceActivity || this instanceof GrabTraceActivity) {
            XXPermissions.with(this)
                    .permission(Manifest.permission.RECORD_AUDIO)
                    .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                    .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    .permission(Manifest.permission.BLUETOOTH_SCAN)
                    .permission(Manifest.permission.BLUETOOTH_CONNECT)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {

                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            OnPermissionCallback.super.onDenied(permissions, never);
                            PopupUtils.showPermissionRefuseDialog(BaseActivity.this, permissions, never);
                        }
                    });
        }
    }

    /**
     * The only request code that onRequestPermissionsResult forwards to PermissionUtils.
     */
    private final static int REQUEST_CODE = 100;
    /**
     * Shows a toast naming the permission for codes 0 to 7 and ignores any other code. It is
     * reached only through PermissionUtils for REQUEST_CODE.
     */
    PermissionUtils.PermissionCallback mPermissionGrant = new PermissionUtils.PermissionCallback() {
        @Override
        public void onPermissionGranted(int requestCode) {
            switch (requestCode) {
                case 0:
                    ToastUtil.show("Result Permission Grant CODE_RECORD_AUDIO");
                    break;
                case 1:
                    ToastUtil.show("Result Permission Grant CODE_READ_PHONE_STATE");
                    break;
                case 2:
                    ToastUtil.show("Result Permission Grant CODE_CAMERA");
                    break;
                case 3:
                    ToastUtil.show("Result Permission Grant CODE_ACCESS_FINE_LOCATION");
                    break;
                case 4:
                    ToastUtil.show("Result Permission Grant CODE_ACCESS_COARSE_LOCATION");
                    break;
                case 5:
                    ToastUtil.show("Result Permission Grant CODE_READ_EXTERNAL_STORAGE");
                    break;
                case 6:
                    ToastUtil.show("Result Permission Grant CODE_WRITE_EXTERNAL_STORAGE");
                    break;
                case 7:
                    ToastUtil.show("Result Permission Grant CODE_GET_ACCOUNTS");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results, including code 152 from the settings page, get only the default handling here.
        // Subclasses override this to act on them.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
