// Stand-in for the IM SDK's ShortVideoKitProcesser: opens the short-video kit's record screen. The
// kit is not part of this build, so there is no such screen.
package com.alibaba.mobileim.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;

import androidx.fragment.app.Fragment;

public class ShortVideoKitProcesser {
    public static void showRecordShortVideo(Activity activity, Fragment fragment, int requestCode, int situationType,
                                            String quality, int maxDuration, int minDuration) {
        throw new ActivityNotFoundException("short video kit absent");
    }
}
