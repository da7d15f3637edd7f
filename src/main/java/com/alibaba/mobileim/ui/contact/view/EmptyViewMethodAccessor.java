package com.alibaba.mobileim.ui.contact.view;

import android.view.View;

/**
 * Implemented by views that accept an empty view through either of two setters.
 */
public interface EmptyViewMethodAccessor {
    /**
     * Sets the view to show if the adapter is empty
     */
    public void setEmptyView(View emptyView);

    /**
     * When the current adapter is empty, the AdapterView can display a special view
     * called the empty view. The empty view is used to provide feedback to the user
     * that no data is available in this AdapterView.
     *
     * @param emptyView The view to show if the adapter is empty.
     */
    public void setEmptyViewInternal(View emptyView);

}
