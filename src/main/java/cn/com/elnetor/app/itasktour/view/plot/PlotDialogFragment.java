/*
 * Plays a queue of story steps one at a time inside a non-cancellable dialog, swapping one step
 * view into taskContainer per step. showNextTask takes the next step from TaskManager, inflates
 * its view through createTaskView and runs it through executeTask. A step ends through the image
 * or alert controls, an aside dialog closing, a PlotVideoCompleteEvent from EventBus, or a reply
 * to the shared listener, and each of these calls showNextTask again. When the queue is empty,
 * appearMode 1 records the plot with recordTaskStoryGo and appearMode 2 dismisses and submits
 * checkTask; those replies then close or open screens through OnFragmentAppearListener. EventBus
 * registration spans onCreate to onDestroy, and the image step's MediaPlayer follows onPause,
 * onResume and onDestroy.
 */
package cn.com.elnetor.app.itasktour.view.plot;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.catchone.activity.TraceActivity;
import cn.com.elnetor.app.itasktour.cathchmore.activity.GrabTraceActivity;
import cn.com.elnetor.app.itasktour.event.GameNewActivity;
import cn.com.elnetor.app.itasktour.funbase.AsideInfo;
import cn.com.elnetor.app.itasktour.funbase.CoverConfig;
import cn.com.elnetor.app.itasktour.funbase.EquipBean;
import cn.com.elnetor.app.itasktour.funbase.LocationTaskBean;
import cn.com.elnetor.app.itasktour.funbase.MessageTeamBean;
import cn.com.elnetor.app.itasktour.funbase.SkinBean;
import cn.com.elnetor.app.itasktour.funbase.TaskBean;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.util.AnimationHelper;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.SkinResourceLoader;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.view.PopupUtils;
import cn.com.elnetor.app.itasktour.view.ThemeShowScrollView;
import cn.com.elnetor.app.itasktour.view.dialog.EquipNewDialog;
import cn.com.elnetor.app.itasktour.view.dialog.GrabTraceTaskDetailEquipDialog;
import cn.com.elnetor.app.itasktour.view.dialog.SyntheticEquipDialog;
import cn.com.elnetor.app.itasktour.view.dialog.SyntheticGrabTraceTaskDetailEquipDialog;
import cn.com.elnetor.app.itasktour.view.dialog.SyntheticTraceTaskDetailEquipDialog;
import cn.com.elnetor.app.itasktour.view.dialog.TraceTaskDetailEquipDialog;
import cn.com.elnetor.app.itasktour.view.game.listener.OnFragmentAppearListener;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.gson.Gson;
import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import config.AppConfig;

import com.lxj.xpopup.XPopup;

import app.net.HttpRequestHelper;
import app.net.ApiCallback;

/**
 * Create instances through newInstance: the constructor leaves taskManager and every bean null,
 * and almost every step handler dereferences tripBean, teamInfoBean, locationTaskBean or taskBean.
 */
public class PlotDialogFragment extends DialogFragment {

    /**
     * Also the tag under which jumpAlonePlot shows a follow-up plot on fragmentManager.
     */
    public static final String TAG = "PlotDialogFragment";
    /**
     * Step type names compared with Story.Storys.getType() in executeTask and createTaskView;
     * showNextTask matches the same values as literal strings.
     */
    private final String VIDEO = "VIDEO";
    private final String IMAGE = "IMAGE";
    private final String EQUIP = "EQUIP";
    private final String ASIDE = "ASIDE";
    private final String ALERT = "ALERT";
    private final String SCORE = "SCORE";
    private final String FLT = "FLT";
    private final String FTRIP = "FTRIP";

    /**
     * Set in onAttach and used to inflate step views, build the popups and dialogs, and read
     * resource strings for toasts.
     */
    private Context context;
    /**
     * Holds the story steps in play order; null only in an instance that newInstance did not
     * build.
     */
    private TaskManager taskManager;
    private FrameLayout taskContainer;
    private TripBean tripBean;
    private LocationTaskBean locationTaskBean;
    private TaskBean taskBean;
    private TeamInfoBean teamInfoBean;
    private OnFragmentAppearListener mFragmentAppearListener;
    /**
     * Chooses how the plot ends: 1 records it with recordTaskStoryGo, 2 dismisses and sends
     * checkTask. With any other value the end of the queue sends nothing.
     */
    private int appearMode;
    /**
     * Values 1, 2 and 3 pick the skin handling, the OnFragmentAppearListener keys, the host
     * activity whose proxy streams music, and the equip dialog classes; only 1 loads the skin
     * configuration.
     */
    private int tripStyle;
    /**
     * Sent with every step request; turned from null into "" before checkTask, and a value of "-1"
     * is sent with an empty storyId field.
     */
    private String storyId;
    /**
     * Item count from the last EQUIP step; checkEquipDialogShow shows dialogs when it is zero or
     * more and fetches the equip with getTeamEquip when it is negative.
     */
    private int equipNum;

    /**
     * When true, a finished plot goes on to post PlotFinishOrNoPlotEvent or fetch the next base
     * task after clientCheckTask.
     */
    private boolean isCorrectPlot;
    /**
     * Location id from the finishLocationTask reply, 0 until one arrives. Equal to
     * locationTaskBean's id, it makes the end-of-plot replies refresh the map and close the task
     * screens.
     */
    private long completeLocationId;

    /**
     * Carries the changeEquip reply's isHadChanged flag across the getTeamEquip request, so that
     * reply's popup can show it.
     */
    private boolean isHasChanged;
    /**
     * Manager on which jumpAlonePlot shows the next plot after this one dismisses itself.
     */
    private FragmentManager fragmentManager;

    //for image plot
    private SubsamplingScaleImageView imageView;
    private ImageView centerIv;
    private TextView continueBtn;
    private RelativeLayout continueRl;
    private TextView screenTextTv;
    private ThemeShowScrollView scrollView;
    private ImageView play_music;
    /**
     * Spins the music button while the step's music plays; the button's click handler pauses and
     * resumes it with the player.
     */
    private ObjectAnimator rotateAnimation;
    /**
     * Owned by the current image step: created by playMusic, released and set to null by
     * imageTaskComplete and onDestroy, so the lifecycle methods skip it once it is null.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Image and music addresses of the current IMAGE step; loadLargeImage derives the cache file
     * name from imageUrl.
     */
    private String imageUrl;
    private String imageBacMusicUrl;
    private RelativeLayout imageRl;
    private LinearLayout ll;
    private View bottomBacView;

    /**
     * Equips from the changeEquip reply; checkEquipDialogShow removes one per dialog until it is
     * empty and then advances the queue.
     */
    private List<MessageTeamBean.ActionBean> newEquipList;

    /**
     * Wraps storys in a new TaskManager and copies each input straight into a field; no arguments
     * Bundle is written.
     */
    public static PlotDialogFragment newInstance(List<Story.Storys> storys, TripBean tripBean, TeamInfoBean teamInfoBean,
                                                 LocationTaskBean locationTaskBean, TaskBean taskBean, String storyId,
                                                 int appearMode, int tripStyle, boolean isCorrectPlot,
                                                 OnFragmentAppearListener mFragmentAppearListener,
                                                 FragmentManager fragmentManager) {
        PlotDialogFragment plotDialogFragment = new PlotDialogFragment();
        plotDialogFragment.taskManager = new TaskManager(storys);
        plotDialogFragment.tripBean = tripBean;
        plotDialogFragment.teamInfoBean = teamInfoBean;
        plotDialogFragment.locationTaskBean = locationTaskBean;
        plotDialogFragment.taskBean = taskBean;
        plotDialogFragment.storyId = storyId;
        plotDialogFragment.appearMode = appearMode;
        plotDialogFragment.tripStyle = tripStyle;
        plotDialogFragment.isCorrectPlot = isCorrectPlot;
        plotDialogFragment.mFragmentAppearListener = mFragmentAppearListener;
        plotDialogFragment.fragmentManager = fragmentManager;
        return plotDialogFragment;
    }

    /**
     * Clears the window background again once the dialog exists, matching onCreateDialog, so the
     * step layouts show over the screen without the theme's background.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Pauses the step's music when the fragment leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Starts any held player that is not playing, including one the user paused with the music
     * button, since only isPlaying is checked.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Rebuilt by the system after the activity was recreated, the fragment holds none of the
        // inputs newInstance set (nothing is in the arguments), so it closes; the story is not
        // recorded as played and can be started again.
        if (taskManager == null) {
            dismiss();
            return;
        }
        // taskContainer was set in onCreateView, so the first step can be inflated into it now.
        showNextTask();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * setCancelable(false) keeps back presses and outside touches from closing the dialog, leaving
     * dismissal to the step flow; the EventBus registration lets taskDialogDismiss receive video
     * completion and is undone in onDestroy.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
        setCancelable(false);
        EventBus.getDefault().register(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    /**
     * taskContainer holds exactly one step view at a time; imageTask looks up its widgets inside
     * it.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_plot_dialog, container, false);
        taskContainer = view.findViewById(R.id.task_container);
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Advances the queue by one step, or ends the plot when no step is left. Steps that finish
     * call back here, so it runs once per step for the life of the dialog.
     */
    private void showNextTask() {
        if (taskManager.hasNextTask()) {
            // Clears the previous step's view before the next is added, so findViewById in
            // imageTask finds only the current step's widgets.
            taskContainer.removeAllViews();
            Story.Storys nextStory = taskManager.getNextStory();
            switch (nextStory.getType()) {
                // Aside and equip content appears in separate dialogs, so the container is dimmed
                // to 0.6 behind them.
                case "ASIDE":
                case "EQUIP":
                    taskContainer.setAlpha(0.6f);
                    break;
                // A SCORE step is skipped on time-race trips and TRACE trips by recursing to the
                // following step; nothing is added for it and the alpha is left unchanged.
                case "SCORE":
                    if (tripBean.isTimeRace() || tripBean.getAttribute().equals("TRACE")) {
                        showNextTask();
                        return;
                    }
                    break;
                // Copies the video step's settings into a CoverConfig saved in the "themeShow"
                // MMKV store before executeTask starts PlotVideoActivity; SCORE and VIDEO leave
                // the alpha at its previous value, for example 0.6 after an ASIDE step.
                case "VIDEO":
                    MMKV myKv = MMKV.mmkvWithID("themeShow");
                    CoverConfig coverConfig = new CoverConfig();
                    coverConfig.setCoverVideo(nextStory.getVideo());
                    coverConfig.setJumpOverType(nextStory.getOverType());
                    coverConfig.setScreenText(nextStory.getScreenText());
                    coverConfig.setScreenBtnText(nextStory.getScreenBtnText());
                    coverConfig.setVideoShowType(nextStory.getShowType());
                    coverConfig.setVideoReplay(nextStory.getCanReplay());
                    coverConfig.setVideoProcessBar(nextStory.getCanProcessBar());
                    coverConfig.setCoverSkip(nextStory.getCanSkip());
                    myKv.encode("themeShow", coverConfig);
                    // Stores false for tripStyle 1 and true for any other style, such as 2 or 3.
                    MMKV.mmkvWithID("themeShow").encode("themeIsTrace", tripStyle == 1 ? false : true);
                    break;
                // IMAGE, ALERT, FLT, FTRIP and any other type reset the container to full opacity.
                default:
                    taskContainer.setAlpha(1.0f);
            }
            // The view is inflated with taskContainer only for layout parameters and is attached
            // by addView.
            View view = createTaskView(nextStory.getType());
            taskContainer.addView(view);
            // Runs after addView because imageTask and the ALERT post rely on the step view
            // already sitting in taskContainer.
            executeTask(nextStory);
        } else {
            // The reply is handled in the listener's recordTaskStoryGo branch, which decides
            // whether the dialog closes.
            if (appearMode == 1) {
                //记录点位剧情已播放完毕
                HttpRequestHelper.getInstance().recordTaskStoryGo(tripBean.getId(),
                        teamInfoBean.getId(),
                        tripBean.getMyTripModelId(),
                        locationTaskBean.getId(),
                        taskBean.getId(),
                        storyId,
                        1,
                        listener);
            } else if (appearMode == 2) {
                // Dismisses first, then submits the plot as a correct answer with score 0; the
                // reply arrives in the shared listener.
                dismiss();
                JSONObject jsonObject = new JSONObject();
                try {
                    // Example: a null storyId is sent as an empty answer and empty storyId; "-1"
                    // is sent as answer "-1" with an empty storyId field.
                    storyId = storyId == null ? "" : storyId;
                    jsonObject.put("answer", storyId);
                    jsonObject.put("taskId", taskBean.getId());
                    jsonObject.put("teamId", teamInfoBean.getId());
                    jsonObject.put("tripId", tripBean.getId());
                    jsonObject.put("taskStatus", "CORRECT");
                    jsonObject.put("score", 0);
                    jsonObject.put("storyId", storyId.equals("-1") ? "" : storyId);
                    HttpRequestHelper.getInstance().checkTask(tripBean, teamInfoBean, jsonObject, listener);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts the action for one step. UI steps end through their own controls; EQUIP, SCORE, FLT
     * and FTRIP send a request and continue from the reply in listener.
     */
    private void executeTask(Story.Storys storys) {
        switch (storys.getType()) {
            case VIDEO:
                // Trip and team go through AppConfig and the step through the intent; the queue
                // moves on only when a PlotVideoCompleteEvent reaches taskDialogDismiss.
                Intent intent = new Intent(context, PlotVideoActivity.class);
                AppConfig.getInstance().put("bundle.trip", tripBean);
                AppConfig.getInstance().put("bundle.my.team", teamInfoBean);
                intent.putExtra("story", storys);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.plot_alpha_in, R.anim.plot_alpha_out);
                break;
            case IMAGE:
                imageTask(storys);
                break;
            case ALERT:
                // Posted so the popup is built on a later main-thread pass, after the step view is
                // attached; both its buttons call showNextTask.
                taskContainer.post(() -> showContentBtn(context, tripStyle, "", storys.getContent(),
                        true, "", "", 165, 68));
                break;
            case ASIDE:
                // Each entry's avatar and voice paths are resolved through
                // CommonUtil.getImagePath; a step with no entries moves straight to the next step.
                List<Story.Storys.Info> infos = storys.getInfo();
                if (infos != null && infos.size() > 0) {
                    List<AsideInfo> asideInfos = new ArrayList<>();
                    for (int i = 0; i < infos.size(); i++) {
                        Story.Storys.Info info = infos.get(i);
                        AsideInfo asideInfo = new AsideInfo(info.getName(),
                                CommonUtil.getImagePath(info.getAvatar(), null, -1),
                                info.getContent(), CommonUtil.getImagePath(info.getVoiceUrl(), null, -1));
                        asideInfos.add(asideInfo);
                    }
                    // The aside dialog opens 50 ms later, and closing it advances the queue; the
                    // listener set after show still fires on that later close.
                    taskContainer.postDelayed(() -> {
                        PlotAsideDialog asideDialog = new PlotAsideDialog(context,
                                tripBean == null ? 0 : tripBean.getMyTripModelId(), tripStyle);
                        asideDialog.setCancelable(false);
                        asideDialog.setCanceledOnTouchOutside(false);
                        asideDialog.setAsideData(asideInfos);
                        asideDialog.show();
                        asideDialog.setOnDismissListener(dialogInterface -> showNextTask());
                    }, 50);
                } else {
                    showNextTask();
                }
                break;
            case EQUIP:
                // Saved for checkEquipDialogShow and for the getTeamEquip popup that may follow
                // the changeEquip reply.
                equipNum = storys.getNums();
                HttpRequestHelper.getInstance().changeEquip(tripBean.getId(),
                        teamInfoBean.getId(),
                        tripBean.getMyTripModelId(),
                        locationTaskBean.getId(),
                        taskBean.getId(),
                        storyId,
                        storys.getSid(),
                        String.valueOf(storys.getEquipId()),
                        storys.getNums(),
                        storys.getChance(),
                        listener);
                break;
            case SCORE:
                // The reply shows the score popup and advances the queue 2 s later.
                HttpRequestHelper.getInstance().changeScore(tripBean.getId(),
                        teamInfoBean.getId(),
                        tripBean.getMyTripModelId(),
                        locationTaskBean.getId(),
                        taskBean.getId(),
                        storyId,
                        storys.getSid(),
                        storys.getScore(),
                        listener);
                break;
            case FLT:
                // The location id is sent twice, the second time as the location the step
                // finishes; the reply stores the finished id in completeLocationId.
                HttpRequestHelper.getInstance().finishLocationTask(tripBean.getId(),
                        teamInfoBean.getId(),
                        tripBean.getMyTripModelId(),
                        locationTaskBean.getId(),
                        taskBean.getId(),
                        storyId,
                        storys.getSid(),
                        locationTaskBean.getId(),
                        listener);
                break;
            case FTRIP:
                // A successful reply marks the trip finished and dismisses the dialog without
                // running any later steps.
                HttpRequestHelper.getInstance().finishStoryTrip(tripBean.getId(),
                        teamInfoBean.getId(),
                        tripBean.getMyTripModelId(),
                        locationTaskBean.getId(),
                        taskBean.getId(),
                        storyId,
                        storys.getSid(),
                        listener);
                break;
            default:
                break;
        }

    }

    /**
     * IMAGE gets the image layout and every other known type gets the empty placeholder; an
     * unrecognised type yields null.
     */
    private View createTaskView(String taskType) {
        switch (taskType) {
            case VIDEO:
            case FTRIP:
            case FLT:
            case EQUIP:
            case ASIDE:
            case ALERT:
            case SCORE:
                View view = LayoutInflater.from(context).inflate(R.layout.fragment_plot_empty_dialog,
                        taskContainer, false);
                return view;
            case IMAGE:
                View view1 = LayoutInflater.from(context).inflate(R.layout.fragment_plot_image,
                        taskContainer, false);
                return view1;
            default:
                return null;
        }
    }

    /**
     * Builds the image step: binds its widgets, fades the image area in over 1000 ms, wires the
     * end controls for the step's overType, then loads the image or skips the step.
     */
    private void imageTask(Story.Storys storys) {
        imageRl = (RelativeLayout) taskContainer.findViewById(R.id.imageRl);
        bottomBacView = taskContainer.findViewById(R.id.bottomBacView);
        Animation imageRlAnimation = AnimationHelper.createFadeAnimation(0, 1, 1000);
        imageRl.startAnimation(imageRlAnimation);
        continueRl = (RelativeLayout) taskContainer.findViewById(R.id.continueRl);
        scrollView = (ThemeShowScrollView) taskContainer.findViewById(R.id.scrollView);
        // The callback reads screenTextTv and ll, which are bound a few lines below; that works
        // because it runs only on a later scroll. On reaching the end, overType 1 reveals the
        // tap-to-continue text and overType 2 swaps the bottom shade for the continue button; the
        // visibility checks make each fade run once.
        scrollView.setOnScrollChangeListener(new ThemeShowScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollToEnd() {
                if (storys.getOverType() == 1) {
                    if (screenTextTv.getVisibility() != View.VISIBLE) {
                        Animation animation = AnimationHelper.createFadeAnimation(0, 1, 1000);
                        screenTextTv.startAnimation(animation);
                        screenTextTv.setVisibility(View.VISIBLE);
                        ll.clearAnimation();
                        ll.setVisibility(View.GONE);
                    }
                } else if (storys.getOverType() == 2) {
                    if (bottomBacView.getVisibility() == View.VISIBLE) {
                        Animation animation = AnimationHelper.createFadeAnimation(1, 0, 1000);
                        bottomBacView.startAnimation(animation);
                        bottomBacView.setVisibility(View.GONE);
                    }
                    if (continueRl.getVisibility() != View.VISIBLE) {
                        Animation animation = AnimationHelper.createFadeAnimation(0, 1, 1000);
                        continueRl.startAnimation(animation);
                        continueRl.setVisibility(View.VISIBLE);
                        ll.clearAnimation();
                        ll.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onScrollToStart() {

            }
        });
        imageView = (SubsamplingScaleImageView) taskContainer.findViewById(R.id.imageView);
        centerIv = (ImageView) taskContainer.findViewById(R.id.centerIv);
        ll = (LinearLayout) taskContainer.findViewById(R.id.ll);
        continueBtn = (TextView) taskContainer.findViewById(R.id.continueBtn);
        screenTextTv = (TextView) taskContainer.findViewById(R.id.screenTextTv);
        play_music = (ImageView) taskContainer.findViewById(R.id.play_music);
        // Skinned trips take the continue button background and the text style of both end
        // controls from the skin configuration.
        if (tripStyle == 1) {
            SkinBean skinBean = SkinResourceLoader.loadSkinConfig();
            SkinResourceLoader.setSkinBackground(continueRl, skinBean.getCutoffPlotUi().getImageBtnPath());
            SkinResourceLoader.applySkinText(continueBtn, skinBean.getCutoffPlotUi().getTextType(), skinBean.getCutoffPlotUi().getTextColor());
            SkinResourceLoader.applySkinText(screenTextTv, skinBean.getCutoffPlotUi().getTextType(), skinBean.getCutoffPlotUi().getTextColor());
        }
        // Toggles the music and its spinning icon together; before playMusic has run there is no
        // player and a tap does nothing.
        play_music.setOnClickListener(v -> {
            try {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        if (rotateAnimation != null) {
                            rotateAnimation.pause();
                        }
                    } else {
                        mediaPlayer.start();
                        if (rotateAnimation != null) {
                            rotateAnimation.resume();
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        // overType 2 ends the step through this button.
        continueRl.setOnClickListener(view -> imageTaskComplete());
        imageUrl = storys.getImg();
        imageBacMusicUrl = storys.getAudio();
        // A null image, the text "null" or an empty string ends the step at once, so the queue
        // moves on without showing anything.
        if (imageUrl != null && !"null".equals(imageUrl)) {
            if ("".equals(imageUrl)) {
                imageTaskComplete();
            } else {
                imageRl.setVisibility(View.VISIBLE);
                // The music button shows only for a non-empty audio address that is not "null" and
                // differs from one fixed URL string.
                if (imageBacMusicUrl != null && !"".equals(imageBacMusicUrl) && !"null".equals(imageBacMusicUrl) && !imageBacMusicUrl.equals("https://image.plotstory.example/")) {
                    play_music.setVisibility(View.VISIBLE);
                } else {
                    play_music.setVisibility(View.GONE);
                }
                loadLargeImage(storys, imageBacMusicUrl, imageUrl);
                // With overType 1 a tap on the image ends the step, but only after the end text
                // has been revealed.
                imageView.setOnClickListener(view -> {
                    if (storys.getOverType() == 1) {
                        if (screenTextTv.getVisibility() == View.VISIBLE) {
                            imageTaskComplete();
                        }
                    }
                });
            }
        } else {
            imageTaskComplete();
        }
    }

    /**
     * Stops and releases the step's music before advancing, so it does not carry into the next
     * step; clearing the field keeps onPause, onResume and onDestroy off the released player.
     */
    private void imageTaskComplete() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        showNextTask();
    }

    /**
     * Delivered on the main thread; each event advances the queue by one step in every
     * PlotDialogFragment registered at that moment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void taskDialogDismiss(PlotVideoCompleteEvent event) {
        showNextTask();
    }

    /**
     * One callback serves every request made here, and replies are told apart by URL prefix. A new
     * endpoint needs its own branch or its reply is ignored. A request that fails, or cannot be
     * sent for lack of network, closes the dialog as a non-zero recordTaskStoryGo code does, so the
     * story is not recorded as played.
     */
    private final ApiCallback listener = new ApiCallback() {
        @Override
        public void onSuccess(String response, String url, int statusCode) {
            // A non-zero code closes the dialog, and a status other than 1 leaves it open and does
            // nothing more; otherwise the dialog closes before the follow-up below.
            if (url.startsWith("api/mobile/story/recordTaskStoryGo")) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    if (code != 0) {
                        dismiss();
                        return;
                    }
                    int status = jsonObject.optInt("status");
                    if (status != 1) {
                        return;
                    }
                    dismiss();
                    if (appearMode == 1) {
                        // The plot finished this very location: the map refreshes and the detail
                        // screen for the trip style closes; with contentMode 1 the task list also
                        // closes 500 ms later.
                        if (completeLocationId != 0 && completeLocationId == locationTaskBean.getId()) {
                            if (mFragmentAppearListener != null) {
                                mFragmentAppearListener.requestMapRefresh();
                            }
                            if (mFragmentAppearListener != null) {
                                if (locationTaskBean.getContentMode() == 1) {
                                    new Handler().postDelayed(() -> {
                                        if (tripStyle == 1) {
                                            mFragmentAppearListener.requestDisappear("task_list", false);
                                        } else if (tripStyle == 2) {
                                            mFragmentAppearListener.requestDisappear("trace_task_list", false);
                                        } else if (tripStyle == 3) {
                                            mFragmentAppearListener.requestDisappear("grab_trace_task_list", false);
                                        }
                                    }, 500);
                                }
                                if (tripStyle == 1) {
                                    mFragmentAppearListener.requestDisappear("task_detail", true);
                                } else if (tripStyle == 2) {
                                    mFragmentAppearListener.requestDisappear("task_trace_detail", true);
                                } else if (tripStyle == 3) {
                                    mFragmentAppearListener.requestDisappear("grab_task_trace_detail", true);
                                }
                            }
                        } else {
                            // A task whose status is "ingore" or "finish" reports the end with
                            // event 1; a map refresh follows 500 ms later only when finishedCons
                            // is non-empty, the trip has getLtWipNotLimit and the trigger mode is
                            // 1 or 2.
                            if ("ingore".equalsIgnoreCase(taskBean.status) || "finish".equalsIgnoreCase(taskBean.status)) {
                                EventBus.getDefault().post(new PlotFinishOrNoPlotEvent(1));
                                if (jsonObject.has("finishedCons")) {
                                    JSONArray jsonArray = jsonObject.optJSONArray("finishedCons");
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        if (tripBean != null && tripBean.getLtWipNotLimit() && locationTaskBean != null) {
                                            int triggerMode = locationTaskBean.getTriggerMode();
                                            if (triggerMode == 2 || triggerMode == 1) {
                                                new Handler().postDelayed(() -> mFragmentAppearListener.requestMapRefresh(), 500);
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Any other task status reports the end only for a correct plot.
                                if (isCorrectPlot) {
                                    EventBus.getDefault().post(new PlotFinishOrNoPlotEvent(1));
                                }
                            }
                        }
                    } else if (appearMode == 2) {
                        // Builds the same checkTask body as the end of the queue in showNextTask.
                        JSONObject jsonObject2 = new JSONObject();
                        try {
                            storyId = storyId == null ? "" : storyId;
                            jsonObject2.put("answer", storyId);
                            jsonObject2.put("taskId", taskBean.getId());
                            jsonObject2.put("teamId", teamInfoBean.getId());
                            jsonObject2.put("tripId", tripBean.getId());
                            jsonObject2.put("taskStatus", "CORRECT");
                            jsonObject2.put("score", 0);
                            jsonObject2.put("storyId", storyId.equals("-1") ? "" : storyId);
                            HttpRequestHelper.getInstance().checkTask(tripBean, teamInfoBean, jsonObject2, listener);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (url.startsWith("api/mobile/story/changeEquip")) {
                try {
                    // The list is replaced on every changeEquip reply, so leftovers from an
                    // earlier EQUIP step are dropped.
                    newEquipList = new ArrayList<>();
                    JSONObject jsonObject = new JSONObject(response);
                    // A reply without isHadChanged counts as false.
                    boolean isHasChange = jsonObject.optBoolean("isHadChanged", false);
                    JSONArray jsonArray = jsonObject.optJSONArray("equips");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                            if (jsonObject1 != null) {
                                MessageTeamBean.ActionBean actionBean = TasktourApplication.getGson().fromJson(jsonObject1.toString(), MessageTeamBean.ActionBean.class);
                                newEquipList.add(actionBean);
                            }
                        }
                    }
                    // View.post runs checkEquipDialogShow on the main thread, where the dialogs
                    // can be shown.
                    taskContainer.post(() -> checkEquipDialogShow(isHasChange));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (url.startsWith("api/mobile/story/changeScore")) {
                // Only code 0 shows the popup and advances; the popup dismisses itself after 2000
                // ms and then runs showNextTask.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    int score = jsonObject.optInt("score");
                    if (code == 0) {
                        // This local shadows the field of the same name, so the field keeps its
                        // value from the last changeEquip reply.
                        boolean isHasChanged = jsonObject.optBoolean("isHadChanged");
                        new XPopup.Builder(context)
                                .isDestroyOnDismiss(true)
                                .isCenterHorizontal(true)
                                .dismissOnBackPressed(false)
                                .dismissOnTouchOutside(false)
                                .customAnimator(new PopupAnimator() {
                                    @Override
                                    public void initAnimator() {
                                        // Offsets are measured from half of ScreenUtils.getScreenHeight(): the popup
                                        // starts 200 px above that line, rests 400 above and
                                        // leaves toward 500 above. With ScreenUtils.getScreenHeight() at 2000 it enters
                                        // at 800, rests at 600 and exits toward 500.
                                        targetView.setTranslationY(ScreenUtils.getScreenHeight() / 2.0f - 200);
                                        targetView.setAlpha(0f);
                                    }

                                    @Override
                                    public void animateShow() {
                                        targetView.animate().translationY(ScreenUtils.getScreenHeight() / 2.0f - 400).alpha(1f)
                                                .setInterpolator(new FastOutSlowInInterpolator())
                                                .setDuration(400)
                                                .start();
                                    }

                                    @Override
                                    public void animateDismiss() {
                                        targetView.animate().translationY(ScreenUtils.getScreenHeight() / 2.0f - 500).alpha(0f)
                                                .setInterpolator(new FastOutSlowInInterpolator())
                                                .setDuration(200)
                                                .start();
                                    }
                                })
                                .asCustom(new PlotMsgPopup(context, tripStyle, 1, score, 0,
                                        tripBean.getTripConfigBean().getScoreIcon(), isHasChanged))
                                .show()
                                .delayDismissWith(2000, () -> {
                                    showNextTask();
                                });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (url.startsWith("api/mobile/story/finishLocationTask")) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    if (code == 0) {
                        // Stores the finished location before advancing, so the end-of-plot
                        // replies can compare it with locationTaskBean's id.
                        completeLocationId = jsonObject.optLong("finishLtId");
                        showNextTask();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (url.startsWith("api/mobile/story/finishTrip")) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    // Marks the trip finished and requests the trip end dialog; the dialog closes
                    // and the remaining steps never run.
                    if (code == 0) {
                        tripBean.setFinish(true);
                        mFragmentAppearListener.requestAppear("view_trip_end_dialog", true, false,
                                10000);
                        dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (url.startsWith("api/mobile/base-tasks/next")) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int errorCode = jsonObject.optInt("code");
                    if (errorCode == 0) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data != null) {
                            // Re-stores the AR model fields as strings so Gson reads them as text
                            // whatever their JSON type; for example an object value {"a":1}
                            // becomes the string {"a":1}.
                            if (data.has("arModel")) {
                                data.put("arModel", data.optString("arModel"));
                            }
                            if (data.has("newARModel")) {
                                data.put("newARModel", data.optString("newARModel"));
                            }
                            Gson gson = TasktourApplication.getGson();
                            TaskBean taskBean1 = gson.fromJson(data.toString(), TaskBean.class);
                            // The next task is marked unlocked; a STORY task closes this dialog
                            // and opens its own plot, and any other type opens the detail screen
                            // for the trip style.
                            taskBean1.setStatus("unlock");
                            if ("STORY".equals(taskBean1.type)) {
                                dismiss();
                                jumpAlonePlot(taskBean1);
                            } else {
                                if (mFragmentAppearListener != null) {
                                    if (tripStyle == 1) {
                                        mFragmentAppearListener.requestAppear("task_detail", false, true, taskBean1);
                                    } else if (tripStyle == 2) {
                                        mFragmentAppearListener.requestAppear("task_trace_detail", false, true, taskBean1);
                                    } else if (tripStyle == 3) {
                                        mFragmentAppearListener.requestAppear("grab_task_trace_detail", false, true, taskBean1);
                                    }
                                }
                            }
                        } else {
                            HttpRequestHelper.getInstance().getLocationTaskScore(tripBean, teamInfoBean,
                                    locationTaskBean.getId(), listener);
                        }

                    } else if (errorCode == 10000 || errorCode == 10003) {
                        HttpRequestHelper.getInstance().getLocationTaskScore(tripBean, teamInfoBean,
                                locationTaskBean.getId(), listener);
                    } else if (errorCode == 10005) {
                        dismiss();
                        new Handler().postDelayed(() -> mFragmentAppearListener.requestMapRefresh(), 100);
                    } else {
                        ToastUtil.show(jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (url.startsWith("api/mobile/location-tasks/getLocationTaskScore")) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // This reply's status is read from "errorCode" rather than "code"; 0 closes
                    // the dialog and refreshes the map.
                    int errorCode = jsonObject.optInt("errorCode");
                    if (errorCode == 0) {
                        dismiss();
                        if (mFragmentAppearListener != null) {
                            mFragmentAppearListener.requestMapRefresh();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (url.startsWith("api/mobile/team-equips/getTeamEquip")) {
                // The raw response is parsed straight into EquipBean; the popup shows equipNum
                // with the equip's icon and cover, closes after 2000 ms and then advances the
                // queue.
                EquipBean equipBean = TasktourApplication.getGson().fromJson(response, EquipBean.class);
                new XPopup.Builder(context).isDestroyOnDismiss(true).isCenterHorizontal(true).dismissOnBackPressed(false).dismissOnTouchOutside(false).customAnimator(new PopupAnimator() {
                    @Override
                    public void initAnimator() {
                        // Same offsets as the score popup's animator.
                        targetView.setTranslationY(ScreenUtils.getScreenHeight() / 2.0f - 200);
                        targetView.setAlpha(0f);
                    }

                    @Override
                    public void animateShow() {
                        targetView.animate().translationY(ScreenUtils.getScreenHeight() / 2.0f - 400).alpha(1f).setInterpolator(new FastOutSlowInInterpolator()).setDuration(400).start();
                    }

                    @Override
                    public void animateDismiss() {
                        targetView.animate().translationY(ScreenUtils.getScreenHeight() / 2.0f - 500).alpha(0f).setInterpolator(new FastOutSlowInInterpolator()).setDuration(200).start();
                    }
                }).asCustom(new PlotMsgPopup(context, tripStyle, 2, equipNum,
                        equipBean.getEquipIcon(equipBean.getIntType()),
                        CommonUtil.getImagePath(equipBean.getCoverImg(), null, -1), isHasChanged)).show().delayDismissWith(2000, () -> showNextTask());
            } else if (url.startsWith("api/mobile/base-tasks/clientCheckTask")) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The task status is updated from taskResult first; a parse failure is printed
                    // and the checks below still run.
                    String taskResult = jsonObject.optString("taskResult");
                    if ("overswer".equalsIgnoreCase(taskResult) || "finish".equalsIgnoreCase(taskResult)) {
                        taskBean.setStatus("finish");
                    } else if ("ingore".equalsIgnoreCase(taskResult)) {
                        taskBean.setStatus("ingore");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Same closing sequence as the recordTaskStoryGo branch when this plot finished
                // its own location.
                if (completeLocationId != 0 && completeLocationId == locationTaskBean.getId()) {
                    if (mFragmentAppearListener != null) {
                        mFragmentAppearListener.requestMapRefresh();
                    }
                    if (mFragmentAppearListener != null) {
                        if (locationTaskBean.getContentMode() == 1) {
                            new Handler().postDelayed(() -> {
                                if (tripStyle == 1) {
                                    mFragmentAppearListener.requestDisappear("task_list", false);
                                } else if (tripStyle == 2) {
                                    mFragmentAppearListener.requestDisappear("trace_task_list", false);
                                } else if (tripStyle == 3) {
                                    mFragmentAppearListener.requestDisappear("grab_trace_task_list", false);
                                }
                            }, 500);
                        }
                        if (tripStyle == 1) {
                            mFragmentAppearListener.requestDisappear("task_detail", true);
                        } else if (tripStyle == 2) {
                            mFragmentAppearListener.requestDisappear("task_trace_detail", true);
                        } else if (tripStyle == 3) {
                            mFragmentAppearListener.requestDisappear("grab_task_trace_detail", true);
                        }
                    }
                } else {
                    // Only a correct plot continues: a pre-task just refreshes the map,
                    // contentMode 0 or 1 closes the dialog and posts event 2, and contentMode 2 or
                    // 3 asks for the next base task.
                    if (isCorrectPlot) {
                        if (taskBean.getIsPreTask()) {
                            mFragmentAppearListener.requestMapRefresh();
                            return;
                        }
                        if (locationTaskBean != null) {
                            int contentMode = locationTaskBean.getContentMode();
                            if (contentMode == 0 || contentMode == 1) {
                                dismiss();
                                EventBus.getDefault().post(new PlotFinishOrNoPlotEvent(2));
                            } else if (contentMode == 2 || contentMode == 3) {
                                if (tripBean == null || teamInfoBean == null) {
                                    ToastUtil.show("获取线路信息失败，请返回重试");
                                    return;
                                }
                                HttpRequestHelper.getInstance()
                                        .getNextBaseTask(tripBean, locationTaskBean.getId(), teamInfoBean, listener);
                            }
                        } else {
                            ToastUtil.show("获取点位信息错误，请返回重试");
                        }
                    }
                }
            }
        }

        @Override
        public void onRequest(String url, boolean sent, boolean showErrorMsg) {
            // Not sent for lack of network: no answer will come.
            if (!sent) {
                ToastUtil.show(context.getString(R.string.network_error));
                dismissAllowingStateLoss();
            }
        }

        @Override
        public void onBadNetwork(String url) {
            // No answer yet after 15 s; the request's own timeout ends in onError.
            ToastUtil.show(context.getString(R.string.network_bad));
        }

        @Override
        public void onError(String response, String url, int id) {
            // The helper has already shown the error message. The answer may come while the
            // screen is stopped, so the state may already be saved.
            dismissAllowingStateLoss();
        }
    };

    /**
     * Opens the first arrival group of the task's storyInfo as a fresh plot with appearMode 2,
     * this plot's tripStyle and isCorrectPlot true. With no groups nothing opens, and the current
     * dialog has already been dismissed by the caller.
     */
    private void jumpAlonePlot(TaskBean taskBean) {
        String storyInfo = taskBean.getStoryInfo();
        // storyInfo is parsed with a new Gson rather than the application's instance.
        PlotBean plotBean = new Gson().fromJson(storyInfo, PlotBean.class);
        List<PlotBean.Ra> arriveStoryGroups = plotBean.getRa();
        if (arriveStoryGroups != null && arriveStoryGroups.size() > 0) {
            List<Story.Storys> storys = arriveStoryGroups.get(0).getStorys();
            String storyId = arriveStoryGroups.get(0).getStoryId();
            PlotDialogFragment plotDialogFragment = PlotDialogFragment.newInstance(storys, tripBean, teamInfoBean, locationTaskBean, taskBean, storyId,
                    2, tripStyle, true, mFragmentAppearListener, fragmentManager);
            // show is posted through a Handler on the current thread's looper, so it runs after
            // the caller's dismiss has returned.
            new Handler().post(() -> plotDialogFragment.show(fragmentManager, TAG));
        }
    }


    /**
     * Shows the changeEquip equips one after another: the cancel listener of each dialog calls
     * this method again, and once the list is empty the queue advances. Example: three equips with
     * equipNum 2 show three dialogs in turn, then showNextTask runs. A null entry stops here
     * without advancing.
     */
    private void checkEquipDialogShow(boolean isHasChange) {
        if (newEquipList != null && newEquipList.size() > 0) {
            MessageTeamBean.ActionBean actionBean = newEquipList.remove(0);//一个一个消耗
            if (actionBean == null) {
                return;
            }
            if (equipNum >= 0) {
                // Each trip style has its own pair of dialogs; an equip with a non-zero compoundid
                // gets the synthetic dialog with count 1, otherwise the plain one with equipNum.
                // Only the tripStyle 1 dialogs are made non-cancellable here.
                if (tripStyle == 1) {
                    if (actionBean.compoundid != 0) {
                        SyntheticEquipDialog newEquipDialog = new SyntheticEquipDialog(context, 1, isHasChange);
                        newEquipDialog.setTripAndTeam(tripBean, teamInfoBean);
                        newEquipDialog.setCancelable(false);
                        newEquipDialog.setOnCancelListener(dialogInterface -> {
                            checkEquipDialogShow(isHasChange);
                        });
                        newEquipDialog.setData(actionBean);
                        newEquipDialog.show();
                    } else {
                        EquipNewDialog newEquipDialog = new EquipNewDialog(context, equipNum, isHasChange);
                        newEquipDialog.setTripAndTeam(tripBean, teamInfoBean);
                        newEquipDialog.setCancelable(false);
                        newEquipDialog.setOnCancelListener(dialogInterface -> {
                            checkEquipDialogShow(isHasChange);
                        });
                        newEquipDialog.setData(actionBean);
                        newEquipDialog.show();
                    }
                } else if (tripStyle == 2) {
                    if (actionBean.compoundid != 0) {
                        SyntheticTraceTaskDetailEquipDialog newEquipDialog = new SyntheticTraceTaskDetailEquipDialog(context, 1, isHasChange);
                        newEquipDialog.setTripAndTeam(tripBean, teamInfoBean);
                        newEquipDialog.setOnCancelListener(dialogInterface -> {
                            checkEquipDialogShow(isHasChange);
                        });
                        newEquipDialog.setData(actionBean);
                        newEquipDialog.show();
                    } else {
                        TraceTaskDetailEquipDialog newEquipDialog = new TraceTaskDetailEquipDialog(context, equipNum, isHasChange);
                        newEquipDialog.setTripAndTeam(tripBean, teamInfoBean);
                        newEquipDialog.setOnCancelListener(dialogInterface -> {
                            checkEquipDialogShow(isHasChange);
                        });
                        newEquipDialog.setData(actionBean);
                        newEquipDialog.show();
                    }
                } else if (tripStyle == 3) {
                    if (actionBean.compoundid != 0) {
                        SyntheticGrabTraceTaskDetailEquipDialog newEquipDialog = new SyntheticGrabTraceTaskDetailEquipDialog(context, 1, isHasChange);
                        newEquipDialog.setTripAndTeam(tripBean, teamInfoBean);
                        newEquipDialog.setOnCancelListener(dialogInterface -> {
                            checkEquipDialogShow(isHasChange);
                        });
                        newEquipDialog.setData(actionBean);
                        newEquipDialog.show();
                    } else {
                        GrabTraceTaskDetailEquipDialog newEquipDialog = new GrabTraceTaskDetailEquipDialog(context, equipNum, isHasChange);
                        newEquipDialog.setTripAndTeam(tripBean, teamInfoBean);
                        newEquipDialog.setOnCancelListener(dialogInterface -> {
                            checkEquipDialogShow(isHasChange);
                        });
                        newEquipDialog.setData(actionBean);
                        newEquipDialog.show();
                    }
                }
            } else {
                // Picks the equip to fetch: the first of getids, else compoundid. Example: getids
                // [15, 16] gives 15; empty getids with compoundid 7 gives 7; with neither, no
                // request is sent.
                long id = 0L;
                if (actionBean.getids == null || actionBean.getids.size() == 0) {
                    if (actionBean.compoundid != 0) {
                        id = actionBean.compoundid;
                    }
                } else {
                    id = actionBean.getids.get(0).longValue();
                }
                if (id != 0L) {
                    // Saved in the field so the getTeamEquip reply can pass the flag to its popup.
                    isHasChanged = isHasChange;
                    HttpRequestHelper.getInstance().getTeamEquip(tripBean, teamInfoBean, id, listener);
                }
            }

        } else {
            showNextTask();
        }
    }

    /**
     * After the queue has ended, a storyId that was null reads as "".
     */
    public String getStoryId() {
        return storyId;
    }


    /**
     * Releases any remaining player and undoes the onCreate registration; an instance closed at
     * once in onViewCreated also passes through here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shows a downloaded or cached image for the step and then starts its music. showType 1
     * scrolls a full-width image; showType 2 fits it in the centre.
     */
    private void loadImage(Story.Storys storys, File file, String musicUrl) {
        if (storys.getShowType() == 1) {
            imageView.setVisibility(View.VISIBLE);
            centerIv.setVisibility(View.GONE);
            // Decodes the whole file twice, once for width and once for height.
            int imageW = BitmapFactory.decodeFile(file.getAbsolutePath()).getWidth();
            int imageH = BitmapFactory.decodeFile(file.getAbsolutePath()).getHeight();
            int height = ScreenUtils.getScreenHeight();
            int width = ScreenUtils.getScreenWidth();
            // Fixing min and max scale to screen width over image width pins the image to the
            // screen width. Example: a 540x1500 image on a 1080x2000 screen scales by 2.0 to 3000
            // px tall, above 2000, so the shade and floating hint show and the end control waits
            // for scrolling; a 540x800 image reaches only 1600 and shows its end control at once.
            float scale = width * 1.0f / imageW;
            imageView.setMinScale(scale);
            imageView.setMaxScale(scale);
            imageView.setMinimumScaleType(4);
            imageView.setImage(ImageSource.uri(Uri.fromFile(file)));
            imageView.setMinimumWidth(width);
            Animation bottomBacAnimation = AnimationHelper.createFadeAnimation(0, 1, 1000);
            if (imageH * scale > height) {
                bottomBacView.startAnimation(bottomBacAnimation);
                bottomBacView.setVisibility(View.VISIBLE);
                ll.setVisibility(View.VISIBLE);
                AnimationHelper.startFloatingFade(context, ll);
            } else {
                if (storys.getOverType() == 1) {
                    bottomBacView.startAnimation(bottomBacAnimation);
                    bottomBacView.setVisibility(View.VISIBLE);
                    // One fade animation object drives both views.
                    screenTextTv.startAnimation(bottomBacAnimation);
                    screenTextTv.setVisibility(View.VISIBLE);
                } else if (storys.getOverType() == 2) {
                    continueRl.startAnimation(bottomBacAnimation);
                    continueRl.setVisibility(View.VISIBLE);
                }
                ll.setVisibility(View.GONE);
            }
        } else if (storys.getShowType() == 2) {
            imageView.setVisibility(View.GONE);
            centerIv.setVisibility(View.VISIBLE);
            centerIv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            centerIv.setImageURI(Uri.fromFile(file));
            Animation bottomBacAnimation = AnimationHelper.createFadeAnimation(0, 1, 1000);
            if (storys.getOverType() == 1) {
                bottomBacView.startAnimation(bottomBacAnimation);
                bottomBacView.setVisibility(View.VISIBLE);
                screenTextTv.startAnimation(bottomBacAnimation);
                screenTextTv.setVisibility(View.VISIBLE);
            } else if (storys.getOverType() == 2) {
                continueRl.startAnimation(bottomBacAnimation);
                continueRl.setVisibility(View.VISIBLE);
            }
            ll.setVisibility(View.GONE);
            // As on the scrolling image, a tap ends an overType 1 step only once the end text is
            // showing.
            centerIv.setOnClickListener(view -> {
                if (storys.getOverType() == 1) {
                    if (screenTextTv.getVisibility() == View.VISIBLE) {
                        imageTaskComplete();
                    }
                }
            });
        }
        // Music starts for any non-empty address other than "null", after the image is already on
        // screen.
        if (musicUrl != null && !"".equals(musicUrl) && !"null".equals(musicUrl)) {
            playMusic(musicUrl);
        }
    }

    @SuppressLint("CheckResult")
    private void loadLargeImage(Story.Storys storys, String musicUrl, String imagePath) {
        if (storys.getOverType() == 1) {
            screenTextTv.setText(storys.getScreenText());
        } else if (storys.getOverType() == 2) {
            continueBtn.setText(storys.getScreenBtnText());
        }
        imageView.setQuickScaleEnabled(false);
        imageView.setPanEnabled(false);
        imageView.setZoomEnabled(false);
        // The cache file takes the last path segment of imageUrl, for example "c.jpg" from
        // "a/b/c.jpg", inside resource/<myTripModelId> under the app's external files directory.
        String fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
        String path = context.getExternalFilesDir("resource").getPath() + "/" + tripBean.getMyTripModelId();
        String filePath = path + "/" + fileName;
        File file = new File(filePath);
        if (FileUtils.isFileExists(file)) {
            loadImage(storys, file, musicUrl);
        } else {
            Glide.with(this)
                    .download(CommonUtil.getImagePath(imagePath, null, -1))
                    .into(new SimpleTarget<File>() {
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            // A failed download skips the image step so the queue does not wait on
                            // it.
                            imageTaskComplete();
                        }

                        @Override
                        public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                            loadImage(storys, resource, musicUrl);
                            // The downloaded file is shown first and then copied into the cache
                            // folder for later plays.
                            saveImageToSDCard(resource, path, fileName);
                        }
                    });
        }
    }

    /**
     * Spins the music button one full turn every 5000 ms at constant speed until paused.
     */
    private void musicAnimation() {
        rotateAnimation = ObjectAnimator.ofFloat(play_music, "rotation", 0.0f, 360.0f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(ObjectAnimator.INFINITE);
        rotateAnimation.setDuration(5000);
        rotateAnimation.setRepeatMode(ObjectAnimator.RESTART);
        rotateAnimation.start();
    }

    /**
     * Copies the downloaded file into the cache in 1 KB chunks; any failure is printed and
     * ignored, which leaves the image already shown unaffected.
     */
    private void saveImageToSDCard(File sourceFile, String targetPath, String fileName) {
        File targetFile = new File(targetPath, fileName);
        try (InputStream input = new FileInputStream(sourceFile);
             OutputStream output = new FileOutputStream(targetFile)) {
            byte[] buf = new byte[1024];
            int bytesRead;
            // read returns -1 at end of file, which stops the loop.
            while ((bytesRead = input.read(buf)) > 0) {
                output.write(buf, 0, bytesRead);
            }
            output.flush();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Streams the step's looping music, through the host activity's caching proxy when the trip
     * style gives one, otherwise from the resolved address directly.
     */
    private void playMusic(String urlPath) {
        if (urlPath != null) {
            Uri uri;
            com.danikula.videocache.HttpProxyCacheServer proxy = null;
            if (tripStyle == 1) {
                // The proxy comes from the activity singleton that matches the trip style; any
                // other style plays without a proxy.
                proxy = GameNewActivity.getInstance().getProxy();
            } else if (tripStyle == 2) {
                proxy = TraceActivity.getInstance().getProxy();
            } else if (tripStyle == 3) {
                proxy = GrabTraceActivity.getInstance().getProxy();
            }
            String url;
            if (proxy != null) {
                url = proxy.getProxyUrl(CommonUtil.getImagePath(urlPath, null, -1));
            } else {
                url = CommonUtil.getImagePath(urlPath, null, -1);
            }
            uri = Uri.parse(url);
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(context, uri);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setLooping(true);
                // Preparation runs in the background; playback and the icon spin start only once
                // it is ready.
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        Log.e("MediaPlayer ", "开始播放");
                        mp.start();
                        musicAnimation();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public BasePopupView showContentBtn(Context context, int tripStyle,
                                        String title, String content,
                                        boolean showCancel,
                                        String confirmTxt, String cancelTxt, int width, int marginWidth) {
        // Sizes come from two widths, 80% of ScreenUtils.getScreenWidth() and 342.4 dp, and each is given a 300:161
        // height. For example, ScreenUtils.getScreenWidth() of 1080 gives width 864 and height 463.
        int screenWidth = (int) (ScreenUtils.getScreenWidth() * 0.8);
        double smallWidth = 342.4;
        int width1 = XPopupUtils.dp2px(context, (float) smallWidth);
        int height1 = (int) (screenWidth * (161 * 1.0 / 300));
        int height2 = (int) (width1 * (161 * 1.0 / 300));
        // Confirming or cancelling advances the story queue.
        ConfirmPopupView view = new XPopup.Builder(context)
                .autoOpenSoftInput(false)
                .popupWidth(screenWidth)
                .maxWidth(width1)
                .popupHeight(height1)
                .maxHeight(height2)
                .dismissOnBackPressed(false)
                .isDestroyOnDismiss(false)
                .dismissOnTouchOutside(false)
                .customAnimator(new PopupUtils.TranslationAnimator())
                .asConfirm(title, content,
                        confirmTxt, cancelTxt,
                        () -> showNextTask(), () -> showNextTask(), showCancel, R.layout.xpopup_common_content_button_dialog);
        // The popup is shown before its views are looked up and resized below.
        view.show();
        RelativeLayout dialogBac = (RelativeLayout) view.getRootView().findViewById(R.id.dialog_bac);
        // Skinned trips empty the confirm button text and take its icon, the background and the
        // content text style from the skin; other styles use white text on the trace dialog
        // background.
        if (tripStyle == 1) {
            TextView tvContent = (TextView) view.getRootView().findViewById(R.id.tv_content);
            TextView tvConfirm = (TextView) view.getRootView().findViewById(R.id.tv_confirm);
            tvConfirm.setText("");
            SkinBean skinBean = SkinResourceLoader.loadSkinConfig();
            SkinResourceLoader.setSkinBackground(dialogBac, skinBean.getCommonUi().getDialogUi().getTipDialogUi().getBacPath());
            SkinResourceLoader.setSkinBackground(tvConfirm, skinBean.getCommonUi().getDialogUi().getTipDialogUi().getIconPath());
            SkinResourceLoader.applySkinText(tvContent, skinBean.getCommonUi().getDialogUi().getTipDialogUi().getText().getTextType(), skinBean.getCommonUi().getDialogUi().getTipDialogUi().getText().getTextColor());
        } else {
            TextView tvTitle = (TextView) view.getRootView().findViewById(R.id.tv_title);
            tvTitle.setTextColor(Color.WHITE);
            TextView tvContent = (TextView) view.getRootView().findViewById(R.id.tv_content);
            tvContent.setTextColor(Color.WHITE);
            dialogBac.setBackgroundResource(R.drawable.trace_common_dialog_bac);
        }
        TextView tvContent = (TextView) view.getRootView().findViewById(R.id.tv_content);
        RelativeLayout.LayoutParams relativeLayout = (RelativeLayout.LayoutParams) tvContent.getLayoutParams();
        // Margins and sizes scale with the smaller width and the smaller height, in units of 1/300
        // and 1/161. Example: if width1 comes to 685 px, height2 is 367, giving a top margin of
        // 45, side margins of 68 and a content height of 150.
        relativeLayout.topMargin = (Math.min(height1, height2) * 20 / 161);
        relativeLayout.leftMargin = (Math.min(screenWidth, width1) * 30 / 300);
        relativeLayout.rightMargin = (Math.min(screenWidth, width1) * 30 / 300);
        relativeLayout.height = (Math.min(height1, height2) * 66 / 161);
        tvContent.setLayoutParams(relativeLayout);
        LinearLayout imageButton = (LinearLayout) view.getPopupContentView().findViewById(R.id.bottomLl);
        RelativeLayout.LayoutParams relativeLayout1 = (RelativeLayout.LayoutParams) imageButton.getLayoutParams();
        // width and marginWidth are also in 1/300 units; with the alert's 165 and 68 and a 685 px
        // width, the button row is 376 wide with side margins of 155 and 95 high.
        relativeLayout1.leftMargin = (Math.min(screenWidth, width1) * marginWidth / 300);
        relativeLayout1.rightMargin = (Math.min(screenWidth, width1) * marginWidth / 300);
        relativeLayout1.bottomMargin = (Math.min(height1, height2) * 20 / 161);
        relativeLayout1.width = (Math.min(screenWidth, width1) * width / 300);
        relativeLayout1.height = (Math.min(height1, height2) * 42 / 161);
        relativeLayout1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        imageButton.setLayoutParams(relativeLayout1);
        return view;
    }


    /**
     * Fades a popup in and out over 500 ms each way without moving it.
     */
    static class AlphaAnimator extends PopupAnimator {

        @Override
        public void initAnimator() {
            targetView.setAlpha(0f);
        }

        @Override
        public void animateShow() {
            targetView.animate().alpha(1f)
                    .setInterpolator(new AccelerateInterpolator())
                    .setDuration(500)
                    .start();
        }

        @Override
        public void animateDismiss() {
            targetView.animate().alpha(0f)
                    .setInterpolator(new AccelerateInterpolator())
                    .setDuration(500)
                    .start();
        }
    }
}
