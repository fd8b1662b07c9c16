/*
 * Checks that ModelToCreateRequestConverter turns annotated models into ERS create requests. The
 * schema type and version come from SchemaInfo, the id, version and expire time from the system
 * fields, and the properties are keyed by ERS name. The second test chains the replace and
 * conditional builders. It checks that replace sets the OVERRIDE id-conflict policy, that a
 * condition becomes the matching filter expression, and that an empty Optional leaves the
 * conditions null.
 */
package com.atlassian.ers.sdk.service.converter;

import com.atlassian.ers.sdk.service.SampleModels.Bare;
import com.atlassian.ers.sdk.service.SampleModels.Item;
import com.atlassian.ers.sdk.service.models.Condition;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.CreateNodeRequest;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.CreateNodeWithConditionRequest;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.ExistsPropertyFilterExpression;
import org.junit.jupiter.api.Test;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class ModelToCreateRequestConverterTest {

    @Test
    void createRequestCarriesSchemaSystemFieldsAndNamedProperties() {
        Item item = new Item();
        item.id = "i1";
        item.version = 4L;
        // The 750 ms fraction is dropped in the request, which expects 10:15:30 with no fraction.
        item.expireTime = Instant.parse("2024-05-01T10:15:30.750Z");
        item.owner = "ann";
        // An Instant sent as a property becomes ISO-8601 text, as the expected createdAt string
        // shows.
        item.createdAt = Instant.parse("2024-05-01T10:15:30Z");

        CreateNodeRequest request = ModelToCreateRequestConverter.convertToCreateRequest(item);

        assertEquals("item", request.getType());
        assertEquals("1", request.getSchemaVersion());
        assertEquals("i1", request.getId());
        assertEquals(4L, request.getVersion());
        assertEquals(OffsetDateTime.parse("2024-05-01T10:15:30Z"), request.getExpireTime());
        // null fields and the unannotated note are left out; primitives are always sent
        assertEquals(Map.of("active", false, "count", 7, "total", 0L, "owner_name", "ann",
                "createdAt", "2024-05-01T10:15:30Z"), request.getProperties());
        // A plain create leaves the policy unset; only the replace path sets OVERRIDE.
        assertNull(request.getIdConflictPolicy());
    }

    @Test
    void replaceWithConditionOverridesAndCarriesTheFilter() {
        Bare bare = new Bare();
        // A UUID id reaches the request in its string form.
        bare.id = UUID.fromString("0b5b3c2e-51f4-4a55-9d4e-7b1f0c7d9a10");

        CreateNodeWithConditionRequest request = ModelToCreateRequestConverter.convertToCreateRequestWithCondition(
                ModelToCreateRequestConverter.convertToReplaceRequest(bare),
                Optional.of(Condition.of("x", Condition.ComparisonOperator.EXISTS)));

        assertEquals("0b5b3c2e-51f4-4a55-9d4e-7b1f0c7d9a10", request.getId());
        assertEquals("bare", request.getType());
        assertEquals(CreateNodeRequest.IdConflictPolicyEnum.OVERRIDE, request.getIdConflictPolicy());
        // An EXISTS condition maps to ExistsPropertyFilterExpression naming the same property.
        assertEquals("x", ((ExistsPropertyFilterExpression) request.getConditions()).getProperty());
        assertNull(ModelToCreateRequestConverter.convertToCreateRequestWithCondition(
                ModelToCreateRequestConverter.convertToCreateRequest(bare), Optional.empty()).getConditions());
    }
}
