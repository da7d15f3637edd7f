/*
 * Shows a trip's intro theme, either a cover image or a video, before sending the user on to the
 * next trip screen. onCreate reads the trip and team from the AppConfig store and the display
 * options from intent extras. It then plays the video through the Jzvd player, or shows the cover
 * image from a local cache or a Glide download, with optional looping background music. Skip
 * controls appear according to the trip's CoverConfig and, for tall images, only after scrolling
 * to the end. themeComplete picks the next activity from the "from" extra and closes this one. It
 * is reached from the skip controls, failed or missing resources, or a ThemeVideoCompleteEvent on
 * EventBus. Audio and video URLs go through one caching proxy, which onDestroy shuts down along
 * with the player and the static reference.
 */
package cn.com.elnetor.app.itasktour.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.catchone.activity.TraceActivity;
import cn.com.elnetor.app.itasktour.cathchmore.activity.GrabTraceActivity;
import cn.com.elnetor.app.itasktour.event.GameNewActivity;
import cn.com.elnetor.app.itasktour.funbase.CoverConfig;
import cn.com.elnetor.app.itasktour.funbase.SkinBean;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.ThemeVideoCompleteEvent;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.util.AnimationHelper;
import cn.com.elnetor.app.itasktour.util.SkinResourceLoader;
import cn.com.elnetor.app.itasktour.view.JzvdStdTikTok;
import cn.com.elnetor.app.itasktour.view.ThemeShowScrollView;
import cn.jzvd.Jzvd;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.gyf.immersionbar.ImmersionBar;

import config.AppConfig;

import com.danikula.videocache.HttpProxyCacheServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

import com.bumptech.glide.request.target.SimpleTarget;

import com.bumptech.glide.request.transition.Transition;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * @desc：开始行进时视频
 */
public class ThemeShowActivity extends BaseActivity implements ThemeShowScrollView.OnScrollChangeListener {
    /**
     * Music toggle icon; it is shown only when a usable music path exists, and it spins while the
     * music plays.
     */
    private ImageView playMusicView;
    private String imagePath;
    private String musicPath;
    private MediaPlayer mediaPlayer;
    private String videoPath;
    /**
     * Any value other than 0 or 1 shows an error toast and ends the theme at once; value 1 also
     * enables the Jzvd lifecycle calls in onPause, onResume and onDestroy.
     */
    private int themeType;//0为图片，1为视频
    private TextView continueButton;
    private TextView screenTextView;
    /**
     * Forwarded as "mCreatedType" to the trace activities; it stays 0 when the extra is absent.
     */
    private int createdType;
    /**
     * Value of the "from" extra; it selects the destination in themeComplete, and a null or
     * unmatched value only finishes this screen.
     */
    private String fromActivity;
    private RelativeLayout continueLayout, imageLayout, videoLayout;
    private TripBean trip;
    private TeamInfoBean mTeam;
    private View overlayView, bottomBackView;
    /**
     * Set in onCreate and read by getProxy, so getProxy must not run before onCreate; onDestroy
     * clears it only while it still points to this instance.
     */
    private static WeakReference<ThemeShowActivity> activityRef;
    private SubsamplingScaleImageView imageView;
    private ImageView centerImageView;
    private ThemeShowScrollView scrollView;
    private LinearLayout contentLayout;
    private String endTime;
    private boolean skipEnabled;
    private HttpProxyCacheServer httpProxy;
    private JzvdStdTikTok videoPlayer;
    private ObjectAnimator rotateAnimator;
    /**
     * Set by a user pause so that onRestart does not restart music the user stopped; pauses made
     * by onPause leave it unchanged.
     */
    private boolean musicPausedByUser;

    //获取代理
    public HttpProxyCacheServer getProxy() {
        // Builds the proxy lazily on first use, so background music and video share one proxy and
        // one cache directory per screen.
        if (activityRef.get().httpProxy == null) {
            activityRef.get().httpProxy = newProxy();
            return activityRef.get().httpProxy;
        } else {
            return activityRef.get().httpProxy;
        }
    }

    /**
     * 屏蔽返回键
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Reaching the top needs no change; only reaching the end reveals the skip controls.
     */
    @Override
    public void onScrollToStart() {
    }

    /**
     * Called by the scroll view when a tall full-screen cover is scrolled to its bottom. Jump type
     * 1 fades in the in-screen skip text; type 2 fades out the bottom backdrop and fades in the
     * continue layout. In both cases the floating hint layout is removed. The visibility checks
     * make later calls do nothing once the controls are shown.
     */
    @Override
    public void onScrollToEnd() {
        CoverConfig coverConfig = trip.getCoverConfig();//自定义封面配置
        if (coverConfig.getJumpOverType() == 1) {
            //屏内展示跳过按钮
            if (screenTextView.getVisibility() != View.VISIBLE) {
                Animation alphaRightAnimation = AnimationHelper.createFadeAnimation(0, 1, 1000);
                screenTextView.startAnimation(alphaRightAnimation);
                screenTextView.setVisibility(View.VISIBLE);
                // Stops the floating fade that showCover started, so the hint does not keep
                // animating after it is hidden.
                contentLayout.clearAnimation();
                contentLayout.setVisibility(View.GONE);
            }
        } else if (coverConfig.getJumpOverType() == 2) {
            //屏外展示跳过按钮
            if (bottomBackView.getVisibility() == View.VISIBLE) {
                Animation alphaRightAnimation = AnimationHelper.createFadeAnimation(1, 0, 1000);
                bottomBackView.startAnimation(alphaRightAnimation);
                bottomBackView.setVisibility(View.GONE);
            }
            if (continueLayout.getVisibility() != View.VISIBLE) {
                Animation alphaRightAnimation = AnimationHelper.createFadeAnimation(0, 1, 1000);
                continueLayout.startAnimation(alphaRightAnimation);
                continueLayout.setVisibility(View.VISIBLE);
                contentLayout.clearAnimation();
                contentLayout.setVisibility(View.GONE);
            }
        }
    }


    /**
     * 点击屏内跳过按钮
     */
    private void onScreenTextClick(View v) {
        // Completes only for jump type 1 and only once the text is visible, so taps on a tall
        // image before its end is reached do nothing.
        if (trip.getCoverConfig().getJumpOverType() == 1) {
            if (screenTextView.getVisibility() == View.VISIBLE) {
                themeComplete();
            }
        }
    }

    /**
     * 播放/停止音乐
     */
    private void onMusicToggleClick(View v) {
        // mediaPlayer is null when no music URL was given or when setup failed. A start or pause
        // in a state the player does not allow throws, and that exception is caught and printed
        // here.
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    musicPausedByUser = true;
                    // rotateAnimator stays null until onPrepared has started the rotation, so a
                    // tap made before then toggles only the music.
                    if (rotateAnimator != null) {
                        rotateAnimator.pause();
                    }
                } else {
                    mediaPlayer.start();
                    musicPausedByUser = false;
                    if (rotateAnimator != null) {
                        rotateAnimator.resume();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 点击屏外跳过按钮
     */
    private void onContinueClick(View v) {
        themeComplete();
    }

    /**
     * Same rule as the in-screen skip text: a tap on the full-screen image ends the theme only for
     * jump type 1 and only once the text is visible.
     */
    private void onImageClick(View v) {
        if (trip.getCoverConfig().getJumpOverType() == 1) {
            if (screenTextView.getVisibility() == View.VISIBLE) {
                themeComplete();
            }
        }
    }


    /**
     * Picture type 1 fits the image to the screen width in the scalable view, and type 2 fits it
     * centred in a plain ImageView. With type 1, a 1080×4000 image on a 1080×2340 screen gets
     * scale 1.0; the scaled height 4000 exceeds 2340, so the image scrolls and the skip control
     * waits for onScrollToEnd. A 720×1000 image gets scale 1.5 and a scaled height of 1500 ≤ 2340,
     * so the skip control fades in at once. Type 2 always shows the skip control at once.
     */
    private void showCover(CoverConfig coverConfig, File file, String imageBacMusicUrl) {
        int picShowType = coverConfig.getPicShowType();
        if (picShowType == 1) {//全屏展示
            //全屏展示
            imageView.setVisibility(View.VISIBLE);
            centerImageView.setVisibility(View.GONE);
            // The decoded bitmap is used only to read the pixel size for the scale calculation.
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            int bitMapWidth = bitmap.getWidth();
            int bitMapHeight = bitmap.getHeight();
            int width = ScreenUtils.getScreenWidth();
            int height = ScreenUtils.getScreenHeight();
            float scale = (float) width * 1.0f / bitMapWidth;
            // Equal minimum and maximum pin the zoom to width-fit, and SCALE_TYPE_START anchors
            // the image at its top-left, so a tall image starts at its top.
            imageView.setMinScale(scale);
            imageView.setMaxScale(scale);
            imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_START);
            imageView.setImage(ImageSource.uri(Uri.fromFile(file)));
            imageView.setMinimumWidth(width);
            if (bitMapHeight * scale > height) {
                // The backdrop shows during scrolling; for jump type 2, onScrollToEnd fades it out
                // when the continue layout appears.
                bottomBackView.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.VISIBLE);
                AnimationHelper.startFloatingFade(this, contentLayout);
            } else {
                Animation alphaRightAnimation = AnimationHelper.createFadeAnimation(0, 1, 1000);
                //配置信息 展示跳过按钮
                if (coverConfig.getJumpOverType() == 1) {
                    bottomBackView.setVisibility(View.VISIBLE);
                    screenTextView.startAnimation(alphaRightAnimation);
                    screenTextView.setVisibility(View.VISIBLE);
                } else if (coverConfig.getJumpOverType() == 2) {
                    continueLayout.startAnimation(alphaRightAnimation);
                    continueLayout.setVisibility(View.VISIBLE);
                }
                contentLayout.setVisibility(View.GONE);
            }
        } else if (picShowType == 2) {
            //居中自适应
            imageView.setVisibility(View.GONE);
            centerImageView.setVisibility(View.VISIBLE);
            centerImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            centerImageView.setImageURI(Uri.fromFile(file));

            Animation alphaRightAnimation = AnimationHelper.createFadeAnimation(0, 1, 1000);
            //配置信息 展示跳过按钮
            if (coverConfig.getJumpOverType() == 1) {
                bottomBackView.setVisibility(View.VISIBLE);
                screenTextView.startAnimation(alphaRightAnimation);
                screenTextView.setVisibility(View.VISIBLE);
            } else if (coverConfig.getJumpOverType() == 2) {
                continueLayout.startAnimation(alphaRightAnimation);
                continueLayout.setVisibility(View.VISIBLE);
            }
            contentLayout.setVisibility(View.GONE);

            // Routes taps through onScreenTextClick, so only jump type 1 with visible text
            // completes.
            centerImageView.setOnClickListener(v -> {
                onScreenTextClick(v);
            });
        }


        //背景音乐
        if (imageBacMusicUrl != null && !"".equals(imageBacMusicUrl) && !"null".equals(imageBacMusicUrl)) {
            playBackgroundMusic(imageBacMusicUrl);
        }
    }

    /**
     * Sets the skip label for the configured jump type and disables all gestures on the scalable
     * view. It then looks for a cached copy under resource/<trip model id>, the same directory the
     * proxy uses. When no copy exists, Glide downloads the image; a failure ends the theme, and a
     * success shows the image and then copies it into the cache.
     */
    @SuppressLint("CheckResult")
    private void loadCover(String musicUrl, String url) {
        CoverConfig coverConfig = trip.getCoverConfig();
        //配置信息 展示跳过按钮
        if (coverConfig.getJumpOverType() == 1) {
            screenTextView.setText(coverConfig.getScreenText());
        } else if (coverConfig.getJumpOverType() == 2) {
            continueButton.setText(coverConfig.getScreenBtnText());
        }

        //关闭缩放
        imageView.setQuickScaleEnabled(false);
        imageView.setPanEnabled(false);
        imageView.setZoomEnabled(false);

        //加载缓存
        String filename = imagePath.substring(imagePath.lastIndexOf("/") + 1);
        File externalFilesDir = getExternalFilesDir("resource");
        String cachePath = externalFilesDir.getPath() + "/" + trip.getMyTripModelId();
        File file = new File(cachePath + "/" + filename);
        boolean b = FileUtils.isFileExists(file);
        // When FileUtils.isFileExists(file) is true, the cached copy is shown without downloading.
        if (b) {
            showCover(coverConfig, file, musicUrl);
        } else {
            //加载Glide
            Glide.with(this).load(url).downloadOnly(new SimpleTarget<File>() {
                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    // A failed download skips the cover and moves straight to the next screen.
                    themeComplete();
                }

                @Override
                public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                    //加载图片
                    showCover(coverConfig, resource, musicUrl);
                    //存入缓存
                    copyFileToCache(resource, cachePath, filename);
                }
            });
        }
    }

    /**
     * 开始旋转控制器
     */
    private void startMusicRotation() {
        // One full turn every 5 seconds at constant speed, repeating until the toggle pauses it.
        rotateAnimator = ObjectAnimator.ofFloat(playMusicView, "rotation", 0f, 360f);
        rotateAnimator.setInterpolator(new LinearInterpolator());  // 设置线性插值器
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);    // 设置重复次数为无限
        rotateAnimator.setDuration(5000);                          // 设置动画时长为5秒
        rotateAnimator.setRepeatMode(ObjectAnimator.RESTART);      // 设置重复模式为从头开始
        rotateAnimator.start();
    }

    /**
     * Plays the track through the proxy URL so the audio is cached in the trip's resource
     * directory. The player loops and prepares asynchronously; playback and the icon rotation
     * begin in onPrepared. Setup errors are printed and leave the screen silent.
     */
    private void playBackgroundMusic(String url) {
        //检查是否为空
        if (null != url) {
            Uri uri = Uri.parse(getProxy().getProxyUrl(url));
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(this, uri);
                //设置音频流类型 - 音乐播放
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                //设置循环播放
                mediaPlayer.setLooping(true);
                //准备环境
                mediaPlayer.prepareAsync();
                //设置音乐播放状态监听
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    // Because the player loops, this is the only place playback begins on its own.
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        Log.e("MediaPlayer ", "开始播放");
                        //开始播放音乐
                        mp.start();
                        //旋转顶部图标
                        startMusicRotation();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 复制封面到文件夹中
     *
     * @param file
     * @param path
     * @param fileName
     */
    private void copyFileToCache(File file, String path, String fileName) {
        //需要复制到的路径
        File savePath = new File(path, fileName);
        // Copies in 1 KB chunks. try-with-resources closes both streams even on failure, and a
        // second close on these streams has no effect. Any I/O error is printed, and the cover
        // simply stays uncached.
        try (FileInputStream fis = new FileInputStream(file);
             FileOutputStream fos = new FileOutputStream(savePath)) {
            int len = 0;
            byte[] bs = new byte[1024];
            while ((len = fis.read(bs)) > 0) {
                fos.write(bs, 0, len);
            }
            fos.flush();//刷新缓冲
            fos.close();
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //设置代理配置
    private HttpProxyCacheServer newProxy() {
        // Caches under resource/<trip model id> and names each cache file by the URL's last path
        // segment with any query removed. For example, a URL ending in /music/bg.mp3?sign=abc is
        // stored as bg.mp3.
        File externalFilesDir = getExternalFilesDir("resource");
        String cachePath = externalFilesDir.getPath() + "/" + trip.getMyTripModelId();
        return new HttpProxyCacheServer.Builder(this).cacheDirectory(FileUtils.getFileByPath(cachePath)).fileNameGenerator(
                fileName -> {
                    //键值对 存储的fileName而不是url..所以需要根据url提前fileName
                    String urlFileName = fileName.substring(fileName.lastIndexOf("/") + 1);
                    if (urlFileName.contains("?")) {
                        return urlFileName.substring(0, urlFileName.indexOf("?"));
                    }
                    return urlFileName;
                }).build();
    }

    /**
     * //播放视频
     *
     * @param url
     */
    private void playVideo(String url) {
        //将url替换为代理地址
        url = getProxy().getProxyUrl(url);
        CoverConfig coverConfig = trip.getCoverConfig();
        // Video type 1 plays in the embedded player; any other value opens the full-screen player
        // directly.
        if (coverConfig.getVideoShowType() == 1) {
            videoPlayer.setUp(url, "");
            videoPlayer.setMediaInterface(JZMediaExo.class);
            // Looping is off so that playback reaches an end instead of repeating.
            videoPlayer.jzDataSource.looping = false;
            videoPlayer.startVideo();
        } else {
            //全屏播放
            Jzvd.startFullscreenDirectly(this, JzvdStdTikTok.class, url, "");
        }

    }

    /**
     * Stores the trip and team under "bundle.trip" and "bundle.my.team" in AppConfig for every
     * known source, then opens the matching screen with a fade. BaseActivity also sets currentTrip
     * and resets started, and EventDetailAty applies the trip, before GameNewActivity opens. The
     * two receive-task sources open their trace activities with createdType, mapStyle and the
     * beans as extras. The grab variant also passes endTime.
     */
    private void themeComplete() {
        if ("BaseActivity".equals(fromActivity)) {
            AppConfig.getInstance().currentTrip = trip;
            AppConfig.getInstance().started = false;
            AppConfig.getInstance().put("bundle.trip", trip);
            AppConfig.getInstance().put("bundle.my.team", mTeam);
            startActivity(new Intent(ThemeShowActivity.this, GameNewActivity.class));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else if ("EventDetailAty".equals(fromActivity)) {
            AppConfig.getInstance().applyTrip(trip);
            AppConfig.getInstance().put("bundle.trip", trip);
            AppConfig.getInstance().put("bundle.my.team", mTeam);
            startActivity(new Intent(ThemeShowActivity.this, GameNewActivity.class));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else if ("ReceiveTaskActivity".equals(fromActivity)) {
            AppConfig.getInstance().put("bundle.trip", trip);
            AppConfig.getInstance().put("bundle.my.team", mTeam);
            Intent intent = new Intent(ThemeShowActivity.this, TraceActivity.class);
            intent.putExtra("mCreatedType", createdType);
            intent.putExtra("mapStyle", trip.getMapStyle());
            intent.putExtra("bundle.trip", trip);
            intent.putExtra("bundle.my.team", mTeam);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else if ("GrabReceiveTaskActivity".equals(fromActivity)) {
            AppConfig.getInstance().put("bundle.trip", trip);
            AppConfig.getInstance().put("bundle.my.team", mTeam);
            Intent intent = new Intent(ThemeShowActivity.this, GrabTraceActivity.class);
            intent.putExtra("mCreatedType", createdType);
            intent.putExtra("bundle.trip", trip);
            intent.putExtra("bundle.my.team", mTeam);
            intent.putExtra("mapStyle", trip.getMapStyle());
            intent.putExtra("endTime", endTime);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
        // Runs for every source, including an unmatched one, so the screen always closes here.
        finish();
    }

    /**
     * Applies the theme alpha transition on every close, including the close in themeComplete,
     * where it follows the fade pair already set.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.theme_show_alpha_in, R.anim.theme_show_alpha_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_theme);
        // Has to come before any getProxy call, which dereferences this reference.
        activityRef = new WeakReference<>(this);
        // Makes the system bars transparent and lets the content draw beneath them.
        ImmersionBar.with(this).transparentBar().fitsSystemWindows(false).navigationBarColor(R.color.main_black).init();
        // Required for taskDialogDismiss to receive events; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        continueLayout = findViewById(R.id.continueRl);
        imageLayout = findViewById(R.id.imageRl);
        videoLayout = findViewById(R.id.videoRl);
        overlayView = findViewById(R.id.view);
        // The overlay fades from opaque to clear over 2 seconds, revealing the theme.
        Animation alphaRightAnimation = AnimationHelper.createFadeAnimation(1, 0, 2000);
        overlayView.startAnimation(alphaRightAnimation);
        bottomBackView = findViewById(R.id.bottomBacView);
        scrollView = findViewById(R.id.scrollView);
        scrollView.setOnScrollChangeListener(this);
        imageView = findViewById(R.id.imageView);
        centerImageView = findViewById(R.id.centerIv);
        contentLayout = findViewById(R.id.ll);
        continueButton = findViewById(R.id.continueBtn);
        screenTextView = findViewById(R.id.screenTextTv);
        playMusicView = findViewById(R.id.play_music);
        videoPlayer = findViewById(R.id.jz_video);
        playMusicView.setOnClickListener(v -> {
            onMusicToggleClick(v);
        });
        continueLayout.setOnClickListener(v -> {
            onContinueClick(v);
        });
        //获取其他需要的参数
        Intent intent = this.getIntent();
        // The trip and team come from the shared AppConfig store, not from the intent; the cover,
        // skin and proxy paths all dereference trip.
        trip = (TripBean) AppConfig.getInstance().get("bundle.trip");
        mTeam = (TeamInfoBean) AppConfig.getInstance().get("bundle.my.team");
        if (intent.hasExtra("mCreatedType")) {
            createdType = intent.getIntExtra("mCreatedType", 0);
        }
        if (intent.hasExtra("endTime")) {
            endTime = intent.getStringExtra("endTime");
        }
        fromActivity = intent.getStringExtra("from");
        themeType = intent.getIntExtra("themeType", -1);
        // Both URLs are resolved the same way, and the branches below treat null, "null" and empty
        // results as missing.
        videoPath = CommonUtil.getImagePath(intent.getStringExtra("videoUrl"), null, -1);
        imagePath = CommonUtil.getImagePath(intent.getStringExtra("imageUrl"), null, -1);
        //imageBacMusicUrl
        String imageBacMusicPath = intent.getStringExtra("imageBacMusicUrl");
        // Resolves the music path only for a real value; otherwise it becomes "" so every later
        // music check fails.
        if (imageBacMusicPath != null && !"".equals(imageBacMusicPath) && !"null".equals(imageBacMusicPath)) {
            musicPath = CommonUtil.getImagePath(intent.getStringExtra("imageBacMusicUrl"), null, -1);
        } else {
            musicPath = "";
        }

        skipEnabled = intent.getBooleanExtra("isSkip", false);
        // The video branch; with no usable video URL, the theme ends at once.
        if (themeType == 1) {
            if (videoPath == null || "null".equals(videoPath) || "".equals(videoPath)) {
                themeComplete();
            } else {
                videoLayout.setVisibility(View.VISIBLE);
                imageLayout.setVisibility(View.GONE);
                //播放视频.
                Jzvd.setCurrentJzvd(videoPlayer);
                playVideo(videoPath);
            }
        } else if (themeType == 0) {
            if (imagePath == null || "null".equals(imagePath) || "".equals(imagePath)) {
                themeComplete();
            } else {
                // Skin styling for the skip controls applies to every trip attribute except
                // "TRACE".
                if (!trip.getAttribute().equals("TRACE")) {
                    //皮肤数据
                    SkinBean skinBean = SkinResourceLoader.loadSkinConfig();
                    SkinResourceLoader.setSkinBackground(continueLayout, skinBean.getCutoffPlotUi().getImageBtnPath());
                    SkinResourceLoader.applySkinText(continueButton, skinBean.getCutoffPlotUi().getTextType(), skinBean.getCutoffPlotUi().getTextColor());
                    SkinResourceLoader.applySkinText(screenTextView, skinBean.getCutoffPlotUi().getTextType(), skinBean.getCutoffPlotUi().getTextColor());
                }
                videoLayout.setVisibility(View.GONE);
                imageLayout.setVisibility(View.VISIBLE);
                // The icon is shown for a usable music path that also differs from one fixed base
                // address.
                if (musicPath != null && !"".equals(musicPath) && !"null".equals(musicPath) && !musicPath.equals("https://cdn.example/")) {
                    playMusicView.setVisibility(View.VISIBLE);
                } else {
                    playMusicView.setVisibility(View.GONE);
                }
                // The resolved image path serves both as the download URL and as the source of the
                // cache file name.
                loadCover(musicPath, imagePath);
                imageView.setOnClickListener(v -> {
                    onImageClick(v);
                });
            }
        } else {
            // Reached for any theme type other than 0 or 1, including the -1 default when the
            // extra is missing.
            ToastUtil.show("资源错误");
            themeComplete();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the music player, unregisters from EventBus and releases the video only in
        // video mode. It clears the static reference only if the reference still points here, so a
        // newer instance keeps its own, and it shuts down the proxy.
        super.onDestroy();
        //销毁音乐
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }

        EventBus.getDefault().unregister(this);
        if (themeType == 1) {
            //停止播放
            Jzvd.releaseAllVideos();
        }
        //将static置空
        if (null != activityRef && this == activityRef.get()) {
            activityRef.clear();
            activityRef = null;
        }
        //关闭代理
        if (null != httpProxy) {
            httpProxy.shutdown();
            httpProxy = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //停止播放
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        if (themeType == 1) {
            Jzvd.goOnPlayOnPause();
        }
    }

    @Override
    protected void onRestart() {
        // Runs only after the activity was stopped, and resumes the music unless the user paused
        // it.
        super.onRestart();
        //播放
        if (mediaPlayer != null && !musicPausedByUser) {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the video paused in onPause, only in video mode.
        if (themeType == 1) {
            Jzvd.goOnPlayOnResume();
        }
    }

    /**
     * 主题视频播放完成，结束展示
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void taskDialogDismiss(ThemeVideoCompleteEvent event) {
        // Delivered on the main thread; any ThemeVideoCompleteEvent posted while this screen is
        // registered ends the theme.
        themeComplete();
    }
}
