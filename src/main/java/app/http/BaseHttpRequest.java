/*
 * Keeps the queued Volley request so subclasses can read its URL once setRequest has run.
 */
package app.http;

import com.android.volley.Request;

public class BaseHttpRequest implements RequestHandle {

    protected Request<?> request;

    public void setRequest(Request<?> request) {
        this.request = request;
    }

    protected String getUrl() {
        return request.getUrl();
    }

}
