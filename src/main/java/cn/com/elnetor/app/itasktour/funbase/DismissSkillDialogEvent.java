/*
 * Event object carrying one boolean, isShowScan, that is set at construction and can be changed
 * later.
 */
package cn.com.elnetor.app.itasktour.funbase;

public class DismissSkillDialogEvent {
    private boolean isShowScan;

    public DismissSkillDialogEvent(boolean isShowScan) {
        this.isShowScan = isShowScan;
    }

    public boolean isShowScan() {
        return isShowScan;
    }

    public void setShowScan(boolean showScan) {
        isShowScan = showScan;
    }
}
