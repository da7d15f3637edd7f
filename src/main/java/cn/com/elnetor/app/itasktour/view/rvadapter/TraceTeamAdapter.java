/*
 * Lists team entries by name and avatar and also acts as the callback for team action requests.
 * The same wait dialog opens in onRequest and closes in every result callback. onSuccess strips
 * the base URL and matches the path prefix. REMOVE deletes the row at mPosition, turnLeaderId
 * refreshes all rows, and DISMISS empties the list, with each result sent to OnTeamActionListener.
 * The constructor's type decides whether avatars load from the network or use the local default
 * image.
 */
package cn.com.elnetor.app.itasktour.view.rvadapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.funbase.TraceTeamViewBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.ToastUtil;

import com.bumptech.glide.Glide;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.HttpRequestHelper;
import app.net.ApiCallback;

/**
 * 我的队伍列表
 */
public class TraceTeamAdapter extends ListBaseAdapter<TraceTeamViewBean> implements ApiCallback {

    /**
     * Index of the row that REMOVE and turnLeaderId responses act on.
     */
    private int mPosition = 0;
    /**
     * Type 1 or 2 loads remote avatars in onBindItemHolder; any other value shows the local
     * default head.
     */
    private int type;
    private OnTeamActionListener mOnTeamActionListener;
    private final List<TraceTeamViewBean> mMyTeam;


    public TraceTeamAdapter(Context context, List<TraceTeamViewBean> myTeam,int type) {
        super(context);
        this.mMyTeam = myTeam;
        this.type=type;
    }

    @Override
    public void onSuccess(String result, String url, int requestCode) {

        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).hideWaitDialog();
        }


        // Removing the base URL leaves the relative path that the startsWith checks below expect.
        String requestString = url.replace(HttpRequestHelper.baseUrl, "");
        if (requestString.startsWith("api/mobile/account/other")) {
            UserInfoBean mUserInfo = TasktourApplication.getGson().fromJson(result, UserInfoBean.class);

        } else if (requestString.startsWith("api/mobile/teams/action?type=REMOVE&id=")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // A missing errorCode reads as -100, so neither branch runs and the list stays
                // unchanged.
                int errorCode = jsonObject.optInt("errorCode", -100);

                if (errorCode == 0) {
                    // Removes and announces the row at mPosition before the range refresh, so the
                    // adapter and the list agree on the size.
                    getDataList().remove(mPosition);
                    notifyItemRemoved(mPosition);
                    //如果移除的是列表中最后一个，那么不需要调用 notifyItemRangeChanged
                    //notifyItemRangeChanged如果不加的话将不会刷新 holder里的position角标，后果自己知道
                    if (mPosition != getDataList().size()) {
                        // Rebinds only the rows that moved up. Removing index 2 of 6 leaves 5 and
                        // refreshes positions 2 to 4; removing the last row skips this.
                        notifyItemRangeChanged(mPosition, getDataList().size() - mPosition);
                    }

                    if (mOnTeamActionListener != null) {
                        mOnTeamActionListener.OnTeamAction(false, true);
                    }
                } else if (errorCode == -1) {
                    ToastUtil.show(jsonObject.optString("message"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (requestString.startsWith("api/mobile/teams/turnLeaderId/")) {
            TraceTeamViewBean c = getDataList().get(mPosition);
            for (int i = 0; i < getDataList().size(); i++) {
                TraceTeamViewBean b = getDataList().get(i);
            }
            if (mOnTeamActionListener != null) {
                // A leader change reports (false, true), the same flags as a removal.
                mOnTeamActionListener.OnTeamAction(false, true);

            }
            // Redraws every row, since the leader change is not limited to one position.
            notifyDataSetChanged();
        } else if (requestString.startsWith("api/mobile/teams/action?type=DISMISS")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Without a default, a missing errorCode reads as 0 and is treated as success.
                int errorCode = jsonObject.optInt("errorCode");

                if (errorCode == 0) {
                    ToastUtil.show("已解散");
                    // Empties the list through the base adapter once the team is dismissed.
                    clear();
                    if (mOnTeamActionListener != null) {
                        mOnTeamActionListener.OnTeamAction(true, false);
                    }
                }

                // -2 means dismissal was refused; the toast explains why and the listener still
                // gets (true, false).
                if (errorCode == -2) {
                    ToastUtil.show(mContext.getString(R.string.team_action_can_not_dismiss));
                    if (mOnTeamActionListener != null) {
                        mOnTeamActionListener.OnTeamAction(true, false);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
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
        // Each request opens the wait dialog that the result callbacks close.
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).showWaitDialog(0);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_trace_event_my_team;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        TraceTeamViewBean userInfo = mDataList.get(position);
        final TextView nameTV = holder.getView(R.id.tv_player_name);
        ImageView avatarIV = holder.getView(R.id.iv_avatar);
        // Rows show the entry's name field.
        nameTV.setText(userInfo.getName());

        if (type==1||type==2){
            // Loads the avatar as a bitmap with the default head as placeholder until it arrives.
            Glide.with(mContext).asBitmap()
                    .load(CommonUtil.getImagePath(userInfo.getAvatar(), null, -1))
                    .placeholder(R.drawable.ic_default_head)
                    .into(avatarIV);
        }else {
            // Other types skip the network and draw the bundled default head as a circle.
            CommonUtil.showLocalCircleImage(mContext, avatarIV, R.drawable.ic_default_head);
        }

    }

    public void setOnTeamActionListener(OnTeamActionListener onTeamActionListener) {
        this.mOnTeamActionListener = onTeamActionListener;
    }

    /**
     * REMOVE and turnLeaderId send (false, true), and DISMISS sends (true, false) on success or on
     * a -2 refusal.
     */
    public interface OnTeamActionListener {
        /**
         * 队员操作
         */
        void OnTeamAction(boolean event, boolean singleTeam);
    }

}
