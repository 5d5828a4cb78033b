/*
 * Screen for editing scanners and categories in one of three list modes, passed as the
 * serializable extra "listMode". onCreate reads the mode from saved state first, otherwise from
 * the intent, then sets the title, connects the RecyclerView to a ScannersEditorAdapter and
 * attaches an ItemTouchHelper whose callback drives drag-to-reorder and swipe-to-delete through
 * that same adapter. The floating button opens a different add flow for each mode. The mode is
 * written back under the same key on save, so recreation restores it, and returning results
 * trigger a full list rebind.
 */
package com.evnezo.android.remotix.Settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MenuItem;
import android.view.View;

import com.evnezo.android.NLocalized;
import com.evnezo.android.remotix.MainActivity;
import com.evnezo.android.remotix.R;
import com.evnezo.android.remotix.SafeLLM;
import com.evnezo.android.remotix.ServerListWrapper;
import com.evnezo.android.remotix.TaskManager;
import com.evnezo.android.remotix.UI.Dialogs.DialogStore;
import com.evnezo.crashreporter.MemLog;

public class ScannersEditorActivity extends AppCompatActivity
{
	private static final String TAG = "ScannersEditorActivity";

	private ServerListWrapper.listMode mCurrentMode = ServerListWrapper.listMode.unknown;
	private ScannersEditorAdapter mScannersEditorAdapter;

	/**
	 * Only allStored, allNearby and specificUID get an intent; unknown returns null, so callers
	 * must check before starting it.
	 */
	public static Intent getStartIntentForMode(Context context, ServerListWrapper.listMode mode)
	{
		Intent i = new Intent(context, ScannersEditorActivity.class);
		switch(mode)
		{
			case allStored:
			case allNearby:
			case specificUID:
				i.putExtra("listMode", mode);
				break;
			case unknown:
			default:
				i = null;
				break;
		}
		return i;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		MemLog.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scanners_activity);

		//
		// load mode parameter
		//
		Bundle extrasIn = null;
		// Saved state wins over the intent. If neither holds "listMode", the mode stays unknown:
		// no title, the button does nothing and the adapter falls back to the combined list with
		// two headers.
		if(savedInstanceState != null)
			extrasIn = savedInstanceState;
		else if(getIntent() != null)
			extrasIn = getIntent().getExtras();

		if(extrasIn != null)
		{
			if(extrasIn.containsKey("listMode"))
			{
				mCurrentMode = (ServerListWrapper.listMode)extrasIn.getSerializable("listMode");
			}
		}
		
		
		//
		// toolbar
		// 
		Toolbar toolbar = (Toolbar)findViewById(R.id.scannersToolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		switch(mCurrentMode)
		{
			case allStored:
				getSupportActionBar().setTitle(NLocalized.localize("Categories"));
				break;
			case allNearby:
				getSupportActionBar().setTitle(NLocalized.localize("Scanners"));
				break;
			case specificUID:
				getSupportActionBar().setTitle(NLocalized.localize("Scanners & Categories"));
				break;
			case unknown:
				break;
		}
		
		
		//
		// let's setup connections to underlying model
		//
		RecyclerView rv = (RecyclerView)findViewById(R.id.scannersList);
		// setHasFixedSize tells RecyclerView that item changes will not alter the list's own size.
		rv.setHasFixedSize(true);
		rv.setLayoutManager(new SafeLLM(this));

		mScannersEditorAdapter = new ScannersEditorAdapter(mCurrentMode);
		rv.setAdapter(mScannersEditorAdapter);


		//
		// drag to move and swipe to delete items
		//
		ItemTouchHelper.Callback callback = new ScannersEditorITHCallback(mScannersEditorAdapter);
		ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
		itemTouchHelper.attachToRecyclerView(rv);


		//
		// FAB
		//
		FloatingActionButton fab = (FloatingActionButton)findViewById(R.id.scannersFAB);
		fab.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// For a new category the name dialog gets a null UID, and for a new scanner the
				// settings screen gets a null scanner, whereas tapping an existing row passes its
				// UID or a copy.
				switch(mCurrentMode)
				{
					case allStored:
						DialogStore.showEnterCategoryName(null);
						break;
					case allNearby:
						SettingsScreenDirector.GoEdit.ScannerSettings(ScannersEditorActivity.this, null, false);
						break;
					case specificUID:
						DialogStore.showScannerUniversalAdd();
						break;
					case unknown:
						break;
				}
			}
		});
	}
	

	@Override
	protected void onResume()
	{
		super.onResume();
		TaskManager.doNext(null);
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The result goes to MainActivity's shared handler first, then every row is rebound from
		// the model.
		MainActivity.onActivityResult(this, TAG, requestCode, resultCode, data);
		updateList();
	}



	/**
	 * The adapter keeps no copy of the data and reads ServerListWrapper on each call, so
	 * notifyDataSetChanged is how model changes reach the screen.
	 */
	public void updateList()
	{
		mScannersEditorAdapter.notifyDataSetChanged();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean retval = true;
		switch(item.getItemId())
		{
			// The Up arrow simply finishes this activity.
			case android.R.id.home:
				finish();
				break;
			default:
				retval = super.onOptionsItemSelected(item);
		}
		return retval;
	}


	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Same key that onCreate reads, so the mode survives recreation.
		outState.putSerializable("listMode", mCurrentMode);
	}



	public ScannersEditorAdapter getAdapter()
	{
		return mScannersEditorAdapter;
	}

	
}
