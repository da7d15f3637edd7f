/*
 * Start and stop operations, each taking an int count of seconds.
 */
package app.callback;

public interface TimedControl {

    void start(int seconds);

    void stop(int seconds);
}
