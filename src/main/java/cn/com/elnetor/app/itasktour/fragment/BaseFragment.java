/*
 * Gives subclass fragments a root view that is built once and then reused. onAttach keeps the
 * context. On the first onCreateView, the layout from getLayoutId() is inflated, and initWidget
 * and then initData run against it. On later calls, the cached root is detached from any old
 * parent and returned again. findView and getImgLoader both work from that cached root and this
 * fragment.
 */
package cn.com.elnetor.app.itasktour.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * 主页各页签和列表页的基类：加载 getLayoutId() 的布局，依次调用 initWidget 和 initData。
 * 布局只加载一次，再次创建视图时复用。
 */
public abstract class BaseFragment extends Fragment {

    protected Context mContext;
    protected View mRoot;

    protected abstract int getLayoutId();

    protected void initWidget(View root) {
    }

    protected void initData() {
    }

    /**
     * 在页面布局里查找视图。
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        // Only valid after onCreateView has set mRoot, because the lookup goes through the cached
        // root.
        return (T) mRoot.findViewById(id);
    }

    /**
     * 随本页面生命周期的图片加载器。
     */
    protected RequestManager getImgLoader() {
        return Glide.with(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRoot outlives view destruction, so initWidget and initData run only on the first
        // creation. On later creations the root is taken off its previous parent, because a view
        // that still has a parent cannot be added to the new container.
        if (mRoot == null) {
            mRoot = inflater.inflate(getLayoutId(), container, false);
            initWidget(mRoot);
            initData();
        } else if (mRoot.getParent() instanceof ViewGroup) {
            ((ViewGroup) mRoot.getParent()).removeView(mRoot);
        }
        return mRoot;
    }
}
