package com.atlassian.ers.sdk.service.client;

import com.atlassian.micros.swagger.clients.ers_data.swagger.model.CreateNodeRequest;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.QueryNodesRequest;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.TransactionalNodeWriteRequest;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.UpdateNodeRequest;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Optional;

/**
 * The calls the service makes to the data service, each under a context of type C. Each answers
 * with the reply's JSON.
 *
 * @param <C> Type of context information (PartitionContextInfo, String for shard, etc.)
 */
public interface ErsClient<C> {

    JsonNode createNode(CreateNodeRequest request, C context);

    /**
     * Empty when the data service holds no node with this id and type.
     */
    Optional<JsonNode> getNode(String id, String type, C context);

    JsonNode getNodes(List<String> ids, String type, C context);

    void deleteNode(String id, String type, C context);

    JsonNode patchNode(UpdateNodeRequest request, C context);

    JsonNode queryNodes(QueryNodesRequest request, C context);

    JsonNode transactionalNodeWrite(TransactionalNodeWriteRequest request, C context);
}
