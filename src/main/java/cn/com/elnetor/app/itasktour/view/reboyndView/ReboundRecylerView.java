/*
 * A vertical RecyclerView that asks a PageableAdapter for more data when a downward scroll reaches
 * the end, as long as hasMoreData is true. At either end, drag moves go to the view's translationY
 * at a reduced ratio instead of scrolling, and release animates the translation back to 0. The
 * data listener is handed to the adapter both in setOnDataRequestListener and in setAdapter, so
 * the two can be called in either order.
 */
package cn.com.elnetor.app.itasktour.view.reboyndView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.itasktour.view.reboyndView.adapter.PageableAdapter;
import cn.com.elnetor.app.itasktour.view.reboyndView.listener.OnDataRequestListener;

/**
 * 分页列表：滚到底且还有数据时向 PageableAdapter 要下一页；在顶部或底部继续拖动时整个列表
 * 跟手移动一段，松手弹回（可用 setDisableRebound 关闭）。
 */
public class ReboundRecylerView extends RecyclerView {

    /**
     * Translation moves 0.4 px per pixel of finger travel, so a 100 px pull shifts the list by 40
     * px.
     */
    private static final float DRAG_RATIO = 0.4f;

    private OnDataRequestListener dataRequestListener;
    /**
     * Starts true; the caller sets it false after the last page so reaching the end requests
     * nothing.
     */
    private boolean hasMoreData = true;
    private boolean disableRebound;
    /**
     * -1 means no gesture is being tracked. Raw screen y is used because changing the translation
     * would shift y values measured relative to the view.
     */
    private float lastY = -1;

    public ReboundRecylerView(Context context) {
        this(context, null);
    }

    public ReboundRecylerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReboundRecylerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context));
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only a downward scroll that can go no further counts, so an upward scroll at the
                // end requests nothing.
                if (dy > 0 && !canScrollVertically(1)) {
                    requestMore();
                }
            }
        });
    }

    public void setOnDataRequestListener(OnDataRequestListener listener) {
        this.dataRequestListener = listener;
        if (getAdapter() instanceof PageableAdapter) {
            ((PageableAdapter<?, ?>) getAdapter()).setOnDataRequestListener(listener);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        if (dataRequestListener != null && adapter instanceof PageableAdapter) {
            ((PageableAdapter<?, ?>) adapter).setOnDataRequestListener(dataRequestListener);
        }
    }

    public void setHasMoreData(boolean hasMore) {
        this.hasMoreData = hasMore;
    }

    public void setDisableRebound(boolean disable) {
        this.disableRebound = disable;
        if (disable) {
            // Turning rebound off also clears any offset left by a drag.
            setTranslationY(0);
        }
    }

    private void requestMore() {
        if (hasMoreData && getAdapter() instanceof PageableAdapter) {
            ((PageableAdapter<?, ?>) getAdapter()).needDataRequest(false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (disableRebound) {
            return super.onTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // If the down event never arrived here, the first move only starts tracking,
                // because dy is then 0.
                if (lastY < 0) {
                    lastY = e.getRawY();
                }
                float dy = e.getRawY() - lastY;
                lastY = e.getRawY();
                boolean atTop = !canScrollVertically(-1);
                boolean atBottom = !canScrollVertically(1);
                float t = getTranslationY();
                // Pulls further past an end, or lets the finger move an already shifted list back
                // toward 0; returning true keeps RecyclerView from scrolling during that move.
                if ((atTop && (dy > 0 || t > 0)) || (atBottom && (dy < 0 || t < 0))) {
                    setTranslationY(t + dy * DRAG_RATIO);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (getTranslationY() != 0) {
                    // A shifted list slides back to its resting place over 250 ms.
                    animate().translationY(0).setDuration(250).start();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(e);
    }
}
