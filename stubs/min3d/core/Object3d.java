// Stand-in for min3d's Object3d: an object of a scene that is not drawn.
package min3d.core;

import java.util.ArrayList;
import java.util.List;

import min3d.vos.Number3d;
import min3d.vos.TextureVo;

public class Object3d {
    private final Number3d position = new Number3d();
    private final Number3d scale = new Number3d(1, 1, 1);
    private final List<TextureVo> textures = new ArrayList<>();

    public Number3d position() {
        return position;
    }

    public Number3d scale() {
        return scale;
    }

    public void vertexColorsEnabled(boolean enabled) {
    }

    public List<TextureVo> textures() {
        return textures;
    }
}
