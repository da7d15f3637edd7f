package app.net;

/**
 * Told by HttpRequestHelper when the server answers that the user is no longer logged in.
 */
public interface MessageListener {

    void requestRelogin();
}
