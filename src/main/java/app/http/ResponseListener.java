/*
 * Byte-level callback contract that ResponseCallback drives and ListenerAdapter implements.
 */
package app.http;

import java.util.Map;

public interface ResponseListener {

    void onResponse(byte[] data, Map<String, String> headers, String url,int actionId);

    void onError(String msg, String url,int actionId);

    void onStart();
}
