/*
 * Carries the outcome of a repair step: a success flag and, when built with the longer
 * constructor, a code and a message.
 */
package cn.com.elnetor.app.itasktour.funbase;

public class RepairStatusEvent {
    private boolean isRepairSuccess;
    private int code;
    private String message;

    /**
     * Leaves code at 0 and message null.
     */
    public RepairStatusEvent(boolean isRepairSuccess) {
        this.isRepairSuccess = isRepairSuccess;
    }

    public RepairStatusEvent(boolean isRepairSuccess, int code, String message) {
        this.isRepairSuccess = isRepairSuccess;
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isRepairSuccess() {
        return isRepairSuccess;
    }

    public void setRepairSuccess(boolean repairSuccess) {
        isRepairSuccess = repairSuccess;
    }
}
