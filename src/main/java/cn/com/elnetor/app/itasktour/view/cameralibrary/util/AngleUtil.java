/*
 * Turns x and y sensor readings into 0, 90, 180 or 270, with the axis of larger magnitude
 * deciding. For example, x=5, y=2 gives 270, while x=3, y=1 gives 0 because 3 is under the
 * threshold of 4.
 */
package cn.com.elnetor.app.itasktour.view.cameralibrary.util;

public class AngleUtil {

    public static int getSensorAngle(float x, float y) {
        int result = 0;
        // X
        if (Math.abs(x) > Math.abs(y)) {
            if (x > 4) {
                result = 270;
            } else if (x < -4) {
                result = 90;
            }
        } else {
            // Y
            if (y > 7) {
                result = 0;
            } else if (y < -7) {
                result = 180;
            }
        }
        return result;
    }
}
