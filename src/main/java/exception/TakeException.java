/*
 * A checked exception passed to TakeResultListener.takeFailure; the two-argument constructor keeps
 * the underlying cause.
 */
package exception;

/**
 * 拍照或处理照片失败。
 */
public class TakeException extends Exception {

    public TakeException(String message) {
        super(message);
    }

    public TakeException(String message, Throwable cause) {
        super(message, cause);
    }
}
