// Stand-in for min3d's Object3dContainer: an object made of others (a loaded model).
package min3d.core;

public class Object3dContainer extends Object3d {
}
