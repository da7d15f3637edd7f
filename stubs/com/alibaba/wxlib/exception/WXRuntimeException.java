// Stand-in for the IM SDK's WXRuntimeException: thrown when the SDK is called the wrong way.
package com.alibaba.wxlib.exception;

public class WXRuntimeException extends RuntimeException {
    public WXRuntimeException(String message) {
        super(message);
    }
}
