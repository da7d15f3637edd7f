// Stand-in for min3d's Scene: keeps its objects, lights and camera; nothing is drawn.
package min3d.core;

import java.util.ArrayList;
import java.util.List;

import min3d.vos.CameraVo;
import min3d.vos.Color4;
import min3d.vos.Light;

public class Scene {
    private final List<Object3d> children = new ArrayList<>();
    private final List<Light> lights = new ArrayList<>();
    private final Color4 backgroundColor = new Color4();
    private final CameraVo camera = new CameraVo();

    public Color4 backgroundColor() {
        return backgroundColor;
    }

    public List<Light> lights() {
        return lights;
    }

    public CameraVo camera() {
        return camera;
    }

    public void addChild(Object3d child) {
        if (!children.contains(child)) {
            children.add(child);
        }
    }

    public boolean removeChild(Object3d child) {
        return children.remove(child);
    }

    public int numChildren() {
        return children.size();
    }
}
