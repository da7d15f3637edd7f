/*
 * Collects form fields and file streams for an upload and turns them into a request body.
 * HttpRequest calls buildBody when a RequestParams is the payload, and HttpHelper forces such
 * requests to POST. With at least one stream the body is multipart, text fields first and then
 * files; otherwise it is a URL-encoded form of the text fields.
 */
package app.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.http.entity.HttpEntity;
import app.http.entity.SimpleMultipartEntity;
import app.http.entity.UrlEncodedFormEntity;

public class RequestParams {

    protected ConcurrentHashMap<String, String> textParams;
    protected ConcurrentHashMap<String, FileEntry> fileParams;
    private static String charset = "UTF-8";

    public RequestParams() {
        init();
    }

    private void init() {
        textParams = new ConcurrentHashMap<>();
        fileParams = new ConcurrentHashMap<>();
    }

    public HttpEntity buildBody() {
        HttpEntity body;
        // Without streams, only the text params are sent, through UrlEncodedFormEntity with the shared UTF-8
        // charset.
        if (!fileParams.isEmpty()) {
            SimpleMultipartEntity multipartBody = new SimpleMultipartEntity();
            body = multipartBody;
            for (Map.Entry<String, String> stringStringEntry : textParams.entrySet()) {
                multipartBody.addPart(stringStringEntry.getKey(), stringStringEntry.getValue());
            }
            // isLast marks the final entry by position: with three files size is 2, so the third
            // one, at index 2, is flagged. ConcurrentHashMap's iteration order, not insertion
            // order, decides which file that is.
            int size = fileParams.entrySet().size() - 1;
            int index = 0;
            for (Map.Entry<String, FileEntry> fileEntry : fileParams.entrySet()) {
                FileEntry entry = fileEntry.getValue();
                if (entry.stream != null) {
                    boolean isLast = index == size;
                    if (entry.contentType != null) {
                        multipartBody.addPart(fileEntry.getKey(), entry.getFileName(), entry.stream, entry.contentType, isLast);
                    } else {
                        multipartBody.addPart(fileEntry.getKey(), entry.getFileName(), entry.stream, isLast);
                    }
                }
                index++;
            }
        } else {
            body = new UrlEncodedFormEntity(textParams, charset);
        }
        return body;
    }

    /**
     * A missing or unopenable file is only logged, and nothing is added.
     */
    public void addFile(String key, File file) {
        try {
            addStream(key, new FileInputStream(file), file.getName());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void addStream(String key, InputStream stream, String fileName){
        addStreamWithType(key, stream, fileName, null);
    }

    /**
     * Null keys or streams are dropped, so every stored entry has a stream; a repeated key
     * replaces the earlier file.
     */
    public void addStreamWithType(String key, InputStream stream, String fileName, String contentType){
        if (key != null && stream != null) {
            fileParams.put(key, new FileEntry(stream, fileName, contentType));
        }
    }

    private static class FileEntry {
        public InputStream stream;
        public String fileName;
        public String contentType;

        public FileEntry(InputStream stream, String fileName, String contentType) {
            this.stream = stream;
            this.fileName = fileName;
            this.contentType = contentType;
        }

        /**
         * Falls back to a fixed name when none was given, so every file part still carries a file
         * name.
         */
        public String getFileName() {
            return fileName != null ? fileName : "nofilename";
        }
    }

}
