/*
 * Callback for refreshing a view by tribe number and supplying two tribe ids.
 */
package cn.com.elnetor.app.itasktour.view.im;

public interface IMNotificationListener {

    void notifyViewUpdate(String tribeNumber);

    String getTripTribeID();

    String getTeamTribeID();

}
