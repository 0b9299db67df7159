/*
 * Reads an input stream to its end into an in-memory byte buffer, up to 1024 bytes per read.
 */
package com.bravizo.lib.mdtopdf.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class M_MD2FileUtil {
    public static ByteArrayOutputStream inputStream2ByteArrayOutputStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        // read returns -1 only at end of stream; a zero-byte read writes nothing and the loop goes
        // on. The stream is not closed here, so the caller still owns it.
        while ((len = inputStream.read(buffer)) > -1) {
            byteArrayOutputStream.write(buffer, 0, len);
        }
        byteArrayOutputStream.flush();
        return byteArrayOutputStream;
    }
}
