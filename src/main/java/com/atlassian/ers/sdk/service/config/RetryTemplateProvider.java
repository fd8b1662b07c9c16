/*
 * Builds the Spring Retry RetryTemplate that ResponseInterceptor runs each HTTP call through,
 * using the limits in RetryConfigProperties. Another attempt needs the approval of three policies:
 * one that classifies the thrown exception, one that limits total time and one that caps the
 * attempt count. Waits between attempts grow exponentially with random spread. A listener counts
 * every failed attempt in MetricService. Each call to retryTemplate() builds a fresh template with
 * its own policy objects.
 */
package com.atlassian.ers.sdk.service.config;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.springframework.retry.RetryCallback;
import org.springframework.retry.RetryContext;
import org.springframework.retry.RetryListener;
import org.springframework.retry.RetryPolicy;
import org.springframework.retry.backoff.ExponentialRandomBackOffPolicy;
import org.springframework.retry.listener.RetryListenerSupport;
import org.springframework.retry.policy.AlwaysRetryPolicy;
import org.springframework.retry.policy.CompositeRetryPolicy;
import org.springframework.retry.policy.ExceptionClassifierRetryPolicy;
import org.springframework.retry.policy.NeverRetryPolicy;
import org.springframework.retry.policy.SimpleRetryPolicy;
import org.springframework.retry.policy.TimeoutRetryPolicy;
import org.springframework.retry.support.RetryTemplate;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.ResourceAccessException;

public class RetryTemplateProvider {
    private final MetricService metricService;
    private final RetryConfigProperties retryConfigProperties;

    public RetryTemplateProvider(MetricService metricService, RetryConfigProperties retryConfigProperties) {
        this.metricService = metricService;
        this.retryConfigProperties = retryConfigProperties;
    }

    public RetryTemplate retryTemplate() {
        final RetryTemplate retryTemplate = new RetryTemplate();
        retryTemplate.setRetryPolicy(retryPolicy());
        retryTemplate.setBackOffPolicy(backOffPolicy());
        retryTemplate.setThrowLastExceptionOnExhausted(true);
        retryTemplate.setListeners(retryListeners());
        return retryTemplate;
    }

    private CompositeRetryPolicy retryPolicy() {
        final SimpleRetryPolicy simpleRetryPolicy = new SimpleRetryPolicy();
        simpleRetryPolicy.setMaxAttempts(retryConfigProperties.getMaxAttempt());

        final Map<Class<? extends Throwable>, RetryPolicy> policyMap = new HashMap<>();
        // RuntimeException catches unchecked errors not listed below, which are never retried.
        // ResourceAccessException, which the Spring client raises for I/O failures, has its own
        // entry, so those failures are retried.
        policyMap.put(RuntimeException.class, new NeverRetryPolicy());
        policyMap.put(IOException.class, new AlwaysRetryPolicy());
        policyMap.put(HttpClientErrorException.class, new NeverRetryPolicy());
        // The classifier applies the entry for the closest superclass of the thrown exception, so
        // these subclass entries override their parents. A 429 is retried although other 4xx are
        // not, and a 501 is not retried although other 5xx are.
        policyMap.put(HttpClientErrorException.TooManyRequests.class, new AlwaysRetryPolicy());
        policyMap.put(HttpServerErrorException.NotImplemented.class, new NeverRetryPolicy());
        policyMap.put(HttpServerErrorException.class, new AlwaysRetryPolicy());
        policyMap.put(ResourceAccessException.class, new AlwaysRetryPolicy());
        final ExceptionClassifierRetryPolicy exceptionClassifierRetryPolicy = new ExceptionClassifierRetryPolicy();
        exceptionClassifierRetryPolicy.setPolicyMap(policyMap);

        final TimeoutRetryPolicy timeoutRetryPolicy = new TimeoutRetryPolicy();
        // Measured from the start of the retry context, so with the 1000 ms default no retry is
        // allowed after about a second, even if attempts remain.
        timeoutRetryPolicy.setTimeout(retryConfigProperties.getContextTimeoutInMs());

        final CompositeRetryPolicy compositeRetryPolicy = new CompositeRetryPolicy();
        // CompositeRetryPolicy is not optimistic by default, so a retry happens only when all
        // three policies allow it. For example, a 503 on the third attempt stops at the
        // SimpleRetryPolicy cap of 3.
        compositeRetryPolicy.setPolicies(new RetryPolicy[]{exceptionClassifierRetryPolicy, timeoutRetryPolicy, simpleRetryPolicy});
        return compositeRetryPolicy;
    }


    private ExponentialRandomBackOffPolicy backOffPolicy() {
        final RetryConfigProperties.Backoff backoff = retryConfigProperties.getBackoff();
        final ExponentialRandomBackOffPolicy exponentialBackOffPolicy = new ExponentialRandomBackOffPolicy();
        // With the defaults of 5 ms, 50 ms and 1.5, the base wait goes 5, 7.5, 11.25 ms and so on
        // up to 50 ms. The random policy then scales each wait by a random factor from 1 up to the
        // multiplier.
        exponentialBackOffPolicy.setInitialInterval(backoff.getInitialIntervalInMs());
        exponentialBackOffPolicy.setMaxInterval(backoff.getMaxIntervalInMs());
        exponentialBackOffPolicy.setMultiplier(backoff.getMultiplier());
        return exponentialBackOffPolicy;
    }

    private RetryListener[] retryListeners() {
        return new RetryListener[]{new RetryListenerSupport() {
            @Override
            public <T, E extends Throwable> void onError(RetryContext context, RetryCallback<T, E> callback, Throwable throwable) {
                // onError runs after each failed attempt, once the failure has been registered in
                // the context. So the first failure is tagged attempt="1", and with three attempts
                // the values run from 1 to 3.
                metricService.increaseCount("ers.sdk.retry.context.attempt", "attempt", String.valueOf(context.getRetryCount()));
                super.onError(context, callback, throwable);
            }
        }};
    }

}
