package com.brarevio.internal.utility;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class Util {
    /**
     * The activity behind the context, unwrapping context wrappers; null when there is none.
     */
    public static Activity getActivityFromContext(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
