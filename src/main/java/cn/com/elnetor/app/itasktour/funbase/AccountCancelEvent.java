/*
 * Immutable result of an account cancellation request. The one-argument constructor leaves
 * errorMsg null, so a message is present only when passed explicitly.
 */
package cn.com.elnetor.app.itasktour.funbase;

/**
 * 注销账号请求的结果。
 */
public class AccountCancelEvent {

    private final boolean success;
    private final String errorMsg;

    public AccountCancelEvent(boolean success) {
        this(success, null);
    }

    public AccountCancelEvent(boolean success, String errorMsg) {
        this.success = success;
        this.errorMsg = errorMsg;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
