/*
 * Exercises the partition-aware CRUD service against the stub server: create, replace, lookups,
 * delete, partial updates, index queries, transactional writes, explicit contexts and metrics.
 * buildService gives each test a fresh service over the fixture's per-test server, so data does
 * not carry over between tests. Calls without a context use the provider's partition p1, and
 * stored is the usual way results are read back.
 */
package com.atlassian.ers.sdk.service.it;

import com.atlassian.ers.sdk.service.PartitionContextAwareErsCrudService;
import com.atlassian.ers.sdk.service.client.PartitionAwareErsClient;
import com.atlassian.ers.sdk.service.models.BulkFindByIdsResponse;
import com.atlassian.ers.sdk.service.models.Condition;
import com.atlassian.ers.sdk.service.models.Condition.ComparisonOperator;
import com.atlassian.ers.sdk.service.models.HashValue;
import com.atlassian.ers.sdk.service.models.PartialUpdateRequest;
import com.atlassian.ers.sdk.service.models.PartitionContextInfo;
import com.atlassian.ers.sdk.service.models.QueryRequest;
import com.atlassian.ers.sdk.service.models.QueryResponse;
import com.atlassian.ers.sdk.service.models.RangeValue;
import com.atlassian.ers.sdk.service.models.TransactionalWriteRequest;
import com.atlassian.ers.sdk.service.models.TransactionalWriteResponse;

import java.time.Instant;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.web.client.HttpClientErrorException;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PartitionContextAwareErsCrudServiceTest extends StubServerFixture {

    /**
     * This is the default partition for every call made without an explicit context; the last
     * context test writes to p2 to show the two stay apart.
     */
    private final PartitionContextInfo partition = new PartitionContextInfo("p1");
    private PartitionContextAwareErsCrudService service;

    @BeforeEach
    void buildService() {
        PartitionAwareErsClient client = new PartitionAwareErsClient(restTemplateProvider, server::baseUrl, headerProvider);
        // The context provider is a lambda returning a lambda; both levels just hand back the
        // fixed partition p1.
        service = new PartitionContextAwareErsCrudService(client, () -> () -> partition, metricService);
    }

    /**
     * Reads a book back by id and fails the test if it is absent, so assertions check what the
     * server stored rather than what a call returned.
     */
    private Book stored(String id) {
        return service.findById(id, Book.class).orElseThrow();
    }

    @Test
    void createStoresTheModelAndAnswersTheNewNode() {
        Book book = new Book("b1", "Dune", "Herbert", 1965);
        // The 750 ms fraction shows that the answered expire time is cut to whole seconds:
        // 10:00:00.750 comes back as 10:00:00.
        book.expireTime = Instant.parse("2030-01-01T10:00:00.750Z");
        book.tags = List.of("sf");

        Book created = service.create(book);

        // create returns the version the server assigned, which is 1 for a new node.
        assertEquals(1L, created.version);
        assertEquals(Instant.parse("2030-01-01T10:00:00Z"), created.expireTime);
        // Reading the book back confirms that year travels under its property name published and
        // that the list property survives the round trip.
        Book found = stored("b1");
        assertEquals("Dune", found.title);
        assertEquals(1965, found.year);
        assertEquals(List.of("sf"), found.tags);
    }

    @Test
    void replaceOverwritesWhereCreateIsRefused() {
        service.create(new Book("b1", "Dune", "Herbert", 1965));

        // A second create on an existing id is refused with Conflict, while replace on the same id
        // succeeds and moves the version from 1 to 2.
        assertThrows(HttpClientErrorException.Conflict.class,
                () -> service.create(new Book("b1", "Other", "Someone", 2000)));
        Book replaced = service.replace(new Book("b1", "Dune II", "Herbert", 1966));

        assertEquals(2L, replaced.version);
        assertEquals("Dune II", stored("b1").title);
    }

    @Test
    void findByIdAnswersEmptyForAnUnknownId() {
        assertTrue(service.findById("missing", Book.class).isEmpty());
    }

    @Test
    void findByIdsSplitsFoundAndNotFound() {
        service.create(new Book("b1", "Dune", "Herbert", 1965));
        service.create(new Book("b2", "Emma", "Austen", 1815));

        // Found books come back in the order the ids were asked for, b2 before b1. The unknown id
        // goes to notFoundIds instead of failing the call.
        BulkFindByIdsResponse<Book> response = service.findByIds(List.of("b2", "nope", "b1"), Book.class);

        assertEquals(List.of("Emma", "Dune"), response.getEntities().stream().map(b -> b.title).toList());
        assertEquals(List.of("nope"), response.getNotFoundIds());
    }

    @Test
    void deleteByIdRemovesTheNode() {
        service.create(new Book("b1", "Dune", "Herbert", 1965));

        service.deleteById("b1", Book.class);

        assertTrue(service.findById("b1", Book.class).isEmpty());
    }

    @Test
    void partialUpdateSetsAddsAndRemovesAndRefusesAStaleVersion() {
        Book book = new Book("b1", "Dune", "Herbert", 1965);
        book.tags = List.of("sf");
        book.stock = Map.of("paper", 2L);
        book.reads = 10L;
        service.create(book);

        // Version 1 matches the stored node, so the update applies. tags gets classic appended,
        // stock gains ebook beside paper, reads adds 5 to 10 for 15, and removing published leaves
        // year null.
        Book updated = service.partialUpdate(PartialUpdateRequest.builder(Book.class).id("b1").version(1L)
                .set("title", "Dune!")
                .add("tags", List.of("classic"))
                .add("stock", Map.of("ebook", 5L))
                .add("reads", 5L)
                .remove("published")
                .build());

        assertEquals(2L, updated.version);
        assertEquals("Dune!", updated.title);
        assertEquals(List.of("sf", "classic"), updated.tags);
        assertEquals(Map.of("paper", 2L, "ebook", 5L), updated.stock);
        assertEquals(15L, updated.reads);
        assertNull(updated.year);
        // The node is now at version 2, so repeating expected version 1 is refused with Conflict
        // and the title stays Dune!.
        assertThrows(HttpClientErrorException.Conflict.class, () -> service.partialUpdate(
                PartialUpdateRequest.builder(Book.class).id("b1").version(1L).set("title", "late").build()));
        assertEquals("Dune!", stored("b1").title);
    }

    @Test
    void queryByIndexFiltersOrdersAndPages() {
        // All six books share the author Herbert; 1981 is tagged skip so that the filter has
        // something to drop.
        int[] years = {1965, 1969, 1976, 1981, 1984, 1985};
        for (int year : years) {
            Book book = new Book("h" + year, "Book " + year, "Herbert", year);
            book.tags = year == 1981 ? List.of("skip") : List.of("sf");
            service.create(book);
        }
        service.create(new Book("a1", "Emma", "Austen", 1970));
        // Traced: the range published > 1966 leaves 1969, 1976, 1981, 1984 and 1985. The filter
        // keeps books tagged sf or published before 1970, which drops only 1981. Descending order
        // with limit 2 then gives the pages 1985, 1984 and 1976, 1969, while Austen is kept out by
        // the hash value.
        QueryRequest<Book> request = QueryRequest.forClass(Book.class)
                .indexName("by_author")
                .hashValue(HashValue.of("Herbert"))
                .rangeValue(RangeValue.of(RangeValue.Operation.GREATER_THAN, 1966))
                .filterCondition(Condition.or(
                        Condition.of("tags", ComparisonOperator.CONTAINS, "sf"),
                        Condition.of("published", ComparisonOperator.LESS_THAN, 1970)))
                .descendingOrder(true)
                .limit(2);

        QueryResponse<Book> first = service.queryByIndex(request);
        // The second page reuses the request with the first page's key. After the last of the four
        // matches no key is answered, which ends paging.
        QueryResponse<Book> second = service.queryByIndex(request.nextPageKey(first.getNextPageKey()));

        assertEquals(List.of(1985, 1984), first.getResults().stream().map(b -> b.year).toList());
        assertNotNull(first.getNextPageKey());
        assertEquals(List.of(1976, 1969), second.getResults().stream().map(b -> b.year).toList());
        assertNull(second.getNextPageKey());
    }

    @Test
    void transactionalWriteAppliesEveryKindOrNothing() {
        service.create(new Book("u1", "Update me", "Herbert", 1965));
        service.create(new Book("r1", "Replace me", "Herbert", 1965));
        service.create(new Book("d1", "Delete me", "Herbert", 1965));
        service.create(new Book("c1", "Check me", "Herbert", 1965));

        // Each kind runs once. The create's NOT_EXISTS condition holds because n1 is new, the
        // delete's BEGINS_WITH matches Delete me, and the check finds published equal to the
        // stored 1965.
        TransactionalWriteResponse response = service.transactionalWrite(TransactionalWriteRequest.builder()
                .create(new Book("n1", "New", "Herbert", 1990), Condition.of("title", ComparisonOperator.NOT_EXISTS))
                .replace(new Book("r1", "Replaced", "Herbert", 1966))
                .partialUpdate(PartialUpdateRequest.builder(Book.class).id("u1").set("title", "Updated").build())
                .delete("d1", Book.class, Condition.of("title", ComparisonOperator.BEGINS_WITH, "Delete"))
                .check("c1", Book.class, Condition.of("published", ComparisonOperator.EQUALS, 1965))
                .build());

        assertEquals("n1", response.getCreateResponses().get(0).id());
        // Replace and partial update each move their node from version 1 to 2, even though the
        // partial update passes no version.
        assertEquals(2L, response.getReplaceResponses().get(0).version());
        assertEquals(2L, response.getPartialUpdateResponses().get(0).version());
        assertEquals("d1", response.getDeleteResponses().get(0).id());
        assertEquals("c1", response.getCheckResponses().get(0).id());
        assertEquals("Replaced", stored("r1").title);
        assertEquals("Updated", stored("u1").title);
        assertTrue(service.findById("d1", Book.class).isEmpty());

        // The check now expects 2000 against a stored 1965, so the whole write is refused. Neither
        // the create of n2 nor the delete of u1 takes effect.
        assertThrows(HttpClientErrorException.Conflict.class, () -> service.transactionalWrite(
                TransactionalWriteRequest.builder()
                        .create(new Book("n2", "Never", "Herbert", 1991))
                        .delete("u1", Book.class)
                        .check("c1", Book.class, Condition.of("published", ComparisonOperator.EQUALS, 2000))
                        .build()));
        assertTrue(service.findById("n2", Book.class).isEmpty());
        assertTrue(service.findById("u1", Book.class).isPresent());
    }

    @Test
    void anExplicitContextKeepsItsDataApartFromTheProviders() {
        PartitionContextInfo other = new PartitionContextInfo("p2");
        // Passing a context overrides the provider, so b1 lands in p2 only and is invisible to
        // calls that fall back to p1.
        service.create(new Book("b1", "Mine", "Herbert", 1965), other);

        assertTrue(service.findById("b1", Book.class).isEmpty());
        assertEquals("Mine", service.findById("b1", Book.class, other).orElseThrow().title);
    }

    @Test
    void aCallLeavesItsTimerBucketAndHistogramUnderItsOperationTag() {
        // Even a lookup that finds nothing records its call under the operation tag findById.
        service.findById("b1", Book.class);

        // The fixture's fresh meter registry per test is what lets each count be exactly 1: the
        // timer, the bucket counter and the histogram's le=Inf series each see this single call.
        assertEquals(1, meterRegistry.get("ers.sdk.service.invocation").tag("operation", "findById").timer().count());
        assertEquals(1, meterRegistry.get("ers.sdk.service.invocation.bucket").tag("operation", "findById")
                .counter().count());
        assertEquals(1, meterRegistry.get("ers.sdk.service.invocation.histogram").tag("operation", "findById")
                .tag("le", "Inf").counter().count());
    }
}
