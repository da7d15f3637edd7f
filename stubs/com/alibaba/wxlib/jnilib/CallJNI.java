// Stand-in for the IM SDK's CallJNI: the SDK's native library. This build has no native library;
// the calls do nothing.
package com.alibaba.wxlib.jnilib;

public class CallJNI {
    public static void init() {
    }

    public static void java_setDebug(int debug) {
    }
}
