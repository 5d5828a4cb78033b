/*
 * Presents a grouped server list in a RecyclerView. Each scanner's filtered servers appear as one
 * flat sequence of rows, with a header row before each scanner's servers unless the mode is
 * foreverAlone. No row data is stored locally: counts, positions and bound values are recomputed
 * from ServerListWrapper on every call, and locateEntry maps a flat position back to a scanner
 * index and server index. Click listeners read a trueUID tag from the row's views and resolve it
 * to a server UID at click time. smartRebuild diffs a cached list of (row key, content string)
 * pairs against a freshly built one and dispatches the differences. dragMove moves a stored server
 * between stored scanners and sends its own notifications.
 */
package com.evnezo.android.remotix;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NMutableArray;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NString;
import com.evnezo.android.NLocalized;
import com.evnezo.android.remotix.Settings.RXSharedPreferences;
import com.evnezo.android.remotix.Settings.SettingsScreenDirector;
import com.evnezo.android.remotix.UI.Dialogs.DialogStore;
import com.evnezo.crashreporter.MemLog;
import com.evnezo.remotix.client.serverlist.RXNetScanner;
import com.evnezo.remotix.client.serverlist.RXNetScannerForm;
import com.evnezo.remotix.client.serverlist.RXNetScannerStored;
import com.evnezo.remotix.client.settings.RFBServerSettings;
import com.evnezo.remotix.client.settings.RXServerInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Implements iKnowUID2Invalidate so that shouldInvalidateThisUID can flag one row key for refresh
 * even when its content string did not change.
 */
public class MainServerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements UIDiffCallback.iKnowUID2Invalidate {

    private static final String TAG = "MainServerListAdapter";

    /**
     * VIEW_TYPE_SCANNER marks a scanner header row. locateEntry picks one of the two server types
     * for every server row from the compact-list preference.
     */
    public static final int VIEW_TYPE_SCANNER = 1;
    private static final int VIEW_TYPE_SERVER = 2;
    private static final int VIEW_TYPE_SERVER_COMPACT = 3;

    /**
     * Fixed for the adapter's lifetime. It selects the scanner list through getScanners, and its
     * foreverAlone flag decides whether header rows exist at all.
     */
    private final ServerListWrapper.listMode mCurrentMode;

    /**
     * Holds one (row key, content string) pair per row, in display order, as produced by the last
     * smartRebuild or forceCacheRebuild. The next smartRebuild diffs against this list.
     */
    private ArrayList<Pair<String, String>> mLastItemsUIDsCache = new ArrayList<>();

    public MainServerListAdapter(final ServerListWrapper.listMode aMode) {
        mCurrentMode = aMode;
    }

    /**
     * Serves both the full and the compact server layouts. The address view is only assigned when
     * the inflated layout contains serverAddress, and binding only reads it for VIEW_TYPE_SERVER.
     */
    static class ServerViewHolder extends RecyclerView.ViewHolder {

        /**
         * Adapter position recorded at the last bind. asyncBitmapFactory compares it with its own
         * position to detect that the holder was recycled before the decode finished.
         */
        public int position;

        TextView name, protocols, address;

        ImageView screenshot, star, dot;
        ImageButton menu;

        /**
         * Row identity for this bind. The same object is set as the tag on both the menu button
         * and the screenshot, so click listeners can resolve the server.
         */
        trueUID trueUID;

        public View divider, cover;


        /**
         * Thumbnail file path read by asyncBitmapFactory on a background thread. It is null when
         * the row has no thumbnail.
         */
        String thumb_path;

        ServerViewHolder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.serverName);
            protocols = (TextView) v.findViewById(R.id.serverProtocols);

            View address_test = v.findViewById(R.id.serverAddress);
            if (address_test != null)
                address = (TextView) address_test;

            screenshot = (ImageView) v.findViewById(R.id.serverScreenshot);
            star = (ImageView) v.findViewById(R.id.serverStar);
            dot = (ImageView) v.findViewById(R.id.serverDot);
            menu = (ImageButton) v.findViewById(R.id.serverMenu);
            divider = v.findViewById(R.id.serverDivider);

            cover = v.findViewById(R.id.cover);
        }
    }

    /**
     * Header row for one scanner. It holds a collapse arrow, a name, extra info, and an empty form
     * that is shown only when the scanner is expanded but has no servers.
     */
    private static class ScannerViewHolder extends RecyclerView.ViewHolder {
        View headerRoot, emptyFormRoot;
        TextView text, info, emptyMessage;
        ImageView upDown;
        View divider;

        ScannerViewHolder(View v, View.OnClickListener scannerRootListener) {
            super(v);

            headerRoot = v.findViewById(R.id.scannerHeaderRoot);
            emptyFormRoot = v.findViewById(R.id.scannerEmptyForm);
            text = (TextView) v.findViewById(R.id.scannerText);
            info = (TextView) v.findViewById(R.id.scannerInfo);
            emptyMessage = (TextView) v.findViewById(R.id.scannerEmptyMessage);
            upDown = (ImageView) v.findViewById(R.id.scannerUpDown);

            // The listener is attached once per holder. The scanner UID it needs is set as the tag
            // on headerRoot at each bind.
            headerRoot.setOnClickListener(scannerRootListener);

            divider = v.findViewById(R.id.scannerDivider);
        }
    }

    /**
     * Resolves a trueUID view tag into a server UID, or returns null. For a serverUID tag the
     * stored uid is returned directly. For a scanner-plus-address tag, the method looks up the
     * scanner by UID and scans its filtered servers for an address string equal to the tagged one.
     * Null is returned when the tag is not a trueUID, when the type is unknown, when the scanner
     * no longer exists, or when no address matches.
     */
    private NString tag2NUID(Object aTag) {
        if (aTag instanceof trueUID) {
            trueUID trueUID = (MainServerListAdapter.trueUID) aTag;
            switch (trueUID.type) {
                case serverUID:
                    return NString.stringWithJString(trueUID.uid);
                case scannerUIDServerAddress:
                    NString scannerUID = NString.stringWithJString(trueUID.uid);
                    String serverAddress = trueUID.address;

                    RXNetScanner scanner = ServerListWrapper.getServerList().scannerByUID(scannerUID);
                    if (scanner != null) {
                        NArray servers = ServerListWrapper.serversFiltered(scanner, true);
                        if (servers != null) {
                            int count = servers.count();
                            for (int j = 0; j < count; j++) {
                                RFBServerSettings server = (RFBServerSettings) servers.objectAtIndex(j);
                                // The first server with an equal address wins, so two servers
                                // sharing an address in one scanner both resolve to the earlier
                                // one.
                                if (serverAddress.equals(server.address().jString()))
                                    return server.serverUid();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return null;
    }

    /**
     * A tap on the thumbnail starts a connection. It is ignored while the license check has not
     * passed or while TaskManager reports work still in progress.
     */
    private final View.OnClickListener mScreenshotClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            MemLog.d(TAG, "server thumb just clicked");
            if (!RXLicenseChecker.isLicenseCheckPassed())
                return;
            if (!TaskManager.done())
                return;
            Object tag = v.getTag();
            NString uid = tag2NUID(tag);
            if (uid != null)
                Dispatcher.shared().uiConnectClick(uid);
        }
    };

    /**
     * The menu button of a stored server opens the stored popup, which offers move, settings and
     * delete.
     */
    private final View.OnClickListener mShowStoredPopupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            MemLog.d(TAG, "show stored popup just clicked");
            ImageButton button = (ImageButton) v;
            if (!TaskManager.done() || button == null)
                return;
            Object tag = v.getTag();
            NString uid = tag2NUID(tag);
            if (uid != null) {
                showPopup(button, uid, popupType.popupStored);
            }

        }
    };

    /**
     * Attached only to scanned servers that matched a stored server. It opens the popup with the
     * single New Connection item.
     */
    private final View.OnClickListener mShowScannedPopupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            MemLog.d(TAG, "show scanned popup just clicked");
            ImageButton button = (ImageButton) v;
            if (!TaskManager.done() || button == null)
                return;
            Object tag = v.getTag();
            NString uid = tag2NUID(tag);
            if (uid != null) {
                showPopup(button, uid, popupType.popupScanned);
            }

        }
    };

    /**
     * The header tag is the scanner UID as an NString. The list is only re-diffed when
     * scannerRootClicked reports true.
     */
    private final View.OnClickListener mScannerRootClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            MemLog.d(TAG, "scanner root click");
            Object tag = v.getTag();
            if (tag != null) {
                if (tag instanceof NString) {
                    if (ServerListWrapper.scannerRootClicked((NString) (tag))) {
                        smartRebuild();
                    }
                }
            }
        }
    };

    /**
     * An unrecognised viewType falls through the switch and returns null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder view = null;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case VIEW_TYPE_SCANNER:
                view = new ScannerViewHolder(
                        inflater.inflate(R.layout.serverlist_scanner, parent, false),
                        mScannerRootClick
                );
                break;
            case VIEW_TYPE_SERVER:
                view = new ServerViewHolder(
                        inflater.inflate(R.layout.serverlist_item, parent, false)
                );
                break;
            case VIEW_TYPE_SERVER_COMPACT:
                view = new ServerViewHolder(
                        inflater.inflate(R.layout.serverlist_item_compact, parent, false)
                );
                break;
        }

        return view;
    }

    /**
     * Binds one row. The row's kind and indices come from locateEntry, and all data is read live
     * from ServerListWrapper for the current mode.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder aEntry, int position) {
        serverListLoc localPositions = locateEntry(position);

        ArrayList<RXNetScanner> scanners = ServerListWrapper.getScanners(mCurrentMode);
        // In foreverAlone mode locateEntry always reports scanner index 0, so every row is taken
        // from the first scanner.
        RXNetScanner currentScanner = scanners.get(localPositions.scannerIndex);

        String protocols = "";

        // getItemViewType runs locateEntry a second time. Both calls read the same state, so their
        // results agree.
        int viewType = getItemViewType(position);

        switch (viewType) {
            case VIEW_TYPE_SCANNER:
                ScannerViewHolder scannerEntry = (ScannerViewHolder) aEntry;
                scannerEntry.text.setText(currentScanner.localizedName().jString());
                scannerEntry.info.setText(currentScanner.additionalInfo().jString());
                scannerEntry.headerRoot.setTag(currentScanner.scannerUid());

                // The arrow shows icon_arrow_up while the scanner is collapsed and icon_arrow_down
                // while it is expanded.
                boolean isCollapsed = ServerListWrapper.isCollapsed(currentScanner.scannerUid());

                if (isCollapsed)
                    scannerEntry.upDown.setImageResource(R.drawable.icon_arrow_up_scanner_dark);
                else
                    scannerEntry.upDown.setImageResource(R.drawable.icon_arrow_down_scanner_dark);

                {
                    // The empty form is considered only for an expanded scanner. A collapsed
                    // scanner skips straight to hiding it.
                    if (!isCollapsed) {
                        int j = ServerListWrapper.serversFiltered(currentScanner, true).count();

                        // An expanded scanner with no filtered servers shows its noContentForm
                        // message. When that message is null, the localized "Unknown error" is
                        // shown instead.
                        if (j <= 0) {
                            scannerEntry.emptyFormRoot.setVisibility(View.VISIBLE);
                            RXNetScannerForm emptyForm = currentScanner.noContentForm();

                            String finalMessage;
                            if (emptyForm.message() == null)
                                finalMessage = NLocalized.localize("Unknown error");
                            else
                                finalMessage = emptyForm.message().jString();

                            scannerEntry.emptyMessage.setText(finalMessage);

                            // An empty header can be the final row of the list, and the final row
                            // never shows a divider.
                            if (position + 1 == getItemCount()) {
                                // final empty item
                                scannerEntry.divider.setVisibility(View.GONE);
                            } else {
                                scannerEntry.divider.setVisibility(View.VISIBLE);
                            }

                            // Returning here skips the hide at the end of the case, so the empty
                            // form stays visible.
                            return;
                        }
                    }
                }

                // Holders are recycled, so the form must be hidden explicitly. Otherwise a header
                // bound earlier as empty would keep showing it.
                scannerEntry.emptyFormRoot.setVisibility(View.GONE);

                break;
            case VIEW_TYPE_SERVER:
            case VIEW_TYPE_SERVER_COMPACT:
                ServerViewHolder normalEntry = (ServerViewHolder) aEntry;
                NArray servers = ServerListWrapper.serversFiltered(currentScanner, false);
                // The server index from locateEntry selects the entry in the scanner's filtered
                // server array.
                RFBServerSettings currentSettings = (RFBServerSettings) servers.objectAtIndex(localPositions.serverIndex);
                RXServerInfo serverInfo = currentSettings.serverInfo();

                // Recorded before any thumbnail task starts, so a task started by an earlier bind
                // sees a mismatch and discards its bitmap.
                normalEntry.position = position;

                normalEntry.name.setText(currentSettings.name().jString());
                boolean hasMatchedStored = false;
                final NString address_string = currentSettings.humanReadableAddress();
                String address = address_string.jString();

                // A fresh identity is built on every bind because the same holder can show a
                // different server after recycling.
                normalEntry.trueUID = new trueUID(currentScanner, currentSettings);

                normalEntry.menu.setTag(normalEntry.trueUID);

                // Stored servers always show the menu and never the star. A scanned server shows
                // both only when it matches a stored server; otherwise it has neither, and its
                // menu click listener is cleared.
                if (currentSettings.isStored()) {
                    normalEntry.menu.setOnClickListener(mShowStoredPopupClickListener);
                    normalEntry.menu.setVisibility(View.VISIBLE);
                    normalEntry.star.setVisibility(View.GONE);
                } else {
                    if ((serverInfo != null) && (serverInfo.hasMatchedStored()))
                        hasMatchedStored = true;

                    normalEntry.menu.setOnClickListener(hasMatchedStored ? mShowScannedPopupClickListener : null);
                    normalEntry.menu.setVisibility(hasMatchedStored ? View.VISIBLE : View.GONE);
                    normalEntry.star.setVisibility(hasMatchedStored ? View.VISIBLE : View.GONE);
                }

                // The thumbnail comes from the server's own UID when it is stored. For a scanned
                // server it comes from the matched stored server's UID, and it stays null when
                // there is no match.
                NString currentThumbnail = null;

                if (currentSettings.isStored()) {
                    currentThumbnail = ServerListWrapper.getServerList().thumbnailPath(currentSettings.serverUid());
                } else {
                    if ((serverInfo != null) && (serverInfo.hasMatchedStored())) {
                        currentThumbnail = ServerListWrapper.getServerList().thumbnailPath(serverInfo.matchedStoredUid());
                    }
                }

                normalEntry.screenshot.setTag(normalEntry.trueUID);

                normalEntry.screenshot.setOnClickListener(mScreenshotClickListener);

                // Must be set before the task starts, because doInBackground reads this field
                // instead of taking the path as a parameter.
                normalEntry.thumb_path = (currentThumbnail == null) ? null : currentThumbnail.jString();

                // Without a thumbnail, an OS preview image is shown. With one, the view is cleared
                // first, so a recycled row does not show the previous server's picture while the
                // file decodes in the background.
                if (currentThumbnail == null) { // определяем ОС
                    setDefaultThumb(normalEntry, currentSettings);
                } else {
                    setZeroThumb(normalEntry, currentSettings);
                    asyncBitmapFactory abf = new asyncBitmapFactory(normalEntry, position);
                    abf.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

                // The online dot for a stored server depends only on isOnline. A non-stored server
                // must also be an RXCloud server.
                boolean need_online = false;

                if ((serverInfo != null) && (serverInfo.isOnline())) {
                    need_online = true;
                }

                // When serverInfo is null, need_online is already false, and && short-circuits
                // before isRXCloud is called.
                if (!currentSettings.isStored())
                    need_online = need_online && (serverInfo.isRXCloud());

                if (need_online)
                    normalEntry.dot.setVisibility(View.VISIBLE);
                else
                    normalEntry.dot.setVisibility(View.GONE);

                // Protocols are joined with single spaces, so a list of "VNC" and "RDP" becomes
                // "VNC RDP". An empty or null list leaves the text empty.
                Object[] protocolj = currentSettings.protocolListHeuristics().jObjectArray();
                if (protocolj != null && protocolj.length > 0) {
                    protocols = protocolj[0].toString();
                    for (int i1 = 1; i1 < protocolj.length; i1++) {
                        protocols = protocols + " " + protocolj[i1];
                    }
                }

                // The full layout shows the address in its own view. The compact layout merges it
                // into the protocols line: address "host" with "VNC RDP" becomes "host | VNC RDP",
                // an empty address gives "VNC RDP", and empty protocols give just "host".
                switch (viewType) {
                    case VIEW_TYPE_SERVER:
                        normalEntry.address.setText(address);
                        break;
                    case VIEW_TYPE_SERVER_COMPACT:
                        String addressAndProtocols = address;
                        if (!protocols.isEmpty()) {
                            if (!address.isEmpty())
                                addressAndProtocols = address + " | " + protocols;
                            else
                                addressAndProtocols = protocols;
                        }
                        protocols = addressAndProtocols;
                        break;
                }

                normalEntry.protocols.setText(protocols);


                // Only the final row of the whole list hides its divider.
                if (position + 1 == getItemCount()) {
                    // last item
                    normalEntry.divider.setVisibility(View.GONE);
                } else {
                    normalEntry.divider.setVisibility(View.VISIBLE);
                }

                break;
        }

    }

    /**
     * Counts every scanner's filtered servers plus one header per scanner unless foreverAlone. For
     * example, two scanners with 3 and 0 servers give 3 + 0 + 2 = 5 rows.
     */
    public int getItemCount() {
        int c = 0;
        ArrayList<RXNetScanner> scanners = ServerListWrapper.getScanners(mCurrentMode);
        int scanners_c = scanners.size();
        for (int i = 0; i < scanners_c; i++) {
            RXNetScanner scanner = scanners.get(i);
            c += ServerListWrapper.serversFiltered(scanner, true).count();
        }

        if (!mCurrentMode.foreverAlone) c += scanners.size();

        return c;
    }

    /**
     * Moves one stored server into the scanner under the target row. It returns false, changing
     * nothing, when the positions are equal, when both rows belong to the same scanner, or when
     * the target scanner is collapsed. Scanner indices from locateEntry are used to index
     * storedScanners directly, so the mode's scanner list must be in the same order as
     * storedScanners.
     */
    public boolean dragMove(int from, int to) {
        if (from == to)
            return false;

        serverListLoc localPositionFROM = locateEntry(from);
        serverListLoc localPositionTO = locateEntry(to);

        if (localPositionFROM.scannerIndex == localPositionTO.scannerIndex) {
            return false;
        }

        NArray storedScanners = ServerListWrapper.getServerList().storedScanners();
        RXNetScannerStored scannerTO = (RXNetScannerStored) storedScanners.objectAtIndex(localPositionTO.scannerIndex);

        if (ServerListWrapper.isCollapsed(scannerTO.scannerUid()))
            return false;

        RXNetScannerStored scannerFROM = (RXNetScannerStored) storedScanners.objectAtIndex(localPositionFROM.scannerIndex);

        NString movingServerUID = ((RFBServerSettings) ServerListWrapper.serversFiltered(scannerFROM, true).objectAtIndex(localPositionFROM.serverIndex)).serverUid();

        NMutableArray servers2move = NMutableArray.mutableArray();
        servers2move.addObject(movingServerUID);

        // Header content strings are captured before and after the move. A header is rebound only
        // if its text changed, for example when the source loses its last server and starts
        // showing the empty form.
        String fromScannerContentStringBefore = makeContentString(scannerFROM, false);
        String toScannerContentStringBefore = makeContentString(scannerTO, false);

        // The move happens without the list's callback, so this method sends the adapter
        // notifications itself.
        ServerListWrapper.getServerList().moveStoredServersNoCallback(servers2move, scannerTO.scannerUid());

        String fromScannerContentStringAfter = makeContentString(scannerFROM, false);
        String toScannerContentStringAfter = makeContentString(scannerTO, false);

        // начинаем итерировать
        int realNewAddress = 0;
        // Finds the moved server's new flat position. The loop counts every server row up to and
        // including the moved one, then adds i for the headers of scanners 0 through i-1 and the
        // header of scanner i. For example, if scanner 0 has 2 servers and the server becomes the
        // first of scanner 1, the result is 3 + 1 = 4, matching header 0, servers 1–2, header 3,
        // server 4.
        int scanners_c = storedScanners.count();
        for (int i = 0; i < scanners_c; i++) {
            RXNetScannerStored sc = (RXNetScannerStored) storedScanners.objectAtIndex(i);
            NArray servers = ServerListWrapper.serversFiltered(sc, true);
            boolean found = false;
            int servers_c = servers.count();
            for (int j = 0; j < servers_c; j++) {
                realNewAddress++;
                RFBServerSettings ser = (RFBServerSettings) servers.objectAtIndex(j);
                found = (ser.serverUid().compare(movingServerUID) == 0);
                if (found)
                    break;
            }
            if (found) {
                realNewAddress += i;
                break;
            }
        }
        // теперь из 2х индексов понять, какой сикционный + 1

        int fromIndex = 0;
        // Header positions: each earlier scanner contributes its server count plus one for its own
        // header.
        int toIndex = 0;

        for (int i = 0; i < storedScanners.indexOfObject(scannerFROM); i++) {
            fromIndex += ServerListWrapper.serversFiltered((RXNetScannerStored) storedScanners.objectAtIndex(i), true).count() + 1; // include header
        }

        for (int i = 0; i < storedScanners.indexOfObject(scannerTO); i++) {
            toIndex += ServerListWrapper.serversFiltered((RXNetScannerStored) storedScanners.objectAtIndex(i), true).count() + 1;
        }

        // The move is announced before the header changes, using positions computed from the list
        // as it is after the move.
        this.notifyItemMoved(from, realNewAddress);

        if (!fromScannerContentStringBefore.equalsIgnoreCase(fromScannerContentStringAfter)) {
            this.notifyItemChanged(fromIndex);
        }
        if (!toScannerContentStringBefore.equalsIgnoreCase(toScannerContentStringAfter)) {
            this.notifyItemChanged(toIndex);
        }


        return true;
    }

    /**
     * The type is derived on every call from locateEntry, so a change to the compact preference
     * takes effect at the next bind.
     */
    public int getItemViewType(int position) {
        return locateEntry(position).viewType;
    }

    /**
     * Walks the scanners while keeping the flat position of each one's header. A position equal to
     * the counter is the header. A position up to counter + serverCount is a server, with
     * serverIndex = position - counter - 1. For example, with counts 2 and 1, position 4 passes
     * scanner 0 (counter becomes 3) and gives scanner 1, server 0. Positions past the last row
     * return null.
     */
    public serverListLoc locateEntry(int position) {
        ArrayList<RXNetScanner> scanners = ServerListWrapper.getScanners(mCurrentMode);
        int globalPositionCounter = 0;

        boolean beCompact = RXSharedPreferences.useCompactServerListView(RemotixApp.getInstanceWeak());
        int viewType = beCompact ? VIEW_TYPE_SERVER_COMPACT : VIEW_TYPE_SERVER;

        if (!mCurrentMode.foreverAlone) {
            int scanners_c = scanners.size();
            for (int i = 0; i < scanners_c; i++) {
                RXNetScanner scanner = scanners.get(i);
                int serverCount = ServerListWrapper.serversFiltered(scanner, true).count();

                if (position == globalPositionCounter) {
                    return new serverListLoc(VIEW_TYPE_SCANNER, i, -1);
                } else if (position <= globalPositionCounter + serverCount) {
                    int serverIndex = position - globalPositionCounter - 1;
                    return new serverListLoc(viewType, i, serverIndex);
                }

                globalPositionCounter += serverCount + 1;
            }

            return null;
        } else {
            // In foreverAlone mode there are no headers, so the position is used directly as the
            // index into scanner 0's servers.
            return new serverListLoc(viewType, 0, position);
        }
    }

    /**
     * Result of locateEntry. serverIndex is -1 for header rows.
     */
    public static class serverListLoc {
        public int viewType;
        int scannerIndex;
        int serverIndex;

        public serverListLoc(int aViewType, int sIndex, int iIndex) {
            viewType = aViewType;
            scannerIndex = sIndex;
            serverIndex = iIndex;
        }
    }

    /**
     * Decodes a thumbnail file on the thread pool and applies it on the UI thread. The bitmap is
     * used only if decoding produced one and the holder still carries the position it had when the
     * task was created; otherwise the outcome is just logged.
     */
    private class asyncBitmapFactory extends AsyncTask<Void, Void, Bitmap> {

        private ServerViewHolder mEntryHolder;
        private int mEntryPosition;

        protected asyncBitmapFactory(ServerViewHolder entryHolder, int entryPosition) {
            mEntryHolder = entryHolder;
            mEntryPosition = entryPosition;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded,
            // and that null result is then ignored in onPostExecute.
            Bitmap b = BitmapFactory.decodeFile(mEntryHolder.thumb_path);
            return b;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            if ((mEntryHolder.position == mEntryPosition) && (result != null)) {
                MemLog.d("asyncBitmapFactory", "async success");
                setScreenshot(mEntryHolder, result);
            } else {
                MemLog.d("asyncBitmapFactory", String.format("async FAIL; %d and %d", mEntryHolder.position, mEntryPosition));
            }
        }
    }

    enum popupType {
        popupStored,
        popupScanned,
    }

    /**
     * Builds and shows the popup for a server's menu button. The button shows the selected icon
     * while the popup is open, and popupDismisser restores the normal icon on dismiss. Every item
     * returns true, marking the click as handled.
     */
    private void showPopup(final ImageButton aSender, final NString aPopupUid, popupType aPopupType) {
        Context parent_context = aSender.getContext();
        if (parent_context == null) return;

        PopupMenu popup = new PopupMenu(parent_context, aSender);
        final Menu menu = popup.getMenu();

        switch (aPopupType) {
            case popupStored:
                popup.getMenuInflater().inflate(R.menu.popup_stored_server, menu);
                Utils.menu.setTitle(menu, R.id.popup_move, NLocalized.localize("Move"));
                Utils.menu.setTitle(menu, R.id.popup_tune, NLocalized.localize("Settings"));
                Utils.menu.setTitle(menu, R.id.popup_delete, NLocalized.localize("Delete"));

                // Move is offered only when there is more than one stored scanner to move into.
                Utils.menu.setVisible(menu, R.id.popup_move, ServerListWrapper.getServerList().storedScanners().count() > 1);

                break;
            case popupScanned:
                popup.getMenuInflater().inflate(R.menu.popup_scanned_server, menu);
                Utils.menu.setTitle(menu, R.id.popup_new_connection, NLocalized.localize("New Connection"));
                break;
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                             public boolean onMenuItemClick(MenuItem item) {
                                                 switch (item.getItemId()) {
                                                     case R.id.popup_new_connection:
                                                         // A new connection copies the found server, gives
                                                         // the copy a generated fresh name, and passes it on
                                                         // to connect. Nothing happens if the UID no longer
                                                         // resolves to a server.
                                                         RFBServerSettings serverSettings = ServerListWrapper.getServerList().findServer(aPopupUid);
                                                         if (serverSettings != null) {
                                                             RFBServerSettings serverSet = (RFBServerSettings) serverSettings.copy();
                                                             serverSet.setName(ServerListWrapper.getServerList().generateNewServerName(serverSettings.name(), serverSettings.serverUid()));
                                                             Dispatcher.shared().chooseConnectionTypeAndConnect(serverSet);
                                                         }
                                                         break;
                                                     case R.id.popup_move:
                                                         DialogStore.showMoveStored(aPopupUid);
                                                         break;
                                                     case R.id.popup_tune:
                                                         Activity unsaved = ActivityTracker.getUnsavedWithState(ActivityTracker.activityState.resumed);
                                                         RFBServerSettings server = ServerListWrapper.getServerList().findServer(aPopupUid);
                                                         // The settings editor receives a copy of the server,
                                                         // not the live list entry.
                                                         SettingsScreenDirector.GoEdit.ServerSettings(unsaved, (RFBServerSettings) server.copy(), false, false);
                                                         break;
                                                     case R.id.popup_delete:
                                                         DialogStore.showDeleteStoredServer(aPopupUid);
                                                         break;
                                                     default:
                                                         break;
                                                 }
                                                 return true;
                                             }
                                         }
        );

        // The button is held only weakly, so the dismiss listener does not keep the row's view
        // alive.
        popup.setOnDismissListener(new popupDismisser(new WeakReference<>(aSender)));

        aSender.setImageResource(R.drawable.ic_servermenu_selected);
        popup.show();
    }

    /**
     * Restores the normal menu icon once the popup closes, unless the button has already been
     * released.
     */
    private static class popupDismisser implements PopupMenu.OnDismissListener {
        WeakReference<ImageButton> menuButton;

        popupDismisser(WeakReference<ImageButton> wr) {
            menuButton = wr;
        }

        @Override
        public void onDismiss(PopupMenu menu) {
            if (menuButton.get() != null)
                menuButton.get().setImageResource(R.drawable.ic_servermenu_selector);
        }
    }

    /**
     * Blank state shown while a thumbnail decodes: no image and a transparent background.
     */
    private void setZeroThumb(ServerViewHolder v, RFBServerSettings s) {
        v.screenshot.setBackgroundColor(Color.TRANSPARENT);
        v.screenshot.setImageBitmap(null);
    }

    /**
     * Picks a placeholder from the host OS heuristic string. Any value other than the three known
     * ones gets preview_none. If there is no application context, the method returns before
     * changing anything.
     */
    private void setDefaultThumb(ServerViewHolder v, RFBServerSettings s) {
        Context context = RemotixApp.getInstanceWeak();
        if (context == null) return;

        v.screenshot.setBackgroundColor(ContextCompat.getColor(context, R.color.server_no_screenshot_bg));

        String hostOSH = s.hostOSHeuristics().jString();
        if (hostOSH.equals("macosx")) {
            v.screenshot.setImageResource(R.drawable.preview_apple);
        } else if (hostOSH.equals("windows")) {
            v.screenshot.setImageResource(R.drawable.preview_win);
        } else if (hostOSH.equals("linux")) {
            v.screenshot.setImageResource(R.drawable.preview_linux);
        } else {
            v.screenshot.setImageResource(R.drawable.preview_none);
        }
    }

    /**
     * The bitmap is set before the context check, so the image is shown even when no context is
     * available for the background colour.
     */
    private void setScreenshot(ServerViewHolder vh, Bitmap b) {
        vh.screenshot.setImageBitmap(b);

        Context context = RemotixApp.getInstanceWeak();
        if (context == null) return;

        if (b != null) {
            vh.screenshot.setBackgroundColor(Color.TRANSPARENT);
        } else {
            vh.screenshot.setBackgroundColor(ContextCompat.getColor(context, R.color.server_no_screenshot_bg));
        }
    }

    /**
     * A one-shot flag. It answers true once for a key equal to the hint, ignoring case, then
     * clears the hint so later checks return false.
     */
    @Override
    public boolean shouldInvalidateThisUID(String uid) {
        if ((mThumbUpdatedHint != null) && (mThumbUpdatedHint.equalsIgnoreCase(uid))) {
            mThumbUpdatedHint = null;
            return true;
        }
        return false;
    }

    /**
     * Key of the row whose thumbnail changed. It is set through setThumbUpdatedHint and consumed
     * by shouldInvalidateThisUID.
     */
    private String mThumbUpdatedHint = "";

    public void setThumbUpdatedHint(String uid) {
        mThumbUpdatedHint = uid;
    }

    /**
     * Stable identity of a server row. Servers from the stored scanner, and servers with a null
     * address, are identified by server UID. Servers under any other scanner type are identified
     * by scanner UID plus address, and tag2NUID resolves them back to a server at click time.
     */
    private static class trueUID {
        public enum uidType {
            serverUID,
            scannerUIDServerAddress,
            unknown
        }

        uidType type = uidType.unknown;
        String uid;
        String address;

        public trueUID(RXNetScanner scanner, RFBServerSettings server) {
            if (!scanner.scannerType().jString().equalsIgnoreCase("kNetScannerTypeStored") && (server.address() != null)) {
                type = uidType.scannerUIDServerAddress;
                uid = scanner.scannerUid().jString();
                address = server.address().jString();
            } else {
                type = uidType.serverUID;
                uid = server.serverUid().jString();
            }
        }

        /**
         * Produces the row key used in the diff cache. For example, scanner UID "S1" with address
         * "host" gives "S1host". The unknown type falls back to Object's default string.
         */
        @Override
        public String toString() {
            switch (type) {
                case serverUID:
                    return uid;
                case scannerUIDServerAddress:
                    return uid + address;
            }
            return super.toString();
        }
    }

    /**
     * Diffs the previous row list against a freshly built one and dispatches fine-grained
     * notifications. The new list replaces the cache only after dispatch, so the next call diffs
     * against what is now displayed.
     */
    public void smartRebuild() {
        // cache
        ArrayList<Pair<String, String>> newCache = buildCache();

        // compare

        UIDiffCallback uc = new UIDiffCallback(this, mLastItemsUIDsCache, newCache);
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(uc);
        diffResult.dispatchUpdatesTo(this);

        mLastItemsUIDsCache = newCache;
    }

    /**
     * Resets the diff baseline to the current list without sending any notification.
     */
    void forceCacheRebuild() {
        mLastItemsUIDsCache = buildCache();
    }

    /**
     * Builds the pairs in the same order as getItemCount and locateEntry: a header pair keyed by
     * scanner UID, unless foreverAlone, followed by each server's trueUID key and content string.
     */
    private ArrayList<Pair<String, String>> buildCache() {
        ArrayList<Pair<String, String>> newCache = new ArrayList<>();
        ArrayList<RXNetScanner> scanners = ServerListWrapper.getScanners(mCurrentMode);
        int scc = scanners.size();
        for (int i = 0; i < scc; i++) {
            RXNetScanner scanner = scanners.get(i);
            NArray servers = ServerListWrapper.serversFiltered(scanner, true);

            int servers_c = servers.count();

            // An empty final scanner's header is the last row. Marking it means a change in which
            // row is last alters its content string, so its divider gets rebound.
            boolean veryLast = ((i == scc - 1) && (servers_c == 0));

            if (!mCurrentMode.foreverAlone)
                newCache.add(new Pair<>(scanner.scannerUid().jString(), makeContentString(scanner, veryLast)));

            for (int j = 0; j < servers_c; j++) {
                RFBServerSettings server = (RFBServerSettings) servers.objectAtIndex(j);
                veryLast = ((i == scc - 1) && (j == servers_c - 1));
                String contentString = makeContentString(server, veryLast);
                trueUID trueUID = new trueUID(scanner, server);
                newCache.add(new Pair<>(trueUID.toString(), contentString));
            }
        }
        return newCache;
    }

    /**
     * Concatenates every value that affects how a row is drawn, so any visible change yields a
     * different string for the diff. The trailing last-row flag covers the divider, and for
     * servers the compact-view preference is included, so switching layouts changes every server
     * row.
     */
    private String makeContentString(NObject aObject, boolean justLastCheck) {
        StringBuilder result = new StringBuilder();
        if (aObject instanceof RXNetScanner) {
            RXNetScanner s = (RXNetScanner) aObject;
            result.append(s.localizedName().jString());
            result.append(s.additionalInfo().jString());

            // The empty flag and the noContentForm message are included because binding shows the
            // empty form and its message for such a scanner.
            boolean emptyForm = (ServerListWrapper.serversFiltered(s, true).count() == 0);

            result.append(emptyForm);

            boolean isCollapsed = ServerListWrapper.isCollapsed(s.scannerUid());

            result.append(isCollapsed);

            if (emptyForm && (s.noContentForm().message() != null)) {
                result.append(s.noContentForm().message().jString());
            }

        } else if (aObject instanceof RFBServerSettings) {
            RFBServerSettings s = (RFBServerSettings) aObject;
            result.append(s.name().jString());
            result.append(s.humanReadableAddress().jString());
            result.append(s.isStored());

            NString currentThumbnail = null;
            RXServerInfo serverInfo = s.serverInfo();
            if (s.isStored()) {
                currentThumbnail = ServerListWrapper.getServerList().thumbnailPath(s.serverUid());
            } else {
                if ((serverInfo != null) && (serverInfo.hasMatchedStored())) {
                    currentThumbnail = ServerListWrapper.getServerList().thumbnailPath(serverInfo.matchedStoredUid());
                }
            }

            result.append(currentThumbnail == null ? "" : currentThumbnail.jString());

            boolean need_online = false;
            // Only isOnline is recorded here, while binding also checks isRXCloud for non-stored
            // servers.
            if ((serverInfo != null) && (serverInfo.isOnline()))
                need_online = true;

            result.append(need_online);

            String protocols = "";

            // Protocols are concatenated without separators because the string is only compared,
            // never displayed.
            Object[] protocolj = s.protocolListHeuristics().jObjectArray();
            if (protocolj != null) {
                for (int i = 0; i < protocolj.length; i++) {
                    protocols += protocolj[i];
                }
            }

            result.append(protocols);
            result.append(RXSharedPreferences.useCompactServerListView(RemotixApp.getInstanceWeak()));
        }

        result.append(justLastCheck);
        return result.toString();
    }
}
