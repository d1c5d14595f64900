/*
 * Writes debug traces to Android's log under one fixed tag. The static enabled flag starts false,
 * so nothing is written until a caller sets it. Callers pass currentMethodName into traceEnter,
 * traceExit and logFormat, which add the first prefix and the S-> or <-E markers.
 */
package unnamed;

import android.util.Log;

public class TraceLog {
    public static boolean enabled = false;
    private static String tag = "com.example.viewer.authenticate";
    private static String[] prefixes = new String[]{"[app] ", "[lib] "};

    public TraceLog() {
    }

    public static String currentMethodName() {
        Exception e = new Exception("getMethodName");
        // Index 1 of a fresh stack trace is the frame of whoever called this method; this runs
        // even when tracing is disabled.
        StackTraceElement ste = e.getStackTrace()[1];
        String methodName = ste.getMethodName();
        // Constructors report as <init>, so the class name is prepended to tell them apart.
        if (methodName.equals("<init>")) {
            methodName = String.format("%s %s", ste.getClassName(), methodName);
        }

        return methodName;
    }

    // only messages that come with arguments are formatted
    private static void logFormatted(String message, Object... args) {
        if (enabled) {
            // Callers that pre-format their text pass no args, so a literal % in such a message is
            // never read as a format specifier.
            String formattedMessage = args.length == 0 ? message : String.format(message, args);
            Log.d(tag, formattedMessage);
        }

    }

    private static void logEnter(String methodName, int idx) {
        logFormatted(prefixes[idx] + methodName + " S->");
    }

    private static void logExit(String methodName, int idx) {
        logFormatted(prefixes[idx] + methodName + " <-E");
    }

    private static void logWithPrefix(String methodName, int idx, String msg, Object... args) {
        logFormatted(prefixes[idx] + methodName + " " + msg, args);
    }

    public static void traceEnter(String methodName) {
        logEnter(methodName, 0);
    }

    public static void traceExit(String methodName) {
        logExit(methodName, 0);
    }

    public static void logFormat(String methodName, String msg, Object... args) {
        logWithPrefix(methodName, 0, msg, args);
    }
}
