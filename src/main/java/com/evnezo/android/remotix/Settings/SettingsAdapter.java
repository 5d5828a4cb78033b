/*
 * Backs a ListView of settings rows taken from the shared edit model in
 * RemotixApp.editScreenModelWrapper. The constructor and notifyDataSetChanged(int, boolean,
 * boolean) copy the model's items into a plain Java array, and all later counts and item lookups
 * read that snapshot. Each row's type, caption and value are asked from ModelUtils.item every time
 * the row is drawn. Rows are either section headers or entries: getView inflates the layout for
 * the row's type once, keeps its child views in a holder stored as the view tag, then populate
 * fills the row. Boolean switches write their new state straight into the shared model and then
 * ask a resumed SettingsActivity to update its UI.
 */
package com.evnezo.android.remotix.Settings;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnezo.NFoundation.NArray;
import com.evnezo.android.remotix.ActivityTracker;
import com.evnezo.android.remotix.R;
import com.evnezo.android.remotix.RemotixApp;
import com.evnezo.crashreporter.MemLog;
import com.evnezo.remotix.client.common.settingsmodel.RXSettingsModel;

class SettingsAdapter extends BaseAdapter {

    /**
     * Values returned by getItemViewType; ListView keeps one recycle pool per type, so they must
     * stay within 0 to getViewTypeCount() - 1.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ENTRY_COMMON = 1;

    /**
     * Snapshot of the model items, replaced as a whole by updateJModel; after construction it is
     * never null, because a missing model stores an empty array.
     */
    Object[] mModelNArrayAsJArray = null;

    public SettingsAdapter(int modelKind, boolean newModel, boolean liveModel) {
        updateJModel(modelKind, newModel, liveModel);
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of VIEW_TYPE constants so that a recycled convertView handed to
        // getView always comes from the layout of the same row type.
        return 2;
    }

    /**
     * Read by the switch listener at click time, so a click maps its stored position onto the
     * current snapshot, not onto the array seen when the row was bound.
     */
    public Object[] jModel() {
        return mModelNArrayAsJArray;
    }


    @Override
    public int getCount() {
        return mModelNArrayAsJArray.length;
    }

    @Override
    public Object getItem(int position) {
        return mModelNArrayAsJArray[position];
    }

    private boolean isLast(int pos) {
        return mModelNArrayAsJArray.length - 1 == pos;
    }

    /**
     * Checks isLast first so that pos + 1 never indexes past the end of the array.
     */
    private boolean isNextHeader(int pos) {
        return !isLast(pos) && getItemViewType(pos + 1) == VIEW_TYPE_HEADER;
    }


    @Override
    public int getItemViewType(int pos) {
        // Recomputed from the model on every call. Any type other than "sectionHeader" (case
        // ignored) counts as an entry, including a null type, since equalsIgnoreCase returns false
        // for null.
        String type = ModelUtils.item.getRXSettingType(RemotixApp.editScreenModelWrapper, getItem(pos));
        return ("sectionHeader".equalsIgnoreCase(type)) ? VIEW_TYPE_HEADER : VIEW_TYPE_ENTRY_COMMON;
    }

    @Override
    public boolean isEnabled(int position) {
        boolean result = true;

        switch(getItemViewType(position)) {
            case VIEW_TYPE_ENTRY_COMMON:
                Object item = getItem(position);

                // Hint rows and disabled rows cannot be tapped. Header rows are never enabled.
                boolean isHint = "hint".equalsIgnoreCase(ModelUtils.item.getRXSettingType(RemotixApp.editScreenModelWrapper, item));
                boolean isDisabled = ModelUtils.item.isDisabled(item);
                result = !isDisabled && !isHint;
                break;

            case VIEW_TYPE_HEADER:
                result = false;
                break;
        }
        return result;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, which is why hasStableIds reports false.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view still shows another row's values, so populate runs on every call, not
        // only after inflating.
        if (convertView == null) {
            convertView = inflate(position, parent);
        }
        populate(position, convertView);

        return convertView;
    }

    private View inflate(int position, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = null;

        switch(getItemViewType(position)) {
            case VIEW_TYPE_ENTRY_COMMON:
                convertView = inflater.inflate(R.layout.settings_item, parent, false);

                // Caches the child views so that each bind skips the findViewById lookups.
                EntryCommonHolder holder = new EntryCommonHolder();
                holder.header = (TextView)convertView.findViewById(R.id.settingHeader);
                holder.textValue = (TextView)convertView.findViewById(R.id.settingValue);
                holder.imageValue = (ImageView)convertView.findViewById(R.id.settingImage);
                holder.switchValue = (SwitchCompat) convertView.findViewById(R.id.settingSwitch);
                holder.rightRoot = convertView.findViewById(R.id.settingRightRoot);
                holder.dividerAnnexe = convertView.findViewById(R.id.settingDividerAnnexe);
                holder.dividersRoots = convertView.findViewById(R.id.settingDividersRoot);

                convertView.setTag(holder);
                break;

            case VIEW_TYPE_HEADER:
                convertView = inflater.inflate(R.layout.settings_header, parent, false);

                // Header rows use the base Holder, which has only the caption view; populate casts
                // to EntryCommonHolder only for entry rows.
                Holder headerHolder = new Holder();
                headerHolder.header = (TextView)convertView.findViewById(R.id.settingsHeader);

                convertView.setTag(headerHolder);
                break;
        }

        return convertView;
    }

    private void populate(final int position, View convertView) {
        Object item = getItem(position);
        Holder holder = (Holder)convertView.getTag();

        // Set for both row types. On hint rows this caption is later copied into the value field.
        holder.header.setText(ModelUtils.item.getCaption(RemotixApp.editScreenModelWrapper, item));

        switch(getItemViewType(position)) {
            case VIEW_TYPE_ENTRY_COMMON:
                EntryCommonHolder typedHolder = (EntryCommonHolder) holder;

                String type = ModelUtils.item.getRXSettingType(RemotixApp.editScreenModelWrapper, item);
                boolean isHint = "hint".equalsIgnoreCase(type);
                boolean isDisabled = ModelUtils.item.isDisabled(item);
                boolean isBoolean = "bool".equalsIgnoreCase(type);
                boolean isImage = "imageSelect".equalsIgnoreCase(type);
                boolean isFile = "filecontent".equalsIgnoreCase(type);

                // Boolean and image rows show the right-hand container and hide the text value.
                // Every other type hides the container and shows only the text.
                if (isBoolean || isImage) {
                    typedHolder.rightRoot.setVisibility(View.VISIBLE);
                    typedHolder.textValue.setVisibility(View.GONE);

                    typedHolder.switchValue.setVisibility(isBoolean ? View.VISIBLE : View.GONE);

                    if (isImage) {
                        // The model stores the image as a name, which ModelUtils turns into a
                        // drawable resource id.
                        String bgName = ModelUtils.item.getStringValue(RemotixApp.editScreenModelWrapper, item, false);
                        typedHolder.imageValue.setImageResource(ModelUtils.convertNameToResourceID(bgName));
                    }
                    typedHolder.imageValue.setVisibility(isImage ? View.VISIBLE : View.GONE);

                    if (isBoolean) {
                        typedHolder.switchValue.setChecked(ModelUtils.item.getBoolValue(RemotixApp.editScreenModelWrapper, item));
                        typedHolder.switchValue.setEnabled(!isDisabled);
                        // The listener reads the position back from the tag rather than capturing
                        // it. Both the tag and the listener are replaced on every bind, so a
                        // recycled switch acts on the row it was last bound to.
                        typedHolder.switchValue.setTag(position);
                        typedHolder.switchValue.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SwitchCompat buttonView = ((SwitchCompat) v);
                                int pos = (int) buttonView.getTag();
                                RXSettingsModel m = RemotixApp.editScreenModelWrapper;
                                Object modelItem = SettingsAdapter.this.jModel()[pos];

                                // Writes the new checked state straight into the shared model.
                                // Afterwards, if ActivityTracker returns a resumed activity and it
                                // is a SettingsActivity, that activity is asked to update its UI.
                                ModelUtils.item.setBool(m, modelItem, buttonView.isChecked());

                                Activity activity = ActivityTracker.getUnsavedWithState(ActivityTracker.activityState.resumed);
                                if (activity != null)
                                    if (activity instanceof SettingsActivity)
                                        ((SettingsActivity)activity).updateUI();
                            }
                        });
                    }

                } else {
                    typedHolder.rightRoot.setVisibility(View.GONE);
                    typedHolder.textValue.setVisibility(View.VISIBLE);
                }

                // Colours start as primary for the title and secondary for the value. A disabled
                // row turns both tertiary. An empty value is replaced by the model's hint and
                // shown in tertiary. A file row with no file data also shows its value in
                // tertiary. For example, a disabled row with an empty value shows its title and
                // its hint both in tertiary.
                String value = ModelUtils.item.getStringValue(RemotixApp.editScreenModelWrapper, item, true);
                int textTitleColor = R.color.text_color_primary;
                int textValueColor = R.color.text_color_secondary;

                if (isDisabled) {
                    textTitleColor = R.color.text_color_tertiary;
                    textValueColor = R.color.text_color_tertiary;
                }
                if (value.isEmpty()) {
                    value = ModelUtils.item.getHint(RemotixApp.editScreenModelWrapper, item);
                    textValueColor = R.color.text_color_tertiary;
                }
                if (isFile)  {
                    Object fileData = ModelUtils.item.getNObjectValue(RemotixApp.editScreenModelWrapper, item);
                    if (fileData == null)
                        textValueColor = R.color.text_color_tertiary;
                }

                // Colours are applied only when the view has a context with resources.
                if (convertView.getContext() != null && convertView.getContext().getResources() != null) {
                    typedHolder.header.setTextColor(ContextCompat.getColor(convertView.getContext(), textTitleColor));
                    typedHolder.textValue.setTextColor(ContextCompat.getColor(convertView.getContext(), textValueColor));
                }

                if (isHint) {
                    typedHolder.header.setVisibility(View.GONE);
                    // Non-hint rows must make the header visible again, because the view may have
                    // been recycled from a hint row.
                    typedHolder.textValue.setText(typedHolder.header.getText());     // swapping header and value
                } else {
                    typedHolder.header.setVisibility(View.VISIBLE);
                    typedHolder.textValue.setText(value);
                }

                // Divider: hidden on the last item; its annexe is shown only before a header and otherwise keeps its space
                if (isLast(position)) {
                    typedHolder.dividersRoots.setVisibility(View.GONE);
                } else {
                    typedHolder.dividersRoots.setVisibility(View.VISIBLE);
                    if (isNextHeader(position)) {
                        typedHolder.dividerAnnexe.setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE rather than GONE keeps the row height the same whether or not
                        // a header follows. For example, an entry at position 3 followed by a
                        // header at 4 shows the annexe.
                        typedHolder.dividerAnnexe.setVisibility(View.INVISIBLE);
                    }
                }

                break;

            case VIEW_TYPE_HEADER:
                break;
        }
    }

    /**
     * Caption view shared by both row layouts, stored as the view tag by inflate.
     */
    protected static class Holder {
        TextView header;
    }

    /**
     * Extra views of the entry layout: the text value, the image, the switch, the right-hand
     * container that holds them, and the divider views.
     */
    protected static class EntryCommonHolder extends Holder {
        TextView textValue;
        ImageView imageValue;
        SwitchCompat switchValue;

        View rightRoot;
        View dividersRoots;
        View dividerAnnexe;
    }

    /**
     * The snapshot is reloaded before super.notifyDataSetChanged, so the ListView's new calls to
     * getCount and getView already see the new items.
     */
    public void notifyDataSetChanged(int modelKind, boolean newModel, boolean liveModel) {
        updateJModel(modelKind, newModel, liveModel);
        super.notifyDataSetChanged();
        MemLog.d("SettingsAdapter", "notifyDataSetChanged done");
    }

    private void updateJModel(int modelKind, boolean newModel, boolean liveModel) {
        MemLog.d("SettingsAdapter", String.format("updateJModel kind-%d | %s | %s", modelKind,
                        newModel ? "new" : "not new",
                        liveModel ? "live" : "not live"));

        // When the shared model is null, an empty array is stored so that getCount returns 0 and
        // the list is empty instead of failing.
        if (RemotixApp.editScreenModelWrapper == null) {
            MemLog.d("SettingsAdapter", String.format("updateJModel and phoenix is dead"));
            mModelNArrayAsJArray = new Object[0];
        } else {
            // Note that ModelUtils.getModel takes liveModel before newModel, the reverse of this
            // method's parameter order.
            NArray model = ModelUtils.getModel(RemotixApp.editScreenModelWrapper, modelKind, liveModel, newModel);
            mModelNArrayAsJArray = model.jObjectArray();

            MemLog.d("SettingsAdapter", model.description().jString());
            MemLog.d("SettingsAdapter", String.format("updateJModel done and j-model has %d items", mModelNArrayAsJArray.length));
        }
    }
}
