/*
 * ItemTouchHelper callback for the scanner editor: long-press drags rows up or down and sideways
 * swipes ask for deletion. getMovementFlags maps the row's position through scannerLocEditor and
 * allows nothing on headers; if a group holds fewer than two scanners, stored rows get no moves
 * and nearby rows can only be swiped. Moves and swipes go to the adapter's dragMove and
 * dragDelete, a swipe fades the row as it slides, and a drag tints it. clearView restores the
 * row's look and, after a drag, rebinds every row.
 */
package com.evnezo.android.remotix.Settings;

import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.evnezo.android.remotix.R;
import com.evnezo.android.remotix.RemotixApp;
import com.evnezo.android.remotix.ServerListWrapper;

@SuppressWarnings("deprecation")
class ScannersEditorITHCallback extends ItemTouchHelper.Callback
{
	private final ScannersEditorAdapter mAdapter;
	/**
	 * Resolved once per callback from the application's resources.
	 */
	private final int COLOR_PRIMARY_WEAK = ResourcesCompat.getColor(RemotixApp.getInstanceWeak().getResources() ,R.color.primary_color_weak, null);

	


	ScannersEditorITHCallback(ScannersEditorAdapter adapter)
	{
		mAdapter = adapter;
	}
	
	
	@Override
	public boolean isLongPressDragEnabled()
	{
		return true;
	}


	@Override
	public boolean isItemViewSwipeEnabled()
	{
		return true;
	}


	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
	{
		int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
		int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
		// Same position mapping as the adapter, so headers and groups agree with what is shown.
		ScannersEditorAdapter.scannerLocEditor loc = new ScannersEditorAdapter.scannerLocEditor(mAdapter.getCurrentMode(), viewHolder.getAdapterPosition());
		if(loc.viewType == ScannersAdapterGeneral.VIEW_TYPE_HEADER)
		{
			dragFlags = 0;
			swipeFlags = 0;
		}
		else
		{
			boolean moreThanOneScannerExists = (ServerListWrapper.getScanners(loc.group).size() >= 2);
			if(!moreThanOneScannerExists)
			{
				switch(loc.group)
				{
					case allStored:
						dragFlags = 0;
						swipeFlags = 0;
						break;
					case allNearby:
						dragFlags = 0;
						break;
					case specificUID:
					case unknown:
						break;
				}
			}
		}
		return makeMovementFlags(dragFlags, swipeFlags);
	}


	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolderFrom, RecyclerView.ViewHolder viewHolderTo)
	{
		return mAdapter.dragMove(viewHolderFrom.getAdapterPosition(), viewHolderTo.getAdapterPosition());
	}


	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
	{
		mAdapter.dragDelete(viewHolder.getAdapterPosition());
	}


	@Override
	public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive)
	{
		if(actionState == ItemTouchHelper.ACTION_STATE_SWIPE)
		{
			ScannersAdapterGeneral.scannerHolder holder = (ScannersAdapterGeneral.scannerHolder)viewHolder;
			// Alpha is (1 - |dX| / width) cubed, so a row swiped halfway has 0.5³ = 0.125 and
			// fades fast near the edge.
			float animFactor = (float)Math.pow(1.0f - Math.abs(dX)/holder.root.getWidth(), 3);
			holder.root.setAlpha(animFactor);
			holder.root.setTranslationX(dX);
		}
		else
		{
			// Drag and idle use the helper's default drawing.
			super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
		}
	}


	@Override
	public void onSelectedChanged(RecyclerView.ViewHolder viewHolderIN, int actionState)
	{
		// When a selection ends the helper passes null with ACTION_STATE_IDLE; casting null
		// succeeds and only the super call runs.
		ScannersAdapterGeneral.scannerHolder viewHolder = (ScannersAdapterGeneral.scannerHolder)viewHolderIN;
		switch(actionState)
		{
			case ItemTouchHelper.ACTION_STATE_DRAG:
				viewHolder.divider.setVisibility(View.GONE);
				viewHolder.cover.setBackgroundColor(this.COLOR_PRIMARY_WEAK);
				break;
			default:
				break;
		}
		super.onSelectedChanged(viewHolder, actionState);
		// Idle is not stored, so clearView still sees whether the interaction was a drag or a
		// swipe.
		if(actionState != ItemTouchHelper.ACTION_STATE_IDLE)
			viewHolder.lastActionState = actionState;
	}


	@Override
	public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolderIN)
	{
		super.clearView(recyclerView, viewHolderIN);
		ScannersAdapterGeneral.scannerHolder viewHolder = (ScannersAdapterGeneral.scannerHolder)viewHolderIN;
		viewHolder.root.setAlpha(1f);
		viewHolder.divider.setVisibility(View.VISIBLE);
		viewHolder.cover.setBackgroundColor(Color.TRANSPARENT);
		// After a drag the whole list is rebound so dividers match the new order; a swipe needs
		// nothing here as dragDelete already handed off to the delete dialog.
		switch(viewHolder.lastActionState)
		{
			case ItemTouchHelper.ACTION_STATE_SWIPE:
				break;
			case ItemTouchHelper.ACTION_STATE_DRAG:
				mAdapter.notifyDataSetChanged();
				break;
			case ItemTouchHelper.ACTION_STATE_IDLE:
				break;
		}
	}



	
}
