/*
 * Carries the eavesdrop effect's duration and cooldown as strings, plus a flag telling whether the
 * eavesdrop item is in use. All three are set together in the constructor and can later be read or
 * replaced one at a time.
 */
package cn.com.elnetor.app.itasktour.funbase;

public class SetEavesdropEvent {
    /**
     * 持续时间
     */
    private String wiretapOver;
    /**
     * 冷却时间
     */
    private String wiretapCooling;
    /**
     * 是否正在使用窃听器道具
     */
    private boolean isUseEavesdrop;

    /**
     * Strings are stored as given, without parsing, and null is accepted.
     */
    public SetEavesdropEvent(String wiretapOver, String wiretapCooling, boolean isUseEavesdrop) {
        this.wiretapOver = wiretapOver;
        this.wiretapCooling = wiretapCooling;
        this.isUseEavesdrop = isUseEavesdrop;
    }

    public boolean isUseEavesdrop() {
        return isUseEavesdrop;
    }

    public void setUseEavesdrop(boolean useEavesdrop) {
        isUseEavesdrop = useEavesdrop;
    }

    public String getWiretapOver() {
        return wiretapOver;
    }

    public void setWiretapOver(String wiretapOver) {
        this.wiretapOver = wiretapOver;
    }

    public String getWiretapCooling() {
        return wiretapCooling;
    }

    public void setWiretapCooling(String wiretapCooling) {
        this.wiretapCooling = wiretapCooling;
    }
}
