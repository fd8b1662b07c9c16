package com.atlassian.ers.sdk.service.models;

import java.util.List;

/**
 * The entities found by a bulk lookup, and the ids that matched no node.
 */
public class BulkFindByIdsResponse<T> {
    private final List<T> entities;
    private final List<String> notFoundIds;

    public BulkFindByIdsResponse(List<T> entities, List<String> notFoundIds) {
        this.entities = entities;
        this.notFoundIds = notFoundIds;
    }

    public List<T> getEntities() {
        return entities;
    }

    public List<String> getNotFoundIds() {
        return notFoundIds;
    }
}
