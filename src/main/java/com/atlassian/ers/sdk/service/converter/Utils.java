package com.atlassian.ers.sdk.service.converter;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.Instant;
import java.time.format.DateTimeFormatter;

public class Utils {

    private Utils() {
    }

    /**
     * True when the node is null or holds no value, or only JSON null, under the key.
     */
    public static boolean isMissingJsonNode(JsonNode jsonNode, String key) {
        return jsonNode == null || !jsonNode.hasNonNull(key);
    }

    /**
     * Formats the instant in UTC, for example 2024-05-01T10:15:30Z.
     */
    public static String formatInstantToRFC3339(Instant instant) {
        return DateTimeFormatter.ISO_INSTANT.format(instant);
    }
}
