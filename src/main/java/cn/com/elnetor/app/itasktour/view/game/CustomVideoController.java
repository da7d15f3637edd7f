/*
 * Wraps the platform media controller and replaces its private layout, through reflection, with an
 * inflated custom layout that has play/pause, seek bar, time labels, a back button and a
 * full-screen button. The layout is built in setAnchorView, which repoints the base fields for the
 * progress bar and both time labels at the new views, so the base class's own progress updates go
 * to the new views. The layout switches between a fixed-height small mode and a match-parent full
 * mode, and full screen is read back from whether the full-screen button is visible. When showBack
 * is set, hide, show and isShowing stop closing the base window and instead toggle the inner
 * controller row, and a Handler message 1 performs the delayed hide.
 */
package cn.com.elnetor.app.itasktour.view.game;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.DensityUtil;

import java.lang.reflect.Field;

/**
 * 类功能说明  处理视频播放效果
 */
public class CustomVideoController extends MediaController {

    /**
     * Chooses which size initControllerView applies at its end; only the two-argument constructor
     * sets it, so the other constructors start in small mode.
     */
    private boolean isDefaultFull;

    /**
     * onFullScreenClick receives true from the full-screen button and false from the back path;
     * onBack fires only in small mode with showBack set.
     */
    public interface OnControllerListener {
        public void onFullScreenClick(boolean isFullScreen);

        public void onBack();

        public void onCancel();
    }

    /**
     * When true, the base window is kept open and only the inner controller row is shown or
     * hidden; see hide, show and isShowing.
     */
    private boolean showBack;
    private LinearLayout controller;
    private ImageButton playpause_btn;
    private ImageButton fullscreen_btn;
    private ImageView back;
    /**
     * Stays null until initControllerView gets past its inflate step; the other methods treat null
     * as "layout not built yet".
     */
    private ViewGroup mNewRoot;
    /**
     * A Boolean object, so isPortraitVideo returns null until setPortraitVideo has been called.
     */
    private Boolean isPortraitVideo;
    /**
     * Copied from the base class's private player field; it stays null if that field was still
     * empty when the layout was built, and then play/pause toggling does nothing.
     */
    private MediaController.MediaPlayerControl mPlayer;
    private OnControllerListener mListener;
    /**
     * Zero means "use 150 dp" for small mode; adjuestHeigth sets it.
     */
    private int defaultHeight;

    public CustomVideoController(Context context) {
        super(context);
    }

    public CustomVideoController(Context context, boolean isDefaultFull) {
        super(context);
        this.isDefaultFull = isDefaultFull;

    }

    public CustomVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the release of the back key is consumed here; the press and every other key still
        // go to the base class.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            //处理手机的返回键的事件
            excuteBack();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * In small mode with showBack set and a listener present, only onBack is sent and the size
     * stays as it is. In every other case the listener, if any, is told the player left full
     * screen, and the layout is shrunk.
     */
    private void excuteBack() {
        if (showBack && !isFullScreen()) {
            if (null != mListener) {
                mListener.onBack();
                return;
            }
        }
        if (null != mListener) {
            mListener.onFullScreenClick(false);
        }
        toSmallScreen();
    }

    /**
     * Toggles playback, with the button's selected state meaning "playing". Pausing keeps the
     * controls up with no timeout, and starting schedules a hide after 3000 ms.
     */
    protected void updatePausePlayStatus() {
        if (mPlayer == null) {
            return;
        }
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
            playpause_btn.setSelected(false);
            show(0);
        } else {
            mPlayer.start();
            playpause_btn.setSelected(true);
            show(3000);
        }
    }

    /**
     * Replaces the base class's private layout with the custom one through reflection on its
     * private fields. The first failing lookup skips every step after it, but the size switch at
     * the end still runs once the custom root exists.
     */
    private void initControllerView() {
        try {

            //改变布局 使用自定义视频控制器代码
            Field mRootField = MediaController.class.getDeclaredField("mRoot");
            mRootField.setAccessible(true);
            // The base class's own root is kept as the container: it is emptied, made transparent,
            // and given the custom layout as its only child.
            ViewGroup mController = (ViewGroup) mRootField.get(this);
            mNewRoot = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.layout_custom_video_controller, null);
            mController.setVisibility(View.VISIBLE);
            mController.removeAllViews();
            mController.setBackgroundColor(0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Small-mode height is either the stored height or 150 dp, the same rule toSmallScreen
            // applies.
            if (defaultHeight == 0) {
                params.height = DensityUtil.dp2px(getContext(), 150);
            } else {
                params.height = defaultHeight;
            }
            mController.addView(mNewRoot, params);
            back = (ImageView) mNewRoot.findViewById(R.id.back);
            fullscreen_btn = (ImageButton) mNewRoot.findViewById(R.id.fullscreen_btn);

            // Looked up through the old root, which now holds the new layout, so these resolve to
            // the custom views.
            this.playpause_btn = (ImageButton) mController.findViewById(R.id.playpause_btn);
            this.controller = (LinearLayout) mController.findViewById(R.id.controller);

            //播放暂停按钮
            playpause_btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    updatePausePlayStatus();

                }
            });
            //退出按钮
            back.setOnClickListener(v -> excuteBack());

            //全屏按钮
            fullscreen_btn.setOnClickListener(v -> {
                if (null != mListener) {
                    mListener.onFullScreenClick(true);
                }
                toFullScreen();
            });

            //对说有的元素进行处理 全部隐藏拖动条的部分的东西
            Field mPauseButtonField = MediaController.class.getDeclaredField("mPauseButton");
            mPauseButtonField.setAccessible(true);
            ImageButton mPauseButton = (ImageButton) mPauseButtonField.get(this);
            ViewGroup parent = (ViewGroup) mPauseButton.getParent();
            // Hides the whole base row that holds the pause button; the image is still set on that
            // hidden button.
            parent.setVisibility(View.GONE);
            CommonUtil.showLocalImage(getContext(), mPauseButton, R.drawable.btn_playpause);

            //设置seekBar的监听
            Field mProgressField = MediaController.class.getDeclaredField("mProgress");
            mProgressField.setAccessible(true);
            ProgressBar mProgress = (ProgressBar) mProgressField.get(this);


            ((SeekBar) mProgress).setOnSeekBarChangeListener(null);
            parent = (ViewGroup) mProgress.getParent();
            parent.setVisibility(View.GONE);
            mProgress = (ProgressBar) mNewRoot.findViewById(R.id.seekbar);
            // After this set, the base class's progress field points at the custom seek bar.
            mProgressField.set(this, mProgress);

            Field mSeekListenerField = MediaController.class.getDeclaredField("mSeekListener");
            mSeekListenerField.setAccessible(true);
            // Reuses the base class's own seek listener, so dragging the new bar seeks the same
            // way the original bar did.
            SeekBar.OnSeekBarChangeListener mSeekListener = (SeekBar.OnSeekBarChangeListener) mSeekListenerField.get(this);


            mProgress = (ProgressBar) mProgressField.get(this);
            // Uses the same 0–1000 scale that the base class's progress calculation writes into
            // this bar.
            mProgress.setMax(1000);

            ((SeekBar) mProgress).setOnSeekBarChangeListener(mSeekListener);
            //隐藏快进按钮
            Field mFfwdButtonField = MediaController.class.getDeclaredField("mFfwdButton");
            mFfwdButtonField.setAccessible(true);
            ImageButton mFfwdButton = (ImageButton) mFfwdButtonField.get(this);
            mFfwdButton.setVisibility(View.GONE);

            //隐藏快退按钮
            Field mRewButtonField = MediaController.class.getDeclaredField("mRewButton");
            mRewButtonField.setAccessible(true);
            ImageButton mRewButton = (ImageButton) mRewButtonField.get(this);
            mRewButton.setVisibility(View.GONE);

            //隐藏下一首按钮按钮
            Field mNextButtonField = MediaController.class.getDeclaredField("mNextButton");
            mNextButtonField.setAccessible(true);
            ImageButton mNextButton = (ImageButton) mNextButtonField.get(this);
            mNextButton.setVisibility(View.GONE);

            //隐藏上一首按钮
            Field mPrevButtonField = MediaController.class.getDeclaredField("mPrevButton");
            mPrevButtonField.setAccessible(true);
            ImageButton mPrevButton = (ImageButton) mPrevButtonField.get(this);
            mPrevButton.setVisibility(View.GONE);

            // 将结束时间、当前时间元素的隐藏
            Field mEndTimeField = MediaController.class.getDeclaredField("mEndTime");
            mEndTimeField.setAccessible(true);
            TextView mEndTime = (TextView) mEndTimeField.get(this);

            // The old time labels are hidden through their parent row, and the fields are then
            // repointed at the labels in the custom layout.
            mEndTime.setVisibility(View.VISIBLE);
            parent = (ViewGroup) mEndTime.getParent();
            parent.setVisibility(View.GONE);
            mEndTime = (TextView) mNewRoot.findViewById(R.id.tv_video_controller_end_time);
            mEndTimeField.set(this, mEndTime);

            Field mCurrentTimeField = MediaController.class.getDeclaredField("mCurrentTime");
            mCurrentTimeField.setAccessible(true);
            TextView mCurrentTime = (TextView) mCurrentTimeField.get(this);
            mCurrentTime.setVisibility(View.VISIBLE);
            parent = (ViewGroup) mCurrentTime.getParent();
            parent.setVisibility(View.GONE);
            mCurrentTime = (TextView) mNewRoot.findViewById(R.id.tv_video_controller_current_time);
            mCurrentTimeField.set(this, mCurrentTime);

            Field mPlayerField = MediaController.class.getDeclaredField("mPlayer");
            mPlayerField.setAccessible(true);
            // Reads whatever player the base holds at this moment; if setMediaPlayer has not been
            // called yet, this stays null.
            mPlayer = (MediaPlayerControl) mPlayerField.get(this);

            Field mDecorField = MediaController.class.getDeclaredField("mDecor");
            mDecorField.setAccessible(true);
            View mDecor = (View) mDecorField.get(this);
            // Removes the base window's touch listener from the decor view, so touches there no
            // longer go to it.
            mDecor.setOnTouchListener(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mNewRoot == null) {
            return;
        }
        if (isDefaultFull) {
            toFullScreen();
        } else {
            toSmallScreen();
        }

    }

    @Override
    public void setAnchorView(View view) {
        // Runs after super, so the reflected fields are the ones the base class has just built for
        // this anchor. Each call inflates a fresh custom layout.
        super.setAnchorView(view);

        initControllerView();

    }

    /**
     * The button states change at once, so isFullScreen is already true before the resize. The
     * height change and the transparent background are posted 200 ms later, after hide has run.
     */
    private void toFullScreen() {
        if (mNewRoot == null) {
            initControllerView();
        }

        fullscreen_btn.setVisibility(View.GONE);
        back.setVisibility(View.VISIBLE);

        hide();
        this.fullscreen_btn.postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mNewRoot.getLayoutParams();
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                mNewRoot.setBackgroundColor(0);
                mNewRoot.setLayoutParams(params);

            }
        }, 200);
    }

    /**
     * Rebuilds the layout if needed and gives up when that fails. Without showBack the back button
     * is hidden along with the controls. With showBack the controls stay up with no timeout.
     */
    private void toSmallScreen() {
        if (mNewRoot == null) {
            initControllerView();
            if (mNewRoot == null) {
                return;
            }
        }
        fullscreen_btn.setVisibility(View.VISIBLE);
        if (!showBack) {
            back.setVisibility(View.GONE);

            hide();
        } else {
            show(0);
        }

        // After 200 ms the height is restored to the stored value or 150 dp, and the cover
        // background is applied again.
        fullscreen_btn.postDelayed(()-> {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mNewRoot.getLayoutParams();
            if (defaultHeight == 0) {
                params.height = DensityUtil.dp2px(getContext(), 150);
            } else {
                params.height = defaultHeight;
            }
            mNewRoot.setBackgroundResource(R.drawable.new_cover_foreground);
            mNewRoot.setLayoutParams(params);

        }, 200);
    }


    public void setOnControllerListener(OnControllerListener listener) {
        mListener = listener;
    }

    /**
     * Full screen is inferred from the full-screen button being hidden, so before the layout
     * exists this is false.
     */
    public boolean isFullScreen() {
        return fullscreen_btn != null && fullscreen_btn.getVisibility() != View.VISIBLE;
    }

    /**
     * Message 1 is the delayed hide that show schedules in showBack mode. It hides the row only in
     * full screen, so in small mode the controls stay visible after the timeout.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                if (controller != null) {

                    if (isFullScreen()) {
                        controller.setVisibility(View.INVISIBLE);
                        mNewRoot.setBackgroundColor(getResources().getColor(
                                R.color.transparent));
                    }
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Turning the flag on shows the controls with no timeout once the layout exists; turning it
     * off changes nothing until the next hide or show.
     */
    public void setShowBack(boolean showBack) {
        this.showBack = showBack;
        if (mNewRoot != null && showBack) {
            show(0);
        }
    }

    /**
     * Without showBack this closes the base window even while the video is paused, unlike hide.
     * With showBack it hides the row only in full screen.
     */
    public void forcehide() {
        if (!showBack) {
            super.hide();
            return;
        }
        if (isFullScreen()) {
            controller.setVisibility(View.INVISIBLE);
            mNewRoot.setBackgroundColor(getResources().getColor(
                    R.color.transparent));
        }
    }

    @Override
    public void hide() {
        // Without showBack the base window closes only when there is no player or it is playing,
        // so a paused video keeps its controls. With showBack the inner row is hidden in either
        // size.
        if (!showBack) {
            if (mPlayer == null || mPlayer.isPlaying()) {
                super.hide();
            }
        } else {
            controller.setVisibility(View.INVISIBLE);
            mNewRoot.setBackgroundColor(getResources().getColor(
                    R.color.transparent));
        }
    }

    @Override
    public void show(int timeout) {
        // A controller set to GONE never shows. Without showBack a paused player first gets an
        // untimed show, and then the given timeout is applied.
        if (getVisibility() == GONE) {
            return;
        }
        if (!showBack) {
            if (mPlayer != null) {
                if (!mPlayer.isPlaying()) {
                    super.show(0);
                }
            }
            super.show(timeout);
        } else {
            // The base window is held open, and the timeout is handed to message 1. Any pending
            // message is removed first, so only the latest timeout counts. A timeout of 0 queues
            // no message, so the controls stay up.
            super.show(0);
            mHandler.removeMessages(1);
            if (timeout > 0) {
                mHandler.sendEmptyMessageDelayed(1, timeout);
            }
            if (controller != null) {
                controller.setVisibility(View.VISIBLE);
                mNewRoot.setBackgroundResource(R.drawable.new_cover_foreground);
            }
        }
    }

    @Override
    public boolean isShowing() {
        // With showBack, "showing" means the inner row is visible, whatever the state of the base
        // window.
        if (!showBack) {
            return super.isShowing();
        }
        return controller.getVisibility() == View.VISIBLE;
    }

    /**
     * Closes the base window whatever showBack is, and drops any pending delayed hide so it cannot
     * fire later.
     */
    public void disappear() {
        super.hide();
        mHandler.removeMessages(1);
    }

    public void adjuestHeigth(int realHeight) {
        // Stored for later small-mode switches, and applied at once if the layout exists, even
        // while in full screen.
        defaultHeight = realHeight;
        if (mNewRoot != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mNewRoot.getLayoutParams();
            params.height = realHeight;
            mNewRoot.setLayoutParams(params);
        }

    }

    public Boolean isPortraitVideo() {
        return isPortraitVideo;
    }

    public void setPortraitVideo(boolean portraitVideo) {
        isPortraitVideo = portraitVideo;
    }

}
