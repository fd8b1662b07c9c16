/*
 * Holds a fixed table mapping each system-field annotation to the Java types its field may have,
 * and answers whether a given field type is allowed.
 */
package com.atlassian.ers.sdk.service.validator;

import com.atlassian.ers.sdk.service.annotations.NodeExpireTime;
import com.atlassian.ers.sdk.service.annotations.NodeId;
import com.atlassian.ers.sdk.service.annotations.NodeVersion;

import java.time.Instant;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class SystemFieldTypeValidator {
    /**
     * Map.of and Set.of make this table immutable.
     */
    private static final Map<Class<?>, Set<Class<?>>> validSystemFieldTypes = Map.of(
        NodeId.class, Set.of(String.class, UUID.class),
        NodeExpireTime.class, Set.of(Instant.class),
        NodeVersion.class, Set.of(Long.class)
    );

    /**
     * Matching is by exact Class, so a primitive long field fails for NodeVersion, and an
     * annotation missing from the table always returns false.
     */
    public static boolean isValidFieldType(Class<?> ersSystemFieldType, Class<?> domainModelFieldType) {
        Set<Class<?>> validTypes = validSystemFieldTypes.get(ersSystemFieldType);
        return validTypes != null && validTypes.contains(domainModelFieldType);
    }
}
