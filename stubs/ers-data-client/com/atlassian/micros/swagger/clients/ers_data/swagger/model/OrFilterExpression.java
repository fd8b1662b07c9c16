// Stand-in for the data service's generated client model: only the members this SDK calls.
package com.atlassian.micros.swagger.clients.ers_data.swagger.model;

import java.util.ArrayList;
import java.util.List;

public class OrFilterExpression implements FilterExpression {
    private final List<FilterExpression> or = new ArrayList<>();

    public List<FilterExpression> getOr() {
        return or;
    }

    public OrFilterExpression addOrItem(FilterExpression item) {
        or.add(item);
        return this;
    }
}
