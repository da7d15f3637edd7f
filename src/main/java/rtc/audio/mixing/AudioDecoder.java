/*
 * Decodes the audio track of a media file to PCM with MediaExtractor and MediaCodec. openSource
 * picks the first audio track, creates and starts a decoder and works out the duration.
 * readOutputBuffer then feeds compressed samples and returns one decoded buffer at a time, which
 * the caller hands back with releaseOutput before reading again. seekTo moves the extractor, and
 * the end-of-stream flag left by a read makes the next read flush the codec, which is how playback
 * loops. requestStop may come from another thread and ends a read in progress, while close frees
 * both native objects.
 */
package rtc.audio.mixing;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import com.qiniu.droid.rtc.core.QNRTCNative;
import com.qiniu.droid.rtc.qos.PlatformEvent;

import mixer.MixingListener;

import util.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Holds one extractor and codec pair; readOutputBuffer and close share the instance lock, so a
 * close cannot free the codec in the middle of a read.
 */
public class AudioDecoder {

    /**
     * Written by requestStop from another thread and polled by the read loop on each pass;
     * volatile so the write is seen without the lock.
     */
    public volatile boolean inputEnded;
    /**
     * Set once the end of stream is queued; the next read (a loop after seekTo) flushes the codec.
     */
    public boolean inputEos;
    public MediaExtractor extractor;
    public MediaFormat format;
    public MediaCodec codec;
    /**
     * Codec slot of the buffer last returned by readOutputBuffer, which releaseOutput hands back.
     */
    public int outputIndex;
    public ByteBuffer outputBuffer;
    /**
     * Track length in microseconds; stays 0 when neither the track format nor the file metadata
     * gives one.
     */
    public long durationUs = 0;
    /**
     * Sample time last reported through onPlaying, used to keep progress reports to about one per
     * second.
     */
    public long lastPosition = 0;
    public MixingListener listener;

    /**
     * Return a filled buffer positioned on the decoded data
     *
     * @return null at the end of the stream or when a stop was requested
     * <br/>
     * must be released with a call to releaseOutput()
     * after you get the returned object
     */
    public synchronized ByteBuffer readOutputBuffer() {
        // Returns null before openSource or after close.
        if (codec == null) {
            return null;
        }
        // Flushing drops input and output still queued from before the end of stream, so decoding
        // restarts at the extractor's new position.
        if (inputEos) {
            codec.flush();
            inputEos = false;
        }
        // Each pass queues at most one input sample and polls once for output, each with a 10 ms
        // timeout; informational codes just loop again, so a call ends only with decoded data,
        // null at end of stream, or null after requestStop.
        while (!inputEnded) {
            // Once end of stream is queued no more input is taken; index -1 sends the pass
            // straight to draining output.
            int index = inputEos ? -1 : codec.dequeueInputBuffer(10000);
            if (index >= 0) {
                ByteBuffer inputBuffer = codec.getInputBuffers()[index];
                // Reads one compressed sample into the codec's input at offset 0; the size is
                // negative when the extractor has no samples left.
                int sampleSize = extractor.readSampleData(inputBuffer, 0);
                // Queues an empty input flagged as end of stream, then drains the output until the
                // codec's end of stream, where null is returned, which the manager treats as end of
                // file. The listener is told the position equals the duration.
                if (sampleSize < 0) {
                    //no more samples are available
                    Logger.debug("RTCAudioDecoder", "no more samples are available, last "+lastPosition
                            + " dura " + durationUs);
                    if (listener != null) {
                        listener.onPlaying(durationUs, durationUs);
                    }
                    codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    inputEos = true;
                } else {
                    long pos = extractor.getSampleTime();
                    // Reports progress when the sample time is more than 1,000,000 µs away from
                    // the last report in either direction, or nothing was reported yet; with
                    // lastPosition 2,000,000, a sample at 2,900,000 is not reported but one at
                    // 3,100,000 is, and a jump back to 0 after a seek is too.
                    if(listener != null &&
                            (Math.abs(pos-lastPosition) > 1000000 || lastPosition == 0)) {
                        listener.onPlaying(pos, durationUs);
                        lastPosition = pos;
                    }
                    // The extractor's sample time becomes the presentation time; advance then
                    // moves to the next sample for the following pass.
                    codec.queueInputBuffer(
                            index,
                            0,
                            sampleSize,
                            pos,
                            0);
                    extractor.advance();
                }
            } else {
                // No input slot freed in time; output is still polled below so a full codec can
                // drain.
                Logger.debug("RTCAudioDecoder", "wait for available input buffer timeout!!!");
            }

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

            int outIndex = codec.dequeueOutputBuffer(info, 10000);
            switch (outIndex) {
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    Logger.debug("RTCAudioDecoder", "output buffers changed");
                    break;
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    Logger.debug("RTCAudioDecoder", "output format changed");
                    break;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                    Logger.debug("RTCAudioDecoder", "info try again later");
                    break;
                default:
                    // A zero-length buffer carrying the end-of-stream flag holds no audio, so it
                    // is handed back at once and null tells the caller the stream ended.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0 && info.size == 0) {
                        codec.releaseOutputBuffer(outIndex, false);
                        return null;
                    }
                    // Position and limit frame exactly the info.size valid bytes; the index is
                    // kept for releaseOutput.
                    outputBuffer = codec.getOutputBuffers()[outIndex];
                    outputBuffer.position(info.offset);
                    outputBuffer.limit(info.offset + info.size);
                    outputIndex = outIndex;
                    return outputBuffer;
            }
        }
        // Reached only after requestStop has set inputEnded.
        Logger.debug("RTCAudioDecoder", "Stop requested");
        return null;
    }

    /**
     * Moves to the nearest sync sample at or before position (µs); decoding continues from there
     * on the next read. With no source open, error 22005 goes to the listener and the SDK error
     * report instead.
     */
    public void seekTo(long position) {
        if(extractor == null) {
            if (listener != null) {
                listener.onError(22005);
            }
            QNRTCNative.reportSdkError(new PlatformEvent.EventSDKError(22005,
                    "Audio mixing seek failed"));
        } else {
            extractor.seekTo(position, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        }
    }

    public void setListener(MixingListener listener) {
        this.listener = listener;
    }

    /**
     * @return true if valid audio is set as source
     */
    public boolean openSource(String path) throws IOException {
        // A new extractor is made on each call; setDataSource throws IOException for an unreadable
        // path, which reaches the caller.
        extractor = new MediaExtractor();
        extractor.setDataSource(path);
        int tracks = extractor.getTrackCount();
        Logger.debug("RTCAudioDecoder", "track count : " + tracks);
        // Takes the first track whose MIME type begins with "audio" and stops looking, so later
        // audio tracks are ignored.
        for (int index = 0; index < tracks; ++index) {
            MediaFormat format = extractor.getTrackFormat(index);
            String mime = format.getString(MediaFormat.KEY_MIME);
            Logger.debug("RTCAudioDecoder", "track : " + index + " type : " + mime);
            if (mime.startsWith("audio")) {
                Logger.debug("RTCAudioDecoder", "selected track : " + index);
                extractor.selectTrack(index);
                this.format = format;
                break;
            }
        }

        if (this.format == null) {
            if (listener != null) {
                listener.onError(22002);
            }
            QNRTCNative.reportSdkError(
                    new PlatformEvent.EventSDKError(22002,
                            "MediaExtractor can not find valid audio track"));
            Logger.error("RTCAudioDecoder", "cannot find audio track in " + path);
            return false;
        }
        String mime = null;
        int sampleRate = -1;
        int channels = -1;
        if (format.containsKey(MediaFormat.KEY_MIME)) {
            mime = format.getString(MediaFormat.KEY_MIME);
        }
        if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
            sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        }
        if (format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
            channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        }
        // The track format is the first source of the duration, in microseconds.
        if (format.containsKey("durationUs")) {
            durationUs = format.getLong("durationUs");
        }

        Logger.debug("RTCAudioDecoder", "mime:" + mime
                + " sampleRate:" + sampleRate
                + " channels:" + channels
                + " durationUs: " + durationUs);

        try {
            // Configured from the selected track with no surface or crypto and started here, so
            // reads can follow a true return directly; any failure reports 22004 and returns
            // false.
            codec = MediaCodec.createDecoderByType(mime);
            codec.configure(this.format, null, null, 0);
            // start decoder!!!
            codec.start();
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(22004);
            }
            QNRTCNative.reportSdkError(
                    new PlatformEvent.EventSDKError(22004,
                            "Create audio mixing decoder failed"));
            e.printStackTrace();
            return false;
        }
        try {
            // Fallback only for paths not starting with "http": the retriever's duration is in
            // milliseconds, so "183500" becomes 183,500,000 µs. Any exception here, such as a
            // missing or non-numeric value, is swallowed and durationUs stays 0.
            if (durationUs == 0 && !path.startsWith("http") && !path.startsWith("https")) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(path);
                    durationUs = Long.parseLong(
                            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                            * 1000;
                    Logger.debug("RTCAudioDecoder", "get file durationUs: " + durationUs);
                } finally {
                    retriever.release();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These changes come after the codec was configured, so they only alter what getFormat
        // returns, which the mixing manager reads as the decoded rate and channel count. Profile 5
        // doubles the sample rate; profile 29 doubles rate and channels, so 22050 Hz mono becomes
        // 44100 Hz stereo.
        if (format.containsKey("aac-profile")) {
            int profile = format.getInteger("aac-profile");
            Logger.debug("RTCAudioDecoder", "AAC profile " + profile);
            if (profile == 5) {
                format.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate * 2);
            }
            if (profile == 29) {
                format.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate * 2);
                format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channels * 2);
            }
        }
        return true;
    }

    /**
     * don't call other methods after close
     */
    public synchronized void close() {
        // Fields are nulled so later reads return null at the codec check; being synchronized,
        // this waits for a read in progress, so requestStop should come first.
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
        if (codec != null) {
            codec.stop();
            codec.release();
            codec = null;
        }
        format = null;
    }

    public long getDurationUs() {
        return durationUs;
    }

    public MediaFormat getFormat() {
        return format;
    }

    /**
     * Sample time of the extractor's current sample in microseconds, the next one to be fed to the
     * codec, so it runs ahead of the decoded output; 0 when no source is open.
     */
    public long getPosition() {
        if (extractor != null) {
            return extractor.getSampleTime();
        } else {
            return 0;
        }
    }

    /**
     * Largest capacity among the decoder's output buffers
     *
     * @return 0 if no decoder is open
     */
    public int getMaxOutputSize() {
        // get all output buffer lengths, return max
        int maxLen = 0;
        // Logs each buffer's position, limit and capacity and keeps the largest capacity; the
        // manager uses it to size its resampling buffer.
        if (codec != null) {
            ByteBuffer[] outBuffers = codec.getOutputBuffers();
            maxLen = 0;
            for (int i = 0; i < outBuffers.length; ++i) {
                int cap = outBuffers[i].capacity();
                Logger.verbose("RTCAudioDecoder", "output buffer " + i + " position:"
                        + outBuffers[i].position() + " limit:" + outBuffers[i].limit()
                        + " capacity:" + cap);
                if (cap > maxLen) {
                    maxLen = cap;
                }
            }
        }
        Logger.debug("RTCAudioDecoder","max output buffer size " + maxLen);
        return maxLen;
    }

    /**
     * Release the buffer returned by
     * the readOutputBuffer() function
     * calling readOutputBuffer() again will return a new object
     */
    public void releaseOutput() {
        // clear resets position and limit of the buffer object; releaseOutputBuffer with render
        // false returns the slot at outputIndex to the codec so it can be filled again.
        if (outputBuffer != null) {
            outputBuffer.clear();
        }
        if (codec != null) {
            codec.releaseOutputBuffer(outputIndex, false);
        }
    }

    /**
     * Only sets a flag, so it needs no lock; a read in progress sees it at the top of its next
     * pass, within about two 10 ms timeouts.
     */
    public void requestStop() {
        inputEnded = true;
    }

}
