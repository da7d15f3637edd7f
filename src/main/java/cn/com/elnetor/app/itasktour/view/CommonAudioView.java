/*
 * Plays one audio clip inside an inflated, skinned layout that has a play button, a seek bar and
 * elapsed and total time labels. initAudioView applies skin images and text styles, then builds a
 * fresh MediaPlayer. It looks up the cached file path, routes it through the activity's proxy URL
 * and prepares the player asynchronously, and the prepared callback fills in the total time.
 * Playing posts mShowProgress, which refreshes the bar and the elapsed time about once a second
 * while the player runs; pausing and completion remove that callback. All handlers share the one
 * player, which detach releases and attach rebuilds from the saved trip id and URL.
 */
package cn.com.elnetor.app.itasktour.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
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
import cn.com.elnetor.app.itasktour.event.GameNewActivity;
import cn.com.elnetor.app.itasktour.funbase.SkinBean;
import cn.com.elnetor.app.itasktour.util.SkinResourceLoader;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.util.FileDownloader;

import com.tencent.mmkv.MMKV;

import java.io.IOException;

public class CommonAudioView extends RelativeLayout {
    /**
     * Null until initAudioView gets past the empty-URL check, and set back to null on detach; the
     * click, seek and refresh code all read it.
     */
    private MediaPlayer mMediaPlayer;
    private ImageButton audio_btn;
    private ProgressBar loading;
    private View audio_main_layout;
    private SeekBar audio_progress;
    private TextView tv_start_time, tv_finish_time;
    //音频总播放时间
    private int mAudioMax;
    /**
     * Set to true only after prepareAsync has been called without an IOException, and nothing in
     * this class sets it back to false.
     */
    private boolean canAudioPlay = false;
    // The last clip set up, so a view attached again after a detach gets a new player for it.
    private long mAudioTripId;
    /**
     * Stays null until initAudioView receives a non-empty URL; onAttachedToWindow treats a
     * non-null value as the sign that a clip can be rebuilt.
     */
    private String mAudioUrl;

    public CommonAudioView(Context context) {
        super(context);
        init();
    }

    public CommonAudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CommonAudioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The layout is inflated into this view itself, so the findViewById calls below look among
        // its children.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_common_audio, this);
        audio_main_layout = findViewById(R.id.audio_main_layout);
        loading = (ProgressBar) findViewById(R.id.loading);
        audio_btn = (ImageButton) findViewById(R.id.audio_btn);
        audio_progress = (SeekBar) findViewById(R.id.audio_progress);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_finish_time = (TextView) findViewById(R.id.tv_finish_time);
    }


    //播放音频
    private void playAudio() {
        // Does nothing when there is no player or it is already playing. After completion the
        // position equals the duration, so it rewinds to 0 before starting, and posting
        // mShowProgress starts the refresh loop.
        try {
            if (mMediaPlayer != null) {
                if (!mMediaPlayer.isPlaying()) {
                    audio_btn.setVisibility(View.GONE);
                    if (mMediaPlayer.getCurrentPosition() == mMediaPlayer.getDuration()) {
                        mMediaPlayer.seekTo(0);
                    }
                    mMediaPlayer.start();
                    audio_btn.post(mShowProgress);
                }
            }
        } catch (Exception e) {
            ToastUtil.showToast(getContext().getString(R.string.play_error_msg));
            e.printStackTrace();
        }
    }

    private final Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            int pos = setProgress();
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                // The delay lines the next tick up with the next whole second of playback: at pos
                // 3250 ms the next run comes 750 ms later, at about 4000 ms. The loop ends once
                // the player is null or no longer playing.
                audio_progress.postDelayed(mShowProgress, 1000 - (pos % 1000));
            }
        }
    };


    //停止播放
    public void stopAudio() {
        // Pauses rather than stops, so the position is kept and playAudio resumes from it;
        // exceptions from the player are ignored.
        try {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                audio_btn.setVisibility(View.VISIBLE);
                mMediaPlayer.pause();
            }
            audio_btn.removeCallbacks(mShowProgress);
        } catch (Exception e) {
        }
    }

    //暂停播放
    public void pauseAudio() {
        try {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                audio_btn.setVisibility(View.VISIBLE);
                mMediaPlayer.pause();
            }
            audio_btn.removeCallbacks(mShowProgress);
        } catch (Exception e) {
        }
    }

    //播放器拖到到指定进度
    private void seekAudioTo(int progress, SeekBar seekBar) {
        if (mMediaPlayer == null) {
            return;
        }
        // Maps bar progress proportionally onto milliseconds: progress 25 of max 100 on a 200000
        // ms clip seeks to 50000 ms. A duration of zero or less means there is no usable length,
        // so nothing is seeked.
        int duration = mMediaPlayer.getDuration();
        if (duration <= 0) {
            return;
        }
        double d = 1.0 * progress / (seekBar.getMax() * 1.0) * duration;
        int position = (int) d;
        mMediaPlayer.seekTo(position);
    }


    //播放进度条
    private int setProgress() {
        if (mMediaPlayer == null) {
            return 0;
        }
        int position = mMediaPlayer.getCurrentPosition();
        int duration = mMediaPlayer.getDuration();
        if (audio_progress != null && duration > 0) {
            // The bar runs 0 to 100, and the 100L keeps the product in long arithmetic: position
            // 30000 of duration 120000 gives 25. The raw millisecond position is returned so that
            // mShowProgress can align its next tick.
            audio_progress.setProgress((int) (position * 100L / duration));
        }
        tv_start_time.setText(StringUtils.formatTime(position));
        return position;
    }

    public boolean getCanAudioPlay() {
        return canAudioPlay;
    }

    public void initAudioView(final long mTripId, String audioUrl) {
        SkinBean mSkinBean = SkinResourceLoader.loadSkinConfig();
        // The skin styling runs on every call, even when the URL is empty; the layout is shown and
        // the clip saved only when there is a URL.
        SkinResourceLoader.setSkinBackground(audio_main_layout, mSkinBean.getTaskUi().getMediaUi().getAudioBacImagePath());
        SkinResourceLoader.setSkinImage(audio_btn, mSkinBean.getTaskUi().getMediaUi().getPlayIconPath());
        SkinResourceLoader.applySkinText(tv_start_time, mSkinBean.getTaskUi().getMediaUi().getProgress().getTimeText().getTextType(), mSkinBean.getTaskUi().getMediaUi().getProgress().getTimeText().getTextColor());
        SkinResourceLoader.applySkinText(tv_finish_time, mSkinBean.getTaskUi().getMediaUi().getProgress().getTimeText().getTextType(), mSkinBean.getTaskUi().getMediaUi().getProgress().getTimeText().getTextColor());

        // The thumb image path combines the app's external "skin" directory, the skin id stored in
        // the "skin" MMKV store and the path from the skin config; if decoding fails, the default
        // thumb stays.
        MMKV mkv = MMKV.mmkvWithID("skin");
        int skinId = mkv.decodeInt("skinId");
        String fileName = getContext().getExternalFilesDir("skin").getPath() + "/"
                + skinId + "/" + "UI_config" + mSkinBean.getTaskUi().getMediaUi().getProgress().getButton_controllerPath();
        Bitmap bitmap = BitmapFactory.decodeFile(fileName);
        if (bitmap != null) {
            // The thumb is scaled to 120 by 120 pixels.
            bitmap = Bitmap.createScaledBitmap(bitmap, 120, 120, true);
            // create drawable
            BitmapDrawable bitmap_draw = new BitmapDrawable(bitmap);

            // Get drawable bitmap density
            if (bitmap_draw.getBitmap().getDensity() == Bitmap.DENSITY_NONE) {
                bitmap_draw.setTargetDensity(getContext().getResources().getDisplayMetrics());
            }

            // set seekbar thumb
            audio_progress.setThumb(bitmap_draw);
        }
        audio_btn.setVisibility(VISIBLE);
        // Returning here leaves mAudioTripId and mAudioUrl unchanged, so a later attach rebuilds
        // the previously set clip.
        if (StringUtils.isEmpty(audioUrl)) {//音频路径为空
            return;
        }
        mAudioTripId = mTripId;
        mAudioUrl = audioUrl;
        audio_progress.setMax(100);
        audio_progress.setProgress(0);
        audio_main_layout.setVisibility(View.VISIBLE);
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        } else {
            // A second call releases the previous player before a new one is made, so only one
            // player is held at a time.
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = new MediaPlayer();
        }
        String audioPath = FileDownloader.getOtherResourcePath(mTripId, audioUrl);//得到缓存文件路径
        // With an empty or literal "null" path, the new player is left with no listeners or data
        // source, and canAudioPlay keeps its previous value.
        if (audioPath.equals("") || audioPath.equals("null")) {
            ToastUtil.showToast(getContext().getString(R.string.invalid_audio));
            return;
        }
        // A tap on the layout only pauses; resuming goes through audio_btn.
        audio_main_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMediaPlayer.isPlaying()) {
                    audio_btn.setVisibility(VISIBLE);
                    mMediaPlayer.pause();
                }
            }
        });
        mMediaPlayer.setOnPreparedListener(mediaPlayer -> {
            loading.setVisibility(GONE);
            audio_btn.setVisibility(VISIBLE);
            audio_progress.setMax(100);
            // The total length is read only once the player is prepared, so the finish label stays
            // unset until then.
            mAudioMax = mMediaPlayer.getDuration();
            tv_finish_time.setText(StringUtils.formatTime(mAudioMax));
        });
        mMediaPlayer.setOnCompletionListener(mediaPlayer -> {
            audio_btn.setVisibility(VISIBLE);
            audio_progress.setProgress(0);
            // Stops the refresh loop and resets the bar; the next play rewinds because the
            // position now equals the duration.
            audio_btn.removeCallbacks(mShowProgress);
        });

        audio_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek, so the refresh loop's own setProgress calls do not feed
                // back into seeking.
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

        audio_btn.setOnClickListener(v -> {
            if (!mMediaPlayer.isPlaying()) {
                playAudio();
            } else {
                pauseAudio();
            }
        });
        try {
            // The player is given a proxy URL for the cached path, obtained from the
            // GameNewActivity instance, rather than the path itself. Only IOException is caught
            // here; it shows a toast and leaves canAudioPlay unchanged.
            String proxyUrl = GameNewActivity.getInstance().getProxy().getProxyUrl(audioPath);
            Uri uri = Uri.parse(proxyUrl);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setDataSource(getContext(), uri);
            mMediaPlayer.prepareAsync();
            canAudioPlay = true;
        } catch (IOException e) {
            ToastUtil.showToast("暂不支持该音频格式");
            e.printStackTrace();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view attached again without a new setup (a list row scrolled back) gets a new player
        // for its clip, since the detach released the old one.
        if (mMediaPlayer == null && mAudioUrl != null) {
            initAudioView(mAudioTripId, mAudioUrl);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (audio_btn != null) {
            // Detaching pauses, then releases the player; onAttachedToWindow makes a new one if
            // the view comes back.
            pauseAudio();
        }
        if (mMediaPlayer != null) {
            // Nulling the field is what lets onAttachedToWindow detect that a rebuild is needed.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

}
