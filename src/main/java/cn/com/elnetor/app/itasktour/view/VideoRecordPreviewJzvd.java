package cn.com.elnetor.app.itasktour.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JzvdStd;

/**
 * 录像完成后预览录下的视频。
 */
public class VideoRecordPreviewJzvd extends JzvdStd {

    public VideoRecordPreviewJzvd(Context context) {
        super(context);
    }

    public VideoRecordPreviewJzvd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
