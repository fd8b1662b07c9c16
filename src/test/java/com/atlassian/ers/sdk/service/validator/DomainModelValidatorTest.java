/*
 * Feeds broken model classes to the domain model validator, one broken rule per class, and checks
 * that each is refused with its expected message. The shared sample models must pass.
 */
package com.atlassian.ers.sdk.service.validator;

import com.atlassian.ers.sdk.service.SampleModels.Bare;
import com.atlassian.ers.sdk.service.SampleModels.Item;
import com.atlassian.ers.sdk.service.annotations.ErsProperty;
import com.atlassian.ers.sdk.service.annotations.NodeExpireTime;
import com.atlassian.ers.sdk.service.annotations.NodeId;
import com.atlassian.ers.sdk.service.annotations.NodeVersion;
import com.atlassian.ers.sdk.service.annotations.QueryIndex;
import com.atlassian.ers.sdk.service.annotations.QueryIndexes;
import com.atlassian.ers.sdk.service.annotations.SchemaInfo;
import com.atlassian.ers.sdk.service.models.PropertyType;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;
import org.junit.jupiter.params.provider.ValueSource;

import java.util.Date;
import java.util.stream.Stream;

import static com.atlassian.ers.sdk.service.validator.ValidatorAssertions.assertRejected;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

/**
 * Also covers SystemFieldAnnotationValidator and SystemFieldTypeValidator, which run inside it.
 */
class DomainModelValidatorTest {

    /**
     * Has a NodeId but lacks SchemaInfo.
     */
    static class NoSchema { @NodeId String id; }

    /**
     * No field carries NodeId, so the count in the message is 0.
     */
    @SchemaInfo(schemaType = "t", schemaVersion = "1")
    static class NoId { @NodeVersion Long v; }

    /**
     * Two NodeVersion fields break the once-only rule even though a valid id is present.
     */
    @SchemaInfo(schemaType = "t", schemaVersion = "1")
    static class TwoVersions { @NodeId String id; @NodeVersion Long a; @NodeVersion Long b; }

    /**
     * A Long id is refused, because ids must be a String or UUID.
     */
    @SchemaInfo(schemaType = "t", schemaVersion = "1")
    static class LongId { @NodeId Long id; }

    /**
     * java.util.Date does not satisfy the Instant requirement for the expire time.
     */
    @SchemaInfo(schemaType = "t", schemaVersion = "1")
    static class DateExpireTime { @NodeId String id; @NodeExpireTime Date at; }

    /**
     * A primitive long is refused; only the boxed Long passes.
     */
    @SchemaInfo(schemaType = "t", schemaVersion = "1")
    static class PrimitiveVersion { @NodeId String id; @NodeVersion long v; }

    /**
     * The property declares STRING but the field is an Integer.
     */
    @SchemaInfo(schemaType = "t", schemaVersion = "1")
    static class BadProperty { @NodeId String id; @ErsProperty(type = PropertyType.STRING) Integer name; }

    /**
     * Using QueryIndex and the QueryIndexes container together is refused even though the index
     * names differ.
     */
    @SchemaInfo(schemaType = "t", schemaVersion = "1")
    @QueryIndex(indexName = "a", hashFields = "x")
    @QueryIndexes(@QueryIndex(indexName = "b", hashFields = "x"))
    static class TwoIndexAnnotations { @NodeId String id; }

    /**
     * Each row pairs a model with the message text the validator must produce for it, including
     * messages from the system field checks.
     */
    static Stream<Arguments> brokenModels() {
        return Stream.of(
                Arguments.of(NoSchema.class, "SchemaInfo annotation is required"),
                Arguments.of(NoId.class, "NodeId annotation is required for exactly one field in the domain model class. Found: 0"),
                Arguments.of(TwoVersions.class, "NodeVersion annotation can only be specified once"),
                Arguments.of(LongId.class, "NodeId must be a string or UUID"),
                Arguments.of(DateExpireTime.class, "NodeExpireTime must be an Instant"),
                Arguments.of(PrimitiveVersion.class, "NodeVersion must be a Long"),
                Arguments.of(BadProperty.class, "Unsupported type specified for field: name"),
                Arguments.of(TwoIndexAnnotations.class, "Only one of QueryIndex or QueryIndexes"));
    }

    @ParameterizedTest
    @MethodSource("brokenModels")
    void rejectsTheBrokenRule(Class<?> model, String expected) {
        assertRejected(expected, () -> DomainModelValidator.validateDomainModel(model));
    }

    /**
     * Item and Bare are the shared sample models, which the other validator tests also use as
     * valid input.
     */
    @ParameterizedTest
    @ValueSource(classes = {Item.class, Bare.class})
    void acceptsValidModels(Class<?> model) {
        assertDoesNotThrow(() -> DomainModelValidator.validateDomainModel(model));
    }
}
