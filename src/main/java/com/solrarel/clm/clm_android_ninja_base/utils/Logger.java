/*
 * Wraps android.util.Log so that every message passes two static gates: debug must be true, and
 * the call's level must not exceed logLevel. Overloads without a level use LOG_LEVEL_BASIC, and
 * those without a tag use LOG_TAG. Because debug starts false, nothing is written until the app
 * turns it on.
 */
package com.solrarel.clm.clm_android_ninja_base.utils;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Logger {
    public static final String LOG_TAG = "NinjaInternalLog";
    public static final int LOG_LEVEL_BASIC = 0;
    public static final int LOG_LEVEL_DETAILED = 1;

    /**
     * Defaults to false, which silences every method here.
     */
    public static boolean debug;
    /**
     * A message passes when its level is at most this value, so LOG_LEVEL_DETAILED (1) messages
     * appear only after logLevel is raised to 1.
     */
    public static int logLevel = LOG_LEVEL_BASIC;

    public static void d(int level, String tag, String msg) {
        if (debug && level <= logLevel) {
            Log.d(tag, msg);
        }
    }

    public static void d(String msg) {
        d(LOG_TAG, msg);
    }

    public static void d(String tag, String msg) {
        d(LOG_LEVEL_BASIC, tag, msg);
    }

    public static void e(int level, Exception ex) {
        if (debug && level <= logLevel) {
            // Forwards at the basic level, which passes the inner check whenever the outer one
            // passed.
            e(getErrorString(ex));
        }
    }

    public static void e(int level, String msg, Exception ex) {
        if (debug && level <= logLevel) {
            // msg is passed as the Log tag, and the stack trace text becomes the message.
            Log.e(msg, getErrorString(ex));
        }
    }

    public static void e(int level, String tag, String msg) {
        if (debug && level <= logLevel) {
            Log.e(tag, msg);
        }
    }

    public static void e(Exception ex) {
        e(LOG_LEVEL_BASIC, ex);
    }

    public static void e(String msg) {
        e(LOG_TAG, msg);
    }

    public static void e(String msg, Exception ex) {
        e(LOG_LEVEL_BASIC, msg, ex);
    }

    public static void e(String tag, String msg) {
        e(LOG_LEVEL_BASIC, tag, msg);
    }

    /**
     * Returns the full printed stack trace, including causes, as one string.
     */
    public static String getErrorString(Exception ex) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        return sw.toString();
    }

    public static void i(int level, String tag, String msg) {
        if (debug && level <= logLevel) {
            Log.i(tag, msg);
        }
    }

    public static void i(String msg) {
        i(LOG_TAG, msg);
    }

    public static void i(String tag, String msg) {
        i(LOG_LEVEL_BASIC, tag, msg);
    }

    public static void v(int level, String tag, String msg) {
        if (debug && level <= logLevel) {
            Log.v(tag, msg);
        }
    }

    public static void v(String msg) {
        v(LOG_TAG, msg);
    }

    public static void v(String tag, String msg) {
        v(LOG_LEVEL_BASIC, tag, msg);
    }

    public static void w(int level, String msg, Exception ex) {
        if(debug && level <= logLevel) {
            // As in e, msg is used as the tag and the stack trace as the message.
            Log.w(msg, getErrorString(ex));
        }
    }

    public static void w(int level, String tag, String msg) {
        if (debug && level <= logLevel) {
            Log.w(tag, msg);
        }
    }

    public static void w(String msg) {
        w(LOG_TAG, msg);
    }

    public static void w(String msg, Exception ex) {
        w(LOG_LEVEL_BASIC, msg, ex);
    }

    public static void w(String tag, String msg) {
        w(LOG_LEVEL_BASIC, tag, msg);
    }
}
