/*
 * Publishes Micrometer counters and timers for the SDK. One latency goes out three ways under a
 * base key: a timer under the key itself, a count per latency range under key plus ".bucket", and
 * cumulative threshold counts under key plus ".histogram". The range table and threshold list are
 * static, fixed at class load and shared by all instances. Each counter is looked up in the
 * registry by name and tags on every call.
 */
package com.atlassian.ers.sdk.service.config;

import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.Tags;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.Range;

public class MetricService {
    /**
     * The ranges are closed and do not overlap, so at most one entry matches any number and the
     * HashMap's unspecified iteration order cannot change the result.
     */
    private static Map<String, Range<Long>> bucketMap = new HashMap<>();

    static {
        bucketMap.put("0-10", Range.between(0L, 10L));
        bucketMap.put("11-25", Range.between(11L, 25L));
        bucketMap.put("26-50", Range.between(26L, 50L));
        bucketMap.put("51-100", Range.between(51L, 100L));
        bucketMap.put("101-200", Range.between(101L, 200L));
        bucketMap.put("201-500", Range.between(201L, 500L));
        bucketMap.put("501-1000", Range.between(501L, 1000L));
    }

    /**
     * Upper bounds for the cumulative histogram; each one matches the end of a bucket range above.
     */
    private static final long[] latencyThresholds = {10L, 25L, 50L, 100L, 200L, 500L, 1000L};
    private final MeterRegistry meterRegistry;

    public MetricService(MeterRegistry meterRegistry) {
        this.meterRegistry = meterRegistry;
    }

    /**
     * Tags are alternating key and value strings, the form Micrometer's counter(String, String...)
     * takes.
     */
    public void increaseCount(String metricKey, String... tags) {
        meterRegistry.counter(metricKey, tags).increment();
    }

    public void publishLatencyTimerWithHistogram(String metricKey, Duration latency, String... tags) {
        publishTimer(metricKey, latency, tags);
        // Publish histogram and bucket stats
        publishLatencyHistogramAndBucketStats(metricKey, latency, tags);
    }

    public void publishLatencyHistogramAndBucketStats(String metricBaseKey, Duration latency, String... tags) {
        long latencyInMs = latency.toMillis();
        publishBucketMetric(metricBaseKey, latencyInMs, tags);
        publishHistogramMetric(metricBaseKey, latencyInMs, tags);
    }

    public void publishTimer(String metricKey, Duration duration, String... tags) {
        meterRegistry.timer(metricKey, tags).record(duration);
    }

    /**
     * For example 75 matches "51-100", while 1500 is in no range and falls through to "GT1000".
     */
    public String getBucket(long number) {
        for (Map.Entry<String, Range<Long>> entry : bucketMap.entrySet()) {
            if (entry.getValue().contains(number)) {
                return entry.getKey();
            }
        }
        return "GT1000";
    }

    /**
     * Precomputed counts of observations by bucket (<= bucket)
     */
    private void publishHistogramMetric(String metricBaseKey, long latencyInMs, String... tags) {
        String histogramKey = metricBaseKey + ".histogram";
        // The Inf counter grows on every call, so it equals the total count. A 75 ms latency also
        // bumps le=100, 200, 500 and 1000, but not 10, 25 or 50.
        meterRegistry.counter(histogramKey, Tags.of(tags).and("le", "Inf")).increment();
        for (long threshold : latencyThresholds) {
            if (latencyInMs <= threshold) {
                meterRegistry.counter(histogramKey, Tags.of(tags).and("le", String.valueOf(threshold))).increment();
            }
        }
    }

    /**
     * Count number of observations per pre-defined bucket
     * <p>
     * If the request took 75 milliseconds, this corresponds to the "51-100" bucket.
     */
    private void publishBucketMetric(String metricBaseKey, long latencyInMs, String... tags) {
        String bucketKey = metricBaseKey + ".bucket";
        meterRegistry.counter(bucketKey, Tags.of(tags).and("bucket", getBucket(latencyInMs))).increment();
    }

}
