// Stand-in for min3d's Color4: an RGBA colour.
package min3d.vos;

public class Color4 {
    public short r, g, b, a;

    public void setAll(long argb) {
        a = (short) ((argb >> 24) & 0xFF);
        r = (short) ((argb >> 16) & 0xFF);
        g = (short) ((argb >> 8) & 0xFF);
        b = (short) (argb & 0xFF);
    }
}
