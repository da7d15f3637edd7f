// Stand-in for the IM SDK's Message: the message object behind YWMessage; for a location message
// it answers the place's coordinates.
package com.alibaba.mobileim.lib.model.message;

import com.alibaba.mobileim.conversation.YWGeoMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageBody;

public class Message implements YWMessage {
    private final int subType;
    private final YWMessageBody body;
    private String authorName;

    public Message(int subType, YWMessageBody body) {
        this.subType = subType;
        this.body = body;
    }

    @Override
    public int getSubType() {
        return subType;
    }

    @Override
    public YWMessageBody getMessageBody() {
        return body;
    }

    public double getLatitude() {
        return body instanceof YWGeoMessageBody ? ((YWGeoMessageBody) body).getLatitude() : 0;
    }

    public double getLongitude() {
        return body instanceof YWGeoMessageBody ? ((YWGeoMessageBody) body).getLongitude() : 0;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }
}
