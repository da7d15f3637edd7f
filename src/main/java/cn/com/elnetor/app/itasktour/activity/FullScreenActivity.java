/*
 * Plays the video named by the "path" extra in full screen and reports the playback position back
 * when the user leaves. onCreate makes a VideoView the whole content view and turns on cutout
 * mode. It then calls initView, which starts from the "postion" extra and builds a
 * StandardVideoController from completion, error, prepare, title, on-demand control and gesture
 * components. Leaving through the title-bar back button or the back key posts a
 * DialogFullScreenBackEvent carrying the "from" tag and the current position. The lifecycle
 * overrides pause, resume and release the player.
 */
package cn.com.elnetor.app.itasktour.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.funbase.DialogFullScreenBackEvent;
import com.dueeeke.videocontroller.component.CompleteView;
import com.dueeeke.videocontroller.component.ErrorView;
import com.dueeeke.videocontroller.component.GestureView;
import com.dueeeke.videocontroller.component.PrepareView;
import com.dueeeke.videocontroller.StandardVideoController;
import com.dueeeke.videocontroller.component.TitleView;
import com.dueeeke.videocontroller.component.VodControlView;

import com.bumptech.glide.Glide;
import com.dueeeke.videoplayer.player.VideoView;
import com.dueeeke.videoplayer.util.PlayerUtils;

import transform.GlideTransforms;

import org.greenrobot.eventbus.EventBus;

public class FullScreenActivity extends AppCompatActivity {

    private String path;
    /**
     * Start position from the intent. It is used as the seek target and, multiplied by 1000, as
     * the thumbnail frame time; for example, 5 becomes 5000.
     */
    private long position;
    private String from;

    protected VideoView videoView;

    private StandardVideoController controller;

    /**
     * Runs only on API 28 and above, where display cutout attributes exist; on older devices the
     * window is left unchanged.
     */
    private void enableCutoutMode() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            WindowUtils.setCutoutMode(layoutParams, 1);
            getWindow().setAttributes(layoutParams);
        }
    }

    private void loadThumbnail(long position, ImageView iv, String url, Context context) {
        // The frame time goes to GlideTransforms, which becomes the default options for this
        // request, so Glide draws a frame of the video at url into the thumbnail.
        GlideTransforms options = new GlideTransforms().frameOf(position);
        Glide.with(context)
                .setDefaultRequestOptions(options)
                .load(url)
                .into(iv);
    }

    protected void initView() {
        path = getIntent().getStringExtra("path");
        // The extra key is spelled "postion" and callers must use the same spelling; a missing
        // extra gives 0, which starts playback from the beginning.
        position = getIntent().getLongExtra("postion", 0L);
        from = getIntent().getStringExtra("from");

        videoView.startFullScreen();
        videoView.setUrl(path);

        controller = new StandardVideoController(this);

        controller.addControlComponent(new CompleteView(this));
        controller.addControlComponent(new ErrorView(this));
        PrepareView prepareView = new PrepareView(this);//准备播放界面
        ImageView thumb = prepareView.findViewById(R.id.thumb);//封面图
        loadThumbnail(position * 1000, thumb, path, FullScreenActivity.this);
        controller.addControlComponent(prepareView);

        TitleView titleView = new TitleView(this);//标题栏
        View back = titleView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the current position so the screen that opened the player can carry on
                // from it.
                EventBus.getDefault().post(new DialogFullScreenBackEvent(from, videoView.getCurrentPosition()));
                finish();
            }
        });
        controller.addControlComponent(titleView);
        VodControlView vodControlView = new VodControlView(this);//点播控制条

        View fullscreen = vodControlView.findViewById(R.id.fullscreen);
        // The full-screen toggle is hidden because this screen is always full screen, and the
        // total-time label gets a 16dp right margin in its place.
        fullscreen.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vodControlView.findViewById(R.id.total_time).getLayoutParams();
        params.rightMargin = PlayerUtils.dp2px(this, 16f);

        controller.addControlComponent(vodControlView);
        controller.addControlComponent(new GestureView(this));
        videoView.setVideoController(controller);
        videoView.setScreenScaleType(1);

        // A positive position is both sought to and set as the skip point, cast to int; both
        // branches then start playback.
        if (position > 0) {
            videoView.seekTo(position);
            videoView.skipPositionWhenPlay((int)position);
            videoView.start();
        } else {
            videoView.start();
        }
    }


    @Override
    public void onBackPressed() {
        // The activity's default back handling runs only when the video view does not consume the
        // key.
        if (videoView == null || !videoView.onBackPressed()) {
            super.onBackPressed();
        }
        // Whatever happened above, the position is posted and the screen closed unless the
        // controller is locked; while locked, back does nothing more.
        if(controller.isLocked()) {

        } else {
            EventBus.getDefault().post(new DialogFullScreenBackEvent(from, videoView.getCurrentPosition()));
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoView = new VideoView(this);
        setContentView(videoView);
        enableCutoutMode();
        initView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item finishes without posting a DialogFullScreenBackEvent, so no position is
        // reported on this path.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.resume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (videoView != null) {
            // Frees the player once the activity is gone; onPause and onResume above only pause it
            // and let it go on.
            videoView.release();
        }
    }
}
