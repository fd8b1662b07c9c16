package com.atlassian.ers.sdk.service.config;

/**
 * Supplies the base URL of the data service for calls made under a shard context.
 */
public interface ErsPmrBaseUrlProvider {
    String provideBaseUrl();
}
