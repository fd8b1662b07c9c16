// Stand-in for the data service's generated client model: only the members this SDK calls.
package com.atlassian.micros.swagger.clients.ers_data.swagger.model;

public class GreaterThanPropertyFilterExpression extends PropertyFilterExpression {
    private Object greaterThan;

    public Object getGreaterThan() {
        return greaterThan;
    }

    public void setGreaterThan(Object greaterThan) {
        this.greaterThan = greaterThan;
    }
}
