/*
 * Five callbacks covering scroll events, scale changes, drag-pan pause, texture filtering and dock
 * display; RXGLRenderer implements all five natively.
 */
package com.evnezo.remotix.client.renderer;

import com.evnezo.NGraphics.GL.NGLPanEvent;

public interface RXGLScrollRendererDelegate {
   void scrollRendererDragPanStateChanged(boolean paused);
   void scrollRendererScaleChanged(float newScale);
   void scrollRendererScrollEvent(NGLPanEvent event);
   void scrollRendererSetTextureFilteringMode(int filter);
   void scrollRendererShowActiveDock(int direction);
}
