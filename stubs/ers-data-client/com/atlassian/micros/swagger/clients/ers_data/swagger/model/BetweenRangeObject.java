// Stand-in for the data service's generated client model: only the members this SDK calls.
package com.atlassian.micros.swagger.clients.ers_data.swagger.model;

public class BetweenRangeObject {
    private Object startInclusive;
    private Object endInclusive;

    public Object getStartInclusive() {
        return startInclusive;
    }

    public void setStartInclusive(Object startInclusive) {
        this.startInclusive = startInclusive;
    }

    public BetweenRangeObject startInclusive(Object startInclusive) {
        setStartInclusive(startInclusive);
        return this;
    }

    public Object getEndInclusive() {
        return endInclusive;
    }

    public void setEndInclusive(Object endInclusive) {
        this.endInclusive = endInclusive;
    }

    public BetweenRangeObject endInclusive(Object endInclusive) {
        setEndInclusive(endInclusive);
        return this;
    }
}
