/*
 * Carries two strings for the detect effect, its duration and its cooldown, set at construction
 * and readable and replaceable through accessors.
 */
package cn.com.elnetor.app.itasktour.funbase;

public class SetDetectEvent {
    /**
     * 持续时间
     */
    private String detectOver;
    /**
     * 冷却时间
     */
    private String detectCooling;

    /**
     * Both values are stored as given, without parsing or checks.
     */
    public SetDetectEvent(String detectOver, String detectCooling) {
        this.detectOver = detectOver;
        this.detectCooling = detectCooling;
    }

    public String getDetectOver() {
        return detectOver;
    }

    public void setDetectOver(String detectOver) {
        this.detectOver = detectOver;
    }

    public String getDetectCooling() {
        return detectCooling;
    }

    public void setDetectCooling(String detectCooling) {
        this.detectCooling = detectCooling;
    }
}
