/*
 * OpenGL ES 2.0 surface view that keeps one static flag telling whether the most recent instance
 * has left its window.
 */
package cn.com.elnetor.app.itasktour.ar;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * AR 识别画面的 OpenGL ES 2.0 视图。同一时间只能有一个：上一个从窗口移除（销毁）之后才能再建新的。
 */
public class GLView extends GLSurfaceView {

    private static boolean lastDestroyed = true;

    public GLView(Context context) {
        super(context);
        setEGLContextClientVersion(2);
        // Construction clears the flag and only onDetachedFromWindow sets it again, so
        // isLastDestoried stays false while the newest view is attached.
        lastDestroyed = false;
    }

    /**
     * 上一个 GLView 已经销毁
     */
    public static boolean isLastDestoried() {
        return lastDestroyed;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        lastDestroyed = true;
    }
}
