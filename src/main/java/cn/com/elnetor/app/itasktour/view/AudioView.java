/*
 * Plays one audio clip, from a downloaded file path or a proxy URL, in a row with a play/pause
 * button, a seek bar, elapsed and total times and a waveform. initAudioView must be called first:
 * it builds a MediaPlayer, wires the listeners and starts asynchronous preparation, and the
 * prepared callback then shows the button and total time. Playing starts a progress runnable that
 * reschedules itself, plus a Visualizer that feeds waveform bytes to the WaveView; pausing,
 * completion and detach stop them. Detaching releases the player, and the stored clip fields let a
 * reattached view rebuild it.
 */
package cn.com.elnetor.app.itasktour.view;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.catchone.activity.TraceActivity;
import cn.com.elnetor.app.itasktour.cathchmore.activity.GrabTraceActivity;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.util.FileDownloader;
import cn.com.elnetor.app.itasktour.view.dialog.equipView.WaveView;

import java.io.IOException;

public class AudioView extends RelativeLayout {

    /**
     * Null until initAudioView runs and again after a detach, so the playback methods check it
     * before use.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Decides whether a button tap plays or pauses. Only playAudio sets it true; pause,
     * completion, reset and errors set it false.
     */
    private boolean mAudioPlaying = false;
    private ImageButton audio_btn;
    private ProgressBar loading;
    private SeekBar audio_progress;
    private WaveView mWaveView;
    /**
     * Bound to the current player's audio session, so it is released when the player is replaced
     * and on every pause.
     */
    private Visualizer mVisualizer;
    private TextView tv_start_time, tv_finish_time;
    private View audio_main_layout;
    /**
     * Clip length in ms, taken from the last prepared callback.
     */
    private int mAudioMax;
    //判断音频是否可以播放
    private boolean canAudioPlay = false;
    // The last clip set up, so a view attached again after a detach gets a new player for it.
    private int mTripMode;
    private long mTraceId;
    private String mAudioUrl;

    public boolean getCanAudioPlay() {
        return canAudioPlay;
    }

    public AudioView(Context context) {
        super(context);
        init();
    }

    public AudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AudioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_audio, this);
        audio_main_layout = findViewById(R.id.audio_main_layout);
        mWaveView = (WaveView) findViewById(R.id.audio_wave);
        loading = (ProgressBar) findViewById(R.id.loading);
        audio_btn = (ImageButton) findViewById(R.id.audio_btn);
        audio_progress = (SeekBar) findViewById(R.id.audio_progress);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_finish_time = (TextView) findViewById(R.id.tv_finish_time);
    }

    /**
     * Starts playback only when a player exists and is not already playing. A clip left at its end
     * (position equals duration, as after completion) is first rewound to 0 so start plays it
     * again. On any exception a toast is shown and the button goes back to the play icon.
     */
    private void playAudio() {
        try {
            if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
                audio_btn.setVisibility(View.VISIBLE);
                audio_btn.setImageResource(R.drawable.video_pause_small);
                mWaveView.setVisibility(VISIBLE);
                if (mMediaPlayer.getCurrentPosition() == mMediaPlayer.getDuration()) {
                    mMediaPlayer.seekTo(0);
                }
                mMediaPlayer.start();
                mAudioPlaying = true;
                // Posting on the button runs the first progress update on the UI thread right
                // away; mShowProgress then reschedules itself.
                audio_btn.post(mShowProgress);
                mWaveView.startWave();
                setVisualizer();
            }
        } catch (Exception e) {
            ToastUtil.show(getContext().getString(R.string.play_error_msg));
            audio_btn.setImageResource(R.drawable.video_play_small);
            e.printStackTrace();
            return;
        }
    }

    /**
     * 拖动进度条，跳转到相应的位置
     *
     * @param progress
     * @param seekBar
     */
    private void seekAudioTo(int progress, SeekBar seekBar) {
        if (mMediaPlayer == null) {
            return;
        }
        int duration = mMediaPlayer.getDuration();
        if (duration <= 0) {
            return;
        }
        int seekPosition = (int) ((progress / (seekBar.getMax() * 1.0)) * (duration * 1.0));
        mMediaPlayer.seekTo(seekPosition);
    }

    /**
     * Updates the bar and time, then schedules itself for the next whole second of playback while
     * the player is still playing: at 12345 ms the delay is 1000 - 345 = 655 ms. Once playback
     * pauses or ends, no further run is posted.
     */
    private final Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            int pos = setProgress();
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                audio_progress.postDelayed(mShowProgress, 1000 - (pos % 1000));
            }
        }
    };

    /**
     * Sets the bar to a percentage of the duration, computed in long so that 100 * position cannot
     * overflow int: 30000 of 120000 ms gives 25. The elapsed time text is updated even when the
     * duration is unknown, and the position in ms is returned.
     */
    private int setProgress() {
        if (mMediaPlayer == null) {
            return 0;
        }
        int position = mMediaPlayer.getCurrentPosition();
        int duration = mMediaPlayer.getDuration();
        if (audio_progress != null && duration > 0) {
            long pos = 100L * position / duration;
            audio_progress.setProgress((int) pos);
        }
        String cur_time = StringUtils.formatTime(position);
        tv_start_time.setText(cur_time);
        return position;
    }

    /**
     * Creates the Visualizer at most once per player session and requires mMediaPlayer to be
     * non-null. If construction fails, it shows the record-audio permission message and leaves the
     * field null, so a later call tries again.
     */
    private void setVisualizer() {
        if (mVisualizer == null) {
            try {
                mVisualizer = new Visualizer(mMediaPlayer
                        .getAudioSessionId());
            } catch (Exception e) {
                ToastUtil.show(getContext().getString(R.string.msg_record_audio_permission_not_open));
                return;
            }
        }
        // The capture size can only be changed while the visualizer is disabled, so it is switched
        // off first and back on at the end.
        mVisualizer.setEnabled(false);
        mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);//设置采样精度
        mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            // Flips on each capture, so only every other waveform buffer reaches the WaveView,
            // halving the capture rate set below.
            private boolean reduceData = true;

            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes,
                                              int samplingRate) {
                if (reduceData) {
                    mWaveView.setAudioData(bytes);
                    reduceData = false;
                } else {
                    reduceData = true;
                }
            }

            public void onFftDataCapture(Visualizer visualizer, byte[] bytes,
                                         int samplingRate) {
            }
        }, (Visualizer.getMaxCaptureRate() / 2), true, false);
        mVisualizer.setEnabled(true);
    }

    /**
     * @param audio_url 音频的url
     */
    public void initAudioView(final int tripMode, final long traceId, String audio_url) {
        // An empty URL returns before any state changes, so the previous clip and player stay as
        // they were.
        if (StringUtils.isEmpty(audio_url)) {
            return;
        }
        // Kept so that onAttachedToWindow can rebuild the player with the same arguments after a
        // detach.
        mTripMode = tripMode;
        mTraceId = traceId;
        mAudioUrl = audio_url;
        audio_progress.setMax(100);
        audio_progress.setProgress(0);
        audio_main_layout.setVisibility(VISIBLE);
        //用于实时获取音频的状态
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        } else {
            // The old visualizer belongs to the old player's audio session, so it is released
            // before that player is reset, released and replaced.
            if (mVisualizer != null) {
                mVisualizer.release();
                mVisualizer = null;
            }
            mAudioPlaying = false;
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = new MediaPlayer();
        }
        // Resolves the clip to a local path from the trace id and URL. Both the empty string and
        // the text "null" count as no file; this return leaves the new player unprepared and
        // canAudioPlay unchanged.
        String playPath = FileDownloader.getOtherResourcePath(traceId, audio_url);
        if (playPath.equals("") || playPath.equals("null")) {
            ToastUtil.show(getContext().getString(R.string.invalid_audio));
            return;
        }
        // Runs once prepareAsync finishes: hides the spinner, shows the button with the play icon
        // and the total time, and attaches the visualizer.
        mMediaPlayer.setOnPreparedListener(mp -> {
            loading.setVisibility(GONE);
            audio_btn.setVisibility(VISIBLE);
            audio_progress.setMax(100);
            audio_btn.setImageResource(R.drawable.video_play_small);
            int durationInMs = mMediaPlayer.getDuration();
            mAudioMax = durationInMs;
            String finishTime = StringUtils.formatTime(durationInMs);
            tv_finish_time.setText(finishTime);
            setVisualizer();

        });
        // Leaves the player at its end position, which playAudio detects and rewinds. The
        // visualizer is only disabled here, not released.
        mMediaPlayer.setOnCompletionListener(mp -> {
            if (mVisualizer != null) {
                mVisualizer.setEnabled(false);
            }
            mWaveView.stopWave();
            mAudioPlaying = false;
            audio_btn.removeCallbacks(mShowProgress);
            audio_btn.setImageResource(R.drawable.video_play_small);
        });

        audio_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek. The setProgress calls from the progress loop are
                // ignored, so updating the bar never moves playback.
                if (fromUser) {
                    seekAudioTo(progress, seekBar);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        audio_btn.setOnClickListener(view -> {
            // The flag, not the player's own state, decides whether a tap plays or pauses.
            if (!mAudioPlaying) {
                playAudio();
            } else {
                pauseAudio();
            }
        });
        try {
            Uri uri;
            String url = playPath;
            // Trip modes 2 and 3 stream through the proxy of the matching activity's single
            // instance; any other mode plays the path as is. Only IOException is caught below.
            if (tripMode == 2) {
                url = TraceActivity.getInstance().getProxy().getProxyUrl(playPath);
            } else if (tripMode == 3) {
                url = GrabTraceActivity.getInstance().getProxy().getProxyUrl(playPath);
            }
            uri = Uri.parse(url);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setDataSource(getContext(), uri);
            mMediaPlayer.prepareAsync();
            // Set once preparation has started but before the prepared callback, so it does not
            // confirm that the clip will actually play.
            canAudioPlay = true;
        } catch (IOException e) {
            ToastUtil.show("暂不支持该音频格式");
            e.printStackTrace();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view attached again without a new setup (a list row scrolled back) gets a new player
        // for its clip, since the detach released the old one.
        if (mMediaPlayer == null && mAudioUrl != null) {
            initAudioView(mTripMode, mTraceId, mAudioUrl);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pauses, then releases the player; onAttachedToWindow makes a new one if the view comes
        // back.
        if (mWaveView != null && audio_btn != null) {
            // pauseAudio also releases the visualizer and cancels the progress loop before the
            // player is released.
            pauseAudio();
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Pauses only if playing, but always releases the visualizer, stops the wave and cancels
     * pending progress ticks, so it also clears a visualizer left disabled by completion. Any
     * exception just marks playback as stopped.
     */
    public void pauseAudio() {
        try {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                audio_btn.setImageResource(R.drawable.video_play_small);
                mMediaPlayer.pause();
                mAudioPlaying = false;
            }
            if (mVisualizer != null) {
                mVisualizer.release();
                mVisualizer = null;
            }
            mWaveView.stopWave();
            audio_btn.removeCallbacks(mShowProgress);
        } catch (Exception e) {
            mAudioPlaying = false;
        }
    }

    public void showWave(boolean show) {
        if (mWaveView != null) {
            mWaveView.setVisibility(show ? VISIBLE : GONE);
        }
    }

    /**
     * Runs the same steps as pauseAudio: the player is paused, not stopped or reset, so its
     * position is kept.
     */
    public void stopAudio() {
        try {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                audio_btn.setImageResource(R.drawable.video_play_small);
                mMediaPlayer.pause();
                mAudioPlaying = false;
            }
            if (mVisualizer != null) {
                mVisualizer.release();
                mVisualizer = null;
            }
            mWaveView.stopWave();
            audio_btn.removeCallbacks(mShowProgress);
        } catch (Exception e) {
            mAudioPlaying = false;
        }
    }


}
