/*
 * A sprite subclass whose mouse and high-level event handlers are overridden in native code, plus
 * three CB methods for clicks and for hovers beginning and ending. RXGLRenderer.toolbarHandler()
 * returns one of these, and the renderer declares matching toolbarHandler CB methods.
 */
package com.evnezo.remotix.client.renderer;

import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NGraphics.GL.NGLHiLevelEvent;
import com.evnezo.NGraphics.GL.NGLMouseEvent;
import com.evnezo.NGraphics.GL.NGLSprite;

public class RXGLToolbarHandler extends NGLSprite {

   public RXGLToolbarHandler(NObjectNonExistent ne) { super(ne); }

   public native void clickedCB(Object sender, String aName, boolean autorelease);
   @Override
   public native void handleHiLevelEvent(NGLHiLevelEvent nglHiLevelEvent);
   @Override
   public native void handleMouseEvent(NGLMouseEvent nglMouseEvent);

   public native void hoverBeganCB(Object sender, String aName, boolean autorelease);
   public native void hoverEndedCB(Object sender, String aName, boolean autorelease);
}
