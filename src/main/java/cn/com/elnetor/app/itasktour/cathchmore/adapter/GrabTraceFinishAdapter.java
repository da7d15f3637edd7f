/*
 * Shows a game-over summary grouped by team: each outer row holds a title and a nested
 * RecyclerView whose ChildAdapter draws one row per fugitive. Outer binds create the child adapter
 * once per holder and afterwards only swap its list, so nested adapters are reused as outer rows
 * recycle. Each child row is styled from the child's status code. For status 0, the shared end
 * time decides whether the row still shows as being chased or as caught when the safe zone closed.
 * The user's own name, and a catcher who is the user, are highlighted by comparing ids with
 * UserInfoBean.getMyInfo().
 */
package cn.com.elnetor.app.itasktour.cathchmore.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabTraceFinishBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.view.RoundImageView;

import com.blankj.utilcode.util.TimeUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class GrabTraceFinishAdapter extends RecyclerView.Adapter<GrabTraceFinishAdapter.ViewHolder> {
    public Context mContext;
    private List<GrabTraceFinishBean> dataList;
    /**
     * The round's end time string is shared by every child row. The strings "null" and "" (in any
     * case) mean no end time. A real null is not accepted, because equalsIgnoreCase is called on
     * it.
     */
    private String endTime;

    public GrabTraceFinishAdapter(List<GrabTraceFinishBean> dataList, Context context,String end) {
        this.dataList = dataList;
        this.mContext = context;
        this.endTime = end;
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GrabTraceFinishBean bean = dataList.get(position);
        holder.tvTitle.setText(bean.getTitle());
        // The nested RecyclerView keeps its adapter across recycling. The first bind of a holder
        // creates the layout manager and ChildAdapter; later binds replace the list and call
        // notifyDataSetChanged so the rows redraw for the new group.
        ChildAdapter childAdapter = (ChildAdapter) holder.rcvChild.getAdapter();
        if (childAdapter == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            // Auto-measure lets the nested list size itself to its content inside the outer row.
            layoutManager.setAutoMeasureEnabled(true);
            holder.rcvChild.setLayoutManager(layoutManager);
            // parentIndex comes from this first bind only; setData never changes it.
            holder.rcvChild.setAdapter(new ChildAdapter(bean.getChildBeanList(), position));
        } else {
            childAdapter.setData(bean.getChildBeanList());
            childAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.grab_trace_finish_item_parent, parent, false);
        return new ViewHolder(rootView);
    }

    /**
     * Holds the title and the nested list; the nested list's adapter stays with the holder between
     * binds.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle;
        public RecyclerView rcvChild;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            rcvChild = itemView.findViewById(R.id.rcv_child);
        }
    }


    /**
     * An inner, non-static class, so it can read the outer adapter's mContext and endTime.
     */
    public class ChildAdapter extends RecyclerView.Adapter<ChildAdapter.ChildViewHolder> {
        public List<GrabTraceFinishBean.ChildBean> childList;
        public int parentIndex;

        public ChildAdapter(List<GrabTraceFinishBean.ChildBean> childList, int parentIndex) {
            this.childList = childList;
            this.parentIndex = parentIndex;
        }

        @Override
        public int getItemCount() {
            // A null child list shows no rows.
            return childList == null ? 0 : childList.size();
        }

        /**
         * Only replaces the list reference. The caller must call notifyDataSetChanged afterwards,
         * as the outer bind does.
         */
        public void setData(List<GrabTraceFinishBean.ChildBean> childList) {
            this.childList = childList;
        }

        @Override
        public void onBindViewHolder(ChildViewHolder holder, @SuppressLint("RecyclerView") int position) {
            GrabTraceFinishBean.ChildBean childBean = childList.get(position);
            // The last row hides its divider and every other row shows it. Both branches set it
            // because holders are reused.
            if (position == childList.size() - 1) {
                holder.viewLine.setVisibility(View.GONE);
            } else {
                holder.viewLine.setVisibility(View.VISIBLE);
            }
            holder.nickName.setText(childBean.getName());

            // An empty oid hides the badge; otherwise the badge shows the oid on the
            // fugitive-style background.
            if (StringUtils.isEmpty(childBean.getOid())) {
                holder.oidTv.setVisibility(View.GONE);
            } else {
                holder.oidTv.setVisibility(View.VISIBLE);
                holder.oidTv.setText(childBean.getOid());
                holder.oidTv.setBackgroundResource(R.drawable.oid_fuguitive_bac_shape);
            }

            //判断是否是自己
            if (childBean.getUserId() == UserInfoBean.getMyInfo().getId()) {
                // When the row's user id equals the current user's id, the name uses the
                // user-myself color. The else branch restores white, so a reused holder does not
                // keep the highlight.
                holder.nickName.setTextColor(mContext.getColor(R.color.user_myself_text_color));
            } else {
                holder.nickName.setTextColor(mContext.getColor(R.color.white));
            }

            CommonUtil.showNetImage(mContext, holder.avatar, R.drawable.ic_default_head,
                    CommonUtil.getImagePath(childBean.getImage(), null, 0));
            // Status codes: 0 is still being chased, 1 is caught and 2 escaped. Codes 3 to 7 are
            // rule breaks that differ only in the reason text: Bluetooth off, GPS off, wristband
            // too far, disconnect timeout, and left the activity area. Any other value changes no
            // views beyond resetting the reason text color.
            int status = childBean.getStatus();
            // The reason and catcher text color is reset to white before branching, because only
            // status 1 may recolor it. Without this, a reused holder would keep the previous
            // highlight.
            holder.catchName.setTextColor(mContext.getColor(R.color.white));
            if (status == 0) {
                //抓捕中
                holder.status_iv.setVisibility(View.GONE);
                holder.trackerTv.setVisibility(View.VISIBLE);
                holder.trackerNum.setVisibility(View.GONE);
                holder.trackerLl.setVisibility(View.GONE);
                // The tracker text is count/maximum; for example, 2 trackers out of at most 5 give
                // "2/5" before the suffix. trackerNum stays hidden in this branch.
                holder.trackerNum.setText(childBean.getCountTrackers() + "/" + childBean.getMaxTeamTrackers() + "人追踪");
                //判断游戏是否结束
                String other_endTime = endTime;
                // With no end time, the row stays shown as still being chased. The check runs on
                // each bind, so it reflects the clock at bind time rather than updating live.
                if (!other_endTime.equalsIgnoreCase("null")
                        && !other_endTime.equalsIgnoreCase("")) {

                    long end_time = TimeUtils.string2Millis(other_endTime);
                    long _time = end_time - TimeUtils.getNowMills();
                    // Once the end time has passed (remaining ms <= 0), a still-chased child is
                    // drawn like status 1 without a catcher: the captured icon and the
                    // safe-zone-closed text. For example, an end of 10:00:00 and a now of 10:00:05
                    // give -5000 ms, so the captured layout is shown.
                    if (_time <= 0) {
                        holder.trackerTv.setVisibility(View.GONE);
                        holder.trackerNum.setVisibility(View.GONE);
                        holder.status_iv.setVisibility(View.VISIBLE);
                        holder.status_iv.setImageResource(R.mipmap.ic_game_over_person_detail_captured);
                        holder.trackerLl.setVisibility(View.VISIBLE);
                        holder.catchTv.setVisibility(View.GONE);
                        holder.trackerAvatar.setVisibility(View.GONE);
                        holder.catchName.setVisibility(View.VISIBLE);
                        holder.catchName.setText("安全区关闭未逃脱");
                    }
                }

            } else if (status == 1) {
                //被抓捕
                holder.trackerTv.setVisibility(View.GONE);
                holder.trackerNum.setVisibility(View.GONE);
                holder.status_iv.setVisibility(View.VISIBLE);
                holder.status_iv.setImageResource(R.mipmap.ic_game_over_person_detail_captured);
                holder.trackerLl.setVisibility(View.VISIBLE);
                // With no catcher name, the catcher label and avatar are hidden and the same
                // safe-zone-closed text as an expired status 0 row is shown.
                if (childBean.getCatchName() == null) {
                    holder.catchTv.setVisibility(View.GONE);
                    holder.trackerAvatar.setVisibility(View.GONE);
                    holder.catchName.setVisibility(View.VISIBLE);
                    holder.catchName.setText("安全区关闭未逃脱");
                } else {
                    holder.catchTv.setVisibility(View.VISIBLE);
                    holder.trackerAvatar.setVisibility(View.VISIBLE);
                    holder.catchName.setVisibility(View.VISIBLE);
                    holder.catchName.setText(childBean.getCatchName());
                    //判断是否是自己
                    if (childBean.getCatchUserId() == UserInfoBean.getMyInfo().getId()) {
                        holder.catchName.setTextColor(mContext.getColor(R.color.user_myself_text_color));
                    } else {
                        holder.catchName.setTextColor(mContext.getColor(R.color.white));
                    }
                    // The catcher avatar loads as a bitmap from CommonUtil's image path, with only
                    // a placeholder set.
                    com.bumptech.glide.Glide.with(mContext).asBitmap()
                            .load(CommonUtil.getImagePath(childBean.getCatchImage(), null, -1))
                            .placeholder(R.drawable.ic_default_head)
                            .into(holder.trackerAvatar);
                }
            } else if (status == 2) {
                //逃脱成功
                holder.trackerTv.setVisibility(View.GONE);
                // Escaped rows show only the escape icon. trackerLl is hidden, so no catcher or
                // reason text appears.
                holder.trackerNum.setVisibility(View.GONE);
                holder.status_iv.setVisibility(View.VISIBLE);
                holder.trackerLl.setVisibility(View.GONE);
                holder.status_iv.setImageResource(R.mipmap.ic_game_over_person_detail_escape);
            } else if (status == 3) {
                //抓捕失败-破坏规则
                holder.trackerTv.setVisibility(View.GONE);
                // To add another rule code, copy one of these branches and give it its own reason
                // text.
                holder.trackerNum.setVisibility(View.GONE);
                holder.status_iv.setVisibility(View.VISIBLE);
                holder.trackerLl.setVisibility(View.VISIBLE);
                holder.catchTv.setVisibility(View.GONE);
                holder.trackerAvatar.setVisibility(View.GONE);
                holder.catchName.setVisibility(View.VISIBLE);
                holder.catchName.setText("蓝牙未开启");
                holder.status_iv.setImageResource(R.mipmap.ic_game_over_person_detail_break_rule);
            } else if (status == 4) {
                //抓捕失败-破坏规则
                holder.trackerTv.setVisibility(View.GONE);
                holder.trackerNum.setVisibility(View.GONE);
                holder.status_iv.setVisibility(View.VISIBLE);
                holder.trackerLl.setVisibility(View.VISIBLE);
                holder.catchTv.setVisibility(View.GONE);
                holder.trackerAvatar.setVisibility(View.GONE);
                holder.catchName.setVisibility(View.VISIBLE);
                holder.catchName.setText("GPS未开启");
                holder.status_iv.setImageResource(R.mipmap.ic_game_over_person_detail_break_rule);
            } else if (status == 5) {
                //抓捕失败-破坏规则
                holder.trackerTv.setVisibility(View.GONE);
                holder.trackerNum.setVisibility(View.GONE);
                holder.status_iv.setVisibility(View.VISIBLE);
                holder.trackerLl.setVisibility(View.VISIBLE);
                holder.catchTv.setVisibility(View.GONE);
                holder.trackerAvatar.setVisibility(View.GONE);
                holder.catchName.setVisibility(View.VISIBLE);
                holder.catchName.setText("手环距离过远");
                holder.status_iv.setImageResource(R.mipmap.ic_game_over_person_detail_break_rule);
            } else if (status == 6) {
                //抓捕失败-破坏规则
                holder.trackerTv.setVisibility(View.GONE);
                holder.trackerNum.setVisibility(View.GONE);
                holder.status_iv.setVisibility(View.VISIBLE);
                holder.trackerLl.setVisibility(View.VISIBLE);
                holder.catchTv.setVisibility(View.GONE);
                holder.trackerAvatar.setVisibility(View.GONE);
                holder.catchName.setVisibility(View.VISIBLE);
                holder.catchName.setText("断线超时");
                holder.status_iv.setImageResource(R.mipmap.ic_game_over_person_detail_break_rule);
            } else if (status == 7) {
                //抓捕失败-破坏规则
                holder.trackerTv.setVisibility(View.GONE);
                holder.trackerNum.setVisibility(View.GONE);
                holder.status_iv.setVisibility(View.VISIBLE);
                holder.trackerLl.setVisibility(View.VISIBLE);
                holder.catchTv.setVisibility(View.GONE);
                holder.trackerAvatar.setVisibility(View.GONE);
                holder.catchName.setVisibility(View.VISIBLE);
                holder.catchName.setText("离开活动范围");
                holder.status_iv.setImageResource(R.mipmap.ic_game_over_person_detail_break_rule);
            }

            holder.mContentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

        }

        @Override
        public ChildViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with the outer adapter's context and attachToRoot false, because
            // RecyclerView attaches rows itself.
            View rootView = LayoutInflater.from(mContext).inflate(R.layout.grab_trace_finish_item_child, parent, false);
            return new ChildViewHolder(rootView);
        }

        public class ChildViewHolder extends RecyclerView.ViewHolder {

            private RelativeLayout item_bac;
            private RoundImageView status_iv;//抓捕状态
            private RoundImageView avatar;//头像
            private TextView escapeId;
            private TextView oidTv;
            private TextView nickName;
            private TextView trackerTv;//几人追踪
            private TextView trackerNum;//几人追踪
            private LinearLayout trackerLl;
            private TextView catchTv;//被谁追到
            private TextView catchName;//被谁追到
            private CircleImageView trackerAvatar;//被谁追到
            private View viewLine;
            public View mContentView;

            /**
             * mContentView keeps the row root so the bind step can attach a row-level click
             * listener.
             */
            public ChildViewHolder(View itemView) {
                super(itemView);
                this.mContentView = itemView;
                item_bac = itemView.findViewById(R.id.item_bac);
                status_iv = itemView.findViewById(R.id.status_iv);
                avatar = itemView.findViewById(R.id.avatar);
                escapeId = itemView.findViewById(R.id.escapeId);
                oidTv = itemView.findViewById(R.id.oidTv);
                nickName = itemView.findViewById(R.id.nickName);
                trackerTv = itemView.findViewById(R.id.trackerTv);
                trackerNum = itemView.findViewById(R.id.trackerNum);
                trackerLl = itemView.findViewById(R.id.trackerLl);
                catchTv = itemView.findViewById(R.id.catchTv);
                catchName = itemView.findViewById(R.id.catchName);
                trackerAvatar = itemView.findViewById(R.id.trackerAvatar);
                viewLine = itemView.findViewById(R.id.viewLine);
            }
        }
    }
}
