// Stand-in for the data service's generated client model: only the members this SDK calls.
package com.atlassian.micros.swagger.clients.ers_data.swagger.model;

import java.util.HashMap;

public class CreateNodeRequest extends NodeBase<Object> {
    private IdConflictPolicyEnum idConflictPolicy;

    public CreateNodeRequest() {
        setProperties(new HashMap<>());
    }

    public IdConflictPolicyEnum getIdConflictPolicy() {
        return idConflictPolicy;
    }

    public void setIdConflictPolicy(IdConflictPolicyEnum idConflictPolicy) {
        this.idConflictPolicy = idConflictPolicy;
    }

    public enum IdConflictPolicyEnum { FAIL, OVERRIDE }
}
