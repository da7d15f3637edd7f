/*
 * Wraps one AudioTrack in stream mode: init builds it, start, setVolume and write act on it, and
 * release stops, frees and clears it. Each call checks audioTrack for null, so after a failed init
 * or a release the other calls do nothing.
 */
package util;

import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays PCM through an AudioTrack in stream mode; used to let the user hear mixed music.
 */
public class AudioPlayer {

    public AudioTrack audioTrack;

    public boolean init(int sampleRate, int channelConfig, int audioFormat) {
        int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        // getMinBufferSize gives zero or a negative error code for a rate, channel mask or format
        // the device rejects, so no track is built.
        if (minBufferSize <= 0) {
            Logger.error("AudioPlayer", "Invalid buffer size " + minBufferSize);
            return false;
        }
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, audioFormat,
                minBufferSize, AudioTrack.MODE_STREAM);
        // A built track can still fail to initialize; it is released and the field cleared so
        // later calls skip it.
        if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
            Logger.error("AudioPlayer", "AudioTrack was not initialized");
            audioTrack.release();
            audioTrack = null;
            return false;
        }
        return true;
    }

    public void start() {
        if (audioTrack != null) {
            audioTrack.play();
        }
    }

    public void setVolume(float volume) {
        if (audioTrack != null) {
            audioTrack.setVolume(volume);
        }
    }

    public void write(byte[] data, int offset, int size) {
        if (audioTrack != null) {
            audioTrack.write(data, offset, size);
        }
    }

    public void release() {
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
    }
}
