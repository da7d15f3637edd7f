package cn.com.elnetor.app.itasktour.catchone.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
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

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.CustomCaptureActivity;
import cn.com.elnetor.app.itasktour.activity.TakePhotoNewActivity;
import cn.com.elnetor.app.itasktour.activity.UnityPlayerActivity;
import cn.com.elnetor.app.itasktour.activity.VideoRecorderActivity;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.catchone.activity.TraceActivity;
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
import cn.com.elnetor.app.itasktour.util.LimitedQueue;
import cn.com.elnetor.app.itasktour.util.SoundEffectPlayer;
import cn.com.elnetor.app.itasktour.util.SoundManager;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ThreadPoolUtil;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.util.VideoPlayerUtil;
import cn.com.elnetor.app.itasktour.util.ImageLoader;
import cn.com.elnetor.app.itasktour.view.AudioView;
import cn.com.elnetor.app.itasktour.view.DragFloatActionView;
import cn.com.elnetor.app.itasktour.view.IBeaconTraceWaveView;
import cn.com.elnetor.app.itasktour.view.PopupUtils;
import cn.com.elnetor.app.itasktour.view.dialog.CamerPermissionDialog;
import cn.com.elnetor.app.itasktour.view.dialog.SyntheticTraceTaskDetailEquipDialog;
import cn.com.elnetor.app.itasktour.view.dialog.TraceAnswerResultDialog;
import cn.com.elnetor.app.itasktour.view.dialog.TraceTaskDetailEquipDialog;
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
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import anim.FlipAnimation;

import compass.CompassParams;

import config.AppConfig;

import org.greenrobot.eventbus.Subscribe;

import com.lxj.xpopup.interfaces.OnImageViewerLongPressListener;

import app.net.ApiCallback;
import app.net.HttpRequestHelper;

public class TraceTaskDetailFragment extends BaseGameFragment implements NumbersWheelView.OnNumberChangeListener, View.OnClickListener {

    private static String TAG = TraceTaskDetailFragment.class.getName();
    /**
     * The task being shown. setParameters, setTask and the next-task flow assign it, nearly every
     * handler reads it, and onDestroy sets it back to null.
     */
    private TaskBean mTaskBean;
    private RelativeLayout task_detail_root_rl_view;
    private TextView task_view_detail_score;
    private TextView task_detail_question;
    private ImageButton task_detail_aside;
    private TextView task_detail_skip_btn;
    private TextView task_detail_compass_btn;
    private Button answer_btn;
    private DragFloatActionView model_location_btn;
    private NumbersWheelView numbers_wheel_view;
    private ListView selection_question_list;
    private RelativeLayout task_detail_image_layer;
    private RelativeLayout task_detail_gridview_layer;
    private RelativeLayout rl_top_score;
    private TextView tv_title;
    private RelativeLayout answer_qa_selection_layer;
    private LinearLayout answer_qa_layer;
    private EditText et_qa_answer;
    private Button btn_qa_answer_submit;
    private TraceRadioGridView pic_selector;
    private ImageView cover_img;
    /**
     * Static running mean of the beacon readings held in lqueue, written on the UI thread by
     * leScanCallback. setIbeaconWave and startCircleScaleAnimation read it to pick the wave speed.
     * Because it is static, every instance of this fragment shares it.
     */
    public static double ditance;
    /**
     * Static threshold compared with ditance. Only when ditance is above it is the wave duration
     * taken from the fitted quadratic; otherwise 1200 is used. This class never assigns it, so it
     * stays 0.0 unless assigned elsewhere.
     */
    public static double discover_diatance;
    private ImageView cover_img_video_play;
    private ImageView iv_pre_publish;

    /**
     * Set to true when the pre-aside dialog opened from the finish-status reply is dismissed, so a
     * later reply does not open it again. setParameters and startNextTask reset it.
     */
    private boolean preAsideshowed;
    /**
     * Stops checkAfterAside from showing the after-asides twice for one task. setTask and
     * setParameters both reset it.
     */
    private boolean afterAsideShowed;
    /**
     * Second guard for the after-asides, reset only in setParameters. A task swapped in through
     * startNextTask therefore does not show after-asides once any earlier task of the same
     * parameter set has shown them.
     */
    private boolean afterAsideShowedTag;

    /**
     * True for tasks reached through startNextTask, or when setParameters gets Boolean true as its
     * second argument. visibleAllAnswerViews uses it to pick the root bottom padding: 10dp when
     * true, 61dp otherwise.
     */
    private boolean isCommonTask;
    private AudioView audio_main_layout;
    private VideoView videoView;

    /**
     * Queue of equip actions awarded by answer replies. addANewEquip appends an action unless an
     * equal one is already there, checkEquipDialogShow removes from the front one dialog at a
     * time, and setTask clears it when the same task id is set again.
     */
    private List<MessageTeamBean.ActionBean> newEquipList;

    /**
     * Built lazily by showAnswerResultDialog and then reused. startNextTask, setParameters and
     * onDetach set it back to null so the next task builds a fresh dialog with its own story id.
     */
    private TraceAnswerResultDialog rightAnswerResultDialog;
    /**
     * Like the right-answer dialog, but it also nulls itself in its own dismiss callback, so each
     * wrong answer builds a new one bound to the current story id.
     */
    private TraceAnswerResultDialog errorAnswerResultDialog;

    /**
     * The single aside or after-aside dialog currently tracked. Plot, equip and result paths
     * dismiss it first so that two overlays are not stacked; afterDisappear and onPause remove its
     * dismiss listener before dismissing it.
     */
    private Dialog dialog;
    /**
     * The equip dialog shown now. Its cancel listener calls checkEquipDialogShow again, which
     * shows the next queued action or ends the answer flow once the queue is empty.
     */
    private Dialog equipDialog;

    /**
     * First getids entry of the first non-compound equip action shown. A later action whose first
     * id equals it is skipped without a dialog; 0 means none has been recorded yet.
     */
    private long equipId;
    /**
     * Tiles cut from the DIFF image by ImagesUtil on a worker thread. disappearAnimation clears
     * the list and notifies the adapter, so the grid empties when the fragment leaves.
     */
    private List<DiffItemBean> diffItemBeanArrayList;
    /**
     * Set by setParameters and consumed by the next getData, so the finish-status request runs
     * once per new parameter set and not every time the fragment reappears.
     */
    private boolean isSetParameters;
    private OnTaskDetailListener mOnTaskDetailListener;
    /**
     * Set to true when the cover image viewer is opened; nothing in this class reads it back.
     */
    private boolean clickCoverImage;

    public TraceTaskDetailFragment() {
        // This tag must stay equal to the tag nextTaskListener passes to requestAppear; that is
        // how this same fragment is asked to show the next task.
        GAME_VIEW_TAG = "task_trace_detail";
    }

    public static TraceTaskDetailFragment newInstance() {
        TraceTaskDetailFragment instance = new TraceTaskDetailFragment();
        return instance;
    }

    public TaskBean getTask() {
        return mTaskBean;
    }

    public void setOnTaskDetailListener(OnTaskDetailListener mOnTaskDetailListener) {
        this.mOnTaskDetailListener = mOnTaskDetailListener;
    }

    /**
     * Loads a task into the views. It runs even for a null task so that the pre-publish badge
     * still follows mShowTest. For a non-null task it clears the equip queue if the same task id
     * is set again, resets afterAsideShowed, and hands over to updateView.
     */
    private void setTask(final TaskBean taskBean) {
        if (iv_pre_publish != null) {
            iv_pre_publish.setVisibility(mShowTest ? View.VISIBLE : View.GONE);
        }
        if (taskBean == null) {
            return;
        }
        // Clears the queue only when the incoming task has the same id as the current one. Moving
        // to a different task keeps any pending equip actions, so they can still be shown.
        if (this.mTaskBean != null && this.mTaskBean.getId().equals(taskBean.getId()) && newEquipList != null) {
            newEquipList.clear();
        }

        mTaskBean = taskBean;

        afterAsideShowed = false;
        updateView();
    }

    /**
     * Rebuilds every widget for mTaskBean. It first hides all answer views, then sets up the aside
     * avatar, the media area (image, audio or video), the question, title and score, and finally
     * the answer widget chosen by the switch on type. setTask and getData call it; it reads
     * mTaskBean without a null check, so it needs a task to be set.
     */
    private void updateView() {
        // Asks for coarse location with request code 1 when it is not yet granted.
        if (this.mActivity != null && this.mActivity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
        // Hides all answer widgets first, so that only the ones this task type needs are turned
        // back on below.
        visibleAllAnswerViews();
        task_detail_image_layer.setVisibility(View.VISIBLE);
        cover_img.setVisibility(View.GONE);
        final List<AsideInfo> asides = mTaskBean.getAsideInfos();

        // The avatar of the first aside becomes the aside button; tapping it opens every aside in
        // TraceAsideDialog. With no asides the button is hidden and isHasAside is false.
        if (!asides.isEmpty()) {
            isHasAside = true;
            task_detail_aside.setVisibility(View.VISIBLE);

            // A trip model id of 0 is passed when there is no trip, here and in the other dialog
            // constructors.
            ImageLoader.loadImageWithPlaceholder(this.mActivity, getTrip() == null ? 0 : getTrip().getMyTripModelId(), task_detail_aside, asides.get(0).getAvatar(), R.drawable.invalid_avatar, R.drawable.invalid_avatar);

            task_detail_aside.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundManager.getInstance(mActivity).playSoundEffect(6);
                    if (mTaskBean == null) {
                        return;
                    }

                    if (asides.isEmpty()) {
                        return;
                    }
                    stopAudioVideo();
                    // Media is stopped before the dialog opens so that the two do not play over
                    // each other. The dialog is stored in dialog, so later flows can dismiss it.
                    dialog = new TraceAsideDialog(getContext(), 2, getTrip() == null ? 0 : getTrip().getMyTripModelId());
                    ((TraceAsideDialog) dialog).setAsideData(asides);
                    dialog.show();
                    // For IB tasks the beacon wave is stopped while the aside is open and
                    // restarted on dismiss through setIbeaconWave. The stop happens only once
                    // adapter has been assigned.
                    if ("IB".equals(mTaskBean.type) && adapter != null) {
                        waveView.stopImmediately();
                    }
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface di) {
                            if ("IB".equals(mTaskBean.type)) {
                                setIbeaconWave();
                            }
                        }
                    });
                }
            });
        } else {
            isHasAside = false;
            task_detail_aside.setVisibility(View.GONE);
        }
        // mTaskBean.img selects the media: image, audio or video, decided by StringUtils from the
        // path. A string matching none of the three leaves the media views as they were. A null
        // img hides the cover and the audio view.
        if (mTaskBean.img != null) {
            if (StringUtils.isImage(mTaskBean.img)) {
                cover_img.setVisibility(View.VISIBLE);
                if (audio_main_layout.getVisibility() == View.VISIBLE) {
                    audio_main_layout.setVisibility(View.GONE);
                }
                videoView.setVisibility(View.GONE);
                // An image sets the cover size before it loads: full width minus 18dp on each
                // side, and half that height (square for DIFF).
                setCoverImageHeight();

                cover_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickCoverImage = true;
                        // Opens a full-screen XPopup viewer on the image, with the big placeholder
                        // while it loads. Long press does nothing.
                        new com.lxj.xpopup.XPopup.Builder(mActivity).isDestroyOnDismiss(true)
                                .asImageViewer(cover_img, CommonUtil.getImagePath(mTaskBean.img, null, -1), false, Color.parseColor("#50f1f1f1"), -1, 0, true, Color.BLACK, new com.lxj.xpopup.util.SmartGlideImageLoader(R.drawable.place_holder_big), new OnImageViewerLongPressListener() {
                                    @Override
                                    public void onLongPressed(BasePopupView popupView, int position) {
                                    }
                                }).show();
                    }
                });
                // DIFF tasks show the image unrounded. All other types show it with a corner value
                // of 3 through showRoundNetImage.
                if ("DIFF".equals(mTaskBean.type)) {
                    CommonUtil.showNetImage(getContext(), cover_img, R.drawable.banner, mTaskBean.img);
                } else {
                    CommonUtil.showRoundNetImage(getContext(), cover_img, R.drawable.banner, mTaskBean.img, 3);
                }
            } else if (StringUtils.isAudio(mTaskBean.img)) {
                videoView.setVisibility(View.GONE);
                cover_img.setVisibility(View.GONE);
                // The audio view is initialised 300 ms later through cover_img's message queue,
                // after this layout pass. It reads getTrip() at that time.
                cover_img.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        audio_main_layout.initAudioView(2, getTrip().getMyTripModelId(), mTaskBean.img);
                    }
                }, 300);
            } else if (StringUtils.isVideo(mTaskBean.img)) {
                videoView.setVisibility(View.VISIBLE);
                cover_img.setVisibility(View.GONE);
                cover_img_video_play.setVisibility(View.GONE);
                audio_main_layout.setVisibility(View.GONE);
                CommonUtil.showLocalImage(getContext(), cover_img, R.drawable.place_holder_big);
                // Same sizing as setCoverImageHeight. For example, a 1080 px screen at density 3
                // gives 18dp = 54 px, so width = 1080 - 108 = 972 and height 486, or 972 for DIFF.
                ViewGroup.LayoutParams pLayoutParams = cover_img.getLayoutParams();
                pLayoutParams.width = DensityUtil.getScreenWidth() - DensityUtil.dp2px(getContext(), 18) * 2;
                if ("DIFF".equals(mTaskBean.type)) {
                    pLayoutParams.height = pLayoutParams.width;
                } else {
                    pLayoutParams.height = pLayoutParams.width / 2;
                }
                cover_img.setLayoutParams(pLayoutParams);
                final String mediaUrl = (mTaskBean.img.toLowerCase().startsWith("http://") || mTaskBean.img.toLowerCase().startsWith("https://")) ? mTaskBean.img : HttpRequestHelper.imageBaseUrl + mTaskBean.img;
                // Playback goes through the proxy held by the TraceActivity singleton, so that
                // activity must exist when a video task is shown.
                final String proxyUrl = TraceActivity.getInstance().getProxy().getProxyUrl(mediaUrl);
                VideoPlayerUtil.setupVideoPlayer(getContext(), videoView, proxyUrl);
            }
        } else {
            if (audio_main_layout.getVisibility() == View.VISIBLE) {
                audio_main_layout.setVisibility(View.GONE);
            }
            cover_img.setVisibility(View.GONE);
        }
        // The literal text "null" from the server is shown as an empty question.
        task_detail_question.setText("null".equals(mTaskBean.question) ? "" : mTaskBean.question);
        // The score view ends up hidden in both branches. Only outside a time race is its text
        // filled with topScore.
        if (getTrip() != null && getTrip().isTimeRace()) {
            task_view_detail_score.setVisibility(View.GONE);
        } else {
            task_view_detail_score.setVisibility(View.GONE);
            task_view_detail_score.setText("" + mTaskBean.topScore);
        }
        if (!TextUtils.isEmpty(mTaskBean.description)) {
            tv_title.setText(mTaskBean.description);
        }
        // The model-location button starts hidden. Only the AR branch below can show it, and only
        // for test teams.
        model_location_btn.setVisibility(View.GONE);
        // Each case turns on its own answer widget and background. Types not listed leave every
        // answer widget hidden.
        switch (mTaskBean.type) {
            case "SELECTION":
                selection_question_list.setVisibility(View.VISIBLE);
                selection_question_list.setAdapter(new TextSelectorAdapter());
                setTypeDiff(false);
                break;
            case "QA":
                // A QA task without answers shows a toast and returns here. That skips the
                // test-answer block at the end of the method.
                if (mTaskBean.getTaskAnswers() == null || mTaskBean.getTaskAnswers().size() == 0) {
                    ToastUtil.show(getString(R.string.qa_answer_empty));
                    return;
                }
                answer_qa_layer.setVisibility(View.VISIBLE);
                setTypeDiff(false);
                break;
            case "QR":
                // A QR task without answers only warns. The scan button is still shown.
                if (mTaskBean.getTaskAnswers() == null || mTaskBean.getTaskAnswers().size() == 0) {
                    ToastUtil.show(getString(R.string.qr_content_empty));
                }
                answer_btn.setVisibility(View.VISIBLE);
                answer_btn.setBackgroundResource(R.mipmap.trace_task_qr);
                setTypeDiff(false);
                break;
            case "NEWAR":
            case "AR":
                answer_btn.setVisibility(View.VISIBLE);
                answer_btn.setBackgroundResource(R.mipmap.trace_ar);

                // Shows the model-location button only when four conditions hold. The team is a
                // test team, the arModel's assetsInfo has a scanMode listed in
                // notify_ar_location_array, and the user's authorities contain ROLE_USERDESIGN.
                TeamInfoBean teamInfoBean = getMyTeam();
                if (teamInfoBean != null && teamInfoBean.isTest()) {
                    String arModelString = mTaskBean.getArModel();
                    if (!StringUtils.isEmpty(arModelString)) {
                        try {
                            JSONObject jsonObject = new JSONObject(arModelString);
                            String assetsInfo = jsonObject.optString("assetsInfo");
                            if (!StringUtils.isEmpty(assetsInfo)) {
                                jsonObject = new JSONObject(assetsInfo);
                                String scanMode = jsonObject.optString("scanMode");
                                String[] stringArray = getResources().getStringArray(R.array.notify_ar_location_array);
                                List<String> locations = Arrays.asList(stringArray);
                                if (locations.contains(scanMode)) {
                                    List<String> authorities = UserInfoBean.getMyInfo().authorities;
                                    if (authorities != null && authorities.contains("ROLE_USERDESIGN")) {
                                        model_location_btn.setVisibility(View.VISIBLE);
                                        model_location_btn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (!CommonUtil.isFastClick(1000)) {
                                                    return;
                                                }

                                                if (mTaskBean.getNewARModel() != null && !"".equals(mTaskBean.getNewARModel()) && !"null".equals(mTaskBean.getNewARModel())) {
                                                    try {
                                                        JSONObject jsonObject = new JSONObject(mTaskBean.getNewARModel());
                                                        String ar_model_type = jsonObject.optString("ar_model_type");
                                                        if (ar_model_type.equals("bomb_lead")) {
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
            case "VOICE":
                answer_btn.setVisibility(View.VISIBLE);
                answer_btn.setBackgroundResource(R.drawable.btn_record);
                setTypeDiff(false);
                break;
            case "PICTURE":
                answer_btn.setVisibility(View.VISIBLE);
                answer_btn.setBackgroundResource(R.mipmap.trace_recording_normal);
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
            case "TIPS":
                break;
            case "SELECTIONQA":
                setQASelection();
                setTypeDiff(false);
                break;
            // The wheel gets one column per character of the first key the answer map yields. For
            // example, key "2580" gives 4 columns. No answers, or an empty first key, leaves the
            // wheel hidden.
            case "NUMPWD":
                if (mTaskBean.getTaskAnswers() == null || mTaskBean.getTaskAnswers().size() == 0) {
                    return;
                }
                int numCount = 0;
                for(String key : mTaskBean.getTaskAnswers().keySet()) {
                    numCount = key.length();
                    break;
                }
                if (numCount != 0) {
                    numbers_wheel_view.setColumnNumber(-1, numCount);
                    numbers_wheel_view.show(true, -1, "", "");
                }
                setTypeDiff(false);
                break;
            // IB tasks only show a toast here and return below, before the test-answer block.
            case "IB":
                XToastUtil.showTraceTextToast(mActivity, "暂不支持此任务类型");
                break;
            // latticeType becomes the column count, and the grid shows the loading drawable until
            // setTypeDiff's worker replaces it with the tiles. An empty image only warns.
            case "DIFF":
                if (StringUtils.isEmpty(mTaskBean.getImg())) {
                    ToastUtil.show(getString(R.string.diff_image_empty));
                }
                photohuntColumns = mTaskBean.latticeType;
                setTypeDiff(true);
                pic_selector.setBackgroundResource(R.drawable.photo_loading);
                pic_selector.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // Non-normal teams see the answer list through showAnswer. Normal teams see the
        // test-answer view only when mShowTest is on.
        if ("IB".equals(mTaskBean.type)) {
            return;
        }
        // 能够显示真正的分数和答案
        if ((getMyTeam() != null && !getMyTeam().isNormal())) {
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
     * The cover spans the screen width minus 18dp on each side. Its height is half the width, or
     * equal to it for DIFF, for example 972 × 486 on a 1080 px screen at density 3.
     */
    private void setCoverImageHeight() {
        ViewGroup.LayoutParams layoutParams = cover_img.getLayoutParams();
        layoutParams.width = DensityUtil.getScreenWidth() - DensityUtil.dp2px(getContext(), 18) * 2;
        if ("DIFF".equals(mTaskBean.type)) {
            layoutParams.height = layoutParams.width;
        } else {
            layoutParams.height = layoutParams.width / 2;
        }
        cover_img.setLayoutParams(layoutParams);
    }

    private boolean isHasAside;

    private PictureSelectorAdapter pictureSelectorAdapter;
    private int photohuntColumns;

    /**
     * With true, switches to the picture grid and loads the tiles off the main thread. With false,
     * hides the grid layer and restores the header background used by the other types.
     */
    private void setTypeDiff(boolean isShowDiff) {
        if (isShowDiff) {
            cover_img.setVisibility(View.GONE);
            task_detail_gridview_layer.setVisibility(View.VISIBLE);
            rl_top_score.setBackgroundResource(R.drawable.bg_task_detail_round);
            // With no image or a latticeType of 0, the grid layer stays visible with only its
            // loading background.
            if (mTaskBean.img == null || mTaskBean.latticeType == 0) {
                return;
            }
            // Glide's submit().get() blocks until the image arrives, which is why this runs on
            // ThreadPoolUtil and not on the main thread. An interrupted or failed load leaves the
            // grid as it is.
            ThreadPoolUtil.execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap;
                    try {
                        bitmap = CommonUtil.drawableToBitmap(Glide.with(getContext()).load(CommonUtil.getImagePath(mTaskBean.img, null, -1)).submit().get());
                        // ImagesUtil cuts the image into latticeType × latticeType tiles. A null
                        // result stops here without changing the grid.
                        diffItemBeanArrayList = ImagesUtil.createInitBitmaps(mTaskBean.latticeType, bitmap, getContext());
                        if (diffItemBeanArrayList == null) {
                            return;
                        }
                        pictureSelectorAdapter = new PictureSelectorAdapter(diffItemBeanArrayList);
                        // Views can only be changed on the main thread, so the adapter is attached
                        // through pic_selector's queue 100 ms later. Doing so also clears the
                        // loading background.
                        pic_selector.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pic_selector.setBackgroundResource(R.color.transparent);
                                pic_selector.setNumColumns(photohuntColumns);
                                pic_selector.setAdapter(pictureSelectorAdapter);
                            }
                        }, 100);
                        // Tapping a tile sends its 1-based position as the answer. For example,
                        // tile 0 sends "1" along with the story id matched to "1". Only leaders
                        // can answer when the trip is leader-only, and taps within 1000 ms of the
                        // last are rejected.
                        pic_selector.setOnRadioItemClickListener(new TraceRadioGridView.OnRadioItemClickListener() {
                            @Override
                            public void onItemClick(boolean isClick, int click_pos) {
                                if (!canIAnswer()) {
                                    ToastUtil.show(getString(R.string.only_leader_can_answer));
                                    return;
                                }
                                if (isClick) {
                                    if (!CommonUtil.isFastClick(1000)) {
                                        ToastUtil.show(getString(R.string.click_too_frequently));
                                        return;
                                    }
                                    int index = click_pos + 1;
                                    checkAnswer(String.valueOf(index), false, getStoryIdByAnswer(String.valueOf(index)));
                                }
                            }
                        }, canIAnswer());
                    } catch (InterruptedException | ExecutionException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            task_detail_gridview_layer.setVisibility(View.GONE);
            rl_top_score.setBackgroundResource(R.drawable.bg_task_detail_top_round);
        }
    }
    /**
     * Resets every answer widget to hidden and clears the typed answer. It also decides the skip
     * and compass buttons and the bottom padding. It returns early when there is no trip.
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
        // Skip is shown only when the task is not a pre-task, the trip is not a time race, and the
        // task is marked canIgnore.
        if (!mTaskBean.isPreTask && !getTrip().isTimeRace()) {
            if (mTaskBean.canIgnore) {
                task_detail_skip_btn.setVisibility(View.VISIBLE);
            } else {
                task_detail_skip_btn.setVisibility(View.GONE);
            }
        } else {
            task_detail_skip_btn.setVisibility(View.GONE);
        }
        // The compass needs both coordinates to be non-zero. Before its first tap it appears after
        // 500 ms with a 0.9–1.1 pulse over 1000 ms; once pressed, it appears at once without the
        // pulse.
        if (mTaskBean.getLongtitude() != 0.0 && mTaskBean.getLaititude() != 0.0) {
            if (!compassPressed) {
                task_detail_compass_btn.clearAnimation();
                task_detail_compass_btn.setVisibility(View.GONE);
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
            if (this.mFragmentAppearListener != null) {
                // Help item 3 (the compass) is reported to the listener, with true when the skip
                // button is hidden. onHelpClick maps help 3 back to a compass tap.
                this.mFragmentAppearListener.onNeedHelp(3, task_detail_skip_btn.getVisibility() == View.VISIBLE ? false : true);
            }
        } else {
            task_detail_compass_btn.clearAnimation();
            task_detail_compass_btn.setVisibility(View.GONE);
        }
        // The bottom padding is 10dp for a common task and 61dp for any other.
        if (isCommonTask) {
            task_detail_root_rl_view.setPadding(0, 0, 0, DensityUtil.dp2px(getContext(), 10));
        } else {
            task_detail_root_rl_view.setPadding(0, 0, 0, DensityUtil.dp2px(getContext(), 61));
        }
    }

    /**
     * Lists the choices of a SELECTION task. Each entry of getSelectionList is a JSON string
     * holding qt (the text shown) and storyId. The dragView field only holds the most recently
     * bound row.
     */
    private class TextSelectorAdapter extends BaseAdapter {
        private TraceDragView dragView;
        @Override
        public int getCount() {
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are reused when the ListView passes a convertView. addDragItemList ignores
            // views it already holds, so reuse adds no duplicates to mDragItemList.
            if (convertView != null) {
                dragView = (TraceDragView) convertView;
            } else {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.trace_layout_drag_view, null);
                dragView = (TraceDragView) convertView;
            }
            String qaText = mTaskBean.getSelectionList().get(position);
            JSONObject jsonObject;
            String qt = null, storyId = null;
            // A row that is not valid JSON leaves qt and storyId null. Its submit then sends a
            // null answer.
            try {
                jsonObject = new JSONObject(qaText);
                qt = jsonObject.optString("qt");
                storyId = jsonObject.optString("storyId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dragView.setMidText(qt);
            final String finalAnswer = qt;
            final String finalStroyId = storyId;
            // Submitting a row sends its qt and storyId together with its position.
            // checkSelectionAnswer uses that position to find the score in qaList. canIAnswer() is
            // checked both when the row is bound and again when it is submitted.
            dragView.setOnAnswerSubmitListener(new TraceDragView.OnAnswerSubmitListener() {
                @Override
                public void onAnswerSubmit() {
                    SoundManager.getInstance(mActivity).playSoundEffect(6);
                    if (!canIAnswer()) {
                        ToastUtil.show(getString(R.string.only_leader_can_answer));
                        return;
                    }
                    checkSelectionAnswer(finalAnswer, finalStroyId, position);
                }

            }, canIAnswer());
            // Registers the row so a wrong answer or a failed request can reset every drag at
            // once.
            addDragItemList(dragView);
            return convertView;
        }
    }

    /**
     * Set when the compass button is tapped, so later rebinds show it without the pulse.
     * afterDisappear and setParameters clear it.
     */
    private boolean compassPressed;

    /**
     * Removes the dismiss listener before dismissing, so the aside's dismiss logic (such as
     * restarting the beacon wave) does not run while leaving. It also drops the static
     * photo-upload listener, so a late upload cannot call into this fragment.
     */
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
        TakePhotoNewActivity.setOnPictureUpLoadListener(null);
        compassPressed = false;
    }

    @Override
    public void disappear(Object... objects) {
        // Leaving the task ends any answer flow in progress.
        super.disappear(objects);
        isWaitingUserAnswer = false;
    }

    /**
     * BLE adapter; only checkBluetoothValid assigns it. startScan, stopScan and updateIbeanconView
     * need it to be non-null.
     */
    private BluetoothAdapter adapter;
    /**
     * Every selection row bound so far. It is used to reset drag state after a wrong answer or a
     * failed request, and cleared in disappearAnimation.
     */
    private List<TraceDragView> mDragItemList;
    @SuppressLint("MissingPermission")
    private Runnable startScan = new Runnable() {
        @Override
        public void run() {
            adapter.startLeScan(leScanCallback);
        }
    };
    private Handler handler = new Handler();
    /**
     * Holds a limited window of recent readings, whose mean becomes ditance.
     */
    private LimitedQueue<Double> lqueue;
    private String macAddress;
    /**
     * Scan results arrive off the main thread, so each one is posted to the UI thread before the
     * shared queue and ditance are touched.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the device whose address matches macAddress (ignoring case) is counted.
                    // For example, readings of 1.0, 2.0 and 3.0 in the queue give ditance = 6.0 /
                    // 3 = 2.0.
                    if (device.getAddress().equalsIgnoreCase(macAddress)) {
                        lqueue.offer(calcDistByRSSI(rssi));
                        double total = 0;
                        for (Double flo : lqueue.getQueue())
                            total += flo;
                        ditance = total / lqueue.size();
                    }
                }
            });
        }
    };

    /**
     * Converts an RSSI to a value by 10^((|rssi| - 65) / 35). For example, -65 gives 10^0 = 1,
     * -100 gives 10^1 = 10, and -75 gives 10^0.286 ≈ 1.93. The sign of rssi is dropped first.
     */
    public static double calcDistByRSSI(int rssi) {
        int iRssi = Math.abs(rssi);
        double power = (iRssi - 65) / 35d;
        return Math.pow(10, power);
    }
    @Override
    protected void getData() {
        super.getData();
        if (rootView != null && mTaskBean != null) {
            setTask(mTaskBean);
            beforeAppearAnimation();
            if (isSetParameters) {
                isSetParameters = false;
                if (getTrip() != null && getMyTeam() != null) {
                    HttpRequestHelper
                            .getInstance()
                            .getBaseTaskFinishStatus(getTrip().getId(), getMyTeam().getId(),
                                    mTaskBean.getId(), this);
                }
            }

        }
    }

    /**
     * The top bar always shows the normal back icon for this view.
     */
    @Override
    public TopBarInfo getTopBarInfo() {
        super.getTopBarInfo();
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.NORMAL_BACK;
        return mTopBarInfo;
    }
    /**
     * Back order: the base class first, then pre-tasks simply disappear. A hidden fragment is
     * asked to appear again. A location task with trigger mode 3 and content mode 2 or 3 returns
     * false so the caller handles back; every other case disappears.
     */
    @Override
    public boolean handleBack() {
        if (super.handleBack()) {
            return true;
        }
        if (mTaskBean == null) {
            return false;
        }
        if (mTaskBean.getIsPreTask()) {
            disappear(true);
            return true;
        }
        if (isHidden()) {
            mFragmentAppearListener.requestAppear(getViewTag(), true, false);
        } else {
            if (getCurrentLocationTask() != null
                    && getCurrentLocationTask().getTriggerMode() == 3
                    && (getCurrentLocationTask().getContentMode() == 2
                    || getCurrentLocationTask().getContentMode() == 3)) {
                return false;
            }
            disappear(true);
        }
        return true;
    }

    public void checkCurrentTask() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected View init(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_trace_task_detail, parent, false);
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        rootView.setBackgroundResource(R.drawable.person_record_bac);
        task_detail_root_rl_view = rootView.findViewById(R.id.task_detail_root_rl_view);
        task_view_detail_score = rootView.findViewById(R.id.task_view_detail_score);
        task_detail_aside = rootView.findViewById(R.id.task_detail_aside);
        task_detail_skip_btn = rootView.findViewById(R.id.task_detail_skip_btn);
        task_detail_compass_btn = rootView.findViewById(R.id.task_detail_compass_btn);
        task_detail_image_layer = rootView.findViewById(R.id.task_detail_image_layer);
        task_detail_gridview_layer = rootView.findViewById(R.id.task_detail_gridview_layer);
        rl_top_score = rootView.findViewById(R.id.rl_top_score);
        task_detail_question = rootView.findViewById(R.id.task_detail_question);
        cover_img = rootView.findViewById(R.id.cover_img);
        cover_img_video_play = rootView.findViewById(R.id.cover_img_video_play);
        iv_pre_publish = rootView.findViewById(R.id.iv_pre_publish);

        tv_title = rootView.findViewById(R.id.tv_title);
        answer_btn = rootView.findViewById(R.id.answer_btn);
        model_location_btn = rootView.findViewById(R.id.model_location_btn);

        answer_qa_selection_layer = rootView.findViewById(R.id.answer_qa_selection_layer);
        answer_qa_layer = rootView.findViewById(R.id.answer_qa_layer);
        et_qa_answer = rootView.findViewById(R.id.et_qa_answer);
        btn_qa_answer_submit = rootView.findViewById(R.id.btn_qa_answer_submit);


        numbers_wheel_view = rootView.findViewById(R.id.numbers_wheel_view);
        selection_question_list = rootView.findViewById(R.id.selection_question_list);
        scrollView = rootView.findViewById(R.id.scrollView);
        pic_selector = rootView.findViewById(R.id.pic_selector);
        qa_selector = rootView.findViewById(R.id.qa_selector);
        numbers_wheel_view.setOnNumberChangeListener(this);
        wrong_shake_view = rootView.findViewById(R.id.wrong_shake_view);
        audio_main_layout = rootView.findViewById(R.id.audio_main_layout);
        videoView = rootView.findViewById(R.id.videoView);
        tv_test_answer = rootView.findViewById(R.id.tv_test_answer);

        waveView = (IBeaconTraceWaveView) rootView.findViewById(R.id.iv_scale_img);
        iv_ibeacon_icon = (ImageView) rootView.findViewById(R.id.iv_ibeacon_icon);

        answer_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!CommonUtil.isFastClick(1000)) {
                    return;
                }

                if (mTaskBean.getNewARModel() != null && !"".equals(mTaskBean.getNewARModel()) && !"null".equals(mTaskBean.getNewARModel())) {
                    try {
                        JSONObject jsonObject = new JSONObject(mTaskBean.getNewARModel());
                        String ar_model_type = jsonObject.optString("ar_model_type");
                        if (ar_model_type.equals("bomb_lead")) {
                            showConfirmDialog();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The plain answer button never asks for model placement, unlike
                // model_location_btn.
                isNeedModelLocation = false;
                toDoTask();
            }
        });
        // Skip: rejects double taps within 800 ms and non-leaders on leader-only trips. A task not
        // marked canIgnore gets an auto-hide message. Otherwise a confirm popup asks before the
        // skip is sent.
        task_detail_skip_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastDoubleClick(v, 800)) {
                    return;
                }

                SoundManager.getInstance(mActivity).playSoundEffect(6);
                if (!canIAnswer()) {
                    ToastUtil.show(getString(R.string.only_leader_can_skip));
                    return;
                }
                if (!mTaskBean.canIgnore) {
                    if (mFragmentAppearListener != null) {
                        mFragmentAppearListener.onRequestAutoHideDialog(getString(R.string.can_not_giveup));
                    }
                    return;
                }

                // The popup is 80% of the screen width, capped at 342.4dp, and 0.5366666666666667
                // of that width high. The inner parts below are laid out from the smaller of each
                // pair.
                int windowWidth = (int) (ScreenUtils.getScreenWidth() * 0.8);
                int width = com.lxj.xpopup.util.XPopupUtils.dp2px(mActivity, 342.4f);
                int height = (int) (windowWidth * 0.5366666666666667);
                int maxHeight = (int) (width * 0.5366666666666667);

                ConfirmPopupView pop = new com.lxj.xpopup.XPopup.Builder(mActivity)
                        .autoOpenSoftInput(false)
                        .popupWidth(windowWidth)
                        .maxWidth(width)
                        .popupHeight(height)
                        .maxHeight(maxHeight)
                        .isDestroyOnDismiss(true)
                        .dismissOnTouchOutside(false)
                        .customAnimator(new PopupUtils.TranslationAnimator())
                        .asConfirm(
                                "",
                                getString(R.string.giveup_warning_message),
                                getString(R.string.let_me_see),
                                getString(R.string.giveup),
                                new com.lxj.xpopup.interfaces.OnConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        // Confirming sends an empty answer with ignore = true.
                                        // checkAnswer then builds an IGNORE result with score 0
                                        // and carries the task's skipShowStoryId.
                                        checkAnswer("", true, mTaskBean.getSkipShowStoryId());
                                    }
                                },
                                new com.lxj.xpopup.interfaces.OnCancelListener() {
                                    @Override
                                    public void onCancel() {
                                    }
                                }, false, R.layout.xpopup_common_content_button_dialog);
                pop.show();
                // Margins and sizes are fixed fractions of the popup. For example, with width 864
                // and height 463: top margin 463*20/161 = 57, side margins 864*30/300 = 86,
                // content height 189, bottom row 691 wide and 115 high.
                RelativeLayout rl = (RelativeLayout) pop.getRootView().findViewById(R.id.dialog_bac);
                rl.setBackgroundResource(R.drawable.trace_common_dialog_bac);
                TextView content = (TextView) pop.getRootView().findViewById(R.id.tv_content);
                content.setTextColor(Color.WHITE);
                RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) content.getLayoutParams();
                contentLayoutParams.topMargin = Math.min(height, maxHeight) * 20 / 161;
                contentLayoutParams.leftMargin = Math.min(windowWidth, width) * 30 / 300;
                contentLayoutParams.rightMargin = Math.min(windowWidth, width) * 30 / 300;
                contentLayoutParams.height = Math.min(height, maxHeight) * 66 / 161;
                content.setLayoutParams(contentLayoutParams);
                LinearLayout ll = (LinearLayout) pop.getPopupContentView().findViewById(R.id.bottomLl);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ll.getLayoutParams();
                layoutParams.leftMargin = Math.min(windowWidth, width) * 30 / 300;
                layoutParams.rightMargin = Math.min(windowWidth, width) * 30 / 300;
                layoutParams.bottomMargin = Math.min(height, maxHeight) * 20 / 161;
                layoutParams.width = Math.min(windowWidth, width) * 240 / 300;
                layoutParams.height = Math.min(height, maxHeight) * 40 / 161;
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                ll.setLayoutParams(layoutParams);
            }
        });
        // Opens the compass view, task_trace_compass, with the player's GPS and the task point.
        // The title comes from the current location task and the description falls back to
        // new_mission. Tasks with a zero coordinate get a "compass unable" message instead.
        task_detail_compass_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastDoubleClick(v, 800)) {
                    return;
                }
                SoundManager.getInstance(mActivity).playSoundEffect(6);
                // Remembered so later rebinds skip the pulse, and the running pulse is stopped at
                // once.
                compassPressed = true;
                task_detail_compass_btn.clearAnimation();
                if (mFragmentAppearListener != null) {
                    if (mTaskBean.laititude == 0 || mTaskBean.longtitude == 0) {
                        mFragmentAppearListener.onRequestAutoHideDialog(getString(R.string.compass_is_unable));
                    } else {
                        CompassParams compassParams = new CompassParams();
                        compassParams.myLocation = getMyGps();
                        compassParams.targetLocation = new LatLng(mTaskBean.laititude, mTaskBean.longtitude);
                        if (getCurrentLocationTask() != null) {
                            compassParams.title = getCurrentLocationTask().getTitle();
                        }
                        if (StringUtils.isEmpty(mTaskBean.getDescription())) {
                            compassParams.description = getString(R.string.new_mission);
                        } else {
                            compassParams.description = mTaskBean.getDescription();
                        }
                        mFragmentAppearListener.requestAppear("task_trace_compass", true, false, compassParams);
                    }
                }
            }
        });
        initLruCache();
        initQA();
        // Taps on the score header or the question reset any picked picture tiles; see onClick.
        rl_top_score.setOnClickListener(this);
        task_detail_question.setOnClickListener(this);
        return rootView;
    }

    /**
     * Wires the typed-answer widgets. Non-leaders on leader-only trips lose focus as soon as they
     * enter the field. Submit trims the text, rejects empty input, and checks the answer with the
     * story id matched to that exact text.
     */
    private void initQA() {
        et_qa_answer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!v.equals(et_qa_answer)) {
                    return;
                }
                if (hasFocus) {
                    if (!canIAnswer()) {
                        ToastUtil.show(getString(R.string.only_leader_can_answer));
                        et_qa_answer.clearFocus();
                    }
                }
            }
        });
        btn_qa_answer_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance(mActivity).playSoundEffect(6);
                if (!canIAnswer()) {
                    ToastUtil.show(getString(R.string.only_leader_can_answer));
                    return;
                }
                if (!CommonUtil.isFastClick(1000)) {
                    ToastUtil.show(getString(R.string.click_too_frequently));
                    return;
                }
                String result = et_qa_answer.getText().toString().trim();
                if (TextUtils.isEmpty(result)) {
                    ToastUtil.show("请输入您的答案");
                    return;
                }
                checkAnswer(result, false, getStoryIdByAnswer(result));
            }
        });
    }

    public static int maxTime = 1200;
    private int totalMill = 2000;
    private int mill = 500;

    /**
     * Answer slots for the letter-picking task. initialTextViewList holds all five slot views.
     * qaUnSelectedViewList holds the first N, where N is the answer length. qaSelectedViewList
     * holds the slots filled so far, in fill order.
     */
    private List<TextView> qaUnSelectedViewList;
    private List<TextView> qaSelectedViewList;
    private List<TextView> initialTextViewList;
    /**
     * Overlay played by shake() on a wrong answer. visibleAllAnswerViews hides it.
     */
    private View wrong_shake_view;

    /**
     * Sets up a SELECTIONQA task. The letters of qaSelection are shuffled into the grid, and one
     * slot is shown per code point of the first answer key. Without letters or answers it only
     * shows a toast and leaves the widget hidden.
     */
    private void setQASelection() {

        if (StringUtils.isEmpty(mTaskBean.qaSelection)) {
            ToastUtil.show(getString(R.string.qaSelection_content_empty));
            return;
        }
        if (mTaskBean.getTaskAnswers() == null || mTaskBean.getTaskAnswers().size() == 0) {
            ToastUtil.show(getString(R.string.qaSelection_answer_empty));
            return;
        }
        answer_qa_selection_layer.setVisibility(View.VISIBLE);

        QaSelectorAdapter adapter = new QaSelectorAdapter(mTaskBean.qaSelection);
        qa_selector.setAdapter(adapter);

        // The lists are created once and then cleared for each new task.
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

        for (TextView tv : initialTextViewList) {
            tv.setText("");
            tv.setVisibility(View.GONE);
        }

        // Code points are counted, not chars, so a character outside the Basic Multilingual Plane
        // fills one slot. For example, key "ABCD" turns on slots 1–4 and leaves slot 5 hidden.
        Set<String> answerSet = mTaskBean.getTaskAnswers().keySet();
        int answerLength = 0;
        for (String answer : answerSet) {
            answerLength = answer.codePointCount(0, answer.length());
            break;
        }

        for (int i = 0; i < answerLength; i++) {
            TextView tv = initialTextViewList.get(i);
            tv.setVisibility(View.VISIBLE);
            qaUnSelectedViewList.add(tv);
        }

        // Tapping a filled slot empties it and releases the letter whose grid position matches the
        // slot's tag.
        for (final TextView qatext : qaUnSelectedViewList) {
            qatext.setVisibility(View.VISIBLE);
            qatext.setText("");
            qatext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    qatext.setText("");
                    updateQaSelectedViewList(qatext);
                }
            });
        }

        // The delete icon empties the most recently filled slot and releases its letter.
        rootView.findViewById(R.id.deleteIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qaSelectedViewList.size() > 0) {
                    TextView tv = qaSelectedViewList.get(qaSelectedViewList.size() - 1);
                    tv.setText("");
                    updateQaSelectedViewList(tv);
                }
            }
        });
    }

    /**
     * After a wrong answer, empties every slot and drops them from the filled list.
     * updateQaSelectedViewList(null) then releases every letter.
     */
    private void resetQASelection() {
        if (qaUnSelectedViewList != null && qaSelectedViewList != null) {
            for (TextView tv : qaUnSelectedViewList) {
                tv.setVisibility(View.VISIBLE);
                tv.setText("");
                qaSelectedViewList.remove(tv);
            }
        }
    }

    /**
     * With null, clears the selected state and white text of every letter cell. With a slot,
     * removes that slot from the filled list and releases the cell whose adapter id equals the
     * slot's tag. getChildAt indexes only the views now laid out, so this matches adapter position
     * i only while the grid shows every letter from position 0.
     */
    private void updateQaSelectedViewList(TextView tv) {
        if (tv == null) {
            int count = qa_selector.getAdapter().getCount();
            for (int i = 0 ; i < count; i++) {
                TextView childView = (TextView) qa_selector.getChildAt(i);
                childView.setSelected(false);
                childView.setTextColor(Color.parseColor("#ffffff"));
            }
        } else {
            if (qaSelectedViewList != null && qaSelectedViewList.size() != 0 && tv.getTag() != null) {
                qaSelectedViewList.remove(tv);
                int tag = (int) tv.getTag();
                Adapter adapter = qa_selector.getAdapter();
                int count = adapter.getCount();
                int itemId;
                TextView childView;
                for (int i = 0; i < count; i++) {
                    itemId = (int) adapter.getItemId(i);
                    if (tag == itemId) {
                        childView = (TextView) qa_selector.getChildAt(i);
                        childView.setSelected(false);
                        childView.setTextColor(Color.parseColor("#ffffff"));
                    }
                }
            }
        }
    }

    /**
     * Looks up the story id for a typed answer in the qaList array of the task's answer JSON. For
     * example, with entries [{answer "42", storyId "ra1"}], "42" gives "ra1". No match falls back
     * to the first wrong-answer story. A match without a storyId gives "", and invalid JSON gives
     * null.
     */
    private String getStoryIdByAnswer(String answer) {
        String answers = mTaskBean.getAnswer();
        String storyId = null;
        try {
            JSONObject jsonObject = new JSONObject(answers);
            JSONArray jsonArray = jsonObject.optJSONArray("qaList");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject answerObj = (JSONObject) jsonArray.get(i);
                    String s = answerObj.optString("answer");
                    if (answer.equals(s)) {
                        storyId = answerObj.optString("storyId");
                        break;
                    }
                }
            }
            if (storyId == null) {
                storyId = getFirstStoryId(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return storyId;
    }

    private ScrollView scrollView;
    private GridView qa_selector;
    private TextView tv_test_answer;

    // 属性动画
    private IBeaconTraceWaveView waveView;
    /**
     * Icon shown with the beacon wave by setIbeaconWave and initIbeacon.
     */
    private ImageView iv_ibeacon_icon;

    /**
     * Static sound player; onStop releases it for IB tasks and sets it back to null.
     */
    public static SoundEffectPlayer soundPoolUtil;


    /**
     * True from the moment an answer request is sent until a reply or clientCheckTask error
     * arrives. While it is set, checkAnswer and checkSelectionAnswer ignore new submissions, which
     * prevents double posts.
     */
    private boolean waitingResult;

    @Override
    protected void beforeAppearAnimation() {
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
    public Animation appearAnimation() {
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation as = new ScaleAnimation(0.4166667f, 1, 0.328125f, 1, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        FlipAnimation animation = new FlipAnimation();
        animation.setDegrees(-90, 0);
        animationSet.setInterpolator(new DecelerateInterpolator());
        animationSet.addAnimation(as);
        animationSet.addAnimation(animation);
        animationSet.setDuration(200);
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
        return AnimationHelper.createSlideInFromRight();
    }

    /**
     * Without a trip or team, nobody may answer. Otherwise everyone may answer, unless the trip is
     * leader-only and this user is not the team leader.
     */
    private boolean canIAnswer() {
        if (getTrip() != null && getMyTeam() != null) {
            return !getTrip().getLeaderOnlyFlag() || getMyTeam().amILeader();
        }
        return false;
    }

    /**
     * Scores an answer locally, then posts it with checkTask. Ignoring gives status IGNORE and
     * score 0; anything else asks TaskBean.checkAnswer. A null result only shows a toast. The
     * reply comes back to onSuccess through its final branch, which clears waitingResult.
     */
    private void checkAnswer(String answer, boolean ignore, String stoty_id) {
        if (waitingResult) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            if (getTrip() == null || getMyTeam() == null) {
                return;
            }

            TaskBean.AnswerResult result = null;
            if (ignore) {
                result = new TaskBean.AnswerResult();
                result.status = "IGNORE";
                result.score = 0;
            } else {
                result = mTaskBean.checkAnswer(answer);
            }
            // A missing, empty or "null" story id is sent as "-1".
            if (stoty_id == null || "".equals(stoty_id) || "null".equals(stoty_id)) {
                stoty_id = "-1";
            }
            if(result != null) {
                // A story id containing "ra" with a local ERROR status is rejected with a format
                // toast and is not sent.
                if (stoty_id.contains("ra") && ("ERROR".equalsIgnoreCase(result.status))) {
                    ToastUtil.show("答案格式错误，请返回重试");
                    return;
                }

                jsonObject.put("answer", answer);
                jsonObject.put("taskId", mTaskBean.id);
                jsonObject.put("teamId", getDefaultTeamId());
                jsonObject.put("tripId", getTrip().getId());
                jsonObject.put("taskStatus", result.status);
                jsonObject.put("score", result.score);
                jsonObject.put("storyId", stoty_id);
                // Set before the request, so any submission made while it is in flight returns at
                // the top of this method.
                waitingResult = true;
                HttpRequestHelper
                        .getInstance()
                        .checkTask(getTrip(),
                                getMyTeam(), jsonObject, this);
            } else {
                ToastUtil.show("答案不对，或是网络出状况了。");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the capture flow for the task type after checking trip, context, team and leadership.
     * Each media type first asks for its permissions through XXPermissions; a denial shows the
     * refusal dialog. Results come back through the upload listener, onActivityResult (100 for AR,
     * 2002 for video) or the scan event.
     */
    private void toDoTask() {
        SoundManager.getInstance(mActivity).playSoundEffect(6);
        if (getTrip() == null || getContext() == null || getMyTeam() == null || getDefaultTeamId() == null) {
            return;
        }
        if (!canIAnswer()) {
            ToastUtil.show(getString(R.string.only_leader_can_answer));
            return;
        }
        // Marks the answer flow as started. The cancel and denial paths that clear it are visible
        // below and in onActivityResult.
        isWaitingUserAnswer = true;
        switch (mTaskBean.type) {
            case "PICTURE":
                XXPermissions.with(this)
                        .permission(Manifest.permission.CAMERA)
                        .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                                OnPermissionCallback.super.onDenied(permissions, doNotAskAgain);
                                PopupUtils.showPermissionRefuseDialog(getActivity(), permissions, doNotAskAgain);
                            }

                            @Override
                            public void onGranted(List<String> permissions, boolean allGranted) {
                                if (!allGranted) {
                                    return;
                                }
                                if (TextUtils.isEmpty(mTaskBean.description)) {
                                    TakePhotoNewActivity.setTripInfo("" + getTrip().getId(),
                                            "" + String.valueOf(getDefaultTeamId()),
                                            getContext().getString(R.string.new_mission));
                                } else {
                                    TakePhotoNewActivity.setTripInfo("" + getTrip().getId(),
                                            "" + String.valueOf(getDefaultTeamId()),
                                            mTaskBean.description);
                                }
                                // A static listener on TakePhotoNewActivity delivers the upload
                                // result. A successful path is sent as the answer with the first
                                // right-answer story. The listener is cleared in afterDisappear,
                                // and nothing happens unless mOnTaskDetailListener has been set.
                                TakePhotoNewActivity.setOnPictureUpLoadListener(new TakePhotoNewActivity.PictureUploadListener() {
                                    @Override
                                    public void OnPictureUpLoad(boolean isSuccess, String path) {
                                        if (mOnTaskDetailListener != null) {
                                            if (isSuccess) {
                                                checkAnswer(path, false, getFirstStoryId(true));
                                            } else {
                                                isWaitingUserAnswer = false;
                                                ToastUtil.show("上传图片失败");
                                            }
                                        }
                                    }
                                });
                                TakePhotoNewActivity.launch(getContext(), 2, getTrip().getMyTripModelId(),
                                        getTrip().getSyncUpload());
                            }
                        });
                break;
            case "QR":
                XXPermissions.with(this)
                        .permission(Manifest.permission.CAMERA)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                                OnPermissionCallback.super.onDenied(permissions, doNotAskAgain);
                                PopupUtils.showPermissionRefuseDialog(getActivity(), permissions, doNotAskAgain);
                            }

                            @Override
                            public void onGranted(List<String> permissions, boolean allGranted) {
                                if (!allGranted) {
                                    return;
                                }
                                // The scanner gets this class's simple name as SOURCE.
                                // scanResultEvent accepts only ScanResultBean events with that
                                // same source.
                                Intent intent = new Intent(mActivity, CustomCaptureActivity.class);
                                intent.putExtra("SOURCE", TraceTaskDetailFragment.class.getSimpleName());
                                startActivity(intent);
                                mActivity.overridePendingTransition(R.anim.base_slide_bottom_in, R.anim.fake_anim);
                            }
                        });
                break;
            case "AR":
            case "NEWAR":
                if (mActivity == null) {
                    ToastUtil.show("请返回重试");
                    return;
                }
                XXPermissions.with(this)
                        .permission(Manifest.permission.CAMERA)
                        .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                                OnPermissionCallback.super.onDenied(permissions, doNotAskAgain);
                                PopupUtils.showPermissionRefuseDialog(getActivity(), permissions, doNotAskAgain);
                            }

                            @Override
                            public void onGranted(List<String> permissions, boolean allGranted) {
                                if (!allGranted) {
                                    isWaitingUserAnswer = false;
                                    return;
                                }
                                // The android and iOS file arrays are put back as their JSON text
                                // before Gson maps the object into ArModel. The text is later
                                // parsed again with new JSONArray.
                                String arModelString = mTaskBean.getArModel();
                                if (StringUtils.isEmpty(arModelString)) {
                                    ToastUtil.show("AR信息为空");
                                    return;
                                }
                                try {
                                    JSONObject arObject = new JSONObject(arModelString);
                                    JSONArray androidFiles = arObject.optJSONArray("androidArFiles");
                                    JSONArray iosFiles = arObject.optJSONArray("iosArFiles");
                                    if (androidFiles != null) {
                                        arObject.put("androidArFiles", androidFiles.toString());
                                    }
                                    if (iosFiles != null) {
                                        arObject.put("iosArFiles", iosFiles.toString());
                                    }
                                    ArModel arModel = new Gson().fromJson(arObject.toString(), ArModel.class);
                                    String assetsInfo = arModel.getAssetsInfo();
                                    if (assetsInfo == null || "".equals(assetsInfo) || "null".equals(assetsInfo)) {
                                        ToastUtil.show("请检查AR任务");
                                        return;
                                    }
                                    // Each Android AR file becomes a full path through
                                    // getImagePath. An empty list stops with a toast, before
                                    // anything is launched.
                                    ArrayList<String> resourceList = new ArrayList<>();
                                    JSONArray fileArray = new JSONArray(arModel.getAndroidArFiles());
                                    for (int i = 0; i < fileArray.length(); i++) {
                                        resourceList.add(CommonUtil.getImagePath(fileArray.get(i).toString(), null, -1));
                                    }
                                    if (resourceList.size() <= 0) {
                                        ToastUtil.show("AR资源为空，请检查AR任务");
                                        return;
                                    }
                                    JSONObject assetsObject = new JSONObject(assetsInfo);
                                    String scanMode = assetsObject.optString("scanMode");
                                    // In model-placement mode each known scanMode gets its Collect
                                    // variant; for example, ImageTrack becomes ImageTrackCollect.
                                    // PlaneTrack is picked from the MMKV supportARInfo flags in
                                    // both modes: supportARCore wins, then supportAREngine, then
                                    // the Motion variant. Unknown modes are passed on unchanged.
                                    if (isNeedModelLocation) {
                                        if ("MegaTrack".equalsIgnoreCase(scanMode)) {
                                            assetsObject.put("scanMode", "MegaTrackCollect");
                                        } else if ("ImageTrack".equalsIgnoreCase(scanMode)) {
                                            assetsObject.put("scanMode", "ImageTrackCollect");
                                        } else if ("SMapTrack".equalsIgnoreCase(scanMode)) {
                                            assetsObject.put("scanMode", "SMapTrackCollect");
                                        } else if ("SpacePoint".equalsIgnoreCase(scanMode)) {
                                            assetsObject.put("scanMode", "SpacePointCollect");
                                        } else if ("PlaneTrack".equalsIgnoreCase(scanMode)) {
                                            boolean supportARCore = MMKV.mmkvWithID("supportARInfo").decodeBool("supportARCore");
                                            boolean supportAREngine = MMKV.mmkvWithID("supportARInfo").decodeBool("supportAREngine");
                                            assetsObject.put("scanMode", supportARCore ? "PlaneTrackCollect"
                                                    : supportAREngine ? "PlaneAREngineTrackCollect" : "PlaneMotionTrackCollect");
                                        } else if ("ImageMotionTrack".equalsIgnoreCase(scanMode)) {
                                            assetsObject.put("scanMode", "ImageMotionTrackCollect");
                                        }
                                    } else if ("PlaneTrack".equalsIgnoreCase(scanMode)) {
                                        boolean supportARCore = MMKV.mmkvWithID("supportARInfo").decodeBool("supportARCore");
                                        boolean supportAREngine = MMKV.mmkvWithID("supportARInfo").decodeBool("supportAREngine");
                                        assetsObject.put("scanMode", supportARCore ? "PlaneTrack"
                                                : supportAREngine ? "PlaneAREngineTrack" : "PlaneMotionTrack");
                                    }
                                    // lineID and taskID are added to the assets JSON, and
                                    // useCapture defaults to false when absent. onActivityResult
                                    // handles request code 100.
                                    long lineId = getTrip() == null ? 0L : getTrip().getMyTripModelId();
                                    assetsObject.put("lineID", lineId);
                                    assetsObject.put("taskID", mTaskBean.getId());
                                    if (!assetsObject.has("useCapture")) {
                                        assetsObject.put("useCapture", false);
                                    }
                                    String assets = assetsObject.toString();
                                    Intent intent = new Intent(getContext(), UnityPlayerActivity.class);
                                    intent.putExtra("myTripModelId", lineId);
                                    intent.putExtra("AR_TASK_ID", mTaskBean.getId());
                                    intent.putExtra("USER_ID", UserInfoBean.getMyInfo().getId());
                                    intent.putExtra("SERVER_URL", HttpRequestHelper.baseUrl);
                                    intent.putStringArrayListExtra("resourceListTag", resourceList);
                                    intent.putExtra("assetsInfo", assets);
                                    intent.putExtra("TRIP_STYLE", 2);
                                    startActivityForResult(intent, 100);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                break;
            case "VIDEO":
                // VIDEO passes the title, trip style 2, line, sync flag, trip and team to the
                // recorder. The recorded file comes back under request 2002 as output_path.
                XXPermissions.with(this)
                        .permission(Manifest.permission.CAMERA)
                        .permission(Manifest.permission.RECORD_AUDIO)
                        .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                                OnPermissionCallback.super.onDenied(permissions, doNotAskAgain);
                                PopupUtils.showPermissionRefuseDialog(getActivity(), permissions, doNotAskAgain);
                            }

                            @Override
                            public void onGranted(List<String> permissions, boolean allGranted) {
                                if (!allGranted) {
                                    return;
                                }
                                Intent intent = new Intent(mActivity, VideoRecorderActivity.class);
                                intent.putExtra("taskTitle", StringUtils.isEmpty(mTaskBean.getDescription())
                                        ? getString(R.string.new_mission) : mTaskBean.getDescription());
                                intent.putExtra("tripStyle", 2);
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
                // Sign-in needs a JSON object with latitude, longitude and radius. A missing or
                // "null" string stops here with a toast.
                String signInTask = mTaskBean.getSignInTask();
                if (signInTask == null || "null".equals(signInTask) || "".equals(signInTask)) {
                    XToastUtil.showTraceTextToast(mActivity, "签到信息错误");
                    break;
                }
                // With range checking on, the AMap distance is truncated to an int and compared
                // with radius. For example, 48.7 becomes 48, which passes a radius of 50. A failed
                // check shows the wrong-answer dialog or plot locally without calling the server.
                // With range checking off, every sign-in is sent.
                if (AppConfig.getInstance().checkLocationRange) {
                    try {
                        JSONObject signInObject = new JSONObject(signInTask);
                        double latitude = signInObject.optDouble("latitude");
                        double longitude = signInObject.optDouble("longitude");
                        int radius = signInObject.optInt("radius");
                        if (latitude == 0.0 || longitude == 0.0) {
                            XToastUtil.showTraceTextToast(mActivity, "签到坐标错误");
                            return;
                        }
                        if ((int) AMapUtils.calculateLineDistance(getMyGps(), new LatLng(latitude, longitude)) <= radius) {
                            checkAnswer("", false, getFirstStoryId(true));
                        } else {
                            final String firstStoryId = getFirstStoryId(false);
                            if (isShowAlert(false, firstStoryId)) {
                                shake();
                                showAnswerResultDialog(false, mTaskBean.getTopScore(),
                                        UserInfoBean.getMyInfo().firstName, false, firstStoryId, null, false);
                            } else {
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
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if ((id == R.id.rl_top_score || id == R.id.task_detail_question) && pic_selector.getVisibility() == View.VISIBLE) {
            pic_selector.resetAllItem();
        }
    }

    /**
     * Shrinks a view to 0.9 while pressed and restores it on release. If the finger moves outside
     * the view, it is restored at once and hasZoom makes the release skip the second restore.
     * Every branch returns false, so clicks still reach the view.
     */
    private void setCanZoomView(View view) {
        if (view != null) {
            view.setOnTouchListener(new View.OnTouchListener() {
                boolean hasZoom = false;
                Rect r = new Rect();
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()){
                        case MotionEvent.ACTION_DOWN:
                            scaleTo(v,0.9f);
                            return false; // do not consume, next events can be received.
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            if(!hasZoom){
                                scaleTo(v,1f);
                            }else {
                                hasZoom = false;
                            }
                            return false;
                        case MotionEvent.ACTION_MOVE:
                            // The view's drawing bounds are captured on the first move and kept
                            // for every later gesture.
                            if(r.isEmpty()){
                                view.getDrawingRect(r);
                            }
                            // movement space is out of above view region.
                            if(!r.contains((int)event.getX(),(int)event.getY())){
                                scaleTo(v,1f);
                                hasZoom = true;
                            }
                            return false;
                    }
                    return false;
                }
            });
        }

    }

    private void scaleTo(View view, float scale) {
        view.setScaleX(scale);
        view.setScaleY(scale);
    }
    /* -------------- net ----------*/
    private ApiCallback nextTaskListener = new ApiCallback() {

        @Override
        public void onError(String api, String errorMsg, int responseCode) {

        }

        // Handles the next-base-task reply. Code 0 with data opens the next task, or a standalone
        // STORY plot. Code 0 without data, or code 10000 or 10003, asks for the location task
        // score, whose reply closes the view. Code 10005 disappears and refreshes the map after
        // 100 ms, and any other code shows the server message.
        @Override
        public void onSuccess(String data, String api, int status) {
            if (api.startsWith("api/mobile/base-tasks/next")) {
                try {
                    final JSONObject result = new JSONObject(data);
                    int code = result.optInt("code");
                    switch (code) {
                        case 0:
                            JSONObject taskObject = result.optJSONObject("data");
                            if (taskObject != null) {
                                // optString turns a nested arModel or newARModel object into its
                                // JSON text. Putting it back lets the Gson mapping into TaskBean
                                // receive a string.
                                if (taskObject.has("arModel")) {
                                    String arModelOld = taskObject.optString("arModel");
                                    taskObject.put("arModel", arModelOld);
                                }
                                if (taskObject.has("newARModel")) {
                                    String arModelNew = taskObject.optString("newARModel");
                                    taskObject.put("newARModel", arModelNew);
                                }
                                TaskBean nextTask = TasktourApplication.getGson().fromJson(taskObject.toString(), TaskBean.class);
                                nextTask.setStatus("unlock");
                                // 独立的剧情直接跳转
                                if ("STORY".equals(nextTask.type)) {
                                    jumpAlonePlot(nextTask);
                                    disappear();
                                } else if (mFragmentAppearListener != null) {
                                    // Requests this same view tag with the next task, so the next
                                    // task is shown in this fragment.
                                    mFragmentAppearListener.requestAppear("task_trace_detail", false, true, nextTask);
                                }
                            } else {
                                HttpRequestHelper.getInstance().getLocationTaskScore(getTrip(), getMyTeam(), getCurrentLocationTask().getId(), TraceTaskDetailFragment.this);
                            }
                            break;
                        case 10000:
                        case 10003:
                            HttpRequestHelper.getInstance().getLocationTaskScore(getTrip(), getMyTeam(), getCurrentLocationTask().getId(), TraceTaskDetailFragment.this);
                            break;
                        case 10005:
                            disappear();
                            if (mFragmentAppearListener != null) {
                                new Handler().postDelayed(() -> mFragmentAppearListener.requestMapRefresh(), 100);
                            }
                            break;
                        default:
                            String errorMsg = result.optString("message");
                            XToastUtil.showTraceTextToast(mActivity, errorMsg);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        @Override
        public void onBadNetwork(String api) {

        }

        @Override
        public void onRequest(String api, boolean isRequesting, boolean succeed) {

        }
    };

    /**
     * A standalone story plays only its first right-answer group. It is shown through a posted
     * runnable so the fragment transaction runs after the current callback. Without right-answer
     * groups nothing is shown.
     */
    private void jumpAlonePlot(TaskBean taskBean) {
        String storyInfo = taskBean.getStoryInfo();
        List<PlotBean.Ra> ra = new Gson().fromJson(storyInfo, PlotBean.class).getRa();
        if (ra != null && ra.size() > 0) {
            List<Story.Storys> storyList = ra.get(0).getStorys();
            String storyId = ra.get(0).getStoryId();
            final PlotDialogFragment fragment = PlotDialogFragment.newInstance(storyList, getTrip(), getMyTeam(),
                    getCurrentLocationTask(), taskBean, storyId, 2, 2, true, this.mFragmentAppearListener,
                    getParentFragmentManager());
            new Handler().post(() -> fragment.show(getParentFragmentManager(), "PlotDialogFragment"));
        }
    }

    @Override
    public void onSuccess(String data, String api, int status) {
        super.onSuccess(data, api, status);
        if (api.startsWith("api/mobile/base-task-finishstatus")) {
            if (data != null && !"null".equals(data) && !"".equals(data)) {
                try {
                    JSONObject finishObject = new JSONObject(data);
                    // A missing status counts as 1. Status 0 plays the recorded story, 1 asks
                    // getTaskStoryGo, and -1 (not finished) may open the pre-aside.
                    long finishStatus = finishObject.optLong("status", 1);
                    if (finishStatus == 0) {
                        // 已完成
                        String storyId = finishObject.optString("storyId", "");
                        checkPlotInfo(true, storyId);
                    } else if (finishStatus == 1) {
                        HttpRequestHelper.getInstance().getTaskStoryGo(getTrip().getId(), getMyTeam().getId(), this);

                    } else if (finishStatus == -1) {
                        // 未完成
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            dialog = null;
                        }

                        // The pre-aside opens only once per parameter set (preAsideshowed) and
                        // only while the task status is neither ingore nor finish. For IB tasks
                        // its dismiss also starts the beacon wave.
                        final List<AsideInfo> asides = mTaskBean == null ? null : mTaskBean.getAsideInfos();
                        // check aside info
                        if (mTaskBean != null && !asides.isEmpty() && !preAsideshowed
                                && !(mTaskBean.status.equalsIgnoreCase("ingore"))
                                && !(mTaskBean.status.equalsIgnoreCase("finish"))) {
                            dialog = new TraceAsideDialog(getContext(), 2, getTrip() == null ? 0 : getTrip().getMyTripModelId());
                            ((TraceAsideDialog) dialog).setAsideData(asides);
                            dialog.show();
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface di) {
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
        } else if (api.startsWith("api/mobile/story/getTaskStoryGo")) {
            try {
                JSONObject object = new JSONObject(data);
                // Status 0 plays the given story. Any other status, or an unreadable reply, goes
                // straight to plotFinishOrNoPlot, which moves on as if a plot had finished.
                long status1 = object.optLong("status", 1);
                if (status1 == 0) {
                    String storyId = object.optString("storyId", "");
                    checkPlotInfo(true, storyId);
                } else {
                    plotFinishOrNoPlot(new PlotFinishOrNoPlotEvent(1));
                }
            } catch (JSONException e) {
                plotFinishOrNoPlot(new PlotFinishOrNoPlotEvent(1));
            }
        } else if (api.startsWith("api/mobile/location-tasks/getLocationTaskScore")) {
            try {
                JSONObject obj = new JSONObject(data);
                // A missing errorCode reads as 0, so such replies also close the view and refresh
                // the map.
                if (obj.optInt("errorCode") == 0) {
                    disappear();
                    if (mFragmentAppearListener != null) {
                        mFragmentAppearListener.requestMapRefresh();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (api.startsWith("api/mobile/base-tasks/userAnswer")) {
            try {
                JSONArray array = new JSONArray(data);
                for (int i = 0; i < array.length(); i++) {
                    // Every entry whose taskResult is FINISH or INGORE (ignoring case) calls
                    // disappear, so several such entries call it several times.
                    String result = array.getJSONObject(i).optString("taskResult");
                    boolean can_dismiss = ("FINISH".equalsIgnoreCase(result) || "INGORE".equalsIgnoreCase(result));
                    if (can_dismiss) {
                        disappear();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // Clears the in-flight flag first so the next submission is allowed whatever the
            // result.
            waitingResult = false;
            try {
                JSONObject object1 = new JSONObject(data);
                String showResult = object1.optString("storyId");
                int score = object1.optInt("score");
                String targetResult = object1.optString("taskResult");
                // errorCode -1 means the team was dismissed during the trip: show a toast and
                // return to the main activity.
                if (object1.optInt("errorCode") == -1) {
                    ToastUtil.show(getString(R.string.team_dismiss_intrip_msg));
                    mFragmentAppearListener.requestGoBackToMainActivity();
                    return;
                }
                // Each equip action in the reply is queued. checkEquipDialogShow shows the queue
                // when an after-aside is dismissed or when it is called directly.
                JSONArray equipArray = object1.optJSONArray("equipFromTripTeamTask");
                if (equipArray != null) {
                    for (int i = 0; i < equipArray.length(); i++) {
                        JSONObject action = (JSONObject)equipArray.get(i);
                        if (action != null) {
                            addANewEquip(TasktourApplication.getGson().fromJson(action.toString(), MessageTeamBean.ActionBean.class));
                        }
                    }
                }
                // 是否触发了其他地点的task，触发则地图刷新
                if (object1.has("finishedCons")) {
                    // Only when the trip's ltWipNotLimit flag is set and the current location task
                    // uses trigger mode 1 or 2; the refresh runs 500 ms later.
                    JSONArray finishedCons = object1.optJSONArray("finishedCons");
                    if (finishedCons != null && finishedCons.length() > 0){
                        TripBean tripBean = getTrip();
                        if (tripBean != null && tripBean.getLtWipNotLimit()) {
                            LocationTaskBean currLt = getCurrentLocationTask();
                            if (currLt != null) {
                                int triggerMode = currLt.getTriggerMode();
                                if (triggerMode == 1 || triggerMode == 2) {
                                    new Handler().postDelayed(() -> mFragmentAppearListener.requestMapRefresh(), 500);
                                }
                            }
                        }
                    }
                }

                // A reply of overswer is handled from here on exactly like finish.
                if ("overswer".equalsIgnoreCase(targetResult)) {
                    targetResult = "finish";
                }

                // A finished or ignored pre-task makes the location task with its own id the
                // current one in TraceActivity, so later routing uses that location task.
                if (mTaskBean.isPreTask && ("finish".equalsIgnoreCase(targetResult) || "ingore".equalsIgnoreCase(targetResult))) {
                    List<LocationTaskBean> taskList = getTrip().getLocationTasks();

                    if (taskList != null && taskList.size() != 0) {
                        for(LocationTaskBean locationBean : taskList) {
                            if (locationBean.getId().longValue() == mTaskBean.getMyLocationTaskId()) {
                                TraceActivity.setCurrentLocationTask(locationBean);
                                break;
                            }
                        }
                    }
                }

                // A wrong answer resets the widget of its type: selection drags, letter slots, or
                // picture tiles. It then shows the shaking wrong dialog 200 ms later, or the
                // wrong-answer plot when the story does not ask for an alert.
                if ("error".equalsIgnoreCase(targetResult)) { // error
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
                    if (isShowAlert(false, showResult)) {
                        shake();
                        btn_qa_answer_submit.postDelayed(() -> showAnswerResultDialog(false, score, UserInfoBean.getMyInfo().firstName, false, showResult, null, false), 200);
                    } else {
                        new Handler().postDelayed(() -> checkPlotInfo(false, showResult), 0);
                    }
                    isWaitingUserAnswer = false;
                } else if ("finish".equalsIgnoreCase(targetResult)) { // finish
                    // The task is marked finish before the dialog or plot, so checks of the status
                    // made afterwards see it.
                    mTaskBean.setStatus("finish");
                    if (isShowAlert(true, showResult)) {
                        showAnswerResultDialog(true, score, UserInfoBean.getMyInfo().firstName, false, showResult, null, false);
                    } else {
                        checkPlotInfo(true, showResult);
                    }
                } else if ("overswer".equalsIgnoreCase(targetResult)) {
                    ToastUtil.show("已超过答题次数");
                    isWaitingUserAnswer = false;
                    disappear();
                    mTaskBean.setStatus("finish");
                } else if ("ingore".equalsIgnoreCase(targetResult)) {
                    // An ignored task plays its skip story when skipShowStoryId is not "-1".
                    // Otherwise it closes or fetches the next base task, depending on the location
                    // task's content mode: 0 or 1 closes, 2 or 3 fetches the next task.
                    mTaskBean.setStatus("ingore");

                    String skipShowStoryId = mTaskBean.getSkipShowStoryId();
                    if (!"-1".equals(skipShowStoryId)) {
                        if (isShowAlert(true, skipShowStoryId)) {
                            showAnswerResultDialog(true, 0, UserInfoBean.getMyInfo().firstName, true, skipShowStoryId, null, false);
                        } else {
                            checkPlotInfo(true, skipShowStoryId);
                        }
                        return;
                    }

                    if (getCurrentLocationTask() != null) {
                        int contentMode = getCurrentLocationTask().getContentMode();
                        if (contentMode == 0 || contentMode == 1) {
                            isWaitingUserAnswer = false;
                            disappear();
                        } else if (contentMode == 2 || contentMode == 3) {
                            isWaitingUserAnswer = false;
                            if (getTrip() == null || getMyTeam() == null) {
                                XToastUtil.showTraceTextToast(mActivity, "获取线路信息失败，请返回重试");
                                return;
                            }
                            HttpRequestHelper.getInstance().getNextBaseTask(getTrip(), getCurrentLocationTask().getId(), getMyTeam(),
                                    nextTaskListener);
                        }
                    } else {
                        isWaitingUserAnswer = false;
                        disappear();
                    }
                } else if ("trip-finish".equalsIgnoreCase(targetResult)) { // trip done
                    // The end-of-trip results pass 10000 or 10003 to onTripFinished, the same
                    // codes nextTaskListener receives.
                    isWaitingUserAnswer = false;
                    mFragmentAppearListener.onTripFinished(10000);
                } else if ("trip-end".equalsIgnoreCase(targetResult)) {
                    isWaitingUserAnswer = false;
                    mFragmentAppearListener.onTripFinished(10003);
                } else if ("location_task_miss".equalsIgnoreCase(targetResult)) {
                    isWaitingUserAnswer = false;
                    mFragmentAppearListener.requestAppear("trace_map", false, true);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Decides whether a result dialog should come before the plot. Without a story id the first
     * group of the right or wrong list decides. With one, the group with that exact id decides,
     * and no match or no story info gives false. For example, wa [{id "wa1", showAlert true}] with
     * "wa1" gives true.
     */
    private boolean isShowAlert(boolean isRight, String storyId) {
        String storyInfo = mTaskBean.getStoryInfo();
        if (storyInfo == null || "null".equals(storyInfo) || "".equals(storyInfo)) {
            return false;
        }
        Gson gson = new Gson();
        PlotBean plotBean = gson.fromJson(storyInfo, PlotBean.class);
        boolean showFlag = false;
        boolean hasStoryId = true;
        if (storyId != null && !"null".equals(storyId) && !"".equals(storyId)) {
            hasStoryId = true;
        } else {
            hasStoryId = false;
        }
        if (isRight) {
            List<PlotBean.Ra> ra = plotBean.getRa();
            if (ra != null && ra.size() > 0) {
                for (PlotBean.Ra raGroup : ra) {
                    if (!hasStoryId) {
                        showFlag = raGroup.isShowAlert();
                        break;
                    } else if (raGroup.getStoryId().equals(storyId)) {
                        showFlag = raGroup.isShowAlert();
                        break;
                    }
                }
            }
        } else {
            List<PlotBean.Wa> wa = plotBean.getWa();
            if (wa != null && wa.size() > 0) {
                for (PlotBean.Wa waGroup : wa) {
                    if (!hasStoryId) {
                        showFlag = waGroup.isShowAlert();
                        break;
                    } else if (waGroup.getStoryId().equals(storyId)) {
                        showFlag = waGroup.isShowAlert();
                        break;
                    }
                }
            }
        }
        return showFlag;
    }

    /**
     * 弹出任务剧情
     *
     * @param isRight
     */

    private void checkPlotInfo(boolean isRight, String stroyId) {
        // Finds the story group for stroyId, searching the wrong list first and then the right
        // list. A right match wins and sets zero_is_right. The plot dialog is posted after closing
        // any aside, unless one is already visible. Without story info, a story id, a listener or
        // a match, a right answer moves on through plotFinishOrNoPlot and a wrong one does nothing
        // further.
        String storyInfo = mTaskBean.getStoryInfo();
        if (storyInfo == null || "null".equals(storyInfo) || "".equals(storyInfo) || stroyId == null
                || mFragmentAppearListener == null) {
            if (isRight) {
                plotFinishOrNoPlot(new PlotFinishOrNoPlotEvent(1));
            }
            return;
        }

        try {
            Gson gson = new Gson();
            PlotBean plotBean = gson.fromJson(storyInfo, PlotBean.class);
            List<PlotBean.Ra> ra = plotBean.getRa();
            List<PlotBean.Wa> wa = plotBean.getWa();
            List<Story.Storys> storyList = null;
            boolean zero_is_right = false;
            if (wa != null && wa.size() > 0) {
                for (PlotBean.Wa waGroup : wa) {
                    if (waGroup.getStoryId().equals(stroyId)) {
                        storyList = waGroup.getStorys();
                        break;
                    }
                }
            }

            if (ra != null && ra.size() > 0) {
                for (PlotBean.Ra raGroup : ra) {
                    if (raGroup.getStoryId().equals(stroyId)) {
                        storyList = raGroup.getStorys();
                        zero_is_right = true;
                        break;
                    }
                }
            }

            if (storyList != null && storyList.size() > 0) {
                if (isShowPlotDialog()) {
                    return;
                }
                // The plot needs a location task. When there is no current one, it is found on the
                // trip by the task's own location id.
                LocationTaskBean lb = this.getCurrentLocationTask();
                if (lb == null) {
                    long lid = mTaskBean.getMyLocationTaskId();
                    lb = getTrip().findLocationById(lid);
                }

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }

                final PlotDialogFragment fragment = PlotDialogFragment.newInstance(storyList, getTrip(), getMyTeam(),
                        lb, mTaskBean, stroyId, 1, 2, zero_is_right, this.mFragmentAppearListener,
                        getParentFragmentManager());
                new Handler().post(() -> fragment.show(getParentFragmentManager(), "PlotDialogFragment"));
            } else {
                if (isRight) {
                    plotFinishOrNoPlot(new PlotFinishOrNoPlotEvent(1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when a PlotDialogFragment with this tag is added and visible. Callers use it so
     * that a second plot or result dialog is not opened over it.
     */
    private boolean isShowPlotDialog() {
        PlotDialogFragment jsFragment = (PlotDialogFragment) getParentFragmentManager().findFragmentByTag("PlotDialogFragment");
        if (jsFragment == null) {
            return false;
        }
        if (jsFragment.isAdded()) {
            if (!jsFragment.isVisible()) {
                return false;
            }
            return true;
        }
        return false;
    }


    /**
     * Returns the id of the first group in the right list or the wrong list. It is null when there
     * is no story info or the list is empty. Used where no answer text can pick a specific story,
     * such as media uploads, sign-in and AR.
     */
    private String getFirstStoryId(boolean isRight) {
        String storyInfo = mTaskBean.getStoryInfo();
        String storyId = null;
        Gson gson = new Gson();
        if (storyInfo == null || "null".equals(storyInfo) || "".equals(storyInfo)) {
            return storyId;
        }
        PlotBean plotBean = gson.fromJson(storyInfo, PlotBean.class);
        if (isRight) {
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
        return storyId;
    }

    /**
     * Returns the story list for an id. The substring "ra" sends the search to the right groups,
     * anything else to the wrong groups. A blank id or missing story info gives null.
     */
    private List<Story.Storys> getStoryList(String storyId) {
        if (storyId == null || "".equals(storyId) || "null".equals(storyId)) {
            return null;
        }
        String storyInfo = mTaskBean.getStoryInfo();
        Gson gson = new Gson();
        if (storyInfo == null || "null".equals(storyInfo) || "".equals(storyInfo)) {
            return null;
        }
        boolean isRight = false;
        if (storyId.contains("ra")) {
            isRight = true;
        }
        PlotBean plotBean = gson.fromJson(storyInfo, PlotBean.class);
        if (isRight) {
            List<PlotBean.Ra> ra = plotBean.getRa();
            if (ra != null && ra.size() > 0) {
                for (PlotBean.Ra raGroup : ra) {
                    if (raGroup.getStoryId().equals(storyId)) {
                        return raGroup.getStorys();
                    }
                }
            }
        } else {
            List<PlotBean.Wa> wa = plotBean.getWa();
            if (wa != null && wa.size() > 0) {
                for (PlotBean.Wa waGroup : wa) {
                    if (waGroup.getStoryId().equals(storyId)) {
                        return waGroup.getStorys();
                    }
                }
            }
        }
        return null;
    }

    /**
     * EventBus delivers this on the main thread when a plot finishes or there was none. Only
     * appear mode 1 acts. It ends the answer flow, then refreshes the map for pre-tasks, or closes
     * or fetches the next base task by content mode. Without a location task it shows a toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void plotFinishOrNoPlot(PlotFinishOrNoPlotEvent event) {

        if (event.getAppearMode() == 1) {
            isWaitingUserAnswer = false;
            if (mFragmentAppearListener != null) {
                if (mTaskBean.getIsPreTask()) {
                    mFragmentAppearListener.requestMapRefresh();
                    disappear();
                } else if (getCurrentLocationTask() != null) {
                    int contentMode = getCurrentLocationTask().getContentMode();
                    if (contentMode == 0 || contentMode == 1) {
                        disappear();
                    } else if (contentMode == 2 || contentMode == 3) {
                        if (getTrip() == null || getMyTeam() == null) {
                            ToastUtil.show("获取线路信息失败，请返回重试");
                            return;
                        }
                        HttpRequestHelper.getInstance().getNextBaseTask(getTrip(), getCurrentLocationTask().getId(), getMyTeam(),
                                nextTaskListener);
                    }
                } else {
                    ToastUtil.show("获取点位信息错误，请返回重试");
                }
            }
        }
    }

    /**
     * Plays shake_anim on the wrong-answer overlay, showing it only while the animation runs.
     */
    private void shake() {
        Animation animation = AnimationUtils.loadAnimation(getContext(),
                R.anim.shake_anim);
        animation.setAnimationListener(new Animation.AnimationListener() {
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
        wrong_shake_view.startAnimation(animation);
    }

    /**
     * Grid of DIFF tiles with latticeType² cells, for example 9 for a 3 × 3 lattice. Cells beyond
     * the tile list stay blank. Each cell is 324dp divided by the column count, for example 108dp
     * for 3 columns.
     */
    private class PictureSelectorAdapter extends BaseAdapter {

        private List<DiffItemBean> mDiffItemBeanArrayList;

        PictureSelectorAdapter(List<DiffItemBean> items) {
            this.mDiffItemBeanArrayList = items;
        }

        @Override
        public int getCount() {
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
            // A new view is made for every position and convertView is never reused. For small
            // lattices this is cheap.
            TraceRatateItemView itemView = new TraceRatateItemView(getContext());
            if (position < mDiffItemBeanArrayList.size()) {
                itemView.setImage(mDiffItemBeanArrayList.get(position));
                int imageSize = DensityUtil.dp2px(getContext(), 324) / photohuntColumns;
                itemView.setLayoutParams(new AbsListView.LayoutParams(imageSize, imageSize));
            }
            return itemView;
        }
    }

    /**
     * Splits qaSelection into one cell per code point and shuffles the cells. For example, "ABCD"
     * may show as C, A, D, B. The item id is the position after shuffling, and
     * isFinishQASelectionAnswer stores it as the tag linking a slot to its letter.
     */
    private class QaSelectorAdapter extends BaseAdapter {

        List<String> letterList = new ArrayList<>();

        QaSelectorAdapter(String qa_selection) {

            qa_selection.codePoints().forEach(i -> {
                letterList.add(new String(Character.toChars(i)));
            });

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
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TextView tv = new TextView(getContext());
            final View finalConvertView = tv;
            tv.setBackgroundResource(R.drawable.trace_bg_qa_selection_item);
            tv.setSelected(false);
            // Six square cells per row, from the screen width minus 89dp. For example, 1080 px at
            // density 3 gives (1080 - 267) / 6 = 135 px.
            int width = (getContext().getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(getContext(), 89)) / 6;
            int height = width;
            tv.setLines(1);
            tv.setTextSize(14);
            tv.setTextColor(getResources().getColor(R.color.white));
            tv.setGravity(Gravity.CENTER);
            tv.setLayoutParams(new AbsListView.LayoutParams(width, height));
            tv.setText(letterList.get(position));

            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SoundManager.getInstance(mActivity).playSoundEffect(6);
                    if (!canIAnswer()) {
                        ToastUtil.show(getString(R.string.only_leader_can_answer));
                        return;
                    }
                    // Tapping an unselected letter marks it and fills the next empty slot. Once
                    // every slot is filled, the trimmed texts of all five slots are joined (hidden
                    // ones are empty) and checked. Tapping a selected letter releases it and
                    // empties its slot.
                    if (!finalConvertView.isSelected()) {
                        finalConvertView.setSelected(true);
                        ((TextView)finalConvertView).setTextColor(Color.parseColor("#3d6071"));
                        String text = ((TextView)view).getText().toString();
                        boolean isFinished = isFinishQASelectionAnswer(text, (TextView) finalConvertView, position);
                        if (isFinished) {
                            StringBuilder answer = new StringBuilder();
                            for (TextView tv : initialTextViewList) {
                                String str = tv.getText().toString();
                                answer.append(str.trim());
                            }
                            checkAnswer(answer.toString(), false, getStoryIdByAnswer(answer.toString()));
                        }
                    } else {
                        finalConvertView.setSelected(false);
                        ((TextView)finalConvertView).setTextColor(Color.parseColor("#ffffff"));
                        removeSelectedWord((TextView) finalConvertView);
                    }
                }
            });
            return tv;
        }
    }

    /**
     * Empties the filled slot whose tag equals the letter's tag, skipping slots that are already
     * empty or untagged. The slot stays in qaSelectedViewList.
     */
    private void removeSelectedWord(TextView tv) {
        for (TextView textView : qaSelectedViewList) {
            if (textView.getText().toString().isEmpty() || textView.getTag() == null ||
                    tv.getTag() == null) {
                continue;
            }
            if (textView.getTag().equals(tv.getTag())) {
                textView.setText("");
                break;
            }
        }
    }

    /**
     * Puts the letter into the first empty slot and tags both the slot and the letter with the
     * letter's grid position. It returns true when every slot is filled, or when none was empty.
     * For example, with 3 slots the third pick makes both lists hold 3 and returns true.
     */
    private boolean isFinishQASelectionAnswer(String text, TextView tv, int i) {
        TextView filledView = null;
        for (TextView textView : qaUnSelectedViewList) {
            if (textView.getText().toString().isEmpty()) {
                textView.setText(text);
                textView.setTag(i);
                tv.setTag(i);
                filledView = textView;
                break;
            }
        }
        if (filledView == null) {
            return true;
        }
        if (!qaSelectedViewList.contains(filledView)) {
            qaSelectedViewList.add(filledView);
        }
        if (qaUnSelectedViewList.size() == qaSelectedViewList.size()) {
            return true;
        }
        return false;
    }

    /**
     * Public entry for team messages. Only actions whose action field equals equip are queued; a
     * null action does nothing.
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
     * Queues an award once; duplicates are judged by ActionBean.equals. Each new award reports
     * help item 5 to the listener.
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
     * A row is registered only once, even when the list rebinds it. Tapping its Qq control keeps
     * that row visible and resets the drag state of every other row.
     */
    private void addDragItemList(final TraceDragView qqView) {
        if (mDragItemList == null) {
            mDragItemList = new ArrayList<>();
        }
        if (!mDragItemList.contains(qqView)) {
            mDragItemList.add(qqView);
            qqView.setOnQqClickListener(new TraceDragView.OnQqClickListener() {
                @Override
                public void onQqClickL() {
                    SoundManager.getInstance(mActivity).playSoundEffect(6);
                    qqView.setVisibility(View.VISIBLE);
                    resetDragItemList(qqView);
                }
            });
        }
    }

    private void resetDragItemList(TraceDragView currentDragView) {
        if (mDragItemList == null) {
            return;
        }
        for (TraceDragView qqView : mDragItemList) {
            if (qqView != currentDragView) {
                qqView.resetDragState();
            }
        }
    }

    /**
     * Resets every registered row, used after a wrong selection answer.
     */
    private void clearDragItemList() {
        if (this.mDragItemList == null) {
            return;
        }
        for (TraceDragView dragView : this.mDragItemList) {
            dragView.resetDragState();
        }
    }

    /**
     * Public path for an ignore that arrives from outside an answer reply. It always marks the
     * task ingore. With onlyMarkStatus it stops there; otherwise it plays the skip story, or
     * closes or fetches the next task by content mode, as the ingore reply branch does.
     */
    public void checkIgnoreMessageAnswer(boolean onlyMarkStatus) {
        mTaskBean.setStatus("ingore");
        if (onlyMarkStatus) {
            return;
        }
        String skipShowStoryId = mTaskBean.getSkipShowStoryId();
        if (!"-1".equals(skipShowStoryId)) {
            if (isShowAlert(true, skipShowStoryId)) {
                showAnswerResultDialog(true, 0, UserInfoBean.getMyInfo().firstName, true, skipShowStoryId, null, false);
            } else {
                checkPlotInfo(true, skipShowStoryId);
            }
            return;
        }
        if (getCurrentLocationTask() != null) {
            int contentMode = getCurrentLocationTask().getContentMode();
            if (contentMode == 0 || contentMode == 1) {
                isWaitingUserAnswer = false;
                disappear();
            } else if (contentMode == 2 || contentMode == 3) {
                isWaitingUserAnswer = false;
                if (getTrip() == null || getMyTeam() == null) {
                    ToastUtil.show("获取线路信息失败，请返回重试");
                    return;
                }
                HttpRequestHelper.getInstance().getNextBaseTask(getTrip(), getCurrentLocationTask().getId(), getMyTeam(),
                        nextTaskListener);
            }
        } else {
            isWaitingUserAnswer = false;
            disappear();
        }
    }

    /**
     * Explains a missing camera permission, and its red button opens this app's system settings
     * page through ACTION_APPLICATION_DETAILS_SETTINGS.
     */
    protected void showPermissionDialog() {
        CamerPermissionDialog dialog = new CamerPermissionDialog(getContext());
        dialog.setCancelable(false);
        dialog.setDialogButtonText(getContext().getString(R.string.msg_no_thanks), getContext().getString(R.string.msg_app_setting_open));
        dialog.setNeedConfirm(true);
        dialog.uploadData(getContext().getString(R.string.msg_no_camera_permission), getContext().getString(R.string.msg_to_open_camera_permission), 0, false);
        dialog.setOnTipClickListener(new CamerPermissionDialog.OnTipClickListener() {
            @Override
            public void onWhiteButtonClick() {

            }

            @Override
            public void onRedButtonClick() {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
                intent.setData(uri);
                getContext().startActivity(intent);
            }
        });
        dialog.show();
    }

    private boolean isNeedModelLocation;

    /**
     * Shows the right or wrong result dialog; the dialog's dismiss then plays the story. A type of
     * finish returns during a time race and goes straight to the plot when no alert is wanted.
     * readstory does the same alert check, then records the story visit with recordTaskStoryGo.
     * error only shakes.
     */
    public void showAnswerResultDialog(final boolean showRightResult, final long second, String userName,
                                       final boolean ignoreDialog, final String storyId,
                                       String type, boolean timeRace) {
        if (getTrip() == null) {
            return;
        }

        if (type != null) {
            if ("finish".equals(type)) {
                if (timeRace) {
                    return;
                }
                if (!isShowAlert(showRightResult, storyId)) {
                    new Handler().postDelayed(() -> checkPlotInfo(showRightResult, storyId), 0);
                    return;
                }
            } else if ("readstory".equals(type)) {
                if (! isShowAlert(showRightResult, storyId)) {
                    new Handler().postDelayed(() -> checkPlotInfo(showRightResult, storyId), 0);
                    return;
                }
                if (!showRightResult) {
                    shake();
                }
                // record this
                LocationTaskBean lb = getCurrentLocationTask();
                if (lb == null) {
                    long lid = mTaskBean.getMyLocationTaskId();
                    lb = getTrip().findLocationById(lid);
                }
                // readstory needs a location task, the current one or the one found by the task's
                // location id, whose id is passed here. The request carries 0 as its last numeric
                // value.
                HttpRequestHelper.getInstance().recordTaskStoryGo(getTrip().getId(), getMyTeam().getId(), getTrip().getMyTripModelId(),
                        lb.getId(), mTaskBean.getId(), storyId, 0, this);
            } else if ("error".equals(type)) {
                shake();
            }
        }

        // A visible plot or a right dialog that is already showing blocks a new dialog.
        if (isShowPlotDialog()) {
            return;
        }
        if (rightAnswerResultDialog != null && rightAnswerResultDialog.isShowing()) {
            return;
        }
        TraceAnswerResultDialog.Builder builder = new TraceAnswerResultDialog.Builder(getContext());
        if (showRightResult) {
            stopAudioVideo();
            SoundManager.getInstance(getContext()).loadSound(R.raw.task_success);
            if (rightAnswerResultDialog == null) {
                builder.userName(userName);
                builder.setTimeRace(getTrip().isTimeRace());
                builder.setCenterImg(R.drawable.ic_correct);
                // second is the score on the right dialog, or 0 for a skip. On the wrong dialog,
                // second / 2 becomes the remaining count; for example, 6 shows "3".
                builder.setScore(ignoreDialog ? 0 : second);
                builder.setCountTime(1500);
                builder.setSuccess(true);
                builder.setDialogDismiss(
                        new TraceAnswerResultDialog.OnDialogdimissListener() {
                            @Override
                            public void OnDialogDismiss(boolean isRight, TraceAnswerResultDialog dialog) {
                                checkPlotInfo(true, storyId);
                            }
                        });
                rightAnswerResultDialog = builder.create();
            }
            rightAnswerResultDialog.show();
        } else {
            stopAudioVideo();
            SoundManager.getInstance(getContext()).loadSound(R.raw.task_fail);
            if (errorAnswerResultDialog == null) {
                // The wrong dialog is built only while no right dialog is showing. Its dismiss
                // nulls it, ends the answer flow, and plays the wrong-answer plot.
                if (rightAnswerResultDialog == null || !rightAnswerResultDialog.isShowing()) {
                    builder.userName(userName)
                            .setTaskBean(mTaskBean).setCenterImg(R.drawable.ic_wrong).setRemainCount("" + (second / 2))
                            .setCountTime(1500).setDialogDismiss(new TraceAnswerResultDialog.OnDialogdimissListener() {
                        @Override
                        public void OnDialogDismiss(boolean isRight, TraceAnswerResultDialog dialog) {
                            errorAnswerResultDialog = null;
                            isWaitingUserAnswer = false;
                            checkPlotInfo(false, storyId);
                        }
                    });
                    errorAnswerResultDialog = builder.create();
                }
            }
            errorAnswerResultDialog.show();
        }
    }

    /**
     * Pauses audio and hides its wave; beforeAppearAnimation turns the wave back on.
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
     * Shows the after-answer asides once, then the equip queue. It dismisses any tracked dialog
     * first, and without after-asides it goes straight to checkEquipDialogShow.
     */
    private void checkAfterAside() {
        if (mTaskBean == null) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        List<AsideInfo> afterAsides = mTaskBean.getAsideAfterInfos();
        if (!afterAsides.isEmpty() && !afterAsideShowed && !afterAsideShowedTag) {
            TraceAsideDialog asideDialog = new TraceAsideDialog(getContext(), 2, getTrip() == null ? 0 : getTrip().getMyTripModelId());
            asideDialog.setAsideData(afterAsides);
            asideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface di) {
                    checkEquipDialogShow();
                }
            });
            asideDialog.show();
            afterAsideShowed = true;
            afterAsideShowedTag = true;
            dialog = asideDialog;
        } else {
            checkEquipDialogShow();
        }
    }

    // Bluetooth
    private void checkBluetoothValid() {
        // A device without Bluetooth gets an error dialog. With Bluetooth off, the positive button
        // starts the enable request with code 1.
        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            new AlertDialog.Builder(mActivity)
                    .setTitle("错误")
                    .setMessage("你的设备不具备蓝牙功能!")
                    .create()
                    .show();
            return;
        }
        if (!adapter.isEnabled()) {
            // 若未开启蓝牙，引导用户开启
            new AlertDialog.Builder(mActivity)
                    .setTitle("提示")
                    .setMessage("蓝牙设备未打开,请开启此功能后重试!")
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivityForResult(intent, 1);
                        }
                    }).create().show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (videoView != null) {
            if (videoView.getVisibility() == View.VISIBLE) {
                videoView.resume();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2002) { // video
            if (resultCode != Activity.RESULT_OK || data == null) {
                isWaitingUserAnswer = false;
                return;
            }
            String tag = data.getStringExtra("output_path");
            checkAnswer(tag, false, getFirstStoryId(true));
        } else if (requestCode == 100) { //AR
            if (resultCode != Activity.RESULT_OK) {
                isWaitingUserAnswer = false;
                return;
            }
            // UPDATE_MODEL merges new placements into the stored arModel instead of answering. For
            // each asset whose assetName matches an entry of updateModelMsg's data, it copies
            // position, rotation, scale and, when both sides have it, sizeRule. The JSON is then
            // rewritten through setArModel.
            if (data.hasExtra("UPDATE_MODEL")) {
                boolean updateModel = data.getBooleanExtra("UPDATE_MODEL", false);
                if (updateModel) { // 更改模型定位,修改当前的taskBean.
                    String arModelOld = mTaskBean.getArModel();
                    if (!StringUtils.isEmpty(arModelOld)) {
                        try {
                            String msg = data.getStringExtra("updateModelMsg");
                            JSONObject obj = new JSONObject(msg);
                            JSONArray infos = obj.optJSONArray("data");
                            if (infos != null && infos.length() > 0) {
                                JSONObject originManager = new JSONObject(arModelOld);
                                String oldInfo = originManager.optString("assetsInfo");
                                JSONObject assetObj = new JSONObject(oldInfo);
                                JSONArray assets = assetObj.optJSONArray("assets");
                                if (assets != null && assets.length() > 0) {
                                    for (int i = 0 ; i < assets.length(); i++) {
                                        JSONObject asset = (JSONObject) assets.get(i);
                                        String assetName = asset.optString("assetName");
                                        for (int j = 0; j < infos.length(); j++) {
                                            JSONObject singleInfo = infos.getJSONObject(j);
                                            String name = singleInfo.optString("assetName");
                                            if (name.equals(assetName)) {
                                                String position = singleInfo.optString("position");
                                                String rotation = singleInfo.optString("rotation");
                                                String scale = singleInfo.optString("scale");

                                                if (singleInfo.has("sizeRule") && asset.has("assetInfo")) {
                                                    JSONObject assetInfo = asset.optJSONObject("assetInfo");
                                                    if (assetInfo.has("sizeRule")) {
                                                        String sizeRule = singleInfo.optString("sizeRule");
                                                        assetInfo.put("sizeRule", sizeRule);
                                                    }
                                                }

                                                asset.put("position", position);
                                                asset.put("rotation", rotation);
                                                asset.put("scale", scale);

                                                assetObj.put("assets", assets);
                                                originManager.put("assetsInfo", assetObj.toString());
                                                mTaskBean.setArModel(originManager.toString());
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
            } else if (data.hasExtra("UNITY_BROKEN")) {
                ToastUtil.show(getString(R.string.unsupport_mega_ar));
                return;
            } else if (data.hasExtra("START_TIMEOUT")) {
                // The timeout popup keeps only its left button. The bottom row is set to the
                // smaller of 80% of the screen and 342.4dp, times 155/292; for example, 864 × 155
                // / 292 = 458.
                BasePopupView popupView = PopupUtils.showIconContentSinglePopup(mActivity, R.drawable.ar_not_supported_icon,
                        "AR启动超时，可尝试\n方法1：清除后台应用后重启APP\n方法2：前往我的-设置-清除缓存后重试\n方法3：重启设备 或 前往我的-设置-中更新ARCore（非华为设备）\n若多次尝试后仍无法正常启动，建议更换设备或跳过此任务",
                        "我知道了", "");
                View tv_left = popupView.findViewById(R.id.tv_left);
                View tv_right = popupView.findViewById(R.id.tv_right);
                tv_right.setVisibility(View.GONE);

                int popupWidth = (int) (ScreenUtils.getScreenWidth() * 0.8);
                int dialogWidth = com.lxj.xpopup.util.XPopupUtils.dp2px(mActivity, 342.4f);

                LinearLayout bottomLl = (LinearLayout) popupView.getRootView().findViewById(R.id.bottomLl);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomLl.getLayoutParams();
                layoutParams.width = Math.min(popupWidth, dialogWidth) * 155 / 292;
                bottomLl.setLayoutParams(layoutParams);

                tv_left.setOnClickListener(v -> {
                    popupView.dismiss();
                });
                data.getStringExtra("assetsInfo");
                return;
            }

            // A successful AR result sends an empty answer. When the ignore extra is present, its
            // value becomes the ignore flag. A failed result only ends the answer flow.
            boolean isOK = data.getBooleanExtra("result", false);
            if (data.hasExtra("ignore")) { // 是否点击了忽略按钮
                boolean isIgnore = data.getBooleanExtra("ignore", false);
                if (isOK) {
                    checkAnswer("", isIgnore, getFirstStoryId(true));
                } else {
                    isWaitingUserAnswer = false;
                }
            } else {
                if (isOK) {
                    checkAnswer("", false, getFirstStoryId(true));
                } else {
                    isWaitingUserAnswer = false;
                }
            }
        }
    }

    /**
     * Restarts the beacon wave at a speed taken from ditance. Above discover_diatance the duration
     * is 1000 × (-0.0104123·d² + 0.2082466·d + 0.1587672), truncated to a long; for example, d = 5
     * gives 939 and d = 10 gives 1200. Otherwise 1200 is used.
     */
    private void setIbeaconWave() {
        long acc = 1200;
        if (ditance > discover_diatance) {
            // 函数拟合
            acc = (long) (1000 * (-0.010412328196584757 * ditance * ditance + 0.2082465639316951 * ditance
                    + 0.15876718034152437));
        }
        waveView.setSpeed((int)(acc));
        waveView.setDuration(acc);
        waveView.start();
        waveView.setVisibility(View.VISIBLE);
        iv_ibeacon_icon.setVisibility(View.VISIBLE);
    }

    private void startCircleScaleAnimation() {
        // 水波纹扩散开始
        if (getContext() == null) {
            // Needs a context for the dp conversions. It sets a filled wave from 10dp to 200dp in
            // one colour, with the speed worked out as in setIbeaconWave, and starts it only if it
            // is not already running.
            return;
        }

        long acc = 1200;
        if (ditance > discover_diatance) {
            // 函数拟合
            acc = (long) (1000 * (-0.010412328196584757 * ditance * ditance + 0.2082465639316951 * ditance
                    + 0.15876718034152437));
        }

        waveView.setInitialRadius(DensityUtil.dp2px(getContext(), 10));
        waveView.setMaxRadius(DensityUtil.dp2px(getContext(), 200));
        waveView.setColor(Color.parseColor("#35A58D"));
        waveView.setCenterColor(Color.parseColor("#35A58D"));
        waveView.setStyle(Paint.Style.FILL);
        waveView.setSpeed((int)(acc));
        waveView.setDuration(acc);
        if (!waveView.mIsRunning) {
            waveView.start();
        }
    }

    /**
     * Starts the wave and shows it with the beacon icon; the pre-aside dismiss calls it for IB
     * tasks.
     */
    private void initIbeacon() {
        startCircleScaleAnimation();
        waveView.setVisibility(View.VISIBLE);
        iv_ibeacon_icon.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
        if (isHidden) {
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

    /**
     * Moves to another task without leaving the fragment. The result dialogs are dropped so they
     * are rebuilt with the new story ids, and the view plays the reverse of appearAnimation. When
     * that ends, setTask loads the new task, the pre-aside guard resets and the appear animation
     * runs.
     */
    public void startNextTask(final TaskBean nextTask) {
        errorAnswerResultDialog = null;
        rightAnswerResultDialog = null;
        isCommonTask = true;
        AnimationSet set = new AnimationSet(true);
        ScaleAnimation as = new ScaleAnimation(1f, 0.4166667f, 1f, 0.328125f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        FlipAnimation flipAnimation = new FlipAnimation();
        flipAnimation.setDegrees(0, 90);
        set.setInterpolator(new DecelerateInterpolator());
        set.addAnimation(as);
        set.addAnimation(flipAnimation);
        set.setDuration(200);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setTask(nextTask);
                preAsideshowed = false;
                beforeAppearAnimation();
                Animation anim = appearAnimation();
                rootView.startAnimation(anim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rootView.startAnimation(set);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (dialog != null && dialog.isShowing()) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    private int initBeaconFlag = -1;
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Set to 3 when the instance state is saved.
        initBeaconFlag = 3;
    }

    @SuppressLint("MissingPermission")
    private void stopScan() {
        adapter.stopLeScan(leScanCallback);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mTaskBean == null) {
            return;
        }
        if (mTaskBean.type.equals("IB")) {
            if ( waveView != null) {
                waveView.stopImmediately();
                waveView.mIsRunning = false;
            }
        }

        if (mTaskBean.type.equals("IB") && adapter != null) {
            stopScan();
        }
        if (mTaskBean.type.equals("IB")) {
            if (soundPoolUtil != null) {
                soundPoolUtil.release();
                soundPoolUtil = null;
            }
        }
    }

    @Override
    public void setParameters(Object... objects) {
        // Flags are cleared before the new values are applied. A TaskBean first argument replaces
        // the task and ends any old answer flow; a Boolean second argument sets isCommonTask. The
        // views are rebuilt in getData, not here.
        isSetParameters = true;
        // 先清除,后塞值.
        isCommonTask = false;
        compassPressed = false;
        preAsideshowed = false;
        afterAsideShowed = false;
        afterAsideShowedTag = false;
        rightAnswerResultDialog = null;
        if (objects.length > 0 && (objects[0] instanceof TaskBean)) {
            mTaskBean = (TaskBean)objects[0];
            isWaitingUserAnswer = false;
        }

        if (objects.length > 1 && (objects[1] instanceof Boolean)) {
            isCommonTask = (boolean)objects[1];
        }
    }

    @Override
    public void onHelpClick(int whichToShow) {
        super.onHelpClick(whichToShow);
        if (whichToShow == 3) {
            task_detail_compass_btn.performClick();
        }
    }

    /**
     * Stops audio that can play and pauses a playing video, so result and aside dialogs are not
     * heard over media.
     */
    private void stopAudioVideo() {
        if (audio_main_layout != null && audio_main_layout.getCanAudioPlay()) {
            audio_main_layout.stopAudio();
        }
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    public void onNumberChange(String answer) {
        if (!canIAnswer()) {
            ToastUtil.show(getString(R.string.only_leader_can_answer));
            return;
        }
        if (StringUtils.isEmpty(answer)) {
            return;
        }
        if (mTaskBean != null && mTaskBean.getTaskAnswers() != null && mTaskBean.getTaskAnswers().containsKey(answer)) {
            checkAnswer(answer, false, getStoryIdByAnswer(answer));
        }
    }

    /**
     * Lists every answer as "key : value" for test teams. For example, {"42": 10} shows "42 : 10"
     * under the header line. Capture types (PICTURE, VIDEO, AR, NEWAR, SIGNIN) and tasks without
     * answers hide the view.
     */
    private void showAnswer() {
        if ("PICTURE".equals(mTaskBean.type) || "VIDEO".equals(mTaskBean.type) || "AR".equals(mTaskBean.type) || "NEWAR".equals(mTaskBean.type)
                || "SIGNIN".equals(mTaskBean.type)) {
            tv_test_answer.setVisibility(View.GONE);
            tv_test_answer.setText("");
            return;
        }
        if (mTaskBean.getTaskAnswers() != null && mTaskBean.getTaskAnswers().size() > 0) {
            String answer = "答案 : 分数\n";
            for(Map.Entry<String, ?> entry : mTaskBean.getTaskAnswers().entrySet()) {
                if (StringUtils.isEmpty(entry.getKey()) || entry.getValue() == null) {
                    continue;
                }
                answer += entry.getKey() + " : " + entry.getValue() + "\n";
            }
            if (tv_test_answer != null) {
                tv_test_answer.setVisibility(View.VISIBLE);
                tv_test_answer.setText(answer);
            }
        } else {
            if (tv_test_answer != null) {
                tv_test_answer.setVisibility(View.GONE);
                tv_test_answer.setText("");
            }
        }
    }

    private boolean isWaitingUserAnswer;
    private boolean mShowTest = false;
    /**
     * Scores a selection locally from qaList, not through TaskBean.checkAnswer. The entry index is
     * position minus (4 - qaList.length); for example, 3 entries and row 1 give index 0. A storyId
     * starting with ra means CORRECT, anything else ERROR, and the score is parsed as an int. It
     * is posted like checkAnswer, and nothing is sent when qaList is absent.
     */
    private void checkSelectionAnswer(final String userAnswer, String stroyId, final int position) {
        if (waitingResult) {
            return;
        }
        try {
            if (getTrip() == null || getMyTeam() == null) {
                return;
            }

            String json = mTaskBean.getAnswer();
            JSONObject jsonObject = new JSONObject(json);
            JSONArray qaList = jsonObject.optJSONArray("qaList");
            if (qaList != null) {
                int num = 4 - qaList.length();
                jsonObject = qaList.getJSONObject(position - num);
                String storyId = jsonObject.optString("storyId", "");
                String score = jsonObject.optString("score", "");
                TaskBean.AnswerResult result = new TaskBean.AnswerResult();
                if (storyId.startsWith("ra")) {
                    result.status = "CORRECT";
                } else {
                    result.status = "ERROR";
                }
                result.score = Integer.parseInt(score);
                if (stroyId == null || "".equals(stroyId) || "null".equals(stroyId)) {
                    stroyId = "-1";
                }
                JSONObject sendObject = new JSONObject();

                sendObject.put("answer", userAnswer);
                sendObject.put("taskId", mTaskBean.id);
                sendObject.put("teamId", getDefaultTeamId());
                sendObject.put("tripId", getTrip().getId());
                sendObject.put("taskStatus", result.status);
                sendObject.put("score", result.score);
                sendObject.put("storyId", stroyId);
                waitingResult = true;
                HttpRequestHelper
                        .getInstance()
                        .checkTask(getTrip(), getMyTeam(),
                                sendObject, this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String data, String api, int status) {
        super.onError(data, api, status);
        if (api.startsWith("api/mobile/base-tasks/clientCheckTask")) {
            waitingResult = false;
            if (mTaskBean != null) {
                String type = mTaskBean.type;
                switch (type) {
                    case "SELECTION":
                        if (mDragItemList == null) {
                            return;
                        }
                        for (TraceDragView tqv: mDragItemList) {
                            if (tqv != null) {
                                tqv.resetDragState();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        rightAnswerResultDialog = null;
        errorAnswerResultDialog = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);

        if (equipDialog != null && equipDialog.isShowing()) {
            equipDialog.setOnDismissListener(null);
            equipDialog.dismiss();
        }
        if (videoView != null) {
            videoView.release();
        }
        mTaskBean = null;
    }

    /**
     * Shows one queued equip action at a time; each dialog's cancel calls this again for the next
     * one. Compound actions (compoundid ≠ 0) use the synthetic dialog. Simple ones are skipped
     * when their first id equals the first recorded equipId. An empty queue ends the answer flow
     * and routes by pre-task or content mode, like plotFinishOrNoPlot.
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
            MessageTeamBean.ActionBean actionBean = newEquipList.remove(0);
            if (actionBean == null) {
                return;
            } else {
                if (actionBean.compoundid != 0) {
                    equipDialog = new SyntheticTraceTaskDetailEquipDialog(getContext());
                    ((SyntheticTraceTaskDetailEquipDialog)equipDialog).setTripAndTeam(getTrip(), getMyTeam());
                    equipDialog.setOnCancelListener(di -> checkEquipDialogShow());
                    ((SyntheticTraceTaskDetailEquipDialog)equipDialog).setData(actionBean);
                    equipDialog.show();
                } else {
                    // The first simple action records its first id. A later action with the same
                    // first id is skipped by moving straight to the next item.
                    if (equipId == 0) {
                        equipId = actionBean.getids.get(0);
                    } else if (equipId == actionBean.getids.get(0)) {
                        checkEquipDialogShow();
                        return;
                    }
                    equipDialog = new TraceTaskDetailEquipDialog(getContext());
                    ((TraceTaskDetailEquipDialog)equipDialog).setTripAndTeam(getTrip(), getMyTeam());
                    equipDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            checkEquipDialogShow();
                        }
                    });
                    ((TraceTaskDetailEquipDialog)equipDialog).setData(actionBean);
                    equipDialog.show();
                }
            }
        } else {
            isWaitingUserAnswer = false;
            if (mFragmentAppearListener != null) {
                if (mTaskBean.getIsPreTask()) {
                    mFragmentAppearListener.requestMapRefresh();
                    disappear();
                } else if (getCurrentLocationTask() != null) {
                    int contentMode = getCurrentLocationTask().getContentMode();
                    if (contentMode == 0 || contentMode == 1) {
                        disappear();
                    } else if (contentMode == 2 || contentMode == 3) {
                        if (getTrip() == null || getMyTeam() == null) {
                            XToastUtil.showTraceTextToast(mActivity, "获取线路信息失败，请返回重试");
                            return;
                        }
                        HttpRequestHelper.getInstance().getNextBaseTask(getTrip(), getCurrentLocationTask().getId(), getMyTeam(),
                                nextTaskListener);
                    }
                } else {
                    XToastUtil.showTraceTextToast(mActivity, "获取点位信息错误，请返回重试");
                }
            }
        }
    }

    /**
     * Notice shown for bomb_lead AR models instead of starting AR. It has only the right "got it"
     * button, which closes it.
     */
    private void showConfirmDialog() {
        BasePopupView popupView = PopupUtils.showContentCopyBtn(mActivity, "", "该任务已经停用,请跳过该任务!", 165, 68);
        View tv_left = popupView.findViewById(R.id.tv_left);
        TextView tv_right = ((TextView) popupView.findViewById(R.id.tv_right));

        tv_left.setVisibility(View.GONE);
        tv_right.setText(getString(R.string.i_got_it));
        tv_right.setOnClickListener((v4) -> {
            popupView.dismiss();
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scanResultEvent(ScanResultBean bean) {
        if (bean.getSource().equals(getClass().getSimpleName())) {
            String resultCode = bean.getResult();
            checkAnswer(resultCode, false, getStoryIdByAnswer(resultCode));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateIbeanconView(BeaconFind stopScan) {
        stopScan();
        waveView.stop();
        checkAnswer("", false, getFirstStoryId(true));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wheelBeanEvent(WheelBean wh) {
        scrollView.requestDisallowInterceptTouchEvent(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userEquip(DisappearFragment useEquip) {
        mActivity.onBackPressed();
    }

}
