/*
 * Builds JSON request headers that carry one context value: a partition id for partition calls, or
 * a shard context ARI for PMR calls.
 */
package com.atlassian.ers.sdk.service.client;

import com.atlassian.ers.sdk.service.models.PartitionContextInfo;

import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

/**
 * Builds the headers of a data service call: a JSON content type and the context the call runs
 * under.
 */
public class ErsRequestHeaderProvider {
    /**
     * Header names that the data service reads the call's context from.
     */
    public static final String PARTITION_ID_HEADER = "partition-id";
    public static final String SHARD_CONTEXT_ARI_HEADER = "shard-context-ari";

    public HttpHeaders getHttpHeadersForPmr(String shardContextAri) {
        return jsonHeadersWith(SHARD_CONTEXT_ARI_HEADER, shardContextAri);
    }

    public HttpHeaders getHttpHeadersForPartition(PartitionContextInfo partitionContextInfo) {
        return jsonHeadersWith(PARTITION_ID_HEADER, partitionContextInfo.partitionId());
    }

    /**
     * Builds a new HttpHeaders on each call, so the two context headers never end up in one
     * request.
     */
    private static HttpHeaders jsonHeadersWith(String contextHeader, String contextValue) {
        final HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setContentType(MediaType.APPLICATION_JSON);
        httpHeaders.add(contextHeader, contextValue);
        return httpHeaders;
    }
}
