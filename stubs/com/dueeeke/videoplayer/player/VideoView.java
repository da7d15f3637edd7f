// Stand-in for DKPlayer (com.dueeeke.videoplayer): plays a URL with Android's own video view
// (MediaPlayer), reports play states to the controller, starts at a skip position, seeks, pauses,
// resumes and releases; full screen hides the system bars of the activity around it.
package com.dueeeke.videoplayer.player;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dueeeke.videoplayer.controller.BaseVideoController;

public class VideoView extends FrameLayout {
    public static final int SCREEN_SCALE_DEFAULT = 0;
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    /**
     * Only these states exist here: the stub goes straight from preparing to playing and never
     * reports prepared or buffering, which DKPlayer's own VideoView does.
     */
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;

    private final android.widget.VideoView surface;
    private BaseVideoController controller;
    private String url;
    private int skipPosition;
    private int screenScaleType;
    private int playState = STATE_IDLE;
    private boolean prepared;
    private boolean fullScreen;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surface = new android.widget.VideoView(context);
        addView(surface, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        surface.setOnPreparedListener(mp -> {
            prepared = true;
            if (skipPosition > 0) mp.seekTo(skipPosition);
            if (playState == STATE_PREPARING) {
                mp.start();
                setPlayState(STATE_PLAYING);
            }
        });
        surface.setOnCompletionListener(mp -> setPlayState(STATE_PLAYBACK_COMPLETED));
        surface.setOnErrorListener((mp, what, extra) -> {
            setPlayState(STATE_ERROR);
            return true;
        });
    }

    private void setPlayState(int state) {
        playState = state;
        if (controller != null) controller.setPlayState(state);
    }

    public int getCurrentPlayState() {
        return playState;
    }

    public void setUrl(String url) {
        this.url = url;
        prepared = false;
    }

    public void setVideoController(BaseVideoController controller) {
        if (this.controller != null) removeView(this.controller);
        this.controller = controller;
        controller.setMediaPlayer(this);
        if (controller.getParent() != null) ((ViewGroup) controller.getParent()).removeView(controller);
        addView(controller, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        controller.setPlayState(playState);
    }

    public void setScreenScaleType(int screenScaleType) {
        // Stored but never applied to the picture in this stub; DKPlayer scales its render view by
        // this type.
        this.screenScaleType = screenScaleType;
    }

    public void skipPositionWhenPlay(int position) {
        skipPosition = position;
    }

    public void start() {
        if (url == null) return;
        if (prepared) {
            surface.start();
            setPlayState(STATE_PLAYING);
            return;
        }
        setPlayState(STATE_PREPARING);
        surface.setVideoURI(Uri.parse(url));
    }

    public void pause() {
        if (isPlaying()) {
            surface.pause();
            setPlayState(STATE_PAUSED);
        }
    }

    public void resume() {
        if (prepared && playState == STATE_PAUSED) {
            surface.start();
            setPlayState(STATE_PLAYING);
        }
    }

    public void release() {
        surface.stopPlayback();
        prepared = false;
        setPlayState(STATE_IDLE);
    }

    public boolean isPlaying() {
        return prepared && surface.isPlaying();
    }

    public void seekTo(long position) {
        if (prepared) surface.seekTo((int) position);
        else skipPosition = (int) position;
    }

    public long getCurrentPosition() {
        return prepared ? surface.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return prepared ? surface.getDuration() : 0;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void startFullScreen() {
        Activity activity = activity();
        if (activity == null) return;
        fullScreen = true;
        // Only the system bars are hidden here; DKPlayer also moves the player into the activity's
        // decor view and tells the controller of the full-screen player state.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public void stopFullScreen() {
        Activity activity = activity();
        if (activity == null) return;
        fullScreen = false;
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /** True when the press was used (leaving full screen). */
    public boolean onBackPressed() {
        if (controller != null && controller.isLocked()) return true;
        if (fullScreen) {
            stopFullScreen();
            return true;
        }
        return false;
    }

    private Activity activity() {
        Context c = getContext();
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) return (Activity) c;
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }
}
