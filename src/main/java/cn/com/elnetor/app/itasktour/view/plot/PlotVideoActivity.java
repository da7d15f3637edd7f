/*
 * Plays the video of a single story step and then closes. onCreate resolves the step's video path.
 * When the path is empty, the activity finishes at once; otherwise the video streams through a
 * per-trip caching proxy, either embedded or full screen. Playback end arrives as a
 * ThemeVideoCompleteEvent on the main thread, which finishes the activity. Back presses are
 * ignored. onDestroy releases players, posts PlotVideoCompleteEvent for listeners, unregisters
 * from EventBus, clears the static instance and shuts the proxy down.
 */
package cn.com.elnetor.app.itasktour.view.plot;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.JZMediaExo;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.ThemeVideoCompleteEvent;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.util.AnimationHelper;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.view.JzvdStdTikTok;
import cn.jzvd.Jzvd;

import com.blankj.utilcode.util.FileUtils;
import com.gyf.immersionbar.ImmersionBar;

import com.danikula.videocache.HttpProxyCacheServer;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import config.AppConfig;

public class PlotVideoActivity extends AppCompatActivity {
    /**
     * This weak reference lets getInstance reach the live activity without keeping it in memory.
     * It is set in onCreate and cleared in onDestroy.
     */
    private static WeakReference<PlotVideoActivity> instance;
    private RelativeLayout videoRl;
    private JzvdStdTikTok jz_video;

    private Story.Storys story;
    private TripBean tripBean;
    private TeamInfoBean teamInfoBean;
    private String videoUrl;
    private HttpProxyCacheServer proxy;
    private View view;

    /**
     * Returns null when no activity was created, or when it was destroyed or already collected.
     */
    public static PlotVideoActivity getInstance() {
        if (instance != null) {
            PlotVideoActivity current = instance.get();
            if (current != null) return current;
        }
        return null;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_theme);
        // This must be set before playVideo, because getProxy reads the proxy through this
        // reference.
        instance = new WeakReference<>(this);

        ImmersionBar.with(this)
                .transparentStatusBar()
                .statusBarDarkFont(false)
                .statusBarColor(R.color.white)
                .init();
        // Registration comes before playback can start, so a completion event cannot be missed.
        EventBus.getDefault().register(this);
        // 是否是视频主题
        videoRl = (RelativeLayout) findViewById(R.id.videoRl);

        //黑幕
        view = findViewById(R.id.view);
        //淡出动画
        Animation animation = AnimationHelper.createFadeAnimation(1.0f, 0.0f, 2000);
        // The overlay fades from fully opaque to transparent over 2000 ms.
        view.startAnimation(animation);

        // 视频播放器
        jz_video = (JzvdStdTikTok) findViewById(R.id.jz_video);
        Intent intent = getIntent();
        // The trip must be present, because newProxy builds the cache folder from its model id.
        tripBean = (TripBean) AppConfig.getInstance().get("bundle.trip");
        teamInfoBean = (TeamInfoBean) AppConfig.getInstance().get("bundle.my.team");
        // The "story" extra must be present, because its video path is read on the next line.
        story = intent.getParcelableExtra("story");
        videoUrl = CommonUtil.getImagePath(story.getVideo(),null,-1);
        // The path counts as missing when it resolves to an empty string or the text "null". The
        // video container then stays hidden and the activity finishes.
        if ("null".equals(videoUrl) || "".equals(videoUrl)) {
            // 该关卡无主题
            themeComplete();
        } else {
            // 播放视频
            videoRl.setVisibility(View.VISIBLE);
            // Making this the current player lets the static Jzvd pause and resume calls in
            // onPause and onResume reach it.
            Jzvd.setCurrentJzvd(jz_video);
            playVideo(videoUrl);
        }

    }

    /**
     * Cached files go into a "resource" folder under the app's external files dir, in a sub-folder
     * named by trip model id. Each file is named by the URL's last path segment without its query,
     * so a URL ending in /clip.mp4?t=1 is cached as clip.mp4.
     */
    private HttpProxyCacheServer newProxy() {
        String externalPath = getExternalFilesDir("resource").getPath();
        String cachePath = externalPath + "/" + tripBean.getMyTripModelId();

        return new HttpProxyCacheServer.Builder(this)
                // 文件缓存位置
                .cacheDirectory(FileUtils.getFileByPath(cachePath))
                .fileNameGenerator(url -> {
                    // If the URL has no slash, lastIndexOf gives -1 and the whole string is kept.
                    String tempString = url.substring(url.lastIndexOf("/") + 1);
                    boolean contains = tempString.contains("?");
                    if (contains) {
                        int i = tempString.indexOf("?");
                        String substring = tempString.substring(0, i);
                        return substring;
                    }
                    return tempString;
                })
                .build();
    }

    private void playVideo(String url) {

        // The player gets the proxy's local URL, so the video streams through the cache and is
        // saved for reuse.
        String videoUrl = getProxy().getProxyUrl(url);
        // Show type 1 plays inside the page's player view; any other value opens a full-screen
        // player.
        if (story.getShowType() == 1) {
            //重新赋值资源
            jz_video.setUp(videoUrl, "");
            jz_video.setMediaInterface(JZMediaExo.class);
            //不循环播放
            jz_video.jzDataSource.looping = false;
            jz_video.startVideo();
        } else {
            Jzvd.startFullscreenDirectly(this, JzvdStdTikTok.class, videoUrl, "");
        }
    }

    /**
     * 每一幕演出结束后调用
     */
    private void themeComplete() {
        // Both the no-video path and the completion event end here.
        finish();
    }

    @Override
    public void finish() {
        // The transition is set right after finish so the exit uses the fade animations.
        super.finish();
        //退出动效
        overridePendingTransition(R.anim.theme_show_alpha_in, R.anim.theme_show_alpha_out);
    }

    /**
     * The empty body blocks back navigation, so the screen closes only through completion or a
     * missing video.
     */
    @Override
    public void onBackPressed() {

    }

    // EventBus 监听视频播放结束
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void taskDialogDismiss(ThemeVideoCompleteEvent event) {
        themeComplete();
    }

    /**
     * Creates the proxy on first use and keeps it on the activity that `instance` points to, so
     * later calls reuse one server.
     */
    public HttpProxyCacheServer getProxy() {
        HttpProxyCacheServer result;
        if (instance.get().proxy == null) {
            PlotVideoActivity activity = instance.get();
            result = newProxy();
            activity.proxy = result;
        } else {
            result = instance.get().proxy;
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Jzvd.goOnPlayOnPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Jzvd.goOnPlayOnResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Jzvd.releaseAllVideos();
        // The event is posted after players are released, and on every destroy, including the
        // no-video path.
        EventBus.getDefault().post(new PlotVideoCompleteEvent());
        EventBus.getDefault().unregister(this);

        // The reference is cleared only while it still points to this activity, so a newer
        // instance is not wiped out.
        if (instance != null && instance.get() == this) {
            instance.clear();
            instance = null;
        }

        if (proxy != null) {
            // Shutting the proxy down stops its local server.
            proxy.shutdown();
            proxy = null;
        }


    }
}
