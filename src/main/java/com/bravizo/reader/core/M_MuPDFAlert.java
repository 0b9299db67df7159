package com.bravizo.reader.core;

/**
 * An alert raised by a document's script (title and message), as the reader's alert task
 * returns it.
 */
public class M_MuPDFAlert {
}
