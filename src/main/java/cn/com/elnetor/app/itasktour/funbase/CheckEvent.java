/*
 * Event object carrying a single int check type, set at construction and changeable later.
 */
package cn.com.elnetor.app.itasktour.funbase;

public class CheckEvent {
    private int checkType;

    public CheckEvent(int checkType) {
        this.checkType = checkType;
    }

    public int getCheckType() {
        return checkType;
    }

    public void setCheckType(int checkType) {
        this.checkType = checkType;
    }
}
