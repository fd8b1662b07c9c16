/*
 * Binds the base CRUD service to a plain String context, in the same way as the partition variant.
 * The shard-aware client, the shard context provider and the metric service come from the
 * constructor and are returned by the accessors. Every operation is inherited unchanged.
 */
package com.atlassian.ers.sdk.service;

import com.atlassian.ers.sdk.service.client.ErsClient;
import com.atlassian.ers.sdk.service.client.ShardContextAwareErsClient;
import com.atlassian.ers.sdk.service.config.ContextProvider;
import com.atlassian.ers.sdk.service.config.MetricService;
import com.atlassian.ers.sdk.service.config.ShardContextProvider;

/**
 * ERS CRUD service implementation that uses shard context.
 * Requires ShardContextProvider and ShardContextAwareErsClient to function.
 */
public class ShardContextAwareErsCrudService extends BaseErsCrudService<String> {

    /**
     * Stored as the concrete shard client, but handed to the base class as ErsClient<String>.
     */
    private final ShardContextAwareErsClient ersClient;
    private final ShardContextProvider shardContextProvider;
    private final MetricService metricService;

    /**
     * Nothing is validated here. A null argument fails only when an operation reaches the matching
     * accessor.
     */
    public ShardContextAwareErsCrudService(ShardContextAwareErsClient ersClient,
                                           ShardContextProvider shardContextProvider,
                                           MetricService metricService) {
        this.ersClient = ersClient;
        this.shardContextProvider = shardContextProvider;
        this.metricService = metricService;
    }

    @Override
    protected ErsClient<String> ersClient() {
        return ersClient;
    }

    @Override
    protected ContextProvider<String> contextProvider() {
        return shardContextProvider;
    }

    @Override
    protected MetricService metricService() {
        return metricService;
    }
}
