package cn.com.elnetor.app.itasktour.view.game.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.funbase.TaskBean;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.util.SoundEffectPlayer;
import cn.com.elnetor.app.itasktour.view.CommonAudioView;
import cn.com.elnetor.app.itasktour.view.IBeaconWaveView;
import cn.com.elnetor.app.itasktour.view.PopupUtils;
import cn.com.elnetor.app.itasktour.view.game.DragView;
import cn.com.elnetor.app.itasktour.view.game.NumbersWheelView;
import cn.com.elnetor.app.itasktour.view.game.different.RadioGridView;
import cn.jzvd.Jzvd;
import com.blankj.utilcode.util.x_2;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.util.XPopupUtils;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import q7.c_2;

public class TaskDetailFragment extends BaseGameFragment implements NumbersWheelView.OnNumberChangeListener, View.OnClickListener {
    private boolean isWaitingUserAnswer;

    public static SoundEffectPlayer soundPoolUtil;
    private BluetoothAdapter adapter;
    private IBeaconWaveView waveView;
    private List<DragView> mDragItemList;

    private Dialog equipDialog;

    private Dialog dialog;
    private CommonAudioView audio_main_layout;
    private RadioGridView pic_selector;
    private TaskBean mTaskBean;
    private boolean waitingResult;
    private ImageView task_detail_compass_btn;

    private int initBeaconFlag = -1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The image-capture result returns the saved image path as the answer. A cancel or missing
        // data clears the waiting flag so the user can try again.
        if (requestCode == 2002) {
            if (resultCode == Activity.RESULT_OK && null != data) {
                String imgUrl = data.getStringExtra("output_path");
                checkAnswer(imgUrl, false, getFirstStoryId(true));
            } else {
                isWaitingUserAnswer = false;
            }
        } else if (requestCode == 100) {
            // A cancelled AR screen clears the waiting flag and returns before any extras are
            // read.
            if (resultCode != Activity.RESULT_OK) {
                isWaitingUserAnswer = false;
                return;
            }
            if (data.hasExtra("UPDATE_MODEL")) {
                if (data.getBooleanExtra("UPDATE_MODEL", false)) {
                    String jsonStr = mTaskBean.getArModel();
                    if (!StringUtils.isEmpty(jsonStr)) {
                        try {
                            String msg = data.getStringExtra("updateModelMsg");
                            JSONObject msgJson = new JSONObject(msg);
                            JSONArray array = msgJson.optJSONArray("data");
                            // The model is rewritten only when the AR screen sent back at least
                            // one asset update.
                            if (array != null && array.length() > 0) { //如果有更新数据
                                JSONObject arModelJson = new JSONObject(jsonStr);
                                String assetsInfo = arModelJson.optString("assetsInfo");
                                JSONObject optJsonObject = new JSONObject(assetsInfo);
                                JSONArray assetsArray = optJsonObject.optJSONArray("assets");
                                if (assetsArray != null && assetsArray.length() > 0) {
                                    for (int i = 0; i < assetsArray.length(); i++) {
                                        // Assets are matched to updates by assetName. When several
                                        // updates share a name, each one is applied in turn, so
                                        // the last one wins.
                                        JSONObject itemJson = (JSONObject) assetsArray.get(i);
                                        String assetName = itemJson.optString("assetName");
                                        for (int j = 0; j < array.length(); j++) {
                                            JSONObject updateJson = array.getJSONObject(j);
                                            String updateName = updateJson.optString("assetName");
                                            if (updateName.equals(assetName)) {
                                                //更新item
                                                String price = updateJson.optString("position");
                                                String count = updateJson.optString("rotation");
                                                String ratio = updateJson.optString("scale");
                                                // sizeRule is only replaced where the stored
                                                // assetInfo already has one. A new key is never
                                                // added.
                                                if (updateJson.has("sizeRule") && itemJson.has("assetInfo")) {
                                                    JSONObject assetInfoJson = itemJson.optJSONObject("assetInfo");
                                                    if (assetInfoJson.has("sizeRule")) assetInfoJson.put("sizeRule", updateJson.optString("sizeRule"));
                                                }
                                                itemJson.put("position", price);
                                                itemJson.put("rotation", count);
                                                itemJson.put("scale", ratio);
                                                optJsonObject.put("assets", assetsArray);
                                                // assetsInfo is stored as a JSON string inside the
                                                // model, so it must be serialized again rather than
                                                // put as an object.
                                                arModelJson.put("assetsInfo", optJsonObject.toString());
                                                // The model is written back after every match. A
                                                // JSONException later in the loop keeps the matches
                                                // already applied.
                                                mTaskBean.setArModel(arModelJson.toString());
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (data.hasExtra("UNITY_BROKEN")) {
                ToastUtil.show(getString(R.string.unsupport_mega_ar));
            } else if (data.hasExtra("START_TIMEOUT")) {  // 启动超时刷新UI
                String assetsInfo = data.getStringExtra("assetsInfo");
                String tips = "AR启动超时，可尝试\n方法1：清除后台应用后重启APP\n方法2：前往我的-设置-清除缓存后重试\n方法3：重启设备 或 前往我的-设置-中更新ARCore（非华为设备）\n若多次尝试后仍无法正常启动，建议更换设备或跳过此任务";
                BasePopupView popupView = PopupUtils.showIconContentSinglePopup(mActivity, R.drawable.ar_not_supported_icon, tips, "我知道了", "");
                TextView leftTv = popupView.findViewById(R.id.tv_left);
                TextView rightTv = popupView.findViewById(R.id.tv_right);
                // Only the left button stays visible, so the popup has a single dismiss action.
                rightTv.setVisibility(View.GONE);
                // The button row width is min(80% of x_2.d(), 342.4dp) scaled by 155/292. For
                // example, a 900px limit gives 900 * 155 / 292 = 477px. Multiplying first avoids
                // losing the fraction.
                int screenWidth = (int) (x_2.d() * 0.8);
                int maxWidth = XPopupUtils.dp2px(mActivity, 342.4f);
                LinearLayout bottomFl = popupView.getRootView().findViewById(R.id.bottomLl);
                RelativeLayout.LayoutParams relparams = (RelativeLayout.LayoutParams) bottomFl.getLayoutParams();
                relparams.width = Math.min(screenWidth, maxWidth) * 155 / 292;
                bottomFl.setLayoutParams(relparams);
                leftTv.setOnClickListener((v) -> {
                    _lambda$onActivityResult$13(popupView, v);
                });
            } else {
                boolean result = data.getBooleanExtra("result", false);
                // AR tasks submit an empty answer string. Only the ignore flag and story id vary.
                String itemName = "";
                // ignore is forwarded only when the extra exists. Otherwise it is false.
                if (data.hasExtra("ignore")) {
                    boolean ignore = data.getBooleanExtra("ignore", false);

                    if (result) {
                        checkAnswer(itemName, ignore, getFirstStoryId(true));
                    } else {
                        isWaitingUserAnswer = false;
                    }
                } else {
                    if (result) {
                        checkAnswer(itemName, false, getFirstStoryId(true));
                    } else {
                        isWaitingUserAnswer = false;
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_top_score:
            case R.id.task_detail_question:
                // Tapping the score bar or the question clears the picture selection, but only
                // while the selector is shown.
                if (pic_selector.getVisibility() == View.VISIBLE) {
                    pic_selector.resetAllItem();
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the r call in onDestroy. Both must stay balanced.
        c_2.c().p(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (equipDialog != null && equipDialog.isShowing()) {
            // The dismiss listener is removed first so its handler does not run while the fragment
            // is being destroyed.
            equipDialog.setOnDismissListener(null);
            equipDialog.dismiss();
        }
        mTaskBean = null;
        c_2.c().r(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onError(String errorMsg, String apiPath, int errorCode) {
        super.onError(errorMsg, apiPath, errorCode);
        // Prefix match, so any variant of the check-task path counts. Clearing waitingResult
        // allows another submission.
        if (apiPath.startsWith("api/mobile/base-tasks/clientCheckTask")) {
            waitingResult = false;
            if (mTaskBean != null) {
                switch (mTaskBean.type) {
                    case "SELECTION":
                        // For SELECTION tasks, the drag items are returned to their start state
                        // after a failed check so the user can drag again.
                        if (mDragItemList == null) return;
                        for (DragView view : mDragItemList) {
                            if (view != null) view.resetDragState();
                        }
                        break;
                }
            }
        }
    }

    @Override
    public void onHelpClick(int type) {
        super.onHelpClick(type);
        if (type == 3) {
            // Help type 3 behaves exactly like tapping the compass button.
            task_detail_compass_btn.performClick();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) { //页面隐藏时音频停止
            if (audio_main_layout != null) {
                // Audio is hidden and stopped only when it can play. Showing it again follows the
                // same condition.
                if (audio_main_layout.getCanAudioPlay()) {
                    audio_main_layout.setVisibility(View.GONE);
                    audio_main_layout.stopAudio();
                }
            }
        } else { //页面显示时音频也同时显示
            if (audio_main_layout != null) {
                if (audio_main_layout.getCanAudioPlay()) audio_main_layout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onNumberChange(String result) {
        // The leader check comes before the empty check, so non-leaders see the toast even for an
        // empty value.
        if (!canIAnswer()) {
            ToastUtil.show(getString(R.string.only_leader_can_answer));
            return;
        }
        if (StringUtils.isEmpty(result)) return;
        // Only values that are keys in the task's answers are checked. Others are ignored
        // silently, and the story id comes from the matched answer.
        if (mTaskBean != null &&
                mTaskBean.getTaskAnswers() != null &&
                mTaskBean.getTaskAnswers().containsKey(result)) {
            checkAnswer(result, false, getStoryIdByAnswer(result));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Jzvd.goOnPlayOnPause();
        if (audio_main_layout != null && audio_main_layout.getCanAudioPlay()) {
            audio_main_layout.pauseAudio();
        }
        if (dialog != null && dialog.isShowing()) {
            // The listener is cleared so dismissing here does not trigger the normal dismiss
            // handling.
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks that state was saved. The field starts at -1.
        initBeaconFlag = 3;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mTaskBean == null) return;
        // Beacon scanning, the wave animation and sound only run for IB tasks.
        if (mTaskBean.type.equals("IB") && waveView != null) {
            waveView.stopImmediately();
            waveView.mIsRunning = false;
        }
        if (mTaskBean.type.equals("IB") && adapter != null) stopScan();
        if (mTaskBean.type.equals("IB") && soundPoolUtil != null) {
            // soundPoolUtil is static and shared by all instances. It is released and nulled so a
            // later use creates a new one.
            soundPoolUtil.release();
            soundPoolUtil = null;
        }
    }
}
