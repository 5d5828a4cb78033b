/*
 * A GL renderer peer for a remote framebuffer, whose bodies are all native. Java only fixes the
 * calls for drawing, zoom and pan, cursor display, toolbar, notifiers, the info panel and input.
 * It implements all five RXGLScrollRendererDelegate callbacks itself and also implements
 * MRXPRenderer, exposing its framebuffer through framebuffer() and setFramebuffer(). Gesture input
 * comes as began, changed and ended calls for pan, pinch and alternate pan, mouse input through CB
 * methods, and other events through dispatchEvent.
 */
package com.evnezo.remotix.client.renderer;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NIntPoint;
import com.evnezo.NFoundation.NIntRect;
import com.evnezo.NFoundation.NIntSize;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NPoint;
import com.evnezo.NFoundation.NRect;
import com.evnezo.NFoundation.NString;
import com.evnezo.NGraphics.GL.NGLContext;
import com.evnezo.NGraphics.GL.NGLEvent;
import com.evnezo.NGraphics.GL.NGLPanEvent;
import com.evnezo.NGraphics.GL.NGLSprite;
import com.evnezo.NGraphics.GL.NGLStateManager;
import com.evnezo.NGraphics.NBitmap;
import com.evnezo.NGraphics.NColor;
import com.evnezo.remotix.client.framebuffer.RFBFramebuffer;
import com.evnezo.remotix.client.remoteconnection.MRXPRenderer;

public class RXGLRenderer extends NObject implements RXGLScrollRendererDelegate, MRXPRenderer {

   /**
    * Wraps an existing native object without taking any GL context.
    */
   public RXGLRenderer(NObjectNonExistent ne) { super(ne); }

   /**
    * Java runs the superclass constructor first, so super receives null in place of an
    * NObjectNonExistent and the context is passed afterwards through ctor0. No Java field keeps
    * the context.
    */
   public RXGLRenderer(NGLContext context) {
      super(null);
      ctor0(context);
   }

   /**
    * Private native half of construction, called only from the NGLContext constructor.
    */
   private native void ctor0(NGLContext context);

   /**
    * Alternate pan takes no point on began or ended and only an offset while changing, unlike
    * panChanged.
    */
   public native void altPanBegan();
   public native void altPanChanged(NPoint offset);
   public native void altPanEnded();

   public native void animateLeftClick(NPoint pt);
   public native void animateRightClick(NPoint pt);

   /**
    * Returns an NBitmap sized by thumbnailSize, whereas RXRemoteConnection.generateThumbnail
    * returns NData.
    */
   public native NBitmap captureScreenshot(NIntSize thumbnailSize);

   /**
    * The relative counterpart of setZoom, which takes an absolute float.
    */
   public native void changeZoomRelative(float delta);

   public native void cleanup();
   public native void connectionInfoCopyPushedCB(Object sender, String aName, boolean autorelease);
   public native NRect contentRect();

   /**  does not translate, only scales according to zoom factor   *  */
   public native NPoint convertDistanceFromUIToServer(NPoint distance);

   /**
    * UI points convert either to NG space as a float NPoint or to server space as an integer
    * NIntPoint.
    */
   public native NPoint convertPointFromUIToNG(NPoint uiPoint);
   public native NIntPoint convertPointFromUIToServer(NPoint uiPoint);

   public native NBitmap cursorBitmap();
   public native NIntPoint cursorHotspot();
   public native NIntPoint cursorInServer();
   public native void cursorMovedCB(Object sender, String aName, boolean autorelease);

   /**
    * Overrides a supertype method other than the five scrollRenderer callbacks, as do framebuffer,
    * setVideoMode and setFramebuffer.
    */
   @Override
   public native void didUpdateFBRect();

   public native void disableStickFitForNextFrameSetting();

   /**
    * The generic entry for NGLEvent input, alongside the gesture methods and mouse CB methods.
    */
   public native void dispatchEvent(NGLEvent event);
   public native void dragPanStateChangedCB(Object sender, String aName, boolean autorelease);
   @Override
   public native RFBFramebuffer framebuffer();
   public native void hideConnectionInfoPanel();

   public native void hideCursor();
   public native void hidePermanentNotifier();
   /**
    * hideToolbar takes both a delay and a duration as doubles, while hideTooltip takes only a
    * duration.
    */
   public native void hideToolbar(double delay, double duration);
   public native void hideTooltip(double duration);

   public native boolean immediateDrag();
   public native boolean isMouseTracked();


   public native boolean isToolbarShown();

   /**
    * There is one mouse CB per button press, release and click and per scroll direction, each with
    * the sender, name and autorelease signature.
    */
   public native void mouseDoubleClickCB(Object sender, String aName, boolean autorelease);

   public native void mouseHorizontallyScrolledCB(Object sender, String aName, boolean autorelease);
   public native void mouseLeftButtonPressedCB(Object sender, String aName, boolean autorelease);
   public native void mouseLeftButtonReleasedCB(Object sender, String aName, boolean autorelease);
   public native void mouseLeftClickCB(Object sender, String aName, boolean autorelease);
   public native void mouseMiddleButtonPressedCB(Object sender, String aName, boolean autorelease);
   public native void mouseMiddleButtonReleasedCB(Object sender, String aName, boolean autorelease);
   public native void mouseRightButtonPressedCB(Object sender, String aName, boolean autorelease);
   public native void mouseRightButtonReleasedCB(Object sender, String aName, boolean autorelease);
   public native void mouseRightClickCB(Object sender, String aName, boolean autorelease);
   public native void mouseScrolledCB(Object sender, String aName, boolean autorelease);
   public native void mouseScrolledDownCB(Object sender, String aName, boolean autorelease);
   public native void mouseScrolledLeftCB(Object sender, String aName, boolean autorelease);
   public native void mouseScrolledRightCB(Object sender, String aName, boolean autorelease);
   public native void mouseScrolledUpCB(Object sender, String aName, boolean autorelease);
   /**
    * panChanged gets the current point plus an offset and a velocity. pinchChanged gets a float
    * scale and velocity instead.
    */
   public native void panBegan(NPoint pt);
   public native void panChanged(NPoint pt, NPoint offset, NPoint velocity);
   public native void panEnded(NPoint pt);
   public native void pinchBegan(NPoint pt);
   public native void pinchChanged(NPoint pt, float scale, float velocity);
   public native void pinchEnded(NPoint pt);
   public native NPoint pivot();
   public native void reloadAssets();
   public native void removeLeftClickAnimation();
   public native void removeRightClickAnimation();
   /**
    * Returns a boolean from native code. setNeedsRendering and setContinuousRendering are the
    * other rendering controls declared here.
    */
   public native boolean render();


   public native void restartMainTransaction();


   public native void scaleChangedCB(Object sender, String aName, boolean autorelease);

   /**
    * These are the five RXGLScrollRendererDelegate callbacks, each implemented natively on the
    * renderer.
    */
   @Override
   public native void scrollRendererDragPanStateChanged(boolean paused);
   @Override
   public native void scrollRendererScaleChanged(float newScale);
   @Override
   public native void scrollRendererScrollEvent(NGLPanEvent event);
   @Override
   public native void scrollRendererSetTextureFilteringMode(int filter);
   @Override
   public native void scrollRendererShowActiveDock(int direction);


   public native float zoom();

   /**
    * Takes a target rect, a duration and a flag named for keeping the top edge visible.
    */
   public native void setActiveAreaAnimated(NRect rect, double duration, boolean leaveTopVisible);

   public native void setBackgroundBitmap(NBitmap backgroundImg);

   public native void setBackgroundColor(NColor color);

   public native void setConnectionInfoPanelBitmaps(NBitmap pinIcon, NBitmap resize, NBitmap resizeHover, NBitmap resizeDragged);

   public native void setConnectionInfoPanelTooltip(NString tooltip);

   public native void setContinuousRendering(boolean continuous);
   public native void setCursorBitmap(NBitmap bitmap, NIntPoint hotspot);

   public native void setCursorLinkedToMouse(boolean linked);

   public native void setCursorScale(float scale);

   public native void setDockBitmaps(NBitmap top, NBitmap left, NBitmap right, NBitmap bottom);

   public native void setDragPanEnabled(boolean mode);

   public native void setEdgeScrollingEnabled(boolean mode);

   public native void setEdgingNinePatch(NArray ninePatchData);
   public native void setFocusToCursorAnimated(double duration);
   /**
    * Sets the frame, the current scale and both scale limits in one call, while setZoom,
    * setMinZoom and setMaxZoom each change a single value.
    */
   public native void setFrame(NRect newFrame, float newScale, float newminScale, float newmaxScale);

   public native void setGestureRecognizingEnabledCB(Object sender, String aName, boolean autorelease);

   /**
    * The getter immediateDrag() returns only the boolean; maxYdisplacement has no getter in this
    * class.
    */
   public native void setImmediateDrag(boolean immediate, double maxYdisplacement);

   public native void setIsSuperZoomMode(boolean megaZoomMode);

   public native void setIsUnderZoomAllowed(boolean underZoom);

   public native void setLeftClickFrames(NArray frames);

   public native float maxZoom();
   public native void setMaxZoom(float maxZoom);

   public native float minZoom();
   public native void setMinZoom(float minZoom);
   public native void setNeedsInitRenderingState();
   public native void setNeedsRendering();
   public native float noiseFactor();
   public native void setNoiseFactor(float noiseFactor);
   public native boolean oldTVMode();
   public native void setOldTVMode(boolean oldTVMode);
   public native void setPivot(NPoint pivot);
   public native void setReconnectIcon(NBitmap icon);
   public native void setReconnectSpinner(NBitmap spinner);

   /**
    * The progress flag goes with the reconnect text, while the reconnect icon and spinner bitmaps
    * are set by separate calls.
    */
   public native void setReconnectString(NString str, boolean progress);
   public native void setRightClickFrames(NArray frames);

   public native int screenMode();
   public native void setScreenMode(int screenMode);

   public native void setScrollBarBitmap(NBitmap image);

   public native void setScrollInteractionsEnabled(boolean enabled);

   public native void setShadowBitmap(NBitmap shadowImage);

   public native void setShouldKeepTopScreenEdgeVisibleByChangingActiveArea(boolean mode);

   public native void setShouldRoundPosition(boolean shouldRoundPosition);

   public native NGLSprite toolbar();
   public native void setToolbar(NGLSprite toolbar);

   /**
    * touchpadMode() reads back only the first flag; invertedScroll has no getter in this class.
    */
   public native void setTouchpadMode(boolean touchpadMode, boolean invertedScroll);

   @Override
   public native void setVideoMode(boolean videoMode);

   public native void setWindowRect(NIntRect windowRect);

   public native void setZoom(float zoom);

   public native void setZoom1to1(boolean enabled);

   /**
    * Takes an icon and three strings. The pin and resize bitmaps are passed separately through
    * setConnectionInfoPanelBitmaps.
    */
   public native void showConnectionInfoPanel(NBitmap icon, NString pinIdentifiedTextStyle,
                         NString pinIdentifierTooltip, NString pinIdentifierGenericTooltip);

   public native void showDockCB(Object sender, String aName, boolean autorelease);
   /**
    * Takes three double timings: delay, duration and fade duration. showPermanentNotifierWithText
    * takes no timing and is matched by hidePermanentNotifier.
    */
   public native void showNotifier(NBitmap icon, NBitmap backgroundImage, NString desc,
                          double delay, double duration, double fadeDuration);
   public native void showPermanentNotifierWithText(NBitmap icon, NString desc);
   public native void showToolbar(double duration);
   public native void showToolbarPermanent();
   public native NGLStateManager stateManager();
   /**
    * Returns the RXGLToolbarHandler sprite, whose clicked and hover CB names match the three
    * toolbarHandler CB methods below.
    */
   public native RXGLToolbarHandler toolbarHandler();
   public native void toolbarHandlerClickedCB(Object sender, String aName, boolean autorelease);
   public native void toolbarHandlerHoverBeganCB(Object sender, String aName, boolean autorelease);
   public native void toolbarHandlerHoverEndedCB(Object sender, String aName, boolean autorelease);
   public native boolean touchpadMode();
   public native boolean videoMode();
   public native NRect visibleRect();
   public native void forceMainThreadTick();
   @Override
   public native void setFramebuffer(RFBFramebuffer newFramebuffer);
   /**
    * This setter has no matching getter in this class.
    */
   public native void setIsObserve(boolean observeMode);
}
