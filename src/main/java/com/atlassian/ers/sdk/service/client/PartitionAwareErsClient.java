/*
 * Ties the shared HTTP calls to the partition context. The base URL comes from the non-PMR
 * provider, and every request carries the partition-id header that PartitionContextInfo supplies.
 */
package com.atlassian.ers.sdk.service.client;

import com.atlassian.ers.sdk.service.config.ErsNonPmrBaseUrlProvider;
import com.atlassian.ers.sdk.service.config.ErsRestTemplateProvider;
import com.atlassian.ers.sdk.service.models.PartitionContextInfo;

import org.springframework.http.HttpHeaders;

/**
 * Calls the data service at the non-PMR base URL, under a partition context.
 */
public class PartitionAwareErsClient extends BaseErsClient<PartitionContextInfo> {

    public PartitionAwareErsClient(ErsRestTemplateProvider ersRestTemplateProvider,
                                   ErsNonPmrBaseUrlProvider ersNonPmrBaseUrlProvider,
                                   ErsRequestHeaderProvider ersRequestHeaderProvider) {
        // The method reference adapts the provider into the Supplier the base class reads on every
        // call.
        super(ersRestTemplateProvider, ersNonPmrBaseUrlProvider::provideBaseUrl, ersRequestHeaderProvider);
    }

    @Override
    protected HttpHeaders headers(PartitionContextInfo partitionContextInfo) {
        // Puts the partition id into the partition-id header.
        return ersRequestHeaderProvider.getHttpHeadersForPartition(partitionContextInfo);
    }
}
