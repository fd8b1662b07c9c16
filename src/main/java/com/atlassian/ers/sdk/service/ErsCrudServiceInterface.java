package com.atlassian.ers.sdk.service;

import com.atlassian.ers.sdk.service.models.BulkFindByIdsResponse;
import com.atlassian.ers.sdk.service.models.PartialUpdateRequest;
import com.atlassian.ers.sdk.service.models.QueryRequest;
import com.atlassian.ers.sdk.service.models.QueryResponse;
import com.atlassian.ers.sdk.service.models.TransactionalWriteRequest;
import com.atlassian.ers.sdk.service.models.TransactionalWriteResponse;

import java.util.List;
import java.util.Optional;

/**
 * Core interface for ERS CRUD operations.
 * Supports generic context types for different use cases (partition context, shard context, etc.).
 *
 * @param <ContextInfo> Type of context information (PartitionContextInfo, String for shard, etc.)
 */
public interface ErsCrudServiceInterface<ContextInfo> {

    /**
     * Creates a new entity using global context.
     *
     * @param domainModel Entity to create
     * @param <T>         Entity type
     * @return Created entity
     */
    <T> T create(T domainModel);

    /**
     * Creates a new entity with custom context.
     *
     * @param domainModel Entity to create
     * @param context     Context information
     * @param <T>         Entity type
     * @return Created entity
     */
    <T> T create(T domainModel, ContextInfo context);

    /**
     * Replaces an entity using global context.
     *
     * @param domainModel Entity to replace
     * @param <T>         Entity type
     * @return Replaced entity
     */
    <T> T replace(T domainModel);

    /**
     * Replaces an entity with custom context.
     *
     * @param domainModel Entity to replace
     * @param context     Context information
     * @param <T>         Entity type
     * @return Replaced entity
     */
    <T> T replace(T domainModel, ContextInfo context);

    /**
     * Finds entity by ID using global context.
     *
     * @param id               Entity ID
     * @param domainModelClass Entity class
     * @param <T>              Entity type
     * @return Optional containing entity if found
     */
    <T> Optional<T> findById(String id, Class<T> domainModelClass);

    <T> Optional<T> findById(String id, Class<T> domainModelClass, ContextInfo context);

    /**
     * Finds multiple entities by IDs.
     *
     * @param ids              List of entity IDs
     * @param domainModelClass Entity class
     * @param context          Context information
     * @param <T>              Entity type
     * @return Bulk find response
     */
    <T> BulkFindByIdsResponse<T> findByIds(List<String> ids, Class<T> domainModelClass, ContextInfo context);

    <T> BulkFindByIdsResponse<T> findByIds(List<String> ids, Class<T> domainModelClass);

    /**
     * Deletes entity by ID using global context.
     *
     * @param id               Entity ID
     * @param domainModelClass Entity class
     * @param <T>              Entity type
     */
    <T> void deleteById(String id, Class<T> domainModelClass);

    <T> void deleteById(String id, Class<T> domainModelClass, ContextInfo context);

    /**
     * Partially updates entity fields using global context.
     *
     * @param partialUpdateRequest Update request with fields to change
     * @param <T>                  Entity type
     * @return Updated entity
     */
    <T> T partialUpdate(PartialUpdateRequest<T> partialUpdateRequest);

    /**
     * Partially updates entity fields with custom context.
     *
     * @param partialUpdateRequest Update request with fields to change
     * @param context              Context information
     * @param <T>                  Entity type
     * @return Updated entity
     */
    <T> T partialUpdate(PartialUpdateRequest<T> partialUpdateRequest, ContextInfo context);

    /**
     * Queries entities by index using global context.
     *
     * @param queryRequest Query parameters and filters
     * @param <T>          Entity type
     * @return Query response with matching entities
     */
    <T> QueryResponse<T> queryByIndex(QueryRequest<T> queryRequest);

    /**
     * Queries entities by index with custom context.
     *
     * @param queryRequest Query parameters and filters
     * @param context      Context information
     * @param <T>          Entity type
     * @return Query response with matching entities
     */
    <T> QueryResponse<T> queryByIndex(QueryRequest<T> queryRequest, ContextInfo context);

    /**
     * Performs transactional write using global context.
     *
     * @param transactionalWriteRequest Batch write request
     * @return Transactional write response
     */
    TransactionalWriteResponse transactionalWrite(TransactionalWriteRequest transactionalWriteRequest);

    /**
     * Performs transactional write with custom context.
     *
     * @param transactionalWriteRequest Batch write request
     * @param context                   Context information
     * @return Transactional write response
     */
    TransactionalWriteResponse transactionalWrite(TransactionalWriteRequest transactionalWriteRequest,
                                                  ContextInfo context);
}
