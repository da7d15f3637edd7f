/*
 * Tracks whether the GPS location provider is on and tells registered listeners when the system
 * location setting changes. One instance is created lazily through the nested holder class.
 * register must be called with a context before anything is reported. It stores the
 * LocationManager and subscribes gpsObserver to the allowed-providers setting; onChange then reads
 * the GPS state and passes it to notifyListeners. Listeners are stored by string key as one-entry
 * maps in a set, which the add, remove and notify paths share under the instance lock.
 */
package cn.com.elnetor.app.itasktour.util;

import android.content.Context;
import android.database.ContentObserver;
import android.location.LocationManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LocationStateManager {
    private LocationManager locationManager;
    private Set<Map<String, GpsStateListener>> listeners = new HashSet<>();


    public static LocationStateManager getInstance() {
        return Holder.instance;
    }


    /**
     * Copies the listeners under the lock and calls them outside it, so a listener can add or
     * remove listeners during its callback without deadlock or a concurrent-modification error.
     */
    private void notifyListeners(boolean state) {
        List<GpsStateListener> snapshot = new ArrayList<>();
        synchronized (this) {
            for (Map<String, GpsStateListener> listenerMap : listeners) {
                for (Map.Entry<String, GpsStateListener> e : listenerMap.entrySet()) {
                    GpsStateListener l = e.getValue();
                    if (l != null) {
                        snapshot.add(l);
                    }
                }
            }
        }
        for (GpsStateListener l : snapshot) {
            l.onGpsStateChanged(state);
        }
    }

    public interface GpsStateListener {
        void onGpsStateChanged(boolean state);
    }

    /**
     * Each call wraps the pair in a new one-entry map, and an empty key or a null listener adds
     * nothing. Reusing a key with a different listener keeps both entries. Repeating the exact
     * same key and listener builds an equal map, which the set ignores.
     */
    public synchronized LocationStateManager addListener(String key, GpsStateListener l) {
        Map<String, GpsStateListener> listenerMap = new HashMap<>();
        if (!TextUtils.isEmpty(key) && l != null) {
            listenerMap.put(key, l);
            listeners.add(listenerMap);
        }
        return this;
    }

    public void register(Context ctx) {

        locationManager = (LocationManager) ctx.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        ctx.getApplicationContext().getContentResolver()
                .registerContentObserver(Settings.Secure.getUriFor(Settings.System.LOCATION_PROVIDERS_ALLOWED), false, gpsObserver);

    }

    /**
     * Removes the key from every map, ignoring case, so a listener added under "gps" is removed by
     * "GPS". Emptied maps stay in the set, and notifyListeners finds nothing in them.
     */
    public synchronized void removeListener(String key) {
        for (Map<String, GpsStateListener> listenerMap : listeners) {
            Iterator<String> ks = listenerMap.keySet().iterator();
            while (ks.hasNext()) {
                String listenerKey = ks.next();
                if (!TextUtils.isEmpty(listenerKey)) {
                    if (listenerKey.equalsIgnoreCase(key)) {
                        ks.remove();
                    }
                }
            }
        }
    }

    /**
     * Fires on any change to the watched setting, not only to GPS, so listeners can receive the
     * same state several times in a row.
     */
    private final ContentObserver gpsObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (locationManager != null) {
                boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                notifyListeners(isGpsEnabled);
            }
        }
    };

    private LocationStateManager() {

    }

    private static class Holder {
        static final LocationStateManager instance = new LocationStateManager();
    }
}
