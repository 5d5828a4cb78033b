/*
 * Turns Android touch and generic motion events into gesture callbacks on a RecognizerListener.
 * onAnyMotion routes each event by masked action: downs and ups add or remove pointers in the
 * current PointerSet, and moves replay every history sample through update. When the listener asks
 * for pure mouse handling, mouse-tool events go to the static Mouse state instead. Move and zoom
 * are reported as begin, keep and end states, and a change in finger count ends and restarts any
 * confirmed gesture. When the last pointer lifts, the set is tested for a click and then replaced.
 */
package com.evnezo.android.remotix.UserInput.NRecognizer;

import android.view.MotionEvent;
import android.view.View;

public class NRecognizer implements View.OnGenericMotionListener, View.OnTouchListener
{
	private enum changeOrder { preChange, postChange }
	public enum gestureState
	{
		noGesture, begin, keep, end;

		/**
		 * Maps whether a gesture was reported before and after a sample: false,true gives begin;
		 * true,true gives keep; true,false gives end; false,false gives noGesture.
		 */
		public static gestureState findState(boolean before, boolean after)
		{
			return before ?
					(after ? keep : end) :
						(after ? begin : noGesture);
		}
	}
	public enum updateSource { add, move, remove }
	public enum inputDevice { touchSurface, mouse, none, error }

	private final String TAG = "NRecognizer";
	private final boolean LOG_ANY_MOTION = false;
	private final boolean LOG_UPDATES = false;
	/**
	 * The constructor multiplies these pixel thresholds by screenScale, so at scale 2 move becomes
	 * 60, zoom 20 and double-tap distance 24; the millisecond limit is never scaled.
	 */
	private float THRESHOLD_MOVE = 30;
	private float THRESHOLD_ZOOM = 10;
	private float THRESHOLD_DOUBLE_PX = 12;
	private final float THRESHOLD_DOUBLE_MS = 200;

	/**
	 * Indexed by the MotionEvent masked action value, so index 11 gives ACTION_BUTTON_PRESS,
	 * matching the constant below.
	 */
	private final String[] ACTION_NAMES = new String[] { "ACTION_DOWN", "ACTION_UP", "ACTION_MOVE", "ACTION_CANCEL", "ACTION_OUTSIDE", "ACTION_POINTER_DOWN", "ACTION_POINTER_UP", "ACTION_HOVER_MOVE", "ACTION_SCROLL", "ACTION_HOVER_ENTER", "ACTION_HOVER_EXIT", "ACTION_BUTTON_PRESS", "ACTION_BUTTON_RELEASE", };

	private final int ACTION_BUTTON_PRESS = 11;
	private final int ACTION_BUTTON_RELEASE = 12;

	private RecognizerListener mListener;

	public interface RecognizerListener
	{
		/// Indicates any move of set of 1 to 2 fingers (active zoom also indicates gesture.move)
		/// Gesture is only recognized if there is more than 2 pointers or if there is only one pointer and
		/// is not a click
		abstract public void update(NRecognizer recognizer, updateSource updateReason, gestureState move, gestureState zoom);

		/// Reports that a click was found. Return true if the PointerSet should store state for a double click
		/// (click can be detected only one time for a pointerSet)
		abstract public boolean click(NRecognizer recognizer);

		/// Reports that touchDown register for long time (return true to set the long touch target for mouse cursor until touchUp)
		abstract public boolean longTouch(NRecognizer recognizer);

		/// Tells the touch event source. (true if android has external mouse device)
		abstract public boolean usePureMouse();

		/// Notifies of mouse input coordinate, buttons and scroll
		abstract public void mouse(NRecognizer recognizer);
	}

	private PointerSet mCurrentSet, mPreviousSet;

	public PointerSet getCurrentSet()
	{
		return mCurrentSet;
	}

	public PointerSet getPreviousSet()
	{
		return mPreviousSet;
	}

	/**
	 * The first makeNewPointerSet runs before any current set exists, so the previous set starts
	 * as null. Mouse.reset clears static values written by any earlier instance.
	 */
	public NRecognizer(RecognizerListener listener, float screenScale)
	{
		mListener = listener;
		THRESHOLD_MOVE *= screenScale;
		THRESHOLD_ZOOM *= screenScale;
		THRESHOLD_DOUBLE_PX *= screenScale;
		makeNewPointerSet(false);
		Mouse.reset();
	}

	/**
	 * With keepDoubleClickInfo, the existing previous set stays and receives the finished set's
	 * current-moment timestamp through copyTimeStamp. Otherwise the finished set itself becomes
	 * the previous set. Either way a fresh empty set becomes current.
	 */
	private void makeNewPointerSet(boolean keepDoubleClickInfo)
	{
		if (keepDoubleClickInfo)
			mPreviousSet.copyTimeStamp(mCurrentSet, PointerSet.moments.current);
		else
			mPreviousSet = mCurrentSet;
		mCurrentSet = new PointerSet();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Returning true consumes the event, so Android keeps delivering the rest of the touch
		// sequence to this listener.
		onAnyMotion(event, false);
		return true;
	}

	@Override
	public boolean onGenericMotion(View v, MotionEvent event)
	{
		onAnyMotion(event, true);
		return true;
	}

	private void onAnyMotion(MotionEvent event, boolean isGeneric)
	{
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_DOWN:
				// In pure mouse mode a mouse press first ends any confirmed touch gesture,
				// starting a new set only if something was reported, and then records the press.
				// Touch presses are ignored while a mouse button is held.
				if (mListener.usePureMouse())
				{
					int ti = event.getToolType(event.getActionIndex());
					if (ti == MotionEvent.TOOL_TYPE_MOUSE)
					{
						if (finishCurrentSet())
						{
							makeNewPointerSet(false);
						}
						processPureMouse(event);
					}
					else if (!Mouse.mouseSolo())
					{
						addTouch(event);
					}
				}
				else
				{
					addTouch(event);
				}
				break;

			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
				if (mListener.usePureMouse())
				{
					// Mouse releases go to processPureMouse even while touch pointers are active.
					int ti = event.getToolType(event.getActionIndex());
					if (ti == MotionEvent.TOOL_TYPE_MOUSE)
					{
						processPureMouse(event);
					}
					else if (!Mouse.mouseSolo())
					{
						removeTouch(event);
					}
				}
				else
				{
					removeTouch(event);
				}
				break;

			case MotionEvent.ACTION_HOVER_MOVE:
			case MotionEvent.ACTION_MOVE:
				final int pc = event.getPointerCount();
				final int hc = event.getHistorySize();
				// History samples are replayed oldest first, then the current sample, because h
				// equal to hc maps to index -1. With 2 history samples and 2 pointers this makes 6
				// update calls: (h0,p0), (h0,p1), (h1,p0), (h1,p1), then both current positions.
				for (int h = 0; h < hc+1; h++)
					for (int p = 0; p < pc; p++)
					{
						int ri = h == hc ? -1 : h;

						if (mListener.usePureMouse())
						{
							int ti = event.getToolType(p);
							if (ti == MotionEvent.TOOL_TYPE_MOUSE)
							{
								if (mCurrentSet.activePointers() == 0) // mouse moves are ignored while touch pointers are active
								{
									update(event, p, ri, inputDevice.mouse);
								}
							} else if (!Mouse.mouseSolo())
							{
								// Touch moves are dropped while a mouse button is held.
								update(event, p, ri, inputDevice.touchSurface);
							}
						}
						else // !usePureMouse
						{
							int ti = event.getToolType(p);
							if (ti == MotionEvent.TOOL_TYPE_MOUSE)
							{
								if (event.getActionMasked() == MotionEvent.ACTION_MOVE) // only move with touch
								{
									update(event, p, ri, inputDevice.touchSurface);
								} // don't register Hover events
							}
							else
							{
								update(event, p, ri, inputDevice.touchSurface);
							}
						}
					}
				break;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				LongTapHelper.stopLongTapTimer();

				// Cancel ends any confirmed gesture, drops the set and clears mouse state,
				// whatever the listener mode.
				finishCurrentSet();
				makeNewPointerSet(false); // information about Double Taps will be lost with this touch cancelled
				Mouse.reset();
				break;

			case MotionEvent.ACTION_SCROLL:
				// Scroll always goes through Mouse, even when usePureMouse is false.
				processPureMouse(event);
				break;

			default:
				break;
		}
	}

	/**
	 * Writes the event into the static Mouse state and then always calls listener.mouse. Other
	 * actions, such as a pointer down routed here, change nothing but still notify.
	 */
	private void processPureMouse(MotionEvent event)
	{
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				Mouse.cursor.set(event.getX(),  event.getY(), event.getEventTime());
				Mouse.button = event.getButtonState();
				break;

			case MotionEvent.ACTION_UP:
				Mouse.cursor.set(event.getX(),  event.getY(), event.getEventTime());
				Mouse.button = Mouse.NO_BUTTON;
				break;

			case MotionEvent.ACTION_SCROLL: // -1, 0, +1
				float h = event.getAxisValue(MotionEvent.AXIS_HSCROLL);
				float v = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
				// Only the sign of each axis is kept: a value of -2.5 gives -1 and 0.3 gives 1.
				if (h == 0) Mouse.hScroll = 0; else Mouse.hScroll = h > 0 ? 1 : -1;
				if (v == 0) Mouse.vScroll = 0; else Mouse.vScroll = v > 0 ? 1 : -1;
				break;

			default:
				break;
		}

		mListener.mouse(this);
	}

	/**
	 * An hIndex of -1 selects the current sample; any other value is a history index. Mouse
	 * samples only move the cursor and notify. Touch samples update the pointer and compute the
	 * move and zoom states.
	 */
	private void update(MotionEvent event, int pIndex, int hIndex, inputDevice source)
	{
		final int id = event.getPointerId(pIndex);
		final float mX = hIndex >= 0 ? event.getHistoricalX(pIndex, hIndex) : event.getX(pIndex);
		final float mY = hIndex >= 0 ? event.getHistoricalY(pIndex, hIndex) : event.getY(pIndex);
		final long eventMs = hIndex >= 0 ? event.getHistoricalEventTime(hIndex) : event.getEventTime();

		switch (source)
		{
			case none:
			case error:
				return;

			case mouse:
				Mouse.cursor.set(mX, mY, eventMs);
				mListener.mouse(this);
				return;

			default:
				break;
		}

		boolean reportedMOVEbefore = mCurrentSet.isConfirmed(PointerSet.moments.moveConfirmed);
		boolean reportedZOOMbefore = mCurrentSet.isConfirmed(PointerSet.moments.zoomConfirmed);

		mCurrentSet.updatePointer(id, mX, mY, eventMs);

		// Once a gesture is confirmed it stays reported, so this method yields only begin or keep,
		// never end; ends come from changePointerNumber and finishCurrentSet. Before confirmation,
		// a gesture begins when the threshold test against the setChanged moment returns false.
		boolean reportMOVEnow = (!reportedMOVEbefore) ? !mCurrentSet.allWithinMoveThreshold(THRESHOLD_MOVE, PointerSet.moments.setChanged) : true;
		boolean reportZOOMnow = (!reportedZOOMbefore) ? !mCurrentSet.allWithinZoomThreshold(THRESHOLD_ZOOM, PointerSet.moments.setChanged) : true;
		gestureState moveState = gestureState.findState(reportedMOVEbefore, reportMOVEnow);
		gestureState zoomState = gestureState.findState(reportedZOOMbefore, reportZOOMnow);
		// With fewer than two active pointers, zoom is forced to noGesture. Confirmation below
		// tests this forced value, so a single pointer never confirms a zoom.
		zoomState = mCurrentSet.activePointers() < 2 ? gestureState.noGesture : zoomState;

		// Make info about begin of move/zoom permanent in the PointerSet. (end can be detected anytime after begin. begin is marked in PointerSet only once)
		if (moveState == gestureState.begin) mCurrentSet.confirm(PointerSet.moments.moveConfirmed);
		if (zoomState == gestureState.begin) mCurrentSet.confirm(PointerSet.moments.zoomConfirmed);
		if (moveState == gestureState.begin || zoomState == gestureState.begin)
		{
			mCurrentSet.trimRemoved(); // if the current set will continue to other stages of other, permanently remove all removed pointers
		}

		// Every sample is reported with source move, including samples where both states are
		// noGesture.
		mListener.update(this, updateSource.move, moveState, zoomState);
	}

	private void addTouch(MotionEvent event)
	{
		final int pIndex = event.getActionIndex();
		final int id = event.getPointerId(pIndex);
		final float mY = event.getY(pIndex);
		final float mX = event.getX(pIndex);
		final long eventMs = event.getEventTime();
		final int buttonState = event.getButtonState();

		// Each new pointer restarts the timer. The callback reads mCurrentSet when it fires, so it
		// confirms a long tap on whichever set is current at that time, and only if the listener
		// returns true.
		LongTapHelper.restartLongTapTimer(new Runnable()
		{
			@Override
			public void run()
			{
				boolean shouldStoreLongTapState = mListener.longTouch(NRecognizer.this);
				if (shouldStoreLongTapState)
				{
					mCurrentSet.confirm(PointerSet.moments.longTapConfirmed);
				}
			}
		});

		// Notifications bracket the change: preChange ends confirmed gestures for the old pointer
		// count, and postChange begins them again for the new count.
		changePointerNumber(changeOrder.preChange, updateSource.add);
		mCurrentSet.addPointer(id, mX, mY, eventMs, buttonState);
		changePointerNumber(changeOrder.postChange, updateSource.add);
	}

	private void removeTouch(MotionEvent event)
	{
		final int pIndex = event.getActionIndex();
		final int id = event.getPointerId(pIndex);

		// Any lift cancels the long-tap timer.
		LongTapHelper.stopLongTapTimer();

		changePointerNumber(changeOrder.preChange, updateSource.remove);
		mCurrentSet.removePointer(id);
		changePointerNumber(changeOrder.postChange, updateSource.remove);

		// Only the last lift closes the set. The set is tested for a click, and the listener's
		// answer decides whether double-click info is kept.
		if (mCurrentSet.activePointers() == 0)
		{
			boolean keepDoubleClickState = false;
			if (testSetForClick(mCurrentSet))
			{
				keepDoubleClickState = mListener.click(this);
			}

			makeNewPointerSet(keepDoubleClickState);
		}
	}

	/**
	 * Reports only when a pointer is active and move or zoom is already confirmed. So the first
	 * add (preChange, with no pointers yet) and the last removal (postChange, with none left) stay
	 * silent. Example: two fingers zooming, one lifts. preChange sends end for both gestures;
	 * after removal, postChange sends begin for move and noGesture for zoom, since one pointer
	 * remains.
	 */
	private void changePointerNumber(changeOrder order, updateSource source)
	{
		boolean reportedMOVEbefore = mCurrentSet.isConfirmed(PointerSet.moments.moveConfirmed);
		boolean reportedZOOMbefore = mCurrentSet.isConfirmed(PointerSet.moments.zoomConfirmed);

		// Report changes if (1) at least one pointer remains (2) at least one pointer was confirmed in the set
		if (mCurrentSet.activePointers() > 0 && (reportedMOVEbefore || reportedZOOMbefore))
		{
			gestureState moveState = null;
			gestureState zoomState = null;

			switch (order)
			{
				case preChange:
					moveState = reportedMOVEbefore ? gestureState.end : gestureState.noGesture;
					zoomState = reportedZOOMbefore ? gestureState.end : gestureState.noGesture;
					break;

				case postChange:
					moveState = reportedMOVEbefore ? gestureState.begin : gestureState.noGesture;
					zoomState = reportedZOOMbefore ? gestureState.begin : gestureState.noGesture;
					break;
			}

			// Make info about begin of move/zoom permanent in the PointerSet. (end can be detected anytime after begin. begin is marked in PointerSet only once)
			if (moveState == gestureState.begin || zoomState == gestureState.begin)
			{
				mCurrentSet.trimRemoved(); // if the current set will continue to other stages of other, permanently remove all removed pointers
			}
			zoomState = mCurrentSet.activePointers() < 2 ? gestureState.noGesture : zoomState;

			mListener.update(this, source, moveState, zoomState);
		}
	}

	/**
	 * Sends end for each confirmed gesture as a remove update while pointers are still active, and
	 * returns whether it did. The confirmation flags are left set.
	 */
	private boolean finishCurrentSet()
	{
		boolean reportedMOVEbefore = mCurrentSet.isConfirmed(PointerSet.moments.moveConfirmed);
		boolean reportedZOOMbefore = mCurrentSet.isConfirmed(PointerSet.moments.zoomConfirmed);
		boolean reportedSomething = false;
		if (mCurrentSet.activePointers() > 0 && (reportedMOVEbefore || reportedZOOMbefore))
		{
			gestureState moveState = reportedMOVEbefore ? gestureState.end : gestureState.noGesture;
			gestureState zoomState = reportedZOOMbefore ? gestureState.end : gestureState.noGesture;

			mListener.update(this, updateSource.remove, moveState, zoomState);

			reportedSomething = true;
		}

		return reportedSomething;
	}

	/**
	 * A click needs every pointer within both thresholds measured from the start moment, and a
	 * pointerCount of at most three, so a set counting four never qualifies.
	 */
	public boolean testSetForClick(PointerSet set)
	{
		return set.allWithinMoveThreshold(THRESHOLD_MOVE, PointerSet.moments.start)
				&& set.allWithinZoomThreshold(THRESHOLD_ZOOM, PointerSet.moments.start)
				&& (set.pointerCount() <= 3);
	}

	/**
	 * Compares the two sets' centers at the current moment. They must be under 200 ms and under
	 * the scaled pixel distance apart, with equal pointer counts. Example at scale 1: centers 150
	 * ms and 10 px apart, with two pointers each, pass; 250 ms apart fails.
	 */
	public boolean couldBeDoubleClick(PointerSet set1, PointerSet set2)
	{
		final PointFT ctr1 = set1.center(PointerSet.moments.current, true);
		final PointFT ctr2 = set2.center(PointerSet.moments.current, true);
		boolean closeInTime = Math.abs(ctr1.ms - ctr2.ms) < THRESHOLD_DOUBLE_MS;
		boolean closeInSpace = PointerSet.distance(ctr1, ctr2) < THRESHOLD_DOUBLE_PX;
		return closeInTime && closeInSpace && (set1.pointerCount() == set2.pointerCount());
	}
}
