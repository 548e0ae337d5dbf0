/*
 * Managed type with one native method, checkSlots, taking a string and a long.
 */
package com.lanbeto.disttest;

import com.lanbeto.platform.annotation.Managed;

@Managed
    public class TypeCheck {
        private static final String _RuntimeType = "disttest::TypeCheck";
        public final native  void checkSlots(String  val, long  lval);
    }
