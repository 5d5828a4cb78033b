/*
 * Robolectric tests for the nearby scanners: network range, Bonjour and local network. They use
 * real listening sockets on loopback or on this machine's own interface as the hosts to be found.
 * addScanner configures an RXNetScanner and commits it through MainActivity.onActivityResult as
 * the scanner editor does, and this commit starts a scan. The probes run on worker threads, so
 * waitForScan alternates short sleeps with runs of the main looper until the scanner reports it
 * has stopped. The tests then check the found servers and their connection types, the Nearby tab
 * rows and pull-to-refresh, and what the Dispatcher connects with when a result is tapped;
 * tearDown closes every socket and the JmDNS host.
 */
package com.evnezo.android.remotix;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NDictionary;
import com.evnezo.NFoundation.NString;
import com.evnezo.android.remotix.Settings.SettingsActivity;
import com.evnezo.android.remotix.Settings.SettingsScreenDirector;
import com.evnezo.android.remotix.UI.Dialogs.DialogStore;
import com.evnezo.android.remotix.UI.Dialogs.GenericDialogFragment;
import com.evnezo.android.remotix.UI.Dialogs.ListEntry;
import com.evnezo.android.remotix.UI.RXPull2Update;
import com.evnezo.remotix.client.serverlist.RFBServerList;
import com.evnezo.remotix.client.serverlist.RXNetScanner;
import com.evnezo.remotix.client.settings.RFBServerSettings;
import com.evnezo.remotix.client.settings.RXServerInfoConnection;
import com.evnezo.remotix.client.settings.RXSettingsModelWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;
import javax.jmdns.impl.ServiceInfoImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NearbyScanTest {
    private static final String VNC = RFBServerSettings.kRXConnectionTypeVNC;

    private MainActivity activity;
    private RFBServerList list;
    /**
     * Every socket opened by listen goes here so tearDown can close it even when an assertion
     * fails midway.
     */
    private final List<ServerSocket> sockets = new ArrayList<>();
    /**
     * Only the Bonjour test sets this; it stays null otherwise, which tearDown checks.
     */
    private JmDNS bonjourHost;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The shared server list that scanners are created on and that stored servers are written
        // to.
        list = ServerListWrapper.getServerList();
    }

    @After
    public void tearDown() throws IOException {
        Dispatcher.shared().dropConnectionAndDialogs();
        for (ServerSocket socket : sockets) {
            socket.close();
        }
        if (bonjourHost != null) {
            bonjourHost.close();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static NString s(String text) {
        return NString.stringWithJString(text);
    }

    /**
     * Null-safe, so optional NString values such as a missing address compare as null.
     */
    private static String j(NString text) {
        return text == null ? null : text.jString();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Turns the checked interruption into an unchecked failure so the helpers need no
            // throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** A listening socket on address, on the given port (0: any free one); returns the port. */
    private int listen(String address, int port) throws IOException {
        // Binds only to the given address with a backlog of 50, so a range scan finds it at that
        // address alone; with port 0 the system picks a free port, and getLocalPort returns it.
        ServerSocket socket = new ServerSocket(port, 50, InetAddress.getByName(address));
        sockets.add(socket);
        return socket.getLocalPort();
    }

    /**
     * A new nearby scanner as its editor commits it (MainActivity.onActivityResult); it starts scanning.
     * keysAndValues: the addresses, then protocol and port pairs ("RFB", 5901): only those protocols are on.
     */
    private RXNetScanner addScanner(String type, Object... keysAndValues) {
        // The scanner belongs to the shared list from the start; configure then sets its protocols
        // and any address keys before it is committed.
        RXNetScanner scanner = RXNetScanner.scannerWithType(s(type), list);
        configure(scanner, keysAndValues);
        RemotixApp.editScreenModelWrapper = new RXSettingsModelWrapper(scanner);
        // INTENT_EXTRA_NEW marks the edited scanner as a new one being added, the same result the
        // editor screen returns.
        MainActivity.onActivityResult(activity, "test", RemotixApp.ACTIVITY_REQUESTCODE_SCANNER_EDIT, Activity.RESULT_OK,
                new Intent().putExtra(SettingsScreenDirector.INTENT_EXTRA_NEW, true));
        // Returns the scanner the list holds under that uid, which is the one whose scanning state
        // and results the tests poll.
        return list.scannerByUID(scanner.scannerUid());
    }

    private static void configure(RXNetScanner scanner, Object... keysAndValues) {
        // Every protocol is switched off first, so only the ones named in keysAndValues end up
        // scanned.
        for (String p : new String[] {"RFB", "SSH", "ARD", "RDP", "AMT"}) {
            scanner.setBoolForKey(false, s("kNetScannerSubnetScan" + p));
        }
        // Reads the arguments in pairs: ("RFB", 5901) sets kNetScannerSubnetScanRFB to true and
        // kNetScannerSubnetRFBPort to 5901, while a String value such as the range start is stored
        // under its key as given.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            String key = (String) keysAndValues[i];
            Object value = keysAndValues[i + 1];
            if (value instanceof Integer) {
                scanner.setBoolForKey(true, s("kNetScannerSubnetScan" + key));
                scanner.setIntForKey((Integer) value, s("kNetScannerSubnet" + key + "Port"));
            } else {
                scanner.setValueForKey(s((String) value), s(key));
            }
        }
    }

    private RXNetScanner addRange(String start, String end, Object... protocolsAndPorts) {
        // The range start and end come first as key and value pairs, followed by the protocol and
        // port pairs, all in the form configure expects.
        List<Object> values = new ArrayList<>(Arrays.asList(RXNetScanner.kNetScannerSubnetIPStart, start, RXNetScanner.kNetScannerSubnetIPEnd, end));
        values.addAll(Arrays.asList(protocolsAndPorts));
        return addScanner(RXNetScanner.kNetScannerTypeNetworkRange, values.toArray());
    }

    /** Runs the main looper until the scan pass ends (the probes run on worker threads). */
    private static void waitForScan(RXNetScanner scanner) {
        // Allows 20 seconds; if the scan is still running after that, the assertion fails rather
        // than the loop hanging.
        long end = System.currentTimeMillis() + 20000;
        do {
            assertTrue("scan timed out", System.currentTimeMillis() < end);
            // The sleep gives the worker threads time to probe, and idle delivers the results they
            // post to the main looper. The do-while runs at least one idle even when the scan has
            // already ended.
            sleep(10);
            idle();
        } while (scanner.isScanning());
    }

    /** Runs the main looper until every nearby scanner's pass has ended. */
    private void waitForScans() {
        // Waits for each scanner in turn; a scanner that has already finished costs one pass
        // through the loop.
        NArray nearby = list.nearbyScanners();
        for (int i = 0; i < nearby.count(); i++) {
            waitForScan((RXNetScanner) nearby.objectAtIndex(i));
        }
    }

    private static List<String> addresses(RXNetScanner scanner) {
        List<String> out = new ArrayList<>();
        // Reads the filtered results, the same list the tests assert on elsewhere.
        NArray servers = scanner.serversFiltered();
        for (int i = 0; i < servers.count(); i++) {
            out.add(j(((RFBServerSettings) servers.objectAtIndex(i)).address()));
        }
        return out;
    }

    /** The Nearby tab, opened. */
    private MainServerListFragment nearbyTab() {
        ((ViewPager) activity.findViewById(R.id.mainViewPager)).setCurrentItem(2);
        // Runs the looper so the pager creates and attaches the fragment for the page just
        // selected.
        idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The tab is found by its list mode rather than by position in the fragment manager.
            if (f instanceof MainServerListFragment && ((MainServerListFragment) f).mCurrentMode == ServerListWrapper.listMode.allNearby) {
                return (MainServerListFragment) f;
            }
        }
        throw new AssertionError("no Nearby tab");
    }

    /** The row of the server with this name that the tab shows, scrolling down to it; null if there is none. */
    private static MainServerListAdapter.ServerViewHolder row(MainServerListFragment tab, String name) {
        RecyclerView rows = tab.getView().findViewById(R.id.serverlistRecyclerView);
        // Scrolls by half the list height at each step, for at most as many steps as there are
        // items, and checks only the rows currently attached to the view.
        for (int n = 0; n < rows.getAdapter().getItemCount(); n++, rows.scrollBy(0, rows.getHeight() / 2)) {
            for (int i = 0; i < rows.getChildCount(); i++) {
                RecyclerView.ViewHolder h = rows.getChildViewHolder(rows.getChildAt(i));
                if (h instanceof MainServerListAdapter.ServerViewHolder && name.equals(((MainServerListAdapter.ServerViewHolder) h).name.getText().toString())) {
                    return (MainServerListAdapter.ServerViewHolder) h;
                }
            }
        }
        return null;
    }

    /** Taps the row of the scanner's settings screen with this caption. */
    private static void tap(SettingsActivity screen, String caption) {
        ListView rows = screen.findViewById(R.id.settingsList);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Builds a fresh view for each position just to read its caption, then clicks with
            // that view, using the position as the id too.
            View row = rows.getAdapter().getView(i, null, rows);
            TextView header = row.findViewById(R.id.settingHeader);
            if (header != null && header.getText().toString().equals(caption)) {
                rows.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + caption);
    }

    private static RFBServerSettings found(RXNetScanner scanner) {
        return (RFBServerSettings) scanner.serversFiltered().objectAtIndex(0);
    }

    private static RXServerInfoConnection connection(RFBServerSettings server, int index) {
        return (RXServerInfoConnection) server.serverInfo().supportedConnections().objectAtIndex(index);
    }

    private GenericDialogFragment dialog(DialogStore.dialogLayers layer) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(layer.tag);
        // The instanceof check makes this return null, instead of throwing, when the layer shows
        // nothing.
        return f instanceof GenericDialogFragment ? (GenericDialogFragment) f : null;
    }

    private String store(String name, String type, String address, int port) {
        RFBServerSettings settings = RFBServerSettings.settingsWithAddress(s(type), s(name), s(address));
        settings.setPort(port);
        list.storeSettings(settings);
        // Returns the uid as a Java string, so tests can compare it with uids read back from found
        // servers.
        return j(settings.serverUid());
    }

    @Test
    public void aRangeScanFindsTheHostThatAnswersOnTheRFBPort() throws IOException {
        int port = listen("127.0.0.2", 0);
        RXNetScanner scanner = addRange("127.0.0.1", "127.0.0.3", "RFB", port);
        // Committing the scanner has already started the scan, before any waiting.
        assertTrue(scanner.isScanning());
        // The Nearby row count before results arrive is kept as the baseline for the one new row
        // checked at the end.
        int rows = new MainServerListAdapter(ServerListWrapper.listMode.allNearby).getItemCount();
        waitForScan(scanner);

        assertEquals(Arrays.asList("127.0.0.2"), addresses(scanner));
        RFBServerSettings server = found(scanner);
        assertEquals(port, server.port());
        assertFalse(server.isStored());
        // The found server is kept out of the stored list: it is unsaved and matches no stored
        // server.
        assertEquals(0, list.allStoredServers().count());
        assertTrue(server.serverInfo().isOnline());
        assertFalse(server.serverInfo().hasMatchedStored());
        assertEquals(1, server.serverInfo().supportedConnections().count());
        assertEquals(VNC, j(connection(server, 0).connectionType()));
        assertEquals(port, connection(server, 0).port());
        // findServer resolves the scanned server's uid too, which the connect path relies on when
        // a nearby row is tapped.
        assertEquals(j(server.serverUid()), j(list.findServer(server.serverUid()).serverUid()));
        assertEquals(rows + 1, new MainServerListAdapter(ServerListWrapper.listMode.allNearby).getItemCount());
    }

    @Test
    public void pullToRefreshRescansAndPullingAgainCancels() throws IOException {
        RXNetScanner scanner = addRange("127.0.0.1", "127.0.0.3", "RFB", listen("127.0.0.2", 0));
        waitForScans();
        MainServerListFragment nearby = nearbyTab();
        RXPull2Update pull = nearby.mRXPull2Update;
        assertTrue(pull.isEnabled());
        assertFalse(pull.isRefreshing());

        // A refresh clears the scanner's results straight away and starts a new pass.
        nearby.onRefresh();
        assertTrue(scanner.isScanning());
        assertEquals(0, scanner.serversFiltered().count());
        waitForScans();
        assertEquals(1, scanner.serversFiltered().count());
        assertFalse(pull.isRefreshing());

        // pull again while it is refreshing
        nearby.onRefresh();
        // Brings the widget into line with the running scan, so it shows refreshing before the
        // second pull.
        nearby.updateSwipeRefreshWidget();
        assertTrue(pull.isRefreshing());
        long t = SystemClock.uptimeMillis();
        // Converts 100 dp to pixels; the down, move and up events below make one drag of that
        // length.
        float distance = 100 * activity.getResources().getDisplayMetrics().density;
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 10 + distance, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 10 + distance, 0));
        // Pulling while a refresh is running cancels the scan instead of starting another.
        assertFalse(scanner.isScanning());
        // Gives the cancelled workers time to finish and the looper time to deliver their posts;
        // the results must stay empty.
        sleep(200);
        idle();
        assertEquals(0, scanner.serversFiltered().count());
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void aScannedServerWithOneConnectionTypeConnectsAtOnce() throws IOException {
        int port = listen("127.0.0.2", 0);
        // A range of one address, so exactly that host is probed.
        RXNetScanner scanner = addRange("127.0.0.2", "127.0.0.2", "RFB", port);
        waitForScan(scanner);

        // A server with a single connection type goes straight to connecting, with no choice
        // dialog.
        Dispatcher.shared().uiConnectClick(found(scanner).serverUid());
        idle();
        assertEquals("Connecting", dialog(DialogStore.dialogLayers.connecting).dialogHeader.getText().toString());
        RFBServerSettings active = Dispatcher.shared().jConnection().settingsActiveCopy();
        assertEquals("127.0.0.2", j(active.address()));
        assertEquals(port, active.port());
    }

    @Test
    public void aScannedServerWithSeveralConnectionTypesAsksWhichOne() throws IOException {
        int vnc = listen("127.0.0.2", 0);
        int rdp = listen("127.0.0.2", 0);
        // Two ports on the same host, one for RFB and one for RDP, give one server with two
        // connections, listed in that order.
        RXNetScanner scanner = addRange("127.0.0.2", "127.0.0.2", "RFB", vnc, "RDP", rdp);
        waitForScan(scanner);
        assertEquals(2, found(scanner).serverInfo().supportedConnections().count());

        Dispatcher.shared().uiConnectClick(found(scanner).serverUid());
        idle();
        GenericDialogFragment choice = dialog(DialogStore.dialogLayers.connecting);
        assertEquals("Select connection type", choice.dialogHeader.getText().toString());
        assertEquals("VNC (port " + vnc + ")", ((ListEntry) choice.dialogList.getAdapter().getItem(0)).text);
        assertEquals("RDP (port " + rdp + ")", ((ListEntry) choice.dialogList.getAdapter().getItem(1)).text);

        // Picking the first entry connects with VNC on its port.
        choice.dialogList.performItemClick(null, 0, 0);
        idle();
        assertEquals("Connecting", dialog(DialogStore.dialogLayers.connecting).dialogHeader.getText().toString());
        RFBServerSettings active = Dispatcher.shared().jConnection().settingsActiveCopy();
        assertEquals(VNC, j(active.connectionType()));
        assertEquals(vnc, active.port());
    }

    @Test
    public void aScannedServerThatMatchesAStoredOneConnectsWithTheStoredSettings() throws IOException {
        int port = listen("127.0.0.2", 0);
        // The stored server has the same address and port as the host the scan finds, so the
        // scanned server records its uid as the match.
        String office = store("Office", VNC, "127.0.0.2", port);
        RXNetScanner scanner = addRange("127.0.0.2", "127.0.0.2", "RFB", port);
        waitForScan(scanner);
        assertEquals(office, j(found(scanner).serverInfo().matchedStoredUid()));

        Dispatcher.shared().uiConnectClick(found(scanner).serverUid());
        idle();
        RFBServerSettings active = Dispatcher.shared().jConnection().settingsActiveCopy();
        // The connection uses the stored server's settings, both its uid and its name, not the
        // scanned copy.
        assertEquals(office, j(active.serverUid()));
        assertEquals("Office", j(active.name()));
    }

    @Test
    public void aTapThatConnectsNothingLeavesNoSettingsForTheNextConnection() throws IOException {
        int port = listen("127.0.0.2", 0);
        String office = store("Office", VNC, "127.0.0.2", port);
        RXNetScanner scanner = addRange("127.0.0.2", "127.0.0.2", "RFB", port);
        waitForScan(scanner);
        list.removeServer(s(office));  // the row still names the stored server it matched, so the tap does nothing
        Dispatcher.shared().uiConnectClick(found(scanner).serverUid());

        // another server, through a path that sets no settings first (a shortcut, a link, the editor)
        String home = store("Home", VNC, "127.0.0.2", port);
        // connectUsingSettings stands for those paths; the stored settings must be Home's, with
        // nothing left over from the tap that connected nothing.
        Dispatcher.shared().connectUsingSettings(list.findServer(s(home)));
        assertEquals(home, j(Dispatcher.shared().getStoredSettings().serverUid()));
    }

    @Test
    public void theBonjourScannerListsAnAdvertisedVncServerThatConnectsByItsHostName() throws Exception {
        int port = listen("127.0.0.1", 0);
        // Advertises from the loopback address under the host name vnchost, so the scan must turn
        // that name into the address.
        bonjourHost = JmDNS.create(InetAddress.getLoopbackAddress(), "vnchost");
        ServiceInfo vnc = ServiceInfo.create("_rfb._tcp.local.", "Test VNC", port, "");
        bonjourHost.registerService(vnc);
        // Waits up to 20 seconds until the service is announced, so the scan cannot run before it
        // exists.
        assertTrue(((ServiceInfoImpl) vnc).waitForAnnounced(20000));
        MainServerListFragment nearby = nearbyTab();
        waitForScans();
        nearby.onRefresh();
        // The first scans started with the tab are waited out, then a refresh runs a full new pass
        // before the rows are read.
        waitForScans();

        MainServerListAdapter.ServerViewHolder row = row(nearby, "Test VNC");
        assertNotNull(row);
        // The row shows the Bonjour host name with the .local suffix, not the address.
        assertEquals("vnchost.local:" + port, row.address.getText().toString());
        // the host name with its address lands in the app's saved Bonjour hosts
        Field sandbox = RemotixApp.class.getDeclaredField("mSandboxPath");
        sandbox.setAccessible(true);
        NDictionary hosts = Utils.loadHosts(sandbox.get(RemotixApp.getInstanceWeak()) + "/bonjour");
        assertEquals("127.0.0.1", j((NString) hosts.objectForKey(s("vnchost.local"))));

        // tapped, it connects to the host's address, which the connection finds through those hosts
        row.screenshot.performClick();
        idle();
        assertEquals("Connecting", dialog(DialogStore.dialogLayers.connecting).dialogHeader.getText().toString());
        // accept() with a 10-second timeout proves that a TCP connection really reached the
        // advertised port; if none arrives, the test fails with a timeout.
        sockets.get(0).setSoTimeout(10000);
        sockets.get(0).accept().close();
    }

    @Test
    public void theLocalNetworkScannerFindsAHostOnThisMachinesOwnInterface() throws IOException {
        String own = null;
        // Keeps the first IPv4 address of an interface that is up and not the loopback; the own ==
        // null check stops later addresses from replacing it.
        for (NetworkInterface i : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InterfaceAddress a : i.getInterfaceAddresses()) {
                if (own == null && i.isUp() && !i.isLoopback() && a.getAddress() instanceof Inet4Address) {
                    own = a.getAddress().getHostAddress();
                }
            }
        }
        assertNotNull("this machine has no IPv4 interface but the loopback", own);
        int port = listen(own, 0);
        // The local network scanner is given no addresses, only the RFB protocol on the port
        // listening on that interface.
        addScanner(RXNetScanner.kNetScannerTypeLocalNetwork, "RFB", port);
        MainServerListFragment nearby = nearbyTab();
        waitForScans();
        nearby.onRefresh();
        waitForScans();

        // With no advertised name, the row is named by the host's address.
        MainServerListAdapter.ServerViewHolder row = row(nearby, own);
        assertNotNull(row);
        assertEquals(own + ":" + port, row.address.getText().toString());
    }

    @Test
    public void editingAScannerOnItsScreenRescansWithTheProtocolsSwitchedOn() throws IOException {
        int vnc = listen("127.0.0.2", 0);
        int ssh = listen("127.0.0.2", 0);
        RXNetScanner scanner = addRange("127.0.0.2", "127.0.0.2", "RFB", vnc);
        waitForScan(scanner);
        assertEquals(VNC, j(connection(found(scanner), 0).connectionType()));

        // The editor is opened on a copy, so the scanner in the list keeps its settings until the
        // result comes back.
        SettingsScreenDirector.GoEdit.ScannerSettings(activity, (RXNetScanner) scanner.copy(), false);
        ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class, editor.intent).setup();
        // Each tap toggles a switch: VNC off and SSH on; the SSH port tap opens the setting editor
        // dialog.
        tap(screen.get(), "Scan VNC");
        tap(screen.get(), "Scan SSH");
        tap(screen.get(), "SSH port");
        GenericDialogFragment port = (GenericDialogFragment) screen.get().getSupportFragmentManager()
                .findFragmentByTag(DialogStore.dialogLayers.setting_editor.tag);
        // The SSH port is typed in and dialogButton3 is clicked to apply it, as the final
        // assertions bear out.
        port.dialogEditText1.setText(String.valueOf(ssh));
        port.dialogButton3.performClick();
        // Back ends editing, and the settings screen sets the result code and intent read below.
        screen.get().onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        // Handing that result to the main activity goes through onActivityResult, which commits
        // the edit and starts the rescan that is waited for next.
        shadowOf(activity).receiveResult(editor.intent, shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
        screen.pause().stop().destroy();
        waitForScan(scanner);

        // After the rescan only SSH is found, on the port entered in the dialog.
        assertEquals(1, found(scanner).serverInfo().supportedConnections().count());
        assertEquals("SSH (port " + ssh + ")", j(connection(found(scanner), 0).humanReadableString()));
    }
}
