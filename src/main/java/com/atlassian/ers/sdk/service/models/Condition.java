package com.atlassian.ers.sdk.service.models;

import java.util.List;

/**
 * A condition on node properties: either a leaf that compares one attribute with its values, or a
 * group that joins child conditions with a logical operator.
 */
public class Condition {

    public enum ComparisonOperator {
        EQUALS,
        NOT_EQUALS,
        GREATER_THAN,
        LESS_THAN,
        GREATER_THAN_OR_EQUALS,
        LESS_THAN_OR_EQUALS,
        BEGINS_WITH,
        BETWEEN,
        EXISTS,
        NOT_EXISTS,
        CONTAINS,
        NOT_CONTAINS
    }

    private final String attribute;
    private final ComparisonOperator comparisonOperator;
    private final List<Object> values;
    private final LogicalOperator operator;
    private final List<Condition> children;

    private Condition(String attribute, ComparisonOperator comparisonOperator, List<Object> values,
                      LogicalOperator operator, List<Condition> children) {
        this.attribute = attribute;
        this.comparisonOperator = comparisonOperator;
        this.values = values;
        this.operator = operator;
        this.children = children;
    }

    /**
     * A leaf condition. BETWEEN takes the start and end values; EXISTS and NOT_EXISTS take none.
     */
    public static Condition of(String attribute, ComparisonOperator comparisonOperator, Object... values) {
        return new Condition(attribute, comparisonOperator, List.of(values), null, List.of());
    }

    public static Condition and(Condition... children) {
        return new Condition(null, null, List.of(), LogicalOperator.AND, List.of(children));
    }

    public static Condition or(Condition... children) {
        return new Condition(null, null, List.of(), LogicalOperator.OR, List.of(children));
    }

    public boolean isLeafCondition() {
        return operator == null;
    }

    public String getAttribute() {
        return attribute;
    }

    public ComparisonOperator getComparisonOperator() {
        return comparisonOperator;
    }

    public List<Object> getValues() {
        return values;
    }

    public LogicalOperator getOperator() {
        return operator;
    }

    public List<Condition> getChildren() {
        return children;
    }
}
