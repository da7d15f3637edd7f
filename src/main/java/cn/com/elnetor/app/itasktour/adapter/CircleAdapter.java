/*
 * Shows a list of users as rows with nickname, level, gender icon and a circular avatar, and opens
 * another user's profile when an avatar is tapped. A tap only sends a request for that user's
 * info, with the adapter itself as the listener. The screen is opened later, in onSuccess, from
 * the parsed response rather than from the tapped row. The parsed user is handed over through the
 * shared iTaskTourManager singleton before OtherUserInfoActivity starts. The other listener
 * callbacks do nothing, so failed or bad-network requests open nothing.
 */
package cn.com.elnetor.app.itasktour.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.account.OtherUserInfoActivity;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.application.iTaskTourManager;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelper;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelperListenr;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.view.rvadapter.ListBaseAdapter;
import cn.com.elnetor.app.itasktour.view.rvadapter.SuperViewHolder;

public class CircleAdapter extends ListBaseAdapter<UserInfoBean>implements HttpRequestHelperListenr {

    public CircleAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_list_circle;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, final int position) {

        // The item is final so the avatar click listener created below can capture it.
        final UserInfoBean item = mDataList.get(position);

        TextView mTvNickName=holder.getView(R.id.tv_item_circle_nickname);
        TextView mTvLevel=holder.getView(R.id.tv_item_circle_level);
        ImageView mIvGender=holder.getView(R.id.iv_item_icon_gender);
        final ImageView mIvAvatar=holder.getView(R.id.iv_item_circle_avatar);

        // The nickname view is marked selected, which a TextView needs in order to scroll a
        // marquee if its layout uses that ellipsize mode.
        mTvNickName.setSelected(true);
        mTvNickName.setText(item.firstName);
        // The level is read through userDetail, so that field must be non-null for every bound
        // user.
        mTvLevel.setText(String.valueOf(item.userDetail.level));

        String gender=item.gender;
        CommonUtil.setGenderImg(gender,mIvGender);
        //头像url
        String imgurl=item.avatar;
        CommonUtil.showCircleNetImage(mContext,mIvAvatar,R.drawable.place_holder_avatar_42,imgurl);

        mIvAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is joined with an empty string to make the String the request takes.
                // Because this adapter is the listener, the answer arrives in onSuccess below.
                HttpRequestHelper.getInstance().getOtherUserInfo(item.getId()+"", CircleAdapter.this);
            }
        });
    }

    @Override
    public void onRequest(String url, boolean isSuccessful) {

    }

    @Override
    public void onSuccess(String response, String url, int code) {
        // Only responses from the other-user account endpoint are handled here; the prefix check
        // keeps any other URL reaching this listener from opening a profile.
        if (url.startsWith("api/mobile/account/other")) {
            UserInfoBean userInfoBean = TasktourApplication.getGson().fromJson(response, UserInfoBean.class);
            // A null parse result or an id of 0 is treated as no user, and nothing opens.
            if(userInfoBean!=null && userInfoBean.getId()!= 0L) {
                Intent intent = new Intent(mContext, OtherUserInfoActivity.class);
                // The user is stored on the shared manager instead of in the Intent, so it must be
                // set before startActivity for the new screen to read it.
                iTaskTourManager.getInstance().selectedUser = userInfoBean;
                mContext.startActivity(intent);
            }

        }
    }

    @Override
    public void onError(String response, String url, int code) {

    }

    @Override
    public void onBadNetwork(String url) {

    }
}
