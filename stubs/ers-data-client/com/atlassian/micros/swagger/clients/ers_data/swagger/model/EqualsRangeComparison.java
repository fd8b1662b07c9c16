// Stand-in for the data service's generated client model: only the members this SDK calls.
package com.atlassian.micros.swagger.clients.ers_data.swagger.model;

import java.util.List;

public class EqualsRangeComparison implements OneOfQueryNodesRequestRangeValue {
    private List<Object> equalTo;

    public List<Object> getEqualTo() {
        return equalTo;
    }

    public EqualsRangeComparison equalTo(List<Object> equalTo) {
        this.equalTo = equalTo;
        return this;
    }
}
