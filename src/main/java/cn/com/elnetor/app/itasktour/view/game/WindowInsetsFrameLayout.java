package cn.com.elnetor.app.itasktour.view.game;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

/**
 * A FrameLayout that hands the full window insets to each child, rather than letting the first
 * child to consume them stop dispatch. Adding a child triggers a new inset pass, so children added
 * later also receive insets.
 */
public class WindowInsetsFrameLayout extends FrameLayout {
    public WindowInsetsFrameLayout(Context context) {
        // Both shorter constructors chain to the three-argument one, so the hierarchy listener is
        // always installed.
        this(context, null);
    }

    public WindowInsetsFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WindowInsetsFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // Asks for insets to be dispatched again so the new child gets them too.
                requestApplyInsets();
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {

            }
        });
    }

    // Passes the same insets to every child instead of letting the first one consume them
    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {

        final int n = getChildCount();
        for (int i = 0; i < n; i++) {
            // Each child gets the same unmodified insets object, whatever earlier children did
            // with theirs.
            getChildAt(i).dispatchApplyWindowInsets(insets);
        }
        // Returned unchanged, so nothing is consumed at this level.
        return insets;
    }
}
