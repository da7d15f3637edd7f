/*
 * Shows one team's results for a trip as a two-level list, with locations as groups and task or
 * picture entries as their children. setParameters stores the team id, rank, score and name.
 * getData then requests the team data, and onSuccess turns the reply into LocationRecord objects
 * in mLocationDatas, fills the member header and expands every group. LocationTaskResultAdapter
 * draws each row from that shared list; which fields it shows depends on whether teamId matches
 * the player's own team. A scroll listener records row heights so an accumulated scroll offset can
 * be passed to scrollVideoView.
 */
package cn.com.elnetor.app.itasktour.view.game.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.event.GameNewActivity;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.DensityUtil;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.util.ViewSizeUtil;
import cn.com.elnetor.app.itasktour.util.SkinResourceLoader;
import cn.com.elnetor.app.itasktour.view.BackTopTitleView;
import cn.com.elnetor.app.itasktour.view.TaskDetailJzvdStd;
import cn.com.elnetor.app.itasktour.view.game.CompleteHorizontalTeamMemberView;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.lxj.xpopup.util.XPopupUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.HttpRequestHelper;

import wseemann.media.FFmpegMediaMetadataRetriever;

// 团队完成明细页面
public class TeamCompleteDetailFragment extends BaseGameFragment {

    /**
     * Id of the team being shown. Comparing it with getMyTeam().getId() decides the request type,
     * which JSON field supplies the children, and whether scores and result icons appear.
     */
    private long teamId;
    /**
     * Read only when the first group is drawn, where it fills the team_rank_my_score string
     * together with mScore.
     */
    private int mRank;
    private int mScore;
    /**
     * Becomes the top bar title; getTopBarInfo shows "" when it is null or empty.
     */
    private String teamName;
    private BackTopTitleView top_title_view;

    public static TeamCompleteDetailFragment newInstance() {
        return new TeamCompleteDetailFragment();
    }

    {
        // The instance initializer runs on every construction, including through newInstance, so
        // each instance carries this tag before the constructor body runs.
        GAME_VIEW_TAG = "team_rank_detail";
    }

    /**
     * Created in init and added as the list header, so parseOhterTeam can only fill it after init
     * has run.
     */
    private CompleteHorizontalTeamMemberView completeHorizontalTeamMemberView;

    public TeamCompleteDetailFragment() {
    }

    /**
     * Converts the "teamDTO" object to a TeamInfoBean with the application's Gson and passes it,
     * with the trip, to the header view. A null data object or a missing "teamDTO" leaves the
     * header as it was.
     */
    private void parseOhterTeam(JSONObject data) {
        if (data == null) {
            return;
        }
        JSONObject teamJson = data.optJSONObject("teamDTO");
        if (teamJson == null) {
            return;
        }
        TeamInfoBean bean = TasktourApplication.getGson().fromJson(teamJson.toString(), TeamInfoBean.class);
        completeHorizontalTeamMemberView.setDataList(getTrip(), bean);
    }

    /**
     * Sets the height to availableHeights plus 45dp, or to 31dp when availableHeights is 0. At 2px
     * per dp, a 699px image with 8px padding gives 707 + 90 = 797px, and 0 gives 62px.
     */
    private void setLineHeight(View view, int availableHeights) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (availableHeights != 0) {
            layoutParams.height = availableHeights + DensityUtil.dp2px(getContext(), 45);
        } else {
            layoutParams.height = availableHeights + DensityUtil.dp2px(getContext(), 31);
        }
        view.setLayoutParams(layoutParams);
    }

    protected void getData() {
        super.getData();
        // Without an inflated view, a trip or the player's own team, neither the request type nor
        // the URL can be built, so no request is sent.
        if (rootView == null || getTrip() == null || getMyTeam() == null) {
            return;
        }
        // Type 0 asks for the player's own team and type 1 for another team. For example, with
        // teamId 7 and own team id 7 the type is 0. The reply comes back to this fragment's
        // onSuccess.
        int type = (teamId == getMyTeam().getId()) ? 0 : 1;
        HttpRequestHelper.getInstance().getTripTeamData(getTrip(), teamId + "", type, this);
    }

    @Override
    public TopBarInfo getTopBarInfo() {
        // The base method's return value is ignored; the shared mTopBarInfo fields are overwritten
        // below and then returned.
        super.getTopBarInfo();
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.NORMAL_BACK;
        if (StringUtils.isEmpty(teamName)) {
            mTopBarInfo.title = "";
        } else {
            mTopBarInfo.title = teamName;
        }
        return mTopBarInfo;
    }

    /**
     * Height and top offset of the list child that was first visible at one adapter position, as
     * measured during scrolling.
     */
    class ItemRecod {
        int height = 0;
        int top = 0;
    }

    /**
     * Keyed by the flat list position, where the header view is position 0. Entries are kept after
     * rows scroll away, so the heights of earlier positions build up as the user scrolls down.
     */
    private SparseArray recordSp = new SparseArray(0);
    private int mCurrentfirstVisibleItem = 0;

    /**
     * Adds up the recorded heights of all positions above the first visible one, then subtracts
     * that row's top. For example, heights 200 and 150 at positions 0 and 1, with position 2 first
     * visible at top -40, give 350 - (-40) = 390. A position with no record adds 0.
     */
    protected int getVideoScrollY(View view) {
        int height = 0;
        for (int i = 0; i < mCurrentfirstVisibleItem; i++) {
            ItemRecod itemRecod = (ItemRecod) recordSp.get(i);
            if (itemRecod != null) {
                height += itemRecod.height;
            }
        }
        ItemRecod itemRecod = (ItemRecod) recordSp.get(mCurrentfirstVisibleItem);
        if (null == itemRecod) {
            itemRecod = new ItemRecod();
        }
        return height - itemRecod.top;
    }

    @Override
    public boolean handleBack() {
        if (super.handleBack()) {
            return true;
        }
        disappear();
        return true;
    }

    private ExpandableListView location_task_list;
    private LocationTaskResultAdapter mLocationAdapter;
    /**
     * The group list shared between onSuccess, which rebuilds it, and the adapter, which reads it
     * directly. Each entry's baseTaskRecords supplies that group's children.
     */
    private List<LocationRecord> mLocationDatas = new ArrayList<LocationRecord>();

    /**
     * Inflates the layout, sizes the list, and attaches the adapter, the header and the listeners.
     * Then it starts the LRU cache the inherited code uses.
     */
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_team_complete_detail, container, false);
        completeHorizontalTeamMemberView = new CompleteHorizontalTeamMemberView(getContext());
        location_task_list = (ExpandableListView) rootView.findViewById(R.id.location_task_list);
        top_title_view = (BackTopTitleView) rootView.findViewById(R.id.top_title_view);
        mLocationAdapter = new LocationTaskResultAdapter();
        // The list width starts at 90.4% of ScreenUtils.getScreenWidth() and is then clamped against 428dp and 713dp. A
        // value inside that range is pinned to 428dp, a value above it becomes 60% of itself, and
        // a value below it is kept. For example, at 2px per dp the bounds are 856 and 1426: 1000
        // becomes 856, 1600 becomes 960, and 800 stays 800.
        int width = (int)(ScreenUtils.getScreenWidth() * 0.904);
        int minWidth =  XPopupUtils.dp2px(mActivity,428);
        int maxWidth =  XPopupUtils.dp2px(mActivity,713);
        if(width>=minWidth&&width<=maxWidth){
            width = minWidth;
        }else if (width>maxWidth){
            width = (int)(width*0.6);
        }
        ViewSizeUtil.setViewSize(location_task_list, width, 0);
        // The background image path comes from the game-over section of the loaded skin config.
        SkinResourceLoader.setSkinBackground(rootView, SkinResourceLoader.loadSkinConfig().getGameOverUi().getBacPath());
        location_task_list.setAdapter(mLocationAdapter);


        location_task_list.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            }
        });
        // A null indicator removes the default expand arrow from group rows.
        location_task_list.setGroupIndicator(null);
        location_task_list.addHeaderView(completeHorizontalTeamMemberView);
        // Returning true consumes group taps, so groups cannot be collapsed by tapping. They stay
        // as expanded by onSuccess.
        location_task_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        top_title_view.setLeftBackClickListener(new BackTopTitleView.BackClickListener() {
            @Override
            public void onBackClick() {
            }
        });
        location_task_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Stored so getVideoScrollY knows how many earlier positions to add up.
                mCurrentfirstVisibleItem = firstVisibleItem;
                View firstChild = view.getChildAt(0);
                if (firstChild != null) {
                    ItemRecod itemRecod = (ItemRecod) recordSp.get(firstVisibleItem);
                    if (null == itemRecod) {
                        itemRecod = new ItemRecod();
                    }
                    itemRecod.height = firstChild.getHeight();
                    itemRecod.top = firstChild.getTop();
                    // append falls back to a plain put when the key is not above the largest
                    // stored key, so returning to a position replaces its earlier record.
                    recordSp.append(firstVisibleItem, itemRecod);
                    int videoScrollY = getVideoScrollY(null);
                    // The offset is rebuilt from all recorded heights on every scroll callback,
                    // not changed by a delta.
                    scrollVideoView(videoScrollY);
                }
            }
        });
        initLruCache();
        return rootView;
    }

    @Override
    public boolean isBottomButtonVisiable() {
        // The inherited bottom button is hidden on this page.
        return false;
    }


    /**
     * Cached child row views. videoUrl holds the URL most recently bound, which the thumbnail
     * thread checks before drawing.
     */
    class ChildHolder {
        View itemView;
        View vertical_line;
        TextView tv_base_task_name;
        ImageView lv_basetask_pictures;
        TextView tv_base_task_score;
        ImageView iv_base_task_answer_result;
        RelativeLayout img_bg;
        TaskDetailJzvdStd jz_video;
        String videoUrl;
    }

    class GroupHolder {
        TextView tv_location_name;
        TextView tv_finish_percent;
        View vertical_line_top;
        View vertical_line_bottom;
        View rl_rank;
        TextView tv_rank_first;
    }


    /**
     * Reads mLocationDatas directly, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    class LocationTaskResultAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return mLocationDatas.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A group without a child list reports 0 children; onSuccess gives every group a
            // non-null list anyway.
            List<LocationRecord> baseTaskRecords = ((LocationRecord) getGroup(groupPosition)).getBaseTaskRecords();
            if (baseTaskRecords != null) {
                return baseTaskRecords.size();
            }
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mLocationDatas.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            List<LocationRecord> baseTaskRecords = ((LocationRecord) getGroup(groupPosition)).getBaseTaskRecords();
            // Out-of-range or missing children give null, and getChildView then skips all binding
            // for that row.
            if (baseTaskRecords != null && childPosition < baseTaskRecords.size()) {
                return baseTaskRecords.get(childPosition);
            }
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions and hasStableIds is true, so ids are only stable while the
            // list is not reordered.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder groupHolder = null;

            // A recycled view already carries its GroupHolder in its tag; new views are inflated
            // and tagged once.
            if (convertView != null) {
                groupHolder = (GroupHolder) convertView.getTag();
            } else {
                convertView = View.inflate(getContext(),
                        R.layout.item_team_history, null);
                groupHolder = new GroupHolder();
                groupHolder.tv_location_name = (TextView) convertView.findViewById(R.id.tv_location_name);
                groupHolder.tv_finish_percent = (TextView) convertView.findViewById(R.id.tv_finish_percent);
                groupHolder.vertical_line_top = convertView.findViewById(R.id.vertical_line_top);
                groupHolder.vertical_line_bottom = convertView.findViewById(R.id.vertical_line_bottom);
                groupHolder.tv_rank_first = (TextView) convertView.findViewById(R.id.tv_rank_first);
                groupHolder.rl_rank = convertView.findViewById(R.id.rl_rank);
                convertView.setTag(groupHolder);
            }
            LocationRecord groupItem = (LocationRecord) getGroup(groupPosition);
            groupHolder.tv_location_name.setText(groupItem.getName());
            // In a time race the group score is hidden. Otherwise it shows score over totalScore
            // through formatScore.
            if (getTrip() != null && getTrip().isTimeRace()) {
                groupHolder.tv_finish_percent.setVisibility(View.GONE);
            } else {
                SpannableStringBuilder ssb = StringUtils.formatScore(String.valueOf(groupItem.getScore()), String.valueOf(groupItem.getTotalScore()));
                groupHolder.tv_finish_percent.setText(ssb);
                groupHolder.tv_finish_percent.setVisibility(View.VISIBLE);
            }
            // Timeline rule: the first group hides the line above it and shows the rank row. When
            // it is also the only group, its lower line is removed entirely.
            if (groupPosition == 0) {//第一个组
                String rankString = getContext().getString(R.string.team_rank_my_score, mRank, mScore);
                groupHolder.tv_rank_first.setText(rankString);
                groupHolder.rl_rank.setVisibility(View.VISIBLE);
                groupHolder.vertical_line_top.setVisibility(View.INVISIBLE);
                groupHolder.vertical_line_bottom.setVisibility(View.VISIBLE);
                if (mLocationDatas.size() == 1) {
                    groupHolder.vertical_line_bottom.setVisibility(View.GONE);
                }
            } else if (groupPosition == mLocationDatas.size() - 1) {
                groupHolder.vertical_line_top.setVisibility(View.VISIBLE);
                groupHolder.vertical_line_bottom.setVisibility(View.INVISIBLE);
                groupHolder.rl_rank.setVisibility(View.GONE);
            } else {
                groupHolder.vertical_line_top.setVisibility(View.VISIBLE);
                groupHolder.vertical_line_bottom.setVisibility(View.VISIBLE);
                groupHolder.rl_rank.setVisibility(View.GONE);
            }
            // For another team the score stays hidden but keeps its space. This overrides the
            // visibility set above, even outside time races.
            if (getMyTeam() != null && teamId != getMyTeam().getId()) {
                groupHolder.tv_finish_percent.setVisibility(View.INVISIBLE);
            }
            //状态非0时显示半透明
            if (groupItem.getStatus() != 0) {
                convertView.setAlpha(0.5f);
            } else {
                convertView.setAlpha(1.0f);
            }
            return convertView;
        }


        /**
         * Child rows do not react as selectable items.
         */
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolder childHolder = null;
            if (convertView != null) {
                childHolder = (ChildHolder) convertView.getTag();
            } else {
                // Inflation and the video size below run only when no recycled view exists, so
                // each holder's video size is computed once.
                convertView = View.inflate(getContext(), R.layout.item_team_complete_base_task_new, null);

                childHolder = new ChildHolder();
                childHolder.itemView = convertView;
                childHolder.vertical_line = convertView.findViewById(R.id.vertical_line);
                childHolder.tv_base_task_name = (TextView) convertView.findViewById(R.id.tv_base_task_name);
                childHolder.tv_base_task_score = (TextView) convertView.findViewById(R.id.tv_base_task_score);
                childHolder.iv_base_task_answer_result = (ImageView) convertView.findViewById(R.id.iv_base_task_answer_result);
                childHolder.img_bg = (RelativeLayout) convertView.findViewById(R.id.img_bg);
                childHolder.lv_basetask_pictures = (ImageView) convertView.findViewById(R.id.lv_basetask_pictures);
                childHolder.jz_video = (TaskDetailJzvdStd) convertView.findViewById(R.id.jz_video);
                int width = (int)(ScreenUtils.getScreenWidth() * 0.904);
                int minWidth =  XPopupUtils.dp2px(mActivity,428);
                int maxWidth =  XPopupUtils.dp2px(mActivity,713);
                if(width>=minWidth&&width<=maxWidth){
                    width = minWidth;
                }else if (width>maxWidth){
                    width = (int)(width*0.6);
                }
                // The video frame is 0.513 times the clamped width. For example, 856px wide gives
                // 439px high.
                int height = (int)(width*0.513);
                ViewSizeUtil.setViewSize(childHolder.jz_video, width, height);
                convertView.setTag(childHolder);
            }
            // Recycled rows may still have a line stretched for an earlier image, so the line is
            // reset to the 31dp base on every bind.
            setLineHeight(childHolder.vertical_line, 0);
            childHolder.vertical_line.setVisibility(View.VISIBLE);
            LocationRecord childrenItem = (LocationRecord) getChild(groupPosition, childPosition);
            if (childrenItem != null) {
                String name = childrenItem.getName();
                // Only the player's own team shows task names, scores and results. Other-team
                // children come from pictures with a null name and only their media shown.
                if (getMyTeam() != null && teamId == getMyTeam().getId()) {
                    if (!StringUtils.isEmpty(name)) {
                        childHolder.tv_base_task_name.setText(name);
                    } else {
                        // An empty task name shows the skip_new_task text instead.
                        childHolder.tv_base_task_name.setText(getContext().getString(R.string.skip_new_task));
                    }
                    if (getTrip() != null && getTrip().isTimeRace()) {
                        childHolder.tv_base_task_score.setVisibility(View.GONE);
                        childHolder.iv_base_task_answer_result.setVisibility(View.VISIBLE);
                        // In a time race, status 0 shows the correct icon and any other status
                        // shows the wrong-answer icon.
                        if (childrenItem.getStatus() == 0) {
                            childHolder.iv_base_task_answer_result.setImageResource(R.drawable.correct_small);
                        } else {
                            childHolder.iv_base_task_answer_result.setImageResource(R.drawable.answer_wrong);
                        }
                    } else {
                        childHolder.iv_base_task_answer_result.setVisibility(View.GONE);
                        childHolder.tv_base_task_score.setVisibility(View.VISIBLE);
                        SpannableStringBuilder ssb = StringUtils.formatScore(String.valueOf(childrenItem.getScore()), String.valueOf(childrenItem.getTotalScore()));
                        childHolder.tv_base_task_score.setText(ssb.toString());
                    }
                    // Rows with a non-zero status are dimmed, as their groups are. This is only
                    // applied for the player's own team.
                    if (childrenItem.getStatus() != 0) {
                        convertView.setAlpha(0.5f);
                    } else {
                        convertView.setAlpha(1.0f);
                    }
                } else {
                    childHolder.iv_base_task_answer_result.setVisibility(View.GONE);
                    childHolder.tv_base_task_score.setVisibility(View.GONE);
                }
                //显示底下图片
                String picture = childrenItem.getPicture();
                // onSuccess maps filtered or missing pictures to "", so such rows hide the whole
                // media container.
                if (StringUtils.isEmpty(picture)) {
                    childHolder.img_bg.setVisibility(View.GONE);
                } else {//显示图片
                    childHolder.img_bg.setVisibility(View.VISIBLE);
                    // Two 2dp paddings, added to the image height when the line beside the image
                    // is stretched.
                    int dvPadding = DensityUtil.dp2px(getContext(), 2) * 2;
                    if (StringUtils.isImage(picture)) {
                        childHolder.jz_video.setVisibility(View.GONE);
                        childHolder.lv_basetask_pictures.setBackgroundColor(getResources().getColor(R.color.black));
                        final  ChildHolder finalChildholder = childHolder;
                        // Loads the image asynchronously. onLoaded resizes it to the screen width
                        // minus 74dp while keeping the aspect ratio. At 1080px wide and 2px per
                        // dp, an 800x600 image becomes 932x699px. The line then grows to fit, and
                        // the getContext check skips this after the fragment detaches.
                        CommonUtil.showNetImageWithListener(getContext(),getTrip(), childHolder.lv_basetask_pictures, R.drawable.place_holder_big, picture, new CommonUtil.ImageLoadListener() {
                            @Override
                            public void onLoaded(int width, int height) {
                                //重新设置宽高比
                                if(getContext()!=null){
                                    ViewGroup.LayoutParams temlayoutParams = finalChildholder.lv_basetask_pictures.getLayoutParams();
                                    temlayoutParams.width = DensityUtil.getScreenWidth() - DensityUtil.dp2px(getContext(), 74);
                                    temlayoutParams.height = temlayoutParams.width * height / width;
                                    finalChildholder.lv_basetask_pictures.setLayoutParams(temlayoutParams);
                                    //重新调整上下线的长度
                                    setLineHeight(finalChildholder.vertical_line, temlayoutParams.height + dvPadding);
                                }
                            }
                        });
                    } else if (StringUtils.isVideo(picture)) {
                        childHolder.jz_video.setVisibility(View.VISIBLE);
                        // A path that is not an existing regular file is treated as not
                        // downloaded. It is then played through the activity's proxy URL for the
                        // resolved image path.
                        File downFile = new File(picture);
                        if (!downFile.exists() || !downFile.isFile()) {//未下载
                            picture = GameNewActivity.getInstance().getProxy().getProxyUrl(CommonUtil.getImagePath(picture, null, -1));
                        }
                        FFmpegMediaMetadataRetriever mediaMetadataRetriever = new FFmpegMediaMetadataRetriever();
                        final String finalUrl = picture;
                        final ChildHolder finalChildHolder1 = childHolder;
                        // Records which URL this holder now shows, so a thumbnail thread that
                        // finishes after the row is recycled for another video does nothing.
                        childHolder.videoUrl = finalUrl;
                        // The error text is read here, before the thread starts, rather than
                        // inside it.
                        final String errorVideoUri = getString(R.string.error_video_uri);
                        // Reads the closest sync frame near the 1000-microsecond mark on a
                        // background thread, since opening the source can block on network or
                        // disk.
                        new Thread(){
                            @Override
                            public void run() {
                                super.run();
                                try {
                                    mediaMetadataRetriever.setDataSource(finalUrl);//设置数据源，初始化MediaMetadataRetriever类
                                    Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(1000, FFmpegMediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                                    BitmapDrawable drawable  =  new BitmapDrawable(finalChildHolder1.jz_video.getResources(),bitmap);
                                    // The drawable is built off the main thread, but it is applied
                                    // through post on the view's UI thread, and only if the URL
                                    // still matches.
                                    finalChildHolder1.jz_video.post(()->{
                                        if (finalUrl.equals(finalChildHolder1.videoUrl)) {
                                            Glide.with(mActivity).load(drawable).into(finalChildHolder1.jz_video.posterImageView);
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ToastUtil.show(errorVideoUri);
                                } finally {
                                    // The retriever is released after success and after failure
                                    // alike.
                                    mediaMetadataRetriever.release();
                                }
                            }
                        }.start();
                        // The player is set up right away on the UI thread, without waiting for
                        // the thumbnail.
                        childHolder.jz_video.setUp(picture, "");
                    }


                }
                // Children of the last group hide their line, since no group follows them.
                if (groupPosition == mLocationDatas.size() - 1) {
                    childHolder.vertical_line.setVisibility(View.INVISIBLE);
                } else {
                    childHolder.vertical_line.setVisibility(View.VISIBLE);
                }
            }

            return convertView;
        }
    }

    @Override
    public void onSuccess(String result, final String urlString, int seqNo) {
        super.onSuccess(result, urlString, seqNo);
        try {
            // Without the player's own team, the own-team versus other-team branch below cannot be
            // chosen, so the reply is dropped.
            if(getMyTeam()==null){
                return;
            }
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.optInt("code");
            if (code == 0) {
                JSONObject data = jsonObject.optJSONObject("data");
                JSONArray records = data.optJSONArray("records");
                // The header is refreshed from "teamDTO" before the list is rebuilt.
                parseOhterTeam(data);
                // Clearing and notifying first ensures the adapter never reads groups from a
                // previous reply.
                mLocationDatas.clear();
                mLocationAdapter.notifyDataSetChanged();
                // An empty or missing "records" array leaves the list empty after the clear.
                if (records != null && records.length() != 0) {
                    for (int i = 0; i < records.length(); i++) {
                        JSONObject jsonObjectItem = records.getJSONObject(i);
                        LocationRecord locationRecord = new LocationRecord();
                        locationRecord.setName(jsonObjectItem.optString("name"));
                        locationRecord.setStatus(jsonObjectItem.optInt("status"));
                        locationRecord.setScore(jsonObjectItem.optInt("score"));
                        locationRecord.setTotalScore(jsonObjectItem.optInt("totalScore"));
                        JSONArray baseTaskRecords = jsonObjectItem.optJSONArray("baseTaskRecords");
                        List<LocationRecord> baseTaskRecordList = new ArrayList<LocationRecord>();
                        // For another team each child is only a picture, with a null name, zero
                        // scores and status 0. For the player's own team the children are built
                        // from the full baseTaskRecords objects.
                        if (teamId != getMyTeam().getId()) {//是其他团队，则图片数据来源pictures字段
                            JSONArray pictures = jsonObjectItem.optJSONArray("pictures");
                            if (pictures != null) {
                                for (int j = 0; j < pictures.length(); j++) {
                                    String item = pictures.getString(j);
                                    // Entries that are empty, contain one of the recording-output
                                    // markers, or contain the package name while FileUtils.isFileExists returns
                                    // false become "". The row is still added, so it shows without
                                    // a picture and the child count still equals the array length.
                                    if(StringUtils.isEmpty(item)||item.contains("videorecording_output")||item.contains("arrecording_output")||item.contains("imagerecording_output")||(item.contains("cn.com.elnetor.app.itasktour")&&!FileUtils.isFileExists(item))){
                                        item =  "";
                                    }
                                    LocationRecord baseRecord1 = new LocationRecord();
                                    baseRecord1.setName(null);
                                    baseRecord1.setStatus(0);
                                    baseRecord1.setScore(0);
                                    baseRecord1.setTotalScore(0);
                                    baseRecord1.setPicture(item);
                                    baseTaskRecordList.add(baseRecord1);
                                }
                                locationRecord.setBaseTaskRecords(baseTaskRecordList);
                            }

                        } else {
                            //是我的团队，则从baseTaskRecords获取图片和其他数据
                            if (baseTaskRecords != null) {
                                for (int j = 0; j < baseTaskRecords.length(); j++) {
                                    JSONObject jsonObject1 = baseTaskRecords.getJSONObject(j);
                                    String picture = jsonObject1.optString("picture");
                                    // The same filter as in the other-team branch. Marked or
                                    // missing local files become "", so the row is kept but shows
                                    // no media.
                                    if(StringUtils.isEmpty(picture)||picture.contains("videorecording_output")||picture.contains("arrecording_output")||picture.contains("imagerecording_output")||(picture.contains("cn.com.elnetor.app.itasktour")&&!FileUtils.isFileExists(picture))){
                                        picture =  "";
                                    }
                                    LocationRecord baseRecord1 = new LocationRecord();
                                    baseRecord1.setName(jsonObject1.optString("name"));
                                    baseRecord1.setStatus(jsonObject1.optInt("status"));
                                    baseRecord1.setScore(jsonObject1.optInt("score"));
                                    baseRecord1.setTotalScore(jsonObject1.optInt("totalScore"));
                                    baseRecord1.setPicture(picture);
                                    baseTaskRecordList.add(baseRecord1);
                                }
                                locationRecord.setBaseTaskRecords(baseTaskRecordList);
                            }
                        }
                        // Groups whose source array was missing get an empty child list, so the
                        // adapter sees a list for every group.
                        if (locationRecord.getBaseTaskRecords() == null) {
                            locationRecord.baseTaskRecords = new ArrayList<LocationRecord>();
                        }
                        mLocationDatas.add(locationRecord);
                    }
                    mLocationAdapter.notifyDataSetChanged();
                    // Every group is expanded after the notify. Since group taps are consumed,
                    // they stay expanded.
                    for (int x = 0; x < mLocationAdapter.getGroupCount(); x++) {
                        location_task_list.expandGroup(x);
                    }

                }
            }
        } catch (JSONException e) {
            // A JSON error is only printed; groups added before the failing record stay in
            // mLocationDatas.
            e.printStackTrace();
        }
    }

    @Override
    public void setParameters(Object... params) {
        if (params.length > 0) {
            teamId = (long) params[0];
        }
        if (params.length > 1) {
            mRank = (int) params[1];
        }
        if (params.length > 2) {
            mScore = (int) params[2];
        }
        if (params.length > 3) {
            teamName = (String) params[3];
        }
    }

    // 第一层：地点
    class LocationRecord {
        /**
         * One class serves both levels. A location uses name, score, totalScore, status and
         * baseTaskRecords, while a task entry also uses picture and leaves its own child list
         * unset.
         */
        String name;
        int score;
        int totalScore;
        int status;
        /**
         * Set only on location entries, where it holds the rows shown as that group's children.
         */
        List<LocationRecord> baseTaskRecords;
        String picture;

        public String getName() {
            return name;
        }

        public int getScore() {
            return score;
        }

        public int getTotalScore() {
            return totalScore;
        }

        public int getStatus() {
            return status;
        }

        public List<LocationRecord> getBaseTaskRecords() {
            return baseTaskRecords;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public void setTotalScore(int totalScore) {
            this.totalScore = totalScore;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setBaseTaskRecords(List<LocationRecord> baseTaskRecords) {
            this.baseTaskRecords = baseTaskRecords;
        }

        public void setPicture(String picture) {
            this.picture = picture;
        }

        public String getPicture() {
            return picture;
        }
    }
}
