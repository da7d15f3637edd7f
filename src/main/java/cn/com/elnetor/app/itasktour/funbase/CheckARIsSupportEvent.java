/*
 * Event object carrying an int flag, an int from value and a TripBean reference. It has two
 * constructors, and only the three-argument one sets from.
 */
package cn.com.elnetor.app.itasktour.funbase;

public class CheckARIsSupportEvent {
    private int flag;
    private int from;
    private TripBean tripBean;

    /**
     * Leaves from at its default of 0, so receivers cannot tell this constructor from an explicit
     * from of 0.
     */
    public CheckARIsSupportEvent(int flag, TripBean tripBean) {
        this.flag = flag;
        this.tripBean = tripBean;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public TripBean getTripBean() {
        return tripBean;
    }

    public void setTripBean(TripBean tripBean) {
        this.tripBean = tripBean;
    }

    public CheckARIsSupportEvent(int flag, int from, TripBean tripBean) {
        this.flag = flag;
        this.from = from;
        this.tripBean = tripBean;
    }
}
