/*
 * Carries one boolean, set by the constructor and changeable through setCatch, that isCatch
 * returns to whoever receives the object.
 */
package cn.com.elnetor.app.itasktour.cathchmore.funbase;

public class FugitiveBtnUnUseEvent {

    private boolean isCatch;

    public boolean isCatch() {
        return isCatch;
    }

    public void setCatch(boolean aCatch) {
        isCatch = aCatch;
    }

    public FugitiveBtnUnUseEvent(boolean aCatch) {
        isCatch = aCatch;
    }

}
