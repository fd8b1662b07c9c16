/*
 * Specializes ContextProvider so the context it supplies is PartitionContextInfo.
 */
package com.atlassian.ers.sdk.service.config;

import com.atlassian.ers.sdk.service.models.PartitionContextInfo;

public interface PartitionContextProvider extends ContextProvider<PartitionContextInfo> {
}
