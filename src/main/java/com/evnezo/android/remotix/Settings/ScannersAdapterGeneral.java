/*
 * Shared static helpers for building and binding RecyclerView rows that show either a group header
 * or one scanner. An adapter describes each position with a scannerLoc (group, view type, index
 * inside the group, divider flag); createViewHolder inflates the holder for the view type, and
 * bindViewHolder fills it from the list that ServerListWrapper.getScanners returns for that group.
 * The application value picks the variant: the navigator shows a server counter and marks the
 * scanner whose UID matches MainActivity's selected one, while the editor hides the counter. Each
 * scanner row's root carries the scanner UID string as its tag, so a shared click listener can
 * find the scanner again.
 */
package com.evnezo.android.remotix.Settings;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NString;
import com.evnezo.android.NLocalized;
import com.evnezo.android.remotix.MainActivity;
import com.evnezo.android.remotix.R;
import com.evnezo.android.remotix.ServerListWrapper;
import com.evnezo.remotix.client.serverlist.RXNetScanner;

import java.util.ArrayList;

@SuppressWarnings("SimplifiableIfStatement")
public abstract class ScannersAdapterGeneral
{
	/**
	 * Picks the binding variant in bindViewHolder: editor hides the counter and leaves selection
	 * off, navigator shows the counter and the selected state.
	 */
	public enum application
	{
		editor,
		navigator,
	}

	/**
	 * Values that getItemViewType returns and that createViewHolder and bindViewHolder switch on;
	 * any other value gets a null holder from createViewHolder.
	 */
	public static final int VIEW_TYPE_HEADER = 1;
	public static final int VIEW_TYPE_SCANNER = 2;



	/**
	 * One adapter position, filled in by a subclass. scannerLocalIndex indexes
	 * ServerListWrapper.getScanners(group) and is read only for VIEW_TYPE_SCANNER rows; for
	 * headers only group matters, as it picks the title.
	 */
	public static abstract class scannerLoc
	{
		public ServerListWrapper.listMode group;
		public boolean needDivider = false;
		public int viewType;
		public int scannerLocalIndex;
	}



	/**
	 * Package-visible so the touch callback can reach root, cover and divider. lastActionState
	 * keeps the last non-idle ItemTouchHelper state, written in onSelectedChanged and read in
	 * clearView.
	 */
	static class scannerHolder extends RecyclerView.ViewHolder
	{
		public View root;
		public View cover;
		public TextView name;
		public TextView info;
		public ImageView icon;
		public TextView counter;
		public View divider;

		public int lastActionState;
		scannerHolder(View view)
		{
			super(view);
			root = view.findViewById(R.id.root);
			cover = view.findViewById(R.id.cover);
			divider = view.findViewById(R.id.divider);
			name = view.findViewById(R.id.name);
			info = view.findViewById(R.id.info);
			counter = view.findViewById(R.id.counter);
			icon = view.findViewById(R.id.icon);
		}
	}



	private static class headerHolder extends RecyclerView.ViewHolder
	{
		public TextView name;

		headerHolder(View view)
		{
			super(view);
			name = view.findViewById(R.id.name);
		}
	}


	/**
	 * Case-insensitive match of the scanner type string to a selector drawable; e.g.
	 * "kNetScannerTypeInet" gives navigator_cloud_selector, and any unmatched type falls to the
	 * nearby selector.
	 */
	private static int findProperScannerIconSelector(RXNetScanner scanner)
	{
		String type = scanner.scannerType().jString();
		int res;
		if(type.equalsIgnoreCase("kNetScannerTypeStored"))
			res = R.drawable.navigator_stored_selector;
		else if(type.equalsIgnoreCase("kNetScannerTypeInet"))
			res = R.drawable.navigator_cloud_selector;
		else if(type.equalsIgnoreCase("kNetScannerTypeQC"))
			res = R.drawable.navigator_quick_connect_selector;
		else if(type.equalsIgnoreCase("kNetScannerTypeBonjour"))
			res = R.drawable.navigator_bonjour_selector;
		else if(type.equalsIgnoreCase("kNetScannerTypeLocalNetwork"))
			res = R.drawable.navigator_lan_selector;
		else if(type.equalsIgnoreCase("kNetScannerTypeNetworkRange"))
			res = R.drawable.navigator_ip_range_selector;
		else
			res = R.drawable.navigator_nearby_selector;
		return res;
	}

	
	/**
	 * attachToRoot is false because RecyclerView attaches the row itself; an unknown viewType
	 * returns null.
	 */
	public static RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType)
	{
		RecyclerView.ViewHolder res = null;
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		switch(viewType)
		{
			case VIEW_TYPE_HEADER:
				res = new headerHolder(inflater.inflate(R.layout.navigator_list_header, parent, false));
				break;
			case VIEW_TYPE_SCANNER:
				res = new scannerHolder(inflater.inflate(R.layout.navigator_list_scanner, parent, false));
				break;
			default:
				break;
		}
		return res;
	}

	
	/**
	 * holderIN must come from createViewHolder with the same type as loc.viewType, or the cast
	 * throws ClassCastException. For headers only allStored, singleCloud and allNearby set a
	 * title; other groups leave the text as it was.
	 */
	@SuppressWarnings("deprecation")
	public static void bindViewHolder(RecyclerView.ViewHolder holderIN, scannerLoc loc, View.OnClickListener clickListener, application app)
	{
		switch(loc.viewType)
		{
			case VIEW_TYPE_HEADER:
				headerHolder headerHolder = (ScannersAdapterGeneral.headerHolder)holderIN;
				switch(loc.group)
				{
					case allStored:
						headerHolder.name.setText(NLocalized.localize("Stored"));
						break;
					case singleCloud:
						headerHolder.name.setText(NLocalized.localize("Internet"));
						break;
					case allNearby:
						headerHolder.name.setText(NLocalized.localize("Nearby"));
						break;
				}
				break;
			case VIEW_TYPE_SCANNER:
				scannerHolder scannerHolder = (ScannersAdapterGeneral.scannerHolder)holderIN;
				ArrayList<RXNetScanner> array = ServerListWrapper.getScanners(loc.group);
				// scannerLocalIndex must lie inside the group's list, otherwise get throws
				// IndexOutOfBoundsException.
				RXNetScanner thisScanner = array.get(loc.scannerLocalIndex);
				boolean isSelected = false;

				//name
				scannerHolder.name.setText(thisScanner.localizedName().jString());
				//info
				String descr = thisScanner.additionalInfo().jString();
				// With no description the info line is GONE, so the row takes no space for it.
				if(descr != null && !descr.isEmpty())
				{
					scannerHolder.info.setText(descr);
					scannerHolder.info.setVisibility(View.VISIBLE);
				}
				else
				{
					scannerHolder.info.setVisibility(View.GONE);
				}
				//counter
				switch(app)
				{
					case editor:
						scannerHolder.counter.setVisibility(View.GONE);
						break;
					case navigator:
						// The counter shows how many servers the filter returns for this scanner,
						// e.g. 3 gives "3"; a null result or zero hides it.
						NArray filteredArray = ServerListWrapper.serversFiltered(thisScanner, false);
						if(filteredArray != null)
						{
							int sz = filteredArray.count();
							if(sz > 0)
							{
								scannerHolder.counter.setVisibility(View.VISIBLE);
								scannerHolder.counter.setText(String.valueOf(sz));
							}
							else
							{
								scannerHolder.counter.setVisibility(View.GONE);
							}
						}
						else
						{
							scannerHolder.counter.setVisibility(View.GONE);
						}
						//checkmark
						NString selectedUid = MainActivity.currentInstance().getSelectedScannerUID();
						// UIDs compare case-insensitively; the result drives the row's selected
						// state and also hides the divider below.
						isSelected = selectedUid.jString().equalsIgnoreCase(thisScanner.scannerUid().jString());
						scannerHolder.itemView.setSelected(isSelected);
						break;
				}
				//items' reaction
				scannerHolder.root.setOnClickListener(clickListener);
				// The UID tag is what the click listener reads to resolve the scanner.
				scannerHolder.root.setTag(thisScanner.scannerUid().jString());
				//icon
				scannerHolder.icon.setImageResource(findProperScannerIconSelector(thisScanner));
				//divider
				scannerHolder.divider.setVisibility(loc.needDivider && !isSelected ? View.VISIBLE : View.GONE);
				break;
		}
	}
}
