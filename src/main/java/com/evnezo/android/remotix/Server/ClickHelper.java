/*
 * Turns mouse gestures, hardware button presses and scroll deltas into pointer and wheel messages
 * on the shared connection from Dispatcher. Button codes come from the MouseButton enum, picked
 * either from the viewer's current mouse button mode or from an Android MotionEvent button. Each
 * pointer send first passes skip, so nothing goes out while disconnecting, without a connection
 * thread, or in observe mode. The zero-event methods send a code of 0, so no button is reported as
 * held.
 */
package com.evnezo.android.remotix.Server;

import android.graphics.Point;
import android.view.MotionEvent;

import com.evnezo.android.remotix.Dispatcher;
import com.evnezo.android.remotix.Viewer;
import com.evnezo.android.remotix.ViewerBundler;

public abstract class ClickHelper {

    /**
     * Each button carries two RFB codes and its MotionEvent button constant. The secondary code
     * swaps left and right: left is 1 as primary but 4 as secondary, right is the reverse, and
     * middle is 2 both ways.
     */
    public enum MouseButton {
        left(1, 4,
                MotionEvent.BUTTON_PRIMARY),
        middle(2, 2,
                MotionEvent.BUTTON_TERTIARY),
        right(4, 1,
                MotionEvent.BUTTON_SECONDARY);

        private final int rfbCodePrimary;
        private final int rfbCodeSecondary;
        private final int motionEventCode;

        MouseButton(int primary, int secondary, int motionEvent) {
            this.rfbCodePrimary = primary;
            this.rfbCodeSecondary = secondary;
            this.motionEventCode = motionEvent;
        }

        /**
         * Linear scan over the three buttons; an event code matching none of them, such as 0 or
         * BUTTON_BACK, falls back to left.
         */
        public static MouseButton findByEventCode(int eventCode) {
            for (MouseButton btn: MouseButton.values()) {
                if (eventCode == btn.motionEventCode) {
                    return btn;
                }
            }
            return left;
        }

        public int codePrimary() {
            return rfbCodePrimary;
        }
    }

    private final static String TAG = "ClickHelper";
    private static final boolean LOG_CONNECTION_CALLS = false;

    // button masks
    private final static int rfbButton1Mask = 1;
    private final static int rfbButton2Mask = 2;
    private final static int rfbButton3Mask = 4;
    private final static int rfbButton4Mask = 8;
    private final static int rfbButton5Mask = 16;
    private final static int rfbButton6Mask = 32;
    private final static int rfbButton7Mask = 64;

    public static void gestureMousePrimary(Point origin, Viewer context) {
        int code = context.mouseButtonMode().button.rfbCodePrimary;
        sendCode(origin, code, context);
    }

    /**
     * Uses the secondary code of the mode's button, so with the mode set to left this sends 4, the
     * same code right uses as its primary.
     */
    public static void gestureMouseSecondary(Point origin, Viewer context) {
        int code = context.mouseButtonMode().button.rfbCodeSecondary;
        sendCode(origin, code, context);
    }

    public static void hardwareMouseButtonDownEvent(Point origin, MouseButton button, Viewer context) {
        sendCode(origin, button.rfbCodePrimary, context);
    }

    /**
     * The code goes out unchanged as the button argument of a pointer event at origin.
     */
    public static void sendCode(Point origin, int code, Viewer context) {
        if (skip(context)) {
            return;
        }

        Dispatcher.shared().nConnection().sendPointerEventMessage(code, origin.x, origin.y);
    }

    public static void mouseZeroEvent(Point origin, Viewer context) {
        if (skip(context)) {
            return;
        }

        Dispatcher.shared().nConnection().sendPointerEventMessage(0, origin.x, origin.y);
    }

    /**
     * Same as mouseZeroEvent, but sent through sendPointerEventMessageOption with its extra flag
     * set to false.
     */
    public static void mouseZeroEventNoDelay(Point origin, Viewer context) {
        if (skip(context)) {
            return;
        }

        Dispatcher.shared().nConnection().sendPointerEventMessageOption(0, origin.x, origin.y, false);
    }

    /**
     * Drops the message only when both deltas are exactly zero; inverted flips both signs, so (0,
     * 3) goes out as (0, -3). Unlike the pointer methods, it does not consult skip or any viewer.
     */
    public static void mouseScroll(final Point at, boolean inverted, float deltaX, float deltaY) {
        if ((deltaX == 0.0f) && (deltaY == 0.0f)) {
            return;
        }

        if (inverted) {
            deltaX = -deltaX;
            deltaY = -deltaY;
        }

        Dispatcher.shared().nConnection().sendWheelEventMessage(at.x, at.y, deltaX, deltaY);
    }

    /**
     * True when the disconnecting preference is set, Dispatcher has no connection thread, or the
     * viewer is observing; any one of these is enough to drop the event.
     */
    private static boolean skip(Viewer context) {
        if ((ViewerBundler.preferences.disconnecting.value) ||
                !Dispatcher.shared().isThereThread() ||
                context.isObserving()) {
            return true;
        }

        return false;
    }
}
