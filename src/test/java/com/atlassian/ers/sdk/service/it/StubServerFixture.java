/*
 * Base class for the integration tests. Before each test it starts a new stub server with the book
 * index, a new meter registry and a retrying REST template provider, and it stops the server after
 * each test. Book and Author are the annotated models the tests store, and subclasses build their
 * clients and services from the protected fields.
 */
package com.atlassian.ers.sdk.service.it;

import com.atlassian.ers.sdk.service.annotations.ErsProperty;
import com.atlassian.ers.sdk.service.annotations.NodeExpireTime;
import com.atlassian.ers.sdk.service.annotations.NodeId;
import com.atlassian.ers.sdk.service.annotations.NodeVersion;
import com.atlassian.ers.sdk.service.annotations.QueryIndex;
import com.atlassian.ers.sdk.service.annotations.SchemaInfo;
import com.atlassian.ers.sdk.service.client.ErsRequestHeaderProvider;
import com.atlassian.ers.sdk.service.config.ErsRestTemplateProvider;
import com.atlassian.ers.sdk.service.config.MetricService;
import com.atlassian.ers.sdk.service.config.RequestConfigProperties;
import com.atlassian.ers.sdk.service.config.RetryConfigProperties;
import com.atlassian.ers.sdk.service.config.RetryInterceptorProvider;
import com.atlassian.ers.sdk.service.config.RetryTemplateProvider;
import com.atlassian.ers.sdk.service.models.PropertyType;
import com.atlassian.ers.sdk.stub.ErsDataStubServer;
import io.micrometer.core.instrument.simple.SimpleMeterRegistry;

import java.time.Instant;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Starts the stand-in data service on a free port for each test and wires the SDK's parts as a
 * caller does.
 */
abstract class StubServerFixture {

    /**
     * Book's by_author index hashes on author. The server index defined in startServer names the
     * same hash field, with published as its range field.
     */
    @SchemaInfo(schemaType = "book", schemaVersion = "1")
    @QueryIndex(indexName = "by_author", hashFields = {"author"})
    static class Book {
        @NodeId
        String id;
        @NodeVersion
        Long version;
        @NodeExpireTime
        Instant expireTime;
        @ErsProperty(type = PropertyType.STRING)
        String title;
        @ErsProperty(type = PropertyType.STRING)
        String author;
        // The property is stored as published, not year, so partial updates, conditions and the
        // index range all use that name.
        @ErsProperty(name = "published", type = PropertyType.INT)
        Integer year;
        @ErsProperty(type = PropertyType.ARRAY)
        List<String> tags;
        // Map values are Long, which the partial update test relies on when it adds an ebook
        // count.
        @ErsProperty(type = PropertyType.MAP)
        Map<String, Long> stock;
        @ErsProperty(type = PropertyType.LONG)
        Long reads;

        Book() {
        }

        Book(String id, String title, String author, Integer year) {
            this.id = id;
            this.title = title;
            this.author = author;
            this.year = year;
        }
    }

    /**
     * Author has no version, expire time or index; the cleanup test uses it as a second type that
     * must be left untouched.
     */
    @SchemaInfo(schemaType = "author", schemaVersion = "1")
    static class Author {
        @NodeId
        String id;
        @ErsProperty(type = PropertyType.STRING)
        String name;

        Author() {
        }

        Author(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    protected ErsDataStubServer server;
    protected SimpleMeterRegistry meterRegistry;
    protected MetricService metricService;
    protected ErsRestTemplateProvider restTemplateProvider;
    /**
     * This provider is built with the instance rather than in startServer, unlike the other
     * fields.
     */
    protected final ErsRequestHeaderProvider headerProvider = new ErsRequestHeaderProvider();

    @BeforeEach
    void startServer() {
        // Clients get the address through server::baseUrl, so it is read after start and each test
        // reaches its own server.
        server = new ErsDataStubServer(0)
                .defineIndex("book", "by_author", List.of("author"), List.of("published"))
                .start();
        // A new registry per test makes every metric count start at zero, which the metric
        // assertions depend on.
        meterRegistry = new SimpleMeterRegistry();
        metricService = new MetricService(meterRegistry);
        RequestConfigProperties requestConfigProperties = new RequestConfigProperties();
        // Each request times out after 5000 ms.
        requestConfigProperties.setResponseTimeoutInMs(5000);
        // Default retry settings are used, and the retry template, the interceptor and the
        // template provider share the one metric service.
        restTemplateProvider = new ErsRestTemplateProvider(new RetryInterceptorProvider(
                new RetryTemplateProvider(metricService, new RetryConfigProperties()), metricService),
                requestConfigProperties);
    }

    @AfterEach
    void stopServer() {
        // The next test starts a new server, so no test sees another's data.
        server.stop();
    }
}
