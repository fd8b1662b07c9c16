/*
 * Ties the shared HTTP calls to a shard context given as a String ARI. The base URL comes from the
 * PMR provider, and every request carries the shard-context-ari header.
 */
package com.atlassian.ers.sdk.service.client;

import com.atlassian.ers.sdk.service.config.ErsPmrBaseUrlProvider;
import com.atlassian.ers.sdk.service.config.ErsRestTemplateProvider;

import org.springframework.http.HttpHeaders;

/**
 * Calls the data service at the PMR base URL, under a shard context ARI.
 */
public class ShardContextAwareErsClient extends BaseErsClient<String> {

    public ShardContextAwareErsClient(ErsRestTemplateProvider ersRestTemplateProvider,
                                      ErsPmrBaseUrlProvider ersPmrBaseUrlProvider,
                                      ErsRequestHeaderProvider ersRequestHeaderProvider) {
        // The PMR provider is asked for the base URL on each call, through the Supplier this
        // reference creates.
        super(ersRestTemplateProvider, ersPmrBaseUrlProvider::provideBaseUrl, ersRequestHeaderProvider);
    }

    @Override
    protected HttpHeaders headers(String shardContextAri) {
        // Passes the ARI unchanged as the header value.
        return ersRequestHeaderProvider.getHttpHeadersForPmr(shardContextAri);
    }
}
