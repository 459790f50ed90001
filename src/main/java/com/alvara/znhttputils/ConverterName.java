/*
 * Annotation that tags a method with a converter name, kept at runtime so reflection can read it.
 */
package com.alvara.znhttputils;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ConverterName {
    /**
     * Left unset, the name is "gson".
     */
    String value() default "gson";
}
