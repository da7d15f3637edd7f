// Stand-in for DKPlayer's controller (com.dueeeke.videocontroller): the layer for swipe gestures
// (seek, volume, brightness); this stand-in takes no gestures and lets touches through.
package com.dueeeke.videocontroller.component;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.dueeeke.videoplayer.controller.BaseVideoController;
import com.dueeeke.videoplayer.controller.IControlComponent;

public class GestureView extends FrameLayout implements IControlComponent {
    public GestureView(Context context) {
        super(context);
    }

    @Override
    public void attach(BaseVideoController controller) {
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPlayStateChanged(int playState) {
    }
}
