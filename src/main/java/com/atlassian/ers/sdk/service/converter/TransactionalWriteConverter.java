/*
 * Turns one SDK TransactionalWriteRequest into a single TransactionalNodeWriteRequest by walking
 * four groups in a fixed order: creates, replaces, partial updates, then deletes. Creates and
 * replaces both end up in the create-nodes list through ModelToCreateRequestConverter, differing
 * only in their first conversion step, with the wrapper's condition attached afterwards. Partial
 * updates go through PartialUpdateRequestConverter using the entity type's SchemaInfo, while
 * delete requests are assembled here from the id, schema type and optional condition. A null group
 * is skipped, so a request with all four groups null yields an empty write request.
 */
package com.atlassian.ers.sdk.service.converter;

import com.atlassian.ers.sdk.service.annotations.SchemaInfo;
import com.atlassian.ers.sdk.service.models.TransactionalWriteRequest;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.CreateNodeWithConditionRequest;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.DeleteNodeWithConditionRequest;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.OneOfDeleteNodeWithConditionRequestConditions;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.TransactionalNodeWriteRequest;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.UpdateNodeWithConditionRequest;

public class TransactionalWriteConverter {
    /**
     * The private constructor blocks instantiation; the class is used only through its static
     * method.
     */
    private TransactionalWriteConverter() {
    }

    public static TransactionalNodeWriteRequest convertToTransactionalNodeWrite(TransactionalWriteRequest request) {
        TransactionalNodeWriteRequest nodeWriteRequest = new TransactionalNodeWriteRequest();
        if(request.getCreateRequests() != null) {
            for (TransactionalWriteRequest.CreateWrapper createWrapper : request.getCreateRequests()) {
                var modelNodeCreateRequest = ModelToCreateRequestConverter.convertToCreateRequest(createWrapper.create());
                CreateNodeWithConditionRequest createNodeWithConditionRequest = ModelToCreateRequestConverter.convertToCreateRequestWithCondition(modelNodeCreateRequest, createWrapper.condition());
                nodeWriteRequest.addCreateNodesItem(createNodeWithConditionRequest);
            }
        }
        // Replaces are appended after creates in the same create-nodes list, so 2 creates and 1
        // replace give a list of 3 with the replace last.
        if(request.getReplaceRequests() != null) {
            for (TransactionalWriteRequest.ReplaceWrapper replaceWrapper : request.getReplaceRequests()) {
                var modelNodeCreateRequest = ModelToCreateRequestConverter.convertToReplaceRequest(replaceWrapper.replace());
                CreateNodeWithConditionRequest replaceNodeWithConditionRequest = ModelToCreateRequestConverter.convertToCreateRequestWithCondition(modelNodeCreateRequest, replaceWrapper.condition());
                nodeWriteRequest.addCreateNodesItem(replaceNodeWithConditionRequest);
            }
        }
        if(request.getPartialUpdateRequests() != null) {
            for (TransactionalWriteRequest.PartialUpdateWrapper partialUpdateWrapper : request.getPartialUpdateRequests()) {
                // The annotation lookup is not null-checked here; a missing SchemaInfo is passed
                // to the converter as null.
                Class domainModelClass = partialUpdateWrapper.partialUpdateRequest().getEntityType();
                SchemaInfo schemaInfo = (SchemaInfo) domainModelClass.getAnnotation(SchemaInfo.class);
                var partialUpdateNodeRequest = PartialUpdateRequestConverter.convertToPartialUpdateRequest(partialUpdateWrapper.partialUpdateRequest(), schemaInfo);
                UpdateNodeWithConditionRequest updateNodeWithConditionRequest = PartialUpdateRequestConverter.convertToUpdateNodeWithConditionRequest(partialUpdateNodeRequest, partialUpdateWrapper.condition());
                nodeWriteRequest.addUpdateNodesItem(updateNodeWithConditionRequest);
            }
        }
        if(request.getDeleteRequests() != null) {
            for (TransactionalWriteRequest.DeleteWrapper deleteWrapper : request.getDeleteRequests()) {
                // Unlike the update path, schemaInfo is dereferenced right away for its schema
                // type, so a delete class without SchemaInfo fails with a NullPointerException.
                final SchemaInfo schemaInfo = (SchemaInfo) deleteWrapper.dClass().getAnnotation(SchemaInfo.class);
                DeleteNodeWithConditionRequest deleteNodeWithConditionRequest = new DeleteNodeWithConditionRequest();
                deleteNodeWithConditionRequest.setId(deleteWrapper.id());
                deleteNodeWithConditionRequest.setType(schemaInfo.schemaType());
                // An empty Optional leaves the delete's conditions unset; otherwise the converted
                // filter expression is cast to the delete request's conditions type.
                deleteWrapper.condition()
                        .ifPresent(condition -> {
                            var filterExpression = ConditionConverter.convertToFilterExpression(condition);
                            deleteNodeWithConditionRequest.setConditions((OneOfDeleteNodeWithConditionRequestConditions) filterExpression);
                        });
                nodeWriteRequest.addDeleteNodesItem(deleteNodeWithConditionRequest);
            }
        }
        // The request is returned even when no group added any item.
        return nodeWriteRequest;
    }
}
