/*
 * Checks that NodeToDomainModelConverter fills a model from a node's JSON tree. The id, version
 * and expireTime come from the top level. Each annotated field comes from the properties object
 * under its ERS name, converted to the field's declared type. Properties that are absent or null
 * leave the value the model got at construction.
 */
package com.atlassian.ers.sdk.service.converter;

import com.atlassian.ers.sdk.service.SampleModels.Item;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.Test;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class NodeToDomainModelConverterTest {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Test
    void fillsEachPropertyTypeAndTheSystemFields() throws Exception {
        // total exceeds the int range, so only the long field can hold it. note is present in the
        // properties but unannotated, so it stays null.
        Item item = NodeToDomainModelConverter.convert(MAPPER.readTree("""
                {"id": "i1", "version": 3, "expireTime": "2024-05-01T10:15:30Z", "properties": {
                 "active": true, "count": 5, "total": 9000000000, "score": 1.5, "owner_name": "ann",
                 "createdAt": "2024-05-02T00:00:00Z", "ref": "0b5b3c2e-51f4-4a55-9d4e-7b1f0c7d9a10",
                 "color": "BLUE", "tags": ["a", "b"], "codes": [1, 2], "attrs": {"k": 1},
                 "extra": {"x": [1]}, "note": "ignored"}}"""), Item.class);

        assertEquals("i1", item.id);
        assertEquals(3L, item.version);
        assertEquals(Instant.parse("2024-05-01T10:15:30Z"), item.expireTime);
        assertEquals(true, item.active);
        assertEquals(5, item.count);
        assertEquals(9000000000L, item.total);
        assertEquals(1.5f, item.score);
        assertEquals("ann", item.owner);
        assertEquals(Instant.parse("2024-05-02T00:00:00Z"), item.createdAt);
        assertEquals(UUID.fromString("0b5b3c2e-51f4-4a55-9d4e-7b1f0c7d9a10"), item.ref);
        assertEquals(Item.Color.BLUE, item.color);
        assertEquals(List.of("a", "b"), item.tags);
        // Elements follow the field's generic type, so the JSON numbers 1 and 2 become Long rather
        // than Integer.
        assertEquals(Set.of(1L, 2L), item.codes);
        assertEquals(Map.of("k", 1), item.attrs);
        // An ANY property keeps the plain JSON shape, here a map holding a list.
        assertEquals(Map.of("x", List.of(1)), item.extra);
        assertNull(item.note);
    }

    @Test
    void absentOrNullPropertiesKeepTheConstructorValues() throws Exception {
        Item item = NodeToDomainModelConverter.convert(
                MAPPER.readTree("{\"id\": \"i1\", \"properties\": {\"count\": null}}"), Item.class);

        // count keeps the initializer's 7 even though the node sends null for it.
        assertEquals(7, item.count);
        // No top-level version leaves the field null.
        assertNull(item.version);
        assertNull(item.owner);
    }
}
