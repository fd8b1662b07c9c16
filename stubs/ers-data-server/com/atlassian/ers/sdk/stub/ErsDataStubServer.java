/*
 * A stand-in for the remote node data service that the SDK calls, for tests and the example.
 * It keeps nodes in memory and serves the calls the SDK makes: create, get, batch get, patch,
 * delete, index queries, primary data source scans and transactional writes.
 */
package com.atlassian.ers.sdk.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.DoubleNode;
import com.fasterxml.jackson.databind.node.LongNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiFunction;

/**
 * In-memory node store behind a JDK HTTP server. Nodes are kept per context (the partition-id
 * header, else the shard-context-ari header, else ""), then per type and id. One lock guards the
 * store, so every call, a transactional write included, is atomic.
 */
public class ErsDataStubServer {

    /**
     * Serves node calls over HTTP from an in-memory map. handle passes each exchange to dispatch,
     * which picks a route by path and method, builds a JSON body (or an id and type taken from the
     * URL), reads the context header and runs the route under the store lock. Routes use created,
     * updated and found to compute nodes, page to slice results, and holds, inRange and
     * compareTuple to match filters and index keys. Indexes must be defined with defineIndex or
     * loadIndexes before query can use them, and a Failure thrown anywhere becomes the error
     * status.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * Used when a query has no limit; query rejects a limit below 1 with 400.
     */
    private static final int DEFAULT_LIMIT = 100;
    /**
     * Fixed page size for primaryDataSource in this stub, which reads no limit from the request,
     * so a scan of 25 nodes takes three calls (10, 10, 5).
     */
    private static final int PRIMARY_PAGE_SIZE = 10;
    private static final List<String> FILTER_KINDS = List.of("equalTo", "notEqualTo", "greaterThan", "lessThan",
            "greaterThanOrEqualTo", "lessThanOrEqualTo", "beginsWith", "between", "contains", "notContains");
    private static final List<String> WRITE_KINDS = List.of("createNodes", "updateNodes", "deleteNodes", "checkNodes");

    private record Index(List<String> hash, List<String> range) {
    }

    /** An error answer: its status and message. */
    private static final class Failure extends RuntimeException {
        private final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, Map<String, Index>> indexes = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Map<String, ObjectNode>>> store = new HashMap<>();
    private final Map<String, Map<String, BiFunction<String, JsonNode, JsonNode>>> routes = Map.of(
            "/nodes", Map.of("POST", this::create, "PATCH", this::update),
            "/nodes/{id}", Map.of("GET", this::get, "DELETE", this::delete),
            "/nodes/batch", Map.of("POST", this::batch),
            "/nodes/query", Map.of("POST", this::query),
            "/nodes/query/primaryDataSource", Map.of("POST", this::primaryDataSource),
            "/nodes/transactionalWrite", Map.of("POST", this::transactionalWrite));

    public ErsDataStubServer(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress(port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    /** Reads {"type": {"index": {"hash": [...], "range": [...]}}} and defines each index. */
    public ErsDataStubServer loadIndexes(Path indexFile) throws IOException {
        for (Map.Entry<String, JsonNode> type : MAPPER.readTree(indexFile.toFile()).properties()) {
            for (Map.Entry<String, JsonNode> index : type.getValue().properties()) {
                defineIndex(type.getKey(), index.getKey(),
                        texts(index.getValue().get("hash")), texts(index.getValue().get("range")));
            }
        }
        return this;
    }

    public ErsDataStubServer defineIndex(String type, String indexName, List<String> hashProperties,
                                         List<String> rangeProperties) {
        indexes.computeIfAbsent(type, t -> new ConcurrentHashMap<>())
                .put(indexName, new Index(List.copyOf(hashProperties), List.copyOf(rangeProperties)));
        return this;
    }

    public ErsDataStubServer start() {
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://localhost:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Arguments: [port (default 9002)] [index file (default stubs/ers-data-server/indexes.json)]. */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9002;
        Path indexFile = Path.of(args.length > 1 ? args[1] : "stubs/ers-data-server/indexes.json");
        try {
            ErsDataStubServer server = new ErsDataStubServer(port).loadIndexes(indexFile).start();
            System.out.println("Node data stand-in listening on " + server.baseUrl() + " (indexes from " + indexFile + ")");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- HTTP ----

    /** The one answer path: a JSON body with 200, no body with 204, or {"message"} with the error status. */
    private void handle(HttpExchange exchange) throws IOException {
        int status;
        JsonNode answer;
        try {
            answer = dispatch(exchange);
            status = answer == null ? 204 : 200;
        } catch (Failure f) {
            status = f.status;
            answer = MAPPER.createObjectNode().put("message", f.getMessage());
        } catch (IOException | IllegalArgumentException e) {
            status = 400;
            answer = MAPPER.createObjectNode().put("message", "bad request: " + e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            answer = MAPPER.createObjectNode().put("message", String.valueOf(e));
        }
        try {
            if (answer == null) {
                exchange.sendResponseHeaders(status, -1);
            } else {
                byte[] bytes = MAPPER.writeValueAsBytes(answer);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(status, bytes.length);
                exchange.getResponseBody().write(bytes);
            }
        } finally {
            exchange.close();
        }
    }

    private JsonNode dispatch(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        String id = null;
        // A path that is not a listed route but starts with /nodes/ is read as /nodes/{id}, so
        // /nodes/abc means id abc, and /nodes/a/b means id a/b.
        if (!routes.containsKey(path) && path.startsWith("/nodes/")) {
            id = path.substring("/nodes/".length());
            path = "/nodes/{id}";
        }
        Map<String, BiFunction<String, JsonNode, JsonNode>> byMethod = routes.get(path);
        if (byMethod == null) {
            throw new Failure(404, "no such path: " + uri.getPath());
        }
        BiFunction<String, JsonNode, JsonNode> route = byMethod.get(exchange.getRequestMethod());
        if (route == null) {
            throw new Failure(405, exchange.getRequestMethod() + " is not allowed on " + uri.getPath());
        }
        byte[] raw = exchange.getRequestBody().readAllBytes();
        // For /nodes/{id} the request body is ignored and the type comes from the type query
        // parameter; without it the type is JSON null, and nodes then answers 400.
        JsonNode body = id != null ? MAPPER.createObjectNode().put("id", id).put("type", queryParam(uri, "type"))
                : raw.length == 0 ? MAPPER.createObjectNode() : MAPPER.readTree(raw);
        Headers headers = exchange.getRequestHeaders();
        String context = headers.containsKey("partition-id") ? headers.getFirst("partition-id")
                : Objects.requireNonNullElse(headers.getFirst("shard-context-ari"), "");
        // The one lock makes every call atomic and serial; routes must not run without it, since
        // store and its inner maps are a plain HashMap and TreeMap.
        synchronized (store) {
            return route.apply(context, body);
        }
    }

    private static String queryParam(URI uri, String name) {
        String query = uri.getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && kv[0].equals(name)) {
                return URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    // ---- endpoints (called under the store lock) ----

    private JsonNode create(String context, JsonNode request) {
        return put(nodes(context, request), created(nodes(context, request), request));
    }

    private JsonNode update(String context, JsonNode request) {
        return put(nodes(context, request), updated(nodes(context, request), request));
    }

    private JsonNode get(String context, JsonNode request) {
        return found(nodes(context, request), required(request, "id"));
    }

    private JsonNode delete(String context, JsonNode request) {
        String id = required(request, "id");
        found(nodes(context, request), id);
        nodes(context, request).remove(id);
        return null;
    }

    private JsonNode batch(String context, JsonNode request) {
        Map<String, ObjectNode> nodes = nodes(context, request);
        ObjectNode answer = MAPPER.createObjectNode();
        ArrayNode found = answer.putArray("nodes");
        ArrayNode notFound = answer.putArray("notFoundIds");
        for (JsonNode id : items(request.get("ids"))) {
            ObjectNode node = nodes.get(id.asText());
            if (node == null) {
                notFound.add(id.asText());
            } else {
                found.add(node);
            }
        }
        return answer;
    }

    private JsonNode query(String context, JsonNode request) {
        String type = required(request, "type");
        Index index = indexes.getOrDefault(type, Map.of()).get(required(request, "index"));
        if (index == null) {
            throw new Failure(400, "no index " + request.get("index").asText() + " for type " + type);
        }
        List<JsonNode> hashValues = items(request.get("hashValue"));
        Comparator<ObjectNode> byRange = (a, b) -> {
            for (String name : index.range()) {
                int c = compare(property(a.get("properties"), name), property(b.get("properties"), name));
                if (c != 0) {
                    return c;
                }
            }
            return a.get("id").asText().compareTo(b.get("id").asText());
        };
        List<ObjectNode> matches = new ArrayList<>(nodes(context, request).values().stream()
                .filter(n -> Integer.valueOf(0).equals(compareTuple(n.get("properties"), index.hash(), hashValues)))
                .filter(n -> inRange(n.get("properties"), index.range(), request.get("rangeValue")))
                .filter(n -> holds(request.get("filters"), n.get("properties")))
                .sorted(byRange)
                .toList());
        if (request.path("reverse").asBoolean(false)) {
            Collections.reverse(matches);
        }
        int limit = request.hasNonNull("limit") ? request.get("limit").asInt() : DEFAULT_LIMIT;
        if (limit < 1) {
            throw new Failure(400, "limit must be positive");
        }
        return page(matches, request, limit);
    }

    private JsonNode primaryDataSource(String context, JsonNode request) {
        return page(new ArrayList<>(nodes(context, request).values()), request, PRIMARY_PAGE_SIZE);
    }

    /** Checks every operation against the stored nodes first, then writes all of them, or none (409). */
    private JsonNode transactionalWrite(String context, JsonNode request) {
        ObjectNode answer = MAPPER.createObjectNode();
        List<Runnable> writes = new ArrayList<>();
        try {
            for (String kind : WRITE_KINDS) {
                ArrayNode done = answer.putArray(kind);
                for (JsonNode operation : items(request.get(kind))) {
                    Map<String, ObjectNode> nodes = nodes(context, operation);
                    String id = required(operation, "id");
                    ObjectNode stored = nodes.get(id);
                    if (!holds(operation.get("conditions"), stored == null ? null : stored.get("properties"))) {
                        throw new Failure(409, "condition failed on node " + id);
                    }
                    ObjectNode after = kind.equals("createNodes") ? created(nodes, operation)
                            : kind.equals("updateNodes") ? updated(nodes, operation) : found(nodes, id);
                    if (kind.equals("deleteNodes")) {
                        writes.add(() -> nodes.remove(id));
                    } else if (!kind.equals("checkNodes")) {
                        writes.add(() -> put(nodes, after));
                    }
                    // Checks and deletes report the stored version, while creates and updates
                    // report the new one; updating a node at version 3 reports 4.
                    done.addObject().put("id", id).put("version", after.get("version").asLong());
                }
            }
        } catch (Failure f) {
            // Inside a transaction a missing node (404 from found or updated) is reported as 409,
            // so the whole write fails as a conflict; nothing is written, since writes run only
            // after every operation has passed.
            throw f.status == 404 ? new Failure(409, f.getMessage()) : f;
        }
        writes.forEach(Runnable::run);
        return answer;
    }

    // ---- node rules ----

    private Map<String, ObjectNode> nodes(String context, JsonNode request) {
        return store.computeIfAbsent(context, c -> new HashMap<>())
                .computeIfAbsent(required(request, "type"), t -> new TreeMap<>());
    }

    private static ObjectNode put(Map<String, ObjectNode> nodes, ObjectNode node) {
        nodes.put(node.get("id").asText(), node);
        return node;
    }

    private static ObjectNode found(Map<String, ObjectNode> nodes, String id) {
        ObjectNode node = nodes.get(id);
        if (node == null) {
            throw new Failure(404, "no node " + id);
        }
        return node;
    }

    /** The node a create request writes; 409 where the id exists and the policy is not OVERRIDE. */
    private static ObjectNode created(Map<String, ObjectNode> nodes, JsonNode request) {
        String id = required(request, "id");
        ObjectNode old = nodes.get(id);
        if (old != null && !"OVERRIDE".equals(request.path("idConflictPolicy").asText())) {
            throw new Failure(409, "node " + id + " already exists");
        }
        ObjectNode node = MAPPER.createObjectNode().put("id", id).put("type", required(request, "type"));
        copy(request, "schemaVersion", node, "schemaVersion");
        node.put("version", old == null ? 1 : old.get("version").asLong() + 1);
        copy(request, "expireTime", node, "expireTime");
        node.set("properties", request.hasNonNull("properties") ? request.get("properties") : MAPPER.createObjectNode());
        return node;
    }

    /** The node an update request leaves; 404 where there is none, 409 on a stale version. */
    private static ObjectNode updated(Map<String, ObjectNode> nodes, JsonNode request) {
        ObjectNode node = found(nodes, required(request, "id")).deepCopy();
        long version = node.get("version").asLong();
        if (request.hasNonNull("version") && request.get("version").asLong() != version) {
            throw new Failure(409, "version " + request.get("version") + " is not the stored version " + version);
        }
        ObjectNode properties = (ObjectNode) node.get("properties");
        for (Map.Entry<String, JsonNode> change : request.path("properties").properties()) {
            String name = change.getKey();
            JsonNode value = change.getValue().get("value");
            switch (required(change.getValue(), "action")) {
                case "SET" -> properties.set(name, value);
                case "ADD" -> properties.set(name, add(property(properties, name), value));
                case "REMOVE" -> properties.remove(name);
                default -> throw new Failure(400, "unknown action on " + name);
            }
        }
        node.put("version", version + 1);
        copy(request, "expireTime", node, "expireTime");
        copy(request, "newSchemaVersion", node, "schemaVersion");
        return node;
    }

    /** ADD: sums numbers, appends to lists, merges maps; an absent property takes the value (a scalar as a list). */
    private static JsonNode add(JsonNode old, JsonNode value) {
        if (value == null || value.isNull()) {
            throw new Failure(400, "ADD needs a value");
        }
        if (old == null) {
            return value.isNumber() || value.isObject() ? value : MAPPER.createArrayNode().addAll(items(value));
        }
        if (old.isNumber() && value.isNumber()) {
            return old.isIntegralNumber() && value.isIntegralNumber() ? LongNode.valueOf(old.asLong() + value.asLong())
                    : DoubleNode.valueOf(old.asDouble() + value.asDouble());
        }
        if (old.isArray()) {
            return ((ArrayNode) old.deepCopy()).addAll(items(value));
        }
        if (old.isObject() && value.isObject()) {
            return ((ObjectNode) old.deepCopy()).setAll((ObjectNode) value);
        }
        throw new Failure(400, "cannot ADD " + value + " to " + old);
    }

    /** The nodes from the pagination key's offset on, at most size of them, each keeping only propertiesToReturn. */
    private static JsonNode page(List<ObjectNode> nodes, JsonNode request, int size) {
        // A pagination key is the Base64 of a decimal offset into the list ("MjA=" is offset 20).
        // A key that is not Base64 or not a number throws IllegalArgumentException, which handle
        // turns into 400.
        int from = request.hasNonNull("paginationKey")
                ? Integer.parseInt(new String(Base64.getDecoder().decode(request.get("paginationKey").asText()),
                StandardCharsets.UTF_8)) : 0;
        if (from < 0 || from > nodes.size()) {
            throw new Failure(400, "bad pagination key");
        }
        int to = Math.min(nodes.size(), from + size);
        List<String> keep = texts(request.get("propertiesToReturn"));
        ObjectNode answer = MAPPER.createObjectNode();
        ArrayNode page = answer.putArray("nodes");
        for (ObjectNode node : nodes.subList(from, to)) {
            ObjectNode copy = node.deepCopy();
            if (!keep.isEmpty()) {
                ((ObjectNode) copy.get("properties")).retain(keep);
            }
            page.add(copy);
        }
        if (to < nodes.size()) {
            answer.put("nextPaginationKey",
                    Base64.getEncoder().encodeToString(String.valueOf(to).getBytes(StandardCharsets.UTF_8)));
        }
        return answer;
    }

    // ---- conditions: filters, transactional conditions and range values ----

    /** Whether a filter tree holds for the properties (null: a node with none). */
    private static boolean holds(JsonNode filter, JsonNode properties) {
        if (filter == null || filter.isNull()) {
            return true;
        }
        if (filter.hasNonNull("and")) {
            return items(filter.get("and")).stream().allMatch(f -> holds(f, properties));
        }
        if (filter.hasNonNull("or")) {
            return items(filter.get("or")).stream().anyMatch(f -> holds(f, properties));
        }
        JsonNode value = property(properties, required(filter, "property"));
        String kind = FILTER_KINDS.stream().filter(filter::hasNonNull).findFirst()
                .orElse(filter.has("exists") ? "exists" : filter.has("notExists") ? "notExists" : null);
        if (kind == null) {
            throw new Failure(400, "unknown filter " + filter);
        }
        JsonNode operand = filter.get(kind);
        if (value == null) {
            // A missing or JSON-null property meets only the kinds that start with not
            // (notEqualTo, notContains, notExists), so exists fails and notExists holds.
            return kind.startsWith("not");
        }
        return switch (kind) {
            case "exists" -> true;
            case "notExists" -> false;
            case "beginsWith" -> text(value).startsWith(text(operand));
            case "between" -> compare(value, operand.get("startInclusive")) >= 0
                    && compare(value, operand.get("endInclusive")) <= 0;
            case "contains" -> contains(value, operand);
            case "notContains" -> !contains(value, operand);
            default -> compares(kind, compare(value, operand));
        };
    }

    /** Whether the node's range values meet the rangeValue comparison (absent: all do). */
    private static boolean inRange(JsonNode properties, List<String> names, JsonNode rangeValue) {
        Map.Entry<String, JsonNode> comparison = rangeValue == null ? null : rangeValue.properties().stream()
                .filter(e -> !e.getValue().isNull()).findFirst().orElse(null);
        if (comparison == null) {
            return true;
        }
        List<JsonNode> values = items(comparison.getValue());
        switch (comparison.getKey()) {
            case "between" -> {
                Integer low = compareTuple(properties, names, items(comparison.getValue().get("startInclusive")));
                Integer high = compareTuple(properties, names, items(comparison.getValue().get("endInclusive")));
                return low != null && high != null && low >= 0 && high <= 0;
            }
            case "beginsWith" -> {
                int last = values.size() - 1;
                if (last < 0 || last >= names.size()) {
                    return last < 0;
                }
                JsonNode value = property(properties, names.get(last));
                return Integer.valueOf(0).equals(compareTuple(properties, names, values.subList(0, last)))
                        && value != null && text(value).startsWith(text(values.get(last)));
            }
            default -> {
                Integer c = compareTuple(properties, names, values);
                return c != null && compares(comparison.getKey(), c);
            }
        }
    }

    private static boolean compares(String kind, int c) {
        return switch (kind) {
            case "equalTo" -> c == 0;
            case "notEqualTo" -> c != 0;
            case "lessThan" -> c < 0;
            case "greaterThan" -> c > 0;
            case "lessThanOrEqualTo" -> c <= 0;
            case "greaterThanOrEqualTo" -> c >= 0;
            default -> throw new Failure(400, "unknown comparison " + kind);
        };
    }

    /** Compares the node's values of names with the given ones as tuples, over the given items; null where one is missing. */
    private static Integer compareTuple(JsonNode properties, List<String> names, List<JsonNode> given) {
        for (int i = 0; i < given.size() && i < names.size(); i++) {
            JsonNode value = property(properties, names.get(i));
            if (value == null) {
                return null;
            }
            int c = compare(value, given.get(i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /** Numbers as numbers, the rest as text; a missing value sorts first. */
    private static int compare(JsonNode a, JsonNode b) {
        if (a == null || b == null || a.isNull() || b.isNull()) {
            // Null sorts before any value and two nulls are equal: compare(null, 5) is
            // Boolean.compare(false, true), which is negative.
            return Boolean.compare(a != null && !a.isNull(), b != null && !b.isNull());
        }
        if (a.isNumber() && b.isNumber()) {
            return a.decimalValue().compareTo(b.decimalValue());
        }
        return text(a).compareTo(text(b));
    }

    private static boolean contains(JsonNode value, JsonNode item) {
        if (value.isArray()) {
            return items(value).stream().anyMatch(v -> compare(v, item) == 0);
        }
        return value.isTextual() && value.asText().contains(text(item));
    }

    // ---- JSON helpers ----

    /** A property's value, null where it is absent or JSON null. */
    private static JsonNode property(JsonNode properties, String name) {
        JsonNode value = properties == null ? null : properties.get(name);
        return value == null || value.isNull() ? null : value;
    }

    private static String required(JsonNode request, String field) {
        if (!request.hasNonNull(field)) {
            throw new Failure(400, "missing " + field);
        }
        return request.get(field).asText();
    }

    private static void copy(JsonNode from, String field, ObjectNode to, String as) {
        if (from.hasNonNull(field)) {
            to.set(as, from.get(field));
        }
    }

    /** The items of a JSON list, a lone value as a one-item list, absent or null as an empty list. */
    private static List<JsonNode> items(JsonNode node) {
        List<JsonNode> items = new ArrayList<>();
        if (node != null && node.isArray()) {
            node.forEach(items::add);
        } else if (node != null && !node.isNull()) {
            items.add(node);
        }
        return items;
    }

    private static List<String> texts(JsonNode node) {
        return items(node).stream().map(JsonNode::asText).toList();
    }

    private static String text(JsonNode node) {
        return node == null ? "" : node.isValueNode() ? node.asText() : node.toString();
    }
}
