/*
 * Writes each message at error level under a tag built from the calling class's simple name,
 * method and line number, read from stack-trace index 3.
 */
package com.sdk.god.ganos.multiscreen;

import android.annotation.SuppressLint;
import android.util.Log;

@SuppressLint("LongLogTag")
public class Logger {

    public static void log(String message) {
        String className = Thread.currentThread().getStackTrace()[3].getClassName();

        Log.e("<<<----GodGanosMS---->>>:"+className.substring(className.lastIndexOf(".")+1) + "."+ Thread
                .currentThread().getStackTrace()[3].getMethodName()+"():"+ Thread
                .currentThread().getStackTrace()[3].getLineNumber(),message);

    }
}
