/*
 * Generates random UUID strings with their hyphens removed.
 */
package com.bravizo.lib.util;

import java.util.UUID;

public class M_UUIDUtil {

    /** 32 位随机标识（不含 -） */
    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
