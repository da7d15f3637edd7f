package cn.com.elnetor.app.itasktour.view.game.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;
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

import org.greenrobot.eventbus.EventBus;

import app.net.HttpRequestHelper;
import app.net.ApiCallback;
import android.text.TextUtils;
import cn.com.elnetor.app.itasktour.funbase.LocationTaskBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.view.plot.PlotBean;
import cn.com.elnetor.app.itasktour.view.plot.PlotDialogFragment;
import cn.com.elnetor.app.itasktour.view.plot.PlotFinishOrNoPlotEvent;
import cn.com.elnetor.app.itasktour.view.plot.Story;
import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;
import java.util.Iterator;
import org.json.JSONArray;
import compass.CompassParams;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import androidx.annotation.NonNull;
import cn.com.elnetor.app.itasktour.funbase.SkinBean;
import cn.com.elnetor.app.itasktour.util.DensityUtil;
import cn.com.elnetor.app.itasktour.util.ThreadPoolUtil;
import cn.com.elnetor.app.itasktour.util.SkinResourceLoader;
import cn.com.elnetor.app.itasktour.view.PopupUtils;
import cn.com.elnetor.app.itasktour.view.game.different.ImagesUtil;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import android.Manifest;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.Adapter;
import cn.com.elnetor.app.itasktour.activity.CustomCaptureActivity;
import cn.com.elnetor.app.itasktour.activity.TakePhotoNewActivity;
import cn.com.elnetor.app.itasktour.activity.UnityPlayerActivity;
import cn.com.elnetor.app.itasktour.activity.VideoRecorderActivity;
import cn.com.elnetor.app.itasktour.funbase.ArModel;
import cn.jzvd.Jzvd;
import com.amap.api.maps.AMapUtils;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import config.AppConfig;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import cn.com.elnetor.app.itasktour.event.GameNewActivity;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.util.ImageLoader;
import cn.com.elnetor.app.itasktour.util.ViewSizeUtil;
import com.blankj.utilcode.util.ScreenUtils;
import java.util.Arrays;
import com.lxj.xpopup.interfaces.OnImageViewerLongPressListener;
import wseemann.media.FFmpegMediaMetadataRetriever;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import cn.com.elnetor.app.itasktour.util.AnimationHelper;
import anim.FlipAnimation;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import cn.com.elnetor.app.itasktour.util.ClickUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.lxj.xpopup.impl.ConfirmPopupView;
import java.lang.reflect.Field;
import android.app.Activity;
import androidx.annotation.Nullable;
import com.lxj.xpopup.util.XPopupUtils;
import cn.com.elnetor.app.itasktour.funbase.RefreshTaskEvent;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.view.scan.ScanResultBean;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import android.net.Uri;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import cn.com.elnetor.app.itasktour.funbase.BeaconFind;
import cn.com.elnetor.app.itasktour.funbase.UpdateTaskDetailAudioVideoBean;
import cn.com.elnetor.app.itasktour.funbase.WheelBean;
import cn.com.elnetor.app.itasktour.view.dialog.CamerPermissionDialog;
import cn.com.elnetor.app.itasktour.view.game.different.RatateItemView;
import java.util.Collections;

/**
 * This screen shows a task's details and its answer input: a word-slot quiz, a spot-the-difference
 * grid, or a beacon wave, chosen by the task's type and fields.
 *
 * Shows a single task and starts the flow that matches its type: scan, sign-in, photo, video or
 * AR. It also drives the beacon wave view and the word-pick answer grid.
 *
 * Task detail page that shows the question media and the answer input for each task type,
 * including beacon discovery, the number wheel and spot-the-difference.
 *
 * 任务内容和输入答案
 *
 * Task detail page of a game. It sizes the task views from one content width, applies the skin,
 * and handles the answer, skip, compass and tip buttons.
 *
 * 任务详情的Fragment
 */
public class TaskDetailFragment extends BaseGameFragment implements NumbersWheelView.OnNumberChangeListener, View.OnClickListener {
    /**
     * Recent beacon distance estimates. updateView builds it for IB tasks with the argument
     * totalMill / mill, that is 2000 / 500 = 4, and leScanCallback averages whatever it holds into
     * ditance after each offer from the configured device.
     */
    private LimitedQueue<Double> lqueue;
    /**
     * Answer slots that now hold a picked character, in the order they were filled. The delete
     * button always clears the last element, and the answer counts as complete when this list is
     * as long as qaUnSelectedViewList.
     */
    private List<TextView> qaSelectedViewList;

    /**
     * Every answer slot made visible for the current word-slot task, filled or empty.
     * setQASelection fills it with as many slots as the first answer key has code points, and
     * isFinishQASelectionAnswer scans it in order for the first empty slot.
     */
    private List<TextView> qaUnSelectedViewList;
    /**
     * 填空题选择的的答案List
     */
    private List<TextView> initialTextViewList;

    /**
     * Tiles cut from the DIFF image by ImagesUtil.createInitBitmaps on a pool thread in
     * setTypeDiff, handed to pictureSelectorAdapter, and cleared in disappearAnimation.
     */
    private List<DiffItemBean> diffItemBeanArrayList;

    private TextView task_detail_question;
    private RelativeLayout task_detail_gridview_layer;
    /**
     * Column count of the DIFF grid, copied from mTaskBean.latticeType in updateView;
     * PictureSelectorAdapter divides the content width by it to get the square tile size.
     */
    private int photohuntColumns;

    private RelativeLayout rl_top_score;
    //PicSelector
    private RadioGridView pic_selector;
    /**
     * Built in setTypeDiff together with diffItemBeanArrayList, so it is non-null whenever that
     * list is non-null, which disappearAnimation relies on before calling notifyDataSetChanged.
     */
    private PictureSelectorAdapter pictureSelectorAdapter;
    /**
     * Grid of shuffled single characters for SELECTIONQA tasks; its adapter's item ids are plain
     * positions, which is what the slots store as tags.
     */
    private GridView qa_selector;
    private ImageButton task_detail_aside;
    private ImageView task_detail_skip_btn;

    // region 界面

    private RelativeLayout task_detail_root_rl_view;

    // 显示所有信息的容器
    private LinearLayout task_detail_image_layer;
    /**
     * Submission guard. checkAnswer and checkSelectionAnswer return at once while it is true, so a
     * second tap cannot send a second checkTask; it is set just before the request goes out and
     * cleared in onSuccess for check replies and in onError for the clientCheckTask path.
     */
    private boolean waitingResult = false;

    /**
     * Only read in two places: onSuccess calls onTimerStart on it after a check reply, and the
     * picture upload callback ignores uploads while it is null.
     */
    private OnTaskDetailListener mOnTaskDetailListener;

    /**
     * Task on screen. Set by setParameters, setTask and so through startNextTask, and set to null
     * in onDestroy; most methods dereference it without a null check, so they must run only while
     * a task is set.
     */
    private TaskBean mTaskBean;
    private ImageView iv_ibeacon_icon, iv_pre_publish;
    private IBeaconWaveView waveView;//雷达相关

    // 按钮区域
    private RelativeLayout answer_qa_selection_layer;
    private LinearLayout menu_layer;

    private RelativeLayout answer_qa_layer;
    private boolean isWaitingUserAnswer = false; //是否在等待用户作答
    private ImageView task_view_detail_score_iv;
    private ImageView task_detail_compass_btn;
    /**
     * When true, iv_pre_publish is shown in setTask and tv_test_answer is shown for normal teams
     * in updateView.
     */
    private boolean mShowTest = false;

    private TextView tv_test_answer;

    //---------发现-------------
    private BluetoothAdapter adapter;
    /**
     * MAC of the beacon to find, the text before the first underscore of the first qaList answer;
     * scan results are matched against it ignoring case.
     */
    private String macAddress;

    private ImageView btn_qa_answer_submit;   //答题提交按钮
    private EditText et_qa_answer;
    private TextView task_view_detail_score;
    private ImageView cover_img;
    private RelativeLayout rl;
    private NumbersWheelView numbers_wheel_view;
    /**
     * Set once the cover image has been tapped; for IB tasks updateView then starts the beacon
     * view even when an aside exists.
     */
    private boolean clickCoverImage;
    /**
     * Whether the current task has pre-asides; for IB tasks the beacon view starts right away only
     * when this is false, otherwise after the aside closes.
     */
    private boolean isHasAside;
    private DragFloatActionView model_location_btn;
    private RoundRectView roundRectView;
    private RelativeLayout videoRl, ibeaconRl;
    private TaskDetailJzvdStd jz_video;
    private CommonAudioView audio_main_layout;
    private ListView selection_question_list;
    private ImageView answer_btn, tip_btn;
    /**
     * Overlay made visible only while the shake animation runs, from its start callback to its end
     * callback.
     */
    private View wrong_shake_view;

    private ScrollView scrollView;

    /**
     * 是否普通任务
     */
    private boolean isCommonTask;
    /**
     * DragView rows of the SELECTION list, registered once each as TextSelectorAdapter binds them,
     * and reset as a group after a wrong answer or a failed check request.
     */
    private List<DragView> mDragItemList;

    private boolean preAsideshowed;//引言是否展示过

    /**
     * Static, so one player is shared by every instance; updateView creates it for IB tasks and
     * onStop releases it and sets it back to null.
     */
    public static SoundEffectPlayer soundPoolUtil;
    /**
     * totalMill / mill gives the size argument of lqueue: 2000 / 500 = 4.
     */
    private int totalMill = 2000;
    private int mill = 500;

    /**
     * Single slot for the aside or similar dialog currently shown; code that opens a new one first
     * dismisses and clears the one held here, and lifecycle methods remove its dismiss listener
     * before dismissing it so no chained action runs.
     */
    private Dialog dialog;

    /**
     * Last reward dialog shown by checkEquipDialogShow; onDestroy dismisses it if it is still on
     * screen.
     */
    private Dialog equipDialog;


    /**
     * Cleared in setTask every time a task is set, so after-asides may show again for a re-set
     * task unless afterAsideShowedTag is also set.
     */
    private boolean afterAsideShowed;
    /**
     * Cleared only in setParameters; once checkAfterAside shows the after-asides this stays true
     * until new parameters arrive, even across setTask calls.
     */
    private boolean afterAsideShowedTag;
    private boolean isSetParameters;//是够设置过参数

    /**
     * Result popup from showAnswerResultDialog; while it is showing, further calls to
     * showAnswerResultDialog return without opening another.
     */
    private BasePopupView taskDialog;

    // 最上面的任务描述
    private TextView tv_title;

    /**
     * Guide hand over the compass button; tapping it acts as a compass click, and its end margin
     * is placed in visibleAllAnswerViews by which neighbouring buttons are visible.
     */
    private ImageView compass_iv;

    private RelativeLayout compass_rl;
    private boolean isNeedModelLocation;

    /**
     * Set once the compass is used for the current task, so visibleAllAnswerViews shows the button
     * at once instead of after a 500 ms pulse; setParameters and afterDisappear clear it.
     */
    private boolean compassPressed;

    private long equipId; // when equip dialog showing, avoid showing equip dialog when this equip again
    /**
     * First-in, first-out queue of reward actions; addANewEquip appends without duplicates and
     * checkEquipDialogShow removes from the front.
     */
    private List<MessageTeamBean.ActionBean> newEquipList;

    /**
     * Static distance threshold parsed after the underscore of the beacon answer; while ditance is
     * at or below it the wave keeps its default speed of 1200.
     */
    public static double discover_diatance;

    public static int maxTime = 20 * 60;

    /**
     * -1 until onSaveInstanceState sets it to 3; for IB tasks updateView then starts the beacon
     * view once the pre-aside has been shown.
     */
    private int initBeaconFlag = -1;

    /**
     * The tag set here is the same "task_detail" string nextTaskListener passes to requestAppear
     * to show the next task.
     */
    public TaskDetailFragment() {
        this.GAME_VIEW_TAG = "task_detail";
    }

    //RSSI=-10nlog10(d)+A
    //A为1m处的rssi值，n为衰减系数，d为距离。

    private ApiCallback nextTaskListener = new ApiCallback() {
        // Handles replies to getNextBaseTask only. Code 0 with data shows the next task; code 0
        // without data, or code 10000 or 10003, asks for the location task score, whose reply in
        // onSuccess closes the page and refreshes the map.
        @Override
        public void onSuccess(String result, String apiPath, int what) {
            // Other paths that reach this callback are ignored.
            if (apiPath.startsWith("api/mobile/base-tasks/next")) {
                try {
                    JSONObject json = new JSONObject(result);

                    // A missing code reads as 0 through optInt, the success case.
                    int retcode = json.optInt("code");
                    if (retcode == 0) {
                        JSONObject js = json.optJSONObject("data");
                        if (js != null) {
                            // optString turns a nested JSON object into its text form, so Gson can
                            // bind arModel and newARModel to the task's string fields.
                            if (js.has("arModel")) {
                                js.put("arModel", js.optString("arModel"));
                            }
                            if (js.has("newARModel")) {
                                js.put("newARModel", js.optString("newARModel"));
                            }

                            TaskBean nextTask = TasktourApplication.getGson().fromJson(js.toString(), TaskBean.class);
                            // A fetched next task is marked unlocked before it is shown.
                            nextTask.setStatus("unlock");
                            // STORY tasks have no answer page: the first right-answer story is
                            // played as a plot and this page closes. Any other type reopens
                            // task_detail with the new task.
                            if ("STORY".equals(nextTask.type)) {
                                jumpAlonePlot(nextTask);
                                disappear();
                            } else {
                                if (mFragmentAppearListener != null) {
                                    mFragmentAppearListener.requestAppear("task_detail", false, true, nextTask);
                                }
                            }
                        } else {
                            // Data missing with code 0 is handled like the 10000 and 10003 codes
                            // below.
                            HttpRequestHelper.getInstance().getLocationTaskScore(getTrip(), getMyTeam(), getCurrentLocationTask()
                                    .getId(), TaskDetailFragment.this);
                        }
                    } else if (retcode == 10000 || retcode == 10003
                            ) {
                        HttpRequestHelper.getInstance().getLocationTaskScore(getTrip(), getMyTeam(), getCurrentLocationTask()
                                .getId(), TaskDetailFragment.this);
                    } else if (retcode == 10005) {
                        // Code 10005 closes the page and refreshes the map 100 ms later, on the
                        // main thread where this Handler was created.
                        disappear();
                        if (mFragmentAppearListener != null) {
                            new Handler().postDelayed(() -> mFragmentAppearListener.requestMapRefresh(), 100);
                        }
                    } else {
                        // Any other code shows the server's message text.
                        ToastUtil.showToast(json.optString("message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Network failures and error replies of the next-task request are ignored; the page stays
        // as it is.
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

    /**
     * Posted on handler by updateView and by onActivityResult after Bluetooth is enabled; stopScan
     * stops the scan with the same callback instance, which LE scanning needs to find it.
     */
    private Runnable startScan = new Runnable() {
        @SuppressLint("MissingPermission")
        @Override
        public void run() {
            // adapter must be non-null here; checkBluetoothValid sets it before the post in
            // updateView.
            adapter.startLeScan(leScanCallback);

        }
    };
    /**
     * Mean of the recent distance estimates for macAddress, or 0 when no matching result has come
     * for more than two seconds; read by the wave setup and getDistance.
     */
    private double ditance = 0;//记录距离
    private Handler handler = new Handler();
    /**
     * Time of the last scan result from macAddress; 0 until one arrives.
     */
    private long startIBTime;
    /**
     * Each result is handed to the UI thread, so lqueue and ditance are changed only on that
     * thread.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] bytes) {
            // Results that arrive while the fragment is detached from its activity are dropped.
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {//运行在UI线程
                    @Override
                    public void run() {

                        // Example: with estimates 1.0, 2.0 and 3.0 in the queue the mean is 2.0.
                        // The queue holds at least the value just offered, so the size is never 0
                        // here.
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
                        // Checked on every result, from any device, so the staleness reset still
                        // happens while the target beacon is silent but others are heard.
                        if ((System.currentTimeMillis() - startIBTime) > 2 * 1000) {
                            ditance = 0;
                        }
                    }
                });
            }
        }
    };

    /**
     * Queues a reward for checkEquipDialogShow. Null and duplicate actions, by equals, are
     * ignored.
     */
    private void addANewEquip(MessageTeamBean.ActionBean e) {
        if (e == null) {
            return;
        }
        // The queue is created on first use.
        if (newEquipList == null) {
            newEquipList = new ArrayList<>();
        }
        if (newEquipList.contains(e)) {
            return;
        }
        newEquipList.add(e);

        // Nothing beyond queueing happens while no appear listener is set.
        if (mFragmentAppearListener != null) {
            if (getTrip() != null) {
                // The first-time flag lives in its own preference file and is not keyed by trip,
                // so the per-trip notify flag and NewEquipNotifyEvent are posted only for the
                // first reward ever seen on the device.
                if (!SPUtils.getInstance("NewEquipNotifyFirst").getBoolean("NewEquipNotifyFirst")) {
                    SPUtils.getInstance("NewEquipNotify").put("NewEquipNotify" + getTrip().getId(), true);
                    EventBus.getDefault().post(new NewEquipNotifyEvent());
                    SPUtils.getInstance("NewEquipNotifyFirst").put("NewEquipNotifyFirst", true);
                }
            } else if (getTrip() != null) {
                SPUtils.getInstance("NewEquipNotify").put("NewEquipNotify" + getTrip().getId(),
                        false);
            }
        }
    }

    /**
     * Called for every bind in TextSelectorAdapter; contains stops a recycled row from being added
     * twice or wired twice.
     */
    private void addDragItemList(final DragView dragView) {
        if (mDragItemList == null) {
            mDragItemList = new ArrayList<>();
        }
        if (!mDragItemList.contains(dragView)) {
            mDragItemList.add(dragView);
            // Tapping a row makes it visible and resets every other row, so at most one row stays
            // dragged.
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
        // (|rssi| - 65) / 35 as the power of ten, the formula above with A = -65 and n = 3.5.
        // Examples: rssi -65 gives 10^0 = 1.0, -100 gives 10^1 = 10.0, -58 gives 10^-0.2 ≈ 0.63.
        // The divisor 10 * 3.5 is a double, so the division keeps its fraction.
        double power = (iRssi - 65) / (10 * 3.5);
        return Math.pow(10, power);
    }

    /**
     * False while the trip or team is missing; otherwise true unless the trip is leader-only and
     * this user is not the leader.
     */
    private boolean canIAnswer() {
        //仅限队长答题时，需要自己是队长
        if (getTrip() != null && getMyTeam() != null) {
            // Example: leader-only flag false gives true for everyone; flag true gives true only
            // when amILeader.
            return !getTrip().getLeaderOnlyFlag() || getMyTeam().amILeader();
        } else {
            return false;
        }

    }

    /**
     * Shows the after-asides once, then moves on to reward dialogs. getAsideAfterInfos must return
     * a list, since isEmpty is called on it.
     */
    private void checkAfterAside() {
        if (mTaskBean == null) {
            return;
        }

        // Any dialog in the shared slot is closed before the after-aside takes its place.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }

        final List<AsideInfo> after = mTaskBean.getAsideAfterInfos();
        // An empty list or an earlier showing skips straight to the reward dialogs.
        if (after.isEmpty() || afterAsideShowed || afterAsideShowedTag) {
            checkEquipDialogShow();
        } else {
            // A missing trip falls back to line id 0.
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

    /**
     * Builds and sends one answer. jump true means a skip: the result is IGNORE with score 0 and
     * the answer is not graded; otherwise mTaskBean.checkAnswer(ans) supplies status and score. It
     * returns silently while a check is pending or when trip or team is missing.
     */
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
            // Skips never reach the local grading, so any answer text is sent as given.
            if (jump) {
                result = new TaskBean.AnswerResult();
                result.status = "IGNORE";
                result.score = 0;
            } else {
                // A null result from the task means no request is sent and the toast at the end is
                // shown.
                result = mTaskBean.checkAnswer(ans);
            }
            // null, an empty string and the text "null" all become "-1", the value the server gets
            // when no story applies.
            if (tempahortileId == null || "".equals(tempahortileId) || "null".equals(tempahortileId)) {
                tempahortileId = "-1";
            }
            if (result != null) {
                // An id containing "ra" comes from the right-answer story list; paired with an
                // ERROR grade it stops the submit with a toast.
                if (tempahortileId.contains("ra") && "ERROR".equalsIgnoreCase(result.status)) {
                    ToastUtil.showToast("答案格式错误，请返回重试");
                    return;
                }
                // The server receives the local status and score, not only the raw answer.
                json_answer.put("answer", ans);
                json_answer.put("taskId", mTaskBean.id);
                json_answer.put("teamId", getDefaultTeamId());
                json_answer.put("tripId", getTrip().getId());
                json_answer.put("taskStatus", result.status);
                json_answer.put("score", result.score);
                json_answer.put("storyId", tempahortileId);
                // Set only once the request is certain to go out, so early returns above never
                // leave the guard stuck.
                waitingResult = true;
                HttpRequestHelper.getInstance().checkTask(getTrip(), getMyTeam(), json_answer, this);
            } else {
                ToastUtil.showToast("答案不对，或是网络出状况了。");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores the default adapter in the field. With no adapter it shows an error and leaves the
     * field null; with Bluetooth off it asks the user, and the enable request uses code 1, which
     * onActivityResult answers by starting the scan.
     */
    private void checkBluetoothValid() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter means the device has no Bluetooth.
        if (adapter == null) {
            //蓝牙设备无效
            new AlertDialog.Builder(mActivity).setTitle("错误").setMessage("你的设备不具备蓝牙功能!").create().show();
            return;
        }
        // Enabled adapters fall through with nothing more to do.
        if (!adapter.isEnabled()) {
            new AlertDialog.Builder(mActivity).setTitle("提示").setMessage("蓝牙设备未打开,请开启此功能后重试!").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //打开蓝牙设备
                    Intent i = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                    // Request code 1 is matched in onActivityResult.
                    startActivityForResult(i, 1);
                }
            }).create().show();
            return;
        }


    }

    /**
     * Shows queued rewards one at a time; each dialog's cancel listener calls this method again,
     * so the queue drains one dialog per cancel. With the queue empty it ends the task: pre-tasks
     * refresh the map and close, content modes 0 and 1 close, and modes 2 and 3 fetch the next
     * base task.
     */
    private void checkEquipDialogShow() {
        if (getTrip() == null || getDefaultTeamId() == null || getContext() == null) {
            return;
        }
        // Any dialog in the shared slot is closed before a reward dialog opens.
        if (newEquipList != null && newEquipList.size() > 0) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
            // Removing from the front keeps rewards in arrival order.
            MessageTeamBean.ActionBean bean = newEquipList.remove(0);
            if (bean != null) {
                // A non-zero compoundid selects the synthetic reward dialog, which skips the
                // equipId check below.
                if (bean.compoundid != 0) {
                    SyntheticEquipDialog longReward = new SyntheticEquipDialog(getContext());
                    longReward.setTripAndTeam(getTrip(), getMyTeam());
                    longReward.setOnCancelListener(di -> onSyntheticEquipDialogCancel(di));
                    longReward.setData(bean);
                    longReward.show();
                    equipDialog = longReward;
                } else {
                    // equipId holds the first reward id shown; a later bean whose first id equals
                    // it is skipped by recursing to the next queued one. Example: equipId 0 and
                    // ids [7] shows it and stores 7; a next bean with ids [7] is skipped. getids
                    // must not be empty.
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
            // The answer attempt is over once no reward is left.
            isWaitingUserAnswer = false;

            if (mFragmentAppearListener != null) {
                // Pre-tasks return to a refreshed map instead of following content modes.
                if (mTaskBean.getIsPreTask()) {
                    mFragmentAppearListener.requestMapRefresh();
                    disappear();
                } else {
                    if (getCurrentLocationTask() == null) {
                        ToastUtil.showToast("获取点位信息错误，请返回重试");
                        return;
                    }
                    // Content modes other than 0 to 3 leave the page open.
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

    public static TaskDetailFragment newInstance() {
        return new TaskDetailFragment();
    }

    /**
     * Resets the drag state of every SELECTION row, used after a wrong answer.
     */
    private void clearDragItemList() {
        if (mDragItemList == null) return;
        Iterator<DragView> it = mDragItemList.iterator();
        while (it.hasNext()) {
            DragView dragView = it.next();
            dragView.resetDragState();
        }
    }

    /**
     * Resets every row except the given one, compared by identity.
     */
    private void resetDragItemList(DragView notResetDragView) {
        if (mDragItemList == null) return;
        Iterator<DragView> it = mDragItemList.iterator();
        while (it.hasNext()) {
            DragView dragView = it.next();
            // Identity comparison, so only the exact tapped row is spared.
            if (dragView != notResetDragView) {
                dragView.resetDragState();
            }
        }
    }

    /**
     * Hides the guide, records that the compass was used for this trip model, then opens the
     * compass page toward the task's coordinates. getTrip() is dereferenced before any check, so a
     * trip must be set.
     */
    private void clickCompassBtn() {
        SoundManager.getInstance(getContext()).loadSound(R.raw.task_click);
        compassPressed = true;
        compass_iv.clearAnimation();
        compass_rl.setVisibility(View.GONE);
        // The key carries the trip model id, so visibleAllAnswerViews skips the guide for every
        // later task of the same line.
        MMKV.mmkvWithID("tip")
                .encode("USER_HELP_TASK_COMPASS_" + getTrip().getMyTripModelId(), true);
        if (mFragmentAppearListener != null) {
            if (mTaskBean == null) {
                ToastUtil.show("请返回重新获取数据");
                return;
            }
            // A zero latitude or longitude counts as no location; the same rule hides the button
            // in visibleAllAnswerViews.
            if (mTaskBean.laititude == 0 || mTaskBean.longtitude == 0) {
                //latitude = 0 or longtitude = 0
                mFragmentAppearListener.onRequestAutoHideDialog(getString(R.string.compass_is_unable));
                return;
            }
            // The title comes from the current location task when there is one; the description
            // falls back to the new-mission string when empty.
            CompassParams params = new CompassParams();
            params.myLocation = getMyGps();
            params.targetLocation = new LatLng(mTaskBean.laititude, mTaskBean.longtitude);
            if (getCurrentLocationTask() != null) {
                params.title = getCurrentLocationTask().getTitle();
            }
            if (StringUtils.isEmpty(mTaskBean.getDescription())) {
                params.description = getString(R.string.new_mission);
            } else {
                params.description = mTaskBean.getDescription();
            }
            mFragmentAppearListener.requestAppear("task_compass", true, false, params);
        }
    }

    /**
     * Returns the storyId of the qaList entry whose answer equals the given text exactly; with no
     * match, the first wrong-answer story id. Example: entries "42" and "7", answer "7" gives the
     * second entry's storyId, answer "8" gives the first Wa id. A parse error returns null.
     */
    private String getStoryIdByAnswer(String answer) {
        String qaData = mTaskBean.getAnswer();
        String storyId = null;
        try {
            // optJSONArray gives null when qaList is absent, which falls through to the fallback.
            JSONArray jsonArray = new JSONObject(qaData).optJSONArray("qaList");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    // optString turns a missing storyId into "", not null, so a matched entry
                    // without one returns "" and skips the fallback.
                    if (answer.equals(jsonObject.optString("answer"))) {
                        storyId = jsonObject.optString("storyId");
                        break;
                    }
                }
            }
            // Reached only when no entry matched.
            if (storyId == null) {
                storyId = getFirstStoryId(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return storyId;
    }

    /**
     * First story id of the right-answer list (isRa true) or the wrong-answer list; null when
     * story info is null, "null", empty, or the chosen list is empty.
     */
    private String getFirstStoryId(boolean isRa) {
        String storyId = null;
        String dataSource = mTaskBean.getStoryInfo();
        Gson mGson = new Gson();
        if (dataSource != null && !"null".equals(dataSource) && !"".equals(dataSource)) {
            PlotBean plotBean = mGson.fromJson(dataSource, PlotBean.class);
            // The flag alone picks the list; nothing checks the id text.
            if (isRa) {
                List<PlotBean.Ra> ra = plotBean.getRa();
                if (ra != null && ra.size() > 0) {
                    storyId = ra.get(0).getStoryId();
                }
            } else {
                List<PlotBean.Wa> wa = plotBean.getWa();
                if (wa != null && wa.size() > 0) {
                    storyId = wa.get(0).getStoryId();
                }
            }
        }
        return storyId;
    }

    /**
     * Finds the stories of one story id, searching the right-answer list when the id contains "ra"
     * and the wrong-answer list otherwise; null when nothing matches.
     */
    private List<Story.Storys> getStoryList(String answerStoryId) {
        List<Story.Storys> dataList = null;
        if (answerStoryId != null && !"".equals(answerStoryId) && !"null".equals(answerStoryId)) {
            String dataSource = mTaskBean.getStoryInfo();
            Gson mGson = new Gson();
            if (dataSource != null && !"null".equals(dataSource) && !"".equals(dataSource)) {
                // The "ra" text inside the id decides which list is searched.
                boolean isRa = answerStoryId.contains("ra");
                PlotBean plotBean = mGson.fromJson(dataSource, PlotBean.class);
                if (isRa) {
                    List<PlotBean.Ra> ra = plotBean.getRa();
                    if (ra != null && ra.size() > 0) {
                        for (PlotBean.Ra ra1 : ra) {
                            if (ra1.getStoryId().equals(answerStoryId)) {
                                dataList = ra1.getStorys();
                                break;
                            }
                        }
                    }
                } else {
                    List<PlotBean.Wa> wa = plotBean.getWa();
                    if (wa != null && wa.size() > 0) {
                        for (PlotBean.Wa wa1 : wa) {
                            if (wa1.getStoryId().equals(answerStoryId)) {
                                dataList = wa1.getStorys();
                                break;
                            }
                        }
                    }
                }
            }
        }
        return dataList;
    }

    /**
     * Whether the result popup should appear for a story. Without a usable id the first entry of
     * the chosen list decides; with an id only the matching entry does; no story info or no match
     * gives false.
     */
    private boolean isShowAlert(boolean isRa, String storyId) {
        boolean isShowAlert = false;
        String dataSource = mTaskBean.getStoryInfo();
        if (dataSource != null && !"null".equals(dataSource) && !"".equals(dataSource)) {
            Gson mGson = new Gson();
            PlotBean plotBean = mGson.fromJson(dataSource, PlotBean.class);
            // null, "null" and empty ids all count as no id.
            boolean hasStoryId = storyId != null && !"null".equals(storyId) && !"".equals(storyId);
            if (isRa) {
                List<PlotBean.Ra> ra = plotBean.getRa();
                if (ra != null && ra.size() > 0) {
                    for (PlotBean.Ra ra1 : ra) {
                        // With no id the loop returns on its first pass, so only the first entry
                        // is read.
                        if (!hasStoryId) {
                            return ra1.isShowAlert();
                        } else if (ra1.getStoryId().equals(storyId)) {
                            isShowAlert = ra1.isShowAlert();
                            break;
                        }
                    }
                }
            } else {
                List<PlotBean.Wa> wa = plotBean.getWa();
                if (wa != null && wa.size() > 0) {
                    for (PlotBean.Wa wa1 : wa) {
                        if (!hasStoryId) {
                            return wa1.isShowAlert();
                        } else if (wa1.getStoryId().equals(storyId)) {
                            isShowAlert = wa1.isShowAlert();
                            break;
                        }
                    }
                }
            }
        }
        return isShowAlert;
    }

    /**
     * Plays the stories of storyId in a PlotDialogFragment, or, when zeroToFinish is true and
     * there is nothing to play, calls plotFinishOrNoPlot(1) directly so the task flow still moves
     * on. With zeroToFinish false and no story, the page simply stays. Any exception is printed
     * and swallowed.
     */
    private void checkPlotInfo(boolean zeroToFinish, String storyId) {
        String storyInfo = mTaskBean.getStoryInfo();
        // A null story id or missing listener counts as nothing to play.
        if (storyInfo == null || "null".equals(storyInfo) || "".equals(storyInfo) || storyId == null || mFragmentAppearListener == null) {
            if (zeroToFinish) {
                plotFinishOrNoPlot(new PlotFinishOrNoPlotEvent(1));
            }
            return;
        }
        try {
            Gson mGson = new Gson();
            PlotBean plotBean = mGson.fromJson(storyInfo, PlotBean.class);
            List<PlotBean.Ra> ra = plotBean.getRa();
            List<PlotBean.Wa> wa = plotBean.getWa();
            boolean isRa = false;
            List<Story.Storys> storys = null;
            // Both lists are searched; a right-answer match found below replaces a wrong-answer
            // one.
            if (wa != null && wa.size() > 0) {
                for (PlotBean.Wa wa2 : wa) {
                    if (wa2.getStoryId().equals(storyId)) {
                        storys = wa2.getStorys();
                        break;
                    }
                }
            }
            // a matching right-answer story takes precedence over a wrong-answer one
            if (ra != null && ra.size() > 0) {
                for (PlotBean.Ra ra2 : ra) {
                    if (ra2.getStoryId().equals(storyId)) {
                        isRa = true;
                        storys = ra2.getStorys();
                        break;
                    }
                }
            }
            // An empty story list is handled like no match.
            if (storys != null && storys.size() > 0) {
                // Only one plot dialog at a time: an open one makes this call a no-op.
                if (isShowPlotDialog()) {
                    return;
                }
                // With no current location task, as for pre-tasks, the location is looked up on
                // the trip by the task's own location id.
                LocationTaskBean locationTaskBean = getCurrentLocationTask();
                if (locationTaskBean == null) {
                    long locationId = mTaskBean.getMyLocationTaskId();
                    locationTaskBean = getTrip().findLocationById(locationId);
                }
                // The shared dialog slot is cleared so an aside does not stay under the plot.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }

                // Same call as in jumpAlonePlot except for the int after storyId, 1 here and 2
                // there.
                PlotDialogFragment plotFragment = PlotDialogFragment.newInstance(storys, getTrip(), getMyTeam(),
                        locationTaskBean, mTaskBean, storyId, 1, 1,
                        isRa, mFragmentAppearListener, getParentFragmentManager());

                // The show is posted, so it runs on a later pass of the main loop after the
                // current callback returns.
                Handler h = new Handler();
                h.post(() -> showCheckPlotDialog(plotFragment));
            } else if (zeroToFinish) {
                plotFinishOrNoPlot(new PlotFinishOrNoPlotEvent(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when a fragment with tag PlotDialogFragment, the tag both show methods use, is
     * added and visible.
     */
    private boolean isShowPlotDialog() {
        PlotDialogFragment fragment
                = (PlotDialogFragment) getParentFragmentManager().findFragmentByTag("PlotDialogFragment");
        if (fragment == null) {
            return false;
        } else {
            if (fragment.isAdded() && fragment.isVisible()) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Plays the first right-answer story of a STORY task fetched by nextTaskListener; nothing is
     * shown when that list is empty. storyInfo must be valid JSON for Gson.
     */
    private void jumpAlonePlot(TaskBean taskBean) {
        String storyInfo = taskBean.getStoryInfo();
        Gson mGson = new Gson();
        PlotBean plotBean = mGson.fromJson(storyInfo, PlotBean.class);
        List<PlotBean.Ra> ra = plotBean.getRa();
        // Only the first Ra entry is ever played here.
        if (ra != null && ra.size() > 0) {
            List<Story.Storys> storys = ra.get(0).getStorys();
            String storyId = ra.get(0).getStoryId();
            PlotDialogFragment f = PlotDialogFragment.newInstance(storys, getTrip(), getMyTeam(),
                    getCurrentLocationTask(), taskBean, storyId, 2,
                    1, true, mFragmentAppearListener, getParentFragmentManager());
            Handler h = new Handler();
            h.post(() -> showAlonePlotDialog(f));
        }
    }

    /**
     * Grades a SELECTION row from the stored qaList instead of TaskBean.checkAnswer: status is
     * CORRECT when the entry's storyId starts with "ra", ERROR otherwise, and score is the entry's
     * score parsed as an int.
     */
    private void checkSelectionAnswer(String answerId, String storyId, int canClickPosition) {
        if (waitingResult) {
            return;
        }
        if (getTrip() == null || getMyTeam() == null) return;
        try {
            // A missing qaList sends nothing.
            JSONArray jsonArray = new JSONObject(mTaskBean.getAnswer()).optJSONArray("qaList");
            if (jsonArray != null) {
                // Rows map to qaList entries counted from the end of four slots. Example: 4
                // entries, position 2 gives index 2; 3 entries, position 1 gives 1 - 1 = 0, and
                // position 0 gives -1, which getJSONObject rejects with a JSONException caught
                // below, so nothing is sent.
                JSONObject jsonObject = jsonArray.getJSONObject(canClickPosition - (4 - jsonArray.length()));
                String qaId = jsonObject.optString("storyId", "");
                String score = jsonObject.optString("score", "");
                TaskBean.AnswerResult result = new TaskBean.AnswerResult();
                // The "ra" prefix of the entry's story id is the only test of correctness.
                if (qaId.startsWith("ra")) {
                    result.status = "CORRECT";
                } else {
                    result.status = "ERROR";
                }
                // score must be digits; optString gives "" when absent.
                result.score = Integer.parseInt(score);
                JSONObject jsonObject2 = new JSONObject();
                jsonObject2.put("answer", answerId);
                jsonObject2.put("taskId", mTaskBean.id);
                jsonObject2.put("teamId", getDefaultTeamId());
                jsonObject2.put("tripId", getTrip().getId());
                jsonObject2.put("taskStatus", result.status);
                jsonObject2.put("score", result.score);
                // Same "-1" rule for missing story ids as checkAnswer.
                jsonObject2.put("storyId", storyId == null || "".equals(storyId) || "null".equals(storyId) ? "-1" : storyId);
                waitingResult = true;
                HttpRequestHelper.getInstance().checkTask(getTrip(), getMyTeam(), jsonObject2, this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the filled slot whose tag matches the tapped grid cell's tag, the grid position
     * stored when the character was placed, and drops it from the selected list.
     */
    private void removeSelectedWord(TextView clickView) {
        Iterator<TextView> it = qaSelectedViewList.iterator();
        while (it.hasNext()) {
            TextView tv = it.next();
            // Empty slots and untagged views never match.
            if (!tv.getText().toString().isEmpty()
                    && tv.getTag() != null
                    && clickView.getTag() != null
                    && tv.getTag().equals(clickView.getTag())) {
                tv.setText("");
                tv.setSelected(false);
                // The loop breaks right after removing, so the iterator is never advanced over the
                // changed list, which would throw ConcurrentModificationException.
                qaSelectedViewList.remove(tv);
                break;
            }
        }
    }

    /**
     * Puts a picked character into the first empty slot in slot order and tags slot and grid cell
     * with the grid position. Returns true when every slot is filled. Example: three slots, three
     * picks fill them in order and the third returns 3 == 3, true; a pick with no empty slot
     * returns true at once.
     */
    private boolean isFinishQASelectionAnswer(String text, TextView clickView, int position) {
        Iterator<TextView> it = qaUnSelectedViewList.iterator();
        TextView emptyView = null;
        while (it.hasNext()) {
            TextView tv = it.next();
            // Slots are filled strictly left to right, so after a clear the next pick refills the
            // leftmost gap.
            if (tv.getText().toString().isEmpty()) {
                emptyView = tv;
                emptyView.setText(text);
                emptyView.setTag(position);
                clickView.setTag(position);
                break;
            }
        }
        // No empty slot found: the answer is already complete.
        if (emptyView == null) return true;
        if (!qaSelectedViewList.contains(emptyView)) {
            emptyView.setSelected(true);
            qaSelectedViewList.add(emptyView);
        }
        // Completion is counted by list sizes, not by reading slot texts.
        return qaUnSelectedViewList.size() == qaSelectedViewList.size();
    }

    /**
     * Empties every slot and removes it from the selected list while leaving it visible, used
     * after a wrong SELECTIONQA answer together with updateQaSelectedViewList(null).
     */
    private void resetQASelection() {
        if (qaUnSelectedViewList != null && qaSelectedViewList != null) {
            Iterator<TextView> it = qaUnSelectedViewList.iterator();
            while (it.hasNext()) {
                TextView tv = it.next();
                tv.setVisibility(View.VISIBLE);
                tv.setText("");
                qaSelectedViewList.remove(tv);
            }
        }
    }

    /**
     * Posted when a finish action needs no popup; zeroToFinish decides whether a missing story
     * still ends the task.
     */
    private void finishWithoutAlert(boolean zeroToFinish, String storyId) {
        checkPlotInfo(zeroToFinish, storyId);
    }

    private void readStoryWithoutAlert(boolean zeroToFinish, String storyId) {
        checkPlotInfo(zeroToFinish, storyId);
    }

    /**
     * zeroToFinish false: when the failure has no story the page stays open for another try.
     */
    private void afterTaskFailDialog(String storyId) {
        checkPlotInfo(false, storyId);
    }

    /**
     * Runs a wrong-sign-in story; zeroToFinish false keeps the page open when there is none.
     */
    private void finishDelayedAnswer(String storyId) {
        checkPlotInfo(false, storyId);
    }

    /**
     * Used for a wrong answer without a popup; zeroToFinish false keeps the page open when no
     * story matches.
     */
    private void onAnswerErrorDialog(String storyId) {
        checkPlotInfo(false, storyId);
    }

    private void pauseAudio() {
        if (audio_main_layout != null) {
            audio_main_layout.pauseAudio();
        }
    }

    /**
     * Starts the wave and shows the beacon area; called when no aside blocks it or after the
     * pre-aside closes.
     */
    private void initIbeacon() {
        startCircleScaleAnimation();
        ibeaconRl.setVisibility(View.VISIBLE);
    }

    /**
     * Wires the free-text answer. Focus is refused to users who may not answer, and the submit
     * button checks leadership, the rate limit and an empty answer before checkAnswer.
     */
    private void initQA() {
        et_qa_answer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Clearing focus on gain keeps non-leaders from typing at all.
                if (v.equals(et_qa_answer) && hasFocus && !canIAnswer()) {
                    ToastUtil.show(getString(R.string.only_leader_can_answer));
                    et_qa_answer.clearFocus();
                }
            }
        });
        btn_qa_answer_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundManager.getInstance(mActivity).loadSound(R.raw.task_click);
                if (!canIAnswer()) {
                    ToastUtil.show(getString(R.string.only_leader_can_answer));
                    return;
                }
                // A false result from CommonUtil.isFastClick(1000) is treated as a click too soon
                // after the last one.
                if (!CommonUtil.isFastClick(1000)) {
                    ToastUtil.show(getString(R.string.click_too_frequently));
                    return;
                }

                String answer = et_qa_answer.getText().toString().trim();
                if (TextUtils.isEmpty(answer)) {
                    ToastUtil.show("请输入您的答案");
                    return;
                }
                // The story id is looked up from the raw answer before local grading, so a
                // matching qaList entry picks its own story.
                checkAnswer(answer, false, getStoryIdByAnswer(answer));
            }
        });
    }

    private void onCompassClick(View view) {
        clickCompassBtn();
    }

    /**
     * Records the tip a second time with answer "2", where the tip button's first request sends
     * "1"; the reply comes back through onSuccess under the recordTips path.
     */
    private void onTipConfirmClick(BasePopupView dialog, View v) {
        JSONObject jsonObject = new JSONObject();
        try {
            // mTaskBean and getTrip() must be set when the popup button is tapped.
            jsonObject.put("answer", "2");
            jsonObject.put("taskId", mTaskBean.id);
            jsonObject.put("teamId", getDefaultTeamId());
            jsonObject.put("tripId", getTrip().getId());
            HttpRequestHelper.getInstance().recordTips(jsonObject, false, this);
            dialog.dismiss();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static helpers used as click handlers; each only closes its popup.
     */
    private static void onConfirmDialogClick(BasePopupView dialog, View v) {
        dialog.dismiss();
    }

    private static void dismissResultPopupClick(BasePopupView dialog, View v) {
        dialog.dismiss();
    }

    private static void onTipCancelClick(BasePopupView dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Cancelling a synthetic reward dialog shows the next queued reward or finishes the task.
     */
    private void onSyntheticEquipDialogCancel(DialogInterface dialogInterface) {
        checkEquipDialogShow();
    }

    /**
     * Both show methods use the same tag that isShowPlotDialog looks up.
     */
    private void showCheckPlotDialog(PlotDialogFragment plotFragment) {
        plotFragment.show(getParentFragmentManager(), "PlotDialogFragment");
    }

    private void showAlonePlotDialog(PlotDialogFragment plotFragment) {
        plotFragment.show(getParentFragmentManager(), "PlotDialogFragment");
    }

    /**
     * Posted 500 ms after a check reply with finished constraints; mFragmentAppearListener must
     * still be set then.
     */
    private void onLocationTaskFinishDelayed() {
        mFragmentAppearListener.requestMapRefresh();
    }

    /**
     * Runs 200 ms after the shake starts and opens the fail popup with the story of the wrong
     * answer.
     */
    private void onAnswerErrorShake(int score, String storyId) {
        showAnswerResultDialog(false, score, UserInfoBean.getMyInfo().firstName
                , false, storyId, null, false);
    }

    /**
     * Fills the test-answer text with each answer key and its score, one per line. Example:
     * answers {"abc": 10} give the header line followed by "abc : 10". Media, AR and sign-in tasks
     * show nothing.
     */
    private void showAnswer()
    {
        // These types have no typed answer to reveal.
        if ("PICTURE".equals(mTaskBean.type)
                || "VIDEO".equals(mTaskBean.type)
                || "AR".equals(mTaskBean.type)
                || "NEWAR".equals(mTaskBean.type)
                || "SIGNIN".equals(mTaskBean.type)) {
            tv_test_answer.setVisibility(View.GONE);
            tv_test_answer.setText("");
        } else {
            // Entries with an empty key or a null score are left out.
            if (mTaskBean.getTaskAnswers() != null && mTaskBean.getTaskAnswers().size() > 0) {
                String s = "答案 : 分数\n";
                for (Map.Entry<String, ?> entry : mTaskBean.getTaskAnswers().entrySet()) {
                    if (!StringUtils.isEmpty(entry.getKey()) && entry.getValue() != null) {
                        String str = entry.getKey() + " : " + entry.getValue() + "\n";
                        s += str;
                    }
                }
                if (tv_test_answer != null) {
                    tv_test_answer.setVisibility(View.VISIBLE);
                    tv_test_answer.setText(s);
                }

            } else {
                if (tv_test_answer != null){
                    tv_test_answer.setVisibility(View.GONE);
                    tv_test_answer.setText("");
                }
            }
        }
    }

    /**
     * Sets the task and rebuilds the view. Setting the same task id again drops queued rewards,
     * and afterAsideShowed is cleared every time. A null task only updates iv_pre_publish.
     */
    private void setTask(TaskBean taskBean)
    {
        // The test badge follows mShowTest even when the task is null.
        if (iv_pre_publish != null) {
            iv_pre_publish.setVisibility(mShowTest ? View.VISIBLE : View.GONE);
        }
        if (taskBean == null) return;
        // Ids are compared with equals, so boxed ids with the same value match.
        if (mTaskBean != null && mTaskBean.getId().equals(taskBean.getId())) {
            if (newEquipList != null) {
                newEquipList.clear();
            }
        }
        // The new task must be in place before updateView reads it.
        mTaskBean = taskBean;
        afterAsideShowed = false;
        updateView();
    }

    /**
     * Gives a view a press effect: down shrinks it to 0.9, up or cancel restores it, and a move
     * outside its drawing rect restores it early. Returning false leaves clicks to the view's own
     * handlers.
     */
    private void setCanZoomView(View targetView)
    {
        if (targetView != null) {
            targetView.setOnTouchListener(new View.OnTouchListener()
            {
                // cancelled marks that a move already restored the size, so the following up skips
                // a second restore and resets the flag.
                boolean cancelled;
                Rect rect = new Rect();

                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:
                            scaleTo(v, 0.9F);
                            break;

                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            // After an early restore the flag is only cleared.
                            if (!cancelled) {
                                scaleTo(v, 1F);
                            } else {
                                cancelled = false;
                            }
                            break;

                        case MotionEvent.ACTION_MOVE:
                            // The drawing rect is read on the first move and cached for the life
                            // of the listener.
                            if (rect.isEmpty()) {
                                v.getDrawingRect(rect);
                            }
                            if (!rect.contains((int) event.getX(), (int) event.getY())) {
                                scaleTo(v, 1F);
                                cancelled = true;
                            }
                            break;
                    }
                    // false lets the view still receive its click.
                    return false;
                }

            });
        }

    }

    /**
     * Scales both axes by the same factor around the view's pivot.
     */
    private void scaleTo(View view, float scale)
    {
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    /**
     * Builds a four-state underline for a slot from skin images under the app's external "skin"
     * folder, in a subfolder named by the stored skin id.
     */
    private void setBgDrawable(@NonNull TextView textView, String pressedBgPath, String focusedBgPath, String disableBgPath,
                               String defaultBgPath)
    {
        MMKV mmkv = MMKV.mmkvWithID("skin");
        // decodeInt gives 0 when no skin id has been stored, so that folder is used.
        int skinType = mmkv.decodeInt("skinId");
        // Each path is the skin folder plus "/UI_config" plus the given path joined with no added
        // separator.
        BitmapDrawable pressedBgDrawable = new BitmapDrawable(BitmapFactory.decodeFile(mActivity.getExternalFilesDir("skin").getPath() + "/" + skinType + "/UI_config" + pressedBgPath));
        BitmapDrawable focusedBgDrawable = new BitmapDrawable(BitmapFactory.decodeFile(mActivity.getExternalFilesDir("skin").getPath() + "/" + skinType + "/UI_config" + focusedBgPath));
        BitmapDrawable disableBgDrawable = new BitmapDrawable(BitmapFactory.decodeFile(mActivity.getExternalFilesDir("skin").getPath() + "/" + skinType + "/UI_config" + disableBgPath));
        BitmapDrawable defaultBgDrawable = new BitmapDrawable(BitmapFactory.decodeFile(mActivity.getExternalFilesDir("skin").getPath() + "/" + skinType + "/UI_config" + defaultBgPath));
        // A StateListDrawable uses the first entry whose states all match, so pressed and selected
        // come before focused and disabled, and the empty state set comes last as the default.
        final StateListDrawable bgStateListDrawable = new StateListDrawable();
        bgStateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedBgDrawable);
        bgStateListDrawable.addState(new int[]{android.R.attr.state_selected}, pressedBgDrawable);
        bgStateListDrawable.addState(new int[]{android.R.attr.state_focused}, focusedBgDrawable);
        bgStateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, disableBgDrawable);
        bgStateListDrawable.addState(new int[]{}, defaultBgDrawable);
        // setCompoundDrawables draws with the bounds already set on the drawable, so they are
        // fixed here at 40dp by 2dp.
        bgStateListDrawable.setBounds(0, 0, DensityUtil.dp2px(mActivity, 40.0F), DensityUtil.dp2px(mActivity, 2.0F));
        textView.setCompoundDrawables(null, null, null, bgStateListDrawable);
    }


    /**
     * Restarts the wave with a speed from ditance. At or below discover_diatance it stays 1200.
     * Above it the quadratic gives, for example, distance 5 → 939, distance 10 → 1200, distance 20
     * → 158, and it turns negative past about 20.7.
     */
    private void setIbeaconWave()
    {
        long speed = 1200;
        // The quadratic peaks at distance 10, where it equals the default 1200.
        if (ditance > discover_diatance) {
            // wave speed follows a quadratic fit of the distance
            speed = (long) ((0.15876718034152437 +
                    0.2082465639316951 * ditance -
                    0.010412328196584757 * ditance * ditance) * 1000);
        }
        // Speed and duration get the same value.
        waveView.setSpeed((int) speed);
        waveView.setDuration(speed);
        waveView.start();

        ibeaconRl.setVisibility(View.VISIBLE);
    }

    /**
     * Sets up the word-slot task: the characters of qaSelection go shuffled into qa_selector, the
     * answer slots are skinned, and as many slots are shown as the first answer key has code
     * points. Either input missing shows a toast and leaves the layer hidden.
     */
    private void setQASelection()
    {

        // qaSelection supplies the grid characters; it must not be empty.
        if (StringUtils.isEmpty(mTaskBean.qaSelection)) {
            ToastUtil.show(getString(R.string.qaSelection_content_empty));
            return;
        }

        if (mTaskBean.getTaskAnswers() == null || mTaskBean.getTaskAnswers().size() == 0) {
            ToastUtil.show(getString(R.string.qaSelection_answer_empty));

            return;
        }
        // The layer is shown before the slots are built.
        answer_qa_selection_layer.setVisibility(View.VISIBLE);
        qa_selector.setAdapter(new QaSelectorAdapter(mTaskBean.qaSelection));
        // The lists are created once and cleared on each later call, so a new task starts with no
        // leftover slots.
        if (qaUnSelectedViewList == null || qaSelectedViewList == null) {
            qaUnSelectedViewList = new ArrayList<>();
            qaSelectedViewList = new ArrayList<>();
            initialTextViewList = new ArrayList<>();
        }
        qaUnSelectedViewList.clear();
        qaSelectedViewList.clear();
        initialTextViewList.clear();
        initialTextViewList.add((TextView) rootView.findViewById(R.id.answer_text1));
        initialTextViewList.add((TextView) rootView.findViewById(R.id.answer_text2));
        initialTextViewList.add((TextView) rootView.findViewById(R.id.answer_text3));
        initialTextViewList.add((TextView) rootView.findViewById(R.id.answer_text4));
        initialTextViewList.add((TextView) rootView.findViewById(R.id.answer_text5));

        // All five slots get the same skin: the select image for pressed, focused and disabled,
        // the unselect image as default.
        SkinBean skinBean = SkinResourceLoader.loadSkinConfig();

        setBgDrawable((TextView) rootView.findViewById(R.id.answer_text1), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getUnSelectShowIconPath());
        setBgDrawable((TextView) rootView.findViewById(R.id.answer_text2), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getUnSelectShowIconPath());
        setBgDrawable((TextView) rootView.findViewById(R.id.answer_text3), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getUnSelectShowIconPath());
        setBgDrawable((TextView) rootView.findViewById(R.id.answer_text4), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getUnSelectShowIconPath());
        setBgDrawable((TextView) rootView.findViewById(R.id.answer_text5), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getUnSelectShowIconPath());

        SkinResourceLoader.applySkinText((TextView) rootView.findViewById(R.id.answer_text1),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextType(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextColor());
        SkinResourceLoader.applySkinText((TextView) rootView.findViewById(R.id.answer_text2),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextType(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextColor());
        SkinResourceLoader.applySkinText((TextView) rootView.findViewById(R.id.answer_text3),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextType(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextColor());
        SkinResourceLoader.applySkinText((TextView) rootView.findViewById(R.id.answer_text4),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextType(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextColor());
        SkinResourceLoader.applySkinText((TextView) rootView.findViewById(R.id.answer_text5),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextType(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextColor());
        SkinResourceLoader.setSkinImage((ImageView) rootView.findViewById(R.id.deleteIv), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getDeleteIconPath());
        // Every slot is hidden and emptied first; only the first length slots are shown again
        // below.
        for (int i = 0; i < initialTextViewList.size(); i++) {
            final TextView indexText = initialTextViewList.get(i);
            indexText.setText("");
            indexText.setVisibility(View.GONE);
        }

        // answer length is taken from the first answer key
        int length = 0;
        for (Iterator<String> iterator = mTaskBean.getTaskAnswers().keySet().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            // Code points count characters outside the Basic Multilingual Plane once. Example: a
            // three-character key gives slots 1 to 3; only five slot views exist.
            length = key.codePointCount(0, key.length());
            break;
        }
        // Slots join qaUnSelectedViewList in order, which sets the fill order.
        for (int i = 0; i < length; i++) {
            final TextView indexText = initialTextViewList.get(i);
            indexText.setVisibility(View.VISIBLE);
            qaUnSelectedViewList.add(indexText);
        }


        // Tapping a filled slot empties it, and updateQaSelectedViewList un-highlights the grid
        // cell it came from.
        for (final TextView textView : qaUnSelectedViewList) {
            textView.setVisibility(View.VISIBLE);
            textView.setText("");
            textView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    textView.setText("");
                    updateQaSelectedViewList(textView);
                }
            });
        }
        // Delete clears the most recently filled slot, since that is the last element of
        // qaSelectedViewList.
        rootView.findViewById(R.id.deleteIv).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (qaSelectedViewList.size() > 0) {
                    TextView textView = qaSelectedViewList.get(qaSelectedViewList.size() - 1);
                    textView.setText("");
                    updateQaSelectedViewList(textView);
                }
            }
        });

    }


    /**
     * Shows or hides the spot-the-difference grid. When shown, the image is fetched and cut into
     * latticeType by latticeType tiles on a pool thread; an item click that is checked submits its
     * 1-based position. The grid stays empty when img is null or latticeType is 0.
     */
    private void setTypeDiff(boolean isShow)
    {
        if (isShow) {
            cover_img.setVisibility(View.GONE);
            task_detail_gridview_layer.setVisibility(View.VISIBLE);
            rl_top_score.setBackgroundResource(R.drawable.common_circle_4_top_history_bg);
            // These returns leave the grid layer visible but empty.
            if (mTaskBean.img == null) return;
            if (mTaskBean.latticeType == 0) return;
            // Glide's submit().get() blocks, so the fetch and cutting run on a pool thread.
            ThreadPoolUtil.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    try {
                        // A failed fetch ends in one of the two catch blocks below with no grid.
                        Bitmap bitmap = CommonUtil.drawableToBitmap(com.bumptech.glide.Glide.with(getContext())
                                .load(CommonUtil.getImagePath(mTaskBean.img, null, -1)).submit().get());


                        // A null tile list stops here with no adapter set.
                        diffItemBeanArrayList = ImagesUtil.createInitBitmaps(mTaskBean.latticeType, bitmap, getContext());
                        if (diffItemBeanArrayList == null) return;
                        pictureSelectorAdapter = new PictureSelectorAdapter(diffItemBeanArrayList);
                        // Adapter and columns are applied on the grid's own thread 100 ms later,
                        // replacing the placeholder background with transparent.
                        pic_selector.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                pic_selector.setBackgroundResource(R.color.transparent);
                                pic_selector.setNumColumns(photohuntColumns);
                                pic_selector.setAdapter(pictureSelectorAdapter);
                            }
                        }, 100);

                        // The second argument tells the grid whether this user may answer.
                        pic_selector.setOnRadioItemClickListener(new RadioGridView.OnRadioItemClickListener()
                        {
                            @Override
                            public void onItemClick(boolean isCheck, int index)
                            {
                                if (!canIAnswer()) {
                                    ToastUtil.show(getString(R.string.only_leader_can_answer));
                                    return;
                                }
                                // Unchecking an item sends nothing. Example: checking the third
                                // tile, index 2, submits "3".
                                if (isCheck) {
                                    if (!CommonUtil.isFastClick(1000)) {
                                        ToastUtil.show(getString(R.string.click_too_frequently));
                                        return;
                                    }
                                    // The story id is looked up by the same 1-based answer text.
                                    checkAnswer(String.valueOf(index + 1), false, getStoryIdByAnswer(String.valueOf(index + 1)));

                                }
                            }
                        }, canIAnswer());


                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // Hidden case only hides the grid layer; the score bar gets the same background in
            // both branches.
            task_detail_gridview_layer.setVisibility(View.GONE);
            rl_top_score.setBackgroundResource(R.drawable.common_circle_4_top_history_bg);

        }

    }

    /**
     * Tells the user the task is disabled and must be skipped; only the right button remains, and
     * it only closes the popup.
     */
    private void showConfirmDialog()
    {
        BasePopupView dialog = PopupUtils.showContentCopyBtn(mActivity, "",
                "该任务已经停用,请跳过该任务!", 165, 68);
        TextView leftBtn = (TextView) dialog.findViewById(R.id.tv_left);
        TextView rightBtn = (TextView) dialog.findViewById(R.id.tv_right);
        leftBtn.setVisibility(View.GONE);
        rightBtn.setText("知道了");
        rightBtn.setOnClickListener((View v) -> onConfirmDialogClick(dialog, v));

    }

    /**
     * Plays the shake animation on the whole page and shows the overlay while it runs.
     */
    private void shake()
    {
        Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim);
        shake.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                wrong_shake_view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                wrong_shake_view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
        });
        // The animation is applied to rootView, so every view on the page shakes.
        rootView.startAnimation(shake);

    }

    /**
     * Sets up and starts the beacon wave from 10dp to 200dp with a fill colour. Speed follows the
     * same quadratic as setIbeaconWave, with 1200 at or below discover_diatance. A wave already
     * running is left as it is.
     */
    private void startCircleScaleAnimation() {
        if (getContext() == null) return;
        double radius = ditance;
        long drt = 1200;
        // Same threshold and coefficients as setIbeaconWave, written in a different term order.
        if (radius > discover_diatance) {
            drt = (long) ((-0.010412328196584757 * radius * radius + radius * 0.2082465639316951 + 0.15876718034152437) * 1000);
        }
        // Radii are given in dp and converted to pixels for this context.
        waveView.setInitialRadius(DensityUtil.dp2px(getContext(), 10));
        waveView.setMaxRadius(DensityUtil.dp2px(getContext(), 200));
        waveView.setColor(Color.parseColor("#35A58D"));
        waveView.setCenterColor(Color.parseColor("#35A58D"));
        waveView.setStyle(Paint.Style.FILL);
        waveView.setSpeed((int) drt);
        waveView.setDuration(drt);
        // mIsRunning guards against restarting; onStop clears it so the next start runs.
        if (!waveView.mIsRunning) {
            waveView.start();
        }

    }

    /**
     * Stops playable audio and pauses the video through Jzvd; used before asides and result
     * popups.
     */
    private void stopAudioVideo(){
        if (audio_main_layout != null) {
            if (audio_main_layout.getCanAudioPlay()) {
                audio_main_layout.stopAudio();
            }
        }

        // goOnPlayOnPause is static and acts on Jzvd's current player.
        if(jz_video != null){
            Jzvd.goOnPlayOnPause();
        }
    }

    /**
     * Stops the scan started by startScan, using the same callback; adapter must be non-null.
     */
    @SuppressLint("MissingPermission")
    private void stopScan() {
        adapter.stopLeScan(leScanCallback);
    }

    /**
     * 进行各任务的具体操作。
     */
    private void toDoTask() {
        // The guard below returns before any capture when trip, context, team or team id is
        // missing.
        SoundManager.getInstance(getContext()).loadSound(R.raw.task_click);
        // getDefaultTeamId is checked as well as the team, since answers are sent with it.
        if (getTrip() == null || getContext() == null || getMyTeam() == null || getDefaultTeamId() == null)
            return;
        // 非组长答题时应该被提示无法答题
        if (!canIAnswer()) {
            ToastUtil.show(getString(R.string.only_leader_can_answer));
            return;
        }
        // Set before the type switch; each capture, scan or sign-in path clears it again when its
        // attempt ends.
        isWaitingUserAnswer=true;
        switch (mTaskBean.type) {
            // QR: once every asked permission is granted, opens the scanner with this class's
            // simple name as SOURCE; scanResultEvent accepts only results carrying that source.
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
                                // Partial grants do nothing.
                                if (!all) return;

                                Intent openCameraIntent = new Intent(mActivity, CustomCaptureActivity.class);
                                // The scanner reports back through EventBus, not onActivityResult.
                                openCameraIntent.putExtra("SOURCE", TaskDetailFragment.class.getSimpleName());
                                startActivity(openCameraIntent);
                                mActivity.overridePendingTransition(R.anim.base_slide_bottom_in, R.anim.fake_anim);
                            }
                        });
                break;
            case "ENDDING":
                break;
            // SIGNIN: with range checking on, signs in only within the radius from the task's
            // stored point; with it off every tap submits a sign-in.
            case "SIGNIN":
                // 签到任务判断
                String signinStr = mTaskBean.getSignInTask();
                if (signinStr == null || "null".equals(signinStr) || "".equals(signinStr)) {
                    // 签到信息有误
                    ToastUtil.show("签到信息错误");
                    return;
                }
                // 计算签到成功半径
                if (AppConfig.getInstance().checkLocationRange) {
                    try {
                        JSONObject j = new JSONObject(signinStr);
                        double taskLat = j.optDouble("latitude");
                        double taskLon = j.optDouble("longitude");
                        int sinInRadius = j.optInt("radius");
                        // A zero coordinate means no usable sign-in point.
                        if (taskLat == 0 || taskLon == 0) {
                            ToastUtil.show("签到坐标错误");
                            return;
                        }

                        // calculateLineDistance gives metres. Example: radius 100 and 80 m away
                        // succeeds with the first right-answer story; 150 m away fails and uses
                        // the first wrong-answer story.
                        int distance = (int) AMapUtils.calculateLineDistance(getMyGps(), new LatLng(taskLat, taskLon));
                        if (distance <= sinInRadius) {//签到成功
                            String firstStoryId = getFirstStoryId(true);
                            checkAnswer("", false, firstStoryId);
                        } else {//签到失败
                            // A failed sign-in is never sent to the server; it only shows the
                            // failure popup or plays the story.
                            String firstStoryId = getFirstStoryId(false);
                            if (isShowAlert(false, firstStoryId)) {
                                shake();
                                showAnswerResultDialog(false, mTaskBean.getTopScore(), UserInfoBean.getMyInfo().firstName, false, firstStoryId, null, false);
                            } else {
                                new Handler().postDelayed(() -> finishDelayedAnswer(firstStoryId), 0);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Range check off: always a success.
                    String firstFragmentId = getFirstStoryId(true);
                    checkAnswer("", false, firstFragmentId);
                }
                break;
            // PICTURE: after all three permissions, sets the photo page's trip info and a static
            // upload listener, then launches it; an uploaded file URL is submitted as the answer.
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

                                // The caption falls back to the new-mission string when the
                                // description is empty.
                                if (TextUtils.isEmpty(mTaskBean.description))
                                    TakePhotoNewActivity.setTripInfo(getTrip().getId() + "", getDefaultTeamId() + "", getContext().getString(R.string.new_mission));
                                else
                                    TakePhotoNewActivity.setTripInfo(getTrip().getId() + "", getDefaultTeamId() + "", mTaskBean.description);

                                // The listener is static on TakePhotoNewActivity, so
                                // afterDisappear clears it.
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
                                // The 1 passed here matches the trip style 1 given to the video
                                // and AR pages.
                                TakePhotoNewActivity.launch(getContext(), 1, getTrip().getMyTripModelId(), getTrip().getSyncUpload());
                            }
                        });
                break;
            case "PHOTOHUNT"://拍照积分
                break;
            case "VOICE"://声音
                break;
            // VIDEO: the recording comes back through request code 2002 with its path in
            // "output_path".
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
                                // Request code 2002 is matched in onActivityResult.
                                startActivityForResult(intent, 2002);
                                mActivity.overridePendingTransition(R.anim.base_slide_bottom_in, R.anim.fake_anim);
                            }
                        });

                break;
            // AR and NEWAR share one path that builds the Unity launch from the task's arModel
            // JSON.
            case "AR"://AR模式
            case "NEWAR"://NewAR模式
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
                                    // A partial grant ends the attempt.
                                    if (!all) {
                                        isWaitingUserAnswer=false;
                                        return;
                                    }

                                    // An empty arModel stops with a toast.
                                    String arInfoStr = mTaskBean.getArModel();
                                    if (StringUtils.isEmpty(arInfoStr)) {
                                        ToastUtil.show("AR信息为空");
                                        return;
                                    }

                                    try {
                                        final JSONObject json = new JSONObject(arInfoStr);

                                        // The file arrays are stored back as strings so Gson can
                                        // bind them to string fields of ArModel; androidArFiles is
                                        // parsed back into an array below.
                                        final JSONArray jsonArrayAn = json.optJSONArray("androidArFiles");
                                        final JSONArray jsonArrayIo = json.optJSONArray("iosArFiles");

                                        // Absent arrays are left out, so the later JSONArray parse
                                        // needs androidArFiles to be present.
                                        if (jsonArrayAn != null) json.put("androidArFiles", jsonArrayAn.toString());
                                        if (jsonArrayIo != null) json.put("iosArFiles", jsonArrayIo.toString());

                                        // assetsInfo must be non-empty for the launch to go on.
                                        ArModel arModel = new Gson().fromJson(json.toString(), ArModel.class);

                                        String assetsInfoStr = arModel.getAssetsInfo();

                                        if (assetsInfoStr == null || "".equals(assetsInfoStr) || "null".equals(assetsInfoStr)) {
                                            ToastUtil.show("请检查AR任务");
                                            return;
                                        }

                                        //这个是最终返回给UnityPlayerActivity的数组变量
                                        ArrayList<String> resourceListTag = new ArrayList<>();

                                        // Each Android AR file URL is turned into a path by
                                        // getImagePath and passed to Unity in order.
                                        String androidArFiles = arModel.getAndroidArFiles();
                                        JSONArray jsonArray = new JSONArray(androidArFiles);
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            String arFileUrl = jsonArray.get(i).toString();
                                            String path = CommonUtil.getImagePath(arFileUrl, null, -1);
                                            resourceListTag.add(path);
                                        }

                                        // No files means nothing to load, so the launch stops.
                                        if (resourceListTag.size() <= 0) {
                                            ToastUtil.show("AR资源为空，请检查AR任务");
                                            return;
                                        }

                                        // The scan mode is rewritten. In model-location mode each
                                        // known mode gets its Collect variant, PlaneTrack by the
                                        // stored ARCore and AREngine support flags. Example:
                                        // PlaneTrack with no ARCore and AREngine present becomes
                                        // PlaneAREngineTrackCollect. Unknown modes stay as they
                                        // are.
                                        JSONObject arJson = new JSONObject(assetsInfoStr);
                                        String scanModelOld = arJson.optString("scanMode");
                                        // isNeedModelLocation is true only when the model location
                                        // button started this.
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
                                            // Browsing mode rewrites only PlaneTrack, to the
                                            // variant the device's stored support flags allow.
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

                                        // Line id 0 is sent when there is no trip.
                                        long lineID = 0L;
                                        if (getTrip() != null) {
                                            lineID = getTrip().getMyTripModelId();
                                        }

                                        // The line and task ids go inside assetsInfo as well as in
                                        // the intent extras.
                                        arJson.put("lineID", lineID);//lineID
                                        arJson.put("taskID", mTaskBean.getId());//taskID
                                        // An existing useCapture value is kept; only a missing one
                                        // becomes false.
                                        if (!arJson.has("useCapture")) {
                                            arJson.put("useCapture", false);//useCapture
                                        }

                                        String assetsInfo = arJson.toString();

                                        // Unity gets the user id and the server base URL along
                                        // with the task data.
                                        Intent intent = new Intent(getContext(), UnityPlayerActivity.class);
                                        intent.putExtra("myTripModelId", lineID);//线路ID
                                        intent.putExtra("AR_TASK_ID", mTaskBean.getId());//任务ID
                                        intent.putExtra("USER_ID", UserInfoBean.getMyInfo().getId());//用户ID
                                        intent.putExtra("SERVER_URL", HttpRequestHelper.baseUrl);
                                        intent.putStringArrayListExtra("resourceListTag", resourceListTag);
                                        intent.putExtra("assetsInfo", assetsInfo);
                                        intent.putExtra("TRIP_STYLE", 1);
                                        // Request code 100 is matched in onActivityResult.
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
     * With null, resets every grid cell to the spare look and deselects all slots. With a slot,
     * deselects it, removes it from the selected list, and restores the grid cell whose position
     * equals the slot's tag.
     */
    private void updateQaSelectedViewList(TextView tv_selected) {
        if (tv_selected == null) {//重置选择
            // getChildAt(i) is relative to the first visible cell, so this maps position i to cell
            // i while the grid is scrolled to the top.
            final int adapterCount = qa_selector.getAdapter().getCount();
            for (int i = 0; i < adapterCount; i++) {
                // Every child is cast to TextView, the view type QaSelectorAdapter creates.
                final TextView textView = (TextView) qa_selector.getChildAt(i);
                textView.setSelected(false);
                SkinResourceLoader.setSkinBackground(textView, SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getGuessWordsUi().getSpareNormalShowIconPath());
                SkinResourceLoader.applySkinText(textView, SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getGuessWordsUi().getSpareText().getTextType(), SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getGuessWordsUi().getSpareText().getTextColor());
            }
            for (TextView tv : initialTextViewList) {
                tv.setSelected(false);
            }
        } else {
            // Nothing is done for a slot that was never filled, since it has no tag.
            if (qaSelectedViewList == null ||
                    qaSelectedViewList.size() == 0 ||
                    tv_selected.getTag() == null) return;
            tv_selected.setSelected(false);
            qaSelectedViewList.remove(tv_selected);
            //还原gridview中的
            Adapter adapter = qa_selector.getAdapter();
            final int adapterCount = adapter.getCount();
            // The tag holds the grid position stored in isFinishQASelectionAnswer.
            int selectedText = (int) tv_selected.getTag();
            for (int i = 0; i < adapterCount; i++) {
                long id = adapter.getItemId(i);
                // getItemId returns the position, so this finds the cell the character came from.
                if (selectedText == (int) id) {
                    final TextView textView = (TextView) qa_selector.getChildAt(i);
                    textView.setSelected(false);
                    SkinResourceLoader.setSkinBackground(textView, SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getGuessWordsUi().getSpareNormalShowIconPath());
                    SkinResourceLoader.applySkinText(textView, SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getGuessWordsUi().getSpareText().getTextType(), SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getGuessWordsUi().getSpareText().getTextColor());
                }
            }
        }
    }

    /**
     * Rebuilds the page for mTaskBean: hides all inputs, sets up the aside button, chooses image,
     * audio or video by the file type of img, fills question and score, then configures the input
     * for the task type and the answer reveal for test teams.
     */
    private void updateView() {
        if(mActivity != null) {
            // Coarse location is asked for without waiting; the view is built whether or not it is
            // granted.
            if (mActivity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            }
        }
        // Everything is hidden first so each type below shows only its own input; the helper does
        // nothing when there is no trip.
        visibleAllAnswerViews();
        task_detail_image_layer.setVisibility(View.VISIBLE);
        // The cover stays hidden until the media branch decides.
        cover_img.setVisibility(View.GONE);
        // 侧栏
        final List<AsideInfo> asides = mTaskBean.getAsideInfos();
        //判断是否有侧栏
        if (!(asides.isEmpty())) {
            //有侧栏
            isHasAside = true;
            // The first aside's avatar is the button image.
            task_detail_aside.setVisibility(View.VISIBLE);
            ImageLoader.loadImageWithPlaceholder( this.mActivity, getTrip() == null?0:getTrip().getMyTripModelId(), task_detail_aside,
                    asides.get(0).getAvatar(), R.drawable.invalid_avatar, R.drawable.invalid_avatar);
            // 侧栏的点击事件
            task_detail_aside.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundManager.getInstance(getContext()).loadSound(R.raw.task_click);
                    // The click uses the aside list captured when this view was built.
                    if (mTaskBean != null && !asides.isEmpty()) {
                        stopAudioVideo();
                        dialog = new AsideDialog(getContext(), getTrip() == null?0:getTrip().getMyTripModelId());
                        ((AsideDialog) (dialog)).setAsideData(asides);
                        dialog.show();
                        // The beacon wave stops while the aside is open and restarts through
                        // setIbeaconWave when it closes.
                        if ("IB".equals(mTaskBean.type) && adapter != null) {
                            waveView.stopImmediately();
                        }
                        // The dismiss listener is set after show, and the dialog is kept in the
                        // shared slot.
                        dialog.setOnDismissListener(new Dialog.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if ("IB".equals(mTaskBean.type)) {
                                    setIbeaconWave();
                                }
                            }
                        });
                    }
                }
            });
        } else {
            isHasAside = false;
            task_detail_aside.setVisibility(View.GONE);
        }
        // 图片、视频显示不同的布局文件
        if (null != mTaskBean.img) {
            //图片
            if (StringUtils.isImage(mTaskBean.img)) {
                // Image tasks hide the video frame; DIFF also hides the cover and frame because
                // its tiles take that place.
                videoRl.setVisibility(View.GONE);
                SkinBean skinConfig = SkinResourceLoader.loadSkinConfig();
                // DIFF shows its tiles instead of the picture.
                if("DIFF".equals(mTaskBean.type)){
                    roundRectView.setVisibility(View.GONE);
                    cover_img.setVisibility(View.GONE);
                    rl.setVisibility(View.GONE);
                }else{
                    rl.setVisibility(View.VISIBLE);
                    cover_img.setVisibility(View.VISIBLE);
                    roundRectView.setVisibility(View.VISIBLE);
                    roundRectView.setBorderColor(Color.parseColor(skinConfig.getTaskUi().getPictureUi().getStroke().getLineColor()));
                    roundRectView.setBorderWidthDp(skinConfig.getTaskUi().getPictureUi().getStroke().getLineWidth());
                    roundRectView.setTopLeftRadiusDp(skinConfig.getTaskUi().getPictureUi().getCorners());
                    roundRectView.setTopRightRadiusDp(skinConfig.getTaskUi().getPictureUi().getCorners());
                    roundRectView.setBottomLeftRadiusDp(skinConfig.getTaskUi().getPictureUi().getCorners());
                    roundRectView.setBottomRightRadiusDp(skinConfig.getTaskUi().getPictureUi().getCorners());
                }

                // Audio from an earlier task is hidden for image tasks.
                if (audio_main_layout.getVisibility() == View.VISIBLE) {
                    audio_main_layout.setVisibility(View.GONE);
                }
                jz_video.setVisibility(View.GONE);
                // Tapping the cover opens a zoomable viewer and sets clickCoverImage, which lets
                // IB tasks start the beacon view.
                cover_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickCoverImage = true;
                        new com.lxj.xpopup.XPopup.Builder(mActivity).isDestroyOnDismiss(true).asImageViewer(cover_img,CommonUtil.getImagePath(mTaskBean.img, null, -1), false, Color.parseColor("#50f1f1f1"),
                       -1, 0, true, Color.BLACK, new com.lxj.xpopup.util.SmartGlideImageLoader(R.drawable.place_holder_big),new OnImageViewerLongPressListener() {
                                    @Override
                                    public void onLongPressed(BasePopupView popupView, int position) {

                                    }
                                }).show();
                    }
                });

                // DIFF uses the quick-spot placeholder skin, other types the picture placeholder;
                // failures are printed and ignored.
                try {
                    if ("DIFF".equals(mTaskBean.type)){
                        ImageLoader.loadImageWithDrawables(mActivity, getTrip().getMyTripModelId(), cover_img, CommonUtil.getImagePath(mTaskBean.img, null, -1),
                                SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getQuickspotUi().getPlaceImagePath(),
                                SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getQuickspotUi().getPlaceImagePath(), 0);
                    }else{
                        ImageLoader.loadImageWithDrawables(mActivity, getTrip().getMyTripModelId(), cover_img, CommonUtil.getImagePath(mTaskBean.img, null, -1),
                                SkinResourceLoader.loadSkinConfig().getTaskUi().getPictureUi().getPlaceImagePath(),
                                SkinResourceLoader.loadSkinConfig().getTaskUi().getPictureUi().getPlaceImagePath(), 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if(StringUtils.isAudio(mTaskBean.img)){//音频
                // Audio tasks show the frame with media skin borders and no image.
                rl.setVisibility(View.VISIBLE);
                roundRectView.setVisibility(View.VISIBLE);
                videoRl.setVisibility(View.GONE);
                jz_video.setVisibility(View.GONE);
                cover_img.setVisibility(View.GONE);
                SkinBean skinBean = SkinResourceLoader.loadSkinConfig();
                roundRectView.setBorderColor(Color.parseColor(skinBean.getTaskUi().getMediaUi().getStroke().getLineColor()));
                roundRectView.setBorderWidthDp(skinBean.getTaskUi().getMediaUi().getStroke().getLineWidth());
                roundRectView.setTopLeftRadiusDp(skinBean.getTaskUi().getMediaUi().getCorners());
                roundRectView.setTopRightRadiusDp(skinBean.getTaskUi().getMediaUi().getCorners());
                roundRectView.setBottomLeftRadiusDp(skinBean.getTaskUi().getMediaUi().getCorners());
                roundRectView.setBottomRightRadiusDp(skinBean.getTaskUi().getMediaUi().getCorners());

                // The player is set up 300 ms later, and only when it is not already playable, so
                // a set-up player keeps its state.
                if (!audio_main_layout.getCanAudioPlay()) {
                    cover_img.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            audio_main_layout.initAudioView(getTrip().getMyTripModelId(), mTaskBean.img);
                        }
                    }, 300);

                }
            }
            else if(StringUtils.isVideo(mTaskBean.img)) {//视频
                // Video tasks use the rounded video container instead of the picture frame.
                videoRl.setVisibility(View.VISIBLE);
                roundRectView.setVisibility(View.GONE);
                rl.setVisibility(View.GONE);
                jz_video.setVisibility(View.VISIBLE);
                cover_img.setVisibility(View.GONE);
                audio_main_layout.setVisibility(View.GONE);
                SkinBean skinBean = SkinResourceLoader.loadSkinConfig();
                // Skin sizes are in dp and converted by screen density. Example: 8dp corners at
                // density 3 give 24 px.
                int corners = (int) (skinBean.getTaskUi().getMediaUi().getCorners() * mActivity.getResources().getDisplayMetrics().density);
                int stroke = (int) (skinBean.getTaskUi().getMediaUi().getStroke().getLineWidth() * mActivity.getResources().getDisplayMetrics().density);
                GradientDrawable drawable = new GradientDrawable();
                drawable.setCornerRadius(corners);
                drawable.setGradientRadius(corners);
                drawable.setStroke(stroke, Color.parseColor(skinBean.getTaskUi().getMediaUi().getStroke().getLineColor()));
                videoRl.setBackground(drawable);
                videoRl.setPadding(stroke, stroke, stroke, stroke);
                jz_video.setRadius(corners);
                String videoUrl = mTaskBean.img;
                // Playback goes through the proxy URL from GameNewActivity.
                String proxyUrl = GameNewActivity.getInstance().getProxy().getProxyUrl(CommonUtil.getImagePath(videoUrl, null, -1));
                jz_video.setUp(proxyUrl, "");
                // A poster frame is read on a new thread, since reading the source needs the
                // network.
                FFmpegMediaMetadataRetriever mediaMetadataRetriever = new FFmpegMediaMetadataRetriever();
                String errorVideoUri = getString(R.string.error_video_uri);
                // 关键：在获取过程中需要用到网络，所以要开启一个子线程去完成
                new Thread() {
                    @Override
                    public void run() {
                        super.run();

                        try {

                            // The frame is read from the same proxy URL the player uses.
                            mediaMetadataRetriever.setDataSource(proxyUrl);

                            // A missing rotate tag is read as no rotation.
                            String rotateValue = mediaMetadataRetriever.extractMetadata("rotate");
                            // A non-zero rotate tag rotates the frame before it becomes the
                            // poster.
                            int rotate = rotateValue == null ? 0 : Integer.parseInt(rotateValue);
                            // OPTION_CLOSEST_SYNC takes the sync frame nearest time 1000.
                            Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(1000, FFmpegMediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                            Bitmap bitmap2 = bitmap;
                            if(rotate!=0){
                                bitmap2 = CommonUtil.adjustPhotoRotation(bitmap, rotate);
                            }
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(jz_video.getResources(), bitmap2);
                            // Glide is called on the video view's thread through post.
                            jz_video.post(() -> com.bumptech.glide.Glide.with(mActivity)
                                    .load(bitmapDrawable)
                                    .into(jz_video.posterImageView));
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.show(errorVideoUri);
                        } finally {
                            // release runs on success and on failure alike.
                            mediaMetadataRetriever.release();
                        }
                    }
                }.start();

            }
        } else {
            // With no media at all, every media view is hidden.
            if (audio_main_layout.getVisibility() == View.VISIBLE) {
                audio_main_layout.setVisibility(View.GONE);
            }
            cover_img.setVisibility(View.GONE);
            videoRl.setVisibility(View.GONE);
            roundRectView.setVisibility(View.GONE);
            rl.setVisibility(View.GONE);
        }
        // A question stored as the text "null" shows as empty.
        task_detail_question.setText("null".equals(mTaskBean.question) ? "" : mTaskBean.question);
        // Time races show no score.
        if(getTrip()!=null && getTrip().isTimeRace()) {
            task_view_detail_score.setVisibility(View.GONE);
            task_view_detail_score_iv.setVisibility(View.GONE);
        } else {
            task_view_detail_score.setVisibility(View.VISIBLE);

            task_view_detail_score.setText(mTaskBean.topScore + "");
        }
        if (!TextUtils.isEmpty(mTaskBean.description))
            tv_title.setText(mTaskBean.description);

        //恢复
        model_location_btn.setVisibility(View.GONE);
        // One input per task type; types not listed leave every input hidden.
        switch (mTaskBean.type) {
            case "IB"://发现
                // Checks Bluetooth first; the scan below is posted either way.
                checkBluetoothValid();
                String answer = mTaskBean.getAnswer();
                try {
                    JSONObject jsonSolution = new JSONObject(answer);
                    JSONArray jsonArray = jsonSolution.optJSONArray("qaList");
                    // The first qaList answer holds "<mac>_<distance>". Example: "<mac>_3" sets
                    // macAddress and a threshold of 3.0.
                    String beaconStr = ((JSONObject) jsonArray.get(0)).optString("answer");
                    // Extra parts after the second are ignored.
                    String[] info = beaconStr.split("_");
                    for (int i = 0; i < info.length; i++) {
                        if (i == 0) {
                            macAddress = info[0];
                        } else if (i == 1) {
                            discover_diatance = Double.parseDouble(info[1]);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                setTypeDiff(false);
                // A fresh queue per IB task drops estimates from the last beacon.
                lqueue = new LimitedQueue<Double>(totalMill / mill);
                // 自定义提示音的初始化
                soundPoolUtil = SoundEffectPlayer.getInstance(mActivity);
                // The scan starts on the next main loop pass.
                handler.post(startScan);
                // Without an aside the beacon view starts now; otherwise it starts when the
                // pre-aside closes.
                if (!isHasAside) {
                    initIbeacon();
                }
                // 点击过封面图，或前置侧栏已显示时，初始化ibeacon
                if (clickCoverImage || (initBeaconFlag == 3 && preAsideshowed)) {
                    initIbeacon();
                }
                break;
            case "QA"://问答
                // No answers: a toast and an early return, which also skips the answer reveal
                // below.
                if(mTaskBean.getTaskAnswers()==null || mTaskBean.getTaskAnswers().size()==0){
                    ToastUtil.show(getString(R.string.qa_answer_empty));
                    return;
                }
                // QA shows the text field and submit button.
                answer_qa_layer.setVisibility(View.VISIBLE);
                setTypeDiff(false);
                break;
            case "SELECTIONQA"://选择题
                // setQASelection does its own checks and may return early.
                setQASelection();
                setTypeDiff(false);
                break;
            case "SELECTION"://选择题
                // SELECTION rows come from TextSelectorAdapter and register themselves as drag
                // rows.
                selection_question_list.setVisibility(View.VISIBLE);
                selection_question_list.setAdapter(new TextSelectorAdapter());
                setTypeDiff(false);
                break;
            case "PICTURE"://照片
                answer_btn.setVisibility(View.VISIBLE);
                SkinResourceLoader.setSkinImage(answer_btn, SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getTakePhotoUi().getTakePhotoIconPath());
                setTypeDiff(false);
                break;
            case "VOICE":
                answer_btn.setVisibility(View.VISIBLE);
                SkinResourceLoader.setSkinImage(answer_btn, SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getTakeVideoeUi().getTakeVideoIconPath());
                setTypeDiff(false);
                break;
            case "NUMPWD": //宝石箱
                if(mTaskBean.getTaskAnswers()==null || mTaskBean.getTaskAnswers().size()==0){
                    return;
                }
                // Wheel length is the first key's char count. No answers return early, also
                // skipping the reveal.
                int length = 0;
                Iterator it = mTaskBean.getTaskAnswers().keySet().iterator();
                if (it.hasNext()) {
                    // Only the first key's length is read.
                    length = ((String) it.next()).length();
                }
                // The height is 0.66 of the wheel width chosen by the screen-width rule above.
                if (length != 0) {
                    double scale;
                    // Sizing starts at 0.904 of ScreenUtils.getScreenWidth(). A value from 428 to 713 (as converted by
                    // XPopupUtils.dp2px) snaps down to 428, a larger one becomes 60% of 713, and a smaller one
                    // is kept. For example, 1000 * 0.904 = 904 > 713 gives (int) 427.8 = 427, then
                    // 427 * 0.66 = 281.
                    int wheelWidth = (int) (ScreenUtils.getScreenWidth() * 0.904);
                    int minWidth = com.lxj.xpopup.util.XPopupUtils.dp2px(getContext(),428);
                    int maxWidth = com.lxj.xpopup.util.XPopupUtils.dp2px(getContext(),713);
                    //根据屏幕大小缩放
                    if(wheelWidth>=minWidth && wheelWidth <=maxWidth){
                        wheelWidth = minWidth;
                    }else if(wheelWidth>maxWidth){
                        wheelWidth= (int) (maxWidth*0.6);
                    }
                    scale = 0.66;
                    ViewSizeUtil.setViewSize(numbers_wheel_view, 0, (int) (wheelWidth * scale));
                    // Backgrounds exist for lengths 2 to 5; other lengths keep the view's current
                    // background.
                    if (length == 2) {
                        SkinResourceLoader.setSkinBackground(numbers_wheel_view, SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getNumWheelUi().getBacResourceImagePath().getTwoBacPath());
                    } else if (length == 3) {
                        SkinResourceLoader.setSkinBackground(numbers_wheel_view, SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getNumWheelUi().getBacResourceImagePath().getThreeBacPath());
                    } else if (length == 4) {
                        SkinResourceLoader.setSkinBackground(numbers_wheel_view, SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getNumWheelUi().getBacResourceImagePath().getFourBacPath());
                    } else if (length == 5) {
                        SkinResourceLoader.setSkinBackground(numbers_wheel_view, SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getNumWheelUi().getBacResourceImagePath().getFiveBacPath());
                    }

                    int skinId = MMKV.mmkvWithID("skin").decodeInt("skinId");
                    // One wheel column per answer character, skinned by the stored skin id.
                    numbers_wheel_view.setColumnNumber(skinId, length);
                    numbers_wheel_view.show(false,skinId, SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getNumWheelUi().getTipText().getTextType(),SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getNumWheelUi().getTipText().getTextColor());
                }
                setTypeDiff(false);
                break;
            case "VIDEO"://视频
                // VIDEO shows the recording button.
                SkinResourceLoader.setSkinImage(answer_btn, SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getTakeVideoeUi().getTakeVideoIconPath());
                answer_btn.setVisibility(View.VISIBLE);
                break;
            case "QR"://二维码
                SkinResourceLoader.setSkinImage(answer_btn, SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getQrCodeUi().getQrIconPath());
                answer_btn.setVisibility(View.VISIBLE);
                // A QR task without answers still shows the button after the toast.
                if(mTaskBean.getTaskAnswers()==null || mTaskBean.getTaskAnswers().size()==0){
                    ToastUtil.show(getString(R.string.qr_content_empty));
                }
                setTypeDiff(false);
                break;
            case "NEWAR"://与AR扫描相同样式页面
            case "AR"://增强现实
                answer_btn.setVisibility(View.VISIBLE);
                SkinResourceLoader.setSkinImage(answer_btn, SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getArUi().getArIconPath());
                // 判定 若团队为测试团队，且是地点扫描。 才显示定位按钮
                TeamInfoBean teamInfoBean = getMyTeam();
                // Only test teams can see the model location button.
                boolean isTestGrp = (null != teamInfoBean) && teamInfoBean.isTest();
                if (isTestGrp) {
                    /* 需要弹出地点列表,且是模型扫描, 才显示定位按钮 */
                    String arModel = mTaskBean.getArModel();
                    if (!StringUtils.isEmpty(arModel)) {
                        try {
                            JSONObject jsonModel = new JSONObject(arModel);
                            String assetsInfo = jsonModel.optString("assetsInfo");
                            if (!StringUtils.isEmpty(assetsInfo)) {
                                JSONObject jsonAssetsInfo = new JSONObject(assetsInfo);
                                String scanMode = jsonAssetsInfo.optString("scanMode");
                                // The scan mode must be in the allowed array resource.
                                String[] arrSacnAllow = getResources().getStringArray(R.array.notify_ar_location_array);
                                if (Arrays.asList(arrSacnAllow).contains(scanMode)) {
                                    /* 需要弹出地点列表,且是模型扫描, 且是有设计权限账号，才显示定位按钮 */
                                    List<String> authorities = UserInfoBean.getMyInfo().authorities;
                                    // ...and the user must have the ROLE_USERDESIGN authority.
                                    if (authorities != null && authorities.contains("ROLE_USERDESIGN")){
                                        model_location_btn.setVisibility(View.VISIBLE);
                                        model_location_btn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (!CommonUtil.isFastClick(1000)) {
                                                    return;
                                                }
                                                // A bomb_lead model shows the disabled-task dialog
                                                // instead of starting.
                                                if (mTaskBean.getNewARModel() != null && !"".equals(mTaskBean.getNewARModel())
                                                        && !"null".equals(mTaskBean.getNewARModel())) {
                                                    try {
                                                        JSONObject json = new JSONObject(mTaskBean.getNewARModel());
                                                        if (json.optString("ar_model_type").equals("bomb_lead")) {
                                                            showConfirmDialog();
                                                            return;
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                isNeedModelLocation = true;
                                                toDoTask();
                                            }
                                        });
                                    }
                                }
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                }

                setTypeDiff(false);
                break;
            case "DIFF"://找找不同
                // An empty image only warns; setTypeDiff then returns early with an empty grid.
                if(StringUtils.isEmpty(mTaskBean.getImg())){
                    ToastUtil.show(getString(R.string.diff_image_empty));
                }
                // Columns come from latticeType, the same value that sets the tile count.
                photohuntColumns = mTaskBean.latticeType;
                // A placeholder background shows until the tiles are set.
                pic_selector.setBackgroundResource(R.mipmap.zct);
                pic_selector.setVisibility(View.VISIBLE);
                setTypeDiff(true);
                break;

            case "BURN": //翻牌
                break;
            case "TIPS": //提示
                break;
            case "SIGNIN":
                answer_btn.setVisibility(View.VISIBLE);
                SkinResourceLoader.setSkinImage(answer_btn, SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getSignInUi().getSignInPath());
                setTypeDiff(false);
                break;
            case "ENDDING":
                break;
            default:
                break;
        }
        // IB tasks never reveal answers.
        if ("IB".equals(mTaskBean.type)) {
            return;
        }

        // 非普通团队查看答案
        if (getMyTeam() != null && !getMyTeam().isNormal()) {
            // Non-normal teams always see the answers.
            showAnswer();
            tv_test_answer.setVisibility(View.VISIBLE);
        } else {
            // 是否展示答案
            if (mShowTest && mTaskBean != null) {
                // The text stays as last set; only visibility changes.
                tv_test_answer.setVisibility(View.VISIBLE);

            } else {
                tv_test_answer.setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected void afterAppearAnimation() {
        super.afterAppearAnimation();
    }


    /**
     * Closes the shared dialog with its dismiss listener removed, so no chained action runs, then
     * clears the title, pauses audio, removes the static upload listener and clears
     * compassPressed.
     */
    @Override
    protected void afterDisappear() {
        super.afterDisappear();

        // Removing the listener first keeps dismiss from restarting the wave or showing rewards.
        if (dialog != null && dialog.isShowing()) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            dialog = null;
        }
        tv_title.setText("");
        pauseAudio();

        // TakePhotoNewActivity keeps the listener statically, so it is cleared here.
        TakePhotoNewActivity.setOnPictureUpLoadListener(null);
        compassPressed = false;
    }

    /**
     * Entrance animation: 250 ms, decelerating, scaling from 360/864 ≈ 0.417 of the width and
     * 210/640 ≈ 0.328 of the height to full size about the centre, while flipping from -90 to 0
     * degrees; afterAppearAnimation runs at its end.
     */
    @Override
    public Animation appearAnimation() {
        AnimationSet animationSet = new AnimationSet(true);
        // These start scales are about the end scales of startNextTask's exit, 0.4166667 and
        // 0.328125, so the pair looks like one card turning over.
        ScaleAnimation scaleAnimation = new ScaleAnimation(360f / 864f, 1f, 210f / 640f, 1f, Animation.RELATIVE_TO_SELF, 0.5f
            , Animation.RELATIVE_TO_SELF, 0.5f);
        // Flips from -90 degrees to flat.
        FlipAnimation rotation3dAnimation = new FlipAnimation();
        rotation3dAnimation.setDegrees(-90, 0);
        // 分别给set添加两个动画
        animationSet.setInterpolator(new DecelerateInterpolator());
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(rotation3dAnimation);
        // The set's duration applies to both animations.
        animationSet.setDuration(250);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                afterAppearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return animationSet;
    }


    /**
     * Shows the description as title before the page animates in, when there is one.
     */
    @Override
    protected void beforeAppearAnimation() {
        if (mTaskBean != null && !TextUtils.isEmpty(mTaskBean.description)) {
            tv_title.setText(mTaskBean.description);
        }
    }

    // 隐藏所有布局
    private void visibleAllAnswerViews() {

        // Returns before anything when there is no trip; after that mTaskBean must be set.
        if (getTrip() == null) {
            return;
        }

        // Clears earlier typed text.
        et_qa_answer.setText("");

        task_detail_image_layer.setVisibility(View.GONE);
        answer_qa_layer.setVisibility(View.GONE);
        answer_btn.setVisibility(View.GONE);
        answer_qa_selection_layer.setVisibility(View.GONE);
        numbers_wheel_view.setVisibility(View.GONE);
        numbers_wheel_view.clearFocus();
        pic_selector.setVisibility(View.GONE);
        selection_question_list.setVisibility(View.GONE);
        wrong_shake_view.setVisibility(View.GONE);

        // Pre-tasks and time races never show the skip button; other tasks show it when canIgnore
        // is set.
        if (mTaskBean.isPreTask || getTrip().isTimeRace()) {
            task_detail_skip_btn.setVisibility(View.GONE);
        } else {
            if (mTaskBean.canIgnore) {
                task_detail_skip_btn.setVisibility(View.VISIBLE);
            } else {
                task_detail_skip_btn.setVisibility(View.GONE);
            }
        }

        // 计时赛不显示提示
        if (getTrip().isTimeRace()) {
            // Tips are offered only when the task has tip text and the trip is not a time race.
            tip_btn.setVisibility(View.GONE);
        } else {
            if (!StringUtils.isEmpty(mTaskBean.getTips())) {
                tip_btn.setVisibility(View.VISIBLE);
            } else {
                tip_btn.setVisibility(View.GONE);
            }
        }

        // Either coordinate 0 hides the compass and its guide, matching clickCompassBtn's check.
        if (mTaskBean.getLongtitude() == 0 || mTaskBean.getLaititude() == 0) {
            task_detail_compass_btn.clearAnimation();
            task_detail_compass_btn.setVisibility(View.GONE);
            compass_rl.setVisibility(View.GONE);
        } else {
            // Before the compass is used the button appears after 500 ms with a pulse between 0.9
            // and 1.1.
            if (!compassPressed) {
                task_detail_compass_btn.clearAnimation();
                task_detail_compass_btn.setVisibility(View.GONE);
                // The pulse is built now and started inside the delayed runnable.
                Animation pulseAnimation = AnimationHelper.createScalePulseHalf(0.9f, 1.1f, 1000);
                task_detail_compass_btn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        task_detail_compass_btn.setVisibility(View.VISIBLE);
                        task_detail_compass_btn.startAnimation(pulseAnimation);
                    }
                }, 500);
            } else {
                // After use it shows at once, with no pulse.
                task_detail_compass_btn.setVisibility(View.VISIBLE);
            }
            if (getTrip() != null) {
                // 未记录过指南针指引时显示指引
                if (MMKV.mmkvWithID("tip").decodeBool("USER_HELP_TASK_COMPASS_" + getTrip().getMyTripModelId())) {
                    compass_rl.setVisibility(View.GONE);
                } else {
                    // 调整新手指引手的位置
                    RelativeLayout.LayoutParams compassLayparam = (RelativeLayout.LayoutParams) compass_iv.getLayoutParams();
                    // Guide hand margin by visible neighbours: skip and tip 110dp, skip only 60dp,
                    // tip only 60dp with the tip's end margin set to 0, neither 20dp.
                    if (task_detail_skip_btn.getVisibility() == View.VISIBLE) {
                        if (tip_btn.getVisibility() == View.VISIBLE) {
                            compassLayparam.setMarginEnd(DensityUtil.dp2px(getContext(), 110));
                        } else {
                            compassLayparam.setMarginEnd(DensityUtil.dp2px(getContext(), 60));
                        }
                    } else {
                        if (tip_btn.getVisibility() == View.VISIBLE) {
                            compassLayparam.setMarginEnd(DensityUtil.dp2px(getContext(), 60));
                            // Only the tip-only layout changes the tip button's own margin.
                            LinearLayout.LayoutParams tipLayparam = (LinearLayout.LayoutParams) tip_btn.getLayoutParams();
                            tipLayparam.setMarginEnd(DensityUtil.dp2px(getContext(), 0));
                            tip_btn.setLayoutParams(tipLayparam);
                        } else {
                            compassLayparam.setMarginEnd(DensityUtil.dp2px(getContext(), 20));
                        }
                    }
                    compass_iv.setLayoutParams(compassLayparam);
                    compass_rl.setVisibility(View.VISIBLE);

                    // The guide is shown with a pulse, and tapping it acts as a compass click.
                    AnimationHelper.showWithPulseHighlight(compass_iv, null);

                    compass_iv.setOnClickListener(view -> onCompassClick(view));

                }
            } else {
                compass_rl.setVisibility(View.GONE);
            }
        }

        // Bottom padding is 10dp for tasks opened by startNextTask and 61dp for tasks opened
        // through setParameters.
        if (isCommonTask) {
            task_detail_root_rl_view.setPadding(0, 0, 0, DensityUtil.dp2px(getContext(), 10));
        } else {
            task_detail_root_rl_view.setPadding(0, 0, 0, DensityUtil.dp2px(getContext(), 61));

        }
    }

    /**
     * Clears DIFF tiles and drag rows as the page leaves, then returns the slide animation.
     */
    @Override
    public Animation disappearAnimation() {
        super.disappearAnimation();
        if (diffItemBeanArrayList != null) {
            diffItemBeanArrayList.clear();
            pictureSelectorAdapter.notifyDataSetChanged();
        }
        if (mDragItemList != null) {
            mDragItemList.clear();
        }

        // The exit uses the slide helper named for sliding in from the right.
        return AnimationHelper.createSlideInFromRight();
    }

    /**
     * Has no body, so refreshTaskEvent has no effect.
     */
    public void checkCurrentTask() {
    }

    /**
     * Marks the task skipped. With isSkipTask true nothing more happens; otherwise it follows the
     * same path as an "ingore" check result in onSuccess.
     */
    public void checkIgnoreMessageAnswer(boolean isSkipTask) {
        mTaskBean.setStatus("ingore");
        // The status is set before this return.
        if(isSkipTask) {
            return ;
        }

        // "-1" means no skip story. A null id also takes the story branch, where isShowAlert reads
        // the first right-answer entry.
        String skipShowStoryId = mTaskBean.getSkipShowStoryId();

        // With a skip story: a popup when it asks for one, otherwise the story plays and, with
        // none, the task ends.
        if (!"-1".equals(skipShowStoryId)) {
            if (isShowAlert(true, skipShowStoryId)) {
                showAnswerResultDialog(true, 0, UserInfoBean.getMyInfo().firstName, true, skipShowStoryId, null, false);
            } else {
                checkPlotInfo(true, skipShowStoryId);
            }
            return;
        }

        // Without a skip story: modes 0 and 1 close, modes 2 and 3 fetch the next base task, no
        // location task closes.
        if (getCurrentLocationTask() != null) {
            switch (getCurrentLocationTask().getContentMode()) {
                case 0:
                case 1:
                    isWaitingUserAnswer = false;
                    disappear();
                    break;
                case 2:
                case 3:
                    isWaitingUserAnswer = false;
                    if (getTrip() == null || getMyTeam() == null) {
                        ToastUtil.showToast("获取线路信息失败，请返回重试");
                        return;
                    }
                    HttpRequestHelper.getInstance().getNextBaseTask(getTrip(), getCurrentLocationTask().getId(), getMyTeam(), nextTaskListener);

                    break;
            }
        } else {
            isWaitingUserAnswer = false;
            disappear();
        }
    }



    /**
     * Queues only actions whose action is "equip"; the action field must be non-null.
     */
    public void getANewEquip(MessageTeamBean.ActionBean actionBean) {
        if (actionBean == null) {
            return;
        }

        // Other action types are ignored.
        if (!actionBean.action.equals("equip")) {
            return;
        }

        addANewEquip(actionBean);

    }

    /**
     * Lets Jzvd handle back first; when it reports it handled it the page stays. Otherwise the
     * page closes without animation and the attempt ends.
     */
    @Override
    public void disappear(Object... extraArg) {
        // Jzvd.backPress() is static and acts on its current player.
        if (Jzvd.backPress()) {
            return;
        }

        // The no-animation variant is used, so disappearAnimation is not involved here.
        super.disappearNoAnimation(extraArg);
        isWaitingUserAnswer = false;
    }

    /**
     * Loads the task into the view. IB tasks wait for location and Bluetooth scan and connect
     * permissions, and a partial grant shows nothing. After new parameters, the finish status of
     * the task is fetched once.
     */
    @Override
    protected void getData() {
        super.getData();
        // Runs only after the view exists and a task is set.
        if (null == rootView || null == mTaskBean) {
            return;
        }
        // Only beacon tasks need these permissions before the view is built.
        if (mTaskBean.type.equalsIgnoreCase("IB")) {

            XXPermissions.with(this).permission(Manifest.permission.ACCESS_FINE_LOCATION).permission(Manifest.permission.ACCESS_COARSE_LOCATION)
                .permission(Manifest.permission.BLUETOOTH_SCAN).permission(Manifest.permission.BLUETOOTH_CONNECT).request(new OnPermissionCallback() {
                @Override
                public void onGranted(List<String> permissions, boolean allGranted) {
                    if (!allGranted) {
                        return;
                    }

                    setTask(mTaskBean);
                    beforeAppearAnimation();

                    // isSetParameters is cleared first, so the status request goes out once per
                    // setParameters call; its reply is handled in onSuccess under
                    // base-task-finishstatus.
                    if (isSetParameters) {
                        isSetParameters = false;
                        if (getTrip() != null && getMyTeam() != null)
                            HttpRequestHelper.getInstance().getBaseTaskFinishStatus(getTrip().getId(), getMyTeam().getId(), mTaskBean.getId(), TaskDetailFragment.this);
                    }
                }
                @Override
                public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                    OnPermissionCallback.super.onDenied(permissions, doNotAskAgain);
                    PopupUtils.showPermissionRefuseDialog(mActivity, permissions, doNotAskAgain);
                }


            });
        } else {
            setTask(mTaskBean);
            beforeAppearAnimation();

            if (isSetParameters) {
                isSetParameters = false;
                if (getTrip() != null && getMyTeam() != null)
                    HttpRequestHelper.getInstance().getBaseTaskFinishStatus(getTrip().getId(), getMyTeam().getId(), mTaskBean.getId(), TaskDetailFragment.this);
            }
        }


    }

    /**
     * Averaged beacon distance, or 0 when no matching result came for over two seconds.
     */
    public double getDistance() {
        return ditance;
    }


    public TaskBean getTask() {
        return mTaskBean;
    }

    /**
     * The top bar always shows the normal back icon.
     */
    @Override
    public TopBarInfo getTopBarInfo() {
        super.getTopBarInfo();
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.NORMAL_BACK;
        return mTopBarInfo;
    }

    /**
     * Returns true when back is consumed. Pre-tasks close; a hidden page reappears. Leaders of
     * trips with ltWipNotLimit close modes 0 and 1 and modes 2 and 3 unless trigger mode is 3;
     * everyone else closes modes 0 and 1 and keeps back for modes 2 and 3. Other modes fall
     * through to true.
     */
    @Override
    public boolean handleBack() {
        if (super.handleBack()) {
            return true;
        }

        if (mTaskBean == null) {
            return false;
        }

        // Pre-tasks close with true as extra argument.
        if (mTaskBean.getIsPreTask()) {
            disappear(true);
            return true;
        }
        // A hidden page is brought back instead of closing.
        if (isHidden()) {
            mFragmentAppearListener.requestAppear(getViewTag(), true, false);
        } else {

            LocationTaskBean currentLocationTask = getCurrentLocationTask();
            // The leader branch differs from the other only for content modes 2 and 3.
            if (getTrip() != null && getMyTeam() != null && getTrip().getLtWipNotLimit() && getMyTeam().amILeader()) {
                if (currentLocationTask == null) {
                    return false;
                }
                switch (currentLocationTask.getContentMode()) {
                    case 0:
                    case 1:
                        disappear(true);
                        return true;
                    case 2:
                    case 3:
                        // Trigger mode 3 lets the caller handle back.
                        if (currentLocationTask.getTriggerMode() == 3) {
                            return false;
                        } else {
                            disappear(true);
                            return true;
                        }
                }
            } else {
                if (currentLocationTask == null) {
                    return false;
                }
                // No location task gives false above, so back goes to the caller.
                switch (currentLocationTask.getContentMode()) {
                    case 0:
                    case 1:
                        disappear(true);
                        return true;
                    case 2:
                    case 3:
                        return false;
                }
            }

        }
        return true;
    }

    /**
     * Inflates the layout, keeps the views, sizes them from one content width, applies the skin,
     * and wires the buttons.
     */
    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_task_detail, container, false);

        compass_rl = rootView.findViewById(R.id.compass_rl);
        compass_iv = rootView.findViewById(R.id.compass_iv);
        task_detail_root_rl_view = rootView.findViewById(R.id.task_detail_root_rl_view);
        task_view_detail_score = rootView.findViewById(R.id.task_view_detail_score);
        task_view_detail_score_iv = rootView.findViewById(R.id.task_view_detail_score_iv);
        task_detail_aside = rootView.findViewById(R.id.task_detail_aside);
        tip_btn = rootView.findViewById(R.id.tip_btn);
        task_detail_skip_btn = rootView.findViewById(R.id.task_detail_skip_btn);
        task_detail_compass_btn = rootView.findViewById(R.id.task_detail_compass_btn);
        scrollView = rootView.findViewById(R.id.scrollView);
        task_detail_image_layer = rootView.findViewById(R.id.task_detail_image_layer);
        task_detail_gridview_layer = rootView.findViewById(R.id.task_detail_gridview_layer);
        rl_top_score = rootView.findViewById(R.id.rl_top_score);
        task_detail_question = rootView.findViewById(R.id.task_detail_question);
        cover_img = rootView.findViewById(R.id.cover_img);
        iv_pre_publish = rootView.findViewById(R.id.iv_pre_publish);
        tv_title = rootView.findViewById(R.id.tv_title);
        menu_layer = rootView.findViewById(R.id.menu_layer);
        answer_btn = rootView.findViewById(R.id.answer_btn);
        model_location_btn = rootView.findViewById(R.id.model_location_btn);
        answer_qa_selection_layer = rootView.findViewById(R.id.answer_qa_selection_layer);
        rl = rootView.findViewById(R.id.rl);
        roundRectView = rootView.findViewById(R.id.roundRectView);
        videoRl = rootView.findViewById(R.id.videoRl);
        answer_qa_layer = rootView.findViewById(R.id.answer_qa_layer);
        et_qa_answer = rootView.findViewById(R.id.et_qa_answer);
        btn_qa_answer_submit = rootView.findViewById(R.id.btn_qa_answer_submit);
        numbers_wheel_view = rootView
                .findViewById(R.id.numbers_wheel_view);
        selection_question_list = rootView
                .findViewById(R.id.selection_question_list);
        pic_selector = rootView.findViewById(R.id.pic_selector);
        qa_selector = rootView.findViewById(R.id.qa_selector);
        numbers_wheel_view.setOnNumberChangeListener(this);
        wrong_shake_view = rootView.findViewById(R.id.wrong_shake_view);
        jz_video = rootView.findViewById(R.id.jz_video);
        audio_main_layout = rootView.findViewById(R.id.audio_main_layout);
        tv_test_answer = rootView.findViewById(R.id.tv_test_answer);
        ibeaconRl = rootView.findViewById(R.id.ibeaconRl);
        waveView = rootView.findViewById(R.id.iv_scale_img);
        // The wave view gets a reference back to this fragment.
        waveView.setTaskDetailFragment(this);
        iv_ibeacon_icon = rootView.findViewById(R.id.iv_ibeacon_icon);

        // content width: 90.4% of the screen, clamped between 428dp and 713dp
        int w = (int) (ScreenUtils.getScreenWidth() * 0.904);
        int v1 = com.lxj.xpopup.util.XPopupUtils.dp2px(getContext(), 428);
        int v2 = com.lxj.xpopup.util.XPopupUtils.dp2px(getContext(), 713);
        // A width below 428dp in pixels is kept, one from 428dp to 713dp becomes exactly 428dp,
        // one above becomes 60% of 713dp. Examples at density 1: 600 px screens give 542 → 428;
        // 1000 px give 904 → 427.
        if (w < v1 || w > v2) {
            if (w > v2) {
                w = (int) (0.6 * v2);
            }
        } else {
            w = v1;
        }
        // The beacon area is a square as wide as the screen.
        ViewSizeUtil.setSize(ibeaconRl, ScreenUtils.getScreenWidth(), ScreenUtils.getScreenWidth());

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_ibeacon_icon.getLayoutParams();
        // getHeight() is 0 before layout, so the icon's top margin is in effect half the screen
        // width.
        params.topMargin = ScreenUtils.getScreenWidth() / 2 + iv_ibeacon_icon.getHeight() / 2;
        iv_ibeacon_icon.setLayoutParams(params);

        // The DIFF grid is square, w by w; PictureSelectorAdapter recomputes the same w for tile
        // size.
        ViewSizeUtil.setSize(pic_selector, w, w);
        ViewSizeUtil.setSize(scrollView, w, 0);
        // Heights are fixed fractions of w. Example w 976: score bar 100, choice list 546, answer
        // row 115, submit 214 by 89, media views 500, answer button 195 square.
        ViewSizeUtil.setSize(rl_top_score, w, (int) (0.103244837758 * w));
        ViewSizeUtil.setSize(selection_question_list, w, (int) (0.560000000000 * w));
        ViewSizeUtil.setSize(answer_qa_layer, w, (int) (0.118000000000 * w));
        ViewSizeUtil.setSize(btn_qa_answer_submit, (int) (0.220000000000 * w), (int) (0.118000000000 * w * 0.776000000000));
        ViewSizeUtil.setSize(cover_img, w, (int) (0.513000000000 * w));
        ViewSizeUtil.setSize(jz_video, w, (int) (0.513000000000 * w));
        ViewSizeUtil.setSize(audio_main_layout, w, (int) (0.513000000000 * w));
        ViewSizeUtil.setSize(roundRectView, w, (int) (0.513000000000 * w));
        ViewSizeUtil.setSize(videoRl, w, (int) (0.513000000000 * w));
        ViewSizeUtil.setSize(rl, w, (int) (0.513000000000 * w));
        ViewSizeUtil.setSize(answer_btn, (int) (0.2 * w), (int) (0.2 * w));


        SkinBean skinBean = SkinResourceLoader.loadSkinConfig();
        // The frame padding equals the picture stroke width as given by the skin.
        rl.setPadding(skinBean.getTaskUi().getPictureUi().getStroke().getLineWidth(), skinBean.getTaskUi().getPictureUi().getStroke().getLineWidth(), skinBean.getTaskUi().getPictureUi().getStroke().getLineWidth(), skinBean.getTaskUi().getPictureUi().getStroke().getLineWidth());
        SkinResourceLoader.setSkinBackground(rootView, skinBean.getTaskUi().getBacResourceImagePath());

        SkinResourceLoader.setSkinImage(task_view_detail_score_iv, skinBean.getTaskUi().getTaskTitleUi().getScoreIconPath());

        SkinResourceLoader.setSkinImage(tip_btn, skinBean.getTaskUi().getTipIconPath());

        SkinResourceLoader.setSkinImage(task_detail_skip_btn, skinBean.getTaskUi().getSkipIconPath());

        SkinResourceLoader.setSkinImage(task_detail_compass_btn, skinBean.getTaskUi().getCompassIconPath());

        SkinResourceLoader.setSkinBackground(answer_qa_layer, skinBean.getTaskUi().getAnswerUi().getQaUi().getQaIconPath());

        SkinResourceLoader.setSkinImage(btn_qa_answer_submit, skinBean.getTaskUi().getAnswerUi().getQaUi().getConfirmIconPath());

        SkinResourceLoader.applySkinText(et_qa_answer, SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getQaUi().getFormalText().getTextType(), SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getQaUi().getFormalText().getTextColor());
        et_qa_answer.setHintTextColor(Color.parseColor(SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getQaUi().getTipText().getTextColor()));

        // The cursor drawable from resources is recoloured with the skin colour and sized 6 by 12
        // pixels.
        GradientDrawable gradientDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.editext_cursor);
        gradientDrawable.setColor(Color.parseColor(SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getQaUi().getCursorColor()));
        // The same drawable serves both cursor positions below.
        gradientDrawable.setSize(6, 12);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            et_qa_answer.setTextCursorDrawable(gradientDrawable);
        } else {
            // no public cursor drawable API before Android 10, so go through reflection
            try {
                Field mEditor = TextView.class.getDeclaredField("mEditor");
                mEditor.setAccessible(true);
                Object editor = mEditor.get(et_qa_answer);
                // Android 9 keeps a single cursor drawable field, earlier versions a two-element
                // array.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    Field cursorField = editor.getClass().getDeclaredField("mDrawableForCursor");
                    cursorField.setAccessible(true);
                    cursorField.set(editor, gradientDrawable);
                } else {
                    Field cursorField = editor.getClass().getDeclaredField("mCursorDrawable");
                    cursorField.setAccessible(true);
                    cursorField.set(editor, new Drawable[]{gradientDrawable, gradientDrawable});
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }

        SkinResourceLoader.applySkinText(tv_title, SkinResourceLoader.loadSkinConfig().getTaskUi().getTaskTitleUi().getNameText().getTextType(), SkinResourceLoader.loadSkinConfig().getTaskUi().getTaskTitleUi().getNameText().getTextColor());

        SkinResourceLoader.applySkinText(task_view_detail_score, SkinResourceLoader.loadSkinConfig().getTaskUi().getTaskTitleUi().getScoreText().getTextType(), SkinResourceLoader.loadSkinConfig().getTaskUi().getTaskTitleUi().getScoreText().getTextColor());

        SkinResourceLoader.applySkinText(task_detail_question, SkinResourceLoader.loadSkinConfig().getTaskUi().getTaskContentText().getTextType(), SkinResourceLoader.loadSkinConfig().getTaskUi().getTaskContentText().getTextColor());

        SkinResourceLoader.applySkinText(tv_test_answer, SkinResourceLoader.loadSkinConfig().getTaskUi().getTaskContentText().getTextType(), "");

        // Tapping rl1 hides the answer field's cursor when KeyboardUtils.isSoftInputVisible(mActivity) holds. Tapping the field
        // shows it again, so these two listeners work as a pair.
        rootView.findViewById(R.id.rl1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (KeyboardUtils.isSoftInputVisible(mActivity)) {
                    KeyboardUtils.hideSoftInput(mActivity);
                    if (et_qa_answer != null) {
                        et_qa_answer.setCursorVisible(false);
                    }
                }
            }
        });

        et_qa_answer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_qa_answer.setCursorVisible(true);
            }
        });


        // Starts the task's capture with model location off; a bomb_lead model shows the
        // disabled-task dialog instead.
        answer_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtil.isFastClick(1000)) {
                    return;
                }
                // newARModel null, empty or "null" skips the check.
                if (mTaskBean.getNewARModel() != null && !"".equals(mTaskBean.getNewARModel()) && !"null".equals(mTaskBean.getNewARModel())) {

                    try {
                        JSONObject object = new JSONObject(mTaskBean.getNewARModel());
                        if (object.optString("ar_model_type").equals("bomb_lead")) {
                            showConfirmDialog();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                isNeedModelLocation = false;
                toDoTask();

            }
        });

        // Skip: guarded against double taps within 800 ms, allowed only for users who may answer
        // and tasks with canIgnore; confirming sends the skip through checkAnswer.
        task_detail_skip_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ClickUtils.isFastDoubleClick true means the tap came too soon and is dropped.
                if (ClickUtils.isFastDoubleClick(v, 800L)) {
                    return;
                }
                SoundManager.getInstance(getContext()).loadSound(R.raw.task_click);
                if (!canIAnswer()) {
                    ToastUtil.show(getString(R.string.only_leader_can_skip));
                    return;
                }
                if (mTaskBean == null) {
                    ToastUtil.show("任务数据出错，请返回重试");
                    return;
                }
                // Tasks that cannot be skipped show a self-hiding message.
                if (!mTaskBean.canIgnore) {
                    if (mFragmentAppearListener != null) {
                        mFragmentAppearListener.onRequestAutoHideDialog(getString(R.string.can_not_giveup));
                    }
                    return;
                }

                // Popup width is 80% of the screen, capped at 342.4dp; heights are 0.5367 of each.
                // Example 1080 px at density 3: sw 864, cw about 1027, ch 463, sh about 551.
                int sw = (int) (ScreenUtils.getScreenWidth() * 0.8);
                int cw = com.lxj.xpopup.util.XPopupUtils.dp2px(mActivity, 342.4F);
                int ch = (int) (sw * 0.5366666666666667);
                int sh = (int) (cw * 0.5366666666666667);

                ConfirmPopupView confirmPopupView = new com.lxj.xpopup.XPopup.Builder(mActivity).autoOpenSoftInput(false).popupWidth(sw).maxWidth(cw)
                        .popupHeight(ch).maxHeight(sh).isDestroyOnDismiss(true).dismissOnTouchOutside(false)
                        .customAnimator(new PopupUtils.TranslationAnimator())
                        .asConfirm("", getString(R.string.giveup_warning_message), "", "", new com.lxj.xpopup.interfaces.OnConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        // jump true sends IGNORE with score 0 and the task's skip
                                        // story id.
                                        checkAnswer("", true, mTaskBean.getSkipShowStoryId());
                                    }
                                }, new com.lxj.xpopup.interfaces.OnCancelListener() {
                                    @Override
                                    public void onCancel() {

                                    }
                                }, false, R.layout.xpopup_common_content_button_dialog);
                confirmPopupView.show();
                // The skin is applied after show, once the popup's views exist.
                RelativeLayout layout = confirmPopupView.getRootView().findViewById(R.id.dialog_bac);
                SkinBean skinBean = SkinResourceLoader.loadSkinConfig();
                SkinResourceLoader.setSkinBackground(layout, skinBean.getTaskUi().getAnswerUi().getSkipConfirmDialogUi().getBacPath());

                TextView tv_content = confirmPopupView.getRootView().findViewById(R.id.tv_content);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_content.getLayoutParams();
                // Margins scale from a 300 by 161 design. Example with 864 and 463: top 57, sides
                // 86, text height 189.
                params.topMargin = Math.min(ch, sh) * 20 / 161;
                params.leftMargin = Math.min(sw, cw) * 30 / 300;
                params.rightMargin = Math.min(sw, cw) * 30 / 300;
                params.height = Math.min(ch, sh) * 66 / 161;
                tv_content.setLayoutParams(params);


                SkinResourceLoader.applySkinText(tv_content, skinBean.getTaskUi().getAnswerUi().getSkipConfirmDialogUi().getText().getTextType(), skinBean.getTaskUi().getAnswerUi().getSkipConfirmDialogUi().getText().getTextColor());

                // Button row example with 864 and 463: width 691, height 120, bottom margin 57.
                LinearLayout bottomLl = confirmPopupView.getPopupContentView().findViewById(R.id.bottomLl);
                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) bottomLl.getLayoutParams();
                params1.leftMargin = Math.min(sw, cw) * 30 / 300;
                params1.rightMargin = Math.min(sw, cw) * 30 / 300;
                params1.bottomMargin = Math.min(ch, sh) * 20 / 161;
                params1.width = Math.min(sw, cw) * 240 / 300;
                params1.height = Math.min(ch, sh) * 42 / 161;
                params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                bottomLl.setLayoutParams(params1);

                // ensureTv is the tv_cancel view and gets the guess icon; cancelTv is the
                // tv_confirm view and gets the skip icon.
                TextView ensureTv = confirmPopupView.getPopupContentView().findViewById(R.id.tv_cancel);
                TextView cancelTv = confirmPopupView.getPopupContentView().findViewById(R.id.tv_confirm);

                // Texts are cleared so the skin images carry the labels.
                ensureTv.setText("");
                cancelTv.setText("");
                SkinResourceLoader.setSkinBackground(ensureTv, skinBean.getTaskUi().getAnswerUi().getSkipConfirmDialogUi().getGuessIconPath());
                SkinResourceLoader.setSkinBackground(cancelTv, skinBean.getTaskUi().getAnswerUi().getSkipConfirmDialogUi().getSkipIconPath());
            }
        });

        task_detail_compass_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastDoubleClick(v, 800L)) {
                    return;
                }
                clickCompassBtn();
            }
        });

        // Requests a tip with answer "1" when the task has tip text; the recordTips reply in
        // onSuccess opens the tip popup.
        tip_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastDoubleClick(v, 800L)) {
                    return;
                }
                // Empty tip text shows a toast instead.
                if (!StringUtils.isEmpty(mTaskBean.getTips())) {
                    JSONObject nObject = new JSONObject();
                    try {
                        nObject.put("answer", "1");
                        nObject.put("taskId", mTaskBean.id);
                        nObject.put("teamId", getDefaultTeamId());
                        nObject.put("tripId", getTrip().getId());
                        HttpRequestHelper.getInstance().recordTips(nObject, false, TaskDetailFragment.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.show("提示为空");
                }
            }
        });

        initLruCache();

        initQA();

        // Tapping the score bar or the question resets DIFF selections through onClick.
        rl_top_score.setOnClickListener(this);
        task_detail_question.setOnClickListener(this);
        return rootView;
    }

    /**
     * Request code 1 is the Bluetooth enable prompt, 2002 the video recorder, 100 the Unity AR
     * page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Bluetooth turned on: the scan starts.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK && adapter != null) {
                handler.post(startScan);
            }
        } else if (requestCode == 2002) {
            // A recorded video path is submitted as the answer with the first right-answer story.
            if (resultCode == Activity.RESULT_OK && null != data) {
                String imgUrl = data.getStringExtra("output_path");
                checkAnswer(imgUrl, false, getFirstStoryId(true));
            } else {
                isWaitingUserAnswer = false;
            }
        } else if (requestCode == 100) {
            // Anything but RESULT_OK from Unity ends the attempt.
            if (resultCode != Activity.RESULT_OK) {
                isWaitingUserAnswer = false;
                return;
            }
            // UPDATE_MODEL true merges the new position, rotation and scale, and sizeRule where
            // both sides have one, into the assets of the stored arModel by matching assetName.
            if (data.hasExtra("UPDATE_MODEL")) {
                if (data.getBooleanExtra("UPDATE_MODEL", false)) {
                    String jsonStr = mTaskBean.getArModel();
                    if (!StringUtils.isEmpty(jsonStr)) {
                        try {
                            String msg = data.getStringExtra("updateModelMsg");
                            JSONObject msgJson = new JSONObject(msg);
                            JSONArray array = msgJson.optJSONArray("data");
                            if (array != null && array.length() > 0) { //如果有更新数据
                                JSONObject arModelJson = new JSONObject(jsonStr);
                                String assetsInfo = arModelJson.optString("assetsInfo");
                                JSONObject optJsonObject = new JSONObject(assetsInfo);
                                JSONArray assetsArray = optJsonObject.optJSONArray("assets");
                                if (assetsArray != null && assetsArray.length() > 0) {
                                    for (int i = 0; i < assetsArray.length(); i++) {
                                        JSONObject itemJson = (JSONObject) assetsArray.get(i);
                                        String assetName = itemJson.optString("assetName");
                                        // Each stored asset is compared with every updated entry
                                        // by name.
                                        for (int j = 0; j < array.length(); j++) {
                                            JSONObject updateJson = array.getJSONObject(j);
                                            String updateName = updateJson.optString("assetName");
                                            if (updateName.equals(assetName)) {
                                                //更新item
                                                String price = updateJson.optString("position");
                                                String count = updateJson.optString("rotation");
                                                String ratio = updateJson.optString("scale");
                                                // sizeRule is replaced only when the stored
                                                // assetInfo already has one.
                                                if (updateJson.has("sizeRule") && itemJson.has("assetInfo")) {
                                                    JSONObject assetInfoJson = itemJson.optJSONObject("assetInfo");
                                                    if (assetInfoJson.has("sizeRule")) assetInfoJson.put("sizeRule", updateJson.optString("sizeRule"));
                                                }
                                                itemJson.put("position", price);
                                                itemJson.put("rotation", count);
                                                itemJson.put("scale", ratio);
                                                // The objects changed above are the same ones
                                                // written back, so the last write holds every merge
                                                // so far.
                                                optJsonObject.put("assets", assetsArray);
                                                arModelJson.put("assetsInfo", optJsonObject.toString());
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
                // UNITY_BROKEN only shows the unsupported message.
                ToastUtil.show(getString(R.string.unsupport_mega_ar));
            } else if (data.hasExtra("START_TIMEOUT")) {  // 启动超时刷新UI
                // START_TIMEOUT shows a help popup with a single button.
                String assetsInfo = data.getStringExtra("assetsInfo");
                String tips = "AR启动超时，可尝试\n方法1：清除后台应用后重启APP\n方法2：前往我的-设置-清除缓存后重试\n方法3：重启设备 或 前往我的-设置-中更新ARCore（非华为设备）\n若多次尝试后仍无法正常启动，建议更换设备或跳过此任务";
                BasePopupView popupView = PopupUtils.showIconContentSinglePopup(mActivity, R.drawable.ar_not_supported_icon, tips, "我知道了", "");
                TextView leftTv = popupView.findViewById(R.id.tv_left);
                TextView rightTv = popupView.findViewById(R.id.tv_right);
                rightTv.setVisibility(View.GONE);
                // The button row width is min(80% of ScreenUtils.getScreenWidth(), 342.4dp) scaled by 155/292. For
                // example, a 900px limit gives 900 * 155 / 292 = 477px. Multiplying first avoids
                // losing the fraction.
                int screenWidth = (int) (ScreenUtils.getScreenWidth() * 0.8);
                int maxWidth = XPopupUtils.dp2px(mActivity, 342.4f);
                LinearLayout bottomFl = popupView.getRootView().findViewById(R.id.bottomLl);
                RelativeLayout.LayoutParams relparams = (RelativeLayout.LayoutParams) bottomFl.getLayoutParams();
                relparams.width = Math.min(screenWidth, maxWidth) * 155 / 292;
                bottomFl.setLayoutParams(relparams);
                leftTv.setOnClickListener((v) -> {
                    dismissResultPopupClick(popupView, v);
                });
            } else {
                // A finished AR run: result true submits an empty answer, as a skip when "ignore"
                // is true; result false ends the attempt.
                boolean result = data.getBooleanExtra("result", false);
                String itemName = "";
                // Without "ignore" a true result is always a normal answer.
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

    /**
     * Tapping the score bar or question resets the DIFF grid while it is visible.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_top_score:
            case R.id.task_detail_question:
                // Other taps fall to default and do nothing.
                if (pic_selector.getVisibility() == View.VISIBLE) {
                    pic_selector.resetAllItem();
                }
                break;
            default:
                break;

        }
    }

    /**
     * Registered for the fragment's whole life, so events arrive while the page is hidden too.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // The reward dialog's dismiss listener is removed before it is dismissed.
        super.onDestroy();
        if (equipDialog != null && equipDialog.isShowing()) {
            equipDialog.setOnDismissListener(null);
            equipDialog.dismiss();
        }
        mTaskBean = null;
        // Unregistered after mTaskBean is cleared.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * A failed check request clears waitingResult so the user can submit again, and SELECTION rows
     * go back to their start.
     */
    @Override
    public void onError(String errorMsg, String apiPath, int errorCode) {
        super.onError(errorMsg, apiPath, errorCode);
        // Only the check request clears the guard here.
        if (apiPath.startsWith("api/mobile/base-tasks/clientCheckTask")) {
            waitingResult = false;
            if (mTaskBean != null) {
                switch (mTaskBean.type) {
                    case "SELECTION":
                        // With no drag rows registered there is nothing to reset.
                        if (mDragItemList == null) return;
                        for (DragView view : mDragItemList) {
                            if (view != null) view.resetDragState();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Help type 3 clicks the compass button, through its double-tap guard.
     */
    @Override
    public void onHelpClick(int type) {
        super.onHelpClick(type);
        if (type == 3) {
            task_detail_compass_btn.performClick();
        }
    }

    /**
     * Hiding stops and hides playable audio; showing again only makes it visible.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) { //页面隐藏时音频停止
            if (audio_main_layout != null) {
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

    /**
     * Submits only when the wheel value exactly equals an answer key, so wrong combinations never
     * reach the server.
     */
    @Override
    public void onNumberChange(String result) {
        if (!canIAnswer()) {
            ToastUtil.show(getString(R.string.only_leader_can_answer));
            return;
        }
        // An empty value is ignored.
        if (StringUtils.isEmpty(result)) return;
        // containsKey matches the whole digit string.
        if (mTaskBean != null &&
                mTaskBean.getTaskAnswers() != null &&
                mTaskBean.getTaskAnswers().containsKey(result)) {
            checkAnswer(result, false, getStoryIdByAnswer(result));
        }
    }

    /**
     * Pauses video and audio and closes the shared dialog without firing its dismiss listener.
     */
    @Override
    public void onPause() {
        super.onPause();
        Jzvd.goOnPlayOnPause();
        if (audio_main_layout != null && audio_main_layout.getCanAudioPlay()) {
            audio_main_layout.pauseAudio();
        }
        // The dialog field keeps its reference after this dismiss.
        if (dialog != null && dialog.isShowing()) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Marks that state was saved; updateView then starts the beacon view for IB tasks once the
     * pre-aside was shown.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        initBeaconFlag = 3;
    }

    /**
     * For IB tasks, stops the wave and scan and releases the shared sound player.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mTaskBean == null) return;
        if (mTaskBean.type.equals("IB") && waveView != null) {
            waveView.stopImmediately();
            // Cleared so startCircleScaleAnimation starts the wave again later.
            waveView.mIsRunning = false;
        }
        if (mTaskBean.type.equals("IB") && adapter != null) stopScan();
        if (mTaskBean.type.equals("IB") && soundPoolUtil != null) {
            soundPoolUtil.release();
            soundPoolUtil = null;
        }
    }

    /**
     * Dispatches by API path: tips, finish status, story go, location score and user answer each
     * return after handling. Anything else is treated as a check reply.
     */
    @Override
    public void onSuccess(String response, String url, int cmdTag) {
        super.onSuccess(response, url, cmdTag);
        // The tip text is JSON with score, content and avatar.
        if (url.startsWith("api/mobile/base-tasks/recordTips")) {
            //提示
            String message = mTaskBean.getTips();
            if (!StringUtils.isEmpty(message)) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    String data = jsonObject.optString("message");

                    // An empty tip text means nothing is shown.
                    JSONObject jsonObject1 = new JSONObject(message);
                    int score = jsonObject1.optInt("score");
                    String content = jsonObject1.optString("content");
                    String avatar = jsonObject1.optString("avatar");

                    //提示成功
                    if (code == 0) {
                        // Code 0 opens the tip popup with buttons; its confirm records the tip
                        // again with answer "2".
                        BasePopupView basePopupView = PopupUtils.tipConfirmDialog(getActivity(), 1, getTrip(), score, CommonUtil.getImagePath(avatar, null, -1), content);
                        TextView tv_tip_confirm = basePopupView.getPopupContentView().findViewById(R.id.tv_tip_confirm);
                        tv_tip_confirm.setOnClickListener(view -> onTipConfirmClick(basePopupView, view));
                        TextView tv_tip_cancel = basePopupView.getPopupContentView().findViewById(R.id.tv_tip_cancel);
                        tv_tip_cancel.setOnClickListener(view -> onTipCancelClick(basePopupView, view));
                    } else if (code == 200 || code == -100) {
                        PopupUtils.tipContentDialog(getActivity(), 1, getTrip(), CommonUtil.getImagePath(avatar, null, -1), content);
                    } else {
                        ToastUtil.showToast(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return;
        } else if (url.startsWith("api/mobile/base-task-finishstatus")) {
            // An empty reply changes nothing.
            if (response == null || "null".equals(response) || "".equals(response)) {
                return;
            }
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(response);
                // 0: 播放剧情 1: 重新获取当前任务 -1: 显示侧写
                long appearMode = jsonObject.optLong("status", 1L);
                if (appearMode == 0L) {
                    String storyId = jsonObject.optString("storyId", "");
                    checkPlotInfo(true, storyId);
                } else if (appearMode == 1L) {
                    // Status 1 syncs team progress with this fragment as callback.
                    HttpRequestHelper.getInstance().syncTeamTaskProgress(getTrip(), getMyTeam(), true, this);
                } else if (appearMode == -1L) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    // Status -1 shows the pre-aside once, unless the task is skipped or finished.
                    List<AsideInfo> mAsideInfoList = mTaskBean != null ? mTaskBean.getAsideInfos() : null;
                    // getAsideInfos must return a list for isEmpty.
                    if (mTaskBean != null && !mAsideInfoList.isEmpty() && !preAsideshowed && !mTaskBean.status.equalsIgnoreCase("ingore") && !mTaskBean.status.equalsIgnoreCase("finish")) {
                        AsideDialog asideDialog = new AsideDialog(getContext(), getTrip() != null ? getTrip().getMyTripModelId() : 0L);
                        asideDialog.setAsideData(mAsideInfoList);
                        asideDialog.show();
                        asideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                if ("IB".equals(mTaskBean.type)) {
                                    initIbeacon();
                                }
                                preAsideshowed = true;
                            }
                        });

                        dialog = asideDialog;
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        } else if (url.startsWith("api/mobile/story/getTaskStoryGo")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                long code = jsonObject.optLong("status", 1L);
                // Story go and finish status share the same status code for playing a story.
                if (code == 0L) {
                    String storyId = jsonObject.optString("storyId", "");
                    checkPlotInfo(true, storyId);
                } else {
                    plotFinishOrNoPlot(new PlotFinishOrNoPlotEvent(1));
                }
            } catch (JSONException e) {
                plotFinishOrNoPlot(new PlotFinishOrNoPlotEvent(1));
            }
            return;
        } else if (url.startsWith("api/mobile/location-tasks/getLocationTaskScore")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                int errorCode = jsonObject.optInt("errorCode");
                // A missing errorCode reads as 0.
                if (errorCode == 0) {
                    disappear();
                    if (mFragmentAppearListener != null) {
                        mFragmentAppearListener.requestMapRefresh();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        } else if (url.startsWith("api/mobile/base-tasks/userAnswer")) {
            try {
                JSONArray jsonArray = new JSONArray(response);
                int size = jsonArray.length();
                for (int i = 0; i < size; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String status = jsonObject.optString("taskResult");
                    // disappear may run once per matching entry.
                    if ("FINISH".equalsIgnoreCase(status) || "INGORE".equalsIgnoreCase(status)) {
                        disappear();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }

        // Reaching here means a check reply, so the guard is cleared.
        waitingResult = false;


        // The timer callback runs before the reply is parsed.
        if (mOnTaskDetailListener != null) {
            mOnTaskDetailListener.onTimerStart();
        }
        try {
            JSONObject jsonObject = new JSONObject(response);

            String storyId = jsonObject.optString("storyId");
            int score = jsonObject.optInt("score");
            String taskResult = jsonObject.optString("taskResult");
            int errorCode = jsonObject.optInt("errorCode");
            // errorCode -1: the team was dissolved, so the user is sent back to the main activity.
            if (errorCode == -1) {//队伍解散了
                ToastUtil.showToast(getString(R.string.team_dismiss_intrip_msg));
                mFragmentAppearListener.requestGoBackToMainActivity();
                return;
            }

            // Rewards in the reply are queued.
            JSONArray jsonArray = jsonObject.optJSONArray("equipFromTripTeamTask");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject temp = (JSONObject) jsonArray.get(i);
                    if (temp != null) {
                        addANewEquip(TasktourApplication.getGson().fromJson(temp.toString(), MessageTeamBean.ActionBean.class));
                    }
                }
            }

            // Finished constraints on a trip with ltWipNotLimit and trigger mode 1 or 2 refresh
            // the map 500 ms later.
            if (jsonObject.has("finishedCons")) {
                JSONArray finishedCons = jsonObject.optJSONArray("finishedCons");
                if (finishedCons != null && finishedCons.length() > 0) {
                    TripBean tripBean = getTrip();
                    if (tripBean != null && tripBean.getLtWipNotLimit()) {
                        LocationTaskBean currentLocationTask = getCurrentLocationTask();
                        if (currentLocationTask != null) {
                            int triggerMode = currentLocationTask.getTriggerMode();
                            // Other trigger modes skip the refresh.
                            if (triggerMode == 1 || triggerMode == 2) {
                                new Handler().postDelayed(this::onLocationTaskFinishDelayed, 500);
                            }
                        }
                    }
                }
            }

            // "overswer" is handled as "finish" from here on.
            if ("overswer".equalsIgnoreCase(taskResult)) {
                taskResult = "finish";
            }

            // When a pre-task ends, GameNewActivity's current location task becomes the task's own
            // location, so later content-mode checks have one.
            if (mTaskBean.isPreTask && ("finish".equalsIgnoreCase(taskResult)
                    || "ingore".equalsIgnoreCase(taskResult))) {
                List<LocationTaskBean> locationTasks = getTrip().getLocationTasks();
                if (locationTasks != null && locationTasks.size() != 0) {
                    for (LocationTaskBean task : locationTasks) {
                        if (task.getId().longValue() == mTaskBean.getMyLocationTaskId()) {
                            GameNewActivity.setCurrentLocationTask(task);
                            break;
                        }
                    }
                }
            }


            // Wrong answer: the input of the task type is reset, then either a shake with a fail
            // popup 200 ms later or the wrong-answer story with no page close.
            if ("error".equalsIgnoreCase(taskResult)) { //回答错误
                if ("SELECTION".equals(mTaskBean.type)) {
                    clearDragItemList();
                }
                if ("SELECTIONQA".equals(mTaskBean.type)) {
                    resetQASelection();
                    updateQaSelectedViewList(null);
                }
                if ("DIFF".equals(mTaskBean.type) && pic_selector.getVisibility() == View.VISIBLE) {
                    pic_selector.resetAllItem();
                }
                // The popup choice follows the wrong-answer list's showAlert flag.
                if (isShowAlert(false, storyId)) {
                    shake();
                    btn_qa_answer_submit.postDelayed(() -> onAnswerErrorShake(score, storyId), 200);
                } else {
                    // The posted call runs after this method returns.
                    new Handler().postDelayed(() -> onAnswerErrorDialog(storyId), 0);
                }
                // The attempt is over whatever follows.
                isWaitingUserAnswer = false;
            } else if ("finish".equalsIgnoreCase(taskResult)) { //回答正确
                // Marked finished before any popup.
                mTaskBean.setStatus("finish");
                // With a popup, its continue button plays the story later; without one the story
                // plays now or the task ends.
                if (isShowAlert(true, storyId)) {
                    UserInfoBean myInfo = UserInfoBean.getMyInfo();
                    showAnswerResultDialog(true,
                            score,
                            myInfo.firstName,
                            false,
                            storyId,
                            null, false);

                } else {
                    checkPlotInfo(true, storyId);
                }
            } else if ("overswer".equalsIgnoreCase(taskResult)) {
                //超过答题次数
                ToastUtil.showToast("已超过答题次数");
                isWaitingUserAnswer = false;
                disappear();
                mTaskBean.setStatus("finish");
            } else if ("ingore".equalsIgnoreCase(taskResult)) {//跳过
                // Skip reply: same routing as checkIgnoreMessageAnswer with isSkipTask false.
                mTaskBean.setStatus("ingore");
                String skipShowStory = mTaskBean.getSkipShowStoryId();
                // "-1" means no skip story.
                if (!"-1".equals(skipShowStory)) {
                    if (isShowAlert(true, skipShowStory)) {
                        showAnswerResultDialog(true,
                                0L,
                                UserInfoBean.getMyInfo().firstName,
                                true,
                                skipShowStory,
                                null, false);
                    } else {
                        checkPlotInfo(true, skipShowStory);
                    }
                    return;
                }
                // Without a location task the page just closes.
                if (null == getCurrentLocationTask()) {
                    isWaitingUserAnswer = false;
                    disappear();
                } else {
                    int contentMode = getCurrentLocationTask().getContentMode();
                    if (contentMode == 0 || contentMode == 1) {
                        isWaitingUserAnswer = false;
                        disappear();
                    } else if (contentMode == 2 || contentMode == 3) {
                        isWaitingUserAnswer = false;
                        if (getTrip() == null || getMyTeam() == null) {
                            ToastUtil.showToast("获取线路信息失败，请返回重试");
                            return;
                        }
                        HttpRequestHelper.getInstance().getNextBaseTask(getTrip(), getCurrentLocationTask().getId(), getMyTeam(), nextTaskListener);
                    }
                }

            } else if ("trip-finish".equalsIgnoreCase(taskResult)) {
                // The two trip-end results pass 10000 and 10003, the same codes nextTaskListener
                // treats as score requests.
                isWaitingUserAnswer = false;
                mFragmentAppearListener.onTripFinished(10000);
            } else if ("trip-end".equalsIgnoreCase(taskResult)) {
                isWaitingUserAnswer = false;
                mFragmentAppearListener.onTripFinished(10003);
            } else if ("location_task_miss".equalsIgnoreCase(taskResult)) {
                // A missing location task sends the user back to the map.
                isWaitingUserAnswer = false;
                mFragmentAppearListener.requestAppear("map", false, true);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Mode 1 ends the task: pre-tasks refresh the map and close, modes 0 and 1 close, modes 2 and
     * 3 fetch the next base task. Called directly by checkPlotInfo and also received from EventBus
     * on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void plotFinishOrNoPlot(PlotFinishOrNoPlotEvent event) {
        // Other modes are ignored.
        if (event.getAppearMode() == 1) {
            isWaitingUserAnswer = false;
            if (mFragmentAppearListener != null) {
                if (mTaskBean.getIsPreTask()) {
                    mFragmentAppearListener.requestMapRefresh();
                    disappear();
                } else if (getCurrentLocationTask() == null) {
                    ToastUtil.showToast("获取点位信息错误，请返回重试");
                } else {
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

    /**
     * Forwards to checkCurrentTask.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshTaskEvent(RefreshTaskEvent event) {
        checkCurrentTask();
    }


    /**
     * Accepts a scan only when its source is this class's simple name, the SOURCE extra set when
     * the scanner opened.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scanResultEvent(ScanResultBean event) {
        // The scanned text is submitted as the answer with its matching story.
        if (event.getSource().equals(this.getClass().getSimpleName())) {
            checkAnswer(event.getResult(), false, getStoryIdByAnswer(event.getResult()));
        }
    }


    public void setOnTaskDetailListener(OnTaskDetailListener listener) {
        mOnTaskDetailListener = listener;
    }

    /**
     * Stores the task and flags for the next getData. objects[0] must be a TaskBean and objects[1]
     * a Boolean to take effect; isCommonTask becomes false unless given.
     */
    @Override
    public void setParameters(Object... objects) {
        // Makes the next getData ask for the finish status.
        isSetParameters = true;
        isCommonTask = false;
        compassPressed = false;
        preAsideshowed = false;
        afterAsideShowed = false;
        afterAsideShowedTag = false;
        // A non-TaskBean first argument keeps the previous task.
        if (objects.length > 0 && objects[0] instanceof TaskBean) {
            mTaskBean = (TaskBean) objects[0];
            isWaitingUserAnswer = false;
        }
        // Only a Boolean second argument sets isCommonTask.
        if (objects.length > 1 && objects[1] instanceof Boolean) {
            isCommonTask = (Boolean) objects[1];
        }
    }

    /**
     * 任务完成后直接弹出答案结果弹窗
     *
     * @param time      任务完成用时
     * @param storyId   用于切换剧情
     * @param action    任务完成后的交互
     */
    public void showAnswerResultDialog(boolean isCorrent, long time, String top, boolean isGo, String storyId, String action, boolean isFinished) {
        // No trip, no popup. Every call in this class passes a null action, so the action switch
        // is skipped and the popup logic below runs.
        if (getTrip() == null) {
            return;
        }
        // finish returns for finished tasks or plays without a popup; readstory records the story
        // step; error shakes.
        if (action != null) {
            switch (action) {
                case "finish":
                    if (isFinished) {//已完成
                        return;
                    } else {
                        if (!isShowAlert(isCorrent, storyId)) {
                            new Handler().postDelayed(() -> finishWithoutAlert(isCorrent, storyId), 0);
                            return;
                        }
                    }
                    break;
                case "readstory":
                    if (!isShowAlert(isCorrent, storyId)) {
                        new Handler().postDelayed(() -> readStoryWithoutAlert(isCorrent, storyId), 0);
                        return;
                    } else {
                        if (!isCorrent) {
                            shake();
                            //剧情点
                        }
                        LocationTaskBean locationTaskBean = getCurrentLocationTask();
                        if (locationTaskBean == null) {
                            long locationTaskId = mTaskBean.getMyLocationTaskId();
                            locationTaskBean = getTrip().findLocationById(locationTaskId);
                        }
                        HttpRequestHelper.getInstance().recordTaskStoryGo(getTrip().getId(), getMyTeam().getId(), getTrip().getMyTripModelId(), locationTaskBean.getId(), mTaskBean.getId(), storyId, 0, this);
                    }
                    break;
                case "error":
                    //答错
                    shake();
                    break;
            }
        }

        // No result popup over a plot dialog or over another result popup.
        if (isShowPlotDialog()) return;
        // taskDialog stays set after dismissal; isShow decides.
        if (taskDialog != null && taskDialog.isShow()) {
            return;
        }
        if (isCorrent) {
            stopAudioVideo();
            // A correct pre-task lowers the stored clue count for the trip, never below 0.
            // Example: 1 becomes 0, 0 stays 0.
            if (mTaskBean.getIsPreTask()) {
                // clueNumber -1
                int clueSizeFinal = MMKV.mmkvWithID("clue").decodeInt("clueSize_" + getTrip().getId(), 0);
                clueSizeFinal--;
                clueSizeFinal = clueSizeFinal > 0 ? clueSizeFinal : 0;
                MMKV.mmkvWithID("clue").encode("clueSize_" + getTrip().getId(), clueSizeFinal);
            }

            SoundManager.getInstance(getContext()).loadSound(R.raw.task_success);
            // Skips pass 0 as time; in time races the popup is told so.
            taskDialog = PopupUtils.showTaskSuccessDialog(mActivity, getTrip().isTimeRace(), isGo ? 0 : time, "", 70, 25);
            SkinResourceLoader.setSkinBackground(taskDialog.findViewById(R.id.dialog_bac), SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getResultDialogUi().getCorrectUi().getBacPath());
            SkinResourceLoader.setSkinBackground(taskDialog.findViewById(R.id.continueTv), SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getResultDialogUi().getCorrectUi().getBtnPath());
            SkinResourceLoader.setSkinImage(taskDialog.getRootView().findViewById(R.id.image_iv), SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getResultDialogUi().getCorrectUi().getCorrectIconPath());
            SkinResourceLoader.setSkinImage(taskDialog.getRootView().findViewById(R.id.scoreIv), SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getResultDialogUi().getCorrectUi().getScoreIconPath());
            SkinResourceLoader.applySkinText(taskDialog.getRootView().findViewById(R.id.tv_content), SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getResultDialogUi().getCorrectUi().getScoreText().getTextType(), SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getResultDialogUi().getCorrectUi().getScoreText().getTextColor());


            // Continue closes the popup and plays the story, ending the task when there is none.
            taskDialog.getRootView().findViewById(R.id.continueTv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    taskDialog.dismiss();
                    checkPlotInfo(true, storyId);
                }
            });
        } else {
            // A wrong result shows the fail popup and plays the story 1000 ms later without
            // closing the page.
            stopAudioVideo();
            SoundManager.getInstance(getContext()).loadSound(R.raw.task_fail);
            taskDialog = PopupUtils.showTaskFailDialog(mActivity, SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getResultDialogUi().getFailUi().getBacPath(), SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getResultDialogUi().getFailUi().getFailIconPath());
            // afterTaskFailDialog keeps the page open when the failure has no story.
            new Handler().postDelayed(() -> afterTaskFailDialog(storyId), 1000);
        }
    }


    /**
     * Shows a non-cancelable camera permission dialog; its red button opens the app's detail
     * settings page.
     */
    protected void showPermissionDialog() {
        CamerPermissionDialog dialog = new CamerPermissionDialog(getContext());
        dialog.setCancelable(false);
        dialog.setDialogButtonText(getContext().getString(R.string.msg_no_thanks), getContext().getString(R.string.msg_app_setting_open));
        dialog.setNeedConfirm(true);
        dialog.uploadData(getContext().getString(R.string.msg_no_camera_permission), getContext().getString(R.string.msg_to_open_camera_permission), 0, false);
        dialog.setOnTipClickListener(new CamerPermissionDialog.OnTipClickListener() {
            @Override
            public void onRedButtonClick() {
                // The settings page is opened for this package.
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getContext().getPackageName(), null));
                getContext().startActivity(intent);
            }

            @Override
            public void onWhiteButtonClick() {

            }
        });
        dialog.show();
    }


    /**
     * Changes task with a card turn: the page shrinks and flips away over 200 ms, the new task is
     * set at the end, then the entrance animation plays. The flag set here gives the page 10dp
     * bottom padding.
     */
    public void startNextTask(TaskBean taskBean) {
        isCommonTask = true;
        // loading outcurve
        AnimationSet outAnimationSet = new AnimationSet(true);
        // The end scales match the entrance animation's start scales.
        ScaleAnimation fadeAnimation = new ScaleAnimation(1.0f, 0.4166667f, 1.0f, 0.328125f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        FlipAnimation flipAnimation = new FlipAnimation();
        flipAnimation.setDegrees(0, 90);

        outAnimationSet.setInterpolator(new DecelerateInterpolator());
        outAnimationSet.addAnimation(fadeAnimation);
        outAnimationSet.addAnimation(flipAnimation);
        // 200 ms, shorter than the 250 ms entrance.
        outAnimationSet.setDuration(200);

        outAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // preAsideshowed is cleared after setTask, so the new task's pre-aside can show.
                setTask(taskBean);
                preAsideshowed=false;
                beforeAppearAnimation();
                Animation inAnimation = appearAnimation();
                rootView.startAnimation(inAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rootView.startAnimation(outAnimationSet);
    }

    /**
     * A found beacon stops the scan and wave and submits an empty answer with the first
     * right-answer story.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateIbeanconView(BeaconFind bean) {
        stopScan();
        waveView.stop();
        checkAnswer("", false, getFirstStoryId(true));
    }

    /**
     * Pauses video and audio on request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateTaskDetailAudioVideoEvent(UpdateTaskDetailAudioVideoBean bean) {
        Jzvd.goOnPlayOnPause();
        if (audio_main_layout != null && audio_main_layout.getCanAudioPlay()) {
            audio_main_layout.pauseAudio();
        }

    }


    /**
     * Keeps the scroll view from taking the current gesture while the wheel turns; Android clears
     * this at the next down event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wheelBeanEvent(WheelBean bean) {
        scrollView.requestDisallowInterceptTouchEvent(true);
    }

    /**
     * Grid adapter for DIFF tiles: latticeType squared cells, item id equal to position. Image and
     * size are set only when a new view is made; a recycled view is returned as it is.
     */
    private class PictureSelectorAdapter extends BaseAdapter {
        private List<DiffItemBean> mDiffItemBeanArrayList;

        PictureSelectorAdapter(List<DiffItemBean> diffItemBeanArrayList) {
            mDiffItemBeanArrayList = diffItemBeanArrayList;
        }

        @Override
        public int getCount() {
            // The cell count follows latticeType, not the tile list size.
            return mTaskBean.latticeType * mTaskBean.latticeType;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells beyond the tile list stay blank and unsized.
            if (convertView == null) {
                convertView = new RatateItemView(getContext());
                if (position < mDiffItemBeanArrayList.size()) {
                    ((RatateItemView) convertView).setImage(mDiffItemBeanArrayList.get(position));

                    // Same width rule as init, so the grid's total width is w.
                    int margin = (int) ((ScreenUtils.getScreenWidth() * 0.904));
                    int imgMin = XPopupUtils.dp2px(mActivity, 428);
                    int imgMax = XPopupUtils.dp2px(mActivity, 713);
                    if (margin >= imgMin && margin <= imgMax) {
                        margin = imgMin;
                    } else if (margin > imgMax) {
                        margin = (int) (imgMax * 0.6);
                    }
                    // Example: w 428 and 4 columns give 107 px square tiles.
                    int squareSize = margin / photohuntColumns;
                    convertView.setLayoutParams(new AbsListView.LayoutParams(squareSize, squareSize));
                }
            }
            return convertView;
        }
    }

    /**
     * Adapter for SELECTION rows, each a DragView from layout_drag_view. Each row reads its text
     * and story from a JSON entry with "qt" and "storyId" and submits through checkSelectionAnswer
     * with its position.
     */
    private class TextSelectorAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // No selection list gives no rows.
            if (mTaskBean.getSelectionList() != null) {
                return mTaskBean.getSelectionList().size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The skin is applied only when a row view is made; text and listeners are set on
            // every bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.layout_drag_view, null);
                ImageView imageView = convertView.findViewById(R.id.scroll_right_thumb);

                SkinBean dataBean = SkinResourceLoader.loadSkinConfig();
                SkinResourceLoader.setSkinBackground(convertView, dataBean.getTaskUi().getAnswerUi().getChoiceQuestionUi().getOptionBacImagePath());
                SkinResourceLoader.setSkinImage(imageView, dataBean.getTaskUi().getAnswerUi().getChoiceQuestionUi().getRightSlipIconPath());
            }
            DragView contentTv = (DragView) convertView;


            // A non-JSON entry leaves text and story null.
            String value = mTaskBean.getSelectionList().get(position);
            String finalAnswer = null;
            String finalStoryId = null;
            try {
                // optString gives "" for missing keys.
                JSONObject jsonObject = new JSONObject(value);
                finalAnswer = jsonObject.optString("qt");
                finalStoryId = jsonObject.optString("storyId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            contentTv.setLeftBitmap();
            contentTv.setMidText(finalAnswer);
            String finalStoryId1 = finalStoryId;
            String finalAnswer1 = finalAnswer;
            contentTv.setOnAnswerSubmitListener(new DragView.OnAnswerSubmitListener() {
                @Override
                public void onAnswerSubmit() {
                    SoundManager.getInstance(mActivity).loadSound(R.raw.task_click);
                    if (!canIAnswer()) {
                        ToastUtil.show(getString(R.string.only_leader_can_answer));
                        return;
                    }
                    // The row position is the index checkSelectionAnswer maps onto qaList.
                    checkSelectionAnswer(finalAnswer1, finalStoryId1, position);
                }
            }, canIAnswer());

            // Every bind registers the row; duplicates are ignored.
            addDragItemList(contentTv);

            return convertView;
        }
    }

    /**
     * Grid adapter for SELECTIONQA: one cell per code point of the given text, shuffled. Example:
     * a three-character text gives three cells in random order. Item id is the position, which
     * slots store as tags.
     */
    private class QaSelectorAdapter extends BaseAdapter {
        List<String> letterList = new ArrayList<>();

        QaSelectorAdapter(String answer) {
            // Splitting by code points keeps each character whole.
            answer.codePoints().forEach(codePoint -> {
                letterList.add(new String(Character.toChars(codePoint)));
            });
            // The shuffle runs once per adapter, so the order stays fixed until setQASelection
            // makes a new one.
            Collections.shuffle(letterList);
        }

        @Override
        public int getCount() {
            return letterList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Position as id lets updateQaSelectedViewList find a slot's source cell.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                TextView textView = new TextView(getContext());
                convertView = textView;

                SkinBean dataBean = SkinResourceLoader.loadSkinConfig();
                SkinResourceLoader.setSkinBackground(convertView, dataBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSpareNormalShowIconPath());

                convertView.setSelected(false);


                // Cell side is min(120, (screen width − 84dp) / 6): six cells with seven 12dp
                // gaps. Example 1080 px at density 3: (1080 − 252) / 6 = 138, so 120.
                int wh = Math.min(120, (getContext().getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(getContext(), 12 * 7)) / 6);
                textView.setLines(1);
                textView.setTextSize(16);
                SkinResourceLoader.applySkinText(textView, dataBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSpareText().getTextType(), dataBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSpareText().getTextColor());
                textView.setGravity(Gravity.CENTER);
                convertView.setLayoutParams(new AbsListView.LayoutParams(wh, wh));


                // Text and click handler are set only when a view is made.
                textView.setText(letterList.get(position));

                View finalConvertView = convertView;
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SoundManager.getInstance(mActivity).loadSound(R.raw.task_click);
                        if (!canIAnswer()) {
                            ToastUtil.show(getString(R.string.only_leader_can_answer));
                            return;
                        }
                        // Selecting puts the character into the next empty slot; when all slots
                        // are full, their texts joined in slot order are submitted.
                        if (!finalConvertView.isSelected()) {
                            finalConvertView.setSelected(true);
                            SkinResourceLoader.setSkinBackground(finalConvertView, SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getGuessWordsUi().getSpareSelectShowIconPath());
                            SkinResourceLoader.applySkinText(((TextView) finalConvertView), "", dataBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextColor());
                            String value = ((TextView) v).getText().toString();
                            // The cell's position becomes the tag that links slot and cell.
                            boolean isFinish = isFinishQASelectionAnswer(value, (TextView) finalConvertView, position);
                            if (isFinish) {
                                StringBuilder builder = new StringBuilder();
                                // Slot order, not pick order, builds the answer.
                                for (TextView textView : initialTextViewList) {
                                    String text = textView.getText().toString().trim();
                                    builder.append(text);
                                }
                                checkAnswer(builder.toString(), false, getStoryIdByAnswer(builder.toString()));
                            }
                        } else {
                            // Deselecting empties the slot holding this cell's character.
                            finalConvertView.setSelected(false);
                            SkinResourceLoader.setSkinBackground(finalConvertView, SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getGuessWordsUi().getSpareNormalShowIconPath());
                            SkinResourceLoader.applySkinText(((TextView) finalConvertView), "", dataBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSpareText().getTextColor());
                            removeSelectedWord((TextView) finalConvertView);
                        }
                    }
                });
            }
            return convertView;
        }
    }

}
