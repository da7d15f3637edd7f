/*
 * Shows one task of a trace trip and lets the player answer it through a widget chosen by task
 * type: photo, QR scan, AR launch, video, location sign-in, typed QA, letter-pick QA, number
 * wheel, drag-to-choose selection or a tiled picture grid. setParameters or startNextTask supplies
 * a TaskBean, then setTask and updateView reveal the widgets for that type. Each widget ends in
 * checkAnswer or checkSelectionAnswer, which post the result to the server while waitingResult
 * blocks a second submission. onSuccess reads the server verdict and picks a result dialog, a
 * story plot through checkPlotInfo, or the next step through plotFinishOrNoPlot and
 * nextTaskListener, which either loads another task into this same fragment or closes it. EventBus
 * delivers scan results, plot completion and beacon hits, so registration in init is paired with
 * unregistration in onDestroy.
 */
package cn.com.elnetor.app.itasktour.cathchmore.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.CustomCaptureActivity;
import cn.com.elnetor.app.itasktour.activity.TakePhotoNewActivity;
import cn.com.elnetor.app.itasktour.activity.UnityPlayerActivity;
import cn.com.elnetor.app.itasktour.activity.VideoRecorderActivity;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.cathchmore.activity.GrabTraceActivity;
import cn.com.elnetor.app.itasktour.cathchmore.dialog.TraceAsideDialog;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.DisappearFragment;
import cn.com.elnetor.app.itasktour.funbase.ArModel;
import cn.com.elnetor.app.itasktour.funbase.AsideInfo;
import cn.com.elnetor.app.itasktour.funbase.BeaconFind;
import cn.com.elnetor.app.itasktour.funbase.LocationTaskBean;
import cn.com.elnetor.app.itasktour.funbase.MessageTeamBean;
import cn.com.elnetor.app.itasktour.funbase.TaskBean;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.funbase.WheelBean;
import cn.com.elnetor.app.itasktour.util.AnimationHelper;
import cn.com.elnetor.app.itasktour.util.ClickUtils;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.DensityUtil;
import cn.com.elnetor.app.itasktour.util.ImageLoader;
import cn.com.elnetor.app.itasktour.util.LimitedQueue;
import cn.com.elnetor.app.itasktour.util.SoundEffectPlayer;
import cn.com.elnetor.app.itasktour.util.SoundManager;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ThreadPoolUtil;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.util.VideoPlayerUtil;
import cn.com.elnetor.app.itasktour.view.AudioView;
import cn.com.elnetor.app.itasktour.view.DragFloatActionView;
import cn.com.elnetor.app.itasktour.view.IBeaconTraceWaveView;
import cn.com.elnetor.app.itasktour.view.PopupUtils;
import cn.com.elnetor.app.itasktour.view.dialog.CamerPermissionDialog;
import cn.com.elnetor.app.itasktour.view.dialog.GrabTraceTaskDetailEquipDialog;
import cn.com.elnetor.app.itasktour.view.dialog.SyntheticGrabTraceTaskDetailEquipDialog;
import cn.com.elnetor.app.itasktour.view.dialog.TraceAnswerResultDialog;
import cn.com.elnetor.app.itasktour.view.game.NumbersWheelView;
import cn.com.elnetor.app.itasktour.view.game.TraceDragView;
import cn.com.elnetor.app.itasktour.view.game.different.DiffItemBean;
import cn.com.elnetor.app.itasktour.view.game.different.ImagesUtil;
import cn.com.elnetor.app.itasktour.view.game.different.TraceRadioGridView;
import cn.com.elnetor.app.itasktour.view.game.different.TraceRatateItemView;
import cn.com.elnetor.app.itasktour.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.itasktour.view.game.fragment.TopBarInfo;
import cn.com.elnetor.app.itasktour.view.game.listener.OnTaskDetailListener;
import cn.com.elnetor.app.itasktour.view.plot.PlotBean;
import cn.com.elnetor.app.itasktour.view.plot.PlotDialogFragment;
import cn.com.elnetor.app.itasktour.view.plot.PlotFinishOrNoPlotEvent;
import cn.com.elnetor.app.itasktour.view.plot.Story;
import cn.com.elnetor.app.itasktour.view.scan.ScanResultBean;
import cn.com.elnetor.app.itasktour.view.xtoast.XToastUtil;

import app.net.ApiCallback;
import app.net.HttpRequestHelper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.dueeeke.videoplayer.player.VideoView;
import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import config.AppConfig;
import com.lxj.xpopup.XPopup;
import compass.CompassParams;
import anim.FlipAnimation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnImageViewerLongPressListener;

public class GrabTraceTaskDetailFragment extends BaseGameFragment implements NumbersWheelView.OnNumberChangeListener, View.OnClickListener {
    private static String TAG = GrabTraceTaskDetailFragment.class.getName();
    private VideoView videoView;
    /**
     * Answer slots for SELECTIONQA. qaUnSelectedViewList holds every slot in use for the current
     * task, one per code point of the answer. qaSelectedViewList holds the slots that have been
     * filled. The answer counts as complete when both lists have the same size.
     */
    private List<TextView> qaUnSelectedViewList;
    private List<TextView> qaSelectedViewList;
    /**
     * All five slot views, answer_text1 to answer_text5, in layout order; this order is used when
     * the letters are joined into the submitted answer.
     */
    private List<TextView> initialTextViewList;
    private GridView qa_selector;
    private ImageView cover_img, cover_img_video_play, iv_pre_publish, iv_ibeacon_icon;
    private Button answer_btn;
    private RelativeLayout answer_qa_selection_layer;
    private LinearLayout answer_qa_layer;
    private EditText et_qa_answer;
    private Button btn_qa_answer_submit;
    private View wrong_shake_view;
    private boolean clickCoverImage;
    private TaskBean mTaskBean;
    private TextView task_detail_question, task_view_detail_score, task_detail_compass_btn, tv_title;
    private ListView selection_question_list;
    private TraceRadioGridView pic_selector;
    private List<DiffItemBean> diffItemBeanArrayList;
    private PictureSelectorAdapter pictureSelectorAdapter;
    /**
     * Equipment rewards reported by the server and still waiting to be shown; checkEquipDialogShow
     * removes them from the front one at a time.
     */
    private List<MessageTeamBean.ActionBean> newEquipList;
    /**
     * Column count of the DIFF tile grid, copied from latticeType; it also divides the 324dp grid
     * width into the tile size.
     */
    private int photohuntColumns;
    private NumbersWheelView numbers_wheel_view;
    private OnTaskDetailListener mOnTaskDetailListener;
    private TraceAnswerResultDialog rightAnswerResultDialog;
    private TraceAnswerResultDialog errorAnswerResultDialog;
    private boolean isCommonTask;
    private RelativeLayout task_detail_root_rl_view;
    private RelativeLayout rl_top_score;
    private ImageButton task_detail_aside;
    private TextView task_detail_skip_btn;
    private RelativeLayout task_detail_image_layer;
    private RelativeLayout task_detail_gridview_layer;
    private AudioView audio_main_layout;
    private TextView tv_test_answer;
    private ScrollView scrollView;
    private DragFloatActionView model_location_btn;
    private List<TraceDragView> mDragItemList;
    /**
     * Once the compass has been opened for this task, the compass button stays visible without
     * pulsing; setParameters and afterDisappear reset it.
     */
    private boolean compassPressed;
    /**
     * Set by setParameters so that the next getData call fetches the task's finish status exactly
     * once.
     */
    private boolean isSetParameters;
    /**
     * afterAsideShowed is reset for each task by setTask, while afterAsideShowedTag is reset only
     * by setParameters.
     */
    private boolean afterAsideShowed;
    private boolean afterAsideShowedTag;//防止隔一个页面重复弹出伙伴介绍
    /**
     * Marks the opening companion dialog as seen for this task, so the finish-status reply does
     * not show it a second time.
     */
    private boolean preAsideshowed;
    private boolean isHasAside; //是否有伙伴介绍
    /**
     * Shared slot for the companion dialog currently open. Plot, equipment and result paths
     * dismiss it before opening their own dialog, and onPause and afterDisappear also close it.
     */
    private Dialog dialog;
    private boolean isNeedModelLocation;
    private boolean isWaitingUserAnswer;
    /**
     * Set just before an answer request goes out. The catch-all answer branch of onSuccess and
     * onError for clientCheckTask clear it. While it is set, checkAnswer and checkSelectionAnswer
     * ignore new answers, so a double tap cannot submit twice.
     */
    private boolean waitingResult;
    private IBeaconTraceWaveView waveView;
    private BluetoothAdapter adapter;
    /**
     * Most recent equipment dialog; onDestroy closes it if it is still showing.
     */
    private Dialog equipDialog;
    /**
     * First equip id shown for a non-compound reward. A later reward whose first id equals it is
     * skipped. No code in this class resets it.
     */
    private long equipId;
    /**
     * Only scan results from the device with this address feed the beacon distance average.
     */
    private String macAddress;
    /**
     * When true, setTask shows the pre-publish badge and updateView shows the test answer area.
     */
    private boolean mShowTest = false;
    private int totalMill = 2000;
    private int mill = 500;
    /**
     * These fields are static, so every instance shares them. ditance holds the latest averaged
     * beacon distance. discover_diatance is the threshold below which the wave cycle is fixed at
     * 1200 ms. soundPoolUtil is released by whichever instance stops first.
     */
    public static int maxTime = 1200;
    public static double ditance;
    public static double discover_diatance;
    public static SoundEffectPlayer soundPoolUtil;


    public static GrabTraceTaskDetailFragment newInstance() {
        GrabTraceTaskDetailFragment grabTraceTaskDetailFragment = new GrabTraceTaskDetailFragment();
        return grabTraceTaskDetailFragment;
    }

    /**
     * The tag set here is the same string that nextTaskListener passes to requestAppear when it
     * reopens this view for the next task.
     */
    public GrabTraceTaskDetailFragment() {
        GAME_VIEW_TAG = "grab_task_trace_detail";
    }

    /**
     * Inflates the layout, registers with EventBus, binds the views and wires the fixed buttons.
     * The task-specific listeners are attached later, in updateView.
     */
    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_grab_trace_task_detail, container, false);
        EventBus.getDefault().register(this);
        rootView.setBackgroundResource(R.drawable.person_record_bac);
        task_view_detail_score = (TextView) rootView.findViewById(R.id.task_view_detail_score);
        task_detail_root_rl_view = (RelativeLayout) rootView.findViewById(R.id.task_detail_root_rl_view);
        task_detail_aside = (ImageButton) rootView.findViewById(R.id.task_detail_aside);
        task_detail_skip_btn = (TextView) rootView.findViewById(R.id.task_detail_skip_btn);
        task_detail_compass_btn = (TextView) rootView.findViewById(R.id.task_detail_compass_btn);
        task_detail_image_layer = (RelativeLayout) rootView.findViewById(R.id.task_detail_image_layer);
        task_detail_gridview_layer = (RelativeLayout) rootView.findViewById(R.id.task_detail_gridview_layer);
        rl_top_score = (RelativeLayout) rootView.findViewById(R.id.rl_top_score);
        task_detail_question = (TextView) rootView.findViewById(R.id.task_detail_question);
        cover_img = (ImageView) rootView.findViewById(R.id.cover_img);
        cover_img_video_play = (ImageView) rootView.findViewById(R.id.cover_img_video_play);
        iv_pre_publish = (ImageView) rootView.findViewById(R.id.iv_pre_publish);
        tv_title = (TextView) rootView.findViewById(R.id.tv_title);
        answer_btn = (Button) rootView.findViewById(R.id.answer_btn);
        model_location_btn = (DragFloatActionView) rootView.findViewById(R.id.model_location_btn);
        answer_qa_selection_layer = (RelativeLayout) rootView.findViewById(R.id.answer_qa_selection_layer);
        answer_qa_layer = (LinearLayout) rootView.findViewById(R.id.answer_qa_layer);
        et_qa_answer = (EditText) rootView.findViewById(R.id.et_qa_answer);
        btn_qa_answer_submit = (Button) rootView.findViewById(R.id.btn_qa_answer_submit);
        numbers_wheel_view = (NumbersWheelView) rootView.findViewById(R.id.numbers_wheel_view);
        selection_question_list = (ListView) rootView.findViewById(R.id.selection_question_list);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        pic_selector = (TraceRadioGridView) rootView.findViewById(R.id.pic_selector);
        qa_selector = (GridView) rootView.findViewById(R.id.qa_selector);
        numbers_wheel_view.setOnNumberChangeListener(this);
        wrong_shake_view = rootView.findViewById(R.id.wrong_shake_view);
        audio_main_layout = (AudioView) rootView.findViewById(R.id.audio_main_layout);
        videoView = (VideoView) rootView.findViewById(R.id.videoView);
        tv_test_answer = (TextView) rootView.findViewById(R.id.tv_test_answer);
        waveView = (IBeaconTraceWaveView) rootView.findViewById(R.id.iv_scale_img);
        iv_ibeacon_icon = (ImageView) rootView.findViewById(R.id.iv_ibeacon_icon);

        answer_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap goes ahead only when CommonUtil.isFastClick(1000) returns true.
                // ClickUtils.isFastClick on the skip button works the other way round: it returns
                // early on true.
                if (!CommonUtil.isFastClick(1000)) {
                    return;
                }
                // If newARModel parses to JSON whose ar_model_type is bomb_lead, a notice replaces
                // the task. A value that fails to parse is logged, and the task goes ahead.
                if (mTaskBean.getNewARModel() != null && !"".equals(mTaskBean.getNewARModel()) && !"null".equals(mTaskBean.getNewARModel())) {
                    try {
                        JSONObject json = new JSONObject(mTaskBean.getNewARModel());
                        String arModelType = json.optString("ar_model_type");
                        if (arModelType.equals("bomb_lead")) {
                            showConfirmDialog();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Cleared here so the AR launch keeps its normal scan modes; the model location
                // button sets it to true instead.
                isNeedModelLocation = false;
                toDoTask();
            }
        });
        task_detail_skip_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtils.isFastClick(view, 800)) {
                    return;
                }

                // 播放选中音效
                SoundManager.getInstance(mActivity).playSoundEffect(6);
                // The checks run in this order: the leader rule first, then canIgnore. A
                // non-leader therefore sees the leader toast even on a task that cannot be
                // skipped.
                if (!canIAnswer()) {
                    ToastUtil.showToast(getString(R.string.only_leader_can_skip));
                    return;
                }
                // A task that cannot be skipped shows an auto-hiding host dialog, and only when a
                // host listener is attached.
                if (!mTaskBean.canIgnore) {
                    if (mFragmentAppearListener != null) {
                        mFragmentAppearListener.onRequestAutoHideDialog(getString(R.string.can_not_giveup));
                    }
                    return;
                }
                // The popup is 80% of the screen width and its height is 0.5367 of that width. A
                // 342.4dp frame of the same ratio caps both. A 1080px-wide screen gives 864 by 463
                // px.
                int width = (int) (ScreenUtils.getScreenWidth() * 0.8);
                int parentWidth = com.lxj.xpopup.util.XPopupUtils.dp2px(mActivity, 342.4f);
                int height = (int) (width * 0.5366666666666667);
                int parentHeight = (int) (parentWidth * 0.5366666666666667);
                ConfirmPopupView popupView = new XPopup.Builder(mActivity)
                        .autoOpenSoftInput(false)
                        .popupWidth(width)
                        .maxWidth(parentWidth)
                        .popupHeight(height)
                        .maxHeight(parentHeight)
                        .isDestroyOnDismiss(true)
                        .dismissOnTouchOutside(false)
                        .customAnimator(new PopupUtils.TranslationAnimator())
                        .asConfirm("", getString(R.string.giveup_warning_message),
                                (getString(R.string.let_me_see)), getString(R.string.giveup), new OnConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        // Confirming the skip sends an empty answer with isIgnore
                                        // set. checkAnswer turns it into status IGNORE with score
                                        // 0 and attaches the task's skip story id.
                                        checkAnswer("", true, mTaskBean.getSkipShowStoryId());
                                    }
                                }, new OnCancelListener() {
                                    @Override
                                    public void onCancel() {

                                    }
                                }, false, R.layout.xpopup_common_content_button_dialog);

                popupView.show();
                // The popup is restyled after show, once its views exist. Every margin scales with
                // the smaller of the actual and the capped size. At density 3, 864 by 463 against
                // a 1027 by 551 cap gives a top margin of 463 * 20 / 161 = 57 px.
                RelativeLayout dialogBac = (RelativeLayout) popupView.getRootView().findViewById(R.id.dialog_bac);
                dialogBac.setBackgroundResource(R.drawable.trace_common_dialog_bac);

                TextView tvContent = (TextView) popupView.getRootView().findViewById(R.id.tv_content);
                tvContent.setTextColor(Color.WHITE);
                RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) tvContent.getLayoutParams();
                contentParams.topMargin = Math.min(height, parentHeight) * 20 / 161;
                contentParams.leftMargin = Math.min(width, parentWidth) * 30 / 300;
                contentParams.rightMargin = Math.min(width, parentWidth) * 30 / 300;
                contentParams.height = Math.min(height, parentHeight) * 66 / 161;
                tvContent.setLayoutParams(contentParams);

                // The button bar is 240/300 of the width and 44/161 of the height, and is pinned
                // to the bottom: 864 * 240 / 300 = 691 px wide.
                View bottomLl = (LinearLayout) popupView.getPopupContentView().findViewById(R.id.bottomLl);
                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) bottomLl.getLayoutParams();
                params1.leftMargin = Math.min(width, parentWidth) * 30 / 300;
                params1.rightMargin = Math.min(width, parentWidth) * 30 / 300;
                params1.bottomMargin = Math.min(height, parentHeight) * 20 / 161;
                params1.width = Math.min(width, parentWidth) * 240 / 300;
                params1.height = Math.min(height, parentHeight) * 44 / 161;
                params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                bottomLl.setLayoutParams(params1);
            }
        });
        task_detail_compass_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtils.isFastClick(view, 800)) {
                    return;
                }

                // 播放选中音效
                SoundManager.getInstance(mActivity).playSoundEffect(6);
                // The flag stops the pulse from coming back when visibleAllAnswerViews runs again
                // for this task.
                compassPressed = true;
                task_detail_compass_btn.clearAnimation();
                if (mFragmentAppearListener != null) {
                    // A coordinate of exactly 0.0 counts as missing, so either one being zero
                    // disables the compass.
                    if (mTaskBean.laititude == 0.0 || mTaskBean.longtitude == 0.0) {
                        mFragmentAppearListener.onRequestAutoHideDialog(getString(R.string.compass_is_unable));
                        return;
                    } else {
                        // The compass gets the player's position, the task target, the location
                        // task title when there is one, and the description, or the new_mission
                        // text when the description is empty.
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
                        mFragmentAppearListener.requestAppear("grab_task_trace_compass", true, false, params);
                    }
                }
            }
        });
        initLruCache();
        initQA();
        rl_top_score.setOnClickListener(this);
        task_detail_question.setOnClickListener(this);
        return rootView;
    }

    /**
     * 问答题输入监听
     */
    private void initQA() {
        // If a non-leader focuses the field, focus is dropped at once, so typing is limited to
        // players allowed to answer.
        et_qa_answer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (view.equals(et_qa_answer) && b) {
                    if (!canIAnswer()) {
                        ToastUtil.showToast(getString(R.string.only_leader_can_answer));
                        et_qa_answer.clearFocus();
                    }
                }
            }
        });
        // The steps run in this order: sound, leader check, rate limit, non-empty trimmed text.
        // The story id is then taken from the qaList entry whose answer matches exactly.
        btn_qa_answer_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // 播放选中音效
                SoundManager.getInstance(mActivity).playSoundEffect(6);
                if (!canIAnswer()) {
                    ToastUtil.showToast(getString(R.string.only_leader_can_answer));
                    return;
                }
                if (!CommonUtil.isFastClick(1000)) {
                    ToastUtil.showToast(getString(R.string.click_too_frequently));
                    return;
                }
                String answer = et_qa_answer.getText().toString().trim();
                if (TextUtils.isEmpty(answer)) {
                    ToastUtil.showToast("请输入您的答案");
                    return;
                }

                checkAnswer(answer, false, getStoryIdByAnswer(answer));
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * For beacon tasks, stopping the fragment halts the wave and the BLE scan and releases the
     * shared sound player. Other task types leave nothing running that needs stopping here.
     */
    @Override
    public void onStop() {
        super.onStop();
        // A null task means no task was ever delivered, or onDestroy has already run.
        if (mTaskBean == null) {
            return;
        }
        if (mTaskBean.type.equals("IB")) {
            if (waveView != null) {
                waveView.stopImmediately();
                waveView.mIsRunning = false;
            }
        }

        if (mTaskBean.type.equals("IB")) {
            // stopScan dereferences adapter, so the call is guarded here.
            if (adapter != null) {
                stopScan();
            }
        }

        if (mTaskBean.type.equals("IB")) {
            if (soundPoolUtil != null) {
                soundPoolUtil.release();
                soundPoolUtil = null;
            }
        }

    }

    /**
     * Releases the video player, closes any equipment dialog, drops the task and unregisters from
     * EventBus, in that order.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.release();
        }

        if (equipDialog != null && equipDialog.isShowing()) {
            // The dismiss handler is detached first, so closing the dialog during teardown runs no
            // follow-up code.
            equipDialog.setOnDismissListener(null);
            equipDialog.dismiss();
        }

        // Callbacks that arrive later and check mTaskBean for null will treat the fragment as
        // empty.
        mTaskBean = null;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the cached result dialogs forces showAnswerResultDialog to rebuild them with
        // the context of the next attachment.
        rightAnswerResultDialog = null;
        errorAnswerResultDialog = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dismiss handler is removed before closing. Otherwise a pause would run the dialog's
        // follow-up, such as restarting the beacon wave, setting preAsideshowed or moving on to
        // equipment.
        if (dialog != null && dialog.isShowing()) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();


        // Only a visible video view is resumed; for tasks without video the view stays hidden.
        if (videoView != null && videoView.getVisibility() == View.VISIBLE) {
            videoView.resume();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        initBeaconFlag = 3;
    }

    /**
     * Audio counts only when the AudioView reports it can play. Hiding stops playback and its
     * wave. Showing only makes the view visible again, without restarting audio.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (audio_main_layout != null && audio_main_layout.getCanAudioPlay()) {
                audio_main_layout.setVisibility(View.GONE);
                audio_main_layout.stopAudio();
                audio_main_layout.showWave(false);
            }
        } else {
            if (audio_main_layout != null && audio_main_layout.getCanAudioPlay()) {
                audio_main_layout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void beforeAppearAnimation() {
        // The title is set before the card flips in. An empty description leaves whatever text is
        // there; afterDisappear clears it to empty.
        if (mTaskBean != null && !TextUtils.isEmpty(mTaskBean.description)) {
            tv_title.setText(mTaskBean.description);
        }
        if (audio_main_layout != null) {
            audio_main_layout.showWave(true);
        }
    }

    @Override
    protected void afterAppearAnimation() {
        super.afterAppearAnimation();
    }

    @Override
    public TopBarInfo getTopBarInfo() {
        // The base class fills mTopBarInfo; only the back icon style is overridden.
        super.getTopBarInfo();
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.NORMAL_BACK;
        return mTopBarInfo;
    }

    @Override
    public Animation appearAnimation() {
        // Flip-in: x scales from 300/720 and y from 0.328125 up to full size around the centre,
        // while a flip turns from -90 to 0 degrees, over 200 ms with deceleration. It mirrors the
        // flip-out in startNextTask, which ends edge-on at 90 degrees.
        AnimationSet s = new AnimationSet(true);
        ScaleAnimation alphaAnimation = new ScaleAnimation(300f / 720, 1f, 0.328125f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        FlipAnimation flipAnimation = new FlipAnimation();
        flipAnimation.setDegrees(-90f, 0f);
        s.setInterpolator(new DecelerateInterpolator());
        s.addAnimation(alphaAnimation);
        s.addAnimation(flipAnimation);
        s.setDuration(200);
        s.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // afterAppearAnimation is called from here, so whoever builds this animation gets
                // the after-appear work once it ends.
                afterAppearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return s;
    }

    @Override
    protected void afterDisappear() {
        super.afterDisappear();

        if (dialog != null && dialog.isShowing()) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            dialog = null;
        }
        tv_title.setText("");
        pauseAudio();
        // The photo upload listener is set through a static method of the photo activity, so it is
        // cleared here to keep a late upload from reaching this fragment.
        TakePhotoNewActivity.setOnPictureUpLoadListener(null);
        compassPressed = false;
    }

    /**
     * The base class may consume back first. A pre-task closes. A hidden fragment is brought back
     * rather than closed. A visible one closes, unless its location task has trigger mode 3 with
     * content mode 2 or 3; then false is returned so the host handles back.
     */
    @Override
    public boolean handleBack() {
        if (super.handleBack()) {
            return true;
        }
        if (mTaskBean == null) {
            return false;
        } else if (mTaskBean.getIsPreTask()) {
            disappear(true);
            return true;
        }
        if (isHidden()) {
            // requestAppear with this fragment's own tag shows the hidden view again instead of
            // leaving.
            mFragmentAppearListener.requestAppear(getViewTag(), true, false);
        } else {
            if (getCurrentLocationTask() != null && getCurrentLocationTask().getTriggerMode() == 3 && (getCurrentLocationTask().getContentMode() == 2 || getCurrentLocationTask().getContentMode() == 3)) {
                return false;
            }
            disappear(true);
        }

        return true;
    }

    @Override
    public Animation disappearAnimation() {
        super.disappearAnimation();

        // Empties the DIFF tiles so the next task starts with a blank grid. setTypeDiff creates
        // the adapter right after this list on the same worker thread.
        if (diffItemBeanArrayList != null) {
            diffItemBeanArrayList.clear();
            pictureSelectorAdapter.notifyDataSetChanged();
        }
        if (mDragItemList != null) {
            mDragItemList.clear();
        }
        return AnimationHelper.createSlideInFromRight();
    }

    @Override
    public void disappear(Object... objects) {
        super.disappear(objects);
        // Leaving the view always ends the current answer flow.
        isWaitingUserAnswer = false;
    }

    /**
     * Stops task audio and pauses video; called before a companion or result dialog opens.
     */
    private void stopAudioVideo() {
        if (audio_main_layout != null && audio_main_layout.getCanAudioPlay()) {
            audio_main_layout.stopAudio();
        }

        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }


    public TaskBean getTask() {
        return mTaskBean;
    }

    public LocationTaskBean getLocationTask() {
        return getCurrentLocationTask();
    }


    /**
     * Runs when the host shows the fragment. It renders the current task and, on the first show
     * after setParameters, asks the server for the task's finish status. onSuccess handles that
     * reply under base-task-finishstatus.
     */
    @Override
    protected void getData() {
        super.getData();
        if (rootView != null && mTaskBean != null) {
            setTask(mTaskBean);
            beforeAppearAnimation();
            if (isSetParameters) {
                isSetParameters = false;
                if (getTrip() != null && getMyTeam() != null) {
                    HttpRequestHelper.getInstance().getBaseTaskFinishStatus(getTrip().getId(), getMyTeam().getId(), mTaskBean.getId(), this);
                }
            }
        }
    }

    private void scaleTo(View v, float scale) {
        v.setScaleX(scale);
        v.setScaleY(scale);
    }

    /**
     * Press feedback: the view shrinks to 90% on touch down. It returns to full size on release,
     * or as soon as a move leaves its drawing rectangle. noneed then skips the restore on release
     * so it happens once. Every branch returns false, so normal click handling still runs.
     */
    private void setCanZoomView(View view) {
        if (view != null) {
            view.setOnTouchListener(new View.OnTouchListener() {
                Rect r = new Rect();
                boolean noneed;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            scaleTo(v, 0.9f);
                            return false;
                        }
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL: {
                            if (!noneed) {
                                scaleTo(view, 1.0f);
                            } else {
                                noneed = false;
                            }
                            return false;
                        }
                        case MotionEvent.ACTION_MOVE: {
                            // The bounds rectangle is captured on the first move and reused after
                            // that.
                            if (r.isEmpty()) {
                                view.getDrawingRect(r);
                            }
                            if (!r.contains((int) event.getX(), (int) event.getY())) {
                                scaleTo(view, 1.0f);
                                noneed = true;
                            }
                            return false;
                        }
                        default:
                            return false;
                    }
                }
            });
        }
    }

    /**
     * Empties every slot and removes it from qaSelectedViewList, leaving the slots visible. After
     * a wrong SELECTIONQA answer it runs together with updateQaSelectedViewList(null), which
     * releases the grid cells.
     */
    private void resetQASelection() {
        //重置QA状态
        if (qaUnSelectedViewList != null && qaSelectedViewList != null) {
            for (TextView qatext : qaUnSelectedViewList) {
                qatext.setVisibility(View.VISIBLE);
                qatext.setText("");
                qaSelectedViewList.remove(qatext);
            }
        }
    }

    /**
     * Releases letter cells in the grid. With null, every grid child is deselected and turned
     * white. With a slot, the slot leaves qaSelectedViewList, and its tag, the grid position
     * written by isFinishQASelectionAnswer, finds the grid cell whose item id matches. Item ids
     * equal positions in QaSelectorAdapter, so a slot tagged 4 frees grid cell 4.
     */
    private void updateQaSelectedViewList(TextView qaText) {
        if (qaText == null) {//传入null值，即为重置GridView选中状态
            // getChildAt reaches only the child views the grid currently holds.
            int count = qa_selector.getAdapter().getCount();
            for (int i = 0; i < count; i++) {
                TextView childAt = (TextView) qa_selector.getChildAt(i);
                childAt.setSelected(false);
                childAt.setTextColor(Color.parseColor("#ffffff"));
            }
        } else {
            if (qaSelectedViewList == null || qaSelectedViewList.size() == 0) {
                return;
            }
            // A slot that was never filled has no tag, so there is no grid cell to release.
            if (qaText.getTag() == null) {
                return;
            }
            qaSelectedViewList.remove(qaText);
            int tag = (int) qaText.getTag();

            Adapter adapter = qa_selector.getAdapter();
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                long itemId = adapter.getItemId(i);
                if (tag == (int) itemId) {
                    TextView childAt = (TextView) qa_selector.getChildAt(i);
                    childAt.setSelected(false);
                    childAt.setTextColor(Color.parseColor("#ffffff"));
                }
            }
        }
    }

    /**
     * Hides every answer widget, empties the text field and stops focus on the wheel. It then sets
     * the skip and compass buttons and the bottom padding. updateView calls it first and turns on
     * only the widget for the task type. Without a trip it does nothing.
     */
    private void visibleAllAnswerViews() {
        if (getTrip() == null) {
            return;
        }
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
        cover_img_video_play.setVisibility(View.GONE);

        // The skip button shows only for a task that is not a pre-task, has canIgnore set, and is
        // on a trip that is not a time race.
        if (mTaskBean.isPreTask || getTrip().isTimeRace()) {
            task_detail_skip_btn.setVisibility(View.GONE);
        } else {
            if (mTaskBean.canIgnore) {
                task_detail_skip_btn.setVisibility(View.VISIBLE);
            } else {
                task_detail_skip_btn.setVisibility(View.GONE);
            }
        }

        // A zero longitude or latitude means there is no target, so the compass stays hidden with
        // its animation cleared.
        if (mTaskBean.getLongtitude() == 0 || mTaskBean.getLaititude() == 0) {
            task_detail_compass_btn.clearAnimation();
            task_detail_compass_btn.setVisibility(View.GONE);

        } else {
            if (!compassPressed) {
                task_detail_compass_btn.clearAnimation();
                task_detail_compass_btn.setVisibility(View.GONE);
                // Until the compass has been used, it reappears after 500 ms with a 0.9 to 1.1
                // pulse of 1000 ms. After use it simply stays visible.
                final Animation animation = AnimationHelper.createScalePulseHalf(0.9f, 1.1f, 1000);
                task_detail_compass_btn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        task_detail_compass_btn.setVisibility(View.VISIBLE);
                        task_detail_compass_btn.startAnimation(animation);
                    }
                }, 500);
            } else {
                task_detail_compass_btn.setVisibility(View.VISIBLE);
            }
            if (mFragmentAppearListener != null) {
                // Help hint 3 is the one onHelpClick maps to a compass tap; it is only raised when
                // the task has coordinates.
                mFragmentAppearListener.onNeedHelp(3, task_detail_skip_btn.getVisibility() != View.VISIBLE);//如果放弃按钮显示，就不再显示其他的
            }
        }

        // Bottom padding is 10dp for common tasks and 61dp otherwise; startNextTask marks a task
        // as common.
        if (isCommonTask) {
            task_detail_root_rl_view.setPadding(0, 0, 0, DensityUtil.dp2px(mActivity, 10));
        } else {
            task_detail_root_rl_view.setPadding(0, 0, 0, DensityUtil.dp2px(mActivity, 61));
        }
    }

    /**
     * Rebuilds the screen for mTaskBean: companion avatar, media chosen by the img file type,
     * question, title and the answer widget for the type. At the end it shows the answer key for
     * test teams. Every branch relies on visibleAllAnswerViews having hidden everything first.
     */
    private void updateView() {

        if (mActivity != null) {
            if (mActivity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            }
        }

        visibleAllAnswerViews();

        task_detail_image_layer.setVisibility(View.VISIBLE);
        cover_img.setVisibility(View.GONE);
        final List<AsideInfo> asides = mTaskBean.getAsideInfos();
        // getAsideInfos is used without a null check, so it must return a list, which may be
        // empty.
        if (!asides.isEmpty()) {
            isHasAside = true;
            task_detail_aside.setVisibility(View.VISIBLE);

            // The first companion's avatar is used as the button image; trip model id 0 is passed
            // when there is no trip.
            ImageLoader.loadImageWithPlaceholder(mActivity, getTrip() == null ? 0 : getTrip().getMyTripModelId(), task_detail_aside, asides.get(0).getAvatar(), R.drawable.invalid_avatar, R.drawable.invalid_avatar);
            task_detail_aside.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopAudioVideo();

                    // 播放选中音效
                    SoundManager.getInstance(mActivity).playSoundEffect(6);
                    if (mTaskBean != null && !asides.isEmpty()) {
                        // The dialog goes into the shared dialog field, so onPause, afterDisappear
                        // and later dialogs can close it.
                        dialog = new TraceAsideDialog(getContext(), 3, getTrip() == null ? 0 : getTrip().getMyTripModelId());
                        ((TraceAsideDialog) dialog).setAsideData(asides);
                        dialog.show();

                        // For beacon tasks the wave stops while the dialog is open. On dismiss,
                        // setIbeaconWave restarts it with a cycle based on the latest distance.
                        if ("IB".equals(mTaskBean.type) && adapter != null) {
                            waveView.stopImmediately();
                        }
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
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

        // img selects the media by file type. An image shows the cover, audio starts the AudioView
        // after 300 ms, and video sets up the player. Any other value shows none of them.
        if (mTaskBean.img != null) {
            if (StringUtils.isImage(mTaskBean.img)) {
                cover_img.setVisibility(View.VISIBLE);
                if (audio_main_layout.getVisibility() == View.VISIBLE) {
                    audio_main_layout.setVisibility(View.GONE);
                }
                videoView.setVisibility(View.GONE);
                setCoverImageHeight();
                cover_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the cover opens a full-screen viewer on the full image path; a
                        // long press there does nothing.
                        clickCoverImage = true;
                        new XPopup.Builder(mActivity)
                                .isDestroyOnDismiss(true)
                                .asImageViewer(cover_img, CommonUtil.getImagePath(mTaskBean.img, null, -1), false, Color.parseColor("#50f1f1f1"), Color.WHITE, 0, true, Color.BLACK, new com.lxj.xpopup.util.SmartGlideImageLoader(R.drawable.place_holder_big), new OnImageViewerLongPressListener() {
                                    @Override
                                    public void onLongPressed(BasePopupView popupView, int position) {
                                    }
                                })
                                .show();
                    }
                });
                // DIFF covers load through showNetImage and are square (see setCoverImageHeight);
                // other types load through showRoundNetImage at half height.
                if ("DIFF".equals(mTaskBean.type)) {
                    CommonUtil.showNetImage(getContext(), cover_img, R.drawable.banner, mTaskBean.img);
                } else {
                    CommonUtil.showRoundNetImage(getContext(), cover_img, R.drawable.banner, mTaskBean.img, 3);
                }
            } else if (StringUtils.isAudio(mTaskBean.img)) {
                videoView.setVisibility(View.GONE);
                cover_img.setVisibility(View.GONE);
                // Audio is initialised 300 ms later through the cover view's message queue, with
                // style 3 and the trip's model id.
                cover_img.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        audio_main_layout.initAudioView(3, getTrip().getMyTripModelId(), mTaskBean.img);
                    }
                }, 300);
            } else if (StringUtils.isVideo(mTaskBean.img)) {
                videoView.setVisibility(View.VISIBLE);
                cover_img.setVisibility(View.GONE);
                cover_img_video_play.setVisibility(View.GONE);
                audio_main_layout.setVisibility(View.GONE);

                // The cover view is sized the same way as for images even though it stays hidden.
                // The width is screen width minus 18dp on each side, so 1080 px at density 3 gives
                // 972 by 486.
                CommonUtil.showLocalImage(getContext(), cover_img, R.drawable.place_holder_big);
                ViewGroup.LayoutParams params = cover_img.getLayoutParams();
                int w = DensityUtil.getScreenWidth() - DensityUtil.dp2px(getContext(), 18) * 2;
                params.width = w;
                if ("DIFF".equals(mTaskBean.type)) {
                    params.height = w;
                } else {
                    params.height = w / 2;
                }
                cover_img.setLayoutParams(params);
                // A path without an http or https scheme gets the image base URL prefixed. The URL
                // then passes through GrabTraceActivity's proxy before the player receives it.
                String url = (mTaskBean.img.toLowerCase().startsWith("http://") || mTaskBean.img.toLowerCase().startsWith("https://")) ? mTaskBean.img : HttpRequestHelper.imageBaseUrl + mTaskBean.img;
                url = GrabTraceActivity.getInstance().getProxy().getProxyUrl(url);
                VideoPlayerUtil.setupVideoPlayer(getContext(), videoView, url);
            }
        } else {
            if (audio_main_layout.getVisibility() == View.VISIBLE) {
                audio_main_layout.setVisibility(View.GONE);
            }
            cover_img.setVisibility(View.GONE);
        }
        // The literal string null from the server is shown as empty text.
        task_detail_question.setText("null".equals(mTaskBean.question) ? "" : mTaskBean.question);

        if (getTrip() != null && getTrip().isTimeRace()) {
            task_view_detail_score.setVisibility(View.GONE);
        } else {
            task_view_detail_score.setVisibility(View.GONE);
            task_view_detail_score.setText("" + mTaskBean.topScore);
        }
        if (!TextUtils.isEmpty(mTaskBean.description)) {
            tv_title.setText(mTaskBean.description);
        }

        model_location_btn.setVisibility(View.GONE);

        // Each case reveals the widget for its type and calls setTypeDiff(false). DIFF calls
        // setTypeDiff(true) instead, and IB and VIDEO do not call it.
        switch (mTaskBean.type) {
            case "IB":
                // For beacon tasks only a not-supported toast is shown here. The check after the
                // switch returns before the test answer area is touched.
                XToastUtil.showTraceTextToast(mActivity, "暂不支持此任务类型");
                break;
            case "PICTURE":
                answer_btn.setVisibility(View.VISIBLE);
                answer_btn.setBackgroundResource(R.mipmap.trace_recording_normal);
                setTypeDiff(false);
                break;
            case "SELECTIONQA":
                setQASelection();
                setTypeDiff(false);
                break;
            case "QA":
                // A QA task without answers shows a toast and returns, skipping the test answer
                // section.
                if (mTaskBean.getTaskAnswers() == null || mTaskBean.getTaskAnswers().size() == 0) {
                    ToastUtil.showToast(getString(R.string.qa_answer_empty));
                    return;
                }
                answer_qa_layer.setVisibility(View.VISIBLE);
                setTypeDiff(false);
                break;
            case "SELECTION":
                selection_question_list.setVisibility(View.VISIBLE);
                selection_question_list.setAdapter(new TextSelectorAdapter());
                setTypeDiff(false);
                break;
            case "QR":
                // A QR task without answers still shows the scan button after the warning toast.
                if (mTaskBean.getTaskAnswers() == null || mTaskBean.getTaskAnswers().size() == 0) {
                    ToastUtil.showToast(getString(R.string.qr_content_empty));
                }
                answer_btn.setVisibility(View.VISIBLE);
                answer_btn.setBackgroundResource(R.mipmap.trace_task_qr);
                setTypeDiff(false);
                break;
            case "NEWAR":
            case "AR":
                answer_btn.setVisibility(View.VISIBLE);
                answer_btn.setBackgroundResource(R.mipmap.trace_ar);
                TeamInfoBean myTeam = getMyTeam();
                // For test teams only: if the AR task's assetsInfo scanMode is listed in
                // notify_ar_location_array, users holding ROLE_USERDESIGN get a floating button
                // that starts AR in model-location mode. Any JSON error just leaves the button
                // hidden.
                if (myTeam != null && myTeam.isTest()) {
                    String arModel = mTaskBean.getArModel();
                    if (!StringUtils.isEmpty(arModel)) {
                        try {
                            JSONObject jsonObject = new JSONObject(arModel);
                            String assetsString = jsonObject.optString("assetsInfo");
                            if (!StringUtils.isEmpty(assetsString)) {
                                JSONObject assetsJson = new JSONObject(assetsString);
                                String functionKeyword = assetsJson.optString("scanMode");
                                String[] array = getResources().getStringArray(R.array.notify_ar_location_array);
                                List<String> arLocationAccuracyArray = Arrays.asList(array);
                                if (arLocationAccuracyArray.contains(functionKeyword)) {
                                    List<String> roles = UserInfoBean.getMyInfo().authorities;
                                    if (roles != null && roles.contains("ROLE_USERDESIGN")) {
                                        model_location_btn.setVisibility(View.VISIBLE);
                                        model_location_btn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (!CommonUtil.isFastClick(1000)) {
                                                    return;
                                                }

                                                if (mTaskBean.getNewARModel() != null && !"".equals(mTaskBean.getNewARModel()) && !"null".equals(mTaskBean.getNewARModel())) {
                                                    try {
                                                        JSONObject json = new JSONObject(mTaskBean.getNewARModel());
                                                        String arModelType = json.optString("ar_model_type");
                                                        if (arModelType.equals("bomb_lead")) {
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
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                setTypeDiff(false);

                break;
            case "VIDEO":
                answer_btn.setBackgroundResource(R.mipmap.trace_btn_take_pic);
                answer_btn.setVisibility(View.VISIBLE);
                break;
            case "SIGNIN":
                answer_btn.setVisibility(View.VISIBLE);
                answer_btn.setBackgroundResource(R.mipmap.trace_btn_sign_in);
                setTypeDiff(false);
                break;
            case "DIFF":
                if (StringUtils.isEmpty(mTaskBean.getImg())) {
                    ToastUtil.showToast(getString(R.string.diff_image_empty));
                }
                // latticeType is both the column count and the side of the square tile grid, so 3
                // means three columns and nine tiles.
                photohuntColumns = mTaskBean.latticeType;
                setTypeDiff(true);
                // A loading picture fills the grid until setTypeDiff's background load installs
                // the adapter.
                pic_selector.setBackgroundResource(R.drawable.photo_loading);
                pic_selector.setVisibility(View.VISIBLE);
                break;
            case "NUMPWD":
                if (mTaskBean.getTaskAnswers() == null || mTaskBean.getTaskAnswers().size() == 0) {
                    return;
                }
                // The wheel's column count is the length of the first answer key only, so all keys
                // are expected to share that length. The key 1234 gives four columns. Without
                // answers the method returns here.
                Iterator<String> iterator = mTaskBean.getTaskAnswers().keySet().iterator();
                int length = 0;
                while (iterator.hasNext()) {
                    if (length == 0) {
                        String next = iterator.next();
                        length = next.length();
                        break;
                    }
                }
                if (length != 0) {
                    numbers_wheel_view.setColumnNumber(-1, length);
                    numbers_wheel_view.show(true, -1, "", "");
                }
                setTypeDiff(false);
                break;
            case "VOICE":
                answer_btn.setVisibility(View.VISIBLE);
                answer_btn.setBackgroundResource(R.drawable.btn_record);
                setTypeDiff(false);
                break;
        }

        if ("IB".equals(mTaskBean.type)) {
            return;
        }

        // Teams that are not normal see the answer key. Other teams see the test text area only
        // when mShowTest is set, without its text being filled here.
        if (getMyTeam() != null && !getMyTeam().isNormal()) {
            showAnswer();
            tv_test_answer.setVisibility(View.VISIBLE);
        } else {
            if (mShowTest && mTaskBean != null) {
                tv_test_answer.setVisibility(View.VISIBLE);
            } else {
                tv_test_answer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 测试队伍显示任务答案及分数
     */
    private void showAnswer() {
        // Media and sign-in tasks have no text answer, so the test area is hidden and emptied.
        if ("PICTURE".equals(mTaskBean.type) || "VIDEO".equals(mTaskBean.type) || "AR".equals(mTaskBean.type)
                || "NEWAR".equals(mTaskBean.type) || "SIGNIN".equals(mTaskBean.type)) {
            tv_test_answer.setVisibility(View.GONE);
            tv_test_answer.setText("");
            return;
        }
        // After a header line, each non-empty key with a non-null score becomes a line "key :
        // score". The answers {abc: 10} give the header followed by "abc : 10".
        if (mTaskBean.getTaskAnswers() != null && mTaskBean.getTaskAnswers().size() > 0) {
            String answerText = "答案 : 分数\n";
            for (Map.Entry entry : mTaskBean.getTaskAnswers().entrySet()) {
                if (!StringUtils.isEmpty((String) entry.getKey()) && entry.getValue() != null) {
                    answerText = answerText + (String) entry.getKey() + " : " + entry.getValue() + "\n";
                }
            }
            if (tv_test_answer != null) {
                tv_test_answer.setVisibility(View.VISIBLE);
                tv_test_answer.setText(answerText);
            }
        } else {
            if (tv_test_answer != null) {
                tv_test_answer.setVisibility(View.GONE);
                tv_test_answer.setText("");
            }
        }
    }

    /**
     * 此任务是爆破任务
     */
    private void showConfirmDialog() {
        // Single-button notice that the task is disabled and should be skipped. The left button is
        // hidden, and the right one only dismisses the popup.
        BasePopupView basePopupView = PopupUtils.showContentCopyBtn(mActivity, "", "该任务已经停用,请跳过该任务!", 165, 68);
        TextView tvLeft = (TextView) basePopupView.findViewById(R.id.tv_left);
        TextView tvRight = (TextView) basePopupView.findViewById(R.id.tv_right);
        tvLeft.setVisibility(View.GONE);
        tvRight.setText(getString(R.string.i_got_it));
        tvRight.setOnClickListener(v -> {
            basePopupView.dismiss();
        });

    }

    /**
     * 按任务类型执行答题操作
     */
    private void toDoTask() {

        // 播放选中音效
        SoundManager.getInstance(mActivity).playSoundEffect(6);
        // Nothing starts without a trip, a context, a team and a default team id. The selection
        // sound plays before these checks.
        if (getTrip() == null || getContext() == null || getMyTeam() == null || getDefaultTeamId() == null) {
            return;
        }
        if (!canIAnswer()) {
            ToastUtil.showToast(getString(R.string.only_leader_can_answer));
            return;
        }
        // The flag is set before branching, so it is already up while permission prompts or child
        // activities are open.
        isWaitingUserAnswer = true;
        switch (mTaskBean.type) {
            case "PICTURE":
                // Photo flow: once camera and storage permissions are granted,
                // TakePhotoNewActivity receives trip, team and title through static setters. Its
                // upload callback submits the uploaded path as the answer, with the first
                // correct-answer story id.
                XXPermissions.with(this)
                        .permission(Manifest.permission.CAMERA)
                        .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                OnPermissionCallback.super.onDenied(permissions, never);
                                PopupUtils.showPermissionRefuseDialog(getActivity(), permissions, never);
                            }

                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                // Nothing launches unless every requested permission was granted.
                                if (!all) {
                                    return;
                                }
                                if (TextUtils.isEmpty(mTaskBean.description)) {
                                    TakePhotoNewActivity.setTripInfo("" + getTrip().getId(), "" + String.valueOf(getDefaultTeamId()), getContext().getString(R.string.new_mission));
                                } else {
                                    TakePhotoNewActivity.setTripInfo("" + getTrip().getId(), "" + String.valueOf(getDefaultTeamId()), mTaskBean.description);
                                }
                                TakePhotoNewActivity.setOnPictureUpLoadListener(new TakePhotoNewActivity.PictureUploadListener() {
                                    @Override
                                    public void OnPictureUpLoad(boolean success, String path) {
                                        // The upload result is handled only while a task detail
                                        // listener is attached. A failed upload ends the answer
                                        // flow with a toast.
                                        if (mOnTaskDetailListener != null) {
                                            if (success) {
                                                checkAnswer(path, false, getFirstStoryId(true));
                                            } else {
                                                isWaitingUserAnswer = false;
                                                ToastUtil.showToast("上传图片失败");
                                            }
                                        }
                                    }
                                });
                                TakePhotoNewActivity.launch(getContext(), 3, getTrip().getMyTripModelId(), getTrip().getSyncUpload());
                            }
                        });
                break;
            case "QR":
                // The capture activity receives this class's simple name as SOURCE, and
                // scanResultEvent accepts only results that carry that same source.
                XXPermissions.with(this)
                        .permission(Manifest.permission.CAMERA)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                OnPermissionCallback.super.onDenied(permissions, never);
                                PopupUtils.showPermissionRefuseDialog(getActivity(), permissions, never);
                            }

                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                if (!all) {
                                    return;
                                }
                                Intent intent = new Intent(mActivity, CustomCaptureActivity.class);
                                intent.putExtra("SOURCE", GrabTraceTaskDetailFragment.class.getSimpleName());
                                startActivity(intent);
                                mActivity.overridePendingTransition(R.anim.base_slide_bottom_in, R.anim.fake_anim);
                            }
                        });
                break;
            case "AR":
            case "NEWAR":
                // The AR path needs the host activity, so it stops at once when mActivity is null.
                if (mActivity == null) {
                    ToastUtil.showToast("请返回重试");
                    return;
                }
                XXPermissions.with(this)
                        .permission(Manifest.permission.CAMERA)
                        .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                OnPermissionCallback.super.onDenied(permissions, never);
                                PopupUtils.showPermissionRefuseDialog(getActivity(), permissions, never);
                            }

                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                if (!all) {
                                    isWaitingUserAnswer = false;
                                    return;
                                }
                                String arModel = mTaskBean.getArModel();
                                if (StringUtils.isEmpty(arModel)) {
                                    ToastUtil.showToast("AR信息为空");
                                    return;
                                }
                                try {
                                    JSONObject arJson = new JSONObject(arModel);
                                    // androidArFiles and iosArFiles are rewritten as their JSON
                                    // text before Gson maps the object into ArModel.
                                    // model.getAndroidArFiles is then parsed back into an array
                                    // below.
                                    JSONArray androidArFiles = arJson.optJSONArray("androidArFiles");
                                    JSONArray iosArFiles = arJson.optJSONArray("iosArFiles");
                                    if (androidArFiles != null) {
                                        arJson.put("androidArFiles", androidArFiles.toString());
                                    }
                                    if (iosArFiles != null) {
                                        arJson.put("iosArFiles", iosArFiles.toString());
                                    }
                                    ArModel model = new Gson().fromJson(arJson.toString(), ArModel.class);
                                    String assetsInfo = model.getAssetsInfo();
                                    if (assetsInfo == null || "".equals(assetsInfo) || "null".equals(assetsInfo)) {
                                        ToastUtil.showToast("请检查AR任务");
                                        return;
                                    }
                                    ArrayList<String> resourceList = new ArrayList<>();
                                    // Each file name becomes a full path through getImagePath. An
                                    // empty list stops the launch with a toast.
                                    JSONArray fileArray = new JSONArray(model.getAndroidArFiles());
                                    for (int i = 0; i < fileArray.length(); i++) {
                                        resourceList.add(CommonUtil.getImagePath(fileArray.get(i).toString(), null, -1));
                                    }
                                    if (resourceList.size() <= 0) {
                                        ToastUtil.showToast("AR资源为空，请检查AR任务");
                                        return;
                                    }
                                    JSONObject assetsJson = new JSONObject(assetsInfo);
                                    String scanMode = assetsJson.optString("scanMode");
                                    // In model-location mode each known scanMode is swapped for
                                    // its Collect variant. PlaneTrack picks one of three variants
                                    // from the flags stored in MMKV under supportARInfo:
                                    // supportARCore first, then supportAREngine, otherwise the
                                    // motion variant. Modes not listed pass through unchanged.
                                    if (isNeedModelLocation) {
                                        // 模型定位时切换为对应的采集模式
                                        if ("MegaTrack".equalsIgnoreCase(scanMode)) {
                                            assetsJson.put("scanMode", "MegaTrackCollect");
                                        } else if ("ImageTrack".equalsIgnoreCase(scanMode)) {
                                            assetsJson.put("scanMode", "ImageTrackCollect");
                                        } else if ("SMapTrack".equalsIgnoreCase(scanMode)) {
                                            assetsJson.put("scanMode", "SMapTrackCollect");
                                        } else if ("SpacePoint".equalsIgnoreCase(scanMode)) {
                                            assetsJson.put("scanMode", "SpacePointCollect");
                                        } else if ("PlaneTrack".equalsIgnoreCase(scanMode)) {
                                            boolean supportARCore = MMKV.mmkvWithID("supportARInfo").decodeBool("supportARCore");
                                            boolean supportAREngine = MMKV.mmkvWithID("supportARInfo").decodeBool("supportAREngine");
                                            assetsJson.put("scanMode", supportARCore ? "PlaneTrackCollect" : supportAREngine ? "PlaneAREngineTrackCollect" : "PlaneMotionTrackCollect");
                                        } else if ("ImageMotionTrack".equalsIgnoreCase(scanMode)) {
                                            assetsJson.put("scanMode", "ImageMotionTrackCollect");
                                        }
                                    } else if ("PlaneTrack".equalsIgnoreCase(scanMode)) {
                                        boolean supportARCore = MMKV.mmkvWithID("supportARInfo").decodeBool("supportARCore");
                                        boolean supportAREngine = MMKV.mmkvWithID("supportARInfo").decodeBool("supportAREngine");
                                        assetsJson.put("scanMode", supportARCore ? "PlaneTrack" : supportAREngine ? "PlaneAREngineTrack" : "PlaneMotionTrack");
                                    }
                                    long tripModelId;
                                    if (getTrip() == null) {
                                        tripModelId = 0;
                                    } else {
                                        tripModelId = getTrip().getMyTripModelId();
                                    }
                                    // lineID and taskID are always written into the assets JSON;
                                    // useCapture is set to false only when it is missing.
                                    assetsJson.put("lineID", tripModelId);
                                    assetsJson.put("taskID", mTaskBean.getId());
                                    if (!assetsJson.has("useCapture")) {
                                        assetsJson.put("useCapture", false);
                                    }
                                    String assetsValue = assetsJson.toString();
                                    Intent intent = new Intent(getContext(), UnityPlayerActivity.class);
                                    intent.putExtra("myTripModelId", tripModelId);
                                    intent.putExtra("AR_TASK_ID", mTaskBean.getId());
                                    intent.putExtra("USER_ID", UserInfoBean.getMyInfo().getId());
                                    intent.putExtra("SERVER_URL", HttpRequestHelper.baseUrl);
                                    intent.putStringArrayListExtra("resourceListTag", resourceList);
                                    intent.putExtra("assetsInfo", assetsValue);
                                    intent.putExtra("TRIP_STYLE", 3);
                                    // Request code 100 sends the AR result to the matching branch
                                    // of onActivityResult.
                                    startActivityForResult(intent, 100);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                break;
            case "VIDEO":
                // The video recorder receives title, style 3, trip line, sync flag, trip and team
                // ids. Request code 2002 brings output_path back to onActivityResult.
                XXPermissions.with(this)
                        .permission(Manifest.permission.CAMERA)
                        .permission(Manifest.permission.RECORD_AUDIO)
                        .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                OnPermissionCallback.super.onDenied(permissions, never);
                                PopupUtils.showPermissionRefuseDialog(getActivity(), permissions, never);
                            }

                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                if (!all) {
                                    return;
                                }
                                Intent intent = new Intent(mActivity, VideoRecorderActivity.class);
                                intent.putExtra("taskTitle", StringUtils.isEmpty(mTaskBean.getDescription()) ? getString(R.string.new_mission) : mTaskBean.getDescription());
                                intent.putExtra("tripStyle", 3);
                                intent.putExtra("tripLineId", getTrip().getMyTripModelId());
                                intent.putExtra("tripSyncUpload", getTrip().getSyncUpload());
                                intent.putExtra("tripId", getTrip().getId());
                                intent.putExtra("teamId", getMyTeam().getId());
                                startActivityForResult(intent, 2002);
                                mActivity.overridePendingTransition(R.anim.base_slide_bottom_in, R.anim.fake_anim);
                            }
                        });
                break;
            case "SIGNIN":
                // Sign-in needs signInTask as JSON with latitude, longitude and radius; a missing
                // or literal null value only shows an error toast.
                String signInTask = mTaskBean.getSignInTask();
                if (signInTask == null || "null".equals(signInTask) || "".equals(signInTask)) {
                    XToastUtil.showTraceTextToast(mActivity, "签到信息错误");
                    break;
                }
                // When AppConfig's checkLocationRange is off, the sign-in is submitted as correct
                // without any position check.
                if (AppConfig.getInstance().checkLocationRange) {
                    try {
                        JSONObject signInJson = new JSONObject(signInTask);
                        double latitude = signInJson.optDouble("latitude");
                        double longitude = signInJson.optDouble("longitude");
                        int radius = signInJson.optInt("radius");
                        // Coordinates equal to 0.0 are rejected before the distance is measured.
                        if (latitude == 0.0 || longitude == 0.0) {
                            XToastUtil.showTraceTextToast(mActivity, "签到坐标错误");
                            return;
                        }
                        // The distance from getMyGps to the sign-in point is truncated to an int
                        // and must not exceed radius. With radius 50, 50.9 truncates to 50 and
                        // passes; 51.2 fails.
                        if ((int) AMapUtils.calculateLineDistance(getMyGps(), new LatLng(latitude, longitude)) <= radius) {
                            checkAnswer("", false, getFirstStoryId(true));
                        } else {
                            // Outside the radius nothing is sent to the server. Locally, the first
                            // wrong-answer story decides between a shaken result dialog and the
                            // wrong-answer plot. The dialog receives topScore and shows half of
                            // it.
                            final String firstStoryId = getFirstStoryId(false);
                            if (isShowAlert(false, firstStoryId)) {
                                shake();
                                showAnswerResultDialog(false, mTaskBean.getTopScore(), UserInfoBean.getMyInfo().firstName, false, firstStoryId, null, false);
                            } else {
                                // A zero-delay post runs the plot after the current click handling
                                // has returned.
                                new Handler().postDelayed(() -> checkPlotInfo(false, firstStoryId), 0);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    checkAnswer("", false, getFirstStoryId(true));
                }
                break;
        }
    }

    /**
     * DIFF setup: shows the tile grid and, on a worker thread, downloads the image synchronously
     * through Glide. It cuts the image into latticeType by latticeType tiles and installs the
     * adapter 100 ms later on the grid's queue. For other types it only hides the grid and
     * restores the rounded header background.
     */
    private void setTypeDiff(boolean isDiff) {
        if (isDiff) {
            cover_img.setVisibility(View.GONE);
            task_detail_gridview_layer.setVisibility(View.VISIBLE);
            rl_top_score.setBackgroundResource(R.drawable.bg_task_detail_round);
            if (mTaskBean.img != null) {
                // A latticeType of 0 has no tiles to build, so loading stops and the loading
                // picture stays.
                if (mTaskBean.latticeType == 0) {
                    return;
                }
                ThreadPoolUtil.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // submit().get() blocks this worker thread until the image arrives. An
                            // interruption or download failure goes to the catch blocks below,
                            // which post a toast to the UI thread.
                            Bitmap bitmap = CommonUtil.drawableToBitmap(Glide.with(getContext()).load(CommonUtil.getImagePath(mTaskBean.img, null, -1)).submit().get());
                            diffItemBeanArrayList = ImagesUtil.createInitBitmaps(mTaskBean.latticeType, bitmap, getContext());
                            // If the tile list is null, the loading background stays and no tap
                            // listener is attached.
                            if (diffItemBeanArrayList == null) {
                                return;
                            }
                            pictureSelectorAdapter = new PictureSelectorAdapter(diffItemBeanArrayList);
                            pic_selector.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    pic_selector.setBackgroundResource(R.color.transparent);
                                    pic_selector.setNumColumns(photohuntColumns);
                                    pic_selector.setAdapter(pictureSelectorAdapter);
                                }
                            }, 100);

                            pic_selector.setOnRadioItemClickListener(new TraceRadioGridView.OnRadioItemClickListener() {
                                @Override
                                public void onItemClick(boolean hasItemSelected, int totalPositionIndex) {
                                    //do answer
                                    if (!canIAnswer()) {
                                        ToastUtil.showToast(getString(R.string.only_leader_can_answer));
                                        return;
                                    }
                                    // Only a tap that leaves a tile selected submits an answer; a
                                    // tap that deselects sends nothing.
                                    if (hasItemSelected) {//被选中
                                        if (!CommonUtil.isFastClick(1000)) {
                                            ToastUtil.showToast(getString(R.string.click_too_frequently));
                                            return;
                                        }
                                        // Tile indices start at zero and answers at one, so the
                                        // tile at index 4 submits 5.
                                        checkAnswer(String.valueOf(totalPositionIndex + 1), false, getStoryIdByAnswer(String.valueOf(totalPositionIndex + 1)));
                                    }
                                }
                            }, canIAnswer());

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // The interrupt flag is restored after InterruptedException is caught.
                            Thread.currentThread().interrupt();
                            pic_selector.post(() -> ToastUtil.showToast("图片加载失败，请返回重试"));
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                            pic_selector.post(() -> ToastUtil.showToast("图片加载失败，请返回重试"));
                        }
                    }
                });
            }
        } else {
            task_detail_gridview_layer.setVisibility(View.GONE);
            rl_top_score.setBackgroundResource(R.drawable.bg_task_detail_top_round);
        }
    }

    /**
     * 跳出单个plot
     */
    private void jumpAlonePlot(TaskBean taskBean) {
        // Plays a STORY task directly: the stories of the first ra entry open in a
        // PlotDialogFragment with mode 2. When ra is empty nothing opens.
        Gson gson = new Gson();
        String storyInfo = taskBean.getStoryInfo();
        PlotBean plotBean = gson.fromJson(storyInfo, PlotBean.class);
        List<PlotBean.Ra> ra = plotBean.getRa();
        if (ra != null && ra.size() > 0) {
            List<Story.Storys> storyList = ra.get(0).getStorys();
            String storyId = ra.get(0).getStoryId();
            PlotDialogFragment dialogFragment = PlotDialogFragment.newInstance(storyList, getTrip(), getMyTeam(), getCurrentLocationTask(), taskBean, storyId, 2, 3, true, mFragmentAppearListener, getParentFragmentManager());
            // Showing is posted to the main handler so it runs after the current callback.
            new Handler().post(() -> {
                dialogFragment.show(getParentFragmentManager(), "PlotDialogFragment");
            });

        }
    }

    /**
     * Multiple-choice rows. Each selectionList entry is a JSON object whose qt is the shown text
     * and whose storyId travels with the answer. A row submits when its drag gesture completes.
     */
    private class TextSelectorAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (mTaskBean.getSelectionList() != null) {
                return mTaskBean.getSelectionList().size();
            }
            return 0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            TraceDragView dragView;
            if (view != null) {
                dragView = (TraceDragView) view;
            } else {
                // A recycled view is reused as a TraceDragView; a new one is inflated without a
                // parent.
                view = LayoutInflater.from(getContext()).inflate(R.layout.trace_layout_drag_view, null);
                dragView = (TraceDragView) view;
            }
            String qaAnswer = mTaskBean.getSelectionList().get(i);
            String answer = null;
            String storyId = null;
            try {
                JSONObject jsonObject = new JSONObject(qaAnswer);
                answer = jsonObject.optString("qt");
                storyId = jsonObject.optString("storyId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // An entry that is not valid JSON leaves answer and storyId null, so the row shows
            // null text.
            dragView.setMidText(answer);
            String finalAnswer = answer;
            String finalStoryId = storyId;
            dragView.setOnAnswerSubmitListener(new TraceDragView.OnAnswerSubmitListener() {
                @Override
                public void onAnswerSubmit() {

                    // 播放选中音效
                    SoundManager.getInstance(mActivity).playSoundEffect(6);
                    //做答案校验
                    // 检查是否有权限答题
                    if (!canIAnswer()) {
                        ToastUtil.showToast(getString(R.string.only_leader_can_answer));
                        return;
                    }
                    // The row index is passed along so checkSelectionAnswer can find the matching
                    // qaList entry.
                    checkSelectionAnswer(finalAnswer, finalStoryId, i);
                }
            }, canIAnswer());
            // Every view returned, new or recycled, goes through addDragItemList, which registers
            // it only once.
            addDragItemList(dragView);
            return view;
        }

    }

    /**
     * contains keeps each view once even though getView runs again and again. Tapping a row makes
     * it visible and resets the drag state of every other row, so only one choice is in progress
     * at a time.
     */
    private void addDragItemList(TraceDragView dragView) {
        if (mDragItemList == null) {
            mDragItemList = new ArrayList<>();
        }
        if (!mDragItemList.contains(dragView)) {
            mDragItemList.add(dragView);
            dragView.setOnQqClickListener(new TraceDragView.OnQqClickListener() {
                @Override
                public void onQqClickL() {

                    // 播放选中音效
                    SoundManager.getInstance(mActivity).playSoundEffect(6);
                    dragView.setVisibility(View.VISIBLE);
                    resetDragItemList(dragView);
                }
            });
        }
    }

    /**
     * Resets every registered row except the given one; identity comparison is enough because
     * views are registered once.
     */
    private void resetDragItemList(TraceDragView dragView) {
        if (mDragItemList == null) {
            return;
        }
        for (TraceDragView itemView : mDragItemList) {
            if (itemView != dragView) {
                itemView.resetDragState();
            }
        }
    }

    /**
     * Resets every registered row; used after a wrong SELECTION answer.
     */
    private void clearDragItemList() {
        if (mDragItemList == null) {
            return;
        }
        for (TraceDragView itemView : mDragItemList) {
            itemView.resetDragState();
        }
    }

    /**
     * Tile grid for DIFF. It has latticeType squared cells, 9 when latticeType is 3. A cell past
     * the end of the tile list becomes an empty TraceRatateItemView.
     */
    private class PictureSelectorAdapter extends BaseAdapter {

        private List<DiffItemBean> mDiffItemBeanArrayList;

        PictureSelectorAdapter(List<DiffItemBean> diffItemBeanArrayList) {
            this.mDiffItemBeanArrayList = diffItemBeanArrayList;
        }

        @Override
        public int getCount() {
            return mTaskBean.latticeType * mTaskBean.latticeType;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Views are never recycled; each call builds a new item view.
            TraceRatateItemView itemView = new TraceRatateItemView(getContext());
            if (i < mDiffItemBeanArrayList.size()) {
                itemView.setImage(mDiffItemBeanArrayList.get(i));
                // Each tile is square: 324dp divided by the column count. At density 3 with three
                // columns that is 972 / 3 = 324 px.
                int widthHeightPx = DensityUtil.dp2px(getContext(), 324);
                int widthOrHeight = widthHeightPx / photohuntColumns;
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(widthOrHeight, widthOrHeight);
                itemView.setLayoutParams(params);
            }
            return itemView;
        }
    }

    /**
     * Letter-pick QA: shows the shuffled letters of qaSelection in a grid and one answer slot per
     * code point of the first answer key. Each chosen letter fills the first empty slot. When
     * every slot is full, the slot texts joined in order are submitted. Missing letters or answers
     * stop before anything is shown.
     */
    private void setQASelection() {
        if (StringUtils.isEmpty(mTaskBean.qaSelection)) {
            ToastUtil.showToast(getString(R.string.qaSelection_content_empty));
            return;
        }
        if (mTaskBean.getTaskAnswers() == null || mTaskBean.getTaskAnswers().size() == 0) {
            ToastUtil.showToast(getString(R.string.qaSelection_answer_empty));
            return;
        }
        answer_qa_selection_layer.setVisibility(View.VISIBLE);
        qa_selector.setAdapter(new QaSelectorAdapter(mTaskBean.qaSelection));
        // The three lists are created together on first use and cleared for each task.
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
        // All five slots are hidden and emptied first; only the slots needed are shown again
        // below.
        for (TextView textView : initialTextViewList) {
            textView.setText("");
            textView.setVisibility(View.GONE);
        }

        Iterator<String> iterator = mTaskBean.getTaskAnswers().keySet().iterator();
        int length = 0;
        // codePointCount keeps a character outside the basic plane as one slot, matching how
        // QaSelectorAdapter splits qaSelection; the key abc gives three slots.
        if (iterator.hasNext()) {
            String next = iterator.next();
            length = next.codePointCount(0, next.length());
        }
        for (int index = 0; index < length; index++) {
            TextView textView = initialTextViewList.get(index);
            textView.setVisibility(View.VISIBLE);
            qaUnSelectedViewList.add(textView);
        }

        for (TextView qatext : qaUnSelectedViewList) {
            qatext.setVisibility(View.VISIBLE);
            qatext.setText("");
            // Tapping a filled slot empties it and releases its letter in the grid.
            qatext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    qatext.setText("");
                    updateQaSelectedViewList(qatext);
                }
            });
        }
        // The delete icon empties the last slot in qaSelectedViewList and releases its letter;
        // with no filled slot it does nothing.
        rootView.findViewById(R.id.deleteIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (qaSelectedViewList.size() > 0) {
                    TextView textView = qaSelectedViewList.get(qaSelectedViewList.size() - 1);
                    textView.setText("");
                    updateQaSelectedViewList(textView);
                }
            }
        });
    }

    /**
     * Grid of single letters for SELECTIONQA. Item ids equal positions, and positions are what
     * slots store in their tags to find their letter again.
     */
    private class QaSelectorAdapter extends BaseAdapter {
        List<String> letterList;

        /**
         * The string is split by code points so surrogate pairs stay whole, then shuffled, so the
         * letter order changes each time the adapter is built.
         */
        QaSelectorAdapter(String string) {
            letterList = new ArrayList<>();
            string.codePoints().forEach(c -> letterList.add(new String(Character.toChars(c))));
            Collections.shuffle(letterList);
        }

        @Override
        public int getCount() {
            return letterList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Cells are not recycled. Each is a new square TextView one sixth of the screen width
            // minus 89dp: 1080 px at density 3 gives (1080 - 267) / 6 = 135 px.
            TextView textView = new TextView(getContext());
            View v = textView;
            textView.setBackgroundResource(R.drawable.trace_bg_qa_selection_item);
            textView.setSelected(false);
            Context context = getContext();
            int gridItemWidthHeight = (context.getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(getContext(), 89)) / 6;
            textView.setLines(1);
            textView.setTextSize(14);
            textView.setTextColor(getResources().getColor(R.color.white));
            textView.setGravity(Gravity.CENTER);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(gridItemWidthHeight, gridItemWidthHeight);
            textView.setLayoutParams(params);
            textView.setText(letterList.get(i));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 播放选中音效
                    SoundManager.getInstance(mActivity).playSoundEffect(6);
                    if (!canIAnswer()) {
                        ToastUtil.showToast(getString(R.string.only_leader_can_answer));
                        return;
                    }
                    // An unselected cell becomes selected and dark, and its letter goes into the
                    // first empty slot. A selected cell turns back to white, and
                    // removeSelectedWord empties the slot that holds it.
                    if (!v.isSelected()) {
                        v.setSelected(true);
                        ((TextView) v).setTextColor(Color.parseColor("#3d6071"));
                        String word = ((TextView) view).getText().toString();
                        // When every slot is filled, all five slot views are read in order and
                        // trimmed, so hidden empty slots add nothing to the joined answer.
                        if (isFinishQASelectionAnswer(word, (TextView) v, i)) {
                            StringBuilder sb = new StringBuilder();
                            for (TextView qatext : initialTextViewList) {
                                String s = qatext.getText().toString();
                                sb.append(s.trim());
                            }
                            checkAnswer(sb.toString(), false, getStoryIdByAnswer(sb.toString()));
                        }
                    } else {
                        v.setSelected(false);
                        ((TextView) v).setTextColor(Color.parseColor("#ffffff"));
                        removeSelectedWord((TextView) v);
                    }
                }
            });
            return textView;
        }
    }

    /**
     * 收集选择的单词，是否完成答案拼凑
     */
    private boolean isFinishQASelectionAnswer(String word, TextView v, int position) {
        // Puts the word into the first empty slot and tags both the slot and the grid cell with
        // the grid position, which the release paths use to pair them. Returns true when no slot
        // was empty, or when every slot in use is now in qaSelectedViewList. With three slots, two
        // of them filled before this tap, it returns true.
        TextView getQaUnSelectedViewList = null;
        for (TextView qatext : qaUnSelectedViewList) {
            String s = qatext.getText().toString();
            if (s.isEmpty()) {
                getQaUnSelectedViewList = qatext;
                qatext.setText(word);
                qatext.setTag(position);
                v.setTag(position);
                break;
            }
        }
        // With no empty slot left nothing is written, and the answer counts as complete.
        if (getQaUnSelectedViewList == null) return true;
        if (!qaSelectedViewList.contains(getQaUnSelectedViewList)) {
            qaSelectedViewList.add(getQaUnSelectedViewList);
        }
        if (qaUnSelectedViewList.size() != qaSelectedViewList.size()) {
            return false;
        }
        return true;
    }

    /**
     * Finds the filled slot tagged with the same grid position as the cell and empties its text;
     * the slot stays in qaSelectedViewList.
     */
    private void removeSelectedWord(TextView v) {
        for (TextView textView : qaSelectedViewList) {
            String s = textView.getText().toString();
            if (s.isEmpty()) continue;
            Object tag = textView.getTag();
            if (tag == null) continue;
            Object tag1 = v.getTag();
            if (tag1 == null) continue;
            if (textView.getTag().equals(v.getTag())) {
                textView.setText("");
                break;
            }
        }

    }

    /**
     * 显示答题结果对话框
     */
    public void showAnswerResultDialog(boolean finished, final long totalScore, final String userName, boolean isIgnore, final String storyId, final String topScoreStoryId, boolean isBroadcast) {
        // Shows the right or wrong result dialog; dismissing it leads into checkPlotInfo.
        // topScoreStoryId adds handling first: finish ignores broadcasts and may go straight to
        // the plot, readstory also shakes on failure and records the story on the server, error
        // only shakes, and null skips all of this.
        if (getTrip() == null) {
            return;
        }
        boolean isShowAlert = true;


        final String storyIdValue = storyId;
        // For finish and readstory, a story whose showAlert is off skips the dialog and runs the
        // plot after a zero-delay post.
        if (topScoreStoryId != null) {
            if ("finish".equals(topScoreStoryId)) {//直接结束
                if (isBroadcast) {//广播
                    return;
                }
                isShowAlert = isShowAlert(finished, storyIdValue);
                if (!isShowAlert) {//不弹出答案
                    new Handler().postDelayed(() -> checkPlotInfo(finished, storyIdValue), 0);
                    return;
                }
            } else if ("readstory".equals(topScoreStoryId)) {
                isShowAlert = isShowAlert(finished, storyIdValue);
                if (!isShowAlert) {
                    new Handler().postDelayed(() -> checkPlotInfo(finished, storyIdValue), 0);
                    return;
                }
                //震动
                if (!finished) {
                    shake();
                }

                // When no location task is current, the one the TaskBean points to by id is used.
                LocationTaskBean currentTask = getCurrentLocationTask();
                if (currentTask == null) {
                    long myLocationTaskId = mTaskBean.getMyLocationTaskId();
                    currentTask = getTrip().findLocationById(myLocationTaskId);
                }
                HttpRequestHelper.getInstance().recordTaskStoryGo(getTrip().getId(), getMyTeam().getId(), getTrip().getMyTripModelId(), currentTask.getId(), mTaskBean.getId(), storyIdValue, 0, this);
            } else if ("error".equals(topScoreStoryId)) {
                shake();
            }
        }

        // No result dialog opens while a plot dialog is visible or the success dialog is already
        // showing.
        if (isShowPlotDialog()) {
            return;
        }

        if (rightAnswerResultDialog != null && rightAnswerResultDialog.isShowing()) {
            return;
        }

        TraceAnswerResultDialog.Builder builder = new TraceAnswerResultDialog.Builder(getContext());
        if (finished) {//完成
            stopAudioVideo();
            SoundManager.getInstance(getContext()).loadSound(R.raw.task_success);
            // The success dialog is built once and reused until setParameters, startNextTask or
            // onDetach clears it. A skipped task shows score 0, and dismissal plays the
            // correct-answer plot.
            if (rightAnswerResultDialog == null) {
                builder.userName(userName);
                builder.setTimeRace(getTrip().isTimeRace());
                builder.setCenterImg(R.drawable.ic_correct);
                builder.setScore(isIgnore ? 0 : totalScore);  //分数清零
                builder.setCountTime(1500);
                builder.setSuccess(true);
                builder.setDialogDismiss(new TraceAnswerResultDialog.OnDialogdimissListener() {
                    @Override
                    public void OnDialogDismiss(boolean isPositive, TraceAnswerResultDialog dialog) {

                        checkPlotInfo(true, storyIdValue);

                    }
                });
                rightAnswerResultDialog = builder.create();
            }
            rightAnswerResultDialog.show();
        } else {
            stopAudioVideo();
            SoundManager.getInstance(getContext()).loadSound(R.raw.task_fail);
            // The failure dialog shows half the score with integer division, so 15 shows 7. It
            // clears itself on dismiss, so each wrong answer builds a new one.
            if (errorAnswerResultDialog == null) {
                if (rightAnswerResultDialog == null || !rightAnswerResultDialog.isShowing()) {
                    builder.userName(userName).
                            setTaskBean(mTaskBean)
                            .setCenterImg(R.drawable.ic_wrong)
                            .setRemainCount(totalScore / 2 + "")
                            .setCountTime(1500)
                            .setDialogDismiss(new TraceAnswerResultDialog.OnDialogdimissListener() {
                                @Override
                                public void OnDialogDismiss(boolean isPositive, TraceAnswerResultDialog dialog) {
                                    errorAnswerResultDialog = null;
                                    // Dismissal ends the answer flow and then runs the
                                    // wrong-answer plot.
                                    isWaitingUserAnswer = false;

                                    checkPlotInfo(false, storyIdValue);

                                }
                            });
                    errorAnswerResultDialog = builder.create();
                }
            }
            errorAnswerResultDialog.show();
        }
    }


    /**
     * wrong_shake_view is visible only while the shake animation runs.
     */
    private void shake() {
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                wrong_shake_view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                wrong_shake_view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        wrong_shake_view.startAnimation(anim);
    }

    /**
     * Builds and sends the answer payload. A skip becomes status IGNORE with score 0, and any
     * other answer is graded locally by TaskBean.checkAnswer. The server reply arrives in
     * onSuccess or onError.
     */
    private void checkAnswer(String answer, boolean isIgnore, final String storyId) {
        // Only one answer may be in flight; the response handling clears waitingResult.
        if (waitingResult) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            if (getTrip() == null || getMyTeam() == null) {
                return;
            }
            TaskBean.AnswerResult ar = null;
            if (isIgnore) {
                ar = new TaskBean.AnswerResult();
                ar.status = "IGNORE";
                ar.score = 0;
            } else {
                ar = mTaskBean.checkAnswer(answer);
            }
            // An empty, missing or literal null story id is sent as -1.
            String storyIdValue = storyId;
            if (storyId == null || "".equals(storyId) || "null".equals(storyId)) {
                storyIdValue = "-1";
            }
            if (ar != null) {
                // Story ids containing ra count as correct-answer stories (checkSelectionAnswer
                // grades by the same prefix), so an ERROR grade paired with one is refused without
                // sending anything.
                if (storyIdValue.contains("ra") && "ERROR".equalsIgnoreCase(ar.status)) {//答案格式错误
                    ToastUtil.showToast("答案格式错误，请返回重试");
                    return;
                }
                jsonObject.put("answer", answer);
                jsonObject.put("taskId", mTaskBean.id);
                jsonObject.put("teamId", getDefaultTeamId());
                jsonObject.put("tripId", getTrip().getId());
                jsonObject.put("taskStatus", ar.status);
                jsonObject.put("score", ar.score);
                jsonObject.put("storyId", storyIdValue);
                waitingResult = true;
                HttpRequestHelper.getInstance().checkTask(getTrip(), getMyTeam(), jsonObject, this);
            } else {
                // A null grade sends nothing and shows only a toast.
                ToastUtil.showToast("答案不对，或是网络出状况了。");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Grades a multiple-choice row from the task's answer JSON instead of TaskBean.checkAnswer. A
     * qaList entry whose storyId starts with ra counts as CORRECT, and its score string is parsed
     * as the score. Without a qaList nothing is sent.
     */
    private void checkSelectionAnswer(String answer, final String targetStoryId, int position) {
        if (waitingResult) {
            return;
        }
        try {
            if (getTrip() == null || getMyTeam() == null) {
                return;
            }

            String taskAnswer = mTaskBean.getAnswer();
            JSONObject jsonObject = new JSONObject(taskAnswer);
            JSONArray array = jsonObject.optJSONArray("qaList");
            if (array != null) {
                // Rows map to qaList counted back from a range of four. With three entries, row 2
                // reads entry 1. An index outside the array throws JSONException, which is caught
                // below, and nothing is sent.
                int targetPosition = position - (4 - array.length());
                JSONObject positionObject = array.getJSONObject(targetPosition);
                String storyId = positionObject.optString("storyId", "");
                String score = positionObject.optString("score", "");
                TaskBean.AnswerResult ar = new TaskBean.AnswerResult();
                if (storyId.startsWith("ra")) {
                    ar.status = "CORRECT";
                } else {
                    ar.status = "ERROR";
                }
                ar.score = Integer.parseInt(score);
                // The story id sent is the one stored on the row itself, not on the qaList entry,
                // and it defaults to -1.
                String storyIdValue = targetStoryId;
                if (targetStoryId == null || "".equals(targetStoryId) || "null".equals(targetStoryId)) {
                    storyIdValue = "-1";
                }
                jsonObject = new JSONObject();
                jsonObject.put("answer", answer);
                jsonObject.put("taskId", mTaskBean.id);
                jsonObject.put("teamId", getDefaultTeamId());
                jsonObject.put("tripId", getTrip().getId());
                jsonObject.put("taskStatus", ar.status);
                jsonObject.put("score", ar.score);
                jsonObject.put("storyId", storyIdValue);
                waitingResult = true;
                HttpRequestHelper.getInstance().checkTask(getTrip(), getMyTeam(), jsonObject, this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void setOnTaskDetailListener(OnTaskDetailListener listener) {
        mOnTaskDetailListener = listener;
    }


    /**
     * The host calls this before showing the view. It resets cached dialogs and per-task flags and
     * takes an optional TaskBean and common-task flag. Rendering waits for getData, which
     * isSetParameters also tells to fetch the finish status.
     */
    @Override
    public void setParameters(Object... parameters) {
        isSetParameters = true;
        rightAnswerResultDialog = null;
        errorAnswerResultDialog = null;
        isCommonTask = false;
        compassPressed = false;
        preAsideshowed = false;
        afterAsideShowed = false;
        afterAsideShowedTag = false;
        if (parameters.length > 0 && parameters[0] instanceof TaskBean) {
            this.mTaskBean = (TaskBean) parameters[0];
            // The wait flag is reset only when a new task actually arrives.
            isWaitingUserAnswer = false;
        }
        // Without a second argument the task is not common, giving 61dp bottom padding.
        if (parameters.length > 1 && parameters[1] instanceof Boolean) {
            this.isCommonTask = (boolean) parameters[1];
        }
    }

    /**
     * 以翻转动画切换到下一个任务
     */
    public void startNextTask(TaskBean nextTask) {
        // Swaps in another task in place. It drops cached dialogs, marks the task common, and
        // flips the card out from 0 to 90 degrees while shrinking it. When that ends it loads the
        // task and plays appearAnimation to flip the card back.
        if (errorAnswerResultDialog != null) {
            errorAnswerResultDialog = null;
        }
        if (rightAnswerResultDialog != null) {
            rightAnswerResultDialog = null;
        }
        this.isCommonTask = true;
        AnimationSet s = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 300f / 720, 1f, 0.328125f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        FlipAnimation flipAnimation = new FlipAnimation();
        flipAnimation.setDegrees(0f, 90f);
        s.setInterpolator(new DecelerateInterpolator());
        s.addAnimation(scaleAnimation);
        s.addAnimation(flipAnimation);
        s.setDuration(200);
        s.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setTask(nextTask);
                // Reset so that the new task's opening companion dialog can show again.
                preAsideshowed = false;
                beforeAppearAnimation();
                Animation animation1 = appearAnimation();
                rootView.startAnimation(animation1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });
        rootView.startAnimation(s);
    }

    /**
     * Shows the pre-publish badge according to mShowTest, then renders the task. A null task
     * changes only the badge.
     */
    private void setTask(TaskBean task) {
        if (iv_pre_publish != null) {
            if (mShowTest) {
                iv_pre_publish.setVisibility(View.VISIBLE);
            } else {
                iv_pre_publish.setVisibility(View.GONE);
            }
        }
        if (task == null) {
            return;
        }
        // Setting a task with the same id as the current one drops the queued equipment dialogs.
        if (mTaskBean != null && mTaskBean.getId().equals(task.getId()) && newEquipList != null) {
            newEquipList.clear();
        }
        this.mTaskBean = task;
        afterAsideShowed = false;
        updateView();
    }

    /**
     * True only while a fragment under the PlotDialogFragment tag is both added and visible; used
     * so a second plot or a result dialog is not stacked on top.
     */
    private boolean isShowPlotDialog() {
        Fragment fragmentByTag = (PlotDialogFragment) getParentFragmentManager().findFragmentByTag("PlotDialogFragment");
        if (fragmentByTag == null) {
            return false;
        }

        if (fragmentByTag.isAdded()) {
            if (fragmentByTag.isVisible()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * When an answer submission fails, the in-flight flag is released so the player can answer
     * again, and SELECTION rows go back to their undragged state.
     */
    @Override
    public void onError(String response, String url, int errCode) {
        super.onError(response, url, errCode);
        if (url.startsWith("api/mobile/base-tasks/clientCheckTask")) {
            waitingResult = false;
            if (mTaskBean != null) {
                switch (mTaskBean.type) {
                    case "SELECTION":
                        if (mDragItemList != null) {
                            for (TraceDragView item : mDragItemList) {
                                if (item != null) {
                                    item.resetDragState();
                                }
                            }
                        } else {
                            return;
                        }
                        break;
                }
            }

        }
    }

    public void checkCurrentTask() {

    }

    /**
     * The cover width is screen width minus 18dp on each side. DIFF covers are square and other
     * covers half as tall, for example 972 by 486 on a 1080 px screen at density 3.
     */
    private void setCoverImageHeight() {

        ViewGroup.LayoutParams params = cover_img.getLayoutParams();
        int w = DensityUtil.getScreenWidth() - DensityUtil.dp2px(getContext(), 18) * 2;
        params.width = w;
        if ("DIFF".equals(mTaskBean.type)) {
            params.height = w;
        } else {
            params.height = w / 2;
        }

        cover_img.setLayoutParams(params);

    }

    /**
     * Looks up the story for an answer: the first qaList entry whose answer text matches exactly
     * gives its storyId.
     */
    private String getStoryIdByAnswer(String answer) {
        String answerJson = mTaskBean.getAnswer();
        String storyId = null;
        try {
            JSONObject jsonObject = new JSONObject(answerJson);
            JSONArray answerArray = jsonObject.optJSONArray("qaList");
            if (answerArray != null && answerArray.length() > 0) {
                for (int i = 0; i < answerArray.length(); i++) {
                    JSONObject object = (JSONObject) answerArray.get(i);
                    String realAnswer = object.optString("answer");
                    if (answer.equals(realAnswer)) {
                        storyId = object.optString("storyId");
                        break;
                    }
                }
            }
            // With no match, the first wrong-answer story is used. A JSON error returns null,
            // which checkAnswer then sends as -1.
            if (storyId == null) {
                storyId = getFirstStoryId(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return storyId;
    }

    /**
     * 检测任务结束是否弹出plot
     *
     * @param isAnswerCorrect true 为成功
     * @param storyId         成功或者失败的剧本id
     */
    private void checkPlotInfo(boolean isAnswerCorrect, String storyId) {
        // Without story info, a story id or a host listener, only a correct answer moves on,
        // straight to plotFinishOrNoPlot; a wrong answer stops here.
        String storyInfo = mTaskBean.getStoryInfo();
        if (storyInfo == null || "null".equals(storyInfo) || "".equals(storyInfo) || storyId == null || mFragmentAppearListener == null) {
            if (isAnswerCorrect) {
                plotFinishOrNoPlot(new PlotFinishOrNoPlotEvent(1));
            }
            return;
        }
        try {
            Gson gson = new Gson();
            PlotBean plotBean = gson.fromJson(storyInfo, PlotBean.class);
            List<PlotBean.Ra> ra = plotBean.getRa();
            List<PlotBean.Wa> wa = plotBean.getWa();
            boolean isRaType = false;
            List<Story.Storys> storyList = null;
            // wa is searched first and ra second, so an ra entry with the same id overrides a wa
            // match and marks the plot as correct-answer type.
            if (wa != null && wa.size() > 0) {
                for (PlotBean.Wa stroyWa : wa) {
                    if (stroyWa.getStoryId().equals(storyId)) {
                        storyList = stroyWa.getStorys();
                        isRaType = false;
                        break;
                    }
                }
            }
            if (ra != null && ra.size() > 0) {
                for (PlotBean.Ra storyRa : ra) {
                    if (storyRa.getStoryId().equals(storyId)) {
                        storyList = storyRa.getStorys();
                        isRaType = true;
                        break;
                    }
                }
            }
            if (storyList != null && storyList.size() > 0) {

                // If a plot is already on screen, this call does nothing.
                if (!isShowPlotDialog()) {
                    LocationTaskBean currentTask = getCurrentLocationTask();
                    if (currentTask == null) {
                        long myLocationTaskId = mTaskBean.getMyLocationTaskId();
                        currentTask = getTrip().findLocationById(myLocationTaskId);
                    }
                    // The shared dialog is closed so the plot does not open over a companion
                    // dialog.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    // Mode 1 is used here and mode 2 in jumpAlonePlot; both pass style 3. Showing
                    // is posted so it runs after the current callback.
                    final PlotDialogFragment dialogFragment = PlotDialogFragment.newInstance(storyList, getTrip(), getMyTeam(), currentTask, mTaskBean, storyId, 1, 3, isRaType, mFragmentAppearListener, getParentFragmentManager());
                    new Handler().post(() -> {
                        dialogFragment.show(getParentFragmentManager(), "PlotDialogFragment");
                    });

                }
            } else {
                // A story id with no stories is treated as having no plot.
                if (isAnswerCorrect) {
                    plotFinishOrNoPlot(new PlotFinishOrNoPlotEvent(1));
                }
            }
        } catch (Exception e) {
            // A parse failure is logged, and the flow stops without advancing.
            e.printStackTrace();
        }
    }

    /**
     * Anyone may answer unless the trip's leader-only flag is set, in which case only the team
     * leader may. Without a trip or a team nobody may.
     */
    private boolean canIAnswer() {
        if (getTrip() == null || getMyTeam() == null) {
            return false;
        }
        return !getTrip().getLeaderOnlyFlag() || getMyTeam().amILeader();
    }

    /**
     * Decides whether a result dialog comes before the plot. It reads showAlert from ra for a
     * correct answer or from wa for a wrong one, taking the entry whose id equals storyId. No
     * story info, or no matching entry, gives false.
     */
    private boolean isShowAlert(boolean finished, String storyId) {
        boolean isShowAlert = false;
        String storyInfo = mTaskBean.getStoryInfo();
        if (storyInfo == null || "null".equals(storyInfo) || "".equals(storyInfo)) {
            return isShowAlert;
        }
        Gson gson = new Gson();
        PlotBean plotBean = gson.fromJson(storyInfo, PlotBean.class);
        // An empty or literal null storyId makes the loops below use the first entry's flag.
        boolean isStoryIdNotNull = storyId != null && !"null".equals(storyId) && !"".equals(storyId);
        if (finished) {//答对
            List<PlotBean.Ra> ra = plotBean.getRa();
            if (ra != null && ra.size() > 0) {
                for (PlotBean.Ra ra1 : ra) {
                    if (!isStoryIdNotNull) {
                        isShowAlert = ra1.isShowAlert();
                        break;
                    }
                    String rStoryId = ra1.getStoryId();
                    if (rStoryId.equals(storyId)) {
                        isShowAlert = ra1.isShowAlert();
                        break;
                    }
                }
            }
        } else {
            List<PlotBean.Wa> wa = plotBean.getWa();
            if (wa != null && wa.size() > 0) {
                for (PlotBean.Wa wa1 : wa) {
                    if (!isStoryIdNotNull) {
                        isShowAlert = wa1.isShowAlert();
                        break;
                    }
                    String wStoryId = wa1.getStoryId();
                    if (wStoryId.equals(storyId)) {
                        isShowAlert = wa1.isShowAlert();
                        break;
                    }
                }
            }
        }
        return isShowAlert;
    }

    /**
     * 获取story中第一个剧情的id
     */
    private String getFirstStoryId(boolean isAnswerCorrect) {

        // Returns the id of the first ra entry when isAnswerCorrect is true, otherwise of the
        // first wa entry; null when story info or that list is missing.
        String storyInfo = mTaskBean.getStoryInfo();
        if (storyInfo == null || "null".equals(storyInfo) || "".equals(storyInfo)) {
            return null;
        }
        Gson gson = new Gson();
        PlotBean plotBean = gson.fromJson(storyInfo, PlotBean.class);
        if (isAnswerCorrect) {
            List<PlotBean.Ra> ra = plotBean.getRa();
            if (ra == null || ra.size() <= 0) {
                return null;
            }
            String storyId = ra.get(0).getStoryId();
            return storyId;
        } else {
            List<PlotBean.Wa> wa = plotBean.getWa();
            if (wa == null || wa.size() <= 0) {
                return null;
            }
            String storyId = wa.get(0).getStoryId();
            return storyId;
        }
    }

    /**
     * Picks ra or wa by whether the id contains ra and returns the stories of the entry with
     * exactly that id, or null.
     */
    private List<Story.Storys> getStoryList(String storyId) {
        if (storyId == null || "".equals(storyId) || "null".equals(storyId)) {
            return null;
        }
        String storyInfo = mTaskBean.getStoryInfo();
        Gson gson = new Gson();
        List<Story.Storys> storyList = null;
        if (storyInfo == null || "null".equals(storyInfo) || "".equals(storyInfo)) {
            return null;
        }
        boolean isRaType = storyId.contains("ra");
        PlotBean plotBean = gson.fromJson(storyInfo, PlotBean.class);
        if (isRaType) {
            List<PlotBean.Ra> ra = plotBean.getRa();
            if (ra != null && ra.size() > 0) {
                for (PlotBean.Ra storyRa : ra) {
                    if (storyRa.getStoryId().equals(storyId)) {
                        storyList = storyRa.getStorys();
                        break;
                    }
                }
            }
        } else {
            List<PlotBean.Wa> wa = plotBean.getWa();
            if (wa != null && wa.size() > 0) {
                for (PlotBean.Wa storyWa : wa) {
                    if (storyWa.getStoryId().equals(storyId)) {
                        storyList = storyWa.getStorys();
                        break;
                    }
                }
            }

        }
        return storyList;
    }

    /**
     * Handles a skip: the status is set to ingore first. With success true nothing more happens.
     * Otherwise a skip story id other than -1 shows the result dialog or the plot. Without one,
     * the content mode decides: 0 or 1 closes the view, and 2 or 3 fetches the next task.
     */
    public void checkIgnoreMessageAnswer(boolean success) {
        mTaskBean.setStatus("ingore");
        if (success == true) {
            return;
        }
        final String storyId = mTaskBean.getSkipShowStoryId();
        if (!"-1".equals(storyId)) {
            boolean isShowAlert = isShowAlert(true, storyId);
            if (isShowAlert) {
                showAnswerResultDialog(true, 0, UserInfoBean.getMyInfo().firstName, true, storyId, null, false);
            } else {
                checkPlotInfo(true, storyId);
            }
            return;
        }

        if (getCurrentLocationTask() != null) {
            // The value tested here is the content mode returned by getContentMode.
            int triggerMode = getCurrentLocationTask().getContentMode();
            if (triggerMode == 0 || triggerMode == 1) {
                isWaitingUserAnswer = false;
                disappear();
                return;
            } else if (triggerMode == 2 || triggerMode == 3) {
                isWaitingUserAnswer = false;
                if (getTrip() == null || getMyTeam() == null) {
                    ToastUtil.showToast("获取线路信息失败，请返回重试");
                    return;
                }
                HttpRequestHelper.getInstance().getNextBaseTask(getTrip(), getCurrentLocationTask().getId(), getMyTeam(), nextTaskListener);
            }
        } else {
            isWaitingUserAnswer = false;
            disappear();
        }
    }

    /**
     * Handles results from the video recorder (2002) and the AR activity (100); -1 is
     * Activity.RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2002) {
            if (resultCode == -1 && data != null) {
                // The recorded file path is the answer, paired with the first correct-answer
                // story; a cancelled recording ends the answer flow.
                checkAnswer(data.getStringExtra("output_path"), false, getFirstStoryId(true));
            } else {
                isWaitingUserAnswer = false;
            }
        } else if (requestCode == 100) {
            // Any AR result other than OK ends the answer flow without sending anything.
            if (resultCode != -1) {
                isWaitingUserAnswer = false;
                return;
            }
            // UPDATE_MODEL comes back from a model-location session. Each returned asset, matched
            // by assetName, has its position, rotation and scale written into assetsInfo. sizeRule
            // is written only when both sides carry it. The task's arModel is then replaced, and
            // the task is not answered.
            if (data.hasExtra("UPDATE_MODEL")) {
                // 用AR返回的模型位置信息更新任务的AR配置
                if (data.getBooleanExtra("UPDATE_MODEL", false)) {
                    String arModel = mTaskBean.getArModel();
                    if (!StringUtils.isEmpty(arModel)) {
                        try {
                            String updateModelMsg = data.getStringExtra("updateModelMsg");
                            JSONArray updatedAssets = new JSONObject(updateModelMsg).optJSONArray("data");
                            if (updatedAssets != null && updatedAssets.length() > 0) {
                                JSONObject arJson = new JSONObject(arModel);
                                String assetsString = arJson.optString("assetsInfo");
                                JSONObject assetsJson = new JSONObject(assetsString);
                                JSONArray assets = assetsJson.optJSONArray("assets");
                                if (assets != null && assets.length() > 0) {
                                    for (int i = 0; i < assets.length(); i++) {
                                        JSONObject asset = (JSONObject) assets.get(i);
                                        String assetName = asset.optString("assetName");
                                        for (int j = 0; j < updatedAssets.length(); j++) {
                                            JSONObject updatedAsset = updatedAssets.getJSONObject(j);
                                            if (updatedAsset.optString("assetName").equals(assetName)) {
                                                String position = updatedAsset.optString("position");
                                                String rotation = updatedAsset.optString("rotation");
                                                String scale = updatedAsset.optString("scale");
                                                if (updatedAsset.has("sizeRule") && asset.has("assetInfo")) {
                                                    JSONObject assetInfo = asset.optJSONObject("assetInfo");
                                                    if (assetInfo.has("sizeRule")) {
                                                        assetInfo.put("sizeRule", updatedAsset.optString("sizeRule"));
                                                    }
                                                }
                                                asset.put("position", position);
                                                asset.put("rotation", rotation);
                                                asset.put("scale", scale);
                                                assetsJson.put("assets", assets);
                                                arJson.put("assetsInfo", assetsJson.toString());
                                                // arModel is rewritten after each match, so the last
                                                // write holds every update applied so far.
                                                mTaskBean.setArModel(arJson.toString());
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
                return;
            }
            // UNITY_BROKEN and START_TIMEOUT only inform the player; neither submits an answer nor
            // clears isWaitingUserAnswer.
            if (data.hasExtra("UNITY_BROKEN")) {
                ToastUtil.showToast(getString(R.string.unsupport_mega_ar));
                return;
            }
            if (data.hasExtra("START_TIMEOUT")) {
                BasePopupView popupView = PopupUtils.showIconContentSinglePopup(mActivity, R.drawable.ar_not_supported_icon,
                        "AR启动超时，可尝试\n方法1：清除后台应用后重启APP\n方法2：前往我的-设置-清除缓存后重试\n方法3：重启设备 或 前往我的-设置-中更新ARCore（非华为设备）\n若多次尝试后仍无法正常启动，建议更换设备或跳过此任务",
                        "我知道了", "");
                TextView tvLeft = (TextView) popupView.findViewById(R.id.tv_left);
                ((TextView) popupView.findViewById(R.id.tv_right)).setVisibility(View.GONE);
                int width = (int) (ScreenUtils.getScreenWidth() * 0.8);
                int parentWidth = com.lxj.xpopup.util.XPopupUtils.dp2px(mActivity, 342.4f);
                View bottomLl = (LinearLayout) popupView.getRootView().findViewById(R.id.bottomLl);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomLl.getLayoutParams();
                // The single button bar is 155/292 of the smaller popup width: 864 * 155 / 292 =
                // 458 px.
                params.width = Math.min(width, parentWidth) * 155 / 292;
                bottomLl.setLayoutParams(params);
                tvLeft.setOnClickListener(v -> popupView.dismiss());
                data.getStringExtra("assetsInfo");
                return;
            }
            // A successful AR run is submitted as an empty answer with the first correct-answer
            // story; when the ignore extra is present its value decides whether it counts as a
            // skip. A failed run ends the wait.
            boolean result = data.getBooleanExtra("result", false);
            if (data.hasExtra("ignore")) {
                boolean ignore = data.getBooleanExtra("ignore", false);
                if (result) {
                    checkAnswer("", ignore, getFirstStoryId(true));
                } else {
                    isWaitingUserAnswer = false;
                }
            } else if (result) {
                checkAnswer("", false, getFirstStoryId(true));
            } else {
                isWaitingUserAnswer = false;
            }
        }
    }

    /**
     * Dispatches server replies by URL prefix. A reply matching none of the first four prefixes is
     * read as an answer result.
     */
    @Override
    public void onSuccess(String response, String url, int requestCode) {
        super.onSuccess(response, url, requestCode);
        if (url.startsWith("api/mobile/base-task-finishstatus")) {//处理任务分支
            if (response != null && !"null".equals(response) && !"".equals(response)) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // status defaults to 1. A value of 0 plays the returned story as a
                    // correct-answer plot, 1 asks the server which story to continue with, and -1
                    // shows the opening companion dialog.
                    long finishStatus = jsonObject.optLong("status", 1);
                    if (finishStatus == 0) {
                        String storyId = jsonObject.optString("storyId", "");
                        checkPlotInfo(true, storyId);
                    } else if (finishStatus == 1) {
                        HttpRequestHelper.getInstance().getTaskStoryGo(getTrip().getId(), getMyTeam().getId(), this);
                    } else if (finishStatus == -1) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        final List<AsideInfo> asides = mTaskBean == null ? null : mTaskBean.getAsideInfos();
                        // Shown only when companions exist, the opening dialog has not been seen,
                        // and the task is neither skipped nor finished. Dismissing it starts the
                        // beacon wave for IB tasks and marks it as seen.
                        if (mTaskBean != null && !asides.isEmpty() && !preAsideshowed && !mTaskBean.status.equalsIgnoreCase("ingore") && !mTaskBean.status.equalsIgnoreCase("finish")) {
                            dialog = new TraceAsideDialog(getContext(), 3, getTrip() == null ? 0 : getTrip().getMyTripModelId());
                            ((TraceAsideDialog) dialog).setAsideData(asides);
                            dialog.show();
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if ("IB".equals(mTaskBean.type)) {
                                        initIbeacon();
                                    }
                                    preAsideshowed = true;
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (url.startsWith("api/mobile/story/getTaskStoryGo")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                long status = jsonObject.optLong("status", 1);
                if (status == 0) {
                    String storyId = jsonObject.optString("storyId", "");
                    checkPlotInfo(true, storyId);
                } else {
                    // With no story to continue, or a reply that fails to parse, the flow moves on
                    // as if the plot had ended.
                    plotFinishOrNoPlot(new PlotFinishOrNoPlotEvent(1));
                }
            } catch (JSONException e) {
                plotFinishOrNoPlot(new PlotFinishOrNoPlotEvent(1));
            }
        } else if (url.startsWith("api/mobile/location-tasks/getLocationTaskScore")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                int code = jsonObject.optInt("errorCode");
                // errorCode 0, which is also the value when the field is missing, closes the view
                // and refreshes the map.
                if (code == 0) {
                    disappear();
                    if (mFragmentAppearListener != null) {
                        mFragmentAppearListener.requestMapRefresh();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("api/mobile/base-tasks/userAnswer")) {
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    String taskResult = object.optString("taskResult");
                    // Each entry reported as finished or skipped calls disappear.
                    if ("FINISH".equalsIgnoreCase(taskResult) || "INGORE".equalsIgnoreCase(taskResult)) {
                        disappear();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            waitingResult = false;
            try {
                JSONObject jsonObject = new JSONObject(response);
                final String storyId = jsonObject.optString("storyId");
                final int score = jsonObject.optInt("score");
                String taskResult = jsonObject.optString("taskResult");
                // errorCode -1 shows team_dismiss_intrip_msg and sends the player back to the main
                // screen before anything else is handled.
                if (jsonObject.optInt("errorCode") == -1) {
                    ToastUtil.showToast(getString(R.string.team_dismiss_intrip_msg));
                    mFragmentAppearListener.requestGoBackToMainActivity();
                    return;
                }
                //task包含装备
                JSONArray equipArray = jsonObject.optJSONArray("equipFromTripTeamTask");
                if (equipArray != null) {
                    for (int i = 0; i < equipArray.length(); i++) {
                        JSONObject equipJsonObjec = (JSONObject) equipArray.get(i);
                        if (equipJsonObjec != null) {
                            MessageTeamBean.ActionBean action = TasktourApplication.getGson().fromJson(equipJsonObjec.toString(), MessageTeamBean.ActionBean.class);
                            addANewEquip(action);
                        }
                    }
                }
                // When finishedCons is non-empty and the trip's getLtWipNotLimit is set, a
                // location task with trigger mode 1 or 2 refreshes the map after 500 ms.
                if (jsonObject.has("finishedCons")) {
                    JSONArray finishedCons = jsonObject.optJSONArray("finishedCons");
                    if (finishedCons != null && finishedCons.length() > 0) {
                        TripBean trip = getTrip();
                        if (trip != null && trip.getLtWipNotLimit()) {
                            LocationTaskBean currentLocationTask = getCurrentLocationTask();
                            if (currentLocationTask != null) {
                                int triggerMode = currentLocationTask.getTriggerMode();
                                if (triggerMode == 1 || triggerMode == 2) {
                                    new Handler().postDelayed(() -> {
                                        mFragmentAppearListener.requestMapRefresh();
                                    }, 500);
                                }
                            }
                        }
                    }
                }
                // From here on, an overswer result is handled as finish.
                if ("overswer".equalsIgnoreCase(taskResult)) {
                    taskResult = "finish";
                }

                // Finishing or skipping a pre-task makes its location task, matched by id, the
                // activity's current one.
                if (mTaskBean.isPreTask && ("finish".equalsIgnoreCase(taskResult) || "ingore".equalsIgnoreCase(taskResult))) {
                    List<LocationTaskBean> tasks = getTrip().getLocationTasks();

                    if (tasks != null && tasks.size() != 0) {
                        for (LocationTaskBean bean : tasks) {
                            if (bean.getId() == mTaskBean.getMyLocationTaskId()) {
                                GrabTraceActivity.setCurrentLocationTask(bean);
                                break;
                            }
                        }
                    }
                }

                // Wrong answer: the widget for the type is reset for another try. Then, depending
                // on isShowAlert, comes either a shake with the result dialog 200 ms later or the
                // wrong-answer plot at once.
                if ("error".equalsIgnoreCase(taskResult)) {//答案错误
                    if ("SELECTION".equals(mTaskBean.type)) {
                        clearDragItemList();
                    }
                    if ("SELECTIONQA".equals(mTaskBean.type)) {
                        resetQASelection();
                        updateQaSelectedViewList(null);
                    }
                    if ("DIFF".equals(mTaskBean.type)) {
                        if (pic_selector.getVisibility() == View.VISIBLE) {
                            pic_selector.resetAllItem();
                        }
                    }
                    final boolean isShowAlert = isShowAlert(false, storyId);
                    if (isShowAlert) {
                        shake();
                        btn_qa_answer_submit.postDelayed(() -> {
                            showAnswerResultDialog(false, score, UserInfoBean.getMyInfo().firstName, false, storyId, null, false);
                        }, 200);
                    } else {
                        new Handler().postDelayed(() -> checkPlotInfo(false, storyId), 0);
                    }

                    isWaitingUserAnswer = false;
                } else if ("finish".equalsIgnoreCase(taskResult)) {//正确答案
                    // Correct answer: the status becomes finish, then comes the result dialog or
                    // the plot directly; the flow continues from plotFinishOrNoPlot.
                    mTaskBean.setStatus("finish");
                    final boolean isShowAlert = isShowAlert(true, storyId);
                    if (isShowAlert) {
                        showAnswerResultDialog(true, score, UserInfoBean.getMyInfo().firstName, false, storyId, null, false);
                    } else {
                        checkPlotInfo(true, storyId);
                    }
                } else if ("overswer".equalsIgnoreCase(taskResult)) {//超过答题次数
                    ToastUtil.showToast("已超过答题次数");
                    isWaitingUserAnswer = false;
                    disappear();
                    mTaskBean.setStatus("finish");
                } else if ("ingore".equalsIgnoreCase(taskResult)) {//放弃任务
                    mTaskBean.setStatus("ingore");
                    final String skipShowStoryId = mTaskBean.getSkipShowStoryId();
                    if (!"-1".equals(skipShowStoryId)) {
                        boolean isShowAlert = isShowAlert(true, skipShowStoryId);
                        if (isShowAlert) {
                            showAnswerResultDialog(true, 0, UserInfoBean.getMyInfo().firstName, true, skipShowStoryId, null, false);
                        } else {
                            checkPlotInfo(true, skipShowStoryId);
                        }
                        return;
                    }
                    if (getCurrentLocationTask() != null) {
                        int triggerMode = getCurrentLocationTask().getContentMode();
                        if (triggerMode == 0 || triggerMode == 1) {
                            isWaitingUserAnswer = false;
                            disappear();
                            return;
                        } else if (triggerMode == 2 || triggerMode == 3) {
                            isWaitingUserAnswer = false;
                            if (getTrip() == null || getMyTeam() == null) {
                                XToastUtil.showTraceTextToast(mActivity, "获取线路信息失败，请返回重试");
                                return;
                            }
                            HttpRequestHelper.getInstance().getNextBaseTask(getTrip(), getCurrentLocationTask().getId(), getMyTeam(), nextTaskListener);
                        }
                    } else {
                        isWaitingUserAnswer = false;
                        disappear();
                    }
                } else if ("trip-finish".equalsIgnoreCase(taskResult)) {
                    isWaitingUserAnswer = false;
                    mFragmentAppearListener.onTripFinished(10000);
                } else if ("trip-end".equalsIgnoreCase(taskResult)) {
                    isWaitingUserAnswer = false;
                    mFragmentAppearListener.onTripFinished(10003);
                } else if ("location_task_miss".equalsIgnoreCase(taskResult)) {
                    isWaitingUserAnswer = false;
                    mFragmentAppearListener.requestAppear("grab_trace_map", false, true);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Queues an equipment action only once, judged by List.contains and so by ActionBean equality,
     * then asks the host for help hint 5.
     */
    private void addANewEquip(MessageTeamBean.ActionBean action) {
        if (action == null) {
            return;
        }
        if (newEquipList == null) {
            newEquipList = new ArrayList<>();
        }
        if (newEquipList.contains(action)) {
            return;
        }
        newEquipList.add(action);

        if (mFragmentAppearListener != null) {
            mFragmentAppearListener.onNeedHelp(5);
        }
    }


    /**
     * When a WheelBean event arrives, the scroll view is told not to intercept touches, so the
     * number wheel keeps the gesture.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wheelBeanEvent(WheelBean wheelBean) {
        scrollView.requestDisallowInterceptTouchEvent(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scanResultEvent(ScanResultBean scanResultBean) {
        if (scanResultBean.getSource().equals(this.getClass().getSimpleName())) {
            String result = scanResultBean.getResult();
            checkAnswer(result, false, getStoryIdByAnswer(result));
        }
    }

    /**
     * A DisappearFragment event becomes a back press on the host activity, which runs handleBack.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userEquip(DisappearFragment disappearFragment) {
        mActivity.onBackPressed();
    }

    /**
     * Shows a camera permission notice that cannot be cancelled. Its confirm button opens this
     * app's system settings page; the other button's handler is empty.
     */
    protected void showPermissionDialog() {
        CamerPermissionDialog cameraDialog = new CamerPermissionDialog(getContext());
        cameraDialog.setCancelable(false);
        cameraDialog.setDialogButtonText(getContext().getString(R.string.msg_no_thanks), getContext().getString(R.string.msg_app_setting_open));
        cameraDialog.setNeedConfirm(true);
        cameraDialog.uploadData(getContext().getString(R.string.msg_no_camera_permission), getContext().getString(R.string.msg_to_open_camera_permission), 0, false);
        cameraDialog.setOnTipClickListener(new CamerPermissionDialog.OnTipClickListener() {
            @Override
            public void onWhiteButtonClick() {

            }

            @Override
            public void onRedButtonClick() {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getContext().getPackageName(), null));
                getContext().startActivity(intent);

            }
        });
        cameraDialog.show();
    }


    /**
     * Entry point for equipment pushed from outside; only actions named equip are queued.
     */
    public void getANewEquip(MessageTeamBean.ActionBean action) {
        if (action == null) {
            return;
        }
        if (!action.action.equals("equip")) {
            return;
        }
        addANewEquip(action);
    }

    /**
     * Help hint 3, raised in visibleAllAnswerViews, acts as a tap on the compass button.
     */
    @Override
    public void onHelpClick(int token) {
        super.onHelpClick(token);
        switch (token) {
            case 3:
                task_detail_compass_btn.performClick();
                break;
        }
    }

    /**
     * Each wheel change is checked against the leader rule first; an empty number is ignored.
     */
    @Override
    public void onNumberChange(String number) {
        if (!canIAnswer()) {
            ToastUtil.showToast(getString(R.string.only_leader_can_answer));
            return;
        }
        if (StringUtils.isEmpty(number)) {
            return;
        }
        // A number is submitted only when it is exactly one of the answer keys, so other
        // combinations never reach the server.
        if (mTaskBean != null && mTaskBean.getTaskAnswers() != null && mTaskBean.getTaskAnswers().containsKey(number)) {
            checkAnswer(number, false, getStoryIdByAnswer(number));
        }
    }

    /**
     * Tapping the question or the score header clears the DIFF tile selection.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.task_detail_question:
            case R.id.rl_top_score:
                if (pic_selector.getVisibility() == View.VISIBLE) {
                    pic_selector.resetAllItem();
                }
                break;
        }
    }

    /**
     * Advances after the plot of a correct answer ends, or when there is no plot (appear mode 1).
     * A pre-task refreshes the map and closes. Content mode 0 or 1 closes, and 2 or 3 asks the
     * server for the next task at this location through nextTaskListener.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void plotFinishOrNoPlot(PlotFinishOrNoPlotEvent event) {
        if (event.getAppearMode() == 1) {
            isWaitingUserAnswer = false;
            if (mFragmentAppearListener != null) {
                if (mTaskBean.getIsPreTask()) {
                    mFragmentAppearListener.requestMapRefresh();
                    disappear();
                    return;
                }
                if (getCurrentLocationTask() != null) {

                    int triggerMode = getCurrentLocationTask().getContentMode();
                    if (triggerMode == 0 || triggerMode == 1) {
                        disappear();
                        return;
                    } else if (triggerMode == 2 || triggerMode == 3) {
                        if (getTrip() == null || getMyTeam() == null) {
                            ToastUtil.showToast("获取线路信息失败，请返回重试");
                            return;
                        }
                        HttpRequestHelper.getInstance().getNextBaseTask(getTrip(), getCurrentLocationTask().getId(), getMyTeam(), nextTaskListener);
                    }
                } else {
                    ToastUtil.showToast("获取点位信息错误，请返回重试");
                }
            }
        }
    }

    /**
     * Reply to getNextBaseTask. Code 0 with data loads that task: a STORY task plays as a
     * standalone plot, any other is shown again in this fragment via requestAppear. No data, or
     * code 10000 or 10003, fetches the location task score, whose reply closes the view. Code
     * 10005 closes and refreshes the map after 100 ms, and other codes show the server message.
     */
    private ApiCallback nextTaskListener = new ApiCallback() {
        @Override
        public void onRequest(String url, boolean withKey, boolean cacheFirst) {

        }

        @Override
        public void onSuccess(String result, String url, int requestCode) {
            if (url.startsWith("api/mobile/base-tasks/next")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    if (code == 0) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data != null) {
                            // optString turns an object value into its JSON text, so arModel and
                            // newARModel are stored as strings before Gson maps the task.
                            if (data.has("arModel")) {
                                String arModelJson = data.optString("arModel");
                                data.put("arModel", arModelJson);
                            }
                            if (data.has("newARModel")) {
                                String newArModelJson = data.optString("newARModel");
                                data.put("newARModel", newArModelJson);
                            }
                            TaskBean taskBean = TasktourApplication.getGson().fromJson(data.toString(), TaskBean.class);
                            // A fetched task starts unlocked, so the finish-status dialog checks
                            // treat it as open.
                            taskBean.setStatus("unlock");
                            if ("STORY".equals(taskBean.type)) {
                                jumpAlonePlot(taskBean);
                                disappear();
                            } else {
                                if (mFragmentAppearListener != null) {
                                    mFragmentAppearListener.requestAppear("grab_task_trace_detail", false, true, taskBean);
                                }
                            }

                        } else {
                            HttpRequestHelper.getInstance().getLocationTaskScore(getTrip(), getMyTeam(), getCurrentLocationTask().getId(), GrabTraceTaskDetailFragment.this);
                        }
                    } else if (code == 10000 || code == 10003) {
                        HttpRequestHelper.getInstance().getLocationTaskScore(getTrip(), getMyTeam(), getCurrentLocationTask().getId(), GrabTraceTaskDetailFragment.this);
                    } else if (code == 10005) {
                        disappear();
                        if (mFragmentAppearListener != null) {
                            new Handler().postDelayed(() -> {
                                mFragmentAppearListener.requestMapRefresh();
                            }, 100);
                        }
                    } else {
                        String message = jsonObject.optString("message");
                        XToastUtil.showTraceTextToast(mActivity, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(String error, String url, int requestCode) {

        }

        @Override
        public void onBadNetwork(String url) {

        }
    };
    private Handler handler = new Handler();

    /**
     * A BeaconFind event counts as reaching the beacon: scanning and the wave stop, and an empty
     * answer is sent with the first correct-answer story.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateIbeanconView(BeaconFind beaconFind) {
        stopScan();
        waveView.stop();
        checkAnswer("", false, getFirstStoryId(true));
    }

    /**
     * Unregisters leScanCallback from adapter, which must already be set.
     */
    @SuppressLint("MissingPermission")
    private void stopScan() {
        adapter.stopLeScan(leScanCallback);
    }

    /**
     * Starting the BLE scan wrapped in a Runnable, so it can be posted or delayed on a handler.
     */
    @SuppressLint("MissingPermission")
    private Runnable startScan = new Runnable() {
        @Override
        public void run() {
            adapter.startLeScan(leScanCallback);
        }
    };

    /**
     * Converts signal strength to a distance as 10 to the power (|rss| - 65) / 35. rss -65 gives
     * 1, -100 gives 10, and -30 gives 0.1. The sign of rss is ignored.
     */
    public static double calcDistByRSSI(int rss) {
        return Math.pow(10, (Math.abs(rss) - 65) / 35.0);
    }

    /**
     * Recent distance samples for the beacon; their mean becomes ditance.
     */
    private LimitedQueue<Double> lqueue;

    /**
     * Scan results are moved onto the UI thread before any shared state is touched. For the device
     * at macAddress, the new distance joins lqueue and ditance becomes the mean of all held
     * samples, so 2, 4 and 6 give 4.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (device.getAddress().equalsIgnoreCase(macAddress)) {
                        lqueue.offer(calcDistByRSSI(rssi));
                        double sum = 0;
                        for (double s : lqueue.getQueue()) {
                            sum += s;
                        }
                        ditance = sum / (double) lqueue.size();
                    }
                }
            });
        }
    };

    private int initBeaconFlag = -1;

    /**
     * Starts the wave around the beacon icon and shows both views; called after the opening
     * companion dialog closes.
     */
    private void initIbeacon() {
        startCircleScaleAnimation();
        waveView.setVisibility(View.VISIBLE);
        iv_ibeacon_icon.setVisibility(View.VISIBLE);
    }

    /**
     * Beyond discover_diatance, the wave cycle follows a quadratic in distance that reaches 1200
     * ms at distance 10 and gives about 940 ms at 5. Otherwise it is fixed at 1200 ms. Unlike
     * startCircleScaleAnimation, this starts the wave whether or not it is already running.
     */
    private void setIbeaconWave() {
        long cycleTime;
        if (ditance > discover_diatance) {
            cycleTime = (long) (((-0.010412328196584757 * ditance * ditance) + ditance * 0.2082465639316951 + 0.15876718034152437) * 1000);
        } else {
            cycleTime = 1200;
        }
        waveView.setSpeed((int) cycleTime);
        waveView.setDuration(cycleTime);
        waveView.start();
        waveView.setVisibility(View.VISIBLE);
        iv_ibeacon_icon.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches the default adapter and shows an alert when the device has none.
     */
    private void checkBluetoothValid() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            new AlertDialog.Builder(mActivity).setTitle("错误").setMessage("你的设备不具备蓝牙功能!").create().show();
            return;
        }

        // When Bluetooth is off, confirming the alert asks the system to turn it on, with request
        // code 1.
        if (!adapter.isEnabled()) {
            new AlertDialog.Builder(mActivity).setTitle("提示").setMessage("蓝牙设备未打开,请开启此功能后重试!").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableIntent, 1);
                }
            }).create().show();
        }

    }

    /**
     * Sets the wave radii from 10dp to 200dp, fill style, colours and the same distance-based
     * cycle as setIbeaconWave; needs a context.
     */
    private void startCircleScaleAnimation() {

        if (getContext() == null) {
            return;
        }
        long cycleTime;
        if (ditance > discover_diatance) {
            cycleTime = (long) (((-0.010412328196584757 * ditance * ditance) + ditance * 0.2082465639316951 + 0.15876718034152437) * 1000);
        } else {
            cycleTime = 1200;
        }
        waveView.setInitialRadius(DensityUtil.dp2px(getContext(), 10));
        waveView.setMaxRadius(DensityUtil.dp2px(getContext(), 200));
        waveView.setColor(Color.parseColor("#35A58D"));
        waveView.setCenterColor(Color.parseColor("#35A58D"));
        waveView.setStyle(Paint.Style.FILL);
        waveView.setSpeed((int) cycleTime);
        waveView.setDuration(cycleTime);
        // Starting is skipped when the wave already runs, so calling this again only updates its
        // settings.
        if (!waveView.mIsRunning) {
            waveView.start();
        }
    }

    /**
     * Pauses audio and hides its wave; afterDisappear calls it when the view leaves.
     */
    private void pauseAudio() {
        if (audio_main_layout != null) {
            audio_main_layout.pauseAudio();
        }
        if (audio_main_layout != null) {
            audio_main_layout.showWave(false);
        }
    }

    /**
     * 显示任务完成后的伙伴介绍，之后检查装备弹窗
     */
    private void checkAfterAside() {
        // After a task, shows the closing companion dialog at most once. Dismissing it moves on to
        // the equipment queue; with no closing companions, or once it has been shown, the code
        // goes straight there.
        if (mTaskBean == null) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        final List<AsideInfo> afterAsides = mTaskBean.getAsideAfterInfos();

        // afterAsideShowedTag is reset only by setParameters, so tasks swapped in through
        // startNextTask do not show the closing dialog again.
        if (!afterAsides.isEmpty() && !afterAsideShowed && !afterAsideShowedTag) {
            dialog = new TraceAsideDialog(getContext(), 3, getTrip() == null ? 0 : getTrip().getMyTripModelId());
            ((TraceAsideDialog) dialog).setAsideData(afterAsides);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    checkEquipDialogShow();
                }
            });
            dialog.show();
            afterAsideShowed = true;
            afterAsideShowedTag = true;
        } else {
            checkEquipDialogShow();
        }
    }

    /**
     * Drains newEquipList one dialog at a time; each dialog's cancel handler calls back here for
     * the next item. When the queue is empty the flow advances the way plotFinishOrNoPlot does.
     */
    private void checkEquipDialogShow() {
        if (getTrip() == null || getDefaultTeamId() == null || getContext() == null) {
            return;
        }

        if (newEquipList != null && newEquipList.size() > 0) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }

            // Items are removed from the front before showing, so each reward appears only once
            // even if its dialog is closed early.
            MessageTeamBean.ActionBean actionBean = newEquipList.remove(0);
            if (actionBean != null) {

                // A non-zero compoundid selects the synthetic equipment dialog, which is shown
                // without the equipId check.
                if (actionBean.compoundid != 0) {

                    SyntheticGrabTraceTaskDetailEquipDialog equipDialog = new SyntheticGrabTraceTaskDetailEquipDialog(getContext());
                    equipDialog.setTripAndTeam(getTrip(), getMyTeam());
                    equipDialog.setOnCancelListener(dialog -> checkEquipDialogShow());
                    equipDialog.setData(actionBean);
                    equipDialog.show();
                    this.equipDialog = equipDialog;

                } else {
                    boolean isContainEquip = false;
                    // The first non-compound reward seen sets equipId. A later one with the same
                    // first id is skipped, and the next queued item is tried.
                    if (equipId == 0) {
                        equipId = actionBean.getids.get(0);
                    } else {
                        if (equipId == actionBean.getids.get(0)) {
                            isContainEquip = true;
                        }
                    }
                    if (isContainEquip) {
                        checkEquipDialogShow();
                        return;
                    } else {
                        final GrabTraceTaskDetailEquipDialog equipDialog = new GrabTraceTaskDetailEquipDialog(getContext());
                        equipDialog.setTripAndTeam(getTrip(), getMyTeam());
                        equipDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                checkEquipDialogShow();
                            }
                        });
                        equipDialog.setData(actionBean);
                        equipDialog.show();
                        this.equipDialog = equipDialog;
                    }
                }
            }
        } else {
            // Empty queue: the answer flow ends, and the next step is chosen by pre-task status
            // and content mode, with a toast when the location task is missing.
            isWaitingUserAnswer = false;
            if (mFragmentAppearListener != null) {
                if (mTaskBean.getIsPreTask()) {
                    mFragmentAppearListener.requestMapRefresh();
                    disappear();
                    return;
                }
                if (getCurrentLocationTask() != null) {

                    int triggerMode = getCurrentLocationTask().getContentMode();
                    if (triggerMode == 0 || triggerMode == 1) {
                        disappear();
                        return;
                    } else if (triggerMode == 2 || triggerMode == 3) {
                        if (getTrip() == null || getMyTeam() == null) {
                            XToastUtil.showTraceTextToast(mActivity, "获取线路信息失败，请返回重试");
                            return;
                        }
                        HttpRequestHelper.getInstance().getNextBaseTask(getTrip(), getCurrentLocationTask().getId(), getMyTeam(), nextTaskListener);
                    }
                } else {
                    XToastUtil.showTraceTextToast(mActivity, "获取点位信息错误，请返回重试");
                }
            }

        }


    }

}
