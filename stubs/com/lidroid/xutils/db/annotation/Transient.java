// REPLACEMENT for xUtils 2 (com.lidroid.xutils, not served): a small working version with the members the app calls.
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Replacement for xUtils 2's @Transient (the library is not served): a field with it is not stored.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Transient {
}
