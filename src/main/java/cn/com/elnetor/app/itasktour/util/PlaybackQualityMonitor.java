/*
 * Classifies an ExoPlayer's playback as good, weak or buffering from how much media is loaded
 * ahead, and reports that with the bandwidth meter's speed estimate. start cancels any earlier
 * run, then sets up a repeating poll on the main thread and a player listener that reports
 * buffering the moment it begins. Both stay silent until enableTask sets active after the initial
 * delay. stop removes the poll, the pending enable and the listener, so start can be called again
 * without doubling callbacks.
 */
package cn.com.elnetor.app.itasktour.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public class PlaybackQualityMonitor {
    public interface BandwidthListener {
        void onQualityChanged(NetworkQuality quality, long speedKbps, long bufferDurationMs);
    }

    public enum NetworkQuality {
        GOOD,   // 良好网络
        WEAK,   // 微弱状态
        BUFFERING // 缓冲状态
    }

    private final SimpleExoPlayer player;
    private final DefaultBandwidthMeter bandwidthMeter;
    private BandwidthListener listener;

    // 阈值配置（单位：毫秒）
    private long weakThreshold = 1000; // 1秒以下为弱网

    // 状态控制
    private final Handler handler = new Handler(Looper.getMainLooper());;
    private Runnable pollTask;
    private final Runnable enableTask = this::enable;
    private Player.Listener playerListener;
    private boolean active = false;

    public PlaybackQualityMonitor(Context context, SimpleExoPlayer player) {
        this.player = player;
        DefaultBandwidthMeter.Builder builder = new DefaultBandwidthMeter.Builder(context);
        bandwidthMeter = builder.build();

    }

    private void enable() {
        active = true;
    }

    private long getBufferDuration() {
        // Milliseconds of media loaded ahead of the playhead; the poll clamps the result at zero
        // before using it.
        return player.getBufferedPosition() - player.getCurrentPosition();
    }

    private long getBitrateKbps() {
        long bitrate = bandwidthMeter.getBitrateEstimate();
        // Bits per second divided by 1024, e.g. an estimate of 2,048,000 gives 2000; an estimate
        // of zero or less reports 0.
        return bitrate > 0 ? bitrate / 1024 : 0; // 转换为Kbps
    }

    public void setListener(BandwidthListener listener) {
        this.listener = listener;
    }

    /**
     * 开始监控
     * @param intervalMs 检查间隔（毫秒）
     * @param initialDelay 初始延迟（毫秒）
     */
    public void start(final long intervalMs, long initialDelay) {
        stop();
        // Nothing is reported during the first initialDelay milliseconds, until enableTask runs.
        active = false;
        handler.postDelayed(enableTask, initialDelay);

        // 监听状态变化
        playerListener = new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                if (active && listener != null && playbackState == Player.STATE_BUFFERING ) {
                    // Rechecks the player's current state so nothing is reported once it has
                    // already moved to idle or ended.
                    if(player.getPlaybackState() != Player.STATE_IDLE && player.getPlaybackState() != Player.STATE_ENDED) {
                        listener.onQualityChanged(NetworkQuality.BUFFERING, getBitrateKbps(), getBufferDuration());
                    }

                }
            }
        };
        player.addListener(playerListener);

        pollTask = new Runnable() {

            @Override
            public void run() {
                int state = player.getPlaybackState();
                // While inactive, idle or ended, the task only reschedules itself, so polling goes
                // on without reporting.
                if (!active || state == ExoPlayer.STATE_IDLE || state == ExoPlayer.STATE_ENDED) {
                    handler.postDelayed(this, intervalMs);
                    return;
                }

                long speed = getBitrateKbps();
                long bufferMs = Math.max(getBufferDuration(), 0);

                NetworkQuality quality;

                // The buffering state wins over buffer length. Otherwise 800 ms ahead is below the
                // 1000 ms threshold and reports WEAK, while 1500 ms reports GOOD.
                if (state == ExoPlayer.STATE_BUFFERING) {
                    quality = NetworkQuality.BUFFERING;
                } else if (bufferMs < weakThreshold) {
                    quality = NetworkQuality.WEAK;
                } else {
                    quality = NetworkQuality.GOOD;
                }

                if(listener != null) {
                    listener.onQualityChanged(quality, speed, bufferMs);
                }

                handler.postDelayed(this, intervalMs);
            }
        };

        // The first poll runs on the next loop turn but reports nothing until active is set.
        handler.post(pollTask);
    }

    /**
     * 停止监控
     */
    public void stop() {
        if (pollTask != null) {
            handler.removeCallbacks(pollTask);
        }
        handler.removeCallbacks(enableTask);
        if (playerListener != null) {
            player.removeListener(playerListener);
            playerListener = null;
        }
        active = false;
    }
}
