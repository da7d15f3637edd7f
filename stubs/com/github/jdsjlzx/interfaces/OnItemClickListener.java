// Stand-in for LRecyclerView (com.github.jdsjlzx): a click on an item of the wrapped adapter.
package com.github.jdsjlzx.interfaces;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
