// Stand-in for the org.prinevik platform: its log, written to the console.
package org.prinevik.commons.util;

public class LogUtil {

    public static void info(String className, String message) {
        System.out.println("INFO " + className + " - " + message);
    }

    public static void error(String className, Throwable e, String message) {
        System.err.println("ERROR " + className + " - " + message);
        if (e != null) {
            e.printStackTrace();
        }
    }
}
