// Stand-in for the IM SDK's IMsg: a message as the IM channel carries it (id, author, time).
package com.alibaba.mobileim.channel.message;

public interface IMsg {
    long getMsgId();

    String getAuthorId();

    /** 秒 */
    long getTime();
}
