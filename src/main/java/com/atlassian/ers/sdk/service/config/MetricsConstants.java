/*
 * Collects the metric names and tag strings the SDK publishes through MetricService. They sit in
 * nested holder classes with private constructors, as the outer class has, so none can be
 * instantiated. Keys and ConnectionPool hold metric names, and Tags mixes tag keys with the values
 * placed under the OPERATION key.
 */
package com.atlassian.ers.sdk.service.config;

public class MetricsConstants {
    private MetricsConstants() {
    }

    /**
     * Base metric names. MetricService adds ".bucket" and ".histogram" to a base key for latency
     * stats, so HTTP_REMOTE_REQUEST, which ResponseInterceptor uses, also shows up under both
     * suffixed names.
     */
    public static final class Keys {
        public static final String HTTP_REMOTE_REQUEST = "ers.sdk.http.remote.request";
        public static final String SDK_CLIENT_INVOCATION = "ers.sdk.client.invocation";
        public static final String SDK_SERVICE_INVOCATION = "ers.sdk.service.invocation";

        private Keys() {
        }
    }

    public static final class Tags {
        /**
         * HTTP_STATUS and HTTP_METHOD are the tag keys ResponseInterceptor attaches to each
         * attempt's timing. The status value is the numeric code as text, or IO_ERROR when no
         * response arrived.
         */
        public static final String HTTP_STATUS = "status";
        public static final String HTTP_METHOD = "method";
        public static final String POOL = "pool";
        public static final String OPERATION = "operation";

        /**
         * The CLIENT_ values name node-level operations, and none of them equals any SERVICE_
         * value below, so the two sets never share a tag value under the OPERATION key.
         */
        public static final String CLIENT_OPERATION_GET_BY_ID = "getNode";
        public static final String CLIENT_OPERATION_CREATE = "createNode";
        public static final String CLIENT_OPERATION_PATCH = "patchNode";
        public static final String CLIENT_OPERATION_DELETE = "deleteNode";
        public static final String CLIENT_OPERATION_QUERY = "queryNode";
        public static final String CLIENT_OPERATION_BATCH_GET_NODE = "batchGetNode";
        public static final String CLIENT_OPERATION_TRANSACTIONAL_NODE_WRITE = "transactionalNodeWrite";

        public static final String SERVICE_OPERATION_CREATE = "create";
        /**
         * Each WithCtx value is a separate tag value from its plain counterpart, so calls made
         * with and without context info are counted apart.
         */
        public static final String SERVICE_OPERATION_CREATE_WITH_CONTEXT_INFO = "createWithCtx";

        public static final String SERVICE_OPERATION_REPLACE = "replace";
        public static final String SERVICE_OPERATION_REPLACE_WITH_CONTEXT_INFO = "replaceWithCtx";

        public static final String SERVICE_OPERATION_FIND_BY_ID = "findById";
        public static final String SERVICE_OPERATION_FIND_BY_IDS = "findByIds";
        public static final String SERVICE_OPERATION_FIND_BY_IDS_WITH_CONTEXT_INFO = "findByIdsWithCtx";
        public static final String SERVICE_OPERATION_FIND_BY_ID_WITH_CONTEXT_INFO = "findByIdWithCtx";

        public static final String SERVICE_OPERATION_DELETE = "delete";
        public static final String SERVICE_OPERATION_DELETE_WITH_CONTEXT_INFO = "deleteWithCtx";

        public static final String SERVICE_OPERATION_PARTIAL_UPDATE = "partialUpdate";
        public static final String SERVICE_OPERATION_PARTIAL_UPDATE_WITH_CONTEXT_INFO = "partialUpdateWithCtx";

        public static final String SERVICE_OPERATION_QUERY = "query";
        public static final String SERVICE_OPERATION_QUERY_WITH_CONTEXT_INFO = "queryWithCtx";

        public static final String SERVICE_OPERATION_TRANSACTIONAL_WRITE = "transactionalWrite";
        public static final String SERVICE_OPERATION_TRANSACTIONAL_WRITE_WITH_CONTEXT_INFO = "transactionalWriteWithCtx";
        private Tags() {
        }
    }

    public static final class ConnectionPool {
        /**
         * Names for connection-pool totals: maximum, leased, available and pending connections.
         */
        public static final String CONNECTION_POOL_MAX = "ers.sdk.connection.pool.total.max";
        public static final String CONNECTION_POOL_LEASED = "ers.sdk.connection.pool.total.leased";
        public static final String CONNECTION_POOL_AVAILABLE = "ers.sdk.connection.pool.total.available";
        public static final String CONNECTION_POOL_PENDING = "ers.sdk.connection.pool.total.pending";

        private ConnectionPool() {
        }
    }
}
