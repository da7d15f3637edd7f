package cn.com.elnetor.app.itasktour.view.game.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.funbase.AsideInfo;
import cn.com.elnetor.app.itasktour.funbase.MessageTeamBean;
import cn.com.elnetor.app.itasktour.funbase.NewEquipNotifyEvent;
import cn.com.elnetor.app.itasktour.funbase.TaskBean;
import cn.com.elnetor.app.itasktour.util.LimitedQueue;
import cn.com.elnetor.app.itasktour.util.SoundEffectPlayer;
import cn.com.elnetor.app.itasktour.util.SoundManager;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.view.CommonAudioView;
import cn.com.elnetor.app.itasktour.view.DragFloatActionView;
import cn.com.elnetor.app.itasktour.view.IBeaconWaveView;
import cn.com.elnetor.app.itasktour.view.TaskDetailJzvdStd;
import cn.com.elnetor.app.itasktour.view.dialog.AsideDialog;
import cn.com.elnetor.app.itasktour.view.dialog.EquipNewDialog;
import cn.com.elnetor.app.itasktour.view.dialog.SyntheticEquipDialog;
import cn.com.elnetor.app.itasktour.view.game.DragView;
import cn.com.elnetor.app.itasktour.view.game.NumbersWheelView;
import cn.com.elnetor.app.itasktour.view.game.different.DiffItemBean;
import cn.com.elnetor.app.itasktour.view.game.different.RadioGridView;
import cn.com.elnetor.app.itasktour.view.game.listener.OnTaskDetailListener;
import cn.com.elnetor.app.itasktour.view.shapeofview.shapes.RoundRectView;
import com.blankj.utilcode.util.SPUtils;
import com.lxj.xpopup.core.BasePopupView;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

import q7.c_2;

import app.net.HttpRequestHelper;
import app.net.ApiCallback;

public class TaskDetailFragment extends BaseGameFragment implements NumbersWheelView.OnNumberChangeListener, View.OnClickListener {
    private LimitedQueue<Double> lqueue;
    private List<TextView> qaSelectedViewList;
    private List<TextView> qaUnSelectedViewList;
    private List<TextView> initialTextViewList;
    private List<DiffItemBean> diffItemBeanArrayList;

    private TextView task_detail_question;
    private RelativeLayout task_detail_gridview_layer;
    private int photohuntColumns;
    private RelativeLayout rl_top_score;

    private RadioGridView pic_selector;
    private PictureSelectorAdapter pictureSelectorAdapter;
    private GridView qa_selector;
    private ImageButton task_detail_aside;
    private ImageView task_detail_skip_btn;
    private RelativeLayout task_detail_root_rl_view;
    private LinearLayout task_detail_image_layer;
    private boolean waitingResult = false;

    private OnTaskDetailListener mOnTaskDetailListener;
    private TaskBean mTaskBean;
    private ImageView iv_ibeacon_icon, iv_pre_publish;
    private IBeaconWaveView waveView;
    private RelativeLayout answer_qa_selection_layer;
    private LinearLayout menu_layer;
    private RelativeLayout answer_qa_layer;
    private boolean isWaitingUserAnswer = false;
    private ImageView task_view_detail_score_iv;
    private ImageView task_detail_compass_btn;
    private boolean mShowTest = false;
    private TextView tv_test_answer;
    private BluetoothAdapter adapter;
    private String macAddress;
    private ImageView btn_qa_answer_submit;
    private EditText et_qa_answer;
    private TextView task_view_detail_score;
    private ImageView cover_img;
    private RelativeLayout rl;
    private NumbersWheelView numbers_wheel_view;
    private boolean clickCoverImage;
    private boolean isHasAside;
    private DragFloatActionView model_location_btn;
    private RoundRectView roundRectView;
    private RelativeLayout videoRl, ibeaconRl;
    private TaskDetailJzvdStd jz_video;
    private CommonAudioView audio_main_layout;
    private ListView selection_question_list;
    private ImageView answer_btn, tip_btn;
    private View wrong_shake_view;

    private ScrollView scrollView;
    private boolean isCommonTask;
    private List<DragView> mDragItemList;

    private boolean preAsideshowed;

    public static SoundEffectPlayer soundPoolUtil;

    private int totalMill = 2000;
    private int mill = 500;

    private Dialog dialog;
    private Dialog equipDialog;

    private boolean afterAsideShowed;
    private boolean afterAsideShowedTag;
    private boolean isSetParameters;

    private BasePopupView taskDialog;
    private TextView tv_title;

    private ImageView compass_iv;
    private RelativeLayout compass_rl;
    private boolean isNeedModelLocation;
    private boolean compassPressed;

    private long equipId; // when equip dialog showing, avoid showing equip dialog when this equip again
    private List<MessageTeamBean.ActionBean> newEquipList;

    public static double discover_diatance;

    public static int maxTime = 20 * 60;
    private int initBeaconFlag = -1;

    public TaskDetailFragment() {
        this.GAME_VIEW_TAG = "task_detail";
    }

    //RSSI=-10nlog10(d)+A
    //A为1m处的rssi值，n为衰减系数，d为距离。

    private ApiCallback nextTaskListener = new ApiCallback() {
        @Override
        public void onSuccess(String result, String apiPath, int what) {
            if (apiPath.startsWith("api/mobile/base-tasks/next")) {
                try {
                    JSONObject json = new JSONObject(result);

                    int retcode = json.optInt("code");
                    if (retcode == 0) {
                        JSONObject js = json.optJSONObject("data");
                        if (js != null) {
                            if (js.has("arModel")) {
                                js.put("arModel", js.optString("arModel"));
                            }
                            if (js.has("newARModel")) {
                                js.put("newARModel", js.optString("newARModel"));
                            }

                            TaskBean nextTask = TasktourApplication.getGson().fromJson(js.toString(), TaskBean.class);
                            nextTask.setStatus("unlock");
                            if ("STORY".equals(nextTask.type)) {
                                jumpAlonePlot(nextTask);
                                disappear();
                            } else {
                                if (mFragmentAppearListener != null) {
                                    mFragmentAppearListener.requestAppear("task_detail", false, true, nextTask);
                                }
                            }
                        } else {
                            HttpRequestHelper.getInstance().getLocationTaskScore(getTrip(), getMyTeam(), getCurrentLocationTask()
                                    .getId(), TaskDetailFragment.this);
                        }
                    } else if (retcode == 10000 || retcode == 10003
                            ) {
                        HttpRequestHelper.getInstance().getLocationTaskScore(getTrip(), getMyTeam(), getCurrentLocationTask()
                                .getId(), TaskDetailFragment.this);
                    } else if (retcode == 10005) {
                        disappear();
                        if (mFragmentAppearListener != null) {
                            new Handler().postDelayed(() -> mFragmentAppearListener.requestMapRefresh(), 100);
                        }
                    } else {
                        ToastUtil.showToast(json.optString("message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onBadNetwork(String apiPath) {

        }

        @Override
        public void onRequest(String apiPath, boolean poke, boolean hasCrossinfo) {

        }

        @Override
        public void onError(String error, String apiPath, int code) {

        }
    };

    private Runnable startScan = new Runnable() {
        @SuppressLint("MissingPermission")
        @Override
        public void run() {
            adapter.startLeScan(leScanCallback);

        }
    };
    private double ditance = 0;//记录距离
    private Handler handler = new Handler();
    private long startIBTime;
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] bytes) {
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {//运行在UI线程
                    @Override
                    public void run() {

                        if (device.getAddress().equalsIgnoreCase(macAddress)) {
                            startIBTime = System.currentTimeMillis();
                            double dis = calcDistByRSSI(rssi);
                            lqueue.offer(dis);
                            double result = 0;
                            for (double d : lqueue.getQueue()) {
                                result += d;
                            }
                            result = result / lqueue.size();
                            ditance = result;
                        }
                        if ((System.currentTimeMillis() - startIBTime) > 2 * 1000) {
                            ditance = 0;
                        }
                    }
                });
            }
        }
    };

    private void addANewEquip(MessageTeamBean.ActionBean e) {
        if (e == null) {
            return;
        }
        if (newEquipList == null) {
            newEquipList = new ArrayList<>();
        }
        if (newEquipList.contains(e)) {
            return;
        }
        newEquipList.add(e);

        if (mFragmentAppearListener != null) {
            if (getTrip() != null) {
                if (!SPUtils.getInstance("NewEquipNotifyFirst").getBoolean("NewEquipNotifyFirst")) {
                    SPUtils.getInstance("NewEquipNotify").put("NewEquipNotify" + getTrip().getId(), true);
                    c_2.c().k(new NewEquipNotifyEvent());
                    SPUtils.getInstance("NewEquipNotifyFirst").put("NewEquipNotifyFirst", true);
                }
            } else {
                SPUtils.getInstance("NewEquipNotify").put("NewEquipNotify" + getTrip().getId(),
                        false);
            }
        }
    }

    private void addDragItemList(final DragView dragView) {
        if (mDragItemList == null) {
            mDragItemList = new ArrayList<>();
        }
        if (!mDragItemList.contains(dragView)) {
            mDragItemList.add(dragView);
            dragView.setOnQqClickListener(new DragView.OnQqClickListener() {//处于隐藏状态所以要把拖拽按钮显示出来
                @Override

                public void onQqClickL() {
                    SoundManager.getInstance(mActivity).loadSound(R.raw.task_click);
                    dragView.setVisibility(View.VISIBLE);
                    resetDragItemList(dragView);
                }
            });
        }
    }

    /**
     * 根据RSSI计算距离
     */
    public static double calcDistByRSSI(int rssi) {
        /**
         * 原始距离计算公式，存在误差，我们需要进行数据处理
         */
        int iRssi = Math.abs(rssi);
        double power = (iRssi - 65) / (10 * 3.5);
        return Math.pow(10, power);
    }

    private boolean canIAnswer() {
        //仅限队长答题时，需要自己是队长
        if (getTrip() != null && getMyTeam() != null) {
            return !getTrip().getLeaderOnlyFlag() || getMyTeam().amILeader();
        } else {
            return false;
        }

    }

    private void checkAfterAside() {
        if (mTaskBean == null) {
            return;
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }

        final List<AsideInfo> after = mTaskBean.getAsideAfterInfos();
        if (after.isEmpty() || afterAsideShowed || afterAsideShowedTag) {
            checkEquipDialogShow();
        } else {
            AsideDialog asideDialog = new AsideDialog(getContext(), getTrip() == null ? 0L : getTrip().getMyTripModelId());
            asideDialog.setAsideData(after);
            asideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    checkEquipDialogShow();
                }
            });
            asideDialog.show();
            afterAsideShowed = true;
            afterAsideShowedTag = true;
            dialog = asideDialog;
        }

    }

    private void checkAnswer(String ans, boolean jump, String tempahortileId) {
        if (waitingResult) {
            return;
        }
        JSONObject json_answer = new JSONObject();
        try {
            if (getTrip() == null || getMyTeam() == null) {
                return;
            }
            TaskBean.AnswerResult result;
            if (jump) {
                result = new TaskBean.AnswerResult();
                result.status = "IGNORE";
                result.score = 0;
            } else {
                result = mTaskBean.checkAnswer(ans);
            }
            if (tempahortileId == null || "".equals(tempahortileId) || "null".equals(tempahortileId)) {
                tempahortileId = "-1";
            }
            if (result != null) {
                if (tempahortileId.contains("ra") && "ERROR".equalsIgnoreCase(result.status)) {
                    ToastUtil.showToast("答案格式错误，请返回重试");
                    return;
                }
                json_answer.put("answer", ans);
                json_answer.put("taskId", mTaskBean.id);
                json_answer.put("teamId", getDefaultTeamId());
                json_answer.put("tripId", getTrip().getId());
                json_answer.put("taskStatus", result.status);
                json_answer.put("score", result.score);
                json_answer.put("storyId", tempahortileId);
                waitingResult = true;
                HttpRequestHelper.getInstance().checkTask(getTrip(), getMyTeam(), json_answer, this);
            } else {
                ToastUtil.showToast("答案不对，或是网络出状况了。");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void checkBluetoothValid() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            //蓝牙设备无效
            new AlertDialog.Builder(mActivity).setTitle("错误").setMessage("你的设备不具备蓝牙功能!").create().show();
            return;
        }
        if (!adapter.isEnabled()) {
            new AlertDialog.Builder(mActivity).setTitle("提示").setMessage("蓝牙设备未打开,请开启此功能后重试!").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //打开蓝牙设备
                    Intent i = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                    startActivityForResult(i, 1);
                }
            }).create().show();
            return;
        }


    }

    private void checkEquipDialogShow() {
        if (getTrip() == null || getDefaultTeamId() == null || getContext() == null) {
            return;
        }
        if (newEquipList != null && newEquipList.size() > 0) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
            MessageTeamBean.ActionBean bean = newEquipList.remove(0);
            if (bean != null) {
                if (bean.compoundid != 0) {
                    SyntheticEquipDialog longReward = new SyntheticEquipDialog(getContext());
                    longReward.setTripAndTeam(getTrip(), getMyTeam());
                    longReward.setOnCancelListener(di -> onSyntheticEquipDialogCancel(di));
                    longReward.setData(bean);
                    longReward.show();
                    equipDialog = longReward;
                } else {
                    if (equipId == 0) {
                        equipId = bean.getids.get(0);
                    } else if (equipId == bean.getids.get(0)) {
                        checkEquipDialogShow();
                        return;
                    }
                    EquipNewDialog longReward = new EquipNewDialog(getContext());
                    longReward.setTripAndTeam(getTrip(), getMyTeam());
                    longReward.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            checkEquipDialogShow();
                        }
                    });
                    longReward.setData(bean);
                    longReward.show();
                    equipDialog = longReward;
                }
            }
        } else {
            isWaitingUserAnswer = false;

            if (mFragmentAppearListener != null) {
                if (mTaskBean.getIsPreTask()) {
                    mFragmentAppearListener.requestMapRefresh();
                    disappear();
                } else {
                    if (getCurrentLocationTask() == null) {
                        ToastUtil.showToast("获取点位信息错误，请返回重试");
                        return;
                    }
                    int contentMode = getCurrentLocationTask().getContentMode();
                    if (contentMode == 0 || contentMode == 1) {
                        disappear();
                    } else if (contentMode == 2 || contentMode == 3) {
                        if (getTrip() == null || getMyTeam() == null) {
                            ToastUtil.showToast("获取线路信息失败，请返回重试");
                            return;
                        }
                        HttpRequestHelper.getInstance().getNextBaseTask(getTrip(), getCurrentLocationTask().getId(), getMyTeam(), nextTaskListener);
                    }
                }
            }

        }
    }

}
