/*
 * Holds one int repair value, which is 0 until setRepair is called.
 */
package cn.com.elnetor.app.itasktour.funbase;

/**
 * Tracker工具栏事件
 *
 */
public class TrackerBtnUnUseEvent {

    private int repair;

    public int getRepair() {
        return repair;
    }

    public void setRepair(int repair){
        this.repair = repair;
    }
}
