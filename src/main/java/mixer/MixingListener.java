package mixer;

/**
 * Progress and state of mixing a music file into the microphone.
 */
public interface MixingListener {
    void onPreparing();

    void onPlaying(long positionUs, long durationUs);

    void onPaused();

    void onResumed();

    void onStopped();

    void onCompleted();

    void onError(int errorCode);
}
