/*
 * Shows the end-of-trip screen as a vertical list: a header row with the team's score or time, its
 * rank and member avatars, then one row for each photo or video path returned by the media review
 * request. getData asks HttpRequestHelper for the rank and the media list, with this fragment as
 * the callback. onSuccess and onError store the results, the rank through GameNewActivity and the
 * paths in mediaDatas, and then refresh CompleteAdapter. The adapter reads the trip, team and rank
 * from the base fragment on every bind, so the header fills in only once all three exist.
 * onScreenShort receives the map's screenshot, merges it with this view, saves a PNG and can open
 * a share dialog.
 */
package cn.com.elnetor.app.itasktour.view.game.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.event.GameNewActivity;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripRankBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.DensityUtil;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.util.StorageUtils;
import cn.com.elnetor.app.itasktour.util.BitmapOverlay;
import cn.com.elnetor.app.itasktour.util.ShareInvitePresenter;
import cn.com.elnetor.app.itasktour.util.ViewSizeUtil;
import cn.com.elnetor.app.itasktour.util.SkinResourceLoader;
import cn.com.elnetor.app.itasktour.view.PopupUtils;
import cn.com.elnetor.app.itasktour.view.TaskDetailJzvdStd;
import cn.com.elnetor.app.itasktour.view.game.listener.OnFragmentAppearListener;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.lxj.xpopup.util.XPopupUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.HttpRequestHelper;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class CompleteOfficialTripBottomFragment extends BaseGameFragment implements MapFragment.OnMapScreenShotLinstener {
    private CompleteAdapter mAdapter;
    private RecyclerView recyclerview;
    /**
     * Null until the first media response arrives. getData uses the null to decide whether to send
     * the request, and while it is null getItemCount reports only the header row.
     */
    private List<String> mediaDatas;//照片或视频文件
    /**
     * Starts false and turns true once a media review response or error arrives. The placeholder's
     * retry click is ignored while it is false and sets it back to false, so retries cannot stack
     * up requests.
     */
    private boolean isRefreshComplete;

    public CompleteOfficialTripBottomFragment() {
        // The base class field is set in the constructor, so the tag is in place as soon as the
        // instance exists, before any view is built.
        GAME_VIEW_TAG = "trip_finish_bottom";
    }

    public static CompleteOfficialTripBottomFragment newInstance() {
        return new CompleteOfficialTripBottomFragment();
    }

    @Override
    protected void getData() {
        if (rootView == null || getMyTeam() == null || getTrip() == null || getContext() == null) {
            return;
        }
        if (getTripRank() == null) {
            HttpRequestHelper.getInstance().getTripFinishRank(getTrip(), getMyTeam(), this);
        }
        if (mediaDatas == null) {
            HttpRequestHelper.getInstance().reviewTeamMedia(getTrip(), getMyTeam(), this);
        } else {
            // mAdapter is set here because a non-null rootView means init has already run.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public TopBarInfo getTopBarInfo() {
        // The super call builds mTopBarInfo. The back icon and the trip title are then written
        // over its defaults.
        super.getTopBarInfo();
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.CANCEL_BACK;
        if (getTrip() != null) {
            mTopBarInfo.title = getTrip().getTitle();
        }
        return mTopBarInfo;
    }

    @Override
    public boolean handleBack() {
        return false;
    }

    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_official_complete_bottom, container, false);

        recyclerview = rootView.findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerview.setLayoutManager(linearLayoutManager);
        mAdapter = new CompleteAdapter();
        recyclerview.setAdapter(mAdapter);
        // Each scroll step passes its vertical delta to scrollVideoView, so video rows can react
        // while the list moves.
        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollVideoView(dy);
            }

        });

        //管理皮肤
        RelativeLayout rootViewBacRl = rootView.findViewById(R.id.rootViewBacRl);
        // The background image path comes from the loaded skin's game-over settings.
        SkinResourceLoader.setSkinBackground(rootViewBacRl, SkinResourceLoader.loadSkinConfig().getGameOverUi().getBacPath());

        // Takes 90.4% of ScreenUtils.getScreenWidth(). Results from 428dp to 713dp snap to 428dp, wider results are
        // scaled to 60%, and narrower ones are kept. Since 713 × 0.6 ≈ 428, widths just past the
        // maximum land near the minimum again. At density 2, a base of 1000 gives 904px, which
        // snaps to 856px; a base of 2000 gives 1808px, which becomes 1084px.
        int gameBaseCoverWidth = (int) (ScreenUtils.getScreenWidth() * 0.904);
        int minWidth = XPopupUtils.dp2px(mActivity, 428);
        int maxWidth = XPopupUtils.dp2px(mActivity, 713);
        if (gameBaseCoverWidth >= minWidth && gameBaseCoverWidth <= maxWidth) {
            gameBaseCoverWidth = minWidth;
        } else if (gameBaseCoverWidth > maxWidth) {
            gameBaseCoverWidth = (int) (gameBaseCoverWidth * 0.6);
        }
        ViewSizeUtil.setViewSize(recyclerview, gameBaseCoverWidth, 0);

        return rootView;
    }

    /**
     * Position 0 is always the header (view type 0). Positions 1 to n are media rows, and each
     * reads mediaDatas at index position - 1.
     */
    public class CompleteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_official_complete_header_item, parent, false);
                return new ViewHolderHeader(rootView);
            } else {
                View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_official_complete_item, parent, false);
                return new ViewHolder(rootView);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            if (holder.getItemViewType() == 0) {
                ViewHolderHeader holderHeader = (ViewHolderHeader) holder;

                TeamInfoBean team = getMyTeam();
                TripRankBean rank = getTripRank();

                // If any of the three is missing, the header keeps its layout defaults. Storing
                // the rank in onSuccess calls notifyDataSetChanged, which binds it again.
                if (team == null || rank == null || getTrip() == null) {
                    return;
                }
                if (StringUtils.isEmpty(team.getDescription())) {
                    holderHeader.tv_team_logo.setText(R.string.team_invite_dialog_msg2);
                } else {
                    holderHeader.tv_team_logo.setText(team.getDescription());
                }

                holderHeader.tv_team_name.setText(team.getName());
                holderHeader.score_layer.setVisibility(View.VISIBLE);
                // The rank block appears only when the trip enables charts. The score block is
                // always visible.
                if (getTrip().isShowCharts()) {
                    holderHeader.rank_layer.setVisibility(View.VISIBLE);
                } else {
                    holderHeader.rank_layer.setVisibility(View.GONE);
                }
                //计时赛显示耗时，否则显示分数
                if (getTrip().isTimeRace()) {
                    // A rank of -1 shows "--" instead of a formatted spend time. In score mode the
                    // raw score is shown whatever the rank.
                    if (rank.getRank() == -1) {
                        holderHeader.score.setText("--");
                    } else {
                        holderHeader.score.setText(StringUtils.formatSpendTime((long) rank.getSpendTime()));
                    }
                    holderHeader.score_text.setText(R.string.task_cost_time);
                } else {
                    holderHeader.score.setText(rank.getScore() + "");
                    holderHeader.score_text.setText(R.string.task_get_score);
                }
                // Test teams always get the over_time text, even when they have a real rank.
                if (team.isTest()) {
                    holderHeader.rank.setText(R.string.over_time);
                } else {
                    if (rank.getRank() == -1) {
                        holderHeader.rank.setText(R.string.over_time);
                    } else {
                        holderHeader.rank.setText(rank.getRank() + "");
                    }
                }

                // A null end time counts as not ended. Only an end time before now switches the
                // label to the final rank.
                if (getTrip().getEndTime() != null && getTrip().getEndTime().before(new Date())) {
                    holderHeader.rank_text.setText(R.string.final_rank);
                } else {
                    holderHeader.rank_text.setText(R.string.current_rank);
                }

                //点击事件
                holderHeader.score_layer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mFragmentAppearListener != null) {
                            // Only position 0 has view type 0, so position + 1 always passes 1 to
                            // the rank detail request.
                            mFragmentAppearListener.requestAppear("team_rank_detail", true, false, team.getId(), position + 1, rank.getScore(), team.getName());
                        }
                    }
                });
                holderHeader.rank_layer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mFragmentAppearListener != null) {
                            mFragmentAppearListener.requestAppear("trip_finish", true, false);
                        }
                    }
                });

                // Holders are recycled, so every avatar slot and the overflow label are hidden
                // first and then turned on only as needed.
                holderHeader.team_member_more.setVisibility(View.GONE);
                for (ImageView img : holderHeader.headers) {
                    img.setVisibility(View.GONE);
                }
                List<UserInfoBean> members = team.hasMembers;
                if (members == null) {
                    return;
                }
                // This removes the current user from team.hasMembers itself, so the team object's
                // own list loses that entry. The match goes through UserInfoBean's equals.
                members.remove(UserInfoBean.getMyInfo());
                //成员超过4个时只显示前3个头像
                for (int i = 0; i < members.size() && (i != 3 || members.size() <= 4); i++) {
                    UserInfoBean userInfoBean = members.get(i);
                    ImageView img = holderHeader.headers.get(i);
                    img.setVisibility(View.VISIBLE);
                    CommonUtil.showCircleNetImage(getContext(), img, R.drawable.ic_default_head, userInfoBean.getAvatar());
                }
                if (members.size() > 4) {
                    holderHeader.team_member_more.setVisibility(View.VISIBLE);
                    // Continuing the example, 6 members give (6 - 3) = 3 followed by the have_move
                    // string.
                    holderHeader.team_member_more.setText((members.size() - 3) + getString(R.string.have_move));
                }
            } else {
                ViewHolder holderItem = (ViewHolder) holder;

                // No item rows exist while mediaDatas is null, because getItemCount then returns
                // 1, so the list is non-null here.
                String url = mediaDatas.get(position - 1);
                if (StringUtils.isEmpty(url)) {
                    holderItem.jz_video.setVisibility(View.GONE);
                    holderItem.picture.setVisibility(View.GONE);
                    holderItem.placeholderRl.setVisibility(View.VISIBLE);
                    ToastUtil.show(getString(R.string.error_resource));
                    holderItem.contentBacRl.setBackgroundColor(getResources().getColor(R.color.white));

                    // An empty path shows the placeholder, and tapping it asks the server for the
                    // media list again.
                    holderItem.placeholderIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // lastClickTime is shared by every placeholder, so any retry blocks
                            // all of them for 2000 ms, and also while a previous request is still
                            // unanswered.
                            if (System.currentTimeMillis() - lastClickTime < 2000 || !isRefreshComplete) {
                                return;
                            }
                            HttpRequestHelper.getInstance().reviewTeamMedia(getTrip(), getMyTeam(), CompleteOfficialTripBottomFragment.this);
                            lastClickTime = System.currentTimeMillis();
                            isRefreshComplete = false;
                        }
                    });
                } else {
                    if (StringUtils.isImage(url)) {
                        holderItem.jz_video.setVisibility(View.GONE);
                        holderItem.picture.setVisibility(View.VISIBLE);
                        holderItem.placeholderRl.setVisibility(View.GONE);
                        holderItem.picture.setBackgroundColor(getResources().getColor(R.color.white));

                        // The picture is hidden from video and placeholder views first, so a
                        // recycled holder shows only this row's content type.
                        CommonUtil.showNetImageWithListener(getContext(), getTrip(), holderItem.picture, R.drawable.place_holder_big, url, new CommonUtil.ImageLoadListener() {
                            @Override
                            public void onLoaded(int width, int height) {
                                if (getContext() != null) {
                                    ViewGroup.LayoutParams params = holderItem.picture.getLayoutParams();
                                    // The image keeps its aspect ratio at screen width minus 40dp.
                                    // For example, 1080px at density 3 gives 1080 - 120 = 960, and
                                    // an 800x600 image then gets 960 * 600 / 800 = 720px of
                                    // height.
                                    int w = DensityUtil.getScreenWidth() - DensityUtil.dp2px(getContext(), 40);
                                    params.width = w;
                                    params.height = w * height / width;
                                    holderItem.picture.setLayoutParams(params);
                                    holderItem.contentBacRl.setBackgroundColor(getResources().getColor(R.color.white));
                                }
                            }
                        });

                        // url is reassigned in the video branch, so it is not effectively final. A
                        // final copy is needed for the click listener to capture it.
                        String picture = url;
                        holderItem.mView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PopupUtils.showSingleImage(mActivity, holderItem.picture, picture, getTrip() == null ? 0L : getTrip().getMyTripModelId());
                            }
                        });
                    } else if (StringUtils.isVideo(url)) {
                        holderItem.jz_video.setVisibility(View.VISIBLE);
                        holderItem.picture.setVisibility(View.GONE);
                        holderItem.placeholderRl.setVisibility(View.GONE);

                        // Paths that are not existing local files are treated as remote. They are
                        // resolved through CommonUtil.getImagePath and then routed through the
                        // activity's proxy URL.
                        File file = new File(url);
                        if (!file.exists() || !file.isFile()) {
                            url = GameNewActivity.getInstance().getProxy().getProxyUrl(CommonUtil.getImagePath(url, null, -1));
                        }

                        FFmpegMediaMetadataRetriever mediaMetadataRetriever = new FFmpegMediaMetadataRetriever();

                        String finalUrl = url;
                        String errorVideoUri = getString(R.string.error_video_uri);
                        // The holder is tagged with the URL it is bound to. The poster thread
                        // compares this tag later, because the holder may have been rebound in the
                        // meantime.
                        holderItem.jz_video.setTag(R.id.jz_video, finalUrl);
                        // Grabbing a frame can block, so it runs on its own thread. Only the UI
                        // update is posted back to the view's thread.
                        Thread mThread = new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                try {
                                    mediaMetadataRetriever.setDataSource(finalUrl);
                                    // The poster is the frame closest to a sync frame at time
                                    // 1000.
                                    Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(1000, FFmpegMediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                                    Drawable drawable = new BitmapDrawable(holderItem.jz_video.getResources(), bitmap);

                                    holderItem.jz_video.post(() -> {
                                        // A holder recycled for a different video before the frame
                                        // was ready fails this check, so the stale poster is
                                        // dropped.
                                        if (finalUrl.equals(holderItem.jz_video.getTag(R.id.jz_video))) {
                                            Glide.with(mActivity).load(drawable).into(holderItem.jz_video.posterImageView);//显示视频封面图
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Any failure in loading or grabbing shows the error_video_uri
                                    // text. The string was read on the main thread before the
                                    // thread started.
                                    ToastUtil.show(errorVideoUri);
                                } finally {
                                    // The retriever is released whether or not the frame grab
                                    // worked. Each bind creates a new one.
                                    mediaMetadataRetriever.release();
                                }
                            }
                        };
                        //启动线程
                        mThread.start();

                        // The player is set up at once with the same URL the poster thread uses.
                        // It does not wait for the poster.
                        holderItem.jz_video.setUp(url, "");
                        holderItem.contentBacRl.setBackgroundColor(getResources().getColor(R.color.white));
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // The single extra item is the header, so with no media loaded the list shows only
            // that row.
            if (mediaDatas == null)
                return 1;
            return mediaDatas.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0)
                return 0;
            else
                return 1;
        }

        /**
         * Holder for one media row. It sizes its frame when created, not on each bind.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            final View mView;
            final RelativeLayout contentBacRl;
            final ImageView picture;
            final TaskDetailJzvdStd jz_video;
            final RelativeLayout placeholderRl;
            final ImageView placeholderIv;

            public ViewHolder(View view) {
                super(view);
                mView = view;

                contentBacRl = view.findViewById(R.id.contentBacRl);
                picture = view.findViewById(R.id.picture);
                jz_video = view.findViewById(R.id.jz_video);
                placeholderRl = view.findViewById(R.id.placeholderRl);
                placeholderIv = view.findViewById(R.id.placeholderIv);

                // Same width rule as the list width in init, so rows match the list.
                int gameBaseCoverWidth = (int) (ScreenUtils.getScreenWidth() * 0.904);
                int minWidth = XPopupUtils.dp2px(mActivity, 428);
                int maxWidth = XPopupUtils.dp2px(mActivity, 713);
                if (gameBaseCoverWidth >= minWidth && gameBaseCoverWidth <= maxWidth) {
                    gameBaseCoverWidth = minWidth;
                } else if (gameBaseCoverWidth > maxWidth) {
                    gameBaseCoverWidth = (int) (gameBaseCoverWidth * 0.6);
                }
                ViewSizeUtil.setViewSize(view.findViewById(R.id.rootViewBacLl), gameBaseCoverWidth, 0);
                // Video and placeholder areas share a height of 0.513 times the width. A width of
                // 856px gives (int)(856 * 0.513) = 439px.
                int gameBaseCoverHeight = (int) (gameBaseCoverWidth * 0.513);
                ViewSizeUtil.setViewSize(jz_video, gameBaseCoverWidth, gameBaseCoverHeight);
                ViewSizeUtil.setViewSize(placeholderRl, gameBaseCoverWidth, gameBaseCoverHeight);
            }
        }

        /**
         * The header layout is chosen once, when the holder is created. If the trip's team
         * settings change later, the layout is not updated on bind.
         */
        public class ViewHolderHeader extends RecyclerView.ViewHolder {
            final View mView;
            final RelativeLayout singlePersonHeaderRl;
            final RelativeLayout manyPersonHeaderRl;
            final ImageView user_avatar;
            final TextView user_name;
            final TextView tv_team_name;
            final TextView tv_team_logo;
            final TextView score;
            final TextView rank;
            final RelativeLayout score_layer;
            final RelativeLayout rank_layer;
            final TextView rank_text;
            final TextView score_text;

            final TextView team_member_my;
            final TextView team_member_more;
            final List<ImageView> headers;

            public ViewHolderHeader(View view) {
                super(view);
                mView = view;

                singlePersonHeaderRl = view.findViewById(R.id.singlePersonHeaderRl);
                manyPersonHeaderRl = view.findViewById(R.id.manyPersonHeaderRl);
                user_avatar = view.findViewById(R.id.user_avatar);
                user_name = view.findViewById(R.id.user_name);
                tv_team_name = view.findViewById(R.id.tv_team_name);
                tv_team_logo = view.findViewById(R.id.tv_team_logo);
                score = view.findViewById(R.id.score);
                rank = view.findViewById(R.id.rank);
                team_member_my = view.findViewById(R.id.team_member_my);

                ImageView team_member_1 = view.findViewById(R.id.team_member_1);
                ImageView team_member_2 = view.findViewById(R.id.team_member_2);
                ImageView team_member_3 = view.findViewById(R.id.team_member_3);
                ImageView team_member_4 = view.findViewById(R.id.team_member_4);
                team_member_more = view.findViewById(R.id.team_member_more);
                headers = new ArrayList<>();
                headers.add(team_member_1);
                headers.add(team_member_2);
                headers.add(team_member_3);
                headers.add(team_member_4);

                score_layer = view.findViewById(R.id.score_layer);
                rank_layer = view.findViewById(R.id.rank_layer);
                rank_text = view.findViewById(R.id.rank_text);
                score_text = view.findViewById(R.id.score_text);
                // With no trip loaded, neither header container is toggled and the layout defaults
                // stay.
                if (getTrip() != null) {
                    // Team setting 1 uses the many-person header with the team description
                    // visible.
                    if (getTrip().getTeamset() == 1) {
                        singlePersonHeaderRl.setVisibility(View.GONE);
                        manyPersonHeaderRl.setVisibility(View.VISIBLE);
                        tv_team_logo.setVisibility(View.VISIBLE);
                    } else {
                        if (getTrip().getLimitTeampeople()) {
                            // A trip limited to one person per team shows the current user's own
                            // avatar and first name. Every other case uses the many-person header
                            // with the description hidden.
                            if (getTrip().getTeamMaxpeople() == 1) {
                                singlePersonHeaderRl.setVisibility(View.VISIBLE);
                                manyPersonHeaderRl.setVisibility(View.GONE);
                                CommonUtil.showCircleNetImage(mActivity, user_avatar, R.drawable.ic_default_head, UserInfoBean.getMyInfo().getAvatar());
                                user_name.setText(UserInfoBean.getMyInfo().getFirstName());
                            } else {
                                singlePersonHeaderRl.setVisibility(View.GONE);
                                manyPersonHeaderRl.setVisibility(View.VISIBLE);
                                tv_team_logo.setVisibility(View.GONE);
                            }
                        } else {
                            singlePersonHeaderRl.setVisibility(View.GONE);
                            manyPersonHeaderRl.setVisibility(View.VISIBLE);
                            tv_team_logo.setVisibility(View.GONE);
                        }
                    }
                }
                // Same width rule as init, applied to the header's background container.
                int gameBaseCoverWidth = (int) (ScreenUtils.getScreenWidth() * 0.904);
                int minWidth = XPopupUtils.dp2px(mActivity, 428);
                int maxWidth = XPopupUtils.dp2px(mActivity, 713);
                if (gameBaseCoverWidth >= minWidth && gameBaseCoverWidth <= maxWidth) {
                    gameBaseCoverWidth = minWidth;
                } else if (gameBaseCoverWidth > maxWidth) {
                    gameBaseCoverWidth = (int) (gameBaseCoverWidth * 0.6);
                }
                ViewSizeUtil.setViewSize(view.findViewById(R.id.rootViewBacLl), gameBaseCoverWidth, 0);
            }

            @Override
            public String toString() {
                return super.toString();
            }
        }
    }

    /**
     * Time of the last accepted placeholder retry. It starts at 0, so the first retry passes the
     * 2000 ms check.
     */
    private long lastClickTime = 0;

    @Override
    public void onSuccess(String response, String url, int code) {
        super.onSuccess(response, url, code);

        if (url.startsWith("api/mobile/trips/finish/rank/new")) {
            GameNewActivity.setTripRank(TasktourApplication.getGson().fromJson(response, TripRankBean.class));
        } else {
            // Set before parsing, so a malformed body still re-enables the retry click.
            isRefreshComplete = true;
            try {
                // The list is created once and then cleared on every later response, so a new
                // response replaces the old rows.
                if (mediaDatas == null) {
                    mediaDatas = new ArrayList<>();
                }
                mediaDatas.clear();
                JSONObject jsonObject = new JSONObject(response);
                JSONArray array = jsonObject.getJSONArray("data");
                if (array != null && array.length() != 0) {
                    for (int i = 0; i < array.length(); i++) {
                        String path = array.getString(i);
                        // Empty paths are skipped, and so is any path containing one of the three
                        // recording-output markers.
                        if (!StringUtils.isEmpty(path) && !path.contains("videorecording_output") && !path.contains("arrecording_output") && !path.contains("imagerecording_output")) {
                            // 本地文件只在存在时加入
                            if (path.contains("cn.com.elnetor.app.itasktour")) {
                                if (!FileUtils.isFileExists(path)) {
                                    continue;
                                }
                            }
                            mediaDatas.add(path);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The refresh also runs for the rank response, so the header can fill in once the rank is
        // stored.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }


    }

    @Override
    public void onError(String error, String url, int code) {
        super.onError(error, url, code);
        if (url.startsWith("api/mobile/trips/finish/team-data-media/review")) {
            isRefreshComplete = true;
        }
    }

    @Override
    public void setParameters(Object... objects) {
        getData();
    }

    @Override
    public void onScreenShort(Bitmap result, boolean isShare) {
        // The drawing cache supplies a bitmap of the current rootView, so rootView must already be
        // built.
        rootView.setDrawingCacheEnabled(true);
        Bitmap bitmap = rootView.getDrawingCache();

        Bitmap endBitmap = bitmap;
        if (result != null) {
            // The map screenshot goes first and this view's bitmap second. BitmapOverlay combines
            // them into one image.
            endBitmap = BitmapOverlay.overlay(result, endBitmap);
        }

        String ROOT_PATH = StorageUtils.getSdCardPath() + "/iTaskTour/screenImage";
        // File names are timestamps to the second, so two captures in the same second write to the
        // same file.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            File cardDir = new File(ROOT_PATH);
            String filePath = ROOT_PATH + "/" + simpleDateFormat.format(new Date()) + ".png";
            File file = new File(filePath);
            // The directory is created if it does not exist. The file is created empty and then
            // filled by the stream below.
            if (!cardDir.exists()) {
                cardDir.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                //压缩图片
                endBitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
                fileOutputStream.flush();
            }

            if (!isShare) {
                ToastUtil.show("截屏文件已保存至SDCard/iTaskTour/ScreenImage/下");
            }

            //发送广播，通知相册刷新相册，方便我们能及时的看到保存结果,注意路径的格式，重点是file://
            mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath)));

            // When sharing, the share dialog replaces the saved-to-storage toast.
            if (isShare) {
                new ShareInvitePresenter(mActivity).showShareDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
