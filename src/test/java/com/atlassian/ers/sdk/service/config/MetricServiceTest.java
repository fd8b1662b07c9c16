/*
 * Checks MetricService against an in-memory SimpleMeterRegistry. getBucket maps a latency to a
 * labelled range, and one publish call records a timer, a counter for that bucket and cumulative
 * histogram counters tagged le. JUnit creates a new instance for each test method, so each test
 * starts with an empty registry.
 */
package com.atlassian.ers.sdk.service.config;

import io.micrometer.core.instrument.search.Search;
import io.micrometer.core.instrument.simple.SimpleMeterRegistry;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import java.time.Duration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class MetricServiceTest {

    private final SimpleMeterRegistry registry = new SimpleMeterRegistry();
    private final MetricService metricService = new MetricService(registry);

    /**
     * Each upper bound belongs to its own bucket, so 10 gives 0-10 and 11 starts 11-25; a negative
     * latency falls through to GT1000.
     */
    @ParameterizedTest
    @CsvSource({"10, 0-10", "11, 11-25", "25, 11-25", "26, 26-50", "50, 26-50", "51, 51-100",
            "100, 51-100", "101, 101-200", "200, 101-200", "201, 201-500", "500, 201-500", "501, 501-1000",
            "1000, 501-1000", "1001, GT1000", "-1, GT1000"})
    void latencyFallsInItsBucket(long millis, String bucket) {
        assertEquals(bucket, metricService.getBucket(millis));
    }

    @Test
    void publishesTheTimerTheBucketAndCumulativeHistogramCounters() {
        // 75 ms lands in 51-100 and 1500 ms lands beyond 1000, so no histogram counter at 50 or
        // below is ever touched.
        metricService.publishLatencyTimerWithHistogram("k", Duration.ofMillis(75), "op", "q");
        metricService.publishLatencyTimerWithHistogram("k", Duration.ofMillis(1500), "op", "q");

        assertEquals(2, registry.get("k").tag("op", "q").timer().count());
        assertEquals(1, registry.get("k.bucket").tags("op", "q", "bucket", "51-100").counter().count());
        assertEquals(1, registry.get("k.bucket").tags("op", "q", "bucket", "GT1000").counter().count());
        // find returns a Search whose counter() gives null when nothing matches, which shows these
        // bounds were never created.
        for (String le : new String[]{"10", "25", "50"}) {
            assertNull(histogram(le).counter());
        }
        // Cumulative counts: 75 ms counts toward every bound from 100 up, while 1500 ms reaches
        // none of them.
        for (String le : new String[]{"100", "200", "500", "1000"}) {
            assertEquals(1, histogram(le).counter().count());
        }
        // Inf takes both samples.
        assertEquals(2, histogram("Inf").counter().count());
    }

    private Search histogram(String le) {
        return registry.find("k.histogram").tags("op", "q", "le", le);
    }
}
