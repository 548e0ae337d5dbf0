package com.lanbeto.platform.management;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Names a parameter of a command method; the request passes it as name and value.
 */
@Retention(RetentionPolicy.RUNTIME)
@java.lang.annotation.Target(ElementType.PARAMETER)
public @interface Parameter
{
    String name();
    String description() default "";
    boolean required() default false;
    DefaultValue defaultValue() default @DefaultValue(provided = false);
}
