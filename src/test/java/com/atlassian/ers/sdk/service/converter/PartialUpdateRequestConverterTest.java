/*
 * Checks that PartialUpdateRequestConverter turns a PartialUpdateRequest and the model's
 * SchemaInfo into an UpdateNodeRequest, then wraps that into a conditional update. The request's
 * properties map each ERS name to an action and a value. Expected properties are compared as JSON
 * trees, so map order does not matter and values are checked by their JSON form.
 */
package com.atlassian.ers.sdk.service.converter;

import com.atlassian.ers.sdk.service.SampleModels.Bare;
import com.atlassian.ers.sdk.service.SampleModels.Item;
import com.atlassian.ers.sdk.service.annotations.SchemaInfo;
import com.atlassian.ers.sdk.service.models.Condition;
import com.atlassian.ers.sdk.service.models.PartialUpdateRequest;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.NotExistsPropertyFilterExpression;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.UpdateNodeRequest;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.UpdateNodeWithConditionRequest;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.Test;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class PartialUpdateRequestConverterTest {

    @Test
    void buildsSetAddAndRemoveActionsWithTheExpireTime() throws Exception {
        // codes is both added and removed, yet the expected JSON holds only REMOVE for it, so in
        // the converted request a removal replaces an add of the same name.
        PartialUpdateRequest<Item> update = PartialUpdateRequest.builder(Item.class).id("i1").version(2L)
                .expireTime(Instant.parse("2024-05-01T10:15:30.750Z"))
                .set("createdAt", Instant.parse("2024-05-01T10:15:30Z")).set("owner_name", "bob")
                .add("count", 5).add("tags", List.of("c")).add("codes", Set.of(1L)).remove("codes").remove("score")
                .build();

        // SchemaInfo is read from the class here and passed in, supplying the type item.
        UpdateNodeRequest request = PartialUpdateRequestConverter.convertToPartialUpdateRequest(
                update, Item.class.getAnnotation(SchemaInfo.class));

        assertEquals("item", request.getType());
        assertEquals("i1", request.getId());
        assertEquals(2L, request.getVersion());
        // The expire time loses its 750 ms fraction, as in create requests.
        assertEquals(OffsetDateTime.parse("2024-05-01T10:15:30Z"), request.getExpireTime());
        ObjectMapper mapper = new ObjectMapper();
        // SET of an Instant sends ISO-8601 text, ADD keeps the given value and REMOVE carries a
        // null value.
        assertEquals(mapper.readTree("""
                {"createdAt": {"action": "SET", "value": "2024-05-01T10:15:30Z"},
                 "owner_name": {"action": "SET", "value": "bob"}, "count": {"action": "ADD", "value": 5},
                 "tags": {"action": "ADD", "value": ["c"]}, "codes": {"action": "REMOVE", "value": null},
                 "score": {"action": "REMOVE", "value": null}}"""), mapper.valueToTree(request.getProperties()));
    }

    @Test
    void conditionalUpdateWithoutExpireTimeCarriesTheFilter() {
        UUID id = UUID.fromString("0b5b3c2e-51f4-4a55-9d4e-7b1f0c7d9a10");
        // A request with only an id still gets through build, since the validator then receives
        // empty SET and ADD maps.
        UpdateNodeRequest request = PartialUpdateRequestConverter.convertToPartialUpdateRequest(
                PartialUpdateRequest.builder(Bare.class).id(id).build(), Bare.class.getAnnotation(SchemaInfo.class));

        UpdateNodeWithConditionRequest conditional = PartialUpdateRequestConverter
                .convertToUpdateNodeWithConditionRequest(request,
                        Optional.of(Condition.of("p", Condition.ComparisonOperator.NOT_EXISTS)));

        assertEquals(id.toString(), conditional.getId());
        // An update with no expire time gives a conditional request with none.
        assertNull(conditional.getExpireTime());
        // NOT_EXISTS maps to NotExistsPropertyFilterExpression for the same property.
        assertEquals("p", ((NotExistsPropertyFilterExpression) conditional.getConditions()).getProperty());
    }
}
