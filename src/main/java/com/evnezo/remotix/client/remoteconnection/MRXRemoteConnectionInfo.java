/*
 * Contract exposing connection details as a single NDictionary.
 */
package com.evnezo.remotix.client.remoteconnection;

import com.evnezo.NFoundation.NDictionary;

public interface MRXRemoteConnectionInfo {
    NDictionary connectionInfo();
}
