/*
 * Variant of the compass overlay that hides the title and the action button, keeping the arrow,
 * description and distance. It re-tags itself as 7 and overrides onHelpClicked, so help taps go to
 * its own single-method listener rather than the parent's.
 */
package cn.com.elnetor.app.itasktour.view.game;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 任务的指南针浮层：只指示方向和距离，没有底部按钮；标题显示在页面顶栏（getTitle）。
 */
public class TaskCompassView extends CompassView {

    public interface OnCompassViewClickListener {
        void onHelpClick();
    }

    private OnCompassViewClickListener listener;

    public TaskCompassView(Context context) {
        this(context, null);
    }

    public TaskCompassView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskCompassView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        GAME_VIEW_TAG = 7;
        titleView.setVisibility(GONE);
        goButton.setVisibility(GONE);
    }

    /**
     * This overloads rather than overrides the parent setter, because the listener type differs.
     */
    public void setOnCompassViewClickListener(OnCompassViewClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onHelpClicked() {
        if (listener != null) {
            listener.onHelpClick();
        }
    }
}
