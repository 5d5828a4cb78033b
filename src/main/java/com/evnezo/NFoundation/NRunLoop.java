/*
 * Native run loop handle, obtained from runLoop or runLoopForMainThread. Every member but the
 * constructor is native: run and runWithTimeout return int results, and performSelector takes a
 * waitUntilDone flag.
 */
package com.evnezo.NFoundation;

public class NRunLoop extends NObject {
    public NRunLoop(NObjectNonExistent __ne) { super(__ne); }

    public static native void cleanMainThreadRunLoop();

    public native int activeSourcesCount();

    public native int activeTimersCount();

    public native void cancelPerformSelectorsOnTarget(
        NObject receiver);

    public native void dumpDebugInfo();

    public native void performSelector(
        NSelector selector,
        boolean waitUntilDone);

    public native void performSelectorAfterDelay(
        NSelector selector,
        double delay);

    /**
     * modes is an int here as in stopResolver and stopTimer, so the same mode value fits all three
     * calls.
     */
    public native int removeSource(
        MRunLoopSource mrls,
        int modes);

    public static native NRunLoop runLoop();

    public static native NRunLoop runLoopForMainThread();

    public native int run();

    public native int runWithTimeout(
        double timeout);

    public native void stop();

    public native void stopResolver(
        int modes);

    public native void stopTimer(
        int modes);
}
