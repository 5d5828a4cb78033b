/*
 * Wraps a native form object built by one of three static factories, from an identifier or from a
 * message with a tag. Scanners return such a form from noContentForm, and isMessage, message and
 * tag read it back.
 */
package com.evnezo.remotix.client.serverlist;

import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;

public class RXNetScannerForm extends NObject {

	public RXNetScannerForm(NObjectNonExistent nobj) {
		super(nobj);
	}

	public static native RXNetScannerForm form(NString identifier);

	public static native RXNetScannerForm taggedMessage(NString message, NString tag);

	public static native RXNetScannerForm messageForm(NString identifier);

	public native NString message();

	public native boolean isMessage();

	public native NString tag();
}
