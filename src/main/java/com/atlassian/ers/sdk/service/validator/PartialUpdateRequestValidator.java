/*
 * Validates a partial update before use. The target class must carry SchemaInfo, the id must be
 * non-null, and every entry of the SET and ADD maps must name an ErsProperty field of that class
 * and hold a value that field can take. Each key is resolved to a field, and the value's runtime
 * class is compared with the field type. For collection and map fields, each element, key and
 * value is also compared with the field's type arguments. ADD entries must also target a List, Map
 * or Set field or carry a Number. Any failure throws IllegalArgumentException.
 */
package com.atlassian.ers.sdk.service.validator;

import com.atlassian.ers.sdk.service.annotations.ErsProperty;
import com.atlassian.ers.sdk.service.annotations.SchemaInfo;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PartialUpdateRequestValidator {

  private PartialUpdateRequestValidator() {}

  public static <T> void validatePartialUpdateRequest(
      Object id,
      Class<T> domainModelClass,
      Map<String, Object> propertiesToSet,
      Map<String, Object> propertiesToAdd) {
    // The id and SchemaInfo checks run first, so neither map is inspected for a request without an
    // id. Both maps must be non-null, as each is iterated directly; empty maps pass.
    validateRequiredSystemProperties(id, domainModelClass);
    validatePropertyTypeForSetOperation(propertiesToSet, domainModelClass);
    validatePropertyTypeForAddOperation(propertiesToAdd, domainModelClass);
  }

  private static <T> void validateRequiredSystemProperties(Object id, Class<T> domainModelClass) {
    if (!domainModelClass.isAnnotationPresent(SchemaInfo.class)) {
      throw new IllegalArgumentException("SchemaInfo annotation is required for domain model class");
    }
    if (id == null) {
      throw new IllegalArgumentException("ID must be set before building");
    }
  }

  private static <T> void validatePropertyTypeForSetOperation(
      Map<String, Object> properties, Class<T> domainModelClass) {

    // Entries are checked in the map's iteration order and the first bad entry throws, so when
    // several entries are bad, which error is reported depends on that order.
    properties.forEach(
        (ersPropertyName, value) -> {
          validateNonNullValue(ersPropertyName, value);
          Field field = extractFieldForErsPropertyName(domainModelClass, ersPropertyName);
          field.setAccessible(true);
          validateAssignableToFieldType(ersPropertyName, value, field);
        });
  }

  private static void validateAssignableToFieldType(
      String ersPropertyName, Object value, Field field) {
    Class<?> fieldType = field.getType();
    Class<?> valueType = value.getClass();

    // A primitive field is matched through its wrapper class, because map values are always
    // objects: an Integer value fits an int field, but a Long value does not, as no widening is
    // applied.
    if (fieldType.isPrimitive()) {
      Class<?> wrapperClass = getWrapperClass(fieldType);
      if (wrapperClass.isAssignableFrom(valueType)) {
        return;
      } else {
        throwTypeMismatchException(ersPropertyName, fieldType, valueType);
      }
    }

    if (!fieldType.isAssignableFrom(valueType)) {
      throwTypeMismatchException(ersPropertyName, fieldType, valueType);
    }

    // Element checks run only after the value's own class fits the field; for example, a
    // List<String> field given List.of("a", 1) passes the check above and then fails here on the
    // Integer element.
    if (Collection.class.isAssignableFrom(fieldType) || Map.class.isAssignableFrom(fieldType)) {
      checkGenericTypes(ersPropertyName, value, field);
    }
  }

  private static Class<?> getWrapperClass(Class<?> primitiveType) {
    if (primitiveType == int.class) {
      return Integer.class;
    } else if (primitiveType == double.class) {
      return Double.class;
    } else if (primitiveType == boolean.class) {
      return Boolean.class;
    } else if (primitiveType == long.class) {
      return Long.class;
    } else if (primitiveType == float.class) {
      return Float.class;
    } else if (primitiveType == char.class) {
      return Character.class;
    } else if (primitiveType == byte.class) {
      return Byte.class;
    } else if (primitiveType == short.class) {
      return Short.class;
    } else {
      throw new IllegalArgumentException("Not a supported primitive type: " + primitiveType);
    }
  }

  private static <T> void validatePropertyTypeForAddOperation(
      Map<String, Object> properties, Class<T> domainModelClass) {
    properties.forEach(
        (ersPropertyName, value) -> {
          validateNonNullValue(ersPropertyName, value);
          Field field = extractFieldForErsPropertyName(domainModelClass, ersPropertyName);
          field.setAccessible(true);

          // The ADD-type check runs before the assignability check, so a String field given a
          // String value fails with the ADD message rather than a type mismatch. An int field
          // given 5 passes both, since Integer is a Number and fits int through its wrapper.
          validateAllowedTypeForAddOperation(ersPropertyName, value, field);
          validateAssignableToFieldType(ersPropertyName, value, field);
        });
  }

  private static void validateAllowedTypeForAddOperation(
      String ersPropertyName, Object value, Field field) {
    // For numbers the value's type decides, and for collections the field's type decides. A Number
    // value therefore passes here even for a non-numeric field, leaving that mismatch to the
    // assignability check.
    if (!isAllowedCollectionOrMapType(field) && !(value instanceof Number)) {
      throw new IllegalArgumentException(
          "ADD operation is not supported for property: "
              + ersPropertyName
              + ". Only List, Map, Set and Number types are supported for ADD operation.");
    }
  }

  private static void validateNonNullValue(String ersPropertyName, Object value) {
    // A null value is rejected for both SET and ADD, which also lets the later checks call
    // getClass on the value.
    if (value == null) {
      throw new IllegalArgumentException(
          "ADD or SET value for property: "
              + ersPropertyName
              + " cannot be null. Use REMOVE operation instead.");
    }
  }

  private static <T> Field extractFieldForErsPropertyName(
      Class<T> domainModelClass, String ersPropertyName) {
    // Only fields declared on the class itself are searched, in reflection order, and the first
    // field whose resolved name equals the key wins; for example, a field total annotated with
    // name count is found by the key count and not by total.
    for (Field field : domainModelClass.getDeclaredFields()) {
      if (field.isAnnotationPresent(ErsProperty.class)) {
        ErsProperty ersProperty = field.getAnnotation(ErsProperty.class);
        String extractedPropertyName = extractErsPropertyName(field, ersProperty);
        if (ersPropertyName.equals(extractedPropertyName)) {
          return field;
        }
      }
    }
    throw new IllegalArgumentException(
        "No such ERS property field: "
            + ersPropertyName
            + " in class "
            + domainModelClass.getSimpleName());
  }

  private static String extractErsPropertyName(
      Field field, ErsProperty ersPropertyAnnotation) {
    String propertyName;
    if (!ersPropertyAnnotation.name().isEmpty()) {
      propertyName = ersPropertyAnnotation.name();
    } else {
      propertyName = field.getName();
    }
    return propertyName;
  }

  private static boolean isAllowedCollectionOrMapType(Field field) {
    Class<?> type = field.getType();
    // The test is on the field's declared type, so a field declared as Collection or Iterable is
    // not accepted, while ArrayList or HashMap fields are.
    return List.class.isAssignableFrom(type)
        || Map.class.isAssignableFrom(type)
        || Set.class.isAssignableFrom(type);
  }

  private static void checkGenericTypes(String propertyName, Object value, Field field) {
    Type genericFieldType = field.getGenericType();
    if (genericFieldType instanceof ParameterizedType parameterizedType) {
      Type[] fieldArgTypes = parameterizedType.getActualTypeArguments();
      if (value instanceof Collection) {
        checkGenericCollectionTypes(propertyName, value, fieldArgTypes);
      } else if (value instanceof Map) {
        checkGenericMapTypes(propertyName, value, fieldArgTypes);
      }
    }
  }

  private static void checkGenericCollectionTypes(
      String propertyName, Object value, Type[] fieldArgTypes) {
    // Each element is compared with the raw class of the first type argument using
    // isAssignableFrom, so subclasses pass; for a Set<Number> field, the set {1, 2L} passes
    // because Integer and Long are both Numbers.
    if (fieldArgTypes.length > 0) {
      // A generic type argument, such as the List in List<List<String>>, is checked by its raw
      // class.
      Class<?> expectedType = rawClass(fieldArgTypes[0]);
      for (Object obj : (Collection<?>) value) {
        if (!expectedType.isAssignableFrom(obj.getClass())) {
          throw new IllegalArgumentException(
              "Type mismatch in collection for property: "
                  + propertyName
                  + ". Expected elements of type: "
                  + expectedType.getSimpleName()
                  + ", Found: "
                  + obj.getClass().getSimpleName());
        }
      }
    }
  }

  private static void checkGenericMapTypes(String propertyName, Object value, Type[] fieldArgTypes) {
    // Each key and value is checked against the first and second type arguments; for a Map<String,
    // Long> field, an entry "a" to 5 fails because 5 is boxed as an Integer, not a Long.
    if (fieldArgTypes.length == 2) {
      Class<?> keyType = rawClass(fieldArgTypes[0]);
      Class<?> valueType = rawClass(fieldArgTypes[1]);
      Map<?, ?> map = (Map<?, ?>) value;
      map.forEach(
          (k, v) -> {
            if (!keyType.isAssignableFrom(k.getClass())
                || !valueType.isAssignableFrom(v.getClass())) {
              throw new IllegalArgumentException(
                  "Type mismatch in map for property: "
                      + propertyName
                      + ". Expected keys of type: "
                      + keyType.getSimpleName()
                      + " and values of type: "
                      + valueType.getSimpleName()
                      + ", Found keys of type: "
                      + k.getClass().getSimpleName()
                      + " and values of type: "
                      + v.getClass().getSimpleName());
            }
          });
    }
  }

  private static Class<?> rawClass(Type type) {
    // For Map<String, List<Long>>, only List is compared, so a value of List.of("x") passes.
    return type instanceof ParameterizedType parameterizedType
        ? (Class<?>) parameterizedType.getRawType()
        : (Class<?>) type;
  }

  private static void throwTypeMismatchException(
      String propertyName, Class<?> expectedType, Class<?> foundType) {
    throw new IllegalArgumentException(
        "Type mismatch for property: "
            + propertyName
            + ". Expected: "
            + expectedType.getSimpleName()
            + ", Found: "
            + foundType.getSimpleName());
  }
}
