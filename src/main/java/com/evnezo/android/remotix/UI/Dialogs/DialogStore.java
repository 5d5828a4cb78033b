/*
 * Builds and shows the app's dialogs. Each static show method fills a GenericDialogModel with a
 * title, text, optional edit fields, a checkbox, a list and buttons, wires ActionListener or
 * ListItemListener callbacks, and passes the model to DialogTools.replaceDialogOfKind together
 * with a dialogLayers value. Dialogs in the connection flow use the connecting layer. Their
 * callbacks resume the Dispatcher's connection with the user's choice, or drop it through the
 * shared cancel listeners. Startup prompts (rating, master password, discontinued notice) hand
 * control back by calling TaskManager.doNext with their startup task. The only mutable state is
 * the last Quick Connect computer ID, kept between calls to showLoginQC.
 */
package com.evnezo.android.remotix.UI.Dialogs;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.widget.Toast;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NMutableArray;
import com.evnezo.NFoundation.NNumber;
import com.evnezo.NFoundation.NString;
import com.evnezo.NModules.SSLStream.NSSLCertificate;
import com.evnezo.android.NLocalized;
import com.evnezo.android.remotix.ActivityTracker;
import com.evnezo.android.remotix.Dispatcher;
import com.evnezo.android.remotix.ExportHelper;
import com.evnezo.android.remotix.MainActivity;
import com.evnezo.android.remotix.MasterPassword;
import com.evnezo.android.remotix.PermissionManager;
import com.evnezo.android.remotix.R;
import com.evnezo.android.remotix.RemotixApp;
import com.evnezo.android.remotix.Server.AuthType;
import com.evnezo.android.remotix.ServerListWrapper;
import com.evnezo.android.remotix.Settings.ModelUtils;
import com.evnezo.android.remotix.Settings.ModelUtils.item;
import com.evnezo.android.remotix.Settings.ScannersEditorActivity;
import com.evnezo.android.remotix.Settings.SettingsActivity;
import com.evnezo.android.remotix.Settings.SettingsScreenDirector;
import com.evnezo.android.remotix.ShortcutsPicker;
import com.evnezo.android.remotix.TaskManager;
import com.evnezo.android.remotix.TaskManager.startupTasks;
import com.evnezo.android.remotix.UI.Dialogs.GenericDialogFragment.ActionListener;
import com.evnezo.android.remotix.UI.Dialogs.GenericDialogFragment.ListItemListener;
import com.evnezo.android.remotix.UI.Dialogs.GenericDialogModel.choiceType;
import com.evnezo.android.remotix.Viewer;
import com.evnezo.crashreporter.MemLog;
import com.evnezo.remotix.client.serverlist.RXNetScanner;
import com.evnezo.remotix.client.serverlist.RXNetScannerInet;
import com.evnezo.remotix.client.serverlist.RXNetScannerStored;
import com.evnezo.remotix.client.settings.RFBServerSettings;
import com.evnezo.remotix.client.settings.RXServerInfo;
import com.evnezo.remotix.client.settings.RXServerInfoConnection;

/**
 * Every member is static, so the class serves only as a namespace of dialog builders and the
 * shared listeners they reuse.
 */
public abstract class DialogStore {

	/**
	 * Names the slot a dialog occupies. Every show method passes one of these to
	 * replaceDialogOfKind, and each of the eleven constants carries a distinct tag string.
	 */
	public enum dialogLayers {
		universal						("dialog_layer_u"),
		qc_connect						("dialog_layer_qc_connect"),
		activation						("dialog_layer_activation"),
		connecting						("dialog_layer_connecting"),
		about							("dialog_layer_about"),
		server_list_util				("dialog_layer_server_list_util"),
		rate_me							("dialog_layer_rate_me"),
		licensing						("dialog_layer_licensing"),
		setting_editor					("dialog_layer_setting_editor"),
		kiosk_activation				("dialog_layer_kiosk_activation"),
		masterPassword 					("dialog_layer_master_password");
		/**
		 * Set once by the constructor and never changed, so a layer's tag is fixed for the life of
		 * the process.
		 */
		public final String tag;

		dialogLayers(String tag) { this.tag = tag; }
	};
	
	/**
	 * Returns without showing anything when the application instance is no longer reachable.
	 */
	public static void showAbout() {
		RemotixApp appRef = RemotixApp.getInstanceWeak();
		if (appRef == null)
			return;
		
		String str = String.format("%s %s (%d)\n\u00a9 2011-2017 Example Software",
								   appRef.getAppName(),
								   appRef.getAppVersion(),
								   appRef.getAppBuild());
		// Debuggable builds append a developer section with the values_folder resource string and
		// the display density. Resources come from the tracked main activity if there is one,
		// otherwise from the application. A density of 2.0 prints as 2.000000 because of %f.
		if (appRef.isAppDebuggable()) {
			Activity activity = ActivityTracker.getActivityOfType(MainActivity.class);
			Resources res = null;
			if (activity == null)
				res = appRef.getResources();
			else 
				res = activity.getResources();
			str += String.format("\n===developer's===\n UI asset: %s \n Density: %f",
					res.getString(R.string.values_folder),
					res.getDisplayMetrics().density);
		}
		
		GenericDialogModel gdm = new GenericDialogModel(NLocalized.localize("About"), str, true);
		// In debuggable builds the positive button is a crash test: it throws a
		// NullPointerException on purpose. In other builds it only closes the dialog.
		gdm.addPositiveBTN(appRef.isAppDebuggable()?"Crash me now":NLocalized.localize("OK"),
				appRef.isAppDebuggable() ?
						new ActionListener() {
							@Override
							public void onAction(GenericDialogFragment dialogFragment) {
								throw new NullPointerException("Testing purpose only");
							}
						} : mJustCloseDialog);
		
		DialogTools.replaceDialogOfKind(gdm, dialogLayers.about);
	}
	
	/**
	 * Offers to rate the app and records the answer in the default SharedPreferences. Accept, Not
	 * now and cancel all end by calling TaskManager.doNext(checkAndAskForRate), so the startup
	 * chain goes on whatever the user picks.
	 */
	public static void showRateMePlease() {
		final RemotixApp appRef = RemotixApp.getInstanceWeak();
		GenericDialogModel gdm = new GenericDialogModel(
				String.format(NLocalized.localize("Please Rate %s"), appRef.getAppName()),
				String.format(NLocalized.localize("It seems that you like %s. Would you like to rate it on the Google Play?"), appRef.getAppName()), 
				true);
		// Accepting stores rateAsker_accepted = true, opens the store page built from this app's
		// package name, and then resumes the startup chain.
		gdm.addPositiveBTN(NLocalized.localize("I will rate!"), new ActionListener() {
			@Override
			public void onAction(GenericDialogFragment dialog) {
				dialog.dismiss();
				final RemotixApp appRef = RemotixApp.getInstanceWeak();
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appRef);
				prefs.edit().putBoolean("rateAsker_accepted", true).apply();
				String uri = "http://play.google.com/store/apps/details?id=" + appRef.getPackageName();
				RemotixApp.startViewActivitySafe(uri, false);
				TaskManager.doNext(TaskManager.startupTasks.checkAndAskForRate);
			}
		});
		gdm.addNeutralBTN(NLocalized.localize("Not now"), new ActionListener() {
			@Override
			public void onAction(GenericDialogFragment dialog) {
				dialog.dismiss();
				// The application instance is fetched again at click time, because the callback
				// can run long after the dialog was built.
				final RemotixApp appRef = RemotixApp.getInstanceWeak();
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appRef);
				// With "Never ask me again" checked, rateAsker_rejected is stored. Otherwise both
				// uptime counters are reset to 0, so the usage time that leads to the next prompt
				// starts counting from zero.
				if (dialog.dialogCheckbox.isChecked()) {
					prefs.edit().putBoolean("rateAsker_rejected", true).apply();
				} else {
					prefs.edit()
						.putLong("rateAsker_serverlist_uptime", 0)
						.putLong("rateAsker_viewer_uptime", 0)
						.apply();
				}
				TaskManager.doNext(TaskManager.startupTasks.checkAndAskForRate);
			}
		});
		gdm.addCheckbox(NLocalized.localize("Never ask me again"), false);
		// Cancelling acts like Not now with the checkbox unchecked: only the two uptime counters
		// are reset.
		gdm.setOnCancelListener(new ActionListener() {
			@Override
			public void onAction(GenericDialogFragment dialog) {
				dialog.dismiss();
				final RemotixApp appRef = RemotixApp.getInstanceWeak();
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appRef);
				prefs.edit().putLong("rateAsker_serverlist_uptime", 0)
				.putLong("rateAsker_viewer_uptime", 0).apply();
				TaskManager.doNext(TaskManager.startupTasks.checkAndAskForRate);
			}
		});
		
		DialogTools.replaceDialogOfKind(gdm, dialogLayers.rate_me);
	}
	
	/**
	 * Its only button is OK, which just dismisses the dialog; it does not drop the connection
	 * itself.
	 */
	public static void showNoAuthType() {
		GenericDialogModel gdm = new GenericDialogModel(NLocalized.localize("Confirm"), NLocalized.localize("Server does not support known security types"), true);
		gdm.addPositiveBTN(NLocalized.localize("OK"), mJustCloseDialog);
		DialogTools.replaceDialogOfKind(gdm, dialogLayers.connecting);
	}
	
	/**
	 * OK continues the connection with AUTH_TYPE_NO_AUTH, null login and password, and true as the
	 * last argument. No drops the connection through mCancelListener. No cancel listener is set on
	 * this dialog.
	 */
	public static void showNoAuth() {
		GenericDialogModel gdm = new GenericDialogModel(NLocalized.localize("Confirm"), NLocalized.localize("Server does not support encryption. Do you really want to continue?"), false);
		gdm.addPositiveBTN(NLocalized.localize("OK"), 
				new ActionListener() {
					@Override
					public void onAction(GenericDialogFragment dialog) {
						dialog.dismiss();
						Dispatcher.shared().continueWithSecurityTypeSetAndShowConnecting(AuthType.AUTH_TYPE_NO_AUTH, null, null, true);
					}
				});
		gdm.addNegativeBTN(NLocalized.localize("No"), mCancelListener);
		DialogTools.replaceDialogOfKind(gdm, dialogLayers.connecting);
	}
	
	/**
	 * OK resumes the connection with the observe auth type and no credentials. Cancel, and backing
	 * out of the dialog, both drop the connection.
	 */
	public static void showRequestObserve() {
		GenericDialogModel gdm = new GenericDialogModel(NLocalized.localize("Confirm"), NLocalized.localize("Observe server?"), false);
		gdm.addPositiveBTN(NLocalized.localize("OK"), 
				new ActionListener() {
					@Override
					public void onAction(GenericDialogFragment dialog) {
						dialog.dismiss();
						Dispatcher.shared().continueWithSecurityTypeSetAndShowConnecting(AuthType.AUTH_TYPE_APPLE_ASK_OBSERVE, null, null, true);
					}
				});
		gdm.addNegativeBTN(NLocalized.localize("Cancel"), mCancelListener);
		gdm.setOnCancelListener(mCancelListener);
		DialogTools.replaceDialogOfKind(gdm, dialogLayers.connecting);
	}
	
	/**
	 * Same structure as showRequestObserve, but OK resumes with the control auth type.
	 */
	public static void showRequestControl() {
		GenericDialogModel gdm = new GenericDialogModel(NLocalized.localize("Confirm"), NLocalized.localize("Control server?"), false);
		gdm.addPositiveBTN(NLocalized.localize("OK"), 
				new ActionListener() {
					@Override
					public void onAction(GenericDialogFragment dialog) {
						dialog.dismiss();
						Dispatcher.shared().continueWithSecurityTypeSetAndShowConnecting(AuthType.AUTH_TYPE_APPLE_ASK_CONTROL, null, null, true);
					}
				});
		gdm.addNegativeBTN(NLocalized.localize("Cancel"), mCancelListener);
		gdm.setOnCancelListener(mCancelListener);
		DialogTools.replaceDialogOfKind(gdm, dialogLayers.connecting);
	}
	
	/**
	 * host must be non-null because its text is always read. cert and each of its parts may be
	 * null; every missing part is shown as an empty string.
	 */
	public static void showRequestRDPCertAcceptance(NString host, NSSLCertificate cert, final boolean isChanged) {
		String title = "";
		String text = "";
		
		String subj = "";
		if (cert != null && cert.subjectCommonName() != null) {
			subj = cert.subjectCommonName().jString();
		} 
		
		String issuer = "";
		if (cert != null && cert.issuerCommonName() != null) {
			issuer = cert.issuerCommonName().jString();
		}
		
		String fp = "";
		if (cert != null && cert.fingerprint() != null) {
			fp = cert.fingerprintString().jString();
		}
		
		// isChanged picks the message. False gives the "cannot be verified back to root" text
		// under Accept Certificate; true gives the "certificate has changed" text under Warning.
		// Both fill host, name, issuer and fingerprint in that order.
		if (!isChanged) {
			title = NLocalized.localize("Accept Certificate");
			String tmp_loc = NLocalized.localize("The certificate for host '%s' cannot be verified back to root certificate.\nName: %s\nIssuer: %s\nFingerprint: %s");
			text = String.format(tmp_loc, 
										host.jString(),
										subj,
										issuer,
										fp);
		} else {
			title = NLocalized.localize("Warning");
			String tmp_loc = NLocalized.localize("The certificate has changed for host '%s'. New certificate:\nName: %s\nIssuer: %s\nFingerprint: %s");
			text = String.format(tmp_loc, 
										host.jString(),
										subj,
										issuer,
										fp);
		}
		
		GenericDialogModel gdm = new GenericDialogModel(title, text, false);
		gdm.addPositiveBTN(NLocalized.localize("Accept"), 
				new ActionListener() {
					@Override
					public void onAction(GenericDialogFragment dialog) {
						// After accepting, the RDP connection continues and the progress dialog
						// with a stop button takes the connecting layer.
						dialog.dismiss();
						Dispatcher.shared().jConnection().nConnectionRDP().continueWithRDPCertificate();
						showStopConnecting();
					}
				});
		gdm.addNegativeBTN(NLocalized.localize("Cancel"), mCancelListener);
		gdm.setOnCancelListener(mCancelListener);
		DialogTools.replaceDialogOfKind(gdm, dialogLayers.connecting);
	}
	
	/**
	 * The waiting state shown after the user answers a connection prompt. Its only button stops
	 * the attempt by dropping the connection.
	 */
	public static void showStopConnecting() {
		GenericDialogModel gdm = new GenericDialogModel(NLocalized.localize("Connecting"), NLocalized.localize("Connection in progress"), false);
		gdm.addNegativeBTN(NLocalized.localize("Stop connecting"), mCancelListener);
		DialogTools.replaceDialogOfKind(gdm, dialogLayers.connecting);
	}
	
	public static void showSSHEstablishingTunnel() {
		// The title is the stored server's name, so stored settings must exist when this is
		// called.
		String title = Dispatcher.shared().getStoredSettings().name().jString();
		GenericDialogModel gdm = new GenericDialogModel(title, NLocalized.localize("Establishing SSH tunnel"), false);
		gdm.addNegativeBTN(NLocalized.localize("Stop connecting"), mCancelListener);
		DialogTools.replaceDialogOfKind(gdm, dialogLayers.connecting);
	}
	
	/**
	 * userName is the already logged-in user named in the message. The positive button resumes
	 * with continueSessionSelect(true) and the neutral "Share display" button with
	 * continueSessionSelect(false). Both then show the stop-connecting progress dialog.
	 */
	public static void showSessionSelectRequested(String userName) {
		GenericDialogModel gdm = new GenericDialogModel(NLocalized.localize("Warning"), String.format(NLocalized.localize("%s is already logged to Mac. What would you like to do?"), userName), true);
		gdm.addPositiveBTN(NLocalized.localize("Log in without interrupting"),
				new ActionListener() {
					@Override
					public void onAction(GenericDialogFragment dialog) {
						dialog.dismiss();
						Dispatcher.shared().jConnection().nConnectionRFB().continueSessionSelect(true);
						showStopConnecting();
					}
				});
		gdm.addNeutralBTN(NLocalized.localize("Share display"),
				new ActionListener() {
					@Override
					public void onAction(GenericDialogFragment dialog) {
						dialog.dismiss();
						Dispatcher.shared().jConnection().nConnectionRFB().continueSessionSelect(false);
						showStopConnecting();
					}
				});
		gdm.addNegativeBTN(NLocalized.localize("Cancel"), mCancelListener);
		gdm.setOnCancelListener(mCancelListener);
		DialogTools.replaceDialogOfKind(gdm, dialogLayers.connecting);
	}
	
	public static void showSessionSelectFailed() {
		// OK and cancel both end the attempt: OK calls dropConnectionAndDialogs directly, and
		// cancel goes through mCancelListener.
		GenericDialogModel gdm = new GenericDialogModel(NLocalized.localize("Error"), NLocalized.localize("Your request was declined"), true);
		gdm.addPositiveBTN(NLocalized.localize("OK"), 
				new ActionListener() {
					@Override
					public void onAction(GenericDialogFragment dialog) {
						dialog.dismiss();
						Dispatcher.shared().dropConnectionAndDialogs();
					}
				});
		gdm.setOnCancelListener(mCancelListener);
		DialogTools.replaceDialogOfKind(gdm, dialogLayers.connecting);
	}
	
	public static void showSessionSelectWaiting() {
		// Has no buttons. Cancelling is the only way out, and it drops the connection.
		GenericDialogModel gdm = new GenericDialogModel(NLocalized.localize("Waiting"), NLocalized.localize("Waiting for confirmation"), false);
		gdm.setOnCancelListener(mCancelListener);
		DialogTools.replaceDialogOfKind(gdm, dialogLayers.connecting);
	}
	
	public static void showReceivingFB() {
		// A title-only progress dialog with a null message. As with the other waiting dialogs,
		// cancelling drops the connection.
		GenericDialogModel gdm = new GenericDialogModel(NLocalized.localize("Receiving framebuffer..."), null, false);
		gdm.setOnCancelListener(mCancelListener);
		DialogTools.replaceDialogOfKind(gdm, dialogLayers.connecting);
	}
	
	public static void showAuthenticating() {
		// A title-only progress dialog. The SSH password and passphrase prompts also use it to
		// replace themselves after the user submits.
		GenericDialogModel gdm = new GenericDialogModel(NLocalized.localize("Authenticating..."), null, false);
		gdm.setOnCancelListener(mCancelListener);
		DialogTools.replaceDialogOfKind(gdm, dialogLayers.connecting);
	}
	
	public static void showIfYouLikeRemotix() {
		GenericDialogModel gdm = new GenericDialogModel(
				NLocalized.localize("Purchase Full Version"),
				NLocalized.localize("If you like Remotix, please purchase full version!"),
				true);
		
		// The Purchase button opens the store page of a fixed package id, not the running
		// package's own id.
		String uri = "http://play.google.com/store/apps/details?id=com.evnezo.android.remotix";
		
		gdm.addPositiveBTN(NLocalized.localize("Purchase"), new ActionListener() {
			@Override
			public void onAction(GenericDialogFragment dialog) {
				dialog.dismiss();
				RemotixApp.startViewActivitySafe(uri, false);
			}
		});
		gdm.addNegativeBTN(NLocalized.localize("Later"), mJustCloseDialog);
		DialogTools.replaceDialogOfKind(gdm, dialogLayers.universal);
	}

	/**
	 * Holds the last computer ID submitted from showLoginQC. It is written only on a successful
	 * Connect and cleared when the dialog opens with keepLast false.
	 */
	private static String sJustLastQCLogin = "";
	public static void showLoginQC(boolean keepLast) {
		GenericDialogModel gdm = new GenericDialogModel(
				NLocalized.localize("Quick Connect"),
				NLocalized.localize("Install Remotix Agent on the target computer and enter Computer ID and Access Code for quick connect"),
				true
				);
		// keepLast true refills the ID field with the previous entry, for example after a failed
		// attempt; false starts from an empty field.
		if (keepLast == false)
			sJustLastQCLogin = "";
		// The ID field accepts numbers only. The access code field is plain text shown visibly,
		// not masked.
		gdm.addEditText1(sJustLastQCLogin, NLocalized.localize("enter computer id"), InputType.TYPE_CLASS_NUMBER);
		gdm.addEditText2("", NLocalized.localize("enter access code"), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		
		gdm.addPositiveBTN(NLocalized.localize("Connect"), new ActionListener() {
			@Override
			public void onAction(GenericDialogFragment dialog) {
				String ID = dialog.dialogEditText1.getText().toString();
				String accessCode = dialog.dialogEditText2.getText().toString();
				// Only the ID is checked. An empty ID keeps the dialog open through denyUserInput
				// and shows a toast, while an empty access code is allowed. For example, ID "123"
				// with an empty code dismisses the dialog, remembers "123" and calls
				// makeQCConnection("123", "").
				if (ID.isEmpty()) {
					dialog.denyUserInput();
					Toast.makeText(RemotixApp.getInstanceWeak(), NLocalized.localize("Enter Computer ID and Access Code"), Toast.LENGTH_LONG).show();
				} else {
					dialog.dismiss();
					sJustLastQCLogin = ID;
					Dispatcher.shared().makeQCConnection(ID, accessCode);
				}
			}
		});
		gdm.addNegativeBTN(NLocalized.localize("Cancel"), mJustCloseDialog);
		
		DialogTools.replaceDialogOfKind(gdm, dialogLayers.qc_connect);
	}
	
	/**
	 * Rows follow the order of types, so which indexes types directly. Codes 2, 30, 19 and 113 open a
	 * credentials prompt. Codes 31 and 32 continue at once with no credentials. Code 1 asks for
	 * confirmation. Any other code drops the connection.
	 */
	public static void showSelectAuthType(final Integer[] types) {
		// Each row label comes from AuthType.nameWithCode for the matching entry in types.
		GenericDialogModel gdm = new GenericDialogModel(NLocalized.localize("Select Authentication"), null, true);
		gdm.setOnCancelListener(mCancelListener);
		String[] InList = new String[types.length];
		for (int i = 0; i < types.length; ++i)
			InList[i] = AuthType.nameWithCode(types[i]);
		ListEntry[] listArray = ListEntry.genArray(InList);
		gdm.setList(listArray, choiceType.noChoice, new ListItemListener() {
			@Override
			public void onClick(GenericDialogFragment dialog, int which) {
				// The list dialog is dismissed before routing, so the chosen follow-up prompt or
				// progress dialog is what ends up on the connecting layer.
				dialog.dismiss();
				if (types[which] == AuthType.AUTH_TYPE_VNC_PASSWORD) {
					showRequestVNCPassword();
				} else if (types[which] == AuthType.AUTH_TYPE_APPLE_DAUTH) {
					showRequestAppleDH();
				} else if (types[which] == AuthType.AUTH_TYPE_VeNCRYPT_PLAIN) {
					showRequestVeNCryptPlain();
				} else if (types[which] == AuthType.AUTH_TYPE_ULTRA_VNC_MSLOGON) {
					showRequestUltra();
				} else if (types[which] == AuthType.AUTH_TYPE_APPLE_ASK_OBSERVE) {
					Dispatcher.shared().continueWithSecurityTypeSetAndShowConnecting(AuthType.AUTH_TYPE_APPLE_ASK_OBSERVE, null, null, true);
				} else if (types[which] == AuthType.AUTH_TYPE_APPLE_ASK_CONTROL) {
					Dispatcher.shared().continueWithSecurityTypeSetAndShowConnecting(AuthType.AUTH_TYPE_APPLE_ASK_CONTROL, null, null, true);
				} else if (types[which] == AuthType.AUTH_TYPE_NO_AUTH) {
					showNoAuth();
				} else {
					Dispatcher.shared().dropConnectionAndDialogs();
				}
			}
		});
		DialogTools.replaceDialogOfKind(gdm, dialogLayers.connecting);
	}
	
	/**
	 * Tells the connection-type picker and the access-code prompt how to continue. QC marks the
	 * settings as not to be saved and attaches the Quick Connect access code. GS routes an access
	 * code to the GS connector. In the picker, regular and GS leave the settings unchanged.
	 */
	public static enum ConnectionTypeMode {
		regular,
		GS,
		QC
	}
	
	/**
	 * Lists the server's supported connections. A tap builds settings for the chosen one and
	 * either connects at once or opens the settings editor when validation fails.
	 */
	public static void showSelectConnectionType(final RXServerInfo info, final ConnectionTypeMode whatToDo) {
		GenericDialogModel gdm = new GenericDialogModel(NLocalized.localize("Select connection type"), null, true);
		gdm.setOnCancelListener(mCancelListener);
		final NArray supportedConnections = info.supportedConnections();
		// indexMap maps a list row to its index in supportedConnections. buttonNum advances on
		// every pass, so row k maps to connection k.
		final int[] indexMap = new int[supportedConnections.count()];
		String[] InList = new String[supportedConnections.count()];
		int buttonNum = 0;
		for (int i = 0; i < supportedConnections.count(); ++i) {
			RXServerInfoConnection cm = (RXServerInfoConnection) supportedConnections.objectAtIndex(i);
			// An SSH connection is labelled "SSH Tunnel" when the VNC or RDP resource flag is on,
			// and "SSH" when only the SSH flag is on. Every other type uses its human-readable
			// string.
			if (cm.connectionType().isEqual(NString.stringWithJString("connectionTypeSSH"))) {
				if (RemotixApp.getInstanceWeak().getResources().getBoolean(R.bool.RX_VNC_ENABLED) == true ||
						RemotixApp.getInstanceWeak().getResources().getBoolean(R.bool.RX_RDP_ENABLED) == true) {
					InList[buttonNum] =NLocalized.localize("SSH Tunnel");
				} else if (RemotixApp.getInstanceWeak().getResources().getBoolean(R.bool.RX_SSH_ENABLED)) {
					InList[buttonNum] =NLocalized.localize("SSH");
				}
				
			} else {
				InList[buttonNum] = cm.humanReadableString().jString();
			}
			indexMap[buttonNum] = i;
			buttonNum++;
		}
		ListEntry[] listArray = ListEntry.genArray(InList);
		
		gdm.setList(listArray, choiceType.noChoice, new ListItemListener() {
			@Override
			public void onClick(GenericDialogFragment dialog, int pressedIndex) {
				dialog.dismiss();
				// supportedConnections is read again at click time, so the mapping assumes the
				// server info still lists its connections in the same order as when the list was
				// built.
				RXServerInfoConnection serverSelection = (RXServerInfoConnection) info.supportedConnections().objectAtIndex(indexMap[pressedIndex]);
				RFBServerSettings settings = RFBServerSettings.settingsWithConnectionInfo(info, serverSelection);
				switch (whatToDo) {
				case QC:
					// For Quick Connect, the settings key settings.doNotSaveSettings is set to
					// true, and the access code is taken from the QC connector.
					settings.setValueForKey(NNumber.numberWithBool(true), NString.stringWithJString("settings.doNotSaveSettings"));
					settings.setCloudAccessCode(Dispatcher.shared().connectorQC().accessCode());
					break;
				case GS:
					break;
				case regular:
				default:
					break;
				}
				// A null result from settingsValidate means the settings are complete, so the
				// connection starts directly. Otherwise the server settings editor opens on the
				// resumed activity, prefilled with these settings.
				if (settings.settingsValidate() == null) {
					Dispatcher.shared().connectUsingSettings(settings);
				} else {
					SettingsScreenDirector.GoEdit.ServerSettings(
							ActivityTracker.getUnsavedWithState(ActivityTracker.activityState.resumed), settings, false, true);
				}
			}
		});
		
		DialogTools.replaceDialogOfKind(gdm, dialogLayers.connecting);
	}
	
	public static void showSelectNewServerConnectionType() {
		GenericDialogModel gdm = new GenericDialogModel(NLocalized.localize("Select connection type"), null, true);
		gdm.setOnCancelListener(mCancelListener);
		String[] inList = {NLocalized.localize("VNC"), NLocalized.localize("RDP")};
		ListEntry[] listArray = ListEntry.genArray(inList);
		gdm.setList(listArray, choiceType.noChoice, new ListItemListener() {
			@Override
			public void onClick(GenericDialogFragment dialog, int which) {
				dialog.dismiss();				
				NString connType = null;
				// which follows the order of inList: 0 is VNC and 1 is RDP.
				switch (which) {
					case 0: connType = NString.stringWithJString("connectionTypeVNC"); break;
					case 1: connType = NString.stringWithJString("connectionTypeRDP"); break;
					default:
						break;
				}
				
				// The new server's name is made unique by the server list, starting from the
				// localized "New Server".
				NString uniqueName = ServerListWrapper.getServerList().generateNewServerName(NString.stringWithJString(NLocalized.localize("New Server")), null);
				
				// Creates settings with the chosen connection type, the unique name and an empty
				// address, which the user then fills in through the editor opened below.
				RFBServerSettings settings = RFBServerSettings.settingsWithAddress(connType, uniqueName, NString.stringWithJString(""));
				
				MainActivity ma = MainActivity.currentInstance();
				// On tablets the new server goes into the category selected in the main screen.
				// Otherwise, or when there is no main activity, it goes into the list's main
				// category.
				if ( ma != null && ma.currentUIMode() == MainActivity.appUImode.tablet) {
					settings.setCategoryUID(ma.getSelectedScannerUID());
				} else {
					settings.setCategoryUID(ServerListWrapper.getServerList().mainCategoryUID());
				}
				SettingsScreenDirector.GoEdit.ServerSettings(dialog.getActivity(), settings, false, false);
			}
		});
		
		DialogTools.replaceDialogOfKind(gdm, dialogLayers.connecting);
	}
	
	/**
	 * Only a password is collected. The login passed on is null, and the checkbox, unchecked by
	 * default, becomes the store flag.
	 */
	public static void showRequestVNCPassword() {
		GenericDialogModel gdm = new GenericDialogModel(NLocalized.localize("Enter VNC Password"), null, true);
		gdm.addEditText1("", NLocalized.localize("Enter password"), 
							InputType.TYPE_CLASS_TEXT |
							InputType.TYPE_TEXT_VARIATION_PASSWORD);
		gdm.addCheckbox(NLocalized.localize("Store credentials"), false);
		gdm.addPositiveBTN(NLocalized.localize("OK"), new ActionListener() {
			@Override
			public void onAction(GenericDialogFragment dialog) {
				dialog.dismiss();
				String pass = dialog.dialogEditText1.getText().toString();
				boolean bSave = dialog.dialogCheckbox.isChecked();
				Dispatcher.shared().continueWithSecurityTypeSetAndShowConnecting(AuthType.AUTH_TYPE_VNC_PASSWORD, 
						null, 
						NString.stringWithJString(pass), 
						bSave);
			}
		});
		gdm.setOnCancelListener(mCancelListener);
		DialogTools.replaceDialogOfKind(gdm, dialogLayers.connecting);
	}
	
	/**
	 * Collects a login and a password, both passed on as NStrings, plus the store-credentials
	 * checkbox, all for the Apple DH auth type.
	 */
	public static void showRequestAppleDH() {
		GenericDialogModel gdm = new GenericDialogModel(NLocalized.localize("Enter Login & Password"), null, true);
		gdm.addEditText1("", NLocalized.localize("Enter Mac OS X username"),
						InputType.TYPE_CLASS_TEXT | 
						InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		gdm.addEditText2("", NLocalized.localize("Enter Mac OS X password"),
							InputType.TYPE_CLASS_TEXT |
							InputType.TYPE_TEXT_VARIATION_PASSWORD);
		gdm.addCheckbox(NLocalized.localize("Store credentials"), false);
		gdm.addPositiveBTN(NLocalized.localize("OK"), new ActionListener() {
			@Override
			public void onAction(GenericDialogFragment dialog) {
				dialog.dismiss();
				String login = dialog.dialogEditText1.getText().toString();
				String pass = dialog.dialogEditText2.getText().toString();
				boolean bSave = dialog.dialogCheckbox.isChecked();
				Dispatcher.shared().continueWithSecurityTypeSetAndShowConnecting(AuthType.AUTH_TYPE_APPLE_DAUTH, 
						NString.stringWithJString(login), 
						NString.stringWithJString(pass), 
						bSave);
			}
		});
		gdm.setOnCancelListener(mCancelListener);
		DialogTools.replaceDialogOfKind(gdm, dialogLayers.connecting);
	}
	
	/**
	 * Collects a username and a password for VeNCrypt plain auth. The store checkbox starts
	 * unchecked.
	 */
	public static void showRequestVeNCryptPlain() {
		GenericDialogModel gdm = new GenericDialogModel(NLocalized.localize("Enter Login & Password"), null, true);
		gdm.addEditText1("", NLocalized.localize("Enter username"), 
				InputType.TYPE_CLASS_TEXT | 
				InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		gdm.addEditText2("", NLocalized.localize("Enter password"),
				InputType.TYPE_CLASS_TEXT |
				InputType.TYPE_TEXT_VARIATION_PASSWORD);
		gdm.addCheckbox(NLocalized.localize("Store credentials"), false);
		gdm.addPositiveBTN(NLocalized.localize("OK"), new ActionListener() {
			@Override
			public void onAction(GenericDialogFragment dialog) {
				dialog.dismiss();
				String usr = dialog.dialogEditText1.getText().toString();
				String pswd = dialog.dialogEditText2.getText().toString();
				boolean store = dialog.dialogCheckbox.isChecked();
				Dispatcher.shared().continueWithSecurityTypeSetAndShowConnecting(AuthType.AUTH_TYPE_VeNCRYPT_PLAIN, 
						NString.stringWithJString(usr), 
						NString.stringWithJString(pswd),
						store);
			}
		});
		gdm.setOnCancelListener(mCancelListener);
			
		DialogTools.replaceDialogOfKind(gdm, dialogLayers.connecting);
	}
	
	/**
	 * Collects a Windows username and a password for UltraVNC MS-Logon. As in the other credential
	 * prompts, backing out drops the connection.
	 */
	public static void showRequestUltra() {
		GenericDialogModel gdm = new GenericDialogModel(NLocalized.localize("Enter Login & Password"), null, true);
		gdm.addEditText1("", NLocalized.localize("Enter Windows username"),
				InputType.TYPE_CLASS_TEXT | 
				InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
				);
		gdm.addEditText2("", NLocalized.localize("Enter password"),
				InputType.TYPE_CLASS_TEXT |
				InputType.TYPE_TEXT_VARIATION_PASSWORD);
		gdm.addCheckbox(NLocalized.localize("Store credentials"), false);
		gdm.addPositiveBTN(NLocalized.localize("OK"), new ActionListener() {
			@Override
			public void onAction(GenericDialogFragment dialog) {
				dialog.dismiss();
				String usr = dialog.dialogEditText1.getText().toString();
				String pswd = dialog.dialogEditText2.getText().toString();
				boolean store = dialog.dialogCheckbox.isChecked();
				Dispatcher.shared().continueWithSecurityTypeSetAndShowConnecting(AuthType.AUTH_TYPE_ULTRA_VNC_MSLOGON, 
						NString.stringWithJString(usr),
						NString.stringWithJString(pswd),
						store);
			}
		});
		gdm.setOnCancelListener(mCancelListener);
			
		DialogTools.replaceDialogOfKind(gdm, dialogLayers.connecting);
	}
	
	/**
	 * Used when an error arrives while the viewer is running: the viewer is finished first, then
	 * the connection and its dialogs are dropped.
	 */
	private static GenericDialogFragment.ActionListener mCancelListenerLive =new GenericDialogFragment.ActionListener() {
		@Override
		public void onAction(GenericDialogFragment dialog) {
			MemLog.d("DialogStore", "dialog cancel button pressed live");
			dialog.dismiss();
			Dispatcher.shared().jConnection().tryFinishViewer();
			Dispatcher.shared().dropConnectionAndDialogs();
		}
	};
	
	/**
	 * The standard way out of any connection-flow dialog: dismiss, then drop the connection and
	 * its dialogs.
	 */
	private static GenericDialogFragment.ActionListener mCancelListener =new GenericDialogFragment.ActionListener() {
		@Override
		public void onAction(GenericDialogFragment dialog) {
			MemLog.d("DialogStore", "dialog canceled");
			dialog.dismiss();
			Dispatcher.shared().dropConnectionAndDialogs();
		}
	};
	
	/**
	 * Only dismisses, leaving any connection alone. Unlike the two cancel listeners it is
	 * protected rather than private.
	 */
	protected static GenericDialogFragment.ActionListener mJustCloseDialog = new ActionListener() {
		@Override
		public void onAction(GenericDialogFragment dialog) {
			MemLog.d("DialogStore", "dialog canceled");
			dialog.dismiss();
		}
	};
	
	/**
	 * mess is shown as given. A non-null tryAgainSet adds a Reconnect button, and viewer chooses
	 * whether closing the dialog also finishes the viewer.
	 */
	public static void showConnectionErrorMessage(String mess, final RFBServerSettings tryAgainSet, final boolean viewer) {
		GenericDialogModel gdm = new GenericDialogModel(NLocalized.localize("Error"), mess, true);
		if (tryAgainSet != null) {
			gdm.addNeutralBTN(NLocalized.localize("Reconnect"), new ActionListener() {
				@Override
				public void onAction(final GenericDialogFragment dialog) {
					// Reconnect tears down in order: finish the viewer when there is one, drop the
					// old connection and its dialogs, then connect again with the same settings.
					dialog.dismiss();
					if (viewer == true) {
						Dispatcher.shared().jConnection().tryFinishViewer();
					}
					Dispatcher.shared().dropConnectionAndDialogs();
					Dispatcher.shared().connectUsingSettings(tryAgainSet);
				}
			});
		}
		gdm.addPositiveBTN(NLocalized.localize("OK"), viewer?mCancelListenerLive:mCancelListener);
		gdm.setOnCancelListener(viewer?mCancelListenerLive:mCancelListener);
		DialogTools.replaceDialogOfKind(gdm, dialogLayers.connecting);
	}
	
	public static void showRequestSSHPassword() {
		GenericDialogModel gdm = new GenericDialogModel(NLocalized.localize("SSH Password"), null, true);
		// The store checkbox starts from the stored server's sshTunnelNeedStoreAuth, so it
		// defaults to the user's previous choice.
		boolean state = Dispatcher.shared().getStoredSettings().sshTunnelNeedStoreAuth();
		gdm.addEditText2("", NLocalized.localize("Enter SSH password"),
				InputType.TYPE_CLASS_TEXT |
				InputType.TYPE_TEXT_VARIATION_PASSWORD);
		gdm.addCheckbox(NLocalized.localize("Store password"), state);
		gdm.addPositiveBTN(NLocalized.localize("OK"), new ActionListener() {
			@Override
			public void onAction(GenericDialogFragment dialog) {
				// There is no dismiss here. The prompt gives way to showAuthenticating on the same
				// connecting layer. The store choice is written back to the stored settings before
				// the password goes to the SSH connector.
				String pass = dialog.dialogEditText2.getText().toString();
				boolean bStore = dialog.dialogCheckbox.isChecked();
				showAuthenticating();
				Dispatcher.shared().getStoredSettings().setSSHTunnelNeedStoreAuth(bStore);
				Dispatcher.shared().jConnection().nConnection().connectorSSH().continueSSHPassword(
						NString.stringWithJString(pass), bStore);
			}
		});
		gdm.setOnCancelListener(mCancelListener);
		DialogTools.replaceDialogOfKind(gdm, dialogLayers.connecting);
	}
	
	public static void showRequestSSHPassphrase() {
		GenericDialogModel gdm = new GenericDialogModel(NLocalized.localize("SSH Private Key Passphrase"), null, true);
		// Mirrors the SSH password prompt, but the text goes to continueSSHPassphrase for an
		// encrypted private key.
		boolean state = Dispatcher.shared().getStoredSettings().sshTunnelNeedStoreAuth();
		gdm.addEditText2("", NLocalized.localize("Enter SSH private key passphrase"), 
				InputType.TYPE_CLASS_TEXT | 
				InputType.TYPE_TEXT_VARIATION_PASSWORD);
		gdm.addCheckbox(NLocalized.localize("Store passphrase"), state);
		gdm.addPositiveBTN(NLocalized.localize("OK"), new ActionListener() {
			@Override
			public void onAction(GenericDialogFragment dialog) {
				String pass = dialog.dialogEditText2.getText().toString();
				boolean bStore = dialog.dialogCheckbox.isChecked();
				showAuthenticating();
				Dispatcher.shared().getStoredSettings().setSSHTunnelNeedStoreAuth(bStore);
				Dispatcher.shared().jConnection().nConnection().connectorSSH().continueSSHPassphrase(
						NString.stringWithJString(pass), bStore);
			}
		});
		gdm.setOnCancelListener(mCancelListener);
		DialogTools.replaceDialogOfKind(gdm, dialogLayers.connecting);
	}
	
	/**
	 * Collects username, password and domain, and sends them either to the RDP gateway or to the
	 * RDP host itself depending on isForGateway. Any field may be submitted empty, for example an
	 * empty domain.
	 */
	public static void showRequestRDPAuth(final boolean isForGateway) {
		GenericDialogModel gdm = new GenericDialogModel(NLocalized.localize("RDP Authentication"), null, true);
		gdm.addEditText1("", NLocalized.localize("Enter Windows Username"), 
				InputType.TYPE_CLASS_TEXT | 
				InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
				);
		gdm.addEditText2("", NLocalized.localize("Enter password"),
				InputType.TYPE_CLASS_TEXT |
				InputType.TYPE_TEXT_VARIATION_PASSWORD);
		gdm.addEditText3("", NLocalized.localize("Domain"), 
				InputType.TYPE_CLASS_TEXT | 
				InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
				);
		
		gdm.addCheckbox(NLocalized.localize("Store credentials"), false);
		gdm.addPositiveBTN(NLocalized.localize("OK"), new ActionListener() {
			@Override
			public void onAction(GenericDialogFragment dialog) {
				dialog.dismiss();
				String username = dialog.dialogEditText1.getText().toString();
				String password = dialog.dialogEditText2.getText().toString();
				String domain = dialog.dialogEditText3.getText().toString();
				boolean saveCreds = dialog.dialogCheckbox.isChecked();
				if (isForGateway == true) {
					Dispatcher.shared().jConnection().nConnectionRDP().continueWithRDPGatewayAuth(NString.stringWithJString(username), NString.stringWithJString(password), NString.stringWithJString(domain), saveCreds);
				} else {
					Dispatcher.shared().jConnection().nConnectionRDP().continueWithRDPAuth(
							NString.stringWithJString(username), 
							NString.stringWithJString(password),
							NString.stringWithJString(domain),
							saveCreds);
				}
				// After either call, the stop-connecting progress dialog replaces the prompt.
				showStopConnecting();
			}
		});
		gdm.setOnCancelListener(mCancelListener);
		DialogTools.replaceDialogOfKind(gdm, dialogLayers.connecting);
	}
	
	public static void showDeleteStoredServer(final NString serverUID) {
		// The server is looked up now, to name it in the message, so serverUID must identify an
		// existing server. The name captured here is also used when removing its shortcut.
		RFBServerSettings server = ServerListWrapper.getServerList().findServer(serverUID);
		final String name = server.name().jString();
		String text = String.format(NLocalized.localize("Do you really want to delete settings for %s?"), name);
		GenericDialogModel gdm = new GenericDialogModel(NLocalized.localize("Confirm"), text, true);
		gdm.addPositiveBTN(NLocalized.localize("OK"), new ActionListener() {
			@Override
			public void onAction(GenericDialogFragment dialog) {
				dialog.dismiss();
				// Deleting removes the server from the list and then removes the launcher shortcut
				// that matches both its name and its UID.
				ServerListWrapper.getServerList().removeServer(serverUID);
				Context ctx = RemotixApp.getInstanceWeak();
				ShortcutsPicker.removeShortcut(ctx, name, serverUID.jString());
			}
		});
		gdm.addNegativeBTN(NLocalized.localize("Cancel"), mJustCloseDialog);
		DialogTools.replaceDialogOfKind(gdm, dialogLayers.server_list_util);
	}
	
	public static void showMoveStored(final NString serverUID) {
		GenericDialogModel gdm = new GenericDialogModel(NLocalized.localize("Move to..."), null, true);
		
		RFBServerSettings server = ServerListWrapper.getServerList().findServer(serverUID);
		NString curScannerUID = server.categoryUID();
		
		// selected stays 0 when no stored scanner matches the server's current category, so the
		// first category is preselected. For example, with categories [A, B, C] and the server in
		// B, row 1 is preselected.
		int selected = 0;
		final NArray scanners = ServerListWrapper.getServerList().storedScanners();
		final int cnt = scanners.count();
		String[] inList = new String[cnt];
		for (int i = 0; i < cnt; ++i) {
			RXNetScannerStored scnr = (RXNetScannerStored) scanners.objectAtIndex(i);
			inList[i] = scnr.categoryName().jString();
			if (scnr.scannerUid().compare(curScannerUID) == 0)
				selected = i;
		}
		
		final int initialSelection = selected;
		ListEntry[] listArray = ListEntry.genArray(inList, selected);
		
		gdm.setList(listArray, choiceType.singleChoice, new ListItemListener() {
			@Override
			public void onClick(GenericDialogFragment dialog, int which) {
				// Tapping the preselected category does nothing and keeps the dialog open. Any
				// other row dismisses the dialog and moves a one-element list holding this server
				// to that category.
				if (which != initialSelection) {
					dialog.dismiss();
					RXNetScannerStored newScanner = (RXNetScannerStored) scanners.objectAtIndex(which);
					NMutableArray servers = NMutableArray.mutableArray();
					servers.addObject(serverUID);
					ServerListWrapper.getServerList().moveStoredServersWithCallback(servers, newScanner.scannerUid());
				}
			}
		});
		gdm.addNegativeBTN(NLocalized.localize("Cancel"), mJustCloseDialog);
		
		DialogTools.replaceDialogOfKind(gdm, dialogLayers.universal);
	}
	
	/**
	 * adapterPosition is the row in the scanners editor list that triggered the prompt. The
	 * message depends on whether the target is a stored category with servers, an empty stored
	 * category, or any other scanner.
	 */
	public static void showDeleteScanner(final int adapterPosition, final NString scnrUid) {
		RXNetScanner scnr = ServerListWrapper.getServerList().scannerByUID(scnrUid);
		String phrase = "";
		if (scnr instanceof RXNetScannerStored) {
			if (scnr.hasServers()) {
				phrase = NLocalized.localize("This category contains servers. Do you really want to delete category?"); 
			} else {
				phrase = NLocalized.localize("Do you really want to delete category?");
			}
		} else {
			phrase = NLocalized.localize("Do you really want to delete scanner?");
		}
		
		GenericDialogModel gdm = new GenericDialogModel(NLocalized.localize("Confirm"), phrase, true);
		gdm.addPositiveBTN(NLocalized.localize("Delete"), new ActionListener() {
			@Override
			public void onAction(GenericDialogFragment dialog) {
				dialog.dismiss();
				// The scanner is looked up again at click time, and nothing happens if it has
				// already gone. The editor's adapter is told about the removal only when that
				// activity is tracked.
				RXNetScanner scnr = ServerListWrapper.getServerList().scannerByUID(scnrUid);
				if (scnr != null) {
					ServerListWrapper.getServerList().removeScanner(scnr);
					
					ScannersEditorActivity activity = ActivityTracker.getActivityOfType(ScannersEditorActivity.class);
					if (activity != null) {
						activity.getAdapter().notifyItemRemoved(adapterPosition);
					}
				}
			}
		});
		// Cancel and back both tell the adapter the row at adapterPosition changed, so the editor
		// redraws it in place.
		ActionListener discard = new ActionListener() {
			@Override
			public void onAction(GenericDialogFragment target) {
				target.dismiss();
				ScannersEditorActivity activity = ActivityTracker.getActivityOfType(ScannersEditorActivity.class);
				if (activity != null) {
					activity.getAdapter().notifyItemChanged(adapterPosition);
				}
			}
		};
		gdm.addNegativeBTN(NLocalized.localize("Cancel"), discard);
		gdm.setOnCancelListener(discard);
		DialogTools.replaceDialogOfKind(gdm, dialogLayers.server_list_util);
	}
	
	public static void showEnterCategoryName(final NString scnrUid) {
		RXNetScanner scnr = null;
		// A null UID means a new stored scanner is being created. Otherwise a copy is edited, so
		// the stored scanner stays unchanged until OK calls updateScanner.
		if (scnrUid == null)
			scnr = RXNetScanner.scannerWithType(NString.stringWithJString("kNetScannerTypeStored"), ServerListWrapper.getServerList());
		else
			scnr = (RXNetScanner) ServerListWrapper.getServerList().scannerByUID(scnrUid).copy();
		
		// The first model entry supplies the dialog title and the second supplies the hint, the
		// current value and the field that OK writes.
		NArray model = ModelUtils.getModel(scnr, 1, false, scnrUid==null);
		Object[] modelJA = model.jObjectArray();
		
		final Object iThinkThisIsCaptionItem = modelJA[0];
		final Object iThinkThisIsNameItem = modelJA[1];
		
		String title = item.getCaption(scnr, iThinkThisIsCaptionItem);
		String hint = item.getHint(scnr, iThinkThisIsNameItem);
		String val = item.getStringValue(scnr, iThinkThisIsNameItem, true);
		
		GenericDialogModel gdm = new GenericDialogModel(title,
				null,
				true);
		
		gdm.addEditText1(val, hint, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		
		final RXNetScanner scanner = scnr;
		
		gdm.addPositiveBTN(NLocalized.localize("OK"), new ActionListener() {
			@Override
			public void onAction(GenericDialogFragment dialog) {
				Editable editable = dialog.dialogEditText1.getText();
				// Input is trimmed, so "  Home " is saved as "Home". A blank name keeps the dialog
				// open and shows a toast.
				String newValString = editable == null ? "" : editable.toString().trim();
				if (newValString.isEmpty()) {
					Toast toast = Toast.makeText(RemotixApp.getInstanceWeak(), 
												NLocalized.localize("Please enter category name"), 
												Toast.LENGTH_SHORT);
					toast.show();
				} else {
					dialog.dismiss();
					item.setValue(scanner, iThinkThisIsNameItem, NString.stringWithJString(newValString));
					// A new scanner is added and an edited copy replaces the stored one; then the
					// editor list, if tracked, is refreshed.
					if (scnrUid == null)
						ServerListWrapper.getServerList().addScanner(scanner);
					else
						ServerListWrapper.getServerList().updateScanner(scanner);
					
					ScannersEditorActivity activity = ActivityTracker.getActivityOfType(ScannersEditorActivity.class);
					if (activity != null)
						activity.updateList();
				}
			}
		});
		gdm.addNegativeBTN(NLocalized.localize("Cancel"), mJustCloseDialog);
		DialogTools.replaceDialogOfKind(gdm, dialogLayers.server_list_util);
	}
	
	/**
	 * The positive button opens the scanner settings editor for a new scanner. The negative button
	 * opens the category-name prompt on the same layer without dismissing first.
	 */
	public static void showScannerUniversalAdd() {
		GenericDialogModel gdm = new GenericDialogModel(NLocalized.localize("Add new", "[droid] add dialog"), null, true);
		gdm.addPositiveBTN(NLocalized.localize("Scanner", "[droid] add dialog"), new ActionListener() {
			@Override
			public void onAction(GenericDialogFragment dialog) {
				dialog.dismiss();
				SettingsScreenDirector.GoEdit.ScannerSettings(dialog.getActivity(), null, false);
			}
		});
		gdm.addNegativeBTN(NLocalized.localize("Category", "[droid] add dialog"), new ActionListener() {
			@Override
			public void onAction(GenericDialogFragment dialog) {
				showEnterCategoryName(null);
			}
		});
		DialogTools.replaceDialogOfKind(gdm, dialogLayers.server_list_util);
	}
	
	public static void showCloudPoliteLogouter() {
		GenericDialogModel gdm = new GenericDialogModel(NLocalized.localize("Remotix Cloud"), 
				NLocalized.localize("Logout from Remotix Cloud?"), 
				true);
		gdm.addPositiveBTN(NLocalized.localize("OK"), new ActionListener() {
			@Override
			public void onAction(GenericDialogFragment dialog) {
				dialog.dismiss();
				((RXNetScannerInet)ServerListWrapper.getServerList().inetScanner()).performLogout();
			}
		});
		gdm.addNegativeBTN(NLocalized.localize("Cancel"), mJustCloseDialog);
		DialogTools.replaceDialogOfKind(gdm, dialogLayers.universal);
	}
	
	/**
	 * Like showLVLFailed4Sure, it offers only the store page or leaving the app. Backing out also
	 * finishes the activity.
	 */
	public static void showTamperResistFailed() {
		String title = NLocalized.localize("Installation Error");
		String descr = NLocalized.localize("Application is not correctly installed. Please reinstall it through Google Play");
		GenericDialogModel gdm = new GenericDialogModel(title, descr, false);
		tuneLVLGooglePlay(gdm);
		tuneLVLExitCancel(gdm);
		DialogTools.replaceDialogOfKind(gdm, dialogLayers.licensing);
	}
	
	public static void showLVLRetry(boolean reallyGoogleLicenseError) {
		String title = NLocalized.localize("License validation");
		// reallyGoogleLicenseError true shows the unknown-error text; false says the licensing
		// service is offline.
		String descr = reallyGoogleLicenseError ? 
				NLocalized.localize("Unknown license check error. Make sure you have internet connection and try again")
				: NLocalized.localize("Google Play licensing service is offline. Make sure you have internet connection and try again");
		GenericDialogModel gdm = new GenericDialogModel(title, descr, false);
		// Try again dismisses the dialog and forces the license check to run again through
		// TaskManager.
		gdm.addPositiveBTN(NLocalized.localize("Try again"), new ActionListener() {
			@Override
			public void onAction(GenericDialogFragment dialog) {
				dialog.dismiss();
				TaskManager.forceLVL();
			}
		});
		tuneLVLExitCancel(gdm);
		DialogTools.replaceDialogOfKind(gdm, dialogLayers.licensing);
	}
	
	public static void showLVLFailed4Sure() {
		String title = NLocalized.localize("License validation");
		String descr = NLocalized.localize("Application is not licensed. Please purchase it on Google Play");
		GenericDialogModel gdm = new GenericDialogModel(title, descr, false);
		tuneLVLGooglePlay(gdm);
		tuneLVLExitCancel(gdm);
		DialogTools.replaceDialogOfKind(gdm, dialogLayers.licensing);
	}
	
	/**
	 * Adds the positive button that opens this package's store page. The licensing dialogs call it
	 * before tuneLVLExitCancel.
	 */
	private static void tuneLVLGooglePlay(GenericDialogModel gdm) {
		gdm.addPositiveBTN("Google Play", new ActionListener() {
			@Override
			public void onAction(GenericDialogFragment dialog) {
				dialog.dismiss();
				RemotixApp.startViewActivitySafe("http://play.google.com/store/apps/details?id=" + RemotixApp.getInstanceWeak().getPackageName(), false);
			}
		});
	}
	
	/**
	 * Exit and cancel both finish the activity hosting the dialog instead of dismissing it, so the
	 * licensing dialogs cannot be closed while staying in the app.
	 */
	private static void tuneLVLExitCancel(GenericDialogModel gdm) {
		gdm.addNegativeBTN(NLocalized.localize("Exit"), new ActionListener() {
			@Override
			public void onAction(GenericDialogFragment dialog) {
				dialog.getActivity().finish();
			}
		});
		gdm.setOnCancelListener(new ActionListener() {
			@Override
			public void onAction(GenericDialogFragment dialog) {
				dialog.getActivity().finish();
			}
		});
	}
	
	/**
	 * whatToDo decides which connector receives the code. Cancel and back drop the connection.
	 */
	public static void showEnterAccessCode(final ConnectionTypeMode whatToDo) {
		GenericDialogModel gdm = new GenericDialogModel(NLocalized.localize("Enter Access Code"), null, true);
		gdm.addEditText1("", NLocalized.localize("access code"), 
				InputType.TYPE_CLASS_TEXT |
				InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		gdm.addPositiveBTN(NLocalized.localize("OK"), new ActionListener() {
			@Override
			public void onAction(GenericDialogFragment dialog) {
				Editable editable = dialog.dialogEditText1.getText();
				String newValString = editable == null ? "" : editable.toString();
				// An empty code keeps the dialog open and shows a toast. The text is not trimmed,
				// so a code of only spaces is passed on.
				if (newValString.isEmpty()) {
					Toast toast = Toast.makeText(RemotixApp.getInstanceWeak(), 
												NLocalized.localize("Enter Access Code"), 
												Toast.LENGTH_SHORT);
					toast.show();
				} else {
					dialog.dismiss();
					NString code = NString.stringWithJString(newValString);
					// In regular mode the dialog is only dismissed and the method returns before
					// the progress dialog. GS and QC pass the code to their connector and then
					// show stop-connecting.
					switch (whatToDo) {
					case regular:
						return;
					case GS:
						Dispatcher.shared().jConnection().nConnection().connectorGS().continueWithAccessCode(code);
						break;
					case QC:
						Dispatcher.shared().connectorQC().continueWithAccessCode(code);
						break;
					default:
						break;
					}
					showStopConnecting();
				}
			}
		});
		
		gdm.addNegativeBTN(NLocalized.localize("Cancel"), mCancelListener);
		gdm.setOnCancelListener(mCancelListener);
		
		DialogTools.replaceDialogOfKind(gdm, dialogLayers.connecting);
	}
	
	/**
	 * url is the link that no installed app could open. The neutral button copies it as plain text
	 * under the clip label "label".
	 */
	public static void showNoURLHandler(final String url) {
		GenericDialogModel gdm = new GenericDialogModel(NLocalized.localize("No app found"), 
				NLocalized.localize("Seems like there is no application to handle request on your device"), true);
		
		gdm.addNeutralBTN(NLocalized.localize("Copy URL"), new ActionListener() {
			@Override
			public void onAction(GenericDialogFragment dialog) {
				dialog.dismiss();
				ClipboardManager clipboard = 
						(ClipboardManager) RemotixApp.getInstanceWeak().getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("label", url);
				// The success toast appears only when both the clipboard service and the clip
				// exist.
				if (clipboard != null && clip != null) {
					clipboard.setPrimaryClip(clip);
					String message = NLocalized.localize("Inserted into the clipboard");
					Toast toast = Toast.makeText(RemotixApp.getInstanceWeak(), message, Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});
		
		gdm.addPositiveBTN(NLocalized.localize("OK"), mJustCloseDialog);
		DialogTools.replaceDialogOfKind(gdm, dialogLayers.universal);
	}
	
	public static void showRequestMasterPassword() {
		// There is no cancel listener. The prompt closes only on a correct password or through the
		// reset confirmation.
		GenericDialogModel gdm = new GenericDialogModel(NLocalized.localize("Enter master password"), null, false);
		gdm.addEditText1("", NLocalized.localize("Password"),
				InputType.TYPE_CLASS_TEXT |
				InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		gdm.addPositiveBTN(NLocalized.localize("OK"), new ActionListener() {
			@Override
			public void onAction(GenericDialogFragment dialog) {
				// The input is trimmed before an exact equals check against MasterPassword.get(),
				// so "  secret " matches "secret". A match continues the checkMasterPassword
				// startup task; a mismatch shows a toast and keeps the prompt.
				String pass = dialog.dialogEditText1.getText().toString().trim();
				if (MasterPassword.get().equals(pass)) {
					dialog.dismiss();
					TaskManager.doNext(TaskManager.startupTasks.checkMasterPassword);
				} else {
					Toast toast = Toast.makeText(RemotixApp.getInstanceWeak(),
							NLocalized.localize("Master password is invalid"),
							Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});
		gdm.addNegativeBTN(NLocalized.localize("I forgot"), new ActionListener() {
			@Override
			public void onAction(GenericDialogFragment dialog) {
				showIForgotMasterPasswordConfirmation();
			}
		});
		
		DialogTools.replaceDialogOfKind(gdm, dialogLayers.masterPassword);
	}
	
	/**
	 * Confirms resetting the master password, which the message says removes stored credentials.
	 */
	public static void showIForgotMasterPasswordConfirmation() {
		GenericDialogModel gdm = new GenericDialogModel(NLocalized.localize("Reset Stored Passwords"), 
				NLocalized.localize("Resetting master password will remove all stored credentials. Are you sure?"),
				false);
		gdm.addPositiveBTN(NLocalized.localize("OK"), new ActionListener() {
			@Override
			public void onAction(GenericDialogFragment dialog) {
				dialog.dismiss();
				// The reset runs first. Open settings, any connection and the viewer are then
				// closed, and the startup check runs again, so the app continues under the new
				// state.
				MasterPassword.iForgot();
				// any opened activities must die
				SettingsActivity sa = ActivityTracker.getActivityOfType(SettingsActivity.class);
				if (sa != null && !sa.isFinishing()) {
					sa.finish();
				}
				
				// if we are connecting - drop all
				Dispatcher.shared().dropConnectionAndDialogs();
				
				// if viewer is still present - finish it
				Viewer viewer = ActivityTracker.getActivityOfType(Viewer.class);
				if (viewer != null && !viewer.isFinishing()) {
					viewer.finish();
				}
				
				TaskManager.doNext(TaskManager.startupTasks.checkMasterPassword);
			}
		});
		gdm.addNegativeBTN(NLocalized.localize("Cancel"), new ActionListener() {
			@Override
			public void onAction(GenericDialogFragment dialog) {
				// Cancel goes back to the password prompt rather than closing, which keeps the
				// user inside the master-password flow.
				showRequestMasterPassword();
			}
		});
		// no master password cancel allowed
		gdm.setOnCancelListener(new ActionListener() {
			@Override
			public void onAction(GenericDialogFragment dialog) {
				showIForgotMasterPasswordConfirmation();
			}
		});
		
		DialogTools.replaceDialogOfKind(gdm, dialogLayers.masterPassword);
	}
	
	public static void showRDPDiscontinue() {
		String title = null;
		String msg = null;
		// A package name containing "lite" selects the purchase wording and buttons. Any other
		// package gets the contact wording and a single OK.
		if (RemotixApp.getInstanceWeak().getPackageName().contains("lite")) {
			title = NLocalized.localize("Purchase Full Version");
			msg = NLocalized.localize("Remotix RDP is now discontinued. It won't receive updates and will be removed from Google Play soon.");
		} else {
			title = NLocalized.localize("Obtain Full Version");
			msg = NLocalized.localize("Remotix RDP is now discontinued. It won't receive updates and will be removed from Google Play soon. Please contact us via support@vendor.example to obtain Remotix VNC & RDP.");
		}
		GenericDialogModel gdm = new GenericDialogModel(title, msg, true);
		
		if (RemotixApp.getInstanceWeak().getPackageName().contains("lite")) {
			gdm.addPositiveBTN(NLocalized.localize("Purchase"), new ActionListener() {
				@Override
				public void onAction(GenericDialogFragment dialog) {
					dialog.dismiss();
					// Every button and the cancel path call doNext(promptRDPDiscontinued), so
					// startup goes on whichever way the dialog closes. On Purchase this happens
					// before the store page opens.
					TaskManager.doNext(startupTasks.promptRDPDiscontinued);
					String uri = "http://play.google.com/store/apps/details?id=com.evnezo.android.remotix";
					RemotixApp.startViewActivitySafe(uri, false);
				}
			});
			gdm.addNegativeBTN(NLocalized.localize("Later"), new ActionListener() {
				@Override
				public void onAction(GenericDialogFragment target) {
					target.dismiss();
					TaskManager.doNext(startupTasks.promptRDPDiscontinued);
				}
			});
		} else {
			gdm.addPositiveBTN(NLocalized.localize("OK"), new ActionListener() {
				@Override
				public void onAction(GenericDialogFragment target) {
					target.dismiss();
					TaskManager.doNext(startupTasks.promptRDPDiscontinued);
				}
			});
		}
		gdm.setOnCancelListener(new ActionListener() {
			@Override
			public void onAction(GenericDialogFragment target) {
				target.dismiss();
				TaskManager.doNext(startupTasks.promptRDPDiscontinued);
			}
		});

		DialogTools.replaceDialogOfKind(gdm, dialogLayers.universal);
	}
	
	/**
	 * Import always opens the load flow on the dialog's activity. Export runs only when there are
	 * saved servers; otherwise it shows a toast and keeps the dialog open.
	 */
	public static void showImportExport() {
		GenericDialogModel gdm = new GenericDialogModel(NLocalized.localize("Export/Import", "[droid] dialog title"),
				NLocalized.localize("You can export your servers to a folder on SD card and import them from a folder. Server credentials like usernames and passwords are not exported."),
				true);
		gdm.addPositiveBTN(NLocalized.localize("Import", "[droid] dialog btn"), new ActionListener() {
			@Override
			public void onAction(GenericDialogFragment dialog) {
				dialog.dismiss();
				ExportHelper.onLoadServers(dialog.getActivity());
			}
		});
		gdm.addNegativeBTN(NLocalized.localize("Export", "[droid] dialog btn"), new ActionListener() {
			@Override
			public void onAction(GenericDialogFragment dialog) {
				if (ExportHelper.isThereServersAvailable()) {
					dialog.dismiss();
					ExportHelper.onSaveServers(dialog.getActivity());
				} else {
					Toast toast = Toast.makeText(RemotixApp.getInstanceWeak(),
							NLocalized.localize("You have no saved servers", "[droid] export btn toast"),
							Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});
		DialogTools.replaceDialogOfKind(gdm, dialogLayers.universal);
	}
	
	/**
	 * header and text are shown as given, with a single OK that only closes the dialog.
	 */
	public static void showCommonAlert(String header, String text) {
		GenericDialogModel gdm = new GenericDialogModel(header, text, true);
		gdm.addPositiveBTN(NLocalized.localize("OK", "[droid] dialog btn"), mJustCloseDialog);
		DialogTools.replaceDialogOfKind(gdm, dialogLayers.universal);
	}
	
	public static void ask4Permission(final PermissionManager.dangerous thatPermission) {
		// The resumed activity is used to ask PermissionManager whether the user has blocked
		// further system prompts for this permission.
		Activity showOverMe = ActivityTracker.getAllWithState(ActivityTracker.activityState.resumed);
		boolean youPretendFool = PermissionManager.isNeverAskHimAgain(showOverMe, thatPermission);
		String body = "";
		// When prompts are blocked, the text points to system settings and only OK is offered.
		// Otherwise the text asks the user to grant the permission in the app.
		if (youPretendFool) {
			switch (thatPermission) {
			case externalStorage:
				body = NLocalized.localize("Please grant external storage permission in system settings and try again", "[droid] grant dialog");
				break;
			case audioRecord:
				body = NLocalized.localize("This connection can redirect audio recording. Please grant permission in system settings and reconnect", "[droid] grant dialog");
				break;
			}
		} else {
			switch (thatPermission) {
			case externalStorage:
				body = NLocalized.localize("Remotix needs external storage permission to proceed. Please grant it and try again", "[droid] grant dialog");
				break;
			case audioRecord:
				body = NLocalized.localize("This connection can redirect audio recording. Please grant permission and reconnect", "[droid] grant dialog");
				break;
			}
		}
		
		GenericDialogModel gdm = new GenericDialogModel(NLocalized.localize("Permission request", "[droid] permision dialog title"), body, true);
		if (youPretendFool) {
			gdm.addPositiveBTN(NLocalized.localize("OK", "[droid] permission dialog btn"), mJustCloseDialog);
		} else {
			gdm.addPositiveBTN(NLocalized.localize("Grant", "[droid] permission dialog btn"), new ActionListener() {
				@Override
				public void onAction(GenericDialogFragment target) {
					target.dismiss();
					// Grant dismisses and hands the request to PermissionManager on the dialog's
					// activity.
					PermissionManager.request(target.getActivity(), thatPermission);
				}
			});
			// Later and back both report the request as finished by its request code, so
			// PermissionManager is not left waiting on an answer.
			ActionListener later = new ActionListener() {
				@Override
				public void onAction(GenericDialogFragment target) {
					target.dismiss();
					PermissionManager.doneWithRequest(thatPermission.requestCode);
				}
			};
			gdm.addNegativeBTN(NLocalized.localize("Later", "[droid] permission dialog btn"), later);
			gdm.setOnCancelListener(later);
		}
		DialogTools.replaceDialogOfKind(gdm, dialogLayers.universal);
	}
	
	public static void showFCMMessage(final String header, final String text, final String url) {
		// The message joins header and text as "header - text". Learn more is added only for a
		// non-empty url, which is opened before the dialog is dismissed.
		GenericDialogModel gdm = new GenericDialogModel(NLocalized.localize("You got message"),
				String.format("%s - %s", header, text),
				true);
		gdm.addPositiveBTN(NLocalized.localize("OK"), mJustCloseDialog);
		if (url != null && !url.isEmpty()) {
			gdm.addNegativeBTN(NLocalized.localize("Learn more", "[droid] FCM message"), new ActionListener() {
				@Override
				public void onAction(GenericDialogFragment target) {
					RemotixApp.startViewActivitySafe(url, true);
					target.dismiss();
				}
			});
		}
		DialogTools.replaceDialogOfKind(gdm, dialogLayers.universal);
	}
}
