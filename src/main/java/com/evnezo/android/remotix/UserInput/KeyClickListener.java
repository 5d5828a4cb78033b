/*
 * Turns taps on the viewer's toolbar and extended-keyboard buttons into remote input or viewer UI
 * changes. Clicks go through onClick to onAnyAction, where a switch on the view id sends a named
 * key, sets a modifier latch or changes the viewer. The touch listener calls onAnyAction with down
 * and up instead, which drives a separate group of buttons that send raw keysyms as press and
 * release. onAnyAction toggles the button before dispatching, so the checked state read afterwards
 * is the new one. Clipboard keys are gated by allowCutCopyPaste, and many actions show a short
 * localized tooltip on the renderer.
 */
package com.evnezo.android.remotix.UserInput;

import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;

import com.evnezo.NFoundation.NString;
import com.evnezo.android.NLocalized;
import com.evnezo.android.kiosk.KioskViewer;
import com.evnezo.android.remotix.Dispatcher;
import com.evnezo.android.remotix.R;
import com.evnezo.android.remotix.UI.Dialogs.DialogStore;
import com.evnezo.android.remotix.UI.VuButtonMouse;
import com.evnezo.android.remotix.Viewer;
import com.evnezo.crashreporter.MemLog;
import com.evnezo.remotix.client.settings.RFBServerSettings;
import com.evnezo.remotix.client.settings.RFBSettings;

public class KeyClickListener {
	
	/**
	 * Modifier names passed to changeKeyModifierState together with the button's checked state.
	 */
	private static final NString MODIFIER_CMD = NString.stringWithJString("modifier_cmd");
	private static final NString MODIFIER_WIN = NString.stringWithJString("modifier_win");
	private static final NString MODIFIER_SHIFT = NString.stringWithJString("modifier_shift");
	private static final NString MODIFIER_CTRL = NString.stringWithJString("modifier_ctrl");
	private static final NString MODIFIER_ALT = NString.stringWithJString("modifier_alt");

	/**
	 * Symbolic key and shortcut names handed to sendKey, always with a null second argument in
	 * this class.
	 */
	private static final NString XK_LEFT = NString.stringWithJString("XK_Left");
	private static final NString XK_DOWN = NString.stringWithJString("XK_Down");
	private static final NString XK_UP = NString.stringWithJString("XK_Up");
	private static final NString XK_PRINT = NString.stringWithJString("XK_Print");
	private static final NString XK_RIGHT = NString.stringWithJString("XK_Right");
	private static final NString XK_SCROLL_LOCK = NString.stringWithJString("XK_Scroll_Lock");
	private static final NString XK_PAGE_UP = NString.stringWithJString("XK_Page_Up");
	private static final NString XK_HOME = NString.stringWithJString("XK_Home");
	private static final NString XK_END = NString.stringWithJString("XK_End");
	private static final NString XK_PAGE_DOWN = NString.stringWithJString("XK_Page_Down");
	private static final NString XK_KP_INSERT = NString.stringWithJString("XK_KP_Insert");
	private static final NString F_1 = NString.stringWithJString("F1");
	private static final NString F_2 = NString.stringWithJString("F2");
	private static final NString F_3 = NString.stringWithJString("F3");
	private static final NString F_4 = NString.stringWithJString("F4");
	private static final NString F_5 = NString.stringWithJString("F5");
	private static final NString F_6 = NString.stringWithJString("F6");
	private static final NString F_7 = NString.stringWithJString("F7");
	private static final NString F_8 = NString.stringWithJString("F8");
	private static final NString F_9 = NString.stringWithJString("F9");
	private static final NString F_10 = NString.stringWithJString("F10");
	private static final NString F_11 = NString.stringWithJString("F11");
	private static final NString F_12 = NString.stringWithJString("F12");
	private static final NString PASTE = NString.stringWithJString("paste");
	private static final NString ESCAPE = NString.stringWithJString("escape");
	private static final NString CUT = NString.stringWithJString("cut");
	private static final NString CTRL_ALT_DEL = NString.stringWithJString("ctrlaltdel");
	private static final NString PREV_WINDOW = NString.stringWithJString("prev_window");
	private static final NString NEXT_WINDOW = NString.stringWithJString("next_window");
	private static final NString SHOW_DESKTOP = NString.stringWithJString("show_desktop");
	private static final NString SPOTLIGHT = NString.stringWithJString("spotlight");
	private static final NString CLOSE_WINDOW = NString.stringWithJString("close_window");
	private static final NString ALL_WINDOWS = NString.stringWithJString("all_windows");
	private static final NString QUIT_APP = NString.stringWithJString("quit_app");
	private static final NString MINIMIZE = NString.stringWithJString("minimize");
	private static final NString UNDO = NString.stringWithJString("undo");
	private static final NString REDO = NString.stringWithJString("redo");
	private static final NString BACKSPACE = NString.stringWithJString("backspace");
	private static final NString DELETE = NString.stringWithJString("delete");
	private static final NString ENTER = NString.stringWithJString("enter");
	private static final NString TAB = NString.stringWithJString("tab");
	private static final NString COPY = NString.stringWithJString("copy");

	/**
	 * The activity whose buttons this listener serves; it also supplies the twin Shift view and
	 * the renderer used for tooltips.
	 */
	Viewer m_viewer;
	Resources m_Resources;
	
	public KeyClickListener(Viewer viewer){
		m_viewer = viewer;
		m_Resources = viewer.getResources();
	}
	
	/**
	 * Returns the single listener field, for buttons that need separate press and release events.
	 */
	public View.OnTouchListener getTouchListener() {
		return mTouchListener;
	}
	
	/**
	 * Ordinary clicks take the click branch of onAnyAction, which has no cases for the raw-keysym
	 * buttons.
	 */
	public void onClick(View v){
		onAnyAction(v, buttonAction.click);
	}
	
	/**
	 * Phase of a press: down and up come from the touch listener, click from onClick.
	 */
	enum buttonAction {
	    down,
	    up,
	    click
	}
	
	/**
	 * For click, each listed id sends a named key, sets a modifier to the button's checked state
	 * or changes the viewer; ids not listed do nothing. For down and up, only the raw-keysym
	 * buttons respond, so holding such a button holds its key.
	 */
	public void onAnyAction(View v, buttonAction action) {
		
		MemLog.d("KeyClickListener", String.format("onAnyAction(action[%s])", action.name() ));
		
		// The cast throws ClassCastException for any view that does not implement Checkable.
		Checkable checkableButton = (Checkable)v; //used both with toggle and usual

		if (checkableButton != null)
		{
			// Flipping first means isChecked below reports the new state. For example, an
			// unchecked Ctrl becomes checked and the Ctrl modifier is then turned on.
			checkableButton.toggle();
		}
		
		int vId = v.getId();
		
		if( action == buttonAction.click ) {
			
			switch (vId)
			{

				case R.id.vwrClose:
					Dispatcher.shared().nConnection().sendKey(CLOSE_WINDOW, null);
				    break;

				// Only a KioskViewer has connection info to show; in other viewers this button
				// does nothing. The checked state is passed to showConnectionInfo.
				case R.id.vwrConnectionInfo:
					if (m_viewer instanceof KioskViewer) {
						KioskViewer kioskViewer = (KioskViewer)m_viewer;
						kioskViewer.showConnectionInfo(checkableButton.isChecked());
					}
				    break;

				// Paired ids share one case. The tooltip appears even when allowCutCopyPaste then
				// refuses the copy.
				case R.id.vwrCopyTB:
				case R.id.vwrCopyEXT:
					tooltipCopy();
					if (allowCutCopyPaste())
						Dispatcher.shared().nConnection().sendKey(COPY, null);
				    break;

				// The modifier follows the checked state, so one click turns Ctrl on and the next
				// turns it off; the tooltip appears only when it turns on.
				case R.id.vwrCtrl:
					Dispatcher.shared().nConnection().changeKeyModifierState(MODIFIER_CTRL, checkableButton.isChecked());
					if (checkableButton.isChecked()) {
						tooltipCTRL();
					}
				    break;

				case R.id.vwrCtrlAltDel:
					Dispatcher.shared().nConnection().sendKey(CTRL_ALT_DEL, null);
				    break;
				    
				case R.id.vwrCut:
					tooltipCut();
					if (allowCutCopyPaste())
						Dispatcher.shared().nConnection().sendKey(CUT, null);
				    break;

				case R.id.vwrDeleteExt:
				case R.id.vwrDeleteTB:
					Dispatcher.shared().nConnection().sendKey(DELETE, null);
				    break;
				    
				case R.id.vwrDesktop:
					Dispatcher.shared().nConnection().sendKey(SHOW_DESKTOP, null);
				    break;

				case R.id.vwrDownArrowTB:
				case R.id.vwrDownArrowEXT:
					Dispatcher.shared().nConnection().sendKey(XK_DOWN, null);
				    break;
				    
				case R.id.vwrEnd:
					Dispatcher.shared().nConnection().sendKey(XK_END, null);
				    break;
				    
				case R.id.vwrEnterTB:
				case R.id.vwrEnterExt:
					Dispatcher.shared().nConnection().sendKey(ENTER, null);
				    break;

				case R.id.vwrEscapeTB:
				case R.id.vwrEscapeEXT:
					Dispatcher.shared().nConnection().sendKey(ESCAPE, null);
				    break;

				case R.id.vwrF1:
					Dispatcher.shared().nConnection().sendKey(F_1, null);
				    break;

				case R.id.vwrF2:
					Dispatcher.shared().nConnection().sendKey(F_2, null);
				    break;

				case R.id.vwrF3:
					Dispatcher.shared().nConnection().sendKey(F_3, null);
				    break;

				case R.id.vwrF4:
					Dispatcher.shared().nConnection().sendKey(F_4, null);
				    break;

				case R.id.vwrF5:
					Dispatcher.shared().nConnection().sendKey(F_5, null);
				    break;

				case R.id.vwrF6:
					Dispatcher.shared().nConnection().sendKey(F_6, null);
				    break;

				case R.id.vwrF7:
					Dispatcher.shared().nConnection().sendKey(F_7, null);
				    break;

				case R.id.vwrF8:
					Dispatcher.shared().nConnection().sendKey(F_8, null);
				    break;

				case R.id.vwrF9:
					Dispatcher.shared().nConnection().sendKey(F_9, null);
				    break;

				case R.id.vwrF10:
					Dispatcher.shared().nConnection().sendKey(F_10, null);
				    break;

				case R.id.vwrF11:
					Dispatcher.shared().nConnection().sendKey(F_11, null);
				    break;

				case R.id.vwrF12:
					Dispatcher.shared().nConnection().sendKey(F_12, null);
				    break;

				case R.id.vwrHome:
					Dispatcher.shared().nConnection().sendKey(XK_HOME, null);
				    break;
				
				case R.id.vwrInsert:
					Dispatcher.shared().nConnection().sendKey(XK_KP_INSERT, null);
				    break;
				
				case R.id.vwrLeftArrowTB:
				case R.id.vwrLeftArrowEXT:
					Dispatcher.shared().nConnection().sendKey(XK_LEFT, null);
				    break;
				
				case R.id.vwrMinimize:
					Dispatcher.shared().nConnection().sendKey(MINIMIZE, null);
				    break;
				
				case R.id.vwrMissionCtrl:
					Dispatcher.shared().nConnection().sendKey(ALL_WINDOWS, null);
				    break;
					    
				case R.id.vwrNextWindow:
					Dispatcher.shared().nConnection().sendKey(NEXT_WINDOW, null);
				    break;
					 				    
				// Both option ids open the same popup.
				case R.id.vwrOptionsFixed:
				case R.id.vwrOptions:
					m_viewer.showPopup();
				    break;

				case R.id.vwrPageDown:
					Dispatcher.shared().nConnection().sendKey(XK_PAGE_DOWN, null);
				    break;

				case R.id.vwrPageUp:
					Dispatcher.shared().nConnection().sendKey(XK_PAGE_UP, null);
				    break;

				case R.id.vwrPasteTB:
				case R.id.vwrPasteEXT:
					tooltipPaste();
					if (allowCutCopyPaste())
						Dispatcher.shared().nConnection().sendKey(PASTE, null);
				    break;

				case R.id.vwrPrevWindow:
					Dispatcher.shared().nConnection().sendKey(PREV_WINDOW, null);
				    break;

				case R.id.vwrPrtScn:
					Dispatcher.shared().nConnection().sendKey(XK_PRINT, null);
				    break;

				case R.id.vwrQuit:
					Dispatcher.shared().nConnection().sendKey(QUIT_APP, null);
				    break;

				case R.id.vwrRightArrowTB:
				case R.id.vwrRightArrowEXT:
					Dispatcher.shared().nConnection().sendKey(XK_RIGHT, null);
				    break;

				case R.id.vwrScrLk:
					Dispatcher.shared().nConnection().sendKey(XK_SCROLL_LOCK, null);
				    break;

				// Shift exists in both button sets. Clicking one toggles its twin so that the two
				// show the same state, and both views must be in the viewer's layout for that
				// lookup.
				case R.id.vwrShiftTB:
				case R.id.vwrShiftExt:
					if (checkableButton.isChecked())
						tooltipSHIFT();
					if (vId == R.id.vwrShiftTB){
						((Checkable) m_viewer.findViewById(R.id.vwrShiftExt)).toggle();
					}
					if (vId == R.id.vwrShiftExt){
						((Checkable) m_viewer.findViewById(R.id.vwrShiftTB)).toggle();
					}
					// Sent after the twin toggle, using the clicked button's new checked state.
					Dispatcher.shared().nConnection().changeKeyModifierState(MODIFIER_SHIFT, checkableButton.isChecked());
				    break;

				case R.id.vwrSpotlight:
					Dispatcher.shared().nConnection().sendKey(SPOTLIGHT, null);
				    break;

				// One system button serves both platforms: when the dispatcher reports a Mac it
				// latches Cmd, otherwise Win.
				case R.id.vwrSystem:
					if (Dispatcher.shared().isMac()) {
						if (checkableButton.isChecked())
							tooltipCMD();
						Dispatcher.shared().nConnection().changeKeyModifierState(MODIFIER_CMD, checkableButton.isChecked());
					} else {
						if (checkableButton.isChecked())
							tooltipWIN();
						Dispatcher.shared().nConnection().changeKeyModifierState(MODIFIER_WIN, checkableButton.isChecked());
					}
				    break;

				case R.id.vwrAlt:
					Dispatcher.shared().nConnection().changeKeyModifierState(MODIFIER_ALT, checkableButton.isChecked());
					if (checkableButton.isChecked()) {
						tooltipALT();
					}
					break;

				case R.id.vwrTabTB:
				case R.id.vwrTabEXT:
					Dispatcher.shared().nConnection().sendKey(TAB, null);
				    break;
				    
				// Undo and redo show their tooltip and send the shortcut. Unlike cut, copy and
				// paste, they skip the clipboard-mode check.
				case R.id.vwrUndoWin:
				case R.id.vwrUndoMac:
					tooltipUndo();
					Dispatcher.shared().nConnection().sendKey(UNDO, null);
					break;
				
				case R.id.vwrRedoWin:
				case R.id.vwrRedoMac:
					tooltipRedo();
					Dispatcher.shared().nConnection().sendKey(REDO, null);
					break;
				    
				// The two keyboards exclude each other: the other one is switched off first, then
				// the requested one is toggled.
				case R.id.vwrShowKeyboard:
					m_viewer.setExtKeyboard(false);
					m_viewer.toggleKeyboard();
				break;

				case R.id.vwrShowExtKeyboard:
					m_viewer.setKeyboard(false);
					m_viewer.toggleExtKeyboard();
				break;

				case R.id.vwrBackspace:
					Dispatcher.shared().nConnection().sendKey(BACKSPACE, null);
				break;

				// The viewer gets the new checked state; the tooltip appears only when touchpad
				// mode turns on.
				case R.id.vwrTouchPadMode:
					m_viewer.changeTouchPadMode(checkableButton.isChecked());
					if (checkableButton.isChecked()) {
						tooltipTouchPadMode();
					} 
				break;
				
				// Only a VuButtonMouse advances its button state. Afterwards a tooltip appears for
				// the right and middle states, and no tooltip for any other state.
				case R.id.vwrMouseMode:
					if( v instanceof VuButtonMouse){
						VuButtonMouse vwrMouseMode = (VuButtonMouse)v; 
						vwrMouseMode.notifyButtonSwitched();
						switch( vwrMouseMode.currentState() ){
						    case rightON:
						    	tooltipMouseRightButtonMode();
							    break;
						    case middleON:
						    	tooltipMouseMiddleButtonMode();
						    	break;    
					    }
					}
				break;
				    
			}
		} else { //special buttons
			// Press-and-release buttons: the boolean is true on down and false on up or cancel, so
			// the remote key stays pressed while the finger is down. The click for these ids lands
			// in the first switch, which has no case for them, so nothing is sent twice.
			switch (vId) {
			case R.id.vwrTempusHome:
				Dispatcher.shared().nConnection().sendXKeysym(140, null, action == buttonAction.down, false);
			break;
			
			case R.id.vwrTempusEvent:
				Dispatcher.shared().nConnection().sendXKeysym(156, null, action == buttonAction.down, false);
			break;
			
			case R.id.vwrTempusSnapshot:
				Dispatcher.shared().nConnection().sendXKeysym(155, null, action == buttonAction.down, false);
			break;
			
			case R.id.vwrTempusDisplay:
				Dispatcher.shared().nConnection().sendXKeysym(151, null, action == buttonAction.down, false);
			break;
			
			case R.id.vwrTempusPatient:
				Dispatcher.shared().nConnection().sendXKeysym(152, null, action == buttonAction.down, false);
			break;
			
			case R.id.vwrTempusData:
				Dispatcher.shared().nConnection().sendXKeysym(143, null, action == buttonAction.down, false);
			break;
			
			case R.id.vwrTempusBack:
				Dispatcher.shared().nConnection().sendXKeysym(157, null, action == buttonAction.down, false);
			break;
			
			
			}
		}
		

	}
	
	/**
	 * Returns false after showing an alert when the active settings are RFBSettings with the Apple
	 * keyboard clipboard mode on, because that mode occupies the system clipboard. Any other
	 * settings type allows the action.
	 */
	private boolean allowCutCopyPaste() {
		boolean ret = true;
		
		// Only RFBSettings carry the clipboard-mode flag; any other type keeps ret true.
		RFBServerSettings activeServer = Dispatcher.shared().nConnection().activeSettingsCopy();
		if( activeServer instanceof RFBSettings ) {
			RFBSettings serverRFB = (RFBSettings) activeServer;
			if( serverRFB.isAppleKeyboardModeSendClipboard() ) {
				DialogStore.showCommonAlert(  
						NLocalized.localize("Clipboard keys"), 
						NLocalized.localize("You are using keyboard through clipboard mode. In this mode, keyboard buttons which correspond to international characters are sent via clipboard, so system clipboard is unavailable"));
				ret = false;
			}
		}
		
		return ret;
	}
	
	/**
	 * Each tooltip helper shows one localized message through the viewer's renderer, which hides
	 * it by itself.
	 */
	private void tooltipCTRL(){
		m_viewer.mRenderViewGL.mRenderer.showAutoHideTooltip(NLocalized.localize("Ctrl activated", "[droid] Ctrl activated tooltip"));
	}
	
	private void tooltipMouseRightButtonMode(){
		m_viewer.mRenderViewGL.mRenderer.showAutoHideTooltip(NLocalized.localize("Right click mode", "[droid] Right click mode tooltip"));
	}
	
	private void tooltipMouseMiddleButtonMode(){
		m_viewer.mRenderViewGL.mRenderer.showAutoHideTooltip(NLocalized.localize("Middle click mode", "[droid] Middle click mode tooltip"));
	}
	
	private void tooltipTouchPadMode(){
		m_viewer.mRenderViewGL.mRenderer.showAutoHideTooltip(NLocalized.localize("Touchpad Mode", "[droid] Touchpad mode tooltip"));
	}
	
	private void tooltipALT(){
		m_viewer.mRenderViewGL.mRenderer.showAutoHideTooltip(NLocalized.localize("Alt activated", "[droid] Alt activated tooltip"));
	}
	
	private void tooltipCMD(){
		m_viewer.mRenderViewGL.mRenderer.showAutoHideTooltip(NLocalized.localize("Cmd activated", "[droid] CMD activated tooltip"));
	}
	
	private void tooltipWIN(){
		m_viewer.mRenderViewGL.mRenderer.showAutoHideTooltip(NLocalized.localize("Win key activated", "[droid] Win key activated tooltip"));
	}
	
	private void tooltipSHIFT(){
		m_viewer.mRenderViewGL.mRenderer.showAutoHideTooltip(NLocalized.localize("Shift activated", "[droid] Shift tooltip"));
	}
	
	private void tooltipClipBoardSend(){
		m_viewer.mRenderViewGL.mRenderer.showAutoHideTooltip(NLocalized.localize("Sending clipboard...", "[droid] Send clipboard tooltip"));
	}
	
	private void tooltipClipBoardRequest(){
		m_viewer.mRenderViewGL.mRenderer.showAutoHideTooltip(NLocalized.localize("Requesting clipboard...", "[droid] Requesting clipboard tooltip"));
	}
	
	private void tooltipCopy(){
		m_viewer.mRenderViewGL.mRenderer.showAutoHideTooltip(NLocalized.localize("Copy", "[droid] Copy tooltip"));
	}
	
	private void tooltipPaste(){
		m_viewer.mRenderViewGL.mRenderer.showAutoHideTooltip(NLocalized.localize("Paste", "[droid] Paste tooltip"));
	}
	
	private void tooltipCut(){
		m_viewer.mRenderViewGL.mRenderer.showAutoHideTooltip(NLocalized.localize("Cut", "[droid] Cut tooltip"));
	}
	
	private void tooltipUndo(){
		m_viewer.mRenderViewGL.mRenderer.showAutoHideTooltip(NLocalized.localize("Undo", "[droid] Undo tooltip"));
	}
	
	private void tooltipRedo(){
		m_viewer.mRenderViewGL.mRenderer.showAutoHideTooltip(NLocalized.localize("Redo", "[droid] Redo tooltip"));
	}
	
    /**
     * Returns false so the touch is not consumed and the view still runs its normal click
     * handling. A button given both listeners therefore gets down, up and then click.
     */
    View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
		    // ACTION_CANCEL counts as a release, so a gesture taken over by a parent view still
		    // releases the key; moves and all other actions are ignored.
		    switch (event.getActionMasked()) {
		        case MotionEvent.ACTION_DOWN: 
		        	onAnyAction(v, buttonAction.down);
		        	break;
		        case MotionEvent.ACTION_UP:
		        case MotionEvent.ACTION_CANCEL:
		        	onAnyAction(v, buttonAction.up);
		        	break;
		    }
			return false;	
		}

	};

}
