/*
 * Event object carrying a danger level and a caught flag. Each constructor sets only one of the
 * two, leaving the other at 0 or false.
 */
package cn.com.elnetor.app.itasktour.funbase;

public class DangerLevelEvent {
    private int dangerLevel;
    private boolean isCatched;

    /**
     * Sets only the level; isCatched stays false.
     */
    public DangerLevelEvent(int dangerLevel) {
        this.dangerLevel = dangerLevel;
    }

    public int getDangerLevel() {
        return dangerLevel;
    }

    public void setDangerLevel(int dangerLevel) {
        this.dangerLevel = dangerLevel;
    }

    public boolean isCatched() {
        return isCatched;
    }

    public void setCatched(boolean catched) {
        isCatched = catched;
    }

    /**
     * Sets only the caught flag; dangerLevel stays 0.
     */
    public DangerLevelEvent(boolean isCatched) {
        this.isCatched = isCatched;
    }
}
