/*
 * Checks a query request before it runs and throws IllegalArgumentException at the first problem.
 * It rejects a null request, hands the domain class to DomainModelValidator, then requires an
 * index name. If the class carries a QueryIndex or QueryIndexes annotation, the name must match
 * one declared index. The hash value must also have as many parts as that index has hash fields.
 * The null check runs first because every later step calls getters on the request.
 */
package com.atlassian.ers.sdk.service.validator;

import com.atlassian.ers.sdk.service.annotations.QueryIndex;
import com.atlassian.ers.sdk.service.annotations.QueryIndexes;
import com.atlassian.ers.sdk.service.models.HashValue;
import com.atlassian.ers.sdk.service.models.QueryRequest;

import java.util.Arrays;

public class QueryRequestValidator {

    private QueryRequestValidator() {
    }

    public static <T> void validate(QueryRequest<T> request) {

        validateEmptyOrNull(request);

        DomainModelValidator.validateDomainModel(request.getDomainClass());

        validateQueryIndex(request);
    }

    private static <T> void validateQueryIndex(QueryRequest<T> request) {
        // An index name is required even when the domain class has no index annotations, and in
        // that case any non-null name passes without further checks.
        if (request.getIndexName() == null) {
            throw new IllegalArgumentException("Index must be specified");
        }

        if (request.getDomainClass().isAnnotationPresent(QueryIndex.class)
            || request.getDomainClass().isAnnotationPresent(QueryIndexes.class)) {
            // If a class carries both annotations, only the single QueryIndex is checked and the
            // QueryIndexes list is ignored.
            if (request.getDomainClass().isAnnotationPresent(QueryIndex.class)) {
                validateSingleQueryIndex(request);
            } else if (request.getDomainClass().isAnnotationPresent(QueryIndexes.class)) {
                validateMultipleQueryIndexes(request);
            }
        }
    }

    private static <T> void validateSingleQueryIndex(QueryRequest<T> request) {
        QueryIndex queryIndex = request.getDomainClass().getAnnotation(QueryIndex.class);
        String indexName = request.getIndexName();

        if (!queryIndex.indexName().equals(indexName)) {
            throwIndexNameNotFoundException(indexName);
        }

        validateHashValue(queryIndex, request.getHashValue());
    }

    private static <T> void validateMultipleQueryIndexes(QueryRequest<T> request) {
        QueryIndexes queryIndexes = request.getDomainClass().getAnnotation(QueryIndexes.class);
        String indexName = request.getIndexName();

        QueryIndex matchedQueryIndex = findMatchingQueryIndex(queryIndexes.value(), indexName);

        if (matchedQueryIndex != null) {
            validateHashValue(matchedQueryIndex, request.getHashValue());
        } else {
            throwIndexNameNotFoundException(indexName);
        }
    }

    /**
     * Returns the first index whose name matches, so duplicate names resolve to the earliest one,
     * and returns null when nothing matches.
     */
    private static QueryIndex findMatchingQueryIndex(QueryIndex[] indexes, String indexName) {
        return Arrays.stream(indexes)
            .filter(index -> index.indexName().equals(indexName))
            .findFirst()
            .orElse(null);
    }

    private static void throwIndexNameNotFoundException(String indexName) {
        throw new IllegalArgumentException("Index name " + indexName + " is not present in the specified query index(es)");
    }

    private static int calculateActualHashLength(HashValue hashValue) {
        // A missing hash value counts as zero parts, so it is accepted only by an index that
        // declares no hash fields.
        if (hashValue == null) {
            return 0;
        }

        return hashValue.getSize();
    }

    private static void validateHashLength(int expectedHashLength, int actualHashLength) {
        if (expectedHashLength != actualHashLength) {
            throw new IllegalArgumentException("The number of hash fields specified in the query index do not match the number of hash properties provided in the query request. Expected: " + expectedHashLength + ", Found: " + actualHashLength);
        }
    }

    private static <T> void validateHashValue(QueryIndex queryIndex, HashValue hashValue) {
        // For example, an index declaring two hash fields with a hash value of size 1 fails with
        // "Expected: 2, Found: 1".
        int expectedHashLength = queryIndex.hashFields().length;
        int actualHashLength = calculateActualHashLength(hashValue);
        validateHashLength(expectedHashLength, actualHashLength);
    }

    private static <T> void validateEmptyOrNull(QueryRequest<T> request) {
        if (request == null) {
            throw new IllegalArgumentException("QueryRequest must not be null");
        }
    }
}
