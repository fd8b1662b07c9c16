/*
 * Sends each node operation to the data service as one HTTP call through a shared RestTemplate.
 * Every operation builds its URI from the current base URL, asks the subclass for headers for the
 * given context, and returns the reply body as JSON. Only getNode handles an error status, a 404
 * that it maps to an empty result. Every other error status reaches the caller as an exception.
 */
package com.atlassian.ers.sdk.service.client;

import com.atlassian.ers.sdk.service.config.ErsRestTemplateProvider;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.CreateNodeRequest;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.QueryNodesRequest;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.TransactionalNodeWriteRequest;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.UpdateNodeRequest;
import com.fasterxml.jackson.databind.JsonNode;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * The HTTP calls shared by the context-aware clients. A subclass hands in its base URL provider
 * and gives the headers for its context type; the base URL is asked for on every call.
 */
public abstract class BaseErsClient<C> implements ErsClient<C> {

    /**
     * Built once in the constructor and shared by every call this client makes.
     */
    private final RestTemplate restTemplate;
    /**
     * The supplier is read when each URI is built, so a changed base URL applies from the next
     * call on.
     */
    private final Supplier<String> baseUrlSupplier;
    protected final ErsRequestHeaderProvider ersRequestHeaderProvider;

    protected BaseErsClient(ErsRestTemplateProvider ersRestTemplateProvider, Supplier<String> baseUrlSupplier,
                            ErsRequestHeaderProvider ersRequestHeaderProvider) {
        this.restTemplate = ersRestTemplateProvider.ersSdkRestTemplate();
        this.baseUrlSupplier = baseUrlSupplier;
        this.ersRequestHeaderProvider = ersRequestHeaderProvider;
    }

    @Override
    public JsonNode createNode(CreateNodeRequest request, C context) {
        return exchange(HttpMethod.POST, nodesUri(), request, context);
    }

    @Override
    public Optional<JsonNode> getNode(String id, String type, C context) {
        try {
            // ofNullable also gives an empty result when the reply has no body.
            return Optional.ofNullable(exchange(HttpMethod.GET, nodeUri(id, type), null, context));
        } catch (HttpClientErrorException.NotFound notFound) {
            return Optional.empty();
        }
    }

    @Override
    public JsonNode getNodes(List<String> ids, String type, C context) {
        // Posts to nodes/batch. Map.of throws NullPointerException when type or ids is null.
        return exchange(HttpMethod.POST, nodesUri("batch"), Map.of("type", type, "ids", ids), context);
    }

    @Override
    public void deleteNode(String id, String type, C context) {
        exchange(HttpMethod.DELETE, nodeUri(id, type), null, context);
    }

    @Override
    public JsonNode patchNode(UpdateNodeRequest request, C context) {
        // No id goes into the path, so the id travels in the update body.
        return exchange(HttpMethod.PATCH, nodesUri(), request, context);
    }

    @Override
    public JsonNode queryNodes(QueryNodesRequest request, C context) {
        return exchange(HttpMethod.POST, nodesUri("query"), request, context);
    }

    @Override
    public JsonNode transactionalNodeWrite(TransactionalNodeWriteRequest request, C context) {
        return exchange(HttpMethod.POST, nodesUri("transactionalWrite"), request, context);
    }

    protected abstract HttpHeaders headers(C context);

    /**
     * Error statuses reach the caller as the exceptions that the retry interceptor throws.
     */
    private JsonNode exchange(HttpMethod method, URI uri, Object body, C context) {
        // getBody is null when the reply has no body. Callers such as deleteNode ignore the
        // result.
        return restTemplate.exchange(uri, method, new HttpEntity<>(body, headers(context)), JsonNode.class).getBody();
    }

    private URI nodesUri(String... pathSegments) {
        return UriComponentsBuilder.fromHttpUrl(baseUrlSupplier.get()).pathSegment("nodes").pathSegment(pathSegments)
                .build().encode().toUri();
    }

    private URI nodeUri(String id, String type) {
        // For id b1 and type book this gives base/nodes/b1?type=book, with the id encoded as a
        // path segment.
        return UriComponentsBuilder.fromHttpUrl(baseUrlSupplier.get()).pathSegment("nodes", id).queryParam("type", type)
                .build().encode().toUri();
    }
}
