/*
 * Extends the inherited debug logger with two additions. One is an error log that is gated by
 * isDev. The other is a file log that appends timestamped lines to a per-day file under the app
 * save directory.
 */
package com.bravizo.lib.util;

import android.util.Log;

import com.bravizo.lib.application.M_AppContext;
import com.bravizo.pdfscan.utils.M_DOC88Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 打印信息进行调试。log/i/w/time_log/costCount/getLineInfo/isDev 见 M_DOC88Log。
 */
public class M_ZLog extends M_DOC88Log {

    public static void e(String msg) {
        if (isDev) {
            Log.e("devlog", msg);
        }
    }

    /**
     * 追加到 保存目录/log/ 下当天的日志文件，启动页联网时上传后删除。
     */
    public static void log2File(String msg) {
        // The message also goes to the normal log before being written to the file.
        log(msg);
        Date now = new Date();
        File dir = new File(M_AppContext.getSavePath(), "log");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The file name and the line timestamp are both formatted from the same now, so they
        // always agree on the day.
        File file = new File(dir, new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(now) + ".log");
        FileWriter writer = null;
        try {
            // Append mode keeps earlier lines from the same day; each line ends in CRLF.
            writer = new FileWriter(file, true);
            writer.write(new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(now) + " " + msg + "\r\n");
        } catch (IOException e) {
            w(e);
        } finally {
            if (writer != null) {
                try {
                    // Failures during close are ignored.
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
