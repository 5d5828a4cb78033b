/*
 * Wraps a touch record whose members are all native: its birth place, start time, last step,
 * current location, total path, phase, force and the scene object it targets. The two static touch
 * factories build a touch from a location and an int phase, and the longer one also sets force and
 * maximum force. The setters change those values later.
 */
package com.evnezo.NGraphics.GL;

import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NPoint;

public class NGLTouch extends NObject {
    public NGLTouch(NObjectNonExistent obj) { super(obj); }

    public native NPoint birthPlace();

    public native double startTime();

    public native NPoint lastStep();

    public native NPoint location();

    public native float totalPath();

    /**
     * The phase is a bare int, and no constants for it are declared here.
     */
    public native int phase();

    public native void setLocation(NPoint location);

    public native void setPhase(int phase);

    public native NGLSceneObject target();

    public static native NGLTouch touch(NPoint location, int phase);

    /**
     * Same as the two-argument factory, plus force and maximum force as floats.
     */
    public static native NGLTouch touch(NPoint location, int phase, float force, float maxForce);

    public native float force();

    public native float maxForce();

    public native void setForce(float force);

    public native void setMaxForce(float maxForce);

    public native void setTarget(NGLSceneObject target);
}
