/*
 * Runs every outgoing HTTP call from a Spring client through the given RetryTemplate, so one
 * logical request may reach the server several times. Each attempt is timed and reported under
 * HTTP_REMOTE_REQUEST, tagged with the status code or IO_ERROR and the HTTP method. Responses with
 * a 4xx or 5xx status are read, closed and turned into HttpClientErrorException or
 * HttpServerErrorException. The retry policy from RetryTemplateProvider then classifies that
 * exception to decide on another attempt. All other responses are returned still open to the
 * caller.
 */
package com.atlassian.ers.sdk.service.config;

import java.io.IOException;
import java.time.Duration;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpRequest;
import org.springframework.http.HttpStatus;
import org.springframework.http.HttpStatusCode;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.retry.support.RetryTemplate;
import org.springframework.util.StreamUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;

public class ResponseInterceptor implements ClientHttpRequestInterceptor {

    private final RetryTemplate retryTemplate;
    private final MetricService metricService;

    public ResponseInterceptor(RetryTemplate retryTemplate,
                               MetricService metricService) {
        this.retryTemplate = retryTemplate;
        this.metricService = metricService;
    }

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
        // Each attempt re-runs executeRequest with the same request and body bytes, and after each
        // thrown exception the template's policies decide whether another attempt follows.
        return retryTemplate.execute(retryContext -> executeRequest(request, body, execution));
    }

    private ClientHttpResponse executeRequest(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
        // The clock starts before the call so that a failing attempt is timed too. An IOException
        // is recorded as IO_ERROR and then rethrown unchanged, so the retry policy still sees its
        // type.
        final long startTime = System.nanoTime();
        final ClientHttpResponse response;

        try {
            response = execution.execute(request, body);
        } catch (IOException ioException) {
            publishMetric(request, Duration.ofNanos(System.nanoTime() - startTime), "IO_ERROR");
            throw ioException;
        }

        final Duration elapsedDuration = Duration.ofNanos(System.nanoTime() - startTime);
        // Status, reason text and headers are read here, before any close, so the exception built
        // below can carry them.
        final HttpStatusCode statusCode = response.getStatusCode();
        final String statusText = response.getStatusText();
        final HttpHeaders headers = response.getHeaders();
        // The metric is published before any error is thrown, so failed attempts are counted as
        // well, each code separately, for example status "503".
        publishMetric(request, elapsedDuration, String.valueOf(statusCode.value()));
        // HttpServerErrorException.create and HttpClientErrorException.create return a per-status
        // subclass, for example NotImplemented for 501 or TooManyRequests for 429. The retry
        // policy relies on this to treat those codes differently from the rest of their class.
        if (statusCode.is5xxServerError()) {
            closeResponseAndThrowServerException(request, response, statusCode, statusText, headers);
        } else if (statusCode.is4xxClientError()) {
            closeResponseAndThrowClientException(request, response, statusCode, statusText, headers);
        }
        return response;
    }

    private void closeResponseAndThrowServerException(HttpRequest request, ClientHttpResponse response, HttpStatusCode statusCode, String statusText, HttpHeaders headers) throws IOException {
        // The body is copied before close(), because the stream cannot be read after the response
        // is closed. The exception carries the copy, and the response is closed even if reading fails.
        final byte[] bodyCopy = copyBodyAndClose(response);
        String message = getMessage(request, statusCode, statusText, bodyCopy);
        throw HttpServerErrorException.create(message, statusCode, statusText, headers, bodyCopy, null);
    }

    private void closeResponseAndThrowClientException(HttpRequest request, ClientHttpResponse response, HttpStatusCode statusCode, String statusText, HttpHeaders headers) throws IOException {
        // The client-error path reads and closes the response the same way as the server path, so
        // the 4xx body ends up in both the exception and its message.
        final byte[] bodyCopy = copyBodyAndClose(response);
        String message = getMessage(request, statusCode, statusText, bodyCopy);
        throw HttpClientErrorException.create(message, statusCode, statusText, headers, bodyCopy, null);
    }

    private static byte[] copyBodyAndClose(ClientHttpResponse response) throws IOException {
        try {
            return StreamUtils.copyToByteArray(response.getBody());
        } finally {
            response.close();
        }
    }

    private static String getMessage(HttpRequest request, HttpStatusCode statusCode, String statusText, byte[] responseBody) {
        // If the server sent no status text, the standard reason phrase for a known code is used.
        if (!StringUtils.hasLength(statusText) && statusCode instanceof HttpStatus httpStatus) {
            statusText = httpStatus.getReasonPhrase();
        }
        // Builds a message such as "503 Service Unavailable for endpoint: <uri> API error:
        // <body>". The body bytes are decoded with the platform default charset.
        return statusCode.value() +
                " " + statusText +
                " for endpoint: " + request.getURI() +
                " API error: " + new String(responseBody);
    }

    private void publishMetric(HttpRequest request, Duration duration, String responseStatusCode) {
        // Tags go in as key and value pairs, status first and then method, for example
        // status="404", method="GET".
        metricService.publishLatencyTimerWithHistogram(MetricsConstants.Keys.HTTP_REMOTE_REQUEST, duration,
                MetricsConstants.Tags.HTTP_STATUS, responseStatusCode, MetricsConstants.Tags.HTTP_METHOD, request.getMethod().name());
    }
}
