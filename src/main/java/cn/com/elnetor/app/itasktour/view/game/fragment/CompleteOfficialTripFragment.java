/*
 * Shows a trip's ranking as one RecyclerView list: the player's own team at the top, then the
 * finished teams, a separator row, and the teams that did not finish. getData and the top-right
 * refresh button request the rank through HttpRequestHelper, with this fragment as the callback.
 * onSuccess parses the JSON with Gson, stores it through GameNewActivity.setTripRank and notifies
 * the adapter. The adapter reads getTripRank() again on every count, type and bind call, so it
 * holds no copy of the data. init has to run first, because a response that arrives while
 * mDataAdapter is still null is stored but not redrawn.
 */
package cn.com.elnetor.app.itasktour.view.game.fragment;

import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.event.GameNewActivity;
import cn.com.elnetor.app.itasktour.funbase.TripRankBean;
import cn.com.elnetor.app.itasktour.util.DensityUtil;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ViewSizeUtil;
import cn.com.elnetor.app.itasktour.util.SkinResourceLoader;

import com.blankj.utilcode.util.ScreenUtils;

import java.util.Date;

import app.net.HttpRequestHelper;

public class CompleteOfficialTripFragment extends BaseGameFragment {

    private CompleteAdapter mDataAdapter = null;

    public static CompleteOfficialTripFragment newInstance() {
        return new CompleteOfficialTripFragment();
    }

    public CompleteOfficialTripFragment() {
        GAME_VIEW_TAG = "trip_finish";
    }

    /**
     * With a single target value, ObjectAnimator starts from the view's current alpha and animates
     * to the given alpha over the given number of milliseconds.
     */
    public void bgAlpha(View view, int millisecond, float alpha) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", alpha);
        animator.setDuration(millisecond);
        animator.start();
    }

    /**
     * Animates scaleY from its current value to the given value, in the same way as bgAlpha.
     */
    public void bgScale(View view, int millisecond, float scaleY) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "scaleY", scaleY);
        animator.setDuration(millisecond);
        animator.start();
    }

    /**
     * Requests the rank only when none is cached; otherwise it just redraws. It returns early
     * until the view is inflated and both team and trip are known, so a setParameters call made
     * before init does nothing.
     */
    @Override
    protected void getData() {
        super.getData();
        if (rootView == null || getMyTeam() == null || getTrip() == null)
            return;

        // A cached rank is never refetched here, so it can be stale; only the refresh button in
        // setOnTopRightIconClick forces a new request.
        if (getTripRank() == null)
            HttpRequestHelper.getInstance().getTripFinishRank(getTrip(), getMyTeam(), this);
        else
            if (mDataAdapter != null)
                mDataAdapter.notifyDataSetChanged();
    }

    /**
     * If the trip's end time is before now, the title is the final rank with no refresh setup.
     * Otherwise the title is the current rank and the refresh button is shown, and its click is
     * handled by setOnTopRightIconClick. The ended branch never sets rightButtonVisiable, so it
     * keeps whatever value mTopBarInfo already held.
     */
    @Override
    public TopBarInfo getTopBarInfo() {
        if (getContext() == null || getTrip() == null) {
            return super.getTopBarInfo();
        }
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.NORMAL_BACK;
        // getEndTime() is dereferenced without a null check, so any trip that reaches this point
        // must carry an end time.
        if (getTrip().getEndTime().before(new Date())) {
            mTopBarInfo.title = this.getString(R.string.final_rank);
        } else {
            mTopBarInfo.title = this.getString(R.string.current_rank);
            mTopBarInfo.rightButtonVisiable = true;
            mTopBarInfo.rightButtonText = getString(R.string.refresh);
            mTopBarInfo.rightButtonIcon = R.drawable.ic_refresh;
        }
        return mTopBarInfo;
    }

    @Override
    public boolean handleBack() {
        // Always consumes the back press and closes this view, without consulting the base class.
        disappear();
        return true;
    }

    @Override
    protected View init(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_official_complete_rank, container, false);

        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is assigned inline, so from here on getData and onSuccess can notify it;
        // before this they skip the redraw.
        recyclerView.setAdapter(mDataAdapter = new CompleteAdapter());


        // The background path comes from the skin config's game-over UI and is applied to the
        // whole root view.
        String backUrl = SkinResourceLoader.loadSkinConfig().getGameOverUi().getBacPath();

        SkinResourceLoader.setSkinBackground(
                rootView,
                backUrl
        );
        return rootView;
    }

    @Override
    public boolean isBottomButtonVisiable() {
        return false;
    }

    @Override
    public void onSuccess(String response, String callingTag, int requestId) {
        super.onSuccess(response, callingTag, requestId);

        // Only responses whose calling tag starts with this path are parsed; every other tag gets
        // just the base-class handling above.
        if (callingTag.startsWith("api/mobile/trips/finish/rank/new")) {
            TripRankBean tripRankBean = TasktourApplication.getGson().fromJson(response, TripRankBean.class);
            // Storing the rank in GameNewActivity is what makes it visible to getTripRank(), and
            // through that to the adapter and to later getData calls.
            GameNewActivity.setTripRank(tripRankBean);
            if (mDataAdapter != null)
                mDataAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setOnTopRightIconClick() {
        if (getTrip() == null || getMyTeam() == null)
            return;
        // Unlike getData, this always sends a request, even when a rank is already cached.
        HttpRequestHelper.getInstance().getTripFinishRank(getTrip(), getMyTeam(), this);
    }

    @Override
    public void setParameters(Object... objs) {
        // The arguments are ignored; calling this only triggers getData.
        getData();
    }

    /**
     * Moves the view to an absolute translationY of height pixels, animating from its current
     * offset.
     */
    public void upOut(View view, int millisecond, int height) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", height);
        animator.setDuration(millisecond);
        animator.start();
    }

    public class CompleteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        /**
         * Only ranks 1 to 3 get an English suffix; every other value stays a bare number. For
         * example 1 gives "1st", 3 gives "3rd", and 4, 11 or 21 stay "4", "11" and "21".
         */
        private String getRankString(int rank) {
            String rankString = "" + rank;
            if (rank == 1)
                rankString += "st";
            else if (rank == 2)
                rankString += "nd";
            else if (rank  == 3)
                rankString += "rd";
            return rankString;
        }

        /**
         * Maps a list position to a team. Position 0 is the header. With 3 finished and 2
         * unfinished teams, positions 1 to 3 give finish[0] to finish[2] and position 4 is the
         * separator (null). Position 5 gives index2 = 5-3-2 = 0, so notFinish[0], and position 6
         * gives notFinish[1].
         */
        public TripRankBean.TeamRankBean getItem(int position) {
            if (position == 0 || getTripRank() == null)
                return null;
            int index1 = getTripRank().getFinishRank() == null ? 0 : getTripRank().getFinishRank().size();

            if (position < index1 + 1) {
                return getTripRank().getFinishRank().get(position - 1);
            } else if (position == index1 + 1) {
                return null;
            } else {
                int index2 = position - index1 - 2;
                // Guards positions past the end of the list, or a missing list, by returning null;
                // the bind branches then skip the row.
                if (getTripRank().getNotFinishRank() == null || index2 < 0 || index2 >= getTripRank().getNotFinishRank().size())
                    return null;
                return getTripRank().getNotFinishRank().get(index2);
            }
        }

        @Override
        public int getItemCount() {
            // With no rank yet there is one row, the header, and its bind returns early until data
            // arrives.
            if (getTripRank() == null) {
                return 1;
            }
            int size1 = getTripRank().getFinishRank() == null ? 0 : getTripRank().getFinishRank().size();
            int size2 = getTripRank().getNotFinishRank() == null ? 0 : getTripRank().getNotFinishRank().size();

            // The separator row is counted only when unfinished teams exist. With 3 finished and 0
            // unfinished teams the count is 4 (header plus 3); with 3 and 2 it is 7.
            return size2 == 0 ? size1 + size2 + 1 : size1 + size2 + 2;
        }

        /**
         * Types are 0 header, 1 finished team, 2 separator and 3 unfinished team. The boundaries
         * match getItem, so the two methods must change together.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0 || getTripRank() == null)
                return 0;
            int index = getTripRank().getFinishRank() == null ? 0 : getTripRank().getFinishRank().size();
            if (position < index + 1)
                return 1;
            if (position == index + 1)
                return 2;
            return 3;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder_in, int position) {
            if (holder_in.getItemViewType() == 0) {
                final ViewHolderTop holder = (ViewHolderTop) holder_in;
                final TripRankBean tripRank = getTripRank();
                if (tripRank == null || getMyTeam() == null || getTrip() == null)
                    return;
                // An empty description falls back to a fixed placeholder string in the logo text.
                if (StringUtils.isEmpty(getMyTeam().getDescription()))
                    holder.team_logo.setText(R.string.team_invite_dialog_msg2);
                else
                    holder.team_logo.setText(getMyTeam().getDescription());
                holder.team_name.setText(getMyTeam().getName());
                // In a time race the score cell shows the formatted spend time, or "--" when the
                // rank is -1. Otherwise it shows the numeric score.
                if (getTrip().isTimeRace()) {
                    if (tripRank.getRank() == -1)
                        holder.score.setText("--");
                    else
                        holder.score.setText(StringUtils.formatDuration((long) tripRank.getSpendTime()));
                } else {
                    holder.score.setText(tripRank.getScore() + "");
                }
                // A test team and a rank of -1 both show the over-time text instead of a rank.
                if (getMyTeam().isTest())
                    holder.rank.setText(R.string.over_time);
                else if (tripRank.getRank() == -1)
                    holder.rank.setText(R.string.over_time);
                else
                    holder.rank.setText(getRankString(tripRank.getRank()));

            } else if (holder_in.getItemViewType() == 1) {
                final ViewHolder holder = (ViewHolder) holder_in;
                final TripRankBean.TeamRankBean rankData = getItem(position);
                if (rankData == null || getTrip() == null)
                    return;
                if (StringUtils.isEmpty(rankData.getDescription()))
                    holder.team_logo.setText(R.string.team_invite_dialog_msg2);
                else
                    holder.team_logo.setText(rankData.getDescription());
                holder.team_name.setText(rankData.getTeamName());
                holder.next_icon.setVisibility(View.VISIBLE);
                if (getTrip().isTimeRace())
                    holder.score.setText(StringUtils.formatDuration((long) rankData.getSpendTime()));
                else
                    holder.score.setText(rankData.getRankScore() + "");

                // The rank text is the list position itself, because finished rows start at
                // position 1 right after the header. Position 1 therefore reads "1st", so the
                // finished list's order is taken as the ranking.
                String rankString = getRankString(position);
                // Positions 1 to 3 get their own background and colors, and every other row gets
                // the default ones. Each branch sets all four properties, so a recycled holder
                // never keeps an earlier top-three style.
                if (position == 1) {
                    holder.rootViewBacLl.setBackgroundResource(R.drawable.bg_gradient_team_rank_1);
                    holder.rank.setTextColor(getContext().getResources().getColor(R.color.rank_color1));
                    holder.team_name.setTextColor(getContext().getResources().getColor(R.color.rank_color1));
                    holder.score.setTextColor(getContext().getResources().getColor(R.color.rank_color1));
                } else if (position == 2) {
                    holder.rootViewBacLl.setBackgroundResource(R.drawable.bg_gradient_team_rank_2);
                    holder.rank.setTextColor(getContext().getResources().getColor(R.color.rank_color2));
                    holder.team_name.setTextColor(getContext().getResources().getColor(R.color.rank_color2));
                    holder.score.setTextColor(getContext().getResources().getColor(R.color.rank_color2));
                } else if (position == 3) {
                    holder.rootViewBacLl.setBackgroundResource(R.drawable.bg_gradient_team_rank_3);
                    holder.rank.setTextColor(getContext().getResources().getColor(R.color.rank_color3));
                    holder.team_name.setTextColor(getContext().getResources().getColor(R.color.rank_color3));
                    holder.score.setTextColor(getContext().getResources().getColor(R.color.rank_color3));
                } else {
                    holder.rootViewBacLl.setBackgroundResource(R.drawable.bg_trip_complete_item);
                    holder.rank.setTextColor(getContext().getResources().getColor(R.color.rank_color4));
                    holder.team_name.setTextColor(getContext().getResources().getColor(R.color.rank_color4));
                    holder.score.setTextColor(getContext().getResources().getColor(R.color.rank_color4));
                }
                holder.rank.setText(rankString);

                // The listener captures the position as bound. notifyDataSetChanged rebinds every
                // row, so the value is refreshed after each rank update.
                holder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mFragmentAppearListener.requestAppear("team_rank_detail", true, false, rankData.getTeamId(), position, rankData.getRankScore(), rankData.getTeamName());
                    }
                });
            } else if (holder_in.getItemViewType() == 2) {
                // the separator row has nothing to bind
            } else {
                // RecyclerView pools holders by view type, so this type-3 holder never carries the
                // colors set in the finished-team branch.
                final ViewHolder holder = (ViewHolder) holder_in;
                final TripRankBean.TeamRankBean rankData = getItem(position);
                if (rankData == null || getTrip() == null)
                    return;
                if (StringUtils.isEmpty(rankData.getDescription()))
                    holder.team_logo.setText(R.string.team_invite_dialog_msg2);
                else
                    holder.team_logo.setText(rankData.getDescription());
                holder.team_name.setText(rankData.getTeamName());
                // A team that did not finish has no time to show, so a time race shows "--" while
                // other trips still show the score.
                if (getTrip().isTimeRace())
                    holder.score.setText("--");
                else
                    holder.score.setText(rankData.getRankScore() + "");

                holder.rank.setText(R.string.over_time);
                // INVISIBLE, unlike GONE, keeps the arrow's space, so these rows keep the same
                // column layout as finished rows.
                holder.next_icon.setVisibility(View.INVISIBLE);

                holder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mFragmentAppearListener.requestAppear("team_rank_detail", true, false, rankData.getTeamId(), position, rankData.getRankScore(), rankData.getTeamName());
                    }
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Types 1 and 3 share one layout and one holder class; only the bind step tells them
            // apart.
            if (viewType == 0) {
                return new ViewHolderTop(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_team_rank_my, parent, false));
            } else if (viewType == 1) {
                return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_team_rank, parent, false));
            } else if (viewType == 2) {
                return new ViewHolderMiddle(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_team_rank_overtime, parent, false));
            } else {
                return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_team_rank, parent, false));
            }
        }

        /**
         * Holds the player's own team row. Its team_name margin and logo visibility are fixed
         * once, when the holder is built, from getTrip().getTeamset(): 9dp with the logo shown
         * when it is 1, otherwise 39dp with the logo hidden. A later trip change does not update
         * existing holders.
         */
        public class ViewHolderTop extends RecyclerView.ViewHolder {
            final TextView rank;
            final TextView team_logo;
            final TextView team_name;
            final TextView score;
            final View mView;
            final LinearLayout rootViewBacLl;

            public ViewHolderTop(View view) {
                super(view);
                mView = view;
                rootViewBacLl = mView.findViewById(R.id.rootViewBacLl);
                rank = view.findViewById(R.id.rank);
                team_logo = view.findViewById(R.id.team_logo);
                team_name = view.findViewById(R.id.team_name);
                score = view.findViewById(R.id.score);
                if (getTrip() != null) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) team_name.getLayoutParams();
                    if (getTrip().getTeamset() == 1) {
                        team_logo.setVisibility(View.VISIBLE);
                        lp.leftMargin = DensityUtil.dp2px(mActivity, 9);
                    } else {
                        team_logo.setVisibility(View.GONE);
                        lp.leftMargin = DensityUtil.dp2px(mActivity, 39);
                    }
                    team_name.setLayoutParams(lp);
                }

                int windowWidth = ScreenUtils.getScreenWidth();
                // Width is the full screen, and height is 0.1627 times the smaller of the screen
                // width and 428dp. For example, a 1080px screen at density 3 (428dp = 1284px)
                // gives min(175.7, 208.9), truncated to 175px.
                ViewSizeUtil.setSize(rootViewBacLl, windowWidth, (int) Math.min(windowWidth * 0.1627, DensityUtil.dp2px(mActivity, 428) * 0.1627));
            }
        }

        /**
         * Shared by finished and unfinished rows. Like the header, it fixes the logo and margin
         * (3dp or 25dp) from the trip's teamset when it is created.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            final TextView rank;
            final TextView team_logo;
            final TextView team_name;
            final TextView score;
            final ImageView next_icon;
            final View mView;
            LinearLayout rootViewBacLl;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                rootViewBacLl = mView.findViewById(R.id.rootViewBacLl);
                rank = view.findViewById(R.id.rank);
                team_logo = view.findViewById(R.id.team_logo);
                team_name = view.findViewById(R.id.team_name);
                score = view.findViewById(R.id.score);
                next_icon = view.findViewById(R.id.next_icon);
                if (getTrip() != null) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) team_name.getLayoutParams();
                    if (getTrip().getTeamset() == 1) {
                        team_logo.setVisibility(View.VISIBLE);
                        lp.leftMargin = DensityUtil.dp2px(mActivity, 3);
                    } else {
                        team_logo.setVisibility(View.GONE);
                        lp.leftMargin = DensityUtil.dp2px(mActivity, 25);
                    }
                    team_name.setLayoutParams(lp);
                }

                // Starts from 90.4% of ScreenUtils.getScreenWidth(). Widths inside [min, max] are set to min, widths
                // above max are cut to 60%, and widths below min are kept. With min 1000 and max
                // 1600: 1200 becomes 1000, 2000 becomes 1200, and 900 stays 900.
                int containerWidth = (int) (ScreenUtils.getScreenWidth() * 0.904);
                int min = com.lxj.xpopup.util.XPopupUtils.dp2px(mActivity, 428);
                int max = com.lxj.xpopup.util.XPopupUtils.dp2px(mActivity, 713);
                if (containerWidth < min || containerWidth > max) {
                    if (containerWidth > max)
                        containerWidth *= 0.6;
                } else {
                    containerWidth = min;
                }

                ViewSizeUtil.setSize(rootViewBacLl, containerWidth, 0);
            }

        }

        public class ViewHolderMiddle extends RecyclerView.ViewHolder {
            final View mView;

            /**
             * Applies the same width rule as ViewHolder, but to the separator's text view, so its
             * width lines up with the team rows.
             */
            public ViewHolderMiddle(View view) {
                super(view);
                mView = view;
                int containerWidth = (int) (ScreenUtils.getScreenWidth() * 0.904);
                int min = com.lxj.xpopup.util.XPopupUtils.dp2px(mActivity, 428);
                int max = com.lxj.xpopup.util.XPopupUtils.dp2px(mActivity, 713);
                if (containerWidth < min || containerWidth > max) {
                    if (containerWidth > max)
                        containerWidth *= 0.6;
                } else {
                    containerWidth = min;
                }


                ViewSizeUtil.setSize(mView.findViewById(R.id.teams_not_finish_trip_tv), containerWidth, 0);
            }
        }
    }

    /**
     * Adds mSpace pixels below every item, and also above the item at adapter position 0, so the
     * first row gets spacing on both sides.
     */
    class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        int mSpace;

        public SpaceItemDecoration(int space) {
            mSpace = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.bottom = mSpace;

            // getChildAdapterPosition returns NO_POSITION for a view that is being removed, so
            // such a view gets only the bottom gap.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = mSpace;
            }

        }
    }
}
