// Stand-in for min3d's Shared: the shared texture manager.
package min3d;

import min3d.core.TextureManager;

public class Shared {
    private static final TextureManager TEXTURE_MANAGER = new TextureManager();

    public static TextureManager textureManager() {
        return TEXTURE_MANAGER;
    }
}
