package com.evnezo.android.remotix.UserInput.NRecognizer;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewConfiguration;

/**
 * One pending long-tap timer. The runnable runs on the main thread after the system long-press
 * timeout, unless the timer is restarted or stopped first.
 */
abstract class LongTapHelper
{
	private static final Handler sHandler = new Handler(Looper.getMainLooper());
	private static Runnable sPending = null;

	static void restartLongTapTimer(final Runnable onLongTap)
	{
		stopLongTapTimer();
		sPending = onLongTap;
		sHandler.postDelayed(onLongTap, ViewConfiguration.getLongPressTimeout());
	}

	static void stopLongTapTimer()
	{
		if (sPending != null)
		{
			sHandler.removeCallbacks(sPending);
			sPending = null;
		}
	}
}
