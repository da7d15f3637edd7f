/*
 * Full-screen popup that plays one story's video through a local caching proxy and reports when
 * the video is done. onCreate registers on the EventBus, fades out an overlay view, and then
 * either plays the video or completes at once when there is no video URL. Completion comes either
 * from that empty case or from a ThemeVideoCompleteEvent. It posts PlotVideoCompleteEvent and
 * dismisses the popup. onDismiss then unregisters, releases every Jzvd player and shuts the proxy
 * down, so the next getProxy call builds a fresh one.
 */
package cn.com.elnetor.app.itasktour.view.plot;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.ThemeVideoCompleteEvent;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.AnimationHelper;
import cn.com.elnetor.app.itasktour.view.JzvdStdTikTok;
import cn.jzvd.Jzvd;

import com.blankj.utilcode.util.FileUtils;
import com.lxj.xpopup.impl.FullScreenPopupView;

import com.danikula.videocache.HttpProxyCacheServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CustomFullScreenPopup extends FullScreenPopupView {
    private Context context;

    private TripBean tripBean;

    private RelativeLayout videoRl;

    private String videoUrl;
    private JzvdStdTikTok jz_video;
    private View view;
    /**
     * Created lazily by getProxy. Shut down and set back to null in onDismiss.
     */
    private HttpProxyCacheServer proxy;
    public CustomFullScreenPopup(@NonNull Context context, TripBean tripBean, TeamInfoBean teamInfoBean, Story.Storys story) {
        super(context);
        this.context = context;
        this.tripBean = tripBean;
        this.teamInfoBean = teamInfoBean;
        this.story = story;
    }

    private TeamInfoBean teamInfoBean;

    private Story.Storys story;

    private HttpProxyCacheServer newProxy() {
        // Cached videos go into a per-trip-model folder under the app's external "resource"
        // directory, so different trips do not share cache files.
        String localPath = getContext().getExternalFilesDir("resource").getPath() + "/" + tripBean.getMyTripModelId();
        HttpProxyCacheServer.Builder builder = new HttpProxyCacheServer.Builder(getContext());
        return builder.cacheDirectory(FileUtils.getFileByPath(localPath))
                .fileNameGenerator(url -> {
                    // 以链接最后一段（去掉查询参数）作为缓存文件名
                    String videoName = url.substring(url.lastIndexOf("/") + 1);
                    // Example: a URL ending in /media/intro.mp4?sign=abc is cached as intro.mp4.
                    // Two URLs with the same last segment therefore map to the same cache file.
                    if (videoName.contains("?")) {
                        videoName =videoName.substring(0, videoName.indexOf("?"));
                    }
                    return videoName;
                })
                .build();
    }

    private void playVideo(String videoUrl) {
        // Playback always uses the proxied URL, so the video is fetched through, and stored in,
        // the cache directory built by newProxy.
        String proxyUrl = getProxy().getProxyUrl(videoUrl);
        // showType 1 plays once, without looping, inside the popup's own jz_video. Any other value
        // hands the proxied URL to Jzvd, which opens a separate fullscreen JzvdStdTikTok player.
        if (story.getShowType() == 1) {
            jz_video.setUp(proxyUrl, "");
            jz_video.jzDataSource.looping = false;
            jz_video.startVideo();
        } else {
            Jzvd.startFullscreenDirectly(context, JzvdStdTikTok.class, proxyUrl, "");
        }
    }

    private void themeComplete() {
        // The event is posted before dismiss, so subscribers are told even though onDismiss then
        // unregisters this popup.
        EventBus.getDefault().post(new PlotVideoCompleteEvent());
        dismiss();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_video_fullscreen_layout;
    }

    public HttpProxyCacheServer getProxy() {
        if (proxy == null) {
            proxy = newProxy();
        }
        return proxy;
    }
    @Override
    protected void onCreate() {
        super.onCreate();
        // Must stay balanced by the unregister in onDismiss, because EventBus rejects registering
        // the same subscriber twice.
        EventBus.getDefault().register(this);
        videoRl = findViewById(R.id.videoRl);
        view = findViewById(R.id.view);

        // Fades the overlay view from fully opaque to transparent over 2000 ms.
        Animation fadeAnimation = AnimationHelper.createFadeAnimation(1.0f, 0.0f, 2000);
        view.startAnimation(fadeAnimation);

        jz_video = findViewById(R.id.jz_video);
        videoUrl = CommonUtil.getImagePath(story.getVideo(), null, -1);
        // Both the literal string "null" and the empty string count as no video. In that case the
        // popup completes and dismisses itself while still inside onCreate.
        if (!"null".equals(videoUrl) && !"".equals(videoUrl)) {
            videoRl.setVisibility(View.VISIBLE);
            Jzvd.setCurrentJzvd(jz_video);
            playVideo(videoUrl);
        } else {
            themeComplete();
        }
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
        EventBus.getDefault().unregister(this);
        Jzvd.goOnPlayOnPause();
        Jzvd.releaseAllVideos();
        // The proxy may never have been created if getProxy was not called, hence the null check.
        if (proxy != null) {
            proxy.shutdown();
            proxy = null;
        }
    }

    @Override
    protected void onShow() {
        super.onShow();
        Log.e("tag", "CustomFullScreenPopup onShow");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void taskDialogDismiss(ThemeVideoCompleteEvent event){
        themeComplete();
    }
}
