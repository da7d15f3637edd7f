/*
 * A JzvdStd player that adds nothing but two constructors passing straight to JzvdStd, so all
 * playback behaviour is the parent's own.
 */
package cn.com.elnetor.app.itasktour.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JzvdStd;

/**
 * 全屏播放装备视频的播放器。
 */
public class DialogFullScreenJzvdStd extends JzvdStd {

    public DialogFullScreenJzvdStd(Context context) {
        super(context);
    }

    public DialogFullScreenJzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
