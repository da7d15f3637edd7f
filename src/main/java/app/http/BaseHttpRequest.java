package app.http;

import p0.l_2;

public class BaseHttpRequest implements RequestHandle {

    protected l_2<?> request;

    /**
     * Must be set before getUrl() is called, or getUrl() throws NullPointerException.
     */
    public void setRequest(l_2<?> request) {
        this.request = request;
    }

    protected String getUrl() {
        return request.p();
    }

}
