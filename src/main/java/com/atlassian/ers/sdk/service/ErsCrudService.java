/*
 * Converts annotated domain objects to and from ERS node requests by reflection, and passes each
 * create, replace, find, delete, query and partial update call to the ErsClient. The class-level
 * SchemaInfo annotation supplies the node type and schema version. Fields marked NodeId,
 * ErsProperty and NodeVersion map to the node id, to a named property and to the version. create
 * and replace build their request with convertToCreateNodeRequest, and every operation except
 * delete rebuilds its result with convertToDomainModel. The only state is the client passed in at
 * construction.
 */
package com.atlassian.ers.sdk.service;

import com.atlassian.ers.sdk.service.client.ErsClient;
import com.atlassian.ers.sdk.service.models.ErsProperty;
import com.atlassian.ers.sdk.service.models.NodeId;
import com.atlassian.ers.sdk.service.models.NodeVersion;
import com.atlassian.ers.sdk.service.models.PartialUpdateRequest;
import com.atlassian.ers.sdk.service.models.QueryResponse;
import com.atlassian.ers.sdk.service.models.SchemaInfo;
import com.atlassian.ers.sdk.service.models.SimpleQueryRequest;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.CreateNodeRequest;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.NodeDto;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.PropertyValueUpdateDto;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.QueryNodesRequest;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.QueryNodesResponse;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.UpdateNodeRequest;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public class ErsCrudService implements SimpleCrudServiceInterface {

    /**
     * Page size simpleQuery sends when the request's limit is null: a null limit sends 10, and a
     * limit of 25 sends 25.
     */
    private static final int DEFAULT_LIMIT = 10;
    private final ErsClient ersClient;

    public ErsCrudService(ErsClient ersClient) {
        this.ersClient = ersClient;
    }

    @Override
    public <T> T create(T domainModel, String workSpaceAri) {
        CreateNodeRequest request = convertToCreateNodeRequest(domainModel);
        NodeDto nodeDto = ersClient.createNode(request, workSpaceAri);
        // The target class is the argument's runtime class, so a subclass instance comes back as
        // that subclass. Only fields declared directly on that class are mapped, because both
        // converters use getDeclaredFields.
        return convertToDomainModel(nodeDto, ((Class<T>) domainModel.getClass()));
    }

    @Override
    public <T> T replace(T domainModel, String workSpaceAri) {
        CreateNodeRequest request = convertToCreateNodeRequest(domainModel);
        // The only difference from create is this policy, which asks the service to overwrite a
        // node that already has the same id.
        request.setIdConflictPolicy(CreateNodeRequest.IdConflictPolicyEnum.OVERRIDE);
        NodeDto nodeDto = ersClient.createNode(request, workSpaceAri);
        return convertToDomainModel(nodeDto, ((Class<T>) domainModel.getClass()));
    }

    @Override
    public <T> Optional<T> findById(String id, Class<T> domainModelClass, String workSpaceAri) {
        // The type and schema version must come from the annotation, so a class without it fails
        // here before any call to the client.
        if (!domainModelClass.isAnnotationPresent(SchemaInfo.class)) {
            throw new RuntimeException("SchemaInfo annotation is missing");
        }
        SchemaInfo schemaInfo = domainModelClass.getAnnotation(SchemaInfo.class);

        // An empty Optional from the client stays empty, and no domain instance is built.
        return ersClient.getNode(id, schemaInfo.schemaType(), workSpaceAri)
                .map(nodeDto -> convertToDomainModel(nodeDto, domainModelClass));
    }

    @Override
    public <T> void deleteById(String id, Class<T> domainModelClass, String workSpaceAri) {
        if (!domainModelClass.isAnnotationPresent(SchemaInfo.class)) {
            throw new RuntimeException("SchemaInfo annotation is missing");
        }
        SchemaInfo schemaInfo = domainModelClass.getAnnotation(SchemaInfo.class);
        ersClient.deleteNode(id, schemaInfo.schemaType(), workSpaceAri);
    }

    @Override
    public <T> QueryResponse<T> simpleQuery(SimpleQueryRequest<T> simpleQueryRequest, String workSpaceAri) {
        Class<T> domainModelClass = simpleQueryRequest.getDomainClass();
        if (!domainModelClass.isAnnotationPresent(SchemaInfo.class)) {
            throw new RuntimeException("SchemaInfo annotation is missing");
        }
        SchemaInfo schemaInfo = domainModelClass.getAnnotation(SchemaInfo.class);

        // The limit starts at DEFAULT_LIMIT and is replaced below only when the caller set one.
        QueryNodesRequest request = new QueryNodesRequest()
                .type(schemaInfo.schemaType())
                .schemaVersion(schemaInfo.schemaVersion())
                .index(simpleQueryRequest.getIndexName())
                .hashValue(simpleQueryRequest.getHashValue())
                .limit(DEFAULT_LIMIT);

        // The first page is requested without a key. Later pages pass the key returned by the
        // previous response.
        if (simpleQueryRequest.getNextPageKey() != null) {
            request.paginationKey(simpleQueryRequest.getNextPageKey());
        }
        if (simpleQueryRequest.getLimit() != null) {
            request.limit(simpleQueryRequest.getLimit());
        }
        QueryNodesResponse response = ersClient.queryNodes(request, workSpaceAri);
        // Nodes are converted one by one in the order the service returned them.
        List<T> fetchedData = response.getNodes().stream()
                .map(e -> convertToDomainModel(e, domainModelClass))
                .collect(Collectors.toList());
        return new QueryResponse<T>(fetchedData, response.getNextPaginationKey());
    }

    @Override
    public <T> T partialUpdate(PartialUpdateRequest<T> partialUpdateRequest, String workSpaceAri) {
        Class<T> domainModelClass = partialUpdateRequest.getEntityType();
        if (!domainModelClass.isAnnotationPresent(SchemaInfo.class)) {
            throw new RuntimeException("SchemaInfo annotation is missing");
        }
        SchemaInfo schemaInfo = domainModelClass.getAnnotation(SchemaInfo.class);
        // Add, remove and set actions are merged into one map keyed by property name.
        Map<String, PropertyValueUpdateDto> properties = convert(partialUpdateRequest);
        UpdateNodeRequest updateNodeRequest = new UpdateNodeRequest();
        updateNodeRequest.setProperties(properties);
        updateNodeRequest.setId(partialUpdateRequest.getId());
        // The caller supplies the id and version, while type and schema version always come from
        // the SchemaInfo annotation.
        updateNodeRequest.setVersion(partialUpdateRequest.getVersion());
        updateNodeRequest.setSchemaVersion(schemaInfo.schemaVersion());
        updateNodeRequest.setType(schemaInfo.schemaType());
        NodeDto nodeDto = ersClient.updateNode(updateNodeRequest, workSpaceAri);
        return convertToDomainModel(nodeDto, domainModelClass);
    }

    /**
     * Builds the per-property action map in three passes: add, then remove, then set. A later pass
     * overwrites an earlier one for the same key, so a key that is both added and set ends as SET,
     * and a key that is added and removed ends as REMOVE. REMOVE entries carry no value.
     */
    private <T> Map<String, PropertyValueUpdateDto> convert(PartialUpdateRequest<T> partialUpdateRequest) {
        Map<String, PropertyValueUpdateDto> properties = new HashMap<>();
        partialUpdateRequest.getPropertiesToAdd().forEach((key, value) -> {
            PropertyValueUpdateDto propertyValueUpdateDto = new PropertyValueUpdateDto();
            propertyValueUpdateDto.setAction(PropertyValueUpdateDto.ActionEnum.ADD);
            propertyValueUpdateDto.setValue(value);
            properties.put(key, propertyValueUpdateDto);
        });
        partialUpdateRequest.getPropertiesToRemove().forEach(key -> {
            PropertyValueUpdateDto propertyValueUpdateDto = new PropertyValueUpdateDto();
            propertyValueUpdateDto.setAction(PropertyValueUpdateDto.ActionEnum.REMOVE);

            properties.put(key, propertyValueUpdateDto);
        });
        partialUpdateRequest.getPropertiesToSet().forEach((key, value) -> {
            PropertyValueUpdateDto propertyValueUpdateDto = new PropertyValueUpdateDto();
            propertyValueUpdateDto.setAction(PropertyValueUpdateDto.ActionEnum.SET);
            propertyValueUpdateDto.setValue(value);
            properties.put(key, propertyValueUpdateDto);
        });
        return properties;
    }

    /**
     * Needs a no-arg constructor that newInstance can reach. Each declared field is checked for
     * NodeId, then ErsProperty, then NodeVersion, so a field with several of these gets only the
     * first match. A property missing from the node's map sets the field to null. Fields without
     * these annotations keep whatever the constructor gave them.
     */
    private <T> T convertToDomainModel(NodeDto nodeDto, Class<T> domainModelClass) {
        T domainModel = null;
        try {
            domainModel = domainModelClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException("Error while converting CreateNodeRequest to domain model, requires noArg constructor", e);
        }
        try {
            // setAccessible lets private fields be written without setters.
            for (Field field : domainModel.getClass().getDeclaredFields()) {
                field.setAccessible(true);
                if (field.isAnnotationPresent(NodeId.class)) {
                    field.set(domainModel, nodeDto.getId());
                } else if (field.isAnnotationPresent(ErsProperty.class)) {
                    ErsProperty ersProperty = field.getAnnotation(ErsProperty.class);
                    field.set(domainModel, nodeDto.getProperties().get(ersProperty.name()));
                } else if (field.isAnnotationPresent(NodeVersion.class)) {
                    field.set(domainModel, nodeDto.getVersion());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Error while converting CreateNodeRequest to domain model", e);
        }
        return domainModel;
    }


    /**
     * Reads the same three field annotations in the same order as convertToDomainModel. The NodeId
     * field is cast to String and the NodeVersion field to Long, so other field types fail with a
     * ClassCastException. ErsProperty values go into the request's properties map unchanged, under
     * the annotation's name.
     */
    private <T> CreateNodeRequest convertToCreateNodeRequest(T domainModel) {
        CreateNodeRequest request = new CreateNodeRequest();
        if (domainModel.getClass().isAnnotationPresent(SchemaInfo.class)) {
            SchemaInfo schemaInfo = domainModel.getClass().getAnnotation(SchemaInfo.class);
            request.setType(schemaInfo.schemaType());
            request.setSchemaVersion(schemaInfo.schemaVersion());
            try {
                for (Field field : domainModel.getClass().getDeclaredFields()) {
                    field.setAccessible(true);
                    if (field.isAnnotationPresent(NodeId.class)) {
                        request.setId((String) field.get(domainModel));
                    } else if (field.isAnnotationPresent(ErsProperty.class)) {
                        ErsProperty ersProperty = field.getAnnotation(ErsProperty.class);
                        request.getProperties().put(ersProperty.name(), field.get(domainModel));
                    } else if (field.isAnnotationPresent(NodeVersion.class)) {
                        request.setVersion((Long) field.get(domainModel));
                    }
                }
            } catch (IllegalAccessException e) {
                throw new RuntimeException("Error while converting domain model to CreateNodeRequest", e);
            }
        } else {
            // A class without the annotation is rejected before any field is read.
            throw new RuntimeException("SchemaInfo annotation is missing");
        }
        return request;
    }


}
