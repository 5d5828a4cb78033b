/*
 * An EditText that wraps the platform's input connection in an RXInputConnectionWrapper and
 * forwards composing and committed text to a listener set through setICListener. The wrapper's
 * callbacks read the listener field on every call rather than capturing it when the connection is
 * made, so the listener can be set or replaced at any time, even after the keyboard has attached.
 */
package com.evnezo.android.remotix.UserInput;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public class EditTextWithCB extends EditText {
	
	/**
	 * May stay null; each forwarding callback checks it first and then does nothing.
	 */
	private RXInputConnectionWrapper.Callbacks mCallbacks;
	
    public EditTextWithCB(Context context) {
        super(context);
    }
    public EditTextWithCB(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public EditTextWithCB(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void setICListener(RXInputConnectionWrapper.Callbacks cb){
    	mCallbacks = cb;
    }
    
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {

    	InputConnection inputConnection = super.onCreateInputConnection(outAttrs);

        // A new wrapper is built each time the keyboard asks for a connection, and it delegates to
        // the connection returned by super.
        RXInputConnectionWrapper rxInputConnection = new RXInputConnectionWrapper(inputConnection, true, new RXInputConnectionWrapper.Callbacks() {
			
			@Override
			public void ICCompose(CharSequence composingString) {
				if( mCallbacks != null ) mCallbacks.ICCompose(composingString);
				
			}
			
			@Override
			public void ICCommit(CharSequence committedString) {
				if( mCallbacks != null) mCallbacks.ICCommit(committedString);
				
			}
		});
        return rxInputConnection;
    }

}
