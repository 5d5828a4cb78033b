/*
 * Turns gestures recognized by NRecognizer into remote mouse presses, releases, wheel scrolls, and
 * local pan and pinch calls on the controller's renderer. Each callback first maps the gesture's
 * point through CursorProcessor into a local point and a remote point, kept in mLocalCursor and
 * mRemoteCursor, and the steps after it read those fields. Taps reach click, held single-finger
 * touches reach longTouch, continuous movement reaches update, and hardware mouse events reach
 * mouse. In update, choosePanZoom decides between panning or zooming the view (or an immediate
 * drag) and scrolling through ScrollMediator, whose static state is set by init on a move begin
 * and then read by update on each keep.
 */
package com.evnezo.android.remotix.UserInput;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.media.AudioManager;
import android.view.MotionEvent;

import com.evnezo.NFoundation.NIntPoint;
import com.evnezo.NFoundation.NPoint;
import com.evnezo.android.kiosk.KioskViewer;
import com.evnezo.android.remotix.Dispatcher;
import com.evnezo.android.remotix.RemotixApp;
import com.evnezo.android.remotix.RendererGL.SurfaceGL;
import com.evnezo.android.remotix.Server.ClickHelper;
import com.evnezo.android.remotix.UI.VuMouseMode;
import com.evnezo.android.remotix.UserInput.NRecognizer.Mouse;
import com.evnezo.android.remotix.UserInput.NRecognizer.NRecognizer;
import com.evnezo.android.remotix.UserInput.NRecognizer.PointFT;
import com.evnezo.android.remotix.UserInput.NRecognizer.PointerSet;
import com.evnezo.android.remotix.Viewer;
import com.evnezo.android.remotix.ViewerBundler;

/**
 * The two cursor fields hold only the result of the latest updateCursors call, so each callback
 * overwrites what the previous one left.
 */
public class RXGesturesListener implements NRecognizer.RecognizerListener {

    private final static String TAG = "RXGesturesListener";
    private final boolean LOG_UPDATES = false;

    /**
     * Fetched on the first kiosk click that plays a sound and reused for later clicks.
     */
    private AudioManager mAudioManager = null;

    /**
     * Survives between update calls and is refreshed only when a pointer is added or removed while
     * two or more are active; while it is true, choosePanZoom returns true without checking which
     * confirmation came first.
     */
    private boolean mChoosePanZoomHint = false;

    private SurfaceGL mSurfaceGL;

    /**
     * Scroll distance per unit of finger movement, scrollPower divided by surfaceScale; for
     * example 3 / 1.5 gives 2.0.
     */
    private final float SCROLL_MULTIPLIER;

    /**
     * Euristic scroll inertion multiplier. Some sort of inertion is required.
     */
    private float EURISTIC_INERTION_MULTIPLIER = 250;

    /**
     * Size of one wheel step, ten times SCROLL_MULTIPLIER; with a multiplier of 2.0 each step
     * scrolls by 20.
     */
    private final float WHEEL_WEIGTH;

    /**
     * Local point, passed to the renderer's pan and pinch calls.
     */
    private Point mLocalCursor;
    /**
     * Remote point, passed to every ClickHelper event and cursor display.
     */
    private Point mRemoteCursor;

    public RXGesturesListener(SurfaceGL surfaceGL, float surfaceScale, int scrollPower) {
        mSurfaceGL = surfaceGL;

        SCROLL_MULTIPLIER = scrollPower / surfaceScale;
        WHEEL_WEIGTH = (10.0f) * SCROLL_MULTIPLIER;
    }

    /**
     * Both fields are replaced together so they always describe the same gesture point; call this
     * before reading either field in a callback.
     */
    private void updateCursors(PointFT point) {
        mLocalCursor = CursorProcessor.getLocalCursor(mSurfaceGL, point);
        mRemoteCursor = CursorProcessor.getRemoteCursor(mSurfaceGL, point);
    }

    @Override
    public boolean longTouch(NRecognizer recognizer) {
        // Handles only holds with at most one pointer and returns true only when it has pressed
        // the primary button.
        if (recognizer.getCurrentSet().pointerCount() <= 1) {

            // A hold that has already moved or zoomed is not a press, and nothing is sent without
            // a connected controller.
            if (!recognizer.getCurrentSet().isConfirmed(PointerSet.moments.moveConfirmed) && !recognizer.getCurrentSet().isConfirmed(PointerSet.moments.zoomConfirmed) && (RemotixApp.sController != null)) {

                // In immediate drag mode the press is sent at move begin in update, so it is not
                // sent here.
                if (!mSurfaceGL.mRenderer.isImmediateDrag()) {

                    PointFT center = recognizer.getCurrentSet().center(PointerSet.moments.current, true);

                    updateCursors(center);

                    if (mSurfaceGL.mRenderer.isTouchpadMode()) {
                        // This pressed state is cleared in click when the long tap ends, or at
                        // move end in update.
                        RemotixApp.sController.setTouchpadMovePressed(true);
                    }

                    ClickHelper.gestureMousePrimary(mRemoteCursor, mSurfaceGL.mViewer);

                    RemotixApp.sController.animateLeftClick(new NPoint(mRemoteCursor.x, mRemoteCursor.y));

                    return true;
                }
            }

        }

        return false;
    }

    @Override
    public boolean click(NRecognizer recognizer) {


        // Returned to the recognizer; true only when this tap pairs with the previous one as a
        // double click.
        boolean isDoubleClick = false;


        if (RemotixApp.sController == null) {
            //all events should occur only in connected controller
            return isDoubleClick;
        }


        PointerSet setNow = recognizer.getCurrentSet();
        PointerSet setPrev = recognizer.getPreviousSet();


        // The press for a long tap was already sent by longTouch, so lifting the finger only sends
        // a release here.
        boolean isThisAlreadyALongTap = setNow.isConfirmed(PointerSet.moments.longTapConfirmed);
        if (isThisAlreadyALongTap) {
            //For this case press release state should be passed over main gestures listener - update method
            PointFT clickCTR = setNow.center(PointerSet.moments.current, true);
            updateCursors(clickCTR);
            ClickHelper.mouseZeroEvent(mRemoteCursor, mSurfaceGL.mViewer);
            if (mSurfaceGL.mRenderer.isTouchpadMode()) {
                RemotixApp.sController.setTouchpadMovePressed(false);
            }

        } else {
            // A double click needs a previous set that passes the click test, neither set being a
            // long tap, and couldBeDoubleClick accepting the pair.
            isDoubleClick = setPrev != null
                    && recognizer.testSetForClick(setPrev)
                    && !setNow.isConfirmed(PointerSet.moments.longTapConfirmed)
                    && !setPrev.isConfirmed(PointerSet.moments.longTapConfirmed)
                    && recognizer.couldBeDoubleClick(setNow, setPrev);

            PointFT clickCTR;
            // For a double click the previous tap's center is reused, so both clicks land on the
            // same remote point.
            if (isDoubleClick) {
                clickCTR = setPrev.center(PointerSet.moments.current, true);
            } else {
                clickCTR = setNow.center(PointerSet.moments.current, true);
            }
            updateCursors(clickCTR);

            // One finger gives a primary or hardware-button action, two a secondary action, three
            // a middle click or kiosk toggle; other counts only get the release below.
            switch (setNow.pointerCount()) {
                case 1:
                    int specialButton = 0;//0 nothing special, 1,2,4,32,64 mouse, 8,16 wheel

                    // Outside touchpad mode the button state is ignored and specialButton stays 0.
                    if (mSurfaceGL.mRenderer.isTouchpadMode()) {
                        specialButton = recognizer.getCurrentSet().buttonState();
                    }

                    switch (specialButton) {
                        case 0:
                            ClickHelper.gestureMousePrimary(mRemoteCursor, mSurfaceGL.mViewer);

                            // The sticky button mode chooses the animation: rightON shows a right
                            // click and then clears the mode, while the other modes show a left
                            // click.
                            switch (mSurfaceGL.mViewer.mouseButtonMode()) {
                                case rightON:
                                    RemotixApp.sController.animateRightClick(new NPoint(mRemoteCursor.x, mRemoteCursor.y));
                                    mSurfaceGL.mViewer.dropMouseButtonMode();
                                    break;
                                // Has no break, so after clearing middle mode it also shows the
                                // left click.
                                case middleON:
                                    mSurfaceGL.mViewer.dropMouseButtonMode();
                                case middleOFF:
                                case rightOFF:
                                    RemotixApp.sController.animateLeftClick(new NPoint(mRemoteCursor.x, mRemoteCursor.y));
                                    break;
                            }

                            break;
                        case MotionEvent.BUTTON_PRIMARY:
                        case MotionEvent.BUTTON_STYLUS_PRIMARY:
                            ClickHelper.hardwareMouseButtonDownEvent(mRemoteCursor, ClickHelper.MouseButton.left, mSurfaceGL.mViewer);
                            RemotixApp.sController.animateLeftClick(new NPoint(mRemoteCursor.x, mRemoteCursor.y));

                            break;
                        case MotionEvent.BUTTON_SECONDARY:
                        case MotionEvent.BUTTON_STYLUS_SECONDARY:
                            ClickHelper.hardwareMouseButtonDownEvent(mRemoteCursor, ClickHelper.MouseButton.right, mSurfaceGL.mViewer);
                            RemotixApp.sController.animateRightClick(new NPoint(mRemoteCursor.x, mRemoteCursor.y));

                            break;
                        case MotionEvent.BUTTON_TERTIARY:
                            ClickHelper.hardwareMouseButtonDownEvent(mRemoteCursor, ClickHelper.MouseButton.middle, mSurfaceGL.mViewer);
                            RemotixApp.sController.animateLeftClick(new NPoint(mRemoteCursor.x, mRemoteCursor.y));

                            break;
                        // Back and forward buttons scroll one wheel step vertically, back with a
                        // negative and forward with a positive amount.
                        case MotionEvent.BUTTON_BACK:
                            ClickHelper.mouseScroll(mRemoteCursor, mSurfaceGL.mViewer.isScrollInverted(), 0.0f, -WHEEL_WEIGTH);
                            break;
                        case MotionEvent.BUTTON_FORWARD:
                            ClickHelper.mouseScroll(mRemoteCursor, mSurfaceGL.mViewer.isScrollInverted(), 0.0f, WHEEL_WEIGTH);
                            break;
                    }
                    break;
                case 2:
                    ClickHelper.gestureMouseSecondary(mRemoteCursor, mSurfaceGL.mViewer);


                    // Here the modes are swapped against the one-finger case: rightON shows a left
                    // click and clears the mode, and rightOFF shows a right click.
                    switch (mSurfaceGL.mViewer.mouseButtonMode()) {
                        case rightON:
                            RemotixApp.sController.animateLeftClick(new NPoint(mRemoteCursor.x, mRemoteCursor.y));
                            mSurfaceGL.mViewer.dropMouseButtonMode();
                            break;
                        case rightOFF:
                            RemotixApp.sController.animateRightClick(new NPoint(mRemoteCursor.x, mRemoteCursor.y));
                            break;
                        // Falls through to the left click animation after clearing middle mode.
                        case middleON:
                            mSurfaceGL.mViewer.dropMouseButtonMode();
                        case middleOFF:
                            RemotixApp.sController.animateLeftClick(new NPoint(mRemoteCursor.x, mRemoteCursor.y));
                            break;
                    }

                    break;
                case 3:
                    // In kiosk modes where isTempusKiosk is false, a three-finger tap toggles the
                    // connection info bar and sends no mouse event.
                    if (RemotixApp.isAnyKiosk() && !RemotixApp.isTempusKiosk()) {
                        ((KioskViewer) mSurfaceGL.mViewer).toggleTopBarConnectionInfo();
                    } else {
                        //means middle multi finger click
                        ClickHelper.sendCode(mRemoteCursor, ClickHelper.MouseButton.middle.codePrimary(), mSurfaceGL.mViewer);

                        // Only middle mode is cleared here; a right mode stays set.
                        if (mSurfaceGL.mViewer.mouseButtonMode() == VuMouseMode.middleON)
                            mSurfaceGL.mViewer.dropMouseButtonMode();

                        RemotixApp.sController.animateLeftClick(new NPoint(mRemoteCursor.x, mRemoteCursor.y));

                    }
                    break;
            }

            // Every click that does not end a long tap finishes with a release, so no button stays
            // pressed on the remote side.
            ClickHelper.mouseZeroEvent(mRemoteCursor, mSurfaceGL.mViewer);

            // The remote cursor is shown only while connected, not disconnecting and not
            // observing.
            if (!ViewerBundler.preferences.disconnecting.value && RemotixApp.sController != null && !Dispatcher.shared().isObserving()) {
                RemotixApp.sController.showCursor(new NIntPoint(mRemoteCursor.x, mRemoteCursor.y));
            }


            // play sound
            if (mSurfaceGL.mViewer.mKioskClickSoundEnabled && RemotixApp.isAnyKiosk()) {
                if (mAudioManager == null) {
                    mAudioManager = (AudioManager) mSurfaceGL.mViewer.getSystemService(Context.AUDIO_SERVICE);
                }
                // Kiosk taps play the system key click at full volume when the viewer enables it.
                mAudioManager.playSoundEffect(AudioManager.FX_KEY_CLICK, 1.0f);
            }

        }

        return isDoubleClick;
    }

    @Override
    public void update(NRecognizer recognizer, NRecognizer.updateSource source, NRecognizer.gestureState moveState, NRecognizer.gestureState zoomState) {

        // The center here uses false as its second argument, unlike the centers used for clicks.
        PointFT center = recognizer.getCurrentSet().center(PointerSet.moments.current, false);

        updateCursors(center);

        NPoint nLocal = new NPoint(mLocalCursor.x, mLocalCursor.y);

        PointFT moveShift = recognizer.getCurrentSet().getMoveShift(PointerSet.precision.smooth);

        // A long tap outside touchpad mode acts as a drag: each move sends the primary button at
        // the new point, and adding or removing a finger ends it by dropping the confirmation and
        // sending a release, so later updates take the pan and scroll path below.
        if (recognizer.getCurrentSet().isConfirmed(PointerSet.moments.longTapConfirmed) && !mSurfaceGL.mRenderer.isTouchpadMode()) {

            switch (source) {
                case move:
                    ClickHelper.gestureMousePrimary(mRemoteCursor, mSurfaceGL.mViewer);
                    RemotixApp.sController.showCursor(new NIntPoint(mRemoteCursor.x, mRemoteCursor.y));
                    break;
                case add:
                case remove:
                    recognizer.getCurrentSet().dropConfirmation(PointerSet.moments.longTapConfirmed);
                    ClickHelper.mouseZeroEvent(mRemoteCursor, mSurfaceGL.mViewer);
                    break;
            }

            // Skips the pan, scroll and pinch handling while a long-tap drag is active.
            return;
        }

        // True means pan or zoom the view (or drag in immediate mode); false means turn movement
        // into scrolling.
        boolean choosePanZoom = choosePanZoom(recognizer, source);

        //pans and pinches

        switch (moveState) {
            case begin:
                if (choosePanZoom) {
                    // Pressing at the start point and then at the current point puts the press
                    // where the finger first touched and applies the distance already moved.
                    if (mSurfaceGL.mRenderer.isImmediateDrag()) {
                        PointFT gestureStart = recognizer.getCurrentSet().center(PointerSet.moments.start, false);
                        Point startPoint = CursorProcessor.getRemoteCursor(mSurfaceGL, gestureStart);

                        ClickHelper.gestureMousePrimary(startPoint, mSurfaceGL.mViewer);//begin immediate drag
                        ClickHelper.gestureMousePrimary(mRemoteCursor, mSurfaceGL.mViewer);

                        RemotixApp.sController.showCursor(new NIntPoint(mRemoteCursor.x, mRemoteCursor.y));
                    } else {
                        RemotixApp.sController.renderer().panBegan(nLocal);
                    }
                } else {
                    // Stores the start point so each following keep scrolls by the distance moved
                    // since the previous update.
                    ScrollMediator.init(nLocal, mRemoteCursor);
                }
                break;
            case keep:
                if (choosePanZoom) {
                    if (mSurfaceGL.mRenderer.isImmediateDrag()) {
                        ClickHelper.gestureMousePrimary(mRemoteCursor, mSurfaceGL.mViewer);
                        RemotixApp.sController.showCursor(new NIntPoint(mRemoteCursor.x, mRemoteCursor.y));
                    } else {
                        PointFT speedFT = recognizer.getCurrentSet().getMoveSpeed();

                        // Scales the recognizer's speed into a fling velocity; a speed of 0.4
                        // gives 100.
                        NPoint velocity = new NPoint(speedFT.x * EURISTIC_INERTION_MULTIPLIER, speedFT.y * EURISTIC_INERTION_MULTIPLIER);

                        RemotixApp.sController.renderer().panChanged(nLocal, moveShift.getNPoint(), velocity);
                    }
                } else {
                    ScrollMediator.update(nLocal, mSurfaceGL.mViewer, SCROLL_MULTIPLIER);
                }
                break;
            case end:
                if (choosePanZoom) {
                    if (mSurfaceGL.mRenderer.isImmediateDrag()) {
                        ClickHelper.mouseZeroEvent(mRemoteCursor, mSurfaceGL.mViewer);
                    } else {
                        RemotixApp.sController.renderer().panEnded(nLocal);
                    }
                }

                // In touchpad mode every move end releases the pressed state and the button,
                // whichever path choosePanZoom picked.
                if (mSurfaceGL.mRenderer.isTouchpadMode()) {
                    RemotixApp.sController.setTouchpadMovePressed(false);
                    ClickHelper.mouseZeroEvent(mRemoteCursor, mSurfaceGL.mViewer);
                }
                break;
        }

        // Pinch calls reach the renderer only when choosePanZoom picked pan and zoom; the zoom
        // ratio uses smoothed precision.
        switch (zoomState) {
            case begin:
                if (choosePanZoom) {
                    RemotixApp.sController.renderer().pinchBegan(nLocal);
                }

                break;
            case keep:

                if (choosePanZoom) {
                    RemotixApp.sController.renderer().pinchChanged(nLocal, recognizer.getCurrentSet().getZoomRatio(PointerSet.precision.smooth), 0);
                }

                break;
            case end:

                if (choosePanZoom) {
                    RemotixApp.sController.renderer().pinchEnded(nLocal);
                }
                break;
        }
    }

    @Override
    public void mouse(NRecognizer recognizer) {

        // Reads the static Mouse fields, which hold the latest hardware mouse state.
        updateCursors(Mouse.cursor);

        if (!ViewerBundler.preferences.disconnecting.value && RemotixApp.sController != null && !Dispatcher.shared().isObserving()) {
            RemotixApp.sController.showCursor(new NIntPoint(mRemoteCursor.x, mRemoteCursor.y));
        }


        switch (Mouse.button) {
            // A release is sent without the delay used after taps.
            case Mouse.NO_BUTTON:
                ClickHelper.mouseZeroEventNoDelay(mRemoteCursor, mSurfaceGL.mViewer);
                break;
            // A button value of 0 is handled the same as the primary button and sends a left
            // press.
            case 0:
            case MotionEvent.BUTTON_PRIMARY:
                ClickHelper.hardwareMouseButtonDownEvent(mRemoteCursor, ClickHelper.MouseButton.left, mSurfaceGL.mViewer);
                break;
            case MotionEvent.BUTTON_SECONDARY:
                ClickHelper.hardwareMouseButtonDownEvent(mRemoteCursor, ClickHelper.MouseButton.right, mSurfaceGL.mViewer);
                break;
            case MotionEvent.BUTTON_TERTIARY:
                ClickHelper.hardwareMouseButtonDownEvent(mRemoteCursor, ClickHelper.MouseButton.middle, mSurfaceGL.mViewer);
                break;

            case MotionEvent.BUTTON_BACK:
                ClickHelper.mouseScroll(mRemoteCursor, mSurfaceGL.mViewer.isScrollInverted(), 0, -WHEEL_WEIGTH);
                break;
            case MotionEvent.BUTTON_FORWARD:
                ClickHelper.mouseScroll(mRemoteCursor, mSurfaceGL.mViewer.isScrollInverted(), 0, WHEEL_WEIGTH);
                break;
            case MotionEvent.BUTTON_STYLUS_PRIMARY:
                ClickHelper.hardwareMouseButtonDownEvent(mRemoteCursor, ClickHelper.MouseButton.left, mSurfaceGL.mViewer);
                break;
            case MotionEvent.BUTTON_STYLUS_SECONDARY:
                ClickHelper.hardwareMouseButtonDownEvent(mRemoteCursor, ClickHelper.MouseButton.right, mSurfaceGL.mViewer);
                break;
        }

        // Only the sign of a scroll value counts: each call sends one wheel step, so 3.5 and 0.2
        // both give +WHEEL_WEIGTH. The value is then reset so the same step is not sent again.
        if (Mouse.hScroll != 0) {
            int heffect = Mouse.hScroll > 0 ? 1 : -1;
            ClickHelper.mouseScroll(mRemoteCursor, mSurfaceGL.mViewer.isScrollInverted(), heffect * WHEEL_WEIGTH, 0);
            Mouse.hScroll = 0;
        }

        if (Mouse.vScroll != 0) {
            int veffect = Mouse.vScroll > 0 ? 1 : -1;
            ClickHelper.mouseScroll(mRemoteCursor, mSurfaceGL.mViewer.isScrollInverted(), 0, veffect * WHEEL_WEIGTH);
            Mouse.vScroll = 0;
        }


    }

    @Override
    public boolean usePureMouse() {
        // Outside touchpad mode the recognizer is told to pass mouse input straight through.
        return !mSurfaceGL.mRenderer.isTouchpadMode();
    }


    /**
     * Returns true for pan and zoom and false for scroll. With fewer than two active pointers it
     * always returns true.
     */
    private boolean choosePanZoom(NRecognizer recognizer, NRecognizer.updateSource source) {

        boolean choosePanZoom = true;

        if (recognizer.getCurrentSet().activePointers() >= 2) {

            boolean move = recognizer.getCurrentSet().isConfirmed(PointerSet.moments.moveConfirmed);
            boolean zoom = recognizer.getCurrentSet().isConfirmed(PointerSet.moments.zoomConfirmed);

            // Adding a pointer stores whether movement was already confirmed, so a two-finger
            // gesture that began as a move keeps panning.
            switch (source) {
                case add:
                    mChoosePanZoomHint = move;
                    break;
                case remove:
                    mChoosePanZoomHint = recognizer.getCurrentSet().activePointers() == 0;
                    break;
                default:
                    break;
            }

            // Without the hint: if both move and zoom are confirmed, a zoom confirmed at or after
            // the move means scroll (for example move at 100 and zoom at 180 gives false); if only
            // one is confirmed, zooming means pan and zoom and moving alone means scroll.
            if (!mChoosePanZoomHint) {
                if (move && zoom) {
                    PointFT moveCTR = recognizer.getCurrentSet().center(PointerSet.moments.moveConfirmed, false);
                    PointFT zoomCTR = recognizer.getCurrentSet().center(PointerSet.moments.zoomConfirmed, false);

                    if (zoomCTR.ms >= moveCTR.ms) {
                        //late zoom
                        choosePanZoom = false;
                    }
                } else {
                    choosePanZoom = zoom;
                }
            }
        }

        return choosePanZoom;
    }

    /**
     * Turns finger movement into scroll events relative to the last pointer position.
     */
    public abstract static class ScrollMediator {
        private static PointF pointer;
        private static Point mRemoteCursor;


        /**
         * Must run before update; otherwise pointer is still null and update throws.
         */
        public static void init(NPoint point, Point remoteCursor) {
            pointer = new PointF(point.x(), point.y());
            mRemoteCursor = remoteCursor;
        }

        /**
         * Scrolls by the distance since the last stored point times MULTIPLIER, then stores the
         * new point; for example moving from (100,200) to (103,190) with a multiplier of 2 scrolls
         * by (6,-20).
         */
        public static void update(NPoint point, Viewer viewer, float MULTIPLIER) {
            final float ds_x = point.x() - pointer.x;
            final float ds_y = point.y() - pointer.y;
            ClickHelper.mouseScroll(mRemoteCursor, viewer.isScrollInverted(), ds_x * MULTIPLIER, ds_y * MULTIPLIER);
            pointer.set(point.x(), point.y());
        }
    }
}
