/*
 * RecyclerView adapter with no data of its own: counts, view types and rows are all derived from
 * ServerListWrapper at call time. scannerLocEditor turns a position into a group, view type and
 * index; allStored and allNearby map positions straight onto one group, while other modes show a
 * header plus stored scanners, then a header plus nearby scanners. Binding is delegated to
 * ScannersAdapterGeneral in editor mode, and the touch callback calls dragMove and dragDelete to
 * reorder the model or ask to delete a scanner.
 */
package com.evnezo.android.remotix.Settings;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evnezo.NFoundation.NString;
import com.evnezo.android.remotix.ActivityTracker;
import com.evnezo.android.remotix.ServerListWrapper;
import com.evnezo.android.remotix.UI.Dialogs.DialogStore;
import com.evnezo.crashreporter.MemLog;
import com.evnezo.remotix.client.serverlist.RXNetScanner;

import java.util.ArrayList;

public class ScannersEditorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	private final static String TAG = "ScannersEditorAdapter";
	private final ServerListWrapper.listMode mCurrentMode;
	
	ScannersEditorAdapter(ServerListWrapper.listMode currentMode)
	{
		mCurrentMode = currentMode;
	}

	


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		return ScannersAdapterGeneral.createViewHolder(parent, viewType);
	}

	
	/**
	 * Resolves the tapped scanner from the UID tag set in bindViewHolder. Group 0 opens the
	 * category name dialog with its UID; group 1 opens scanner settings with a copy of the
	 * scanner, not the instance in the list, and only if a ScannersEditorActivity is tracked;
	 * other groups do nothing.
	 */
	private final View.OnClickListener mScannerClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			MemLog.d(TAG, "scanner just clicked");
			RXNetScanner tmpScanner = ServerListWrapper.getServerList().scannerByUID(NString.stringWithJString((String)view.getTag()));
			switch(tmpScanner.group())
			{
				case 0:
					//it is a category
					DialogStore.showEnterCategoryName(tmpScanner.scannerUid());
					break;
				case 1:
					Activity settingsScannersActivity = ActivityTracker.getActivityOfType(ScannersEditorActivity.class);
					if(settingsScannersActivity != null)
						SettingsScreenDirector.GoEdit.ScannerSettings(settingsScannersActivity, (RXNetScanner)tmpScanner.copy(), false);
					break;
				default:
					break;
			}
		}
	};
	
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holderIN, int position)
	{
		// A fresh scannerLocEditor per bind, so the mapping always uses the current model counts.
		ScannersAdapterGeneral.scannerLoc loc = new scannerLocEditor(mCurrentMode, position);
		ScannersAdapterGeneral.bindViewHolder(holderIN, loc, mScannerClickListener, ScannersAdapterGeneral.application.editor);
	}

	@Override
	public int getItemCount()
	{
		int retval = 0;
		// Flat modes count one group; every other mode, unknown included, counts the combined
		// list.
		switch(mCurrentMode)
		{
			case allStored:
			case allNearby:
				ArrayList scanners = ServerListWrapper.getScanners(mCurrentMode);
				retval = scanners.size();
				break;
			case specificUID:
			default:
				retval = itemCount();
				break;
		}
		return retval;
	}



	// both headers plus stored and nearby scanners
	private static int itemCount()
	{
		return 1+1 + ServerListWrapper.getServerList().storedScanners().count() + ServerListWrapper.getServerList().nearbyScanners().count() ;
	}


	static class scannerLocEditor extends ScannersAdapterGeneral.scannerLoc
	{
		scannerLocEditor(ServerListWrapper.listMode mode, int position)
		{
			// Combined mapping with storCnt 3: position 0 is the stored header, 1 to 3 are stored
			// indices 0 to 2, 4 is the nearby header, and 5 is nearby index 5 - 2 - 3 = 0. Headers
			// get index -1.
			switch(mode)
			{
				case allStored:
					scannerLocalIndex = position;
					viewType = ScannersAdapterGeneral.VIEW_TYPE_SCANNER;
					group = ServerListWrapper.listMode.allStored;
					break;
				case allNearby:
					scannerLocalIndex = position;
					viewType = ScannersAdapterGeneral.VIEW_TYPE_SCANNER;
					group = ServerListWrapper.listMode.allNearby;
					break;
				case specificUID:
				case unknown:
				default:
				{
					int storCnt = ServerListWrapper.getServerList().storedScanners().count();
					if(position == 0)
					{
						scannerLocalIndex = -1;
						viewType = ScannersAdapterGeneral.VIEW_TYPE_HEADER;
						group = ServerListWrapper.listMode.allStored;
					}
					else if(position <= storCnt)
					{
						scannerLocalIndex = position - 1;
						viewType = ScannersAdapterGeneral.VIEW_TYPE_SCANNER;
						group = ServerListWrapper.listMode.allStored;
					}
					else if(position == storCnt + 1)
					{
						scannerLocalIndex = -1;
						viewType = ScannersAdapterGeneral.VIEW_TYPE_HEADER;
						group = ServerListWrapper.listMode.allNearby;
					}
					else // position > storCnt+1
					{
						scannerLocalIndex = position - 2 - storCnt;
						viewType = ScannersAdapterGeneral.VIEW_TYPE_SCANNER;
						group = ServerListWrapper.listMode.allNearby;
					}
					break;
				}
			}

			// Only a scanner at or past itemCount() - 1 loses its divider; that bound comes from
			// the combined count whatever the mode.
			if(viewType == ScannersAdapterGeneral.VIEW_TYPE_SCANNER)
			{
				needDivider = (!(position >= itemCount() - 1));
			}
		}
	}
	
	@Override
	public int getItemViewType(int position)
	{
		scannerLocEditor loc = new scannerLocEditor(mCurrentMode, position);
		return loc.viewType;
	}

	
	/**
	 * Removes nothing and sends no notify itself; it hands the position and the scanner's UID to
	 * DialogStore.showDeleteScanner.
	 */
	void dragDelete(int position)
	{
		scannerLocEditor loc = new scannerLocEditor(mCurrentMode, position);
		ArrayList<RXNetScanner> list = ServerListWrapper.getScanners(loc.group);
		DialogStore.showDeleteScanner(position, list.get(loc.scannerLocalIndex).scannerUid());
	}
	
	
	/**
	 * Returns true only when the positions differ, both lie in the same group and neither is a
	 * header. With storCnt 3 in the combined list, moving 1 to 3 shifts stored index 0 to 2, while
	 * 3 to 4 hits the nearby header and is refused. The model is moved before notifyItemMoved so
	 * later lookups see the new order.
	 */
	boolean dragMove(int fromPosition, int toPosition)
	{
		boolean retval = false;
		
		if(fromPosition != toPosition)
		{
			retval = true;
			
			scannerLocEditor from = new scannerLocEditor(mCurrentMode, fromPosition);
			scannerLocEditor to = new scannerLocEditor(mCurrentMode, toPosition);

			if(from.group != to.group) 
				retval = false;
			if(from.viewType == ScannersAdapterGeneral.VIEW_TYPE_HEADER || to.viewType == ScannersAdapterGeneral.VIEW_TYPE_HEADER) 
				retval = false;

			if(retval)
			{
				// 0 - stored group, 1 - nearby group
				int fromIndex = 0;
				switch(from.group)
				{
					case allStored:
						fromIndex = 0;
						break;
					case allNearby:
						fromIndex = 1;
						break;
					case specificUID:
					case unknown:
						break;
				}
				ServerListWrapper.getServerList().moveScannerFromIndexToIndex(fromIndex, from.scannerLocalIndex, to.scannerLocalIndex);
				notifyItemMoved(fromPosition, toPosition);
			}
		}
		return retval;
	}


	/**
	 * Lets the touch callback build the same scannerLocEditor mapping as the adapter.
	 */
	ServerListWrapper.listMode getCurrentMode()
	{
		return mCurrentMode;
	}
}
