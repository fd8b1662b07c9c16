/*
 * Checks the field type validator directly, one annotated field at a time. Each field in Fields
 * either breaks or meets one rule tying a PropertyType to the Java field type, and validate hands
 * the validator the annotation's declared type together with the field.
 */
package com.atlassian.ers.sdk.service.validator;

import com.atlassian.ers.sdk.service.annotations.ErsProperty;
import com.atlassian.ers.sdk.service.models.PropertyType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.atlassian.ers.sdk.service.validator.ValidatorAssertions.assertRejected;

class PropertyFieldTypeValidatorTest {

    /**
     * Raw List and ArrayList fields are among the cases, which is why raw-type warnings are
     * suppressed.
     */
    @SuppressWarnings("rawtypes")
    static class Fields {
        @ErsProperty(type = PropertyType.ENUM) String notEnum;
        @ErsProperty(type = PropertyType.ARRAY) Set<String> setAsArray;
        @ErsProperty(type = PropertyType.ARRAY) List rawList;
        @ErsProperty(type = PropertyType.ARRAY) List<List<String>> nestedList;
        @ErsProperty(type = PropertyType.ARRAY) List<ArrayList> rawNestedList;
        @ErsProperty(type = PropertyType.SET) List<String> listAsSet;
        @ErsProperty(type = PropertyType.SET) Set<Double> doubleSet;
        @ErsProperty(type = PropertyType.MAP) List<String> listAsMap;
        @ErsProperty(type = PropertyType.MAP) Map<Integer, String> intKeys;
        @ErsProperty(type = PropertyType.MAP) Map<String, List<String>> genericValues;
        @ErsProperty(type = PropertyType.ARRAY) ArrayList<Integer> arrayList;
        @ErsProperty(type = PropertyType.MAP) Map<String, List> rawListValues;
    }

    /**
     * Reads the PropertyType from the field's own ErsProperty, so the annotation and the field
     * type are always checked as a pair.
     */
    private static void validate(String fieldName) throws NoSuchFieldException {
        Field field = Fields.class.getDeclaredField(fieldName);
        PropertyFieldTypeValidator.validateFieldType(field.getAnnotation(ErsProperty.class).type(), field);
    }

    /**
     * The CSV rows use | as delimiter, and CsvSource trims the padding around each value before
     * the method receives it.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
            "notEnum       | Field must be an Enum",
            "setAsArray    | Field must be a List or its subclass",
            "rawList       | Generic type must be provided for Array, Set and Map property type",
            "nestedList    | Generic types are not supported as element type of Array, Set and Map",
            "rawNestedList | Collection or Map is not supported as element type of List",
            "listAsSet     | Field must be a Set",
            "doubleSet     | A Set can only contain simple types",
            "listAsMap     | Collections are not supported for Map property type",
            "intKeys       | Map key must be a String",
            "genericValues | Map value cannot be a generic type"})
    void rejectsAFieldThatDoesNotFitItsType(String fieldName, String expected) {
        assertRejected(expected, () -> validate(fieldName));
    }

    /**
     * These cases are the counterparts of rejected ones. ArrayList passes as a List subclass,
     * unlike a Set for ARRAY, and a raw List map value passes where List<String> was refused as a
     * generic value.
     */
    @Test
    void acceptsAListSubtypeAndARawMapValue() throws Exception {
        validate("arrayList");
        validate("rawListValues");
    }
}
