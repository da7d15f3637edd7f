/*
 * A JzvdStdMp3 subclass that only forwards both constructors, so all playback and drawing come
 * from its parent.
 */
package cn.com.elnetor.app.itasktour.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 弹窗里的视频、音频播放器（音频时显示声波）。
 */
public class DialogJzvdStd extends JzvdStdMp3 {

    public DialogJzvdStd(Context context) {
        super(context);
    }

    public DialogJzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
