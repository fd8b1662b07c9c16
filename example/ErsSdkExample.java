/*
 * Runs the SDK end to end against a data service on port 9002. It builds the chain from metrics to
 * retry to RestTemplate to client to CRUD service by hand, then calls each service operation once
 * on Book nodes. Every call runs in one partition, which is made here. Steps depend on earlier
 * ones: the query, partial update and check need b1 and b2 to exist, and the final lookup follows
 * the delete of b1.
 */
import com.atlassian.ers.sdk.service.PartitionContextAwareErsCrudService;
import com.atlassian.ers.sdk.service.annotations.ErsProperty;
import com.atlassian.ers.sdk.service.annotations.NodeId;
import com.atlassian.ers.sdk.service.annotations.NodeVersion;
import com.atlassian.ers.sdk.service.annotations.QueryIndex;
import com.atlassian.ers.sdk.service.annotations.SchemaInfo;
import com.atlassian.ers.sdk.service.client.ErsRequestHeaderProvider;
import com.atlassian.ers.sdk.service.client.PartitionAwareErsClient;
import com.atlassian.ers.sdk.service.config.ErsRestTemplateProvider;
import com.atlassian.ers.sdk.service.config.MetricService;
import com.atlassian.ers.sdk.service.config.RequestConfigProperties;
import com.atlassian.ers.sdk.service.config.RetryConfigProperties;
import com.atlassian.ers.sdk.service.config.RetryInterceptorProvider;
import com.atlassian.ers.sdk.service.config.RetryTemplateProvider;
import com.atlassian.ers.sdk.service.models.Condition;
import com.atlassian.ers.sdk.service.models.HashValue;
import com.atlassian.ers.sdk.service.models.PartialUpdateRequest;
import com.atlassian.ers.sdk.service.models.PartitionContextInfo;
import com.atlassian.ers.sdk.service.models.PropertyType;
import com.atlassian.ers.sdk.service.models.QueryRequest;
import com.atlassian.ers.sdk.service.models.RangeValue;
import com.atlassian.ers.sdk.service.models.TransactionalWriteRequest;
import com.atlassian.ers.sdk.service.models.TransactionalWriteResponse;
import io.micrometer.core.instrument.simple.SimpleMeterRegistry;

import java.util.List;

/**
 * Wires the SDK as a caller does and runs each job once against the stand-in data service, which
 * must be listening on localhost:9002 (see the README).
 */
public class ErsSdkExample {

    /**
     * Book nodes are stored under type "book", schema version "1", with a "by_author" index hashed
     * on the author property.
     */
    @SchemaInfo(schemaType = "book", schemaVersion = "1")
    @QueryIndex(indexName = "by_author", hashFields = {"author"})
    static class Book {
        // Sent as the node id through toString, and filled back from the node's "id" on read.
        @NodeId
        private String id;
        // Left null on new books, so the create body carries no version, because the converter
        // skips null fields.
        @NodeVersion
        private Long version;
        @ErsProperty(type = PropertyType.STRING)
        private String title;
        @ErsProperty(type = PropertyType.STRING)
        private String author;
        // Stored under "published", not "year", so conditions such as the check below must name
        // "published".
        @ErsProperty(name = "published", type = PropertyType.INT)
        private Integer year;
        @ErsProperty(type = PropertyType.ARRAY)
        private List<String> tags;

        // NodeToDomainModelConverter needs this no-arg constructor, reached through setAccessible,
        // to build books from replies.
        Book() {
        }

        Book(String id, String title, String author, Integer year, List<String> tags) {
            this.id = id;
            this.title = title;
            this.author = author;
            this.year = year;
            this.tags = tags;
        }

        @Override
        public String toString() {
            return "Book{id=" + id + ", version=" + version + ", title=" + title + ", author=" + author
                    + ", published=" + year + ", tags=" + tags + "}";
        }
    }

    public static void main(String[] args) {
        // SimpleMeterRegistry keeps metrics in memory only, and the retry template and the
        // interceptor share this one MetricService.
        MetricService metricService = new MetricService(new SimpleMeterRegistry());
        RetryInterceptorProvider retryInterceptorProvider = new RetryInterceptorProvider(
                new RetryTemplateProvider(metricService, new RetryConfigProperties()), metricService);
        // The default RequestConfigProperties give the response timeout used by
        // ErsRestTemplateProvider.
        ErsRestTemplateProvider restTemplateProvider =
                new ErsRestTemplateProvider(retryInterceptorProvider, new RequestConfigProperties());
        // The lambda fits ErsNonPmrBaseUrlProvider's single method, so the client asks it for the
        // base URL on each call.
        PartitionAwareErsClient client = new PartitionAwareErsClient(
                restTemplateProvider, () -> "http://localhost:9002", new ErsRequestHeaderProvider());
        // The time suffix gives each run its own partition id, so repeated runs do not reuse the
        // partition ids of earlier runs.
        PartitionContextInfo partition = new PartitionContextInfo("example-" + System.currentTimeMillis());
        // The nested lambda has the shape of ContextProvider: a provider whose supplier always
        // yields the same partition object.
        PartitionContextAwareErsCrudService service =
                new PartitionContextAwareErsCrudService(client, () -> () -> partition, metricService);

        System.out.println("create: " + service.create(new Book("b1", "Dune", "Herbert", 1965, List.of("sf"))));
        service.create(new Book("b2", "Children of Dune", "Herbert", 1976, List.of("sf")));
        System.out.println("findById: " + service.findById("b1", Book.class));

        // The hash value "Herbert" is matched against author, the hash field that by_author
        // declares, and the tags filter then narrows the results.
        System.out.println("queryByIndex: " + service.queryByIndex(QueryRequest.forClass(Book.class)
                .indexName("by_author")
                .hashValue(HashValue.of("Herbert"))
                .rangeValue(RangeValue.of(RangeValue.Operation.GREATER_THAN, 1970))
                .filterCondition(Condition.of("tags", Condition.ComparisonOperator.CONTAINS, "sf")))
                .getResults());

        // Targets b1 by id together with a version number, in one builder chain.
        System.out.println("partialUpdate: " + service.partialUpdate(PartialUpdateRequest.builder(Book.class)
                .id("b1").version(1L).set("title", "Dune (revised)").add("tags", List.of("classic")).build()));

        // The write holds one create and one check, and the check compares b2's stored "published"
        // value with 1976.
        TransactionalWriteResponse written = service.transactionalWrite(TransactionalWriteRequest.builder()
                .create(new Book("b3", "Dune Messiah", "Herbert", 1969, List.of()))
                .check("b2", Book.class, Condition.of("published", Condition.ComparisonOperator.EQUALS, 1976))
                .build());
        // With one create and no replaces, the converter takes entry 0 of the reply's createNodes
        // as the created list.
        System.out.println("transactionalWrite: created " + written.getCreateResponses()
                + ", checked " + written.getCheckResponses());

        service.deleteById("b1", Book.class);
        // The client turns the 404 for the deleted node into an empty Optional instead of an
        // exception.
        System.out.println("deleteById: b1 now " + service.findById("b1", Book.class));
    }
}
