package request;

/**
 * Callback with empty onStart and onCompleted, so subclasses implement only onSuccess and onError.
 */
public abstract class SimpleCallback<T> extends RequestCallback<T> {

    @Override
    public void onStart() {
    }

    @Override
    public void onCompleted() {
    }
}
