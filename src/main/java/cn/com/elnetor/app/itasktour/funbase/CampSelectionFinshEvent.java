/*
 * Event object carrying one int camp value, fixed at construction and changeable through its
 * setter.
 */
package cn.com.elnetor.app.itasktour.funbase;

public class CampSelectionFinshEvent {
    private int camp;

    public int getCamp() {
        return camp;
    }

    public void setCamp(int camp) {
        this.camp = camp;
    }

    public CampSelectionFinshEvent(int camp) {
        this.camp = camp;
    }
}
