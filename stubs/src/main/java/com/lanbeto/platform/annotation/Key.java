// Stand-in for the engine's annotation: a named key over fields of a managed class.
package com.lanbeto.platform.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Key
{
    String name();
    String[] fields();
    boolean unique() default true;
    boolean ordered() default false;
}
