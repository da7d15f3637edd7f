/*
 * Process-wide singleton that keeps a stack of camera screens that register themselves;
 * addActivity pushes an activity, and removeActivity removes it wherever it sits in the stack.
 */
package cn.com.elnetor.app.itasktour.view.camera;

import android.app.Activity;

import java.util.Stack;

/**
 * 拍照界面的管理类，记录打开着的拍照界面
 */
public class CameraManager {

    private static CameraManager mInstance;

    private final Stack<Activity> cameras = new Stack<>();

    private CameraManager() {

    }

    /**
     * The first call creates the single instance under the class lock; later calls return that
     * instance.
     */
    public static CameraManager getInst() {
        if (mInstance == null) {
            synchronized (CameraManager.class) {
                if (mInstance == null) {
                    mInstance = new CameraManager();
                }
            }
        }
        return mInstance;
    }

    public void addActivity(Activity act) {
        cameras.add(act);
    }

    public void removeActivity(Activity act) {
        cameras.remove(act);
    }
}
