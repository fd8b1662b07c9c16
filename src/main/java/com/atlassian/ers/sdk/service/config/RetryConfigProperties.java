/*
 * Holds the retry settings RetryTemplateProvider reads to build its RetryTemplate: an overall time
 * limit, an attempt cap and the backoff between attempts, each with a default.
 */
package com.atlassian.ers.sdk.service.config;

public class RetryConfigProperties {

    /**
     * The time budget for the whole retry context, passed to a TimeoutRetryPolicy. Once it has
     * passed, no further retry is allowed.
     */
    private int contextTimeoutInMs = 1000;
    /**
     * Counts all attempts including the first, as SimpleRetryPolicy does, so 3 allows at most two
     * retries.
     */
    private int maxAttempt = 3;
    /**
     * Final and exposed only through a getter, so its values change through the nested setters and
     * the object itself is never replaced.
     */
    private final Backoff backoff = new Backoff();


    public int getContextTimeoutInMs() {
        return contextTimeoutInMs;
    }

    public void setContextTimeoutInMs(int contextTimeoutInMs) {
        this.contextTimeoutInMs = contextTimeoutInMs;
    }

    public int getMaxAttempt() {
        return maxAttempt;
    }

    public void setMaxAttempt(int maxAttempt) {
        this.maxAttempt = maxAttempt;
    }

    public Backoff getBackoff() {
        return backoff;
    }


    public static class Backoff {
        /**
         * With these defaults the first wait is about 5 ms and later waits grow by up to 1.5 times
         * each, toward the 50 ms ceiling.
         */
        private int initialIntervalInMs = 5;
        private int maxIntervalInMs = 50;
        private double multiplier = 1.5;

        public int getInitialIntervalInMs() {
            return initialIntervalInMs;
        }

        public void setInitialIntervalInMs(int initialIntervalInMs) {
            this.initialIntervalInMs = initialIntervalInMs;
        }

        public int getMaxIntervalInMs() {
            return maxIntervalInMs;
        }

        public void setMaxIntervalInMs(int maxIntervalInMs) {
            this.maxIntervalInMs = maxIntervalInMs;
        }

        public double getMultiplier() {
            return multiplier;
        }

        public void setMultiplier(double multiplier) {
            this.multiplier = multiplier;
        }
    }
}
