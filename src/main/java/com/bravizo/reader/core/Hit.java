package com.bravizo.reader.core;

/**
 * What a tap on a page hit.
 */
public enum Hit {
    Nothing, Widget, Annotation
}
