/*
 * Drives the lower-level client directly against the stub server. A node is seeded through the
 * shard client, then updated, queried through its index and deleted through ErsClientImpl, all
 * under the same shard ARI.
 */
package com.atlassian.ers.sdk.service.it;

import com.atlassian.ers.sdk.service.client.ErsClientImpl;
import com.atlassian.ers.sdk.service.client.ShardContextAwareErsClient;
import com.atlassian.ers.sdk.service.converter.ModelToCreateRequestConverter;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.NodeDto;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.PropertyValueUpdateDto;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.QueryNodesRequest;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.QueryNodesResponse;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.UpdateNodeRequest;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ErsClientImplTest extends StubServerFixture {

    private static final String ARI = "ari:cloud:shard::site/1";

    @Test
    void updatesQueriesAndDeletesNodesUnderAShardContext() {
        // Seeding goes through a separate client built from the same fixture providers and passed
        // the same ARI, which is why the second client sees the node.
        new ShardContextAwareErsClient(restTemplateProvider, server::baseUrl, headerProvider)
                .createNode(ModelToCreateRequestConverter.convertToCreateRequest(new Book("b1", "Dune", "Herbert", 1965)), ARI);
        // The base URL supplier is passed twice, and here both suppliers point at the stub server.
        ErsClientImpl client = new ErsClientImpl(restTemplateProvider, server::baseUrl, headerProvider, server::baseUrl);

        PropertyValueUpdateDto setTitle = new PropertyValueUpdateDto();
        setTitle.setAction(PropertyValueUpdateDto.ActionEnum.SET);
        setTitle.setValue("Dune!");
        UpdateNodeRequest update = new UpdateNodeRequest();
        update.setId("b1");
        update.setType("book");
        update.setProperties(Map.of("title", setTitle));
        // The created node starts at version 1, so one SET on title answers version 2 together
        // with the new title.
        NodeDto updated = client.updateNode(update, ARI);
        assertEquals(2L, updated.getVersion());
        assertEquals("Dune!", updated.getProperties().get("title"));

        // The fixture defines by_author with author as its hash field, so the hash value Herbert
        // finds b1.
        QueryNodesResponse response = client.queryNodes(new QueryNodesRequest().type("book").index("by_author")
                .hashValue("Herbert"), ARI);
        assertEquals(List.of("b1"), response.getNodes().stream().map(NodeDto::getId).toList());

        client.deleteNode("b1", "book", ARI);
        // The same query after the delete must find nothing, which shows the delete reached both
        // the stored node and the index.
        assertTrue(client.queryNodes(new QueryNodesRequest().type("book").index("by_author").hashValue("Herbert"), ARI)
                .getNodes().isEmpty());
    }
}
