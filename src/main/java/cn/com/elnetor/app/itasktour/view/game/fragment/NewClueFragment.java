/*
 * Shows the new clues supplied by an OnRequestClueInfoListener as skinned cards in a ListView.
 * Each card's unlock button opens a story dialog for STORY tasks or asks for the "task_detail"
 * view for any other task. afterAppearAnimation pulls the list, builds the adapter on its first
 * run and closes the fragment when there are no clues. getData pulls the list again and closes the
 * fragment once the count differs from the one recorded at appearance. init must run first,
 * because it sets rootView and clue_list, which both later methods use.
 */
package cn.com.elnetor.app.itasktour.view.game.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.funbase.LocationTaskBean;
import cn.com.elnetor.app.itasktour.funbase.SkinBean;
import cn.com.elnetor.app.itasktour.funbase.TaskBean;
import cn.com.elnetor.app.itasktour.util.DensityUtil;
import cn.com.elnetor.app.itasktour.util.AnimationHelper;
import cn.com.elnetor.app.itasktour.util.ViewSizeUtil;
import cn.com.elnetor.app.itasktour.util.SkinResourceLoader;
import cn.com.elnetor.app.itasktour.view.game.listener.OnRequestClueInfoListener;
import cn.com.elnetor.app.itasktour.view.plot.PlotBean;
import cn.com.elnetor.app.itasktour.view.plot.PlotDialogFragment;
import cn.com.elnetor.app.itasktour.view.plot.Story;

import com.blankj.utilcode.util.ScreenUtils;
import com.google.gson.Gson;
import com.lxj.xpopup.util.XPopupUtils;

import java.util.List;

/*
 * 新线索
 * */
public class NewClueFragment extends BaseGameFragment {

    private ListView clue_list;
    /**
     * The adapter reads this field directly, so a refresh is a reassignment followed by
     * notifyDataSetChanged; null counts as an empty list.
     */
    private List<TaskBean> dataList;
    private ClueAdapter mAdpater;
    private OnRequestClueInfoListener mListener;
    private RelativeLayout clue_top;
    /**
     * The clue count recorded in afterAppearAnimation, which getData compares against to see
     * whether any clue has left the list.
     */
    private int oldCount;

    //flag for init animation
    private int maxAnimationNumber = 0;


    public NewClueFragment() {
        // Sets the tag string for this view to "clue", in the same style as the "task_detail" name
        // the cards pass to requestAppear.
        GAME_VIEW_TAG = "clue";
    }

    /**
     * Ignores its arguments; the listener can only be supplied through newInstance.
     */
    @Override
    public void setParameters(Object... parameters) {

    }

    //判断当前用户是否有作答权限
    private boolean canIAnswer() {
        // A missing trip or team means no permission.
        if (null == getTrip() || null == getMyTeam()) {
            return false;
        }
        // Answering is open to everyone unless the trip restricts it to leaders, in which case
        // only the team leader may answer.
        return (!getTrip().getLeaderOnlyFlag() || getMyTeam().amILeader());
    }

    //进入独立剧情页
    private void jumpAlonePlot(TaskBean taskBean) {
        String storyInfo = taskBean.getStoryInfo();
        PlotBean plotBean = new Gson().fromJson(storyInfo, PlotBean.class);
        List<PlotBean.Ra> groups = plotBean.getRa();
        // Only the first story group is used; an empty or missing group list makes the button do
        // nothing.
        if (groups != null && groups.size() > 0) {
            List<Story.Storys> storys = groups.get(0).getStorys();
            String storyId = groups.get(0).getStoryId();
            long myLocationTaskId = taskBean.getMyLocationTaskId();
            // Resolves the location task that owns this clue so the dialog gets it along with the
            // trip and team.
            LocationTaskBean locationTaskBeanById = getTrip().findLocationById(myLocationTaskId);
            PlotDialogFragment fragment = PlotDialogFragment.newInstance(storys, getTrip(), getMyTeam(), locationTaskBeanById, taskBean, storyId, 2, 1, true, mFragmentAppearListener, getParentFragmentManager());
            // Posting to a Handler created on the click thread shows the dialog on a later pass of
            // that looper, after the click handling has returned.
            new Handler().post(() -> fragment.show(getParentFragmentManager(), "PlotDialogFragment"));
        }
    }

    //工厂函数
    public static NewClueFragment newInstance(OnRequestClueInfoListener mListener) {
        NewClueFragment fragment = new NewClueFragment();
        // The listener is kept in a plain field, not in the arguments bundle; when it is null,
        // afterAppearAnimation only closes the fragment.
        fragment.mListener = mListener;
        return fragment;
    }

    @Override
    public void afterAppearAnimation() {
        if (null != mListener) {
            dataList = mListener.requestClueInfo();
            // The adapter is created once; later appearances reuse it and only notify it of the
            // new list.
            if (mAdpater == null) {
                mAdpater = new ClueAdapter();
                clue_list.setAdapter(mAdpater);
            } else {
                mAdpater.notifyDataSetChanged();
            }

            ((TextView) rootView.findViewById(R.id.clue_number)).setText(mAdpater.getCount() + " 条新线索");
            SkinBean skinBean = SkinResourceLoader.loadSkinConfig();
            SkinResourceLoader.applySkinText(((TextView) rootView.findViewById(R.id.clue_number)), skinBean.getMapUi().getNewClueUi().getTitleText().getTextType(), skinBean.getMapUi().getNewClueUi().getTitleText().getTextColor());

            // This baseline is what getData later uses to decide whether to close.
            oldCount = mAdpater.getCount();

            // With no clues the fragment closes itself, but only when an appear listener is
            // attached.
            if (mAdpater.getCount() == 0) {
                if (null != mFragmentAppearListener) {
                    disappear();
                }
            }
            // Caps the number of rows that slide in at four: 2 clues animate 2 rows, 7 clues
            // animate only the first 4 rows bound.
            if (mAdpater.getCount() < 4) {
                maxAnimationNumber = mAdpater.getCount();
            } else {
                maxAnimationNumber = 4;
            }
        } else {
            if (null != mFragmentAppearListener) {
                disappear();
            }
        }
    }

    @Override
    protected void getData() {
        super.getData();
        // Before init has run there is no view to update.
        if (rootView == null) {
            return;
        }
        // With no adapter, afterAppearAnimation has not run yet and there is nothing to refresh.
        if (mAdpater != null) {
            if (null != mListener) {
                dataList = mListener.requestClueInfo();
            }
            mAdpater.notifyDataSetChanged();
            ((TextView) rootView.findViewById(R.id.clue_number)).setText(mAdpater.getCount() + " 条新线索");

            // A changed count closes the view. For example, 3 clues at appearance and 2 after one
            // is answered leads to disappear. An unchanged count zeroes the animation budget so
            // the refreshed rows do not slide in again.
            if (oldCount != mAdpater.getCount()) {
                if (null != mFragmentAppearListener) {
                    disappear();
                }
            } else {
                maxAnimationNumber = 0;
            }
        }
    }

    @Override
    public TopBarInfo getTopBarInfo() {
        // The superclass fills mTopBarInfo; only the back icon style is overridden here.
        super.getTopBarInfo();

        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.NORMAL_BACK;
        return mTopBarInfo;
    }

    @Override
    public boolean handleBack() {
        // Back is always consumed and closes this view instead of passing further up.
        disappear();
        return true;
    }

    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_new_clue, container, false);
        clue_list = rootView.findViewById(R.id.clue_list);
        SkinBean skinBean = SkinResourceLoader.loadSkinConfig();
        SkinResourceLoader.setSkinBackground(rootView, skinBean.getMapUi().getNewClueUi().getBacResourceImagePath());
        //设置listView的大小
        int width = (int) (ScreenUtils.getScreenWidth() * 0.904);
        int minWidth = XPopupUtils.dp2px(mActivity, 428f);
        int maxWidth = XPopupUtils.dp2px(mActivity, 713f);
        // The list width is 90.4% of ScreenUtils.getScreenWidth(), then limited: a value from minWidth to maxWidth
        // snaps down to minWidth, a value above maxWidth is cut to 60%, and a value below minWidth
        // stays as is. With minWidth 600 and maxWidth 1000, an input of 1000 gives 904, then 600;
        // an input of 2000 gives 1808, then 1084.
        if (width >= minWidth && width <= maxWidth) width = minWidth;
        else if (width > maxWidth) width = (int) (width * 0.6);
        // The list is given the full screen height; its width follows the limit described above.
        int height = ScreenUtils.getScreenHeight();
        ViewSizeUtil.setViewSize(clue_list, width, height);
        ViewSizeUtil.setLayoutMargins("RelativeLayout", clue_list, 30, 0, 14, 18);
        //调节time挑战模式主标题和新线索的距离
        LinearLayout ll = rootView.findViewById(R.id.clue_number_layer);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ll.getLayoutParams();
        // Only time-race trips get the 25dp top margin; otherwise the layout's own margin is kept.
        if (null != getTrip() && getTrip().isTimeRace()) {
            //时限挑战
            layoutParams.topMargin = DensityUtil.dp2px(mActivity, 25.0F);
        }
        ll.setLayoutParams(layoutParams);
        return rootView;
    }

    class ClueAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null list reports zero rows, so the ListView renders empty rather than failing.
            if (dataList == null) {
                return 0;
            }
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            if (dataList == null) return null;
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, because the clue beans expose no id of their own
            // here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // The row is inflated without a parent, so its size comes from the ViewSizeUtil
                // calls below rather than from layout params.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_clue, null);
                holder = new ViewHolder();
                holder.rootViewRl = convertView.findViewById(R.id.rootViewRl);
                holder.cule_title = (TextView) convertView.findViewById(R.id.cule_title);
                holder.cule_description = (TextView) convertView.findViewById(R.id.cule_description);
                holder.unlock_clue_btn = (ImageView) convertView.findViewById(R.id.unlock_clue_btn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            //设置每个item的大小
            int width = (int) (ScreenUtils.getScreenWidth() * 0.904);
            // Same width limit as the list in init, so each card matches the list width.
            int minWidth = XPopupUtils.dp2px(mActivity, 428f);
            int maxWidth = XPopupUtils.dp2px(mActivity, 713f);
            if (width >= minWidth && width <= maxWidth) width = minWidth;
            else if (width > maxWidth) width = (int) (width * 0.6);
            // Card height is 45.2% of width: a 600px card is 271px tall.
            int height = (int) (width * 0.452);
            ViewSizeUtil.setViewSize(holder.rootViewRl, width, height);
            // The button takes 34% of the width and 25% of the height: 600×271 gives 204×67.
            ViewSizeUtil.setViewSize(holder.unlock_clue_btn, (int) (width * 0.34), (int) (height * 0.25));
            ViewSizeUtil.setLayoutMargins("RelativeLayout", holder.cule_title, (int) (height * 0.112), 0, (int) (width * 0.14), (int) (width * 0.13));
            ViewSizeUtil.setLayoutMargins("RelativeLayout", holder.cule_description, (int) (height * 0.1), 0, (int) (width * 0.05), (int) (width * 0.05));
            ViewSizeUtil.setLayoutMargins("RelativeLayout", holder.unlock_clue_btn, 0, (int) (height * 0.08), 0, 0);

            // The skin config is loaded again on every bind and applied to recycled rows as well
            // as new ones.
            SkinBean skinBean = SkinResourceLoader.loadSkinConfig();
            SkinResourceLoader.setSkinBackground(convertView, skinBean.getMapUi().getNewClueUi().getClueCard().getCardBacResourceImagePath());
            SkinResourceLoader.applySkinText(holder.cule_title, skinBean.getMapUi().getNewClueUi().getClueCard().getCardTitleText().getTextType(), skinBean.getMapUi().getNewClueUi().getClueCard().getCardTitleText().getTextColor());
            SkinResourceLoader.applySkinText(holder.cule_description, skinBean.getMapUi().getNewClueUi().getClueCard().getCardTitleContent().getTextType(), skinBean.getMapUi().getNewClueUi().getClueCard().getCardTitleContent().getTextColor());
            SkinResourceLoader.setSkinBackground(holder.unlock_clue_btn, skinBean.getMapUi().getNewClueUi().getButtonjkxsPath());
            // The click listener is set again on each bind so a recycled row acts on its current
            // clue, not the one it held before.
            TaskBean taskBean = dataList.get(position);
            // An empty description falls back to the generic new-clue string.
            if (TextUtils.isEmpty(taskBean.description)) {
                holder.cule_title.setText(getContext().getString(R.string.new_clue));
            } else {
                holder.cule_title.setText(taskBean.description);
            }
            holder.cule_description.setText(taskBean.question);

            holder.unlock_clue_btn.setOnClickListener(v -> {
                // Putting the constant first means a null type goes to the detail branch instead
                // of throwing.
                if ("STORY".equals(taskBean.type)) {
                    //进入剧情页
                    jumpAlonePlot(taskBean);
                } else {
                    //解锁线索-跳转明细
                    if (null != mFragmentAppearListener)
                        mFragmentAppearListener.requestAppear("task_detail", true, false, taskBean);
                }
            });

            // Each animated row uses up one unit of the budget; rows bound after it runs out,
            // including rows that come back on scroll, appear without sliding.
            if (maxAnimationNumber > 0) {
                AnimationHelper.slideInFromOffsetWithListener(convertView, 150, 0, null, 4.0f);
                maxAnimationNumber--;
            }
            return convertView;
        }

        /**
         * Caches the row's child views in the row tag so recycled rows skip findViewById.
         */
        final class ViewHolder {
            public TextView cule_title;
            public TextView cule_description;
            public ImageView unlock_clue_btn;
            public RelativeLayout rootViewRl;
        }
    }
}
