/*
 * Builds partial updates against sample models and checks that build refuses each bad one with its
 * message. It also checks that a mix of valid set, add and remove steps is accepted and that
 * generic element types are compared by raw class.
 */
package com.atlassian.ers.sdk.service.validator;

import com.atlassian.ers.sdk.service.SampleModels.Item;
import com.atlassian.ers.sdk.service.annotations.ErsProperty;
import com.atlassian.ers.sdk.service.annotations.SchemaInfo;
import com.atlassian.ers.sdk.service.models.PartialUpdateRequest;
import com.atlassian.ers.sdk.service.models.PropertyType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Stream;

import static com.atlassian.ers.sdk.service.validator.ValidatorAssertions.assertRejected;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

class PartialUpdateRequestValidatorTest {

    /**
     * Both properties are ANY with generic element types and are used only by the raw-class test.
     */
    @SchemaInfo(schemaType = "grid", schemaVersion = "1")
    static class Grid {
        @ErsProperty(type = PropertyType.ANY) List<List<String>> rows;
        @ErsProperty(type = PropertyType.ANY) Map<String, List<String>> cells;
    }

    /**
     * Presets the id i1 so each row only adds the step it tests.
     */
    private static PartialUpdateRequest.Builder<Item> item() {
        return PartialUpdateRequest.builder(Item.class).id("i1");
    }

    /**
     * Wrapping the builder in a supplier defers every call until the assertion runs. An exception
     * from builder, set or add is then caught just like one from build.
     */
    private static Arguments row(String expected, Supplier<PartialUpdateRequest.Builder<?>> update) {
        return Arguments.of(expected, update);
    }

    static Stream<Arguments> badUpdates() {
        // Values are matched by exact type with no widening: an Integer 5 is refused both for the
        // long property total and for String owner_name. A null set is refused with a pointer to
        // REMOVE.
        return Stream.of(
                row("SchemaInfo annotation is required", () -> PartialUpdateRequest.builder(String.class).id("x")),
                row("ID must be set before building", () -> PartialUpdateRequest.builder(Item.class)),
                row("property: score cannot be null. Use REMOVE", () -> item().set("score", null)),
                row("No such ERS property field: owner in class Item", () -> item().set("owner", "x")),
                row("Type mismatch for property: owner_name. Expected: String, Found: Integer",
                        () -> item().set("owner_name", 5)),
                row("Type mismatch for property: total. Expected: long, Found: Integer", () -> item().set("total", 5)),
                row("Type mismatch in collection for property: tags. Expected elements of type: String, Found: Integer",
                        () -> item().set("tags", List.of(1))),
                row("Type mismatch in map for property: attrs", () -> item().set("attrs", Map.of("k", "v"))),
                row("ADD operation is not supported for property: owner_name", () -> item().add("owner_name", "x")),
                row("Type mismatch for property: owner_name", () -> item().add("owner_name", 5)));
    }

    @ParameterizedTest(name = "{0}")
    @MethodSource("badUpdates")
    void buildRejectsTheUpdate(String expected, Supplier<PartialUpdateRequest.Builder<?>> update) {
        assertRejected(expected, () -> update.get().build());
    }

    @Test
    void buildAcceptsAValidUpdate() {
        // These steps contrast with the rows above. total accepts 5L where 5 failed, attrs accepts
        // integer map values where string values failed, and a mutable ArrayList passes for tags.
        assertDoesNotThrow(() -> item().set("createdAt", Instant.EPOCH).set("active", true)
                .set("tags", new ArrayList<>(List.of("a"))).add("total", 5L).add("count", 1).add("codes", Set.of(1L))
                .add("attrs", Map.of("k", 1)).remove("score").build());
    }

    @Test
    void buildChecksGenericElementTypesByTheirRawClass() {
        // A List of Lists passes for rows and a Map of String to List passes for cells, since
        // elements are checked by raw class only.
        assertDoesNotThrow(() -> PartialUpdateRequest.builder(Grid.class).id("g1")
                .set("rows", List.of(List.of("a"))).add("cells", Map.of("k", List.of("b"))).build());
        // A flat List of strings fails here because each element is compared with the raw List
        // type.
        assertRejected("Type mismatch in collection for property: rows. Expected elements of type: List, Found: String",
                () -> PartialUpdateRequest.builder(Grid.class).id("g1").set("rows", List.of("a")).build());
    }
}
