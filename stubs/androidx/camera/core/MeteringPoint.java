// Stand-in for CameraX's MeteringPoint: a point of the preview to focus on.
package androidx.camera.core;

public class MeteringPoint {
    MeteringPoint() {
    }
}
