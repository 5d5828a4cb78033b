/*
 * Exposes the fields of an SSL certificate through native getters. The subject and issuer come as
 * full strings and common names, and the subject alternative names as an array. The fingerprint,
 * DER encoding and public key come as raw NData, and the fingerprint is also available as a
 * string.
 */
package com.evnezo.NModules.SSLStream;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NData;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;

public class NSSLCertificate extends NObject {

    public NSSLCertificate(NObjectNonExistent obj) { super(obj); }

    public native NString subject();

    public native NString issuer();

    public native NString subjectCommonName();

    public native NString issuerCommonName();

    public native NArray subjectAltNames();

    public native NData fingerprint();

    public native NString fingerprintString();

    public native NData derData();

    public native NData publicKey();
}
