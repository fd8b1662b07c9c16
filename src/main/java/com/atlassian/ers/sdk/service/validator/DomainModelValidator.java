/*
 * Checks, by reflection, that a domain model class is shaped the way the SDK expects, and throws
 * IllegalArgumentException at the first problem. validateDomainModel runs the checks in a fixed
 * order. The class must carry SchemaInfo. Its system fields are checked first for annotation rules
 * and then for Java type. Each ErsProperty field's type is matched against its declared property
 * type. QueryIndex and QueryIndexes may not both appear. Only fields declared on the class itself
 * are inspected, so inherited fields are not checked.
 */
package com.atlassian.ers.sdk.service.validator;

import com.atlassian.ers.sdk.service.annotations.ErsProperty;
import com.atlassian.ers.sdk.service.annotations.NodeExpireTime;
import com.atlassian.ers.sdk.service.annotations.NodeId;
import com.atlassian.ers.sdk.service.annotations.NodeVersion;
import com.atlassian.ers.sdk.service.annotations.QueryIndex;
import com.atlassian.ers.sdk.service.annotations.QueryIndexes;
import com.atlassian.ers.sdk.service.annotations.SchemaInfo;

import java.lang.reflect.Field;

public class DomainModelValidator<T> {

  /**
   * Each step throws on failure, so a later step runs only once every earlier one has passed; a
   * class without SchemaInfo is reported before any field problem.
   */
  public static <T> void validateDomainModel(Class<T> domainModelClass) {
    validateSchemaInfoPresence(domainModelClass);
    validateSystemFields(domainModelClass);
    validateProperties(domainModelClass);
    validateQueryIndexAnnotation(domainModelClass);
  }

  private static <T> void validateProperties(Class<T> domainModelClass) {
    for (Field field : domainModelClass.getDeclaredFields()) {
      ErsProperty ersProperty = field.getAnnotation(ErsProperty.class);
      if (field.isAnnotationPresent(ErsProperty.class)) {
        // The annotation's declared PropertyType picks the allowed Java types; for example, a
        // property declared INT accepts only an int or Integer field.
        PropertyFieldTypeValidator.validateFieldType(ersProperty.type(), field);
      }
    }
  }

  public static <T> void validateSchemaInfoPresence(Class<T> domainModelClass) {
    if (!domainModelClass.isAnnotationPresent(SchemaInfo.class)) {
      throw new IllegalArgumentException("SchemaInfo annotation is required for domain model class");
    }
  }

  private static <T> void validateSystemFields(Class<T> domainModelClass) {
    SystemFieldAnnotationValidator.validateSystemFieldAnnotations(domainModelClass);
    validateSystemFieldType(domainModelClass);
  }

  private static <T> void validateSystemFieldType(Class<T> domainModelClass) {
    // The checks form an else-if chain, so a field carrying several of these annotations is
    // checked only against the first one present, in the order NodeId, NodeExpireTime,
    // NodeVersion.
    for (Field field : domainModelClass.getDeclaredFields()) {
      if (field.isAnnotationPresent(NodeId.class)) {
        if (!SystemFieldTypeValidator.isValidFieldType(NodeId.class, field.getType())) {
          throw new IllegalArgumentException(
              "Invalid NodeId field type, NodeId must be a string or UUID");
        }
      } else if (field.isAnnotationPresent(NodeExpireTime.class)) {
        if (!SystemFieldTypeValidator.isValidFieldType(NodeExpireTime.class, field.getType())) {
          throw new IllegalArgumentException(
              "Invalid NodeExpireTime field type, NodeExpireTime must be an Instant");
        }
      } else if (field.isAnnotationPresent(NodeVersion.class)) {
        if (!SystemFieldTypeValidator.isValidFieldType(NodeVersion.class, field.getType())) {
          throw new IllegalArgumentException(
              "Invalid NodeVersion field type, NodeVersion must be a Long");
        }
      }
    }
  }

  private static <T> void validateQueryIndexAnnotation(Class<T> domainModelClass) {
    if (domainModelClass.isAnnotationPresent(QueryIndex.class)
        && domainModelClass.isAnnotationPresent(QueryIndexes.class)) {
      throw new IllegalArgumentException(
          "Only one of QueryIndex or QueryIndexes can be specified in the domain model class");
    }
  }
}
