/*
 * Checks the system-field annotations on a domain model class and throws IllegalArgumentException
 * on the first violation. Exactly one field must carry NodeId, while NodeVersion and
 * NodeExpireTime may each appear at most once. The required NodeId check runs before the optional
 * ones. A class without NodeId therefore fails before its other annotations are counted.
 */
package com.atlassian.ers.sdk.service.validator;

import com.atlassian.ers.sdk.service.annotations.NodeExpireTime;
import com.atlassian.ers.sdk.service.annotations.NodeId;
import com.atlassian.ers.sdk.service.annotations.NodeVersion;

import java.lang.annotation.Annotation;
import java.util.Arrays;

/**
 * Validator for system field annotations in a domain model object
 */
public class SystemFieldAnnotationValidator {

    public static <T> void validateSystemFieldAnnotations(Class<T> domainModelClass) {
        validateRequiredAnnotations(domainModelClass);
        validateOptionalAnnotations(domainModelClass);
    }

    private static <T> void validateRequiredAnnotations(Class<T> domainModelClass) {
        long fieldsWithNodeIdAnnotation = getFieldCountWithAnnotation(domainModelClass, NodeId.class);

        // Both zero and several NodeId fields fail here, for example "Found: 0" for a class with
        // no id field.
        if (fieldsWithNodeIdAnnotation != 1) {
            throw new IllegalArgumentException("NodeId annotation is required for exactly one field in the domain model class. Found: " + fieldsWithNodeIdAnnotation);
        }
    }

    private static <T> void validateOptionalAnnotations(Class<T> domainModelClass) {
        validateOptionalAnnotation(domainModelClass, NodeVersion.class);
        validateOptionalAnnotation(domainModelClass, NodeExpireTime.class);
    }

    private static <T> void validateOptionalAnnotation(Class<T> domainModelClass, Class<? extends Annotation> annotationClass) {
        long fieldsWithAnnotation = getFieldCountWithAnnotation(domainModelClass, annotationClass);

        // Zero occurrences are allowed, so these annotations can be left out entirely.
        if (fieldsWithAnnotation > 1) {
            throw new IllegalArgumentException(annotationClass.getSimpleName() + " annotation can only be specified once in the domain model class. Found: " + fieldsWithAnnotation);
        }
    }

    /**
     * getDeclaredFields includes private fields but not fields inherited from superclasses, so
     * annotated fields in a parent class are not counted.
     */
    private static <T> long getFieldCountWithAnnotation(Class<T> domainModelClass, Class<? extends Annotation> annotationClass) {
        return Arrays.stream(domainModelClass.getDeclaredFields())
            .filter(field -> field.isAnnotationPresent(annotationClass))
            .count();
    }
}
