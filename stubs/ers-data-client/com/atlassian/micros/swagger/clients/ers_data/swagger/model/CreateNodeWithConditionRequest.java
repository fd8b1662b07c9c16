// Stand-in for the data service's generated client model: only the members this SDK calls.
package com.atlassian.micros.swagger.clients.ers_data.swagger.model;

public class CreateNodeWithConditionRequest extends CreateNodeRequest {
    private OneOfCreateNodeWithConditionRequestConditions conditions;

    public OneOfCreateNodeWithConditionRequestConditions getConditions() {
        return conditions;
    }

    public void setConditions(OneOfCreateNodeWithConditionRequestConditions conditions) {
        this.conditions = conditions;
    }
}
