// Stand-in for the IM SDK's SearchParam: what a local search looks for (keyword, content kind:
// 1 contacts, 2 messages).
package com.alibaba.mobileim.search;

public class SearchParam {
    private final String keyword;
    private final int contentType;

    public SearchParam(String keyword, int contentType) {
        this.keyword = keyword;
        this.contentType = contentType;
    }

    public String getKeyword() {
        return keyword;
    }

    public int getContentType() {
        return contentType;
    }

    @Override
    public String toString() {
        return "keyword=" + keyword + " contentType=" + contentType;
    }
}
