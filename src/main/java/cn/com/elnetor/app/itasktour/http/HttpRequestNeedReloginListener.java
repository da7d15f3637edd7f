package cn.com.elnetor.app.itasktour.http;

/**
 * Told when the server answers that the user is no longer logged in.
 */
public interface HttpRequestNeedReloginListener {

    void requestRelogin();
}
