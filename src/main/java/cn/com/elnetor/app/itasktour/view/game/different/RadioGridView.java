/*
 * Grid of flip tiles where one tile at a time is chosen. A tap flips the tapped RatateItemView
 * open and sends the previously tapped one back through resetState. Taps only show a toast unless
 * setOnRadioItemClickListener enabled answering. The listener hears about a tap only when the
 * tapped tile was already open, so the first tap opens a tile and a second tap on it reports its
 * position. Every child is cast to RatateItemView.
 */
package cn.com.elnetor.app.itasktour.view.game.different;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.util.SoundManager;

public class RadioGridView extends GridView implements AdapterView.OnItemClickListener {

    /**
     * Adapter position of the last accepted tap, used to find the tile that must close on the next
     * tap.
     */
    private int currentPosition = 0;//当前点击的Position
    /**
     * Set only through setOnRadioItemClickListener; while false every tap just shows a toast.
     */
    private boolean canAnswer;

    private OnRadioItemClickListener mListener;
    public RadioGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }


    /**
     * 初始化组件
     *
     * @param context
     * @param attrs
     */
    private void initView(Context context, AttributeSet attrs) {

        setOnItemClickListener(this);
    }

    private RatateItemView lastChildView;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!canAnswer) {
            ToastUtil.show(getContext().getString(R.string.only_leader_can_answer));
            return ;
        }
        // Updated before any other check, so it names the last accepted tap even if the lookup
        // below finds no view.
        int lastPosition = currentPosition;
        currentPosition = position;

        // getChildAt indexes attached children, not adapter positions. currentPosition starts at
        // 0, so the first tap compares against adapter position 0.
        lastChildView = (RatateItemView) parent.getChildAt(lastPosition - parent.getFirstVisiblePosition());
        RatateItemView currentChildView = (RatateItemView) view;

        // A tap on the same position skips the reset, so the open tile stays open for the
        // confirming second tap. getChildAt returns null when the last tile is no longer attached,
        // which skips the reset.
        if (position != lastPosition && lastChildView != null) {
            //重置上一个状态
            lastChildView.resetState();
        }

        // Read before onClick below runs, so true means the tile was open before this tap, i.e.
        // this is the second tap on it.
        if (currentChildView.isRatated()) {
            try {
                // Exceptions from the sound call are caught and printed so they do not stop the
                // tap handling; both branches play the same sound.
                SoundManager.getInstance(getContext()).loadSound(R.raw.task_click);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mListener != null) {
                mListener.onItemClick(true, position);
            }
        } else {
            try {
                SoundManager.getInstance(getContext()).loadSound(R.raw.task_click);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Called last: on an open tile it does nothing, otherwise it starts the flip and marks the
        // tile open.
        currentChildView.onClick(view);
    }

    /**
     * 重置所有子view状态
     */
    public void resetAllItem() {
        // Covers only children currently attached to the grid.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            RatateItemView childView = (RatateItemView) getChildAt(i);
            childView.resetState();
        }
    }

    public void setImage(DiffItemBean bean) {
    }

    /**
     * answerable and the listener are set together; answering can be enabled with a null listener,
     * in which case taps still flip tiles.
     */
    public void setOnRadioItemClickListener(OnRadioItemClickListener listener,boolean answerable) {
        canAnswer = answerable;
        this.mListener = listener;
    }

    /**
     * This grid only ever passes true for rated, with the tapped adapter position.
     */
    public interface OnRadioItemClickListener {
        void onItemClick(boolean rated, int positon);
    }

}
