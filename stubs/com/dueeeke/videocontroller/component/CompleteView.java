// Stand-in for DKPlayer's controller (com.dueeeke.videocontroller): shown when the video has ended;
// a click plays it again.
package com.dueeeke.videocontroller.component;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dueeeke.videoplayer.controller.BaseVideoController;
import com.dueeeke.videoplayer.controller.IControlComponent;
import com.dueeeke.videoplayer.player.VideoView;

public class CompleteView extends FrameLayout implements IControlComponent {
    private BaseVideoController controller;

    public CompleteView(Context context) {
        // DKPlayer inflates its components from XML layouts, while this stub builds the views in
        // code and finds their ids by name through Views.
        super(context);
        setBackgroundColor(0x99000000);
        ImageView replay = Views.named(new ImageView(context), "replay");
        replay.setImageResource(android.R.drawable.ic_popup_sync);
        int size = Views.dp(context, 40);
        addView(replay, new LayoutParams(size, size, Gravity.CENTER));
        setOnClickListener(v -> {
            if (controller != null && controller.getPlayer() != null) {
                controller.getPlayer().seekTo(0);
                controller.getPlayer().start();
            }
        });
        setVisibility(GONE);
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
        setVisibility(playState == VideoView.STATE_PLAYBACK_COMPLETED ? VISIBLE : GONE);
    }
}
