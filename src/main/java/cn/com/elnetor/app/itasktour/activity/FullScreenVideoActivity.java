/*
 * Plays the "videoUrl" extra once, without looping, in a DialogFullScreenJzvdStd player, with the
 * screen forced to full-screen orientation and the system bars hidden. Three exits close it: the
 * player's fullscreen button, its back button, and a VideoStateEvent whose state is
 * dialogEquipVideoComplete. Each exit restores normal orientation and bars, finishes the activity
 * and fades out. The activity stays registered on EventBus from onCreate until onDestroy, where
 * all Jzvd videos are released.
 */
package cn.com.elnetor.app.itasktour.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.funbase.VideoStateEvent;
import cn.com.elnetor.app.itasktour.view.DialogFullScreenJzvdStd;
import cn.jzvd.JZUtils;
import cn.jzvd.Jzvd;

import com.gyf.immersionbar.ImmersionBar;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FullScreenVideoActivity extends AppCompatActivity {
    private String videoUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call pairs with EventBus.getDefault().unregister in onDestroy, and videoStateCompleteEvent relies on
        // it.
        EventBus.getDefault().register(FullScreenVideoActivity.this);
        setContentView(R.layout.activity_full_screen_video_layout);
        ImmersionBar.with(this).statusBarColor(R.color.main_bg_black).transparentStatusBar().init();
        videoUrl = getIntent().getStringExtra("videoUrl");
        initView();
    }

    private void initView() {
        DialogFullScreenJzvdStd fullScreenJzvdStd = findViewById(R.id.jz_video);
        fullScreenJzvdStd.setUp(videoUrl, "", 0);
        // Set after setUp, which supplies jzDataSource, so the video stops at its end and does not
        // loop.
        fullScreenJzvdStd.jzDataSource.looping = false;
        // Orientation and system UI switch to full screen before playback starts.
        setFullScreen(true);
        fullScreenJzvdStd.startVideo();

        // Setting these listeners replaces any click handlers already on the player's fullscreen
        // and back views, so both buttons now close the activity.
        fullScreenJzvdStd.getRootView().findViewById(R.id.fullscreen)
                .setOnClickListener(this::onFullScreenClick);
        fullScreenJzvdStd.getRootView().findViewById(R.id.back)
                .setOnClickListener(this::onBackClick);
    }


    /**
     * Delivered on the main thread because it changes window state and finishes the activity;
     * events with any other state are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void videoStateCompleteEvent(VideoStateEvent event) {
        if (VideoStateEvent.dialogEquipVideoComplete.equals(event.getState())) {
            setFullScreen(false);
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    private void onFullScreenClick(View v) {
        setFullScreen(false);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void onBackClick(View v) {
        setFullScreen(false);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * True hides the status bar, switches to full-screen orientation and hides the system UI;
     * false undoes each of these in the same order.
     */
    private void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            JZUtils.hideStatusBar(this);
            JZUtils.setRequestedOrientation(this, Jzvd.FULLSCREEN_ORIENTATION);
            JZUtils.hideSystemUI(this);
        } else {
            JZUtils.showStatusBar(this);
            JZUtils.setRequestedOrientation(this, Jzvd.NORMAL_ORIENTATION);
            JZUtils.showSystemUI(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the current Jzvd player while the activity is out of the foreground.
        Jzvd.goOnPlayOnPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All Jzvd players are released before the activity stops listening for events.
        Jzvd.releaseAllVideos();
        EventBus.getDefault().unregister(FullScreenVideoActivity.this);
    }
}
