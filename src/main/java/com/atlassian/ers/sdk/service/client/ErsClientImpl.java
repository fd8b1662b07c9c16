/*
 * Sends node delete, update and query requests over HTTP to a service whose base URL comes from
 * the PMR base-URL provider. Each public method follows the same order: it gets headers from the
 * header provider for the given shard context ARI, wraps them with any request body in an
 * HttpEntity, builds the target URL, and then calls the shared RestTemplate. Delete and update go
 * through nodeApiUrl, which appends "/nodes" to the base URL, and query builds its own
 * "/nodes/query" path. All calls are synchronous.
 */
package com.atlassian.ers.sdk.service.client;

import com.atlassian.ers.sdk.service.config.ErsNonPmrBaseUrlProvider;
import com.atlassian.ers.sdk.service.config.ErsPmrBaseUrlProvider;
import com.atlassian.ers.sdk.service.config.ErsRestTemplateProvider;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.NodeDto;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.QueryNodesRequest;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.QueryNodesResponse;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.UpdateNodeRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

public class ErsClientImpl {

    /**
     * Obtained once from the provider in the constructor and then reused by every request this
     * client makes.
     */
    private final RestTemplate restTemplate;
    private final ErsRequestHeaderProvider ersRequestHeaderProvider;
    private final ErsPmrBaseUrlProvider ersPmrBaseUrlProvider;
    private final ErsNonPmrBaseUrlProvider ersNonPmrBaseUrlProvider;

    public ErsClientImpl(
            ErsRestTemplateProvider ersRestTemplateProvider,
            ErsPmrBaseUrlProvider ersPmrBaseUrlProvider,
            ErsRequestHeaderProvider ersRequestHeaderProvider,
            ErsNonPmrBaseUrlProvider ersNonPmrBaseUrlProvider
            ) {
        this.restTemplate = ersRestTemplateProvider.ersSdkRestTemplate();
        this.ersRequestHeaderProvider = ersRequestHeaderProvider;
        this.ersPmrBaseUrlProvider = ersPmrBaseUrlProvider;
        this.ersNonPmrBaseUrlProvider = ersNonPmrBaseUrlProvider;
    }

    public void deleteNode(String id, String schema, String shardContextAri){
        // String.valueOf turns a null shard context into the text "null", so the header provider
        // always receives a non-null string.
        HttpHeaders httpHeaders = ersRequestHeaderProvider.getHttpHeadersForPmr(String.valueOf(shardContextAri));
        HttpEntity<?> requestEntity = new HttpEntity<>(httpHeaders);

        UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(nodeApiUrl(ersPmrBaseUrlProvider.provideBaseUrl()))
                .path("/")
                .path(id)
                .queryParam("type",schema)
                .build();

        // The body is requested as a String but never read, so the method returns nothing.
        restTemplate.exchange(uriComponents.toUriString(), HttpMethod.DELETE, requestEntity, String.class);
    }

    public NodeDto updateNode(UpdateNodeRequest updateNodeRequest, String shardContextAri){
        HttpHeaders httpHeaders = ersRequestHeaderProvider.getHttpHeadersForPmr(String.valueOf(shardContextAri));
        HttpEntity<UpdateNodeRequest> requestEntity = new HttpEntity<>(updateNodeRequest, httpHeaders);

        UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(nodeApiUrl(ersPmrBaseUrlProvider.provideBaseUrl()))
                .build();

        // The PATCH goes to the bare "/nodes" URL with no id in the path, so the body must carry
        // whatever identifies the node.
        ResponseEntity<NodeDto> graphNode = restTemplate.exchange(uriComponents.toUriString(), HttpMethod.PATCH, requestEntity, NodeDto.class);
        // getBody() returns null when the response has no body, and callers receive that null
        // unchanged.
        return graphNode.getBody();
    }

    public QueryNodesResponse queryNodes(QueryNodesRequest request, String shardContextAri){
        HttpHeaders httpHeaders = ersRequestHeaderProvider.getHttpHeadersForPmr(String.valueOf(shardContextAri));
        HttpEntity<QueryNodesRequest> requestEntity = new HttpEntity<>(request, httpHeaders);

        // Built from the base URL directly rather than nodeApiUrl, giving "<base>/nodes/query".
        UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(ersPmrBaseUrlProvider.provideBaseUrl())
                .path("/")
                .path("nodes")
                .path("/")
                .path("query")
                .build();

        ResponseEntity<QueryNodesResponse> queryNodesResponseResponseEntity = restTemplate.exchange(uriComponents.toUriString(), HttpMethod.POST, requestEntity, QueryNodesResponse.class);
        return queryNodesResponseResponseEntity.getBody();
    }

    private String nodeApiUrl(String baseUrl) {
        // fromHttpUrl throws IllegalArgumentException if the base URL cannot be parsed as an
        // HTTP(S) URL, so every request method fails before any network call.
        UriComponents builder = UriComponentsBuilder.fromHttpUrl(baseUrl)
                .path("/")
                .path("nodes")
                .build();
        return builder.toUriString();
    }
}
