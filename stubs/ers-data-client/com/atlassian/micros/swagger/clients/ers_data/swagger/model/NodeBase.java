// Stand-in for the data service's generated client model: only the members this SDK calls.
package com.atlassian.micros.swagger.clients.ers_data.swagger.model;

import java.time.OffsetDateTime;
import java.util.Map;

public abstract class NodeBase<V> extends NodeKey {
    private String schemaVersion;
    private Long version;
    private OffsetDateTime expireTime;
    private Map<String, V> properties;

    public String getSchemaVersion() {
        return schemaVersion;
    }

    public void setSchemaVersion(String schemaVersion) {
        this.schemaVersion = schemaVersion;
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    public OffsetDateTime getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(OffsetDateTime expireTime) {
        this.expireTime = expireTime;
    }

    public Map<String, V> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, V> properties) {
        this.properties = properties;
    }
}
