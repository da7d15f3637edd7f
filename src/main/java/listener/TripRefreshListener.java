/*
 * Carries no data; the call by itself signals that no trip is in progress.
 */
package listener;

/**
 * 加入页发现用户没有进行中的活动。
 */
public interface TripRefreshListener {

    void onNoTrip();
}
