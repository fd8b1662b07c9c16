// Stand-in for the data service's generated client model: only the members this SDK calls.
package com.atlassian.micros.swagger.clients.ers_data.swagger.model;

public class CheckNodeWithConditionRequest extends NodeKey {
    private OneOfCheckNodeWithConditionRequestConditions conditions;

    public CheckNodeWithConditionRequest id(String id) {
        setId(id);
        return this;
    }

    public OneOfCheckNodeWithConditionRequestConditions getConditions() {
        return conditions;
    }

    public void setConditions(OneOfCheckNodeWithConditionRequestConditions conditions) {
        this.conditions = conditions;
    }
}
