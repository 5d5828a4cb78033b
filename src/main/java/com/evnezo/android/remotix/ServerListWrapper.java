/*
 * Holds the app's server list in static state and derives views from it: which scanners a list
 * mode shows, and which scanners are collapsed. setServerList must run before the other methods,
 * because they dereference the stored list. Collapse state is a set of scanner UID strings kept
 * only in memory. scannerRootClicked toggles it, and serversFiltered and isCollapsed read it.
 */
package com.evnezo.android.remotix;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NString;
import com.evnezo.remotix.client.serverlist.RFBServerList;
import com.evnezo.remotix.client.serverlist.RXNetScanner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public abstract class ServerListWrapper {

    public static void setServerList (RFBServerList serverList) {
        sServerList = serverList;
    }

    public static RFBServerList getServerList () {
        return sServerList;
    }

    /**
     * foreverAlone is true for unknown, singleCloud and specificUID, and false for allStored and
     * allNearby, which list many scanners.
     */
    public enum listMode
    {
        unknown(true),
        allStored(false),
        allNearby(false),
        singleCloud(true),
        specificUID(true),
        ;

        public static final String BUNDLE_KEY = "listMode";

        boolean foreverAlone = false;

        listMode(boolean foreverAlone)
        {
            this.foreverAlone = foreverAlone;
        }
    }

    /**
     * allStored and allNearby copy the list's scanner array, or return an empty list when it is
     * null or empty. singleCloud and specificUID return exactly one entry. unknown matches no case
     * and also returns an empty list.
     */
    public static ArrayList<RXNetScanner> getScanners (listMode mode) {

        ArrayList<RXNetScanner> scanners = new ArrayList<RXNetScanner>();
        NArray nScanners = null;

        switch (mode)
        {
            case allStored:
                nScanners = sServerList.storedScanners();
                break;
            case allNearby:
                nScanners = sServerList.nearbyScanners();
                break;
            case singleCloud:
                scanners.add(sServerList.inetScanner());
                return scanners;
            case specificUID:
                scanners.add(sServerList.scannerByUID(MainActivity.currentInstance().getSelectedScannerUID()));
                return scanners;
        }
        if (nScanners == null || nScanners.count() == 0) return scanners;

        int n = nScanners.count();
        for (int i = 0; i < n; i++ ) {
            RXNetScanner scanner = (RXNetScanner)nScanners.objectAtIndex(i);
            scanners.add(scanner);
        }

        return scanners;
    }

    /**
     * Toggles the collapse state: if the UID was collapsed, remove succeeds; otherwise the UID is
     * added. A UID with no scanner returns false and changes nothing.
     */
    public static boolean scannerRootClicked (NString uid) {
        RXNetScanner scanner = sServerList.scannerByUID(uid);
        if (scanner == null) return false;

        String jUID = uid.jString();

        if (!sCollapsedScanners.remove(jUID))
            sCollapsedScanners.add(jUID);

        return true;
    }

    /**
     * With testCollapse set, a collapsed scanner yields an empty array rather than null; null
     * comes back only for a null scanner.
     */
    public static NArray serversFiltered (RXNetScanner scanner, boolean testCollapse) {

        if (scanner == null) return null;

        if (testCollapse) {
            final String uid = scanner.scannerUid().jString();
            if (sCollapsedScanners.contains(uid))
                return NArray.array();
            else
                return scanner.serversFiltered();
        } else {
            return scanner.serversFiltered();
        }
    }

    public static boolean isCollapsed (NString uid) {
        return sCollapsedScanners.contains(uid.jString());
    }

    private static Set<String> sCollapsedScanners = new HashSet<String>();
    private static RFBServerList sServerList;

}
