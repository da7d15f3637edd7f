/*
 * Shows the player's team panel for a trip: a three-column grid of members plus invite and kick
 * entries, a header that changes with the trip's team mode, and buttons to edit the team, change
 * the leader, leave or close. setTeamData drives everything. It inflates the layout once through
 * init, stores the team in mTeam, then builds the grid, sets visibility for the team mode and
 * wires the buttons, in that order, because the later steps read mTeam and the views that init
 * looked up. Member changes and leave requests go out through OnTeamDataChangeListener; the view
 * itself never leaves the team.
 */
package cn.com.elnetor.app.itasktour.view.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.event.EventDetailAty;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.team.CreateTeamActivity;
import cn.com.elnetor.app.itasktour.team.TeamMemberSelectActivity;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.view.PopupUtils;
import cn.com.elnetor.app.itasktour.view.rvadapter.TeamAdapter;

import com.blankj.utilcode.util.ScreenUtils;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.util.XPopupUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;

import config.AppConfig;

import com.lxj.xpopup.XPopup;

import com.lxj.xpopup.interfaces.OnConfirmListener;

public class MyTeamView extends BaseGameView{
    private TextView tv_team_name;
    /**
     * Holds a TextView despite its name; in team mode 1 it shows the team description as text on a
     * circular background.
     */
    private TextView iv_team_logo;
    private ImageView iv_avatar;
    private TextView tv_edit_team;
    private ImageView leave_team;
    private final Context mContext;
    private LRecyclerView mRecyclerView;
    /**
     * Set by setTeamData or refreshView; the leader and test-team checks read this object, not
     * trip.getMyTeam().
     */
    private TeamInfoBean mTeam;
    private RelativeLayout top;
    private TeamAdapter mTeamAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private OnTeamDataChangeListener mOnTeamDataChangeListener;
    /**
     * Container of leader-only actions; shown when mTeam.amILeader() in the multi-member layouts,
     * hidden in the single-person layout.
     */
    private LinearLayout leader_operation;
    private TextView change_leader;
    private TextView close_btn;

    public MyTeamView(Context context) {
        this(context, null);
    }

    public MyTeamView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public MyTeamView(Context mContext, AttributeSet attrs, int defStyle) {
        super(mContext, attrs, defStyle);
        this.mContext = mContext;
    }

    /**
     * Fills the grid from trip.getMyTeam().hasMembers with the leader first, then appends invite
     * and kick entries; mTeam must already be set, because the kick entry depends on
     * mTeam.amILeader().
     */
    private void initRecyclerView(TripBean trip, Activity activity) {
        GridLayoutManager myLayoutManager = new GridLayoutManager(mContext,3);
        mRecyclerView.setLayoutManager(myLayoutManager);
        mTeamAdapter = new TeamAdapter(activity, trip, trip.getMyTeam());
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mTeamAdapter);
        mRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mRecyclerView.setLoadMoreEnabled(false);
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setHeaderViewColor(R.color.colorAccent,R.color.black_50,android.R.color.white);
        mRecyclerView.setFooterViewColor(R.color.black_50,R.color.main_green,R.color.main_gray);
        mRecyclerView.setHasFixedSize(false);
        mTeamAdapter.clear();
        mTeamAdapter.setOnTeamActionListener(new TeamAdapter.OnTeamActionListener() {
            @Override
            public void OnTeamAction(boolean isLeaveTeam, boolean isDataChanged) {
                // Forwards a data change only when the adapter reports one, and closes the panel
                // when the action was leaving the team; one call can do both.
                if(mOnTeamDataChangeListener != null && isDataChanged){ mOnTeamDataChangeListener.OnTeamDataChange(); }
                if (isLeaveTeam) {
                    MyTeamView.this.disappear();
                }
            }
        });
        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {

            }
        });
        mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

            }
        });
        List<UserInfoBean> items = new ArrayList();
        List<UserInfoBean> items2 = trip.getMyTeam().hasMembers;
        // With no member list the panel closes and the grid keeps no rows, because setDataList is
        // never reached.
        if(items2 == null){
            MyTeamView.this.disappear();
            return;
        }
        // the team leader is listed first
        Collections.sort(items2, new Comparator<UserInfoBean>() {
            @Override
            public int compare(UserInfoBean o1, UserInfoBean o2) {
                // items2 is the trip's own hasMembers list, so the sort reorders it in place and
                // the new order stays in the trip; non-leaders compare equal and keep their
                // relative order, since Collections.sort is stable.
                if(o1.getId()==trip.getMyTeam().getLeaderId()){
                    return -1;
                }else if(o2.getId()==trip.getMyTeam().getLeaderId()){
                    return 1;
                }else{
                    return 0;
                }
            }
        });
        items.addAll(items2);
        // Team mode 3 gets no extra entries. Otherwise an invite entry is added while seats
        // remain: with a limit of 5 and 3 members, space is 2 and it is added, but with 3 of 3 it
        // is not. Only the leader gets the kick entry.
        if (trip.getTeamset() != 3) {
            int space = trip.getTeamMaxpeople() - trip.getMyTeam().hasMembers.size();
            if (space > 0) {
                // These entries carry only an id and a label; ids 0 and -1 set them apart from
                // real members in the list handed to TeamAdapter.
                UserInfoBean invite = new UserInfoBean();
                invite.setId(0L);
                invite.setFirstName(getResources().getString(R.string.invite));
                items.add(invite);
            }
            if (mTeam.amILeader()) {
                UserInfoBean kick = new UserInfoBean();
                kick.setId(-1L);
                kick.setFirstName(getResources().getString(R.string.kick_members));
                items.add(kick);
            }
        }
        mTeamAdapter.setDataList(items);
    }

    /**
     * Sets the header and button visibility by trip.getTeamset(). Mode 1 shows the description
     * badge; other modes show either the player's own avatar and name (a limited team of size 1)
     * or the team name alone.
     */
    private void initTeamAndTrip(TripBean trip){
        // In mode 3 the leave button is hidden unless the team is a test team; the button only
        // opens a confirmation and does not leave by itself.
        if (trip.getTeamset() == 3 && !mTeam.isTest()) {
            leave_team.setVisibility(View.GONE);
        } else {
            leave_team.setVisibility(View.VISIBLE);
            leave_team.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showConfirmDialog(R.string.dialog_title_team_leave);
                }
            });
        }
        if (trip.getTeamset() == 1) {
            mRecyclerView.setVisibility(View.VISIBLE);
            iv_avatar.setVisibility(View.INVISIBLE);
            iv_team_logo.setVisibility(View.VISIBLE);
            iv_team_logo.setBackgroundResource(R.drawable.circle_3_white);
            iv_team_logo.setText(trip.getMyTeam().getDescription());
            tv_team_name.setText(trip.getMyTeam().getName());
            if (mTeam.amILeader()) {
                leader_operation.setVisibility(View.VISIBLE);
                change_leader.setVisibility(View.VISIBLE);
            } else {
                leader_operation.setVisibility(View.GONE);
            }
        } else {
            // A team limited to one person shows the current user's avatar and first name from
            // UserInfoBean.getMyInfo() instead of a team, and hides the grid and the leader
            // actions.
            if (trip.getLimitTeampeople() && trip.getTeamMaxpeople() == 1) { //单人时显示个人头像和名字
                mRecyclerView.setVisibility(View.GONE);
                leader_operation.setVisibility(View.GONE);
                iv_team_logo.setVisibility(View.GONE);
                iv_avatar.setVisibility(View.VISIBLE);
                CommonUtil.showCircleNetImage(mContext, iv_avatar, R.drawable.ic_default_head, UserInfoBean.getMyInfo().getAvatar());
                tv_team_name.setText(UserInfoBean.getMyInfo().getFirstName());
            } else {
                mRecyclerView.setVisibility(View.VISIBLE);
                tv_team_name.setText(trip.getMyTeam().getName());
                iv_avatar.setVisibility(View.GONE);
                iv_team_logo.setVisibility(View.GONE);
                if (mTeam.amILeader()) {
                    leader_operation.setVisibility(View.VISIBLE);
                    change_leader.setVisibility(View.VISIBLE);
                } else {
                    leader_operation.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Wires the edit, change-leader and close buttons; the first two recheck mTeam and the
     * captured trip for null on each click.
     */
    private void setListener(TripBean trip) {
        tv_edit_team.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTeam != null && trip != null) {
                    // Compares the leader id with the current user's id directly; non-leaders get
                    // a toast and no screen opens.
                    boolean isLeader = mTeam.getLeaderId() == UserInfoBean.getMyInfo().getId();
                    if (isLeader) {
                        Intent intent = new Intent(mContext, CreateTeamActivity.class);
                        // CreateTeamActivity receives the trip through AppConfig rather than the
                        // intent, so currentTrip must be set before startActivity.
                        AppConfig.getInstance().currentTrip = trip;
                        mContext.startActivity(intent);
                    } else {
                        ToastUtil.show(mContext.getString(R.string.team_msg_non_leader_can_not_edit));
                    }
                }
            }
        });
        change_leader.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTeam != null && trip != null) {
                    Intent it = new Intent(mContext, TeamMemberSelectActivity.class);
                    // The picker gets the team, the trip and the single-select flag through these
                    // AppConfig keys; bundle.is.multi false asks for one member.
                    AppConfig.getInstance().put("bundle.my.team", mTeam);
                    AppConfig.getInstance().put("bundle.trip", trip);
                    AppConfig.getInstance().put("bundle.is.multi", false);
                    // When hosted in EventDetailAty, the picker starts for result with request
                    // code 5 so that activity gets the outcome; other hosts start it without a
                    // result.
                    if (mContext instanceof EventDetailAty) {
                        ((EventDetailAty) mContext).startActivityForResult(it, 5);
                    } else {
                        mContext.startActivity(it);
                    }
                }
            }
        });
        close_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MyTeamView.this.disappear();
            }
        });
    }

    @Override
    protected void afterAppearAnimation() {
        super.afterAppearAnimation();
        // Dims the backdrop once the appear animation has finished; afterDisappear and init reset
        // it to transparent.
        top.setBackgroundColor(getResources().getColor(R.color.black_70));
    }

    @Override
    protected void afterDisappear() {
        super.afterDisappear();
        top.setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    @Override
    protected void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.layout_event_detail_my_team, this);
        GAME_VIEW_TAG = 11;

        mRecyclerView = findViewById(R.id.lrecyclerView);
        LinearLayout.LayoutParams rc_params = (LinearLayout.LayoutParams) mRecyclerView.getLayoutParams();
        // The recycler height is a fixed fraction of ScreenUtils.getAppScreenHeight(). For example, 2000 gives 776.
        rc_params.height = (int) (ScreenUtils.getAppScreenHeight() * 0.3883058470764618);
        mRecyclerView.setLayoutParams(rc_params);

        tv_team_name = findViewById(R.id.tv_team_name);
        iv_team_logo = findViewById(R.id.iv_team_logo);
        iv_avatar = findViewById(R.id.iv_avatar);
        tv_edit_team = findViewById(R.id.tv_edit_team);
        change_leader = findViewById(R.id.change_leader);
        leave_team = findViewById(R.id.leave_team);
        close_btn = findViewById(R.id.close_btn);

        top = findViewById(R.id.top);
        top.setBackgroundColor(getResources().getColor(R.color.transparent));
        // Tapping the top view closes the panel, the same as close_btn.
        top.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MyTeamView.this.disappear();
            }
        });

        leader_operation = findViewById(R.id.leader_operation);
        super.init();
    }

    /**
     * Swaps in a new team and redraws the grid. It needs setTeamData to have run first, since
     * mTeamAdapter is created there. It does not rebuild the entries or update the header or the
     * leader controls.
     */
    public void refreshView(TeamInfoBean team) {
        mTeam = team;
        mTeamAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the leave-team confirmation. Confirming only calls onLeaveTeam on the listener, and
     * cancel does nothing. Tapping outside does not dismiss the popup, and the popup is destroyed
     * on dismiss.
     */
    private void showConfirmDialog(int stringId) {
        // The width is 80% of ScreenUtils.getScreenWidth(). The sizes below are capped at XPopupUtils.dp2px(342.4) through the min.
        int popupWidth = (int) (ScreenUtils.getScreenWidth() * 0.8);
        int maxPopupWidth = XPopupUtils.dp2px(mContext, 342.4f);
        // height is 161/300 of the width
        int popupHeight = (int) (popupWidth * 0.5366666666666667);
        int maxPopupHeight = (int) (maxPopupWidth * 0.5366666666666667);
        ConfirmPopupView popupView = new XPopup.Builder(mContext)
                .autoOpenSoftInput(false)

                .popupWidth(popupWidth).maxWidth(maxPopupWidth)
                .popupHeight(popupHeight)
                .maxHeight(maxPopupHeight)
                .isDestroyOnDismiss(true)
                .dismissOnTouchOutside(false)
                .customAnimator(new PopupUtils.TranslationAnimator())
                .asConfirm("", mContext.getString(stringId),
                        mContext.getString(R.string.cancel), mContext.getString(R.string.confirm2), new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                if (mOnTeamDataChangeListener != null) {
                                    mOnTeamDataChangeListener.onLeaveTeam();
                                }
                            }
                        }, new com.lxj.xpopup.interfaces.OnCancelListener() {
                            @Override
                            public void onCancel() {
                            }
                        }, false, R.layout.xpopup_common_content_button_dialog);
        popupView.show();


        // After show(), the content text and the button row are resized against the capped popup
        // size, scaling from a 300 by 161 design.
        RelativeLayout mContentRl = popupView.getRootView().findViewById(R.id.dialog_bac);
        mContentRl.setBackgroundResource(R.drawable.xpopup_dialog_bac);

        TextView mContent = popupView.getRootView().findViewById(R.id.tv_content);
        // 设置内容的宽高和外边距
        RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) mContent.getLayoutParams();
        // Each multiply runs before the integer divide. On a 1080-pixel screen the width is 864
        // and the height 463; while both are under the caps, the top margin is 20*463/161 = 57,
        // the side margins are 30*864/300 = 86 and the text height is 66*463/161 = 189.
        rlParams.topMargin = 20 * Math.min(popupHeight, maxPopupHeight) / 161;

        rlParams.leftMargin = 30 * Math.min(popupWidth, maxPopupWidth) / 300;
        rlParams.rightMargin = 30 * Math.min(popupWidth, maxPopupWidth) / 300;

        rlParams.height = 66 * Math.min(popupHeight, maxPopupHeight) / 161;
        mContent.setLayoutParams(rlParams);

        LinearLayout mButtonLl = popupView.getPopupContentView().findViewById(R.id.bottomLl);
        // 设置按钮的宽高和外边距
        RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) mButtonLl.getLayoutParams();
        buttonParams.leftMargin = 30 * Math.min(popupWidth, maxPopupWidth) / 300;
        buttonParams.rightMargin = 30 * Math.min(popupWidth, maxPopupWidth) / 300;
        buttonParams.bottomMargin = 20 * Math.min(popupHeight, maxPopupHeight) / 161;
        // Same scaling for that 1080-pixel case: the buttons are 240*864/300 = 691 wide and
        // 44*463/161 = 126 high, pinned to the bottom with a 57 margin.
        buttonParams.width = 240 * Math.min(popupWidth, maxPopupWidth) / 300;
        buttonParams.height = 44 * Math.min(popupHeight, maxPopupHeight) / 161;
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mButtonLl.setLayoutParams(buttonParams);
    }

    public void setOnTeamDataChangeListener(OnTeamDataChangeListener onTeamDataChangeListener) {
        this.mOnTeamDataChangeListener = onTeamDataChangeListener;
    }

    /**
     * Implemented by the host: onLeaveTeam runs after the user confirms leaving, OnTeamDataChange
     * after the member grid reports a change.
     */
    public interface OnTeamDataChangeListener {
        void onLeaveTeam();
        void OnTeamDataChange();
    }

    /**
     * Can be called more than once: init runs only while mIsInited is unset, but the grid adapter
     * and the click listeners are rebuilt on every call.
     */
    public void setTeamData(Activity activity, TripBean trip, TeamInfoBean mTeam) {
        if (!mIsInited) {
            init();
        }
        this.mTeam = mTeam;
        initRecyclerView(trip, activity);
        initTeamAndTrip(trip);
        setListener(trip);
    }
}
