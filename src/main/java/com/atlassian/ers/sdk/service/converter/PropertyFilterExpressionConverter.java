/*
 * Maps one SDK Condition onto the generated client's property filter expression for its comparison
 * operator. Each branch creates the matching expression type and sets its property from the
 * condition's attribute. It then copies the operand from the condition's value list.
 * Single-operand operators read only the first value, BETWEEN reads the first two, and EXISTS and
 * NOT_EXISTS read none. Operators without a branch are rejected with IllegalArgumentException.
 */
package com.atlassian.ers.sdk.service.converter;

import com.atlassian.ers.sdk.service.models.Condition;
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
        // empty private constructor
    }

    /**
     * Each branch yields its built expression. The value list must hold as many entries as the
     * operator reads: an empty list for EQUALS, or fewer than two entries for BETWEEN, makes
     * List.get throw IndexOutOfBoundsException. Extra entries are ignored.
     */
    public static FilterExpression convertToPropertyFilter(Condition condition) {
        return switch (condition.getComparisonOperator()) {

            case EQUALS -> {
                EqualsPropertyFilterExpression eq = new EqualsPropertyFilterExpression();
                eq.setProperty(condition.getAttribute());
                // Only the first value counts: a condition on status with values ["open",
                // "closed"] filters for status equal to "open".
                eq.setEqualTo(condition.getValues().get(0));
                yield eq;
            }
            case GREATER_THAN -> {
                GreaterThanPropertyFilterExpression gt = new GreaterThanPropertyFilterExpression();
                gt.setProperty(condition.getAttribute());
                gt.setGreaterThan(condition.getValues().get(0));
                yield gt;
            }
            case LESS_THAN -> {
                LessThanPropertyFilterExpression lt = new LessThanPropertyFilterExpression();
                lt.setProperty(condition.getAttribute());
                lt.setLessThan(condition.getValues().get(0));
                yield lt;
            }
            case GREATER_THAN_OR_EQUALS -> {
                GreaterThanOrEqualToPropertyFilterExpression ge = new GreaterThanOrEqualToPropertyFilterExpression();
                ge.setProperty(condition.getAttribute());
                ge.setGreaterThanOrEqualTo(condition.getValues().get(0));
                yield ge;
            }
            case LESS_THAN_OR_EQUALS -> {
                LessThanOrEqualToPropertyFilterExpression le = new LessThanOrEqualToPropertyFilterExpression();
                le.setProperty(condition.getAttribute());
                le.setLessThanOrEqualTo(condition.getValues().get(0));
                yield le;
            }
            case NOT_EQUALS -> {
                NotEqualsPropertyFilterExpression ne = new NotEqualsPropertyFilterExpression();
                ne.setProperty(condition.getAttribute());
                ne.setNotEqualTo(condition.getValues().get(0));
                yield ne;
            }
            case BEGINS_WITH -> {
                BeginsWithPropertyFilterExpression bw = new BeginsWithPropertyFilterExpression();
                bw.setProperty(condition.getAttribute());
                // The prefix is turned into text with String.valueOf, so a numeric 42 is sent as
                // "42" and a null first value as "null"; the other operators pass the value on as
                // an Object.
                bw.setBeginsWith(String.valueOf(condition.getValues().get(0)));
                yield bw;
            }
            case BETWEEN -> {
                BetweenPropertyFilterExpression bt = new BetweenPropertyFilterExpression();
                bt.setProperty(condition.getAttribute());
                BetweenRangeObject betweenRange = new BetweenRangeObject();
                // Both bounds are inclusive: values [10, 20] match 10, 20 and everything between
                // them.
                betweenRange.setStartInclusive(condition.getValues().get(0));
                betweenRange.setEndInclusive(condition.getValues().get(1));
                bt.setBetween(betweenRange);
                yield bt;
            }
            case EXISTS -> {
                ExistsPropertyFilterExpression ex = new ExistsPropertyFilterExpression();
                ex.setProperty(condition.getAttribute());
                // The flag is a constant true, since presence alone is the test; the condition's
                // values are never read here.
                ex.setExists(true);
                yield ex;
            }
            case NOT_EXISTS -> {
                NotExistsPropertyFilterExpression nex = new NotExistsPropertyFilterExpression();
                nex.setProperty(condition.getAttribute());
                // As with EXISTS, absence is expressed by a constant true flag rather than by a
                // value.
                nex.setNotExists(true);
                yield nex;
            }
            case CONTAINS -> {
                ContainsPropertyFilterExpression c = new ContainsPropertyFilterExpression();
                c.setProperty(condition.getAttribute());
                // CONTAINS and NOT_CONTAINS take only the first value as their operand.
                c.setContains(condition.getValues().get(0));
                yield c;
            }
            case NOT_CONTAINS -> {
                NotContainsPropertyFilterExpression nc = new NotContainsPropertyFilterExpression();
                nc.setProperty(condition.getAttribute());
                nc.setNotContains(condition.getValues().get(0));
                yield nc;
            }
            // Reached for any operator not handled above; the message names the operator.
            default -> throw new IllegalArgumentException("Unsupported operator: " + condition.getComparisonOperator());
        };
    }
}
