// Stand-in for the IM SDK's IYWConversationFragment: the conversation list screen as its hooks see
// it.
package com.alibaba.mobileim.ui;

public interface IYWConversationFragment {
}
