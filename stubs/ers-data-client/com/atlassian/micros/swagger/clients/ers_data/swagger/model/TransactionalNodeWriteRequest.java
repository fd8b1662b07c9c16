// Stand-in for the data service's generated client model: only the members this SDK calls.
package com.atlassian.micros.swagger.clients.ers_data.swagger.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects create, update, delete and check operations in four lists that start empty and grow
 * only through the add methods, each of which returns this.
 */
public class TransactionalNodeWriteRequest {
    private final List<CreateNodeWithConditionRequest> createNodes = new ArrayList<>();
    private final List<UpdateNodeWithConditionRequest> updateNodes = new ArrayList<>();
    private final List<DeleteNodeWithConditionRequest> deleteNodes = new ArrayList<>();
    private final List<CheckNodeWithConditionRequest> checkNodes = new ArrayList<>();

    public List<CreateNodeWithConditionRequest> getCreateNodes() {
        return createNodes;
    }

    public TransactionalNodeWriteRequest addCreateNodesItem(CreateNodeWithConditionRequest item) {
        createNodes.add(item);
        return this;
    }

    public List<UpdateNodeWithConditionRequest> getUpdateNodes() {
        return updateNodes;
    }

    public TransactionalNodeWriteRequest addUpdateNodesItem(UpdateNodeWithConditionRequest item) {
        updateNodes.add(item);
        return this;
    }

    public List<DeleteNodeWithConditionRequest> getDeleteNodes() {
        return deleteNodes;
    }

    public TransactionalNodeWriteRequest addDeleteNodesItem(DeleteNodeWithConditionRequest item) {
        deleteNodes.add(item);
        return this;
    }

    public List<CheckNodeWithConditionRequest> getCheckNodes() {
        return checkNodes;
    }

    public TransactionalNodeWriteRequest addCheckNodesItem(CheckNodeWithConditionRequest item) {
        checkNodes.add(item);
        return this;
    }
}
