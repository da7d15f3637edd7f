// Stand-in for the QQ SDK's UiError: why a QQ sign-in or share failed.
package com.tencent.tauth;

public class UiError {
}
