/*
 * Exposes one custom permission name string as a compile-time constant.
 */
package com.bravizo.reader;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.bravizo.reader.permission.JPUSH_MESSAGE";
    }
}
