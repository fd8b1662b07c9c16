package com.atlassian.ers.sdk.service.models;

/**
 * The partition whose nodes a call reads and writes.
 */
public record PartitionContextInfo(String partitionId) {}
