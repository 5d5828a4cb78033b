/*
 * Syncs text between the Android clipboard and the remote side through the connection's clipboard
 * operations. connectToEnvironment stores the viewer and clipboard manager and registers this
 * object's public callbacks by method name, and disconnect clears both. Outgoing text goes either
 * as full data or, when the active settings allow promises, as an empty promise that the remote
 * later answers with a data request, handled in didReceiveClipboardDataRequestCB. Incoming data is
 * written to the Android clipboard, and tooltips on the viewer's renderer report each step when a
 * renderer exists.
 */
package com.evnezo.android.remotix.Server;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;

import com.evnezo.NFoundation.NString;
import com.evnezo.android.NLocalized;
import com.evnezo.android.remotix.Dispatcher;
import com.evnezo.android.remotix.Viewer;
import com.evnezo.crashreporter.MemLog;
import com.evnezo.remotix.client.clipboard.RXClipboard;
import com.evnezo.remotix.client.remoteconnection.MRXClipboardOperations;

public class ClipboardHandler {

    /**
     * Text last sent as full data; sendClipboard compares against it when dontResend is true, so
     * unchanged local text is not sent twice.
     */
    public String mLastClipboardSended = "";
    /**
     * Pending dragged text; when set, it takes priority over the local clipboard in a data request
     * and is cleared once delivered as data.
     */
    public String mDraggedText2Send = null;

    private ClipboardManager mClipboardManager;
    private Viewer mViewer;

    /**
     * Must run before sending or receiving can work: until mClipboardManager is set,
     * localClipboardString returns null. Callbacks are registered only if a connection thread
     * exists at the time of this call.
     */
    public void connectToEnvironment(Viewer viewer) {
        mViewer = viewer;
        mClipboardManager = (ClipboardManager) viewer.getSystemService(Context.CLIPBOARD_SERVICE);

        if (Dispatcher.shared().isThereThread()) {
            MRXClipboardOperations im = (MRXClipboardOperations) Dispatcher.shared().nConnection();
            im.willReceiveClipboardDataCB(ClipboardHandler.this, "willReceiveClipboardDataCB", true);
            im.didReceiveClipboardDataCB(ClipboardHandler.this, "didReceiveClipboardDataCB", true);
            im.didSendClipboardDataCB(ClipboardHandler.this, "didSendClipboardDataCB", true);
            im.didReceiveClipboardDataRequestCB(ClipboardHandler.this, "didReceiveClipboardDataRequestCB", true);
            im.didReceiveClipboardPromisesCB(ClipboardHandler.this, "didReceiveClipboardPromisesCB", true);
        }
    }

    /**
     * Passing a null target and name to each setter detaches this handler; once the fields are
     * cleared, tooltips stop and data requests return early.
     */
    public void disconnect() {

        if (Dispatcher.shared().isThereThread()) {
            MRXClipboardOperations im = (MRXClipboardOperations) Dispatcher.shared().nConnection();
            im.willReceiveClipboardDataCB(null, null, true);
            im.didReceiveClipboardDataCB(null, null, true);
            im.didSendClipboardDataCB(null, null, true);
            im.didReceiveClipboardDataRequestCB(null, null, true);
            im.didReceiveClipboardPromisesCB(null, null, true);
        }
        mViewer = null;
        mClipboardManager = null;
    }

    /**
     * Asks the remote for its clipboard with an empty clipboard whose string is null; the result
     * code is only logged.
     */
    public void onGetClipboard() {
        if (Dispatcher.shared().isThereThread()) {
            MRXClipboardOperations im = (MRXClipboardOperations) Dispatcher.shared().nConnection();
            RXClipboard cb = im.emptyClipboard();
            cb.setString(null);
            int res = im.sendClipboardDataRequest(cb);
            MemLog.d("Remotix", "request clipboard " + res);
        }
    }

    /**
     * With promises allowed, only a promise goes out and mDraggedText2Send stays set until the
     * remote's data request consumes it; otherwise the text is sent at once and cleared.
     */
    public void sendDraggedText() {
        if (!Dispatcher.shared().isThereThread() || mDraggedText2Send == null) {
            return;
        }

        MRXClipboardOperations im = (MRXClipboardOperations) Dispatcher.shared().nConnection();

        RXClipboard cb = im.emptyClipboard();
        if (cb != null) {
            if (Dispatcher.shared().jConnection().settingsActiveCopy().canSendClipboardPromises()) {
                cb.setString(null);
                im.sendClipboardPromises(cb);
            }
            else {
                cb.setString(NString.stringWithJString(mDraggedText2Send));
                im.sendClipboardData(cb);
                mDraggedText2Send = null;
            }
        }
    }

    /**
     * Returns true whenever an empty clipboard could be created, on the promise path and the data
     * path alike. On the promise path mLastClipboardSended is updated only later, when
     * didReceiveClipboardDataRequestCB sends the local text, so a repeat call before that request
     * still sends a new promise.
     */
    public boolean sendClipboard(boolean dontResend) {
        String tntext2send = localClipboardString();

        if (!Dispatcher.shared().isThereThread() ||
                tntext2send == null ||
                (dontResend && tntext2send.equals(mLastClipboardSended))) {
            return false;
        }

        MRXClipboardOperations im = (MRXClipboardOperations) Dispatcher.shared().nConnection();
        RXClipboard cb = im.emptyClipboard();
        if (cb != null) {
            if (Dispatcher.shared().jConnection().settingsActiveCopy().canSendClipboardPromises()) {
                cb.setString(null);
                im.sendClipboardPromises(cb);
            }
            else {
                cb.setString(NString.stringWithJString(tntext2send));
                im.sendClipboardData(cb);
                mLastClipboardSended = tntext2send;
            }

            return true;
        }

        return false;
    }

    /**
     * Accepts only clips described as text/plain or text/html and reads the first item's text.
     * Yields null with no manager, another type, or a missing clip, item or text, and also for
     * empty text, so an empty clipboard is never sent from here.
     */
    private String localClipboardString() {
        String tntext2send = null;

        if (mClipboardManager == null) {
            return null;
        }

        ClipDescription desc = mClipboardManager.getPrimaryClipDescription();

        if (desc != null && (desc.hasMimeType("text/plain") || desc.hasMimeType("text/html"))) { //get the clipboard data
            ClipData data = mClipboardManager.getPrimaryClip();
            if (data == null) {
                return null;
            }

            ClipData.Item item = data.getItemAt(0);
            if (item == null) {
                return null;
            }


            CharSequence textseq = item.getText();
            if (textseq == null) {
                return null;
            }

            String text = textseq.toString();
            if (!text.isEmpty()) {
                tntext2send = text;
            }
        }

        return tntext2send;
    }

    /**
     * Checks the links in order, so a null viewer or view stops the check before the next field is
     * read.
     */
    private boolean isThereRenderer() {
        return ((mViewer != null) && (mViewer.mRenderViewGL != null) && (mViewer.mRenderViewGL.mRenderer != null));
    }

    public void willReceiveClipboardDataCB(MRXClipboardOperations im) {
        if (isThereRenderer()) {
            mViewer.mRenderViewGL.mRenderer.showAutoHideTooltip(
                    NLocalized.localize("Receiving clipboard...",
                            "[droid] Receiving clipboard tooltip"));
        }
    }

    /**
     * Writes remote text only when the clipboard has a string type, a non-null string and a
     * renderer exists; with no renderer, the received text is not stored.
     */
    public void didReceiveClipboardDataCB(MRXClipboardOperations im, RXClipboard cb) {
        if ((cb != null) && cb.hasStringType()) {
            if (cb.string() != null) {
                if (isThereRenderer()) {
                    try {
                        ClipData clip = ClipData.newPlainText("rfbclipboard", cb.string().jString());
                        if (clip != null) {
                            mClipboardManager.setPrimaryClip(clip);
                        }
                        mViewer.mRenderViewGL.mRenderer.showAutoHideTooltip(
                                NLocalized.localize("Received clipboard",
                                        "[droid] Received clipboard tooltip"));
                    } catch (Exception e) {
                        // failures while setting the clipboard are ignored
                    }
                }
            }
        }

    }

    /**
     * Shows the sent tooltip whenever a renderer exists; the error value is not examined.
     */
    public void didSendClipboardDataCB(MRXClipboardOperations im, int error) {
        if (isThereRenderer()) {
            mViewer.mRenderViewGL.mRenderer.showAutoHideTooltip(
                    NLocalized.localize("Clipboard sent",
                            "[droid] Clipboard sent tooltip"));
        }
    }

    /**
     * Answers a remote data request; the incoming clipboard is replaced by a fresh empty one that
     * carries the reply.
     */
    public void didReceiveClipboardDataRequestCB(MRXClipboardOperations im, RXClipboard cb) {
        if (!Dispatcher.shared().isThereThread() || mClipboardManager == null) {
            return;
        }

        cb = im.emptyClipboard();
        String tntext2send = mDraggedText2Send;
        if (mDraggedText2Send == null) {
            tntext2send = localClipboardString();
        }
        // With no text available, the remote still gets a reply, as an empty clipboard.
        if (tntext2send == null) {
            im.sendClipboardData(cb);
            return;
        }

        cb.setString(NString.stringWithJString(tntext2send));
        if (isThereRenderer()) {
            mViewer.mRenderViewGL.mRenderer.showAutoHideTooltip(
                    NLocalized.localize("Sending clipboard...",
                            "[droid] Sending clipboard tooltip"));
        }
        // Dragged text is consumed once sent. Local clipboard text is remembered instead, so
        // sendClipboard with dontResend will not send it again.
        if (mDraggedText2Send != null) {
            mDraggedText2Send = null;
        }
        else {
            mLastClipboardSended = tntext2send;
        }
        im.sendClipboardData(cb);
    }

    /**
     * Runs only with both a renderer and a connection thread. A promise with a string type is
     * answered at once with a data request, as in onGetClipboard; any other promise only shows a
     * warning tooltip.
     */
    public void didReceiveClipboardPromisesCB(MRXClipboardOperations im, RXClipboard cb) {
        if (!(isThereRenderer() && Dispatcher.shared().isThereThread())) {
            return;
        }

        if ((cb != null) && cb.hasStringType()) {
            mViewer.mRenderViewGL.mRenderer.showAutoHideTooltip(
                    NLocalized.localize("Remote clipboard available",
                            "[droid] Remote clipboard available tooltip"));

            RXClipboard promises = im.emptyClipboard();
            promises.setString(null);
            int res = im.sendClipboardDataRequest(promises);
            MemLog.d("Remotix", "request clipboard after get promises " + res);
        }
        else {
            mViewer.mRenderViewGL.mRenderer.showAutoHideTooltip(
                    NLocalized.localize("Wrong remote clipboard available",
                            "[droid] Wrong remote clipboard available tooltip"));
        }
    }
}
