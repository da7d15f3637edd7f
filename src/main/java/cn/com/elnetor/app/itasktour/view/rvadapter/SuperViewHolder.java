/*
 * Holds one RecyclerView row and caches its child views by id, so a view found once by
 * findViewById comes from the SparseArray afterwards.
 */
package cn.com.elnetor.app.itasktour.view.rvadapter;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * description：极简的万能ViewHolder
 */
public class SuperViewHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> views;

    public SuperViewHolder(View itemView) {
        super(itemView);
        this.views = new SparseArray<>();
    }

    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }

        // Unchecked cast, so the caller must ask for the type the view with that id really has.
        return (T) view;
    }

}
