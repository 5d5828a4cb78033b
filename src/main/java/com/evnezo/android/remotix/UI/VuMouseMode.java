/*
 * Four mouse-click modes, each holding its labels, its icon, the mouse button a click sends, and
 * the IDs of the modes that follow a mouse use and a mode switch. Switching cycles rightOFF to
 * rightON to middleON and back to rightOFF; middleOFF switches to middleON. Using an ON mode sends
 * right or middle once and drops to its OFF mode. An OFF mode sends left and stays put on use.
 */
package com.evnezo.android.remotix.UI;

import com.evnezo.android.remotix.R;
import com.evnezo.android.remotix.Server.ClickHelper;

public enum VuMouseMode{

    rightON     (1, "rght", "right", "right btn", ClickHelper.MouseButton.right, R.drawable.mode_right_click_on, 2, 3),
    rightOFF     (2, "rght", "right", "right btn", ClickHelper.MouseButton.left, R.drawable.mode_right_click, 2, 1),
    middleON (3, "mid", "middle", "middle btn", ClickHelper.MouseButton.middle, R.drawable.mode_mid_click_on, 4, 2),
    middleOFF (4, "mid", "middle", "middle btn", ClickHelper.MouseButton.left, R.drawable.mode_mid_click, 4, 3);

    public int ID;
    public ClickHelper.MouseButton button;
    int imgRes;
    String textSmall;
    String textNormal;
    String textLarge;
    int nextOnUseID;
    int nextOnSwitchID;
    VuMouseMode(int ID, String textSmall, String textNormal, String textLarge, ClickHelper.MouseButton button, int imgRes, int nextOnUseID, int nextOnSwitchID){
        this.ID = ID;
        this.textSmall = textSmall;
        this.textNormal = textNormal;
        this.textLarge = textLarge;
        this.button = button;
        this.imgRes = imgRes;
        this.nextOnUseID =nextOnUseID;
        this.nextOnSwitchID = nextOnSwitchID;
    }
    /**
     * Returns null for an ID that no mode has.
     */
    static VuMouseMode findByID(int ID){
        for (VuMouseMode mode : VuMouseMode.values()){
            if (mode.ID == ID){
                return mode;
            }
        }
        return null;
    }
    VuMouseMode nxtStateAfterButtonClicked(){
        return findByID(nextOnSwitchID);
    }
    VuMouseMode nxtStateAfterMouseClicked(){
        return findByID(nextOnUseID);
    }
}
