// Stand-in for min3d's Parser: there is no model loader here; an existing model file parses to an
// empty object (nothing is drawn anyway), a missing one gives no parser.
package min3d.parser;

import java.io.File;

import min3d.core.Object3dContainer;

public class Parser {
    public static IParser createParser(String path, boolean generateMipMap) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        return new IParser() {
            private Object3dContainer object;

            @Override
            public void parse() {
                object = new Object3dContainer();
            }

            @Override
            public Object3dContainer getParsedObject() {
                return object;
            }
        };
    }
}
