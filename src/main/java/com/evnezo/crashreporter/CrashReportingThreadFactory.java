package com.evnezo.crashreporter;

import java.util.concurrent.ThreadFactory;

/**
 * Makes threads whose uncaught exceptions are reported by CrashReporter before they reach the
 * default handler.
 */
public class CrashReportingThreadFactory implements ThreadFactory {

	@Override
	public Thread newThread(Runnable r) {
		Thread thread = new Thread(r);
		thread.setUncaughtExceptionHandler(new CrashReporter(Thread.getDefaultUncaughtExceptionHandler()));
		return thread;
	}
}
