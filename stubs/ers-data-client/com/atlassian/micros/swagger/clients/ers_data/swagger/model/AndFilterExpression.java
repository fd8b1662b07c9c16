// Stand-in for the data service's generated client model: only the members this SDK calls.
package com.atlassian.micros.swagger.clients.ers_data.swagger.model;

import java.util.ArrayList;
import java.util.List;

public class AndFilterExpression implements FilterExpression {
    private final List<FilterExpression> and = new ArrayList<>();

    public List<FilterExpression> getAnd() {
        return and;
    }

    public AndFilterExpression addAndItem(FilterExpression item) {
        and.add(item);
        return this;
    }
}
