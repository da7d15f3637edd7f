/*
 * Shows a task's history as one scrolling RecyclerView list: the task's cover media and question
 * first, then a title row, each recorded answer and the story changes that answer caused.
 * setParameters must supply the TaskBean before getData runs. getData then builds the first rows
 * in initTaskData and requests the answers, and onSuccess appends the response rows to mData and
 * notifies HistoryAdapter. Each HistoryData pairs a payload with an int type, and the adapter uses
 * that type as its view type to choose a layout and holder. View holders write the shared
 * cover_videoView and media_videoView fields, which the lifecycle callbacks and showEquipDialog
 * pause, resume and release.
 */
package cn.com.elnetor.app.itasktour.cathchmore.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.cathchmore.activity.GrabTraceActivity;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.DisappearFragment;
import cn.com.elnetor.app.itasktour.funbase.AnswerHistoryBean;
import cn.com.elnetor.app.itasktour.funbase.AsideInfo;
import cn.com.elnetor.app.itasktour.funbase.EquipBean;
import cn.com.elnetor.app.itasktour.funbase.TaskBean;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import com.dueeeke.videocontroller.component.CompleteView;
import cn.com.elnetor.app.itasktour.util.DensityUtil;
import com.dueeeke.videocontroller.component.ErrorView;
import com.dueeeke.videocontroller.component.GestureView;
import cn.com.elnetor.app.itasktour.util.ImageLoader;
import com.dueeeke.videocontroller.component.PrepareView;
import com.dueeeke.videocontroller.StandardVideoController;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import com.dueeeke.videocontroller.component.TitleView;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.util.VideoPlayerUtil;
import com.dueeeke.videocontroller.component.VodControlView;
import cn.com.elnetor.app.itasktour.util.AnimationHelper;
import cn.com.elnetor.app.itasktour.view.AudioView;
import cn.com.elnetor.app.itasktour.view.PopupUtils;
import cn.com.elnetor.app.itasktour.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.itasktour.view.game.fragment.TopBarInfo;
import cn.jzvd.Jzvd;

import com.dueeeke.videoplayer.player.VideoView;
import com.lxj.xpopup.core.BasePopupView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.net.ApiCallback;
import app.net.HttpRequestHelper;

import anim.FlipAnimation;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * 任务历史记录
 */
public class GrabTraceTaskHistoryFragment extends BaseGameFragment {

    /**
     * Task whose history is shown, set through setParameters. While it is null, getData loads
     * nothing and the top bar keeps the base title.
     */
    private TaskBean mTask;
    /**
     * Parsed answers from the last userAnswer response. Being non-null also means the history was
     * already requested, which is why getData returns early; onDestroy sets it back to null.
     */
    private List<AnswerHistoryBean> mAnswerHistoryBeanList;
    private List<EquipBean> mEquipList;
    /**
     * Set true when a userAnswer request succeeds or fails, and set false by the refresh tap. This
     * stops a second refresh from starting while one is still in flight.
     */
    private boolean isRefreshComplete;
    /**
     * Rows shown by HistoryAdapter, in display order. initTaskData clears it and refills the task
     * rows, and onSuccess appends the response rows. Its size is the adapter's item count.
     */
    private List<HistoryData> mData;
    private HistoryAdapter mAdapter;
    private RecyclerView recyclerview;
    private LinearLayout backMap;
    /**
     * Assigned by CoverImgViewHolder and UserMediaViewHolder when they are constructed, so each
     * field holds the player of the most recently created holder of that kind. The fragment uses
     * these fields to pause, resume and release playback.
     */
    private VideoView cover_videoView,media_videoView;
    /**
     * Popup from the video or audio equipment dialog. While it is showing, onPause and onResume
     * send their calls to Jzvd instead of the two VideoViews.
     */
    private BasePopupView jzvdPopupView;

    public GrabTraceTaskHistoryFragment() {
        GAME_VIEW_TAG = "task_grab_trace_history";
    }

    @Override
    public Animation disappearAnimation() {
        return AnimationHelper.createSlideDownNoOffset(300);
    }

    @Override
    protected void getData() {
        super.getData();
        // Loads only once the view, trip, task and team all exist. A call made earlier does
        // nothing, and a later getData call has to do the loading.
        if (rootView != null && getTrip() != null && mTask != null&&getMyTeam()!=null) {
            // The history is already loaded or requested, so a repeated getData does not duplicate
            // rows or send a second request.
            if (mAnswerHistoryBeanList != null) {
                return;
            }
            initTaskData();
        }
    }

    /**
     * Rebuilds the static head of the list and starts the answer request. The fragment itself is
     * the callback, so the reply arrives in onSuccess or onError below. The tap-to-refresh
     * placeholder calls this method too.
     */
    private void initTaskData() {
        if (mData == null) {
            mData = new ArrayList<>();
        }
        // Clearing first keeps a refresh from stacking a second copy of the cover and question
        // rows. The adapter is not notified here; the list redraws when onSuccess calls
        // notifyDataSetChanged.
        mData.clear();
        // Type 1 is the cover media row and type 2 is the question row. Each is added only when
        // its text is non-empty, so for example a task with a question but no image starts with a
        // single row.
        if (!StringUtils.isEmpty(mTask.getImg())) {
            mData.add(new HistoryData(mTask.getImg(), 1));
        }
        if (!StringUtils.isEmpty(mTask.getQuestion())) {
            mData.add(new HistoryData(mTask.getQuestion(), 2));
        }
        HttpRequestHelper.getInstance()
                .answerBaseTask(getTrip(), getMyTeam(),mTask.id, this);
    }


    public static GrabTraceTaskHistoryFragment newInstance() {
        return new GrabTraceTaskHistoryFragment();
    }

    @Override
    public TopBarInfo getTopBarInfo() {
        super.getTopBarInfo();
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.NORMAL_BACK;
        // Uses the task description as the title, or the new_mission string when the description
        // is empty. With no task, the title the base class set is left as is.
        if (mTask != null) {
            if (StringUtils.isEmpty(mTask.getDescription())) {
                mTopBarInfo.title = getString(R.string.new_mission);
            } else {
                mTopBarInfo.title = mTask.getDescription();
            }
        }
        return mTopBarInfo;
    }

    @Override
    public boolean isBottomButtonVisiable() {
        return false;
    }

    /**
     * The base class gets the first chance to consume back. Otherwise the fragment runs its
     * disappear animation and reports the event as handled.
     */
    @Override
    public boolean handleBack() {
        if (super.handleBack()) {
            return true;
        }
        disappear();
        return true;
    }

    /**
     * Only the first argument is read, and only when it is a TaskBean. Any other argument, or no
     * argument, leaves mTask unchanged.
     */
    @Override
    public void setParameters(Object... parameters) {
        if (parameters.length > 0) {
            Object task = parameters[0];
            if (task instanceof TaskBean) {
                mTask = (TaskBean) task;
            }
        }
    }

    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_grab_trace_answer_history,container,false);
        // Paired with EventBus.getDefault().unregister(this) in onDestroy; keep the two together.
        EventBus.getDefault()
                .register(this);

        // The backMap view works as a back button and goes through the same handleBack path as the
        // system back key.
        backMap=(LinearLayout) rootView.findViewById(R.id.backMap);

        recyclerview = (RecyclerView) rootView.findViewById(R.id.recyclerview);

        recyclerview.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new HistoryAdapter();
        recyclerview.setAdapter(mAdapter);



        backMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });


        // Each vertical scroll distance is passed to scrollVideoView, which the base game fragment
        // supplies.
        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollVideoView(dy);
            }
        });
        return rootView;
    }

    @Override
    public Animation appearAnimation() {
        AnimationSet set = new AnimationSet(true);
        // Scales from a smaller start size (x 0.4166667, y 0.328125) up to full size around the
        // view's centre, while FlipAnimation turns from -90 to 0. The AnimationSet shares one
        // DecelerateInterpolator across both animations.
        Animation scaleAnim = new ScaleAnimation(0.4166667f, 1, 0.328125f, 1,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        Animation rotate=new FlipAnimation();

        ((FlipAnimation) rotate).setRotation(-90,0);

        set.setInterpolator(new DecelerateInterpolator());


        set.addAnimation(scaleAnim);
        set.addAnimation(rotate);

        set.setDuration(200);



        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // afterAppearAnimation runs only after the 200 ms entry animation finishes.
                afterAppearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return set;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Jzvd players live inside the equipment popup, so they are released only while that popup
        // is still showing.
        if (jzvdPopupView!=null && jzvdPopupView.isShow()){
            Jzvd.releaseAllVideos();
        }
        if (mAnswerHistoryBeanList!=null){
            mAnswerHistoryBeanList.clear();
        }
        // Undoes the EventBus.getDefault().register(this) call made in init.
        EventBus.getDefault().unregister(this);
        mAnswerHistoryBeanList = null;
        // Each VideoView holds a media player, and release frees it.
        if (cover_videoView!=null) {
            cover_videoView.release();
        }
        if (media_videoView!=null) {
            media_videoView.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (cover_videoView!=null&&cover_videoView.isPlaying()){
            cover_videoView.pause();
        }
        if (media_videoView!=null&&media_videoView.isPlaying()){
            media_videoView.pause();
        }
        // While an equipment video or audio popup is up, its Jzvd player is paused. The VideoViews
        // above are paused separately.
        if (jzvdPopupView!=null && jzvdPopupView.isShow()){
            Jzvd.goOnPlayOnPause();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume goes either to the popup's Jzvd player or to the visible VideoViews, never to
        // both. Players hidden by their holder, such as a cover row showing an image, are not
        // resumed.
        if (jzvdPopupView!=null && jzvdPopupView.isShow()){
            Jzvd.goOnPlayOnResume();
        }else {
            if (cover_videoView!=null&&cover_videoView.getVisibility()==View.VISIBLE){
                cover_videoView.resume();
            }
            if (media_videoView!=null&&media_videoView.getVisibility()==View.VISIBLE){
                media_videoView .resume();
            }
        }
    }

    @Override
    public void onSuccess(String response, String url, int status) {
        super.onSuccess(response, url, status);
        // Responses are routed by URL prefix. A userAnswer reply, whether it succeeds here or
        // fails in onError, marks the refresh as complete.
        if (url.startsWith("api/mobile/base-tasks/userAnswer")) {
            isRefreshComplete = true;
            try {
                if (mAnswerHistoryBeanList == null) {
                    mAnswerHistoryBeanList = new ArrayList<>();
                }
                // The answer list is rebuilt from the response rather than merged, so a refresh
                // replaces the earlier answers.
                mAnswerHistoryBeanList.clear();
                JSONArray mJSONArray = new JSONArray(response);
                // Type -1 is a title row placed before the answers. It is appended once for each
                // successful userAnswer response.
                mData.add(new HistoryData("答题记录",-1));
                for (int i = 0; i < mJSONArray.length(); i++) {
                    AnswerHistoryBean bean = TasktourApplication.getGson()
                            .fromJson(mJSONArray.getString(i), AnswerHistoryBean.class);
                    // Each answer becomes a type 5 row, directly followed by one type 8 row for
                    // each of its story changes. For example, two answers with 1 and 0 changes
                    // give rows 5, 8, 5.
                    mData.add(new HistoryData(bean,5));
                    List<AnswerHistoryBean.StoryChanges> storyChanges = bean.getStoryChanges();
                    if (storyChanges != null && storyChanges.size() > 0) {
                        for (AnswerHistoryBean.StoryChanges changes : storyChanges) {
                            mData.add(new HistoryData(changes,8));
                        }
                    }
                }
            } catch (JSONException e) {
                // On malformed JSON, the rows appended before the bad element stay, and the
                // adapter is still notified below.
                e.printStackTrace();
            }
        }else if(url.startsWith("api/mobile/team-equips/getTeamEquip")){
            // A team-equip reply that comes back through the fragment's own callback is kept as
            // the only entry of mEquipList and is shown as a type 7 equipment row at the end of
            // the list.
            EquipBean bean = TasktourApplication.getGson().fromJson(response, EquipBean.class);
            if (mEquipList==null){
                mEquipList=new ArrayList<>();
            }
            mEquipList.clear();
            mEquipList.add(bean);
            mData.add(new HistoryData(bean,7));
        }

        // A full refresh is used because initTaskData cleared mData without telling the adapter.
        // Every success response, of any URL, passes through this line.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onError(String response, String url, int status) {
        super.onError(response, url, status);
        if (url.startsWith("api/mobile/base-tasks/userAnswer")) {
            isRefreshComplete = true;
        }
    }

    /**
     * One list row. type selects the layout in HistoryAdapter, and obj must be of the class that
     * type's holder expects; otherwise bind leaves the holder unfilled.
     */
    class HistoryData{
        Object obj;
        int type;

        HistoryData(Object obj,int type){
            this.obj=obj;
            this.type=type;
        }
    }


    /**
     * Time of the last accepted refresh tap, in milliseconds, used by the placeholder's 2000 ms
     * throttle.
     */
    private long lastClickTime = 0;


    public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        /**
         * The row's HistoryData.type is used directly as the view type. The rows this fragment
         * creates use types 1, 2, 5, 7, 8 and -1.
         */
        @Override
        public int getItemViewType(int position) {
            return mData.get(position).type;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {
                case 0: {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.aside_info_view, parent, false);
                    return new AsideViewHolder(view);
                }

                case 1: {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_task_cover_image, parent, false);
                    return new CoverImgViewHolder(view);
                }

                case 2: {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_task_question, parent, false);
                    return new QuestionViewHolder(view);
                }

                case 3: {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_task_user_meida, parent, false);
                    return new UserMediaViewHolder(view);
                }

                case 4: {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.aside_info_view, parent, false);
                    return new AsideViewHolder(view);
                }

                case 5: {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_task_user_answer, parent, false);
                    return new UserAnswerViewHolder(view);
                }

                case 6: {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trace_fragment_task_user_score, parent, false);
                    return new UserScoreViewHolder(view);
                }

                case 7: {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trace_fragment_task_user_equip, parent, false);
                    return new EquipViewHolder(view);
                }

                case 8: {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_story_plot, parent, false);
                    return new StoryViewHolder(view);
                }

                case -1: {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.title_info_view, parent, false);
                    return new TitleViewHolder(view);
                }

            }
            // A view type not listed above returns no holder.
            return null;
        }


        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Object  obj = mData.get(position).obj;
            // The holder's own view type picks the cast, and the instanceof check skips binding
            // when obj does not match that type.
            int viewType = holder.getItemViewType();
            switch (viewType) {
                case 0:
                    AsideViewHolder aHolder=(AsideViewHolder) holder;
                    if (obj instanceof AsideInfo) {
                        aHolder.setData((AsideInfo) obj);
                    }
                        break;
                case 1:
                    CoverImgViewHolder holder2=(CoverImgViewHolder) holder;
                    if (obj instanceof String) {
                        holder2.setData((String) obj);
                    }
                    break;

                case 2:
                    QuestionViewHolder holder3=(QuestionViewHolder) holder;
                    if (obj instanceof String) {
                        holder3.setData((String) obj);
                    }
                    break;

                case 3:
                    UserMediaViewHolder holder4=(UserMediaViewHolder) holder;
                    if (obj instanceof String) {
                        holder4.setData((String) obj);
                    }
                    break;

                case 4:
                    AsideViewHolder holder5=(AsideViewHolder) holder;
                    if (obj instanceof AsideInfo) {
                        holder5.setData((AsideInfo) obj);
                    }
                    break;

                case 5:
                    UserAnswerViewHolder holder6=(UserAnswerViewHolder) holder;
                    if (obj instanceof AnswerHistoryBean) {
                        holder6.setData((AnswerHistoryBean) obj);
                    }
                    break;

                case 6:
                    UserScoreViewHolder holder7=(UserScoreViewHolder) holder;
                    if (obj instanceof String) {
                        holder7.setData((String) obj);
                    }
                    break;

                case 7:
                    EquipViewHolder holder8=(EquipViewHolder) holder;
                    if (obj instanceof EquipBean) {
                        holder8.setData((EquipBean) obj);
                    }
                    break;

                case 8:
                    StoryViewHolder holder9=(StoryViewHolder) holder;
                    if (obj instanceof AnswerHistoryBean.StoryChanges) {
                        holder9.setData((AnswerHistoryBean.StoryChanges) obj);
                    }
                    break;

                case -1:
                    TitleViewHolder holder10=(TitleViewHolder) holder;
                    if (obj instanceof String) {
                        holder10.setData((String) obj);
                    }
                    break;
            }
        }

        @Override
        public int getItemCount() {
            if (mData!=null) {
                return mData.size();
            }
            return 0;
        }

        /**
         * Shows a named speaker, their text and an avatar. It is bound for view types 0 and 4 from
         * an AsideInfo.
         */
        public class AsideViewHolder extends RecyclerView.ViewHolder {
            final TextView name, content;
            final ImageView avarter;
            final View mView;


            public AsideViewHolder(View view) {
                super(view);
                mView = view;
                name = view.findViewById(R.id.tv_aside_name);
                content = view.findViewById(R.id.tv_aside_word);
                avarter = view.findViewById(R.id.iv_aside_avatar);
            }

            public void setData(AsideInfo mAsideInfo){
                name.setText(mAsideInfo.getName());
                content.setText(mAsideInfo.getContent());

                // With no trip, model id 0 is passed to ImageLoader.
                long tripModelId = (getTrip() == null ? 0 : getTrip().getMyTripModelId());
                //头像
                ImageLoader.loadImageWithPlaceholder(mActivity, tripModelId, avarter,
                        mAsideInfo.getAvatar(), R.drawable.invalid_avatar, R.drawable.invalid_avatar);
            }
        }


        public class CoverImgViewHolder extends RecyclerView.ViewHolder {
            final ImageView coverimg;
            final ImageView cover_img_video_play;
            final AudioView audio_main_layout;
            final View mView;

            public CoverImgViewHolder(View v) {
                super(v);
                mView=v;
                cover_img_video_play = mView.findViewById(R.id.cover_img_video_play);
                audio_main_layout = mView.findViewById(R.id.audio_main_layout);
                coverimg = mView.findViewById(R.id.cover_img);
                // Stores this holder's player in the fragment field so that the fragment's
                // lifecycle callbacks can reach it.
                cover_videoView =mView.findViewById(R.id.videoPlayer);
            }

            /**
             * Picks a presentation by the URL's media kind: image, video, audio, or none. Each
             * branch hides the views the other branches use, because holders are recycled.
             */
            public void setData(String url){
                // An image is loaded with rounded corners of 15, and a tap opens it full screen
                // through PopupUtils.
                if (StringUtils.isImage(url)) {
                    coverimg.setVisibility(View.VISIBLE);
                    cover_img_video_play.setVisibility(View.GONE);
                    audio_main_layout.stopAudio();
                    audio_main_layout.setVisibility(View.GONE);
                    cover_videoView.setVisibility(View.GONE);
                    long tripModelId = (getTrip() == null ? 0 : getTrip().getMyTripModelId());

                    ImageLoader.loadRoundedImage(mActivity, tripModelId, coverimg,
                            CommonUtil.getImagePath(url, null, -1), R.drawable.place_holder_big,
                            R.drawable.place_holder_big, 15);
                    coverimg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            long tripModelId = (getTrip() == null ? 0 : getTrip().getMyTripModelId());

                            PopupUtils.showSingleImage(mActivity, coverimg, url, tripModelId);
                        }
                    });

                } else if (StringUtils.isVideo(url)) {
                    coverimg.setVisibility(View.GONE);
                    cover_img_video_play.setVisibility(View.GONE);
                    audio_main_layout.setVisibility(View.GONE);
                    audio_main_layout.stopAudio();
                    // The player is screen width minus 36 dp wide, at 16:9. For example, a 1080 px
                    // screen at density 3 loses 108 px, leaving 972 px wide and 972 * 9 / 16 = 546
                    // px high with integer division.
                    int width = DensityUtil.getScreenWidth() - DensityUtil.dp2px(getContext(), 36);
                    ViewGroup.LayoutParams layoutParams = coverimg.getLayoutParams();
                    layoutParams.width=width;
                    layoutParams.height=width * 9 / 16;
                    cover_videoView.setLayoutParams(layoutParams);

                    String videoUrl = url;
                    String lowerUrl = videoUrl.toLowerCase();
                    // Relative paths are prefixed with HttpRequestHelper.imageBaseUrl. An http or
                    // https URL in any letter case is used as given.
                    if (!lowerUrl.startsWith("http://") && !lowerUrl.startsWith("https://")) {
                        videoUrl = HttpRequestHelper.imageBaseUrl + videoUrl;
                    }
                    // Playback goes through the proxy owned by the GrabTraceActivity instance. The
                    // unproxied URL is still used below to load the thumbnail.
                    String proxyUrl = GrabTraceActivity.getInstance().getProxy().getProxyUrl(videoUrl);

                    cover_videoView.setUrl(proxyUrl); //设置视频地址
                    StandardVideoController controller = new StandardVideoController(getContext());

                    controller.addControlComponent(new CompleteView(getContext()));
                    controller.addControlComponent(new ErrorView(getContext()));
                    PrepareView prepareView = new PrepareView(getContext());

                    controller.addControlComponent(prepareView);
                    VideoPlayerUtil.loadImage((ImageView) prepareView.findViewById(R.id.thumb), videoUrl, getContext());
                    controller.addControlComponent(new TitleView(getContext()));
                    controller.addControlComponent(new VodControlView(getContext()));
                    controller.addControlComponent(new GestureView(getContext()));
                    cover_videoView.setVideoController(controller);
                    cover_videoView.setScreenScaleType(VideoView.SCREEN_SCALE_DEFAULT);
                    // Playback starts only when the prepare view's start button is tapped.
                    prepareView.findViewById(R.id.start_play).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            cover_videoView.start(); //开始播放，不调用则不自动播放
                        }
                    });

                }else if (StringUtils.isAudio(url)) {
                    // The audio row is set up from mTask.img, not the url argument, and getTrip()
                    // must be non-null here.
                    coverimg.setVisibility(View.GONE);
                    audio_main_layout.setVisibility(View.VISIBLE);
                    audio_main_layout.initAudioView(3, getTrip()
                            .getMyTripModelId(), mTask.img);
                    cover_img_video_play.setVisibility(View.VISIBLE);

                } else {
                    // An unrecognised media kind hides the whole row view.
                    audio_main_layout.stopAudio();
                    mView.setVisibility(View.GONE);
                }

            }
        }


        /**
         * The inflated layout root is itself the TextView, so it is cast directly.
         */
        public class QuestionViewHolder extends RecyclerView.ViewHolder {
            final TextView question;
            final View mView;
            public QuestionViewHolder(View v) {
                super(v);
                mView=v;
                // Empty question text hides the row, and a later bind with text shows it again.
                question = (TextView) mView;
            }

            public void setData(String text){
                if (StringUtils.isEmpty(text)) {
                    mView.setVisibility(View.GONE);
                } else {
                    mView.setVisibility(View.VISIBLE);
                }
                question.setText(text);
            }
        }


        /**
         * Shows the user's submitted media for view type 3: an image, a video, or a refresh
         * placeholder when the path is empty.
         */
        public class UserMediaViewHolder extends RecyclerView.ViewHolder {
            final ImageView iv_user_pic,iv_user_video_play,placeholderIv;
            final View mView;
            final RelativeLayout placeholderRl;

            public UserMediaViewHolder(View v) {
                super(v);
                mView=v;
                iv_user_pic = mView.findViewById(R.id.iv_user_pic);
                iv_user_video_play = mView.findViewById(R.id.iv_user_video_play);
                // Like the cover holder, this holder publishes its player through the fragment
                // field media_videoView.
                media_videoView = mView.findViewById(R.id.videoPlayer);
                placeholderRl = mView.findViewById(R.id.placeholderRl);
                placeholderIv = mView.findViewById(R.id.placeholderIv);
            }

            public void setData(String mUserPicPath){
                if (StringUtils.isEmpty(mUserPicPath)) {
                    iv_user_pic.setVisibility(View.GONE);
                    iv_user_video_play.setVisibility(View.GONE);
                    media_videoView.setVisibility(View.GONE);
                    placeholderRl.setVisibility(View.VISIBLE);
                    // An empty path counts as a failed resource. A toast is shown and the
                    // placeholder becomes a refresh button.
                    ToastUtil.show(getString(R.string.error_resource));

                    //刷新
                    placeholderIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A refresh is accepted only 2000 ms or more after the last accepted
                            // tap and once the previous request has finished. For example, taps at
                            // 1000 and 2500 ms are 1500 ms apart, so the second tap is ignored.
                            if (System.currentTimeMillis() - lastClickTime >= 2000) {
                                if (isRefreshComplete) {
                                    lastClickTime = System.currentTimeMillis();
                                    // Cleared here and set back to true in onSuccess or onError
                                    // for the userAnswer URL.
                                    isRefreshComplete = false;
                                    initTaskData();
                                }
                            }
                        }
                    });

                }else if (StringUtils.isImage(mUserPicPath)) {
                    placeholderRl.setVisibility(View.GONE);
                    iv_user_pic.setVisibility(View.VISIBLE);
                    iv_user_video_play.setVisibility(View.GONE);
                    media_videoView.setVisibility(View.GONE);

                    CommonUtil.showNetImageWithListener(getContext(), getTrip(), iv_user_pic, R.drawable.place_holder_big,
                            mUserPicPath, new CommonUtil.ImageLoadListener() {
                                @Override
                                public void onLoaded(int width, int height) {
                                    if (getContext() != null) {
                                        // Keeps the image's aspect ratio at a fixed width. For
                                        // example, an 800x600 image at a 972 px width becomes 972
                                        // * 600 / 800 = 729 px high.
                                        int pictureWidth = DensityUtil.getScreenWidth() - DensityUtil.dp2px
                                                (getContext(), 36);
                                        ViewGroup.LayoutParams lp = iv_user_pic.getLayoutParams();
                                        lp.width = pictureWidth;
                                        // The getContext() check above skips the resize when the
                                        // callback arrives after the fragment has lost its
                                        // context.
                                        lp.height = pictureWidth * height / width;
                                        iv_user_pic.setLayoutParams(lp);
                                    }
                                }
                            });
                    iv_user_pic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            long tripModelId = (getTrip() == null ? 0 : getTrip().getMyTripModelId());
                            PopupUtils.showSingleImage(mActivity, iv_user_pic, mUserPicPath, tripModelId);
                        }
                    });
                } else if (StringUtils.isVideo(mUserPicPath)){
                    placeholderRl.setVisibility(View.GONE);
                    iv_user_pic.setVisibility(View.GONE);
                    iv_user_video_play.setVisibility(View.VISIBLE);
                    media_videoView.setVisibility(View.VISIBLE);
                    // Both the image view and the player take the same 16:9 size, computed from
                    // the screen width minus 36 dp.
                    int width = DensityUtil.getScreenWidth() - DensityUtil.dp2px(getContext(), 36);
                    ViewGroup.LayoutParams layoutParams = iv_user_pic.getLayoutParams();
                    layoutParams.width=width;
                    layoutParams.height=width * 9 / 16;
                    iv_user_pic.setLayoutParams(layoutParams);
                    media_videoView.setLayoutParams(layoutParams);

                    String videoUrl=mUserPicPath;
                    File mFile=new File(videoUrl);
                    // A path naming an existing local file plays directly. Anything else goes
                    // through the activity's proxy.
                    if (!mFile.exists()||!mFile.isFile()){
                        videoUrl=GrabTraceActivity.getInstance().getProxy().getProxyUrl(videoUrl);
                    }
                    media_videoView.setUrl(videoUrl);

                    StandardVideoController controller = new StandardVideoController(getContext());
                    controller.addControlComponent(new CompleteView(getContext()));
                    controller.addControlComponent(new ErrorView(getContext()));
                    PrepareView prepareView = new PrepareView(getContext());

                    controller.addControlComponent(prepareView);
                    VideoPlayerUtil.loadImage((ImageView) prepareView.findViewById(R.id.thumb), videoUrl, getContext());
                    controller.addControlComponent(new TitleView(getContext()));
                    controller.addControlComponent(new VodControlView(getContext()));
                    controller.addControlComponent(new GestureView(getContext()));
                    media_videoView.setVideoController(controller);
                    media_videoView.setScreenScaleType(VideoView.SCREEN_SCALE_DEFAULT);
                    prepareView.findViewById(R.id.start_play).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            media_videoView.start(); //开始播放，不调用则不自动播放
                        }
                    });
                }
            }
        }

        /**
         * Shows one answer record for view type 5: avatar, user name, and a result icon with its
         * text.
         */
        public class UserAnswerViewHolder extends RecyclerView.ViewHolder {
            final LinearLayout content_layout;
            final ImageView user_avatar, result_icon;
            final TextView user_name, answer_result,answer_title;
            final View line;
            final View mView;

            public UserAnswerViewHolder(View v) {
                super(v);
                mView=v;
                user_avatar = mView.findViewById(R.id.user_avatar);
                user_name =mView.findViewById(R.id.user_name);
                result_icon = mView.findViewById(R.id.result_icon);
                line = mView.findViewById(R.id.line);
                answer_title = mView.findViewById(R.id.answer_title);
                answer_result =mView.findViewById(R.id.answer_result);
                content_layout =mView.findViewById(R.id.content_layout);

            }

            public void setData(AnswerHistoryBean mBean){

                CommonUtil.showCircleNetImage(getContext(), user_avatar, R.drawable.ic_default_head, //头像
                        mBean.getAnswerAvater());

                user_name.setText(mBean.getAnswerUserName());

                // Task result FINISH shows the correct text, ERROR the wrong text, and INGORE the
                // ignore text with the correct icon. Any other value leaves whatever text and icon
                // the recycled holder showed before.
                if ("FINISH".equals(mBean.getTaskResult())) {
                    answer_result.setText(R.string.correct_answer_qa_msg);
                    CommonUtil.showLocalImage(getContext(), result_icon, R.drawable.correct_small);
                } else if ("ERROR".equals(mBean.getTaskResult())) {
                    answer_result.setText(R.string.wrong_answer_qa_msg);
                    CommonUtil.showLocalImage(getContext(), result_icon, R.drawable.wrong_small);
                } else if ("INGORE".equals(mBean.getTaskResult())) {
                    answer_result.setText(R.string.ignore_answer_qa_msg);
                    CommonUtil.showLocalImage(getContext(), result_icon, R.drawable.correct_small);
                }
            }
        }

        /**
         * Score row for view type 6. The row is hidden when there is no trip or the trip is a time
         * race.
         */
        public class UserScoreViewHolder extends RecyclerView.ViewHolder {
            final ImageView score_icon;
            final TextView time_or_score,user_score,total_score;
            final RelativeLayout content_layout;
            final View mView;
            public UserScoreViewHolder(View v) {
                super(v);
                mView=v;
                score_icon =  mView.findViewById(R.id.score_icon);
                time_or_score =  mView.findViewById(R.id.time_or_score);
                user_score =  mView.findViewById(R.id.user_score);
                total_score =  mView.findViewById(R.id.total_score);
                content_layout = mView.findViewById(R.id.content_layout);
            }

            public void setData(String value){

                // Returns before reading the trip, so the code below runs only with a non-null
                // trip.
                if (getTrip()==null||getTrip().isTimeRace()) {
                    mView.setVisibility(View.GONE);
                    return;
                }
                if (getTrip().isTimeRace()) {
                    CommonUtil.showLocalImage(getContext(), score_icon, R.drawable.time_limit_icon);
                    time_or_score.setText(R.string.task_cost_time);
                    user_score.setVisibility(View.GONE);
                } else {
                    CommonUtil.showLocalImage(getContext(), score_icon, R.drawable.score_13_x_13);
                    time_or_score.setText(R.string.task_get_score);
                    total_score.setText("/" + mTask.getTopScore());
                    user_score.setText(value);
                }
            }
        }

        /**
         * Equipment row for view type 7. The icon is the local drawable that
         * EquipBean.getEquipType returns for the item, and a tap opens the matching equipment
         * dialog.
         */
        public class EquipViewHolder extends RecyclerView.ViewHolder {
            final ImageView equip_icon;
            final View equip_line;
            final View mView;
            public EquipViewHolder(View v) {
                super(v);
                mView=v;
                equip_icon =  mView.findViewById(R.id.equip_icon);
                equip_line =  mView.findViewById(R.id.equip_line);
            }

            public void setData(EquipBean data){
                CommonUtil.showLocalImage(getContext(), equip_icon,//装备
                EquipBean.getEquipType(data));
                equip_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showEquipDialog(data);
                    }
                });
            }
        }

        /**
         * Shows one story change for view type 8. Its type picks one of three panels: 1 for
         * equipment, 2 for score, 3 for a completed location.
         */
        public class StoryViewHolder extends RecyclerView.ViewHolder {

            final LinearLayout story_equip_ll, story_score_ll, story_complete_location_ll;
            final TextView equip_title_tv, score_title_tv, complete_location_title_tv, equipNumTv,
                    scoreTv, location_name;
            final ImageView equipIv,scoreImageIv;
            final View mView,line;
            /**
             * The change most recently bound to this holder. An equipment lookup that returns
             * after the holder has been rebound to another change compares against this field and
             * drops its result.
             */
            private AnswerHistoryBean.StoryChanges boundChanges;

            public StoryViewHolder(View v) {
                super(v);
                mView = v;
                story_equip_ll = mView.findViewById(R.id.story_equip_ll);
                story_score_ll =  mView.findViewById(R.id.story_score_ll);
                story_complete_location_ll = mView.findViewById(R.id.story_complete_location_ll);
                equip_title_tv =  mView.findViewById(R.id.equip_title_tv);
                score_title_tv =  mView.findViewById(R.id.score_title_tv);
                complete_location_title_tv = mView.findViewById(R.id.complete_location_title_tv);
                equipIv =  mView.findViewById(R.id.equipIv);
                equipNumTv =  mView.findViewById(R.id.equipNumTv);
                scoreImageIv =  mView.findViewById(R.id.scoreImageIv);
                scoreTv =  mView.findViewById(R.id.scoreTv);
                location_name =  mView.findViewById(R.id.location_name);
                line = mView.findViewById(R.id.line);
            }
            public void setData(AnswerHistoryBean.StoryChanges changes){
                    boundChanges = changes;
                    if (changes.getType() == 1) {// 装备
                        story_equip_ll.setVisibility(View.VISIBLE);
                        story_score_ll.setVisibility(View.GONE);
                        story_complete_location_ll.setVisibility(View.GONE);
                        // Positive counts get a plus sign. For example, 2 shows "+2", while -1
                        // shows "-1" and 0 shows "0".
                        int nums = changes.getNums();
                        if (nums > 0) {
                            equipNumTv.setText(String.valueOf("+" + nums));
                        } else if (nums < 0) {
                            equipNumTv.setText(String.valueOf(nums));
                        } else {
                            equipNumTv.setText(String.valueOf(nums));
                        }

                        // A non-zero equipment id triggers a per-row getTeamEquip request with its
                        // own callback. That reply does not pass through the fragment's onSuccess
                        // and does not add a type 7 row.
                        if (changes.getEquipId()!=0) {
                            HttpRequestHelper.getInstance().getTeamEquip(getTrip(), getMyTeam(),changes.getEquipId(), new ApiCallback() {
                                @Override
                                public void onError(String response, String url, int status) {

                                }

                                @Override
                                public void onBadNetwork(String url) {

                                }

                                @Override
                                public void onRequest(String url, boolean fromCache, boolean success) {

                                }

                                @Override
                                public void onSuccess(String response, String url, int status) {
                                    // Drops the reply when this holder has since been bound to a
                                    // different change, so a stale image or click target is not
                                    // shown.
                                    if (boundChanges != changes) {
                                        return;
                                    }
                                    EquipBean bean = TasktourApplication.getGson().fromJson(response, EquipBean.class);
                                    // Glide failures are only printed, and the click listener
                                    // below is still attached.
                                    try {
                                        com.bumptech.glide.Glide.with(mActivity).load(CommonUtil.getImagePath(bean.getCoverImg(),null,-1))
                                                .diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter().placeholder(EquipBean.getEquipType(bean))
                                                .error(EquipBean.getEquipType(bean)).into(equipIv);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    equipIv.setOnClickListener(view -> showEquipDialog(bean));
                                }
                            });
                        }
                    } else if (changes.getType() == 2) {// 积分
                        // A score of zero or more gets a plus sign, so 0 shows "+0", and a
                        // negative score shows as is, for example -5.
                        story_equip_ll.setVisibility(View.GONE);
                        story_score_ll.setVisibility(View.VISIBLE);
                        story_complete_location_ll.setVisibility(View.GONE);
                        if (changes.getScore()>=0) {
                            scoreTv.setText("+" + changes.getScore());
                        }else if (changes.getScore()<=0){
                            scoreTv.setText(String.valueOf(changes.getScore()));
                        }
                    } else if (changes.getType() == 3) {
                        // The location name comes from the current location task, not from the
                        // change record itself.
                        story_equip_ll.setVisibility(View.GONE);
                        story_score_ll.setVisibility(View.GONE);
                        story_complete_location_ll.setVisibility(View.VISIBLE);
                        location_name.setText(getCurrentLocationTask().getTitle());
                    }
            }
        }
        
        public class TitleViewHolder extends RecyclerView.ViewHolder {
            final TextView titleTv;

            public TitleViewHolder(View view) {
                super(view);
                titleTv = view.findViewById(R.id.titleTv);
            }

            public void setData(String title) {
                titleTv.setText(title);
            }
        }
    }

    /**
     * Runs on the main thread while the fragment is registered with EventBus, between init and
     * onDestroy. A DisappearFragment event closes this screen through the activity's back
     * handling.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userEquip(DisappearFragment event) {
        mActivity.onBackPressed();
    }


    /**
     * Pauses both inline players before opening the dialog, so the two sources do not play at
     * once.
     */
    private void showEquipDialog(EquipBean equip) {
        if (cover_videoView!=null&&cover_videoView.isPlaying()){
            cover_videoView.pause();
        }
        if (media_videoView!=null&&media_videoView.isPlaying()){
            media_videoView.pause();
        }

        // Only the video (1) and audio (2) dialogs are stored in jzvdPopupView, which steers the
        // lifecycle calls to Jzvd. Story (3) and picture (4) leave that field as it was, and any
        // other type opens no dialog.
        switch (equip.getIntType()) {
            case 1://视频
                jzvdPopupView = PopupUtils.showVideoEquipDialog(mActivity, 3, getTrip()
                        , equip, false);
                break;
            case 2://音频
                jzvdPopupView = PopupUtils.showAudioEquipDialog(mActivity, 3, getTrip()
                        , equip, false);
                break;
            case 3://剧情
                PopupUtils.showScrollEquipDialog(mActivity, 3, getTrip()
                        , equip, false);
                break;
            case 4://图片
                PopupUtils.showPictureEquipDialog(mActivity, 3, getTrip()
                        , equip, false);
                break;
        }
    }

}
