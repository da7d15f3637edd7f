// Stand-in for the RTC engine's GlUtil: there is no GL here, so no texture is made (id 0).
package org.qnwebrtc;

public class GlUtil {
    public static int generateTexture(int target) {
        return 0;
    }
}
