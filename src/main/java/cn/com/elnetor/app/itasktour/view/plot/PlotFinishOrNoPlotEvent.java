/*
 * Event object that carries one integer appearMode. The value is stored as given and can be
 * replaced through the setter.
 */
package cn.com.elnetor.app.itasktour.view.plot;

public class PlotFinishOrNoPlotEvent {
    private int appearMode;

    public PlotFinishOrNoPlotEvent(int appearMode) {
        this.appearMode = appearMode;
    }

    public int getAppearMode() {
        return appearMode;
    }

    public void setAppearMode(int appearMode) {
        this.appearMode = appearMode;
    }
}
