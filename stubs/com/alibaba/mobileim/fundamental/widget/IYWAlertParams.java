// Stand-in for the IM SDK's IYWAlertParams: what a message's long-press dialog shows (title,
// items).
package com.alibaba.mobileim.fundamental.widget;

public interface IYWAlertParams {
}
