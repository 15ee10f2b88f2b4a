package com.brarevio.internal.utility;

public class Assert {
    /**
     * Fails with the message when the class is not on the class path.
     */
    public static void classpath(String className, String message) {
        try {
            Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(message, e);
        }
    }
}
