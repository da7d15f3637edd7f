/*
 * Shows one EquipBean in a popup dialog whose layout and content depend on the bean's integer
 * type: an icon or network image, an inline video, playable audio with a waveform, or text on a
 * parchment background. Construction builds the whole view through initViews, fills the name and
 * description labels, places the window top-left, 80dp down and as wide as the display, then sets
 * label visibility through showView. Taps on the content go to the video view and the optional
 * listener. Audio plays through a MediaPlayer whose Visualizer feeds waveform bytes to the
 * WaveView. The player and visualizer are shared fields, released when playback completes or in
 * dismiss, which also reports onUse to the listener.
 */
package cn.com.elnetor.app.itasktour.view.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.FullScreenVideoActivity;
import cn.com.elnetor.app.itasktour.funbase.EquipBean;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelper;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.DisplayUtil;
import cn.com.elnetor.app.itasktour.view.dialog.equipView.DialogVideoView;
import cn.com.elnetor.app.itasktour.view.dialog.equipView.WaveView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.SimpleTarget;

public class EquipShowDialog extends Dialog{
	private TextView equip_type;
	private TextView equip_description;
	private EquipBean mItem;
	/**
	 * Created only for type 1 with non-empty content and null otherwise, which is how the content
	 * tap knows whether there is a video to forward to.
	 */
	private DialogVideoView mVideoView;
	/**
	 * Held from the first play tap until playback completes or the dialog is dismissed; null means
	 * the next play tap must build a new player.
	 */
	private MediaPlayer mMediaPlayer;
	/**
	 * Created on the player's audio session once playback is prepared, and always released before
	 * the player it listens to.
	 */
	private Visualizer mVisualizer;
	private OnEquipClickListener mListener;
	/**
	 * Found only in the audio layout; it receives waveform bytes during playback and is stopped on
	 * completion.
	 */
	private WaveView mWaveView;
	/**
	 * Set true by each type branch that inflates a layout; showView reads it to show or hide the
	 * two labels.
	 */
	private boolean mContentVisible = false;
	
	/**
	 * The whole view is built here, before the dialog is shown; with no listener, content taps and
	 * dismissal notify nobody.
	 */
	public EquipShowDialog(Context context, EquipBean item){
		super(context, R.style.CustomeDialog);
		setCancelable(true);
		if(item==null){
			mItem = new EquipBean();
		}else{
			mItem = item;
		}
		initViews();
	}
	
	public EquipShowDialog(Context context, EquipBean item, OnEquipClickListener listener){
		super(context, R.style.CustomeDialog);
        setCancelable(true);
		// A null item is replaced by an empty bean, as in the constructor above.
		mItem = item == null ? new EquipBean() : item;
		mListener = listener;
		initViews();
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	@Override
	public void onBackPressed() {
		cancel();
	}
	
	@Override
	public void dismiss() {
		// Playback is stopped first, then the visualizer is released before the player because it
		// was created on that player's audio session. Both fields are nulled so a later play tap
		// starts over.
		if(mMediaPlayer != null && mMediaPlayer.isPlaying()){
			mMediaPlayer.stop();
		}
		if(mVisualizer != null){
			mVisualizer.release();
			mVisualizer = null;
		}
		if(mMediaPlayer != null){
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		// Runs on every dismissal, including the back key and the cancel button, since both go
		// through cancel, which ends in dismiss.
		if(mListener != null){
			mListener.onUse();
		}
		super.dismiss();
	}
	
	private void initViews(){
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = null;
        String typeString = "";
        String descriptionString = "";
        
        // The integer type picks both the layout and how the labels are filled; the name label
        // falls back to a type-specific string when the name is null, empty or the literal text
        // "null".
        switch (mItem.getIntType()) {
            // integration, video, image and piece share the same layout
            case 0:
            case 1:
            case 4:
            case 5: {
                view = inflater.inflate(R.layout.layout_dialog_show_equip, null);
                setContentView(view);
                LinearLayout equip_layout = (LinearLayout) view.findViewById(R.id.equip_layout);
                ImageView image_info = (ImageView) view.findViewById(R.id.image_info);
                // Types 0 and 5 size this image to 123dp wide for a local icon, type 4 to 282dp
                // for the network image; type 1 hides it and adds a 282 by 177 dp video view
                // instead.
                LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) image_info.getLayoutParams();
                switch (mItem.getIntType()) {
                    // integration
                    case 0: {
                        if(mItem.name!=null && !mItem.name.equals("") && !mItem.name.equals("null")){
                            typeString = mItem.name;
                        }else{
                            typeString = getContext().getString(R.string.package_intergation);
                        }
                        if(mItem.description!=null){
                            descriptionString = mItem.description;
                        }
                        equip_layout.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
                        imageParams.width = DisplayUtil.dip2px(getContext(), 123);
                        image_info.setLayoutParams(imageParams);
                        CommonUtil.showLocalImage(getContext(), image_info, R.drawable.intergration_icon_57_3);
                        break;
                    }
                    // video
                    case 1: {
                        if (mItem.name != null && !mItem.name.equals("") && !mItem.name.equals("null")) {
                            typeString = mItem.name;
                        } else {
                            typeString = getContext().getString(R.string.package_video);
                        }
                        if (mItem.description != null) {
                            descriptionString = mItem.description;
                        }
                        image_info.setVisibility(View.GONE);
                        // Without content no player is built, so a tap on the content has none
                        // to show.
                        if (TextUtils.isEmpty(mItem.getContent())) {
                            break;
                        }
                        mVideoView = new DialogVideoView(getContext());

                        if (mItem.getContent().toLowerCase().startsWith("http://") || mItem.getContent().toLowerCase().startsWith("https://")) {
                            mVideoView.setVideoPath(mItem.getContent());
                        } else {
                            mVideoView.setVideoPath(HttpRequestHelper.IMAGE_SERVER_URL + mItem.getContent());
                        }
                        // The video view is added before its params are read, so it holds
                        // LinearLayout params from the container that can then be resized.
                        equip_layout.addView(mVideoView);
                        LinearLayout.LayoutParams videoParams = (LinearLayout.LayoutParams) mVideoView.getLayoutParams();

                        videoParams.width = DisplayUtil.dip2px(getContext(), 282);
                        videoParams.height = DisplayUtil.dip2px(getContext(), 177);
                        mVideoView.setLayoutParams(videoParams);
                        // Playback starts while the dialog is still being built, before it is
                        // shown.
                        mVideoView.start();
                        // Only the full-screen request is acted on, and only when its flag is
                        // true; the other callbacks do nothing here.
                        mVideoView.setOnVideoViewListener(new DialogVideoView.OnVideoViewListener() {
                            @Override
                            public void onFullScreenClick(boolean isFull) {
                                if (isFull) {
                                    changeToFullScreen();
                                }
                            }

                            @Override
                            public void onHideControlBar(boolean hide) {

                            }

                            @Override
                            public void onBack() {
                            }

                            @Override
                            public void onPlayEnd() {
                            }

                            @Override
                            public void onStart() {
                            }
                        });
                        break;
                    }
                    // image
                    case 4: {
                        if(mItem.name!=null && !mItem.name.equals("") && !mItem.name.equals("null")){
                            typeString = mItem.name;
                        }else{
                            typeString = getContext().getString(R.string.package_image);
                        }
                        if(mItem.description!=null){
                            descriptionString = mItem.description;
                        }
                        equip_layout.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
                        imageParams.width = DisplayUtil.dip2px(getContext(), 282);
                        image_info.setLayoutParams(imageParams);
                        CommonUtil.showNetImage(getContext(), image_info, mItem.content);
                        break;
                    }
                    // piece
                    case 5: {
                        if(mItem.name!=null && !mItem.name.equals("") && !mItem.name.equals("null")){
                            typeString = mItem.name;
                        }else{
                            typeString = getContext().getString(R.string.package_piece);
                        }
                        if(mItem.description!=null){
                            descriptionString = mItem.description;
                        }
                        equip_layout.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
                        imageParams.width = DisplayUtil.dip2px(getContext(), 123);
                        image_info.setLayoutParams(imageParams);
                        CommonUtil.showLocalImage(getContext(), image_info, R.drawable.piece_icon_123_x_87);
                        break;
                    }
                    default:
                        break;
                }

                // The tap goes to the inline video first, when one exists, and is then reported to
                // the listener; for images and icons only the listener sees it.
                equip_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mVideoView != null){
                            mVideoView.touchVideo();
                        }
                        if(mListener != null){
                            mListener.onItemClick();
                        }
                    }
                });
                mContentVisible = true;
                break;
            }
            // audio
            case 2: {
                // Nothing is loaded here; audio is fetched and played only when the play button is
                // tapped.
                view = inflater.inflate(R.layout.layout_dialog_show_audio_equip, null);
                setContentView(view);
                mWaveView = (WaveView) view.findViewById(R.id.audio_wave);
                if(mItem.name!=null && !mItem.name.equals("") && !mItem.name.equals("null")){
                    typeString = mItem.name;
                }else{
                    typeString = getContext().getString(R.string.package_text);
                }
                if(mItem.description!=null){
                    descriptionString = mItem.description;
                }
                Button playBtn = (Button) view.findViewById(R.id.audio_play_btn);
                playBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playRecording();
                    }
                });
                mContentVisible = true;
                break;
            }
            // text
            case 3: {
                view = inflater.inflate(R.layout.layout_dialog_show_text_equip, null);
                setContentView(view);
                if(mItem.name !=null && !mItem.name.equals("") && !mItem.name.equals("null")){
                    typeString = mItem.name;
                }else{
                    typeString = getContext().getString(R.string.package_text);
                }

                // The text type shows the item's content in the description label, not its
                // description.
                if(mItem.content!=null){
                    descriptionString = mItem.content;
                }
                // Looked up on the dialog itself, which now holds the view just set as its
                // content.
                final RelativeLayout info = (RelativeLayout) findViewById(R.id.text_equip_main);
                // Glide loads the parchment background asynchronously and applies it when ready;
                // API 16 and later use setBackground, older versions setBackgroundDrawable.
                SimpleTarget target = new SimpleTarget<Drawable>() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> glideAnimation) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            info.setBackground(resource);
                        } else {
                            info.setBackgroundDrawable(resource);
                        }
                    }
                };
                Glide.with(getContext()).load(R.drawable.partchment).diskCacheStrategy(DiskCacheStrategy.ALL).into(target);
                mContentVisible = true;
                break;
            }
            default:
                break;
        }
		
		// These views are looked up in whichever layout the type branch inflated, so each of the
		// three layouts must provide these ids.
		equip_type = (TextView) view.findViewById(R.id.equip_type);
		equip_description = (TextView) view.findViewById(R.id.equip_description);
		ImageButton cancel_btn = (ImageButton) view.findViewById(R.id.cancel_btn);
		equip_type.setText(typeString);
		equip_description.setText(descriptionString);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// The window is anchored at the top-left, moved 80dp down, and given the display's full
		// width in pixels.
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		dialogWindow.setGravity(Gravity.TOP|Gravity.LEFT);
		lp.x = DisplayUtil.dip2px(getContext(), 0);
		lp.y = DisplayUtil.dip2px(getContext(), 80);
		
		lp.width = wm.getDefaultDisplay().getWidth();
		dialogWindow.setAttributes(lp);
		
		showView();
	}
	
	public void onResume(){
        switch (mItem.type) {
            default:
                break;
        }
		
	}

    public interface OnEquipClickListener{
        public void onItemClick();
        public void onIntegrate();
        public void onUse();
    }
	
	/**
	 * Hands the current path, position and playing state to FullScreenVideoActivity under these
	 * extra keys. It is reached only from the video listener, so mVideoView is set by then.
	 */
	private void changeToFullScreen() {
	    Intent intent = new Intent(getContext(), FullScreenVideoActivity.class);
	    intent.putExtra("videoUrl", mVideoView.getVideoPath());
	    intent.putExtra("bundle_data_video_position", mVideoView.getCurrentPosition());
	    intent.putExtra("bundle_data_video_playstatus", mVideoView.isPlaying());
	    getContext().startActivity(intent);
	}
	
	/**
	 * A player that exists and is not playing is resumed, and the method returns. If isPlaying
	 * throws IllegalStateException, the old player is dropped and a new one follows the first-tap
	 * path of resolving the path and loading it.
	 */
	private void playRecording(){
		if(mMediaPlayer == null){
			mMediaPlayer =  new MediaPlayer();
		}else{
			try{
				if(!mMediaPlayer.isPlaying()){
					mMediaPlayer.start();
					return;
				}
			}catch(IllegalStateException e){
				mMediaPlayer = null;
				mMediaPlayer = new MediaPlayer();
			}
			
		}
		// Resolved by the same URL rule as the video branch: full http or https URLs as they are,
		// anything else prefixed with the image server address.
		String audio_path ;
		// No content is kept as it is, so the check below reports the audio invalid.
		if (TextUtils.isEmpty(mItem.getContent()) || mItem.getContent().toLowerCase().startsWith("http://") || mItem.getContent().toLowerCase().startsWith("https://")) {
			audio_path = mItem.content;
		} else {
			audio_path = HttpRequestHelper.IMAGE_SERVER_URL+ mItem.getContent();
		}
		if(audio_path == null || audio_path.equals("")){
			Toast.makeText(getContext(), "无效音频数据", Toast.LENGTH_SHORT).show();
			return;
		}
		// Loading is synchronous here; any failure shows a toast and returns before either
		// listener is attached.
		try {
			mMediaPlayer.setDataSource(audio_path);
			mMediaPlayer.prepare();
		} catch (Exception e) {
			Toast.makeText(getContext(), getContext().getString(R.string.score), Toast.LENGTH_SHORT).show();
			e.printStackTrace();
			return;
		}
    	
    	mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
				// The visualizer is tied to this player's audio session and uses the largest
				// capture size the device allows.
				mVisualizer = new Visualizer(mMediaPlayer.getAudioSessionId());
				mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
				// Waveform capture is requested at half the maximum capture rate; FFT data is not
				// requested.
				mVisualizer.setDataCaptureListener(
				        new Visualizer.OnDataCaptureListener() {
				            // Flips on each waveform capture so only every second buffer reaches
				            // the wave view: of captures 1, 2, 3 and 4, only 1 and 3 are passed.
				            // At half the maximum capture rate, the view is updated at about a
				            // quarter of it.
				            private boolean reduceData = true;
				            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes,
				                    int samplingRate) {
				            	if(reduceData){
				            		mWaveView.setAudioData(bytes);
				            		reduceData = false;
				            	}else{
				            		reduceData = true;
				            	}
				            	
				            }
				            
				            public void onFftDataCapture(Visualizer visualizer, byte[] bytes,
				            	      int samplingRate) {}
				        }, Visualizer.getMaxCaptureRate() / 2, true, false);
				mVisualizer.setEnabled(true);
			}
		});
    	
    	mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// The visualizer is disabled and released before the player is released. The
				// fields are cleared so the next tap builds a new player and visualizer.
				if(mVisualizer != null){
					mVisualizer.setEnabled(false);
					mVisualizer.release();
					mVisualizer = null;
				}
				mp.release();
				mMediaPlayer = null;
				mWaveView.stopWave();
			}
		});
	}
	
	/**
	 * Returns without change if either label was not found in the inflated layout.
	 */
	private void showView(){
		if(equip_description == null || equip_type==null){
			return;
		}
		if(mContentVisible){
			equip_description.setVisibility(View.VISIBLE);
			equip_type.setVisibility(View.VISIBLE);
		}else{
			equip_description.setVisibility(View.INVISIBLE);
			equip_type.setVisibility(View.INVISIBLE);
		}
	}
}
