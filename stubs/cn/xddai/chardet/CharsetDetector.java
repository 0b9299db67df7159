// REPLACEMENT for cn.xddai.chardet (not served), over juniversalchardet.
package cn.xddai.chardet;

import org.mozilla.universalchardet.UniversalDetector;

import java.io.IOException;
import java.io.InputStream;

/**
 * Replacement for cn.xddai.chardet's CharsetDetector (not served), handing on to juniversalchardet
 * (com.github.albfernandez:juniversalchardet): reads the stream until the detector is sure or the
 * stream ends, and answers the detected charset name, or no names when it found none.
 */
public class CharsetDetector {

    public String[] detectChineseCharset(InputStream in) throws IOException {
        UniversalDetector detector = new UniversalDetector(null);
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0 && !detector.isDone()) {
            detector.handleData(buf, 0, n);
        }
        detector.dataEnd();
        String charset = detector.getDetectedCharset();
        return charset == null ? new String[0] : new String[]{charset};
    }
}
