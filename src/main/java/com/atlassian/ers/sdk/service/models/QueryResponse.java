package com.atlassian.ers.sdk.service.models;

import java.util.List;

/**
 * One page of query results. A null next page key means this was the last page.
 */
public class QueryResponse<T> {
    private final List<T> results;
    private final String nextPageKey;

    public QueryResponse(List<T> results, String nextPageKey) {
        this.results = results;
        this.nextPageKey = nextPageKey;
    }

    public List<T> getResults() {
        return results;
    }

    public String getNextPageKey() {
        return nextPageKey;
    }
}
