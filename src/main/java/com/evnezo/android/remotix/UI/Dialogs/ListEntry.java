/*
 * Holds one list row: which trailing widget it uses, its label, a selected flag and an image
 * resource id. The public genArray overloads build arrays in which every entry has the same type,
 * chosen by the overload: names only gives justText, an index gives radio buttons, a boolean mask
 * gives checkboxes, and resource ids give images.
 */
package com.evnezo.android.remotix.UI.Dialogs;

public class ListEntry
{
    public enum enType {justText,textRadioButton,textCheckBox,textImage}
    public enType type;
    public String text;
    public boolean selected;
    public int resourceID;

    public ListEntry(final enType type, final String text, final boolean selected, final int resourceID)
    {
        this.type = type; this.text = text; this.selected = selected; this.resourceID = resourceID;
    }

    public ListEntry(final String text)
    {
        // resourceID is 0 here but -1 in genArray when no resources are given. Only textImage rows
        // read it.
        this(enType.justText, text, false, 0); this.text = text;
    }

    public static ListEntry[] genArray(final String[] names)
    {
        return genArray(enType.justText, names, null, null);
    }
    public static ListEntry[] genArray(final String[] names, final int selectedIndex)
    {
        // For example, with three names and selectedIndex 1, the mask is {false, true, false}. An
        // index of -1 or past the end selects nothing.
        final boolean[] selectedMask = new boolean[names.length];
        for (int i=0; i<names.length; ++i)
            selectedMask[i] = (i == selectedIndex);
        return genArray(enType.textRadioButton, names, selectedMask, null);
    }
    public static ListEntry[] genArray(final String[] names, final boolean[] selected)
    {
        return genArray(enType.textCheckBox, names, selected, null);
    }
    public static ListEntry[] genArray(final String[] names, final boolean[] selected, final int[] resources)
    {
        return genArray(enType.textImage, names, selected, resources);
    }

    /**
     * When selected or resources is non-null, it must be at least as long as names, or indexing
     * throws. A null selected array leaves every entry unselected.
     */
    private static ListEntry[] genArray(enType type, final String[] names, final boolean[] selected, final int[] resources)
    {
        final ListEntry[] result = new ListEntry[names.length];
        for (int i=0; i < names.length; ++i)
            result[i] = new ListEntry(type, names[i], (selected != null && selected[i]) ? true : false, resources == null ? -1 : resources[i]);
        return result;
    }
}
