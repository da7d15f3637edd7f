/*
 * Builds a scrollable history screen for one task, listing the task's cover media, its question,
 * the team's answers with the story changes each caused, and equipment tiles. Rows live in mData
 * as HistoryData pairs of payload and type code, and HistoryAdapter turns each code into a
 * matching view holder. setParameters must supply the TaskBean before getData can start a load.
 * initTaskData then seeds the cover and question rows and sends an answer request, and onSuccess
 * appends the reply's rows and refreshes the adapter. The two VideoView fields and jzvdPopupView
 * are shared between the view holders, the equipment dialog and the lifecycle callbacks that
 * pause, resume and release playback.
 */
package cn.com.elnetor.app.itasktour.catchone.fragment;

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
import cn.com.elnetor.app.itasktour.catchone.activity.TraceActivity;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.DisappearFragment;
import cn.com.elnetor.app.itasktour.funbase.AnswerHistoryBean;
import cn.com.elnetor.app.itasktour.funbase.AsideInfo;
import cn.com.elnetor.app.itasktour.funbase.EquipBean;
import cn.com.elnetor.app.itasktour.funbase.TaskBean;
import cn.com.elnetor.app.itasktour.util.AnimationHelper;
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
import cn.com.elnetor.app.itasktour.view.AudioView;
import cn.com.elnetor.app.itasktour.view.PopupUtils;
import cn.com.elnetor.app.itasktour.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.itasktour.view.game.fragment.TopBarInfo;
import cn.jzvd.Jzvd;

import com.bumptech.glide.Glide;
import com.dueeeke.videoplayer.player.VideoView;
import com.lxj.xpopup.core.BasePopupView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;

import app.net.ApiCallback;
import app.net.HttpRequestHelper;

import anim.FlipAnimation;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Registered with EventBus from init until onDestroy. It is also the callback for its own answer
 * request, so replies arrive in onSuccess and onError and are matched by URL prefix.
 */
public class TraceTaskHistoryFragment extends BaseGameFragment {
    /**
     * Assigned by each UserMediaViewHolder constructor rather than here, so it points at the
     * player of the most recently created media holder. That is the only player the lifecycle
     * methods and showEquipDialog pause, resume or release.
     */
    private VideoView media_videoView;
    /**
     * Assigned by each CoverImgViewHolder constructor, so like media_videoView it tracks only the
     * latest cover holder's player.
     */
    private VideoView cover_videoView;
    private LinearLayout backMap;
    private TaskBean mTask;
    /**
     * Null until the first answer reply arrives. getData treats a non-null value as "already
     * loaded" and skips reloading, and onDestroy resets it to null.
     */
    private List<AnswerHistoryBean> mAnswerHistoryBeanList;
    /**
     * Holds at most one bean, because every equipment reply clears it before adding.
     */
    private List<EquipBean> mEquipList;
    /**
     * Set only by the video and audio equipment dialogs. While that popup is showing, pause and
     * resume go to Jzvd instead of the fragment's own players.
     */
    private BasePopupView jzvdPopupView;
    /**
     * Set true when the answer request ends, whether it succeeds or fails. The placeholder retry
     * only reloads while it is true and clears it first, so at most one retry load is in flight.
     */
    private boolean isRefreshComplete;
    private RecyclerView recyclerview;
    /**
     * Rows in display order. Each row's type picks its view holder and its obj is the payload that
     * holder binds.
     */
    private List<HistoryData> mData;
    private HistoryAdapter mAdapter;
    /**
     * Time in milliseconds of the last accepted retry tap, compared against a 2000 ms window.
     */
    private long lastClickTime = 0;

    /**
     * One list row. The adapter checks obj with instanceof before casting, so a payload that
     * doesn't match its type leaves the row unbound instead of throwing.
     */
    class HistoryData {
        int type;
        Object obj;

        HistoryData(Object obj, int type) {
            this.type = type;
            this.obj = obj;
        }
    }

    /**
     * Rebuilds the rows from scratch and needs mTask to be non-null. The cover and question rows
     * are added at once, and the answer rows follow later in onSuccess, so until the reply arrives
     * the list holds at most those two rows.
     */
    private void initTaskData() {
        if (mData == null) {
            mData = new ArrayList<>();
        }
        // Clearing rather than reallocating keeps the adapter reading the same list, and it stops
        // a retry from duplicating rows.
        mData.clear();

        // An empty image or question adds no row, so the list may begin directly with the answer
        // title.
        if (!StringUtils.isEmpty(mTask.getImg())) {
            mData.add(new HistoryData(mTask.getImg(), TaskType.TYPE_COVERIMG));
        }

        if (!StringUtils.isEmpty(mTask.getQuestion())) {
            mData.add(new HistoryData(mTask.getQuestion(), TaskType.TYPE_QUESTION));
        }

        // Passing this fragment as the callback routes the reply to onSuccess or onError, where
        // the answer URL prefix identifies it.
        HttpRequestHelper.getInstance().answerBaseTask(getTrip(), getMyTeam(), mTask.id, this);
    }

    public TraceTaskHistoryFragment() {
        GAME_VIEW_TAG = "task_trace_history";
    }

    public static TraceTaskHistoryFragment newInstance() {
        TraceTaskHistoryFragment fragment = new TraceTaskHistoryFragment();
        return fragment;
    }

    /**
     * Inflates the layout, registers for EventBus events and attaches an adapter that starts out
     * empty. getItemCount returns 0 while mData is null, so attaching before any data is loaded is
     * fine; loading itself happens in getData.
     */
    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_trace_answer_history, container, false);
        EventBus.getDefault().register(this);
        backMap = rootView.findViewById(R.id.backMap);
        recyclerview = rootView.findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new HistoryAdapter();
        recyclerview.setAdapter(mAdapter);
        // The on-screen back control follows the same path as a system back press.
        backMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });

        // Every vertical scroll delta is passed on to scrollVideoView.
        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollVideoView(dy);
            }
        });
        return rootView;
    }

    /**
     * Uses the task description as the title and falls back to the new_mission string when it is
     * empty. If no task has been set yet, the title stays whatever the base class put there.
     */
    @Override
    public TopBarInfo getTopBarInfo() {
        super.getTopBarInfo();
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.NORMAL_BACK;
        if (mTask != null) {
            if (StringUtils.isEmpty(mTask.getDescription())) {
                mTopBarInfo.title = getString(R.string.new_mission);
            } else {
                mTopBarInfo.title = mTask.getDescription();
            }
        }
        return mTopBarInfo;
    }

    /**
     * Loads only once the view exists and the trip, task and team are all known. A non-null answer
     * list means a reply has already come in, so a later call returns early instead of sending the
     * request again.
     */
    @Override
    protected void getData() {
        super.getData();
        if (rootView != null) {
            if (getTrip() != null && mTask != null && getMyTeam() != null) {
                if (mAnswerHistoryBeanList != null) return;
                initTaskData();
            }
        }
    }

    @Override
    public boolean isBottomButtonVisiable() {
        return false;
    }

    /**
     * Only the first argument is read, and only when it is a TaskBean; any other value leaves
     * mTask as it was.
     */
    @Override
    public void setParameters(Object... objects) {
        if (objects.length > 0) {
            if (objects[0] instanceof TaskBean) {
                mTask = (TaskBean) objects[0];
            }
        }
    }

    /**
     * The unregister pairs with the register in init. Both fragment players are released, but Jzvd
     * videos are released only while the equipment popup is still showing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mAnswerHistoryBeanList != null) {
            mAnswerHistoryBeanList.clear();
        }
        mAnswerHistoryBeanList = null;
        if (cover_videoView != null) {
            cover_videoView.release();
        }
        if (media_videoView != null) {
            media_videoView.release();
        }
        if (jzvdPopupView != null && jzvdPopupView.isShow()) {
            Jzvd.releaseAllVideos();
        }
    }

    /**
     * A showing equipment popup takes priority. Otherwise each fragment player resumes only when
     * visible, so the player for a media kind the row isn't showing stays idle.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (jzvdPopupView != null && jzvdPopupView.isShow()) {
            Jzvd.goOnPlayOnResume();
        } else {
            if (cover_videoView != null && cover_videoView.getVisibility() == View.VISIBLE) {
                cover_videoView.resume();
            }
            if (media_videoView != null && media_videoView.getVisibility() == View.VISIBLE) {
                media_videoView.resume();
            }
        }
    }

    /**
     * The three players are checked independently, so any combination that is playing gets paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (cover_videoView != null && cover_videoView.isPlaying()) {
            cover_videoView.pause();
        }
        if (media_videoView != null && media_videoView.isPlaying()) {
            media_videoView.pause();
        }
        if (jzvdPopupView != null && jzvdPopupView.isShow()) {
            Jzvd.goOnPlayOnPause();
        }
    }

    /**
     * The base class gets the first chance to consume back. If it doesn't, the fragment runs
     * disappear, and back is always reported as handled.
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
     * Only the answer request re-enables the retry on failure; errors from other requests leave
     * isRefreshComplete unchanged.
     */
    @Override
    public void onError(String errorMessage, String requestUrl, int errorCode) {
        super.onError(errorMessage, requestUrl, errorCode);
        if (requestUrl.startsWith("api/mobile/base-tasks/userAnswer")) {
            isRefreshComplete = true;
        }
    }

    /**
     * Answer reply: appends a title row and then, for each answer, its answer row followed by one
     * story row per story change. For example, two answers where the first has two changes give
     * title, answer, story, story, answer. Equipment reply: appends one equipment row. The adapter
     * is notified for every reply that reaches this method.
     */
    @Override
    public void onSuccess(String responseStr, String requestUrl, int requestCode) {
        super.onSuccess(responseStr, requestUrl, requestCode);
        if (requestUrl.startsWith("api/mobile/base-tasks/userAnswer")) {
            isRefreshComplete = true;
            try {
                if (mAnswerHistoryBeanList == null) {
                    mAnswerHistoryBeanList = new ArrayList<AnswerHistoryBean>();
                }
                // The answer list stays empty after this, because parsed beans only go into mData;
                // getData relies only on the list being non-null.
                mAnswerHistoryBeanList.clear();
                // If parsing fails partway, the rows added before the bad element stay, the
                // exception is printed, and the adapter is still notified below.
                JSONArray jsonArray = new JSONArray(responseStr);
                // Type -1 is TaskType.INVALID_VALUE, which the adapter binds with the title
                // holder.
                mData.add(new HistoryData("答题记录", -1));
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each array element is re-serialized as a string and mapped by the
                    // application's shared Gson into an AnswerHistoryBean.
                    AnswerHistoryBean bean = TasktourApplication.getGson().fromJson(jsonArray.getString(i), AnswerHistoryBean.class);
                    mData.add(new HistoryData(bean, TaskType.TYPE_USER_ANSWER));
                    List<AnswerHistoryBean.StoryChanges> list = bean.getStoryChanges();
                    if (list != null && list.size() > 0) {
                        for (AnswerHistoryBean.StoryChanges changes : list) {
                            mData.add(new HistoryData(changes, TaskType.TYPE_STORY));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestUrl.startsWith("api/mobile/team-equips/getTeamEquip")) {
            EquipBean bean = TasktourApplication.getGson().fromJson(responseStr, EquipBean.class);
            if (mEquipList == null) {
                mEquipList = new ArrayList<>();
            }
            mEquipList.clear();
            mEquipList.add(bean);
            mData.add(new HistoryData(bean, TaskType.TYPE_USER_EQUIP));
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Any DisappearFragment event closes this screen through the activity's back handling, and is
     * delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userEquip(DisappearFragment disappearFragment) {
        mActivity.onBackPressed();
    }

    /**
     * These codes double as RecyclerView view types, so each one that appears in mData needs a
     * case in onCreateViewHolder and onBindViewHolder.
     */
    class TaskType {
        public static final int INVALID_VALUE = -1;
        public static final int ASIDE_VALUE = 0;
        public static final int TYPE_COVERIMG = 1;
        public static final int TYPE_QUESTION = 2;
        public static final int TYPE_USER_INFO = 3;
        public static final int ANSWER_INVALID_VALUE = 4;
        public static final int TYPE_USER_ANSWER = 5;
        public static final int TYPE_USER_SCORE = 6;
        public static final int TYPE_USER_EQUIP = 7;
        public static final int TYPE_STORY = 8;
    }

    /**
     * Reads the fragment's mData directly, so every change to that list has to be followed by a
     * notify call, as onSuccess does.
     */
    public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Each code inflates its own layout. ASIDE_VALUE and ANSWER_INVALID_VALUE share the aside
         * layout and holder, and an unlisted code returns null.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case TaskType.INVALID_VALUE:
                    View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.title_info_view, parent, false);
                    return new TitleViewHolder(rootView);
                case TaskType.ASIDE_VALUE:
                    View asideView = LayoutInflater.from(parent.getContext()).inflate(R.layout.aside_info_view, parent, false);
                    return new AsideViewHolder(asideView);
                case TaskType.TYPE_COVERIMG:
                    View coverImgView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_task_cover_image, parent, false);
                    return new CoverImgViewHolder(coverImgView);
                case TaskType.TYPE_QUESTION:
                    View questionView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_task_question, parent, false);
                    return new QuestionViewHolder(questionView);
                case TaskType.TYPE_USER_INFO:
                    View userInfoView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_task_user_meida, parent, false);
                    return new UserMediaViewHolder(userInfoView);
                case TaskType.ANSWER_INVALID_VALUE:
                    View invalidView = LayoutInflater.from(parent.getContext()).inflate(R.layout.aside_info_view, parent, false);
                    return new AsideViewHolder(invalidView);
                case TaskType.TYPE_USER_ANSWER:
                    View answerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_task_user_answer, parent, false);
                    return new UserAnswerViewHolder(answerView);
                case TaskType.TYPE_USER_SCORE:
                    View scoreView = LayoutInflater.from(parent.getContext()).inflate(R.layout.trace_fragment_task_user_score, parent, false);
                    return new UserScoreViewHolder(scoreView);
                case TaskType.TYPE_USER_EQUIP:
                    View equipView = LayoutInflater.from(parent.getContext()).inflate(R.layout.trace_fragment_task_user_equip, parent, false);
                    return new EquipViewHolder(equipView);
                case TaskType.TYPE_STORY:
                    View storyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_story_plot, parent, false);
                    return new StoryViewHolder(storyView);
            }
            return null;
        }

        /**
         * Chooses the branch from the holder's view type, which comes from the same row as obj,
         * and binds only when the payload has the class that branch expects.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Object obj = mData.get(position).obj;
            switch (holder.getItemViewType()) {
                case TaskType.INVALID_VALUE:
                    TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
                    if (obj instanceof String) {
                        String titleInfo = (String) obj;
                        titleViewHolder.setData(titleInfo);
                    }
                    break;
                case TaskType.ASIDE_VALUE:
                case TaskType.ANSWER_INVALID_VALUE:
                    AsideViewHolder avh = (AsideViewHolder) holder;
                    if (obj instanceof AsideInfo) {
                        AsideInfo asideInfo = (AsideInfo) obj;
                        avh.setData(asideInfo);
                    }
                    break;
                case TaskType.TYPE_COVERIMG:
                    CoverImgViewHolder cih = (CoverImgViewHolder) holder;
                    if (obj instanceof String) {
                        String path = (String) obj;
                        cih.setData(path);
                    }
                    break;
                case TaskType.TYPE_QUESTION:
                    QuestionViewHolder qh = (QuestionViewHolder) holder;
                    if (obj instanceof String) {
                        String question = (String) obj;
                        qh.setData(question);
                    }
                    break;
                case TaskType.TYPE_USER_INFO:
                    UserMediaViewHolder uh = (UserMediaViewHolder) holder;
                    if (obj instanceof String) {
                        String mediaPath = (String) obj;
                        uh.setData(mediaPath);
                    }
                    break;
                case TaskType.TYPE_USER_ANSWER:
                    UserAnswerViewHolder uaviewholder = (UserAnswerViewHolder) holder;
                    if (obj instanceof AnswerHistoryBean) {
                        AnswerHistoryBean bean = (AnswerHistoryBean) obj;
                        uaviewholder.setData(bean);
                    }
                    break;
                case TaskType.TYPE_USER_SCORE:
                    UserScoreViewHolder usviewholder = (UserScoreViewHolder) holder;
                    if (obj instanceof String) {
                        String score = (String) obj;
                        usviewholder.setData(score);
                    }
                    break;
                case TaskType.TYPE_USER_EQUIP:
                    EquipViewHolder userEquipView = (EquipViewHolder) holder;
                    if (obj instanceof EquipBean) {
                        EquipBean equipBean = (EquipBean) obj;
                        userEquipView.setData(equipBean);
                    }
                    break;
                case TaskType.TYPE_STORY:
                    StoryViewHolder storyHolder = (StoryViewHolder) holder;
                    if (obj instanceof AnswerHistoryBean.StoryChanges) {
                        AnswerHistoryBean.StoryChanges changes = (AnswerHistoryBean.StoryChanges) obj;
                        storyHolder.setData(changes);
                    }
                    break;
            }
        }

        /**
         * Using the row's code as the view type means RecyclerView only recycles a holder into
         * rows with the same code.
         */
        @Override
        public int getItemViewType(int position) {
            return mData.get(position).type;
        }

        @Override
        public int getItemCount() {
            if (mData != null) {
                return mData.size();
            }
            return 0;
        }

        public class TitleViewHolder extends RecyclerView.ViewHolder {
            final TextView titleTv;

            public TitleViewHolder(View itemView) {
                super(itemView);
                titleTv = itemView.findViewById(R.id.titleTv);
            }

            public void setData(String titleInfo) {
                titleTv.setText(titleInfo);
            }
        }

        /**
         * Shows a named speaker line with an avatar. The trip's model id is passed to the image
         * loader, or 0 when there is no trip.
         */
        public class AsideViewHolder extends RecyclerView.ViewHolder {

            final View mView;
            final TextView name;
            final TextView content;
            final ImageView avarter;

            public AsideViewHolder(View view) {
                super(view);
                mView = view;
                name = view.findViewById(R.id.tv_aside_name);
                content = view.findViewById(R.id.tv_aside_word);
                avarter = view.findViewById(R.id.iv_aside_avatar);
            }

            public void setData(AsideInfo data) {
                name.setText(data.getName());
                content.setText(data.getContent());
                ImageLoader.loadImageWithPlaceholder(mActivity, getTrip() == null ? 0 : getTrip().getMyTripModelId(), avarter,
                        data.getAvatar(), R.drawable.invalid_avatar, R.drawable.invalid_avatar);
            }
        }

        /**
         * Its constructor overwrites the fragment-wide cover_videoView, so the most recently
         * created cover holder decides which player the lifecycle methods control.
         */
        public class CoverImgViewHolder extends RecyclerView.ViewHolder {
            final ImageView coverimg;
            final View mView;
            final ImageView cover_img_video_play;
            final AudioView audio_main_layout;

            public CoverImgViewHolder(View view) {
                super(view);
                mView = view;
                cover_img_video_play = view.findViewById(R.id.cover_img_video_play);
                audio_main_layout = view.findViewById(R.id.audio_main_layout);
                coverimg = view.findViewById(R.id.cover_img);
                cover_videoView = view.findViewById(R.id.videoPlayer);
            }

            /**
             * Picks one of four presentations by checking the path as image, then video, then
             * audio. Any other path hides the whole item view but leaves its row in the list.
             */
            public void setData(String path) {
                if (StringUtils.isImage(path)) {
                    coverimg.setVisibility(View.VISIBLE);
                    cover_img_video_play.setVisibility(View.GONE);
                    audio_main_layout.stopAudio();
                    audio_main_layout.setVisibility(View.GONE);
                    cover_videoView.setVisibility(View.GONE);
                    // The path is resolved through getImagePath and drawn with a corner radius of
                    // 15. Tapping opens a full-image popup for the same path.
                    ImageLoader.loadRoundedImage(mActivity, getTrip() == null ? 0 : getTrip().getMyTripModelId(), coverimg,
                            CommonUtil.getImagePath(path, null, -1), R.drawable.place_holder_big, R.drawable.place_holder_big, 15);
                    coverimg.setOnClickListener((v) -> {
                        PopupUtils.showSingleImage(mActivity, coverimg, path, getTrip() == null ? 0 : getTrip().getMyTripModelId());
                    });
                } else if (StringUtils.isVideo(path)) {
                    coverimg.setVisibility(View.GONE);
                    cover_img_video_play.setVisibility(View.GONE);
                    audio_main_layout.setVisibility(View.GONE);
                    audio_main_layout.stopAudio();

                    // The player is sized to the screen width minus 18 dp on each side, at 16:9.
                    // For example, on a 1080 px wide screen at density 3 the margin is 108 px,
                    // giving a width of 972 and a height of 972*9/16 = 546 after integer division.
                    ViewGroup.LayoutParams lp = coverimg.getLayoutParams();
                    lp.width = DensityUtil.getScreenWidth() - DensityUtil.dp2px(getContext(), 18 * 2);
                    lp.height = lp.width * 9 / 16;
                    cover_videoView.setLayoutParams(lp);

                    String videoUrl;
                    if (path.toLowerCase().startsWith("http://") || path.toLowerCase().startsWith("https://")) {
                        videoUrl = path;
                    } else {
                        videoUrl = HttpRequestHelper.imageBaseUrl + path;
                    }
                    // Playback goes through the proxy held by TraceActivity's instance, while the
                    // thumbnail below is loaded from the unproxied URL.
                    String proxyPath = TraceActivity.getInstance().getProxy().getProxyUrl(videoUrl);
                    cover_videoView.setUrl(proxyPath);
                    // A new controller with its components is built on every bind, so a rebound
                    // holder doesn't keep the previous video's controls.
                    StandardVideoController controller = new StandardVideoController(getContext());
                    controller.addControlComponent(new CompleteView(getContext()));
                    controller.addControlComponent(new ErrorView(getContext()));
                    PrepareView prepareView = new PrepareView(getContext());//准备播放界面
                    controller.addControlComponent(prepareView);
                    VideoPlayerUtil.loadImage((ImageView) prepareView.findViewById(R.id.thumb), videoUrl, getContext());
                    controller.addControlComponent(new TitleView(getContext()));//标题栏
                    controller.addControlComponent(new VodControlView(getContext()));//底部播放条
                    controller.addControlComponent(new GestureView(getContext()));//滑动控制视图
                    cover_videoView.setVideoController(controller);
                    cover_videoView.setScreenScaleType(0);

                    // Nothing plays automatically; playback starts only when start_play in the
                    // prepare view is tapped.
                    View view = prepareView.findViewById(R.id.start_play);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cover_videoView.start();
                        }
                    });

                } else if (StringUtils.isAudio(path)) {
                    coverimg.setVisibility(View.GONE);
                    audio_main_layout.setVisibility(View.VISIBLE);
                    // The audio view is initialized from mTask.img, which is the same value
                    // initTaskData stored as this row's payload.
                    audio_main_layout.initAudioView(2, getTrip().getMyTripModelId(), mTask.img);
                    cover_img_video_play.setVisibility(View.VISIBLE);
                } else {
                    // Audio is stopped before hiding, so a recycled holder that was playing audio
                    // goes quiet.
                    audio_main_layout.stopAudio();
                    mView.setVisibility(View.GONE);
                }
            }
        }

        public class QuestionViewHolder extends RecyclerView.ViewHolder {

            final TextView question;
            final View mView;

            public QuestionViewHolder(View view) {
                super(view);
                mView = view;
                // The item's root view is itself the TextView, so hiding mView also hides the
                // text.
                question = (TextView) view;
            }

            /**
             * An empty question hides the view but still sets the text, so a later non-empty bind
             * only has to make it visible again.
             */
            public void setData(String data) {
                if (StringUtils.isEmpty(data)) {
                    mView.setVisibility(View.GONE);
                } else {
                    mView.setVisibility(View.VISIBLE);
                }
                question.setText(data);
            }
        }

        /**
         * Its constructor overwrites the fragment-wide media_videoView, so the latest media
         * holder's player is the one the lifecycle methods and showEquipDialog act on.
         */
        public class UserMediaViewHolder extends RecyclerView.ViewHolder {

            final ImageView iv_user_pic;
            final ImageView iv_user_video_play;
            final RelativeLayout placeholderRl;
            final ImageView placeholderIv;
            final View mView;

            public UserMediaViewHolder(View view) {
                super(view);
                mView = view;
                iv_user_pic = view.findViewById(R.id.iv_user_pic);
                iv_user_video_play = view.findViewById(R.id.iv_user_video_play);
                media_videoView = view.findViewById(R.id.videoPlayer);
                placeholderRl = view.findViewById(R.id.placeholderRl);
                placeholderIv = view.findViewById(R.id.placeholderIv);
            }

            /**
             * A non-empty path is shown as an image or a video; a non-empty path that is neither
             * leaves the views as they were. An empty path shows the placeholder, a toast and a
             * tap-to-retry.
             */
            public void setData(String data) {
                if (!StringUtils.isEmpty(data)) {
                    if (StringUtils.isImage(data)) {
                        placeholderRl.setVisibility(View.GONE);
                        iv_user_pic.setVisibility(View.VISIBLE);
                        iv_user_video_play.setVisibility(View.GONE);
                        media_videoView.setVisibility(View.GONE);

                        CommonUtil.showNetImageWithListener(getContext(), getTrip(), iv_user_pic, R.drawable.place_holder_big, data, new CommonUtil.ImageLoadListener() {
                            @Override
                            public void onLoaded(int width, int height) {
                                if (getContext() != null) {
                                    ViewGroup.LayoutParams lp = iv_user_pic.getLayoutParams();
                                    lp.width = DensityUtil.getScreenWidth() - DensityUtil.dp2px(getContext(), 18 * 2);
                                    // Keeps the loaded image's aspect ratio at the padded screen
                                    // width. For example, an 800x600 image at a width of 972 gets
                                    // a height of 972*600/800 = 729.
                                    lp.height = lp.width * height / width;
                                    iv_user_pic.setLayoutParams(lp);
                                }
                            }
                        });

                        // Tapping the image opens the same path in a full-image popup.
                        iv_user_pic.setOnClickListener((v) -> {
                            PopupUtils.showSingleImage(mActivity, iv_user_pic, data, getTrip() == null ? 0 : getTrip().getMyTripModelId());
                        });
                    } else if (StringUtils.isVideo(data)) {
                        placeholderRl.setVisibility(View.GONE);
                        iv_user_pic.setVisibility(View.GONE);
                        iv_user_video_play.setVisibility(View.VISIBLE);
                        media_videoView.setVisibility(View.VISIBLE);

                        // The video uses the same padded width at 16:9, applied to both the image
                        // and the player.
                        ViewGroup.LayoutParams lp = iv_user_pic.getLayoutParams();
                        lp.width = DensityUtil.getScreenWidth() - DensityUtil.dp2px(getContext(), 18 * 2);
                        lp.height = lp.width * 9 / 16;
                        iv_user_pic.setLayoutParams(lp);
                        media_videoView.setLayoutParams(lp);

                        String videoPath;
                        // A path naming an existing local file plays directly; anything else goes
                        // through TraceActivity's proxy.
                        File videoFile = new File(data);
                        if (videoFile.exists() && videoFile.isFile()) {
                            videoPath = data;
                        } else {
                            videoPath = TraceActivity.getInstance().getProxy().getProxyUrl(data);
                        }
                        media_videoView.setUrl(videoPath);
                        StandardVideoController controller = new StandardVideoController(getContext());
                        controller.addControlComponent(new CompleteView(getContext()));
                        controller.addControlComponent(new ErrorView(getContext()));
                        PrepareView prepareView = new PrepareView(getContext());//准备播放界面
                        controller.addControlComponent(prepareView);
                        VideoPlayerUtil.loadImage((ImageView) prepareView.findViewById(R.id.thumb), videoPath, getContext());
                        controller.addControlComponent(new TitleView(getContext()));//标题栏
                        controller.addControlComponent(new VodControlView(getContext()));//底部播放条
                        controller.addControlComponent(new GestureView(getContext()));//滑动控制视图
                        media_videoView.setVideoController(controller);
                        media_videoView.setScreenScaleType(0);

                        // As with the cover video, playback starts only on a start_play tap.
                        View view = prepareView.findViewById(R.id.start_play);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                media_videoView.start();
                            }
                        });
                    }
                } else {
                    iv_user_pic.setVisibility(View.GONE);
                    iv_user_video_play.setVisibility(View.GONE);
                    media_videoView.setVisibility(View.GONE);
                    placeholderRl.setVisibility(View.VISIBLE);
                    ToastUtil.show(getString(R.string.error_resource));
                    placeholderIv.setOnClickListener((v) -> {
                        // A tap within 2000 ms of the last accepted tap is ignored, and so is a
                        // tap while a load is in flight. For example, a tap at 0 ms is accepted,
                        // one at 1500 ms is dropped, and one at 2500 ms reloads only if the
                        // earlier reply has come back.
                        if (System.currentTimeMillis() - lastClickTime < 2000) {
                            return;
                        }
                        if (isRefreshComplete) {
                            lastClickTime = System.currentTimeMillis();
                            isRefreshComplete = false;
                            initTaskData();
                        }

                    });
                }
            }
        }

        public class UserAnswerViewHolder extends RecyclerView.ViewHolder {

            final LinearLayout content_layout;
            final TextView user_name;
            final ImageView user_avatar;
            final ImageView result_icon;
            final TextView answer_result;
            final TextView answer_title;
            final View line;
            final View mView;

            public UserAnswerViewHolder(View view) {
                super(view);
                mView = view;
                user_avatar = view.findViewById(R.id.user_avatar);
                user_name = view.findViewById(R.id.user_name);
                result_icon = view.findViewById(R.id.result_icon);
                line = view.findViewById(R.id.line);
                answer_title = view.findViewById(R.id.answer_title);
                answer_result = view.findViewById(R.id.answer_result);
                content_layout = view.findViewById(R.id.content_layout);
            }

            /**
             * Shows the answering user's avatar and name. The result strings are compared exactly;
             * INGORE uses the same correct icon as FINISH, and any other value leaves the text and
             * icon from the holder's previous bind.
             */
            public void setData(AnswerHistoryBean mUserAnswer) {
                CommonUtil.showCircleNetImage(getContext(), user_avatar, R.drawable.ic_default_head, mUserAnswer.getAnswerAvater());
                user_name.setText(mUserAnswer.getAnswerUserName());

                if ("FINISH".equals(mUserAnswer.getTaskResult())) {
                    answer_result.setText(R.string.correct_answer_qa_msg);
                    CommonUtil.showLocalImage(getContext(), result_icon, R.drawable.correct_small);
                } else if ("ERROR".equals(mUserAnswer.getTaskResult())) {
                    answer_result.setText(R.string.wrong_answer_qa_msg);
                    CommonUtil.showLocalImage(getContext(), result_icon, R.drawable.wrong_small);
                } else if ("INGORE".equals(mUserAnswer.getTaskResult())) {
                    answer_result.setText(R.string.ignore_answer_qa_msg);
                    CommonUtil.showLocalImage(getContext(), result_icon, R.drawable.correct_small);
                }
            }
        }

        public class UserScoreViewHolder extends RecyclerView.ViewHolder {

            final ImageView score_icon;
            final TextView time_or_score;
            final TextView user_score;
            final TextView total_score;
            final RelativeLayout content_layout;
            final View mView;

            public UserScoreViewHolder(View itemView) {
                super(itemView);
                mView = itemView;
                score_icon = itemView.findViewById(R.id.score_icon);
                time_or_score = itemView.findViewById(R.id.time_or_score);
                user_score = itemView.findViewById(R.id.user_score);
                total_score = itemView.findViewById(R.id.total_score);
                content_layout = itemView.findViewById(R.id.content_layout);
            }

            /**
             * Hidden whenever there is no trip or the trip is a time race. Otherwise it shows the
             * given score and "/" plus the task's top score; for example, score "8" with a top
             * score of 10 shows 8 and /10.
             */
            public void setData(String score) {
                if (getTrip() == null || getTrip().isTimeRace()) {
                    this.mView.setVisibility(View.GONE);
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
                    user_score.setText(score);
                }
            }

        }

        public class EquipViewHolder extends RecyclerView.ViewHolder {

            final ImageView equip_icon;
            final View equip_line;
            final View mView;

            public EquipViewHolder(View view) {
                super(view);
                mView = view;
                equip_icon = view.findViewById(R.id.equip_icon);
                equip_line = view.findViewById(R.id.equip_line);
            }

            /**
             * The icon drawable comes from EquipBean.getEquipType, and tapping it opens the dialog
             * that matches the equipment's type.
             */
            public void setData(EquipBean data) {
                CommonUtil.showLocalImage(getContext(), equip_icon, EquipBean.getEquipType(data));
                equip_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showEquipDialog(data);
                    }
                });
            }
        }

        public class StoryViewHolder extends RecyclerView.ViewHolder {
            final TextView location_name;
            final ImageView scoreImageIv;
            final TextView scoreTv;
            final ImageView equipIv;
            final View line;
            final TextView equipNumTv;
            final TextView equip_title_tv;
            final TextView score_title_tv;
            final LinearLayout story_equip_ll;
            final LinearLayout story_score_ll;
            final TextView complete_location_title_tv;
            final LinearLayout story_complete_location_ll;
            final View mView;
            /**
             * Replaced on every bind, it is the identity the asynchronous equipment reply compares
             * against before touching the views.
             */
            private AnswerHistoryBean.StoryChanges boundChanges;

            public StoryViewHolder(View itemView) {
                super(itemView);
                mView = itemView;
                story_equip_ll = itemView.findViewById(R.id.story_equip_ll);
                story_score_ll = itemView.findViewById(R.id.story_score_ll);
                story_complete_location_ll = itemView.findViewById(R.id.story_complete_location_ll);
                equip_title_tv = itemView.findViewById(R.id.equip_title_tv);
                score_title_tv = itemView.findViewById(R.id.score_title_tv);
                complete_location_title_tv = itemView.findViewById(R.id.complete_location_title_tv);
                equipIv = itemView.findViewById(R.id.equipIv);
                equipNumTv = itemView.findViewById(R.id.equipNumTv);
                scoreImageIv = itemView.findViewById(R.id.scoreImageIv);
                scoreTv = itemView.findViewById(R.id.scoreTv);
                location_name = itemView.findViewById(R.id.location_name);
                line = itemView.findViewById(R.id.line);
            }

            /**
             * Type 1 shows an equipment change, type 2 a score change and type 3 a completed
             * location. Any other type leaves the section visibility from the previous bind.
             */
            public void setData(AnswerHistoryBean.StoryChanges changes) {
                boundChanges = changes;
                if (changes.getType() == 1) {
                    story_equip_ll.setVisibility(View.VISIBLE);
                    story_score_ll.setVisibility(View.GONE);
                    story_complete_location_ll.setVisibility(View.GONE);
                    // The count keeps its sign, with a plus added for gains: 3 shows "+3", -2
                    // shows "-2" and 0 shows "0".
                    int nums = changes.getNums();
                    if (nums > 0) {
                        equipNumTv.setText(String.valueOf("+" + nums));
                    } else if (nums < 0) {
                        equipNumTv.setText(String.valueOf(nums));
                    } else {
                        equipNumTv.setText(String.valueOf(nums));
                    }
                    // An equipment id of 0 sends no request, so the icon keeps whatever it showed
                    // before. Otherwise a fresh request is sent on every bind, including rebinds
                    // of the same change.
                    if (changes.getEquipId() != 0) {
                        HttpRequestHelper.getInstance().getTeamEquip(getTrip(), getMyTeam(), changes.getEquipId(), new ApiCallback() {
                            @Override
                            public void onRequest(String url, boolean showLoading, boolean cancelable) {

                            }

                            @Override
                            public void onError(String errorMessage, String requestUrl, int errorCode) {

                            }

                            @Override
                            public void onBadNetwork(String requestUrl) {

                            }

                            @Override
                            public void onSuccess(String responseStr, String requestUrl, int requestCode) {
                                // A reply for a change this holder no longer shows is dropped.
                                if (boundChanges != changes) {
                                    return;
                                }
                                // The placeholder and the error image are both the equipment-type
                                // drawable, so a failed cover load still shows a recognizable
                                // icon. Exceptions thrown while starting the Glide load are
                                // printed and leave the icon's click behavior set as below.
                                EquipBean bean = TasktourApplication.getGson().fromJson(responseStr, EquipBean.class);
                                try {
                                    Glide.with(mActivity).load(CommonUtil.getImagePath(bean.getCoverImg(), null, -1))
                                            .diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter().placeholder(EquipBean.getEquipType(bean)).error(EquipBean.getEquipType(bean))
                                            .into(equipIv);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                equipIv.setOnClickListener((view) -> {
                                    showEquipDialog(bean);
                                });
                            }
                        });
                    }
                } else if (changes.getType() == 2) {
                    story_equip_ll.setVisibility(View.GONE);
                    story_score_ll.setVisibility(View.VISIBLE);
                    story_complete_location_ll.setVisibility(View.GONE);

                    // Zero counts as a gain: 5 shows "+5", 0 shows "+0" and -3 shows "-3".
                    if (changes.getScore() >= 0) {
                        scoreTv.setText("+" + changes.getScore());
                    } else if (changes.getScore() <= 0) {
                        scoreTv.setText(String.valueOf(changes.getScore()));
                    }
                } else if (changes.getType() == 3) {
                    story_equip_ll.setVisibility(View.GONE);
                    story_score_ll.setVisibility(View.GONE);
                    story_complete_location_ll.setVisibility(View.VISIBLE);
                    // The location name comes from getCurrentLocationTask, not from the story
                    // change being bound.
                    location_name.setText(getCurrentLocationTask().getTitle());
                }
            }
        }
    }


    /**
     * Pauses whichever fragment players are running so the dialog's media doesn't overlap them.
     * Types 1 and 2 store their popup in jzvdPopupView so the lifecycle methods can control its
     * Jzvd playback, types 3 and 4 don't, and any other type opens no dialog.
     */
    private void showEquipDialog(EquipBean data) {
        if (cover_videoView != null && cover_videoView.isPlaying()) {
            cover_videoView.pause();
        }
        if (media_videoView != null && media_videoView.isPlaying()) {
            media_videoView.pause();
        }
        switch (data.getIntType()) {
            case 1:
                jzvdPopupView = PopupUtils.showVideoEquipDialog(mActivity, 2, getTrip(), data, false);
                break;
            case 2:
                jzvdPopupView = PopupUtils.showAudioEquipDialog(mActivity, 2, getTrip(), data, false);
                break;
            case 3:
                PopupUtils.showScrollEquipDialog(mActivity, 2, getTrip(), data, false);
                break;
            case 4:
                PopupUtils.showPictureEquipDialog(mActivity, 2, getTrip(), data, false);
                break;
        }
    }


    /**
     * Grows from about 0.417 of full width (1000/2400) and 0.328 of full height (630/1920) to full
     * size around the view's center, while flipping from -90 to 0 degrees. Both run together for
     * 200 ms with deceleration, and afterAppearAnimation runs when they finish.
     */
    @Override
    public Animation appearAnimation() {
        AnimationSet set = new AnimationSet(true);
        //缩放动画
        Animation shrinkAnim = new ScaleAnimation(1000f / 2400f, 1f, 630f / 1920f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        FlipAnimation flipAnimation = new FlipAnimation();
        flipAnimation.setRotationRange(-90f, 0f);
        set.setInterpolator(new DecelerateInterpolator());
        set.addAnimation(shrinkAnim);
        set.addAnimation(flipAnimation);
        set.setDuration(200);
        set.setAnimationListener(new Animation.AnimationListener() {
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
        return set;
    }

    /**
     * The exit slides the screen down over 300 ms.
     */
    @Override
    public Animation disappearAnimation() {
        return AnimationHelper.createSlideDownNoOffset(300);
    }
}
