/*
 * Renders ListEntry items for the dialog's list with the view-holder pattern. getView reuses the
 * recycled row when one is given, and inflates and tags a new row only when it is null. populate
 * then sets the label and the trailing widget for that entry's type. Rows are always inflated from
 * dialog_generic_list_item; the resource id given to the constructor only reaches ArrayAdapter.
 */
package com.evnezo.android.remotix.UI.Dialogs;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnezo.android.remotix.R;

public class ListAdapter extends ArrayAdapter<ListEntry>
{
    public ListAdapter(final Context context, final int textViewResourceId, final ListEntry[] objects)
    {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled row already carries the listItemHolder that inflate stored in its tag, so the
        // lookups are skipped.
        View result = convertView;
        if (result == null)
            result = inflate(parent);
        populate(position, result);
        return result;
    }

    private View inflate(final ViewGroup parent)
    {
        final LayoutInflater li = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View result = li.inflate(R.layout.dialog_generic_list_item, parent, false);

        final listItemHolder listItemHolder = new listItemHolder();
        listItemHolder.textView = (TextView) result.findViewById(R.id.dialogListText);
        listItemHolder.rightRoot = result.findViewById(R.id.dialogListRightRoot);
        listItemHolder.radioButton = (AppCompatRadioButton)result.findViewById(R.id.dialogListRadioButton);
        listItemHolder.checkBox = (AppCompatCheckBox)result.findViewById(R.id.dialogListCheckbox);
        listItemHolder.imageView = (ImageView)result.findViewById(R.id.dialogListImage);

        // The holder is stored as the tag so populate can reach the child views of a reused row
        // without calling findViewById again.
        result.setTag(listItemHolder);

        return result;
    }

    private void populate(int position, View v)
    {
        final ListEntry entry = getItem(position);
        final listItemHolder holder = (listItemHolder)v.getTag();

        holder.textView.setText(entry.text);
        // Each case sets the visibility of every widget, because a recycled row may last have
        // shown a different type. justText hides only rightRoot, which hides all its children with
        // it.
        switch(entry.type)
        {
            case justText:
                holder.rightRoot.setVisibility(View.GONE);
            break;

            // Only visibility is set here; the radio button's and checkbox's checked state is not
            // set from entry.selected in this method.
            case textRadioButton:
                holder.rightRoot.setVisibility(View.VISIBLE);
                holder.radioButton.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.GONE);
            break;

            case textCheckBox:
                holder.rightRoot.setVisibility(View.VISIBLE);
                holder.radioButton.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.imageView.setVisibility(View.GONE);
            break;

            case textImage:
                holder.rightRoot.setVisibility(View.VISIBLE);
                holder.radioButton.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.VISIBLE);
                holder.imageView.setImageResource(entry.resourceID);
            break;
        }
    }

    protected static class listItemHolder
    {
        TextView textView;
        AppCompatRadioButton radioButton;
        AppCompatCheckBox checkBox;
        View rightRoot;
        ImageView imageView;
    }
}
