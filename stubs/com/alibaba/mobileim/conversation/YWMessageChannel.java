// Stand-in for the IM SDK's YWMessageChannel: builds messages to send.
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.lib.model.message.Message;

public class YWMessageChannel {
    /** 位置消息 */
    public static YWMessage createGeoMessage(double latitude, double longitude, String address) {
        return new Message(8, new YWGeoMessageBody(latitude, longitude, address));
    }
}
