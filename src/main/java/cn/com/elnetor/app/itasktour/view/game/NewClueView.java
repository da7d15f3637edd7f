/*
 * Shows the player's clues as a scrolling list of cards, each with a title, a question and an
 * unlock button that reports its task through OnNewClueClickListener. setClueList stores the data
 * and sets a read-once "new clue" flag. The list is hidden before the appear animation and filled
 * after it, when up to four rows slide in. A top bar fades in once the list is scrolled away from
 * its header.
 */
package cn.com.elnetor.app.itasktour.view.game;

import android.content.Context;
import android.os.Build;
import androidx.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.funbase.TaskBean;
import cn.com.elnetor.app.itasktour.util.AnimationUtil;
import cn.com.elnetor.app.itasktour.util.CommonUtil;

import java.util.List;

public class NewClueView extends BaseGameView {

    private ListView clue_list;

    private RelativeLayout clue_top;

    private List<TaskBean> dataList;

    private ClueAdapter mAdpater;

    /**
     * Set by setClueList and cleared by the next hasNewClue() call.
     */
    private boolean hasNewClue;

    /**
     * Rows still to animate. afterAppearAnimation sets it to min(row count, 4), and each animated
     * getView call lowers it by one.
     */
    private int maxAnimationNumber = 0;

    public NewClueView(Context context) {
        super(context);
        init();
    }

    public NewClueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewClueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public NewClueView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    protected void init() { super.init();
        GAME_VIEW_TAG = 2;
        LayoutInflater.from(getContext()).inflate(R.layout.layout_new_clue, this);
        clue_list = (ListView) findViewById(R.id.clue_list);
        clue_top = (RelativeLayout) findViewById(R.id.clue_top);
        // Blank placeholder items at both ends of the list; the adapter's rows sit between them,
        // so list position 0 is this header.
        View placeView = LayoutInflater.from(getContext()).inflate(R.layout.item_clue_takeplace, clue_list, false);
        clue_list.addHeaderView(placeView);
        clue_list.addFooterView(LayoutInflater.from(getContext()).inflate(R.layout.item_clue_takeplace, clue_list, false));
        CommonUtil.setViewBackground(getContext(), this, R.mipmap.game_page_background);
        clue_list.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Child 0 is the topmost visible row. With an empty window it is null and the
                // bar's alpha stays as it was.
                View sview = clue_list.getChildAt(0);
                if (sview != null) {
                    int top = sview.getTop();
                    // The bar shows once the header has moved up. For example, firstVisibleItem 0
                    // with top -10 gives alpha 1, top 0 gives alpha 0, and any later first item
                    // gives alpha 1.
                    if (firstVisibleItem == 0) {
                        if (top < 0) {
                            clue_top.setAlpha(1.0f);
                        } else {
                            clue_top.setAlpha(0f);
                        }
                    } else {
                        clue_top.setAlpha(1.0f);
                    }
                }

            }
        });
    }

    public void setClueList(List<TaskBean> data) {
        // Null or empty input clears the flag but keeps the previous list.
        if (data == null || data.size() == 0) {
            hasNewClue = false;
        } else {
            if (dataList != null) {
                // A growing list counts as new. For example, 3 clues then 5 sets true, and 5 then
                // 5 sets false. The first non-empty list is always new.
                if (dataList.size() < data.size()) {
                    hasNewClue = true;
                } else {
                    hasNewClue = false;
                }
            } else {
                hasNewClue = true;
            }
            dataList = data;

        }
    }

    public boolean hasNewClue() {
        // Read-once: a second call returns false until setClueList raises the flag again.
        boolean returnValue = hasNewClue;
        hasNewClue = false;
        return returnValue;
    }

    public List getClueList() {
        return dataList;
    }

    @Override
    protected void beforeAppearAnimation() {
        // Hidden during the appear animation so the rows are built, and their slide-in runs, only
        // after it ends in afterAppearAnimation.
        clue_list.setVisibility(View.GONE);
    }

    @Override
    public void afterAppearAnimation() {
        clue_list.setVisibility(View.VISIBLE);
        // The adapter is made on first appearance; later appearances only rebind the current
        // dataList.
        if (mAdpater == null) {
            mAdpater = new ClueAdapter();
            clue_list.setAdapter(mAdpater);
        } else {
            mAdpater.notifyDataSetChanged();
        }
        // At most 4 rows animate. For example, 2 clues give 2, and 7 clues give 4.
        if (mAdpater.getCount() < 4){
            maxAnimationNumber = mAdpater.getCount();
        }else {
            maxAnimationNumber = 4;
        }
    }

    public void refreshData(){
        if (mAdpater != null) {
            mAdpater.notifyDataSetChanged();
            // Once the rows are refreshed and none remain, the whole view is dismissed.
            if (mAdpater.getCount() == 0){
                disappear();
            }
        }
    }

    /**
     * Reads the outer dataList directly, so a new list from setClueList shows after
     * notifyDataSetChanged. The count excludes the list's header and footer.
     */
    class ClueAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int i) {
            return dataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_clue, null);
                holder = new ViewHolder();
                holder.cule_title = (TextView) view.findViewById(R.id.cule_title);
                holder.cule_description = (TextView) view.findViewById(R.id.cule_description);
                holder.unlock_clue_btn = (Button) view.findViewById(R.id.unlock_clue_btn);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final TaskBean taskBean = dataList.get(i);
            // Falls back to the new_clue string when a task has no description.
            if (TextUtils.isEmpty(taskBean.description)) {
                holder.cule_title.setText(getContext().getString(R.string.new_clue));
            } else {
                holder.cule_title.setText(taskBean.description);
            }
            holder.cule_description.setText(taskBean.question);
            // Rebound on every call because rows are recycled; a reused row would otherwise report
            // the task it showed before.
            holder.unlock_clue_btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnNewClueClickListener != null) {
                        mOnNewClueClickListener.OnNewClueClick(taskBean);
                    }
                }
            });
            // Only the first getView calls after an appearance animate, whatever rows they are
            // for.
            if (maxAnimationNumber > 0) {
                AnimationUtil.downIn(view, 150 , 0, null, 4.f);
                maxAnimationNumber--;
            }
            return view;
        }

        final class ViewHolder {
            public TextView cule_title;
            public TextView cule_description;
            public Button unlock_clue_btn;
        }
    }

    private OnNewClueClickListener mOnNewClueClickListener;

    public void setOnNewClueClickListener(OnNewClueClickListener listener) {
        mOnNewClueClickListener = listener;
    }

    public interface OnNewClueClickListener {
        void OnNewClueClick(TaskBean task);
    }
}
