/*
 * A VuButton whose icon, label variants and checked look follow a VuMouseMode, starting from
 * rightOFF. notifyButtonSwitched and notifyButtonUsed advance the mode along its switch or use
 * transition, and restoreStateByID jumps to a mode by ID; each then re-applies the icon, the
 * labels and the drawable state.
 */
package com.evnezo.android.remotix.UI;

import android.content.Context;
import android.util.AttributeSet;

public class VuButtonMouse extends VuButton{

    /**
     * Read through currentState, which turns null into rightOFF. This initializer runs after the
     * superclass constructor has already called tuneUI, so the mode set there is cleared and
     * rebuilt on the next read.
     */
    private VuMouseMode mCurrentState = null;

    public VuButtonMouse(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public VuButtonMouse(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VuButtonMouse(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VuButtonMouse(Context context) {
        super(context);
    }

    @Override
    protected void tuneUI() {
        super.tuneUI();
        applyStateOnUI();
    }

    private void applyStateOnUI(){
        mImageView.setImageResource(currentState().imgRes);
        mTextSmall = currentState().textSmall;
        mTextNormal = currentState().textNormal;
        mTextLarge = currentState().textLarge;
        updateTextLabel();
        refreshDrawableState();
    }

    public VuMouseMode currentState(){
        if (mCurrentState == null){
            mCurrentState = VuMouseMode.rightOFF;
        }
        return mCurrentState;
    }

    public void restoreStateByID(int ID){
        // An ID that matches no mode stores null, which currentState then reads as rightOFF.
        mCurrentState = VuMouseMode.findByID(ID);
        applyStateOnUI();
    }

    @Override
    public boolean isChecked() {
        switch (currentState()) {
            case rightON:
            case middleON:
                return true;
            default:
                return false;
        }
    }

    public void notifyButtonSwitched(){
        mCurrentState = currentState().nxtStateAfterButtonClicked();
        applyStateOnUI();
    }

    public void notifyButtonUsed(){
        mCurrentState = currentState().nxtStateAfterMouseClicked();
        applyStateOnUI();
    }

}
