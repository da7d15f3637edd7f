// Stand-in for CameraX's SurfaceOrientedMeteringPointFactory: makes focus points.
package androidx.camera.core;

public class SurfaceOrientedMeteringPointFactory {
    public SurfaceOrientedMeteringPointFactory(float width, float height) {
    }

    public final MeteringPoint createPoint(float x, float y) {
        return new MeteringPoint();
    }
}
