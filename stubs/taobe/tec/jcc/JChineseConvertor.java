// REPLACEMENT for taobe.tec.jcc (not served), over the OpenCC port opencc4j.
package taobe.tec.jcc;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

import java.io.IOException;

/**
 * Replacement for taobe.tec.jcc's JChineseConvertor (not served), handing on to the OpenCC port
 * opencc4j (com.github.houbb:opencc4j): converts Simplified Chinese text to Traditional.
 */
public class JChineseConvertor {

    private static JChineseConvertor s_instance;

    private JChineseConvertor() {
    }

    public static synchronized JChineseConvertor getInstance() throws IOException {
        if (s_instance == null) {
            s_instance = new JChineseConvertor();
        }
        return s_instance;
    }

    public String s2t(String str) {
        return ZhConverterUtil.toTraditional(str);
    }
}
