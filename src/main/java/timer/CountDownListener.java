/*
 * Receives each tick's remaining milliseconds, then a finish or cancel signal.
 */
package timer;

/**
 * CountdownTimer 的回调，都在主线程执行。
 */
public interface CountDownListener {

    void onTick(long millisUntilFinished);

    void onFinish();

    void onCancel();
}
