// Stand-in for the data service's generated client model: only the members this SDK calls.
package com.atlassian.micros.swagger.clients.ers_data.swagger.model;

import java.util.List;

public class LessThanRangeComparison implements OneOfQueryNodesRequestRangeValue {
    private List<Object> lessThan;

    public List<Object> getLessThan() {
        return lessThan;
    }

    public LessThanRangeComparison lessThan(List<Object> lessThan) {
        this.lessThan = lessThan;
        return this;
    }
}
