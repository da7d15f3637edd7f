package app.http.entity;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the request body type of the bundled request library: a body that names its
 * content type and writes itself out.
 */
public interface HttpEntity {

    String getContentType();

    void writeTo(OutputStream out) throws IOException;
}
