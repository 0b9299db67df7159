/*
 * Declares a native gray routine over an int buffer with width and height, loading the native
 * library when the class is first initialized.
 */
package com.bravizo.lib.opencv;

public class OpenCVHelper
{
    static
    {
        System.loadLibrary("OpenCV");
    }

    public static native int[] gray(int[] buf, int w, int h);

}
