/*
 * Animation that rotates a view around its vertical axis through a given pivot while moving it
 * along Z. applyTransformation interpolates the angle linearly and builds the matrix with a
 * graphics Camera that is created in initialize, so the animation must be initialized before it
 * runs, as the animation framework does.
 */
package cn.com.elnetor.app.itasktour.view.game.different;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕竖直轴（经过 centerX, centerY）的 3D 旋转，同时沿 Z 轴推远 depthZ：
 * reverse 为 true 时随动画推远，为 false 时从远处拉近。用于选项卡片的翻面。
 */
public class Rotate3dAnimation extends Animation {

    private final float fromDegrees;
    private final float toDegrees;
    private final float centerX;
    private final float centerY;
    private final float depthZ;
    private final boolean reverse;
    private Camera camera;

    public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ, boolean reverse) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depthZ = depthZ;
        this.reverse = reverse;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear interpolation; e.g. 0 to 90 degrees at time 0.5 gives 45.
        float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
        Matrix matrix = t.getMatrix();
        camera.save();
        // With reverse the depth grows from 0 to depthZ; otherwise it shrinks from depthZ back to
        // 0.
        camera.translate(0f, 0f, reverse ? depthZ * interpolatedTime : depthZ * (1f - interpolatedTime));
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // Moving the pivot to the origin before the camera transform and back after it makes the
        // rotation turn about (centerX, centerY) rather than the view's top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
