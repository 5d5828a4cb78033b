/*
 * Wraps another RXSettingsModel and is itself one, so it can stand in wherever a settings model is
 * expected. settings() returns the wrapped model. Validation, reads and writes by key, and field
 * lists are all overridden with native implementations.
 */
package com.evnezo.remotix.client.settings;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NDictionary;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;
import com.evnezo.remotix.client.common.settingsmodel.RXSettingsModel;

public class RXSettingsModelWrapper extends RXSettingsModel {
	public RXSettingsModelWrapper(final NObjectNonExistent nonExistent) { super(nonExistent); }
	/**
	 * The wrapped model goes only to ctor0, after super(null). The Java object keeps no field for
	 * it, and the native settings() call returns it.
	 */
	public RXSettingsModelWrapper(final RXSettingsModel model) { super(null); ctor0(model); }

	public native RXSettingsModel settings();

	@Override
	public native NString settingsValidate();

	@Override
	public native int setValueForKey(NObject value, NString key);

	@Override
	public native NArray settingsModel(NString key, NDictionary options);

	@Override
	public native NArray settingsValidateFields();

	@Override
	public native NDictionary typeAndValuesForKey(NString key);

	@Override
	public native NObject valueForKey(NString name);

	// Construct
	private native void ctor0(RXSettingsModel model);
}
