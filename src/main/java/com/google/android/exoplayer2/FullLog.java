/*
 * Gives callers static per-level log methods and per-level flags; the flags are all false, and
 * each call still evaluates its message argument before it is discarded.
 */
package com.google.android.exoplayer2;

// Logging is switched off: every method here does nothing.
public class FullLog {
    public static final boolean ERROR = false;
    public static final boolean INFOR = false;
    public static final boolean WARNING = false;
    public static final boolean VERBOSE = false;
    public static final boolean DEBUG = false;

    public static void d(String message) {
    }

    public static void i(String message) {
    }

    public static void e(String message) {
    }

    public static void w(String message) {
    }

    public static void v(String message) {
    }

}
