/*
 * Builds an Apache HttpClient 5 RestTemplate. The response timeout comes from
 * RequestConfigProperties, and the retry interceptor is attached, so every client call through it
 * gets retry handling and metrics.
 */
package com.atlassian.ers.sdk.service.config;

import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.util.Timeout;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

/**
 * Builds the RestTemplate the clients send their calls with: Apache HttpClient 5, which also
 * supports PATCH, with the configured response timeout, and every call run through the retry
 * interceptor.
 */
public class ErsRestTemplateProvider {
    private final RetryInterceptorProvider retryInterceptorProvider;
    private final RequestConfigProperties requestConfigProperties;

    public ErsRestTemplateProvider(RetryInterceptorProvider retryInterceptorProvider,
                                   RequestConfigProperties requestConfigProperties) {
        this.retryInterceptorProvider = retryInterceptorProvider;
        this.requestConfigProperties = requestConfigProperties;
    }

    /**
     * Each call builds a new HttpClient and RestTemplate. BaseErsClient calls this once, in its
     * constructor.
     */
    public RestTemplate ersSdkRestTemplate() {
        // Only the response timeout is set. Other timeouts keep HttpClient's defaults.
        final RequestConfig requestConfig = RequestConfig.custom()
                .setResponseTimeout(Timeout.ofMilliseconds(requestConfigProperties.getResponseTimeoutInMs()))
                .build();
        final RestTemplate restTemplate = new RestTemplate(new HttpComponentsClientHttpRequestFactory(
                HttpClients.custom().setDefaultRequestConfig(requestConfig).build()));
        // Added to the template's interceptor list, so the interceptor wraps each request the
        // template sends.
        restTemplate.getInterceptors().add(retryInterceptorProvider.provideRetryInterceptor());
        return restTemplate;
    }
}
