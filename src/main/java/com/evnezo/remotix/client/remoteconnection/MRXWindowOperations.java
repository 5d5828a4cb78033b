/*
 * Window-tracking contract. The send methods report a window's active or show state and
 * notify-icon actions. The CB methods receive window and notify-icon creation, change, move and
 * removal events, plus the end of monitoring. windowOperationsIsMultiWindowModeON reports the mode
 * flag.
 */
package com.evnezo.remotix.client.remoteconnection;

public interface MRXWindowOperations {
    boolean windowOperationsIsMultiWindowModeON();
    void windowOperationsSendWindowActiveState(RXWindow window, boolean currentWindow);
    void windowOperationsSendWindowShowState(RXWindow window);
    void windowOperationsSendNotifyIconAction(RXNotifyIcon icon, int action);

    void windowOperationsDidChangeWindowIconCB(Object sender, String aName, boolean autorelease);
    void windowOperationsDidChangeWindowTitleCB(Object sender, String aName, boolean autorelease);
    void windowOperationsDidChangeWindowShowStateCB(Object sender, String aName, boolean autorelease);
    void windowOperationsDidMoveWindowCB(Object sender, String aName, boolean autorelease);

    void windowOperationsDidEndMonitoringCB(Object sender, String aName, boolean autorelease);

    void windowOperationsDidCreateWindowCB(Object sender, String aName, boolean autorelease);
    void windowOperationsDidDestroyWindowCB(Object sender, String aName, boolean autorelease);

    void windowOperationsDidCreateNotifyIconCB(Object sender, String aName, boolean autorelease);
    void windowOperationsDidUpdateNotifyIconCB(Object sender, String aName, boolean autorelease);
    void windowOperationsDidDeleteNotifyIconCB(Object sender, String aName, boolean autorelease);
}
