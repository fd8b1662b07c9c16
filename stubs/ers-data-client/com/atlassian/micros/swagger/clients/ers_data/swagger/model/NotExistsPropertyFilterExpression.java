// Stand-in for the data service's generated client model: only the members this SDK calls.
package com.atlassian.micros.swagger.clients.ers_data.swagger.model;

public class NotExistsPropertyFilterExpression extends PropertyFilterExpression {
    private Boolean notExists;

    public Boolean getNotExists() {
        return notExists;
    }

    public void setNotExists(Boolean notExists) {
        this.notExists = notExists;
    }
}
