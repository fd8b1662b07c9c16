/*
 * Holds one range comparison in one of two shapes. between fills the start and end lists and
 * leaves the value list null. of fills the value list and leaves both bounds null.
 */
package com.atlassian.ers.sdk.service.models;

import java.util.List;

/**
 * A comparison on an index's range fields. The values are given in the order of the range fields;
 * BETWEEN takes start and end values instead, both inclusive.
 */
public class RangeValue {

    public enum Operation {
        EQUAL_TO,
        LESS_THAN,
        GREATER_THAN,
        LESS_THAN_OR_EQUAL_TO,
        GREATER_THAN_OR_EQUAL_TO,
        BEGINS_WITH,
        BETWEEN
    }

    private final Operation operation;
    private final List<Object> values;
    private final List<Object> startValues;
    private final List<Object> endValues;

    private RangeValue(Operation operation, List<Object> values, List<Object> startValues, List<Object> endValues) {
        this.operation = operation;
        this.values = values;
        this.startValues = startValues;
        this.endValues = endValues;
    }

    public static RangeValue of(Operation operation, Object... values) {
        // List.of copies the varargs into an unmodifiable list and throws NullPointerException on
        // a null element, so no single value can be null.
        return new RangeValue(operation, List.of(values), null, null);
    }

    public static RangeValue between(List<Object> startValues, List<Object> endValues) {
        // Both lists are kept as given, one entry per range field, and each bound is inclusive.
        return new RangeValue(Operation.BETWEEN, null, startValues, endValues);
    }

    public Operation getOperation() {
        return operation;
    }

    public List<Object> getValues() {
        return values;
    }

    public List<Object> getStartValues() {
        return startValues;
    }

    public List<Object> getEndValues() {
        return endValues;
    }
}
