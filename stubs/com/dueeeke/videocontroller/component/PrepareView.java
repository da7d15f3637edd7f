// Stand-in for DKPlayer's controller (com.dueeeke.videocontroller): the cover (thumb) with a start
// button (start_play), shown until the video plays.
package com.dueeeke.videocontroller.component;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dueeeke.videoplayer.controller.BaseVideoController;
import com.dueeeke.videoplayer.controller.IControlComponent;
import com.dueeeke.videoplayer.player.VideoView;

public class PrepareView extends FrameLayout implements IControlComponent {
    private BaseVideoController controller;

    public PrepareView(Context context) {
        super(context);
        ImageView thumb = Views.named(new ImageView(context), "thumb");
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumb.setBackgroundColor(Color.BLACK);
        addView(thumb, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView start = Views.named(new ImageView(context), "start_play");
        start.setImageResource(android.R.drawable.ic_media_play);
        int size = Views.dp(context, 50);
        addView(start, new LayoutParams(size, size, Gravity.CENTER));
        start.setOnClickListener(v -> {
            if (controller != null && controller.getPlayer() != null) controller.getPlayer().start();
        });
    }

    @Override
    public void attach(BaseVideoController controller) {
        this.controller = controller;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPlayStateChanged(int playState) {
        // Shown only while idle here, whereas DKPlayer's PrepareView also stays up while
        // preparing, with a loading indicator in place of the start button.
        setVisibility(playState == VideoView.STATE_IDLE ? VISIBLE : GONE);
    }
}
