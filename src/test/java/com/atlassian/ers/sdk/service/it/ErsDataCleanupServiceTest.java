/*
 * Fills one partition with books and one author through the CRUD service. It then runs the cleanup
 * service for the book model and checks that books were removed while the author was kept.
 */
package com.atlassian.ers.sdk.service.it;

import com.atlassian.ers.sdk.service.PartitionContextAwareErsCrudService;
import com.atlassian.ers.sdk.service.client.ErsDataCleanupService;
import com.atlassian.ers.sdk.service.client.PartitionAwareErsClient;
import com.atlassian.ers.sdk.service.config.LocalErsConfigProperties;
import com.atlassian.ers.sdk.service.models.PartitionContextInfo;

import java.util.List;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ErsDataCleanupServiceTest extends StubServerFixture {

    @Test
    void cleanDataForModelRemovesEveryNodeOfTheTypeOverSeveralPagesAndLeavesOtherTypes() {
        // The context provider is a lambda returning a lambda that yields partition local, the
        // same partition id given to the cleanup properties below.
        PartitionContextAwareErsCrudService service = new PartitionContextAwareErsCrudService(
                new PartitionAwareErsClient(restTemplateProvider, server::baseUrl, headerProvider),
                () -> () -> new PartitionContextInfo("local"), metricService);
        // Twenty-five ids, b0 to b24, give the cleanup many nodes of one type to work through
        // rather than a single one.
        List<String> ids = IntStream.range(0, 25).mapToObj(i -> "b" + i).toList();
        ids.forEach(id -> service.create(new Book(id, "Title " + id, "Herbert", 1965)));
        service.create(new Author("a1", "Herbert"));
        LocalErsConfigProperties properties = new LocalErsConfigProperties();
        properties.setErsDataUrl(server.baseUrl());
        properties.setPartitionId("local");
        // Cleanup is configured from its own properties rather than the service's client, so the
        // URL and partition must be set here for it to reach the same data.
        properties.setIssuer("tests");

        new ErsDataCleanupService(properties).cleanDataForModel(Book.class);

        assertTrue(service.findByIds(ids, Book.class).getEntities().isEmpty());
        // The author stored in the same partition must survive, since only Book.class was named
        // for cleanup.
        assertEquals("Herbert", service.findById("a1", Author.class).orElseThrow().name);
    }
}
