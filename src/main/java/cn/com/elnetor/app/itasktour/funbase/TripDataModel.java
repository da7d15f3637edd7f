/*
 * Keeps the current trip and team beans in LiveData inside a ViewModel. Observers read them
 * through the getters, which expose only the read-only LiveData type, and writers go through the
 * setOrUpdate methods. Those methods call setValue when running on the main thread and postValue
 * otherwise. clearData resets both values to null with setValue, so it needs the main thread.
 */
package cn.com.elnetor.app.itasktour.funbase;

import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * @describe 线路相关数据
 */
public class TripDataModel extends ViewModel {

    /**
     * The first bean is set with setValue on the main thread and posted from other threads. Later beans are set directly on the main thread
     * and posted from other threads.
     */
    private final MutableLiveData<TripBean> tripBeanLiveData = new MutableLiveData<>();
    private final MutableLiveData<TeamInfoBean> teamInfoBeanLiveData = new MutableLiveData<>();

    /**
     * setValue throws on a background thread; observers are then notified with null for both
     * beans.
     */
    public void clearData() {
        tripBeanLiveData.setValue(null);
        teamInfoBeanLiveData.setValue(null);
    }

    public LiveData<TeamInfoBean> getTeamInfoBean() {
        return teamInfoBeanLiveData;
    }

    public LiveData<TripBean> getTripBean() {
        return tripBeanLiveData;
    }

    private boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public void setOrUpdateTeamInfoBean(@NonNull TeamInfoBean data) {
        if (teamInfoBeanLiveData.getValue() == null && isMainThread()) {
            teamInfoBeanLiveData.setValue(data);
        } else {
            if (isMainThread()) {
                teamInfoBeanLiveData.setValue(data);
            } else {
                // postValue delivers on the main thread later; if several posts happen before
                // then, observers receive only the last value.
                teamInfoBeanLiveData.postValue(data);
            }
        }
    }

    public void setOrUpdateTripBean(@NonNull TripBean data) {
        if (tripBeanLiveData.getValue() == null && isMainThread()) {
            tripBeanLiveData.setValue(data);
        } else {
            if (isMainThread()) {
                tripBeanLiveData.setValue(data);
            } else {
                tripBeanLiveData.postValue(data);
            }
        }
    }
}
