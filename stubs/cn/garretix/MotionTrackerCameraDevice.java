// Stand-in for the native AR engine's MotionTrackerCameraDevice: there is no motion tracking here,
// so its quality level is 0 (not supported).
package cn.garretix;

public class MotionTrackerCameraDevice {
    public static int getQualityLevel() {
        return 0;
    }
}
