/*
 * Tracks one touch pointer as snapshots keyed by PointerSet.moments: start, setChanged and current
 * always exist, and confirmed moments are added later. Each update moves the current point in
 * place, feeds the step into a velocity queue and raises the farthest distance seen from the start
 * and setChanged points. After remove(), updates are ignored.
 */
package com.evnezo.android.remotix.UserInput.NRecognizer;

import java.util.HashMap;

public class Pointer
{
	HashMap<PointerSet.moments, PointFT> points = new HashMap<PointerSet.moments, PointFT>();
	HashMap<PointerSet.moments, Float> maxDistance = new HashMap<PointerSet.moments, Float>();
	private boolean removed = false;

	private SpeedQueue speedQueue = new SpeedQueue();
	
	private int createTimeButtonState = 0;
	
	public Pointer(float x, float y, long ms, int buttonState)
	{
		createTimeButtonState = buttonState;
		
		points.put(PointerSet.moments.start, new PointFT(x, y, ms));
		points.put(PointerSet.moments.setChanged, new PointFT(x, y, ms));
		points.put(PointerSet.moments.current, new PointFT(x, y, ms));

		maxDistance.put(PointerSet.moments.start, (float) 0);
		maxDistance.put(PointerSet.moments.setChanged, (float) 0);
	}

	int getButtonState()
	{
		return createTimeButtonState;
	}
	
	public void update(float x, float y, long ms)
	{
		if (!removed)
		{
			PointFT curPoint = points.get(PointerSet.moments.current);
			// The copy is taken before the in-place set because curPoint is the same object stored
			// in the map.
			PointFT prevPoint = new PointFT(curPoint);

			curPoint.set(x, y, ms);
			speedQueue.push(prevPoint, curPoint);

			// Distances only grow: a pointer that moves 40 px away and back to 10 px keeps 40.
			maxDistance.put(PointerSet.moments.start,        Math.max(maxDistance.get(PointerSet.moments.start),        PointerSet.distance(points.get(PointerSet.moments.start),        curPoint)));
			maxDistance.put(PointerSet.moments.setChanged,   Math.max(maxDistance.get(PointerSet.moments.setChanged),   PointerSet.distance(points.get(PointerSet.moments.setChanged),   curPoint)));
		}
	}

	/**
	 * Rebases the setChanged point on the current position and zeroes its distance. Then it
	 * snapshots the current point for each moment the set has confirmed and drops the others.
	 */
	void setChanged(PointerSet pointerSet)
	{
		PointFT curPoint = points.get(PointerSet.moments.current);
		points.get(PointerSet.moments.setChanged).set(curPoint);
		maxDistance.put(PointerSet.moments.setChanged, (float) 0);

		PointerSet.moments[] list = { PointerSet.moments.longTapConfirmed, PointerSet.moments.moveConfirmed, PointerSet.moments.zoomConfirmed };
		for (PointerSet.moments m : list)
		{
			if (pointerSet.isConfirmed(m))
			{
				points.put(m, new PointFT(curPoint));
			}
			else
			{
				points.remove(m);
			}
		}
	}

	void confirm(PointerSet.moments moment)
	{
		PointFT curPoint = points.get(PointerSet.moments.current);
		points.put(moment, new PointFT(curPoint.x, curPoint.y, curPoint.ms));
	}

	public void remove()
	{
		removed = true;
	}

	public boolean isRemoved()
	{
		return removed;
	}
	
	public PointFT speed()
	{
		return speedQueue.average();
	}

	/**
	 * Ring of the last five velocities in px per ms, each written at slot pushes mod 5.
	 */
	private class SpeedQueue
	{
		final int QUEUE_LENGTH = 5;
		final int SPEED_LIMIT = 5000;
		float[] queueX = new float[QUEUE_LENGTH];
		float[] queueY = new float[QUEUE_LENGTH];
		private int pushes = 0;
		
		public void push(PointFT before, PointFT after)
		{
			// Equal timestamps are skipped to avoid dividing by zero. A step from (0,0) at 100 ms
			// to (10,0) at 110 ms stores 1.0.
			if (after.ms != before.ms)
			{
				queueX[pushes % QUEUE_LENGTH] = (after.x - before.x) / (after.ms - before.ms);
				queueY[pushes % QUEUE_LENGTH] = (after.y - before.y) / (after.ms - before.ms);
				pushes++;
			}
		}
		
		public PointFT average()
		{ 
			float x = 0; 
			float y = 0; 
			for (int i=0; i < QUEUE_LENGTH && i < pushes; i++)
			{
				x += queueX[i];
				y += queueY[i];
			}
			// Averages min(5, pushes) slots, so after seven pushes all five slots hold the latest
			// values. The ms field of the result is 0.
			return pushes == 0 ? new PointFT(0, 0, 0) : new PointFT(x / Math.min(QUEUE_LENGTH, pushes), y / Math.min(QUEUE_LENGTH, pushes), 0);
			
		}
	}
}
