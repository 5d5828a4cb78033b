/*
 * A Java handle for a window tied to a framebuffer, with native accessors for its frame, icon,
 * title, style, show state and integer ID. The static window(int, RFBFramebuffer) returns an
 * instance for a given ID and framebuffer, while the constructor only wraps an existing native
 * object.
 */
package com.evnezo.remotix.client.remoteconnection;

import com.evnezo.NFoundation.NIntRect;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;
import com.evnezo.NGraphics.NBitmap;
import com.evnezo.remotix.client.framebuffer.RFBFramebuffer;

public class RXWindow extends NObject {

   public RXWindow(NObjectNonExistent ne) { super(ne); }

   public native RFBFramebuffer framebuffer();

   public native NIntRect frame();

   public native NBitmap icon();

   public native void setIcon(NBitmap icon);

   public native void setShowState(int state);

   public native void setStyle(int style);

   public native void setTitle(NString str);

   public native int showState();

   public native int style();

   public native NString title();

   public native int windowID();
   public native static RXWindow window(int windowID, RFBFramebuffer framebuffer);
}
