/*
 * Wraps android.util.Log behind one static switch: while PRINT_LOG is false every method returns 0
 * without logging, and otherwise each returns what Log returns. A null message is logged as
 * "@NULL".
 */
package com.dalnolin.sdk.log;

import android.content.Context;
import android.util.Log;

public class Logger {

    private static String NULL = "@NULL";

    private static boolean PRINT_LOG = true;

    /**
     * A Class is used as given, a Context gives its runtime class, and anything else falls back to
     * Logger. The tag is a star followed by the class name without its package, so
     * com.dalnolin.sdk.log.Logger gives the star plus ".Logger", keeping the leading dot.
     */
    private static String buildTag(Object className) {
        Class clazz = className instanceof Class ? (Class) className : className instanceof Context ? className.getClass() : Logger.class;
        String prefix = clazz.getPackage().getName();
        return "\u2605" + clazz.getName().substring(prefix.length(), clazz.getName().length());
    }

    public static int d(Object className, Object message) {
        return !PRINT_LOG ? 0 : android.util.Log.d(buildTag(className), (message == null ? NULL : message.toString()));
    }

    /**
     * Uses the fixed tag "CLOG" instead of a tag built from a class.
     */
    public static int e(Object message) {
        return !PRINT_LOG ? 0 : Log.e("CLOG", (message == null ? NULL : message.toString()));
    }

    public static int e(Object className, Object message) {
        return !PRINT_LOG ? 0 : android.util.Log.e(buildTag(className), (message == null ? NULL : message.toString()));
    }

    public static int i(Object className, Object message) {
        return !PRINT_LOG ? 0 : android.util.Log.i(buildTag(className), (message == null ? NULL : message.toString()));
    }

    public static void setPrintLog(boolean value) {
        PRINT_LOG = value;
    }

    public static int w(Object className, Object message) {
        return !PRINT_LOG ? 0 : android.util.Log.w(buildTag(className), (message == null ? NULL : message.toString()));
    }


}
