/*
 * A single callback carrying the TripBean the user picked.
 */
package listener;

import cn.com.elnetor.app.itasktour.funbase.TripBean;

/**
 * 活动列表里选中了一个活动。
 */
public interface RefreshListener {

    void onTripSelect(TripBean trip);
}
