/*
 * Wraps android.util.Log so that each logging, SQL and toast helper prints only while the static
 * isDev flag is true, and elog only while errorDebug is true. The static startTime and endTime are
 * shared by both costCount overloads, which time consecutive sections of code, and initCostCount
 * resets that shared timer.
 */
package com.bravizo.pdfscan.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 打印信息进行调试
 */
public class M_DOC88Log {

    private static long startTime;
    private static long endTime;

    /**
     * Starts false and nothing in this class sets it, so elog stays silent unless it is changed.
     */
    private static boolean errorDebug = false;

    /**
     * Public and mutable; setting it false silences all output here except elog, while costCount
     * still updates its timer.
     */
    public static boolean isDev = true;
    /**
     * cost is the current time minus time_start, so a start of 1000 with the clock at 1250 logs
     * cost=250.
     */
    public static void time_log(long time_start, String title) {
        if (isDev) {
            Log.i("devlog", "time log " + title);
            Log.i("devlog",
                    "time log start="
                            + time_start
                            + " \tcurrent="
                            + System.currentTimeMillis()
                            + " \tcost="
                            + (System.currentTimeMillis() - time_start));
        }
    }

    public static void log(String s) {
        if (isDev) {
            Log.i("devlog", s);
        }
    }


    public static void log(int s) {
        if (isDev) {
            Log.i("devlog", s + "");
        }
    }

    public static void log(Class<?> cls,String s) {
        if (isDev) {
            Log.i("devlog", cls.getName()+":"+s);
        }
    }

    public static void log(String tag, String msg) {
        if (isDev) {
            Log.i(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isDev) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (isDev) {
            Log.e(tag, msg, tr);
        }
    }

    public static void w(String msg) {
        if (isDev) {
            Log.w("devlog", msg);
        }
    }

    public static void w(String TAG,InterruptedException w) {
        if (isDev) {
            Log.w(TAG, w);
        }
    }

    public static void w(Exception w) {
        if (isDev) {
            Log.w("devlog", w);
        }
    }

    public static void showSql(String sql, String[] args) {
        if (isDev) {
            Log.i("sql", sql);
            String ts = "";
            // args must not be null while isDev is true; elements are joined with commas, so {"a",
            // null} logs "[a,null]".
            for (String o : args) {
                if (ts.length() > 0)
                    ts += ",";
                ts += o;
            }
            ts = "[" + ts + "]";
            Log.i("sql", ts);
        }
    }

    public static void showSql(String sql) {
        if (isDev) {
            Log.i("sql", sql);
        }
    }

    public static void toast(Context _c_this,String _msg) {
        if (isDev) {
            M_DOC88Toast.showToast(_c_this,_msg,Toast.LENGTH_SHORT);
        }
    }

    public static void elog(String string) {
        if (errorDebug) {
            Log.e("error debug", string + "");
        }

    }

    public static void initCostCount() {
        // Zero marks "no section started", so the next costCount call begins a fresh measurement.
        startTime = 0;
    }

    public static void costCount() {
        // The first call after a reset only stamps startTime; each later call logs the time since
        // the previous call and moves startTime to now, so calls at 1000, 1300 and 1700 log 300
        // and then 400.
        if (startTime == 0) {
            log("ZZZZZZZZZZZZZZZZZZZZZZZZZ————耗时计算开始");
            startTime = System.currentTimeMillis();
            log("ZZZZZZZZZZZZZZZZZZZZZZZZZ————开始时间：" + startTime);
        } else {
            endTime = System.currentTimeMillis();
            log("ZZZZZZZZZZZZZZZZZZZZZZZZZ————该部分耗时：" + (endTime - startTime));
            startTime = endTime;
        }
    }

    public static void costCount(String title) {
        // Uses the same shared timer as costCount(), with title added to both messages.
        if (startTime == 0) {
            log("ZZZZZZZZZZZZZZZZZZZZZZZZZ————耗时计算开始");
            startTime = System.currentTimeMillis();
            log("ZZZZZZZZZZZZZZZZZZZZZZZZZ————" + title + "开始时间：" + startTime);
        } else {
            endTime = System.currentTimeMillis();
            log("ZZZZZZZZZZZZZZZZZZZZZZZZZ————" + title + "耗时：" + (endTime - startTime));
            startTime = endTime;
        }
    }

    public static String getLineInfo() {
        // Index 0 is this method's own frame, so index 1 is the caller whose file name and line
        // are returned.
        StackTraceElement ste = new Throwable().getStackTrace()[1];
        return ste.getFileName() + ": Line " + ste.getLineNumber();
    }

    public static String m_getErrorInfoFromException(Exception e) {
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            // The trace is wrapped in CRLF pairs so it starts and ends on its own lines when
            // appended to other text.
            return "\r\n" + sw.toString() + "\r\n";
        } catch (Exception e2) {
            return "bad getErrorInfoFromException";
        }
    }
}
