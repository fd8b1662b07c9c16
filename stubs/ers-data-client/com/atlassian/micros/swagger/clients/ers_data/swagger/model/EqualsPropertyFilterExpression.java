// Stand-in for the data service's generated client model: only the members this SDK calls.
package com.atlassian.micros.swagger.clients.ers_data.swagger.model;

public class EqualsPropertyFilterExpression extends PropertyFilterExpression {
    private Object equalTo;

    public Object getEqualTo() {
        return equalTo;
    }

    public void setEqualTo(Object equalTo) {
        this.equalTo = equalTo;
    }
}
