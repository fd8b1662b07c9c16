/*
 * Turns an SDK partial update into the generated client's update request, and can wrap such a
 * request with an optional condition. convertToPartialUpdateRequest takes type and schema version
 * from the given SchemaInfo, and id and version from the update. It also sets an expire time cut
 * to whole seconds in UTC, and the per-property actions built by extractProperties. Values to set
 * pass through getFormattedValue, which finds the matching ErsProperty field on the entity type by
 * reflection. TransactionalWriteRequestConverter chains the two public methods, feeding the first
 * one's result into convertToUpdateNodeWithConditionRequest.
 */
package com.atlassian.ers.sdk.service.converter;

import com.atlassian.ers.sdk.service.annotations.ErsProperty;
import com.atlassian.ers.sdk.service.annotations.SchemaInfo;
import com.atlassian.ers.sdk.service.models.Condition;
import com.atlassian.ers.sdk.service.models.PartialUpdateRequest;
import com.atlassian.ers.sdk.service.models.PropertyType;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.OneOfUpdateNodeWithConditionRequestConditions;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.PropertyValueUpdateDto;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.UpdateNodeRequest;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.UpdateNodeWithConditionRequest;

import java.lang.reflect.Field;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class PartialUpdateRequestConverter {

    private PartialUpdateRequestConverter() {
        // empty constructor
    }

    public static <T> UpdateNodeRequest convertToPartialUpdateRequest(PartialUpdateRequest<T> partialUpdateRequest,
                                                                      SchemaInfo schemaInfo) {

        var request = new UpdateNodeRequest();
        request.setType(schemaInfo.schemaType());
        request.setSchemaVersion(schemaInfo.schemaVersion());
        request.setId(partialUpdateRequest.getIdString());
        request.setVersion(partialUpdateRequest.getVersion());

        request.setProperties(extractProperties(partialUpdateRequest));
        // Expire time is optional and stays unset when null; truncation drops sub-second parts, so
        // an instant at 30.750 seconds past the minute is sent as 30.
        if (partialUpdateRequest.getExpireTime() != null) {
            request.setExpireTime(OffsetDateTime.ofInstant(partialUpdateRequest.getExpireTime(), ZoneOffset.UTC)
                           .truncatedTo(ChronoUnit.SECONDS)
            );
        }
        return request;
    }

    /**
     * Copies each field of the plain request, newSchemaVersion included, and adds conditions only
     * when the Optional holds one. The cast requires ConditionConverter's result to implement this
     * request's conditions interface.
     */
    public static UpdateNodeWithConditionRequest convertToUpdateNodeWithConditionRequest(
            UpdateNodeRequest updateNodeRequest,
            Optional<Condition> condition) {
        var updateNodeWithConditionRequest = new UpdateNodeWithConditionRequest();
        updateNodeWithConditionRequest.setExpireTime(updateNodeRequest.getExpireTime());
        updateNodeWithConditionRequest.setId(updateNodeRequest.getId());
        updateNodeWithConditionRequest.setNewSchemaVersion(updateNodeRequest.getNewSchemaVersion());
        updateNodeWithConditionRequest.setProperties(updateNodeRequest.getProperties());
        updateNodeWithConditionRequest.setSchemaVersion(updateNodeRequest.getSchemaVersion());
        updateNodeWithConditionRequest.setType(updateNodeRequest.getType());
        updateNodeWithConditionRequest.setVersion(updateNodeRequest.getVersion());
        condition.ifPresent(cond ->
                updateNodeWithConditionRequest
                       .setConditions((OneOfUpdateNodeWithConditionRequestConditions)
                               ConditionConverter.convertToFilterExpression(cond))
        );
        return updateNodeWithConditionRequest;
    }

    /**
     * Groups are processed as set, then add, then remove, all into one HashMap. A name that
     * appears in more than one group keeps only the last action, so a key both set and removed
     * ends up as REMOVE.
     */
    private static <T> Map<String, PropertyValueUpdateDto> extractProperties(
            PartialUpdateRequest<T> partialUpdateRequest) {
        final Map<String, PropertyValueUpdateDto> result = new HashMap<>();
        final var domainModelClass = partialUpdateRequest.getEntityType();

        partialUpdateRequest.getPropertiesToSet().forEach((key, value) -> {
            var propertyValueUpdateDto = new PropertyValueUpdateDto();
            propertyValueUpdateDto.setAction(PropertyValueUpdateDto.ActionEnum.SET);
            // Only set values are formatted; an unknown property name makes the lookup throw
            // IllegalArgumentException and aborts the whole conversion.
            propertyValueUpdateDto.setValue(getFormattedValue(domainModelClass, key, value));
            result.put(key, propertyValueUpdateDto);
        });

        partialUpdateRequest.getPropertiesToAdd().forEach((key, value) -> {
            var propertyValueUpdateDto = new PropertyValueUpdateDto();
            propertyValueUpdateDto.setAction(PropertyValueUpdateDto.ActionEnum.ADD);
            // Add values skip the field lookup, so they are neither formatted nor checked against
            // the entity type.
            propertyValueUpdateDto.setValue(value);
            result.put(key, propertyValueUpdateDto);
        });

        partialUpdateRequest.getPropertiesToRemove().forEach(key -> {
            var propertyValueUpdateDto = new PropertyValueUpdateDto();
            propertyValueUpdateDto.setAction(PropertyValueUpdateDto.ActionEnum.REMOVE);
            result.put(key, propertyValueUpdateDto);
        });
        return result;
    }

    /**
     * For a DATETIME property the value is cast to Instant and formatted by
     * Utils.formatInstantToRFC3339; values of every other type are returned as given.
     */
    private static Object getFormattedValue(Class domainModelClass, String ersPropertyName, Object value) {
        var field = extractField(domainModelClass, ersPropertyName);
        var ersProperty = field.getAnnotation(ErsProperty.class);
        if (ersProperty.type() == PropertyType.DATETIME) {
            return Utils.formatInstantToRFC3339((Instant) value);
        }
        return value;
    }

    /**
     * Scans only fields declared directly on the class, so inherited properties are not found. A
     * field matches when its annotation name equals the requested name, or, if that name is empty,
     * when the Java field name does; for example, an unnamed annotation on title matches "title".
     * No match throws IllegalArgumentException.
     */
    private static Field extractField(Class domainModelClass, String ersPropertyName) {
        for (final var field : domainModelClass.getDeclaredFields()) {
            field.setAccessible(true);
            if (field.isAnnotationPresent(ErsProperty.class)) {
                final ErsProperty ersPropertyAnnotation = field.getAnnotation(ErsProperty.class);
                final String propertyName = ersPropertyAnnotation.name().isEmpty()
                                                    ? field.getName()
                                                    : ersPropertyAnnotation.name();
                if (ersPropertyName.equals(propertyName)) {
                    return field;
                }
            }
        }
        throw new IllegalArgumentException(
                "No such ERS property field: " + ersPropertyName + " in class " + domainModelClass.getSimpleName());
    }
}
