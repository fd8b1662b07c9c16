// Stand-in for the data service's generated client model: only the members this SDK calls.
package com.atlassian.micros.swagger.clients.ers_data.swagger.model;

import java.util.List;

/**
 * Holds the fields of an index query, set mostly through fluent methods that return this;
 * hashValue, rangeValue and filters take setters, and rangeValue and filters take only those.
 */
public class QueryNodesRequest {
    private String type;
    private String schemaVersion;
    private String index;
    private Object hashValue;
    private OneOfQueryNodesRequestRangeValue rangeValue;
    private OneOfQueryNodesRequestFilters filters;
    private Boolean reverse;
    private Integer limit;
    private String paginationKey;
    private List<String> propertiesToReturn;

    public String getType() {
        return type;
    }

    public QueryNodesRequest type(String type) {
        this.type = type;
        return this;
    }

    public String getSchemaVersion() {
        return schemaVersion;
    }

    public QueryNodesRequest schemaVersion(String schemaVersion) {
        this.schemaVersion = schemaVersion;
        return this;
    }

    public String getIndex() {
        return index;
    }

    public QueryNodesRequest index(String index) {
        this.index = index;
        return this;
    }

    public Object getHashValue() {
        return hashValue;
    }

    public void setHashValue(Object hashValue) {
        this.hashValue = hashValue;
    }

    public QueryNodesRequest hashValue(Object hashValue) {
        setHashValue(hashValue);
        return this;
    }

    public OneOfQueryNodesRequestRangeValue getRangeValue() {
        return rangeValue;
    }

    public void setRangeValue(OneOfQueryNodesRequestRangeValue rangeValue) {
        this.rangeValue = rangeValue;
    }

    public OneOfQueryNodesRequestFilters getFilters() {
        return filters;
    }

    public void setFilters(OneOfQueryNodesRequestFilters filters) {
        this.filters = filters;
    }

    public Boolean getReverse() {
        return reverse;
    }

    public QueryNodesRequest reverse(Boolean reverse) {
        this.reverse = reverse;
        return this;
    }

    public Integer getLimit() {
        return limit;
    }

    public QueryNodesRequest limit(Integer limit) {
        this.limit = limit;
        return this;
    }

    public String getPaginationKey() {
        return paginationKey;
    }

    public QueryNodesRequest paginationKey(String paginationKey) {
        this.paginationKey = paginationKey;
        return this;
    }

    public List<String> getPropertiesToReturn() {
        return propertiesToReturn;
    }

    public QueryNodesRequest propertiesToReturn(List<String> propertiesToReturn) {
        this.propertiesToReturn = propertiesToReturn;
        return this;
    }
}
