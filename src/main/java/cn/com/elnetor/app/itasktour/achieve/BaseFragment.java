/*
 * Base fragment that inflates the subclass layout once and keeps that view across view
 * recreations, calling subclass hooks in a fixed order. onAttach stores the context and onCreate
 * passes the arguments Bundle to parseArguments. The first onCreateView runs initView, then
 * restoreState (only when there is saved state), then setupView, then initData; later calls return
 * the cached view. onDestroy drops the arguments and onDetach drops the context.
 */
package cn.com.elnetor.app.itasktour.achieve;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lxj.xpopup.impl.LoadingPopupView;

/*
 * @Description: Fragment基类
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Set in onAttach and nulled in onDetach, so it is null outside that window.
     */
    protected Context context;
    protected Bundle arguments;
    protected View rootView;
    protected LayoutInflater layoutInflater;

    private LoadingPopupView loadingPopup;

    /**
     * Layout resource inflated into rootView on the first onCreateView only.
     */
    protected abstract int getLayoutId();

    protected void parseArguments(Bundle args) {

    }

    protected void initData() {

    }

    protected void setupView(View view) {

    }

    protected void initView(View view) {

    }

    protected void restoreState(Bundle savedInstanceState) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = getArguments();
        parseArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView outlives onDestroyView, so the hooks below run only for the first view;
        // returning from the back stack reuses the same view and its state.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            layoutInflater = inflater;
            initView(rootView);
            if (savedInstanceState != null) {
                restoreState(savedInstanceState);
            }
            setupView(rootView);
            initData();
        } else {
            //缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }

        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        arguments = null;

        // The popup reference is cleared only when it was still showing at destroy time.
        if (loadingPopup != null && loadingPopup.isShow()) {
            loadingPopup.dismiss();
            loadingPopup = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }


}
