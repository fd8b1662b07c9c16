/*
 * Checks a transactional write request and throws IllegalArgumentException at the first problem.
 * It rejects a null request or one whose five operation lists are all empty. It then walks the
 * creates, replaces, partial updates, deletes and condition checks in that order. Creates and
 * replaces get full domain model validation on the entity's runtime class. Partial updates go to
 * PartialUpdateRequestValidator, while deletes and checks only need schema info on their class.
 */
package com.atlassian.ers.sdk.service.validator;

import com.atlassian.ers.sdk.service.models.TransactionalWriteRequest;

import java.util.List;

public class TransactionalWriteRequestValidator {

    private TransactionalWriteRequestValidator() {
    }

    public static void validate(TransactionalWriteRequest request) {
        // Calls isEmpty directly on every list, so each getter must return a list rather than
        // null.
        validateEmptyOrNull(request);

        validateCreates(request.getCreateRequests());

        validateReplaces(request.getReplaceRequests());

        validatePartialUpdates(request.getPartialUpdateRequests());

        validateDeletes(request.getDeleteRequests());

        validateChecks(request.getCheckRequests());
    }

    private static void validateDeletes(List<TransactionalWriteRequest.DeleteWrapper> deleteRequests) {
        // A null wrapper and a wrapper with a null id both fail with the same message.
        deleteRequests.forEach(deleteWrapper -> {
            if (deleteWrapper == null || deleteWrapper.id() == null) {
                throw new IllegalArgumentException("DeleteRequest must not be null");
            }

            // Only the presence of schema info is checked here, not the full domain model rules
            // used for creates and replaces.
            DomainModelValidator.validateSchemaInfoPresence(deleteWrapper.dClass());
        });
    }

    private static void validateChecks(List<TransactionalWriteRequest.CheckWrapper> conditionalChecks) {
        conditionalChecks.forEach(checkWrapper -> {
            if (checkWrapper == null || checkWrapper.id() == null) {
                throw new IllegalArgumentException("CheckRequest must not be null");
            }
            // The condition is checked only after the wrapper and id pass, so a null check with a
            // null condition reports the null message.
            if (checkWrapper.condition() == null) {
                throw new IllegalArgumentException("CheckRequest must have a condition");
            }

            DomainModelValidator.validateSchemaInfoPresence(checkWrapper.dClass());
        });
    }

    private static void validatePartialUpdates(List<TransactionalWriteRequest.PartialUpdateWrapper> partialUpdateRequests) {
        partialUpdateRequests.forEach(partialUpdateWrapper -> {
            if (partialUpdateWrapper == null || partialUpdateWrapper.partialUpdateRequest() == null) {
                throw new IllegalArgumentException("PartialUpdateRequest must not be null");
            }

            // The inner request's id string, entity type and both property maps are passed
            // separately, so the inner validator sees no other state.
            PartialUpdateRequestValidator.validatePartialUpdateRequest(partialUpdateWrapper.partialUpdateRequest().getIdString(), partialUpdateWrapper.partialUpdateRequest().getEntityType(),
                partialUpdateWrapper.partialUpdateRequest().getPropertiesToSet(), partialUpdateWrapper.partialUpdateRequest().getPropertiesToAdd());
        });
    }

    private static void validateReplaces(List<TransactionalWriteRequest.ReplaceWrapper> replaceRequests) {
        replaceRequests.forEach(replaceWrapper -> {
            if (replaceWrapper == null || replaceWrapper.replace() == null) {
                throw new IllegalArgumentException("ReplaceRequest must not be null");
            }

            // getClass uses the runtime class, so a subclass instance is validated against the
            // subclass's own annotations.
            DomainModelValidator.validateDomainModel(replaceWrapper.replace().getClass());
        });
    }

    private static void validateCreates(List<TransactionalWriteRequest.CreateWrapper> createRequests) {
        createRequests.forEach(createWrapper -> {
            if (createWrapper == null || createWrapper.create() == null) {
                throw new IllegalArgumentException("CreateRequest must not be null");
            }

            DomainModelValidator.validateDomainModel(createWrapper.create().getClass());
        });
    }

    private static void validateEmptyOrNull(TransactionalWriteRequest request) {
        if (request == null) {
            throw new IllegalArgumentException("Request must not be null");
        }

        // The request passes this check if any one list has an entry, for example a single delete
        // with every other list empty.
        if (request.getCreateRequests().isEmpty()
            && request.getReplaceRequests().isEmpty()
            && request.getPartialUpdateRequests().isEmpty()
            && request.getDeleteRequests().isEmpty()
            && request.getCheckRequests().isEmpty()) {
            throw new IllegalArgumentException("At least one write request must be provided");
        }
    }
}
