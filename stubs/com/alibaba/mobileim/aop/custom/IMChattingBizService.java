// Stand-in for the IM SDK's IMChattingBizService: the service handed to a chat page UI hook when
// the chat screen is set up.
package com.alibaba.mobileim.aop.custom;

public interface IMChattingBizService {
}
