// Stand-in for the IM SDK's YWTitleBarTheme: an app's theme for the IM screens' title bars.
package com.alibaba.mobileim.kit.chat.widget;

public class YWTitleBarTheme {
}
