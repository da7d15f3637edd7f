// Stand-in for min3d's CameraVo: where the scene's camera is and looks.
package min3d.vos;

public class CameraVo {
    public Number3d position = new Number3d(0, 0, 5);
    public Number3d target = new Number3d(0, 0, 0);
    public Number3d upAxis = new Number3d(0, 1, 0);
    public FrustumManaged frustum = new FrustumManaged();
}
