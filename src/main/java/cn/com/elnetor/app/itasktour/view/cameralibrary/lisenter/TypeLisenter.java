/*
 * Two no-argument callbacks, cancel and confirm, for a holder to report either action.
 */
package cn.com.elnetor.app.itasktour.view.cameralibrary.lisenter;

public interface TypeLisenter {
    public void cancel();
    public void confirm();
}
