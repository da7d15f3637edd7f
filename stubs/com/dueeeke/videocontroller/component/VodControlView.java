// Stand-in for DKPlayer's controller (com.dueeeke.videocontroller): the bottom bar with play/pause
// (iv_play), played time (curr_time), a seek bar (seekBar), total time (total_time) and a full-screen
// button (fullscreen); times and seek bar follow the player while it plays.
package com.dueeeke.videocontroller.component;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dueeeke.videoplayer.controller.BaseVideoController;
import com.dueeeke.videoplayer.controller.IControlComponent;
import com.dueeeke.videoplayer.player.VideoView;

public class VodControlView extends FrameLayout implements IControlComponent {
    private BaseVideoController controller;
    private final ImageView play;
    private final TextView currTime;
    private final TextView totalTime;
    private final SeekBar seekBar;
    /**
     * This stub polls the player once a second while it plays, while in DKPlayer the controller
     * pushes progress to its components.
     */
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            VideoView p = controller == null ? null : controller.getPlayer();
            if (p == null || !p.isPlaying()) return;
            long duration = p.getDuration();
            long position = p.getCurrentPosition();
            currTime.setText(Views.time(position));
            totalTime.setText(Views.time(duration));
            if (duration > 0) seekBar.setProgress((int) (position * seekBar.getMax() / duration));
            postDelayed(this, 1000);
        }
    };

    public VodControlView(Context context) {
        super(context);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0x66000000);
        int size = Views.dp(context, 40);
        play = Views.named(new ImageView(context), "iv_play");
        play.setImageResource(android.R.drawable.ic_media_play);
        bar.addView(play, new LinearLayout.LayoutParams(size, size));
        currTime = Views.text(context, "curr_time", "00:00");
        bar.addView(currTime, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        seekBar = Views.named(new SeekBar(context), "seekBar");
        seekBar.setMax(1000);
        bar.addView(seekBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        totalTime = Views.text(context, "total_time", "00:00");
        bar.addView(totalTime, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ImageView fullscreen = Views.named(new ImageView(context), "fullscreen");
        fullscreen.setImageResource(android.R.drawable.ic_menu_crop);
        bar.addView(fullscreen, new LinearLayout.LayoutParams(size, size));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        play.setOnClickListener(v -> {
            VideoView p = controller == null ? null : controller.getPlayer();
            if (p == null) return;
            if (p.isPlaying()) p.pause();
            else if (p.getCurrentPlayState() == VideoView.STATE_PAUSED) p.resume();
            else p.start();
        });
        fullscreen.setOnClickListener(v -> {
            VideoView p = controller == null ? null : controller.getPlayer();
            if (p == null) return;
            if (p.isFullScreen()) p.stopFullScreen();
            else p.startFullScreen();
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int value, boolean fromUser) {
                VideoView p = controller == null ? null : controller.getPlayer();
                // Each user move seeks at once (value 500 of 1000 on a 60 000 ms video seeks to 30
                // 000 ms), whereas DKPlayer's bar seeks only when the touch is released.
                if (fromUser && p != null) p.seekTo(p.getDuration() * value / bar.getMax());
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        setVisibility(GONE);
    }

    @Override
    public void attach(BaseVideoController controller) {
        this.controller = controller;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPlayStateChanged(int playState) {
        boolean active = playState == VideoView.STATE_PLAYING || playState == VideoView.STATE_PAUSED;
        setVisibility(active ? VISIBLE : GONE);
        play.setImageResource(playState == VideoView.STATE_PLAYING ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        removeCallbacks(progress);
        if (playState == VideoView.STATE_PLAYING) post(progress);
    }
}
