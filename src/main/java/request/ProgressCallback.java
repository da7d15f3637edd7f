/*
 * Callback for transfers that report progress; onSuccess and onCompleted are left empty, and
 * subclasses implement update and onComplete.
 */
package request;

/**
 * 进度回调
 */
public abstract class ProgressCallback<T> extends RequestCallback<T> {

    @Override
    public void onSuccess(T t) {
    }

    @Override
    public void onCompleted() {
    }

    /**
     * Receives the amount done so far and the total, with done flagging the last update.
     */
    public abstract void update(long progress, long total, boolean done);

    public abstract void onComplete(String tip);
}
