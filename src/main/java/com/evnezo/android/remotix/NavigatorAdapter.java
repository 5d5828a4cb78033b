/*
 * Lists scanners for navigation in three headed sections: stored scanners, a single cloud scanner
 * and nearby scanners. scannerLocNavigator turns an adapter position into a section, a view type
 * and an index within that section. ScannersAdapterGeneral helpers create and bind the rows, and a
 * click looks up the scanner by the UID in the row's tag and selects it in the main activity.
 */
package com.evnezo.android.remotix;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evnezo.NFoundation.NString;
import com.evnezo.android.remotix.Settings.ScannersAdapterGeneral;
import com.evnezo.crashreporter.MemLog;
import com.evnezo.remotix.client.serverlist.RXNetScanner;

public class NavigatorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "NavigatorAdapter";

    /**
     * Relies on the clicked row's tag holding the scanner UID as a String.
     */
    private final View.OnClickListener mScannerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MemLog.d(NavigatorAdapter.TAG, "scanner just clicked");
            RXNetScanner scanner = ServerListWrapper.getServerList()
                    .scannerByUID(NString.stringWithJString((String)v.getTag()));
            MainActivity.currentInstance().changeSelectedScanner(scanner);
        }
    };

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ScannersAdapterGeneral.createViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderIN, int position) {
        ScannersAdapterGeneral.scannerLoc loc = new scannerLocNavigator(position);
        ScannersAdapterGeneral.bindViewHolder(holderIN, loc, mScannerClickListener,
                ScannersAdapterGeneral.application.navigator);
    }

    @Override
    public int getItemCount() {
        return itemCount();
    }

    /**
     * Three headers plus the one cloud scanner row make the 4, then one row is added per stored
     * and per nearby scanner. For example, 2 stored and 3 nearby scanners give 9 rows.
     */
    private static int itemCount() {
        return 4 +
                ServerListWrapper.getServerList().storedScanners().count() +
                ServerListWrapper.getServerList().nearbyScanners().count();
    }

    @Override
    public int getItemViewType(int position) {
        return new scannerLocNavigator(position).viewType;
    }

    /**
     * Rows run in this order: stored header, stored scanners, cloud header, cloud scanner, nearby
     * header, nearby scanners. Header rows get index -1.
     */
    private static class scannerLocNavigator extends ScannersAdapterGeneral.scannerLoc {
        public scannerLocNavigator(int position) {
            int stored;
            stored = ServerListWrapper.getServerList().storedScanners().count();
            if (position == 0) {
                this.scannerLocalIndex = -1; // Header
                this.viewType = ScannersAdapterGeneral.VIEW_TYPE_HEADER;
                this.group = ServerListWrapper.listMode.allStored;
            } else if (position <= stored) {
                this.scannerLocalIndex = position - 1;
                this.viewType = ScannersAdapterGeneral.VIEW_TYPE_SCANNER;
                this.group = ServerListWrapper.listMode.allStored;
            } else if (position == stored + 1) {
                this.scannerLocalIndex = -1;
                this.viewType = ScannersAdapterGeneral.VIEW_TYPE_HEADER;
                this.group = ServerListWrapper.listMode.singleCloud;
            } else if (position == stored + 1 + 1) {
                this.scannerLocalIndex = 0;
                this.viewType = ScannersAdapterGeneral.VIEW_TYPE_SCANNER;
                this.group = ServerListWrapper.listMode.singleCloud;
            } else if (position == stored + 1 + 1 + 1) {
                this.scannerLocalIndex = -1;
                this.viewType = ScannersAdapterGeneral.VIEW_TYPE_HEADER;
                this.group = ServerListWrapper.listMode.allNearby;
            } else {
                // Subtracts the three headers, the cloud row and the stored rows. With 2 stored
                // scanners, position 6 maps to nearby index 0, since 6-3-2-1 = 0.
                this.scannerLocalIndex = position - (1 + 1 + 1) - stored - 1;
                this.viewType = ScannersAdapterGeneral.VIEW_TYPE_SCANNER;
                this.group = ServerListWrapper.listMode.allNearby;
            }

            // Each scanner row except the last row of the whole list gets a divider. Header rows
            // don't set needDivider here.
            if (this.viewType == ScannersAdapterGeneral.VIEW_TYPE_SCANNER)
                this.needDivider = (position < itemCount() - 1);
        }
    }
}
