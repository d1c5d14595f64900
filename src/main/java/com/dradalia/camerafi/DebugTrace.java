package com.dradalia.camerafi;

public class DebugTrace {
	private static String[] LABELS = {"[app] ", "[lib] "};

	/**
	 * Index 0 of the stack trace is this method and index 1 is its caller. Constructors report
	 * "<init>", so the class name is put in front.
	 */
	public static String getMethodName() {
		try {
			throw new Exception("getMethodName");
		} catch (Exception e) {
			StackTraceElement[] ste = e.getStackTrace();
			String mn = ste[1].getMethodName();
			return (mn.equals("<init>")? String.format("%s %s", ste[1].getClassName(), mn) : mn);
		}
	}

	private static void logEnter(String name, final int n) {
		TextLog.o(new StringBuilder(LABELS[n]).append(name).append(" S->").toString());
	}

	private static void logExit(String name, final int n) {
		TextLog.o(new StringBuilder(LABELS[n]).append(name).append(" <-E").toString());
	}

	/**
	 * n indexes LABELS, so only 0 and 1 are valid.
	 */
	public static void logFormatted(String method, final int n, String format, Object... args) {
		TextLog.o(new StringBuilder(LABELS[n]).append(method).append(" ").append(format).toString(), args);
	}

	public static void enterMethod(String name) {
		logEnter(name, 0);
	}

	public static void exitMethod(String name) {
		logExit(name, 0);
	}

	public static void logMessage(String mn, String format, Object... args) {
		logFormatted(mn, 0, format, args);
	}
}
