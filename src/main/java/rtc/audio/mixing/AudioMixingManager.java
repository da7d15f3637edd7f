/*
 * Mixes a decoded music file into microphone audio. Control calls (start, pause, resume, stop,
 * release) are posted to one handler thread so they run in order, while mixing happens in
 * onAudioFrameAvailable on the thread that delivers microphone frames. For each frame it pulls
 * decoded buffers from AudioDecoder, resamples them to the microphone format with
 * RTCAudioTransformer, mixes one frame's worth into the microphone buffer in place with
 * RTCAudioMixer, plays audio locally through AudioPlayer and passes the mixed frame to
 * frameListener. The two threads share decoder, native handles and buffers under the instance
 * lock, with volatile flags for cheap checks outside it.
 */
package rtc.audio.mixing;

import rtc.engine.core.media.audio.manager.RTCAudioManager;

import android.media.AudioFormat;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;

import com.qiniu.droid.rtc.QNAudioFormat;
import com.qiniu.droid.rtc.QNAudioFrameListener;
import com.qiniu.droid.rtc.core.QNRTCNative;
import com.qiniu.droid.rtc.qos.PlatformEvent;
import com.qiniu.droid.rtc.renderer.audio.RTCAudioMixer;
import com.qiniu.droid.rtc.renderer.audio.RTCAudioTransformer;

import mixer.AudioMixingBase;
import mixer.MixingListener;

import util.AudioPlayer;
import util.FeatureManager;
import util.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AudioMixingManager extends AudioMixingBase implements QNAudioFrameListener {
    /**
     * Read once when the class loads; when false, startMixing only logs and returns.
     */
    public static final boolean mixAvailable = FeatureManager.getInstance()
            .isAudioMixAvailable();

    /**
     * Drives listener callbacks and the stop and resume checks; the frame callback itself only
     * looks at mixing.
     */
    private enum State {
        INVALID,        // 初始状态，还未调用过合唱接口
        PREPARING,
        PLAYING,
        PAUSED,
        RESUMED,
        STOPPED,
        ERROR           // 调用合唱接口时发生错误，例如 IO 问题等
    }

    /**
     * While false, onAudioFrameAvailable returns early and microphone frames pass through
     * unchanged; set true at the end of a successful prepare and by resume.
     */
    public volatile boolean mixing = false;
    /**
     * Set when the decoder runs out with no loops left; the frame callback then posts stop(true).
     */
    public volatile boolean decodeEnded = false;
    public volatile boolean musicMuted = false;
    public volatile float micVolume = 1;
    public volatile float playVolume = 1;
    public volatile float musicVolume = 1;
    /**
     * Local playback volume while music is muted, when the player plays the mixed frame instead of
     * the music alone.
     */
    public volatile float duckVolume = 1;

    public AudioDecoder decoder;
    public QNAudioFormat format;
    /**
     * Bytes per second of the microphone format and, next, of the decoded format, both using the
     * microphone's bit width; their ratio converts byte counts across the resampler.
     */
    public int recordFrameSize;
    public int decodeFrameSize;
    /**
     * Resampled music not yet mixed: position marks the start of unread data, limit its end, and
     * new output is appended at limit.
     */
    public ByteBuffer resampledBuffer;
    /**
     * Reused copy of the current decoded buffer, reallocated only when a larger one arrives.
     */
    public ByteBuffer decodedBuffer;
    public AudioPlayer audioPlayer;
    public RTCAudioMixer mixer;
    public RTCAudioTransformer transformer;
    public long mixerHandle = 0;
    public long transformerHandle = 0;
    public QNAudioFrameListener frameListener;
    public RTCAudioManager audioManager;
    public MixingListener listener;
    public Handler handler;

    /**
     * Number of plays requested, -1 for endless; retryCount counts the ends of stream seen so far.
     */
    public int loopCount = 0;
    public int retryCount = 0;
    private State state = State.INVALID;

    public AudioMixingManager(QNAudioFormat recordAudioFormat, RTCAudioManager audioManager) {
        this.format = recordAudioFormat;
        this.audioManager = audioManager;
        // Every posted task runs one at a time on this thread, which is what orders a stop before
        // the following prepare.
        HandlerThread handlerThread = new HandlerThread("RTCAudioMixingManager");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    private void prepareSource(int loopCount, String path) {
        // Registering first starts frame callbacks, but they return at the mixing check until the
        // end of this method.
        attachToManager();
        synchronized (this) {
            this.loopCount = loopCount;
            decodeEnded = false;
            state = State.PREPARING;
            if (listener != null) {
                listener.onPreparing();
            }

            //prepare decoder
            if (decoder == null) {
                decoder = new AudioDecoder();
                if (listener != null) {
                    decoder.setListener(listener);
                }
            }


            if (mixer == null) {
                mixer = new RTCAudioMixer();
            }

            mixerHandle = mixer.init(2048);

            try {
                // prepare decoder
                if (!decoder.openSource(path)) {
                    mixing = false;
                    state = State.ERROR;
                    return;
                }
                MediaFormat decodedFmt = decoder.getFormat();
                if (transformer == null) {
                    transformer = new RTCAudioTransformer();
                }

                if (decodedFmt != null) {
                    // With a decoded 44100 Hz stereo stream and a 16-bit microphone,
                    // decodeFrameSize is 44100 * 2 * 2 = 176,400; a 48000 Hz mono microphone gives
                    // recordFrameSize 96,000.
                    int recordSampleRate = format.getSampleRate();
                    int recordChannelCount = format.getChannels();
                    int decodeSampleRate = decodedFmt.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    int decodeChannelCount = decodedFmt.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    int recordBitWidth = format.getBitsPerSample();
                    decodeFrameSize =
                            decodeSampleRate * decodeChannelCount * (recordBitWidth / 8);
                    recordFrameSize =
                            recordSampleRate * recordChannelCount * (recordBitWidth / 8);
                    transformerHandle = transformer.init(decodeSampleRate, decodeChannelCount, recordBitWidth,
                            recordSampleRate, recordChannelCount, recordBitWidth);
                    Logger.debug("RTCAudioMixingManager", "decodeSampleRate: " + decodeSampleRate
                            + " decodeChannelCount: " + decodeChannelCount
                            + " recordSampleRate: " + recordSampleRate
                            + " recordChannelCount: " + recordChannelCount);
                    // Local playback uses the microphone's rate and channels because it plays
                    // resampled or mixed data.
                    audioPlayer = new AudioPlayer();
                    if (audioPlayer.init(recordSampleRate,
                            recordChannelCount == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO,
                            AudioFormat.ENCODING_PCM_16BIT)) {
                        audioPlayer.start();
                        if (musicMuted) {
                            audioPlayer.setVolume(duckVolume);
                        } else {
                            audioPlayer.setVolume(playVolume);
                        }
                    }
                }
                // -1 from the transformer means resampling cannot be set up, so mixing does not
                // start.
                if (transformerHandle == -1) {
                    mixing = false;
                    state = State.ERROR;
                    if (listener != null) {
                        listener.onError(22001);
                    }
                    QNRTCNative.reportSdkError(
                            new PlatformEvent.EventSDKError(22001,
                                    "Resampler init failed"));
                    return;
                }

                // Largest decoded buffer in microphone-format bytes: 4096 decoded bytes with the
                // sizes above gives 4096 / 176,400 * 96,000 ≈ 2229. Capacity is twice the smallest
                // multiple of that size reaching 2048, so 2229 gives 4458 and 1000 gives 1000 * 3
                // * 2 = 6000.
                int bufferSize = convertFrameSize(decoder.getMaxOutputSize());
                resampledBuffer =
                        ByteBuffer.allocateDirect(bufferSize * (int) Math.ceil(2048.0 / (double) bufferSize) * 2);
                // Limit 0 marks the buffer empty before the first frame.
                resampledBuffer.limit(0);
                Logger.verbose("RTCAudioMixingManager", "ResampledFrames cap:" + resampledBuffer.capacity());
                mixing = true;
            } catch (IOException e) {
                Logger.error("RTCAudioMixingManager", "io exception when set file path.");
                state = State.ERROR;
                if (listener != null) {
                    listener.onError(22003);
                }
                QNRTCNative.reportSdkError(
                        new PlatformEvent.EventSDKError(22003,
                                "IO exception when set file path"));
                mixing = false;
            }
        }
    }

    /**
     * Scales a byte length at the decoded rate and channels to the matching length after
     * resampling, truncated to int; relies on the sizes set in prepareSource.
     */
    public final int convertFrameSize(int samples) {
        return (int) (((double) samples / (double) decodeFrameSize) * recordFrameSize);
    }

    @Override
    public long getPosition() {
        if (decoder != null) {
            return decoder.getPosition();
        }
        return 0;
    }

    @Override
    public long getDuration() {
        if (decoder != null) {
            return decoder.getDurationUs();
        }
        return 0;
    }

    @Override
    public void attachToManager() {
        // Subscribes this object so onAudioFrameAvailable is called for each captured microphone
        // frame.
        audioManager.addMicrophoneListener(this);
    }

    public void detachFromManager() {
        audioManager.removeMicrophoneListener(this);
    }

    @Override
    public void setListener(MixingListener listener) {
        this.listener = listener;
        if (decoder != null) {
            decoder.setListener(listener);
        }
    }

    @Override
    public void pause() {
        // Posted so it runs after any start or stop already queued.
        handler.post(this::pauseInternal);
    }

    @Override
    public void resume() {
        handler.post(this::resumeInternal);
    }

    @Override
    public void setPlayVolume(float volume) {
        // Out-of-range values are logged and ignored; the player's volume changes only while
        // unmuted, since muted playback uses duckVolume.
        if (volume < 0.0f || volume > 1.0f) {
            Logger.error("RTCAudioMixingManager", "Invalid playing volume : " + volume);
            return;
        }
        playVolume = volume;
        if (!musicMuted) {
            if (audioPlayer != null) {
                audioPlayer.setVolume(playVolume);
            }
        }
    }

    @Override
    public void setMixingVolume(float micVolume, float musicVolume) {
        // Each volume is checked on its own, so a valid one is kept even when the other is
        // rejected.
        if (micVolume < 0.0f || micVolume > 1.0f) {
            Logger.error("RTCAudioMixingManager", "Invalid microphone mixing volume : " + micVolume);
        } else {
            this.micVolume = micVolume;
        }

        if (musicVolume < 0.0f || musicVolume > 1.0f) {
            Logger.error("RTCAudioMixingManager", "Invalid music mixing volume : " + musicVolume);
        } else {
            this.musicVolume = musicVolume;
        }
    }

    @Override
    public void seekTo(long position) {
        // Called directly, not through the handler; the decoder moves its extractor and the next
        // read continues from there.
        if (decoder != null) {
            decoder.seekTo(position);
        }
    }

    @Override
    public void setMusicMuted(boolean isMuted) {
        this.musicMuted = isMuted;
        if (musicMuted && audioPlayer != null) {
            audioPlayer.setVolume(duckVolume);
            return;
        }
        if (!musicMuted && audioPlayer != null) {
            audioPlayer.setVolume(playVolume);
        }
    }

    private void pauseInternal() {
        synchronized (this) {
            // Clearing mixing makes frame callbacks return early, so the microphone goes out
            // without music while the decoder keeps its position.
            if (!mixing) {
                Logger.warn("RTCAudioMixingManager", "Audio mixing is not started!");
                return;
            }
            mixing = false;
            state = State.PAUSED;
            if (listener != null) {
                listener.onPaused();
            }
        }
    }

    private void resumeInternal() {
        synchronized (this) {
            // Only a paused session resumes; the next frame continues reading where the decoder
            // stopped.
            if (state != State.PAUSED) {
                Logger.warn("RTCAudioMixingManager", "Audio mixing is not paused!");
                return;
            }
            mixing = true;
            state = State.RESUMED;
            if (listener != null) {
                listener.onResumed();
            }
        }
    }

    @Override
    public void startMixing(String path, int loopCount) {
        if (!mixAvailable) {
            Logger.error("RTCAudioMixingManager", "audio mix module is not available !!!");
            return;
        }
        // Both tasks go to the same handler, so the previous session's stopInternal(false)
        // finishes before prepareSource opens the new file.
        stopSilently();
        handler.post(() -> prepareSource(loopCount, path));
    }

    @Override
    public void stop(boolean quit) {
        handler.post(() -> stopInternal(quit));
    }

    public void stopSilently() {
        stop(false);
    }

    @Override
    public void release() {
        handler.post(this::quitThread);
    }

    private void quitThread() {
        // Runs as a posted task, so tasks queued earlier finish first; Looper.quit then drops
        // anything posted after it.
        handler.getLooper().quit();
        handler = null;
    }

    private void stopInternal(boolean quit) {
        // Makes repeated stops a no-op, including the stop(true) a frame callback may post after a
        // stop already ran.
        if (state == State.STOPPED) {
            return;
        }
        if (decoder != null) {
            // Set before taking the lock: the frame callback holds this lock while it may be
            // looping in readOutputBuffer, and the flag makes that read return so the lock is
            // freed.
            decoder.requestStop();
        }
        // Unsubscribes before teardown so no new frames arrive for the objects being freed.
        detachFromManager();
        synchronized (this) {
            if (decoder != null) {
                decoder.close();
                decoder = null;
            }

            if (transformer != null) {
                transformer.destroy(transformerHandle);
                transformer = null;
            }

            if (mixer != null) {
                mixer.destroy(mixerHandle);
                mixer = null;
            }

            if (resampledBuffer != null) {
                resampledBuffer.clear();
                resampledBuffer = null;
            }
            if (decodedBuffer != null) {
                decodedBuffer.clear();
                decodedBuffer = null;
            }

            if (audioPlayer != null) {
                audioPlayer.release();
                audioPlayer = null;
            }

            retryCount = 0;
            loopCount = 0;
            mixing = false;
            // onCompleted for the stop posted at end of decoding, onStopped for the others, and
            // nothing when no session ran, as with the stopSilently issued by the first
            // startMixing.
            if (listener != null && state != State.INVALID && state != State.STOPPED) {
                if (quit) {
                    listener.onCompleted();
                } else {
                    listener.onStopped();
                }
            }
            state = State.STOPPED;
        }
    }

    @Override
    public void onAudioFrameAvailable(ByteBuffer byteBuffer, int bufferSize, int sampleRate, int channels, int sampleSizeInBits) {
        // Unlocked checks skip the lock cheaply when idle; they are repeated under the lock
        // because stopInternal may clear these fields in between.
        if (decoder == null) {
            return;
        }

        if (mixer == null) {
            return;
        }

        if (transformer == null) {
            return;
        }

        if (!mixing) {
            return;
        }

        synchronized (this) {
            if (decoder == null) {
                return;
            }

            if (mixer == null) {
                return;
            }

            if (transformer == null) {
                return;
            }

            if (!mixing) {
                return;
            }
            // Decodes until at least one microphone frame's worth, bufferSize bytes, of resampled
            // music is buffered.
            while (resampledBuffer.remaining() < bufferSize) {
                ByteBuffer buffer;
                if (decoder != null) {
                    buffer = decoder.readOutputBuffer();
                } else {
                    return;
                }
                // With loopCount 2, the first end makes retryCount 1, below 2, so the decoder
                // seeks to 0 and the file plays again; the second end makes it 2 and mixing ends.
                // loopCount 0 or 1 plays once and -1 repeats endlessly. The read after seekTo
                // flushes the codec because its end-of-stream flag is still set.
                if (buffer == null) {
                    retryCount++;
                    if (retryCount < loopCount || loopCount == -1) {
                        decoder.seekTo(0);
                        buffer = decoder.readOutputBuffer();
                    }
                }
                int resamplerOutBufferLen = 0;
                if (buffer != null) {
                    state = State.PLAYING;
                    int inFrameSize = buffer.remaining();

                    // 拷贝解码出的帧到 decodedBuffer
                    if (decodedBuffer == null || decodedBuffer.capacity() < inFrameSize) {
                        decodedBuffer = ByteBuffer.allocateDirect(inFrameSize);
                    } else {
                        decodedBuffer.clear();
                    }
                    decodedBuffer.put(buffer);
                    decodedBuffer.flip();

                    // resample decodedBuffer => resampledBuffer
                    resamplerOutBufferLen = transformer.resample(transformerHandle, decodedBuffer, decodedBuffer.position(),
                            inFrameSize, resampledBuffer, resampledBuffer.limit());
                    // Unmuted, only the resampled music is played locally; the decoded buffer goes
                    // back to the codec afterwards, its data already copied.
                    if (!musicMuted && audioPlayer != null) {
                        audioPlayer.write(resampledBuffer.array(),
                                resampledBuffer.limit(), resamplerOutBufferLen);
                    }

                    decoder.releaseOutput();
                } else {
                    // With no music left, the limit is pushed out so exactly bufferSize bytes are
                    // available and the loop ends; this frame is still mixed once before the stop.
                    decodeEnded = true;
                    resamplerOutBufferLen = bufferSize - resampledBuffer.limit();
                }
                resampledBuffer.limit(resampledBuffer.limit() + resamplerOutBufferLen);
            }

            if (mixer != null) {
                // Mixes microphone audio at micVolume with bufferSize bytes of music at
                // musicVolume as 16-bit samples, writing the result back into the microphone
                // buffer.
                mixer.mix(mixerHandle, byteBuffer, byteBuffer.position(), micVolume, resampledBuffer,
                        resampledBuffer.position(), musicVolume, byteBuffer, byteBuffer.position(),
                        16, bufferSize);
                // Moves the unused tail to the front: with 4458 bytes buffered and bufferSize
                // 1920, the 2538 bytes after the first 1920 go to offset 0 and the limit becomes
                // 2538 after flip.
                int leftResampledBufferDataLen = resampledBuffer.remaining() - bufferSize;
                resampledBuffer.clear();
                if (leftResampledBufferDataLen > 0) {
                    resampledBuffer.put(resampledBuffer.array(), resampledBuffer.arrayOffset() +
                            resampledBuffer.position() + bufferSize, leftResampledBufferDataLen);
                }
                resampledBuffer.flip();

                // frameListener receives the frame after mixing.
                if (frameListener != null) {
                    frameListener.onAudioFrameAvailable(byteBuffer, bufferSize, sampleRate, channels,
                            sampleSizeInBits);
                }
            }

            // Muted, local playback switches to the mixed frame, so voice and music are heard
            // together at duckVolume.
            if (musicMuted && audioPlayer != null) {
                // 伴奏静音时，播放混音后的帧
                audioPlayer.write(byteBuffer.array(), byteBuffer.arrayOffset() + byteBuffer.position(),
                        bufferSize);
            }

            // Posts the final stop; it runs on the handler thread after this lock is released and
            // reports onCompleted.
            if (decodeEnded) {
                stop(true);
            }
        }
    }

}
