/*
 * Binds comment records to rows showing the comment text, the trip's comment count and title, the
 * creation time and the trip's image. The name and avatar in every row come from
 * UserInfoBean.getMyInfo(), not from the comment, so all rows show the same user. The trip image
 * path is joined to HttpRequestHelper.IMAGE_SERVER_URL, while the avatar URL is passed as it is.
 */
package cn.com.elnetor.app.itasktour.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.funbase.CommentBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelper;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.view.pickers.util.DateUtils;
import cn.com.elnetor.app.itasktour.view.rvadapter.ListBaseAdapter;
import cn.com.elnetor.app.itasktour.view.rvadapter.SuperViewHolder;

public class CommentAdapter extends ListBaseAdapter<CommentBean> {

    public CommentAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_comment_list;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {

        CommentBean commentBean=mDataList.get(position);
        TextView mTvComments=holder.getView(R.id.tv_comment_detail_content);
        TextView mTvName=holder.getView(R.id.tv_comment_detail_name);
        TextView mTvEventDes=holder.getView(R.id.tv_comment_event_des);
        TextView mTvTime=holder.getView(R.id.tv_comment_detail_time);
        TextView mTvTotal=holder.getView(R.id.tv_comment_detail_total);
        ImageView mIvUserAvatar=holder.getView(R.id.iv_comment_detail_avatar);
        ImageView mIvEventImg=holder.getView(R.id.iv_comment_event_img);

        mTvComments.setText(commentBean.getContent());
        // Joining the count with an empty string turns it into a String, so setText takes it as
        // text and not as a resource id.
        mTvTotal.setText(commentBean.getTripCommentCount()+"");
        mTvEventDes.setText(commentBean.getTripTitle());
        // The creation date is turned into display text by DateUtils.ConverDateToString.
        mTvTime.setText(DateUtils.ConverDateToString(commentBean.getCreateDate()));
        // The same user info is read for each row, whichever comment is bound.
        mTvName.setText(UserInfoBean.getMyInfo().firstName);
        CommonUtil.showCircleNetImage(mContext,mIvUserAvatar,R.drawable.place_holder_avatar_42,UserInfoBean.getMyInfo().avatar);
        // The trip image path is relative. For example, a path "a.jpg" becomes IMAGE_SERVER_URL
        // followed by "a.jpg".
        String tripImg= HttpRequestHelper.IMAGE_SERVER_URL+commentBean.getTripImg();
        CommonUtil.showNetImage(mContext,mIvEventImg,R.drawable.place_holder_big,tripImg);

        mTvComments.setText(commentBean.getContent());
        mTvEventDes.setText(commentBean.getTripTitle());

    }
}
