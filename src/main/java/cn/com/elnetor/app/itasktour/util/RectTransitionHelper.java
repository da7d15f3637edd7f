/*
 * Builds the animation that moves a view between its own screen rect and a father rect. When the
 * sizes differ, it scales with a pivot chosen so the scaled rect lands on the other rect. When the
 * sizes match, it only translates by the offset between the left and top edges.
 */
package cn.com.elnetor.app.itasktour.util;

import android.graphics.Rect;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.blankj.utilcode.util.LogUtils;

public class RectTransitionHelper {

    /**
     * 创建在两个Rect之间缩放的动画
     * @param enter true表示进入动画，false表示退出动画
     * @param mRectOnScreen 当前Rect
     * @param mRectOnScreenOfFather 父容器Rect
     * @return Animation 缩放动画
     */
    public static Animation createScaleTransition(boolean enter, Rect mRectOnScreen, Rect mRectOnScreenOfFather) {
        // Ratios of father size to view size on each axis. For example, a view 100 px wide and a
        // father 200 px wide give scaleX 2.
        float scaleX = mRectOnScreenOfFather.width() * 1.0f / mRectOnScreen.width();
        float scaleY = mRectOnScreenOfFather.height() * 1.0f / mRectOnScreen.height();
        LogUtils.e(scaleX+"__"+scaleY);
        
        Animation scaleAnimation;
        if (enter) {
            // 进入动画：从原始大小缩放到父容器比例
            float pivotX = scaleX == 1 ? 0 : (mRectOnScreenOfFather.right - mRectOnScreen.left - mRectOnScreen.width() * scaleX) / (1 - scaleX);
            // A ratio of 1 gives pivot 0, which avoids dividing by zero. Otherwise the pivot is
            // the fixed point of the scale. For example, with the view at left 100 and width 100,
            // the father spanning 0 to 200, and scale 2: pivotX = (200 - 100 - 200) / (1 - 2) =
            // 100. Local x 0 then ends at -100 (screen 0) and local x 100 ends at 100 (screen
            // 200).
            float pivotY = scaleY == 1 ? 0 : (mRectOnScreenOfFather.bottom - mRectOnScreen.top - mRectOnScreen.height() * scaleY) / (1 - scaleY);
            // Each axis takes its own ratio, so the view ends on the father rect, as the exit
            // starts from it.
            scaleAnimation = new ScaleAnimation(1, scaleX, 1, scaleY, pivotX, pivotY);
        } else {
            // 退出动画：从父容器比例的倒数缩放回原始大小
            float pivotX = scaleX == 1 ? 0 : (mRectOnScreen.left - mRectOnScreenOfFather.left) / (1 - 1 / scaleX);
            // With the same numbers, pivotX = (100 - 0) / (1 - 0.5) = 200. At the starting scale
            // of 0.5, local x 0 is drawn at 200 - 200 × 0.5 = 100.
            float pivotY = scaleY == 1 ? 0 : (mRectOnScreen.top - mRectOnScreenOfFather.top) / (1 - 1 / scaleY);
            scaleAnimation = new ScaleAnimation(1 / scaleX, 1, 1 / scaleY, 1, pivotX, pivotY);
        }
        return scaleAnimation;
    }

    /**
     * 创建在两个Rect之间变换的动画，尺寸不同时缩放，相同时位移
     * @param enter true表示进入动画，false表示退出动画
     * @param mRectOnScreen 当前Rect
     * @param mRectOnScreenOfFather 父容器Rect
     * @return Animation 变换动画
     */
    public static Animation createRectTransition(boolean enter, Rect mRectOnScreen, Rect mRectOnScreenOfFather) {
        float scaleX = mRectOnScreenOfFather.width() * 1.0f / mRectOnScreen.width();
        float scaleY = mRectOnScreenOfFather.height() * 1.0f / mRectOnScreen.height();
        
        // If either axis differs in size, both axes take the scale path; translation is used only
        // when the sizes match on both axes.
        boolean animScale = scaleX != 1 || scaleY != 1;
        Animation anim;
        if (animScale) {
            // 缩放动画
            anim = createScaleTransition(enter, mRectOnScreen, mRectOnScreenOfFather);
        } else if (enter) {
            // 位移动画：从当前位置移动到父容器位置
            int startX = mRectOnScreenOfFather.left - mRectOnScreen.left;
            int startY = mRectOnScreenOfFather.top - mRectOnScreen.top;
            // Offsets are in pixels. For example, a view left of 50 and a father left of 0 give a
            // move of -50 on entry, while the exit starts at +50 and ends in place.
            anim = new TranslateAnimation(0, startX, 0, startY);
        } else {
            // 反向位移动画
            int endX = -( mRectOnScreenOfFather.left - mRectOnScreen.left);
            int endY = -( mRectOnScreenOfFather.top - mRectOnScreen.top);
            anim = new TranslateAnimation(endX, 0, endY, 0);
        }
        return anim;
    }
}
