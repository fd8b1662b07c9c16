/*
 * Implements every operation of ErsCrudServiceInterface once, for whatever context type a subclass
 * picks. The subclass supplies the client, the context provider and the metric service through
 * three abstract accessors. Each operation validates the domain class or request, converts it to a
 * wire request, calls the client, and converts the returned JsonNode back into domain types. Every
 * public operation comes in two overloads: one takes the context from the caller, the other reads
 * it from contextProvider().contextSupplier().get() at call time. All work runs inside
 * executeWithTiming, so latency is published under a per-operation tag whether the call returns or
 * throws.
 */
package com.atlassian.ers.sdk.service;

import com.atlassian.ers.sdk.service.annotations.SchemaInfo;
import com.atlassian.ers.sdk.service.client.ErsClient;
import com.atlassian.ers.sdk.service.config.ContextProvider;
import com.atlassian.ers.sdk.service.config.MetricService;
import com.atlassian.ers.sdk.service.config.MetricsConstants;
import com.atlassian.ers.sdk.service.converter.BulkFindByIdsResponseConverter;
import com.atlassian.ers.sdk.service.converter.ModelToCreateRequestConverter;
import com.atlassian.ers.sdk.service.converter.NodeToDomainModelConverter;
import com.atlassian.ers.sdk.service.converter.PartialUpdateRequestConverter;
import com.atlassian.ers.sdk.service.converter.QueryRequestConverter;
import com.atlassian.ers.sdk.service.converter.QueryResponseConverter;
import com.atlassian.ers.sdk.service.converter.TransactionalWriteRequestConverter;
import com.atlassian.ers.sdk.service.converter.TransactionalWriteResponseConverter;
import com.atlassian.ers.sdk.service.models.BulkFindByIdsResponse;
import com.atlassian.ers.sdk.service.models.PartialUpdateRequest;
import com.atlassian.ers.sdk.service.models.QueryRequest;
import com.atlassian.ers.sdk.service.models.QueryResponse;
import com.atlassian.ers.sdk.service.models.TransactionalWriteRequest;
import com.atlassian.ers.sdk.service.models.TransactionalWriteResponse;
import com.atlassian.ers.sdk.service.validator.DomainModelValidator;
import com.atlassian.ers.sdk.service.validator.QueryRequestValidator;
import com.atlassian.ers.sdk.service.validator.TransactionalWriteRequestValidator;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.CreateNodeRequest;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.QueryNodesRequest;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.UpdateNodeRequest;
import com.fasterxml.jackson.databind.JsonNode;

import java.time.Duration;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

/**
 * Abstract base implementation for ERS CRUD operations.
 * Provides common functionality and can be extended for different context types.
 */
public abstract class BaseErsCrudService<ContextInfo> implements ErsCrudServiceInterface<ContextInfo> {

    @Override
    public <T> T create(T domainModel) {
        // The context supplier is read afresh on every call, so whatever context it yields at that
        // moment is the one sent with the request.
        return executeWithTiming(() -> {
            // Validation runs inside the timed block, so a rejected model is still recorded under
            // the create tag. A null domainModel fails here with a NullPointerException from
            // getClass().
            DomainModelValidator.validateDomainModel(domainModel.getClass());
            CreateNodeRequest request = ModelToCreateRequestConverter.convertToCreateRequest(domainModel);
            JsonNode nodeDtoJson = ersClient().createNode(request, contextProvider().contextSupplier().get());
            // The argument's runtime class, rather than the static type T, is what the converter
            // uses to rebuild the returned node.
            return NodeToDomainModelConverter.convert(nodeDtoJson, domainModel.getClass());
        }, MetricsConstants.Tags.SERVICE_OPERATION_CREATE);
    }

    /**
     * The caller's context goes straight to the client without touching the context provider. The
     * separate WITH_CONTEXT_INFO tag keeps these calls apart from supplier-based ones in the
     * metrics.
     */
    @Override
    public <T> T create(T domainModel, ContextInfo contextInfo) {
        return executeWithTiming(() -> {
            DomainModelValidator.validateDomainModel(domainModel.getClass());
            CreateNodeRequest request = ModelToCreateRequestConverter.convertToCreateRequest(domainModel);
            JsonNode nodeDtoJson = ersClient().createNode(request, contextInfo);
            return NodeToDomainModelConverter.convert(nodeDtoJson, domainModel.getClass());
        }, MetricsConstants.Tags.SERVICE_OPERATION_CREATE_WITH_CONTEXT_INFO);
    }

    @Override
    public <T> T replace(T domainModel) {
        return executeWithTiming(() -> {
            DomainModelValidator.validateDomainModel(domainModel.getClass());
            // Replace differs from create only in the request this converter builds. The request
            // is still sent through createNode below.
            CreateNodeRequest request = ModelToCreateRequestConverter.convertToReplaceRequest(domainModel);
            JsonNode nodeDtoJson = ersClient().createNode(request, contextProvider().contextSupplier().get());
            return NodeToDomainModelConverter.convert(nodeDtoJson, domainModel.getClass());
        }, MetricsConstants.Tags.SERVICE_OPERATION_REPLACE);
    }

    @Override
    public <T> T replace(T domainModel, ContextInfo contextInfo) {
        return executeWithTiming(() -> {
            DomainModelValidator.validateDomainModel(domainModel.getClass());
            CreateNodeRequest request = ModelToCreateRequestConverter.convertToReplaceRequest(domainModel);
            JsonNode nodeDtoJson = ersClient().createNode(request, contextInfo);
            return NodeToDomainModelConverter.convert(nodeDtoJson, domainModel.getClass());
        }, MetricsConstants.Tags.SERVICE_OPERATION_REPLACE_WITH_CONTEXT_INFO);
    }

    @Override
    public <T> Optional<T> findById(String id, Class<T> domainModelClass) {
        return executeWithTiming(() -> {
            DomainModelValidator.validateDomainModel(domainModelClass);
            // The schemaType from the class's SchemaInfo annotation tells the client which node
            // type the id belongs to.
            SchemaInfo schemaInfo = domainModelClass.getAnnotation(SchemaInfo.class);
            // getNode yields an Optional, and map converts only when a node came back. A missing
            // node therefore returns Optional.empty() without calling the converter.
            return ersClient().getNode(id, schemaInfo.schemaType(), contextProvider().contextSupplier().get())
                    .map(nodeDtoJson -> NodeToDomainModelConverter.convert(nodeDtoJson, domainModelClass));
        }, MetricsConstants.Tags.SERVICE_OPERATION_FIND_BY_ID);
    }

    @Override
    public <T> BulkFindByIdsResponse<T> findByIds(List<String> ids, Class<T> domainModelClass, ContextInfo contextInfo) {
        return executeWithTiming(() -> {
            DomainModelValidator.validateDomainModel(domainModelClass);
            SchemaInfo schemaInfo = domainModelClass.getAnnotation(SchemaInfo.class);
            // All ids travel in one client call, which returns a single JsonNode. The bulk
            // converter turns that node into a BulkFindByIdsResponse for the given class.
            JsonNode nodes = ersClient().getNodes(ids, schemaInfo.schemaType(), contextInfo);
            return BulkFindByIdsResponseConverter.convertToBulkFindByIdsResponse(nodes, domainModelClass);
        }, MetricsConstants.Tags.SERVICE_OPERATION_FIND_BY_IDS_WITH_CONTEXT_INFO);
    }

    @Override
    public <T> BulkFindByIdsResponse<T> findByIds(List<String> ids, Class<T> domainModelClass) {
        return executeWithTiming(() -> {
            DomainModelValidator.validateDomainModel(domainModelClass);
            SchemaInfo schemaInfo = domainModelClass.getAnnotation(SchemaInfo.class);
            // Unlike the overload above, the context comes from the provider's supplier at call
            // time.
            JsonNode nodes = ersClient().getNodes(ids, schemaInfo.schemaType(),
                    contextProvider().contextSupplier().get());
            return BulkFindByIdsResponseConverter.convertToBulkFindByIdsResponse(nodes, domainModelClass);
        }, MetricsConstants.Tags.SERVICE_OPERATION_FIND_BY_IDS);
    }

    @Override
    public <T> Optional<T> findById(String id, Class<T> domainModelClass, ContextInfo contextInfo) {
        return executeWithTiming(() -> {
            DomainModelValidator.validateDomainModel(domainModelClass);
            SchemaInfo schemaInfo = domainModelClass.getAnnotation(SchemaInfo.class);
            // Same absent-to-empty behaviour as the supplier-based findById, but with the caller's
            // context.
            return ersClient().getNode(id, schemaInfo.schemaType(), contextInfo)
                    .map(nodeDtoJson -> NodeToDomainModelConverter.convert(nodeDtoJson, domainModelClass));
        }, MetricsConstants.Tags.SERVICE_OPERATION_FIND_BY_ID_WITH_CONTEXT_INFO);
    }

    @Override
    public <T> void deleteById(String id, Class<T> domainModelClass) {
        executeWithTiming(() -> {
            // Delete runs only validateSchemaInfoPresence, not the full domain-model validation.
            // Afterwards only schemaType is read from the class.
            DomainModelValidator.validateSchemaInfoPresence(domainModelClass);
            SchemaInfo schemaInfo = domainModelClass.getAnnotation(SchemaInfo.class);
            ersClient().deleteNode(id, schemaInfo.schemaType(), contextProvider().contextSupplier().get());
            // executeWithTiming needs a Supplier with a result, so the lambda returns null and the
            // caller discards it.
            return null;
        }, MetricsConstants.Tags.SERVICE_OPERATION_DELETE);
    }

    @Override
    public <T> void deleteById(String id, Class<T> domainModelClass, ContextInfo contextInfo) {
        executeWithTiming(() -> {
            DomainModelValidator.validateSchemaInfoPresence(domainModelClass);
            SchemaInfo schemaInfo = domainModelClass.getAnnotation(SchemaInfo.class);
            ersClient().deleteNode(id, schemaInfo.schemaType(), contextInfo);
            return null;
        }, MetricsConstants.Tags.SERVICE_OPERATION_DELETE_WITH_CONTEXT_INFO);
    }

    @Override
    public <T> T partialUpdate(PartialUpdateRequest<T> partialUpdateRequest) {
        return executeWithTiming(() -> {
            // The target class comes from the request's entity type, because no model instance is
            // passed. A null request fails here, inside the timed block.
            Class<T> domainModelClass = partialUpdateRequest.getEntityType();
            DomainModelValidator.validateDomainModel(domainModelClass);

            SchemaInfo schemaInfo = domainModelClass.getAnnotation(SchemaInfo.class);
            // The annotation is passed alongside the request so the converter can build the
            // UpdateNodeRequest for the right schema.
            UpdateNodeRequest updateNodeRequest = PartialUpdateRequestConverter.convertToPartialUpdateRequest(
                    partialUpdateRequest, schemaInfo);

            // patchNode returns the node as stored after the patch, and that node is converted
            // into the returned model.
            JsonNode nodeDtoJson = ersClient().patchNode(updateNodeRequest, contextProvider().contextSupplier().get());
            return NodeToDomainModelConverter.convert(nodeDtoJson, domainModelClass);
        }, MetricsConstants.Tags.SERVICE_OPERATION_PARTIAL_UPDATE);
    }

    @Override
    public <T> T partialUpdate(PartialUpdateRequest<T> partialUpdateRequest, ContextInfo contextInfo) {
        return executeWithTiming(() -> {
            Class<T> domainModelClass = partialUpdateRequest.getEntityType();
            DomainModelValidator.validateDomainModel(domainModelClass);

            SchemaInfo schemaInfo = domainModelClass.getAnnotation(SchemaInfo.class);
            UpdateNodeRequest updateNodeRequest = PartialUpdateRequestConverter.convertToPartialUpdateRequest(
                    partialUpdateRequest, schemaInfo);

            JsonNode nodeDtoJson = ersClient().patchNode(updateNodeRequest, contextInfo);
            return NodeToDomainModelConverter.convert(nodeDtoJson, domainModelClass);
        }, MetricsConstants.Tags.SERVICE_OPERATION_PARTIAL_UPDATE_WITH_CONTEXT_INFO);
    }

    @Override
    public <T> QueryResponse<T> queryByIndex(QueryRequest<T> queryRequest, ContextInfo contextInfo) {
        return executeWithTiming(() -> {
            // The domain class is read before validation, so a null queryRequest throws here
            // rather than in the validator.
            Class<T> domainModelClass = queryRequest.getDomainClass();
            // Queries are checked by QueryRequestValidator against the whole request, not by
            // DomainModelValidator on the class alone.
            QueryRequestValidator.validate(queryRequest);

            QueryNodesRequest queryNodesRequest =
                    QueryRequestConverter.convertToQueryNodesRequest(queryRequest, domainModelClass);
            JsonNode queryNodesJson = ersClient().queryNodes(queryNodesRequest, contextInfo);
            // The domain class read earlier drives the conversion of the raw query result into
            // typed items.
            return QueryResponseConverter.convertToQueryResponse(queryNodesJson, domainModelClass);
        }, MetricsConstants.Tags.SERVICE_OPERATION_QUERY_WITH_CONTEXT_INFO);
    }

    @Override
    public <T> QueryResponse<T> queryByIndex(QueryRequest<T> queryRequest) {
        return executeWithTiming(() -> {
            Class<T> domainModelClass = queryRequest.getDomainClass();
            QueryRequestValidator.validate(queryRequest);

            QueryNodesRequest queryNodesRequest =
                    QueryRequestConverter.convertToQueryNodesRequest(queryRequest, domainModelClass);
            JsonNode queryNodesJson =
                    ersClient().queryNodes(queryNodesRequest, contextProvider().contextSupplier().get());
            return QueryResponseConverter.convertToQueryResponse(queryNodesJson, domainModelClass);
        }, MetricsConstants.Tags.SERVICE_OPERATION_QUERY);
    }

    @Override
    public TransactionalWriteResponse transactionalWrite(TransactionalWriteRequest transactionalWriteRequest,
                                                         ContextInfo contextInfo) {
        return executeWithTiming(() -> {
            // A transactional write has no single domain class, so only the request as a whole is
            // validated.
            TransactionalWriteRequestValidator.validate(transactionalWriteRequest);
            JsonNode transactionalNodeWriteJson = ersClient().transactionalNodeWrite(
                    TransactionalWriteRequestConverter.convertToTransactionalNodeWrite(transactionalWriteRequest),
                    contextInfo);
            // The response converter receives the original request as well as the JSON.
            return TransactionalWriteResponseConverter.convertToTransactionalWriteResponse(transactionalNodeWriteJson,
                    transactionalWriteRequest);
        }, MetricsConstants.Tags.SERVICE_OPERATION_TRANSACTIONAL_WRITE_WITH_CONTEXT_INFO);
    }

    @Override
    public TransactionalWriteResponse transactionalWrite(TransactionalWriteRequest transactionalWriteRequest) {
        return executeWithTiming(() -> {
            TransactionalWriteRequestValidator.validate(transactionalWriteRequest);
            JsonNode transactionalNodeWriteJson =
                    ersClient().transactionalNodeWrite(
                            TransactionalWriteRequestConverter.convertToTransactionalNodeWrite(
                                    transactionalWriteRequest),
                            contextProvider().contextSupplier().get());
            // Same conversion as the explicit-context overload; only the source of the context
            // differs.
            return TransactionalWriteResponseConverter.convertToTransactionalWriteResponse(transactionalNodeWriteJson,
                    transactionalWriteRequest);
        }, MetricsConstants.Tags.SERVICE_OPERATION_TRANSACTIONAL_WRITE);
    }

    /**
     * Gets the ERS client instance.
     *
     * @return ERS client
     */
    protected abstract ErsClient<ContextInfo> ersClient();

    /**
     * Gets the context provider instance.
     *
     * @return Context provider
     */
    protected abstract ContextProvider<ContextInfo> contextProvider();

    /**
     * Gets the metric service instance.
     *
     * @return Metric service
     */
    protected abstract MetricService metricService();

    /**
     * Times one operation and always publishes its latency under SDK_SERVICE_INVOCATION, with
     * OPERATION set to operationName. The finally block runs even when the operation throws, and
     * the exception is not caught, so callers still see it. System.nanoTime() is used because only
     * elapsed time matters. For example, a start of 1,000,000 ns and an end of 4,500,000 ns
     * publish a Duration of 3.5 ms.
     */
    private <T> T executeWithTiming(Supplier<T> operation, String operationName) {
        long startTime = System.nanoTime();
        try {
            return operation.get();
        } finally {
            metricService().publishLatencyTimerWithHistogram(
                    MetricsConstants.Keys.SDK_SERVICE_INVOCATION, Duration.ofNanos(System.nanoTime() - startTime),
                    MetricsConstants.Tags.OPERATION, operationName);
        }
    }
}
