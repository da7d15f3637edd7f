/*
 * Declares a unit of work that callers can run and cancel.
 */
package app.callback;

public interface CancellableTask {

    void execute();

    void cancel();
}
