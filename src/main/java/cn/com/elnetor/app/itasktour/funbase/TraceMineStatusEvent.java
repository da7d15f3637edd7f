/*
 * Wraps one boolean given at construction; the setter lets a holder change it later and
 * isUpdateLocation reads it back.
 */
package cn.com.elnetor.app.itasktour.funbase;

/**
 * 追捕任务埋雷状态
 *
 */
public class TraceMineStatusEvent {
    
    private boolean isUpdateLocation;

    public TraceMineStatusEvent(boolean isUpdateLocation) {
        this.isUpdateLocation = isUpdateLocation;
    }

    public boolean isUpdateLocation() {
        return isUpdateLocation;
    }

    public void setUpdateLocation(boolean isUpdateLocation) {
        this.isUpdateLocation = isUpdateLocation;
    }

}
