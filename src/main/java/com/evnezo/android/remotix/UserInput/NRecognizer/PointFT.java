/*
 * Adds a millisecond timestamp to PointF so a position carries its sample time; the copy
 * constructor and both set overloads move x, y and ms together.
 */
package com.evnezo.android.remotix.UserInput.NRecognizer;

import android.graphics.PointF;
import android.os.Parcelable;

import com.evnezo.NFoundation.NPoint;

public class PointFT extends PointF
{
	public long ms;
	public final Parcelable.Creator<PointF> CREATOR = null; // implement this creator if you want to move PointFT between Activities

	public PointFT(float x, float y, long ms)
	{
		super(x, y);
		this.ms = ms;
	}

	public PointFT(PointFT pointFT)
	{
		super(pointFT.x, pointFT.y);
		this.ms = pointFT.ms;
	}

	@Override
	public String toString()
	{
		return "PointFT(" + x + ", " + y + ", " + ms + ")";
	}

	/**
	 * Updating in place means every holder of this object sees the new values, which Mouse.cursor
	 * and Pointer's current point rely on.
	 */
	void set(float x, float y, long ms)
	{
		super.set(x, y);
		this.ms = ms;
	}

	void set(PointFT pointFt)
	{
		super.set(pointFt.x, pointFt.y);
		this.ms = pointFt.ms;
	}

	public NPoint getNPoint()
	{
		return new NPoint(x, y);
	}
}
