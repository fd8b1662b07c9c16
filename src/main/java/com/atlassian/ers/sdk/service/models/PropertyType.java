package com.atlassian.ers.sdk.service.models;

/**
 * The kinds of node property a field annotated with ErsProperty may hold.
 */
public enum PropertyType {
    BOOL,
    INT,
    LONG,
    FLOAT,
    STRING,
    DATETIME,
    UUID,
    ENUM,
    ARRAY,
    SET,
    MAP,
    ANY
}
