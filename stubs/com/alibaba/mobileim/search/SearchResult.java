// Stand-in for the IM SDK's SearchResult: what a local search found, with what it looked for.
package com.alibaba.mobileim.search;

import java.util.List;

public class SearchResult {
    private List<Object> result;
    private SearchParam searchParam;

    public List<Object> getResult() {
        return result;
    }

    public void setResult(List<Object> result) {
        this.result = result;
    }

    public SearchParam getSearchParam() {
        return searchParam;
    }

    public void setSearchParam(SearchParam searchParam) {
        this.searchParam = searchParam;
    }
}
