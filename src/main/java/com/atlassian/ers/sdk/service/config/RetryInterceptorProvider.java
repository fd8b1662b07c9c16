/*
 * Creates ResponseInterceptor instances wired to a retry template and the metric service.
 */
package com.atlassian.ers.sdk.service.config;

import org.springframework.retry.support.RetryTemplate;

public class RetryInterceptorProvider {
    private final RetryTemplate retryTemplate;
    private final MetricService metricService;

    public RetryInterceptorProvider(RetryTemplateProvider retryTemplateProvider, MetricService metricService) {
        // The template is built once here, so every interceptor this provider returns shares that
        // same RetryTemplate.
        this.retryTemplate = retryTemplateProvider.retryTemplate();
        this.metricService = metricService;
    }

    public ResponseInterceptor provideRetryInterceptor() {
        return new ResponseInterceptor(retryTemplate, metricService);
    }

}
