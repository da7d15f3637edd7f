// Stand-in for min3d's TextureManager: remembers the texture ids registered.
package min3d.core;

import android.graphics.Bitmap;

import java.util.HashSet;
import java.util.Set;

public class TextureManager {
    private final Set<String> ids = new HashSet<>();

    public String addTextureId(Bitmap bitmap, String id, boolean generateMipMap) {
        ids.add(id);
        return id;
    }
}
