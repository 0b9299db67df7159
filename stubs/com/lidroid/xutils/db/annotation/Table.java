// REPLACEMENT for xUtils 2 (com.lidroid.xutils, not served): a small working version with the members the app calls.
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Replacement for xUtils 2's @Table (the library is not served): names the SQLite table of a model
 * class. Without it, DbUtils uses the class name with '.' turned into '_', as xUtils did.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    String name() default "";
}
