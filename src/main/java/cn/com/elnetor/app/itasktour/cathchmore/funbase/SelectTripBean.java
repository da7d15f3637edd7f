/*
 * Wraps a single TripBean, passed to the constructor and replaceable through setTrip; getTrip
 * returns the stored reference.
 */
package cn.com.elnetor.app.itasktour.cathchmore.funbase;

import cn.com.elnetor.app.itasktour.funbase.TripBean;

public class SelectTripBean {

    private TripBean trip;

    public SelectTripBean(TripBean trip) {
        this.trip = trip;
    }

    public TripBean getTrip() {
        return trip;
    }

    public void setTrip(TripBean trip) {
        this.trip = trip;
    }
}
