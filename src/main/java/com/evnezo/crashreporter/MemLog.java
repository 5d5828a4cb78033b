/*
 * Logging facade with the android Log method names. In debug mode each call goes straight to
 * logcat. Otherwise the message is formatted like a logcat line and kept in a bounded in-memory
 * buffer, which flushLog drains when CrashReporter builds a report. The buffer is touched only
 * through static synchronized methods.
 */
package com.evnezo.crashreporter;

import android.util.Log;

import java.util.LinkedList;

public class MemLog {

	/**
	 * False by default, so messages go to the buffer rather than logcat until setDebug(true).
	 */
	private static boolean mIsDebug = false;

	public static void setDebug(boolean isDebug) {
		mIsDebug = isDebug;
	}

	public static void v(String tag, String msg) {
		if (mIsDebug) {
			Log.v(tag, msg);
		} else {
			writeln(LEVEL_VERBOSE, tag, msg, null);
	}
	}
	
	public static void v(String tag, String msg, Throwable t) {
		if (mIsDebug) {
			Log.v(tag, msg, t);
		} else {
			writeln(LEVEL_VERBOSE, tag, msg, t);
	}
	}
	
	public static void d(String tag, String msg) {
		if (mIsDebug) {
			Log.d(tag, msg);
		} else {
			writeln(LEVEL_DEBUG, tag, msg, null);
	}
	}
	
	public static void d(String tag, String msg, Throwable t) {
		if (mIsDebug) {
			Log.d(tag, msg, t);
		} else {
			writeln(LEVEL_DEBUG, tag, msg, t);
	}
	}
	
	public static void i(String tag, String msg) {
		if (mIsDebug) {
			Log.i(tag, msg);
		} else {
			writeln(LEVEL_INFO, tag, msg, null);
	}
	}
	
	public static void i(String tag, String msg, Throwable t) {
		if (mIsDebug) {
			Log.i(tag, msg, t);
		} else {
			writeln(LEVEL_INFO, tag, msg, t);
	}
	}
	
	public static void w(String tag, String msg) {
		if (mIsDebug) {
			Log.w(tag, msg);
		} else {
			writeln(LEVEL_WARNING, tag, msg, null);
	}
	}
	
	public static void w(String tag, String msg, Throwable t) {
		if (mIsDebug) {
			Log.w(tag, msg, t);
		} else {
			writeln(LEVEL_WARNING, tag, msg, t);
	}
	}
	
	public static void e(String tag, String msg) {
		if (mIsDebug) {
			Log.e(tag, msg);
		} else {
			writeln(LEVEL_ERROR, tag, msg, null);
	}
	}
	
	public static void e(String tag, String msg, Throwable t) {
		if (mIsDebug) {
			Log.e(tag, msg, t);
		} else {
			writeln(LEVEL_ERROR, tag, msg, t);
	}
	}

	/**
	 * Oldest entry first; trimmed to MAX_LOG_LINES entries.
	 */
	private static final LinkedList<String> buf = new LinkedList<String>();

	private static final String LEVEL_VERBOSE = "V";
	private static final String LEVEL_DEBUG = "D";
	private static final String LEVEL_INFO = "I";
	private static final String LEVEL_WARNING = "W";
	private static final String LEVEL_ERROR = "E";
	
	/**
	 * A message and its stack trace form one entry, each line prefixed "level/tag(pid): ". A
	 * multi-line entry still counts once toward the cap. Adding before trimming leaves at most
	 * MAX_LOG_LINES entries, 150 by default.
	 */
	private static synchronized void writeln(String level, String tag, String msg, Throwable t) {
		int pid = android.os.Process.myPid();
		StringBuilder loglines = new StringBuilder();
		loglines.append(level).append("/").append(tag).append("(").append(pid).append("): ").append(msg);
		if (t != null) {
			String[] lines = Log.getStackTraceString(t).split("\n");
			for (int i=0; i < lines.length; ++i) {
				loglines.append("\n").append(level).append("/").append(tag).append("(").append(pid).append("): ").append(lines[i]);
			}
		}
		buf.add(loglines.toString());
		if (buf.size() > CrashReporter.CrashReportSettings.MAX_LOG_LINES) {
			buf.remove();
		}
	}
	
	/**
	 * Draining means a second call returns an empty builder until something new is written.
	 */
	public static synchronized StringBuilder flushLog() {
		final String LINE_SEPARATOR = "\n";
		StringBuilder res = new StringBuilder();
		for (String logLine : buf) {
			res.append(logLine);
			res.append(LINE_SEPARATOR);
		}
		buf.clear();
		return res;
	}
}
