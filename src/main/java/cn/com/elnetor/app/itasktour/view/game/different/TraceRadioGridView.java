/*
 * Grid of TraceRatateItemView tiles in which one tile is chosen at a time. A tap flips the tapped
 * tile open and closes the tile from the previous tap. The listener is told only when a tile that
 * was already open is tapped again, passing its adapter position. Taps only show a toast unless
 * answering was enabled when the listener was set. Each tap plays sound effect 6, and every child
 * is cast to TraceRatateItemView.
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

public class TraceRadioGridView extends GridView implements AdapterView.OnItemClickListener {

    /**
     * Adapter position of the last accepted tap; the tile there closes when another position is
     * tapped.
     */
    private int currentPosition = 0;//当前点击的Position
    /**
     * While false, taps show a toast and change nothing.
     */
    private boolean canAnswer;

    private OnRadioItemClickListener mListener;
    public TraceRadioGridView(Context context, AttributeSet attrs) {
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

    private TraceRatateItemView lastChildView;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!canAnswer) {
            ToastUtil.show(getContext().getString(R.string.only_leader_can_answer));
            return ;
        }
        // The position is recorded before the lookup, so it follows every accepted tap even when
        // no view is found.
        int lastPosition = currentPosition;
        currentPosition = position;

        // getChildAt uses attached-child indexes, not adapter positions. The first tap compares
        // against position 0 because currentPosition starts at 0.
        lastChildView = (TraceRatateItemView) parent.getChildAt(lastPosition - parent.getFirstVisiblePosition());
        TraceRatateItemView currentChildView = (TraceRatateItemView) view;

        // Equal positions keep the tile open for its confirming second tap; a null child, meaning
        // the last tile is not attached, skips the reset.
        if (position != lastPosition && lastChildView != null) {
            //重置上一个状态
            lastChildView.resetState();
        }

        // Checked before the tile's onClick runs, so true means this tap is a repeat on an already
        // open tile.
        if (currentChildView.isRatated()) {
            try {
                // Exceptions from the sound call are caught and printed so tap handling goes on;
                // both branches play the same effect.
                SoundManager.getInstance(getContext()).playSoundEffect(6);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mListener != null) {
                mListener.onItemClick(true, position);
            }
        } else {
            try {
                SoundManager.getInstance(getContext()).playSoundEffect(6);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Must come after the check above: it opens a closed tile and leaves an open one as it is.
        currentChildView.onClick(view);
    }

    /**
     * 重置所有子view状态
     */
    public void resetAllItem() {
        // Resets only the children attached right now.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            TraceRatateItemView childView = (TraceRatateItemView) getChildAt(i);
            childView.resetState();
        }
    }

    public void setImage(DiffItemBean bean) {
    }

    /**
     * Answering can be enabled with a null listener; tiles still flip but nothing is reported.
     */
    public void setOnRadioItemClickListener(OnRadioItemClickListener listener,boolean answerable) {
        canAnswer = answerable;
        this.mListener = listener;
    }

    /**
     * rated is always true when this grid calls it.
     */
    public interface OnRadioItemClickListener {
        void onItemClick(boolean rated, int positon);
    }

}
