// Stand-in for CameraX's Camera: a bound camera that shows nothing.
package androidx.camera.core;

public interface Camera {
    CameraControl getCameraControl();
}
