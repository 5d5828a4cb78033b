/*
 * Tracks the touch pointers of one gesture, keyed by pointer id, and answers gesture questions
 * about them: centroid, move shift, speed, zoom ratio and whether movement or zoom stayed under a
 * pixel threshold. Each Pointer keeps a snapshot per moment in its points map, and most queries
 * compare the snapshot at a reference moment with the one at current. Adding or removing a pointer
 * runs setChanged, which hands this set to every live pointer's setChanged and resets the
 * set-change zoom maximum. Removal only marks a pointer, so pointerCount still counts it until
 * trimRemoved drops it, while activePointers skips it. The confirmations map records which gesture
 * moments have been reached, and confirm also forwards each one to the live pointers.
 */
package com.evnezo.android.remotix.UserInput.NRecognizer;

import android.graphics.PointF;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Set of touch points
 */
public class PointerSet {
    /**
     * Keys both the confirmation flags and the per-pointer snapshots; current holds a pointer's
     * latest position.
     */
    public enum moments {
        start,
        setChanged,
        longTapConfirmed,
        moveConfirmed,    // single pointer move
        zoomConfirmed,    // zoom gesture
        current
    }

    public enum precision {
        exact,
        smooth
    }

    private HashMap<Integer, Pointer> pointers = new HashMap<Integer, Pointer>();
    /**
     * Only the long-tap, move and zoom keys are seeded, so isConfirmed and dropConfirmation expect
     * one of those three.
     */
    private HashMap<moments, Boolean> confirmations = new HashMap<PointerSet.moments, Boolean>();
    /**
     * Largest zoom shift seen since start and since the last set change; only these two keys
     * exist, so allWithinZoomThreshold takes only start or setChanged.
     */
    private HashMap<moments, Float> maxZoomShift = new HashMap<moments, Float>();

    PointerSet() {
        confirmations.put(moments.moveConfirmed, false);
        confirmations.put(moments.zoomConfirmed, false);
        confirmations.put(moments.longTapConfirmed, false);
        maxZoomShift.put(moments.start, 0.0f);
        maxZoomShift.put(moments.setChanged, 0.0f);

    }

    /**
     * pointerCount includes removed pointers, so a single pointer that has been lifted but not
     * trimmed still reports its button state; any other count gives 0.
     */
    public int buttonState() {
        return pointerCount() == 1 ? pointers.entrySet().iterator().next()
                .getValue()
                .getButtonState() : 0;

    }

    /**
     * The set-level flag is always set, but only pointers not marked removed receive the
     * confirmation.
     */
    void confirm(moments confirmation) {
        confirmations.put(confirmation, true);
        for (int id : pointers.keySet())
            if (!pointers.get(id).isRemoved())
                pointers.get(id).confirm(confirmation);
    }

    public boolean isConfirmed(moments confirmation) {
        return confirmations.get(confirmation);
    }

    /**
     * Returns the flag's previous value while clearing it.
     */
    public boolean dropConfirmation(moments confirmation) {
        return confirmations.put(confirmation, false);
    }

    public static float distance(PointF p1, PointF p2) {
        return PointF.length(p1.x - p2.x, p1.y - p2.y);
    }

    public int pointerCount() {
        return pointers.size();
    }

    /**
     * Only the set-change maximum is reset here; the start maximum keeps growing for the whole
     * gesture.
     */
    private void setChanged() {
        for (int id : pointers.keySet())
            if (!pointers.get(id).isRemoved()) {
                pointers.get(id).setChanged(this);
            }
        maxZoomShift.put(moments.setChanged, 0f);
    }

    void addPointer(int id, float x, float y, long ms, int buttonState) {
        // put replaces any pointer already stored under this id.
        pointers.put(id, new Pointer(x, y, ms, buttonState));
        setChanged();
    }

    /**
     * An unknown id changes no pointer, but the zoom shift below is still recomputed.
     */
    void updatePointer(int id, float x, float y, long ms) {
        if (pointers.containsKey(id)) {
            pointers.get(id).update(x, y, ms);
        }

        // Zoom shift needs at least two live pointers. diff is the change in a live pointer's
        // distance from the live centre since setChanged; 100 then 130 gives 30. Both maxima keep
        // the largest diff seen.
        if (activePointers() > 1) {
            // Both centres use live pointers only, matching the loop below, so a removed pointer
            // shifts neither side.
            PointF p1 = center(moments.setChanged, false);
            PointF p2 = center(moments.current, false);

            for (int otherId : pointers.keySet())
                if (!pointers.get(otherId).isRemoved()) {
                    float dist1 = distance(p1, pointers.get(otherId).points.get(moments.setChanged));
                    float dist2 = distance(p2, pointers.get(otherId).points.get(moments.current));
                    float diff = Math.abs(dist1 - dist2);
                    maxZoomShift.put(moments.setChanged, Math.max(maxZoomShift.get(moments.setChanged), diff));
                    maxZoomShift.put(moments.start, Math.max(maxZoomShift.get(moments.start), diff));
                }
        }
    }

    /**
     * setChanged runs even when the id is unknown.
     */
    void removePointer(int id) {
        if (pointers.containsKey(id))
            pointers.get(id).remove();
        setChanged();
    }


    void trimRemoved() {

        // Removing through the iterator is what keeps this loop from throwing
        // ConcurrentModificationException.
        for (Iterator<Map.Entry<Integer, Pointer>> it = pointers.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Integer, Pointer> item = it.next();
            if (item.getValue().isRemoved())
                it.remove();
        }

    }


    public int activePointers() {
        int activePointers = 0;
        for (int id : pointers.keySet())
            if (!pointers.get(id).isRemoved())
                activePointers++;
        return activePointers;
    }


    /**
     * Removed pointers are checked too, and an empty set gives true. With pixels 10, one pointer
     * whose maxDistance for the moment is 12 makes the result false.
     */
    public boolean allWithinMoveThreshold(float pixels, moments from) {
        boolean res = true;
        for (int id : pointers.keySet()) {
            if (pointers.get(id).maxDistance.get(from) > pixels) {
                res = false;
                break;
            }
        }
        return res;
    }

    public boolean allWithinZoomThreshold(float pixels, moments from) {
        return maxZoomShift.get(from) <= pixels;
    }

    /**
     * Averages the snapshots taken at the given moment, skipping pointers without one; the time is
     * the latest snapshot time. Pointers at (0,0) and (10,20) give (5,10). With no matching
     * snapshot the result is (0,0,0).
     */
    public PointFT center(moments at, boolean includeRemoved) {
        long maxTime = 0;
        float x = 0.f;
        float y = 0.f;
        int activePointers = 0;
        for (int id : pointers.keySet()) {
            Pointer pointer = pointers.get(id);
            if (includeRemoved || !pointer.isRemoved()) {
                PointFT point = pointers.get(id).points.get(at);
                if (point != null) {
                    x += point.x;
                    y += point.y;
                    maxTime = Math.max(maxTime, point.ms);
                    activePointers++;
                }
            }
        }
        return (activePointers > 0) ? new PointFT(x / activePointers, y / activePointers, maxTime) : new PointFT(0, 0, 0);
    }

    /**
     * exact measures from the last set change, smooth from the move confirmation; removed pointers
     * count in both centres, and the time is always 0.
     */
    public PointFT getMoveShift(precision mode) {
        PointFT center1;
        switch (mode) {
            case exact:
                center1 = center(moments.setChanged, true);
                break;
            default:
                center1 = center(moments.moveConfirmed, true);
                break;
        }
        PointFT center2 = center(moments.current, true);
        return new PointFT(center2.x - center1.x, center2.y - center1.y, 0);
    }

    /**
     * Plain average of live pointer speeds; with no live pointers the result stays (0,0,0).
     */
    public PointFT getMoveSpeed() {
        int activePointers = 0;
        PointFT result = new PointFT(0, 0, 0);
        for (int id : pointers.keySet()) {
            Pointer pointer = pointers.get(id);
            if (!pointer.isRemoved()) {
                PointFT speed = pointer.speed();
                result.x += speed.x;
                result.y += speed.y;
                activePointers++;
            }
        }
        if (activePointers != 0) {
			result.x /= activePointers;
            result.y /= activePointers;
        }
        return result;
    }

    /**
     * Ratio of the summed distances of live pointers from the current centre to those from the
     * reference centre. Two pointers 50 from the centre at the reference (sum 100) and 75 each now
     * (sum 150) give 1.5. A lone stored pointer gives 1, and a zero reference sum gives positive
     * infinity.
     */
    public float getZoomRatio(precision mode) {
        if (pointers.size() == 1)
            return 1f;

        float dist1 = 0f;
        float dist2 = 0f;

        moments from;
        switch (mode) {
            case exact:
                from = moments.setChanged;
                break;
            default:
                from = moments.zoomConfirmed;
                break;

        }
        PointFT center1 = center(from, true);
        PointF center2 = center(moments.current, true);

        for (int id : pointers.keySet())
            if (!pointers.get(id).isRemoved()) {
                dist1 += distance(center1, pointers.get(id).points.get(from));
                dist2 += distance(center2, pointers.get(id).points.get(moments.current));
            }

        return dist1 == 0 ? Float.POSITIVE_INFINITY : dist2 / dist1;
    }

    /**
     * Pairs pointers of the two sets by their HashMap iteration order, not by id, copying each
     * pair's time for the given moment; sets of different size are left untouched.
     */
    void copyTimeStamp(PointerSet otherSet, moments stamp) {

        if (pointers.size() != otherSet.pointers.size())
            return;

        Object[] IDs1 = pointers.keySet().toArray();
        Object[] IDs2 = otherSet.pointers.keySet().toArray();

        for (int i = 0; i < pointers.size(); i++) {
            pointers.get(IDs1[i]).points.get(stamp).ms = otherSet.pointers.get(IDs2[i]).points.get(stamp).ms;
        }
    }
}
