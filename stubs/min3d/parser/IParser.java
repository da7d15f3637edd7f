// Stand-in for min3d's IParser: loads a model file.
package min3d.parser;

import min3d.core.Object3dContainer;

public interface IParser {
    void parse();

    Object3dContainer getParsedObject();
}
