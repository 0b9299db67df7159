/*
 * Gets the total bytes, the bytes written so far, and whether they are equal.
 */
package com.bravizo.lib.util.ok;

/**
 * 请求体写出进度
 */
public interface M_ProgressRequestListener {
    void onRequestProgress(long total, long progress, boolean done);
}
