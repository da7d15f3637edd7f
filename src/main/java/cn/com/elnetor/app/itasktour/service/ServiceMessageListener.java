/*
 * Interface whose implementers receive location updates and messages, passed either as a
 * MessageBaseBean or an android Message.
 */
package cn.com.elnetor.app.itasktour.service;

import android.location.Location;
import android.os.Message;

import cn.com.elnetor.app.itasktour.funbase.MessageBaseBean;

public interface ServiceMessageListener
{
    void onLocationChange(Location location);

    boolean onServiceMessage(MessageBaseBean messageBean);

    /**
     * Overload taking a raw android Message instead of a bean.
     */
    void onServiceMessage(Message msg);
}
