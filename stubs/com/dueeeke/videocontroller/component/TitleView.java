// Stand-in for DKPlayer's controller (com.dueeeke.videocontroller): the top bar with a back button
// (back) and a title, shown while a video is loaded.
package com.dueeeke.videocontroller.component;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dueeeke.videoplayer.controller.BaseVideoController;
import com.dueeeke.videoplayer.controller.IControlComponent;
import com.dueeeke.videoplayer.player.VideoView;

public class TitleView extends FrameLayout implements IControlComponent {
    public TitleView(Context context) {
        super(context);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0x66000000);
        ImageView back = Views.named(new ImageView(context), "back");
        back.setImageResource(android.R.drawable.ic_menu_revert);
        int size = Views.dp(context, 44);
        bar.addView(back, new LinearLayout.LayoutParams(size, size));
        bar.addView(Views.text(context, "title", ""));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        setVisibility(GONE);
    }

    /**
     * The controller is dropped, so the back button does nothing in this stub.
     */
    @Override
    public void attach(BaseVideoController controller) {
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPlayStateChanged(int playState) {
        // Shown whenever the state is playing or paused here, while DKPlayer shows its title bar
        // only in full screen.
        setVisibility(playState == VideoView.STATE_PLAYING || playState == VideoView.STATE_PAUSED ? VISIBLE : GONE);
    }
}
