// Stand-in for the IM SDK's ChattingDetailPresenter: the presenter of a chat screen, handed to the
// chat page UI hook when the screen starts.
package com.alibaba.mobileim.kit.chat.presenter;

public class ChattingDetailPresenter {
}
