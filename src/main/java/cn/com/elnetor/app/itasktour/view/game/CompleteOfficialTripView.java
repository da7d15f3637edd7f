/*
 * Shows the results screen for a finished official trip: team-ranking list, rank and score,
 * task-progress bar, distance, sight and secret counts, plus the team's logo, name, slogan and
 * members. initView inflates four separate layouts and hands three of them to a ZoomScrollView;
 * the ranking list lives in one of them, with a header row that carries the rank and score. The
 * results arrive in one of two ways. setFinishData parses a ready JSON string, while setData asks
 * HttpRequestHelper for the rankings and fills the same views when the response comes back. The
 * down arrow only forwards its click to a listener set from outside.
 */
package cn.com.elnetor.app.itasktour.view.game;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelper;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelperListenr;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.view.ZoomScrollView;
import cn.com.elnetor.app.itasktour.view.rvadapter.ListBaseAdapter;
import cn.com.elnetor.app.itasktour.view.rvadapter.SuperViewHolder;

import com.bumptech.glide.Glide;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompleteOfficialTripView extends RelativeLayout implements View.OnClickListener, HttpRequestHelperListenr {
    private Context mContext;
    private RelativeLayout rlTeamDes;
    private TextView mRank, mRankScore, mTitle;

    private ImageView mAvatar, mIvLocationCount, mIvTeamLogo, mIvBg, mIvDownArrow;
    private LRecyclerView mRecyclerView;
    /**
     * Holds the ranking rows; setFinishData and setData replace its whole list on each call.
     */
    private TeamRankAdapter mDataAdapter;
    /**
     * Wraps mDataAdapter so the list can carry contentHeader as a header row above the rankings.
     */
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private TextView tv_distance_complete, tv_locations_complete, tv_secret_complete;
    private TextView mTvProgressNumber, mTvTeamName, mTvTeamSlogan, mTvLocation, mTvLocationCount, mTvDistance, mTvSecretCount;
    /**
     * Its max is set to the total task count and its progress to the done count, so the bar fills
     * in proportion without converting to percent.
     */
    private SeekBar mTripProgress;

    private CompleteHorizontalTeamMemberView mCompleteHorizontalTeamMemberView;
    private RelativeLayout mRlShare, mRlComment, mRlSave, mRlRank;
    private int mType = 0;
    private int mTripTypt = 0;
    private boolean isVisible = true;
    private OnDownArrowClickListener mOnDownArrowClickListener;

    /**
     * Needs API 21 for the four-argument RelativeLayout constructor; every constructor ends up
     * running initView exactly once.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CompleteOfficialTripView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mContext = context;
        initView();
    }

    public CompleteOfficialTripView(Context context) {
        this(context, null);
        this.mContext = context;
    }

    public CompleteOfficialTripView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.mContext = context;
    }

    public CompleteOfficialTripView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
    }

    /**
     * The order matters. The views are looked up before the ZoomScrollView receives its pieces,
     * and the adapter gets its header before it is set on the list.
     */
    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.view_complete_trip, this, true);
        ZoomScrollView zoomScrollView = (ZoomScrollView) findViewById(R.id.scroll_view);
        // Inflated without attaching, so ZoomScrollView.setZoomView can place it later.
        View zoomView = LayoutInflater.from(mContext).inflate(R.layout.layout_complete_zoom_view, (ViewGroup) this.findViewById(android.R.id.content), false);
        View headView = LayoutInflater.from(mContext).inflate(R.layout.layout_my_team_headview, null, false);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_trip_finish_team_rank, null, false);
        View contentHeader = LayoutInflater.from(mContext).inflate(R.layout.layout_header_complete_recycler, null, false);

        tv_secret_complete = (TextView) findViewById(R.id.tv_secret_complete);
        tv_locations_complete = (TextView) findViewById(R.id.tv_locations_complete);
        tv_distance_complete = (TextView) findViewById(R.id.tv_distance_complete);

        rlTeamDes = (RelativeLayout) findViewById(R.id.rl_my_team_des);
        mIvTeamLogo = (ImageView) findViewById(R.id.iv_team_logo);
        mIvBg = (ImageView) findViewById(R.id.iv_bg);
        mIvDownArrow = (ImageView) findViewById(R.id.down_arrow);
        mTvTeamName = (TextView) findViewById(R.id.tv_team_name);
        mTvTeamSlogan = (TextView) findViewById(R.id.tv_team_slogan);
        mTvProgressNumber = (TextView) findViewById(R.id.progress_number);
        mTripProgress = (SeekBar) findViewById(R.id.seekbar);

        // Looked up in contentHeader rather than in this view, because contentHeader is not yet
        // part of this view's hierarchy.
        mRank = (TextView) contentHeader.findViewById(R.id.tv_rank);
        mRankScore = (TextView) contentHeader.findViewById(R.id.tv_rank_score);

        // The list and the member strip come from their own inflated layouts for the same reason
        // as the rank header.
        mRecyclerView = (LRecyclerView) contentView.findViewById(R.id.lv_team_member);
        mCompleteHorizontalTeamMemberView = (CompleteHorizontalTeamMemberView)
                zoomView.findViewById(R.id.horizontal_view_team_players);
        mDataAdapter = new TeamRankAdapter(mContext);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mDataAdapter);
        // Added before setAdapter so the header row is already there when the list first lays out.
        mLRecyclerViewAdapter.addHeaderView(contentHeader);
        mRecyclerView.setAdapter(mLRecyclerViewAdapter);

        // Leaves 30 px under every row, and also 30 px above the row at adapter position 0.
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(30));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setRefreshProgressStyle(22);
        mRecyclerView.setArrowImageView(R.drawable.ic_pulltorefresh_arrow);
        // Both pull-to-refresh and load-more are off, so the list shows only what setDataList
        // supplies.
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setLoadMoreEnabled(false);

        mRlShare = (RelativeLayout) findViewById(R.id.rl_share);
        mRlComment = (RelativeLayout) findViewById(R.id.rl_comment);
        mRlSave = (RelativeLayout) findViewById(R.id.rl_save);
        mRlRank = (RelativeLayout) findViewById(R.id.rl_rank);
        mAvatar = (ImageView) findViewById(R.id.iv_avatar);
        mTitle = (TextView) findViewById(R.id.tv_complete_title);

        // The scroll view gets the team header, the zoomable area holding the member strip, and
        // the scrolling content holding the ranking list.
        zoomScrollView.setHeaderView(headView);
        zoomScrollView.setZoomView(zoomView);
        zoomScrollView.setScrollContentView(contentView);


        // Forwards the tap only when a listener has been set; otherwise the tap does nothing.
        mIvDownArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnDownArrowClickListener != null) {
                    mOnDownArrowClickListener.OnDownArrowClick();
                }
            }
        });

        // The progress bar only displays progress; swallow touches so it can't be dragged
        mTripProgress.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }

    }

    @Override
    public void onRequest(String url, boolean success) {

    }

    @Override
    public void onSuccess(String response, String url, int actionId) {

    }

    @Override
    public void onError(String errorMsg, String url, int actionId) {

    }

    @Override
    public void onBadNetwork(String url) {

    }

    private float startY;
    private float upY;

    /**
     * Animates translationY from its current value to target over duration milliseconds; the
     * target is an absolute offset, not a step.
     */
    public void upOut(View view, int duration, int target) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", target);
        animator.setDuration(duration);
        animator.start();
    }

    /**
     * Same pattern as upOut, but on scaleY; a target of 1f restores the normal height.
     */
    public void bgScale(View view, int duration, float target) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "scaleY", target);
        animator.setDuration(duration);
        animator.start();

    }

    /**
     * Same pattern on alpha, where 0f is fully transparent and 1f is opaque.
     */
    public void bgAlpha(View view, int duration, float target) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", target);
        animator.setDuration(duration);
        animator.start();
    }

    /**
     * distance is divided by 1000 and shown with a kilometre suffix. result must be a JSON object
     * string, or the catch skips every text update below it. tripBean must be non-null because its
     * cover image is read after the catch.
     */
    public void setFinishData(int distance, TeamInfoBean bean, String result, TripBean tripBean) {
        try {
            List<TeamRank> myTeamRanks = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(result);
            // optJSONArray gives null when allRank is absent; the list then ends up empty.
            JSONArray allRanks = jsonObject.optJSONArray("allRank");
            if (allRanks != null) {
                for (int i = 0; i < allRanks.length(); i++) {
                    // getJSONObject throws if an element is not an object, which jumps to the
                    // catch and leaves the counts and labels unchanged.
                    JSONObject obj = allRanks.getJSONObject(i);
                    TeamRank teamRank = new TeamRank(obj.optString("teamName"), obj.optString("logoUrl"), obj.optInt("rankScore"));
                    myTeamRanks.add(teamRank);
                }
            }
            int rank = jsonObject.optInt("rank", 0);
            int score = jsonObject.optInt("score", 0);
            int finish = jsonObject.optInt("finish");
            int ignore = jsonObject.optInt("ignore",0);
            int finishBaseTask = jsonObject.optInt("finishBaseTask", 0);
            int totalBaseTask = jsonObject.optInt("totalBaseTask", 0);
            int preCondition = jsonObject.optInt("preCondition", 0);

            // A zero total would divide by zero below, so the label is cleared and the bar is
            // emptied instead.
            if (totalBaseTask == 0) {
                mTvProgressNumber.setText("");
                mTripProgress.setMax(0);
                mTripProgress.setProgress(0);
            } else {
                // Skipped tasks count as done. For example, finishBaseTask 3, ignore 1 and
                // totalBaseTask 7 give 400/7 = 57.14, which is cut to 57; the bar gets max 7 and
                // progress 4.
                int p = (int) ((finishBaseTask+ignore) * 100f / totalBaseTask);
                mTvProgressNumber.setText(p + "");
                mTripProgress.setMax(totalBaseTask);
                mTripProgress.setProgress(finishBaseTask+ignore);
            }

            mRankScore.setText(score + "");
            mRank.setText(rank + "");
            mDataAdapter.setDataList(myTeamRanks);
            float f = distance / 1000f;
            // Building the BigDecimal from Float.toString rounds the printed value, not the binary
            // one. For example, 1150 m gives 1.15f, which becomes 1.2 here, whereas the float's
            // exact value (1.14999997…) would round to 1.1.
            BigDecimal b = new BigDecimal(Float.toString(f));
            float f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            String strDistance = f1 + "公里";
            tv_distance_complete.setText(strDistance);
            tv_locations_complete.setText(finish + "景点");
            tv_secret_complete.setText(preCondition + "秘密");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CommonUtil.showNetImage(mContext, mIvBg, R.drawable.banner, tripBean.getCoverImg());
        // The team block is filled only when the team has at least one member; otherwise the views
        // keep whatever they showed before.
        if (bean != null && bean.hasMembers != null && bean.hasMembers.size() > 0) {
            CommonUtil.showRoundNetImage(mContext, mIvTeamLogo, R.mipmap.team_60, bean.getLogoUrl(), 6);
            mTvTeamName.setText(bean.getName());
            mTvTeamSlogan.setText(bean.getDescription());
            mCompleteHorizontalTeamMemberView.setDataList(tripBean, bean);
        }
    }

    /**
     * The distance label is set right away from the trip. The rank, score, progress and counts
     * fill in only when getFinishRank succeeds, and they stay as they were on an error or bad
     * network. The team block needs a team with members, as in setFinishData.
     */
    public void setData(TripBean tripBean, TeamInfoBean bean) {
        if (tripBean != null) {
            tv_distance_complete.setText(tripBean.getETripLong() + "公里");
            // The trip and team ids are sent as strings.
            HttpRequestHelper.getInstance().getFinishRank(tripBean.getId() + "", bean.getId() + "", new HttpRequestHelperListenr() {
                @Override
                public void onRequest(String url, boolean success) {

                }

                @Override
                public void onSuccess(String response, String url, int actionId) {
                    try {
                        List<TeamRank> myTeamRanks = new ArrayList<>();
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray allRanks = jsonObject.optJSONArray("allRank");
                        if (allRanks != null) {
                            for (int i = 0; i < allRanks.length(); i++) {
                                JSONObject obj = allRanks.getJSONObject(i);
                                // Gson maps each rank object onto TeamRank by field name, so the
                                // JSON keys must match teamName, logoUrl and rankScore.
                                TeamRank teamRank = TasktourApplication.getGson().fromJson(obj.toString(), TeamRank.class);
                                myTeamRanks.add(teamRank);
                            }
                        }
                        int rank = jsonObject.optInt("rank", 0);
                        int score = jsonObject.optInt("score", 0);
                        int finish = jsonObject.optInt("finish", 0);
                        int total = jsonObject.optInt("total", 0);
                        int preCondition = jsonObject.optInt("preCondition", 0);

                        // This reads total and finish, whereas setFinishData reads totalBaseTask,
                        // finishBaseTask and ignore.
                        if (total == 0) {
                            mTvProgressNumber.setText("");
                            mTripProgress.setMax(0);
                            mTripProgress.setProgress(0);
                        } else {
                            // Integer division drops the fraction: finish 5 and total 8 give 500/8
                            // = 62.
                            int p = finish * 100 / total;
                            mTvProgressNumber.setText(p + "");
                            mTripProgress.setMax(total);
                            mTripProgress.setProgress(finish);
                        }

                        mRankScore.setText(score + "");
                        mRank.setText(rank + "");
                        mDataAdapter.setDataList(myTeamRanks);
                        tv_locations_complete.setText(finish + "景点");
                        tv_secret_complete.setText(preCondition + "秘密");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String errorMsg, String url, int actionId) {

                }

                @Override
                public void onBadNetwork(String url) {

                }
            });
            // Sets the cover as the background here, whereas setFinishData loads it through
            // showNetImage.
            CommonUtil.setViewBackground(mContext, mIvBg, tripBean.getCoverImg(), R.drawable.banner);
        }

        if (bean != null && bean.hasMembers != null && bean.hasMembers.size() > 0) {
            CommonUtil.showRoundNetImage(mContext, mIvTeamLogo, R.mipmap.team_60, bean.getLogoUrl(), 6);
            mTvTeamName.setText(bean.getName());
            mTvTeamSlogan.setText(bean.getDescription());
            mCompleteHorizontalTeamMemberView.setDataList(tripBean, bean);
        }
    }

    /**
     * Binds one ranking row. position indexes mDataList directly, so row 0 is the top-ranked team.
     */
    class TeamRankAdapter extends ListBaseAdapter<TeamRank> {


        public TeamRankAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_team_rank;
        }

        @Override
        public void onBindItemHolder(SuperViewHolder holder, int position) {
            TeamRank teamRank = mDataList.get(position);
            TextView tv_rank = holder.getView(R.id.tv_rank);
            TextView tv_team_name = holder.getView(R.id.tv_team_name);
            ImageView iv_team_logo = holder.getView(R.id.iv_team_logo);
            TextView tv_score = holder.getView(R.id.tv_score);
            View place_holder_item=holder.getView(R.id.place_holder_item);
            tv_team_name.setText(teamRank.getTeamName());

            // Shows the team_60 image while the logo loads.
            Glide.with(mContext).load(CommonUtil.getImagePath(teamRank.getLogoUrl(), null, -1)).placeholder(R.mipmap.team_60).into(iv_team_logo);
            tv_score.setText(teamRank.getRankScore() + "");
            // Every branch sets all three colours, so a recycled holder never keeps the colours of
            // the row it showed before.
            if(position==0){
                tv_rank.setText("1st");
                tv_rank.setTextColor(getContext().getResources().getColor(R.color.rank_color1));
                tv_team_name.setTextColor(getContext().getResources().getColor(R.color.rank_color1));
                tv_score.setTextColor(getContext().getResources().getColor(R.color.rank_color1));
            }else if(position==1){
                tv_rank.setText("2nd");
                tv_rank.setTextColor(getContext().getResources().getColor(R.color.rank_color2));
                tv_team_name.setTextColor(getContext().getResources().getColor(R.color.rank_color2));
                tv_score.setTextColor(getContext().getResources().getColor(R.color.rank_color2));
            }else if(position==2){
                tv_rank.setText("3rd");
                tv_rank.setTextColor(getContext().getResources().getColor(R.color.rank_color3));
                tv_team_name.setTextColor(getContext().getResources().getColor(R.color.rank_color3));
                tv_score.setTextColor(getContext().getResources().getColor(R.color.rank_color3));
            }else{
                // From the fourth row on, the rank is shown as position + 1; for example, position
                // 3 shows "4".
                tv_rank.setText((position+1)+"");
                tv_rank.setTextColor(getContext().getResources().getColor(R.color.rank_color4));
                tv_team_name.setTextColor(getContext().getResources().getColor(R.color.rank_color4));
                tv_score.setTextColor(getContext().getResources().getColor(R.color.rank_color4));
            }
            // Only the last row shows its place-holder view, which adds space after the list's
            // end.
            if(position==mDataList.size()-1){
                place_holder_item.setVisibility(VISIBLE);
            }else{
                place_holder_item.setVisibility(GONE);
            }

        }
    }

    /**
     * Pixel offsets: every item gets mSpace below it, and only adapter position 0 also gets mSpace
     * above it.
     */
    class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        int mSpace;

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            outRect.bottom = mSpace;
            // 为第一个item 设置top，从而使第一个item与header的间距为mSpace
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = mSpace;
            }
        }

        public SpaceItemDecoration(int space) {
            mSpace = space;
        }
    }

    /**
     * The fields are public, which lets the constructor in setFinishData and Gson in setData fill
     * the same type.
     */
    class TeamRank {
        public String teamName;
        public String logoUrl;
        public int rankScore;

        public TeamRank(String teamName, String logoUrl, int rankScore) {
            this.teamName = teamName;
            this.logoUrl = logoUrl;
            this.rankScore = rankScore;
        }

        public int getRankScore() {
            return rankScore;
        }

        public String getTeamName() {
            return teamName;
        }

        public String getLogoUrl() {
            return logoUrl;
        }
    }

    /**
     * Called with no arguments when the down arrow is tapped.
     */
    public interface OnDownArrowClickListener {
        void OnDownArrowClick();
    }

    /**
     * Replaces any earlier listener; passing null makes the arrow do nothing.
     */
    public void setOnDownArrowClickListener(OnDownArrowClickListener listener) {
        this.mOnDownArrowClickListener = listener;
    }
}
