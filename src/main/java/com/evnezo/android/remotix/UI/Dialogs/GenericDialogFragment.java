/*
 * Builds a dialog window from a GenericDialogModel. get() creates a retained fragment that holds
 * the model, then onCreateView inflates one shared layout, findViews caches every sub-view in
 * fields, and applyModel shows, hides and fills each section from the model. Button clicks, list
 * clicks, cancel and the keyboard's done action are passed to listeners stored in the model, and
 * each listener gets this fragment so it can read the inputs or dismiss the dialog. findViews must
 * run before applyModel and denyUserInput, because both use the view fields it sets.
 */
package com.evnezo.android.remotix.UI.Dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evnezo.android.remotix.R;
import com.evnezo.crashreporter.MemLog;

public class GenericDialogFragment extends DialogFragment
{
    /**
     * Set only by get(). The framework rebuilds fragments through the empty constructor, and an
     * instance built that way has a null model, so onCreateView returns no view and onCancel does
     * nothing.
     */
    private GenericDialogModel model;
    private static final String TAG = "GenericDialogFragment";

    public GenericDialogFragment()
    {
        MemLog.d(TAG, "empty ctr");
    }

    public static GenericDialogFragment get(GenericDialogModel m)
    {
        MemLog.d(TAG, "static get");

        final GenericDialogFragment gdf = new GenericDialogFragment();
        // Retaining the instance keeps this object, and so the model field, alive when the
        // activity is recreated. Without it, a rotated dialog would come back through the empty
        // constructor with no model.
        gdf.setRetainInstance(true);
        gdf.model = m;
        return gdf;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        MemLog.d(TAG, "onCreateView with " + (savedInstanceState == null ? "NULL bundle" : "NOT NULL bundle"));

        final View rootView;
        // With no model there is nothing to show, so no content view is returned.
        if (model == null)
        {
            MemLog.d(TAG, "null model in onCreateView");
            return null;
        }
        else
        {
            // The window title is turned off before any content is added, because the layout draws
            // its own header in dialogTitleRoot.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            rootView = inflater.inflate(R.layout.dialog_generic, container, false);

            // applyModel reads the fields that findViews fills, so this order must be kept.
            findViews(rootView);
            applyModel();

            // wannaKeyboard is true whenever at least one edit text is shown, so the soft keyboard
            // opens with the dialog.
            if (savedInstanceState == null) // show the keyboard only on first creation, not after recreation
                if (model.wannaKeyboard())
                    getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        return rootView;
    }

    /***********************************************************************************************
    *
     * Members
    *
    ***********************************************************************************************/

    public View dialogTitleRoot;
    public View dialogTopDivider;
    public TextView dialogHeader;

    public View dialogContentRoot;
    public TextView dialogMessage;

    public View dialogInputsRoot;
    public EditText dialogEditText1, dialogEditText2, dialogEditText3;
    public TextInputLayout dialogEditTextLayout1, dialogEditTextLayout2, dialogEditTextLayout3;
    public AppCompatCheckBox dialogCheckbox;

    public ListView dialogList;

    public View dialogButtonsRoot;
    public View dialogBottomDivider;
    public Button dialogButton1,dialogButton2,dialogButton3;

    /**
     * Every id is looked up in dialog_generic. The views are kept in public fields so that
     * listeners can read values such as dialogEditText1's text or dialogCheckbox's checked state
     * after a click.
     */
    private void findViews(final View rootView)
    {
        dialogTitleRoot = rootView.findViewById(R.id.dialogTitleRoot);
        dialogTopDivider = rootView.findViewById(R.id.dialogTopDivider);
        dialogHeader = (TextView)rootView.findViewById(R.id.dialogHeader);

        dialogContentRoot = rootView.findViewById(R.id.dialogContentRoot);
        dialogMessage = (TextView)rootView.findViewById(R.id.dialogMessage);

        dialogInputsRoot = rootView.findViewById(R.id.dialogInputsRoot);
        dialogEditText1 = (EditText)rootView.findViewById(R.id.dialogEditText1);
        dialogEditText2 = (EditText)rootView.findViewById(R.id.dialogEditText2);
        dialogEditText3 = (EditText)rootView.findViewById(R.id.dialogEditText3);

        dialogEditTextLayout1 = (TextInputLayout)rootView.findViewById(R.id.dialogEditTextLayout1);
        dialogEditTextLayout2 = (TextInputLayout)rootView.findViewById(R.id.dialogEditTextLayout2);
        dialogEditTextLayout3 = (TextInputLayout)rootView.findViewById(R.id.dialogEditTextLayout3);

        dialogCheckbox = (AppCompatCheckBox)rootView.findViewById(R.id.dialogCheckbox);

        dialogList = (ListView)rootView.findViewById(R.id.dialogList);

        dialogButtonsRoot = rootView.findViewById(R.id.dialogButtonsRoot);
        dialogBottomDivider = rootView.findViewById(R.id.dialogBottomDivider);
        dialogButton1 = (Button)rootView.findViewById(R.id.dialogButton1);
        dialogButton2 = (Button)rootView.findViewById(R.id.dialogButton2);
        dialogButton3 = (Button)rootView.findViewById(R.id.dialogButton3);
    }

    /**
     * Each section is shown or hidden by the model's shouldShow checks, and inside a section each
     * optional view appears only when its text is non-null. An empty string therefore still shows
     * the view, with no text.
     */
    private void applyModel()
    {
        // title
        if (model.shouldShowTitleRoot())
        {
            dialogTitleRoot.setVisibility(View.VISIBLE);
            dialogTopDivider.setVisibility(model.showTopDivider ? View.VISIBLE : View.GONE);
            dialogHeader.setText(model.title);
        }
        else
            dialogTitleRoot.setVisibility(View.GONE);

        // message & stuff
        if (model.shouldShowContentRoot())
        {
            dialogContentRoot.setVisibility(View.VISIBLE);

            if (model.message != null)
            {
                dialogMessage.setVisibility(View.VISIBLE);
                dialogMessage.setText(model.message);
            }
            else
                dialogMessage.setVisibility(View.GONE);

            if (model.shouldShowInputsRoot())
                dialogInputsRoot.setVisibility(View.VISIBLE);
            else
                dialogInputsRoot.setVisibility(View.GONE);

            // For example, editText1Text "" with hint "Port" shows an empty field labelled Port,
            // while null hides the whole layout, including its hint.
            if (model.editText1Text != null)
            {
                dialogEditTextLayout1.setVisibility(View.VISIBLE);
                dialogEditText1.setText(model.editText1Text);
                // The prefilled text is selected on focus, so typing replaces it rather than
                // appending to it.
                dialogEditText1.setSelectAllOnFocus(true);
                dialogEditTextLayout1.setHint(model.editText1Hint);
                dialogEditText1.setInputType(model.editText1Type);
            }
            else
                dialogEditTextLayout1.setVisibility(View.GONE);

            if (model.editText2Text != null)
            {
                dialogEditTextLayout2.setVisibility(View.VISIBLE);
                dialogEditText2.setText(model.editText2Text);
                dialogEditText2.setSelectAllOnFocus(true);
                dialogEditTextLayout2.setHint(model.editText2Hint);
                dialogEditText2.setInputType(model.editText2Type);
            }
            else
                dialogEditTextLayout2.setVisibility(View.GONE);

            if  (model.editText3Text != null)
            {
                dialogEditTextLayout3.setVisibility(View.VISIBLE);
                dialogEditText3.setText(model.editText3Text);
                dialogEditText3.setSelectAllOnFocus(true);
                dialogEditTextLayout3.setHint(model.editText3Hint);
                dialogEditText3.setInputType(model.editText3Type);
            }
            else
                dialogEditTextLayout3.setVisibility(View.GONE);

            // bind BTN3 to the IME "done" action of the last shown EditText
            if (model.btnText3 != null)
            {
                // Only the last visible field gets the done action. For example, if fields 1 and 2
                // are set and 3 is null, dialogEditText2 submits through btn3Listener.
                if (model.editText3Text != null)
                    turnIMEActionDONE(dialogEditText3);
                else if (model.editText2Text != null)
                    turnIMEActionDONE(dialogEditText2);
                else if (model.editText1Text != null)
                    turnIMEActionDONE(dialogEditText1);
            }

            if (model.checkboxText != null)
            {
                dialogCheckbox.setVisibility(View.VISIBLE);
                dialogCheckbox.setText(model.checkboxText);
                dialogCheckbox.setChecked(model.checkboxChecked);
            }
            else
                dialogCheckbox.setVisibility(View.GONE);
        }
        else
            dialogContentRoot.setVisibility(View.GONE);

        // list
        if (model.shouldShowList())
        {
            dialogList.setVisibility(View.VISIBLE);
            tuneListItems();
        }
        else
            dialogList.setVisibility(View.GONE);

        // buttons
        if (model.shouldShowButtonsRoot())
        {
            dialogButtonsRoot.setVisibility(View.VISIBLE);
            dialogBottomDivider.setVisibility(model.showBottomDivider ? View.VISIBLE : View.GONE);

            if (model.btnText1 != null)
            {
                dialogButton1.setVisibility(View.VISIBLE);
                dialogButton1.setText(model.btnText1);
                // A button with text but no listener is still shown, but this code gives it no
                // click handler.
                if (model.btn1Listener != null)
                    dialogButton1.setOnClickListener(new View.OnClickListener()
                    {@Override public void onClick(View v) { model.btn1Listener.onAction(GenericDialogFragment.this); }});
            }
            else
                dialogButton1.setVisibility(View.GONE);

            if (model.btnText2 != null)
            {
                dialogButton2.setVisibility(View.VISIBLE);
                dialogButton2.setText(model.btnText2);
                if (model.btn2Listener != null)
                    dialogButton2.setOnClickListener(new View.OnClickListener()
                    {@Override public void onClick(View v) { model.btn2Listener.onAction(GenericDialogFragment.this); }});
            }
            else
                dialogButton2.setVisibility(View.GONE);

            if (model.btnText3 != null)
            {
                dialogButton3.setVisibility(View.VISIBLE);
                dialogButton3.setText(model.btnText3);
                if (model.btn3Listener != null)
                    dialogButton3.setOnClickListener(new View.OnClickListener()
                    {@Override public void onClick(View v) { model.btn3Listener.onAction(GenericDialogFragment.this); }});
            }
            else
                dialogButton3.setVisibility(View.GONE);
        }
        else
            dialogButtonsRoot.setVisibility(View.GONE);

        // When cancelable is false, back and outside touches do not cancel the dialog, so onCancel
        // and cancelListener are not reached that way.
        setCancelable(model.cancelable);
    }

    /**
     * This runs only when listEntries is non-null. listChoiceType must also be set, because its
     * sdkConst is read directly; setList sets both together.
     */
    private void tuneListItems()
    {
        final ListAdapter listAdapter = new ListAdapter(getActivity(), R.layout.dialog_generic_list_item, model.listEntries);
        dialogList.setAdapter(listAdapter);
        dialogList.setChoiceMode(model.listChoiceType.sdkConst);

        // Under CHOICE_MODE_NONE, ListView ignores setItemChecked. Under single choice, a later
        // true entry replaces an earlier one, so for the flags {true, true} only item 1 stays
        // checked.
        for (int i=0; i<model.listEntries.length; ++i)
            dialogList.setItemChecked(i,model.listEntries[i].selected);

        if (model.listItemClickListener != null)
        {
            dialogList.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // position indexes model.listEntries, so a listener can read
                    // listEntries[position] for the tapped entry.
                    model.listItemClickListener.onClick(GenericDialogFragment.this, position);
                }
            });
        }
    }

    /***********************************************************************************************
    *
     * Callbacks
    *
    ***********************************************************************************************/

    public interface ActionListener
    {
        /**
         * Gets the fragment that hosts the dialog, so it can reach the cached input views or
         * dismiss the dialog.
         */
        public void onAction(final GenericDialogFragment fragment);
    }

    public interface ListItemListener
    {
        public void onClick(final GenericDialogFragment fragment, int itemPosition);
    }

    /**
     * Called when the user cancels with back or an outside touch. A direct dismiss does not come
     * through here.
     */
    @Override public void onCancel(final DialogInterface dialog)
    {
        MemLog.d(TAG, "onCancel");
        if (model != null && model.cancelListener != null)
            model.cancelListener.onAction(this);
    }
    @Override public void onDestroyView()
    {
        MemLog.d(TAG, "onDestroyView");

        // keep a retained dialog from being dismissed when its view is destroyed
        final Dialog dialog = getDialog();
        if (dialog != null && getRetainInstance())
            dialog.setDismissMessage(null);

        // The superclass dismisses the dialog. Because the dismiss message was cleared first, that
        // dismissal does not remove a retained fragment.
        super.onDestroyView();
    }

    /***********************************************************************************************
    *
     * Misc
    *
    ***********************************************************************************************/

    public void denyUserInput()
    {
        // All three layouts are animated, including hidden ones, which simply are not drawn. This
        // needs onCreateView to have run first; otherwise the fields are null.
        dialogEditTextLayout1.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.dialog_shake));
        dialogEditTextLayout2.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.dialog_shake));
        dialogEditTextLayout3.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.dialog_shake));
    }

    /**
     * The action key is labelled with btnText3, so the keyboard shows the same label as the
     * positive button that it triggers.
     */
    private void turnIMEActionDONE(EditText et)
    {
        et.setImeActionLabel(model.btnText3, EditorInfo.IME_ACTION_DONE);
        et.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // IME actions arrive with a null event, while a hardware Enter key arrives with a
                // KeyEvent, once on key down and once on key up. Both are consumed by returning
                // true, even when there is no listener, and the listener runs on key down only.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                {
                    if (model.btn3Listener != null && (event == null || event.getAction() == KeyEvent.ACTION_DOWN))
                        model.btn3Listener.onAction(GenericDialogFragment.this);
                    return true;
                }
                return false;
            }
        });
    }
}
