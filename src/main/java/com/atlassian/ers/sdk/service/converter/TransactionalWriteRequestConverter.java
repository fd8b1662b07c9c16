/*
 * Assembles one transactional write from the five groups of operations in a
 * TransactionalWriteRequest: creates, replaces, partial updates, deletes and checks. A null group
 * is skipped, and items within a group are added in list order. Creates and replaces reuse
 * ModelToCreateRequestConverter, and updates reuse PartialUpdateRequestConverter, each wrapped
 * with its condition. Deletes and checks are built here from the id and the SchemaInfo type of the
 * wrapper's class. ConditionConverter turns every condition into a filter expression.
 */
package com.atlassian.ers.sdk.service.converter;

import com.atlassian.ers.sdk.service.annotations.SchemaInfo;
import com.atlassian.ers.sdk.service.models.TransactionalWriteRequest;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.CheckNodeWithConditionRequest;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.CreateNodeWithConditionRequest;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.DeleteNodeWithConditionRequest;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.OneOfCheckNodeWithConditionRequestConditions;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.OneOfDeleteNodeWithConditionRequestConditions;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.TransactionalNodeWriteRequest;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.UpdateNodeWithConditionRequest;

public class TransactionalWriteRequestConverter {

    /**
     * When every group is null, the result carries no node operations at all.
     */
    public static TransactionalNodeWriteRequest convertToTransactionalNodeWrite(TransactionalWriteRequest request) {

        final TransactionalNodeWriteRequest nodeWriteRequest = new TransactionalNodeWriteRequest();

        if (request.getCreateRequests() != null) {
            for (final TransactionalWriteRequest.CreateWrapper createWrapper : request.getCreateRequests()) {
                // Two steps: the model first becomes a plain create request, which is then wrapped
                // with the wrapper's condition.
                final CreateNodeWithConditionRequest createNodeWithConditionRequest =
                        ModelToCreateRequestConverter
                                .convertToCreateRequestWithCondition(
                                        ModelToCreateRequestConverter
                                                .convertToCreateRequest(createWrapper.create()),
                                        createWrapper.condition()
                                );
                nodeWriteRequest.addCreateNodesItem(createNodeWithConditionRequest);
            }
        }

        if (request.getReplaceRequests() != null) {
            for (final TransactionalWriteRequest.ReplaceWrapper replaceWrapper : request.getReplaceRequests()) {
                final CreateNodeWithConditionRequest replaceNodeWithConditionRequest =
                        ModelToCreateRequestConverter
                                .convertToCreateRequestWithCondition(
                                        ModelToCreateRequestConverter
                                                .convertToReplaceRequest(replaceWrapper.replace()),
                                        replaceWrapper.condition()
                                );
                // Replaces land in the same createNodes list as creates; they differ only in being
                // built by convertToReplaceRequest.
                nodeWriteRequest.addCreateNodesItem(replaceNodeWithConditionRequest);
            }
        }

        if (request.getPartialUpdateRequests() != null) {
            for (final TransactionalWriteRequest.PartialUpdateWrapper partialUpdateWrapper
                    : request.getPartialUpdateRequests()) {
                // The schema comes from the update's entity type, so that class must carry
                // SchemaInfo; PartialUpdateRequestConverter also scans the same class for its
                // property fields.
                final var domainModelClass = partialUpdateWrapper.partialUpdateRequest().getEntityType();
                final SchemaInfo schemaInfo = domainModelClass.getAnnotation(SchemaInfo.class);
                final UpdateNodeWithConditionRequest updateNodeWithConditionRequest =
                            PartialUpdateRequestConverter.convertToUpdateNodeWithConditionRequest(
                                    PartialUpdateRequestConverter
                                    .convertToPartialUpdateRequest(partialUpdateWrapper.partialUpdateRequest(),
                                    schemaInfo), partialUpdateWrapper.condition());
                nodeWriteRequest.addUpdateNodesItem(updateNodeWithConditionRequest);
            }
        }

        if (request.getDeleteRequests() != null) {
            for (final TransactionalWriteRequest.DeleteWrapper deleteWrapper : request.getDeleteRequests()) {
                final SchemaInfo schemaInfo = (SchemaInfo) deleteWrapper.dClass().getAnnotation(SchemaInfo.class);
                // A delete carries only id, type and an optional condition; an empty Optional
                // leaves conditions unset.
                var deleteNodeRequest = new DeleteNodeWithConditionRequest();
                deleteNodeRequest.setId(deleteWrapper.id());
                deleteNodeRequest.setType(schemaInfo.schemaType());
                deleteWrapper
                        .condition()
                        .ifPresent(condition -> deleteNodeRequest.setConditions(
                                (OneOfDeleteNodeWithConditionRequestConditions)
                                        ConditionConverter.convertToFilterExpression(condition))
                        );
                nodeWriteRequest.addDeleteNodesItem(deleteNodeRequest);
            }
        }

        if (request.getCheckRequests() != null) {
            for (final TransactionalWriteRequest.CheckWrapper checkWrapper : request.getCheckRequests()) {
                final SchemaInfo schemaInfo = (SchemaInfo) checkWrapper.dClass().getAnnotation(SchemaInfo.class);
                var conditionalCheckRequest = new CheckNodeWithConditionRequest();
                conditionalCheckRequest.id(checkWrapper.id());
                conditionalCheckRequest.setType(schemaInfo.schemaType());
                // Unlike a delete, a check's condition is not wrapped in an Optional and is always
                // converted and set. The cast requires the result to implement the check request's
                // conditions interface.
                conditionalCheckRequest.setConditions(
                        (OneOfCheckNodeWithConditionRequestConditions)
                                ConditionConverter.convertToFilterExpression(checkWrapper.condition())
                );
                nodeWriteRequest.addCheckNodesItem(conditionalCheckRequest);
            }
        }

        return nodeWriteRequest;

    }

}
