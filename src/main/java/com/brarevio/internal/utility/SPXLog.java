/*
 * Forwards each error message with its tag to Android's Log.e.
 */
package com.brarevio.internal.utility;

import android.util.Log;

public class SPXLog {
    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
