// Stand-in for DKPlayer (com.dueeeke.videoplayer): a part of the controller (cover, title bar, control
// bar, ...) told of each play state change.
package com.dueeeke.videoplayer.controller;

import android.view.View;

public interface IControlComponent {
    void attach(BaseVideoController controller);

    View getView();

    void onPlayStateChanged(int playState);
}
