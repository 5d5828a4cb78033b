package com.evnezo.android.remotix;

import android.graphics.Color;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

/**
 * Long-press drag of a stored server into another category (allStored list only). There is no
 * swipe: servers are deleted from their popup menu.
 */
class ServerListITHCallback extends ItemTouchHelper.Callback
{
	private final MainServerListAdapter mAdapter;
	/**
	 * Resolved once when the callback is built, from application resources.
	 */
	private final int COLOR_PRIMARY_WEAK = ResourcesCompat.getColor(RemotixApp.getInstanceWeak().getResources(), R.color.primary_color_weak, null);

	private boolean mDragged = false;


	ServerListITHCallback(MainServerListAdapter adapter)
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
		return false;
	}


	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
	{
		int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
		// Category headers never move.
		MainServerListAdapter.serverListLoc loc = mAdapter.locateEntry(viewHolder.getAdapterPosition());
		if (loc == null || loc.viewType == MainServerListAdapter.VIEW_TYPE_SCANNER)
		{
			dragFlags = 0;
		}
		return makeMovementFlags(dragFlags, 0);
	}


	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolderFrom, RecyclerView.ViewHolder viewHolderTo)
	{
		return mAdapter.dragMove(viewHolderFrom.getAdapterPosition(), viewHolderTo.getAdapterPosition());
	}


	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
	{
	}


	@Override
	public void onSelectedChanged(RecyclerView.ViewHolder viewHolderIN, int actionState)
	{
		if (actionState == ItemTouchHelper.ACTION_STATE_DRAG)
		{
			MainServerListAdapter.ServerViewHolder viewHolder = (MainServerListAdapter.ServerViewHolder)viewHolderIN;
			viewHolder.divider.setVisibility(View.GONE);
			viewHolder.cover.setBackgroundColor(this.COLOR_PRIMARY_WEAK);
			mDragged = true;
		}
		super.onSelectedChanged(viewHolderIN, actionState);
	}


	@Override
	public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolderIN)
	{
		// Undoes the drag highlight, because the holder will be reused.
		super.clearView(recyclerView, viewHolderIN);
		MainServerListAdapter.ServerViewHolder viewHolder = (MainServerListAdapter.ServerViewHolder)viewHolderIN;
		viewHolder.divider.setVisibility(View.VISIBLE);
		viewHolder.cover.setBackgroundColor(Color.TRANSPARENT);
		if (mDragged)
		{
			mDragged = false;
			// dragMove moved the server silently, so the diff snapshot is stale, and dividers
			// depend on position: take a new snapshot and rebind every row.
			mAdapter.forceCacheRebuild();
			mAdapter.notifyDataSetChanged();
		}
	}
}
