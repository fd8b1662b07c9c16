/*
 * Deletes every node of one domain model's schema type from a remote data service over HTTP.
 * cleanDataForModel reads the schema type from the class's SchemaInfo annotation, fetchAllNodeIds
 * gathers all node ids by paging through POST queries, and deleteNode then sends one DELETE per
 * id. Every request reuses the single RestTemplate, the base URL from the config properties and a
 * fresh header set from getLocalHeaders. No delete is sent until the whole id list has been read.
 */
package com.atlassian.ers.sdk.service.client;

import com.atlassian.ers.sdk.service.annotations.SchemaInfo;
import com.atlassian.ers.sdk.service.config.LocalErsConfigProperties;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.NodeDto;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.QueryNodesPrimaryDataSourceRequest;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.QueryNodesResponse;

import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

public class ErsDataCleanupService {
    /**
     * Built once with default builder settings and shared by every query and delete this instance
     * sends.
     */
    private final RestTemplate restTemplate = new RestTemplateBuilder().build();

    private final LocalErsConfigProperties localErsConfigProperties;
    
    public ErsDataCleanupService(LocalErsConfigProperties localErsConfigProperties) {
        this.localErsConfigProperties = localErsConfigProperties;
    }
    
    /**
     * Accepts a raw Class, so any class compiles; one without SchemaInfo fails with
     * IllegalArgumentException before any request is made. Deletes run one at a time, so an
     * exception thrown partway leaves the earlier nodes already deleted.
     */
    public void cleanDataForModel(Class domainModelClass) {
        SchemaInfo schemaAnnotation = (SchemaInfo) domainModelClass.getAnnotation(SchemaInfo.class);
        if (schemaAnnotation == null) {
            throw new IllegalArgumentException("SchemaInfo annotation is missing on the domain model class");
        }
        final String schemaType = schemaAnnotation.schemaType();
        final List<String> nodeIds = fetchAllNodeIds(schemaType);
        for (String nodeId : nodeIds) {
            deleteNode(nodeId, schemaType);
        }
    }

    private void deleteNode(String nodeId, String schemaType) {
        HttpHeaders localHeaders = getLocalHeaders();
        HttpEntity<Void> requestEntity = new HttpEntity<>(localHeaders);
        UriComponents uriComponents =
                UriComponentsBuilder.fromHttpUrl(localErsConfigProperties.getErsDataUrl())
                        .path("/")
                        .path("nodes")
                        .path("/{id}")
                        .queryParam("type", schemaType)
                        .buildAndExpand(nodeId);

        // The response body is discarded; an error raised by the exchange propagates to
        // cleanDataForModel and stops the loop.
        restTemplate.exchange(uriComponents.toUri(), HttpMethod.DELETE, requestEntity, Void.class);
    }

    /**
     * The do-while always sends at least one query, the first with a null pagination key, and
     * stops when a response carries no next key. A page with a null node list throws, discarding
     * ids gathered from earlier pages.
     */
    private List<String> fetchAllNodeIds(String schemaType) {
        List<String> allNodeIds = new ArrayList<>();
        String nextPaginationKey = null;
        do {
            QueryNodesResponse response = fetchPageOfNode(schemaType, nextPaginationKey);
            if(response.getNodes() == null) {
                throw new IllegalStateException("Failed to fetch nodes from ERS");
            }
            // Each page's ids are appended in response order, so three pages of 2, 2 and 1 nodes
            // yield a list of 5 ids.
            allNodeIds.addAll(response.getNodes().stream().map(NodeDto::getId).toList());
            nextPaginationKey = response.getNextPaginationKey();
        }while (nextPaginationKey != null);
        
        return allNodeIds;
    }

    private QueryNodesResponse fetchPageOfNode(String schemaType, String nextPaginationKey) {
        HttpHeaders localHeaders = getLocalHeaders();
        QueryNodesPrimaryDataSourceRequest request = new QueryNodesPrimaryDataSourceRequest();
        request.setType(schemaType);
        request.setPaginationKey(nextPaginationKey);
        // The schema type and pagination key travel in the JSON body rather than in the URL.
        HttpEntity<QueryNodesPrimaryDataSourceRequest> requestEntity = new HttpEntity<>(request, localHeaders);
        UriComponents uriComponents =
                UriComponentsBuilder.fromHttpUrl(localErsConfigProperties.getErsDataUrl())
                        .path("/nodes")
                        .path("/query")
                        .path("/primaryDataSource")
                        .build();

        ResponseEntity<QueryNodesResponse> responseEntity = restTemplate.exchange(uriComponents.toUri(), HttpMethod.POST, requestEntity, QueryNodesResponse.class);
        if(responseEntity.getBody() == null) {
            throw new IllegalStateException("Failed to fetch nodes from ERS");
        }
        return responseEntity.getBody();
    }


    /**
     * Builds a new header set on each call, so each request gets its own copy; only the issuer and
     * partition id come from configuration, the other five values are fixed.
     */
    public HttpHeaders getLocalHeaders() {
        final HttpHeaders localHeaders = new HttpHeaders();
        localHeaders.add("X-Slauth-Egress", "true");
        localHeaders.add("X-Slauth-Audience", "ers-data");
        localHeaders.add("atl-sp-archetype", "ers-data-archetype");
        localHeaders.add("Content-Type", "application/json");
        localHeaders.add("X-Slauth-Mechanism", "asap");
        localHeaders.add("X-Slauth-Issuer", localErsConfigProperties.getIssuer());
        localHeaders.add("partition-id", localErsConfigProperties.getPartitionId());
        return localHeaders;
    }
}
