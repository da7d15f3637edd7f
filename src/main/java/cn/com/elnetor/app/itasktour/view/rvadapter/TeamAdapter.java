/*
 * Shows a team's members as avatar-and-name rows, and also serves as the network callback for team
 * actions. onRequest shows the host activity's wait dialog, and each result callback hides it
 * again. onSuccess strips the base URL and picks a handler by path prefix. REMOVE drops the named
 * member's row, turnLeaderId moves the leader mark, DISMISS empties the list and LEAVE closes the
 * activity, and each handler reports to OnTeamActionListener. Rows with id 0 or -1 are action
 * entries rather than members, and pointAt and the REMOVE and turnLeaderId handlers share
 * mPosition.
 */
package cn.com.elnetor.app.itasktour.view.rvadapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.event.EventDetailAty;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.team.TeamMemberSelectActivity;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.util.ShareInvitePresenter;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import config.AppConfig;

import app.net.HttpRequestHelper;
import app.net.ApiCallback;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * 我的队伍列表
 */
public class TeamAdapter extends ListBaseAdapter<UserInfoBean> implements ApiCallback {

    /**
     * Index of the row that REMOVE and turnLeaderId responses act on. Each response points it at
     * the member its request named.
     */
    private int mPosition = 0;
    private OnTeamActionListener mOnTeamActionListener;
    /**
     * The team is read for the invite dialog, the leader icon, the LEAVE check and the member
     * selection screen, so it must not be null once rows bind.
     */
    private final TeamInfoBean mMyTeam;
    private final TripBean mTrip;
    private ShareInvitePresenter mShareUtil;
    private Activity mActivity;


    private UserInfoBean mUserInfo;

    public TeamAdapter(Activity activity, TripBean trip, TeamInfoBean myTeam) {
        super(activity);
        this.mActivity = activity;
        this.mMyTeam = myTeam;
        this.mTrip = trip;
        // The field is still null at this point, so a presenter is built here and given the trip
        // and team before any invite dialog can open.
        if (mShareUtil == null) {
            this.mShareUtil = new ShareInvitePresenter(activity);
        }
        mShareUtil.setTripAndTeam(trip, myTeam);
    }

    @Override
    public void onSuccess(String result, String url, int requestCode) {

        // The dialog is only handled when the context is a BaseActivity; any other context shows
        // none.
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).hideWaitDialog();
        }


        // Removing the base URL leaves a relative path the prefix checks can match, e.g. baseUrl +
        // "api/mobile/teams/action?type=REMOVE&id=3&userId=8" becomes
        // "api/mobile/teams/action?type=REMOVE&id=3&userId=8".
        String requestString = url.replace(HttpRequestHelper.baseUrl, "");
        if (requestString.startsWith("api/mobile/account/other")) {
            UserInfoBean userInfo = TasktourApplication.getGson().fromJson(result, UserInfoBean.class);
        } else if (requestString.startsWith("api/mobile/teams/action?type=REMOVE&id=")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // A missing errorCode reads as -100, which matches neither branch, so nothing
                // changes.
                int errorCode = jsonObject.optInt("errorCode", -100);

                if (errorCode == 0) {
                    // The row must be located before removing, because removal shifts every later
                    // index down by one.
                    pointAt(Uri.parse(requestString).getQueryParameter("userId"));
                    getDataList().remove(mPosition);
                    notifyItemRemoved(mPosition);
                    //如果移除的是列表中最后一个，那么不需要调用 notifyItemRangeChanged
                    //notifyItemRangeChanged如果不加的话将不会刷新 holder里的position角标，后果自己知道
                    if (mPosition != getDataList().size()) {
                        // Rebinds the rows after the gap so their positions are current. With 5
                        // rows and index 1 removed, 4 remain and rows 1 to 3 are refreshed.
                        notifyItemRangeChanged(mPosition, getDataList().size() - mPosition);
                    }

                    if (mOnTeamActionListener != null) {
                        // A member change within the team reports (false, true).
                        mOnTeamActionListener.OnTeamAction(false, true);
                    }
                } else if (errorCode == -1) {
                    ToastUtil.show(jsonObject.optString("message"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (requestString.startsWith("api/mobile/teams/turnLeaderId/")) {
            // The text after the last slash is taken as the new leader's id, e.g.
            // ".../turnLeaderId/8" gives "8".
            pointAt(requestString.substring(requestString.lastIndexOf('/') + 1));
            UserInfoBean c = getDataList().get(mPosition);
            //清除队长标记
            for (int i = 0; i < getDataList().size(); i++) {
                UserInfoBean b = getDataList().get(i);
                b.leader = null;
            }
            if (mOnTeamActionListener != null) {
                mOnTeamActionListener.OnTeamAction(false, true);

            }
            c.leader = c.id + "";
            // A full refresh, because both the old and the new leader rows change.
            notifyDataSetChanged();
        } else if (requestString.startsWith("api/mobile/teams/action?type=DISMISS")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Here a missing errorCode reads as 0 and so counts as success.
                int errorCode = jsonObject.optInt("errorCode");

                if (errorCode == 0) {
                    ToastUtil.show("已解散");
                    // Empties the list through the base adapter once the server confirms the team
                    // is gone.
                    clear();
                    if (mOnTeamActionListener != null) {
                        mOnTeamActionListener.OnTeamAction(true, false);
                    }
                }

                // -2 means the server refused; the listener still gets (true, false).
                if (errorCode == -2) {
                    ToastUtil.show(mContext.getString(R.string.team_action_can_not_dismiss));
                    if (mOnTeamActionListener != null) {
                        mOnTeamActionListener.OnTeamAction(true, false);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestString.startsWith("api/mobile/teams/action?type=LEAVE")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int errorCode = jsonObject.optInt("errorCode");

                if (errorCode == 0) {
                    // On success the listener is told and the activity closes only when the team
                    // still lists members.
                    if (mMyTeam != null) {
                        List<UserInfoBean> members = mMyTeam.hasMembers;
                        if (members != null && members.size() > 0) {
                            if (mOnTeamActionListener != null) {
                                // Leaving reports (true, true), the only path that sends both
                                // flags true.
                                mOnTeamActionListener.OnTeamAction(true, true);
                            }
                            if (mActivity != null) {
                                mActivity.finish();
                            }
                        }
                    }
                }

                if (errorCode == -2) {
                    ToastUtil.show(mContext.getString(R.string.team_action_can_not_leave));
                    if (mOnTeamActionListener != null) {
                        mOnTeamActionListener.OnTeamAction(true, false);
                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Points mPosition at the row of the member whose id is userId, as the request named it.
     */
    private void pointAt(String userId) {
        // A linear scan in which the last matching row wins; with no match, mPosition keeps its
        // previous value.
        for (int i = 0; i < getDataList().size(); i++) {
            // Ids are compared as strings, since the id comes from URL text.
            if (String.valueOf(getDataList().get(i).getId()).equals(userId)) {
                mPosition = i;
            }
        }
    }

    @Override
    public void onError(String error, String url, int requestCode) {
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).hideWaitDialog();
        }
    }

    @Override
    public void onBadNetwork(String requestUrl) {
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).hideWaitDialog();
        }
    }

    @Override
    public void onRequest(String url, boolean cacheLogic, boolean isLoadMore) {
        // Every request opens the wait dialog, and onSuccess, onError and onBadNetwork each close
        // it.
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).showWaitDialog(0);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_event_my_team;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        // mDataList is the base adapter's list, the same one getDataList returns.
        UserInfoBean userInfo = mDataList.get(position);
        TextView nameTV = holder.getView(R.id.tv_player_name);
        CircleImageView avatarIV = holder.getView(R.id.iv_avatar);
        ImageView leaderIV = holder.getView(R.id.iv_icon_leader);
        nameTV.setText(userInfo.getFirstName());

        // id 0: invite entry, id -1: member selection entry
        if (userInfo.id == 0) {
            leaderIV.setVisibility(View.GONE);
            avatarIV.setImageResource(R.drawable.invite);
            // Action entries are plain icons, so the avatar border is removed.
            avatarIV.setBorderWidth(0);
            // Listeners are set on every bind because holders are recycled between entry and
            // member rows.
            avatarIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mShareUtil != null) {
                        // The invite dialog gets 1 for a test team and 0 otherwise.
                        mShareUtil.showInviteDialog(mMyTeam.isTest() ? 1 : 0);
                    }
                }
            });
        } else if (userInfo.id == -1) {
            leaderIV.setVisibility(View.GONE);
            avatarIV.setImageResource(R.drawable.kick);
            avatarIV.setBorderWidth(0);
            avatarIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(mContext, TeamMemberSelectActivity.class);
                    // The team, trip and multi-select flag are passed through the AppConfig
                    // singleton under these keys, not as intent extras.
                    AppConfig.getInstance().put("bundle.my.team", mMyTeam);
                    AppConfig.getInstance().put("bundle.trip", mTrip);
                    AppConfig.getInstance().put("bundle.is.multi", true);
                    // From EventDetailAty the screen opens for a result with request code 5, so
                    // the outcome returns there; other contexts start it plainly.
                    if (mContext instanceof EventDetailAty) {
                        EventDetailAty activity = (EventDetailAty) mContext;
                        activity.startActivityForResult(it, 5);
                    } else {
                        mContext.startActivity(it);
                    }

                }
            });

        } else {
            // The crown shows only on the row whose id equals the team's leader id.
            leaderIV.setVisibility(mMyTeam.getLeaderId() == userInfo.getId() ? View.VISIBLE : View.GONE);
            // Clears any listener a recycled holder kept from an action entry, so tapping a member
            // does nothing.
            avatarIV.setOnClickListener(null);

            // Caches the avatar on disk and shows the default head until it loads; dontAnimate
            // avoids a fade in the circular view.
            Glide.with(mContext).load(CommonUtil.getImagePath(userInfo.getAvatar(), null, -1))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .fitCenter()
                    .dontAnimate()
                    .placeholder(R.drawable.ic_default_head)
                    .into(avatarIV);
        }
    }

    public void setOnTeamActionListener(OnTeamActionListener onTeamActionListener) {
        this.mOnTeamActionListener = onTeamActionListener;
    }

    /**
     * The REMOVE and turnLeaderId handlers send (false, true). DISMISS success and any -2 refusal
     * send (true, false), and a successful LEAVE sends (true, true).
     */
    public interface OnTeamActionListener {
        /**
         * 队员操作
         */
        void OnTeamAction(boolean event, boolean singleTeam);
    }

}
