/*
 * Static mouse state shared across recognizers: cursor with timestamp, button mask and scroll
 * direction, which NRecognizer writes and reset clears.
 */
package com.evnezo.android.remotix.UserInput.NRecognizer;

public abstract class Mouse
{
	public static final int BUTTON_STYLUS_PRIMARY   = 0x0020;
	public static final int BUTTON_STYLUS_SECONDARY = 0x0040;
	public static final int NO_BUTTON = -1;

	public static PointFT cursor = new PointFT(0, 0, 0);
	public static int button = NO_BUTTON;
	public static int hScroll = 0; // -1, 0, +1
	public static int vScroll = 0;

	static boolean mouseSolo()
	{
		// NO_BUTTON (-1) and a zero mask both count as released.
		return button > 0;
	}

	public static void reset()
	{
		button = NO_BUTTON;
		hScroll = 0;
		vScroll = 0;
		cursor = new PointFT(0, 0, 0);
	}
}
