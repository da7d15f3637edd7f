/*
 * Shows one card per group after an infection-style chase: the title, whether the group is still
 * running, mutant and fugitive counts, a two-color progress bar and stacked avatars for each side.
 * Each bind rebuilds both avatar URL lists from the bean's tracker and child lists, so the counts
 * and piles come from the same data. Tapping a card puts the trip and the caller's team into the
 * AppConfig singleton, then starts GrabGameOverGroupActivity with the group's title and team id as
 * extras. The bean's child and tracker lists must be non-null, because their sizes are read
 * directly.
 */
package cn.com.elnetor.app.itasktour.cathchmore.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.cathchmore.activity.GrabGameOverGroupActivity;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabTraceFinishBean;
import cn.com.elnetor.app.itasktour.cathchmore.view.FugitivePileLayout;
import cn.com.elnetor.app.itasktour.cathchmore.view.InfectPileLayout;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.view.ZzInfectHorizontalProgressBar;

import java.util.ArrayList;
import java.util.List;

import config.AppConfig;

public class GrabInfectTraceFinishAdapter extends RecyclerView.Adapter<GrabInfectTraceFinishAdapter.ViewHolder> {
    public Context mContext;
    private List<GrabTraceFinishBean> dataList;
    private TripBean mTrip;
    private TeamInfoBean myTeam;
    /**
     * Forwarded unchanged as the traceType extra when a card is tapped.
     */
    private int traceType;
    private int mCreatedType;

    public GrabInfectTraceFinishAdapter(List<GrabTraceFinishBean> dataList, Context context,TripBean trip, TeamInfoBean team,int style,int createdType) {
        this.dataList = dataList;
        this.mContext = context;
        this.mTrip = trip;
        this.myTeam = team;
        this.traceType = style;
        this.mCreatedType = createdType;
    }

    /**
     * Returns true as soon as one child has status 0. An empty list returns false, so a group with
     * no fugitives shows as finished.
     */
    private boolean isGroupProgress(List<GrabTraceFinishBean.ChildBean> childBeanList){
        boolean result = false;
        if(childBeanList.size()>0){
            for (GrabTraceFinishBean.ChildBean bean :childBeanList){
               int status =  bean.getStatus();
               if(status == 0){
                   result = true;
                   break;
               }
            }
        }
        return  result;
    }


    @Override
    public int getItemCount() {
        // A null list yields zero cards instead of throwing.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GrabTraceFinishBean bean = dataList.get(position);
        holder.tvTitle.setText(bean.getTitle());
        List<GrabTraceFinishBean.ChildBean> childBeanList = bean.getChildBeanList();
        List<GrabTraceFinishBean.TrackerBean> trackerBeanList = bean.getTrackerBeanList();
        List<String> childImageList = new ArrayList<>();
        List<String> trackerImageList = new ArrayList<>();
        //判断是否在 游戏中
        boolean isGroupProgress = isGroupProgress(childBeanList);
        holder.gameStatus.setText(isGroupProgress ? "进行中" : "已结束");
        if (childBeanList.size() > 0) {
            for (GrabTraceFinishBean.ChildBean childBean : childBeanList) {
                String imgUrl = CommonUtil.getImagePath(childBean.getImage(),null, 0);
                childImageList.add(imgUrl);
            }
        }

        if (trackerBeanList.size() > 0) {
            for (GrabTraceFinishBean.TrackerBean trackerBean : trackerBeanList) {
                String imgUrl = CommonUtil.getImagePath(trackerBean.getImage(),null, 0);
                trackerImageList.add(imgUrl);
            }
        }

        // The bar's max is the total of both sides and its progress is the tracker count, so the
        // filled part is the mutant share. For example, 3 trackers and 2 children give max 5 and
        // progress 3.
        int allCount = trackerImageList.size() + childImageList.size();
        int trackerCount = trackerImageList.size();
        int childCount = childImageList.size();
        holder.infectNumTv.setText("变异者 "+trackerCount);
        holder.fugitiveNumTv.setText("逃亡者 "+childCount);
        holder.pb.setMax(allCount);
        holder.pb.setProgress(trackerCount);
        // With no children, the background uses the same color as the progress fill, so the whole
        // bar shows one color whatever the fill ratio.
        if (childCount == 0){
            holder.pb.setBgColor(Color.parseColor("#FF477A"));
        } else {
            holder.pb.setBgColor(Color.parseColor("#31ADE5"));
        }

        holder.pb.setProgressColor(Color.parseColor("#FF477A"));


        holder.infect_pile_layout.setRightToLeft(false);
        holder.infect_pile_layout.setUrls(trackerImageList);

        holder.fugitive_pile_layout.setRightToLeft(false);
        holder.fugitive_pile_layout.setUrls(childImageList);

        // The listener captures this position's bean, so the extras match the tapped card. The
        // trip and team are put into AppConfig before startActivity, so they are stored by the
        // time the activity is launched.
        holder.groupItem.setOnClickListener(view -> {
            AppConfig.getInstance().put("bundle.trip",mTrip);
            AppConfig.getInstance().put("bundle.my.team",myTeam);
            // The mCreatedType extra is 1 when the caller's team reports isTest and 0 otherwise.
            // myTeam must be non-null when a card is tapped.
            int mIsCreate = 0;
            if(myTeam.isTest() == true){
                mIsCreate = 1;
            }
            Intent intent = new Intent();
            intent.setClass(mContext,GrabGameOverGroupActivity.class);
            intent.putExtra("traceType",traceType);
            intent.putExtra("mCreatedType",mIsCreate);
            intent.putExtra("groupName",bean.getTitle());
            intent.putExtra("teamId",bean.getTeamId());
            mContext.startActivity(intent);

        });

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the constructor's context and attachToRoot false, because RecyclerView
        // attaches the row itself.
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.grab_infect_trace_finish_item_parent, parent, false);
        return new ViewHolder(rootView);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout groupItem;
        public TextView tvTitle;
        public TextView gameStatus;
        public TextView infectNumTv;
        public TextView fugitiveNumTv;
        public ZzInfectHorizontalProgressBar pb;
        public InfectPileLayout infect_pile_layout;
        public FugitivePileLayout fugitive_pile_layout;

        public ViewHolder(View itemView) {
            super(itemView);
            groupItem = itemView.findViewById(R.id.groupItem);
            tvTitle = itemView.findViewById(R.id.tv_title);
            gameStatus = itemView.findViewById(R.id.game_status);
            infectNumTv = itemView.findViewById(R.id.infectNumTv);
            fugitiveNumTv = itemView.findViewById(R.id.fugitiveNumTv);
            pb = itemView.findViewById(R.id.pb);
            infect_pile_layout = itemView.findViewById(R.id.infect_pile_layout);
            fugitive_pile_layout = itemView.findViewById(R.id.fugitive_pile_layout);
        }
    }

}
