/*
 * Builds one query page by mutating itself: forClass fixes the domain class, and each setter
 * stores one field and returns the same instance for chaining. The getters hand the fields on to
 * whatever converts the query. Nothing is checked here, so an unset index, hash, range, filter or
 * limit reaches the getters as null.
 */
package com.atlassian.ers.sdk.service.models;

/**
 * Fluent builder for one page of an index query. Only the domain class is fixed at construction;
 * the other fields stay unset until given.
 */
public class QueryRequest<T> {
    private final Class<T> domainClass;
    private String indexName;
    private HashValue hashValue;
    private RangeValue rangeValue;
    private Condition filterCondition;
    private Integer limit;
    /**
     * A null key asks for the first page.
     */
    private String nextPageKey;
    /**
     * A primitive, so a query that never calls descendingOrder reads false.
     */
    private boolean descendingOrder;

    private QueryRequest(Class<T> domainClass) {
        this.domainClass = domainClass;
    }

    public static <T> QueryRequest<T> forClass(Class<T> domainClass) {
        return new QueryRequest<>(domainClass);
    }

    public QueryRequest<T> indexName(String indexName) {
        this.indexName = indexName;
        return this;
    }

    public QueryRequest<T> hashValue(HashValue hashValue) {
        this.hashValue = hashValue;
        return this;
    }

    public QueryRequest<T> rangeValue(RangeValue rangeValue) {
        this.rangeValue = rangeValue;
        return this;
    }

    public QueryRequest<T> filterCondition(Condition filterCondition) {
        this.filterCondition = filterCondition;
        return this;
    }

    /**
     * Boxed, so an unset limit stays null rather than zero.
     */
    public QueryRequest<T> limit(Integer limit) {
        this.limit = limit;
        return this;
    }

    /**
     * Pass the key from the previous QueryResponse to fetch the page after it.
     */
    public QueryRequest<T> nextPageKey(String nextPageKey) {
        this.nextPageKey = nextPageKey;
        return this;
    }

    public QueryRequest<T> descendingOrder(boolean descendingOrder) {
        this.descendingOrder = descendingOrder;
        return this;
    }

    public Class<T> getDomainClass() {
        return domainClass;
    }

    public String getIndexName() {
        return indexName;
    }

    public HashValue getHashValue() {
        return hashValue;
    }

    public RangeValue getRangeValue() {
        return rangeValue;
    }

    public Condition getFilterCondition() {
        return filterCondition;
    }

    public Integer getLimit() {
        return limit;
    }

    public String getNextPageKey() {
        return nextPageKey;
    }

    public boolean isDescendingOrder() {
        return descendingOrder;
    }
}
