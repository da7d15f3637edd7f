/*
 * Animation that turns a view about a vertical axis through its centre, lasting 300 ms unless
 * changed. The angle moves linearly between the two set angles. setRotation and setRotationRange
 * only forward to setDegrees.
 */
package anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕视图中心竖直轴的 3D 翻转（卡片翻面）。角度用 setDegrees 设置，默认 0 到 90 度。
 */
public class FlipAnimation extends Animation {

    private float fromDegrees = 0f;
    private float toDegrees = 90f;
    private float centerX;
    private float centerY;
    private Camera camera;

    public FlipAnimation() {
        setDuration(300);
    }

    public void setDegrees(float fromDegrees, float toDegrees) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
    }

    public void setRotation(float fromDegrees, float toDegrees) {
        setDegrees(fromDegrees, toDegrees);
    }

    public void setRotationRange(float fromDegrees, float toDegrees) {
        setDegrees(fromDegrees, toDegrees);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        centerX = width / 2f;
        centerY = height / 2f;
        // initialize runs before applyTransformation, so the centre and the camera are ready by
        // the first frame.
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear blend over interpolated time: with the default range of 0 to 90 degrees,
        // interpolatedTime 0.5 gives 45 degrees.
        float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
        Matrix matrix = t.getMatrix();
        camera.save();
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // The camera rotates about the origin. The matrix is therefore moved so that the view's
        // centre is at the origin before the turn and moved back after it. Without both shifts the
        // view would pivot on its top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
