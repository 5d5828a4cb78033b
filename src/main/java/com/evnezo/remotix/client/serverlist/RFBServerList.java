/*
 * Wraps a native server-list object in a Java class whose methods, apart from the two
 * constructors, are all native, so the logic runs in native code and Java only forwards calls.
 * Stored servers are grouped into categories, each returned as an RXNetScannerStored. Scanners are
 * addressed by one of the three int group constants plus an index within that group. Callers
 * subscribe to events through the methods ending in CB. The static RXNetScanner factories are
 * handed an instance of this class as their parent.
 */
package com.evnezo.remotix.client.serverlist;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NData;
import com.evnezo.NFoundation.NDictionary;
import com.evnezo.NFoundation.NMutableArray;
import com.evnezo.NFoundation.NMutableString;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;
import com.evnezo.NFoundation.NURL;
import com.evnezo.remotix.client.gsconnection.RXGSConnection;
import com.evnezo.remotix.client.settings.RFBServerSettings;

public class RFBServerList extends NObject {

    public static final int kRXNetScannerGroupStored = 0;
    public static final int kRXNetScannerGroupNearby = 1;
    public static final int kRXNetScannerGroupInternet = 2;

    /**
     * Sort modes for setSortMode. The direction is a separate boolean there, and RXNetScanner
     * reads both back through sortMode() and isSortDescending(). The parameter is a plain int, so
     * a value outside zero to five still compiles.
     */
    public static final int kRXNetScannerSortModeNameAddress = 0;
    public static final int kRXNetScannerSortModeAddressName = 1;
    public static final int kRXNetScannerSortModeOnlineNameAddress = 2;
    public static final int kRXNetScannerSortModeOSOnlineNameAddress = 3;
    public static final int kRXNetScannerSortModeProtocolsOnlineNameAddress = 4;
    public static final int kRXNetScannerSortModeUsernameNameAddress = 5;

    /**
     * Wraps a native object that already exists, whereas the ten-argument constructor below sets
     * up a new native side.
     */
    public RFBServerList(NObjectNonExistent nobj) {
        super(nobj);
    }

    /**
     * Servers are found by address here but by uid in findStoredServer. Both keys are NString, so
     * passing one where the other is expected is not caught at compile time.
     */
    public native RFBServerSettings findServer(NString address);
    public native void removeServer(NString address);
    public native void removeServers(NArray addresses);
    public native RFBServerSettings findStoredServer(NString uid);
    public native RXGSConnection gsConnection();
    public native void setCloudSyncEnabled(boolean b);

    /**
     *  \brief Get all stored servers array from all stored categories
     *  \return All servers
     */
    public native NArray allStoredServers();
    /**
     *  \brief Clears all auth cache of servers.
     */
    public native void resetAllStoredCredentials();
    public native void storeSettings(RFBServerSettings settings);
    public native void removeThumbnails(RFBServerSettings settings);
    /**
     *  \brief Count stored servers in all categories
     *  \return Number of stored servers
     */
    public native int countStoredServers();
    /**
     *  \brief Get stored servers array.
     *  \return Stored servers in one category
     */
    public native NArray storedServers(NString categoryUid);
    public native NArray storedScanners();
    public native RXNetScannerStored mainStoredScanner();
    /**
     *  \brief Get servers by category name
     *  \param name Category name
     *  \return List category
     */
    public native RXNetScannerStored categoryWithName(NString name);
    public native RXNetScannerStored storedScannerByServerUid(NString serverUid);
    public native RXNetScannerStored storedScannerByUID(NString uid);
    public native RFBServerSettings storedServerWithName(NString name);
    public native int importRemotixServer(NData server);
    public native int importRemotixServers(NString storeURLString);
    /**
     * Export servers from category to file
     * @param path desired path to save exported file
     * @param categoryName categories to export
     * @return exported servers count
     */
    public native int exportRemotixServers(NString path, NArray categoryName);
    public native NDictionary exportRemotixServersToDict(NArray categories);
    public native void moveStoredServersNoCallback(NArray servers, NString category);
    public native void moveStoredServersWithCallback(NArray servers, NString category);
    public native NArray pasteServers(NArray servers, NString category);

    public native RXNetScanner scannerByUID(NString uid);
    /**
     * The argument order differs among these index methods. scannerByGroupAndIndex takes group
     * then index, while removeScannerAtIndex and replaceScannerAtIndex take index then group. All
     * are ints, so a swapped call compiles and addresses another scanner or group.
     */
    public native RXNetScanner scannerByGroupAndIndex(int group, int index);
    public native void removeScanner(RXNetScanner scanner);
    public native void removeScannerAtIndex(int index, int group);
    public native void addScanner(RXNetScanner scanner);
    public native void setScannerSearchString(NString string, RXNetScanner scanner);
    public native void replaceScannerAtIndex(RXNetScanner scanner, int index, int group);
    public native int indexOfScannerInGroup(RXNetScanner scanner);
    public native void updateScanner(RXNetScanner scanner);

    /**
     * Each CB method takes the receiving object, the name of its method as a String, and a post
     * flag. The compiler does not check that the named method exists, so renaming a handler means
     * changing the string at every place it is registered.
     */
    public native void didStartScanningCB(Object target, String method, boolean post);
    public native void didStopScanningCB(Object target, String method, boolean post);
    public native void didAddScannerCB(Object target, String method, boolean post);
    public native void didRemoveScannerCB(Object target, String method, boolean post);
    public native void didUpdateScannerCB(Object target, String method, boolean post);
    public native NArray availableScannerTypes(RXNetScanner source);
    public native NArray availableInterfaces(RXNetScanner source, NString scannerType);
    public native NMutableArray scannersByGroup(int group);
    public native NArray nearbyScanners();
    public native NArray inetScanners();
    public native NArray connectionHistory();
    public native NArray interfaceList();
    public native NDictionary ifaceByName(NString name);
    public native NString generateNewCategoryName(NString base, NString suffix);
    public native NString generateNewServerName(NString base, NString suffix);
    public native NString searchString();
    public native NString mainCategoryUID();
    public native RFBServerSettings generateSettingsWithURLDroid(NURL url, NMutableString error);

    public native void didUpdateStoredScannerListCB(Object target, String method, boolean post);
    public native void didUpdateConnectHistoryCB(Object target, String method, boolean post);
    public native void saveBonjourHostsCB(Object target, String method, boolean post);
    public native NString saveThumbnail(NData thumbnail, RFBServerSettings settings);
    public native NString thumbnailPath(NString uid);
    public native void saveNearbyScannersCB(Object target, String method, boolean post);
    /**
     * Here the group comes first, followed by the source and destination indexes within that
     * group.
     */
    public native void moveScannerFromIndexToIndex(int group, int src, int dst);
    public native void setSortMode(int sortmode, boolean isDesc);
    public native void setSearchString(NString fieldValue);
    public native void startScanners();
    public native void resumeScanners();
    public native void pauseScanners();
    public native void saveNearbyScanners();
    public native RXNetScanner inetScanner();
    public native NDictionary bonjourHosts();
    public native void cleanCallbacks();
    public native NString obtainGSLogin();
    public native void storeGSAuth();
    public native void clearGSAuth();
    public native void addToConnectionHistory(NString serverID);
    public native void clearAuthInfo(NString uid);

    /**
     * super must run first, so it gets a null placeholder and ctor0 then sets up the native side
     * from these arguments.
     */
    public RFBServerList(NString serversStoragePath, NArray scannersStoragePathArray, NDictionary nearbyPlistPath, NString thumbnailPath, NString sshIDsPath, NString configBaseDirectory, NArray recentPath, NString bundleBuild, NString connectedBuild, NString remoteServersChecksum) {
        super(null);
        this.ctor0(serversStoragePath, scannersStoragePathArray, nearbyPlistPath, thumbnailPath, sshIDsPath, configBaseDirectory, recentPath, bundleBuild, connectedBuild, remoteServersChecksum);
    }

    /**
     * Called only from the ten-argument constructor, which passes every argument on unchanged and
     * in the same order. A new parameter must be added to both signatures and to the native
     * implementation.
     */
    private native void ctor0(NString serversStoragePath, NArray scannersStoragePathArray, NDictionary nearbyPlistPath, NString thumbnailPath, NString sshIDsPath, NString configBaseDirectory, NArray recentPath, NString bundleBuild, NString connectedBuild, NString remoteServersChecksum);
}
