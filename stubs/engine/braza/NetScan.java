// Stand-in for the native engine library "braza": one scan pass of an IP range, address, netmask or local-network
// scanner (the subnets of this machine's own IPv4 interfaces but the loopback). Every address of the range or
// subnet (at most 256) that is this machine's own is probed (runs here reach no other machine) with TCP connects
// on the ports of the protocols switched on, on worker threads; each host that answers becomes a scanned server,
// delivered on the main looper.
package braza;

import android.os.Handler;
import android.os.Looper;

import com.evnezo.NFoundation.NObject;
import com.evnezo.remotix.client.serverlist.RFBServerList;
import com.evnezo.remotix.client.serverlist.RXNetScanner;
import com.evnezo.remotix.client.settings.RFBServerSettings;
import com.evnezo.remotix.client.settings.RXServerInfo;
import com.evnezo.remotix.client.settings.RXServerInfoConnection;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

final class NetScan {
    static final int MAX_ADDRESSES = 256;
    static final int TIMEOUT_MS = 300;
    static final int THREADS = 32;

    /** The connection type and its name for each of ShadowRXNetScanner.PROTOCOLS, in that order. */
    static final String[] CONNECTION_TYPES = {RFBServerSettings.kRXConnectionTypeVNC, RFBServerSettings.kRXConnectionTypeSSH,
            RFBServerSettings.kRXConnectionTypeARD, RFBServerSettings.kRXConnectionTypeRDP, RFBServerSettings.kRXConnectionTypeAMT};
    static final String[] CONNECTION_NAMES = {"VNC", "SSH", "ARD", "RDP", "AMT"};

    private NetScan() {}

    /**
     * The addresses the scanner covers: a range from its start address on, at most 256; a subnet without its
     * network and broadcast addresses, a subnet larger than a /24 narrowed to the /24 that holds its address;
     * for the local network, the subnet of each IPv4 interface of this machine but the loopback.
     */
    static List<String> addresses(ShadowRXNetScanner scanner) {
        String type = scanner.type();
        List<String> addresses = new ArrayList<>();
        if (ShadowRXNetScanner.RANGE.equals(type)) {
            add(addresses, scanner.ip(RXNetScanner.kNetScannerSubnetIPStart), scanner.ip(RXNetScanner.kNetScannerSubnetIPEnd));
        } else if (ShadowRXNetScanner.LOCAL.equals(type)) {
            try {
                for (NetworkInterface i : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    for (InterfaceAddress a : i.getInterfaceAddresses()) {
                        if (i.isUp() && !i.isLoopback() && a.getAddress() instanceof Inet4Address) {
                            long ip = 0;
                            for (byte b : a.getAddress().getAddress()) {
                                ip = ip * 256 + (b & 255);
                            }
                            addSubnet(addresses, ip, a.getNetworkPrefixLength());
                        }
                    }
                }
            } catch (IOException e) {
                // no interfaces: nothing to probe
            }
        } else {
            long ip = scanner.ip(RXNetScanner.kNetScannerSubnetIP);
            int bits;
            if (ShadowRXNetScanner.ADDRESS.equals(type)) {
                Object v = scanner.values().get(RXNetScanner.kNetScannerSubnetMaskBits);
                bits = v instanceof Number ? ((Number) v).intValue() : -1;
            } else {
                long mask = scanner.ip(RXNetScanner.kNetScannerSubnetIPMask);
                bits = mask < 0 ? -1 : Long.bitCount(mask);
            }
            if (ip >= 0 && bits >= 0 && bits <= 32) {
                addSubnet(addresses, ip, bits);
            }
        }
        return addresses;
    }

    private static void addSubnet(List<String> addresses, long ip, int bits) {
        bits = Math.max(bits, 24);
        long mask = (0xFFFFFFFFL << (32 - bits)) & 0xFFFFFFFFL;
        long first = ip & mask;
        long last = first | (~mask & 0xFFFFFFFFL);
        if (last - first > 1) {
            first++;
            last--;
        }
        add(addresses, first, last);
    }

    private static void add(List<String> addresses, long first, long last) {
        for (long a = first, n = 0; first >= 0 && a <= last && n < MAX_ADDRESSES; a++, n++) {
            addresses.add((a >> 24) + "." + ((a >> 16) & 255) + "." + ((a >> 8) & 255) + "." + (a & 255));
        }
    }

    /** Connection type → port, for the protocols switched on in the scanner's settings. */
    static Map<String, Integer> ports(ShadowRXNetScanner scanner) {
        Map<String, Integer> ports = new LinkedHashMap<>();
        for (int i = 0; i < ShadowRXNetScanner.PROTOCOLS.length; i++) {
            String p = ShadowRXNetScanner.PROTOCOLS[i];
            if (Boolean.TRUE.equals(scanner.values().get("kNetScannerSubnetScan" + p))
                    && scanner.inRange("kNetScannerSubnet" + p + "Port", 1, 65535)) {
                ports.put(CONNECTION_TYPES[i], (Integer) scanner.values().get("kNetScannerSubnet" + p + "Port"));
            }
        }
        return ports;
    }

    /** Probes the scanner's range; the pass ends (stop) once every address is done, unless it was stopped before. */
    static void start(final ShadowRXNetScanner scanner, final int pass) {
        final List<String> addresses = addresses(scanner);
        final Map<String, Integer> ports = ports(scanner);
        final Handler main = new Handler(Looper.getMainLooper());
        final List<Callable<Void>> probes = new ArrayList<>();
        for (final String address : addresses) {
            probes.add(new Callable<Void>() {
                @Override
                public Void call() {
                    if (!own(address)) {
                        return null;
                    }
                    final Map<String, Integer> open = new LinkedHashMap<>();
                    for (Map.Entry<String, Integer> port : ports.entrySet()) {
                        if (scanner.pass != pass) {
                            return null;
                        }
                        if (answers(address, port.getValue())) {
                            open.put(port.getKey(), port.getValue());
                        }
                    }
                    if (!open.isEmpty()) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                if (scanner.pass == pass) {
                                    found(scanner, address, address, open);
                                }
                            }
                        });
                    }
                    return null;
                }
            });
        }
        Thread coordinator = DAEMONS.newThread(new Runnable() {
            @Override
            public void run() {
                ExecutorService pool = Executors.newFixedThreadPool(Math.max(1, Math.min(THREADS, probes.size())), DAEMONS);
                try {
                    pool.invokeAll(probes);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } finally {
                    pool.shutdown();
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (scanner.pass == pass) {
                            scanner.stop();
                        }
                    }
                });
            }
        });
        coordinator.start();
    }

    private static final ThreadFactory DAEMONS = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "braza-netscan");
            t.setDaemon(true);
            return t;
        }
    };

    /** Whether the address is this machine's own: the loopback range or an interface's address. */
    private static boolean own(String address) {
        try {
            InetAddress a = InetAddress.getByName(address);
            return a.isLoopbackAddress() || NetworkInterface.getByInetAddress(a) != null;
        } catch (IOException e) {
            return false;
        }
    }

    private static boolean answers(String address, int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(address, port), TIMEOUT_MS);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Makes the host a scanned server of the scanner (in place of the one with its name) and tells Java. */
    static void found(ShadowRXNetScanner scanner, String name, String address, Map<String, Integer> open) {
        List<NObject> connections = new ArrayList<>();
        for (Map.Entry<String, Integer> port : open.entrySet()) {
            connections.add(ShadowNObject.wrap(RXServerInfoConnection.class, new Object[] {port.getKey(), port.getValue()}));
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("name", name);
        info.put("hostname", address);
        info.put("serverUid", ShadowRXNetScanner.newUid());
        info.put("online", true);
        info.put("connections", connections);
        String stored = matchedStored((RFBServerList) scanner.list.real, address, open);
        if (stored != null) {
            info.put("matchedStored", stored);
        }
        RXServerInfo serverInfo = ShadowNObject.wrap(RXServerInfo.class, info);
        RFBServerSettings server = RFBServerSettings.settingsWithConnectionInfo(serverInfo, (RXServerInfoConnection) connections.get(0));
        for (RFBServerSettings old : new ArrayList<>(scanner.found)) {
            if (name.equals(Values.jString(old.name()))) {
                scanner.found.remove(old);
            }
        }
        scanner.found.add(server);
        scanner.list.fire("didUpdateScannerCB", scanner.list.real, scanner.real);
    }

    /** The uid of a stored server with the host's address and one of its open connections (type and port), or null. */
    static String matchedStored(RFBServerList list, String address, Map<String, Integer> open) {
        for (NObject o : Values.list(list.allStoredServers())) {
            RFBServerSettings stored = (RFBServerSettings) o;
            Integer port = open.get(Values.jString(stored.connectionType()));
            if (address.equalsIgnoreCase(Values.jString(stored.address())) && port != null && port == stored.port()) {
                return Values.jString(stored.serverUid());
            }
        }
        return null;
    }
}
