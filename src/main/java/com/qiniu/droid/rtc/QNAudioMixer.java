/*
 * Drives music mixing for one file path and turns the mixing manager's playback callbacks into
 * QNAudioMixerState changes for a listener. Control calls (start, pause, resume, seek, volume,
 * stop) go straight to the manager and each reports an API event with its arguments as JSON.
 * Manager callbacks can arrive on any thread, so each is re-posted to the main looper, and the
 * handle methods update mCurrentMixerState and notify the listener there. Duration is looked up
 * once and cached.
 */
package com.qiniu.droid.rtc;

import android.os.Handler;
import android.os.Looper;

import rtc.audio.mixing.AudioMixingManager;

import com.qiniu.droid.rtc.core.QNRTCNative;
import com.qiniu.droid.rtc.qos.PlatformEvent.EventAPIFired;
import com.qiniu.droid.rtc.qos.PlatformEvent.EventAPIFired.API;
import com.qiniu.droid.rtc.qos.PlatformEvent.PlatformEventType;

import selrolia.SELROLIACore;

import mixer.MixingListener;

import util.JsonHelper;
import util.MediaUtils;

import org.json.JSONObject;

/**
 * Wraps the shared mixing manager from SELROLIACore. Each manager call is skipped when it is null,
 * but the API event is still reported.
 */
@Deprecated
public class QNAudioMixer implements MixingListener {
    public final QNAudioMixerListener mAudioMixerListener;
    public final AudioMixingManager mAudioMixingManager;
    /**
     * Written only by the handle methods on the main thread; volatile so reads from other threads
     * see the latest state. It starts null, so the first handleMixing always counts as a change.
     */
    public volatile QNAudioMixerState mCurrentMixerState;
    public long mDurationUs;
    /**
     * Zero means not yet known; getDuration fills it and returns the cached value after that.
     */
    public boolean mIsGetCurrentPosFired;
    public boolean mIsGetDurationFired;
    public Handler mMainHandler;
    public final String mMusicPath;

    public QNAudioMixer(String musicPath, QNAudioMixerListener listener) {
        this.mMusicPath = musicPath;
        this.mAudioMixerListener = listener;
        // The manager is shared, so this constructor takes over its listener slot; a later
        // QNAudioMixer on the same manager would replace this one.
        this.mAudioMixingManager = SELROLIACore.getAudioMixer();
        this.mMainHandler = new Handler(Looper.getMainLooper());
        if (this.mAudioMixingManager != null) {
            this.mAudioMixingManager.setListener(this);
        }
    }

    public void enableEarMonitor(boolean enable) {
        if (this.mAudioMixingManager != null) {
            this.mAudioMixingManager.setMusicMuted(enable);
        }
    }

    public long getCurrentPosition() {
        // The get-position and get-duration events are reported at most once per instance, since
        // these getters may be polled often.
        if (!this.mIsGetCurrentPosFired) {
            QNRTCNative.reportEvent(PlatformEventType.APIFired, new EventAPIFired(API.AudioMixerGetCurrentPosition));
            this.mIsGetCurrentPosFired = true;
        }
        if (this.mAudioMixingManager != null) {
            return this.mAudioMixingManager.getPosition();
        }
        return 0;
    }

    public long getDuration() {
        if (!this.mIsGetDurationFired) {
            QNRTCNative.reportEvent(PlatformEventType.APIFired, new EventAPIFired(API.AudioMixerGetDuration));
            this.mIsGetDurationFired = true;
        }
        // Once a nonzero duration is cached, neither the manager nor the file is asked again.
        if (this.mDurationUs != 0) {
            return this.mDurationUs;
        }
        // Falls back to reading the file when there is no manager or it reports 0. The file result
        // is scaled by 1000, e.g. 3000 becomes 3000000. If that is also 0, nothing is cached and
        // the lookup repeats on the next call.
        if (this.mAudioMixingManager == null || this.mAudioMixingManager.getDuration() == 0) {
            this.mDurationUs = MediaUtils.getDuration(this.mMusicPath) * 1000L;
        } else {
            this.mDurationUs = this.mAudioMixingManager.getDuration();
        }
        return this.mDurationUs;
    }

    @Override
    public void onCompleted() {
        // Posting keeps listener calls on the main thread, in the same order the manager sent
        // them.
        this.mMainHandler.post(() -> handleCompleted());
    }

    @Override
    public void onError(int errorCode) {
        this.mMainHandler.post(() -> handleError(errorCode));
    }

    @Override
    public void onPaused() {
        this.mMainHandler.post(() -> handlePaused());
    }

    @Override
    public void onPlaying(long positionUs, long durationUs) {
        // Only the position is forwarded; the duration passed here is not stored in mDurationUs.
        this.mMainHandler.post(() -> handleMixing(positionUs));
    }

    /**
     * No state change for preparing or resuming; after resume the state returns to MIXING only
     * through handleMixing, the single place that sets it.
     */
    @Override
    public void onPreparing() {
    }

    @Override
    public void onResumed() {
    }

    @Override
    public void onStopped() {
        this.mMainHandler.post(() -> handleStopped());
    }

    public void pause() {
        if (this.mAudioMixingManager != null) {
            this.mAudioMixingManager.pause();
        }
        QNRTCNative.reportEvent(PlatformEventType.APIFired, new EventAPIFired(API.AudioMixerPause));
    }

    public void resume() {
        if (this.mAudioMixingManager != null) {
            this.mAudioMixingManager.resume();
        }
        QNRTCNative.reportEvent(PlatformEventType.APIFired, new EventAPIFired(API.AudioMixerResume));
    }

    public void seekTo(long timeUs) {
        if (this.mAudioMixingManager != null) {
            this.mAudioMixingManager.seekTo(timeUs);
        }
        JSONObject json = new JSONObject();
        JsonHelper.put(json, "time_us", timeUs);
        QNRTCNative.reportEvent(PlatformEventType.APIFired, new EventAPIFired(API.AudioMixerSeekTo, json.toString()));
    }

    public void setMixingVolume(float microphoneVolume, float musicVolume) {
        if (this.mAudioMixingManager != null) {
            this.mAudioMixingManager.setMixingVolume(microphoneVolume, musicVolume);
        }
        JSONObject json = new JSONObject();
        JsonHelper.put(json, "microphone_volume", microphoneVolume);
        JsonHelper.put(json, "music_volume", musicVolume);
        QNRTCNative.reportEvent(PlatformEventType.APIFired, new EventAPIFired(API.AudioMixerSetMixingVolume, json.toString()));
    }

    public void setPlayingVolume(float volume) {
        if (this.mAudioMixingManager != null) {
            this.mAudioMixingManager.setPlayVolume(volume);
        }
        JSONObject json = new JSONObject();
        JsonHelper.put(json, "volume", volume);
        QNRTCNative.reportEvent(PlatformEventType.APIFired, new EventAPIFired(API.AudioMixerSetPlayingVolume, json.toString()));
    }

    public void start() {
        // One loop is the default play count passed to start(int).
        start(1);
    }

    public void stop() {
        if (this.mAudioMixingManager != null) {
            this.mAudioMixingManager.stopSilently();
        }
        QNRTCNative.reportEvent(PlatformEventType.APIFired, new EventAPIFired(API.AudioMixerStop));
    }

    private void handleCompleted() {
        this.mCurrentMixerState = QNAudioMixerState.COMPLETED;
        if (this.mAudioMixerListener != null) {
            this.mAudioMixerListener.onStateChanged(this.mCurrentMixerState);
        }
    }

    private void handleError(int errorCode) {
        if (this.mAudioMixerListener != null) {
            this.mAudioMixerListener.onError(errorCode);
        }
    }

    private void handleMixing(long positionUs) {
        // onStateChanged(MIXING) fires only on entry into MIXING, e.g. after PAUSED or at first
        // play, while onMixing fires on every progress tick.
        if (this.mCurrentMixerState != QNAudioMixerState.MIXING) {
            this.mCurrentMixerState = QNAudioMixerState.MIXING;
            if (this.mAudioMixerListener != null) {
                this.mAudioMixerListener.onStateChanged(this.mCurrentMixerState);
            }
        }
        if (this.mAudioMixerListener != null) {
            this.mAudioMixerListener.onMixing(positionUs);
        }
    }

    private void handlePaused() {
        this.mCurrentMixerState = QNAudioMixerState.PAUSED;
        if (this.mAudioMixerListener != null) {
            this.mAudioMixerListener.onStateChanged(this.mCurrentMixerState);
        }
    }

    private void handleStopped() {
        this.mCurrentMixerState = QNAudioMixerState.STOPPED;
        if (this.mAudioMixerListener != null) {
            this.mAudioMixerListener.onStateChanged(this.mCurrentMixerState);
        }
    }

    /**
     * loopTimes goes to the manager unchanged and is also logged as loop_times in the reported
     * event.
     */
    public void start(int loopTimes) {
        if (this.mAudioMixingManager != null) {
            this.mAudioMixingManager.startMixing(this.mMusicPath, loopTimes);
        }
        JSONObject json = new JSONObject();
        JsonHelper.put(json, "loop_times", loopTimes);
        QNRTCNative.reportEvent(PlatformEventType.APIFired, new EventAPIFired(API.AudioMixerStart, json.toString()));
    }
}
