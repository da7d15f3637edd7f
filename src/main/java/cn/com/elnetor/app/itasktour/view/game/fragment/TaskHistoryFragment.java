/*
 * Shows the answer history of a single task as a scrolling list. setParameters stores the
 * TaskBean. Once the view, trip, team and task are all present, getData runs initTaskData a single
 * time. That call fills mData with cover and question rows and then requests the team's answers.
 * onSuccess appends a title row, then answer, score and story-change rows for each answer, and
 * refreshes the adapter. HistoryAdapter turns each row's numeric type into a view holder. Jzvd
 * video playback is released on pause, and back presses go to Jzvd before the fragment closes.
 */
package cn.com.elnetor.app.itasktour.view.game.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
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
import cn.com.elnetor.app.itasktour.event.GameNewActivity;
import cn.com.elnetor.app.itasktour.funbase.AnswerHistoryBean;
import cn.com.elnetor.app.itasktour.funbase.AsideInfo;
import cn.com.elnetor.app.itasktour.funbase.EquipBean;
import cn.com.elnetor.app.itasktour.funbase.SkinBean;
import cn.com.elnetor.app.itasktour.funbase.TaskBean;
import cn.com.elnetor.app.itasktour.util.AnimationHelper;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.DensityUtil;
import cn.com.elnetor.app.itasktour.util.ImageLoader;
import cn.com.elnetor.app.itasktour.util.SkinResourceLoader;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.util.ViewSizeUtil;
import cn.com.elnetor.app.itasktour.view.CommonAudioView;
import cn.com.elnetor.app.itasktour.view.PopupUtils;
import cn.com.elnetor.app.itasktour.view.TaskDetailJzvdStd;
import cn.com.elnetor.app.itasktour.view.shapeofview.shapes.RoundRectView;
import cn.jzvd.Jzvd;

import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import app.net.ApiCallback;
import app.net.HttpRequestHelper;

import wseemann.media.FFmpegMediaMetadataRetriever;

import anim.FlipAnimation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * A game fragment whose list rows all live in mData. Both the network callbacks and the
 * placeholder retry button rebuild that list, and the view holders read the fragment's trip, team
 * and task.
 */
public class TaskHistoryFragment extends BaseGameFragment {
    /**
     * Gates the retry button in UserMediaViewHolder. A retry is accepted only when this is true,
     * and the retry sets it back to false. onSuccess or onError for the userAnswer action sets it
     * true again, so no new request starts while one is still pending.
     */
    private boolean isRefreshComplete;

    /**
     * Time of the last accepted retry click, used to ignore clicks that come less than 2000 ms
     * apart.
     */
    private long lastClickTime = 0L;

    /**
     * Holds the popup returned by showEquipDialog for video and audio equipment. onDestroy
     * releases videos only while this popup is showing.
     */
    private BasePopupView jzvdPopupView;

    private RecyclerView recyclerview;
    private HistoryAdapter mAdapter;

    /**
     * Acts as the "already loaded" marker for getData. When it is non-null, getData returns early.
     * onSuccess creates it, and onDestroy sets it back to null so a new view reloads the data.
     */
    private List<AnswerHistoryBean> mAnswerHistoryBeanList;
    /**
     * After each getTeamEquip response arrives through onSuccess, this holds only the EquipBean
     * from that latest response.
     */
    private List<EquipBean> mEquipList;
    private TaskBean mTask;
    /**
     * Ordered list of rows whose indexes are the adapter positions. initTaskData clears it and
     * seeds it, and the response handlers append to it.
     */
    private List<HistoryData> mData;

    /**
     * 初始化
     */
    public static TaskHistoryFragment newInstance() {

        // Needs no arguments. The task is supplied later through setParameters.
        return new TaskHistoryFragment();
    }

    public TaskHistoryFragment() {
        // Sets the tag inherited from BaseGameFragment that identifies this game view.
        GAME_VIEW_TAG = "task_history";
    }

    /**
     * Only the first argument is looked at, and only when it is a TaskBean. Any other input leaves
     * mTask unchanged, so a missing task makes getData return early and leaves the top bar title
     * as the base class set it.
     */
    @Override
    public void setParameters(Object... args) {

        if (args.length > 0) {
            Object arg = args[0];
            if (arg instanceof TaskBean) {
                mTask = (TaskBean) arg;
            }
        }
    }

    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's RecyclerView is the only view this fragment looks up directly. Everything
        // else comes from the row layouts.
        rootView = inflater.inflate(R.layout.fragment_answer_history, container, false);
        recyclerview = rootView.findViewById(R.id.recyclerview);

        // The list width starts at 90.4% of ScreenUtils.getScreenWidth(). Values from 428 dp to 713 dp snap to 428 dp.
        // Values above 713 dp take 60%. Smaller values stay. At density 2, 428 dp is 856 px and
        // 713 dp is 1426 px: 904 becomes 856, 1808 becomes 1084, and 723 stays 723.
        int width = (int) (ScreenUtils.getScreenWidth() * 0.904);
        int width_428 = XPopupUtils.dp2px(getContext(), 428f);
        int width_713 = XPopupUtils.dp2px(getContext(), 713f);
        if (width >= width_428 && width <= width_713) { //428-713
            width = width_428;
        } else if (width > width_713) {   //超过713dp
            width = (int) (width * 0.6);
        }
        // Only the width is applied here. The height argument is passed as 0 and left to
        // ViewSizeUtil.
        ViewSizeUtil.setSize(recyclerview, width, 0);

        recyclerview.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new HistoryAdapter();
        recyclerview.setAdapter(mAdapter);
        // Each scroll passes its vertical delta dy to the inherited scrollVideoView.
        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollVideoView(dy);
            }
        });
        // The background image path comes from the task UI section of the skin config that is
        // loaded at this moment.
        SkinBean skinBean = SkinResourceLoader.loadSkinConfig();
        SkinResourceLoader.setSkinBackground(rootView, skinBean.getTaskUi().getBacResourceImagePath());
        return rootView;
    }

    /**
     * Builds a four-state background from image files located at the external "skin" directory,
     * then the current skinId, then "/UI_config", then the given path. No separator is added
     * before the path. For example, skinId 3 and "/a.png" give skin/3/UI_config/a.png.
     * StateListDrawable uses the first state set that matches, so the empty set, which matches
     * every state, has to be added last. Moving it earlier would hide the pressed, focused and
     * disabled images.
     */
    private void setBgDrawable(@NonNull View view, long tripId, String clickedImagePath, String pressTypeFocusedPath, String pressTypeClickePath, String pressTypeNormalPath) {
        // The skin id is read from the MMKV store named "skin". It selects which skin folder the
        // four files come from.
        int skinId = MMKV.mmkvWithID("skin").decodeInt("skinId");
        BitmapDrawable clickedBd = new BitmapDrawable(BitmapFactory.decodeFile(mActivity.getExternalFilesDir("skin").getPath() + "/" + skinId + "/UI_config" + clickedImagePath));
        //绘制焦点状态图像
        BitmapDrawable hoveredBd = new BitmapDrawable(BitmapFactory.decodeFile(mActivity.getExternalFilesDir("skin").getPath() + "/" + skinId + "/UI_config" + pressTypeFocusedPath));
        //绘制不可用状态图像
        BitmapDrawable clickedBd1 = new BitmapDrawable(BitmapFactory.decodeFile(mActivity.getExternalFilesDir("skin").getPath() + "/" + skinId + "/UI_config" + pressTypeClickePath));
        //绘制默认状态图像
        BitmapDrawable normalBd = new BitmapDrawable(BitmapFactory.decodeFile(mActivity.getExternalFilesDir("skin").getPath() + "/" + skinId + "/UI_config" + pressTypeNormalPath));
        //将多态图像放入对应的状态下
        StateListDrawable listDrawable = new StateListDrawable();
        listDrawable.addState(new int[]{android.R.attr.state_pressed},
                clickedBd);
        //获得焦点状态图像
        listDrawable.addState(new int[]{android.R.attr.state_focused},
                hoveredBd);
        //不可用状态图像
        listDrawable.addState(new int[]{-android.R.attr.state_enabled}, clickedBd1);
        //默认状态图像
        listDrawable.addState(new int[]{}, normalBd);
        //view 设置状态背景
        view.setBackground(listDrawable);
    }

    /**
     * If Jzvd reports that it handled the back action, for example by leaving a full-screen video,
     * the fragment stays open and the base disappear logic is skipped.
     */
    @Override
    public void disappear(Object... args) {
        if (Jzvd.backPress()) {
            return;
        }
        super.disappear(args);
    }

    @Override
    public Animation appearAnimation() {
        AnimationSet appearAnimation = new AnimationSet(true);
        // Grows around the view's centre from 0.4166667 of full width and 0.328125 of full height
        // up to full size. At the same time, FlipAnimation rotates from -90 to 0 degrees.
        // AnimationSet(true) makes both share the decelerate interpolator and the 200 ms duration.
        Animation scaleAnimation = new ScaleAnimation(0.4166667f, 1f, 0.328125f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        FlipAnimation flipAnimation = new FlipAnimation();
        flipAnimation.setRotation(-90f, 0f);
        appearAnimation.setInterpolator(new DecelerateInterpolator());
        appearAnimation.addAnimation(scaleAnimation);
        appearAnimation.addAnimation(flipAnimation);
        appearAnimation.setDuration(200);
        appearAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The inherited post-appearance step runs only after the animation finishes, not
                // when the view is first attached.
                afterAppearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return appearAnimation;
    }

    @Override
    public Animation disappearAnimation() {
        // Closing uses a 300 ms slide-down, against the 200 ms flip-in used for appearing.
        return AnimationHelper.createSlideDownNoOffset(300);
    }

    /**
     * Always reports the back press as handled. Jzvd gets the first chance to use it. Otherwise
     * the fragment is removed through disappearNoAnimation, which skips the slide-down.
     */
    @Override
    public boolean handleBack() {
        if (Jzvd.backPress()) {
            return true;
        }
        disappearNoAnimation();
        return true;
    }

    @Override
    public TopBarInfo getTopBarInfo() {
        // The base call sets up mTopBarInfo, and this method then overrides only the back icon and
        // the title.
        super.getTopBarInfo();
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.NORMAL_BACK;
        // The title is the task description. If the description is empty, the new_mission string
        // is used. When there is no task, the title stays as the base class left it.
        if (mTask != null) {
            if (!StringUtils.isEmpty(mTask.getDescription())) {
                mTopBarInfo.title = mTask.getDescription();
            } else {
                mTopBarInfo.title = getString(R.string.new_mission);
            }
        }
        return mTopBarInfo;
    }


    @Override
    public boolean isBottomButtonVisiable() {
        return false;
    }

    /**
     * Returns without doing anything until the root view, trip, task and team all exist. It also
     * returns once answers have been loaded, so repeated getData calls do not send the answer
     * request again.
     */
    @Override
    protected void getData() {
        super.getData();

        if (rootView == null || getTrip() == null || mTask == null || getMyTeam() == null) {
            return;
        }
        if (mAnswerHistoryBeanList != null) {
            return;
        }

        initTaskData();
    }

    /**
     * 网络请求回调
     *
     * @param response 服务器返回的数据
     */
    @Override
    public void onSuccess(String response, String action, int code) {
        // Each response is sorted by the prefix of its action path. Any action, even one not
        // matched below, ends with a full adapter refresh.
        super.onSuccess(response, action, code);
        if (action.startsWith("api/mobile/base-tasks/userAnswer")) {
            // Set before parsing, so a malformed response still allows the retry button to work.
            isRefreshComplete = true;
            try {
                if (mAnswerHistoryBeanList == null) {
                    mAnswerHistoryBeanList = new ArrayList<>();
                }
                // mData must already exist at this point. It is created by initTaskData, which
                // sends this request. The rows added below go after the cover and question rows
                // that initTaskData put in.
                mAnswerHistoryBeanList.clear();
                // If a JSONException is thrown partway through, parsing stops. Rows that were
                // already appended stay in mData, and the adapter is still refreshed.
                JSONArray array = new JSONArray(response);
                // A fixed title string, written as Unicode escapes, starts the answer section as a
                // type -1 row.
                mData.add(new HistoryData("\u7b54\u9898\u8bb0\u5f55", -1));
                for (int i = 0; i < array.length(); i++) {
                    // Each array element is read as a string and parsed on its own with the
                    // application's shared Gson instance.
                    AnswerHistoryBean answerHistoryBean = TasktourApplication.getGson().fromJson(array.getString(i), AnswerHistoryBean.class);
                    // Each answer gives one type 5 row with the whole bean, then one type 6 row
                    // with its score as text. A score of 15 becomes "15", and UserScoreViewHolder
                    // shows it next to the task's top score.
                    mData.add(new HistoryData(answerHistoryBean, 5));
                    mData.add(new HistoryData(answerHistoryBean.getScore()+"", 6));
                    List<AnswerHistoryBean.StoryChanges> storyChangesList = answerHistoryBean.getStoryChanges();
                    if (storyChangesList != null && storyChangesList.size() > 0) {
                        // 剧情变化
                        for (int j = 0; j < storyChangesList.size(); j++) {
                            // Each story change becomes its own type 8 row, in the order the
                            // server listed them, directly after that answer's score row.
                            mData.add(new HistoryData(storyChangesList.get(j), 8));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (action.startsWith("api/mobile/team-equips/getTeamEquip")) {
            // An equipment response is parsed as a single EquipBean and added at the end of the
            // list as a type 7 row.
            EquipBean equipBean = TasktourApplication.getGson().fromJson(response, EquipBean.class);
            if (mEquipList == null) {
                mEquipList = new ArrayList<>();
            }
            mEquipList.clear();
            mEquipList.add(equipBean);
            mData.add(new HistoryData(equipBean, 7));
        }
        mAdapter.notifyDataSetChanged();

    }

    @Override
    public void onError(String response, String action, int code) {
        super.onError(response, action, code);
        if (action.startsWith("api/mobile/base-tasks/userAnswer")) {
            // Only the answer request clears the retry gate on failure. Errors from other actions
            // leave it as it is.
            isRefreshComplete = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The answer list is cleared and then set to null below. The null lets a recreated view
        // load again through getData.
        if (mAnswerHistoryBeanList != null) {
            mAnswerHistoryBeanList.clear();
        }

        // Videos are released here only while an equipment video or audio popup is still showing.
        // onPause has already released the inline players.
        if (jzvdPopupView != null && jzvdPopupView.isShow()) {
            Jzvd.releaseAllVideos();
        }
        mAnswerHistoryBeanList = null;

    }

    @Override
    public void onPause() {
        super.onPause();
        // Every pause stops all Jzvd players, both the inline ones in the rows and any in a popup,
        // so playback does not continue in the background.
        Jzvd.releaseAllVideos();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * One list row. type selects the view holder and obj is its payload. The codes used are: 1 is
     * a cover path String, 2 a question String, 5 an AnswerHistoryBean, 6 a score String, 7 an
     * EquipBean, 8 a StoryChanges and -1 a title String. The adapter also has holders for codes 0,
     * 3 and 4.
     */
    class HistoryData {
        int type;
        Object obj;

        HistoryData(Object obj, int type) {
            this.obj = obj;
            this.type = type;
        }
    }

    /**
     * 答题记录更新数据
     */
    private void initTaskData() {
        // Creates mData the first time this runs and clears it on later runs, such as a retry. A
        // retry therefore rebuilds the whole list instead of repeating rows.
        if (mData == null) {
            mData = new ArrayList<>();
        }
        mData.clear();
        // The cover row and the question row are added only when the task has a non-empty image
        // path or question text. If either is missing, the answer rows simply start higher up.
        if (!StringUtils.isEmpty(mTask.getImg())) {
            mData.add(new HistoryData(mTask.getImg(), 1));
        }
        if (!StringUtils.isEmpty(mTask.getQuestion())) {
            mData.add(new HistoryData(mTask.getQuestion(), 2));
        }

        // The answers come back through this fragment's onSuccess or onError. No adapter refresh
        // happens here, so the seeded rows appear together with the answer rows when the response
        // arrives.
        HttpRequestHelper.getInstance().answerBaseTask(
                getTrip(),
                getMyTeam(),
                mTask.id, this);
    }


    /**
     * Connects mData to the RecyclerView. A row's type code is used directly as its view type, and
     * each code is tied to one layout and holder class.
     */
    public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            return mData.get(position).type;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Codes 0 and 4 share the aside layout. Only the codes listed here have a layout, and
            // any other code falls through to the null return.
            switch (viewType) {
                case 0:
                case 4: {
                    View viewLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_aside_info_view, parent, false);
                    return new AsideViewHolder(viewLayout);
                }
                case 1: {
                    View viewLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_common_task_cover_image, parent, false);
                    return new CoverImgViewHolder(viewLayout);
                }
                case 2: {
                    View viewLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_task_question, parent, false);
                    return new QuestionViewHolder(viewLayout);
                }
                case 3: {
                    View viewLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_common_task_user_meida, parent, false);
                    return new UserMediaViewHolder(viewLayout);
                }
                case 5: {
                    View viewLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_fragment_task_user_answer, parent, false);
                    return new UserAnswerViewHolder(viewLayout);
                }
                case 6: {
                    View viewLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_task_user_score, parent, false);
                    return new UserScoreViewHolder(viewLayout);
                }
                case 7: {
                    View viewLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_task_user_equip, parent, false);
                    return new EquipViewHolder(viewLayout);
                }
                case 8: {
                    View viewLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_story_plot, parent, false);
                    return new StoryViewHolder(viewLayout);
                }
                case -1: {
                    View viewLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.title_info_view, parent, false);
                    return new TitleViewHolder(viewLayout);
                }
            }
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The payload comes from mData at this position. The switch below uses the holder's
            // own view type, which matches the row's type.
            HistoryData obj = mData.get(position);
            Object objAction = obj.obj;
            switch (holder.getItemViewType()) {
                case 0:
                case 4: {
                    AsideViewHolder aVh = (AsideViewHolder) holder;
                    // Each case checks the payload's class before binding. A payload of the wrong
                    // class leaves the holder showing whatever it was bound to before.
                    if (objAction instanceof AsideInfo) {
                        aVh.setData((AsideInfo) objAction);
                    }
                    break;
                }
                case 1: {
                    CoverImgViewHolder rvh = (CoverImgViewHolder) holder;
                    if (objAction instanceof String) {
                        rvh.setData((String) objAction);
                    }
                    break;
                }
                case 2: {
                    QuestionViewHolder qvh = (QuestionViewHolder) holder;
                    if (objAction instanceof String) {
                        qvh.setData((String) objAction);
                    }
                    break;
                }
                case 3: {
                    UserMediaViewHolder umVh = (UserMediaViewHolder) holder;
                    if (objAction instanceof String) {
                        umVh.setData((String) objAction);
                    }
                    break;
                }
                case 5: {
                    UserAnswerViewHolder uavh = (UserAnswerViewHolder) holder;
                    if (objAction instanceof AnswerHistoryBean) {
                        uavh.setData((AnswerHistoryBean) objAction);
                    }
                    break;
                }
                case 6: {
                    UserScoreViewHolder uavh = (UserScoreViewHolder) holder;
                    if (objAction instanceof String) {
                        uavh.setData((String) objAction);
                    }
                    break;
                }
                case 7: {
                    EquipViewHolder evh = (EquipViewHolder) holder;
                    if (objAction instanceof EquipBean) {
                        evh.setData((EquipBean) objAction);
                    }
                    break;
                }
                case 8: {
                    StoryViewHolder svh = (StoryViewHolder) holder;
                    if (objAction instanceof AnswerHistoryBean.StoryChanges) {
                        svh.setData((AnswerHistoryBean.StoryChanges) objAction);
                    }
                    break;
                }
                case -1: {
                    TitleViewHolder tvh = (TitleViewHolder) holder;
                    if (objAction instanceof String) {
                        tvh.setData((String) objAction);
                    }
                    break;
                }
            }
        }

        @Override
        public int getItemCount() {
            // Reports an empty list until initTaskData has created mData.
            return mData != null ? mData.size() : 0;
        }

        /**
         * Title row for code -1. The text style comes from the skin's aside person-name style,
         * with "FFFFFFFF" passed to applySkinText as a fallback.
         */
        public class TitleViewHolder extends RecyclerView.ViewHolder {
            final TextView titleTv;

            public TitleViewHolder(@NonNull View itemView) {
                super(itemView);
                titleTv = itemView.findViewById(R.id.titleTv);
                SkinResourceLoader.applySkinText(titleTv, SkinResourceLoader.loadSkinConfig().getCommonUi().getAsideUi().getPersonText().getTextType(), "FFFFFFFF");
            }

            public void setData(String title) {
                titleTv.setText(title);
            }
        }

        /**
         * 旁白 人物对话
         */
        public class AsideViewHolder extends RecyclerView.ViewHolder {
            final View mView;
            final TextView name, content;
            final ImageView avarter;

            public AsideViewHolder(@NonNull View itemView) {
                super(itemView);
                mView = itemView;
                name = itemView.findViewById(R.id.tv_aside_name);
                content = itemView.findViewById(R.id.tv_aside_word);
                avarter = itemView.findViewById(R.id.iv_aside_avatar);

                // The width here is capped at 428 dp, with no 60% step. On a 1080 px screen at
                // density 2, 976 px is capped to 856 px. The avatar becomes a square of 85 px
                // (10%), and the text gets 856 px.
                int width = (int) (ScreenUtils.getScreenWidth() * 0.904);
                int width_428 = XPopupUtils.dp2px(getContext(), 428f);
                ViewSizeUtil.setSize(avarter, (int) (Math.min(width, width_428) * 0.1), (int) (Math.min(width, width_428) * 0.1));
                ViewSizeUtil.setSize(content, Math.min(width, width_428), 0);

                SkinBean skinBean = SkinResourceLoader.loadSkinConfig();
                SkinResourceLoader.applySkinText(name, skinBean.getCommonUi().getAsideUi().getPersonText().getTextType(), "FFFFFFFF");
                SkinResourceLoader.applySkinText(content, skinBean.getCommonUi().getAsideUi().getTalkText().getTextType(), "FFFFFFFF");

            }

            public void setData(AsideInfo page) {
                name.setText(page.getName());
                content.setText(page.getContent());
                // Trip model id 0 is passed when there is no trip. The default head drawable is
                // used both while loading and if loading fails.
                ImageLoader.loadImageWithPlaceholder(
                        mActivity,
                        getTrip() == null ? 0 : getTrip().getMyTripModelId(),
                        avarter,
                        page.getAvatar(),
                        R.drawable.ic_default_head,
                        R.drawable.ic_default_head
                );

            }
        }

        /**
         * Cover row for code 1. One layout holds an image frame, a video player and an audio view.
         * setData shows one of them, chosen by the kind of file the path points to.
         */
        public class CoverImgViewHolder extends RecyclerView.ViewHolder {
            final View mView;
            final RoundRectView roundRectView;
            private RelativeLayout rl, rl1;
            final ImageView coverimg;
            final CommonAudioView audio_main_layout;

            private TaskDetailJzvdStd jz_video;

            public CoverImgViewHolder(@NonNull View itemView) {
                super(itemView);
                mView = itemView;
                roundRectView = itemView.findViewById(R.id.roundRectView);
                rl = itemView.findViewById(R.id.rl);
                rl1 = itemView.findViewById(R.id.rl1);
                audio_main_layout = itemView.findViewById(R.id.audio_main_layout);
                coverimg = itemView.findViewById(R.id.cover_img);
                jz_video = itemView.findViewById(R.id.jz_video);

                // Uses the same capped width as the aside rows. Tasks of type "DIFF" get a square
                // frame, and other tasks get a height of 0.513 times the width, so an 856 px width
                // gives 439 px. The video and audio views always use the 0.513 height. mTask is
                // non-null here because rows exist only after getData has checked it.
                int width = (int) (ScreenUtils.getScreenWidth() * 0.904);
                int width_428 = XPopupUtils.dp2px(mActivity, 428f);
                if ("DIFF".equals(mTask.type)) {
                    ViewSizeUtil.setSize(roundRectView, Math.min(width, width_428), Math.min(width, width_428));
                    ViewSizeUtil.setSize(rl, Math.min(width, width_428), Math.min(width, width_428));
                    ViewSizeUtil.setSize(coverimg, Math.min(width, width_428), Math.min(width, width_428));
                } else {
                    ViewSizeUtil.setSize(roundRectView, Math.min(width, width_428), (int) (Math.min(width, width_428) * 0.513));
                    ViewSizeUtil.setSize(rl, Math.min(width, width_428), (int) (Math.min(width, width_428) * 0.513));
                    ViewSizeUtil.setSize(coverimg, Math.min(width, width_428), (int) (Math.min(width, width_428) * 0.513));
                }
                ViewSizeUtil.setSize(jz_video, Math.min(width, width_428), (int) (Math.min(width, width_428) * 0.513));
                ViewSizeUtil.setSize(audio_main_layout, Math.min(width, width_428), (int) (Math.min(width, width_428) * 0.513));
            }

            public void setData(String imgPath) {

                // Each branch sets the visibility of every part, because a recycled holder may
                // still show the parts from a different media kind.
                if (StringUtils.isPicture(imgPath)) {
                    roundRectView.setVisibility(View.VISIBLE);
                    rl.setVisibility(View.GONE);

                    coverimg.setVisibility(View.VISIBLE);
                    // Audio is stopped before the audio view is hidden, so a reused holder does
                    // not keep playing sound.
                    audio_main_layout.stopAudio();
                    audio_main_layout.setVisibility(View.GONE);
                    jz_video.setVisibility(View.GONE);

                    SkinBean skinBean = SkinResourceLoader.loadSkinConfig();
                    // The picture frame's border colour, border width and all four corner radii
                    // come from the skin's picture UI section, in dp.
                    roundRectView.setBorderColor(Color.parseColor(skinBean.getTaskUi().getPictureUi().getStroke().getLineColor()));
                    roundRectView.setBorderWidthDp(skinBean.getTaskUi().getPictureUi().getStroke().getLineWidth());
                    roundRectView.setTopLeftRadiusDp(skinBean.getTaskUi().getPictureUi().getCorners());
                    roundRectView.setTopRightRadiusDp(skinBean.getTaskUi().getPictureUi().getCorners());
                    roundRectView.setBottomLeftRadiusDp(skinBean.getTaskUi().getPictureUi().getCorners());
                    roundRectView.setBottomRightRadiusDp(skinBean.getTaskUi().getPictureUi().getCorners());

                    // The rounded load uses the same corner value as the frame so the image lines
                    // up with the border. Trip model id 0 is used when there is no trip.
                    ImageLoader.loadRoundedImage(mActivity, getTrip() == null ? 0 : getTrip().getMyTripModelId(), coverimg,
                            CommonUtil.getImagePath(imgPath, null, -1), R.drawable.place_holder_big, R.drawable.place_holder_big, skinBean.getTaskUi().getPictureUi().getCorners());

                    coverimg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the cover opens the original path in a single-image popup.
                            // It does not use the resolved path that was loaded above.
                            PopupUtils.showSingleImage(mActivity, coverimg, imgPath, getTrip() == null ? 0 : getTrip().getMyTripModelId());
                        }
                    });
                } else if (StringUtils.isVideo(imgPath)) {
                    roundRectView.setVisibility(View.GONE);
                    rl.setVisibility(View.VISIBLE);

                    coverimg.setVisibility(View.GONE);
                    audio_main_layout.setVisibility(View.GONE);
                    audio_main_layout.stopAudio();
                    jz_video.setVisibility(View.VISIBLE);


                    // Video uses the skin's media UI values instead of the picture ones. Here
                    // width is the stroke width in pixels, not the item width. For example, 8 dp
                    // corners at density 2.75 give 22 px.
                    SkinBean skinBean = SkinResourceLoader.loadSkinConfig();
                    //转换为像素px
                    int radiusDp = (int) (skinBean.getTaskUi().getMediaUi().getCorners() * mActivity.getResources().getDisplayMetrics().density);
                    int width = (int) (skinBean.getTaskUi().getMediaUi().getStroke().getLineWidth() * mActivity.getResources().getDisplayMetrics().density);
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setCornerRadius(radiusDp);
                    drawable.setGradientRadius(radiusDp);
                    drawable.setStroke(width, Color.parseColor(skinBean.getTaskUi().getMediaUi().getStroke().getLineColor()));
                    rl.setBackground(drawable);
                    // Padding equal to the stroke width keeps the player inside the drawn border
                    // so the border stays visible.
                    rl.setPadding(width, width, width, width);
                    jz_video.setRadius(radiusDp);

                    // The video is played through GameNewActivity's proxy URL for the resolved
                    // path. The poster thread below reads from that same URL.
                    String path = GameNewActivity.getInstance().getProxy().getProxyUrl(CommonUtil.getImagePath(imgPath, null, -1));
                    jz_video.setUp(path, "");
                    FFmpegMediaMetadataRetriever mediaMetadataRetriever = new FFmpegMediaMetadataRetriever();
                    // Reading a frame may need network or file I/O, so it runs on a separate
                    // thread. The result is posted back to the player view, because views may only
                    // be changed on the main thread.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            try {
                                // 在子线程中读取视频首帧作为封面
                                mediaMetadataRetriever.setDataSource(path);
                                // A missing rotation tag is read as no rotation.
                                String rotationValue = mediaMetadataRetriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                                int rotation = rotationValue == null ? 0 : Integer.parseInt(rotationValue);
                                // Takes the sync frame closest to 1000 microseconds into the
                                // video. The frame is rotated by the metadata's rotation so the
                                // poster matches the orientation the video plays in.
                                Bitmap mBitmap = mediaMetadataRetriever.getFrameAtTime(1000, FFmpegMediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                                if (rotation != 0) {
                                    mBitmap = CommonUtil.adjustPhotoRotation(mBitmap, rotation);
                                }

                                Drawable mDrawable = new BitmapDrawable(getResources(), mBitmap);

                                jz_video.post(() -> {
                                    Glide.with(mActivity)
                                            .load(mDrawable)
                                            .into(jz_video.posterImageView);
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                // The toast is shown only while the fragment still has a context.
                                // If extraction fails, the player keeps its default poster.
                                Context context = getContext();
                                if (context != null) {
                                    ToastUtil.show(context.getString(R.string.error_video_uri));
                                }
                            } finally {
                                //释放资源
                                mediaMetadataRetriever.release();
                            }

                        }
                    }.start();
                } else if (StringUtils.isAudio(imgPath)) {
                    roundRectView.setVisibility(View.VISIBLE);
                    rl.setVisibility(View.GONE);
                    jz_video.setVisibility(View.GONE);

                    coverimg.setVisibility(View.GONE);
                    audio_main_layout.setVisibility(View.VISIBLE);

                    SkinBean skinBean = SkinResourceLoader.loadSkinConfig();
                    roundRectView.setBorderColor(Color.parseColor(skinBean.getTaskUi().getMediaUi().getStroke().getLineColor()));
                    roundRectView.setBorderWidthDp(skinBean.getTaskUi().getMediaUi().getStroke().getLineWidth());
                    roundRectView.setTopLeftRadiusDp(skinBean.getTaskUi().getMediaUi().getCorners());
                    roundRectView.setTopRightRadiusDp(skinBean.getTaskUi().getMediaUi().getCorners());
                    roundRectView.setBottomLeftRadiusDp(skinBean.getTaskUi().getMediaUi().getCorners());
                    roundRectView.setBottomRightRadiusDp(skinBean.getTaskUi().getMediaUi().getCorners());

                    // The audio view is set up from the task's image path, which is the same value
                    // that was stored as this row's payload.
                    audio_main_layout.initAudioView(getTrip().getMyTripModelId(), mTask.img);
                } else {
                    audio_main_layout.stopAudio();

                    // A path that is not a picture, video or audio file hides the whole row after
                    // stopping any audio.
                    mView.setVisibility(View.GONE);

                }
            }
        }

        /**
         * 题目
         */
        public class QuestionViewHolder extends RecyclerView.ViewHolder {
            final View mView;
            final TextView question;

            public QuestionViewHolder(@NonNull View itemView) {
                super(itemView);
                mView = itemView;
                question = (TextView) itemView;
                SkinResourceLoader.applySkinText(question, SkinResourceLoader.loadSkinConfig().getTaskUi().getTaskContentText().getTextType(), SkinResourceLoader.loadSkinConfig().getTaskUi().getTaskContentText().getTextColor());
            }

            public void setData(String bean) {
                // Empty question text hides the row. The text is still assigned so a recycled
                // holder does not keep older text.
                if (StringUtils.isEmpty(bean)) {
                    mView.setVisibility(View.GONE);
                } else {
                    mView.setVisibility(View.VISIBLE);
                }

                question.setText(bean);
            }
        }

        /**
         * Holder for code 3, showing media the user submitted. An empty path shows a placeholder
         * instead, and tapping it retries the whole load.
         */
        public class UserMediaViewHolder extends RecyclerView.ViewHolder {
            final View mView;
            private RoundRectView roundRectView;
            private RelativeLayout rl;
            private ImageView coverImg;
            private TaskDetailJzvdStd jz_video;

            private RelativeLayout placeholderRl;
            private ImageView placeholderIv;

            public UserMediaViewHolder(@NonNull View itemView) {
                super(itemView);
                mView = itemView;
                roundRectView = itemView.findViewById(R.id.roundRectView);
                rl = itemView.findViewById(R.id.rl);
                coverImg = itemView.findViewById(R.id.cover_image);
                jz_video = itemView.findViewById(R.id.jz_video);

                placeholderRl = itemView.findViewById(R.id.placeholderRl);
                placeholderIv = itemView.findViewById(R.id.placeholderIv);


                // Uses the same capped width and 0.513 height ratio as the cover rows, applied
                // here to the image, the player and the placeholder.
                int width = (int) (ScreenUtils.getScreenWidth() * 0.904);
                int width_428 = XPopupUtils.dp2px(mActivity, 428f);
                ViewSizeUtil.setSize(coverImg, Math.min(width, width_428), (int) (Math.min(width, width_428) * 0.513));
                ViewSizeUtil.setSize(jz_video, Math.min(width, width_428), (int) (Math.min(width, width_428) * 0.513));
                ViewSizeUtil.setSize(placeholderRl, Math.min(width, width_428), (int) (Math.min(width, width_428) * 0.513));
            }

            public void setData(String imgPath) {
                if (!StringUtils.isEmpty(imgPath)) {
                    if (StringUtils.isPicture(imgPath)) {
                        roundRectView.setVisibility(View.VISIBLE);
                        rl.setVisibility(View.GONE);
                        coverImg.setVisibility(View.VISIBLE);
                        jz_video.setVisibility(View.GONE);
                        placeholderRl.setVisibility(View.GONE);
                        SkinBean skinBean = SkinResourceLoader.loadSkinConfig();
                        // In the picture branch, the stroke width is given to setPadding as a raw
                        // pixel count, while the border below takes the same number as dp.
                        rl.setPadding(skinBean.getTaskUi().getPictureUi().getStroke().getLineWidth(),
                                skinBean.getTaskUi().getPictureUi().getStroke().getLineWidth(),
                                skinBean.getTaskUi().getPictureUi().getStroke().getLineWidth(),
                                skinBean.getTaskUi().getPictureUi().getStroke().getLineWidth());

                        roundRectView.setBorderColor(Color.parseColor(skinBean.getTaskUi().getPictureUi().getStroke().getLineColor()));
                        roundRectView.setBorderWidthDp(skinBean.getTaskUi().getPictureUi().getStroke().getLineWidth());
                        roundRectView.setTopLeftRadiusDp(skinBean.getTaskUi().getPictureUi().getCorners());
                        roundRectView.setTopRightRadiusDp(skinBean.getTaskUi().getPictureUi().getCorners());
                        roundRectView.setBottomLeftRadiusDp(skinBean.getTaskUi().getPictureUi().getCorners());
                        roundRectView.setBottomRightRadiusDp(skinBean.getTaskUi().getPictureUi().getCorners());

                        CommonUtil.showNetImageWithCornersAndListener(getContext(), coverImg, R.drawable.place_holder_big, imgPath,
                                skinBean.getTaskUi().getPictureUi().getCorners(), new CommonUtil.ImageLoadListener() {
                                    @Override
                                    public void onLoaded(int width, int height) {
                                        // The image load can finish after the fragment has been
                                        // detached, so the resize is skipped when there is no
                                        // context.
                                        if (getContext() == null)
                                            return;
                                        ViewGroup.LayoutParams layoutParams = coverImg.getLayoutParams();
                                        // Resizes the image to the screen width minus 36 dp and
                                        // keeps its aspect ratio. On a 1080 px screen at density 3
                                        // the width is 972 px. An 800 by 600 image then gets 972 *
                                        // 600 / 800 = 729 px. The multiplication comes first so
                                        // integer division does not round the ratio to 0 or 1.
                                        layoutParams.width = DensityUtil.getScreenWidth() - DensityUtil.dp2px(getContext(), 36f);
                                        layoutParams.height = layoutParams.width * height / width;
                                        coverImg.setLayoutParams(layoutParams);
                                        ViewSizeUtil.setSize(roundRectView, layoutParams.width, layoutParams.height);
                                    }
                                });
                        // The click listener needs an effectively final copy, because imgPath can
                        // be reassigned in the video branch.
                        String data = imgPath;
                        coverImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PopupUtils.showSingleImage(mActivity, coverImg, data, getTrip() == null ? 0 : getTrip().getMyTripModelId());
                            }
                        });
                    } else if (StringUtils.isVideo(imgPath)) {
                        roundRectView.setVisibility(View.GONE);
                        rl.setVisibility(View.VISIBLE);
                        placeholderRl.setVisibility(View.GONE);
                        SkinBean skinBean = SkinResourceLoader.loadSkinConfig();

                        //转换为像素px
                        int radiusDp = (int) (skinBean.getTaskUi().getMediaUi().getCorners() * mActivity.getResources().getDisplayMetrics().density);
                        int width = (int) (skinBean.getTaskUi().getMediaUi().getStroke().getLineWidth() * mActivity.getResources().getDisplayMetrics().density);
                        // 创建一个GradientDrawable对象
                        GradientDrawable drawable = new GradientDrawable();
                        // 设置圆角半径
                        drawable.setCornerRadius(radiusDp);
                        drawable.setGradientRadius(radiusDp);
                        // 设置边框颜色和宽度
                        drawable.setStroke(width, Color.parseColor(skinBean.getTaskUi().getMediaUi().getStroke().getLineColor()));
                        rl.setBackground(drawable);
                        rl.setPadding(width, width, width, width);
                        jz_video.setRadius(radiusDp);
                        // A path that names an existing local file is played directly. Anything
                        // else is resolved to a full path and sent through the activity's proxy.
                        File file = new File(imgPath);
                        if (!file.exists() || !file.isFile()) {
                            imgPath = GameNewActivity.getInstance().getProxy().getProxyUrl(CommonUtil.getImagePath(imgPath, null, -1));
                        }

                        String finalImgPath = imgPath;
                        jz_video.setUp(imgPath, "");

                        FFmpegMediaMetadataRetriever mediaMetadataRetriever = new FFmpegMediaMetadataRetriever();
                        // Same poster extraction as in the cover row, except a failure is only
                        // logged and no toast is shown.
                        new Thread() {
                            public void run() {
                                super.run();
                                try {
                                    // 在子线程中读取视频首帧作为封面
                                    mediaMetadataRetriever.setDataSource(finalImgPath);
                                    String rotationValue = mediaMetadataRetriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                                    int rotation = rotationValue == null ? 0 : Integer.parseInt(rotationValue);
                                    Bitmap mBitmap = mediaMetadataRetriever.getFrameAtTime(1000, FFmpegMediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                                    if (rotation != 0) {
                                        mBitmap = CommonUtil.adjustPhotoRotation(mBitmap, rotation);
                                    }

                                    Drawable mDrawable = new BitmapDrawable(getResources(), mBitmap);

                                    jz_video.post(() -> {
                                        Glide.with(mActivity)
                                                .load(mDrawable)
                                                .into(jz_video.posterImageView);
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    //释放资源
                                    mediaMetadataRetriever.release();
                                }

                            }
                        }.start();
                    }

                } else {
                    // When there is no media path, a placeholder and an error toast are shown. A
                    // non-empty path that is neither a picture nor a video changes nothing, so the
                    // previous binding stays visible.
                    rl.setVisibility(View.GONE);
                    roundRectView.setVisibility(View.GONE);
                    placeholderRl.setVisibility(View.VISIBLE);
                    ToastUtil.show(getString(R.string.error_resource));
                    placeholderIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A retry is accepted only if at least 2000 ms have passed since the
                            // last accepted click and the previous answer request has finished.
                            // Both markers are updated before initTaskData rebuilds the list.
                            if (System.currentTimeMillis() - lastClickTime >= 2000 && isRefreshComplete) {
                                lastClickTime = System.currentTimeMillis();
                                isRefreshComplete = false;

                                initTaskData();
                            }
                        }
                    });
                }
            }
        }

        /**
         * Answer row for code 5. It shows who answered, their avatar and the result of the answer.
         */
        public class UserAnswerViewHolder extends RecyclerView.ViewHolder {
            final View mView;
            final ImageView user_avatar, result_icon;
            final TextView user_name, answer_title, answer_result;
            final View line;
            final LinearLayout content_layout;

            public UserAnswerViewHolder(@NonNull View itemView) {
                super(itemView);
                mView = itemView;
                user_avatar = itemView.findViewById(R.id.user_avatar);
                user_name = itemView.findViewById(R.id.user_name);
                result_icon = itemView.findViewById(R.id.result_icon);
                line = itemView.findViewById(R.id.line);
                answer_title = itemView.findViewById(R.id.answer_title);
                answer_result = itemView.findViewById(R.id.answer_result);
                content_layout = itemView.findViewById(R.id.content_layout);


                // Title, name and result all use the skin's task-title name style and colour.
                SkinResourceLoader.applySkinText(answer_title, SkinResourceLoader.loadSkinConfig().getTaskUi().getTaskTitleUi().getNameText().getTextType(), SkinResourceLoader.loadSkinConfig().getTaskUi().getTaskTitleUi().getNameText().getTextColor());
                SkinResourceLoader.applySkinText(user_name, SkinResourceLoader.loadSkinConfig().getTaskUi().getTaskTitleUi().getNameText().getTextType(), SkinResourceLoader.loadSkinConfig().getTaskUi().getTaskTitleUi().getNameText().getTextColor());
                SkinResourceLoader.applySkinText(answer_result, SkinResourceLoader.loadSkinConfig().getTaskUi().getTaskTitleUi().getNameText().getTextType(), SkinResourceLoader.loadSkinConfig().getTaskUi().getTaskTitleUi().getNameText().getTextColor());


            }

            public void setData(AnswerHistoryBean bean) {

                CommonUtil.showCircleNetImage(getContext(), user_avatar, R.drawable.ic_default_head, bean.getAnswerAvater());
                user_name.setText(bean.getAnswerUserName());

                // The result string decides the text and icon. "FINISH" gets the correct text and
                // icon, and "ERROR" gets the wrong text and the fail icon. "INGORE" gets the
                // ignore text but reuses the correct icon. Any other value leaves the text and
                // icon from a previous binding.
                if ("FINISH".equals(bean.getTaskResult())) {
                    answer_result.setText(R.string.correct_answer_qa_msg);
                    SkinResourceLoader.setSkinImage(result_icon, SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getResultDialogUi().getCorrectUi().getCorrectIconPath());
                } else if ("ERROR".equals(bean.getTaskResult())) {
                    answer_result.setText(R.string.wrong_answer_qa_msg);
                    SkinResourceLoader.setSkinImage(result_icon, SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getResultDialogUi().getFailUi().getFailIconPath());
                } else if ("INGORE".equals(bean.getTaskResult())) {
                    answer_result.setText(R.string.ignore_answer_qa_msg);
                    SkinResourceLoader.setSkinImage(result_icon, SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getResultDialogUi().getCorrectUi().getCorrectIconPath());
                }

            }
        }

        /**
         * Score row for code 6. It shows the score icon and label, the answer's score, and the
         * task's top score after a slash.
         */
        public class UserScoreViewHolder extends RecyclerView.ViewHolder {
            final View mView;
            final RelativeLayout content_layout;
            final ImageView score_icon;
            final TextView time_or_score, user_score, total_score;

            public UserScoreViewHolder(@NonNull View itemView) {
                super(itemView);
                mView = itemView;
                score_icon = itemView.findViewById(R.id.score_icon);
                time_or_score = itemView.findViewById(R.id.time_or_score);
                user_score = itemView.findViewById(R.id.user_score);
                total_score = itemView.findViewById(R.id.total_score);
                content_layout = itemView.findViewById(R.id.content_layout);
                SkinResourceLoader.applySkinText(time_or_score, SkinResourceLoader.loadSkinConfig().getTaskUi().getTaskTitleUi().getNameText().getTextType(), SkinResourceLoader.loadSkinConfig().getTaskUi().getTaskTitleUi().getNameText().getTextColor());
                SkinResourceLoader.applySkinText(user_score, SkinResourceLoader.loadSkinConfig().getTaskUi().getTaskTitleUi().getNameText().getTextType(), SkinResourceLoader.loadSkinConfig().getTaskUi().getTaskTitleUi().getNameText().getTextColor());
                SkinResourceLoader.applySkinText(total_score, SkinResourceLoader.loadSkinConfig().getTaskUi().getTaskTitleUi().getNameText().getTextType(), SkinResourceLoader.loadSkinConfig().getTaskUi().getTaskTitleUi().getNameText().getTextColor());


            }

            public void setData(String score) {
                // The score is shown only when there is a trip and it is not a time race. In every
                // other case the whole row is hidden.
                if (getTrip() != null && !getTrip().isTimeRace()) {
                    if (getTrip().isTimeRace()) {
                        CommonUtil.showLocalImage(getContext(), score_icon, R.drawable.time_limit_icon);
                        time_or_score.setText(R.string.task_cost_time);
                        user_score.setVisibility(View.GONE);
                    } else {
                        // The label text comes from the map UI's top-bar score words. The icon
                        // comes from the task title UI.
                        SkinResourceLoader.setSkinImage(score_icon, SkinResourceLoader.loadSkinConfig().getTaskUi().getTaskTitleUi().getScoreIconPath());
                        time_or_score.setText(SkinResourceLoader.loadSkinConfig().getMapUi().getTopUi().getScore().getScoreTextWords());
                        // With score "15" and a top score of 20, the row reads "15" and "/20".
                        total_score.setText("/" + mTask.getTopScore());
                        user_score.setText(score);
                    }
                } else {
                    mView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * 获得的道具
         */
        public class EquipViewHolder extends RecyclerView.ViewHolder {
            final View mView;
            final ImageView equip_icon;
            final View equip_line;
            final TextView getEquipTv;


            public EquipViewHolder(@NonNull View itemView) {
                super(itemView);
                mView = itemView;
                equip_icon = itemView.findViewById(R.id.equip_icon);
                equip_line = itemView.findViewById(R.id.equip_line);
                getEquipTv = itemView.findViewById(R.id.getEquipTv);
                SkinBean skinBean = SkinResourceLoader.loadSkinConfig();

                SkinResourceLoader.applySkinText(getEquipTv, skinBean.getTaskUi().getTaskTitleUi().getNameText().getTextType(), skinBean.getTaskUi().getTaskTitleUi().getNameText().getTextColor());

                // Pressed, focused and disabled states all use the skin's clicked image, and the
                // default state uses the normal image. The trip must exist when this holder is
                // created.
                setBgDrawable(equip_icon, getTrip().getMyTripModelId(), skinBean.getCommonUi().getPackageUi().getPropPressType().getClickedImagePath(), skinBean.getCommonUi().getPackageUi().getPropPressType().getClickedImagePath(), skinBean.getCommonUi().getPackageUi().getPropPressType().getClickedImagePath(), skinBean.getCommonUi().getPackageUi().getPropPressType().getNormalImagePath());
            }

            public void setData(EquipBean data) {
                // The icon is a local drawable chosen by the equipment's type.
                CommonUtil.showLocalImage(getContext(), equip_icon, EquipBean.getEquipType(data));
                equip_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping opens the equipment dialog, chosen by type in showEquipDialog.
                        showEquipDialog(data);
                    }
                });
            }
        }

        /**
         * Story-change row for code 8. It shows one of three sections: equipment, score or
         * completed location.
         */
        public class StoryViewHolder extends RecyclerView.ViewHolder {
            final View mView;
            final LinearLayout story_equip_ll;
            final LinearLayout story_score_ll;
            final LinearLayout story_complete_location_ll;
            final TextView equip_title_tv, score_title_tv, complete_location_title_tv, equipNumTv, scoreTv, location_name;
            final ImageView scoreImageIv;
            final ImageView equipIv;
            final View line;
            /**
             * The change most recently bound to this holder. An async equipment response compares
             * against it so a recycled holder is not filled with another row's equipment.
             */
            private AnswerHistoryBean.StoryChanges boundStoryChanges;

            public StoryViewHolder(@NonNull View itemView) {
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

                SkinResourceLoader.applySkinText(equip_title_tv, SkinResourceLoader.loadSkinConfig().getTaskUi().getTaskTitleUi().getNameText().getTextType(), SkinResourceLoader.loadSkinConfig().getTaskUi().getTaskTitleUi().getNameText().getTextColor());
                SkinResourceLoader.applySkinText(score_title_tv, SkinResourceLoader.loadSkinConfig().getTaskUi().getTaskTitleUi().getNameText().getTextType(), SkinResourceLoader.loadSkinConfig().getTaskUi().getTaskTitleUi().getNameText().getTextColor());
                SkinResourceLoader.applySkinText(complete_location_title_tv, SkinResourceLoader.loadSkinConfig().getTaskUi().getTaskTitleUi().getNameText().getTextType(), SkinResourceLoader.loadSkinConfig().getTaskUi().getTaskTitleUi().getNameText().getTextColor());

                SkinResourceLoader.applySkinText(equipNumTv, SkinResourceLoader.loadSkinConfig().getTaskUi().getTaskTitleUi().getNameText().getTextType(), SkinResourceLoader.loadSkinConfig().getTaskUi().getTaskTitleUi().getNameText().getTextColor());
                SkinResourceLoader.applySkinText(scoreTv, SkinResourceLoader.loadSkinConfig().getTaskUi().getTaskTitleUi().getNameText().getTextType(), SkinResourceLoader.loadSkinConfig().getTaskUi().getTaskTitleUi().getNameText().getTextColor());
                SkinResourceLoader.applySkinText(location_name, SkinResourceLoader.loadSkinConfig().getTaskUi().getTaskTitleUi().getNameText().getTextType(), SkinResourceLoader.loadSkinConfig().getTaskUi().getTaskTitleUi().getNameText().getTextColor());

            }

            public void setData(AnswerHistoryBean.StoryChanges storyChanges) {
                boundStoryChanges = storyChanges;
                // Type 1 shows the equipment section. Other type values not handled below leave
                // the sections as a previous binding set them.
                if (storyChanges.getType() == 1) {
                    story_equip_ll.setVisibility(View.VISIBLE);
                    story_score_ll.setVisibility(View.GONE);
                    story_complete_location_ll.setVisibility(View.GONE);
                    int equipNum = storyChanges.getNums();
                    // Positive counts get a plus sign and other counts are shown as they are. So 2
                    // shows "+2", -1 shows "-1" and 0 shows "0".
                    if (equipNum > 0) {
                        equipNumTv.setText(String.valueOf("+" + equipNum));
                    } else if (equipNum < 0) {
                        equipNumTv.setText(String.valueOf(equipNum));
                    } else {
                        equipNumTv.setText(String.valueOf(equipNum));
                    }

                    // An equipment id of 0 skips the lookup, so the icon keeps whatever it showed
                    // before.
                    if (storyChanges.getEquipId() != 0) {
                        HttpRequestHelper.getInstance().getTeamEquip(getTrip(), getMyTeam(), storyChanges.getEquipId(), new ApiCallback() {
                            @Override
                            public void onRequest(String outUrl, boolean outIsGet, boolean isCache) {

                            }

                            @Override
                            public void onSuccess(String response, String action, int code) {
                                // The holder may have been rebound while the request was running.
                                // The response is dropped unless this holder still shows the same
                                // change object.
                                if (boundStoryChanges != storyChanges) {
                                    return;
                                }
                                EquipBean equipBean = TasktourApplication.getGson().fromJson(response, EquipBean.class);
                                // Glide.with throws if the activity has already been destroyed
                                // when the response arrives. The exception is caught so a late
                                // response does not crash. The equipment type drawable is used as
                                // both placeholder and error image.
                                try {
                                    Glide.with(mActivity).load(CommonUtil.getImagePath(equipBean.getCoverImg(), null, -1))
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .fitCenter()
                                            .placeholder(EquipBean.getEquipType(equipBean))
                                            .error(EquipBean.getEquipType(equipBean))
                                            .into(equipIv);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The click listener is set only after the lookup succeeds. Before
                                // that, tapping the equipment image does nothing new.
                                equipIv.setOnClickListener(v -> showEquipDialog(equipBean));

                            }

                            @Override
                            public void onError(String response, String errorMsg, int code) {

                            }

                            @Override
                            public void onBadNetwork(String errorMsg) {

                            }
                        });
                    }
                } else if (storyChanges.getType() == 2) {
                    story_equip_ll.setVisibility(View.GONE);
                    story_score_ll.setVisibility(View.VISIBLE);
                    story_complete_location_ll.setVisibility(View.GONE);
                    SkinResourceLoader.setSkinImage(scoreImageIv, SkinResourceLoader.loadSkinConfig().getTaskUi().getTaskTitleUi().getScoreIconPath());
                    // Zero counts as positive here, so 5 shows "+5", 0 shows "+0" and -3 shows
                    // "-3".
                    if (storyChanges.getScore() >= 0) {
                        scoreTv.setText("+" + storyChanges.getScore());
                    } else if (storyChanges.getScore() <= 0) {
                        scoreTv.setText(String.valueOf(storyChanges.getScore()));
                    }
                } else if (storyChanges.getType() == 3) {
                    story_equip_ll.setVisibility(View.GONE);
                    story_score_ll.setVisibility(View.GONE);
                    story_complete_location_ll.setVisibility(View.VISIBLE);
                    // The location name comes from the inherited current location task, not from
                    // the story-change data.
                    location_name.setText(getCurrentLocationTask().getTitle());
                }
            }
        }
    }

    private void showEquipDialog(EquipBean data) {
        // Pauses any playing inline Jzvd video before a media popup opens, so two sources do not
        // play at once.
        Jzvd.goOnPlayOnPause();
        int type = data.getIntType();
        // Popups for types 1 and 2 are kept in jzvdPopupView so onDestroy can release their
        // players. Types 3 and 4 are not kept, and any other type opens nothing.
        switch (type) {
            //视频
            case 1: {
                jzvdPopupView = PopupUtils.showCommonVideoEquipDialog(mActivity, 1, getTrip(), data, false);
                break;
            }
            //音频
            case 2: {
                jzvdPopupView = PopupUtils.showCommonAudioEquipDialog(mActivity, 1, getTrip(), data, false);
                break;
            }
            //卷轴
            case 3: {
                PopupUtils.showScrollEquipDialog(mActivity, 1, getTrip(), data, false);
                break;
            }
            //图片
            case 4: {
                PopupUtils.showPictureEquipDialog(mActivity, 1, getTrip(), data, false);
                break;
            }

            default:
                break;
        }
    }
}
