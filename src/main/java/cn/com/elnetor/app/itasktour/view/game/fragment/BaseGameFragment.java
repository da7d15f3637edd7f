/*
 * Base class for game screens hosted as fragments in one of three host activities. Enter and exit
 * transitions become scale or slide animations, and exit requests go to the host's
 * OnFragmentAppearListener keyed by GAME_VIEW_TAG. Trip, team, rank, task and GPS state are read
 * from static getters on whichever host is attached. As an ApiCallback it shows a host-specific
 * loading dialog and dismisses it on success or error. Tapping a video thumbnail opens an inline
 * player positioned over it, which can switch between small and full screen and follows scrolling.
 * Subclasses supply init and setParameters and override getData, which runs on resume, on unhide
 * and from refreshData.
 */
package cn.com.elnetor.app.itasktour.view.game.fragment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.collection.LruCache;
import androidx.fragment.app.Fragment;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.catchone.activity.TraceActivity;
import cn.com.elnetor.app.itasktour.cathchmore.activity.GrabTraceActivity;
import cn.com.elnetor.app.itasktour.event.GameNewActivity;
import cn.com.elnetor.app.itasktour.funbase.LocationTaskBean;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.TripRankBean;
import cn.com.elnetor.app.itasktour.util.AnimationHelper;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.DensityUtil;
import cn.com.elnetor.app.itasktour.util.FileDownloader;
import cn.com.elnetor.app.itasktour.util.SkinResourceLoader;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.view.dialog.DialogHelper;
import cn.com.elnetor.app.itasktour.view.dialog.equipView.DialogVideoView;
import cn.com.elnetor.app.itasktour.view.game.listener.OnFragmentAppearListener;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieCompositionFactory;
import com.amap.api.maps.model.LatLng;
import com.blankj.utilcode.util.FileUtils;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.tencent.mmkv.MMKV;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import app.net.ApiCallback;
import app.net.HttpRequestHelper;

/**
 * 最基础的游戏fragment
 */
public abstract class BaseGameFragment extends Fragment implements AnimationHelper.OnAnimationEndListener, ApiCallback {

    /**
     * Never assigned in this class, but setShowPortrait, setShowLandScape and startPlayVideo read
     * it, so a subclass must set it before any video plays.
     */
    protected View rootView;
    /**
     * Holds bitmaps with a budget counted in kilobytes. It is built lazily by
     * getBitmapFromMemCache through initLruCache.
     */
    private LruCache<String, Bitmap> mMemoryCache;//视频加载相关
    /**
     * Compared case-insensitively with the host's current fragment tag in isShowing and onResume,
     * and passed to requestDisappear so the host knows which fragment to remove.
     */
    protected String GAME_VIEW_TAG = "default";
    protected OnFragmentAppearListener mFragmentAppearListener;
    /**
     * Set in onAttach and cleared in onDetach. Each host getter refills it from getActivity() when
     * it is null.
     */
    protected Activity mActivity;
    /**
     * Overwritten on every getTrip or getMyTeam call for a known host; cleared in onDetach.
     */
    protected TripBean mTripCache;
    protected TeamInfoBean mTeamCache;
    /**
     * Dialog created by the latest onRequest; onSuccess and onError dismiss it.
     */
    protected LoadingPopupView mDialog;
    /**
     * When set, both transitions scale in or out around this view's position; when null they slide
     * from or to the bottom.
     */
    protected View anchorView;
    /**
     * Both flags are checked in onCreateAnimation and again inside appearAnimation and
     * disappearAnimation.
     */
    protected boolean appearAnimation = true;
    protected boolean disappearAnimation = true;
    /**
     * One instance is reused and reset to defaults on each getTopBarInfo call.
     */
    protected TopBarInfo mTopBarInfo;
    /**
     * While null, video support is off: initLruCache and startPlayVideo return at once.
     */
    protected DialogVideoView mVideoView;
    /**
     * Last path handed to the player, used to tell a new video from a replay of the same one.
     */
    private String mOldVideoPath;
    /**
     * Small-screen rectangle recorded in startPlayVideo. setShowPortrait restores it and
     * substitutes screen-based defaults for any value that is zero or less.
     */
    protected int mVideoLeft, mVideoTop, mVideoWidth, mVideoHeight;
    /**
     * Root padding saved on entering full screen, restored and then zeroed on leaving it.
     */
    private int tempPaddingLeft,tempPaddingRight,tempPaddingTop,tempPaddingBottom;
    /**
     * Maps a video path to whether its thumbnail is at least as tall as it is wide. With a map
     * present, a path not yet measured counts as landscape; with no map at all, every video counts
     * as portrait.
     */
    protected Map<String, Boolean> mVideoPathList;
    /**
     * True right after a different video starts; the next scrollVideoView call only clears it.
     */
    private boolean mIsNewVideo;
    /**
     * Running top margin that scrollVideoView shifts by each scroll delta, starting from the
     * thumbnail's screen top.
     */
    private int mOldScrollY;

    /**
     * 底部按钮是否可见
     */
    public boolean isBottomButtonVisiable() {
        // Default true. While true, the root view's padding is removed in full screen and put back
        // afterwards.
        return true;
    }

    /**
     * 如果抽象方法里面有参数,则去在实现类中添加参数的取值过程
     */
    public abstract void setParameters(Object... params);

    /**
     * Returns true only when a full-screen video was shrunk and closed, which consumes the back
     * press. A small-screen video is closed but false is still returned, so the host carries on
     * with its own back handling.
     */
    public boolean handleBack() {
        if (mVideoView != null && mVideoView.getVisibility() == View.VISIBLE) {
            if (mVideoView.isFullScreen()) {
                setShowPortrait();
                mVideoView.disAppear();
                return true;
            } else {
                mVideoView.disAppear();
            }
        }
        return false;
    }

    /**
     * 相应对右上角图标的点击
     */
    public void setOnTopRightIconClick() {
    }

    /**
     * 触发退出动画
     */
    public void disappear(Object... params) {
        //执行退出动画
        beforeDisappearAnimation();
        // beforeDisappearAnimation runs even without a listener. The true flag asks the host for
        // an animated removal.
        if (mFragmentAppearListener != null) {
            mFragmentAppearListener.requestDisappear(GAME_VIEW_TAG, true, params);
        }
    }

    /**
     * 无动画触发退出
     */
    public void disappearNoAnimation(Object... params) {
        // Same as disappear, except the host is asked to remove the fragment without animation.
        beforeDisappearAnimation();
        if (mFragmentAppearListener != null) {
            mFragmentAppearListener.requestDisappear(GAME_VIEW_TAG, false, params);
        }
    }

    protected abstract View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * 显示之前
     */
    protected void beforeAppearAnimation() {

    }

    /**
     * 执行退出动画之前
     */
    protected void beforeDisappearAnimation() {
    }

    /**
     * 执行动画之后
     */
    protected void afterAppearAnimation() {

    }

    /**
     * 退出之后
     */
    protected void afterDisappear() {
    }


    /**
     * 显示时的动画
     */
    protected Animation appearAnimation() {
        // Returning null means onCreateAnimation supplies no custom animation.
        if (!appearAnimation) {
            return null;
        }

        // 添加执行效果
        if (anchorView != null) {
            // Passing this as the listener makes the end of the animation call onAnmiationEnd and
            // then afterAppearAnimation. The pivot is the anchor's left and top divided by the
            // screen width and height.
            return AnimationHelper.createScaleInWithListener(anchorView.getLeft() / DensityUtil.getScreenWidth(), anchorView.getTop() / DensityUtil.getScreenHeight(), 300, this);
        } else {
            return AnimationHelper.createSlideInFromBottomWithListener(300, this);
        }
    }

    /**
     * 返回字符串标签
     */
    public String getViewTag() {
        return GAME_VIEW_TAG;
    }

    /**
     * 退出动画
     */
    protected Animation disappearAnimation() {
        // Any visible video is closed first, even when the exit animation is turned off.
        if (mVideoView != null && mVideoView.getVisibility() == View.VISIBLE) {
            mVideoView.disAppear();
        }
        if (!disappearAnimation) {
            return null;
        }
        // 添加执行效果
        if (anchorView != null) {
            return AnimationHelper.createScaleOutAnimation(anchorView.getLeft() / DensityUtil.getScreenWidth(), anchorView.getTop() / DensityUtil.getScreenHeight(), 300);
        }
        return AnimationHelper.createSlideDownAnimation(300);
    }

    /**
     * 获取左上角退出和相对应的点击事件
     */
    public TopBarInfo getTopBarInfo() {
        // Every call resets the bar to an exit-style back icon, an empty title and a hidden right
        // button; subclasses override this to show something else.
        if (mTopBarInfo == null) {
            mTopBarInfo = new TopBarInfo();
        }
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.EXIT_BACK;
        mTopBarInfo.title = "";
        mTopBarInfo.rightButtonVisiable = false;
        return mTopBarInfo;
    }

    /**
     * 当前显示的fragment是否为自身
     */
    protected boolean isShowing() {
        // Returns false while the fragment is hidden, even if the host's current tag matches this
        // one.
        String tag = mFragmentAppearListener.getCurrentFragmentTag();
        if (isHidden()) {
            return false;
        }
        return GAME_VIEW_TAG.equalsIgnoreCase(tag);
    }

    protected void initLruCache() {
        if (mVideoView == null) {
            return;
        }
        // The heap limit in kilobytes, one eighth of which becomes the cache budget. With a 256 MB
        // heap, 262144 KB gives a 32768 KB cache; sizeOf also reports kilobytes, so the units
        // match.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize = maxMemory / 8;
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    protected void addVideoPath(String video, ImageView ivBg, ImageView playIcon) {
        // The thumbnail is prepared first, then the same click handler is attached to both the
        // background and the play icon.
        setVideoThumb(video, ivBg, playIcon);
        setVideoListener(ivBg, playIcon, video);
    }

    private void setVideoListener(ImageView ivBg, ImageView playIcon, String video) {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Geometry is read at tap time so the player opens over the thumbnail's current
                // screen position.
                int[] location = new int[2];
                ivBg.getLocationOnScreen(location);
                int scrollHeight = getVideoScrollY(ivBg);
                int viewWidth = ivBg.getWidth();
                int viewHeight = ivBg.getHeight();
                // A width of zero means the view has not been laid out yet. The fallback is screen
                // width minus 53dp with half that as the height: on a 1080 px screen at 3x
                // density, 1080 − 159 = 921 wide and 460 tall.
                if (viewWidth == 0) {
                    viewWidth = DensityUtil.getScreenWidth() - DensityUtil.dp2px(getContext(), 36 + 17);
                    viewHeight = (int) (((float) viewWidth) / 2);
                }
                // The orientation comes from the measurement made in showVideoThumb; see the field
                // mVideoPathList for how missing entries are treated.
                boolean isPortrait = true;
                if (mVideoPathList != null) {
                    if (mVideoPathList.get(video) == null) {
                        isPortrait = false;
                    } else {
                        isPortrait = mVideoPathList.get(video);
                    }
                }
                startPlayVideo(video, location, viewWidth, viewHeight, isPortrait, scrollHeight);
            }
        };
        ivBg.setOnClickListener(onClickListener);
        playIcon.setOnClickListener(onClickListener);
    }

    /**
     * 尝试加载图片
     */
    private void setVideoThumb(final String video, final ImageView ivBg, final ImageView playIcon) {
        // With no saved thumbnail, a loading image is shown and the video is queued for download.
        // Once it arrives, showVideoThumb is posted to the main looper so the ImageView is touched
        // on the UI thread.
        if (CommonUtil.isVideoThumbnailSaved(video) == null) {
            ivBg.setImageResource(R.drawable.loading);
            FileDownloader.getInstance().queueDownload(video, new FileDownloader.DownloadCallback() {
                @Override
                public void onDownloaded(String fileUri) {
                    String videoThumNails = CommonUtil.getLocalVideoThumbnailPath(video);
                    // Posting is skipped when there is no context, which leaves the loading image
                    // in place.
                    if (getContext() != null) {
                        new Handler(getContext().getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                showVideoThumb(video, ivBg);
                            }
                        });
                    }
                }
            });
        } else {
            showVideoThumb(video, ivBg);
        }
    }

    /**
     * Besides displaying the thumbnail, this records the video's orientation, which
     * setVideoListener reads at tap time.
     */
    private void showVideoThumb(String video, ImageView ivBg) {
        String videoThumNails = CommonUtil.getLocalVideoThumbnailPath(video);
        CommonUtil.showNetImage(getContext(), ivBg, R.drawable.loading, videoThumNails);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile returns no bitmap and only fills outWidth and
        // outHeight, so the file is measured without allocating pixels.
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(videoThumNails, options);
        int videoWidth = options.outWidth;//视频宽度
        int videoHeight = options.outHeight;//视频高度

        if (mVideoPathList == null) {
            mVideoPathList = new HashMap<>();
        }
        // A square thumbnail counts as portrait. If decoding fails, both sizes are set to -1,
        // which also gives portrait.
        if (videoHeight >= videoWidth) {
            mVideoPathList.put(video, true);
        } else {
            mVideoPathList.put(video, false);
        }
    }

    /**
     * 加载数据
     */
    protected void getData() {

    }

    /**
     * Public entry point that always goes through the overridable getData.
     */
    public final void refreshData() {
        getData();
    }

    /**
     * Each host exposes the trip through a static getter. For an unknown host the previous cached
     * value is returned unchanged.
     */
    protected final TripBean getTrip() {
        if (mActivity == null) {
            mActivity = getActivity();
        }
        if (mActivity instanceof GameNewActivity) {
            mTripCache = GameNewActivity.getTrip();
        } else if (mActivity instanceof TraceActivity) {
            mTripCache = TraceActivity.getTrip();
        } else if (mActivity instanceof GrabTraceActivity) {
            mTripCache = GrabTraceActivity.getTrip();
        } else {
            sendErrorLog("getTrip：Unknown Activity type");
        }
        return mTripCache;
    }

    /**
     * Same dispatch as getTrip, with the team result also kept in mTeamCache.
     */
    protected final TeamInfoBean getMyTeam() {
        if (mActivity == null) {
            mActivity = getActivity();
        }
        if (mActivity instanceof GameNewActivity) {
            mTeamCache = GameNewActivity.getMyTeam();
        } else if (mActivity instanceof TraceActivity) {
            mTeamCache = TraceActivity.getMyTeam();
        } else if (mActivity instanceof GrabTraceActivity) {
            mTeamCache = GrabTraceActivity.getMyTeam();
        } else {
            sendErrorLog("getMyTeam：Unknown Activity type");
        }
        return mTeamCache;
    }

    /**
     * Returns null when the host is not one of the three known activities.
     */
    protected final TripRankBean getTripRank() {
        if (mActivity == null) {
            mActivity = getActivity();
        }
        if (mActivity instanceof GameNewActivity) {
            return GameNewActivity.getTripRank();
        } else if (mActivity instanceof TraceActivity) {
            return TraceActivity.getTripRank();
        } else if (mActivity instanceof GrabTraceActivity) {
            return GrabTraceActivity.getTripRank();
        } else {
            sendErrorLog("getTripRank：Unknown Activity type");
        }
        return null;
    }

    /**
     * Reads the id from the host's current team. Returns null for an unknown host.
     */
    protected final Long getDefaultTeamId() {
        if (mActivity == null) {
            mActivity = getActivity();
        }
        if (mActivity instanceof GameNewActivity) {
            return GameNewActivity.getMyTeam().getId();
        } else if (mActivity instanceof TraceActivity) {
            return TraceActivity.getMyTeam().getId();
        } else if (mActivity instanceof GrabTraceActivity) {
            return GrabTraceActivity.getMyTeam().getId();
        } else {
            sendErrorLog("getDefaultTeamId：Unknown Activity type");
        }
        return null;
    }

    /**
     * Returns the host's current location task, or null for an unknown host.
     */
    protected final LocationTaskBean getCurrentLocationTask() {
        if (mActivity == null) {
            mActivity = getActivity();
        }
        if (mActivity instanceof GameNewActivity) {
            return GameNewActivity.getCurrentLocationTaskBean();
        } else if (mActivity instanceof TraceActivity) {
            return TraceActivity.getCurrentLocationTaskBean();
        } else if (mActivity instanceof GrabTraceActivity) {
            return GrabTraceActivity.getCurrentLocationTaskBean();
        } else {
            sendErrorLog("getCurrentLocationTask：Unknown Activity type");
        }
        return null;
    }

    /**
     * Returns the host's latest GPS position, or null for an unknown host.
     */
    protected final LatLng getMyGps() {
        if (mActivity == null) {
            mActivity = getActivity();
        }
        if (mActivity instanceof GameNewActivity) {
            LatLng latLng = GameNewActivity.getMyGPS();
            return latLng;
        } else if (mActivity instanceof TraceActivity) {
            return TraceActivity.getMyGPS();
        } else if (mActivity instanceof GrabTraceActivity) {
            return GrabTraceActivity.getMyGPS();
        } else {
            sendErrorLog("getMyGps：Unknown Activity type");
        }
        return null;
    }

    /**
     * Stores the host and, if it implements OnFragmentAppearListener, keeps it and asks it to
     * refresh its top bar as soon as this fragment attaches.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        } else {
            sendErrorLog("Context is not an Activity");
        }
        // The empty branches only make sure the error log is sent for hosts other than the three
        // known ones.
        if (mActivity instanceof GameNewActivity) {
        } else if (mActivity instanceof TraceActivity) {
        } else if (mActivity instanceof GrabTraceActivity) {
        } else {
            sendErrorLog("onAttach：Unknown Activity type");
        }
        if (context instanceof OnFragmentAppearListener) {
            mFragmentAppearListener = (OnFragmentAppearListener) context;
            mFragmentAppearListener.requestTopBarRefresh();
        }
    }

    private void sendErrorLog(String errorLog) {
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host and the cached beans here means later getters re-resolve them from
        // getActivity().
        mActivity = null;
        mTripCache = null;
        mTeamCache = null;
    }

    /**
     * Falls back to the application instance while detached, so callers such as dialog builders
     * and dp conversions still get a context.
     */
    @Override
    public Context getContext() {
        if (mActivity == null) {
            return TasktourApplication.getInstance();
        }
        return mActivity;
    }

    public void onHelpClick(int status) {
    }

    /**
     * An asynchronous request only shows the network-error toast, and a hidden request shows no
     * dialog. In the game host a skinned dialog is used; until a trip is loaded it plays the
     * bundled loading.json.
     */
    @Override
    public void onRequest(String path, boolean syncRequest, boolean hide) {
        if (!syncRequest) {
            ToastUtil.show(getString(R.string.network_error));
            return;
        }
        if (getContext() == null || hide) {
            return;
        }
        //默认统一使用这个dialog,如果有不同需求 再进行处理
        if (mActivity instanceof GameNewActivity) {
            mDialog = DialogHelper.getInstance().getSkinLoadingDialog(getContext());
            RelativeLayout bacView = mDialog.findViewById(R.id.dialog_bac);
            LottieAnimationView lottieAnimationView = mDialog.findViewById(R.id.lottie);
            if (GameNewActivity.getTrip() == null) {
                lottieAnimationView.setAnimation("loading.json");
                lottieAnimationView.setRepeatCount(ValueAnimator.INFINITE);
                lottieAnimationView.playAnimation();
                return;
            }

            // The background and the Lottie file both come from the loaded skin configuration. The
            // file path is the external "skin" directory, the skinId stored in MMKV, "UI_config",
            // then the configured icon path.
            SkinResourceLoader.setSkinBackground(bacView, SkinResourceLoader.loadSkinConfig()
                    .getCommonUi()
                    .getDialogUi()
                    .getLoadingDialogUi()
                    .getBacPath());

            try {
                int skinId = MMKV.mmkvWithID("skin").decodeInt("skinId");
                String loaderIconPath = getContext().getExternalFilesDir("skin")
                        .getPath() + "/" + skinId + "/" + "UI_config" + SkinResourceLoader.loadSkinConfig().getCommonUi()
                        .getDialogUi()
                        .getLoadingDialogUi()
                        .getLoaingLottieIconPath();
                // The composition loads asynchronously, keyed by skinId. On failure the failure
                // listener falls back to the bundled animation, just as the catch block does for a
                // missing file.
                LottieCompositionFactory.fromJsonInputStream(new FileInputStream(FileUtils
                                .getFileByPath(loaderIconPath)),
                        String.valueOf(skinId))
                        .addListener(composition -> {
                            lottieAnimationView.setComposition(composition);
                            lottieAnimationView.setRepeatCount(ValueAnimator.INFINITE);
                            lottieAnimationView.playAnimation();
                        }).addFailureListener(throwable -> {
                    lottieAnimationView.setAnimation("loading.json");
                    lottieAnimationView.setRepeatCount(ValueAnimator.INFINITE);
                    lottieAnimationView.playAnimation();
                });
            } catch (FileNotFoundException e) {
                // A missing file is logged, and the bundled loading.json animation plays instead.
                e.printStackTrace();
                lottieAnimationView.setAnimation("loading.json");
                lottieAnimationView.setRepeatCount(ValueAnimator.INFINITE);
                lottieAnimationView.playAnimation();
            }
        } else if (mActivity instanceof TraceActivity || mActivity instanceof GrabTraceActivity) {
            // Both trace hosts share the trace-style loading dialog.
            mDialog = DialogHelper.getInstance().getTraceLoadingDialog(getContext());
        } else {
            // Any other host gets the plain loading dialog.
            mDialog = DialogHelper.getInstance().getLoadingDialog(getContext());
        }

    }

    @Override
    public void onBadNetwork(String url) {
        // Failures on the four location-related endpoints, primary and fallback, produce no toast;
        // every other URL shows the bad-network message.
        if (getContext() != null) {
//            这些地址请求失败时不提示
            if (url.startsWith(HttpRequestHelper.locationSetUrl) || url.startsWith(HttpRequestHelper.teamLocationsUrl) || url.startsWith(HttpRequestHelper.locationSetFallbackUrl) || url.startsWith(HttpRequestHelper.teamLocationsFallbackUrl)) {
            } else {
                ToastUtil.show(getString(R.string.network_bad));
            }
        }
    }

    @Override
    public void onSuccess(String response, String path, int actionId) {
        // Subclasses that override this or onError need to call super, or the loading dialog stays
        // on screen.
        if (mDialog != null) {
            mDialog.dismiss();
        }

    }

    @Override
    public void onError(String msg, String path, int actionId) {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * Reached only from the scale-in and slide-in animations built with this as their listener.
     */
    @Override
    public void onAnmiationEnd() {
        afterAppearAnimation();
    }

    /**
     * A null result in either direction means no custom animation.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation = null;
        //显示或退出时触发的动画
        if (enter) {
            //显示
            if (appearAnimation) {
                animation = appearAnimation();
            }
        } else {
            //隐藏
            if (disappearAnimation) {
                animation = disappearAnimation();
            }
        }
        return animation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Subclasses build their view in init; this class does not assign rootView from it.
        return init(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // afterDisappear runs when the fragment is destroyed, not when it is merely hidden.
        afterDisappear();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Every time the fragment becomes visible again its data is reloaded.
        if (!hidden) {
            getData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The three map tags load data when the host reports no current fragment tag. Any other
        // fragment loads only when the current tag matches its own: for example, a tag of "task"
        // with a current tag of "map" loads nothing.
        if (GAME_VIEW_TAG.equalsIgnoreCase("map") && mFragmentAppearListener.getCurrentFragmentTag() == null) {
            getData();
        } else if (GAME_VIEW_TAG.equalsIgnoreCase("trace_map") && mFragmentAppearListener.getCurrentFragmentTag() == null) {
            getData();
        } else if (GAME_VIEW_TAG.equalsIgnoreCase("grab_trace_map") && mFragmentAppearListener.getCurrentFragmentTag() == null) {
            getData();
        } else if (!GAME_VIEW_TAG.equalsIgnoreCase(mFragmentAppearListener.getCurrentFragmentTag())) {

        } else {
            getData();
        }
    }

    public void setAppearWithAnimation(boolean appearAnimation) {
        this.appearAnimation = appearAnimation;
    }

    public void setDisappearWithAnimation(boolean disappearAnimation) {
        this.disappearAnimation = disappearAnimation;
    }

    /**
     * 获取滑动ListView或ScrollView时的scrollY
     */
    protected int getVideoScrollY(View listView) {
        // Default 0. Subclasses inside a scrolling list can return the list's scroll offset.
        return 0;
    }

    /**
     * The activity is forced back to portrait only for landscape videos. The saved small rectangle
     * is then restored, with defaults on a 1080x1920 screen of margins 108, width 864 and height
     * 480.
     */
    private void setShowPortrait() {
        if (!mVideoView.isPortraitVideo()) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//切到竖屏
        }
        mVideoView.setPadding(0, 0, 0, 0);
        RelativeLayout.LayoutParams videoParams = ((RelativeLayout.LayoutParams) mVideoView.getLayoutParams());
        videoParams.topMargin = mVideoTop > 0 ? mVideoTop : (int) (DensityUtil.getScreenWidth() / 10.0f);
        videoParams.leftMargin = mVideoLeft > 0 ? mVideoLeft : (int) (DensityUtil.getScreenWidth() / 10.0f);
        videoParams.width = mVideoWidth > 0 ? mVideoWidth : (int) (DensityUtil.getScreenWidth() * 4.0 / 5.0);
        videoParams.height = mVideoHeight > 0 ? mVideoHeight : (int) (DensityUtil.getScreenHeight() / 4.0f);
        mVideoView.setLayoutParams(videoParams);
        // Padding is restored under the same condition setShowLandScape used to save it, and the
        // saved values are zeroed afterwards.
        if (isBottomButtonVisiable()) {
            rootView.setPadding(tempPaddingLeft, tempPaddingTop, tempPaddingRight, tempPaddingBottom);
            tempPaddingLeft = 0;
            tempPaddingRight = 0;
            tempPaddingTop = 0;
            tempPaddingBottom = 0;
        }
        if (mFragmentAppearListener != null) {
            mFragmentAppearListener.onRequestSmallScreenVideo();
        }
    }

    /**
     * The activity is rotated only for landscape videos; portrait videos fill the screen in the
     * current orientation. A 24.7dp top padding is applied and the root padding is saved and
     * removed so the player can cover the whole screen.
     */
    private void setShowLandScape() {
        if (!mVideoView.isPortraitVideo()) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//切到横屏
        }
        mVideoView.setPadding(0, DensityUtil.dp2px(getContext(), 24.7f), 0, 0);
        RelativeLayout.LayoutParams videoParams = ((RelativeLayout.LayoutParams) mVideoView.getLayoutParams());
        videoParams.topMargin = 0;
        videoParams.bottomMargin = 0;
        videoParams.leftMargin = 0;
        videoParams.rightMargin = 0;
        videoParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        videoParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        mVideoView.setLayoutParams(videoParams);
        if (isBottomButtonVisiable()) {
            tempPaddingLeft = rootView.getPaddingLeft();
            tempPaddingRight = rootView.getPaddingRight();
            tempPaddingTop = rootView.getPaddingTop();
            tempPaddingBottom = rootView.getPaddingBottom();
            rootView.setPadding(0, 0, 0, 0);
        }
        if (mFragmentAppearListener != null) {
            mFragmentAppearListener.onRequestFullScreenVideo(mVideoView.isPortraitVideo());
        }
    }

    /**
     * The player is placed over the tapped thumbnail, and the rectangle is recorded so
     * setShowPortrait can return to it. A repeated tap on the same path skips setVideoPath, so the
     * player keeps what it already loaded. The listener is replaced on each call.
     */
    private void startPlayVideo(String video, int[] location, final int viewWidth, final int viewHeight, boolean isPortrait, int scrollHeight) {
        if (mVideoView == null) {
            return;
        }
        mVideoView.setActivity(mActivity);
        int[] screenLocation = new int[2];
        rootView.getLocationOnScreen(screenLocation);
        mVideoLeft = location[0];
        mVideoTop = location[1];//图片相对于屏幕的位置
        mVideoWidth = viewWidth;
        mVideoHeight = viewHeight;
        mOldScrollY = mVideoTop;
        if (StringUtils.isEmpty(mOldVideoPath)) {
            mOldVideoPath = video;
            mIsNewVideo = true;
        } else {
            mIsNewVideo = !mOldVideoPath.equalsIgnoreCase(video);
            mOldVideoPath = video;
        }
        if (mIsNewVideo) {
            mVideoView.setVideoPath(video);//定义视频地址
        }
        mVideoView.setOnVideoViewListener(new DialogVideoView.OnVideoViewListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFullScreenClick(boolean isFull) {
                if (!isFull) {//切到竖屏
                    setShowPortrait();
                } else {//切到全屏
                    setShowLandScape();
                }
            }

            @Override
            public void onBack() {
            }

            @Override
            public void onPlayEnd() {
                if (mVideoView.isFullScreen()) {
                    setShowPortrait();
                }
                mVideoView.disAppear();
            }
        });

        RelativeLayout.LayoutParams videoParams = ((RelativeLayout.LayoutParams) mVideoView.getLayoutParams());
        if (viewWidth > 0 && viewHeight > 0) {
            videoParams.leftMargin = location[0];
            videoParams.topMargin = location[1];
            // The top edge is clamped between 66dp and the screen height minus 150dp. On a 1920 px
            // screen at 3x density the range is 198 to 1470, so a thumbnail at y=1600 opens at
            // 1470.
            if (videoParams.topMargin > DensityUtil.getScreenHeight() - DensityUtil.dp2px(getContext(), 150)) {
                videoParams.topMargin = DensityUtil.getScreenHeight() - DensityUtil.dp2px(getContext(), 150);
            }
            if (videoParams.topMargin < DensityUtil.dp2px(getContext(), 66)) {
                videoParams.topMargin = DensityUtil.dp2px(getContext(), 66);
            }
            videoParams.width = viewWidth;
            videoParams.height = viewHeight;
        } else {
            // Used when the size is not positive: a centered box 4/5 of the screen wide and 1/4
            // tall, 1/10 in from the left and top.
            videoParams.leftMargin = (int) (DensityUtil.getScreenWidth() / 10.0f);
            videoParams.topMargin = (int) (DensityUtil.getScreenHeight() / 10.0f);
            videoParams.width = (int) (DensityUtil.getScreenWidth() * 4.0 / 5.0);
            videoParams.height = (int) (DensityUtil.getScreenHeight() / 4.0f);
        }
        mVideoView.setLayoutParams(videoParams);
        mVideoView.appear();
        mVideoView.start();
    }

    /**
     * Any orientation that is not landscape, including an undefined one, counts as portrait.
     */
    private boolean isScreenPORTRAIT() {
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            return false;
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            return true;
        }
        return true;
    }

    /**
     * Takes a scroll delta, not an absolute position: with mOldScrollY at 600 and scrollY 50, the
     * top becomes 550. The result is clamped to the same 66dp and screen-minus-150dp bounds, but
     * the running value is not, so it can move past them.
     */
    protected void scrollVideoView(int scrollY) {
        if (mVideoView == null || mVideoView.getVisibility() != View.VISIBLE) {
            return;
        }
        Log.d("scrollVideo", "scrollVideo: y" + scrollY);
        // In landscape the player is full screen, so it is not moved.
        if (!isScreenPORTRAIT()) {
            return;
        }
        if (mVideoView.getVisibility() == View.VISIBLE) {
            // The first call after a new video only clears the flag, so a scroll event from the
            // refresh does not shift the freshly placed player.
            if (mIsNewVideo) {//排除刚打开的情况（刷新竖向后上个视频位置错误问题）
                mIsNewVideo = false;
            } else {
                RelativeLayout.LayoutParams videoParams = ((RelativeLayout.LayoutParams) mVideoView.getLayoutParams());
                mOldScrollY = mOldScrollY - scrollY;
                videoParams.topMargin = mOldScrollY;
                if (videoParams.topMargin > DensityUtil.getScreenHeight() - DensityUtil.dp2px(getContext(), 150)) {
                    videoParams.topMargin = DensityUtil.getScreenHeight() - DensityUtil.dp2px(getContext(), 150);
                }
                if (videoParams.topMargin < DensityUtil.dp2px(getContext(), 66)) {
                    videoParams.topMargin = DensityUtil.dp2px(getContext(), 66);
                }

                mVideoView.setLayoutParams(videoParams);
            }
        }
    }

    private void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (StringUtils.isEmpty(key)) {
            return;
        }
        if (bitmap == null) {
            return;
        }
        if (getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    /**
     * An empty key returns null without touching the cache. Otherwise the cache is created on
     * first use.
     */
    private Bitmap getBitmapFromMemCache(String key) {
        if (StringUtils.isEmpty(key)) {
            return null;
        }
        if (mMemoryCache == null) {
            initLruCache();
        }
        return mMemoryCache.get(key);
    }
}
