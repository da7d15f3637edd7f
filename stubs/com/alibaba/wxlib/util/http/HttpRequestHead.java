// Stand-in for the IM SDK's HttpRequestHead: a HEAD request that tells whether a site is reachable.
// This build goes to no outside site: the answer is always "not reachable" (-1).
package com.alibaba.wxlib.util.http;

public class HttpRequestHead {
    private final String url;

    public HttpRequestHead(String url) {
        this.url = url;
    }

    /** HTTP 状态码；-1 为不可达 */
    public int doHttpRequestHead() {
        return -1;
    }
}
