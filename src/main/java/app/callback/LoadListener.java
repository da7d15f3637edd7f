/*
 * No-argument callbacks reporting that an operation completed or failed.
 */
package app.callback;

public interface LoadListener {

    void onComplete();

    void onError();
}
