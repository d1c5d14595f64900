/*
 * Gated log sink: write drops every message until enabled is true, then sends it to logcat and to
 * an appended file. init must run first, because it sets the context that ViewLog needs and the
 * file that write, ViewLog and reset use. Before init, file output is skipped. Every method is
 * synchronized on the class, so one write finishes before the next begins.
 */
package com.dradalia.camerafi;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The sink of DebugTrace: logcat while outputEnabled, and the log file in the app's files folder
 * from logLevel 3 on.
 */
public class TextLog {
	private static final String TAG = "CameraFi";
	private static final int FILE_LEVEL = 3;

	public static boolean enabled = false;
	public static boolean outputEnabled = false;
	public static int logLevel = 0;

	private static Context context;
	private static File logFile;

	public static synchronized void init(Context ctx) {
		context = ctx;
		logFile = new File(ctx.getFilesDir(), "camerafi_log.txt");
	}

	/**
	 * Messages often hold a '%' and no arguments, so only a message with arguments is formatted.
	 */
	public static synchronized void write(String format, Object... args) {
		if (!enabled) {
			return;
		}
		String msg = (args == null || args.length == 0) ? format : String.format(format, args);
		if (outputEnabled) {
			Log.d(TAG, msg);
		}
		if (logLevel >= FILE_LEVEL && logFile != null) {
			// The writer is opened in append mode for each message and closed by
			// try-with-resources, so each line reaches the file at once. An I/O failure is
			// reported to logcat and that line is missing from the file.
			try (FileWriter writer = new FileWriter(logFile, true)) {
				writer.write(msg + "\n");
			} catch (IOException e) {
				Log.e(TAG, "log file: " + e.getMessage());
			}
		}
	}

	public static synchronized void ViewLog() {
		String text = "";
		try {
			if (logFile != null && logFile.exists()) {
				text = new String(Files.readAllBytes(logFile.toPath()));
			}
		} catch (IOException e) {
			text = e.getMessage();
		}
		new AlertDialog.Builder(context).setTitle("Log").setMessage(text)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	public static synchronized void reset() {
		if (logFile != null) {
			logFile.delete();
		}
	}
}
