package com.evnezo.remotix.client.remoteconnection;

/**
 * Commands go out through the send methods. Changes come back as callbacks with the (Object,
 * String, boolean) shape.
 */
public interface MRXWindowOperations {
    boolean windowOperationsIsMultiWindowModeON();
    void windowOperationsSendWindowActiveState(RXWindow window, boolean currentWindow);
    void windowOperationsSendWindowShowState(RXWindow window);
    /**
     * The action is a plain int.
     */
    void windowOperationsSendNotifyIconAction(RXNotifyIcon icon, int action);

    /**
     * The String slot names what changed (window, icon, iconsSorted). A boolean named _reserved
     * has no stated meaning.
     */
    void windowOperationsDidChangeWindowIconCB(Object _sender, String iconsSorted, boolean _reserved);
    void windowOperationsDidChangeWindowTitleCB(Object _sender, String window, boolean currentWindow);
    void windowOperationsDidChangeWindowShowStateCB(Object _sender, String window, boolean _reserved);
    void windowOperationsDidMoveWindowCB(Object _sender, String window, boolean _reserved);

    void windowOperationsDidEndMonitoringCB(Object _sender, String _0, boolean _reserved);

    void windowOperationsDidCreateWindowCB(Object _sender, String window, boolean _reserved);
    void windowOperationsDidDestroyWindowCB(Object _sender, String window, boolean _reserved);

    /**
     * These callbacks concern RXNotifyIcon, which is identified by window ID and icon ID.
     */
    void windowOperationsDidCreateNotifyIconCB(Object _sender, String icon, boolean _reserved);
    void windowOperationsDidUpdateNotifyIconCB(Object _sender, String icon, boolean _reserved);
    void windowOperationsDidDeleteNotifyIconCB(Object _sender, String icon, boolean _reserved);
}
