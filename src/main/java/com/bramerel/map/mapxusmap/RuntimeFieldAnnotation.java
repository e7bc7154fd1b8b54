/*
 * Marks fields with a single required string, kept at runtime so reflection can read it from
 * fields. The Kotlin retention and target annotations repeat the Java ones, so Kotlin sees the
 * same field-only, runtime-retained declaration.
 */
package com.bramerel.map.mapxusmap;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.annotation.AnnotationRetention;
import kotlin.annotation.AnnotationTarget;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
@kotlin.annotation.Retention(AnnotationRetention.RUNTIME)
@kotlin.annotation.Target(allowedTargets = {AnnotationTarget.FIELD})
public @interface RuntimeFieldAnnotation {
    // No default value, so every use must supply the string.
    String value();
}
