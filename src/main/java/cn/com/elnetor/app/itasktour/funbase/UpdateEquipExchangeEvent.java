/*
 * Event object pairing an integer trip style with a result string; the constructor sets both, and
 * setters replace them without checking either value.
 */
package cn.com.elnetor.app.itasktour.funbase;

public class UpdateEquipExchangeEvent {
    private int tripStyle;
    private String result;

    public UpdateEquipExchangeEvent(int tripStyle, String result) {
        this.tripStyle = tripStyle;
        this.result = result;
    }

    public int getTripStyle() {
        return tripStyle;
    }

    public void setTripStyle(int tripStyle) {
        this.tripStyle = tripStyle;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
