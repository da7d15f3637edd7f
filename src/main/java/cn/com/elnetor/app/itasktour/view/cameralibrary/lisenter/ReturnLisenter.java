/*
 * A single callback, onReturn, that takes no arguments and returns nothing.
 */
package cn.com.elnetor.app.itasktour.view.cameralibrary.lisenter;

public interface ReturnLisenter {
    public void onReturn();
}
