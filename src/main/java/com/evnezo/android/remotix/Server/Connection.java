/*
 * Wraps one remote-desktop session, either RFB or RDP, built from server settings. The static
 * factory records the server in history, asks the engine for a connection object, registers
 * callbacks on it by method name (some on this object, most on the shared Dispatcher), then runs
 * it. A viewer activity later attaches its own callback set through connectViewerCB and detaches
 * it through dropViewerCB. Errors are routed to the viewer or to the resumed activity as dialogs.
 * Lifetime accumulates across pause/resume pairs. Most public methods dereference nConnection()
 * without a check, so they rely on establish having produced a connection object.
 */
package com.evnezo.android.remotix.Server;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.evnezo.NFoundation.NIntSize;
import com.evnezo.NFoundation.NString;
import com.evnezo.NGraphics.NBitmap;
import com.evnezo.android.NLocalized;
import com.evnezo.android.kiosk.KioskActivity;
import com.evnezo.android.remotix.ActivityTracker;
import com.evnezo.android.remotix.Dispatcher;
import com.evnezo.android.remotix.R;
import com.evnezo.android.remotix.RemotixApp;
import com.evnezo.android.remotix.ServerListWrapper;
import com.evnezo.android.remotix.Settings.DisplayProphet;
import com.evnezo.android.remotix.UI.Dialogs.DialogStore;
import com.evnezo.android.remotix.Viewer;
import com.evnezo.android.remotix.ViewerBundler;
import com.evnezo.crashreporter.MemLog;
import com.evnezo.remotix.client.RDPConnection;
import com.evnezo.remotix.client.RFBThread;
import com.evnezo.remotix.client.keystrings.RXKeyStrings;
import com.evnezo.remotix.client.remoteconnection.MRXDesktopSize;
import com.evnezo.remotix.client.remoteconnection.MRXRemoteConnectionRDP;
import com.evnezo.remotix.client.remoteconnection.RXRemoteConnection;
import com.evnezo.remotix.client.settings.RFBServerSettings;
import com.evnezo.remotix.engine.remoteconnectioninfo.RXRemoteConnectionInfo;

@SuppressWarnings({ "SameParameterValue", "UnusedDeclaration" })
public class Connection {
    public boolean mOneOfferPerConnectionNotHappened = true;
    public boolean isAuthenticated() {
		return mAuthenticated;
	}

	// Only ever sets the flag; errorCB is the one place here that clears it, after reading the old
	// value to decide whether reconnect settings are offered.
	public void setAuthenticated() {
		this.mAuthenticated = true;
	}
	public void tryFinishViewer(){
		if(mViewer != null)
			mViewer.finish();
	}

	public RXRemoteConnectionInfo connectionInfo(){
		return mConnectionInfo;
	}
	
	// The server goes into connection history before establishment is tried, so an attempt refused
	// for an expired trial or a missing connection object is still recorded; callers get null in
	// those cases.
	public static Connection establishedConnection(RFBServerSettings initialSettings){
		ServerListWrapper.getServerList().addToConnectionHistory(initialSettings.serverUid());
		final Connection retVal = new Connection();
		if(retVal.establish(initialSettings))
			return retVal;
		else
			return null;
	}

	public RFBServerSettings settingsActiveCopy() {
		return nConnection().activeSettingsCopy();
	}

	public RXRemoteConnection nConnection() {
		return mConnection;
	}

	private RFBThread mCachedRFBThread = null;
	// Lazy cast cache: once mConnection is an RFBThread the cast is kept, while a null result is
	// not cached and the test runs again on the next call.
	public RFBThread nConnectionRFB() {
		if(mCachedRFBThread == null)
			mCachedRFBThread = (nConnection() != null && nConnection() instanceof RFBThread) ? (RFBThread)nConnection() : null;
		return mCachedRFBThread;
	}

	private RDPConnection mCachedRDPConnection = null;
	// Same lazy cast as nConnectionRFB, for the RDP subtype.
	public RDPConnection nConnectionRDP() {
		if(mCachedRDPConnection == null)
			mCachedRDPConnection = (nConnection() != null && nConnection() instanceof RDPConnection) ? (RDPConnection)nConnection() : null;
		return mCachedRDPConnection;
	}
	
	private RXRemoteConnection mConnection; // connection object
	private RXRemoteConnectionInfo mConnectionInfo; // connection info object
	private Connection(){ // should be used as easy method only
		MemLog.d("Connection", "empty private j-connection ctr flashes by");
	}
	
	// Returns true only when a connection object was built and run() was invoked; failures after
	// that point arrive through errorCB rather than through this return value.
	private boolean establish(RFBServerSettings serverSettings){
		boolean retVal = false;

		MemLog.d("Connection", "establish just enter");

		mViewer = null;

		if(KioskActivity.isExpired()){
			MemLog.d("Connection", "establish failed due to trial period expired");
			return false;
		}

		mConnection = RXRemoteConnection.connectionForSettings(
				serverSettings,
				ServerListWrapper.getServerList().bonjourHosts(),
				9);

		// Callbacks are registered by method-name string with a true flag, so each name must match
		// a public method of the target; renaming errorCB or the reconnect methods below silently
		// breaks delivery. They are set before run() so events from the start of the session reach
		// this object.
		if( mConnection != null ){
			mConnectionInfo = new RXRemoteConnectionInfo( mConnection );
			mConnection.errorCB( this, "errorCB", true );


			mConnection.willStartReconnectCB(this, "willStartReconnectCB", true);
			mConnection.didFinishReconnectCB(this, "didFinishReconnectCB", true);

			// The gateway connector is optional; when present, its access-code prompt is answered
			// by the Dispatcher.
			if(mConnection.connectorGS() != null)
				mConnection.connectorGS().requestAccessCodeCB(Dispatcher.shared(), "requestAccessCodeCBConnectorGS", true);

			connectCallbacks();
			// Curtain mode locks the remote screen only on RFB connections; RDP connections skip
			// this step.
			if(Dispatcher.shared().isCurtainMode())
				if (this.nConnection() instanceof RFBThread)
				((RFBThread)this.nConnection()).appleLockScreen(true, NString.stringWithJString(NLocalized.localize("Screen is locked by Remotix")));
			MemLog.d("Connection", "establish ready to connect");
			mConnection.run();
			MemLog.d("Connection", "establish exit");
			retVal = true;
		}
		return retVal;
	}



	// Stores the viewer so errorCB and the reconnect callbacks can update its UI, then points the
	// connection's display-related callbacks at it. The lock and sleep state callbacks exist only
	// on RFB.
	public void connectViewerCB(Viewer viewer){
		mViewer = viewer;
		nConnection().settingsChangedCB(viewer, "settingsChangedCB", true);
		nConnection().didReceiveBellCB(viewer, "didReceiveBellCB", true);
		nConnection().didUpdateCursorStateCB(viewer, "didUpdateCursorStateCB", true);
		if(nConnectionRFB() != null){
			nConnectionRFB().appleScreenLockStateChangedCB(viewer, "appleScreenLockStateChangedCB", true);
			nConnectionRFB().appleDisplaySleepStateChangedCB(viewer, "appleDisplaySleepStateChangedCB", true);
		}
	}
	// Unregisters by passing a null target, null name and false for each callback set in
	// connectViewerCB. mViewer itself is left unchanged; only drop() and establish clear it.
	public void dropViewerCB(){
		nConnection().settingsChangedCB(null, null, false);
		nConnection().didReceiveBellCB(null, null, false);
		nConnection().didUpdateCursorStateCB(null, null, false);
		if(nConnectionRFB() != null){
			nConnectionRFB().appleScreenLockStateChangedCB(null, null, false);
			nConnectionRFB().appleDisplaySleepStateChangedCB(null, null, false);
		}
	}

	// mConnection is not set to null, so later nConnection() calls still return the cancelled and
	// cleaned object.
	public void drop(){
		MemLog.d("Connection (java)", "drop");
		if (mConnection != null){
			mConnection.cancel();
			mConnection.cleanNObject();
		}
		mViewer = null;
	}

	// Lifetime accounting: resume stamps the start, pause adds the elapsed span. For example,
	// resumed at 1000 ms and paused at 4000 ms gives mLifeTime 3000; resumed again at 10000,
	// getLifeTime at 12000 returns 5000.
	public void resume(){
		MemLog.d("Connection (java)", "resume");
		mLastTimeStarted = System.currentTimeMillis();
		nConnection().resume();
	}
	public void pause(){
		MemLog.d("Connection (java)", "pause");
		mLifeTime += System.currentTimeMillis()-mLastTimeStarted;
		nConnection().pause();
	}

	public long getLifeTime(){
		return mLifeTime + System.currentTimeMillis()-mLastTimeStarted;
	}
	private long mLifeTime = 0;
	private long mLastTimeStarted = 0;

	private boolean mAuthenticated = false;
	private Viewer mViewer = null;


	// SSH and the RFB security and session prompts, plus the RDP auth, gateway and certificate
	// prompts, go to the Dispatcher. Performance profile, desktop size and Apple user info are
	// answered here because they need device or connection-info state.
	public void connectCallbacks(){
		MemLog.d("Connection (java)", "connectCallbacks");
		if(mConnection.connectorSSH() != null) {
			mConnection.connectorSSH().establishingSSHCB(Dispatcher.shared(), "establishingSSHCB", true);
			mConnection.connectorSSH().requestSSHPrivateKeyPassphraseCB(Dispatcher.shared(), "requestSSHPrivateKeyPassphraseCB", true);
			mConnection.connectorSSH().requestSSHPasswordCB(Dispatcher.shared(), "requestSSHPasswordCB", true);
		}
		
		mConnection.didValidateFramebufferCB(Dispatcher.shared(), "didValidateFramebufferCB", true);
		mConnection.authResultCB(Dispatcher.shared(), "authResultCB", true);

		if(this.nConnectionRFB() != null){
			nConnectionRFB().requestSecurityTypeCB(Dispatcher.shared(), "requestSecurityTypeCB", true);
			nConnectionRFB().requestSessionSelectCB(Dispatcher.shared(), "requestSessionSelectCB", true);
			nConnectionRFB().sessionSelectFailedCB(Dispatcher.shared(), "sessionSelectFailedCB", true);
			nConnectionRFB().waitingSessionSelectCB(Dispatcher.shared(), "waitingSessionSelectCB", true);
			nConnectionRFB().appleUserInfoReceivedCB(this, "appleUserInfoReceivedCB", true);
		}

		if(this.nConnectionRDP() != null){
			nConnectionRDP().requestRDPAuthCB(Dispatcher.shared(), "requestRDPAuthCB", true);
			nConnectionRDP().requestRDPGatewayAuthCB(Dispatcher.shared(), "requestRDPGatewayAuthCB", true);
			nConnectionRDP().requestRDPCertificateAcceptanceCB(Dispatcher.shared(), "requestRDPCertificateAcceptanceCB", true);
			nConnectionRDP().requestRDPPerformanceProfileCB(this, "requestRDPPerformanceProfileCB", true);
			nConnectionRDP().requestFullscreenDesktopSizeCB(this, "requestFullscreenDesktopSizeCB", true);
			nConnectionRDP().requestCurrentDesktopSizeCB(this, "requestCurrentDesktopSizeCB", true);
		}
	}
	
	// Axes swap with orientation: width takes the max width in landscape and the max height in
	// portrait. Height takes the other max when the system bars are taken as hidden, otherwise the
	// matching min value, and outside kiosk mode the toolbar is subtracted. Example, landscape,
	// not kiosk, max width 1920, min height 1080, toolbar 96: size 1920x984. If the app context is
	// gone, the request is never continued.
	public void requestFullscreenDesktopSizeCB(MRXDesktopSize remote, boolean orientationIsLandscape) {
        int width = 0;
        int height = 0;
        Context context = RemotixApp.getInstanceWeak();
        if (context == null) return;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (orientationIsLandscape) {
            width = DisplayProphet.getMaxWidth(prefs);
        } else {
            width = DisplayProphet.getMaxHeight(prefs);
        }
        boolean immersive = (RemotixApp.isAnyKiosk() && RemotixApp.IS_IMMERSIVE_AVAILABLE) || RemotixApp.ANDROID_STATUS_BAR_PROBABLY_HIDDEN;
        if (immersive) {
            if (orientationIsLandscape) {
                height = DisplayProphet.getMaxHeight(prefs);
            } else {
                height = DisplayProphet.getMaxWidth(prefs);
            }
        } else {
            if (orientationIsLandscape) {
                height = DisplayProphet.getMinHeight(prefs);
            } else {
                height = DisplayProphet.getMinWidth(prefs);
            }
        }

        // the viewer toolbar takes space outside of kiosk mode
        int toolbarHeight = 0;
        if (!RemotixApp.isAnyKiosk()) toolbarHeight = context.getResources().getDimensionPixelSize(R.dimen.viewerToolbarHeight);
        height -= toolbarHeight;
    
        // Storing the size here is what enables trySetRDPCurrentSize; until a size has been
        // requested once, it does nothing.
        mLastSize4RDPCurrent = new NIntSize(width, height);
        // DENSITY_DEFAULT is 160, so an xdpi of 320 yields a scale of 2.0.
        final float androidScale = context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;
        remote.continueWithDesktopSize(mLastSize4RDPCurrent, 1.0, androidScale);
	}
	private NIntSize mLastSize4RDPCurrent = null;
    // Skips sizes equal to the last one sent, so repeated layout passes don't resend the same
    // size; sz must be non-null.
    public void trySetRDPCurrentSize(final NIntSize sz) {
        if (nConnectionRDP() == null) return;
        if (mLastSize4RDPCurrent == null) return;
        if (sz.width() == mLastSize4RDPCurrent.width() &&
            sz.height() == mLastSize4RDPCurrent.height()) return;
        nConnectionRDP().setSize(sz);
        mLastSize4RDPCurrent = sz;
    }

    // Reads the current orientation and reuses the fullscreen sizing path.
    public void requestCurrentDesktopSizeCB(MRXDesktopSize remote) {
        Context context = RemotixApp.getInstanceWeak();
        if (context == null) return;
        boolean landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        requestFullscreenDesktopSizeCB(remote, landscape);
    }
    
	// Wi-Fi gets the LAN profile key; any other value from getNetStatus gets the 3G profile key.
	public void requestRDPPerformanceProfileCB(MRXRemoteConnectionRDP remote) {
		Context context = RemotixApp.getInstanceWeak();
		if (context == null) return;
		switch(((RemotixApp)context).getNetStatus()){
		case ConnectivityManager.TYPE_WIFI:
			remote.continueWithRDPPerformanceProfile(NString.stringWithJString("rdp.performanceProfileLAN"));
			break;
		default:
			remote.continueWithRDPPerformanceProfile(NString.stringWithJString("rdp.performanceProfile3G"));
			break;
		}
		return;
	}
	public void appleUserInfoReceivedCB(RXRemoteConnection c, NString username, NBitmap icon){
		// mConnectionInfo is set in establish before this callback is registered, so it is
		// non-null here.
		mConnectionInfo.updateIconAndUsername(icon, username);
	}
	public void errorCB(RXRemoteConnection c, int error){
		MemLog.d("Connection (java)", String.format("errorCB(%d)", error));
		
		// The flag is read before being cleared, so reconnect settings are offered only if this
		// session had authenticated before the error.
		boolean showShouldReconnet = mAuthenticated;
		mAuthenticated = false;
		Activity avc = null;
		MemLog.e("Remotix", String.format("errorCB(%d)", error));
		if (mViewer != null){
			mViewer.updReconnecting(false);
			ViewerBundler.preferences.disconnecting.value = true;
			avc = mViewer;
		}
		else{
			// Without a viewer, the error goes to whatever tracked activity is resumed; if there
			// is none, it is only logged.
			avc = ActivityTracker.getUnsavedWithState(ActivityTracker.activityState.resumed);
		}
		
		if(avc != null)
		{
			switch (error) {
			// Code 0 closes the session quietly: a viewer disconnects itself, and any other
			// activity has the Dispatcher drop the connection and its dialogs.
			case 0:
				{
					if(avc instanceof Viewer){
						((Viewer)avc).disconnect(null, false);
					}
					else{
						Dispatcher.shared().dropConnectionAndDialogs();
					}
				}
				break;
			// The -2008 code gets its own dialog instead of a translated message.
			case -2008:
				{
					DialogStore.showTamperResistFailed();
				}
				break;
			default:
				{
					String errString = getErrorString(c, error);
					RFBServerSettings setCopy = null;
					if(showShouldReconnet)
						setCopy = c.activeSettingsCopy();
					// A null settings copy means no reconnect option; the last argument tells the
					// dialog whether a viewer was showing.
					DialogStore.showConnectionErrorMessage(errString, setCopy, mViewer != null);
					MemLog.e("Remotix", errString);
				}
				break;
			}
		}
	}

	private String getErrorString(RXRemoteConnection c, int error){
		// A null connection passes null as the extended error, so only the numeric code is
		// translated.
		return RXKeyStrings.translateError(error, c==null?null:c.extendedError()).jString();
	}

	// The thumbnail is saved or removed according to the privacy setting, and then the settings
	// are stored either way. An OutOfMemoryError skips the thumbnail, and the settings are stored
	// all the same.
	public void manageThumb(){
		MemLog.d("Connection (java)", "manageThumb");
		RFBServerSettings activeSetCopy = settingsActiveCopy();
		RXRemoteConnection conn = mConnection;
		try{
			// If either is null, neither thumbnail nor settings are stored.
			if((conn != null) && (activeSetCopy != null)){
				// The thumbnail is always requested at 650x400.
				final int desiredWidth = 650;
				int desiredHeight = 400;
				if(activeSetCopy.privacyStoreThumbnail()) {
                    MemLog.d("Thumb ready to be generated", String.format("And sizes are (%d, %d)", desiredWidth, desiredHeight));
                    ServerListWrapper.getServerList().saveThumbnail(nConnection().generateThumbnail(new NIntSize(desiredWidth, desiredHeight)), settingsActiveCopy());
                 }
				else
					ServerListWrapper.getServerList().removeThumbnails(activeSetCopy);
				RemotixApp.tryStoreSettings(activeSetCopy);
			}
		} catch (OutOfMemoryError oom) {
			// thumbnail is skipped when memory runs out
			RemotixApp.tryStoreSettings(activeSetCopy);
		}
	}
	
	// Shows the viewer's reconnecting state; with no viewer attached the event is only logged.
	public void willStartReconnectCB(RXRemoteConnection c) {
		MemLog.d("Connection (java)", "willStartReconnectCB");
		if (mViewer != null) mViewer.updReconnecting(true);
	}
	public void didFinishReconnectCB(RXRemoteConnection c) {
		MemLog.d("Connection (java)", "didFinishReconnectCB");
		if (mViewer != null) mViewer.updReconnecting(false);
		// notifyStart runs after each finished reconnect, not only after the first connection.
		mConnectionInfo.notifyStart();
	}
}
