/*
 * Lists the clues available to the team and lets each one be opened, as a story dialog for
 * STORY-type tasks or as a task detail view otherwise. The data comes from the
 * OnRequestClueInfoListener given to newInstance. afterAppearAnimation loads it, builds the
 * adapter and records the clue count; getData reloads it later and hides the fragment when that
 * count has changed. maxAnimationNumber is shared with the adapter and limits the slide-in
 * animation to the first rows drawn, at most four. With no listener or no clues, the fragment
 * hides itself.
 */
package cn.com.elnetor.app.itasktour.cathchmore.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.funbase.LocationTaskBean;
import cn.com.elnetor.app.itasktour.funbase.TaskBean;
import cn.com.elnetor.app.itasktour.util.AnimationHelper;
import cn.com.elnetor.app.itasktour.util.DensityUtil;
import cn.com.elnetor.app.itasktour.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.itasktour.view.game.fragment.TopBarInfo;
import cn.com.elnetor.app.itasktour.view.game.listener.OnRequestClueInfoListener;
import cn.com.elnetor.app.itasktour.view.plot.PlotBean;
import cn.com.elnetor.app.itasktour.view.plot.PlotDialogFragment;
import cn.com.elnetor.app.itasktour.view.plot.Story;

import com.google.gson.Gson;

import java.util.List;

public class GrabTraceNewClueFragment extends BaseGameFragment {

    /**
     * The number of rows still to slide in. getView decrements it for each animated row, and
     * getData sets it to zero when the clue count is unchanged.
     */
    private int maxAnimationNumber = 0;
    private ListView clue_list;
    private RelativeLayout clue_top;
    private List<TaskBean> dataList;
    private ClueAdapter mAdpater;
    private OnRequestClueInfoListener mListener;

    /**
     * The clue count recorded after the appear animation, which getData compares against to detect
     * added or removed clues.
     */
    private int oldCount;


    public GrabTraceNewClueFragment(){
        GAME_VIEW_TAG = "grab_trace_clue";
    }

    /**
     * Returns true when the trip does not restrict answering to leaders or the current user leads
     * the team, and false when the trip or team is unknown.
     */
    private boolean canIAnswer(){
        if(getTrip()!=null && getMyTeam()!=null){
            return !getTrip().getLeaderOnlyFlag() || getMyTeam().amILeader();
        }
        return false;
    }

    final class ViewHolder{
        public TextView cule_title;
        public TextView cule_description;
        public Button unlock_clue_btn;
    }

    /**
     * Parses the task's story JSON and, when it holds at least one group, opens the plot dialog
     * with the first group's stories and story id. With no groups, nothing happens.
     */
    private void jumpAlonePlot(TaskBean taskBean){
        String storyInfo = taskBean.getStoryInfo();
        Gson gson = new Gson();
        PlotBean bean = gson.fromJson(storyInfo,PlotBean.class);
        List<PlotBean.Ra> arriveGroups = bean.getRa();
        if(arriveGroups!=null && arriveGroups.size()>0){
            List<Story.Storys> storys = arriveGroups.get(0).getStorys();
            String storyId = arriveGroups.get(0).getStoryId();
            long locationTaskId = taskBean.getMyLocationTaskId();
            // Looks up the location task by the id stored on the task bean, so the dialog gets the
            // matching location.
            LocationTaskBean locationTaskById = getTrip().findLocationById(locationTaskId);
            PlotDialogFragment fragment = PlotDialogFragment.newInstance(storys,getTrip(),getMyTeam(),
                    locationTaskById,taskBean, storyId,2,3,
                    true, mFragmentAppearListener,getParentFragmentManager());

            // Posts the show to the current thread's looper, so it runs after the click callback
            // returns rather than inside it.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    fragment.show(getParentFragmentManager(),"PlotDialogFragment");
                }
            });
        }
    }

    class ClueAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            if (dataList == null){
                return 0;
            }
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            if(dataList == null){
                return null;
            }
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled row reuses the holder stored in its tag, so the views are looked up only
            // when a row is first inflated.
            if (convertView == null){
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.trace_item_clue,null);
                holder = new ViewHolder();
                holder.cule_title = convertView.findViewById(R.id.cule_title);
                holder.cule_description = convertView.findViewById(R.id.cule_description);
                holder.unlock_clue_btn = convertView.findViewById(R.id.unlock_clue_btn);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            TaskBean taskBean = dataList.get(position);
            // A clue with an empty description gets the generic new-clue title.
            if (TextUtils.isEmpty(taskBean.description)){
                holder.cule_title.setText(getContext().getString(R.string.new_clue));
            }else {
                holder.cule_title.setText(taskBean.description);
            }
            holder.cule_description.setText(taskBean.question);
            // The listener is replaced on every bind so that a recycled row opens the task now
            // bound to it, not an earlier one.
            holder.unlock_clue_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("STORY".equals(taskBean.type)){
                        jumpAlonePlot(taskBean);
                    }else{
                        if (mFragmentAppearListener != null) {
                            mFragmentAppearListener.requestAppear("grab_task_trace_detail", true, false, taskBean);
                        }
                    }
                }
            });

            // Only the first maxAnimationNumber binds animate. With six clues the counter starts
            // at 4, so four rows slide in and the rest appear plainly. Once the counter reaches 0,
            // scrolling never re-animates a row.
            if (maxAnimationNumber>0){
                AnimationHelper.slideInFromOffsetWithListener(convertView,150,0,null,4.0F);
                maxAnimationNumber--;
            }
            return convertView;
        }
    }
    public static GrabTraceNewClueFragment newInstance(OnRequestClueInfoListener listener) {
        GrabTraceNewClueFragment fragment = new GrabTraceNewClueFragment();
        // The listener is kept in a field, and when it is null afterAppearAnimation hides the
        // fragment.
        fragment.mListener = listener;
        return fragment;
    }


    @Override
    public void afterAppearAnimation() {
        if (mListener != null) {
            dataList = mListener.requestClueInfo();
            // The adapter is created on the first appearance and only notified on later ones, so
            // the list keeps a single adapter.
            if (mAdpater == null) {
                mAdpater = new ClueAdapter();
                clue_list.setAdapter(mAdpater);
            } else {
                mAdpater.notifyDataSetChanged();
            }
            ((TextView) rootView.findViewById(R.id.clue_number)).setText(mAdpater.getCount() + "");
            // Stores the count that getData later compares against.
            oldCount = mAdpater.getCount();
            // With nothing to list the fragment hides itself, though the rest of the method still
            // runs.
            if (mAdpater.getCount() == 0) {
                if (mFragmentAppearListener != null) {
                    disappear();
                }
            }
            // Animates at most four rows: three clues give 3, and nine clues give 4.
            if (mAdpater.getCount() < 4) {
                maxAnimationNumber = mAdpater.getCount();
            } else {
                maxAnimationNumber = 4;
            }
        } else {
            if (mFragmentAppearListener != null) {
                disappear();
            }
        }
    }

    @Override
    protected void getData() {
        super.getData();
        // getData can be called before init has inflated the view, in which case there is nothing
        // to update.
        if (rootView == null) {
            return;
        }
        //判断是否有了新的线索，如果有新的线索自动隐藏弹窗
        if (mAdpater != null) {
            if (mListener != null) {
                dataList = mListener.requestClueInfo();
            }
            mAdpater.notifyDataSetChanged();
            ((TextView) rootView.findViewById(R.id.clue_number)).setText(mAdpater.getCount() + "");
            // A changed count means clues were added or removed since the fragment appeared, so it
            // hides itself. An unchanged count stops this refresh from replaying row animations.
            if (oldCount != mAdpater.getCount()) {
                if (mFragmentAppearListener != null) {
                    disappear();
                }
            } else {
                //线索数量未变，不再播放动画
                maxAnimationNumber=0;
            }
        }
    }

    @Override
    public TopBarInfo getTopBarInfo() {
        super.getTopBarInfo();
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.NORMAL_BACK;
        return mTopBarInfo;
    }

    @Override
    public boolean handleBack() {
        disappear();
        return true;
    }

    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_trace_new_clue,
                container, false);
        clue_list = rootView.findViewById(R.id.clue_list);

        LinearLayout clue_number_layer = rootView.findViewById(R.id.clue_number_layer);
        RelativeLayout.LayoutParams numberParams = (RelativeLayout.LayoutParams) clue_number_layer
                .getLayoutParams();
        // Time-race trips push the clue number layer down to 70 dp from the top, and other trips
        // use 25 dp.
        if (getTrip() != null && getTrip().isTimeRace()) {
            numberParams.topMargin = DensityUtil.dpToPx(getContext(), 70.0F);
        } else {
            numberParams.topMargin = DensityUtil.dpToPx(getContext(), 25.0F);
        }
        clue_number_layer.setLayoutParams(numberParams);
        return rootView;
    }


    @Override
    public void setParameters(Object... params) {

    }
}
