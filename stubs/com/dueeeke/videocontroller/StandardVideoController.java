// Stand-in for DKPlayer's controller (com.dueeeke.videocontroller): the standard controller the app
// fills with components; tapping the video shows or hides the title and control bars.
package com.dueeeke.videocontroller;

import android.content.Context;

import com.dueeeke.videoplayer.controller.BaseVideoController;

public class StandardVideoController extends BaseVideoController {
    public StandardVideoController(Context context) {
        super(context);
    }
}
