package com.atlassian.ers.sdk.service.models;

/**
 * The id and version of the node that one operation of a transactional write touched.
 */
public record TransactionalOperationResponse(String id, Long version) {}
