// Stand-in for the IM SDK's IYWContact: an IM contact (a message's sender in the chat screen's
// menus).
package com.alibaba.mobileim.contact;

public interface IYWContact {
}
