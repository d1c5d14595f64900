/*
 * Builds trace lines for TextLog: the caller's method name taken from a stack trace, entry and
 * exit markers, and formatted messages. Each line is prefixed by a label from LABELS. The public
 * helpers always use label 0, and only logFormatted lets the caller choose one. Nothing is written
 * unless TextLog is enabled.
 */
package com.dradalia.camerafi;

public class DebugTrace {
	/**
	 * Every public helper here uses index 0; index 1 can only be reached through logFormatted.
	 */
	private static String[] LABELS = {"[app] ", "[lib] "};

	/**
	 * Index 0 of the stack trace is this method and index 1 is its caller. Constructors report
	 * "<init>", so the class name is put in front.
	 */
	public static String getMethodName() {
		try {
			throw new Exception("getMethodName");
		} catch (Exception e) {
			StackTraceElement[] stackTrace = e.getStackTrace();
			String methodName = stackTrace[1].getMethodName();
			return methodName.equals("<init>")? String.format("%s %s", stackTrace[1].getClassName(), methodName) : methodName;
		}
	}

	private static void logEnter(String name, final int labelIndex) {
		TextLog.write(LABELS[labelIndex] + name + " S->");
	}

	private static void logExit(String name, final int labelIndex) {
		TextLog.write(LABELS[labelIndex] + name + " <-E");
	}

	/**
	 * labelIndex indexes LABELS, so only 0 and 1 are valid.
	 */
	public static void logFormatted(String method, final int labelIndex, String format, Object... args) {
		TextLog.write(LABELS[labelIndex] + method + " " + format, args);
	}

	public static void enterMethod(String name) {
		logEnter(name, 0);
	}

	public static void exitMethod(String name) {
		logExit(name, 0);
	}

	public static void logMessage(String method, String format, Object... args) {
		logFormatted(method, 0, format, args);
	}
}
