// STAND-IN for LibMobi (its native converter is not served).
package com.foobnix.libmobi;

/**
 * Stand-in for LibMobi (its native MOBI/AZW to EPUB converter is not served): no conversion can
 * run here, so convertToEpub writes nothing and answers -1 (failure). The app ignores the answer
 * and opens the output path, which then does not exist.
 */
public class LibMobi {

    private LibMobi() {
    }

    public static int convertToEpub(String input, String output) {
        return -1;
    }
}
