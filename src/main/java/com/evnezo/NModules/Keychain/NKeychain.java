/*
 * Stores and fetches byte data by NString identifier in a keychain obtained from defaultKeychain.
 * setEncryptionKey and setKeychainFilePath configure the store. Like the write and remove calls,
 * they return int results. Reads hand back NData or an NDictionary directly.
 */
package com.evnezo.NModules.Keychain;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NData;
import com.evnezo.NFoundation.NDictionary;
import com.evnezo.NFoundation.NMutableArray;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;

public class NKeychain extends NObject {

    public NKeychain(NObjectNonExistent obj) {
        super(obj);
    }

    public static native NKeychain defaultKeychain();

    public native int setEncryptionKey(NData key);

    public native int setKeychainFilePath(NString dbPath);

    public native NData itemForIdentifier(NString identifier);

    /**
     * The description travels with the data as a separate NString.
     */
    public native int setDataForIdentifier(NData data, NString identifier, NString description);

    public native int removeItemForIdentifier(NString identifier);

    /**
     * Password lookups key on a server and security-domain pair. This returns a dictionary, while
     * queryPasswordItemData returns only the data.
     */
    public native NDictionary queryPasswordItem(NString server, NString securityDomain);

    public native NData queryPasswordItemData(NString server, NString securityDomain);

    /**
     * Takes an array of identifiers and returns a new mutable array built natively from them.
     */
    public native NMutableArray filterExistingItems(NArray identifiers);
}
