// Stand-in for the engine's marker of a method that must run on the thread that started the command
// (every call runs on its caller's thread here).
package com.lanbeto.internal;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Pinned
{
}
