/*
 * Wraps an InputConnection so committed and composing text is reported to a callback before the
 * call is forwarded unchanged to the wrapped connection, whose result is returned.
 */
package com.evnezo.android.remotix.UserInput;

import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

public class RXInputConnectionWrapper extends InputConnectionWrapper {
    /**
     * May be null, in which case text is only forwarded.
     */
    private Callbacks mCallbacks;

    public interface Callbacks {
        void ICCommit(CharSequence text);
        void ICCompose(CharSequence text);
    }

    public RXInputConnectionWrapper(InputConnection target, boolean mutable, Callbacks callbacks) {
        super(target, mutable);
        mCallbacks = callbacks;
    }

    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {
        if (mCallbacks != null) {
            mCallbacks.ICCommit(text);
        }
        return super.commitText(text, newCursorPosition);
    }

    @Override
    public boolean setComposingText(CharSequence text, int newCursorPosition) {
        if (mCallbacks != null) {
            mCallbacks.ICCompose(text);
        }
        return super.setComposingText(text, newCursorPosition);
    }
}
