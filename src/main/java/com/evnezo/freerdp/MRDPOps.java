/*
 * Declares three RDP hooks: two argument-free int callbacks and a boolean certificate check.
 */
package com.evnezo.freerdp;

import com.evnezo.NModules.SSLStream.NSSLCertificate;
import com.evnezo.NNetwork.NHostEndpoint;

public interface MRDPOps {

	int preConnect();

	int postConnect();

	boolean verifyCertificate(NHostEndpoint endpoint, NSSLCertificate certificate, boolean trustedWithWarning);
}
