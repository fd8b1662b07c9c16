/*
 * Specializes ContextProvider so the context it supplies is a plain String.
 */
package com.atlassian.ers.sdk.service.config;

public interface ShardContextProvider extends ContextProvider<String> {
}
