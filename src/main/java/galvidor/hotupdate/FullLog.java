/*
 * Per-level logging calls used across the package; each method body is empty, so every message
 * passed in is discarded, and no method in this class reads the boolean level flags.
 */
package galvidor.hotupdate;

public class FullLog {

    public static final boolean ERROR   = true;
    public static final boolean DEBUG   = false;
    public static final boolean WARNING = false;
    public static final boolean INFOR   = false;
    public static final boolean VERBOSE = false;

    public static void d(String message){
    }

    public static void i(String message){
    }

    public static void e(String message){
    }

    public static void w(String message){
    }

    public static void v(String message){
    }

}
