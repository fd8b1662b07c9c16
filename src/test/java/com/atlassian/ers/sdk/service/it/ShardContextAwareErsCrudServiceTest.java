/*
 * Runs the shard-aware CRUD service against the stub server with a provider fixed to one shard
 * ARI. It checks that create, findById and an index query work under that ARI and that another
 * shard sees nothing.
 */
package com.atlassian.ers.sdk.service.it;

import com.atlassian.ers.sdk.service.ShardContextAwareErsCrudService;
import com.atlassian.ers.sdk.service.client.ShardContextAwareErsClient;
import com.atlassian.ers.sdk.service.models.HashValue;
import com.atlassian.ers.sdk.service.models.QueryRequest;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ShardContextAwareErsCrudServiceTest extends StubServerFixture {

    private static final String ARI = "ari:cloud:shard::site/1";

    @Test
    void createFindAndQueryUnderAShardContext() {
        // The provider's nested lambdas both just return the fixed ARI, so every call without an
        // explicit ARI uses site/1.
        ShardContextAwareErsCrudService service = new ShardContextAwareErsCrudService(
                new ShardContextAwareErsClient(restTemplateProvider, server::baseUrl, headerProvider),
                () -> () -> ARI, metricService);

        service.create(new Book("b1", "Dune", "Herbert", 1965));

        assertEquals("Dune", service.findById("b1", Book.class).orElseThrow().title);
        // An explicit second ARI overrides the provider, and b1 is absent there.
        assertTrue(service.findById("b1", Book.class, "ari:cloud:shard::site/2").isEmpty());
        // Only the index and hash value are given, and the query runs without any range, filter or
        // limit.
        List<Book> results = service.queryByIndex(QueryRequest.forClass(Book.class)
                .indexName("by_author").hashValue(HashValue.of("Herbert"))).getResults();
        assertEquals(List.of("b1"), results.stream().map(b -> b.id).toList());
    }
}
