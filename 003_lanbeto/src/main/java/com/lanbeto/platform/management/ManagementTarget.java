package com.lanbeto.platform.management;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a Target class and names the administration target it serves.
 */
@Retention(RetentionPolicy.RUNTIME)
@java.lang.annotation.Target(ElementType.TYPE)
public @interface ManagementTarget
{
    String name();
    String description() default "";
    boolean visible() default true;
}
