// Stand-in for min3d's Light: a light of a scene that is not drawn.
package min3d.vos;

public class Light {
}
