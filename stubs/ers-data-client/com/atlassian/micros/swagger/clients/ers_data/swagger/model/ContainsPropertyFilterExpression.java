// Stand-in for the data service's generated client model: only the members this SDK calls.
package com.atlassian.micros.swagger.clients.ers_data.swagger.model;

public class ContainsPropertyFilterExpression extends PropertyFilterExpression {
    private Object contains;

    public Object getContains() {
        return contains;
    }

    public void setContains(Object contains) {
        this.contains = contains;
    }
}
