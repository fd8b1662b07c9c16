/*
 * Maps one leaf Condition to the property filter expression that matches its comparison operator.
 * The condition's attribute is copied into the expression's property, and operands are read by
 * position from getValues(). BETWEEN reads two values, EXISTS and NOT_EXISTS read none, and every
 * other operator reads only the first. ConditionConverter calls this for leaf nodes only.
 */
package com.atlassian.ers.sdk.service.models;

import com.atlassian.micros.swagger.clients.ers_data.swagger.model.BeginsWithPropertyFilterExpression;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.BetweenPropertyFilterExpression;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.BetweenRangeObject;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.ContainsPropertyFilterExpression;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.EqualsPropertyFilterExpression;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.ExistsPropertyFilterExpression;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.FilterExpression;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.GreaterThanOrEqualToPropertyFilterExpression;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.GreaterThanPropertyFilterExpression;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.LessThanOrEqualToPropertyFilterExpression;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.LessThanPropertyFilterExpression;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.NotContainsPropertyFilterExpression;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.NotEqualsPropertyFilterExpression;
import com.atlassian.micros.swagger.clients.ers_data.swagger.model.NotExistsPropertyFilterExpression;

public class PropertyFilterExpressionConverter {

    private PropertyFilterExpressionConverter() {
        // Private constructor to prevent instantiation
    }

    public static FilterExpression convertToPropertyFilter(Condition condition) {
        // A switch on an enum with a null operator throws NullPointerException before any case
        // runs.
        switch (condition.getComparisonOperator()) {
            case EQUALS:
                EqualsPropertyFilterExpression eq = new EqualsPropertyFilterExpression();
                eq.setProperty(condition.getAttribute());
                // Only the first value is used and it is passed on unchanged; any further values
                // in the list are ignored, and the same holds for the other single-operand cases
                // below.
                eq.setEqualTo(condition.getValues().get(0));
                return eq;
            case GREATER_THAN:
                GreaterThanPropertyFilterExpression gt = new GreaterThanPropertyFilterExpression();
                gt.setProperty(condition.getAttribute());
                gt.setGreaterThan(condition.getValues().get(0));
                return gt;
            case LESS_THAN:
                LessThanPropertyFilterExpression lt = new LessThanPropertyFilterExpression();
                lt.setProperty(condition.getAttribute());
                lt.setLessThan(condition.getValues().get(0));
                return lt;
            case GREATER_THAN_OR_EQUALS:
                GreaterThanOrEqualToPropertyFilterExpression ge = new GreaterThanOrEqualToPropertyFilterExpression();
                ge.setProperty(condition.getAttribute());
                ge.setGreaterThanOrEqualTo(condition.getValues().get(0));
                return ge;
            case LESS_THAN_OR_EQUALS:
                LessThanOrEqualToPropertyFilterExpression le = new LessThanOrEqualToPropertyFilterExpression();
                le.setProperty(condition.getAttribute());
                le.setLessThanOrEqualTo(condition.getValues().get(0));
                return le;
            case NOT_EQUALS:
                NotEqualsPropertyFilterExpression ne = new NotEqualsPropertyFilterExpression();
                ne.setProperty(condition.getAttribute());
                ne.setNotEqualTo(condition.getValues().get(0));
                return ne;
            case BEGINS_WITH:
                BeginsWithPropertyFilterExpression bw = new BeginsWithPropertyFilterExpression();
                bw.setProperty(condition.getAttribute());
                // String.valueOf turns the first value into text, so a number 42 becomes "42" and
                // a null value becomes the text "null".
                bw.setBeginsWith(String.valueOf(condition.getValues().get(0)));
                return bw;
            case BETWEEN:
                BetweenPropertyFilterExpression bt = new BetweenPropertyFilterExpression();
                bt.setProperty(condition.getAttribute());
                BetweenRangeObject betweenRange = new BetweenRangeObject();
                // The first value is the inclusive start and the second the inclusive end; for
                // example values [10, 20] match 10 through 20 with both ends included. A list with
                // only one value fails at the second get, and the two bounds are not checked for
                // order.
                betweenRange.setStartInclusive(condition.getValues().get(0));
                betweenRange.setEndInclusive(condition.getValues().get(1));
                bt.setBetween(betweenRange);
                return bt;
            case EXISTS:
                // No value is read here, so whatever is in the condition's values list has no
                // effect; NOT_EXISTS behaves the same way.
                ExistsPropertyFilterExpression ex = new ExistsPropertyFilterExpression();
                ex.setProperty(condition.getAttribute());
                return ex;
            case NOT_EXISTS:
                NotExistsPropertyFilterExpression nex = new NotExistsPropertyFilterExpression();
                nex.setProperty(condition.getAttribute());
                return nex;
            case CONTAINS:
                ContainsPropertyFilterExpression c = new ContainsPropertyFilterExpression();
                c.setProperty(condition.getAttribute());
                // As with BEGINS_WITH, the operand is turned into text with String.valueOf, and
                // NOT_CONTAINS below does the same.
                c.setContains(String.valueOf(condition.getValues().get(0)));
                return c;
            case NOT_CONTAINS:
                NotContainsPropertyFilterExpression nc = new NotContainsPropertyFilterExpression();
                nc.setProperty(condition.getAttribute());
                nc.setNotContains(String.valueOf(condition.getValues().get(0)));
                return nc;
            default:
                // This is reached by any comparison operator constant not listed above, so a newly
                // added operator must get its own case here.
                throw new IllegalArgumentException("Unsupported operator: " + condition.getComparisonOperator());
        }
    }
}
