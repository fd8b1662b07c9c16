package com.atlassian.ers.sdk.service.models;

/**
 * Joins the children of a group condition.
 */
public enum LogicalOperator {
    AND,
    OR
}
