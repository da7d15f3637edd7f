package config;

import cn.com.elnetor.app.itasktour.funbase.TripBean;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory state shared by the screens while the app runs: the trip in hand, a few game flags,
 * and objects handed from one screen to the next under "bundle.*" keys instead of intent extras.
 */
public class AppConfig {

    private static AppConfig instance;

    private final Map<String, Object> bundle = new HashMap<>();

    /** 当前行程 */
    public TripBean currentTrip;
    /** 扫码得到、尚未加入的行程 */
    public TripBean scanTrip;
    /** 1: 已登录或正在登录 */
    public int loginState;
    /** true: 接任务、签到时检查是否在范围内（真实定位游戏） */
    public boolean checkLocationRange = true;
    public boolean isFormal;
    public boolean amILeader;
    public boolean started;
    public boolean tracing;
    public boolean firstTrace = true;
    public boolean fromNotification;

    private AppConfig() {
    }

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public void put(String key, Object value) {
        synchronized (bundle) {
            bundle.put(key, value);
        }
    }

    public void putData(String key, Object value) {
        put(key, value);
    }

    public void putValue(String key, Object value) {
        put(key, value);
    }

    public Object get(String key) {
        synchronized (bundle) {
            return bundle.get(key);
        }
    }

    public Object getValue(String key) {
        return get(key);
    }

    public Object getObject(String key) {
        return get(key);
    }

    /**
     * The trip the user is playing or has joined; the join screen shows it, the game screens
     * start from it.
     */
    public void saveTrip(TripBean trip) {
        currentTrip = trip;
    }

    public void setTrip(TripBean trip) {
        saveTrip(trip);
    }

    public void setMyTrip(TripBean trip) {
        saveTrip(trip);
    }

    public void setCurrentTrip(TripBean trip) {
        saveTrip(trip);
    }

    /**
     * Makes trip the current one for a game about to start.
     */
    public void applyTrip(TripBean trip) {
        saveTrip(trip);
        started = false;
    }

    public TripBean getMyTrip() {
        return currentTrip;
    }

    public TripBean getCurrentTrip() {
        return currentTrip;
    }

    /**
     * Drops the current trip (and the trip handed over under "bundle.trip") when it is the one
     * with this id.
     */
    public void removeTrip(long tripId) {
        if (currentTrip != null && currentTrip.getId() != null && currentTrip.getId() == tripId) {
            currentTrip = null;
        }
        synchronized (bundle) {
            Object handed = bundle.get("bundle.trip");
            if (handed instanceof TripBean && ((TripBean) handed).getId() != null
                    && ((TripBean) handed).getId() == tripId) {
                bundle.remove("bundle.trip");
            }
        }
        if (scanTrip != null && scanTrip.getId() != null && scanTrip.getId() == tripId) {
            scanTrip = null;
        }
    }

    public void removeTrip(TripBean trip) {
        if (trip != null && trip.getId() != null) {
            removeTrip(trip.getId().longValue());
        }
    }

    public void remove(TripBean trip) {
        removeTrip(trip);
    }

    public void clearTrip(TripBean trip) {
        removeTrip(trip);
    }

    /**
     * Forgets everything, as on logout.
     */
    public void release() {
        synchronized (bundle) {
            bundle.clear();
        }
        currentTrip = null;
        scanTrip = null;
        loginState = 0;
        checkLocationRange = true;
        isFormal = false;
        amILeader = false;
        started = false;
        tracing = false;
        firstTrace = true;
        fromNotification = false;
    }
}
