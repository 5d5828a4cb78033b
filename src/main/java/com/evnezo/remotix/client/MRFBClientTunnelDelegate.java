/*
 * Declares one callback handing an RFBClient's new key and iv data.
 */
package com.evnezo.remotix.client;

import com.evnezo.NFoundation.NData;

public interface MRFBClientTunnelDelegate {

	void rfbClientDidUpdateEncryptionKey(RFBClient client, NData key, NData iv);
}
