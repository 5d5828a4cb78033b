/*
 * Catches uncaught exceptions in place of a previous handler, which it still calls at the end.
 * Each crash is first written to MemLog. When both the exception text and the thread text differ
 * from the last reported ones, it gathers the tail of logcat plus the drained MemLog buffer and
 * posts it as a form over HTTP with OkHttp. The post runs on an AsyncTask and the crashing thread
 * blocks until it finishes.
 */
package com.evnezo.crashreporter;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class CrashReporter implements Thread.UncaughtExceptionHandler {

	
	/**
	 * Read when a report is built, so they must be filled in beforehand; MAX_LOG_LINES also caps
	 * the MemLog buffer.
	 */
	public static class CrashReportSettings {
		public static int MAX_LOG_LINES = 150;
		public static String deviceInfo = null;
		public static String deviceUid = null;
		public static String appPackage = null;
		public static String appVersion = null;
	}
	
	public static final String LOG_TAG = "Crash!";
	
	private final Thread.UncaughtExceptionHandler defaultHandler;
	
	/**
	 * Start empty, so the first crash always gets reported.
	 */
	private String prevException = "";
	private String prevThread = "";

	
	public CrashReporter(final Thread.UncaughtExceptionHandler handler) {
		defaultHandler = handler;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		MemLog.e(LOG_TAG, "Caught " + ex.toString() + " in " + thread.toString(), ex);
		// Both texts must differ: a new exception on the same thread, or the same exception on
		// another thread, is not sent.
		if (!ex.toString().equalsIgnoreCase(prevException) && !thread.toString().equalsIgnoreCase(prevThread)) {
			prevException = ex.toString();
			prevThread = thread.toString();
			try {
				// Network work runs on an AsyncTask, awaited here so that the report is out before
				// the wrapped handler ends the process. Any send or scheduling failure is swallowed.
				AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
					
					@Override
					protected Void doInBackground(Void... params) {
						final StringBuilder report = collectLog();
						FormBody.Builder form = new FormBody.Builder();
						// The comment field carries the first stack line from an app frame.
						form.add("comment", getCause(report));					
						form.add("email", CrashReportSettings.deviceUid);
						form.add("hardware-info", CrashReportSettings.deviceInfo);
						form.add("report", String.format("Identifier: %s \nVersion: %s \n\n %s", CrashReportSettings.appPackage, CrashReportSettings.appVersion, report.toString()));
						
						Request request = new Request.Builder().url("https://www.crash-reports.example/epic-fail").post(form.build()).build();
						OkHttpClient httpclient = new OkHttpClient();
						
						try {
							httpclient.newCall(request).execute().close();
						} catch (Exception e) {
						}
						return null;
					}
				};
				// get() blocks the crashing thread until the report has been sent or has failed.
				task.execute().get();
			} catch (Exception e) {
			}
		}
		if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
	}
	
	/**
	 * Returns the line starting at the first "at com.evnezo" up to the next newline, or "" when
	 * absent.
	 */
	private String getCause(final StringBuilder report) {
		int begin = report.indexOf("at com.evnezo");
		int end = report.indexOf("\n", begin);
		return begin == -1 ? "" :  report.substring(begin, end);
	}

	/**
	 * Runs logcat -d and keeps its last lines, then appends MemLog's buffer, which flushLog
	 * empties. Because the size check comes before the add, the tail ends with MAX_LOG_LINES + 1
	 * lines: 151 with the default 150.
	 */
	protected StringBuilder collectLog() {
		final String LINE_SEPARATOR = "\n";
		StringBuilder logTail = new StringBuilder();
		LinkedList<String> tail = new LinkedList<String>();
		try {
			ArrayList<String> commandLine = new ArrayList<>();
			commandLine.add("logcat");
			commandLine.add("-d");
			Process process = Runtime.getRuntime().exec(commandLine.toArray(new String[]{}));
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

			String line = null;
			while ((line = bufferedReader.readLine()) != null) {
				if (tail.size() > CrashReportSettings.MAX_LOG_LINES) {
					tail.remove();
				}
				tail.add(line);
			}
			
			for (String logLine : tail) {
				logTail.append(logLine);
				logTail.append(LINE_SEPARATOR);
			}

			bufferedReader.close();
		} catch (IOException e) {
			// On an I/O failure the report still gets whatever was collected plus the internal
			// log.
			android.util.Log.e(LOG_TAG, "Collect Log failed", e);
		} 
			return logTail.append("\n\n\nInternal log\n\n\n").append(MemLog.flushLog());
	}

}
