/*
 * Builder for one page of an index query. forClass fixes the domain class, and each chained setter
 * fills one parameter and returns the same instance for ErsCrudService.simpleQuery to read through
 * the getters. A limit or page key that is never set stays null, which simpleQuery treats as the
 * default page size and the first page.
 */
package com.atlassian.ers.sdk.service.models;

public class SimpleQueryRequest<T> {
    private final Class<T> domainClass;
    private Object hashValue;
    private String indexName;
    private String nextPageKey;
    private Integer limit;

    /**
     * The constructor is private, so forClass is the only way to create an instance.
     */
    private SimpleQueryRequest(Class<T> domainClass) {
        this.domainClass = domainClass;
    }

    static public <T> SimpleQueryRequest<T> forClass(Class<T> domainClass){
        return new SimpleQueryRequest<>(domainClass);
    }

    public SimpleQueryRequest<T> indexName(String indexName){
        this.indexName = indexName;
        return this;
    }

    /**
     * Pass the pagination key from the previous page's response to fetch the next page.
     */
    public SimpleQueryRequest<T> nextPageKey(String nextPageKey){
        this.nextPageKey = nextPageKey;
        return this;
    }

    public SimpleQueryRequest<T> hashValue(Object hashValue){
        this.hashValue=hashValue;
        return this;
    }

    public SimpleQueryRequest<T> limit(Integer limit){
        this.limit = limit;
        return this;
    }

    public Class<T> getDomainClass() {
        return domainClass;
    }

    public String getIndexName() {
        return indexName;
    }

    public String getNextPageKey() {
        return nextPageKey;
    }

    public Integer getLimit() {
        return limit;
    }

    public Object getHashValue() {
        return hashValue;
    }
}
