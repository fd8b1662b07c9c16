// Stand-in for the data service's generated client model: only the members this SDK calls.
package com.atlassian.micros.swagger.clients.ers_data.swagger.model;

public class UpdateNodeWithConditionRequest extends UpdateNodeRequest {
    private OneOfUpdateNodeWithConditionRequestConditions conditions;

    public OneOfUpdateNodeWithConditionRequestConditions getConditions() {
        return conditions;
    }

    public void setConditions(OneOfUpdateNodeWithConditionRequestConditions conditions) {
        this.conditions = conditions;
    }
}
