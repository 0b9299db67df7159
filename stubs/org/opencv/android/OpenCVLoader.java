// REPLACEMENT for OpenCV Android helpers (natives not loadable on the host), over org.openpnp:opencv.
package org.opencv.android;

/**
 * Replacement for OpenCV's Android loader (the org.opencv Android AAR's natives do not load on the
 * host JVM): initDebug loads the host OpenCV natives that org.openpnp:opencv ships
 * (nu.pattern.OpenCV.loadLocally) and answers whether that worked.
 */
public class OpenCVLoader {

    private OpenCVLoader() {
    }

    public static boolean initDebug() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
