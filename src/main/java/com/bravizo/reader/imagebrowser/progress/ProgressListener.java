/*
 * Callback reporting progress through two long lengths and a boolean flag.
 */
package com.bravizo.reader.imagebrowser.progress;

public interface ProgressListener{
        void progress(long len, long sumLen, boolean ok);
    }
