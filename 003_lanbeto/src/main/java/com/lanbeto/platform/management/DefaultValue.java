package com.lanbeto.platform.management;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Default of a command parameter; provided is false when there is none.
 */
@Retention(RetentionPolicy.RUNTIME)
@java.lang.annotation.Target({})
public @interface DefaultValue
{
    String value() default "";
    boolean provided() default true;
}
