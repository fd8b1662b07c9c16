/*
 * Runs the retry interceptor built from default RetryConfigProperties against a stubbed execution
 * that replays a scripted list of answers. Each case checks the returned status or the failure
 * message, how many times the execution ran, and that the remote-request timer recorded one sample
 * per execution. Answers of 500, 502, 503, 520 and 429, and IOException, are retried up to three
 * executions. 501 and 404 fail after one, and a 200 is returned as soon as it arrives.
 */
package com.atlassian.ers.sdk.service.config;

import io.micrometer.core.instrument.simple.SimpleMeterRegistry;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpRequest;
import org.springframework.http.HttpStatusCode;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.SimpleClientHttpRequestFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ResponseInterceptorTest {

    /**
     * Minimal fake response: the status comes from the record, the headers are empty and the body
     * reads "oops", which the 404 case expects in its message.
     */
    private record Response(int status) implements ClientHttpResponse {
        public HttpStatusCode getStatusCode() {
            return HttpStatusCode.valueOf(status);
        }

        public String getStatusText() {
            return "";
        }

        public InputStream getBody() {
            return new ByteArrayInputStream("oops".getBytes());
        }

        public HttpHeaders getHeaders() {
            return new HttpHeaders();
        }

        public void close() {
        }
    }

    /** Attempt n gets answer n (a status, or "io" for an IOException); the last answer repeats. */
    @ParameterizedTest
    @CsvSource({"'500,200', 2, 200", "'500,502,503', 3, 503 Service Unavailable", "'429', 3, 429 Too Many Requests",
            "'io', 3, down", "'520', 3, '520  for endpoint'", "'501', 1, 501 Not Implemented",
            "'404', 1, 404 Not Found for endpoint: http://ers.test/nodes API error: oops", "'200', 1, 200"})
    void retriesServerErrorsTooManyRequestsAndIoUpToMaxAttempt(String answers, int attempts, String outcome)
            throws IOException {
        // A registry local to each case keeps the timer sum to this case's executions.
        SimpleMeterRegistry registry = new SimpleMeterRegistry();
        MetricService metricService = new MetricService(registry);
        ResponseInterceptor interceptor = new RetryInterceptorProvider(
                new RetryTemplateProvider(metricService, new RetryConfigProperties()), metricService)
                .provideRetryInterceptor();
        String[] sequence = answers.split(",");
        AtomicInteger executions = new AtomicInteger();
        ClientHttpRequestExecution execution = (req, body) -> {
            // getAndIncrement counts every execution, and Math.min holds the index at the last
            // answer. So '500,200' gives 500 then 200, and '429' gives 429 on every attempt.
            String answer = sequence[Math.min(executions.getAndIncrement(), sequence.length - 1)];
            if (answer.equals("io")) {
                throw new IOException("down");
            }
            return new Response(Integer.parseInt(answer));
        };

        // A real request for the endpoint URI, which the 404 message quotes; the stubbed execution
        // answers in place of a network call.
        HttpRequest request = new SimpleClientHttpRequestFactory().createRequest(
                URI.create("http://ers.test/nodes"), HttpMethod.GET);

        String result;
        try {
            result = String.valueOf(interceptor.intercept(request, new byte[0], execution).getStatusCode().value());
        } catch (IOException | RuntimeException e) {
            result = e.getMessage();
        }

        // startsWith lets the expected text stop before the rest of the message; on a mismatch the
        // actual result is shown.
        assertTrue(result.startsWith(outcome), result);
        assertEquals(attempts, executions.get());
        // Summing covers every tag combination recorded under the key.
        assertEquals(attempts, registry.find(MetricsConstants.Keys.HTTP_REMOTE_REQUEST).timers().stream()
                .mapToLong(timer -> timer.count()).sum());
    }
}
