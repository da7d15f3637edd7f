// Stand-in for min3d's FrustumManaged: the camera's view volume.
package min3d.vos;

public class FrustumManaged {
    private float zNear = 1f, zFar = 100f, shortSideLength = 1f;

    public void zNear(float value) {
        zNear = value;
    }

    public void zFar(float value) {
        zFar = value;
    }

    public void shortSideLength(float value) {
        shortSideLength = value;
    }
}
