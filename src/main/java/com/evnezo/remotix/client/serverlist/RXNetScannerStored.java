/*
 * Scanner for a single stored-server category. It is built from the owning list, the category uid
 * and name, and two server arrays (the full one and the filtered one), which ctor0 hands to the
 * native side after super(null). Like RXNetScannerInet, it re-declares many RXNetScanner natives
 * so that calls reach this class's own native code. It adds reading and setting of the category
 * name, copying, a settings model, and updateSortAndFilter.
 */
package com.evnezo.remotix.client.serverlist;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NDictionary;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;

public class RXNetScannerStored extends RXNetScanner {

	public RXNetScannerStored(NObjectNonExistent nobj) {
		super(nobj);
	}

	public native RXNetScannerForm noContentForm();

	public native boolean isAvailable();

	public native NString settingsValidate();

	public native NString scannerType();

	public native void setCategoryName(NString categoryName);

	public native NObject valueForKey(NString key);

	public native NString localizedName();

	public native void updateSortAndFilter();

	public native int setValueForKey(NObject value, NString key);

	public native NArray settingsValidateFields();

	public native NObject copy();

	public native NArray settingsModel(NString language, NDictionary context);

	public native NDictionary properties();

	public native int group();

	public native boolean isRescanEnabled();

	public native NString categoryName();

	public RXNetScannerStored(RFBServerList parent, NString categoryUID, NString categoryName, NArray storedServers, NArray storedServersFiltered) {
		super(null);
		this.ctor0(parent, categoryUID, categoryName, storedServers, storedServersFiltered);
	}

	private native void ctor0(RFBServerList parent, NString categoryUID, NString categoryName, NArray storedServers, NArray storedServersFiltered);
}
