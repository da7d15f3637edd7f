package cn.com.elnetor.app.itasktour.view.game.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.CustomCaptureActivity;
import cn.com.elnetor.app.itasktour.activity.TakePhotoNewActivity;
import cn.com.elnetor.app.itasktour.activity.UnityPlayerActivity;
import cn.com.elnetor.app.itasktour.activity.VideoRecorderActivity;
import cn.com.elnetor.app.itasktour.funbase.ArModel;
import cn.com.elnetor.app.itasktour.funbase.TaskBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.DensityUtil;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.util.SkinResourceLoader;
import cn.com.elnetor.app.itasktour.util.SoundManager;
import cn.com.elnetor.app.itasktour.view.CommonAudioView;
import cn.com.elnetor.app.itasktour.view.IBeaconWaveView;
import cn.com.elnetor.app.itasktour.view.PopupUtils;
import cn.com.elnetor.app.itasktour.view.TaskDetailJzvdStd;
import cn.com.elnetor.app.itasktour.view.game.NumbersWheelView;
import cn.com.elnetor.app.itasktour.view.game.listener.OnTaskDetailListener;
import cn.jzvd.Jzvd;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.tencent.mmkv.MMKV;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.HttpRequestHelper;

import config.AppConfig;

/**
 * Shows a single task and starts the flow that matches its type: scan, sign-in, photo, video or
 * AR. It also drives the beacon wave view and the word-pick answer grid.
 */
public class TaskDetailFragment extends BaseGameFragment implements NumbersWheelView.OnNumberChangeListener, View.OnClickListener {

    /**
     * This value is static, so it is shared by every instance. It is the distance above which the
     * wave duration is computed instead of fixed.
     */
    public static double discover_diatance;
    private OnTaskDetailListener mOnTaskDetailListener;
    private GridView qa_selector;

    private BluetoothAdapter adapter;
    private CommonAudioView audio_main_layout;
    private TaskDetailJzvdStd jz_video;
    private TaskBean mTaskBean;
    private boolean isNeedModelLocation;

    private IBeaconWaveView waveView;

    private List<TextView> initialTextViewList;
    private List<TextView> qaSelectedViewList;

    private boolean isWaitingUserAnswer;//是否再等待用户回答

    private double ditance = 0.0;

    private void startCircleScaleAnimation() {
        if (getContext() == null) return;
        double radius = ditance;
        long drt = 1200;
        if (radius > discover_diatance) {
            // The formula peaks at a distance of 10, where it gives 1200 ms, the same as the
            // default. For example, 20 gives about 0.159 s, so about 159 ms, and 15 gives about
            // 0.940 s, so about 940 ms. Below discover_diatance the fixed 1200 ms is kept.
            drt = (long) ((-0.010412328196584757 * radius * radius + radius * 0.2082465639316951 + 0.15876718034152437) * 1000);
        }
        waveView.setInitialRadius(DensityUtil.dp2px(getContext(), 10));
        waveView.setMaxRadius(DensityUtil.dp2px(getContext(), 200));
        waveView.setColor(Color.parseColor("#35A58D"));
        waveView.setCenterColor(Color.parseColor("#35A58D"));
        waveView.setStyle(Paint.Style.FILL);
        // The same value is used as both speed and duration. It is truncated to int for the speed.
        waveView.setSpeed((int) drt);
        waveView.setDuration(drt);
        // An animation that is already running is not restarted. Only its parameters are updated.
        if (!waveView.mIsRunning) {
            waveView.start();
        }

    }

    private void stopAudioVideo(){
        if (audio_main_layout != null) {
            if (audio_main_layout.getCanAudioPlay()) {
                audio_main_layout.stopAudio();
            }
        }

        if(jz_video != null){
            // goOnPlayOnPause is static and pauses the current Jzvd player. jz_video only gates
            // the call.
            Jzvd.goOnPlayOnPause();
        }
    }

    @SuppressLint("MissingPermission")
    private void stopScan() {
        // adapter must be non-null. The lint suppression means callers must already hold the
        // Bluetooth permission.
        adapter.stopLeScan(leScanCallback);
    }

    /**
     * 进行各任务的具体操作。
     */
    private void toDoTask() {
        // The click sound is loaded before the guards, so it loads even when the task is not
        // started.
        SoundManager.getInstance(getContext()).loadSound(R.raw.task_click);
        // Any missing trip, context, team or default team ID aborts silently, with no toast.
        if (getTrip() == null || getContext() == null || getMyTeam() == null || getDefaultTeamId() == null)
            return;
        // 非组长答题时应该被提示无法答题
        if (!canIAnswer()) {
            ToastUtil.show(getString(R.string.only_leader_can_answer));
            return;
        }
        // This flag is set before dispatch. Within this method, only a failed picture upload and a
        // partial AR permission grant set it back to false. The early returns and the empty cases
        // leave it true.
        isWaitingUserAnswer=true;
        switch (mTaskBean.type) {
            case "QR":  // 二维码任务

                XXPermissions.with(this)
                        .permission(Manifest.permission.CAMERA)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onDenied(List<String> denied, boolean never) {
                                OnPermissionCallback.super.onDenied(denied, never);
                                PopupUtils.showPermissionRefuseDialog(getActivity(), denied, never);
                            }

                            @Override
                            public void onGranted(List<String> granted, boolean all) {
                                // On a partial grant nothing happens here. The refusal dialog
                                // comes from onDenied.
                                if (!all) return;

                                Intent openCameraIntent = new Intent(mActivity, CustomCaptureActivity.class);
                                // SOURCE tells the capture screen which screen opened it.
                                openCameraIntent.putExtra("SOURCE", TaskDetailFragment.class.getSimpleName());
                                startActivity(openCameraIntent);
                                mActivity.overridePendingTransition(R.anim.base_slide_bottom_in, R.anim.fake_anim);
                            }
                        });
                break;
            case "ENDDING":
                break;
            case "SIGNIN":
                // 签到任务判断
                String signinStr = mTaskBean.getSignInTask();
                // A null value, the literal text "null" and an empty string are all treated as
                // missing sign-in data.
                if (signinStr == null || "null".equals(signinStr) || "".equals(signinStr)) {
                    // 签到信息有误
                    ToastUtil.show("签到信息错误");
                    return;
                }
                // 计算签到成功半径
                if (AppConfig.getInstance().enableLocationCheck) {
                    try {
                        JSONObject j = new JSONObject(signinStr);
                        double taskLat = j.optDouble("latitude");
                        double taskLon = j.optDouble("longitude");
                        // optInt gives 0 when "radius" is absent, so only a distance of 0 m would
                        // count as a successful sign-in.
                        int sinInRadius = j.optInt("radius");
                        // A zero latitude or longitude is rejected as an invalid coordinate.
                        if (taskLat == 0 || taskLon == 0) {
                            ToastUtil.show("签到坐标错误");
                            return;
                        }

                        // AMapUtils returns the distance in metres as a float. The cast truncates
                        // it, so 12.9 m becomes 12 m before the comparison.
                        int distance = (int) AMapUtils.calculateLineDistance(getMyGps(), new LatLng(taskLat, taskLon));
                        // The check is inclusive, so a distance exactly equal to the radius counts
                        // as a success.
                        if (distance <= sinInRadius) {//签到成功
                            String firstStoryId = getFirstStoryId(true);
                            checkAnswer("", false, firstStoryId);
                        } else {//签到失败
                            String firstStoryId = getFirstStoryId(false);
                            if (isShowAlert(false, firstStoryId)) {
                                shake();
                                showAnswerResultDialog(false, mTaskBean.getTopScore(), UserInfoBean.getMyInfo().firstName, false, firstStoryId, null, false);
                            } else {
                                // A 0 ms delay defers the finish to a later pass of this thread's
                                // message loop, after the current call returns.
                                new Handler().postDelayed(() -> finishDelayedAnswer(firstStoryId), 0);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // When the location check is off, the sign-in always succeeds.
                    String firstFragmentId = getFirstStoryId(true);
                    checkAnswer("", false, firstFragmentId);
                }
                break;
            case "PICTURE"://拍照
                XXPermissions.with(this)
                        .permission(Manifest.permission.CAMERA)
                        .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onDenied(List<String> denied, boolean never) {
                                OnPermissionCallback.super.onDenied(denied, never);
                                PopupUtils.showPermissionRefuseDialog(getActivity(), denied, never);
                            }

                            @Override
                            public void onGranted(List<String> granted, boolean all) {
                                if (!all)   return;

                                // An empty description falls back to the generic new-mission
                                // title.
                                if (TextUtils.isEmpty(mTaskBean.description))
                                    TakePhotoNewActivity.setTripInfo(getTrip().getId() + "", getDefaultTeamId() + "", getContext().getString(R.string.new_mission));
                                else
                                    TakePhotoNewActivity.setTripInfo(getTrip().getId() + "", getDefaultTeamId() + "", mTaskBean.description);

                                // The listener is static on TakePhotoNewActivity and has to be set
                                // before launch, or the upload result is not delivered here. If
                                // mOnTaskDetailListener is gone by the time the result comes back,
                                // the result is dropped.
                                TakePhotoNewActivity.setOnPictureUpLoadListener(new TakePhotoNewActivity.PictureUploadListener() {
                                    @Override
                                    public void OnPictureUpLoad(boolean isSuccess, String fileUrl) {
                                        if (mOnTaskDetailListener == null) return;
                                        if (isSuccess) {
                                            checkAnswer(fileUrl, false, getFirstStoryId(true));
                                        } else {
                                            isWaitingUserAnswer=false;
                                            ToastUtil.show("上传图片失败");
                                        }
                                    }
                                });
                                TakePhotoNewActivity.launch(getContext(), 1, getTrip().getMyTripModelId(), getTrip().getSyncUpload());
                            }
                        });
                break;
            case "PHOTOHUNT"://拍照积分
                break;
            case "VOICE"://声音
                break;
            case "VIDEO"://视频

                XXPermissions.with(this)
                        .permission(Manifest.permission.CAMERA)
                        .permission(Manifest.permission.RECORD_AUDIO)
                        .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onDenied(List<String> denied, boolean never) {
                                OnPermissionCallback.super.onDenied(denied, never);
                                PopupUtils.showPermissionRefuseDialog(getActivity(), denied, never);
                            }

                            @Override
                            public void onGranted(List<String> granted, boolean all) {
                                if (!all)   return;

                                Intent intent = new Intent(mActivity, VideoRecorderActivity.class);
                                intent.putExtra("taskTitle", StringUtils.isEmpty(mTaskBean.getDescription()) ? getString(R.string.new_mission) : mTaskBean.getDescription());
                                intent.putExtra("tripStyle", 1);
                                intent.putExtra("tripLineId", getTrip().getMyTripModelId());
                                intent.putExtra("tripSyncUpload", getTrip().getSyncUpload());
                                intent.putExtra("tripId", getTrip().getId());
                                intent.putExtra("teamId", getMyTeam().getId());
                                // The recording result comes back with request code 2002.
                                startActivityForResult(intent, 2002);
                                mActivity.overridePendingTransition(R.anim.base_slide_bottom_in, R.anim.fake_anim);
                            }
                        });

                break;
            case "AR"://AR模式
            case "NEWAR"://NewAR模式
                // The permission request and the later intents need the hosting activity, so
                // without it the user is asked to go back and retry.
                if (mActivity == null) {
                    ToastUtil.show("请返回重试");
                } else {
                    XXPermissions.with(this)
                            .permission(Manifest.permission.CAMERA).permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                            .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onDenied(List<String> denied, boolean never) {
                                    OnPermissionCallback.super.onDenied(denied, never);
                                    PopupUtils.showPermissionRefuseDialog(getActivity(), denied, never);
                                }

                                @Override
                                public void onGranted(List<String> granted, boolean all) {
                                    // Unlike the other permission branches, a partial grant here
                                    // also clears the waiting flag.
                                    if (!all) {
                                        isWaitingUserAnswer=false;
                                        return;
                                    }

                                    String arInfoStr = mTaskBean.getArModel();
                                    if (StringUtils.isEmpty(arInfoStr)) {
                                        ToastUtil.show("AR信息为空");
                                        return;
                                    }

                                    try {
                                        final JSONObject json = new JSONObject(arInfoStr);

                                        final JSONArray jsonArrayAn = json.optJSONArray("androidArFiles");
                                        final JSONArray jsonArrayIo = json.optJSONArray("iosArFiles");

                                        // Each file array is stored back as its JSON text so that
                                        // Gson maps it onto a String field of ArModel. That text
                                        // is parsed again further down with new JSONArray.
                                        if (jsonArrayAn != null) json.put("androidArFiles", jsonArrayAn.toString());
                                        if (jsonArrayIo != null) json.put("iosArFiles", jsonArrayIo.toString());

                                        ArModel arModel = new Gson().fromJson(json.toString(), ArModel.class);

                                        String assetsInfoStr = arModel.getAssetsInfo();

                                        // A null value, the literal text "null" and an empty
                                        // string are all rejected as missing asset info.
                                        if (assetsInfoStr == null || "".equals(assetsInfoStr) || "null".equals(assetsInfoStr)) {
                                            ToastUtil.show("请检查AR任务");
                                            return;
                                        }

                                        //这个是最终返回给UnityPlayerActivity的数组变量
                                        ArrayList<String> resourceListTag = new ArrayList<>();

                                        String androidArFiles = arModel.getAndroidArFiles();
                                        JSONArray jsonArray = new JSONArray(androidArFiles);
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            String arFileUrl = jsonArray.get(i).toString();
                                            // Each remote URL is mapped to a path, and the JSON
                                            // order is kept for the AR player.
                                            String path = CommonUtil.getImagePath(arFileUrl, null, -1);
                                            resourceListTag.add(path);
                                        }

                                        // With no Android AR files the AR player is not opened.
                                        if (resourceListTag.size() <= 0) {
                                            ToastUtil.show("AR资源为空，请检查AR任务");
                                            return;
                                        }

                                        JSONObject arJson = new JSONObject(assetsInfoStr);
                                        String scanModelOld = arJson.optString("scanMode");
                                        // In collecting mode each known scan mode is renamed to
                                        // its Collect variant. Unknown modes are passed through
                                        // unchanged.
                                        if (isNeedModelLocation) {
                                            if ("MegaTrack".equalsIgnoreCase(scanModelOld)) {//MegaTrack
                                                arJson.put("scanMode", "MegaTrackCollect");
                                            } else if ("ImageTrack".equalsIgnoreCase(scanModelOld)) {//ImageTrack
                                                arJson.put("scanMode", "ImageTrackCollect");
                                            } else if ("SMapTrack".equalsIgnoreCase(scanModelOld)) {//SMapTrack
                                                arJson.put("scanMode", "SMapTrackCollect");
                                            } else if ("SpacePoint".equalsIgnoreCase(scanModelOld)) {//SpacePoint
                                                arJson.put("scanMode", "SpacePointCollect");
                                            } else if ("PlaneTrack".equalsIgnoreCase(scanModelOld)) {//PlaneTrack
                                                //判断是否包含 ARCore package
                                                //判断是否包含 AREngine package
                                                boolean supportARCore = MMKV.mmkvWithID("supportARInfo").decodeBool("supportARCore");
                                                boolean supportAREngine = MMKV.mmkvWithID("supportARInfo").decodeBool("supportAREngine");
                                                String scanModelNew = null;
                                                if (supportARCore) {//ARCore 采集
                                                    scanModelNew = "PlaneTrackCollect";
                                                } else if (supportAREngine) {//AREngine采集
                                                    scanModelNew = "PlaneAREngineTrackCollect";
                                                } else {//MotionTracking 采集
                                                    scanModelNew = "PlaneMotionTrackCollect";
                                                }
                                                arJson.put("scanMode", scanModelNew);
                                            } else if ("ImageMotionTrack".equalsIgnoreCase(scanModelOld)) {//ImageMotionTrack
                                                arJson.put("scanMode", "ImageMotionTrackCollect");
                                            }
                                        } else {
                                            // In browse mode only PlaneTrack is rewritten, to
                                            // match the device's tracking support. Every other
                                            // scan mode is left as it came.
                                            if ("PlaneTrack".equalsIgnoreCase(scanModelOld)) {//PlaneTrack
                                                //判断是否包含 ARCore package
                                                //判断是否包含 AREngine package
                                                boolean supportARCore = MMKV.mmkvWithID("supportARInfo").decodeBool("supportARCore");
                                                boolean supportAREngine = MMKV.mmkvWithID("supportARInfo").decodeBool("supportAREngine");
                                                String scanModelNew = null;
                                                if (supportARCore) {//ARCore 浏览
                                                    scanModelNew = "PlaneTrack";
                                                } else if (supportAREngine) {//AREngine 浏览
                                                    scanModelNew = "PlaneAREngineTrack";
                                                } else {//MotionTracking 浏览
                                                    scanModelNew = "PlaneMotionTrack";
                                                }
                                                arJson.put("scanMode", scanModelNew);
                                            }
                                        }

                                        // The trip is read again here because this callback runs
                                        // after the permission dialog. If the trip is gone by
                                        // then, the line ID falls back to 0.
                                        long lineID = 0L;
                                        if (getTrip() != null) {
                                            lineID = getTrip().getMyTripModelId();
                                        }

                                        arJson.put("lineID", lineID);//lineID
                                        arJson.put("taskID", mTaskBean.getId());//taskID
                                        // A useCapture value that is already present is kept. Only
                                        // a missing one defaults to false.
                                        if (!arJson.has("useCapture")) {
                                            arJson.put("useCapture", false);//useCapture
                                        }

                                        String assetsInfo = arJson.toString();

                                        Intent intent = new Intent(getContext(), UnityPlayerActivity.class);
                                        intent.putExtra("myTripModelId", lineID);//线路ID
                                        intent.putExtra("AR_TASK_ID", mTaskBean.getId());//任务ID
                                        intent.putExtra("USER_ID", UserInfoBean.getMyInfo().getId());//用户ID
                                        intent.putExtra("SERVER_URL", HttpRequestHelper.baseUrl);
                                        intent.putStringArrayListExtra("resourceListTag", resourceListTag);
                                        intent.putExtra("assetsInfo", assetsInfo);
                                        intent.putExtra("TRIP_STYLE", 1);
                                        // The AR result comes back with request code 100.
                                        startActivityForResult(intent, 100);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
                break;

        }
    }

    /**
     * A null argument resets every grid item and the initial views. Otherwise only the given
     * picked letter is returned to the grid.
     */
    private void updateQaSelectedViewList(TextView tv_selected) {
        if (tv_selected == null) {//重置选择
            final int adapterCount = qa_selector.getAdapter().getCount();
            for (int i = 0; i < adapterCount; i++) {
                // getChildAt indexes visible children, so this relies on every adapter position
                // having a laid-out child at the same index.
                final TextView textView = (TextView) qa_selector.getChildAt(i);
                textView.setSelected(false);
                SkinResourceLoader.setSkinBackground(textView, SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getGuessWordsUi().getSpareNormalShowIconPath());
                SkinResourceLoader.applySkinText(textView, SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getGuessWordsUi().getSpareText().getTextType(), SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getGuessWordsUi().getSpareText().getTextColor());
            }
            // The initial views are only deselected. They are not reskinned.
            for (TextView tv : initialTextViewList) {
                tv.setSelected(false);
            }
        } else {
            // Nothing happens when there is no picked letter or the view carries no tag.
            if (qaSelectedViewList == null ||
                    qaSelectedViewList.size() == 0 ||
                    tv_selected.getTag() == null) return;
            tv_selected.setSelected(false);
            qaSelectedViewList.remove(tv_selected);
            //还原gridview中的
            Adapter adapter = qa_selector.getAdapter();
            final int adapterCount = adapter.getCount();
            // The tag must hold an Integer equal to an adapter item id. Any other tag type makes
            // this cast throw.
            int selectedText = (int) tv_selected.getTag();
            for (int i = 0; i < adapterCount; i++) {
                long id = adapter.getItemId(i);
                // The item id is narrowed to int before it is compared with the tag.
                if (selectedText == (int) id) {
                    final TextView textView = (TextView) qa_selector.getChildAt(i);
                    textView.setSelected(false);
                    SkinResourceLoader.setSkinBackground(textView, SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getGuessWordsUi().getSpareNormalShowIconPath());
                    SkinResourceLoader.applySkinText(textView, SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getGuessWordsUi().getSpareText().getTextType(), SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getGuessWordsUi().getSpareText().getTextColor());
                }
            }
        }
    }
}
