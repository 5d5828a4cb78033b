/*
 * Hosts the scanner navigation list. onCreateView builds the RecyclerView with a NavigatorAdapter,
 * and updateUI tells that adapter its whole data set changed, so row counts and positions are
 * recomputed. updateUI needs onCreateView to have run first, since the adapter is created there.
 */
package com.evnezo.android.remotix;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class NavigatorFragment extends Fragment {

    static final String TAG = "MainServerListFragment";

    //
    // UI

    private RecyclerView mScannersNavigator;
    private NavigatorAdapter mNavigationAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.navigator_fragment, container, false);

        mScannersNavigator = (RecyclerView)result.findViewById(R.id.navigatorRecyclerView);
        mScannersNavigator.setHasFixedSize(true);
        mScannersNavigator.setLayoutManager(new SafeLLM(getContext()));

        mNavigationAdapter = new NavigatorAdapter();
        mScannersNavigator.setAdapter(mNavigationAdapter);

        return result;

    }

    //
    // Actions

    public void updateUI() {
        mNavigationAdapter.notifyDataSetChanged();
    }
}
