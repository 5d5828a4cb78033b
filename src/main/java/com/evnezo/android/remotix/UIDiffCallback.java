/*
 * Compares two lists of (uid, content) string pairs for DiffUtil. Rows match when their uids are
 * equal ignoring case, and contents match when the content strings are equal ignoring case. The
 * optional invalidator can mark a row as changed by its old uid, so it is redrawn even when the
 * text is identical.
 */
package com.evnezo.android.remotix;

import android.support.v4.util.Pair;
import android.support.v7.util.DiffUtil;

import java.util.ArrayList;

class UIDiffCallback extends DiffUtil.Callback {
    ArrayList<Pair<String, String>> oldList;
    ArrayList<Pair<String, String>> newList;

    interface iKnowUID2Invalidate{
        boolean shouldInvalidateThisUID(String uid);
    }
    iKnowUID2Invalidate uidInvalidator = null;

    public UIDiffCallback(iKnowUID2Invalidate invalidator, ArrayList<Pair<String, String>> oldList, ArrayList<Pair<String, String>> newList) {
        this.oldList = oldList;
        this.newList = newList;
        uidInvalidator = invalidator;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }


    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        String uidOld = oldList.get(oldItemPosition).first;
        String uidNew = newList.get(newItemPosition).first;

        // Case is ignored, so uids "ABC" and "abc" are the same row.
        return uidOld.equalsIgnoreCase(uidNew);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        if ((uidInvalidator != null) && uidInvalidator.shouldInvalidateThisUID(oldList.get(oldItemPosition).first))
            return false;

        String contentOld = oldList.get(oldItemPosition).second;
        String contentNew = newList.get(newItemPosition).second;

        return contentOld.equalsIgnoreCase(contentNew);
    }
}
