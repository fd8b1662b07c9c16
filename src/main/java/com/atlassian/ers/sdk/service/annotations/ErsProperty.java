package com.atlassian.ers.sdk.service.annotations;

import com.atlassian.ers.sdk.service.models.PropertyType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that is stored as a node property. An empty name means the field's own name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ErsProperty {
    String name() default "";

    PropertyType type();
}
