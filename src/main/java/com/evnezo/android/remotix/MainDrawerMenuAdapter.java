/*
 * Feeds the navigation drawer's RecyclerView with a fixed set of menu rows, each pairing an
 * integer row id with a menuItem constant that carries its view type, caption and icon.
 * smartRebuild builds mCurrentData from the main menu, with the logout inset placed in front of it
 * when the fragment is in logoutMenu mode. It then either refreshes the whole list or diffs string
 * keys against the previous rebuild. The constructor calls smartRebuild, so mCurrentData is filled
 * before RecyclerView asks for counts, view types or bindings, all of which read it by position.
 * getMenuItem maps a clicked position back to its constant.
 */
package com.evnezo.android.remotix;

import android.support.v4.util.Pair;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnezo.android.NLocalized;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MainDrawerMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_ITEM = 2;
    private static final int VIEW_TYPE_DIVIDER = 3;

    private static final String TAG = "MainServerListFragment";

    /**
     * Held weakly so the adapter does not keep the fragment alive; each use calls get() and checks
     * for null.
     */
    private WeakReference<MainDrawerFragment> mainDrawerFragment;
    private final RecyclerView mRecyclerView;

    /**
     * Row keys from the last smartRebuild; null until the first rebuild, and that null is what
     * selects a full notifyDataSetChanged instead of a diff.
     */
    private ArrayList<Pair<String, String>> mLastItemsUIDsCache = null;
    private ArrayList<Pair<Integer, menuItem>> mCurrentData = null;
    /**
     * The integers are row ids and are unique across both lists (1 to 14 here, 21 and 22 in the
     * inset). This lets the two divider rows, ids 4 and 8, produce different keys even though they
     * share a constant.
     */
    private final ArrayList<Pair<Integer, menuItem>> mainMenu = new ArrayList<Pair<Integer, menuItem>>();
    private final ArrayList<Pair<Integer, menuItem>> logoutMenuInset = new ArrayList<Pair<Integer, menuItem>>();

    /**
     * Captions are localized once, when the enum class is initialized, not on every bind.
     */
    public enum menuItem {
        divider (VIEW_TYPE_DIVIDER, null, 0),

        headerSocial (VIEW_TYPE_HEADER, NLocalized.localize("Social"), 0),
        headerSupport (VIEW_TYPE_HEADER, NLocalized.localize("Support"), 0),

        itemQC (VIEW_TYPE_ITEM, NLocalized.localize("Quick Connect"), R.drawable.drawer_qc_selector),
        itemSettings (VIEW_TYPE_ITEM, NLocalized.localize("Preferences"), R.drawable.drawer_settings_selector),
        itemImportExport (VIEW_TYPE_ITEM, NLocalized.localize("Export/Import"), R.drawable.drawer_impexp_selector),
        itemFacebook (VIEW_TYPE_ITEM, NLocalized.localize("Like Remotix on Facebook"), R.drawable.drawer_facebook_selector),
        itemTwitter (VIEW_TYPE_ITEM, NLocalized.localize("Follow @evnezo"), R.drawable.drawer_twitter_selector),
        itemNews (VIEW_TYPE_ITEM, NLocalized.localize("What's New"), R.drawable.drawer_new_selector),
        iteHelp (VIEW_TYPE_ITEM, NLocalized.localize("Help"), R.drawable.drawer_help_selector),
        itemFeedback (VIEW_TYPE_ITEM, NLocalized.localize("Send feedback"), R.drawable.drawer_feedback_selector),
        itemAbout (VIEW_TYPE_ITEM, NLocalized.localize("About"), R.drawable.drawer_about_selector),
        itemPrivacy (VIEW_TYPE_ITEM, NLocalized.localize("Privacy"), R.drawable.drawer_privacy_selector),

        itemCloudLogout (VIEW_TYPE_ITEM, NLocalized.localize("Logout Remotix Cloud"), R.drawable.drawer_qc);

        int viewType;
        String caption;
        int iconResource;

        menuItem(int vtp, String cpt, int icon) {
            viewType = vtp;
            caption = cpt;
            iconResource = icon;
        }

        /**
         * Builds a diff key from the row id plus caption and icon. For example, id 2 with
         * itemSettings gives ("2", "<caption><icon number>"). A divider's null caption
         * concatenates as "null", giving content "null0".
         */
        public Pair<String, String> makeCache(Integer i)
        {
            String viewID = String.valueOf(i);
            String content = caption + String.valueOf(iconResource);
            return new Pair<String, String>(viewID, content);
        }
    }

    public MainDrawerMenuAdapter(MainDrawerFragment mdf, RecyclerView rv) {
        mainMenu.add(new Pair<Integer, menuItem>(1, menuItem.itemQC));
        mainMenu.add(new Pair<Integer, menuItem>(2, menuItem.itemSettings));
        mainMenu.add(new Pair<Integer, menuItem>(3, menuItem.itemImportExport));
        mainMenu.add(new Pair<Integer, menuItem>(4, menuItem.divider));
        mainMenu.add(new Pair<Integer, menuItem>(5, menuItem.headerSocial));
        mainMenu.add(new Pair<Integer, menuItem>(6, menuItem.itemFacebook));
        mainMenu.add(new Pair<Integer, menuItem>(7, menuItem.itemTwitter));
        mainMenu.add(new Pair<Integer, menuItem>(8, menuItem.divider));
        mainMenu.add(new Pair<Integer, menuItem>(9, menuItem.headerSupport));
        mainMenu.add(new Pair<Integer, menuItem>(10, menuItem.itemNews));
        mainMenu.add(new Pair<Integer, menuItem>(11, menuItem.iteHelp));
        mainMenu.add(new Pair<Integer, menuItem>(12, menuItem.itemFeedback));
        mainMenu.add(new Pair<Integer, menuItem>(13, menuItem.itemPrivacy));
        mainMenu.add(new Pair<Integer, menuItem>(14, menuItem.itemAbout));

        // Ids 21 and 22 stay outside the main range, so the diff sees these rows as separate from
        // every main-menu row.
        logoutMenuInset.add(new Pair<Integer, menuItem>(21, menuItem.itemCloudLogout));
        logoutMenuInset.add(new Pair<Integer, menuItem>(22, menuItem.divider));

        mainDrawerFragment = new WeakReference<MainDrawerFragment>(mdf);

        mRecyclerView = rv;
        // The cache is still null here, so this first rebuild ends in notifyDataSetChanged.
        this.smartRebuild();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case VIEW_TYPE_HEADER: {
                View v = inflater.inflate(R.layout.drawer_menu_header, parent, false);
                return new headerHolder(v);
            }
            case VIEW_TYPE_ITEM: {
                View v = inflater.inflate(R.layout.drawer_menu_item, parent, false);
                // Only item rows are clickable. The fragment acts as the shared click listener,
                // and if it has already been collected the row is created without one.
                if (mainDrawerFragment.get() != null)
                    v.setOnClickListener(mainDrawerFragment.get());
                return new itemHolder(v);
            }
            case VIEW_TYPE_DIVIDER: {
                View v = inflater.inflate(R.layout.drawer_menu_divider, parent, false);
                return new dividerHolder(v);
            }
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Divider rows have nothing to bind, so they fall through both cases.
        switch (getItemViewType(position)) {
            case VIEW_TYPE_HEADER: {
                headerHolder hh = (headerHolder) holder;
                hh.drawerMenuHeaderName.setText(mCurrentData.get(position).second.caption);
                break;
            }
            case VIEW_TYPE_ITEM: {
                itemHolder ih = (itemHolder) holder;
                ih.drawerMenuItemIcon.setImageResource(mCurrentData.get(position).second.iconResource);
                ih.drawerMenuItemName.setText(mCurrentData.get(position).second.caption);
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return mCurrentData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mCurrentData.get(position).second.viewType;
    }

    /**
     * The index is an adapter position into the current list, so in logout mode every main-menu
     * entry sits two positions later than in normal mode.
     */
    public menuItem getMenuItem(int index)
    {
        return mCurrentData.get(index).second;
    }

    public class headerHolder extends RecyclerView.ViewHolder {
        TextView drawerMenuHeaderName;

        public headerHolder(View v) {
            super(v);
            drawerMenuHeaderName = (TextView) v.findViewById(R.id.drawerMenuHeaderName);
        }
    }

    public class itemHolder extends RecyclerView.ViewHolder {
        TextView drawerMenuItemName;
        ImageView drawerMenuItemIcon;

        public itemHolder(View v) {
            super(v);
            drawerMenuItemName = (TextView) v.findViewById(R.id.drawerMenuItemName);
            drawerMenuItemIcon = (ImageView) v.findViewById(R.id.drawerMenuItemIcon);
        }
    }

    public class dividerHolder extends RecyclerView.ViewHolder {
        public dividerHolder(View v) {
            super(v);
        }
    }

    public void smartRebuild()
    {
        // A new list is created rather than cleared in place; bindings read it by position, so it
        // must match what the diff below reports.
        mCurrentData = new ArrayList<Pair<Integer, menuItem>>();

        // In logoutMenu mode the result is 16 rows (21, 22, then 1 to 14); otherwise it is the 14
        // main rows.
        if (mainDrawerFragment.get() != null && mainDrawerFragment.get().mCurrentMode == MainDrawerFragment.mode.logoutMenu) {
            for (int i = 0; i < logoutMenuInset.size(); ++i)
                mCurrentData.add(logoutMenuInset.get(i));
        }

        for (int i = 0; i < mainMenu.size(); ++i)
            mCurrentData.add(mainMenu.get(i));

        // Keys are built only after the final row order is fixed, so position i in this list
        // matches position i in mCurrentData.
        ArrayList<Pair<String, String>> todayCache = new ArrayList<Pair<String, String>>();
        for (int i = 0, ii = mCurrentData.size(); i < ii; ++i) {
            Pair<Integer, menuItem> item = mCurrentData.get(i);
            todayCache.add(item.second.makeCache(item.first));
        }

        if (mLastItemsUIDsCache == null)
            notifyDataSetChanged();
        else {
            // Compares the previous keys with the current ones and sends the resulting insert,
            // remove and change notifications to this adapter instead of redrawing everything.
            UIDiffCallback differ = new UIDiffCallback(null, mLastItemsUIDsCache, todayCache);
            DiffUtil.DiffResult diff = DiffUtil.calculateDiff(differ);
            diff.dispatchUpdatesTo(this);
        }
        // Saved after dispatching, so the next rebuild diffs against this list.
        mLastItemsUIDsCache = todayCache;

        // Every rebuild ends at the top of the list, where the logout inset appears or disappears.
        mRecyclerView.scrollToPosition(0);
    }
}
