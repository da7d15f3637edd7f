/*
 * Throttles repeated clicks per integer id by remembering when each id's last accepted click
 * happened, in an IMLRUMap created with capacity 100 and held by a shared instance. The three
 * isClickable methods differ only in window length and read and write the same map, so an id
 * checked with different windows shares one timestamp.
 */
package com.alibaba.mobileim.utility;

import android.os.SystemClock;

public class IMClickManager {
    //    key是点击事件的id，value是上次点击的时间
    private IMLRUMap<Integer, Long>    laskClickTimeMap;
    /**
     * Double-checked lazy singleton; the public constructor still allows separate instances with
     * their own maps.
     */
    public static  volatile IMClickManager mInstance = null;

    public static IMClickManager getInstance() {
        if (mInstance == null) {
            synchronized (IMClickManager.class) {
                if (mInstance == null) {
                    mInstance = new IMClickManager();
                }
            }
        }

        return mInstance;
    }

    public IMClickManager() {
        laskClickTimeMap = new IMLRUMap<Integer, Long>(100);
    }

    /**
     * 是否可以响应点击事件，1000ms内的重复点击视为无效
     * @param id 唯一id
     * @return true 可以响应, false 不能响应
     */
    public boolean isClickable1s(Integer id) {
        // Only accepted clicks update the timestamp, so the window runs from the last accepted
        // click: clicks at 0, 600 and 1100 ms return true, false, true. elapsedRealtime is
        // monotonic, so wall-clock changes do not affect it.
        boolean result = true;
        Long latestClickTime = laskClickTimeMap.get(id);
        if (latestClickTime == null) {
            laskClickTimeMap.put(id, SystemClock.elapsedRealtime());
        } else {
            if ((SystemClock.elapsedRealtime() - latestClickTime) < 1000) {
                result = false;
            } else {
                laskClickTimeMap.put(id, SystemClock.elapsedRealtime());
            }
        }

        return result;
    }
    
    /**
     * 是否可以响应点击事件，700ms内的重复点击视为无效
     * @param id 唯一id
     * @return true 可以响应, false 不能响应
     */
    public boolean isClickable700ms(Integer id) {
        boolean result = true;
        Long latestClickTime = laskClickTimeMap.get(id);
        if (latestClickTime == null) {
            laskClickTimeMap.put(id, SystemClock.elapsedRealtime());
        } else {
            // The same rule with a 700 ms window; a gap of exactly 700 ms is accepted.
            if ((SystemClock.elapsedRealtime() - latestClickTime) < 700) {
                result = false;
            } else {
                laskClickTimeMap.put(id, SystemClock.elapsedRealtime());
            }
        }

        return result;
    }
    
    /**
     * 是否可以响应点击事件，200ms内的重复点击视为无效
     * @param id 唯一id
     * @return true 可以响应, false 不能响应
     */
    public boolean isClickable200ms(Integer id) {
        boolean result = true;
        Long latestClickTime = laskClickTimeMap.get(id);
        if (latestClickTime == null) {
            laskClickTimeMap.put(id, SystemClock.elapsedRealtime());
        } else {
            if ((SystemClock.elapsedRealtime() - latestClickTime) < 200) {
                result = false;
            } else {
                laskClickTimeMap.put(id, SystemClock.elapsedRealtime());
            }
        }

        return result;
    }
}
