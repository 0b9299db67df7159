package com.bravizo.reader.core;

/**
 * Holds the outline state of the open document between screens; set(null) forgets it when
 * another document opens.
 */
public class M_OutlineActivityData {
    private static M_OutlineActivityData singleton;

    public static void set(M_OutlineActivityData d) {
        singleton = d;
    }
}
