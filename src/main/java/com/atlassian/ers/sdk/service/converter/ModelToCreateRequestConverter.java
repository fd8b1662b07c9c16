package com.atlassian.ers.sdk.service.converter;

import com.atlassian.ers.sdk.service.annotations.ErsProperty;
import com.atlassian.ers.sdk.service.annotations.NodeExpireTime;
import com.atlassian.ers.sdk.service.annotations.NodeId;
import com.atlassian.ers.sdk.service.annotations.NodeVersion;
import com.atlassian.ers.sdk.service.annotations.SchemaInfo;
import com.atlassian.ers.sdk.service.models.Condition;
import com.atlassian.ers.sdk.service.models.PropertyType;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.CreateNodeRequest;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.CreateNodeWithConditionRequest;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.OneOfCreateNodeWithConditionRequestConditions;

import java.lang.reflect.Field;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.Optional;

/**
 * Builds the create body of a node from an annotated domain model.
 */
public class ModelToCreateRequestConverter {

    private ModelToCreateRequestConverter() {
    }

    /**
     * Type and schema version come from SchemaInfo; id, version and expire time from the fields
     * annotated NodeId, NodeVersion and NodeExpireTime; each ErsProperty field is sent under its
     * annotation name, or its field name when that is empty. Fields holding null are left out.
     * Only fields declared on the class itself are read.
     */
    public static CreateNodeRequest convertToCreateRequest(Object domainModel) {
        final Class<?> domainModelClass = domainModel.getClass();
        final SchemaInfo schemaInfo = domainModelClass.getAnnotation(SchemaInfo.class);
        final CreateNodeRequest request = new CreateNodeRequest();
        request.setType(schemaInfo.schemaType());
        request.setSchemaVersion(schemaInfo.schemaVersion());
        try {
            for (final Field field : domainModelClass.getDeclaredFields()) {
                field.setAccessible(true);
                final Object value = field.get(domainModel);
                if (value == null) {
                    continue;
                }
                if (field.isAnnotationPresent(NodeId.class)) {
                    request.setId(value.toString());
                } else if (field.isAnnotationPresent(NodeVersion.class)) {
                    request.setVersion((Long) value);
                } else if (field.isAnnotationPresent(NodeExpireTime.class)) {
                    // Sent in UTC, cut to whole seconds, as a partial update sends it.
                    request.setExpireTime(OffsetDateTime.ofInstant((Instant) value, ZoneOffset.UTC)
                            .truncatedTo(ChronoUnit.SECONDS));
                } else if (field.isAnnotationPresent(ErsProperty.class)) {
                    final ErsProperty ersProperty = field.getAnnotation(ErsProperty.class);
                    final String propertyName = ersProperty.name().isEmpty() ? field.getName() : ersProperty.name();
                    request.getProperties().put(propertyName, ersProperty.type() == PropertyType.DATETIME
                            ? Utils.formatInstantToRFC3339((Instant) value)
                            : value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Error while converting domain model to CreateNodeRequest", e);
        }
        return request;
    }

    /**
     * As a create, but a node that already has this id is overwritten.
     */
    public static CreateNodeRequest convertToReplaceRequest(Object domainModel) {
        final CreateNodeRequest request = convertToCreateRequest(domainModel);
        request.setIdConflictPolicy(CreateNodeRequest.IdConflictPolicyEnum.OVERRIDE);
        return request;
    }

    /**
     * Copies the create body into its conditional form. An empty condition leaves conditions
     * unset.
     */
    public static CreateNodeWithConditionRequest convertToCreateRequestWithCondition(CreateNodeRequest request,
                                                                                     Optional<Condition> condition) {
        final CreateNodeWithConditionRequest createNodeWithConditionRequest = new CreateNodeWithConditionRequest();
        createNodeWithConditionRequest.setId(request.getId());
        createNodeWithConditionRequest.setType(request.getType());
        createNodeWithConditionRequest.setSchemaVersion(request.getSchemaVersion());
        createNodeWithConditionRequest.setVersion(request.getVersion());
        createNodeWithConditionRequest.setExpireTime(request.getExpireTime());
        createNodeWithConditionRequest.setProperties(request.getProperties());
        createNodeWithConditionRequest.setIdConflictPolicy(request.getIdConflictPolicy());
        condition.ifPresent(cond -> createNodeWithConditionRequest.setConditions(
                (OneOfCreateNodeWithConditionRequestConditions) ConditionConverter.convertToFilterExpression(cond)));
        return createNodeWithConditionRequest;
    }
}
