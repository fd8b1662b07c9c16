/*
 * Turns a tree of Condition objects into the matching tree of swagger FilterExpression objects by
 * recursion. Leaf conditions are handed to PropertyFilterExpressionConverter. Every other node
 * becomes an And or Or expression whose items are its children's converted expressions, kept in
 * child order. convertToFilterExpression and appendToConditionGroup call each other, descending
 * one level of the tree per call.
 */
package com.atlassian.ers.sdk.service.converter;

import com.atlassian.ers.sdk.service.models.Condition;
import com.atlassian.ers.sdk.service.models.LogicalOperator;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.AndFilterExpression;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.FilterExpression;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.OrFilterExpression;

public class ConditionConverter {

    private ConditionConverter() {
        // Private constructor to prevent instantiation
    }


    /**
     * Converts a Condition to a FilterExpression object.
     *
     * @param condition the Condition object to be converted
     * @return the converted FilterExpression object
     */
    public static FilterExpression convertToFilterExpression(Condition condition) {
        // The leaf test is where recursion stops; a non-leaf node with no children yields an And
        // or Or expression with no items.
        if (condition.isLeafCondition()) {
            return PropertyFilterExpressionConverter.convertToPropertyFilter(condition);
        } else {
            return constructLogicalFilterExpression(condition);
        }
    }

    private static FilterExpression constructLogicalFilterExpression(Condition condition) {
        // The group expression is built before any child is visited, so an unsupported operator
        // throws before any child is converted.
        FilterExpression logicalExpression = getFilterExpressionForLogicalOperator(condition.getOperator());
        for (Condition child : condition.getChildren()) {
            appendToConditionGroup(logicalExpression, child);
        }
        return logicalExpression;
    }

    private static void appendToConditionGroup(FilterExpression logicalExpression, Condition child) {
        // The child is converted first, recursing into its own subtree; for example AND(a, OR(b,
        // c)) becomes an And whose items are [a, Or with items [b, c]].
        FilterExpression childExpression = convertToFilterExpression(child);
        // logicalExpression only ever comes from getFilterExpressionForLogicalOperator, so one of
        // these two branches always matches.
        if (logicalExpression instanceof AndFilterExpression) {
            ((AndFilterExpression) logicalExpression).addAndItem(childExpression);
        } else if (logicalExpression instanceof OrFilterExpression) {
            ((OrFilterExpression) logicalExpression).addOrItem(childExpression);
        }
    }

    private static FilterExpression getFilterExpressionForLogicalOperator(LogicalOperator operator) {
        FilterExpression logicalExpression;
        // Only AND and OR are mapped; any other operator, null included, falls through to the
        // exception.
        if (operator == LogicalOperator.AND) {
            logicalExpression = new AndFilterExpression();
        } else if (operator == LogicalOperator.OR) {
            logicalExpression = new OrFilterExpression();
        } else {
            throw new IllegalArgumentException("Unsupported logical operator: " + operator);
        }
        return logicalExpression;
    }
}
