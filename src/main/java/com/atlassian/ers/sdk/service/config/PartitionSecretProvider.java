/*
 * Looks up a secret for a partition context; an empty Optional means none.
 */
package com.atlassian.ers.sdk.service.config;

import com.atlassian.ers.sdk.service.models.PartitionContextInfo;

import java.util.Optional;

public interface PartitionSecretProvider {
    Optional<String> getPartitionSecret(PartitionContextInfo contextInfo);
}
