/*
 * Shows a two-level list: each outer row holds a nested RecyclerView listing the ChildBean entries
 * of one TraceFinishBean. The first time a row is bound, the outer onBindViewHolder gives its
 * nested list a LinearLayoutManager and a new ChildAdapter. When the row is recycled, it swaps in
 * the new child list and refreshes it. ChildAdapter is an inner class, so it reads the outer
 * mContext and stopTrace, one end time shared by every child row. Each child row shows a name, an
 * optional oid badge and an avatar, and its look depends on the child's status and on whether
 * stopTrace has passed.
 */
package cn.com.elnetor.app.itasktour.view.game.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.funbase.TraceFinishBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.view.RoundImageView;

import com.blankj.utilcode.util.TimeUtils;

import java.util.List;

/**
 * @description:追踪详情adapter
 */
public class TraceFinishAdapter extends RecyclerView.Adapter<TraceFinishAdapter.ViewHolder> {

    public Context mContext;
    private List<TraceFinishBean> dataList;
    private String stopTrace;       // 我的追踪team中结束时间
    public TraceFinishAdapter(List<TraceFinishBean> dataList, Context mContext,String stopTrace) {
        this.dataList = dataList;
        this.mContext = mContext;
        this.stopTrace = stopTrace;
    }



    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows.
        return dataList == null ? 0 : dataList.size();
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        TraceFinishBean trackFinishBean = dataList.get(position);
        // A recycled holder keeps the nested adapter it was given earlier, so this is null only
        // for a freshly created holder.
        ChildAdapter childAdapter = (ChildAdapter) holder.rcvChild.getAdapter();

        if (childAdapter == null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            linearLayoutManager.setAutoMeasureEnabled(true);
            holder.rcvChild.setLayoutManager(linearLayoutManager);
            // The position is captured once here. The else branch below replaces only the list, so
            // parentIndex keeps the position from the first bind.
            ChildAdapter ca = new ChildAdapter(trackFinishBean.getChildBeanList(),position);
            holder.rcvChild.setAdapter(ca);
        } else {
            //更细数据
            childAdapter.setData(trackFinishBean.getChildBeanList());
            // setData only swaps the reference, so this full refresh is what redraws the recycled
            // nested list with the new row's children.
            childAdapter.notifyDataSetChanged();
        }


    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // attachToRoot is false because RecyclerView attaches the view itself; the parent still
        // supplies the layout params.
        View view = LayoutInflater.from(mContext).inflate(R.layout.trace_finish_item_parent, viewGroup,false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        public TextView tvTitle;
        public RecyclerView rcvChild;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            rcvChild = itemView.findViewById(R.id.rcv_child);
        }
    }

    /**
     * Non-static, so it reads mContext and stopTrace from the enclosing TraceFinishAdapter and can
     * only be created through an instance of it.
     */
    public class ChildAdapter extends RecyclerView.Adapter<ChildAdapter.ChildViewHolder> {

        public List<TraceFinishBean.ChildBean> childList;
        public int parentIndex;

        public ChildAdapter(List<TraceFinishBean.ChildBean> childList, int parentIndex) {
            this.childList = childList;
            this.parentIndex = parentIndex;
        }

        @Override
        public int getItemCount() {
            return childList == null ? 0 : childList.size();
        }

        /**
         * Does not notify; the caller must refresh afterwards, as the outer onBindViewHolder does.
         */
        public void setData(List<TraceFinishBean.ChildBean> data) {
            this.childList = data;
        }

        @Override
        public void onBindViewHolder(ChildViewHolder holder, @SuppressLint("RecyclerView") int position) {

            final TraceFinishBean.ChildBean childBean = childList.get(position);

            holder.nickName.setText(childBean.getName());

            // Compares the child's user id with the logged-in user's id. The else branch resets to
            // white because a recycled row may still carry the highlight colour.
            if(childBean.getUserId() == UserInfoBean.getMyInfo().getId().intValue()){
                holder.nickName.setTextColor(mContext.getColor(R.color.user_myself_text_color));
            }else{
                holder.nickName.setTextColor(mContext.getColor(R.color.white));
            }

            // An empty oid hides the badge. The else branch makes it visible again, since a
            // recycled row may have hidden it.
            if (StringUtils.isEmpty(childBean.getOid())){
                holder.oidTv.setVisibility(View.GONE);
            }else{
                holder.oidTv.setVisibility(View.VISIBLE);
                holder.oidTv.setText(childBean.getOid());
                holder.oidTv.setBackgroundResource(R.drawable.oid_fuguitive_bac_shape);
            }

            //头像
            CommonUtil.showNetImage(mContext, holder.avatar, R.drawable.ic_default_head, CommonUtil.getImagePath(childBean.getImage(),null,0));

            //初始化界面
            final int status = childBean.getStatus();              //本用户追踪状态
            // Status 0 starts with the in-play background and a tracker count. For example, 2
            // trackers with a maximum of 5 gives "2/5人追踪".
            if (status == 0){
                holder.item_bac.setBackgroundResource(R.drawable.finish_item_is_play_bac);
                holder.status_iv.setVisibility(View.GONE);
                holder.trackerTv.setVisibility(View.VISIBLE);
                holder.trackerNum.setVisibility(View.VISIBLE);
                holder.trackerNum.setText(childBean.getCountTrackers() + "/" +  childBean.getMaxTeamTrackers() + "人追踪");
                // The text "null" (in any case) or an empty string means no end time. Otherwise
                // stopTrace is parsed with TimeUtils' default pattern and leg = end minus now. For
                // example, an end of 10:00:00 seen at 10:00:05 gives leg = -5000, so the row
                // switches to the captured look, the same as status 1.
                if (!stopTrace.equalsIgnoreCase("null") && !stopTrace.equalsIgnoreCase("")) {    // 有结束时间
                    long leg = TimeUtils.string2Millis(stopTrace) - TimeUtils.getNowMills();
                    if (leg <= 0){      // 结束时间已到
                        holder.status_iv.setVisibility(View.VISIBLE);
                        holder.trackerNum.setVisibility(View.GONE);
                        holder.trackerTv.setVisibility(View.GONE);
                        holder.status_iv.setImageResource(R.mipmap.toast_captured);
                        holder.item_bac.setBackgroundResource(R.drawable.finish_item_success_bac);
                    }
                }
            }else if (status == 1){
                // Statuses 1 to 7 each hide the tracker text and count and show the status icon on
                // the success background; they differ only in the icon. Any status outside 0 to 7
                // sets nothing, so the row keeps the visibility and images its recycled view last
                // had.
                holder.trackerTv.setVisibility(View.GONE);
                holder.trackerNum.setVisibility(View.GONE);
                holder.status_iv.setVisibility(View.VISIBLE);
                holder.status_iv.setImageResource(R.mipmap.toast_captured);
                holder.item_bac.setBackgroundResource(R.drawable.finish_item_success_bac);
            }else if (status == 2){
                // Status 2 differs from status 1 only in showing the escaped icon.
                holder.trackerTv.setVisibility(View.GONE);
                holder.trackerNum.setVisibility(View.GONE);
                holder.status_iv.setVisibility(View.VISIBLE);
                holder.status_iv.setImageResource(R.mipmap.toast_escaped);
                holder.item_bac.setBackgroundResource(R.drawable.finish_item_success_bac);
            }else if (status == 3) {
                // Statuses 3 to 7 render identically, each with the same break icon.
                holder.trackerTv.setVisibility(View.GONE);
                holder.trackerNum.setVisibility(View.GONE);
                holder.status_iv.setVisibility(View.VISIBLE);
                holder.status_iv.setImageResource(R.mipmap.toast_break_bule);
                holder.item_bac.setBackgroundResource(R.drawable.finish_item_success_bac);
            }else if(status == 4){
                holder.trackerTv.setVisibility(View.GONE);
                holder.trackerNum.setVisibility(View.GONE);
                holder.status_iv.setVisibility(View.VISIBLE);
                holder.status_iv.setImageResource(R.mipmap.toast_break_bule);
                holder.item_bac.setBackgroundResource(R.drawable.finish_item_success_bac);
            }else if (status == 5){
                holder.trackerTv.setVisibility(View.GONE);
                holder.trackerNum.setVisibility(View.GONE);
                holder.status_iv.setVisibility(View.VISIBLE);
                holder.status_iv.setImageResource(R.mipmap.toast_break_bule);
                holder.item_bac.setBackgroundResource(R.drawable.finish_item_success_bac);
            }else if(status == 6) {
                holder.trackerTv.setVisibility(View.GONE);
                holder.trackerNum.setVisibility(View.GONE);
                holder.status_iv.setVisibility(View.VISIBLE);
                holder.status_iv.setImageResource(R.mipmap.toast_break_bule);
                holder.item_bac.setBackgroundResource(R.drawable.finish_item_success_bac);
            }else if (status ==7){
                holder.trackerTv.setVisibility(View.GONE);
                holder.trackerNum.setVisibility(View.GONE);
                holder.status_iv.setVisibility(View.VISIBLE);
                holder.status_iv.setImageResource(R.mipmap.toast_break_bule);
                holder.item_bac.setBackgroundResource(R.drawable.finish_item_success_bac);
            }

            // A new listener is set on every bind, and its click handler has an empty body.
            holder.mContentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        @Override
        public ChildAdapter.ChildViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            // The parent here is the nested RecyclerView inside the outer row.
            View view = LayoutInflater.from(mContext).inflate(R.layout.trace_finish_item_child, viewGroup,false);
            return new ChildViewHolder(view);
        }

        /**
         * The fields are filled once per inflated row and reused on every rebind. mContentView is
         * the row root that receives the click listener.
         */
        public class ChildViewHolder extends RecyclerView.ViewHolder{
            private RelativeLayout item_bac;
            private RoundImageView status_iv;
            private RoundImageView avatar;
            private TextView escapeId;
            private TextView oidTv;
            private TextView nickName;
            private TextView trackerTv;
            private TextView trackerNum;
            public View mContentView;

            public ChildViewHolder(View itemView) {
                super(itemView);
                item_bac = itemView.findViewById(R.id.item_bac);
                status_iv = itemView.findViewById(R.id.status_iv);
                avatar = itemView.findViewById(R.id.avatar);
                escapeId = itemView.findViewById(R.id.escapeId);
                oidTv = itemView.findViewById(R.id.oidTv);
                nickName = itemView.findViewById(R.id.nickName);
                trackerTv = itemView.findViewById(R.id.trackerTv);
                trackerNum = itemView.findViewById(R.id.trackerNum);
                mContentView = itemView;
            }
        }
    }

}
