package cn.com.elnetor.app.itasktour.funbase;

/**
 * Mutable holder for three boolean capability flags and a camera quality level string. It has no
 * constructor of its own, so flags start false and the level starts null until set.
 */
public class CheckTrackResult {
    private boolean motion;
    private boolean mega;
    private boolean xr;
    private String cameraQualityLevel;

    public boolean isMotion() {
        return motion;
    }

    public void setMotion(boolean motion) {
        this.motion = motion;
    }

    public boolean isMega() {
        return mega;
    }

    public void setMega(boolean mega) {
        this.mega = mega;
    }

    public boolean isXr() {
        return xr;
    }

    public void setXr(boolean xr) {
        this.xr = xr;
    }

    public String getCameraQualityLevel() {
        return cameraQualityLevel;
    }

    public void setCameraQualityLevel(String cameraQualityLevel) {
        this.cameraQualityLevel = cameraQualityLevel;
    }
}
