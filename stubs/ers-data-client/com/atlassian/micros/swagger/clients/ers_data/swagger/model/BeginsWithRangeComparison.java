// Stand-in for the data service's generated client model: only the members this SDK calls.
package com.atlassian.micros.swagger.clients.ers_data.swagger.model;

import java.util.List;

public class BeginsWithRangeComparison implements OneOfQueryNodesRequestRangeValue {
    private List<Object> beginsWith;

    public List<Object> getBeginsWith() {
        return beginsWith;
    }

    public BeginsWithRangeComparison beginsWith(List<Object> beginsWith) {
        this.beginsWith = beginsWith;
        return this;
    }
}
