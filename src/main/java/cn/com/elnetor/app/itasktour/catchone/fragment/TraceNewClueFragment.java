/*
 * Lists the clues that a listener supplies, showing their count and, for each clue, a button that
 * either opens a story dialog or asks for the task detail screen. afterAppearAnimation loads the
 * list and creates or refreshes the adapter. getData reloads the list later and closes the screen
 * when the count has changed since the screen appeared. The first rows built after appearing slide
 * in, limited by a shared counter that getView decrements. With no listener, or with an empty
 * list, the screen asks to disappear.
 */
package cn.com.elnetor.app.itasktour.catchone.fragment;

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
import cn.com.elnetor.app.itasktour.util.DensityUtil;
import cn.com.elnetor.app.itasktour.util.AnimationHelper;
import cn.com.elnetor.app.itasktour.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.itasktour.view.game.fragment.TopBarInfo;
import cn.com.elnetor.app.itasktour.view.game.listener.OnRequestClueInfoListener;
import cn.com.elnetor.app.itasktour.view.plot.PlotBean;
import cn.com.elnetor.app.itasktour.view.plot.PlotDialogFragment;
import cn.com.elnetor.app.itasktour.view.plot.Story;

import com.google.gson.Gson;

import java.util.List;

public class TraceNewClueFragment extends BaseGameFragment {

    private ListView clue_list;

    /**
     * Shared with ClueAdapter, which reads it for every count and row. It is replaced as a whole
     * on each reload from mListener.
     */
    private List<TaskBean> dataList;

    /**
     * Rows still allowed to animate: set to min(count, 4) on appearance and cleared by getData
     * when nothing changed.
     */
    private int maxAnimationNumber = 0;
    private RelativeLayout clue_top;

    /**
     * Set only through newInstance, so a fragment built by the plain constructor has none and
     * closes itself on appearance.
     */
    private OnRequestClueInfoListener mListener;
    private ClueAdapter mAdpater;
    /**
     * Clue count at the last appearance, which getData compares against to spot a changed list.
     */
    private int oldCount;

    public TraceNewClueFragment() {
        this.GAME_VIEW_TAG = "trace_clue";
    }


    public static TraceNewClueFragment newInstance(OnRequestClueInfoListener listener) {
        TraceNewClueFragment fragment = new TraceNewClueFragment();
        fragment.mListener = listener;
        return fragment;
    }

    @Override
    protected View init(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_trace_new_clue, container, false);
        clue_list = (ListView) rootView.findViewById(R.id.clue_list);
        LinearLayout clue_number_layer = (LinearLayout) rootView.findViewById(R.id
                .clue_number_layer);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) clue_number_layer.getLayoutParams();
        // The clue count bar sits 70 dp down on time-race trips and 25 dp otherwise, converted to
        // pixels for the screen density.
        if(getTrip() != null && getTrip().isTimeRace()){
            layoutParams.topMargin = DensityUtil.dpToPx(getContext(), 70.0F);
        }else{
            layoutParams.topMargin = DensityUtil.dpToPx(getContext(), 25.0F);
        }
        clue_number_layer.setLayoutParams(layoutParams);
        return rootView;
    }

    /**
     * Loading waits until the appear animation has finished. The adapter is created on the first
     * appearance and only notified on later ones.
     */
    @Override
    public void afterAppearAnimation() {
        if(mListener != null) {
            dataList = mListener.requestClueInfo();
            if(mAdpater == null) {
                mAdpater = new ClueAdapter();
                clue_list.setAdapter(mAdpater);
            }else{
                mAdpater.notifyDataSetChanged();
            }
            TextView clue_number = (TextView) rootView.findViewById(R.id.clue_number);
            clue_number.setText("" + mAdpater.getCount());
            oldCount = mAdpater.getCount();
            // An empty list asks to disappear but still runs on to set the animation count, which
            // is then 0.
            if(mAdpater.getCount() == 0){
                if(mFragmentAppearListener != null){
                    disappear();
                }
            }
            // Caps the slide-in at the first four rows: 2 clues give 2 and 9 clues give 4. The
            // rows are built in the list's later layout pass, after this value has been set.
            if (mAdpater.getCount() < 4) {
                maxAnimationNumber = mAdpater.getCount();
            } else {
                maxAnimationNumber = 4;
            }
        }else{
            if(mFragmentAppearListener != null){
                disappear();
            }
        }
    }

    @Override
    public void setParameters(Object... objects) {

    }

    @Override
    protected void getData() {
        super.getData();
        // Returns early until init has built the views and afterAppearAnimation has made the
        // adapter, so a refresh before the first appearance is ignored.
        if(rootView == null){
            return;
        }
        if(mAdpater == null ){
            return;
        }
        if(mListener != null) {
            dataList = mListener.requestClueInfo();
        }

        mAdpater.notifyDataSetChanged();
        TextView clue_number = (TextView) rootView.findViewById(R.id.clue_number);
        clue_number.setText("" + mAdpater.getCount());
        // A count that differs from the one at appearance closes the screen instead of showing the
        // change. oldCount is not updated here.
        if(oldCount != mAdpater.getCount()){
            if(mFragmentAppearListener != null){
                disappear();
            }
            return;
        }
        // The count is unchanged, so rows rebuilt by this refresh do not slide in again.
        maxAnimationNumber = 0;
    }

    @Override
    public boolean handleBack() {
        disappear();
        return true;
    }

    /**
     * Rows come straight from dataList, and a clue with no description shows the new_clue
     * placeholder as its title.
     */
    class ClueAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList == null ? null : dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // ViewHolder caches the three child views so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.trace_item_clue, null);
                 viewHolder = new ViewHolder();
                viewHolder.cule_title = (TextView) convertView.findViewById(R.id.cule_title);
                viewHolder.cule_description = (TextView) convertView.findViewById(R.id
                        .cule_description);
                viewHolder.unlock_clue_btn = (Button) convertView.findViewById(R.id
                        .unlock_clue_btn);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final TaskBean taskBean = dataList.get(position);
            if (!TextUtils.isEmpty(taskBean.description)) {
                viewHolder.cule_title.setText(taskBean.description);
            } else {
                viewHolder.cule_title.setText(getContext().getString(R.string.new_clue));
            }

            viewHolder.cule_description.setText(taskBean.question);
            // The listener is set again on every bind, so a recycled row acts on the clue it now
            // shows and not the one it was built for.
            viewHolder.unlock_clue_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clues of type "STORY" open the story dialog directly. Any other type asks
                    // for the task detail screen with this clue, and only when a listener is
                    // attached.
                    if ("STORY".equals(taskBean.type)) {
                        jumpAlonePlot(taskBean);
                    } else {
                        if(mFragmentAppearListener != null){
                            mFragmentAppearListener.requestAppear("task_trace_detail", true, false,taskBean);
                        }
                    }
                }
            });
            // Each row built while the counter is positive slides in and uses up one count, so
            // only the first rows animate.
            if (maxAnimationNumber > 0) {
                AnimationHelper.slideInFromOffsetWithListener(convertView, 150, 0, null, 4.0f);
                maxAnimationNumber--;
            }

            return convertView;
        }

        final class ViewHolder {
            public TextView cule_description;
            public TextView cule_title;
            public Button unlock_clue_btn;
        }
    }

    /**
     * True only when both trip and team are known and either the trip is not leader-only or the
     * user leads the team; a missing trip or team gives false.
     */
    private boolean canIAnswer(){
        if(getTrip() != null && getMyTeam() != null){
            if(getTrip().getLeaderOnlyFlag() && !getMyTeam().amILeader()){
                return false;
            }
        }else{
            return false;
        }

        return true;
    }

    /**
     * Parses the story JSON with Gson and plays only the first group; an absent or empty group
     * list does nothing. The dialog gets that group's story steps and story id, plus the trip, the
     * team, the clue and the clue's location.
     */
    private void jumpAlonePlot(final TaskBean taskBean) {
        String string = taskBean.getStoryInfo();
        List<PlotBean.Ra> arriveStoryGroupList;
        Gson gson = new Gson();
        PlotBean plot = gson.fromJson(string, PlotBean.class);
        arriveStoryGroupList = plot.getRa();
        if (arriveStoryGroupList != null && arriveStoryGroupList.size() > 0) {
            List<Story.Storys> sl = arriveStoryGroupList.get(0).getStorys();
            String storyId = arriveStoryGroupList.get(0).getStoryId();

            long locationId = taskBean.getMyLocationTaskId();
            LocationTaskBean currentLocalLocation = getTrip().findLocationById(locationId);
            final PlotDialogFragment pdf = PlotDialogFragment.newInstance(sl, getTrip(),
                    getMyTeam(), currentLocalLocation, taskBean,
                    storyId, 2,
                    2, true, mFragmentAppearListener, getParentFragmentManager());
            // A Handler made with no arguments uses the current thread's looper, so show() runs in
            // a later message instead of inside the click.
            Handler mHandler = new Handler();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    pdf.show(getParentFragmentManager(), "PlotDialogFragment");
                }
            });
        }
    }

    @Override
    public TopBarInfo getTopBarInfo() {
        super.getTopBarInfo();
        // Unlike the help and finish screens above, this screen keeps the normal back icon.
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.NORMAL_BACK;
        return mTopBarInfo;
    }
}
