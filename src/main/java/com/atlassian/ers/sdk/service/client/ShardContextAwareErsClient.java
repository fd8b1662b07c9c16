package com.atlassian.ers.sdk.service.client;

import com.atlassian.ers.sdk.service.config.ErsPmrBaseUrlProvider;
import com.atlassian.ers.sdk.service.config.ErsRestTemplateProvider;

import org.springframework.http.HttpHeaders;

/**
 * Calls the data service at the PMR base URL, under a shard context ARI.
 */
public class ShardContextAwareErsClient extends BaseErsClient<String> {

    private final ErsPmrBaseUrlProvider ersPmrBaseUrlProvider;

    public ShardContextAwareErsClient(ErsRestTemplateProvider ersRestTemplateProvider,
                                      ErsPmrBaseUrlProvider ersPmrBaseUrlProvider,
                                      ErsRequestHeaderProvider ersRequestHeaderProvider) {
        super(ersRestTemplateProvider, ersRequestHeaderProvider);
        this.ersPmrBaseUrlProvider = ersPmrBaseUrlProvider;
    }

    @Override
    protected String baseUrl() {
        return ersPmrBaseUrlProvider.provideBaseUrl();
    }

    @Override
    protected HttpHeaders headers(String shardContextAri) {
        return ersRequestHeaderProvider.getHttpHeadersForPmr(shardContextAri);
    }
}
