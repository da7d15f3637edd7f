/*
 * Binds comment records to rows showing the comment text, the formatted creation time, and the
 * commenter's own name and circular avatar. Each row's data comes from its own CommentBean, so
 * different rows can show different users. The avatar URL is used as the comment gives it, with
 * the avatar placeholder drawable passed along for the image call.
 */
package cn.com.elnetor.app.itasktour.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.funbase.CommentBean;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.view.pickers.util.DateUtils;
import cn.com.elnetor.app.itasktour.view.rvadapter.ListBaseAdapter;
import cn.com.elnetor.app.itasktour.view.rvadapter.SuperViewHolder;

public class RecommentAdapter extends ListBaseAdapter<CommentBean> {

    public RecommentAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_recomment_list;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        // Each field comes from the comment at this position, so the name and avatar belong to the
        // commenter.
        CommentBean commentBean=mDataList.get(position);

        TextView mTvComments=holder.getView(R.id.tv_comment_detail_content);
        TextView mTvName=holder.getView(R.id.tv_comment_detail_name);
        TextView mTvTime=holder.getView(R.id.tv_comment_detail_time);

        ImageView mIvUserAvatar=holder.getView(R.id.iv_comment_detail_avatar);

        mTvComments.setText(commentBean.getContent());
        mTvTime.setText(DateUtils.ConverDateToString(commentBean.getCreateDate()));
        mTvName.setText(commentBean.getUserName());

        // The avatar URL is passed as given, without any server prefix added.
        String userImg= commentBean.getUserAvatar();
        CommonUtil.showCircleNetImage(mContext,mIvUserAvatar,R.drawable.place_holder_avatar_42,userImg);
    }
}
