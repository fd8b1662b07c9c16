package com.atlassian.ers.sdk.service.models;

import java.util.List;

/**
 * The values of an index's hash fields, in the order the index declares them.
 */
public class HashValue {
    private final List<Object> values;

    private HashValue(List<Object> values) {
        this.values = values;
    }

    public static HashValue of(Object... values) {
        return new HashValue(List.of(values));
    }

    /**
     * A single hash field is sent as its value, several as the list of values.
     */
    public Object getHash() {
        return values.size() == 1 ? values.get(0) : values;
    }

    public int getSize() {
        return values.size();
    }
}
