/*
 * Holds the per-request response timeout in milliseconds, which defaults to 200 and can be changed
 * through the setter.
 */
package com.atlassian.ers.sdk.service.config;

public class RequestConfigProperties {
    private long responseTimeoutInMs = 200;

    public long getResponseTimeoutInMs() {
        return responseTimeoutInMs;
    }

    public void setResponseTimeoutInMs(long responseTimeoutInMs) {
        this.responseTimeoutInMs = responseTimeoutInMs;
    }

}
