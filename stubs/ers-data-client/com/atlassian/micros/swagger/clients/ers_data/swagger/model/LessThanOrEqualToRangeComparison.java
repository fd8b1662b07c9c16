// Stand-in for the data service's generated client model: only the members this SDK calls.
package com.atlassian.micros.swagger.clients.ers_data.swagger.model;

import java.util.List;

public class LessThanOrEqualToRangeComparison implements OneOfQueryNodesRequestRangeValue {
    private List<Object> lessThanOrEqualTo;

    public List<Object> getLessThanOrEqualTo() {
        return lessThanOrEqualTo;
    }

    public LessThanOrEqualToRangeComparison lessThanOrEqualTo(List<Object> lessThanOrEqualTo) {
        this.lessThanOrEqualTo = lessThanOrEqualTo;
        return this;
    }
}
