// Stand-in for the data service's generated client model: only the members this SDK calls.
package com.atlassian.micros.swagger.clients.ers_data.swagger.model;

import java.util.List;

public class GreaterThanRangeComparison implements OneOfQueryNodesRequestRangeValue {
    private List<Object> greaterThan;

    public List<Object> getGreaterThan() {
        return greaterThan;
    }

    public GreaterThanRangeComparison greaterThan(List<Object> greaterThan) {
        this.greaterThan = greaterThan;
        return this;
    }
}
