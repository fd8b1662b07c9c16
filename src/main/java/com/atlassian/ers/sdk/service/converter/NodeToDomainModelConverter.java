package com.atlassian.ers.sdk.service.converter;

import com.atlassian.ers.sdk.service.annotations.ErsProperty;
import com.atlassian.ers.sdk.service.annotations.NodeExpireTime;
import com.atlassian.ers.sdk.service.annotations.NodeId;
import com.atlassian.ers.sdk.service.annotations.NodeVersion;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * Builds a domain model from a node's JSON.
 */
public class NodeToDomainModelConverter {

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper().registerModule(new JavaTimeModule());

    private NodeToDomainModelConverter() {
    }

    /**
     * Creates the model through its no-arg constructor, then fills the fields annotated NodeId,
     * NodeVersion, NodeExpireTime and ErsProperty from the node's id, version, expireTime and
     * properties, each converted to the field's declared generic type. A value absent from the
     * node leaves its field as the constructor set it.
     */
    @SuppressWarnings("unchecked")
    public static <T> T convert(JsonNode nodeJson, Class<?> domainModelClass) {
        try {
            final Constructor<?> constructor = domainModelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            final Object domainModel = constructor.newInstance();
            for (final Field field : domainModelClass.getDeclaredFields()) {
                final JsonNode value = valueForField(nodeJson, field);
                if (value != null && !value.isNull()) {
                    field.setAccessible(true);
                    field.set(domainModel, OBJECT_MAPPER.convertValue(value,
                            OBJECT_MAPPER.constructType(field.getGenericType())));
                }
            }
            return (T) domainModel;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Error while converting node to " + domainModelClass.getSimpleName()
                    + ", which requires a no-arg constructor", e);
        }
    }

    private static JsonNode valueForField(JsonNode nodeJson, Field field) {
        if (field.isAnnotationPresent(NodeId.class)) {
            return nodeJson.get("id");
        } else if (field.isAnnotationPresent(NodeVersion.class)) {
            return nodeJson.get("version");
        } else if (field.isAnnotationPresent(NodeExpireTime.class)) {
            return nodeJson.get("expireTime");
        } else if (field.isAnnotationPresent(ErsProperty.class)) {
            final ErsProperty ersProperty = field.getAnnotation(ErsProperty.class);
            return nodeJson.path("properties").get(ersProperty.name().isEmpty() ? field.getName() : ersProperty.name());
        }
        return null;
    }
}
