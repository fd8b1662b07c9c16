/*
 * Collects a partial update for one node through a builder. set and add put values into maps keyed
 * by ERS property name, remove adds names to a set, and build validates the request and then
 * copies the fields across. The request takes the builder's own map and set instances rather than
 * copies, so calls on the builder after build also change requests it already built. Only the id,
 * the entity type and the SET and ADD maps go to the validator; the version, the expire time and
 * the remove set reach the request unchecked.
 */
package com.atlassian.ers.sdk.service.models;

import com.atlassian.ers.sdk.service.validator.PartialUpdateRequestValidator;

import java.time.Instant;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Changes to some properties of one node: values to set, values to add and properties to remove,
 * keyed by ERS property name. A version, when given, must match the stored node's.
 */
public class PartialUpdateRequest<T> {
    private final Class<T> entityType;
    private final Object id;
    private final Long version;
    private final Instant expireTime;
    private final Map<String, Object> propertiesToSet;
    private final Map<String, Object> propertiesToAdd;
    private final Set<String> propertiesToRemove;

    private PartialUpdateRequest(Builder<T> builder) {
        entityType = builder.entityType;
        id = builder.id;
        version = builder.version;
        expireTime = builder.expireTime;
        propertiesToSet = builder.propertiesToSet;
        propertiesToAdd = builder.propertiesToAdd;
        propertiesToRemove = builder.propertiesToRemove;
    }

    public static <T> Builder<T> builder(Class<T> entityType) {
        return new Builder<>(entityType);
    }

    public Class<T> getEntityType() {
        return entityType;
    }

    /**
     * String.valueOf turns a UUID id into its hyphenated text and passes a String id through, so
     * callers get one type whichever overload set the id.
     */
    public String getIdString() {
        return String.valueOf(id);
    }

    public Long getVersion() {
        return version;
    }

    public Instant getExpireTime() {
        return expireTime;
    }

    public Map<String, Object> getPropertiesToSet() {
        return propertiesToSet;
    }

    public Map<String, Object> getPropertiesToAdd() {
        return propertiesToAdd;
    }

    public Set<String> getPropertiesToRemove() {
        return propertiesToRemove;
    }

    public static class Builder<T> {
        private final Class<T> entityType;
        private Object id;
        private Long version;
        private Instant expireTime;
        /**
         * HashMap keeps one value per property name, so setting the same name twice keeps only the
         * last value; the same holds for add.
         */
        private final Map<String, Object> propertiesToSet = new HashMap<>();
        private final Map<String, Object> propertiesToAdd = new HashMap<>();
        /**
         * A set, so removing one name twice records it once.
         */
        private final Set<String> propertiesToRemove = new HashSet<>();

        private Builder(Class<T> entityType) {
            this.entityType = entityType;
        }

        /**
         * The two overloads limit the id to a String or a UUID, though it is stored as Object; a
         * second call replaces the first.
         */
        public Builder<T> id(String id) {
            this.id = id;
            return this;
        }

        public Builder<T> id(UUID id) {
            this.id = id;
            return this;
        }

        /**
         * Left unset, the request carries a null version.
         */
        public Builder<T> version(Long version) {
            this.version = version;
            return this;
        }

        public Builder<T> expireTime(Instant expireTime) {
            this.expireTime = expireTime;
            return this;
        }

        public Builder<T> set(String ersPropertyName, Object value) {
            propertiesToSet.put(ersPropertyName, value);
            return this;
        }

        public Builder<T> add(String ersPropertyName, Object value) {
            propertiesToAdd.put(ersPropertyName, value);
            return this;
        }

        public Builder<T> remove(String ersPropertyName) {
            propertiesToRemove.add(ersPropertyName);
            return this;
        }

        /**
         * Validates the id, the schema annotation and the SET and ADD values before building.
         */
        public PartialUpdateRequest<T> build() {
            // Validation runs before construction, so a failing check throws and no request is
            // made.
            PartialUpdateRequestValidator.validatePartialUpdateRequest(id, entityType, propertiesToSet, propertiesToAdd);
            return new PartialUpdateRequest<>(this);
        }
    }
}
