/*
 * Binds team-member rows in a swipeable list, showing avatar, gender, name, level and a leader or
 * player label. When the signed-in user is the leader, it also shows dismiss and transfer-leader
 * buttons on other members' rows. Those buttons forward the bound row position to onSwipeListener.
 * Tapping a row's content requests that member's profile, and the response opens
 * OtherUserInfoActivity unless the profile is the user's own. leaderId drives both the labels and
 * the button visibility.
 */
package cn.com.elnetor.app.itasktour.team;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.account.OtherUserInfoActivity;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.application.iTaskTourManager;
import cn.com.elnetor.app.itasktour.funbase.UserDetailBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelper;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelperListenr;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.view.SwipeMenuView;
import cn.com.elnetor.app.itasktour.view.rvadapter.ListBaseAdapter;
import cn.com.elnetor.app.itasktour.view.rvadapter.SuperViewHolder;

/**
 * @Description: 带侧滑动画的adapter
 */
public class SwipeMenuAdapter extends ListBaseAdapter<UserInfoBean> implements HttpRequestHelperListenr {

    /**
     * Null until setOnDelListener is called; dismiss and transfer taps are ignored while it is
     * null.
     */
    private onSwipeListener mOnSwipeListener;
    /**
     * Compared against each row's id and the user's own id. After setLeaderId, rows show the new
     * leader only once they are bound again.
     */
    private long leaderId;

    public SwipeMenuAdapter(Context context, long leaderId) {
        super(context);
        this.leaderId = leaderId;
    }

    public void setLeaderId(long leaderId) {
        this.leaderId = leaderId;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_list_swipe;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, final int position) {

        //侧滑删除
        View contentView = holder.getView(R.id.swipe_content);//内容区
        TextView name = (TextView) holder.getView(R.id.tv_player_name);//名字
        TextView level = (TextView) holder.getView(R.id.tv_player_level);//等级
        TextView type = (TextView) holder.getView(R.id.tv_player_type);//身份
        ImageView LeaderImg = (ImageView) holder.getView(R.id.iv_leader_img);//队长标识
        ImageView avatorImg = (ImageView) holder.getView(R.id.iv_invite_avatar);//头像
        ImageView genderImg = (ImageView) holder.getView(R.id.iv_player_gender);//性别
        Button btnDelete = (Button) holder.getView(R.id.btn_dismiss_player);//解散
        Button btnUnRead = (Button) holder.getView(R.id.btnUnRead);
        Button btnTop = (Button) holder.getView(R.id.btn_transfer_leader);//转让队长

        //初始化操作
        final UserInfoBean bean = mDataList.get(position);//元数据
        UserDetailBean userDetail = bean.userDetail;//用户信息

        ((SwipeMenuView) holder.itemView).setIos(false).setLeftSwipe(true);

        // True when the signed-in user is the team leader; this decides whether any management
        // buttons appear.
        boolean ImLeader = UserInfoBean.getMyInfo().id.longValue() == leaderId;//我是不是队长

        if (bean != null) {
            //队员标识
            boolean isLeader;
            if (bean.id.longValue() == leaderId)
                isLeader = true;
            else
                isLeader = false;

            //设置头像&性别
            CommonUtil.showCircleNetImage(mContext, avatorImg, R.drawable.place_holder_avatar_42, bean.avatar);
            CommonUtil.setGenderImg(bean.gender, genderImg);

            //设置队长标识与Type
            LeaderImg.setVisibility(isLeader ? View.VISIBLE : View.GONE);
            type.setText(isLeader ? R.string.team_leader : R.string.team_player);
            type.setTextColor(isLeader ? mContext.getResources().
                    getColor(R.color.main_red) : mContext.getResources().getColor(R.color.white));

            //其他队员是否可以被解散或转让队长
            if (!ImLeader || bean.id.longValue() == UserInfoBean.getMyInfo().id.longValue()) {
                btnDelete.setVisibility(View.GONE);
                btnTop.setVisibility(View.GONE);
            } else {
                btnDelete.setVisibility(View.VISIBLE);
                btnTop.setVisibility(View.VISIBLE);
            }

        }
        //设置名字,等级
        name.setText(bean.firstName);
        // The level text is only set when detail data exists.
        if (userDetail != null) {
            level.setText(userDetail.level + "");
        }
        //隐藏未读按钮
        btnUnRead.setVisibility(View.GONE);
        //解散按钮
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position captured at bind time, not a position looked up at click
                // time.
                if (mOnSwipeListener != null)
                    mOnSwipeListener.onDel(position);
            }
        });

        //点击查看队员资料
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This adapter is the listener, so the profile response arrives in onSuccess,
                // matched by URL prefix.
                HttpRequestHelper.getInstance().getOtherUserInfo(bean.getId() + "", SwipeMenuAdapter.this);
            }
        });

        //转让队长按钮
        btnTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSwipeListener != null) {
                    mOnSwipeListener.onTop(position);
                }
            }
        });


    }

    @Override
    public void onRequest(String url, boolean isOK) {
        // Only a failed request shows a toast; success is handled in onSuccess.
        if (!isOK) {
            ToastUtil.show(mContext, R.string.network_error);
        }
    }

    @Override
    public void onSuccess(String responseStr, String url, int actionId) {
        // The URL prefix filter ensures only the profile request is handled here.
        if (url.startsWith("api/mobile/account/other")) {
            UserInfoBean bean = TasktourApplication.getGson().fromJson(responseStr, UserInfoBean.class);

            if (bean != null) {
                // An id of 0 or the user's own id opens nothing, so tapping your own row has no
                // effect.
                if (bean.getId().longValue() != 0L
                        && bean.getId().longValue() != UserInfoBean.getMyInfo().getId().longValue()) {
                    // 跳转到个人详细资料
                    Intent intent = new Intent(mContext, OtherUserInfoActivity.class);
                    // The profile is handed over through the manager's selectedUser field, not
                    // intent extras, and is set before the activity starts.
                    iTaskTourManager.getInstance().selectedUser = bean;
                    mContext.startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onError(String errorMsg, String url, int actionId) {
        if (url.startsWith("api/mobile/account/other"))
            ToastUtil.show(mContext, R.string.data_error_pls_relogin);

    }

    @Override
    public void onBadNetwork(String url) {

    }

    /******************************************
     * 设置侧滑菜单点击事件
     ******************************************/
    public void setOnDelListener(onSwipeListener mOnDelListener) {
        this.mOnSwipeListener = mOnDelListener;
    }

    /**
     * onDel serves the dismiss button and onTop the transfer-leader button; each receives the row
     * position bound in onBindItemHolder.
     */
    public interface onSwipeListener {
        void onDel(int pos);

        void onTop(int pos);
    }
}
