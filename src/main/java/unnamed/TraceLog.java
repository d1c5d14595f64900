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
        StackTraceElement ste = e.getStackTrace()[1];
        String methodName = ste.getMethodName();
        if (methodName.equals("<init>")) {
            methodName = String.format("%s %s", new Object[]{ste.getClassName(), methodName});
        }

        return methodName;
    }

    // only messages that come with arguments are formatted
    private static void logFormatted(String methodName, Object... args) {
        if (enabled) {
            String formattedMethodName = args.length == 0 ? methodName : String.format(methodName, args);
            Log.d(tag, formattedMethodName);
        }

    }

    private static void logEnter(String m, int idx) {
        logFormatted(prefixes[idx] + m + " S->");
    }

    private static void logExit(String m, int idx) {
        logFormatted(prefixes[idx] + m + " <-E");
    }

    private static void logWithPrefix(String m, int idx, String msg, Object... args) {
        logFormatted(prefixes[idx] + m + " " + msg, args);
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
