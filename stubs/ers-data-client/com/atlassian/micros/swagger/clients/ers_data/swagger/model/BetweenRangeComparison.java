// Stand-in for the data service's generated client model: only the members this SDK calls.
package com.atlassian.micros.swagger.clients.ers_data.swagger.model;

public class BetweenRangeComparison implements OneOfQueryNodesRequestRangeValue {
    private BetweenRangeObject between;

    public BetweenRangeObject getBetween() {
        return between;
    }

    public BetweenRangeComparison between(BetweenRangeObject between) {
        this.between = between;
        return this;
    }
}
