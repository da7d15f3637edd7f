// Stand-in for the IM SDK's YWMessageBody: the content of a message.
package com.alibaba.mobileim.conversation;

public class YWMessageBody {
}
