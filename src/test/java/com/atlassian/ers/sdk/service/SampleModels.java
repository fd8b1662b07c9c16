/*
 * Test domain models that the SDK reads through their annotations. Item declares a schema, a query
 * index on owner_name, the three system fields, one ErsProperty field per PropertyType and an
 * unannotated field. Bare has only a schema and a UUID id. Converter tests build requests from
 * these classes and fill them from node JSON, so changing a field's name, type or initial value
 * changes what those tests expect.
 */
package com.atlassian.ers.sdk.service;

import com.atlassian.ers.sdk.service.annotations.ErsProperty;
import com.atlassian.ers.sdk.service.annotations.NodeExpireTime;
import com.atlassian.ers.sdk.service.annotations.NodeId;
import com.atlassian.ers.sdk.service.annotations.NodeVersion;
import com.atlassian.ers.sdk.service.annotations.QueryIndex;
import com.atlassian.ers.sdk.service.annotations.SchemaInfo;
import com.atlassian.ers.sdk.service.models.PropertyType;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Domain models shared by the unit tests.
 */
public final class SampleModels {

    /**
     * Private, so the class serves only as a holder for the nested models.
     */
    private SampleModels() {
    }

    /**
     * A valid model with one property of each type; count starts at 7.
     */
    @SchemaInfo(schemaType = "item", schemaVersion = "1")
    @QueryIndex(indexName = "byOwner", hashFields = {"owner_name"})
    public static class Item {
        public enum Color { RED, BLUE }

        @NodeId public String id;
        @NodeVersion public Long version;
        @NodeExpireTime public Instant expireTime;
        @ErsProperty(type = PropertyType.BOOL) public boolean active;
        // The initial 7 lets tests tell a value kept from construction from one read off a node.
        @ErsProperty(type = PropertyType.INT) public Integer count = 7;
        @ErsProperty(type = PropertyType.LONG) public long total;
        @ErsProperty(type = PropertyType.FLOAT) public Float score;
        // The only property with an explicit name, so requests key it as owner_name while the
        // others use their field names.
        @ErsProperty(name = "owner_name", type = PropertyType.STRING) public String owner;
        @ErsProperty(type = PropertyType.DATETIME) public Instant createdAt;
        @ErsProperty(type = PropertyType.UUID) public UUID ref;
        @ErsProperty(type = PropertyType.ENUM) public Color color;
        @ErsProperty(type = PropertyType.ARRAY) public List<String> tags;
        @ErsProperty(type = PropertyType.SET) public Set<Long> codes;
        @ErsProperty(type = PropertyType.MAP) public Map<String, Integer> attrs;
        @ErsProperty(type = PropertyType.ANY) public Object extra;
        // Unannotated, so converters leave it out in both directions.
        public String note;
    }

    /**
     * A valid model with a UUID id and no properties.
     */
    @SchemaInfo(schemaType = "bare", schemaVersion = "2")
    public static class Bare {
        /**
         * Having no ErsProperty fields makes its query ask for a placeholder list of returned
         * properties.
         */
        @NodeId public UUID id;
    }
}
