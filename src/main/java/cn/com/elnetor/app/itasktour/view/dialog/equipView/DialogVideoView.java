/*
 * Wraps a VideoView and a CustomVideoController inside a RelativeLayout that plays one video at a
 * time. setVideoPath inflates the layout on first use, resolves the path through FileDownloader
 * and hands it to the VideoView. It also starts a background read of the first frame, which tells
 * the controller whether the video is portrait. A start() call made while that read runs is held
 * back and replayed afterwards. Controller callbacks and playback events are forwarded to an
 * OnVideoViewListener.
 */
package cn.com.elnetor.app.itasktour.view.dialog.equipView;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.FileDownloader;
import cn.com.elnetor.app.itasktour.view.game.CustomVideoController;

import java.util.HashMap;

public class DialogVideoView extends RelativeLayout {

	private VideoView mVideoView;
	private CustomVideoController mediaController;
	/**
	 * Kept here so that a controller created later by initView gets the same setting.
	 */
	private boolean showBack;

	/**
	 * 视频地址路径
	 */
	private String path;

	/**
	 * 获取当前视频进度消息
	 */
	private static final int GET_CURRENT_PROCESS_MESSAGE = 0;

	/**
	 * 隐藏控制层
	 */
	private static final int HIDE_CONTROL_LAYER_MESSAGE = 1;
	
	private Activity activity;
	private OnVideoViewListener mListener;
	/**
	 * Zero means not set, and initView passes the height to the controller only when it is
	 * nonzero.
	 */
	private int defaultHeight;

	/**
	 * Set at the end of initView, so setVideoPath inflates the layout only once.
	 */
	private boolean inited;
	/**
	 * This flag and waitingPlay are read and written only while locked on this view, by start()
	 * and by the frame-reading thread.
	 */
	private boolean portraitChecking;
    private boolean waitingPlay;
    
    /**
     * On ACTION_DOWN this clicks the controller, and start() wires that click to touchVideo. It
     * returns true for every event, so the views it is attached to never handle touches
     * themselves.
     */
    private OnTouchListener mTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mediaController.performClick();
			}
			return true;
		}
	};

	/**
	 * 检查是否竖屏视频
	 */
	private void checkVideoPortrait() {
		// Before initView there is no controller, so no check runs; portraitChecking stays false
		// and start() plays at once.
		if (mediaController == null)
			return;
		
		portraitChecking = true;
		
		final MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();
				// Both stay 0 when no frame is read, and 0 < 0 is false, so the video counts as
				// portrait.
				float width = 0;
				float height = 0;

				try {
					if (CommonUtil.isLocalFilePath(path)) {
						mediaMetadataRetriever.setDataSource(path);
					} else {
						mediaMetadataRetriever.setDataSource(path, new HashMap<String, String>());
					}
					Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime();
					if (bitmap != null) {
						width = bitmap.getWidth();
						height = bitmap.getHeight();
					}
				} catch (Exception e) {
					// 读取失败时按竖屏处理
					width = 0;
					e.printStackTrace();
				} finally {
					// For example, a 1920x1080 frame gives 1080 < 1920, so it is landscape; a
					// 720x1280 frame is portrait.
					if (height < width) {
						mediaController.setPortraitVideo(false);
					} else {
						mediaController.setPortraitVideo(true);
					}
					// An IOException from release is swallowed, so the flags below are still
					// reset.
					try { mediaMetadataRetriever.release(); } catch (java.io.IOException ignored) { }
				}

				boolean play;
				// The reset and the read of waitingPlay happen under the same lock as start()'s
				// check. So a start request is either recorded before this point or finds
				// portraitChecking false.
				synchronized (DialogVideoView.this) {
					portraitChecking = false;
					play = waitingPlay;
					waitingPlay = false;
				}
				if(play){
					// post queues start() on the view's UI thread instead of this worker thread.
					post(()->{
						start();
					});
				}
			}
		};
		thread.start();
	}

	/**
	 * 调整播放页面总高度
	 */
	public void adjuestHeigth(int height) {
		defaultHeight = height;
		if (mediaController != null) {
			mediaController.adjuestHeigth(height);
		}
	}

	/**
	 * 视频出现时执行函数
	 */
	public void appear() {
		if (mVideoView != null) {
			mVideoView.setVisibility(VISIBLE);
			setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 视频消失时执行函数
	 */
	public void disAppear() {
		// stop() calls back into this method, but only after stopPlayback, so the isPlaying check
		// is then false and the calls do not repeat.
		if (mVideoView != null) {
			if (mVideoView.isPlaying()) {
				stop();
			}
			mVideoView.setVisibility(GONE);
			mediaController.disappear();
			setVisibility(View.GONE);
		}
	}

	public Activity getActivity() {
		return this.activity;
	}

	/**
	 * 获取当前播放位置
	 */
	public int getCurrentPosition() {
		if (mVideoView != null) {
			return mVideoView.getCurrentPosition();
		}

		return 0;
	}

	/**
	 * 获取视频地址
	 */
	public String getVideoPath() {
		return this.path;
	}

	/**
	 * 初始化视图
	 */
	public void initView() {
		// Inflates the layout into this view as its parent.
		LayoutInflater.from(getContext()).inflate(R.layout.layout_custom_video_view, this);

		mVideoView = (VideoView) findViewById(R.id.video_view);
		mVideoView.setVisibility(VISIBLE);

		mediaController = new CustomVideoController(getContext());
		mediaController.setMediaPlayer(mVideoView);
		mediaController.setShowBack(showBack);
		if (defaultHeight != 0) {
			mediaController.adjuestHeigth(defaultHeight);
		}

		mediaController.setOnControllerListener(new CustomVideoController.OnControllerListener() {

			@Override
			public void onBack() {
				if (mListener != null) {
					mListener.onBack();
				}
			}

			@Override
			public void onCancel() {
				// Cancel from the controller hides this whole view.
				disAppear();
			}

			@Override
			public void onFullScreenClick(boolean isFullScreen) {
				if (mListener != null) {
					mListener.onFullScreenClick(isFullScreen);
				}
			}

		});

		mVideoView.setMediaController(mediaController);
		// Puts the video surface above the window's other content.
		mVideoView.setZOrderOnTop(true);
		
		inited = true;
	}

	/**
	 * 当前视频是否是全屏状态
	 */
	public boolean isFullScreen() {
		if (mediaController != null) {
			return mediaController.isFullScreen();
		} else {
			return false;
		}
	}

	/**
	 * 视频是否处于播放中
	 */
	public boolean isPlaying() {
		if (mVideoView != null) {
			return mVideoView.isPlaying();
		} else {
			return false;
		}
	}

	public Boolean isPortraitVideo() {
		if (mediaController != null) {
			return mediaController.isPortraitVideo();
		} else {
			return false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 视频暂停
	 */
	public void pause() {
		if (mVideoView != null) {
			mVideoView.pause();
		}
	}

	/**
	 * 设置所属Activity
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 添加监听器
	 */
	public void setOnVideoViewListener(OnVideoViewListener listener) {
		mListener = listener;
	}

	public void setShowBack(boolean show) {
		showBack = show;
		
		if (mediaController != null) {
			mediaController.setShowBack(show);
		}
	}

	/**
	 * 设置视频地址
	 */
	public void setVideoPath(String path) {
		if(!inited){
			initView();
		}
		// The resolved path, not the argument, is stored. checkVideoPortrait and start() read it
		// from the field.
		String fullpath = FileDownloader.getOtherResourcePath(0L, path);
		
		this.path= fullpath;
		if(mVideoView.getVisibility() != View.VISIBLE){
			mVideoView.setVisibility(View.VISIBLE);
		}
		// Must follow the assignment above, because the background thread reads this.path.
		checkVideoPortrait();
		mVideoView.setVideoPath(fullpath);
	}

	/**
	 * 出现视频控制层
	 */
	public void showControler() {
		mediaController.show(0);
	}

	/**
	 * 开始播放
	 */
	public void start() {
		// While the portrait check runs, the request is only recorded; the checking thread calls
		// start() again when it finishes.
		synchronized (this) {
			if(portraitChecking){
				waitingPlay = true;
				return;
			}
		}
		// A plain start always plays from position 0.
		start(0);
	}

	/**
	 * 播放
	 */
	public void start(final int position) {
		if (mVideoView == null)
			return;

		// Each call sets its listeners again, replacing those from any earlier call.
		mVideoView.start();

		mediaController.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				touchVideo();
			}
		});
		mediaController.setOnTouchListener(mTouchListener);

		mVideoView.setOnTouchListener(mTouchListener);
		
		setOnClickListener((view) -> {
			mediaController.performClick();
		});

		// 本地视频直接通知开始播放
		if(CommonUtil.isLocalFilePath(path)){
			if(mListener != null){
				mListener.onStart();
			}
		}
		
		mVideoView.setOnPreparedListener((MediaPlayer mp) -> {

			// 视频真正开始渲染时通知开始播放
			mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {

				@Override
				public boolean onInfo(MediaPlayer arg0, int what, int arg2) {
					if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
						// The background becomes transparent once frames are actually being drawn.
						mVideoView.setBackgroundColor(0); // 透明
						if (mListener != null) {
							mListener.onStart();
						}
						return true;
					}

					return false;
				}

			});
			// Seeking waits until the player is prepared.
			mVideoView.seekTo(position);
		});

		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer arg0) {
				// The controller is hidden before the listener hears that playback ended.
				mediaController.forcehide();

				if (mListener != null) {
					mListener.onPlayEnd();
				}
			}
		});
	}

	/**
	 * 视频停止
	 */
	public void stop() {
		if (mVideoView != null) {
			// Playback is stopped first, so the isPlaying check inside disAppear fails.
			mVideoView.stopPlayback();
		}
		disAppear();
	}

	/**
	 * 触摸屏幕
	 */
	public void touchVideo() {
		// Toggles the controller, hiding it if it is showing and otherwise calling show(5000). It
		// is reached through the click listener set in start().
		if (mediaController.isShowing()) {
			mediaController.hide();
		} else {
			mediaController.show(5000);
		}
	}

	/**
	 * onHideControlBar has an empty default, so implementers may leave it out.
	 */
	public interface OnVideoViewListener {
		public void onBack();

		public void onFullScreenClick(boolean isFullScreen);

		public void onPlayEnd();

		public void onStart();

		/** 控制栏隐藏或显示，不需要的监听者不用实现 */
		default void onHideControlBar(boolean hide) {
		}
	}

	/**
	 * None of the constructors inflate anything; initView or setVideoPath must run before the
	 * playback methods do any work.
	 */
	public DialogVideoView(Context context) {
		super(context);
	}

	public DialogVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DialogVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public DialogVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

}
