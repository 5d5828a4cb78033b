/*
 * Empty NObject subclass whose only constructor forwards the NObjectNonExistent marker;
 * RXSettingsModel extends it.
 */
package com.evnezo.remotix.client.common.settingsmodel;

import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;

public class RXSettingsModelBuilder  extends NObject {
    public RXSettingsModelBuilder(NObjectNonExistent ne){super(ne);}
}
