/*
 * Checks that a domain model field's Java type fits the PropertyType declared in its ErsProperty
 * annotation. validateFieldType splits property types into two groups. Simple types are matched
 * exactly against a fixed set of allowed classes. ENUM, MAP, ARRAY, SET and ANY go to per-type
 * checks that look at the field's declared class and, where needed, its generic type arguments.
 * Every failure throws IllegalArgumentException naming the field.
 */
package com.atlassian.ers.sdk.service.validator;

import com.atlassian.ers.sdk.service.models.PropertyType;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.time.Instant;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PropertyFieldTypeValidator {

  /**
   * Filled once in the static block and only read afterwards. A PropertyType that is neither here
   * nor in COMPLEX_PROPERTY_TYPES has no entry, so validateFieldType rejects it.
   */
  private static final Map<PropertyType, Set<Class<?>>> VALID_TYPE_MAPPINGS = new HashMap<>();
  private static final EnumSet<PropertyType> COMPLEX_PROPERTY_TYPES;

  static {
    VALID_TYPE_MAPPINGS.put(PropertyType.BOOL, Set.of(boolean.class, Boolean.class));
    VALID_TYPE_MAPPINGS.put(PropertyType.INT, Set.of(int.class, Integer.class));
    VALID_TYPE_MAPPINGS.put(PropertyType.STRING, Set.of(String.class));
    VALID_TYPE_MAPPINGS.put(PropertyType.DATETIME, Set.of(Instant.class));
    VALID_TYPE_MAPPINGS.put(PropertyType.LONG, Set.of(long.class, Long.class));
    VALID_TYPE_MAPPINGS.put(PropertyType.FLOAT, Set.of(float.class, Float.class));
    VALID_TYPE_MAPPINGS.put(PropertyType.UUID, Set.of(UUID.class));

    COMPLEX_PROPERTY_TYPES =
        EnumSet.of(
            PropertyType.ENUM,
            PropertyType.MAP,
            PropertyType.ARRAY,
            PropertyType.SET,
            PropertyType.ANY);
  }

  public static void validateFieldType(PropertyType ersPropertyType, Field domainField) {
    if (!COMPLEX_PROPERTY_TYPES.contains(ersPropertyType)) {
      Set<Class<?>> validTypes = VALID_TYPE_MAPPINGS.get(ersPropertyType);
      // Matching uses Set.contains on the exact field class, so subclasses and interfaces do not
      // count: a property declared LONG needs a long or Long field, and a STRING property on a
      // CharSequence field fails.
      if (validTypes == null || !validTypes.contains(domainField.getType())) {
        throw new IllegalArgumentException(
            "Unsupported type specified for field: " + domainField.getName());
      }
    } else validateComplexType(ersPropertyType, domainField);
  }

  private static void validateComplexType(PropertyType propertyType, Field field) {
    if (propertyType == PropertyType.ENUM) {
      validateEnumFieldType(field);
    } else if (propertyType == PropertyType.ARRAY) {
      validateListFieldType(field);
    } else if (propertyType == PropertyType.SET) {
      validateSetFieldType(field);
    } else if (propertyType == PropertyType.MAP) {
      validateMapFieldType(field);
    } else if (propertyType == PropertyType.ANY) {
      validateAnyFieldType(field);
    } else {
      throw new IllegalArgumentException("Unknown property type: " + propertyType);
    }
  }

  private static void validateEnumFieldType(Field field) {
    if (!field.getType().isEnum()) {
      throwInvalidFieldTypeException(field, "Field must be an Enum");
    }
  }

  private static void validateSetFieldType(Field field) {
    if (!Set.class.isAssignableFrom(field.getType())) {
      throwInvalidFieldTypeException(field, "Field must be a Set");
    }

    Type genericType = field.getGenericType();
    ensureGenericTypeIsProvided(field, genericType);

    // throwInvalidFieldTypeException always throws, so this cast is reached only after the field
    // has been confirmed as a Set with type arguments.
    validateSetElement(field, (ParameterizedType) genericType);
  }

  private static void ensureGenericTypeIsProvided(Field field, Type genericType) {
    if (!(genericType instanceof ParameterizedType)) {
      throwInvalidFieldTypeException(
          field, "Generic type must be provided for Array, Set and Map property type");
    }
  }

  private static void validateSetElement(Field field, ParameterizedType paramType) {
    // Set<List<String>> is rejected as generic and Set<Double> as not simple. An element type that
    // is neither a class nor parameterized, such as a wildcard, passes both checks.
    Type elementType = paramType.getActualTypeArguments()[0];
    ensureElementTypeIsNotGeneric(field, elementType);
    if (elementType instanceof Class<?> elementClass && !isSimpleType(elementClass)) {
      throwInvalidFieldTypeException(
          field, "A Set can only contain simple types (String, Long, Integer, Float)");
    }
  }

  private static void ensureElementTypeIsNotGeneric(Field field, Type elementType) {
    if (elementType instanceof ParameterizedType) {
      throwInvalidFieldTypeException(
          field, "Generic types are not supported as element type of Array, Set and Map");
    }
  }

  private static boolean isSimpleType(Class<?> elementClass) {
    // Classes are compared by identity, so Boolean, Double and Short elements are not simple.
    return elementClass == String.class
        || elementClass == Long.class
        || elementClass == Integer.class
        || elementClass == Float.class;
  }

  private static void validateListFieldType(Field field) {
    if (!List.class.isAssignableFrom(field.getType())) {
      throwInvalidFieldTypeException(field, "Field must be a List or its subclass");
    }

    Type genericType = field.getGenericType();
    ensureGenericTypeIsProvided(field, genericType);

    ParameterizedType parameterizedType = (ParameterizedType) genericType;
    Type[] fieldArgTypes = parameterizedType.getActualTypeArguments();
    Type elementType = fieldArgTypes[0];
    ensureElementTypeIsNotGeneric(field, elementType);
    // List<List<String>> is already rejected as generic, so this catches raw collection elements
    // such as List<List> or List<Map>, whose type argument is a plain class.
    if (elementType instanceof Class<?> elementTypeClass) {
      if (Collection.class.isAssignableFrom(elementTypeClass)
          || Map.class.isAssignableFrom(elementTypeClass)) {
        throwInvalidFieldTypeException(
            field, "Collection or Map is not supported as element type of List");
      }
    }
  }

  private static void validateMapFieldType(Field field) {
    boolean isMapType = Map.class.isAssignableFrom(field.getType());
    // A field that is not a Map is rejected only when it is a Collection, so a plain object field
    // declared as MAP passes without further checks.
    if (isMapType) {
      Type genericType = field.getGenericType();
      ensureGenericTypeIsProvided(field, genericType);

      validateKeyAndValueTypeOfMap(field);

    } else {
      boolean isCollectionType = Collection.class.isAssignableFrom(field.getType());
      if (isCollectionType) {
        throwInvalidFieldTypeException(field, "Collections are not supported for Map property type");
      }
    }
  }

  private static void validateKeyAndValueTypeOfMap(Field field) {
    Type genericType = field.getGenericType();
    ParameterizedType paramType = (ParameterizedType) genericType;
    Type[] actualTypeArguments = paramType.getActualTypeArguments();
    Type keyType = actualTypeArguments[0];
    Type valueType = actualTypeArguments[1];
    Class<?> keyClass = (Class<?>) keyType;

    // Keys must be exactly String, so Map<Object, String> fails. A value type like Map<String,
    // List<Long>> fails as generic, while Map<String, Object> passes.
    boolean isKeyTypeValid = keyClass.equals(String.class);
    if (!isKeyTypeValid) {
      throwInvalidFieldTypeException(field, "Map key must be a String");
    }

    boolean isValueTypeGeneric = valueType instanceof ParameterizedType;
    if (isValueTypeGeneric) {
      throwInvalidFieldTypeException(field, "Map value cannot be a generic type");
    }
  }

  private static void validateAnyFieldType(Field field) {
    // ANY accepts every field type
  }

  private static void throwInvalidFieldTypeException(Field field, String message) {
    throw new IllegalArgumentException(
        "Invalid field type specified for property " + field.getName() + ": " + message);
  }
}
