// Stand-in for the data service's generated client model: only the members this SDK calls.
package com.atlassian.micros.swagger.clients.ers_data.swagger.model;

import java.util.List;

public class GreaterThanOrEqualToRangeComparison implements OneOfQueryNodesRequestRangeValue {
    private List<Object> greaterThanOrEqualTo;

    public List<Object> getGreaterThanOrEqualTo() {
        return greaterThanOrEqualTo;
    }

    public GreaterThanOrEqualToRangeComparison greaterThanOrEqualTo(List<Object> greaterThanOrEqualTo) {
        this.greaterThanOrEqualTo = greaterThanOrEqualTo;
        return this;
    }
}
