/*
 * Holds everything GenericDialogFragment needs to build one dialog: texts, input types, list
 * entries, flags and listeners. These are filled by the constructor and the add and set methods
 * before the model is passed to GenericDialogFragment.get. A null text means the matching view is
 * hidden, and the shouldShow methods work out which sections are visible from those same null
 * checks. Most fields are package-private, so the fragment reads them directly instead of through
 * getters.
 */
package com.evnezo.android.remotix.UI.Dialogs;

import android.text.InputType;
import android.widget.ListView;

// Inner data model.

public class GenericDialogModel
{
    /**
     * Maps each choice mode to the ListView constant that tuneListItems passes to setChoiceMode.
     */
    public enum choiceType
    {
        noChoice(ListView.CHOICE_MODE_NONE),
        singleChoice(ListView.CHOICE_MODE_SINGLE),
        multiChoice(ListView.CHOICE_MODE_MULTIPLE);
        public final int sdkConst;
        private choiceType(final int sdkConst) { this.sdkConst = sdkConst; }
    }

    /**
     * Values for the textType argument of the addEditText methods; any other InputType combination
     * can also be passed.
     */
    public static final int TYPE_NUMBER = InputType.TYPE_CLASS_NUMBER;
               public static final int TYPE_PASSWORD = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
               public static final int TYPE_PASSWORD_VISIBLE = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;

    GenericDialogFragment.ListItemListener listItemClickListener;

    // Texts
              String title = null;
              String message = null;
              String checkboxText = null;
              String editText1Text = null;
              String editText2Text = null;
              String editText3Text = null;
              String editText1Hint = null;
              String editText2Hint = null;
              String editText3Hint = null;
              String btnText1 = null;
              String btnText2 = null;
              String btnText3 = null;
    // View variants
              boolean showTopDivider = false;
              boolean showBottomDivider = false;
              /**
               * Used only when checkboxText is set through addCheckbox, which always replaces this
               * default.
               */
              boolean checkboxChecked = true;
              boolean cancelable = true;
    // Callbacks
              GenericDialogFragment.ActionListener cancelListener = null;
              GenericDialogFragment.ActionListener btn1Listener = null;
              GenericDialogFragment.ActionListener btn2Listener = null;
              GenericDialogFragment.ActionListener btn3Listener = null;
    // List
    public choiceType listChoiceType = null;
    public ListEntry[] listEntries = null;
    // Types
              int editText1Type = TYPE_PASSWORD_VISIBLE;
              int editText2Type = TYPE_PASSWORD_VISIBLE;
              int editText3Type = TYPE_PASSWORD_VISIBLE;

    public GenericDialogModel(final String title, final String message, final boolean cancelable)
    {
        this.title = title; this.message = message; this.cancelable = cancelable;
    }

    // Content

    public void setOnCancelListener(final GenericDialogFragment.ActionListener cancelListener)
    {
        this.cancelListener = cancelListener;
    }
    public void addEditText1(final String editText1, final String editText1Hint, final int textType)
    {
        this.editText1Text = editText1; this.editText1Hint = editText1Hint; this.editText1Type = textType;
    }
    public void addEditText2(final String editText2, final String editText2Hint, final int textType)
    {this.editText2Text = editText2; this.editText2Hint = editText2Hint; this.editText2Type = textType;}
    public void addEditText3(final String editText3, final String editText3Hint, final int textType)
    {this.editText3Text = editText3; this.editText3Hint = editText3Hint; this.editText3Type = textType;}
    public void addCheckbox(final String checkbox, final boolean checked) {this.checkboxText = checkbox; this.checkboxChecked = checked;}

    // Buttons

    public void addPositiveBTN(final String btn3Text, final GenericDialogFragment.ActionListener btn3Listener)
    {
        // The positive button fills slot 3, the one the fragment also binds to the keyboard's done
        // action. Negative uses slot 1 and neutral uses slot 2.
        this.btnText3 = btn3Text; this.btn3Listener = btn3Listener;
    }
    public void addNegativeBTN(final String btn1Text, final GenericDialogFragment.ActionListener btn1Listener)
    {
        this.btnText1 = btn1Text; this.btn1Listener = btn1Listener;
    }
    public void addNeutralBTN(final String btn2Text, final GenericDialogFragment.ActionListener btn2Listener)
    {
        this.btnText2 = btn2Text; this.btn2Listener = btn2Listener;
    }

    public void setList(final ListEntry[] listItems, final choiceType listChoiceType,
            final GenericDialogFragment.ListItemListener listener)
    {
        // Dividers default to shown when a list is set.
        setList(listItems, listChoiceType, listener, true);
    }
    public void setList(final ListEntry[] listItems, final choiceType listChoiceType, final GenericDialogFragment.ListItemListener listener, final boolean addDividers)
    {
        this.listEntries = listItems;
        this.listChoiceType = listChoiceType;
        this.listItemClickListener = listener;
        // The divider flags have no other setter, so dialogs without a list keep both at false.
        this.showTopDivider = this.showBottomDivider = addDividers;
    }

    // Decide which views to hide.

    public boolean shouldShowTitleRoot() {return title != null ? true : false;}
    /**
     * For example, a model with only checkboxText set shows the content root, while the message
     * and the inputs area inside it stay hidden.
     */
    public boolean shouldShowContentRoot()
    {
        return message != null || checkboxText != null || editText1Text != null || editText2Text != null
            || editText3Text != null ? true : false;
    }
    public boolean shouldShowList() {return listEntries != null ? true : false;}
    public boolean shouldShowButtonsRoot() {return btnText1 != null || btnText2 != null || btnText3 != null ? true : false;}

    public boolean shouldShowInputsRoot() {return editText1Text != null || editText2Text != null || editText3Text != null;}
    /**
     * Uses the same test as shouldShowInputsRoot: the keyboard is requested whenever any edit text
     * is present.
     */
    public boolean wannaKeyboard() {return editText1Text != null || editText2Text != null || editText3Text != null;}
}
