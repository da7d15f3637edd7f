/*
 * Static helpers that wrap a native handle in a room or CDN client and destroy one.
 * SELROLIAClient's constructor is package-private, so other packages build it through here.
 */
package com.qiniu.droid.rtc;

/**
 * Builds and destroys clients from native handles for the SELROLIA facade.
 */
public class QNInnerClassUtil {

    /**
     * A handle of 0 gives a client whose calls only log an error.
     */
    public static SELROLIAClient innerCreateRTCClient(long nativeClient) {
        return new SELROLIAClient(nativeClient);
    }

    public static void innerDestroyClient(SELROLIAClient client) {
        client.destroy();
    }

    public static QNCDNStreamingClient innerCreateCDNClient(long nativeClient) {
        return new QNCDNStreamingClient(nativeClient);
    }

    public static void innerDestroyCDNClient(QNCDNStreamingClient client) {
        client.destroy();
    }
}
