// REPLACEMENT for xUtils 2 (com.lidroid.xutils, not served): a small working version with the members the app calls.
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Replacement for xUtils 2's @Id (the library is not served): marks the primary key field. An int
 * or long key is an AUTOINCREMENT key, and 0 means "not saved yet".
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {
}
