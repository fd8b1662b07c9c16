/*
 * Binds the base CRUD service to PartitionContextInfo as its context type. It stores a
 * partition-aware client, a partition context provider and a metric service passed in at
 * construction, and returns them from the three accessors. All operation logic is inherited.
 */
package com.atlassian.ers.sdk.service;

import com.atlassian.ers.sdk.service.client.ErsClient;
import com.atlassian.ers.sdk.service.client.PartitionAwareErsClient;
import com.atlassian.ers.sdk.service.config.ContextProvider;
import com.atlassian.ers.sdk.service.config.MetricService;
import com.atlassian.ers.sdk.service.config.PartitionContextProvider;
import com.atlassian.ers.sdk.service.models.PartitionContextInfo;

/**
 * ERS CRUD service implementation that uses partition context.
 * Requires PartitionContextProvider and PartitionAwareErsClient to function.
 */
public class PartitionContextAwareErsCrudService extends BaseErsCrudService<PartitionContextInfo> {

    /**
     * Kept as the concrete client type, but exposed to the base class only as
     * ErsClient<PartitionContextInfo>.
     */
    private final PartitionAwareErsClient ersClient;
    private final PartitionContextProvider partitionContextProvider;
    private final MetricService metricService;

    /**
     * The arguments are stored without checks. A null one surfaces only when an operation first
     * calls the matching accessor.
     */
    public PartitionContextAwareErsCrudService(PartitionAwareErsClient ersClient,
                                               PartitionContextProvider partitionContextProvider,
                                               MetricService metricService) {
        this.ersClient = ersClient;
        this.partitionContextProvider = partitionContextProvider;
        this.metricService = metricService;
    }

    @Override
    protected ErsClient<PartitionContextInfo> ersClient() {
        return ersClient;
    }

    @Override
    protected ContextProvider<PartitionContextInfo> contextProvider() {
        return partitionContextProvider;
    }

    @Override
    protected MetricService metricService() {
        return metricService;
    }
}
