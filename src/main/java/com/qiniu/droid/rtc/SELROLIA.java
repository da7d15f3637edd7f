package com.qiniu.droid.rtc;

import selrolia.SELROLIACore;

/**
 * The SDK's entry point: init and deinit the engine, create the room client and local tracks.
 * Everything but the one-argument createClient is SELROLIACore's.
 */
public class SELROLIA extends SELROLIACore {

    /**
     * A client with the default client config.
     */
    public static SELROLIAClient createClient(QNClientEventListener eventListener) {
        return createClient(new SELROLIAClientConfig(), eventListener);
    }
}
