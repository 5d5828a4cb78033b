/*
 * Contract for sending gesture input. areGesturesAvailable reports support, and each send method
 * takes coordinates and returns an int result. Start and end events name the gesture type, and
 * separate methods cover magnify, rotation, lookup, smart magnify, scroll, scroll-wheel and
 * page-swipe events.
 */
package com.evnezo.remotix.client.remoteconnection;

public interface MRXAppleGestures {
    boolean areGesturesAvailable();
    int sendGestureStartEvent(/*RXGestureType*/ int gesture, int x, int y);
    int sendGestureMagnifyEvent(double scale, int x, int y);
    int sendGestureLookupEvent(int x, int y);
    int sendGestureRotationEvent(double rotation, int x, int y);
    int sendGestureSmartMagnifyEvent(int x, int y);
    int sendGestureEndEvent(/*RXGestureType*/ int gesture, int x, int y);
    int sendGestureScrollEvent(float deltaX, float deltaY, float deltaZ, /*RXGesturePhase*/ int phase, int x, int y, int flags, int modifiers);
    /**
     * Many neighbouring int and float parameters share a type, so swapping two still compiles;
     * keep argument order exactly as declared.
     */
    int sendGestureScrollWheelEvent(/*RXGestureType*/ int type, /*RXGesturePhase*/ int phase, int  which, int flags, int eventFlags, int eventSource, int x, int y, int deltaX, int deltaY, int deltaZ, int pointX, int pointY, int button, int buttonState);
    int sendGesturePageSwipeEvent(/*RXGestureType*/ int type, /*RXGesturePhase*/ int phase, float deltaX, float deltaY, float pointX, float pointY, float velocityX, float velocityY, int which, int flags, int eventFlags, int source);
}
