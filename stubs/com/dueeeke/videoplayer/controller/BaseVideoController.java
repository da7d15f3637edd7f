// Stand-in for DKPlayer (com.dueeeke.videoplayer): the layer over the video that holds the control
// components, passes play states to them and lets them drive the player.
package com.dueeeke.videoplayer.controller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dueeeke.videoplayer.player.VideoView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseVideoController extends FrameLayout {
    private final List<IControlComponent> components = new ArrayList<>();
    protected VideoView player;

    public BaseVideoController(Context context) {
        super(context);
    }

    public void addControlComponent(IControlComponent... parts) {
        for (IControlComponent c : parts) {
            components.add(c);
            c.attach(this);
            View v = c.getView();
            if (v.getParent() == null) addView(v, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            c.onPlayStateChanged(player == null ? VideoView.STATE_IDLE : player.getCurrentPlayState());
        }
    }

    public void setMediaPlayer(VideoView player) {
        this.player = player;
    }

    public VideoView getPlayer() {
        return player;
    }

    public void setPlayState(int playState) {
        for (IControlComponent c : components) c.onPlayStateChanged(playState);
    }

    /**
     * Always false in this stub; DKPlayer's controller returns the lock state set through
     * setLocked, which onBackPressed then honours.
     */
    public boolean isLocked() {
        return false;
    }
}
