// Stand-in for min3d's Number3d: a 3D vector.
package min3d.vos;

public class Number3d {
    public float x;
    public float y;
    public float z;

    public Number3d() {
    }

    public Number3d(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
