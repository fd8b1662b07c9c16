package com.atlassian.ers.sdk.service.config;

/**
 * Supplies the base URL of the data service for calls made under a partition context.
 */
public interface ErsNonPmrBaseUrlProvider {
    String provideBaseUrl();
}
