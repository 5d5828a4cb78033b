package com.evnezo.android.remotix;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.evnezo.crashreporter.MemLog;

/**
 * Vertical LinearLayoutManager that survives RecyclerView's "Inconsistency detected" crash, which
 * happens when the list behind an adapter changes before its notifications arrive.
 */
public class SafeLLM extends LinearLayoutManager {

    public SafeLLM(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            MemLog.e("SafeLLM", "onLayoutChildren", e);
        }
    }
}
