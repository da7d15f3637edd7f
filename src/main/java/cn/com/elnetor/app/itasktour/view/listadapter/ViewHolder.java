/*
 * Caches one inflated list row and its child views. get either inflates a new row, whose
 * constructor tags the row with its holder, or reads the holder back from a recycled row's tag.
 * getView finds each child by id once and memoizes it, and the setters return this so calls can be
 * chained.
 */
package cn.com.elnetor.app.itasktour.view.listadapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * ListView 条目的视图缓存：条目视图只加载一次，子视图按 id 查找一次后缓存。
 */
public class ViewHolder {

    /**
     * Maps a view id to the child found for it. A lookup that finds nothing stores null, so the
     * next call for that id searches again.
     */
    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mConvertView;
    private final Context mContext;

    public ViewHolder(Context context, View itemView) {
        mContext = context;
        mConvertView = itemView;
        // The tag lets get recover this holder when the ListView passes the row back as
        // convertView.
        itemView.setTag(this);
    }

    /**
     * 复用 convertView 上的 ViewHolder，没有时加载 layoutId 新建。
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            // attachToRoot is false because the ListView adds the row itself; parent only supplies
            // the layout parameters.
            View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            return new ViewHolder(context, itemView);
        }
        // The tag is cast to ViewHolder, so the recycled row must have been created through this
        // class.
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked: requesting the wrong view type fails with ClassCastException
        // where the caller assigns the result.
        return (T) view;
    }

    public ViewHolder setText(int viewId, CharSequence text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    public ViewHolder setTextColorRes(int viewId, int colorRes) {
        TextView view = getView(viewId);
        // colorRes is a color resource id, resolved to a color value through the context's
        // Resources.
        view.setTextColor(mContext.getResources().getColor(colorRes));
        return this;
    }
}
