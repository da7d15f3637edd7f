/*
 * Sets up a VideoView for on-demand playback using the library's standard controller with
 * completion, error, prepare, title, control and gesture components. Glide takes a frame from the
 * same video URL as the prepare view's thumbnail, and the prepare view's start button calls
 * videoView.start.
 */
package cn.com.elnetor.app.itasktour.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cn.com.elnetor.app.itasktour.R;

import com.bumptech.glide.Glide;
import com.dueeeke.videoplayer.controller.BaseVideoController;
import com.dueeeke.videoplayer.player.VideoView;
import com.dueeeke.videocontroller.component.CompleteView;
import com.dueeeke.videocontroller.component.ErrorView;
import com.dueeeke.videocontroller.component.GestureView;
import com.dueeeke.videocontroller.component.PrepareView;
import com.dueeeke.videocontroller.component.TitleView;
import com.dueeeke.videocontroller.component.VodControlView;
import com.dueeeke.videocontroller.StandardVideoController;

public class VideoPlayerUtil {

    public static void loadImage(ImageView view, String imageUrl, Context context) {
        // frame takes a time in microseconds, so 10 × 1000 × 1000 asks for the frame 10 seconds
        // into the video.
        Glide.with(context).setDefaultRequestOptions(new com.bumptech.glide.request.RequestOptions().frame(10 * 1000 * 1000L)).
                load(imageUrl).into(view);
    }

    public static void setupVideoPlayer(Context context, VideoView videoView, String url) {
        videoView.setUrl(url);
        BaseVideoController controller = new StandardVideoController(context);

        controller.addControlComponent(new CompleteView(context));
        controller.addControlComponent(new ErrorView(context));

        PrepareView prepareView = new PrepareView(context);
        controller.addControlComponent(prepareView);

        // The thumbnail and start button live inside PrepareView's own layout, so they are looked
        // up on that view.
        ImageView thumb = prepareView.findViewById(R.id.thumb);
        loadImage(thumb, url, context);

        controller.addControlComponent(new TitleView(context));
        controller.addControlComponent(new VodControlView(context));
        controller.addControlComponent(new GestureView(context));

        videoView.setVideoController(controller);
        videoView.setScreenScaleType(0);


        prepareView.findViewById(R.id.start_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoView.start();
            }
        });

    }

}
