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

import eventbus.EventBus;
import eventbus.Subscribe;

public class FullScreenVideoActivity extends AppCompatActivity {
    private String videoUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call pairs with EventBus.c().r in onDestroy, and videoStateCompleteEvent relies on
        // it.
        EventBus.c().p(FullScreenVideoActivity.this);
        setContentView(R.layout.activity_full_screen_video_layout);
        ImmersionBar.t0(this).j0(R.color.main_bg_black).p0().E();
        videoUrl = getIntent().getStringExtra("videoUrl");
        initView();
    }

    private void initView() {
        DialogFullScreenJzvdStd fullScreenJzvdStd = findViewById(R.id.jz_video);
        fullScreenJzvdStd.setUp(videoUrl, "", 0);
        fullScreenJzvdStd.jzDataSource.e = false;
        // Full-screen mode is set before startVideo.
        setFullScreen(true);
        fullScreenJzvdStd.startVideo();

        fullScreenJzvdStd.getRootView().findViewById(R.id.fullscreen)
                .setOnClickListener(this::onFullScreenClick);
        fullScreenJzvdStd.getRootView().findViewById(R.id.back)
                .setOnClickListener(this::onBackClick);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void videoStateCompleteEvent(VideoStateEvent event) {
        // Only the dialogEquipVideoComplete state closes the screen. Every other state is ignored.
        if (VideoStateEvent.dialogEquipVideoComplete.equals(event.getState())) {
            setFullScreen(false);
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * The full-screen and back buttons leave the same way as completion. setFullScreen(false) runs
     * before finish, then the fade transition plays.
     */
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

    private void setFullScreen(boolean fullScreen) {
        // The two branches pass opposite orientation constants: FULLSCREEN_ORIENTATION when
        // entering and NORMAL_ORIENTATION when leaving.
        if (fullScreen) {
            JZUtils.f(this);
            JZUtils.k(this, Jzvd.FULLSCREEN_ORIENTATION);
            JZUtils.g(this);
        } else {
            JZUtils.l(this);
            JZUtils.k(this, Jzvd.NORMAL_ORIENTATION);
            JZUtils.m(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback state is handed to Jzvd whenever this activity pauses.
        Jzvd.goOnPlayOnPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.c().r(FullScreenVideoActivity.this);
    }
}
