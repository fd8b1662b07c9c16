// Stand-in for the data service's generated client model: only the members this SDK calls.
package com.atlassian.micros.swagger.clients.ers_data.swagger.model;

public class LessThanPropertyFilterExpression extends PropertyFilterExpression {
    private Object lessThan;

    public Object getLessThan() {
        return lessThan;
    }

    public void setLessThan(Object lessThan) {
        this.lessThan = lessThan;
    }
}
