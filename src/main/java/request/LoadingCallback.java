/*
 * Callback that shows a LoadingView when a request starts and hides it when the request completes
 * or fails. Loading stays off until setEnabled(true) is called, because enabled starts false; a
 * loader must also be set with setLoader.
 */
package request;

import exception.ApiException;
import io.reactivex.disposables.Disposable;
import loading.Loadable;
import loading.LoadingView;

/**
 * 带加载提示的回调
 */
public abstract class LoadingCallback<T> extends RequestCallback<T> implements Loadable {

    private LoadingView loader;
    private Disposable disposable;
    private boolean enabled;

    private void stopLoading() {
        // When disabled, the loader is never touched, even if one is set.
        if (!enabled) {
            return;
        }
        // Hides only a loader that is showing, so a second hide from onError after onCompleted
        // does nothing.
        if (loader != null && loader.isLoading()) {
            loader.hide();
        }
    }

    private void startLoading() {
        if (!enabled) {
            return;
        }
        // Shows only when not already showing, so repeated starts do not stack.
        if (loader != null && !loader.isLoading()) {
            loader.show();
        }
    }

    public void setDisposable(Disposable disposable) {
        this.disposable = disposable;
    }

    public void setLoader(LoadingView loader) {
        this.loader = loader;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void onCompleted() {
        stopLoading();
    }

    @Override
    public void onError(ApiException throwable) {
        stopLoading();
    }

    @Override
    public void onStart() {
        startLoading();
    }
}
