/*
 * Builds the generated client's query request from an SDK QueryRequest and the domain model class
 * it targets. Type and schema version come from the class's SchemaInfo annotation, and the
 * properties to return come from its ErsProperty fields. Index, order, limit and page key come
 * from the query. Hash value, range comparison and filter are added only when the query has them.
 * Range values go through convert, and filters go through ConditionConverter.
 */
package com.atlassian.ers.sdk.service.converter;

import com.atlassian.ers.sdk.service.annotations.ErsProperty;
import com.atlassian.ers.sdk.service.annotations.SchemaInfo;
import com.atlassian.ers.sdk.service.models.QueryRequest;
import com.atlassian.ers.sdk.service.models.RangeValue;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.BeginsWithRangeComparison;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.BetweenRangeComparison;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.BetweenRangeObject;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.EqualsRangeComparison;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.GreaterThanOrEqualToRangeComparison;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.GreaterThanRangeComparison;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.LessThanOrEqualToRangeComparison;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.LessThanRangeComparison;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.OneOfQueryNodesRequestFilters;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.OneOfQueryNodesRequestRangeValue;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.QueryNodesRequest;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A converter class to convert {@link QueryRequest} to {@link QueryNodesRequest}.
 */
public class QueryRequestConverter {

    private QueryRequestConverter() {
    }

    /**
     * The domain model must carry SchemaInfo, because getAnnotation returns null otherwise and
     * reading schemaType then throws NullPointerException. isDescendingOrder maps to reverse, so a
     * descending query sends reverse true.
     */
    public static <T> QueryNodesRequest convertToQueryNodesRequest(QueryRequest<T> queryRequest,
                                                                   Class<T> domainModel) {
        SchemaInfo schemaInfo = domainModel.getAnnotation(SchemaInfo.class);
        List<String> propertiesToReturn = getPropertiesToReturn(domainModel);
        QueryNodesRequest queryNodesRequest = new QueryNodesRequest()
                                                      .type(schemaInfo.schemaType())
                                                      .schemaVersion(schemaInfo.schemaVersion())
                                                      .index(queryRequest.getIndexName())
                                                      .reverse(queryRequest.isDescendingOrder())
                                                      .limit(queryRequest.getLimit())
                                                      .paginationKey(queryRequest.getNextPageKey())
                                                      .propertiesToReturn(propertiesToReturn);
        // Each optional part is set only when the query carries it; the hash wrapper is unwrapped
        // to its raw value through getHash.
        if (queryRequest.getHashValue() != null) {
            queryNodesRequest.setHashValue(queryRequest.getHashValue().getHash());
        }
        if (queryRequest.getRangeValue() != null) {
            queryNodesRequest.setRangeValue(convert(queryRequest.getRangeValue()));
        }
        if (queryRequest.getFilterCondition() != null) {
            // The cast requires ConditionConverter's result to implement the request's filters
            // interface.
            queryNodesRequest.setFilters((OneOfQueryNodesRequestFilters) ConditionConverter
                                                 .convertToFilterExpression(queryRequest.getFilterCondition())
            );
        }
        return queryNodesRequest;
    }

    /**
     * Collects one name for each ErsProperty field declared directly on the class, using the
     * annotation's name when given and the field name otherwise. A field createdAt annotated with
     * name "created" contributes "created", and an unnamed one on title contributes "title".
     * Unannotated and inherited fields are skipped, and the list follows getDeclaredFields order,
     * which the JDK does not guarantee.
     */
    private static List<String> getPropertiesToReturn(Class domainModel) {
        List<String> propertiesToReturn = new ArrayList<>();
        for (Field field : domainModel.getDeclaredFields()) {
            if (field.isAnnotationPresent(ErsProperty.class)) {
                ErsProperty ersProperty = field.getAnnotation(ErsProperty.class);
                if (!ersProperty.name().isEmpty()) {
                    propertiesToReturn.add(ersProperty.name());
                } else {
                    propertiesToReturn.add(field.getName());
                }
            }
        }
        if (propertiesToReturn.isEmpty()) {
            propertiesToReturn.add(""); // placeholder entry when the model declares no ERS properties
        }
        return propertiesToReturn;
    }

    /**
     * Single-operand operations pass getValues straight to the matching comparison. BETWEEN
     * instead uses getStartValues and getEndValues as inclusive start and end. Any operation
     * without a case throws IllegalArgumentException.
     */
    private static OneOfQueryNodesRequestRangeValue convert(RangeValue rangeValue) {
        switch (rangeValue.getOperation()) {
            case EQUAL_TO:
                return new EqualsRangeComparison().equalTo(rangeValue.getValues());
            case LESS_THAN:
                return new LessThanRangeComparison().lessThan(rangeValue.getValues());
            case GREATER_THAN:
                return new GreaterThanRangeComparison().greaterThan(rangeValue.getValues());
            case LESS_THAN_OR_EQUAL_TO:
                return new LessThanOrEqualToRangeComparison().lessThanOrEqualTo(rangeValue.getValues());
            case GREATER_THAN_OR_EQUAL_TO:
                return new GreaterThanOrEqualToRangeComparison().greaterThanOrEqualTo(rangeValue.getValues());

            case BEGINS_WITH:
                return new BeginsWithRangeComparison().beginsWith(rangeValue.getValues());
            case BETWEEN:
                BetweenRangeObject betweenRangeObject = new BetweenRangeObject()
                        .startInclusive(rangeValue.getStartValues())
                        .endInclusive(rangeValue.getEndValues());
                return new BetweenRangeComparison().between(betweenRangeObject);
            default:
                throw new IllegalArgumentException("Unsupported Range Operation");
        }
    }
}
