/*
 * Abstracts where a Jackson ObjectMapper comes from for its callers.
 */
package com.atlassian.ers.sdk.service.config;

import com.fasterxml.jackson.databind.ObjectMapper;

public interface ObjectMapperProvider {
    ObjectMapper provideObjectMapper();
}
