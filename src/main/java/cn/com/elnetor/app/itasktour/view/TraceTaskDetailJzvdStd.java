/*
 * Subclass of TaskDetailJzvdStd that only forwards two constructors, adding no behaviour of its
 * own.
 */
package cn.com.elnetor.app.itasktour.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 追踪游戏装备弹窗里的视频播放器，样式同任务详情页。
 */
public class TraceTaskDetailJzvdStd extends TaskDetailJzvdStd {

    public TraceTaskDetailJzvdStd(Context context) {
        super(context);
    }

    public TraceTaskDetailJzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
