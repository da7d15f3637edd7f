/*
 * Carries two strings for the jammer effect, its duration and its cooldown, stored exactly as
 * passed to the constructor.
 */
package cn.com.elnetor.app.itasktour.funbase;

public class SetJammerEvent {
    /**
     * 持续时间
     */
    private String hideOver;
    /**
     * 冷却时间
     */
    private String hideCooling;

    public SetJammerEvent(String hideOver, String hideCooling) {
        this.hideOver = hideOver;
        this.hideCooling = hideCooling;
    }

    public String getHideOver() {
        return hideOver;
    }

    public void setHideOver(String hideOver) {
        this.hideOver = hideOver;
    }

    public String getHideCooling() {
        return hideCooling;
    }

    public void setHideCooling(String hideCooling) {
        this.hideCooling = hideCooling;
    }
}
